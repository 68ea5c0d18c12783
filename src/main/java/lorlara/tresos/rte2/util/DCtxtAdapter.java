/*
 * JAXB adapter that writes a DCtxt as its path string; reading a string back yields null.
 */
package lorlara.tresos.rte2.util;

import lorlara.tresos.datamodel2.api.model.DCtxt;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DCtxtAdapter extends XmlAdapter<String, DCtxt> {

	@Override
	public String marshal(DCtxt dctxt) throws Exception {
		return dctxt.getPath();
	}

	@Override
	public DCtxt unmarshal(String arg0) throws Exception {
		return null;
	}

}
