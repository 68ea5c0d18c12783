package lorlara.tresos.rte2.generated.operationstatus;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

// Status code constants and the factory methods that build an RteOperationStatus for each
// RTE validation problem.
public class RteOperationStatus extends APIOperationStatus {

    /*****************************************************************************
     ** operation status codes
     */

    public static final String CODE_CLIENT_PORT_CANNOT_BE_CONNECTED_TO_MULTIPLE_SERVERS;
    public static final String CODE_INTERNAL_BEHAVIOR_MULTIPLE_INSTANTIATION_NOT_SUPPORTED;
    public static final String CODE_DATA_ACCESS_ONE_TO_N_COMMUNICATION_WITH_ACK_REQUEST_NOT_ALLOWED;
    public static final String CODE_SR_MAPPING_INVALID_NUMBER_OF_SIGNALS;
    public static final String CODE_EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_NOT_CONCURRENTLY;
    public static final String CODE_EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_IMPLICIT_COM;
    public static final String CODE_MODE_DEPENDENT_EVENTS_NOT_MAPPED_TO_SAME_TASK;
    public static final String CODE_MODE_DEPENDENT_EVENTS_NOT_MAPPED_TO_SAME_TASK_ASYNC;
    public static final String CODE_MODE_DISABLING_DEPENDENT_RUNNABLES_WITH_LOWER_PRIORITY;
    public static final String CODE_MODE_DISABLING_DEPENDENT_ASYNC_RUNNABLES_WITH_HIGHER_PRIORITY;
    public static final String CODE_ON_EXIT_MODE_SWITCH_EXECUTABLES_MUST_BE_MAPPED_BEFORE_ON_ENTER;
    public static final String CODE_CONNECTED_DATA_ELEMENTS_DO_NOT_HAVE_SAME_INIT_VALUE;
    public static final String CODE_UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_WARNING;
    public static final String CODE_UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_ERROR;
    public static final String CODE_ON_TRANSITION_MODE_SWITCH_EXECUTABLES_MUST_BE_MAPPED_BEFORE_ON_ENTER;
    public static final String CODE_NO_QUEUE_LENGTH_SPECIFIED_FOR_SERVER_OPERATION_PROTOTYPE;
    public static final String CODE_SERVER_QUEUE_LENGTH_SMALLER_THAN_NUMBER_OF_CONNECTED_CLIENTS;
    public static final String CODE_SERVER_ENTITY_HAS_TO_BE_MAPPED_TO_HIGHER_PRIO_TASK;
    public static final String CODE_CAT2_RUNNABLE_NOT_MAPPED_TO_TASK_EXCLUSIVELY;
    public static final String CODE_SERVER_ENTITY_IS_MAPPED_TO_LOWER_EQUAL_PRIO_TASK;
    public static final String CODE_ON_EXIT_MODE_SWITCH_EXECUTABLES_MUST_BE_MAPPED_BEFORE_ON_TRANSITION;
    public static final String CODE_CLIENT_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK;
    public static final String CODE_SERVER_ENTITY_MUST_BE_MAPPED_TO_LOWER_PRIO_TASK;
    public static final String CODE_SERVER_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK;
    public static final String CODE_DIFFERENT_INIT_VALUE_FOR_DATA_ELEMENT_AND_COM_SIGNAL;
    public static final String CODE_NO_INIT_VALUE_FOR_DATA_ELEMENT;
    public static final String CODE_INIT_VALUE_EQUALS_INVALID_VALUE_WITH_REPLACE_INVALIDATION_STRATEGY;
    public static final String CODE_CONFIGURED_TASK_TYPE_NOT_USABLE;
    public static final String CODE_CLIENT_TASK_SAME_WITH_SERVER_TASK;
    public static final String CODE_RUNNABLE_USING_IMPLICIT_COMMUNICATION_NOT_MAPPED_TO_TASK;
    public static final String CODE_NO_INVALID_VALUE_FOR_PRIMITIVE_TYPE;
    public static final String CODE_NO_INVALID_VALUE_FOR_COMPLEX_TYPE;
    public static final String CODE_NO_INVALID_VALUE_FOR_COM_SIGNAL;
    public static final String CODE_DATA_FILTER_ONEEVERYN_USED_IN_DIFFERENT_SOURCE_PARTITIONS;
    public static final String CODE_MODE_SWITCH_EVENTS_NOT_MAPPED_CONSECUTIVELY;
    public static final String CODE_SERVER_RUNNABLE_ENTITY_IS_CALLED_FROM_CLIENT_RUNNABLES_NOT_MAPPED_TO_TASK;
    public static final String CODE_EXECUTABLE_CAN_BE_INVOKED_CONCURRENTLY_NOT_MAPPED_TO_TASK;

