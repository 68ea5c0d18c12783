package lorlara.tresos.rte2.generated.operationstatus;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

/*
 * Status code constants and the factory methods that build each operation status
 * from its code, a severity level and the message parameters.
 */
public class RteOperationStatus extends APIOperationStatus {

	public static final String CODE_VALUE_SPECIFICATION_NOT_SUPPORTED_FOR_COMPOUND_PRIMITIVE_AS_STRUCTURES;

	public static final String CODE_DEFAULT_INITIAL_VALUE_FOR_COMPOUND_PRIMITIVE_AS_STRUCTURES;

	/*
	 * AUTOSAR osCOM
	 */

	public static final String CODE_FAILED_TO_ADD_OS_COM_OBJECTS;

	/*
	 * AUTOSAR OS
	 */

	public static final String CODE_FAILED_TO_RESOLVE_USER_SCHEDULE_TABLE_REF;

	public static final String CODE_INVALID_USER_SCHEDULE_TABLE_LENGTH;

	public static final String CODE_MISSING_USER_SCHEDULE_TABLE_REF;


	/*
	 * Contract phase events
	 */

	public static final String CODE_CONTRACT_PHASE_GENERATION_FINISHED;

	public static final String CODE_CONTRACT_PHASE_NO_INTERNAL_BEHAVIOR_FOUND;

	public static final String CODE_CONTRACT_PHASE_FAILED;

	public static final String CODE_CONTRACT_PHASE_GENERATED_FILE;

	public static final String CODE_CONTRACT_PHASE_TEMPLATE_MERGE_IO_ERROR;

	public static final String CODE_CONTRACT_PHASE_TEMPLATE_MERGE_NO_BEGIN_RUNNABLE_NAME;

	public static final String CODE_CONTRACT_PHASE_TEMPLATE_MERGE_NO_END_RUNNABLE_TAG;

	public static final String CODE_CONTRACT_PHASE_TEMPLATE_MERGE_SINGLE_END_RUNNABLE_TAG;

	public static final String CODE_CONTRACT_PHASE_TEMPLATE_MERGE_NO_TAG_END;

	public static final String CODE_CONTRACT_PHASE_TEMPLATE_MERGE_FAILED;

	public static final String CODE_CONTRACT_PHASE_TEMPLATE_MERGE_SUCCESSFUL;

	public static final String CODE_CONTRACT_PHASE_TEMPLATE_MERGE_PARSER_INIT_FAIL;

	public static final String CODE_CONTRACT_PHASE_TEMPLATE_MERGE_MODIFIED_ATTR_MISSING;

	public static final String CODE_MEASUREMENT_ENABLED_FOR_QUEUED_COMMUNICATION;

	public static final String CODE_UNCONNECTED_CALPRM_REQUIRE_PORTS_NOT_ALLOWED_ERROR;
	
	public static final String CODE_INTER_PARTITION_COMMUNICATION_TIMEOUT_NOT_SUPPORTED;

	public static final String CODE_ASR31_SCHM_EXCLUSIVE_AREA_SUPPORT_ACTIVE;
	
	public static final String CODE_NONREENTRANT_SCHEDULABLE_IS_MAPPED_TO_PREEMPTABLE_TASKS;
	
	public static final String CODE_TRIGGERDIRECTIMPLEMENTATION_HAS_NO_TASK;

	public static final String CODE_TRIGGERDIRECTIMPLEMENTATION_EVENTS_MAPPED_TO_WRONG_TASK;
	
	public static final String CODE_PARAMETER_ACCESS_TO_CONSTANT_MEMORY;
	
	public static final String CODE_QUEUED_TRIGGER_WITH_MODE_DISABLING_DEPENDENCIES;
	
	public static final String CODE_GENERIC_RTE_EVENT_NOT_SUPPORTED;
	
	public static final String CODE_GENERIC_BSW_EVENT_NOT_SUPPORTED;
	
	public static final String CODE_SWC_USING_SPINLOCK;
	
