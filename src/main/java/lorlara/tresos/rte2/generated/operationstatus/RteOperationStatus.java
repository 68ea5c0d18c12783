package lorlara.tresos.rte2.generated.operationstatus;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;

/**
 * Operation statuses of the RTE generator: status code constants and the
 * factory methods that build operation statuses for ECUC configuration, OS,
 * and SWC/BSW mapping problems.
 */
public class RteOperationStatus extends APIOperationStatus
{
	/** key: {0}: OS task name, used in RTE module configuration */
	public static final String CODE_ECUC_TASK_NOT_FOUND;

	/** key: {0}: path to event in RTE ECUC */
	public static final String CODE_ECUC_UNUSED_EVENT_MAPPING;

	/** key: {0}: mapping path to unused data element */
	public static final String CODE_ECUC_UNUSED_DATA_ELEMENT_MAPPING;

	/** key: {0}: signal reference, {1}: mapping path */
	public static final String CODE_ECUC_SIGNAL_REF_CANNOT_BE_RESOLVED;

	/** key: {0}: group signal reference, {1}: mapping path */
	public static final String CODE_ECUC_SIGNAL_GROUP_REF_CANNOT_BE_RESOLVED;

	/** key: {0}: module name */
	public static final String CODE_ECUC_FAILED_TO_FIND_MODULE_CONFIGURATION;

	/** key: {0}: element path */
	public static final String CODE_ECUC_POSITION_IN_TASK_NOT_FOUND;

	/** key: {0}: init runnable batch */
	public static final String CODE_ECUC_INITIALIZATION_RUNNABLE_BATCH_NOT_FOUND;

	/**
	 * key: {0}: running platform event, {1}: initialization runnable batch, {2}:
	 * constraint
	 */
	public static final String CODE_ECUC_EVENT_TO_TASK_MAPPING_NOT_FOUND;

	/**
	 * key: {0}: initialization runnable batch, {1}: previous mapping, {2}: new
	 * mapping
	 */
	public static final String CODE_ECUC_MULTIPLE_TASK_MAPPING_FOR_INITIALIZATION_RUNNABLE_BATCH;

	/** key: {0}: event, {1}: init runnable batch */
	public static final String CODE_ECUC_INVALID_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING;

	public static final String CODE_ECUC_MISSING_USED_OS_EVENT;

	/** key: {0}: OS Event name */
	public static final String CODE_ECUC_MULTIPLE_USE_OF_USED_OS_EVENT;

	/** key: {0}: os application shortname */
	public static final String CODE_ECUC_INVALID_OS_COUNTER_REF_FOR_PARTITION;

	public static final String CODE_ECUC_INVALID_OS_COUNTER_REF;

	/** key: {0}: counter reference */
	public static final String CODE_ECUC_INVALID_OS_COUNTER_SECONDS_PER_TICK;

	public static final String CODE_ECUC_INVALID_OS_SCHEDULE_TABLE_OFFSET;
	public static final String CODE_ECUC_INVALID_ACTIVATION_OFFSET;

	/**
	 * the found ECU configuration does not define single selected module id for
	 * given module
	 *
	 * key: {0}: module name, {1}: selected module id
	 */
	public static final String CODE_ECUC_MULTIPLE_MODULE_IDS_FOR_MODULE;

	/**
	 * more than one ECUConfiguration found for selected module id
	 *
	 * key: {0}: module id of ECU, {1}: selected ECU Configuration
	 */
	public static final String CODE_ECUC_MULTIPLE_CONFIGURATIONS_FOR_MODULE_ID;

	public static final String CODE_OS_SECONDS_PER_TICKS_PRECISION_TOO_HIGH;

	/** key: {0}: running platform event, {1}: initialization runnable batches */
	public static final String CODE_EVENT_MAPPED_TO_MULITPLE_INIT_RUNNABLE_BATCHES;

	public static final String CODE_EVENT_TASK_MAPPING_REQUIRED;

	/** key: {0}: event name, {1}: linked tasks names */
	public static final String CODE_EVENT_CAN_BE_MAPPED_TO_TASK_ONLY_ONCE;

	public static final String CODE_FAILED_TO_FIND_ROOT_NODE_OF_SYSTEM_MODEL;

