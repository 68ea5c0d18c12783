// Stand-in for the host's AUTOSAR model database: AUTOSAR OperationInvokedEvent.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IPOperationInAtomicSwcInstanceRef;

public interface IOperationInvokedEvent extends IRTEEvent {

    IPOperationInAtomicSwcInstanceRef getOperation();
}
