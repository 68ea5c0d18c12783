/*
 * Represents one OS task in the RTE generation model and decides how the generated code activates
 * and feeds it. The constructor ties the task to its partition and to its cooperative task groups.
 * Event instances are then attached through addEventInstance, and calculateMappingScenario (or
 * calculateBswInterPartitionMappingScenario) sorts the task into a mapping scenario and sets its
 * period, offset, autostart flag and event-buffer bit positions.
 * allocateAlarmOrScheduleTableAction then uses that scenario to create alarms, schedule-table
 * actions and OS events, and getCFunctionBlock picks the task body from it. Priority, schedule and
 * task type are read lazily from the ECU configuration and then cached.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.preprocessor.CArrayMacroVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.events.AsynchronousServerCallReturnsEventInstance;
import lorlara.tresos.rte2.model.events.BackgroundEventInstance;
import lorlara.tresos.rte2.model.events.EventActionType;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.SynchronousServerFinishedEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswSchedulableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils;
import eb.tresos.swcutils.api.asr40.ExpiryPointsUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Serves as the executable container for runnables and schedulables. Its define name is the OS
 * task name, which also builds the names of every alarm, event, buffer and macro derived below.
 */
public class OsTask extends CExternalDefine implements IExecutableContainer {

  /**
   * Task type of the OS task as configured in the OS.
   */
  public enum TaskType {
    /**
     * canBeBasicTask treats AUTO like BASIC, so only EXTENDED (or an unresolved type) forces an
     * extended task.
     */
    BASIC, EXTENDED, AUTO
  };

  /**
   * Read lazily from the OS configuration by getTaskSchedule.
   */
  public enum TaskSchedule {
    NON, FULL
  };

  /**
   * Used in the B2 branch of calculateMappingScenario: once timing, non-timing and default events
   * together exceed this count, intra-partition trigger events move into an RTE-internal event
   * buffer.
   */
  private static final int OS_MAX_EVENTS = 32;

  /**
   * m_partition is assigned before the task is passed to the cooperative-group lookup and added to
   * each group set, so those callers already see a task with a partition. A null runtime priority
   * from the configuration is allowed, and getRuntimePriority then falls back to the configured
   * priority.
   */
  public OsTask(Partition parent, String name) {
    super(name);
    Assert.assertNotNull("parent", parent);
    this.m_partition = parent;
    IntermediateModel iModel = IntermediateModel.getInstance();
    Set<String> groupNames =
        iModel.getEcucAccessor().rte.getCooperativeTaskGroups(this);
    for (String groupName : groupNames) {
      Set<OsTask> myGroup = iModel.addOrGetCooperativeTaskGroup(groupName);
      myGroup.add(this);
    }
    // addUsedOsResource overrides this value when an internal resource is added later.
    this.m_runtimePriority = iModel.getEcucAccessor().os.getTaskInternalResourceRuntimePriority(name);
  }

  @XmlElement(name = "autostart")
  private boolean m_autostart;

  @XmlElement(name = "backgroundTask")
  private boolean m_backgroundTask = false;

  @XmlElement(name = "cycleLengthNanos")
  private long m_cycleLength;

  @XmlElement(name = "mappingScenario")
  private TaskMappingScenarioType m_mappingScenario;

  @XmlElement(name = "maxEventBufferBitPosition")
  private int m_maxEventBufferBitPosition;

  @XmlElement(name = "offsetNanos")
  private long m_offset;

  @XmlElement(name = "periodNanos")
  protected long m_period;

  @XmlElement(name = "schMTask")
  private boolean m_schMTask;

  /**
   * Kept in insertion order; not serialized, unlike the OS events below.
   */
  private Set<OsResource> m_usedOsResources = new LinkedHashSet<>();

  @XmlElementWrapper(name = "usedOsEvents")
  @XmlElement(name = "osEventRef")
  @XmlIDREF
  private Set<OsEvent> m_usedOsEvents = new LinkedHashSet<>();

  @XmlElementWrapper(name = "eventInstances")
  @XmlElement(name = "eventInstanceRef")
  @XmlIDREF
  private Set<AbstractEventInstance> m_eventInstances = new LinkedHashSet<>();

  private final Partition m_partition;

  /**
   * Created once by getCFunctionBlock and then reused.
   */
  private TaskFunction m_taskFunction;

  @XmlElement(name = "priority")
  private Long m_priority = null;

  @XmlElement(name = "runtimePriority")
  private Long m_runtimePriority = null;

  @XmlElement(name = "taskSchedule")
  private TaskSchedule m_taskSchedule = null;

  @XmlElement(name = "taskType")
  private TaskType m_taskType = null;

  /**
   * Created lazily and only for A2 tasks by getExecutionCounterVariable.
   */
  private CPrimitiveVariable m_executionCounter = null;

  private CPrimitiveVariable m_currentEventVariable = null;

  private CVariable m_currentRteEventsVariable = null;

  private CFunctionLikeMacro m_getAndClearEventsMacro;

  /**
   * Assigned by TaskChain through setTaskChain; null means the task is not chained.
   */
  private TaskChain m_taskChain;

  /**
   * Computed by calculateMappingScenario and later read by allocateB2AlarmOrScheduleTableAction to
   * decide which schedule tables are needed.
   */
  private boolean m_containsBswTimingEvent = false;

  private boolean m_containsRteTimingEvent = false;

  /**
   * Only assigned in the B2 branch of calculateMappingScenario; otherwise it keeps its default
   * value of false.
   */
  private boolean m_requiresRteShutdownEvent;

  public boolean isAutostart() {
    return m_autostart;
  }

  public void setBackgroundTask(boolean backgroundTask) {
    m_backgroundTask = backgroundTask;
  }

  public boolean isBackgroundTask() {
    return m_backgroundTask;
  }

  public long getCycleLength() {
    return m_cycleLength;
  }

  /**
   * True once calculateMappingScenario has assigned at least one buffer bit.
   */
  public boolean isEventBufferRequired() {
    return m_maxEventBufferBitPosition > 0;
  }

  public TaskMappingScenarioType getMappingScenario() {
    return m_mappingScenario;
  }

  public long getOffset() {
    return m_offset;
  }

  public long getPeriod() {
    return m_period;
  }

  public boolean isSchMTask() {
    return m_schMTask;
  }

  /**
   * Returns a read-only view; callers add resources through addUsedOsResource.
   */
  public Set<OsResource> getUsedOsResources() {
    return Collections.unmodifiableSet(m_usedOsResources);
  }

  /**
   * Adding an internal resource replaces the runtime priority with the resource's priority. If
   * several internal resources are added, the last one wins.
   */
  public void addUsedOsResource(OsResource usedOsResource) {
    Assert.assertNotNull("OsResource", usedOsResource);
    m_usedOsResources.add(usedOsResource);
    if (usedOsResource.getType() == OsResourceType.INTERNAL) {
      /* override the runtime priority with priority configured for internal resource */
      m_runtimePriority = (long) usedOsResource.getRuntimePriority();
    }
  }