	/** key: possible cause */
	public static final String CODE_FAILED_TO_OPEN_OUTFILE_FILE;

	public static final String CODE_FAILED_TO_FIND_ECU_ID;

	public static final String CODE_FAILED_TO_FIND_BASETYPES_INFORMATION;

	public static final String CODE_FATAL_ERROR;

	// ================= AUTOSAR SPECIFIC ISSUES =================

	public static final String CODE_ECU_EXTRACT_NOT_FOUND;

	public static final String CODE_ROOT_SOFTWARE_COMPOSITION_NOT_FOUND;

	/** key: shortname of SWC */
	public static final String CODE_MULTIPLE_IMPLEMENTATIONS;

	/** key: componentType, implementation */
	public static final String CODE_INVALID_IMPLEMENTATION_SELECTION;

	/** key: componentPrototype */
	public static final String CODE_TOP_LEVEL_COMPOSITION_CONTAINS_COMPOSITION;

	/** key: 1: ApplicationDataType, 2: context */
	public static final String CODE_FAILED_TO_FIND_APPL_TYPE_MAPPING;

	/** key: 1: mode declaration group prototype 2: component type short name */
	public static final String CODE_FAILED_TO_FIND_IMPL_TYPE_MAPPING_MODE_GROUP_SWC;

	/** key: 1: mode declaration group type, 2: dataType */
	public static final String CODE_MODE_DECLARATION_GROUP_TYPE_NOT_PRIMITIVE;

	/** key: 1: mode declaration group type, 2: BSW module description */
	public static final String CODE_FAILED_TO_FIND_IMPL_TYPE_MAPPING_MODE_GROUP_BSW;

	public static final String CODE_IMPLEMENTATION_DATA_TYPE_DOES_NOT_REPRESENT_PLATFORM_TYPE;

	/** key: 1: short name, 2: point range */
	public static final String CODE_INVALID_COMPUSCALE_ENUMLITERAL;

	/**
	 * key: 1: enum literal, 2: short name, 3: component type
	 */
	public static final String CODE_DUPLICATE_COMPUSCALE_ENUMLITERAL_DIFFERENT_POINTRANGE_IN_SWCBSW;

	/**
	 * key: 1: enum literal, 2: short name
	 */
	public static final String CODE_DUPLICATE_COMPUSCALE_ENUMLITERAL_DIFFERENT_POINTRANGE_IN_COMPUMETHOD;

	public static final String CODE_SWCBSWMAPPING_RUNNABLE_NOT_INSTANTIATED;

	public static final String CODE_SWCBSWMAPPING_BSW_ENTITY_NOT_INSTANTIATED;

	public static final String CODE_SWCBSWMAPPING_BSW_ENTITY_ALREADY_MAPPED;

	public static final String CODE_SWCBSWMAPPING_RUNNABLE_ALREADY_MAPPED;

	public static final String CODE_SWCBSWMAPPING_DUPLICATED_MAPPING;

	public static class RteOperationStatusFactory
	implements IOperationStatusFactory<RteOperationStatus> {

		@Override
		public RteOperationStatus newStatus(String line, Object[] p) {
			return new RteOperationStatus(line, OperationStatusRegistry.getSeverity(RteOperationStatus.class, line),
					p, false);
		}

		@Override
		public RteOperationStatus newStatus(String line, Object[] p, Date date) {
			return new RteOperationStatus(line, OperationStatusRegistry.getSeverity(RteOperationStatus.class, line),
					p, false, date);
		}

		public Class<RteOperationStatus> getOperationStatusClass() {
			return RteOperationStatus.class;
		}
	}

	protected RteOperationStatus(final String line, final int severity, final Object[] parameters, boolean isUserGenerated) {
		super(line, severity, parameters, isUserGenerated);
	}

	public RteOperationStatus(final String line, final int severity, final Object[] parameters, boolean isUserGenerated, final Date date) {
		super(line, severity, parameters, isUserGenerated, date);
	}

	public String getResourceBundleName() {
		return "RteGeneratorOperationStatus";
	}

