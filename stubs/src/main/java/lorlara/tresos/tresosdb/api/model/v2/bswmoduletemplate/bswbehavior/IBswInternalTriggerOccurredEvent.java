// Stand-in for the host's AUTOSAR model database: BswInternalTriggerOccurredEvent (a BSW event raised by a triggering point of the same module).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

public interface IBswInternalTriggerOccurredEvent extends IBswEvent {

    IBswInternalTriggeringPoint getEventSource();
}