  /**
   * Does nothing when existing is not present. Both resources must have the same type, so
   * replacing an internal resource always re-applies the replacement's runtime priority through
   * addUsedOsResource.
   */
  public void replaceUsedOsResource(OsResource existing, OsResource replacement) {
    Assert.assertEquals("", existing.getType(), replacement.getType());
    if (m_usedOsResources.remove(existing)) {
      addUsedOsResource(replacement);
    }
  }

  public Set<OsEvent> getUsedOsEvents() {
    return Collections.unmodifiableSet(m_usedOsEvents);
  }

  /**
   * Searches in insertion order and returns the first event whose name starts with prefix, or null
   * if none matches.
   */
  public OsEvent getUsedOsEvent(String prefix) {
    return getUsedOsEvents().stream().filter((e) -> e.getName().startsWith(prefix)).findFirst().orElse(null);
  }

  public void addUsedOsEvent(OsEvent usedOsEvent) {
    GeneralHelpers.nullSafeAdd(m_usedOsEvents, usedOsEvent);
  }

  @Override
  public Set<AbstractEventInstance> getEventInstances() {
    return Collections.unmodifiableSet(m_eventInstances);
  }

  /**
   * The event instance must already list this task among its OS tasks, so both sides of the link
   * stay consistent. The assertion message tells callers to go through eventInstance.addOsTask.
   */
  public void addEventInstance(AbstractEventInstance eventInstance) {
    Assert.assertNotNull("eventInstance", eventInstance);
    Assert.assertTrue("Call eventInstance.addOsTask(osTask) instead of osTask.addEventInstance(eventInstance)", eventInstance.getOsTasks().contains(this));
    m_eventInstances.add(eventInstance);
  }

  public boolean hasRteShutdownEvent() {
    return m_usedOsEvents.contains(IRteEvents.RTE_SHUTDOWN_EVENT_NAME);
  }

  @Override
  public Partition getPartition() {
    return m_partition;
  }

  /**
   * The getter is itself serialized as configuredPriority, so marshalling triggers the lazy
   * configuration read.
   */
  @XmlElement(name = "configuredPriority")
  public long getPriority() {
    if (m_priority == null) {
      m_priority = IntermediateModel.getInstance().getEcucAccessor().os.getTaskPriority(getName());
    }
    return m_priority;
  }

  /**
   * Example: configured priority 5 and no internal resource gives 5; after an internal resource
   * with runtime priority 9 is added, it gives 9.
   */
  public long getRuntimePriority() {
    return m_runtimePriority == null ? getPriority() : m_runtimePriority;
  }

  public TaskSchedule getTaskSchedule() {
    if (m_taskSchedule == null) {
      m_taskSchedule = IntermediateModel.getInstance().getEcucAccessor().os.getTaskSchedule(getName());
    }
    return m_taskSchedule;
  }

  public TaskType getTaskType() {
    if (m_taskType == null) {
      m_taskType = IntermediateModel.getInstance().getEcucAccessor().os.getTaskType(getName());
    }
    return m_taskType;
  }

  /**
   * Uses the task name as alarm suffix and the generic timeout event, so each task gets one
   * blocking timeout alarm per partition.
   */
  public OsAlarm allocateBlockingTimeoutAlarm() {
    return allocateTimeoutAlarm(getName(), IRteEvents.TIMEOUT_EVENT_NAME.toString());
  }

  /**
   * The alarm is looked up by name in the partition, for example "Rte_TimeoutAlarm_T1" for
   * alarmName "T1". It is configured only while it has no task; later calls get the existing alarm
   * unchanged, even with a different eventName. B2 tasks wait on events, so their alarm sets an OS
   * event that is also added to this task; other tasks are activated directly. The alarm never
   * autostarts.
   */
  public OsAlarm allocateTimeoutAlarm(String alarmName, String eventName) {
    // add or get a Rte_TimeoutAlarm
    OsAlarm alarm = m_partition.addOrGetOsAlarm("Rte_TimeoutAlarm_" + alarmName);
    if (alarm.getOsTask() == null) {
      if (getMappingScenario() == TaskMappingScenarioType.B2) {
        OsEvent event = IntermediateModel.getInstance().addOrGetOsEvent(eventName);
        alarm.setAction(OsActionType.SETEVENT);
        addUsedOsEvent(event);
        alarm.setSetOsEvent(event);
      } else {
        alarm.setAction(OsActionType.ACTIVATETASK);
      }
      alarm.setAutostart(false);
      alarm.setOsTask(this);
    }
    return alarm;
  }

  /**
   * Example: task "T1" gives "Rte_T1_EventMaskType".
   */
  private String getEventMaskTypeName() {
    return "Rte_" + getName() + "_EventMaskType";
  }

  /**
   * Creates a global array variable named from the partition and task, for example
   * "Rte_EventBufferP0_T1" for partition "P0" and task "T1". One buffer exists per partition that
   * raises events for this task. Fails the assertion when no bit position was assigned.
   */
  public CArray getEventBuffer(Partition partition) {
    Assert.assertTrue("Tried to get the event buffer for OsTask '" + getName()
        + "', but no event buffer is required.", isEventBufferRequired());
    ArrayImplementationDataType type = (ArrayImplementationDataType) getEventMaskType();
    return type.createCVariable(String.format("%sEventBuffer%s_%s", "Rte_", partition.getName(), getName()), null, CScope.GLOBAL);
  }

  /**
   * Builds a new array type on every call. The element type is the smallest unsigned type that
   * fits the highest bit position, and the array length comes from getEventMaskTypeSize.
   */
  public AbstractImplementationDataType getEventMaskType() {
    Assert.assertTrue("Internal event mask type not required", isEventBufferRequired());
    PrimitiveImplementationDataType primType = ModelHelpers.getSuitableUnsignedIntegerTypeBitmask(m_maxEventBufferBitPosition);
    return new ArrayImplementationDataType(getEventMaskTypeName(), primType, getEventMaskTypeSize());
  }

  /**
   * Number of integer words needed to hold m_maxEventBufferBitPosition bits. It is also the loop
   * bound for the per-word code in getGetAndClearEvents.
   */
  private int getEventMaskTypeSize() {
    return ModelHelpers.getRequiredIntegers(m_maxEventBufferBitPosition);
  }

  public boolean isPartOfTaskChain() {
    return m_taskChain != null;
  }

  /**
   * called from TaskChain
   */
  void setTaskChain(TaskChain taskChain) {
    this.m_taskChain = taskChain;
  }

  public TaskChain getTaskChain() {
    return m_taskChain;
  }

