// Stand-in for the SWC utility library's general RTE model verifier: checks of the model that every RTE phase relies on.
package eb.tresos.swcutils.api.verifier.asr40.external;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eb.tresos.swcutils.api.compatibility.asr40.CompatibilityHelpers;
import eb.tresos.swcutils.api.verifier.asr40.generated.operationstatus.RteGeneralVerifierOperationStatus;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IReferrable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.ITimingEvent;

/**
 * Checks the model for what every RTE generation phase needs: unique AUTOSAR paths, typed data
 * prototypes and mode group prototypes, complete implementation data types without circular type
 * references, RTE events that start a runnable, timing events with a positive period. Each
 * finding is added to the status as an error.
 */
public class RteGeneralVerifier {

	public static final RteGeneralVerifier INSTANCE = new RteGeneralVerifier();

	protected RteGeneralVerifier() {
	}

	public void verify(IAUTOSAR autosarRoot, APIOperationStatus status) {
		if (autosarRoot == null) {
			return;
		}
		verifyUniquePaths(autosarRoot, status);
		verifyTypedPrototypes(autosarRoot, status);
		verifyImplementationDataTypes(autosarRoot, status);
		verifyEvents(autosarRoot, status);
	}

	/** Two different elements must not have the same AUTOSAR path. */
	private void verifyUniquePaths(IAUTOSAR root, APIOperationStatus status) {
		final Map<String, IReferrable> byPath = new LinkedHashMap<>();
		final Set<String> reported = new HashSet<>();
		for (IReferrable referrable : VerifierSupport.all(root, IReferrable.class)) {
			if (referrable.getShortName() == null) {
				continue;
			}
			final String path = VerifierSupport.path(referrable);
			final IReferrable other = byPath.putIfAbsent(path, referrable);
			if (other != null && other != referrable && reported.add(path)) {
				status.addStatus(RteGeneralVerifierOperationStatus.DUPLICATE_SHORT_NAME(path,
						CompatibilityHelpers.getOrigins(other, referrable)));
			}
		}
	}

	/** Every data prototype and mode declaration group prototype needs a type. */
	private void verifyTypedPrototypes(IAUTOSAR root, APIOperationStatus status) {
		for (IAutosarDataPrototype prototype : VerifierSupport.all(root, IAutosarDataPrototype.class)) {
			if (prototype.getType() == null) {
				status.addStatus(RteGeneralVerifierOperationStatus.DATA_PROTOTYPE_WITHOUT_TYPE(VerifierSupport.path(prototype),
						VerifierSupport.origin(prototype)));
			}
		}
		for (IModeDeclarationGroupPrototype prototype : VerifierSupport.all(root, IModeDeclarationGroupPrototype.class)) {
			if (prototype.getType() == null) {
				status.addStatus(RteGeneralVerifierOperationStatus.DATA_PROTOTYPE_WITHOUT_TYPE(VerifierSupport.path(prototype),
						VerifierSupport.origin(prototype)));
			}
		}
	}

	/**
	 * Each implementation data type and element has a category and what its category needs:
	 * VALUE a base type, TYPE_REFERENCE a referenced type (without a circle of references), ARRAY
	 * one element, STRUCTURE and UNION elements, DATA_REFERENCE pointer target properties.
	 */
	private void verifyImplementationDataTypes(IAUTOSAR root, APIOperationStatus status) {
		for (IImplementationDataType type : VerifierSupport.all(root, IImplementationDataType.class)) {
			verifyImplementationDataType(type, type.getCategory(), type.getSwDataDefProps(), type.getSubElements().size(),
					status);
		}
		for (IImplementationDataTypeElement element : VerifierSupport.all(root, IImplementationDataTypeElement.class)) {
			verifyImplementationDataType(element, element.getCategory(), element.getSwDataDefProps(),
					element.getSubElements().size(), status);
		}
	}

	private void verifyImplementationDataType(IIdentifiable type, String category, ISwDataDefProps props,
			int numberOfSubElements, APIOperationStatus status) {
		final String missing;
		if (category == null || category.trim().isEmpty()) {
			missing = "CATEGORY";
		} else if ("VALUE".equals(category)) {
			missing = props == null || props.getBaseType() == null ? "BASE-TYPE" : null;
		} else if ("TYPE_REFERENCE".equals(category)) {
			missing = props == null || props.getImplementationDataType() == null ? "IMPLEMENTATION-DATA-TYPE" : null;
		} else if ("ARRAY".equals(category)) {
			missing = numberOfSubElements != 1 ? "exactly one SUB-ELEMENT" : null;
		} else if ("STRUCTURE".equals(category) || "UNION".equals(category)) {
			missing = numberOfSubElements == 0 ? "SUB-ELEMENTS" : null;
		} else if ("DATA_REFERENCE".equals(category)) {
			missing = props == null || props.getSwPointerTargetProps() == null ? "SW-POINTER-TARGET-PROPS" : null;
		} else {
			missing = null;
		}
		if (missing != null) {
			status.addStatus(RteGeneralVerifierOperationStatus.IMPLEMENTATION_DATA_TYPE_INCOMPLETE(VerifierSupport.path(type),
					String.valueOf(category), missing, VerifierSupport.origin(type)));
		} else if ("TYPE_REFERENCE".equals(category) && isCircular(props)) {
			status.addStatus(RteGeneralVerifierOperationStatus.CIRCULAR_TYPE_REFERENCE(VerifierSupport.path(type),
					VerifierSupport.origin(type)));
		}
	}

	/** Whether following the type references from the properties comes back to a type already seen. */
	private static boolean isCircular(ISwDataDefProps props) {
		final Set<IEntity> seen = new HashSet<>();
		IImplementationDataType current = props != null ? props.getImplementationDataType() : null;
		while (current != null && "TYPE_REFERENCE".equals(current.getCategory())) {
			if (!seen.add(current)) {
				return true;
			}
			current = current.getSwDataDefProps() != null ? current.getSwDataDefProps().getImplementationDataType() : null;
		}
		return false;
	}

	/** RTE events start a runnable; timing events have a positive period. */
	private void verifyEvents(IAUTOSAR root, APIOperationStatus status) {
		final List<IRTEEvent> events = VerifierSupport.all(root, IRTEEvent.class);
		for (IRTEEvent event : events) {
			if (event.getStartOnEvent() == null) {
				status.addStatus(RteGeneralVerifierOperationStatus.EVENT_WITHOUT_EXECUTABLE_ENTITY(VerifierSupport.path(event),
						VerifierSupport.origin(event)));
			}
			if (event instanceof ITimingEvent && !(((ITimingEvent) event).getPeriod() > 0)) {
				status.addStatus(RteGeneralVerifierOperationStatus.TIMING_EVENT_PERIOD_NOT_POSITIVE(VerifierSupport.path(event),
						Double.toString(((ITimingEvent) event).getPeriod()), VerifierSupport.origin(event)));
			}
		}
	}
}