	public static final String CODE_SPINLOCK_ON_SINGLECORE;

	public static final String CODE_MULTIPLE_PROVIDERS_TRIGGER_COMMUNICATION;
	
	public static final String CODE_UNCONNECTED_RPORT_PROTOTYPE_MUST_HAVE_INITIAL_VALUE;

	public static final String CODE_FAN_IN_EXECUTE_DESPITE_DATA_UNAVAILABILITY;

	public static final String CODE_ALIVE_TIMEOUT_LDCOM_SIG;

	public static final String CODE_NO_XFRM_IMPLEMENTATION_MAPPING_FOUND;

	public static final String CODE_MULTIPLE_LDCOM_SEND_SIGNALS;

	public static final String CODE_NOT_COMPATIBLE_UNITS_ASSIGNMENT_USING_APPLICATIONVALUESPECIFICATION;

	public static final String CODE_DATA_TYPES_WITH_SAME_NAME_BUT_DIFFERENT_TYPEDEF;
	
	public static final String CODE_INTRA_ECU_TRANSFORMER_NOT_BYTE_ARRAY;
	
	public static final String CODE_INTRA_ECU_TRANSFORMER_BUFFER_LENGTH_AND_BYTE_ARRAY_SIZE_MISMATCH;
	
	public static final String CODE_INTRA_ECU_TRANSFORMER_NOT_1_TO_1_COMMUNICATION;
	
	public static final String CODE_COM_DISTRIBUTION_NO_COM_TASK_FOR_TX_IP_TRANSFORMABLE;
	
	public static final RteOperationStatus
	VALUE_SPECIFICATION_NOT_SUPPORTED_FOR_COMPOUND_PRIMITIVE_AS_STRUCTURES(
		final String appDataType,
		final String impDataType) {

		return new RteOperationStatus(
			CODE_VALUE_SPECIFICATION_NOT_SUPPORTED_FOR_COMPOUND_PRIMITIVE_AS_STRUCTURES,
			2,
			new Object [] {
				appDataType,
				impDataType
			},
			false);

	}

	public static final RteOperationStatus
	DEFAULT_INITIAL_VALUE_FOR_COMPOUND_PRIMITIVE_AS_STRUCTURES(
		final String appDataType,
		final String impDataType,
		final String dataElement,
		final String port,
		final String softwareComponentInstance) {

		return new RteOperationStatus(
			CODE_DEFAULT_INITIAL_VALUE_FOR_COMPOUND_PRIMITIVE_AS_STRUCTURES,
			2,
			new Object [] {
				appDataType,
				impDataType,
				dataElement,
				port,
				softwareComponentInstance
			},
			false);

	}

	/*
	 * AUTOSAR osCOM
	 */

	public static final RteOperationStatus
	FAILED_TO_ADD_OS_COM_OBJECTS() {

		return new RteOperationStatus(
			CODE_FAILED_TO_ADD_OS_COM_OBJECTS,
			2,
			new Object [] {},
			false);

	}

	/*
	 * AUTOSAR OS
	 */

	public static final RteOperationStatus
	FAILED_TO_RESOLVE_USER_SCHEDULE_TABLE_REF(
		final String userSchedTabRef) {

		return new RteOperationStatus(
			CODE_FAILED_TO_RESOLVE_USER_SCHEDULE_TABLE_REF,
			2,
			new Object [] {
				userSchedTabRef
			},
			false);
	}

	public static final RteOperationStatus
	INVALID_USER_SCHEDULE_TABLE_LENGTH(
		final String userSchedTabRef,
		final String scheduleTableLength) {

		return new RteOperationStatus(
			CODE_INVALID_USER_SCHEDULE_TABLE_LENGTH,
			2,
			new Object [] {
				userSchedTabRef,
				scheduleTableLength
			},
			false);
	}


	public static final RteOperationStatus
	MISSING_USER_SCHEDULE_TABLE_REF() {

		return new RteOperationStatus(
			CODE_MISSING_USER_SCHEDULE_TABLE_REF,
			2,
			new Object [] {},
			false);
	}
	
