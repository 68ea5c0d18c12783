// Stand-in for the host's AUTOSAR model database: AUTOSAR TransformerHardErrorEvent.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IPOperationInAtomicSwcInstanceRef;

public interface ITransformerHardErrorEvent extends IRTEEvent {

    IPOperationInAtomicSwcInstanceRef getOperation();
}
