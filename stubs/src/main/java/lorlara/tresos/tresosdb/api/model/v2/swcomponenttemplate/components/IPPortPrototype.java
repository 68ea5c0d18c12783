// Stand-in for the host's AUTOSAR model database: AUTOSAR PPortPrototype.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterface;

public interface IPPortPrototype extends IAbstractProvidedPortPrototype {

    IPortInterface getProvidedInterface();
}