    /*******************************************************************************
     ** RTE CONSTRAINTS
     */

  public static final RteOperationStatus CLIENT_PORT_CANNOT_BE_CONNECTED_TO_MULTIPLE_SERVERS(String clientPortName, String swcInstanceName) {
    return new RteOperationStatus(CODE_CLIENT_PORT_CANNOT_BE_CONNECTED_TO_MULTIPLE_SERVERS, 4,
                                    new Object[]{clientPortName, swcInstanceName}, false);
  }

  public static final RteOperationStatus INTERNAL_BEHAVIOR_MULTIPLE_INSTANTIATION_NOT_SUPPORTED(String swcInstanceName, String constraintName) {
    return new RteOperationStatus(CODE_INTERNAL_BEHAVIOR_MULTIPLE_INSTANTIATION_NOT_SUPPORTED, 4,
                                    new Object[]{swcInstanceName, constraintName}, false);
  }

  public static final RteOperationStatus DATA_ACCESS_ONE_TO_N_COMMUNICATION_WITH_ACK_REQUEST_NOT_ALLOWED(String dataElementName, String providePortName, String providePortSwcInstanceName, String constraintName) {
    return new RteOperationStatus(CODE_DATA_ACCESS_ONE_TO_N_COMMUNICATION_WITH_ACK_REQUEST_NOT_ALLOWED, 4,
                                    new Object[]{dataElementName, providePortName, providePortSwcInstanceName, constraintName}, false);
  }

  public static final RteOperationStatus SR_MAPPING_INVALID_NUMBER_OF_SIGNALS(String dataElementName, String providePortName, String providePortSwcInstanceName, String foundSignalNames) {
    return new RteOperationStatus(CODE_SR_MAPPING_INVALID_NUMBER_OF_SIGNALS, 4,
                                    new Object[]{dataElementName, providePortName, providePortSwcInstanceName, foundSignalNames}, false);
  }

  public static final RteOperationStatus EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_NOT_CONCURRENTLY(String runnableEntityName, String swcInstanceName, String constraintName) {
    return new RteOperationStatus(CODE_EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_NOT_CONCURRENTLY, 4,
                                    new Object[]{runnableEntityName, swcInstanceName, constraintName}, false);
  }

  public static final RteOperationStatus EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_IMPLICIT_COM(String runnableEntityName, String swcInstanceName, String constraintName) {
    return new RteOperationStatus(CODE_EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_IMPLICIT_COM, 4,
                                    new Object[]{runnableEntityName, swcInstanceName, constraintName}, false);
  }

  public static final RteOperationStatus MODE_DEPENDENT_EVENTS_NOT_MAPPED_TO_SAME_TASK(String runnableEntityName, String swcInstanceName, String taskOfActivationRunnable, String taskOfOtherExecutables) {
    return new RteOperationStatus(CODE_MODE_DEPENDENT_EVENTS_NOT_MAPPED_TO_SAME_TASK, 4,
                                    new Object[]{runnableEntityName, swcInstanceName, taskOfActivationRunnable, taskOfOtherExecutables}, false);
  }

  public static final RteOperationStatus MODE_DEPENDENT_EVENTS_NOT_MAPPED_TO_SAME_TASK_ASYNC(String runnableEntityName, String swcInstanceName) {
    return new RteOperationStatus(CODE_MODE_DEPENDENT_EVENTS_NOT_MAPPED_TO_SAME_TASK_ASYNC, 4,
                                    new Object[]{runnableEntityName, swcInstanceName}, false);
  }