  /**
   * The body is chosen on the first call from the current mapping scenario and cached, so the
   * scenario must be calculated before this is called. A1 and B1 share a body. NONE or an unset
   * scenario yields a TaskFunction with a null body.
   */
  public CFunctionBlock getCFunctionBlock() {
    if (m_taskFunction == null) {
      AbstractTaskBody taskBody;
      if (TaskMappingScenarioType.B2.equals(getMappingScenario())) {
        taskBody = new B2TaskBody(this);
      } else if (TaskMappingScenarioType.A1.equals(getMappingScenario())
          || TaskMappingScenarioType.B1.equals(getMappingScenario())) {
        taskBody = new A1B1TaskBody(this);
      } else if (TaskMappingScenarioType.A2.equals(getMappingScenario())) {
        taskBody = new A2TaskBody(this);
      } else if (TaskMappingScenarioType.BSW.equals(getMappingScenario())) {
        taskBody = new BswTaskBody(this);
      } else {
        taskBody = null;
      }
      m_taskFunction = new TaskFunction(this, taskBody);
    }
    return m_taskFunction;
  }

  /**
   * Integer division of cycle length by period, for example 100 ms / 10 ms = 10 activations per
   * cycle. A period of 0 throws ArithmeticException.
   */
  public long getExecutionCounterCycle() {
    return getCycleLength() / getPeriod();
  }

  /**
   * Returns null for any scenario other than A2. The counter type is the smallest unsigned type
   * that can hold the cycle count. It is a static global variable initialized to 0 and created
   * only once.
   */
  public CPrimitiveVariable getExecutionCounterVariable() {
    if (m_executionCounter == null && TaskMappingScenarioType.A2.equals(getMappingScenario())) {
      PrimitiveImplementationDataType executionCounterType = ModelHelpers.getSuitableUnsignedIntegerType(getExecutionCounterCycle(), false);
      m_executionCounter = executionCounterType.createCVariable("Rte_ExecutionCounter_" + getName(), EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
      m_executionCounter.setInitValue(CPrimitiveValue.unsignedValue(0L));
    }
    return m_executionCounter;
  }

  /**
   * Local variable of the OS EventMaskType. The same C object is returned on every call, so all
   * users refer to one declaration.
   */
  public CPrimitiveVariable getCurrentEventVariable() {
    if (m_currentEventVariable == null) {
      PrimitiveImplementationDataType eventMaskType = ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType);
      m_currentEventVariable = eventMaskType.createCVariable("Rte_CurrentEvent", null, CScope.LOCAL);
    }
    return m_currentEventVariable;
  }

  /**
   * Local copy of the RTE event bits with the same array type as the event buffer. The assertion
   * runs only on the first call, when the variable is created.
   */
  public CVariable getCurrentRteEventsVariable() {
    if (m_currentRteEventsVariable == null) {
      Assert.assertTrue("Tried to get the event buffer for OsTask '" + getName()
          + "', but no event buffer is required.", isEventBufferRequired());
      ArrayImplementationDataType type = (ArrayImplementationDataType) getEventMaskType();
      m_currentRteEventsVariable = type.createCVariable("Rte_CurrentRTEEvents", null, CScope.LOCAL);
    }
    return m_currentRteEventsVariable;
  }

  /**
   * True only when the task belongs to a chain and is that chain's head.
   */
  public boolean isTaskChainStart() {
    return getTaskChain() != null && getTaskChain().getChainedTask(this).isHead();
  }

  /**
   * Builds the macro Rte_GetAndClearEvents_<task> once, with an array argument named EventBuffer,
   * and returns null when no event buffer is required. All statements go into a critical section
   * so reading and clearing the shared buffer cannot interleave with writers. The loop emits code
   * for each word index, for example indices 0 and 1 for a two-word mask.
   */
  public CFunctionLikeMacro getGetAndClearEvents() {
    if (m_getAndClearEventsMacro == null && isEventBufferRequired()) {
      CArrayMacroVariable eventBufferMacroArg = new CArrayMacroVariable((ArrayImplementationDataType)getEventMaskType(), "EventBuffer");
      CStatements statements = new CStatements();
      CriticalSectionBlock criticalSectionBlock = RteAPI.criticalSectionBlock(statements);
      for (int i = 0; i < getEventMaskTypeSize(); i++) {
        CPrimitiveValue index = CPrimitiveValue.signedValue(i);
        CPrimitiveVariable receiverEventBuffer = (CPrimitiveVariable) getEventBuffer(getPartition()).getElement(index);
        // The check does not depend on the word index, so every word takes the same branch: the
        // inter-partition branch as soon as any event instance comes from another partition.
        if (getEventInstances().stream().anyMatch(event -> !event.isIntraPartitionEvent())) {
          Set<AbstractNonTimingEventInstance> nonTimingEvents = getEventInstances().stream().filter(event -> event instanceof AbstractNonTimingEventInstance).map(event -> ((AbstractNonTimingEventInstance) event)).collect(Collectors.toCollection(LinkedHashSet::new));
          Set<ICPrimitive> eventBuffers = new LinkedHashSet<>();
          eventBuffers.add(receiverEventBuffer);
          // Collects the distinct source partitions of inter-partition non-timing events. Each one
          // has its own buffer whose word is XORed into the result together with the receiver's
          // own buffer.
          for(Partition srcPartition: nonTimingEvents.stream().filter(event -> !event.isIntraPartitionEvent()).map(event -> event.getSrcPartitions()).flatMap(partitionSet -> partitionSet.stream()).collect(Collectors.toCollection(LinkedHashSet::new))) {
             CPrimitiveVariable srcEventBuffer = (CPrimitiveVariable) getEventBuffer(srcPartition).getElement(index);
             eventBuffers.add(srcEventBuffer);
          }
          // The argument word receives the XOR of the receiver word and every source-partition
          // word, so a bit is reported as pending whenever the buffers differ.
          criticalSectionBlock.appendsn(eventBufferMacroArg.getElement(index).assignValue(ICPrimitive.getBitXORedConditions(eventBuffers)));
          PrimitiveImplementationDataType maskDataType = ModelHelpers.getSuitableUnsignedIntegerTypeBitmask(m_maxEventBufferBitPosition);
          CStatements cBlockstatements = new CStatements();
          criticalSectionBlock.append(cBlockstatements);
          CBlock block = cBlockstatements.block();
          // The mask variable, named "<task>_Mask" and zero-initialized, is declared inside a
          // nested block. This lets each word index declare a variable with the same name without
          // clashing.
          CPrimitiveVariable maskDataVariable = maskDataType.createCVariable(String.format("%s_Mask", getName()), null, CScope.LOCAL);
          maskDataVariable.setInitValue(CPrimitiveValue.unsignedValue(0L));
          block.addLocalVariable(maskDataVariable);
          Set<ICPrimitive> conditions = new LinkedHashSet<>();
          for (AbstractNonTimingEventInstance eventInstance : nonTimingEvents) {
            for (Partition srcPartition : eventInstance.getSrcPartitions()) {
              // Same-partition events contribute their own id bits from the receiver buffer.
              // Cross-partition sources contribute the bits in which the source and receiver words
              // differ.
              if (srcPartition == eventInstance.getDestPartition()) {
                conditions.add(receiverEventBuffer.bitAnd(eventInstance.getIdMask()));
              } else {
                CPrimitiveVariable srcEventBuffer = (CPrimitiveVariable) getEventBuffer(srcPartition).getElement(index);
                conditions.add(srcEventBuffer.bitXor(receiverEventBuffer));
              }
            }
          }
          block.appendsn(maskDataVariable.assignValue(ICPrimitive.getBitORedConditions(conditions)));
          // XORing the receiver word with the collected mask flips exactly the bits just reported,
          // which brings it back in step with the sources.
          block.appendsn(receiverEventBuffer.assignByBitXor(maskDataVariable));
        } else {
          // Intra-partition only: the word is copied out and then set to zero, both inside the
          // critical section.
          criticalSectionBlock.appendsn(eventBufferMacroArg.getElement(index).assignValue(receiverEventBuffer));
          criticalSectionBlock.appendsn(receiverEventBuffer.assignValue(CPrimitiveValue.unsignedValue(0L)));
        }
      }
      m_getAndClearEventsMacro =
          new CFunctionLikeMacro("Rte_GetAndClearEvents_" + getName(), statements, eventBufferMacroArg);
    }
    return m_getAndClearEventsMacro;
  }