	public static final RteOperationStatus ECUC_TASK_NOT_FOUND(final String nonExistingName) {
		return new RteOperationStatus(CODE_ECUC_TASK_NOT_FOUND, IStatus.ERROR, new Object[] { nonExistingName },
				false);
	}

	public static final RteOperationStatus ECUC_UNUSED_EVENT_MAPPING(final String eventPath) {
		return new RteOperationStatus(CODE_ECUC_UNUSED_EVENT_MAPPING, IStatus.WARNING, new Object[] { eventPath },
				false);
	}

	public static final RteOperationStatus ECUC_UNUSED_DATA_ELEMENT_MAPPING(final String path) {
		return new RteOperationStatus(CODE_ECUC_UNUSED_DATA_ELEMENT_MAPPING, IStatus.WARNING, new Object[] { path },
				false);
	}

	public static final RteOperationStatus ECUC_SIGNAL_REF_CANNOT_BE_RESOLVED(final String signalComponentRef,
			final String messageRef) {
		return new RteOperationStatus(CODE_ECUC_SIGNAL_REF_CANNOT_BE_RESOLVED, IStatus.WARNING, new Object[] {
				signalComponentRef, messageRef }, false);
	}

	public static final RteOperationStatus ECUC_SIGNAL_GROUP_REF_CANNOT_BE_RESOLVED(final String signalGroupComponentRef,
			final String messageRef) {
		return new RteOperationStatus(CODE_ECUC_SIGNAL_GROUP_REF_CANNOT_BE_RESOLVED, IStatus.WARNING, new Object[] {
				signalGroupComponentRef, messageRef }, false);
	}

	public static final RteOperationStatus ECUC_FAILED_TO_FIND_MODULE_CONFIGURATION(final String moduleName) {
		return new RteOperationStatus(CODE_ECUC_FAILED_TO_FIND_MODULE_CONFIGURATION, IStatus.ERROR,
				new Object[] { moduleName }, false);
	}

	public static final RteOperationStatus ECUC_POSITION_IN_TASK_NOT_FOUND(final String path) {
		return new RteOperationStatus(CODE_ECUC_POSITION_IN_TASK_NOT_FOUND, IStatus.ERROR, new Object[] { path },
				false);
	}

	public static final RteOperationStatus ECUC_INITIALIZATION_RUNNABLE_BATCH_NOT_FOUND(final String path) {
		return new RteOperationStatus(CODE_ECUC_INITIALIZATION_RUNNABLE_BATCH_NOT_FOUND, IStatus.ERROR,
				new Object[] { path }, false);
	}

	public static final RteOperationStatus ECUC_EVENT_TO_TASK_MAPPING_NOT_FOUND(final String runningPlatformEvent,
			final String initializationRunnableBatch, final String mappedOsEvents) {
		return new RteOperationStatus(CODE_ECUC_EVENT_TO_TASK_MAPPING_NOT_FOUND, IStatus.ERROR, new Object[] {
				runningPlatformEvent, initializationRunnableBatch, mappedOsEvents }, false);
	}

	public static final RteOperationStatus ECUC_MULTIPLE_TASK_MAPPING_FOR_INITIALIZATION_RUNNABLE_BATCH(
			final String initializationRunnableBatch, final String mappedTask, final String mappedTask2) {
		return new RteOperationStatus(CODE_ECUC_MULTIPLE_TASK_MAPPING_FOR_INITIALIZATION_RUNNABLE_BATCH,
				IStatus.ERROR, new Object[] { initializationRunnableBatch, mappedTask, mappedTask2 }, false);
	}

	public static final RteOperationStatus ECUC_INVALID_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING(
			final String runningPlatformEvent, final String initializationRunnableBatchName) {
		return new RteOperationStatus(CODE_ECUC_INVALID_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING,
				IStatus.ERROR, new Object[] { runningPlatformEvent, initializationRunnableBatchName }, false);
	}

	/**
	 *
	 * @param missingEvent
	 *            name of missing ECUSystemOsEventRefPrototype in RteEcuSystem
	 * @param osEvent
	 *            name of ECUSystemOsEvent in Os ECU configuration which could not
	 *            be mapped
	 * @return operation status
	 */
	public static final RteOperationStatus ECUC_MISSING_USED_OS_EVENT(final String missingEvent, final String osEvent) {
		return new RteOperationStatus(CODE_ECUC_MISSING_USED_OS_EVENT, IStatus.WARNING,
				new Object[] { missingEvent, osEvent }, false);
	}