  public static final RteOperationStatus MODE_DISABLING_DEPENDENT_RUNNABLES_WITH_LOWER_PRIORITY(String activationRunnableName, String swcInstanceName, String taskOfModeDisablingRunnable, String taskOfModeDisabledRunnable) {
    return new RteOperationStatus(CODE_MODE_DISABLING_DEPENDENT_RUNNABLES_WITH_LOWER_PRIORITY, 4,
                                    new Object[]{activationRunnableName, swcInstanceName, taskOfModeDisablingRunnable, taskOfModeDisabledRunnable}, false);
  }

  public static final RteOperationStatus MODE_DISABLING_DEPENDENT_ASYNC_RUNNABLES_WITH_HIGHER_PRIORITY(String runnableEntityName, String swcInstanceName) {
    return new RteOperationStatus(CODE_MODE_DISABLING_DEPENDENT_ASYNC_RUNNABLES_WITH_HIGHER_PRIORITY, 2,
                                    new Object[]{runnableEntityName, swcInstanceName}, false);
  }


  public static final RteOperationStatus ON_EXIT_MODE_SWITCH_EXECUTABLES_MUST_BE_MAPPED_BEFORE_ON_ENTER(String taskOfModeDependentRunnable) {
    return new RteOperationStatus(CODE_ON_EXIT_MODE_SWITCH_EXECUTABLES_MUST_BE_MAPPED_BEFORE_ON_ENTER, 4,
                                    new Object[]{taskOfModeDependentRunnable}, false);
  }

  public static final RteOperationStatus CONNECTED_DATA_ELEMENTS_DO_NOT_HAVE_SAME_INIT_VALUE(String dataElementName, String requirePortName, String requirePortSwcInstanceName) {
    return new RteOperationStatus(CODE_CONNECTED_DATA_ELEMENTS_DO_NOT_HAVE_SAME_INIT_VALUE, 2,
                                    new Object[]{dataElementName, requirePortName, requirePortSwcInstanceName}, false);
  }

  public static final RteOperationStatus UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_WARNING(String requirePortName, String swcInstanceName, String unconnectedCharacteristicsOrModesOrOperations) {
    return new RteOperationStatus(CODE_UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_WARNING, 2,
                                    new Object[]{requirePortName, swcInstanceName, unconnectedCharacteristicsOrModesOrOperations}, false);
  }

  public static final RteOperationStatus UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_ERROR(String requirePortName, String swcInstanceName, String constraintName, String unconnectedCharacteristicsOrModesOrOperations) {
    return new RteOperationStatus(CODE_UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_ERROR, 4,
                                    new Object[]{requirePortName, swcInstanceName, constraintName, unconnectedCharacteristicsOrModesOrOperations}, false);
  }

  public static final RteOperationStatus ON_TRANSITION_MODE_SWITCH_EXECUTABLES_MUST_BE_MAPPED_BEFORE_ON_ENTER(String taskOfModeDependentRunnable) {
    return new RteOperationStatus(CODE_ON_TRANSITION_MODE_SWITCH_EXECUTABLES_MUST_BE_MAPPED_BEFORE_ON_ENTER, 4,
                                    new Object[]{taskOfModeDependentRunnable}, false);
  }

  public static final RteOperationStatus NO_QUEUE_LENGTH_SPECIFIED_FOR_SERVER_OPERATION_PROTOTYPE(String serverOperationPrototype, String serverPortName, String swcInstanceName) {
    return new RteOperationStatus(CODE_NO_QUEUE_LENGTH_SPECIFIED_FOR_SERVER_OPERATION_PROTOTYPE, 1,
                                    new Object[]{serverOperationPrototype, serverPortName, swcInstanceName}, false);
  }

  public static final RteOperationStatus SERVER_QUEUE_LENGTH_SMALLER_THAN_NUMBER_OF_CONNECTED_CLIENTS(String serverOperationPrototype, String serverPortName, String swcInstanceName) {
    return new RteOperationStatus(CODE_SERVER_QUEUE_LENGTH_SMALLER_THAN_NUMBER_OF_CONNECTED_CLIENTS, 2,
                                    new Object[]{serverOperationPrototype, serverPortName, swcInstanceName}, false);
  }