  /**
   * Classifies the task by counting its events. One distinct timing key, no non-timing events and
   * a possible basic task give A1; several timing keys give A2; a single trigger event or only
   * background events give B1; no events give NONE; everything else falls back to B2. Period,
   * offset, autostart and the SchM flag follow from the scenario, and event-buffer bit positions
   * are assigned at the end. It must run after all event instances are added and before allocation
   * or code generation.
   */
  public void calculateMappingScenario() {
    // tasks already mapped to the BSW scenario are not recalculated
    if (TaskMappingScenarioType.BSW.equals(this.getMappingScenario())) {
      return;
    }
    int noOfNonTimingEvents = 0;
    int noOfRteNonTimingEventsTriggerRunnableIntraPartition = 0;
    int noOfRteNonTimingEventsTriggerRunnableInterPartition = 0;
    int noOfBswNonTimingEventsTriggerSchedulableIntraPartition = 0;
    int noOfBswNonTimingEventsTriggerSchedulableInterPartition = 0;
    int noOfBackgroundEvents = 0;
    int noOfCat2Executables = 0;
    int noOfBswTimingEvents = 0;
    int noOfRteTimingEvents = 0;
    boolean hasDebouncedActivations = false;
    boolean hasSynchModeSwitchBehaviour = false;
    TimingEventInstance timingEventInstance = null;
    Set<TimingEventInstance.TimingEventInstanceKey> compatibleTimingEventSet = new LinkedHashSet<>();
    List<Pair<Long, Long>> listOfPeriods = new ArrayList<>();
    // Events collected here get RTE-internal buffer bits at the end of the method, but only those
    // that are non-timing events triggering an executable.
    Set<AbstractEventInstance> eventsRequiringRteInternalEventBuffers = new LinkedHashSet<>(this.getEventInstances().size());
    for (AbstractEventInstance eventInstance : this.getEventInstances()) {
      // check if mappedTiming is null for timing events (classes derived from TimingEventInstance)
      if (eventInstance.getMappedTiming() != null) {
        if (EventType.RTE.equals(eventInstance.getEventType())) {
          noOfRteTimingEvents++;
        } else {
          noOfBswTimingEvents++;
        }
        timingEventInstance = eventInstance.getMappedTiming();
        // An event that merely maps onto another timing event, and is not an OperationInvoked
        // event, is marked for the internal event buffer.
        if (!eventInstance.equals(eventInstance.getMappedTiming())
            && !(eventInstance instanceof OperationInvokedEventInstance)) {
          eventsRequiringRteInternalEventBuffers.add(eventInstance);
        }
        // Timing events with the same MDD-independent key count once, so this set's size is the
        // number of distinct timings used by A1, A2 and B1.
        compatibleTimingEventSet.add(timingEventInstance.getMddIndependentKey());
        // Unlike the key set, this list keeps every timing event's period/offset pair, duplicates
        // included, as input for the A2 period computation.
        listOfPeriods.add(new Pair<>(timingEventInstance.getPeriod(), timingEventInstance.getOffset()));
      } else {
        // shall be an instance of a non-timing event
        Assert.assertType("eventInstance must be instanceof AbstractNonTimingEventInstance", eventInstance,
            AbstractNonTimingEventInstance.class);
        // increment the numOfNonTiming Events
        noOfNonTimingEvents++;
        // If the non-timing event is used for triggering an executable via OS task
        if (EventActionType.TRIGGER_EXECUTABLE.equals(
            ((AbstractNonTimingEventInstance) eventInstance).getAction())) {
          if (eventInstance instanceof ModeSwitchEventGroupInstance) {
            // One mode-switch group that needs synchronization is enough to force an extended
            // task.
            hasSynchModeSwitchBehaviour |= ((ModeSwitchEventGroupInstance) eventInstance).getModeDeclarationGroupInstance().isSynchronizationNeeded();
          }
          // check if it is intra-partition
          // eventInstance is instance of AbstractNonTimingEventInstance
          if (eventInstance.isIntraPartitionEvent()) {
            if (EventType.RTE.equals(eventInstance.getEventType())) {
              noOfRteNonTimingEventsTriggerRunnableIntraPartition++;
            } else {
              noOfBswNonTimingEventsTriggerSchedulableIntraPartition++;
            }
            if (eventInstance instanceof BackgroundEventInstance) {
              noOfBackgroundEvents++;
            }
          } else if (EventType.RTE.equals(eventInstance.getEventType())) {
            // the non-timing event is inter-partition
            noOfRteNonTimingEventsTriggerRunnableInterPartition++;
          } else {
            noOfBswNonTimingEventsTriggerSchedulableInterPartition++;
          }
        }
      }
      // Runs for timing and non-timing events alike. A BSW schedulable is checked through its
      // mapped runnable, so a CAT2 runnable behind a schedulable also forces an extended task.
      for (TaskEventMapping mapping : eventInstance.getMappings()) {
        AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
        hasDebouncedActivations |= executableInstance.isDebouncedActivation();
        RunnableInstance runnable = null;
        if (executableInstance instanceof BswSchedulableInstance) {
          runnable = ((BswSchedulableInstance) executableInstance).getMappedRunnableInstance();
        } else if (executableInstance instanceof RunnableInstance) {
          runnable = (RunnableInstance) executableInstance;
        }
        
        if (runnable != null) {
          if (EventRunnableTaskUtils.ExecutableCategoryType.CAT2.equals(runnable.getCategory())) {
            noOfCat2Executables++;
          }
        }
      }
    }
    m_containsBswTimingEvent = noOfBswTimingEvents > 0;
    m_containsRteTimingEvent = noOfRteTimingEvents > 0;
    int noOfTimingEvents = noOfBswTimingEvents + noOfRteTimingEvents;
    int noOfBswNonTimingEventsTriggerSchedulable =
        noOfBswNonTimingEventsTriggerSchedulableIntraPartition
            + noOfBswNonTimingEventsTriggerSchedulableInterPartition;
    int noOfRteNonTimingEventsTriggerRunnable =
        noOfRteNonTimingEventsTriggerRunnableIntraPartition
            + noOfRteNonTimingEventsTriggerRunnableInterPartition;

    boolean taskContainsBswEvent = m_containsBswTimingEvent || noOfBswNonTimingEventsTriggerSchedulable > 0;
    boolean taskContainsRteEvent = m_containsRteTimingEvent || noOfRteNonTimingEventsTriggerRunnable > 0;
    boolean taskContainsMixedRteAndBswEvents = taskContainsBswEvent && taskContainsRteEvent;

    // decide if it shall be a basic or an extended task
    boolean isExtendedTaskRequired = hasDebouncedActivations || noOfCat2Executables > 0
        || !canBeBasicTask()
        || hasSynchModeSwitchBehaviour;
        
    // Any BSW event makes this a SchM task. RTE timing events do too when one schedule table per
    // partition is enabled, because then they share the SchM table.
    m_schMTask = taskContainsBswEvent || (m_containsRteTimingEvent && 
        IntermediateModel.getInstance().getEcucAccessor().rte.isOneScheduleTablePerPartitionEnabled());

    // check for Scenario A1 & configure time parameters accordingly
    if (isScenarioA1(compatibleTimingEventSet, noOfNonTimingEvents, isExtendedTaskRequired)) {
      m_mappingScenario = TaskMappingScenarioType.A1;
      this.m_autostart = false;
      // All timing events share one key here, so the period and offset of the last one seen apply
      // to the task.
      m_period = timingEventInstance.getPeriod();
      m_offset = timingEventInstance.getOffset();
    }
    // this is checked in case the Task is not of type A1
    // now lets check if scenario A2 holds true
    else if (isScenarioA2(compatibleTimingEventSet, noOfNonTimingEvents, taskContainsMixedRteAndBswEvents, isExtendedTaskRequired)) {
      m_mappingScenario = TaskMappingScenarioType.A2;
      this.m_autostart = false;
      // Derives a common period, offset and cycle length for the task from all timing pairs.
      ExpiryPointsUtils.PeriodOffsetCycleData computedValues = ExpiryPointsUtils.computePeriodAndOffset(listOfPeriods);
      m_period = computedValues.period;
      m_offset = computedValues.offset;
      m_cycleLength = computedValues.cycleLength;
    }
    // this is checked in case Scenario A1/A2 is not satisfied
    // now lets check if this task needs to be mapped to Scenario B1
    else if (isScenarioB1(compatibleTimingEventSet, noOfRteNonTimingEventsTriggerRunnableIntraPartition,
        noOfRteNonTimingEventsTriggerRunnableInterPartition,
        noOfBswNonTimingEventsTriggerSchedulableIntraPartition,
        noOfBswNonTimingEventsTriggerSchedulableInterPartition,
        noOfBackgroundEvents, isExtendedTaskRequired)) {
      m_mappingScenario = TaskMappingScenarioType.B1;
      // in scenario B1 only background tasks are autostarted
      this.m_autostart = isBackgroundTask();
      m_period = 0;
    } else if (this.getEventInstances().isEmpty()) {
      this.m_mappingScenario = TaskMappingScenarioType.NONE;
      this.m_autostart = false;
      m_period = 0;
    }
    // Scenario B2 is the fallback scenario, so B2 is selected if the
    // task/event is neither compatible to A1/A2 neither to B1 (fallback).
    // In scenario B2 the task is autostarted
    else {
      this.m_mappingScenario = TaskMappingScenarioType.B2;
      this.m_autostart = true;
      m_period = 0;
      // A non-SchM B2 task always needs the RTE shutdown event; a SchM task needs it only when it
      // mixes RTE and BSW events and runs a CAT2 runnable.
      m_requiresRteShutdownEvent = !m_schMTask || (taskContainsMixedRteAndBswEvents && noOfCat2Executables > 0);
      // Two default events are reserved, three when a SchM task also needs the RTE shutdown event.
      // Example: 20 timing + 10 non-timing + 3 defaults = 33 > 32, so with more than one
      // intra-partition trigger event the buffer is used.
      int defaultEvents = 2;
      if (m_schMTask && m_requiresRteShutdownEvent) {
        defaultEvents++;
      }
      int noOfNonTimingEventsTriggerExecutableIntraPartition = noOfRteNonTimingEventsTriggerRunnableIntraPartition + noOfBswNonTimingEventsTriggerSchedulableIntraPartition;
      boolean isEventBufferRequired = noOfNonTimingEventsTriggerExecutableIntraPartition > 1 && ((noOfTimingEvents + noOfNonTimingEvents + defaultEvents) > OS_MAX_EVENTS);
      // Only use Rte internal events if needed after evaluating the suitability for A2 too
      // Note that timings and OperationInvoked events have already been added
      if (isEventBufferRequired) {
        // Only intra-partition non-timing events that do not always need a real OS event are moved
        // into the buffer.
        eventsRequiringRteInternalEventBuffers.addAll(this.getEventInstances().stream().filter(
            event -> event.isIntraPartitionEvent() && event instanceof AbstractNonTimingEventInstance
                && !((AbstractNonTimingEventInstance) event).isRealOsEventAlwaysRequired())
            .collect(Collectors.toCollection(LinkedHashSet::new)));
      }
    }
    // Adding Event Mask
    if (eventsRequiringRteInternalEventBuffers.size() > 0) {
      // Bits are numbered from 1 in set order. Example: three qualifying events get positions 1, 2
      // and 3, and the maximum becomes 3, which sizes the event mask type.
      int eventBitPos = 1;
      for (AbstractNonTimingEventInstance eventInstance : eventsRequiringRteInternalEventBuffers.stream().filter(event -> event instanceof AbstractNonTimingEventInstance)
                                                                                                 .map(event -> (AbstractNonTimingEventInstance)event)
                                                                                                 .filter(event -> EventActionType.TRIGGER_EXECUTABLE.equals(event.getAction()))
                                                                                                 .collect(Collectors.toCollection(LinkedHashSet::new))) {
        eventInstance.setEventBitPosition(eventBitPos);
        m_maxEventBufferBitPosition = eventBitPos;
        eventBitPos++;
      }
    }
  }