	//----------------------------------------------------------------------------------------------
	// Methods for contract phase events
	//----------------------------------------------------------------------------------------------

	public static final RteOperationStatus
	CONTRACT_PHASE_GENERATION_FINISHED() {

		return new RteOperationStatus(
			CODE_CONTRACT_PHASE_GENERATION_FINISHED,
			1,
			new Object [] {},
			false);
	}

	public static final RteOperationStatus
	CONTRACT_PHASE_NO_INTERNAL_BEHAVIOR_FOUND(final String name) {

		return new RteOperationStatus(
			CODE_CONTRACT_PHASE_NO_INTERNAL_BEHAVIOR_FOUND,
			2,
			new Object [] {
				name,
			},
			false);

	}

	public static final RteOperationStatus
	CONTRACT_PHASE_FAILED() {

		return new RteOperationStatus(
			CODE_CONTRACT_PHASE_FAILED,
			4,
			new Object [] {},
			false);

	}

	public static final RteOperationStatus
	CONTRACT_PHASE_GENERATED_FILE(final String file) {

		return new RteOperationStatus(
			CODE_CONTRACT_PHASE_GENERATED_FILE,
			1,
			new Object[] {
				file,
			},
			false);

	}

	public static final RteOperationStatus
	CONTRACT_PHASE_TEMPLATE_MERGE_IO_ERROR(
		final String file, final String errorMessage) {

		return new RteOperationStatus(
			CODE_CONTRACT_PHASE_TEMPLATE_MERGE_IO_ERROR,
			4,
			new Object [] {
				file,
				errorMessage
			},
			false);

	}

	public static final RteOperationStatus
	CONTRACT_PHASE_TEMPLATE_MERGE_NO_BEGIN_RUNNABLE_NAME(
		final String file) {

		return new RteOperationStatus(
			CODE_CONTRACT_PHASE_TEMPLATE_MERGE_NO_BEGIN_RUNNABLE_NAME,
			4,
			new Object [] {
				file
			},
			false);

	}

	public static final RteOperationStatus
	CONTRACT_PHASE_TEMPLATE_MERGE_NO_END_RUNNABLE_TAG(
		final String file, final String runnableName) {

		return new RteOperationStatus(
			CODE_CONTRACT_PHASE_TEMPLATE_MERGE_NO_END_RUNNABLE_TAG,
			4,
			new Object [] {
				file,
				runnableName
			},
			false);

	}

	public static final RteOperationStatus
	CONTRACT_PHASE_TEMPLATE_MERGE_SINGLE_END_RUNNABLE_TAG(
		final String file) {

		return new RteOperationStatus(
			CODE_CONTRACT_PHASE_TEMPLATE_MERGE_SINGLE_END_RUNNABLE_TAG,
			2,
			new Object [] {
				file
			},
			false);

	}

	public static final RteOperationStatus
	CONTRACT_PHASE_TEMPLATE_MERGE_NO_TAG_END(
		final String file, final String tagName, final String runnableName) {

		return new RteOperationStatus(
			CODE_CONTRACT_PHASE_TEMPLATE_MERGE_NO_TAG_END,
			2,
			new Object [] {
				file,
				tagName,
				runnableName
			},
			false);

	}

	public static final RteOperationStatus
	CONTRACT_PHASE_TEMPLATE_MERGE_FAILED(
		final String file) {

		return new RteOperationStatus(
			CODE_CONTRACT_PHASE_TEMPLATE_MERGE_FAILED,
			4,
			new Object[] {
				file
			},
			false);

	}

	public static final RteOperationStatus
	CONTRACT_PHASE_TEMPLATE_MERGE_SUCCESSFUL(
		final String file) {

		return new RteOperationStatus(
			CODE_CONTRACT_PHASE_TEMPLATE_MERGE_SUCCESSFUL,
			1,
			new Object[] {
				file
			},
			false);

	}

