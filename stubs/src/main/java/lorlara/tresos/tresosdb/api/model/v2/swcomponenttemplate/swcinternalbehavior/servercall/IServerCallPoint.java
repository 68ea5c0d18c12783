// Stand-in for the host's AUTOSAR model database: AUTOSAR ServerCallPoint (the base of synchronous and asynchronous server call points).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IROperationInAtomicSwcInstanceRef;

public interface IServerCallPoint extends IIdentifiable {

    IROperationInAtomicSwcInstanceRef getOperation();

    double getTimeout();
}