  /**
   * Puts the task into the BSW scenario, which calculateMappingScenario then leaves untouched. The
   * period comes from the configuration in nanoseconds. A period of 0 means an autostarted,
   * event-driven task, which gets the RTE shutdown event plus COM send events when the partition
   * sends signals or signal groups, and a Det error event when Det usage is enabled.
   */
  public void calculateBswInterPartitionMappingScenario() {
    IntermediateModel imModel = IntermediateModel.getInstance();
    m_mappingScenario = TaskMappingScenarioType.BSW;
    m_period = GeneralHelpers.toNanos(imModel.getEcucAccessor().rte.getBswOsTaskPeriod());
    m_autostart = (m_period == 0);
    if (m_autostart) {
      OsEvent shutdownEvent = imModel.addOrGetOsEvent(IRteEvents.RTE_SHUTDOWN_EVENT_NAME.toString());
      addUsedOsEvent(shutdownEvent);
      if (getPartition().getSendSignals().size() > 0) {
        OsEvent sendComSignalEvent = imModel.addOrGetOsEvent("Rte_OSSendComSignalEvent" + getPartition().toString());
        addUsedOsEvent(sendComSignalEvent);
      }
      if (getPartition().getSendSignalGroups().size() > 0) {
        OsEvent sendComSignalGroupEvent = imModel.addOrGetOsEvent("Rte_OSSendComSignalGroupEvent" + getPartition().toString());
        addUsedOsEvent(sendComSignalGroupEvent);
      }
      if (imModel.getEcucAccessor().rte.isDetUsageEnabled()) {
        OsEvent reportDetErrorEvent = imModel.addOrGetOsEvent(IRteEvents.IP_DET_ERROR_EVENT_NAME.toString());
        addUsedOsEvent(reportDetErrorEvent);
      }
    }
  }

