// Stand-in for the host's AUTOSAR model database: AUTOSAR ExternalTriggerOccurredEvent.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRTriggerInAtomicSwcInstanceRef;

public interface IExternalTriggerOccurredEvent extends IRTEEvent {

    IRTriggerInAtomicSwcInstanceRef getTrigger();
}