  public static final RteOperationStatus SERVER_ENTITY_HAS_TO_BE_MAPPED_TO_HIGHER_PRIO_TASK(String serverEntityName, String swcInstanceName, String serverTaskPriority, String clientTaskList) {
    return new RteOperationStatus(CODE_SERVER_ENTITY_HAS_TO_BE_MAPPED_TO_HIGHER_PRIO_TASK, 2,
                                    new Object[]{serverEntityName, swcInstanceName, serverTaskPriority, clientTaskList}, false);
  }

  public static final RteOperationStatus CAT2_RUNNABLE_NOT_MAPPED_TO_TASK_EXCLUSIVELY(String runnableEntityName, String swcInstanceName) {
    return new RteOperationStatus(CODE_CAT2_RUNNABLE_NOT_MAPPED_TO_TASK_EXCLUSIVELY, 2,
                                    new Object[]{runnableEntityName, swcInstanceName}, false);
  }

  public static final RteOperationStatus SERVER_ENTITY_IS_MAPPED_TO_LOWER_EQUAL_PRIO_TASK(String serverEntityName, String swcInstanceName, String serverTaskPriority, String clientTaskList) {
    return new RteOperationStatus(CODE_SERVER_ENTITY_IS_MAPPED_TO_LOWER_EQUAL_PRIO_TASK, 2,
                                    new Object[]{serverEntityName, swcInstanceName, serverTaskPriority, clientTaskList}, false);
  }

  public static final RteOperationStatus ON_EXIT_MODE_SWITCH_EXECUTABLES_MUST_BE_MAPPED_BEFORE_ON_TRANSITION(String taskOfModeDependentRunnable) {
    return new RteOperationStatus(CODE_ON_EXIT_MODE_SWITCH_EXECUTABLES_MUST_BE_MAPPED_BEFORE_ON_TRANSITION, 4,
                                    new Object[]{taskOfModeDependentRunnable}, false);
  }

  public static final RteOperationStatus CLIENT_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK(String clientEntityName, String swcInstanceName, String clientTaskName) {
    return new RteOperationStatus(CODE_CLIENT_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK, 4,
                                    new Object[]{clientEntityName, swcInstanceName, clientTaskName}, false);
  }

  public static final RteOperationStatus SERVER_ENTITY_MUST_BE_MAPPED_TO_LOWER_PRIO_TASK(String serverEntityName, String swcInstanceName, String serverTaskName, String serverTaskPriority, String clientTaskList) {
    return new RteOperationStatus(CODE_SERVER_ENTITY_MUST_BE_MAPPED_TO_LOWER_PRIO_TASK, 4,
                                    new Object[]{serverEntityName, swcInstanceName, serverTaskName, serverTaskPriority, clientTaskList}, false);
  }

  public static final RteOperationStatus SERVER_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK(String serverEntityName, String swcInstanceName, String serverTaskName) {
    return new RteOperationStatus(CODE_SERVER_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK, 4,
                                    new Object[]{serverEntityName, swcInstanceName, serverTaskName}, false);
  }

  public static final RteOperationStatus DIFFERENT_INIT_VALUE_FOR_DATA_ELEMENT_AND_COM_SIGNAL(String dataElement, String requirePort, String swcInstance, String comSignal) {
    return new RteOperationStatus(CODE_DIFFERENT_INIT_VALUE_FOR_DATA_ELEMENT_AND_COM_SIGNAL, 2,
                                    new Object[]{dataElement, requirePort, swcInstance, comSignal}, false);
  }

  public static final RteOperationStatus NO_INIT_VALUE_FOR_DATA_ELEMENT(String dataElement, String requirePort, String swcInstance) {
    return new RteOperationStatus(CODE_NO_INIT_VALUE_FOR_DATA_ELEMENT, 2,
                                    new Object[]{dataElement, requirePort, swcInstance}, false);
  }

  public static final RteOperationStatus INIT_VALUE_EQUALS_INVALID_VALUE_WITH_REPLACE_INVALIDATION_STRATEGY(String dataElement, String requirePort, String swcInstance) {
    return new RteOperationStatus(CODE_INIT_VALUE_EQUALS_INVALID_VALUE_WITH_REPLACE_INVALIDATION_STRATEGY, 4,
                                    new Object[]{dataElement, requirePort, swcInstance}, false);
  }

  public static final RteOperationStatus CONFIGURED_TASK_TYPE_NOT_USABLE(String taskName) {
    return new RteOperationStatus(CODE_CONFIGURED_TASK_TYPE_NOT_USABLE, 4,
                                    new Object[]{taskName}, false);
  }