  /**
   * Exactly one distinct timing key, no non-timing events and a possible basic task.
   */
  protected boolean isScenarioA1(Set<TimingEventInstance.TimingEventInstanceKey> compatibleTimingEventSet, int noOfNonTimingEvents, boolean isExtendedTaskRequired) {
    boolean oneTimingEvent = compatibleTimingEventSet.size() == 1;
    boolean noNonTimingEvents = noOfNonTimingEvents == 0;
    return oneTimingEvent && noNonTimingEvents && !isExtendedTaskRequired;
  }

  /**
   * Several distinct timing keys and no non-timing events. A task that mixes RTE and BSW events
   * qualifies only when one schedule table per partition is enabled, because only then do both
   * kinds share one table.
   */
  protected boolean isScenarioA2(Set<TimingEventInstance.TimingEventInstanceKey> compatibleTimingEventSet, int noOfNonTimingEvents, boolean taskContainsMixedRteAndBswEvents, boolean isExtendedTaskRequired) {
    boolean moreThanOneCompatibleTimingEvent = compatibleTimingEventSet.size() > 1;
    boolean noNonTimingEvents = noOfNonTimingEvents == 0;
    boolean isOneScheduleTablePerPartitionEnabled =
        IntermediateModel.getInstance().getEcucAccessor().rte.isOneScheduleTablePerPartitionEnabled();
    return moreThanOneCompatibleTimingEvent && noNonTimingEvents && !isExtendedTaskRequired && (!taskContainsMixedRteAndBswEvents || isOneScheduleTablePerPartitionEnabled);
  }

  /**
   * Needs no timing events and a basic-capable task. It also needs either exactly one trigger
   * event that is not a background event, or intra-partition trigger events that are all
   * background events with no inter-partition ones. Example: 2 background events out of 2
   * intra-partition ones, with 0 inter-partition, qualifies; 1 background plus 1 other
   * intra-partition event does not.
   */
  protected boolean isScenarioB1(Set<TimingEventInstance.TimingEventInstanceKey> compatibleTimingEventSet,
                               int noOfRteNonTimingEventsTriggerRunnableIntraPartition,
                               int noOfRteNonTimingEventsTriggerRunnableInterPartition,
                               int noOfBswNonTimingEventsTriggerSchedulableIntraPartition,
                               int noOfBswNonTimingEventsTriggerSchedulableInterPartition,
                               int noOfBackgroundEvents,
                               boolean isExtendedTaskRequired) {
    boolean noTimingEvents = compatibleTimingEventSet.isEmpty();

    boolean oneNonTimingEvent = noOfRteNonTimingEventsTriggerRunnableIntraPartition +
                                noOfRteNonTimingEventsTriggerRunnableInterPartition +
                                noOfBswNonTimingEventsTriggerSchedulableIntraPartition +
                                noOfBswNonTimingEventsTriggerSchedulableInterPartition == 1;

    boolean onlyBackgroundEvents = noOfBackgroundEvents == noOfRteNonTimingEventsTriggerRunnableIntraPartition +
                                noOfBswNonTimingEventsTriggerSchedulableIntraPartition &&
                                noOfBackgroundEvents > 0 && noOfRteNonTimingEventsTriggerRunnableInterPartition == 0 &&
                                noOfBswNonTimingEventsTriggerSchedulableInterPartition == 0;
    return noTimingEvents && ((oneNonTimingEvent && noOfBackgroundEvents == 0) || onlyBackgroundEvents) &&
         !isExtendedTaskRequired;
  }

  /**
   * A scenario calculation must have run first, because a switch on a null scenario throws
   * NullPointerException. A1, A2 and BSW tasks with a period get one periodic activation, B2 tasks
   * get per-event alarms or actions, and B1 and NONE get nothing. The two maps are shared across
   * calls so that tasks using the same timing key share event and alarm names.
   */
  public void allocateAlarmOrScheduleTableAction(Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventNames, Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventAlarmNames) {
    switch(m_mappingScenario) {
    case A1:
    case A2:
    case BSW:
      if (m_period > 0) {
        allocateA1A2BswAlarmOrScheduleTableAction();
      }
      break;
    case B2:
      allocateB2AlarmOrScheduleTableAction(osTimingEventNames, osTimingEventAlarmNames);
      break;
    default:
      break;
    }
  }

