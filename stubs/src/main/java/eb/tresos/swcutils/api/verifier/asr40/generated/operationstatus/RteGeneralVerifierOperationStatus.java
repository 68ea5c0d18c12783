// Stand-in for the SWC utility library's verifier statuses: the findings of the RTE model verifiers.
package eb.tresos.swcutils.api.verifier.asr40.generated.operationstatus;

import org.eclipse.core.runtime.IStatus;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

/**
 * The statuses that the RTE model verifiers (general, system description, BSW module
 * description) report. The message is the code followed by the parameters.
 */
public class RteGeneralVerifierOperationStatus extends APIOperationStatus {

	/** generation stops because an earlier verification failed */
	public static final String CODE_RTE_GENERATION_FAILED_DUE_TO_PREVIOUS_ERRORS = "RTE_GENERATION_FAILED_DUE_TO_PREVIOUS_ERRORS";

	/** {0}: AUTOSAR path shared by several elements, {1}: origins */
	public static final String CODE_DUPLICATE_SHORT_NAME = "DUPLICATE_SHORT_NAME";

	/** {0}: data prototype, {1}: origin */
	public static final String CODE_DATA_PROTOTYPE_WITHOUT_TYPE = "DATA_PROTOTYPE_WITHOUT_TYPE";

	/** {0}: implementation data type (element), {1}: category, {2}: what is missing, {3}: origin */
	public static final String CODE_IMPLEMENTATION_DATA_TYPE_INCOMPLETE = "IMPLEMENTATION_DATA_TYPE_INCOMPLETE";

	/** {0}: implementation data type (element), {1}: origin */
	public static final String CODE_CIRCULAR_TYPE_REFERENCE = "CIRCULAR_TYPE_REFERENCE";

	/** {0}: event, {1}: origin */
	public static final String CODE_EVENT_WITHOUT_EXECUTABLE_ENTITY = "EVENT_WITHOUT_EXECUTABLE_ENTITY";

	/** {0}: timing event, {1}: period in seconds, {2}: origin */
	public static final String CODE_TIMING_EVENT_PERIOD_NOT_POSITIVE = "TIMING_EVENT_PERIOD_NOT_POSITIVE";

	/** {0}: port, {1}: origin */
	public static final String CODE_PORT_WITHOUT_INTERFACE = "PORT_WITHOUT_INTERFACE";

	/** {0}: connector, {1}: origin */
	public static final String CODE_CONNECTOR_PORT_NOT_RESOLVED = "CONNECTOR_PORT_NOT_RESOLVED";

	/** {0}: connector, {1}: port, {2}: component prototype, {3}: origin */
	public static final String CODE_CONNECTOR_PORT_NOT_OF_COMPONENT = "CONNECTOR_PORT_NOT_OF_COMPONENT";

	/** {0}: connector, {1}: providing interface, {2}: requiring interface, {3}: origin */
	public static final String CODE_CONNECTED_INTERFACES_OF_DIFFERENT_KIND = "CONNECTED_INTERFACES_OF_DIFFERENT_KIND";

	/** {0}: connector, {1}: required element (data element, operation, trigger), {2}: providing interface, {3}: origin */
	public static final String CODE_REQUIRED_ELEMENT_NOT_PROVIDED = "REQUIRED_ELEMENT_NOT_PROVIDED";

	/** {0}: connector, {1}: element, {2}: provided type, {3}: required type, {4}: origin */
	public static final String CODE_CONNECTED_DATA_TYPES_INCOMPATIBLE = "CONNECTED_DATA_TYPES_INCOMPATIBLE";

	/** {0}: connector, {1}: operation, {2}: origin */
	public static final String CODE_CONNECTED_OPERATION_ARGUMENTS_INCOMPATIBLE = "CONNECTED_OPERATION_ARGUMENTS_INCOMPATIBLE";

	/** {0}: connector, {1}: provided mode declaration group, {2}: required mode declaration group, {3}: origin */
	public static final String CODE_CONNECTED_MODE_GROUPS_INCOMPATIBLE = "CONNECTED_MODE_GROUPS_INCOMPATIBLE";

	/** {0}: component prototype, {1}: required port, {2}: number of providers, {3}: origin */
	public static final String CODE_REQUIRED_PORT_CONNECTED_TO_SEVERAL_PROVIDERS = "REQUIRED_PORT_CONNECTED_TO_SEVERAL_PROVIDERS";

	/** {0}: BSW implementation, {1}: origin */
	public static final String CODE_BSW_IMPLEMENTATION_WITHOUT_BEHAVIOR = "BSW_IMPLEMENTATION_WITHOUT_BEHAVIOR";

	/** {0}: BSW module entity, {1}: origin */
	public static final String CODE_BSW_MODULE_ENTITY_WITHOUT_IMPLEMENTED_ENTRY = "BSW_MODULE_ENTITY_WITHOUT_IMPLEMENTED_ENTRY";

	/** {0}: BSW event, {1}: started BSW module entity, {2}: origin */
	public static final String CODE_BSW_EVENT_STARTS_ENTITY_OF_OTHER_BEHAVIOR = "BSW_EVENT_STARTS_ENTITY_OF_OTHER_BEHAVIOR";

	protected RteGeneralVerifierOperationStatus(String code, int severity, Object[] parameters, boolean isUserGenerated) {
		super(code, severity, parameters, isUserGenerated);
	}