	public static final RteOperationStatus
	CONTRACT_PHASE_TEMPLATE_MERGE_PARSER_INIT_FAIL(
		final String file) {

		return new RteOperationStatus(
			CODE_CONTRACT_PHASE_TEMPLATE_MERGE_PARSER_INIT_FAIL,
			2,
			new Object[] {
				file
			},
			false);

	}

	public static final RteOperationStatus
	CONTRACT_PHASE_TEMPLATE_MERGE_MODIFIED_ATTR_MISSING(
		final String file, final String runnableName) {

		return new RteOperationStatus(
			CODE_CONTRACT_PHASE_TEMPLATE_MERGE_MODIFIED_ATTR_MISSING,
			4,
			new Object [] {
				file,
				runnableName
			},
			false);
	}


	public static final RteOperationStatus
	MEASUREMENT_ENABLED_FOR_QUEUED_COMMUNICATION(
		final String dpName,
		final String portName,
		final String rteSwsId) {

		return new RteOperationStatus(
			CODE_MEASUREMENT_ENABLED_FOR_QUEUED_COMMUNICATION,
			2,
			new Object [] {
				dpName,
				portName,
				rteSwsId
			},
			false);

	}
	
	public static final RteOperationStatus
	UNCONNECTED_CALPRM_REQUIRE_PORTS_NOT_ALLOWED_ERROR(
		final String port,
		final String softwareComponentInstance) {

		return new RteOperationStatus(
			CODE_UNCONNECTED_CALPRM_REQUIRE_PORTS_NOT_ALLOWED_ERROR,
			4,
			new Object [] {
				port,
				softwareComponentInstance
			},
			false);

	}

	public static final RteOperationStatus
	INTER_PARTITION_COMMUNICATION_TIMEOUT_NOT_SUPPORTED(
		final String dataElementPrototype, 
		final String port, 
		final String softwareComponentInstance) {

		return new RteOperationStatus(
				CODE_INTER_PARTITION_COMMUNICATION_TIMEOUT_NOT_SUPPORTED,
				2,
			new Object [] {
				dataElementPrototype,
				port,
				softwareComponentInstance
			},
			false);

	}

	public static final RteOperationStatus
	ASR31_SCHM_EXCLUSIVE_AREA_SUPPORT_ACTIVE(
		final String bswModuleInstance) {

		return new RteOperationStatus(
			CODE_ASR31_SCHM_EXCLUSIVE_AREA_SUPPORT_ACTIVE,
			1,
			new Object [] {
				bswModuleInstance
			},
			false);

	}
	
	public static final RteOperationStatus
	NONREENTRANT_SCHEDULABLE_IS_MAPPED_TO_PREEMPTABLE_TASKS(
		final String bswSchedulableInstance, 
		final String callingTasks) {

		return new RteOperationStatus(
				CODE_NONREENTRANT_SCHEDULABLE_IS_MAPPED_TO_PREEMPTABLE_TASKS,
				4,
			new Object [] {
				bswSchedulableInstance,
				callingTasks
			},
			false);

	}
	
	public static final RteOperationStatus
	TRIGGERDIRECTIMPLEMENTATION_HAS_NO_TASK(final String masteredTrigger, 
			final String osTask) {

		return new RteOperationStatus(
				CODE_TRIGGERDIRECTIMPLEMENTATION_HAS_NO_TASK,
				4,
			new Object [] {masteredTrigger, osTask},
			false);

	}
	
	public static final RteOperationStatus
	TRIGGERDIRECTIMPLEMENTATION_EVENTS_MAPPED_TO_WRONG_TASK(final String releasedTrigger, 
			final String osTask, 
			final String externalTriggerOccurredEventList) {

		return new RteOperationStatus(
				CODE_TRIGGERDIRECTIMPLEMENTATION_EVENTS_MAPPED_TO_WRONG_TASK,
				4,
			new Object [] {releasedTrigger, osTask, externalTriggerOccurredEventList},
			false);

	}
	