  /**
   * In OSEK compatibility mode the task gets its own autostarted periodic alarm. Its offset is the
   * task offset plus the configured schedule-table offset, for example 5 ms + 0.1 converted to
   * nanoseconds. Otherwise an activation action is added to the default RTE or SchM schedule table
   * of the schedule-table partition.
   */
  private void allocateA1A2BswAlarmOrScheduleTableAction() {
    // only if there is no taskchain or this task is the task chain head an alarm or ScheduleTable action is allocated
    if (getTaskChain() == null || isTaskChainStart()) {
      EcuCDataModelAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();
      if (ecucAccessor.rte.isOSEKCompatibilityMode()) {
        OsAlarm alarm = m_partition.addOrGetOsAlarm("Rte_TriggerTaskAlarm_" + getName());
        alarm.setSchMAlarm(m_schMTask);
        alarm.setAction(OsActionType.ACTIVATETASK);
        alarm.setAutostart(true);
        alarm.setPeriod(m_period);
        long schedAlarmOffsetNanoseconds = getOffset() + getConfiguredOsSchedTableOffset(ecucAccessor, m_schMTask);
        alarm.setOffset(schedAlarmOffsetNanoseconds);
        alarm.setOsTask(this);
      } else {
        Partition scheduleTablePartition = getScheduleTablePartition(m_partition);
        OsScheduleTable scheduleTable = scheduleTablePartition.addOrGetOsScheduleTable(
            (m_schMTask ? "SchM_DefaultScheduleTable" : "Rte_DefaultScheduleTable") + scheduleTablePartition.getPartitionSuffix());
        scheduleTable.setSchMScheduleTable(m_schMTask);
        new ScheduleTableAction(scheduleTable, this, OsActionType.ACTIVATETASK, m_period, m_offset, null);
      }
    }
  }

  /**
   * Registers the shutdown events the task needs, then gives each event instance an OS event.
   * Timing events get an alarm or a schedule-table action that sets that event. Trigger events get
   * a dedicated or shared event. Wait-point events get the shared resolve event or a per-instance
   * one.
   */
  private void allocateB2AlarmOrScheduleTableAction(Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventNames, Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventAlarmNames) {
    IntermediateModel imModel = IntermediateModel.getInstance();
    EcuCDataModelAccessor ecucAccessor = imModel.getEcucAccessor();
    if (this.m_schMTask) {
      OsEvent shutdownEvent = imModel.addOrGetOsEvent(IRteEvents.SCHM_SHUTDOWN_EVENT_NAME.toString());
      addUsedOsEvent(shutdownEvent);
    }
    if (m_requiresRteShutdownEvent) {
      OsEvent shutdownEvent = imModel.addOrGetOsEvent(IRteEvents.RTE_SHUTDOWN_EVENT_NAME.toString());
      addUsedOsEvent(shutdownEvent);
    }
    OsScheduleTable rteScheduleTable = null;
    OsScheduleTable bswScheduleTable = null;
    // In OSEK compatibility mode both tables stay null and alarms are used instead.
    if (!ecucAccessor.rte.isOSEKCompatibilityMode()) {
      if (this.m_containsBswTimingEvent || (m_containsRteTimingEvent && ecucAccessor.rte.isOneScheduleTablePerPartitionEnabled())) {
        bswScheduleTable = m_partition.addOrGetOsScheduleTable("SchM_DefaultScheduleTable"
            + m_partition.getPartitionSuffix());
        bswScheduleTable.setSchMScheduleTable(true);
      }
      if (m_containsRteTimingEvent) {
        if (!ecucAccessor.rte.isOneScheduleTablePerPartitionEnabled()) {
          Partition scheduleTablePartition = getScheduleTablePartition(m_partition);
          rteScheduleTable = scheduleTablePartition.addOrGetOsScheduleTable(
              "Rte_DefaultScheduleTable"+scheduleTablePartition.getPartitionSuffix());
        } else {
          // With one schedule table per partition, RTE timing actions go into the same SchM table.
          rteScheduleTable = bswScheduleTable;
        }
      }
    }
    // add the Os Events to the task and the alarms or actions
    for (AbstractEventInstance eventInstance : getEventInstances()) {
      // check if mappedTiming is null for timing events (classes derived from TimingEventInstance)
      if (eventInstance.getMappedTiming() != null) {
        TimingEventInstance tei = eventInstance.getMappedTiming();
        // The name is fixed by the first task that requests this timing key, so tasks sharing a
        // key wait on the same OS event.
        OsEvent osEvent = imModel.addOrGetOsEvent(getOsTimingEventName(osTimingEventNames, tei));
        eventInstance.setOsEvent(osEvent);
        addUsedOsEvent(osEvent);
        if (ecucAccessor.rte.isOSEKCompatibilityMode()) {
          OsAlarm alarm = m_partition.addOrGetOsAlarm(getOsTimingEventAlarmName(osTimingEventAlarmNames, tei));
          // The SchM flag is sticky: once any BSW event uses the shared alarm, it stays a SchM
          // alarm.
          alarm.setSchMAlarm(alarm.isSchMAlarm() || EventType.BSW.equals(eventInstance.getEventType()));
          alarm.setAction(OsActionType.SETEVENT);
          alarm.setSetOsEvent(osEvent);
          alarm.setAutostart(true);
          alarm.setPeriod(tei.getPeriod());
          long schedAlarmOffsetNanoseconds = tei.getOffset() + getConfiguredOsSchedTableOffset(ecucAccessor, alarm.isSchMAlarm());
          alarm.setOffset(schedAlarmOffsetNanoseconds);
          alarm.setOsTask(this);
        } else {
          OsScheduleTable parentTable = EventType.BSW.equals(eventInstance.getEventType()) ? bswScheduleTable : rteScheduleTable;
          new ScheduleTableAction(parentTable, this, OsActionType.SETEVENT, tei.getPeriod(), tei.getOffset(), osEvent);
        }
      } else {
        Assert.assertType("eventInstance must be instanceof AbstractNonTimingEventInstance", eventInstance, AbstractNonTimingEventInstance.class);
        AbstractNonTimingEventInstance nonTimingEvt = (AbstractNonTimingEventInstance) eventInstance;
        if (EventActionType.TRIGGER_EXECUTABLE.equals(nonTimingEvt.getAction())) {
          if (nonTimingEvt.isNeedsOsEvent()) {
            OsEvent osEvent;
            // Events using the buffer share one partition-wide trigger event; the buffer bits tell
            // them apart.
            if (nonTimingEvt.isEventBufferUsage()) {
              // The case where non-timing events need a real OS event into the partition scope -> share the master one
              osEvent = imModel.addOrGetOsEvent("Rte_OSTriggerExecutableEvent");
            } else {
              // An event name taken from the model wins over the generated name, which is built
              // from the task ids and the instance name.
              osEvent = imModel.addOrGetOsEvent((nonTimingEvt.getRteUsedOsEvent() != null) ? nonTimingEvt.getRteUsedOsEvent() : 
                "Rte_OSTriggerExecutableEvent_" + nonTimingEvt.getTaskIds() + "_" + nonTimingEvt.getName(this));
            }
            nonTimingEvt.setOsEvent(osEvent);
            addUsedOsEvent(osEvent);
          }
        } else {
          OsEvent osEvent;
          // make sure it is the RTE RESOLVE_WAIT_POINT_EVENT_NAME
          if ((eventInstance instanceof SynchronousServerFinishedEventInstance)
            || (eventInstance instanceof AsynchronousServerCallReturnsEventInstance)
            || (eventInstance instanceof ModeSwitchEventGroupInstance.ModeSwitchStepFinishedEventInstance)) {
            osEvent = imModel.addOrGetOsEvent(IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME.toString());
          } else {
            osEvent = imModel.addOrGetOsEvent("Rte_OSResolveWaitPointEvent_" + eventInstance.getTaskIds() + "_" + eventInstance.getName(this));
          }
          eventInstance.setOsEvent(osEvent);
          addUsedOsEvent(osEvent);
        }
      }
      // Called for every event instance, whatever branch it took.
      eventInstance.allocateDebouncedActivationAlarm(this);
    }
  }

