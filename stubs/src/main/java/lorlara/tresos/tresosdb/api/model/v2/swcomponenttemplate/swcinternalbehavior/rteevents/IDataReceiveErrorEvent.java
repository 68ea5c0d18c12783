// Stand-in for the host's AUTOSAR model database: AUTOSAR DataReceiveErrorEvent.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRVariableInAtomicSwcInstanceRef;

public interface IDataReceiveErrorEvent extends IRTEEvent {

    IRVariableInAtomicSwcInstanceRef getData();
}