	public static final RteOperationStatus
	PARAMETER_ACCESS_TO_CONSTANT_MEMORY(final String parameterAccess, 
			final String runnable) {

		return new RteOperationStatus(
				CODE_PARAMETER_ACCESS_TO_CONSTANT_MEMORY,
				2,
			new Object [] {parameterAccess, runnable},
			false);

	}
	
	public static final RteOperationStatus
	QUEUED_TRIGGER_WITH_MODE_DISABLING_DEPENDENCIES(final String triggerSource) {

		return new RteOperationStatus(
				CODE_QUEUED_TRIGGER_WITH_MODE_DISABLING_DEPENDENCIES,
				4,
			new Object [] {triggerSource},
			false);

	}
	
	public static final RteOperationStatus
	GENERIC_RTE_EVENT_NOT_SUPPORTED(final String evt, final String evtClass) {

		return new RteOperationStatus(
				CODE_GENERIC_RTE_EVENT_NOT_SUPPORTED,
				2,
			new Object [] {evt, evtClass},
			false);

	}
	
	public static final RteOperationStatus
	GENERIC_BSW_EVENT_NOT_SUPPORTED(final String evt, final String evtClass) {

		return new RteOperationStatus(
				CODE_GENERIC_BSW_EVENT_NOT_SUPPORTED,
				2,
			new Object [] {evt, evtClass},
			false);

	}
	
	public static final RteOperationStatus
	SWC_USING_SPINLOCK(final String eaName, final String softwareComponentInstance,
			final String constraint) {

		return new RteOperationStatus(
				CODE_SWC_USING_SPINLOCK,
				4,
			new Object [] {eaName, softwareComponentInstance, constraint},
			false);

	}
	
	public static final RteOperationStatus
	SPINLOCK_ON_SINGLECORE(final String eaName, final String softwareComponentInstance
			) {

		return new RteOperationStatus(
				CODE_SPINLOCK_ON_SINGLECORE,
				4,
			new Object [] {eaName, softwareComponentInstance},
			false);

	}
	
	public static final RteOperationStatus 
	MULTIPLE_PROVIDERS_TRIGGER_COMMUNICATION(final String triggerSink) {

		return new RteOperationStatus(
				CODE_MULTIPLE_PROVIDERS_TRIGGER_COMMUNICATION,
				4,
			new Object [] {triggerSink},
			false);

	}
	
	public static final RteOperationStatus 
	UNCONNECTED_RPORT_PROTOTYPE_MUST_HAVE_INITIAL_VALUE(final String unconnectedRPort,
			final String softwareComponentInstance                   ) {

		return new RteOperationStatus(
				CODE_UNCONNECTED_RPORT_PROTOTYPE_MUST_HAVE_INITIAL_VALUE,
				2,
			new Object [] {unconnectedRPort, softwareComponentInstance},
			false);

	}
	
	public static final RteOperationStatus
	FAN_IN_EXECUTE_DESPITE_DATA_UNAVAILABILITY(final String iSigName) {

		return new RteOperationStatus(
				CODE_FAN_IN_EXECUTE_DESPITE_DATA_UNAVAILABILITY,
				4,
			new Object[] {
				iSigName
			},
			false);

	}

	public static final RteOperationStatus
	ALIVE_TIMEOUT_LDCOM_SIG(final String ldComSigName, final String rvdi) {

		return new RteOperationStatus(
				CODE_ALIVE_TIMEOUT_LDCOM_SIG,
				2,
			new Object[] {
				ldComSigName, rvdi
			},
			false);

	}

	public static final RteOperationStatus
	NO_XFRM_IMPLEMENTATION_MAPPING_FOUND(final String transformerPath,
			final String additionalInfo) {

		return new RteOperationStatus(
				CODE_NO_XFRM_IMPLEMENTATION_MAPPING_FOUND,
				4,
			new Object[] {
				transformerPath, additionalInfo
			},
			false);

	}