  public static final RteOperationStatus CLIENT_TASK_SAME_WITH_SERVER_TASK(String entityName, String swcInstanceName, String clientTaskName, String clientEntityName) {
    return new RteOperationStatus(CODE_CLIENT_TASK_SAME_WITH_SERVER_TASK, 4,
                                    new Object[]{entityName, swcInstanceName, clientTaskName, clientEntityName}, false);
  }

  public static final RteOperationStatus RUNNABLE_USING_IMPLICIT_COMMUNICATION_NOT_MAPPED_TO_TASK(String runnableEntityName, String swcInstanceName) {
    return new RteOperationStatus(CODE_RUNNABLE_USING_IMPLICIT_COMMUNICATION_NOT_MAPPED_TO_TASK, 4,
                                    new Object[]{runnableEntityName, swcInstanceName}, false);
  }

  public static final RteOperationStatus NO_INVALID_VALUE_FOR_PRIMITIVE_TYPE(String dataElementName, String requirePort, String swcInstanceName, String primitiveType) {
    return new RteOperationStatus(CODE_NO_INVALID_VALUE_FOR_PRIMITIVE_TYPE, 2,
                                    new Object[]{dataElementName, requirePort, swcInstanceName, primitiveType}, false);
  }

  public static final RteOperationStatus NO_INVALID_VALUE_FOR_COMPLEX_TYPE(String dataElementName, String requirePort, String swcInstanceName, String primitiveType) {
    return new RteOperationStatus(CODE_NO_INVALID_VALUE_FOR_COMPLEX_TYPE, 4,
                                    new Object[]{dataElementName, requirePort, swcInstanceName, primitiveType}, false);
  }

  public static final RteOperationStatus NO_INVALID_VALUE_FOR_COM_SIGNAL(String dataElementName, String requirePort, String swcInstanceName, String comSignal) {
    return new RteOperationStatus(CODE_NO_INVALID_VALUE_FOR_COM_SIGNAL, 2,
                                    new Object[]{dataElementName, requirePort, swcInstanceName, comSignal}, false);
  }

  public static final RteOperationStatus DATA_FILTER_ONEEVERYN_USED_IN_DIFFERENT_SOURCE_PARTITIONS(String dataElementName, String requirePort, String swcInstanceName) {
    return new RteOperationStatus(CODE_DATA_FILTER_ONEEVERYN_USED_IN_DIFFERENT_SOURCE_PARTITIONS, 4,
                                    new Object[]{dataElementName, requirePort, swcInstanceName}, false);
  }

  public static final RteOperationStatus MODE_SWITCH_EVENTS_NOT_MAPPED_CONSECUTIVELY(String taskName, String modeMachineInstance, String startPositionGap,
                                                                                      String endPositionGap, String eventMappedInbetween, String inbetweenPosition) {
    return new RteOperationStatus(CODE_MODE_SWITCH_EVENTS_NOT_MAPPED_CONSECUTIVELY, 2,
                                    new Object[]{taskName, modeMachineInstance, startPositionGap, endPositionGap, eventMappedInbetween, inbetweenPosition}, false);
  }

  public static final RteOperationStatus SERVER_RUNNABLE_ENTITY_IS_CALLED_FROM_CLIENT_RUNNABLES_NOT_MAPPED_TO_TASK(String serverRunnableEntityName, String swcInstanceName, String callingChainList) {
    return new RteOperationStatus(CODE_SERVER_RUNNABLE_ENTITY_IS_CALLED_FROM_CLIENT_RUNNABLES_NOT_MAPPED_TO_TASK, 4,
                                    new Object[]{serverRunnableEntityName, swcInstanceName, callingChainList}, false);
  }

  public static final RteOperationStatus EXECUTABLE_CAN_BE_INVOKED_CONCURRENTLY_NOT_MAPPED_TO_TASK(String entity, String parentName, String callingChainList) {
    return new RteOperationStatus(CODE_EXECUTABLE_CAN_BE_INVOKED_CONCURRENTLY_NOT_MAPPED_TO_TASK, 2,
                                    new Object[]{entity, parentName, callingChainList}, false);
  }




}
