// Stand-in for the host's AUTOSAR model database: BswExternalTriggerOccurredEvent (a BSW event raised by an external trigger).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

public interface IBswExternalTriggerOccurredEvent extends IBswEvent {

    ITrigger getTrigger();
}