  /**
   * Returns the configured OS schedule table offset in nanoseconds, using 0.1 if the configured value is not finite.
   */
  private static long getConfiguredOsSchedTableOffset(EcuCDataModelAccessor ecucAccessor, boolean isSchMAlarm) {
    // SchM alarms take the SchM schedule-table offset and all others the RTE one.
    double schedAlarmOffsetDouble =
        isSchMAlarm ? ecucAccessor.schM.getOsScheduleTableOffset()
            : ecucAccessor.rte.getOsScheduleTableOffset();
    if (Double.isNaN(schedAlarmOffsetDouble) || Double.isInfinite(schedAlarmOffsetDouble)) {
      // set to default value 0.1
      schedAlarmOffsetDouble = 0.1;
    }
    return GeneralHelpers.toNanos(schedAlarmOffsetDouble);
  }

  /**
   * Prefers the partition named as the single schedule-table partition when it is configured and
   * found, and otherwise falls back to the given partition.
   */
  private Partition getScheduleTablePartition(Partition partition) {
    Partition scheduleTablePartition = IntermediateModel.getInstance().getPartition(IntermediateModel.getInstance().
        getEcucAccessor().rte.getSingleScheduleTablePartition());
    return (scheduleTablePartition != null) ? scheduleTablePartition : partition;
  }

  /**
   * Returns the cached name for the timing key, or else the key's used OS event name, or else
   * "Rte_OSTimingEvent_<task>_<instance>", and stores that result for later tasks.
   */
  private String getOsTimingEventName(Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventNames, TimingEventInstance timingEventInstance) {
    TimingEventInstance.TimingEventInstanceKey eventKey = timingEventInstance.getMddIndependentKey();
    String eventName = osTimingEventNames.get(eventKey);
    if (eventName == null) {
      eventName = (eventKey.getUsedOsEventName() != null) ? eventKey.getUsedOsEventName() : 
        "Rte_OSTimingEvent_" + getName() + "_" + timingEventInstance.getName(this);
      osTimingEventNames.put(eventKey, eventName);
    }
    return eventName;
  }

  /**
   * Caches "Rte_TriggerTaskAlarm_<task>_<instance>" per timing key, so the first task to ask fixes
   * the alarm name for that key.
   */
  private String getOsTimingEventAlarmName(Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventAlarmNames, TimingEventInstance timingEventInstance) {
    TimingEventInstance.TimingEventInstanceKey eventKey = timingEventInstance.getMddIndependentKey();
    String alarmName = osTimingEventAlarmNames.get(eventKey);
    if (alarmName == null) {
      alarmName = "Rte_TriggerTaskAlarm_" + getName() + "_" + timingEventInstance.getName(this);
      osTimingEventAlarmNames.put(eventKey, alarmName);
    }
    return alarmName;
  }

  private boolean canBeBasicTask(){
    // AUTO and BASIC tasks may be used as basic tasks
    return TaskType.AUTO.equals(getTaskType()) || TaskType.BASIC.equals(getTaskType());
  }

  /**
   * Looks up the channel's consumer or producer tasks for this partition's core. The task is
   * recorded in the execution history before the check, so it is recorded even when the check then
   * throws IllegalStateException because the task is not an expected consumer or producer.
   */
  @Override
  public void sanityCheck(AbstractIPChannel ipChannel, boolean read, AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionContextState) {
    long coreId = this.getPartition().getCoreId();
    boolean exception;
    // check only one direction
    if (read) {
      exception = !ipChannel.getConsumerInfo(coreId).getTasks().contains(this);
      runtimeExecutionContextState.addConsumerTasks(Collections.singleton(this));
    } else {
      exception = !ipChannel.getProducerInfo(coreId).getTasks().contains(this);
      runtimeExecutionContextState.addProducerTasks(Collections.singleton(this));
    }
    if (exception) {
        throw new IllegalStateException("The "+ ipChannel.getClass().getSimpleName() + " "+ ipChannel.getName()
          + " is called from the task "+ this.getName()
          + " but the task is not in the list of the expected "+ (read? "consumer" : "producer") +" tasks");
    }
  }

  /**
   * Builds the OS service-needs entry for the task with a fixed stack size. Every partition's OS
   * application is granted access, as is the BSW OS application when one is configured.
   */
  public eb.tresos.os.svcneeds.OsTask.TaskEntry createTaskEntry() {
    eb.tresos.os.svcneeds.OsTask.TaskEntry entry = new eb.tresos.os.svcneeds.OsTask.TaskEntry();
    entry.setName(getName());
    entry.setStackSize(new SingleValue("1024"));

    for(Partition part:IntermediateModel.getInstance().getPartitions()) {
      DCtxt application = part.getOsApplication();
      if(application != null) {
        entry.getAccessingApplications().add(new SingleValue(application.getName()));
      }
    }

    // also grant access to the BSW OS application, if configured
    DCtxt bswOsAppl = IntermediateModel.getInstance().getEcucAccessor().rte.getBswOsApplication();
    if(bswOsAppl != null) {
      entry.getAccessingApplications().add(new SingleValue(bswOsAppl.getName()));
    }

    return entry;
  }

  /**
   * Only NONE counts as not generated; a task whose scenario was never calculated (null) still
   * reports true.
   */
  public boolean isGenerated() {
    return this.m_mappingScenario != TaskMappingScenarioType.NONE;
  }

  @Override
  public IConstantProvider getConstantProvider() {
    // SchM tasks use SchM constants and all others use RTE constants.
    return m_schMTask
        ? SchMConstantProvider.getInstance()
        : RteConstantProvider.getInstance();
  }

  /**
   * Always false here; it is still serialized as an element.
   */
  @XmlElement
  public boolean isUnknownTask(){
    return false;
  }

}
