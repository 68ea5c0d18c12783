// Stand-in for the host's AUTOSAR model database: AUTOSAR DataWriteCompletedEvent.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IVariableAccess;

public interface IDataWriteCompletedEvent extends IRTEEvent {

    IVariableAccess getEventSource();
}
