// Stand-in for the host's AUTOSAR model database: AUTOSAR InternalTriggerOccurredEvent.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

public interface IInternalTriggerOccurredEvent extends IRTEEvent {

    IInternalTriggeringPoint getEventSource();
}