	private static RteGeneralVerifierOperationStatus error(String code, Object... parameters) {
		return new RteGeneralVerifierOperationStatus(code, IStatus.ERROR, parameters, false);
	}

	public static final RteGeneralVerifierOperationStatus RTE_GENERATION_FAILED_DUE_TO_PREVIOUS_ERRORS() {
		return error(CODE_RTE_GENERATION_FAILED_DUE_TO_PREVIOUS_ERRORS);
	}

	public static final RteGeneralVerifierOperationStatus DUPLICATE_SHORT_NAME(String path, String origins) {
		return error(CODE_DUPLICATE_SHORT_NAME, path, origins);
	}

	public static final RteGeneralVerifierOperationStatus DATA_PROTOTYPE_WITHOUT_TYPE(String prototype, String origin) {
		return error(CODE_DATA_PROTOTYPE_WITHOUT_TYPE, prototype, origin);
	}

	public static final RteGeneralVerifierOperationStatus IMPLEMENTATION_DATA_TYPE_INCOMPLETE(String type, String category,
			String missing, String origin) {
		return error(CODE_IMPLEMENTATION_DATA_TYPE_INCOMPLETE, type, category, missing, origin);
	}

	public static final RteGeneralVerifierOperationStatus CIRCULAR_TYPE_REFERENCE(String type, String origin) {
		return error(CODE_CIRCULAR_TYPE_REFERENCE, type, origin);
	}

	public static final RteGeneralVerifierOperationStatus EVENT_WITHOUT_EXECUTABLE_ENTITY(String event, String origin) {
		return error(CODE_EVENT_WITHOUT_EXECUTABLE_ENTITY, event, origin);
	}

	public static final RteGeneralVerifierOperationStatus TIMING_EVENT_PERIOD_NOT_POSITIVE(String event, String period,
			String origin) {
		return error(CODE_TIMING_EVENT_PERIOD_NOT_POSITIVE, event, period, origin);
	}

	public static final RteGeneralVerifierOperationStatus PORT_WITHOUT_INTERFACE(String port, String origin) {
		return error(CODE_PORT_WITHOUT_INTERFACE, port, origin);
	}

	public static final RteGeneralVerifierOperationStatus CONNECTOR_PORT_NOT_RESOLVED(String connector, String origin) {
		return error(CODE_CONNECTOR_PORT_NOT_RESOLVED, connector, origin);
	}

	public static final RteGeneralVerifierOperationStatus CONNECTOR_PORT_NOT_OF_COMPONENT(String connector, String port,
			String component, String origin) {
		return error(CODE_CONNECTOR_PORT_NOT_OF_COMPONENT, connector, port, component, origin);
	}

	public static final RteGeneralVerifierOperationStatus CONNECTED_INTERFACES_OF_DIFFERENT_KIND(String connector,
			String providedInterface, String requiredInterface, String origin) {
		return error(CODE_CONNECTED_INTERFACES_OF_DIFFERENT_KIND, connector, providedInterface, requiredInterface, origin);
	}

	public static final RteGeneralVerifierOperationStatus REQUIRED_ELEMENT_NOT_PROVIDED(String connector, String element,
			String providedInterface, String origin) {
		return error(CODE_REQUIRED_ELEMENT_NOT_PROVIDED, connector, element, providedInterface, origin);
	}

	public static final RteGeneralVerifierOperationStatus CONNECTED_DATA_TYPES_INCOMPATIBLE(String connector, String element,
			String providedType, String requiredType, String origin) {
		return error(CODE_CONNECTED_DATA_TYPES_INCOMPATIBLE, connector, element, providedType, requiredType, origin);
	}

	public static final RteGeneralVerifierOperationStatus CONNECTED_OPERATION_ARGUMENTS_INCOMPATIBLE(String connector,
			String operation, String origin) {
		return error(CODE_CONNECTED_OPERATION_ARGUMENTS_INCOMPATIBLE, connector, operation, origin);
	}

	public static final RteGeneralVerifierOperationStatus CONNECTED_MODE_GROUPS_INCOMPATIBLE(String connector,
			String providedModeGroup, String requiredModeGroup, String origin) {
		return error(CODE_CONNECTED_MODE_GROUPS_INCOMPATIBLE, connector, providedModeGroup, requiredModeGroup, origin);
	}

	public static final RteGeneralVerifierOperationStatus REQUIRED_PORT_CONNECTED_TO_SEVERAL_PROVIDERS(String component,
			String port, String providers, String origin) {
		return error(CODE_REQUIRED_PORT_CONNECTED_TO_SEVERAL_PROVIDERS, component, port, providers, origin);
	}

	public static final RteGeneralVerifierOperationStatus BSW_IMPLEMENTATION_WITHOUT_BEHAVIOR(String implementation,
			String origin) {
		return error(CODE_BSW_IMPLEMENTATION_WITHOUT_BEHAVIOR, implementation, origin);
	}

	public static final RteGeneralVerifierOperationStatus BSW_MODULE_ENTITY_WITHOUT_IMPLEMENTED_ENTRY(String entity,
			String origin) {
		return error(CODE_BSW_MODULE_ENTITY_WITHOUT_IMPLEMENTED_ENTRY, entity, origin);
	}

	public static final RteGeneralVerifierOperationStatus BSW_EVENT_STARTS_ENTITY_OF_OTHER_BEHAVIOR(String event,
			String entity, String origin) {
		return error(CODE_BSW_EVENT_STARTS_ENTITY_OF_OTHER_BEHAVIOR, event, entity, origin);
	}
}
