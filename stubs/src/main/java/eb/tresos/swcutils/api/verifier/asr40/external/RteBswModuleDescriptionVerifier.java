// Stand-in for the SWC utility library's BSW module description verifier: what the BSW scheduler needs from the BSW module descriptions.
package eb.tresos.swcutils.api.verifier.asr40.external;

import eb.tresos.swcutils.api.verifier.asr40.generated.operationstatus.RteGeneralVerifierOperationStatus;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswTimingEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;

/**
 * Checks the BSW module descriptions: every BSW implementation has a behavior, every module
 * entity implements an entry (which gives its function), every BSW event starts an entity of its
 * own behavior, and BSW timing events have a positive period. Each finding is added to the
 * status as an error.
 */
public class RteBswModuleDescriptionVerifier {

	public static final RteBswModuleDescriptionVerifier INSTANCE = new RteBswModuleDescriptionVerifier();

	protected RteBswModuleDescriptionVerifier() {
	}

	public void verify(IAUTOSAR autosarRoot, APIOperationStatus status) {
		if (autosarRoot == null) {
			return;
		}
		for (IBswImplementation implementation : VerifierSupport.all(autosarRoot, IBswImplementation.class)) {
			if (implementation.getBehavior() == null) {
				status.addStatus(RteGeneralVerifierOperationStatus.BSW_IMPLEMENTATION_WITHOUT_BEHAVIOR(
						VerifierSupport.path(implementation), VerifierSupport.origin(implementation)));
			}
		}
		for (IBswInternalBehavior behavior : VerifierSupport.all(autosarRoot, IBswInternalBehavior.class)) {
			for (IBswModuleEntity entity : behavior.getEntitys().values()) {
				if (entity.getImplementedEntry() == null) {
					status.addStatus(RteGeneralVerifierOperationStatus.BSW_MODULE_ENTITY_WITHOUT_IMPLEMENTED_ENTRY(
							VerifierSupport.path(entity), VerifierSupport.origin(entity)));
				}
			}
			for (IBswEvent event : behavior.getEvents().values()) {
				verifyEvent(behavior, event, status);
			}
		}
	}

	private void verifyEvent(IBswInternalBehavior behavior, IBswEvent event, APIOperationStatus status) {
		final IBswModuleEntity started = event.getStartsOnEvent();
		if (started == null) {
			status.addStatus(RteGeneralVerifierOperationStatus.EVENT_WITHOUT_EXECUTABLE_ENTITY(VerifierSupport.path(event),
					VerifierSupport.origin(event)));
		} else if (!behavior.getEntitys().containsValue(started)) {
			status.addStatus(RteGeneralVerifierOperationStatus.BSW_EVENT_STARTS_ENTITY_OF_OTHER_BEHAVIOR(
					VerifierSupport.path(event), VerifierSupport.path(started), VerifierSupport.origin(event)));
		}
		if (event instanceof IBswTimingEvent && !(((IBswTimingEvent) event).getPeriod() > 0)) {
			status.addStatus(RteGeneralVerifierOperationStatus.TIMING_EVENT_PERIOD_NOT_POSITIVE(VerifierSupport.path(event),
					Double.toString(((IBswTimingEvent) event).getPeriod()), VerifierSupport.origin(event)));
		}
	}
}