	public static final RteOperationStatus ECUC_MULTIPLE_USE_OF_USED_OS_EVENT(final String usedOsEvent) {
		return new RteOperationStatus(CODE_ECUC_MULTIPLE_USE_OF_USED_OS_EVENT, IStatus.ERROR,
				new Object[] { usedOsEvent }, false);
	}

	public static final RteOperationStatus ECUC_INVALID_OS_COUNTER_REF_FOR_PARTITION(
			final String osApplicationShortName) {
		return new RteOperationStatus(CODE_ECUC_INVALID_OS_COUNTER_REF_FOR_PARTITION, IStatus.WARNING,
				new Object[] { osApplicationShortName }, false);
	}

	public static final RteOperationStatus ECUC_INVALID_OS_COUNTER_REF() {
		return new RteOperationStatus(CODE_ECUC_INVALID_OS_COUNTER_REF, IStatus.ERROR, new Object[] {}, false);
	}

	public static final RteOperationStatus ECUC_INVALID_OS_COUNTER_SECONDS_PER_TICK(final String counterName) {
		return new RteOperationStatus(CODE_ECUC_INVALID_OS_COUNTER_SECONDS_PER_TICK, IStatus.ERROR,
				new Object[] { counterName }, false);
	}

	public static final RteOperationStatus ECUC_INVALID_OS_SCHEDULE_TABLE_OFFSET() {
		return new RteOperationStatus(CODE_ECUC_INVALID_OS_SCHEDULE_TABLE_OFFSET, IStatus.ERROR, new Object[] {},
				false);
	}

	public static final RteOperationStatus ECUC_INVALID_ACTIVATION_OFFSET(String name) {
		return new RteOperationStatus(CODE_ECUC_INVALID_ACTIVATION_OFFSET, IStatus.ERROR, new Object[] { name },
				false);
	}

	public static final RteOperationStatus ECUC_MULTIPLE_MODULE_IDS_FOR_MODULE(String moduleName,
			String selectedModuleId) {
		return new RteOperationStatus(CODE_ECUC_MULTIPLE_MODULE_IDS_FOR_MODULE, IStatus.WARNING,
				new Object[] { moduleName, selectedModuleId }, false);
	}

	public static final RteOperationStatus ECUC_MULTIPLE_CONFIGURATIONS_FOR_MODULE_ID(String moduleId,
			String selectedEcuConfiguration) {
		return new RteOperationStatus(CODE_ECUC_MULTIPLE_CONFIGURATIONS_FOR_MODULE_ID, IStatus.WARNING,
				new Object[] { moduleId, selectedEcuConfiguration }, false);
	}

	public static final RteOperationStatus OS_SECONDS_PER_TICKS_PRECISION_TOO_HIGH(final String name) {
		return new RteOperationStatus(CODE_OS_SECONDS_PER_TICKS_PRECISION_TOO_HIGH, IStatus.WARNING,
				new Object[] { name }, false);
	}

	public static final RteOperationStatus EVENT_MAPPED_TO_MULITPLE_INIT_RUNNABLE_BATCHES(String event, String initRunnableBatchesNames,
			String req) {
		return new RteOperationStatus(CODE_EVENT_MAPPED_TO_MULITPLE_INIT_RUNNABLE_BATCHES, IStatus.ERROR, new Object[] {
				event, initRunnableBatchesNames, req }, false);
	}

	public static final RteOperationStatus EVENT_TASK_MAPPING_REQUIRED(String platformEvent, String mappedOsEvents) {
		return new RteOperationStatus(CODE_EVENT_TASK_MAPPING_REQUIRED, IStatus.ERROR, new Object[] { platformEvent,
				mappedOsEvents }, false);
	}

