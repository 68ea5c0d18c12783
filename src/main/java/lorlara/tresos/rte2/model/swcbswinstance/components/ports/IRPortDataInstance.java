/*
 * Sets the contract for a require-side data instance: it can be connected to a provide-side
 * parameter, and it exposes its data prototype.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.swcbswinstance.components.PParameterDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;

public interface IRPortDataInstance {

    public void connectToPParameterDataInstance(PParameterDataInstance p);

    public IAutosarDataPrototype getDataPrototype();
}
