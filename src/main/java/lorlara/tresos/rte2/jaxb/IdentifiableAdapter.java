/*
 * Writes model entities to XML as their AS path string; unmarshal returns null for any identifier,
 * so the mapping works in one direction only.
 */
package lorlara.tresos.rte2.jaxb;

import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class IdentifiableAdapter extends XmlAdapter<String, IEntity> {

	@Override
	public String marshal(IEntity entity) throws Exception {
		return DataModelAccess.getASPath(entity);
	}

	@Override
	public IEntity unmarshal(String identifier) throws Exception {
		return null;
	}

}