	public static final RteOperationStatus EVENT_CAN_BE_MAPPED_TO_TASK_ONLY_ONCE(String eventName, String eventTasks, String initializationRunnableBatches) {
		return new RteOperationStatus(CODE_EVENT_CAN_BE_MAPPED_TO_TASK_ONLY_ONCE, IStatus.ERROR, new Object[] { eventName, eventTasks, initializationRunnableBatches }, false);
	}
	public static final RteOperationStatus FAILED_TO_FIND_ROOT_NODE_OF_SYSTEM_MODEL() {
		return new RteOperationStatus(CODE_FAILED_TO_FIND_ROOT_NODE_OF_SYSTEM_MODEL, IStatus.ERROR, new Object[]{

		}, false);
	}
	public static final RteOperationStatus FAILED_TO_OPEN_OUTFILE_FILE(String displayText) {
		return new RteOperationStatus(CODE_FAILED_TO_OPEN_OUTFILE_FILE, IStatus.ERROR, new Object[] { displayText },
				false);
	}

	public static final RteOperationStatus FAILED_TO_FIND_ECU_ID() {
		return new RteOperationStatus(CODE_FAILED_TO_FIND_ECU_ID, IStatus.ERROR, new Object[] {}, false);
	}

	public static final RteOperationStatus FAILED_TO_FIND_BASETYPES_INFORMATION() {
		return new RteOperationStatus(CODE_FAILED_TO_FIND_BASETYPES_INFORMATION, IStatus.INFO, new Object[] {}, false);
	}

	public static final RteOperationStatus FATAL_ERROR() {
		return new RteOperationStatus(CODE_FATAL_ERROR, IStatus.ERROR, new Object[] {}, false);
	}

	public static final RteOperationStatus ECU_EXTRACT_NOT_FOUND() {
		return new RteOperationStatus(CODE_ECU_EXTRACT_NOT_FOUND, IStatus.ERROR, new Object[] {}, false);
	}

	public static final RteOperationStatus ROOT_SOFTWARE_COMPOSITION_NOT_FOUND() {
		return new RteOperationStatus(CODE_ROOT_SOFTWARE_COMPOSITION_NOT_FOUND, IStatus.ERROR, new Object[] {}, false);
	}

	public static final RteOperationStatus MULTIPLE_IMPLEMENTATIONS(String componentTypeName) {
		return new RteOperationStatus(CODE_MULTIPLE_IMPLEMENTATIONS, IStatus.ERROR,
				new Object[] { componentTypeName }, false);
	}

	public static final RteOperationStatus INVALID_IMPLEMENTATION_SELECTION(String componentTypeName,
			String implementationShortNames) {
		return new RteOperationStatus(CODE_INVALID_IMPLEMENTATION_SELECTION, IStatus.ERROR,
				new Object[] { componentTypeName, implementationShortNames }, false);
	}

	public static final RteOperationStatus TOP_LEVEL_COMPOSITION_CONTAINS_COMPOSITION(
			String componentPrototypeShortName) {
		return new RteOperationStatus(CODE_TOP_LEVEL_COMPOSITION_CONTAINS_COMPOSITION, IStatus.WARNING,
				new Object[] { componentPrototypeShortName }, false);
	}

	public static final RteOperationStatus FAILED_TO_FIND_APPL_TYPE_MAPPING(String dataPrototypeName,
			String dataPrototypeTypeRef) {
		return new RteOperationStatus(CODE_FAILED_TO_FIND_APPL_TYPE_MAPPING, IStatus.ERROR,
				new Object[] { dataPrototypeName, dataPrototypeTypeRef }, false);
	}

	public static final RteOperationStatus FAILED_TO_FIND_IMPL_TYPE_MAPPING_MODE_GROUP_SWC(String typeName,
			String swcName) {
		return new RteOperationStatus(CODE_FAILED_TO_FIND_IMPL_TYPE_MAPPING_MODE_GROUP_SWC, IStatus.ERROR,
				new Object[] { typeName, swcName }, false);
	}

	public static final RteOperationStatus MODE_DECLARATION_GROUP_TYPE_NOT_PRIMITIVE(String dataTypeShortName,
			String applicationTypeShortName) {
		return new RteOperationStatus(CODE_MODE_DECLARATION_GROUP_TYPE_NOT_PRIMITIVE, IStatus.ERROR,
				new Object[] { dataTypeShortName, applicationTypeShortName }, false);
	}