	public static final RteOperationStatus
	MULTIPLE_LDCOM_SEND_SIGNALS(final String signalPath) {

		return new RteOperationStatus(
				CODE_MULTIPLE_LDCOM_SEND_SIGNALS,
				4,
			new Object[] {
				signalPath
			},
			false);

	}

	public static final RteOperationStatus
	NOT_COMPATIBLE_UNITS_ASSIGNMENT_USING_APPLICATIONVALUESPECIFICATION(
			final String constraints, final String dtName, final String dtOrigin) {

		return new RteOperationStatus(
				CODE_NOT_COMPATIBLE_UNITS_ASSIGNMENT_USING_APPLICATIONVALUESPECIFICATION,
				4,
			new Object[] {constraints, dtName, dtOrigin},
			false);

	}
	
	public static final RteOperationStatus
	DATA_TYPES_WITH_SAME_NAME_BUT_DIFFERENT_TYPEDEF(
			final String impltDt1Path, final String typedef1, 
			final String impltDt2Path, final String typedef2) {

		return new RteOperationStatus(
				CODE_DATA_TYPES_WITH_SAME_NAME_BUT_DIFFERENT_TYPEDEF,
				4,
			new Object[] {impltDt1Path, typedef1, impltDt2Path, typedef2},
			false);

	}
	
	public static final RteOperationStatus
	INTRA_ECU_TRANSFORMER_NOT_BYTE_ARRAY(
			final String rdi, final String idt) {

		return new RteOperationStatus(
				CODE_INTRA_ECU_TRANSFORMER_NOT_BYTE_ARRAY,
				4,
			new Object[] {rdi, idt},
			false);

	}
	
	public static final RteOperationStatus
	INTRA_ECU_TRANSFORMER_BUFFER_LENGTH_AND_BYTE_ARRAY_SIZE_MISMATCH(
			final String rdi, final String idt, final int byteArraySize, 
			final String transformer, final long bufferLength) {

		return new RteOperationStatus(
				CODE_INTRA_ECU_TRANSFORMER_BUFFER_LENGTH_AND_BYTE_ARRAY_SIZE_MISMATCH,
				4,
			new Object[] {rdi, idt, new Integer(byteArraySize), transformer, new Long(bufferLength)},
			false);

	}
	
	public static final RteOperationStatus
	INTRA_ECU_TRANSFORMER_NOT_1_TO_1_COMMUNICATION(
			final String vdi) {

		return new RteOperationStatus(
				CODE_INTRA_ECU_TRANSFORMER_NOT_1_TO_1_COMMUNICATION,
				4,
			new Object[] {vdi},
			false);

	}
	
	public static final RteOperationStatus
	COM_DISTRIBUTION_NO_COM_TASK_FOR_TX_IP_TRANSFORMABLE(
			final String transformable, final String partition
			) {

		return new RteOperationStatus(
				CODE_COM_DISTRIBUTION_NO_COM_TASK_FOR_TX_IP_TRANSFORMABLE,
				4,
			new Object[] {transformable, partition},
			false);

	}
	
	public static final RteOperationStatus
	COM_DISTRIBUTION_MULTIPLE_COM_TASKS_PER_PARTITION(
			final String osTask1, final String osTask2, 
			final String osApplication) {

		return new RteOperationStatus(
				CODE_COM_DISTRIBUTION_MULTIPLE_COM_TASKS_PER_PARTITION,
				4,
			new Object[]  {osTask1, osTask2, osApplication},
			false);

	}
	
	public static final RteOperationStatus
	COM_DISTRIBUTION_CS_MAPPING_SIGS_NOT_ON_SAME_PARTITION(
			final String signal1, final String signal2,
			final String partition1, final String partition2) {

		return new RteOperationStatus(CODE_COM_DISTRIBUTION_CS_MAPPING_SIGS_NOT_ON_SAME_PARTITION,
				4,
			new Object[] {signal1, signal2, partition1, partition2},
			false);

	}
	
	


}
