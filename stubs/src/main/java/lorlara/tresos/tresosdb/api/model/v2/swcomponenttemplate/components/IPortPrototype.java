// Stand-in for the host's AUTOSAR model database: AUTOSAR PortPrototype (the base of all ports).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterface;

public interface IPortPrototype extends IIdentifiable {

    /** The interface of the port: the provided, required or provided-required interface by kind of port. */
    default IPortInterface getInterface() {
        if (this instanceof IPRPortPrototype) {
            return ((IPRPortPrototype) this).getProvidedRequiredInterface();
        }
        if (this instanceof IRPortPrototype) {
            return ((IRPortPrototype) this).getRequiredInterface();
        }
        if (this instanceof IPPortPrototype) {
            return ((IPPortPrototype) this).getProvidedInterface();
        }
        return null;
    }
}