	public static final RteOperationStatus FAILED_TO_FIND_IMPL_TYPE_MAPPING_MODE_GROUP_BSW(String typeName,
			String moduleDescriptionShortName) {
		return new RteOperationStatus(CODE_FAILED_TO_FIND_IMPL_TYPE_MAPPING_MODE_GROUP_BSW, IStatus.ERROR,
				new Object[] { typeName, moduleDescriptionShortName }, false);
	}

	public static final RteOperationStatus IMPLEMENTATION_DATA_TYPE_DOES_NOT_REPRESENT_PLATFORM_TYPE(
			String implementationDataTypeShortname, String applBaseTypeShortname) {
		return new RteOperationStatus(CODE_IMPLEMENTATION_DATA_TYPE_DOES_NOT_REPRESENT_PLATFORM_TYPE, IStatus.ERROR,
				new Object[] { implementationDataTypeShortname, applBaseTypeShortname }, false);
	}

	public static final RteOperationStatus INVALID_COMPUSCALE_ENUMLITERAL(String enumLiteral,
			String compuScalePointRange) {
		return new RteOperationStatus(CODE_INVALID_COMPUSCALE_ENUMLITERAL, IStatus.ERROR,
				new Object[] { enumLiteral, compuScalePointRange }, false);
	}

	public static final RteOperationStatus DUPLICATE_COMPUSCALE_ENUMLITERAL_DIFFERENT_POINTRANGE_IN_SWCBSW(
			String enumLiteral, String compuScalePointRange1, String compuScalePointRange2) {
		return new RteOperationStatus(CODE_DUPLICATE_COMPUSCALE_ENUMLITERAL_DIFFERENT_POINTRANGE_IN_SWCBSW,
				IStatus.ERROR, new Object[] { enumLiteral, compuScalePointRange1, compuScalePointRange2 }, false);
	}

	public static final RteOperationStatus DUPLICATE_COMPUSCALE_ENUMLITERAL_DIFFERENT_POINTRANGE_IN_COMPUMETHOD(
			String enumLiteral, String pointRange) {
		return new RteOperationStatus(CODE_DUPLICATE_COMPUSCALE_ENUMLITERAL_DIFFERENT_POINTRANGE_IN_COMPUMETHOD,
				IStatus.ERROR, new Object[] { enumLiteral,pointRange }, false);
	}

	public static final RteOperationStatus SWCBSWMAPPING_RUNNABLE_NOT_INSTANTIATED(String runnable,
			String bswEntity, String mappingName) {
		return new RteOperationStatus(CODE_SWCBSWMAPPING_RUNNABLE_NOT_INSTANTIATED, IStatus.WARNING,
				new Object[] { runnable, bswEntity, mappingName }, false);
	}

	public static final RteOperationStatus SWCBSWMAPPING_BSW_ENTITY_NOT_INSTANTIATED(String runnable,
			String bswEntity, String mappingName) {
		return new RteOperationStatus(CODE_SWCBSWMAPPING_BSW_ENTITY_NOT_INSTANTIATED, IStatus.WARNING,
				new Object[] { runnable, bswEntity, mappingName }, false);
	}
	
	public static final RteOperationStatus SWCBSWMAPPING_BSW_ENTITY_ALREADY_MAPPED(String bswEntity, String mappingName) {
		return new RteOperationStatus(CODE_SWCBSWMAPPING_BSW_ENTITY_ALREADY_MAPPED, IStatus.ERROR,
				new Object[] { bswEntity, mappingName }, false);
	}

	public static final RteOperationStatus SWCBSWMAPPING_RUNNABLE_ALREADY_MAPPED(String bswEntity, String mappingName) {
		return new RteOperationStatus(CODE_SWCBSWMAPPING_RUNNABLE_ALREADY_MAPPED, IStatus.ERROR,
				new Object[] { bswEntity, mappingName }, false);
	}

	public static final RteOperationStatus SWCBSWMAPPING_DUPLICATED_MAPPING(String runnable, String bswEntityMapping, String mappingName) {
		return new RteOperationStatus(CODE_SWCBSWMAPPING_DUPLICATED_MAPPING, IStatus.WARNING,
				new Object[] {runnable, bswEntityMapping, mappingName }, false);
	}
}
