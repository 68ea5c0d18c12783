package lorlara.tresos.rte2.generated.operationstatus;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

/*
 * Constant codes for RTE operation statuses and factory methods that build a
 * status for each code from its parameters.
 */
public class RteOperationStatus extends APIOperationStatus {

    //
    // error codes
    //

    public static final RteOperationStatus EXECUTABLE_ENTITY_HAS_CYCLE_IN_DIRECT_CALLING_CHAIN
        (String idRunnable, String idParentSwc, String message) {
        String code = CODE_EXECUTABLE_ENTITY_HAS_CYCLE_IN_DIRECT_CALLING_CHAIN;
        int severity = 4;
        Object[] parameters = new Object[] { idRunnable, idParentSwc, message };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_EXECUTABLE_ENTITY_HAS_CYCLE_IN_DIRECT_CALLING_CHAIN;

    public static final RteOperationStatus EXECUTABLE_ENTITY_MAPPED_TO_BSW_OS_TASK
        (String idRunnable, String idSwcInstance, String idTask) {
        String code = CODE_EXECUTABLE_ENTITY_MAPPED_TO_BSW_OS_TASK;
        int severity = 4;
        Object[] parameters = new Object[] { idRunnable, idSwcInstance, idTask };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_EXECUTABLE_ENTITY_MAPPED_TO_BSW_OS_TASK;

    public static final RteOperationStatus BSW_MODULE_ENTITY_NOT_MAPPED_TO_TASK_OF_BSW_APPLICATION
        (String runnableDescription, String bswmiDescription, String applicationDescription) {
        String code = CODE_BSW_MODULE_ENTITY_NOT_MAPPED_TO_TASK_OF_BSW_APPLICATION;
        int severity = 4;
        Object[] parameters = new Object[] { runnableDescription, bswmiDescription, applicationDescription };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_BSW_MODULE_ENTITY_NOT_MAPPED_TO_TASK_OF_BSW_APPLICATION;

    public static final RteOperationStatus MORE_THAN_ONE_BACKGROUND_TASK
        (String idTask1, String idTask2) {
        String code = CODE_MORE_THAN_ONE_BACKGROUND_TASK;
        int severity = 2;
        Object[] parameters = new Object[] { idTask1, idTask2 };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_MORE_THAN_ONE_BACKGROUND_TASK;

    public static final RteOperationStatus BACKGROUND_TASK_HAS_NOT_LOWEST_PRIORITY
        (String idTask) {
        String code = CODE_BACKGROUND_TASK_HAS_NOT_LOWEST_PRIORITY;
        int severity = 4;
        Object[] parameters = new Object[] { idTask };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_BACKGROUND_TASK_HAS_NOT_LOWEST_PRIORITY;

    public static final RteOperationStatus RUNNABLE_WITH_BLOCKING_API_NOT_MAPPED_TO_TASK
        (String runnableEntityName, String swcInstance) {
        String code = CODE_RUNNABLE_WITH_BLOCKING_API_NOT_MAPPED_TO_TASK;
        int severity = 4;
        Object[] parameters = new Object[] { runnableEntityName, swcInstance };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_RUNNABLE_WITH_BLOCKING_API_NOT_MAPPED_TO_TASK;

    public static final RteOperationStatus UNCONNECTED_REQUIRE_PORTS_WITH_NV_DATA_INTERFACE_NO_INIT_VALUES
        (String port, String softwareComponentInstance) {
        String code = CODE_UNCONNECTED_REQUIRE_PORTS_WITH_NV_DATA_INTERFACE_NO_INIT_VALUES;
        int severity = 4;
        Object[] parameters = new Object[] { port, softwareComponentInstance };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_UNCONNECTED_REQUIRE_PORTS_WITH_NV_DATA_INTERFACE_NO_INIT_VALUES;

    public static final RteOperationStatus EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_OS_TASK
        (String idRunnable, String idParentSwc, String idTask, String positionInTask) {
        String code = CODE_EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_OS_TASK;
        int severity = 2;
        Object[] parameters = new Object[] { idRunnable, idParentSwc, idTask, positionInTask };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_OS_TASK;

    public static final RteOperationStatus EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_DIRECT_CALL_CONTEXT
        (String idRunnable, String idParentSwc, String idTriggerName, String positionInTask) {
        String code = CODE_EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_DIRECT_CALL_CONTEXT;
        int severity = 2;
        Object[] parameters = new Object[] { idRunnable, idParentSwc, idTriggerName, positionInTask };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_DIRECT_CALL_CONTEXT;

    public static final RteOperationStatus EXECUTABLE_ENTITY_MAPPED_TO_CATEGORY1_OS_ISR
        (String execEntityName, String swcBswInstance, String isr) {
        String code = CODE_EXECUTABLE_ENTITY_MAPPED_TO_CATEGORY1_OS_ISR;
        int severity = 4;
        Object[] parameters = new Object[] { execEntityName, swcBswInstance, isr };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_EXECUTABLE_ENTITY_MAPPED_TO_CATEGORY1_OS_ISR;

    public static final RteOperationStatus CAT2_EXECUTABLE_MAPPED_TO_OS_ISR
        (String execEntityName, String swcBswInstance, String isr) {
        String code = CODE_CAT2_EXECUTABLE_MAPPED_TO_OS_ISR;
        int severity = 4;
        Object[] parameters = new Object[] { execEntityName, swcBswInstance, isr };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_CAT2_EXECUTABLE_MAPPED_TO_OS_ISR;

    public static final RteOperationStatus EXECUTABLE_MAPPED_TO_OS_ISR_MUST_BE_TRIGGERED_BY_EXTERNALTRIGGEROCCURREDEVENT_OR_TIMINGEVENT
        (String execEntityName, String swcBswInstance, String isr, String event) {
        String code = CODE_EXECUTABLE_MAPPED_TO_OS_ISR_MUST_BE_TRIGGERED_BY_EXTERNALTRIGGEROCCURREDEVENT_OR_TIMINGEVENT;
        int severity = 4;
        Object[] parameters = new Object[] { execEntityName, swcBswInstance, isr, event };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_EXECUTABLE_MAPPED_TO_OS_ISR_MUST_BE_TRIGGERED_BY_EXTERNALTRIGGEROCCURREDEVENT_OR_TIMINGEVENT;

    public static final RteOperationStatus CONNECTED_REQUIRE_PORT_REQUIRED_TRIGGER_NOT_ALLOWED
        (String idRunnable, String idParentSwc, String idRequirePort) {
        String code = CODE_CONNECTED_REQUIRE_PORT_REQUIRED_TRIGGER_NOT_ALLOWED;
        int severity = 4;
        Object[] parameters = new Object[] { idRunnable, idParentSwc, idRequirePort };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_CONNECTED_REQUIRE_PORT_REQUIRED_TRIGGER_NOT_ALLOWED;

    public static final RteOperationStatus COM_SIGNAL_WRONG_DIRECTION
        (String signalName, String portName, String componentName) {
        String code = CODE_COM_SIGNAL_WRONG_DIRECTION;
        int severity = 2;
        Object[] parameters = new Object[] { signalName, portName, componentName };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_COM_SIGNAL_WRONG_DIRECTION;

    public static final RteOperationStatus COM_SIGNAL_GROUP_WRONG_DIRECTION
        (String signalGroupName, String portName, String componentName) {
        String code = CODE_COM_SIGNAL_GROUP_WRONG_DIRECTION;
        int severity = 2;
        Object[] parameters = new Object[] { signalGroupName, portName, componentName };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_COM_SIGNAL_GROUP_WRONG_DIRECTION;

    public static final RteOperationStatus TIMING_EVENTS_MAPPED_TO_ISR_NO_PERIOD
        (String idIsr) {
        String code = CODE_TIMING_EVENTS_MAPPED_TO_ISR_NO_PERIOD;
        int severity = 4;
        Object[] parameters = new Object[] { idIsr };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_TIMING_EVENTS_MAPPED_TO_ISR_NO_PERIOD;

    public static final RteOperationStatus TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_PERIOD_IS_NOT_MULTIPLE
        (String executableEntity, String swcBswInstance, String isr, String timingEventPeriod, String isrPeriod) {
        String code = CODE_TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_PERIOD_IS_NOT_MULTIPLE;
        int severity = 4;
        Object[] parameters = new Object[] { executableEntity, swcBswInstance, isr, timingEventPeriod, isrPeriod };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_PERIOD_IS_NOT_MULTIPLE;

    public static final RteOperationStatus ISR_B2_MAPPING_SCENARIO
        (String idIsr) {
        String code = CODE_ISR_B2_MAPPING_SCENARIO;
        int severity = 4;
        Object[] parameters = new Object[] { idIsr };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_ISR_B2_MAPPING_SCENARIO;

    public static final RteOperationStatus TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_OFFSET_GT_ZERO
        (String executableEntity, String swcBswInstance, String isr) {
        String code = CODE_TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_OFFSET_GT_ZERO;
        int severity = 4;
        Object[] parameters = new Object[] { executableEntity, swcBswInstance, isr };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_OFFSET_GT_ZERO;

    public static final RteOperationStatus DEBOUNCED_ACTIVATION_EXECUTABLE_MAPPED_TO_OS_ISR
        (String executableEntity, String swcBswInstance, String isr) {
        String code = CODE_DEBOUNCED_ACTIVATION_EXECUTABLE_MAPPED_TO_OS_ISR;
        int severity = 4;
        Object[] parameters = new Object[] { executableEntity, swcBswInstance, isr };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_DEBOUNCED_ACTIVATION_EXECUTABLE_MAPPED_TO_OS_ISR;

    public static final RteOperationStatus MULTIPLE_USE_OF_POSITION_IN_OS_TASK_OR_RTE_INIT_FUNCTION
        (String runnableEntity, String softwareComponentInstance, String task, String positionInTask) {
        String code = CODE_MULTIPLE_USE_OF_POSITION_IN_OS_TASK_OR_RTE_INIT_FUNCTION;
        int severity = 2;
        Object[] parameters = new Object[] { runnableEntity, softwareComponentInstance, task, positionInTask };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_MULTIPLE_USE_OF_POSITION_IN_OS_TASK_OR_RTE_INIT_FUNCTION;

    public static final RteOperationStatus MODE_VALUE_EXCEEDS_DATA_TYPE_RANGE
        (String modeDeclaration, String modeGroup, String swcBswInstance, String implDataType) {
        String code = CODE_MODE_VALUE_EXCEEDS_DATA_TYPE_RANGE;
        int severity = 4;
        Object[] parameters = new Object[] { modeDeclaration, modeGroup, swcBswInstance, implDataType };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_MODE_VALUE_EXCEEDS_DATA_TYPE_RANGE;

    public static final RteOperationStatus ONE_TASK_PER_COHERENCY_GROUP
        (String origin) {
        String code = CODE_ONE_TASK_PER_COHERENCY_GROUP;
        int severity = 4;
        Object[] parameters = new Object[] { origin };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_ONE_TASK_PER_COHERENCY_GROUP;

    public static final RteOperationStatus CLIENT_RUNNABLE_ENTITY_CONNECTED_INTER_ECU_IS_NOT_MAPPED_TO_TASK
        (String runnableName, String swcInstanceName) {
        String code = CODE_CLIENT_RUNNABLE_ENTITY_CONNECTED_INTER_ECU_IS_NOT_MAPPED_TO_TASK;
        int severity = 4;
        Object[] parameters = new Object[] { runnableName, swcInstanceName };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_CLIENT_RUNNABLE_ENTITY_CONNECTED_INTER_ECU_IS_NOT_MAPPED_TO_TASK;

    public static final RteOperationStatus MODE_SWITCH_SYNC_PARTITIONS_WITH_AND_WITHOUT_EVENTS
        (String modeUserNames, String modeGroupName, String instanceName, String partitionWithoutEvents, String partitionWithEvents) {
        String code = CODE_MODE_SWITCH_SYNC_PARTITIONS_WITH_AND_WITHOUT_EVENTS;
        int severity = 4;
        Object[] parameters = new Object[] { modeUserNames, modeGroupName, instanceName, partitionWithoutEvents, partitionWithEvents };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_MODE_SWITCH_SYNC_PARTITIONS_WITH_AND_WITHOUT_EVENTS;

    public static final RteOperationStatus MULTIPLE_COMPONENT_INSTANCES_MUST_BE_MAPPED_TO_SAME_OS_APPLICATION
        (String scTypeName) {
        String code = CODE_MULTIPLE_COMPONENT_INSTANCES_MUST_BE_MAPPED_TO_SAME_OS_APPLICATION;
        int severity = 4;
        Object[] parameters = new Object[] { scTypeName };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_MULTIPLE_COMPONENT_INSTANCES_MUST_BE_MAPPED_TO_SAME_OS_APPLICATION;

    public static final RteOperationStatus RUNNABLE_ENTITY_MAPPED_TO_WRONG_PARTITION
        (String runnable, String swInstance, String task, String taskPartition, String runnablePartition) {
        String code = CODE_RUNNABLE_ENTITY_MAPPED_TO_WRONG_PARTITION;
        int severity = 4;
        Object[] parameters = new Object[] { runnable, swInstance, task, taskPartition, runnablePartition };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_RUNNABLE_ENTITY_MAPPED_TO_WRONG_PARTITION;

    public static final RteOperationStatus INITIALIZATION_RUNNABLE_BATCH_IS_MAPPED_TO_MULTIPLE_PARTITIONS
        (String initRunnableBatchName) {
        String code = CODE_INITIALIZATION_RUNNABLE_BATCH_IS_MAPPED_TO_MULTIPLE_PARTITIONS;
        int severity = 4;
        Object[] parameters = new Object[] { initRunnableBatchName };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_INITIALIZATION_RUNNABLE_BATCH_IS_MAPPED_TO_MULTIPLE_PARTITIONS;

    public static final RteOperationStatus SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_DATA_CONSISTENCY_MECHANISM
        (String moduleName, String exclusiveAreaName, String mechanismNames) {
        String code = CODE_SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_DATA_CONSISTENCY_MECHANISM;
        int severity = 4;
        Object[] parameters = new Object[] { moduleName, exclusiveAreaName, mechanismNames };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_DATA_CONSISTENCY_MECHANISM;

    public static final RteOperationStatus SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_USER_CALLOUTS
        (String moduleName, String exclusiveAreaName, String enterCallout, String exitCallout) {
        String code = CODE_SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_USER_CALLOUTS;
        int severity = 4;
        Object[] parameters = new Object[] { moduleName, exclusiveAreaName, enterCallout, exitCallout };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_USER_CALLOUTS;

    public static final RteOperationStatus INITIALIZATION_RUNNABLE_BATCH_IS_NOT_MAPPED_TO_TASK
        (String initRunnableBatchName, String req) {
        String code = CODE_INITIALIZATION_RUNNABLE_BATCH_IS_NOT_MAPPED_TO_TASK;
        int severity = 4;
        Object[] parameters = new Object[] { initRunnableBatchName, req };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_INITIALIZATION_RUNNABLE_BATCH_IS_NOT_MAPPED_TO_TASK;

    public static final RteOperationStatus COMPONENT_INSTANCE_MUST_BE_MAPPED_TO_OS_APPLICATION
        (String instanceName) {
        String code = CODE_COMPONENT_INSTANCE_MUST_BE_MAPPED_TO_OS_APPLICATION;
        int severity = 4;
        Object[] parameters = new Object[] { instanceName };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_COMPONENT_INSTANCE_MUST_BE_MAPPED_TO_OS_APPLICATION;

    public static final RteOperationStatus BSW_OS_APPLICATION_NOT_CONFIGURED() {
        String code = CODE_BSW_OS_APPLICATION_NOT_CONFIGURED;
        int severity = 4;
        Object[] parameters = new Object[] {  };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_BSW_OS_APPLICATION_NOT_CONFIGURED;

    public static final RteOperationStatus BSW_TASK_NOT_CONFIGURED() {
        String code = CODE_BSW_TASK_NOT_CONFIGURED;
        int severity = 4;
        Object[] parameters = new Object[] {  };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_BSW_TASK_NOT_CONFIGURED;

    public static final RteOperationStatus BSW_TASK_NOT_REFERENCED_BY_BSW_OS_APPLICATION
        (String bswOsTaskRef, String osApplicationRef) {
        String code = CODE_BSW_TASK_NOT_REFERENCED_BY_BSW_OS_APPLICATION;
        int severity = 4;
        Object[] parameters = new Object[] { bswOsTaskRef, osApplicationRef };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_BSW_TASK_NOT_REFERENCED_BY_BSW_OS_APPLICATION;

    public static final RteOperationStatus BSW_TASK_NOT_CONFIGURED_FOR_DET() {
        String code = CODE_BSW_TASK_NOT_CONFIGURED_FOR_DET;
        int severity = 4;
        Object[] parameters = new Object[] {  };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_BSW_TASK_NOT_CONFIGURED_FOR_DET;

    public static final RteOperationStatus PARTITIONING_NO_LICENSE() {
        String code = CODE_PARTITIONING_NO_LICENSE;
        int severity = 4;
        Object[] parameters = new Object[] {  };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_PARTITIONING_NO_LICENSE;

    public static final RteOperationStatus PARTITIONING_INTER_PARTITION_COMMUNICATION_DISABLED() {
        String code = CODE_PARTITIONING_INTER_PARTITION_COMMUNICATION_DISABLED;
        int severity = 4;
        Object[] parameters = new Object[] {  };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_PARTITIONING_INTER_PARTITION_COMMUNICATION_DISABLED;

    public static final RteOperationStatus PARTITIONING_ENABLED_WITH_ONLY_ONE_PARTITION_CONFIGURED() {
        String code = CODE_PARTITIONING_ENABLED_WITH_ONLY_ONE_PARTITION_CONFIGURED;
        int severity = 4;
        Object[] parameters = new Object[] {  };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_PARTITIONING_ENABLED_WITH_ONLY_ONE_PARTITION_CONFIGURED;

    public static final RteOperationStatus PARTITIONING_ENABLED_WITH_NO_PARTITION_CONFIGURED() {
        String code = CODE_PARTITIONING_ENABLED_WITH_NO_PARTITION_CONFIGURED;
        int severity = 4;
        Object[] parameters = new Object[] {  };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

    public static final String CODE_PARTITIONING_ENABLED_WITH_NO_PARTITION_CONFIGURED;

    public static final RteOperationStatus DATA_MAPPING_NO_COM_SIGNAL_FOR_SYSTEM_SIGNAL_FOUND
        (String idSystemSignalRef, String idDataElementRef, String idSRPortRef, String idParentSWCInstanceRef) {
        String code = CODE_DATA_MAPPING_NO_COM_SIGNAL_FOR_SYSTEM_SIGNAL_FOUND;
        int severity = 2;
        Object[] parameters = new Object[] { idSystemSignalRef, idDataElementRef, idSRPortRef, idParentSWCInstanceRef };
        RteOperationStatus status = new RteOperationStatus(code, severity, parameters, false);
        return status;
    }

}
