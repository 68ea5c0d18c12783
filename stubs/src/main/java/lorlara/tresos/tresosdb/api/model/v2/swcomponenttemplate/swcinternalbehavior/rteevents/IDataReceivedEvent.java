// Stand-in for the host's AUTOSAR model database: AUTOSAR DataReceivedEvent.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRVariableInAtomicSwcInstanceRef;

public interface IDataReceivedEvent extends IRTEEvent {

    IRVariableInAtomicSwcInstanceRef getData();
}
