/*
 * Models an event raised by a trigger provider, and after the event's last mapped executable it
 * emits C code that forwards the trigger to a chain of queued follow-up events. generateCall first
 * emits the base call. If the executable is the tail of the sorted task mappings and the chain is
 * not empty, it then appends the statements built by generateTailTrigger. For intra-partition
 * events those statements decrement the provider's activation counter under a critical section,
 * and they forward only while activations remain pending; otherwise the forwarding is
 * unconditional.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.helpers.comparators.TaskEventMappingComparator;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractTriggerOccurredEventInstance extends AbstractNonTimingEventInstance {

  /**
   * Provider whose activation counter and queued flag drive tail forwarding; generateCall checks
   * it for null before using it.
   */
  private final AbstractPTrigger m_triggerProvider;

  /**
   * Insertion-ordered and duplicate-free, so each chained event is forwarded once, in the order
   * generateTailTrigger emits the triggers.
   */
  private Set<AbstractTriggerOccurredEventInstance> m_triggeredQueuedEventChainList;

  public AbstractTriggerOccurredEventInstance(Partition destPartition, EventType eventType, String namePrefix, String key,
      EventActionType action, AbstractPTrigger trigger) {
    super(destPartition, eventType, namePrefix, key, action);
    m_triggerProvider = trigger;
    m_triggeredQueuedEventChainList = new LinkedHashSet<>();
  }

  public AbstractPTrigger getTriggerSource() {
    return m_triggerProvider;
  }

  public void addTriggeredQueuedEventToChainList(List<AbstractTriggerOccurredEventInstance> events) {
    m_triggeredQueuedEventChainList.addAll(events);
  }

  public void addTriggeredQueuedEventToChainList(AbstractTriggerOccurredEventInstance eventInstance) {
    m_triggeredQueuedEventChainList.add(eventInstance);
  }

  /**
   * Read-only view; it still reflects later additions made through the two add methods.
   */
  public Set<AbstractTriggerOccurredEventInstance> getTriggeredQueuedEventChainList() {
    return Collections.unmodifiableSet(m_triggeredQueuedEventChainList);
  }

  /**
   * Sorts a copy so the event's own mapping order is untouched, and takes the last mapping under
   * TaskEventMappingComparator(true) as the tail. The empty-chain test comes first in the &&, so
   * an empty chain yields false without indexing the sorted list.
   */
  private boolean isTailRunnable(AbstractExecutableInstance runnableInstance) {
    List<TaskEventMapping> mappings = new ArrayList<>(getMappings());
    Collections.sort(mappings, new TaskEventMappingComparator(true));
    return !getTriggeredQueuedEventChainList().isEmpty()
        && runnableInstance.equals(mappings.get(mappings.size() - 1).getExecutableInstance());
  }

  /**
   * True only when the event crosses partitions and its trigger provider is queued.
   */
  protected boolean isInterPartitionQueued() {
    return !isIntraPartitionEvent() && getTriggerSource().isQueued();
  }

  /**
   * Builds the forwarding code; the caller receives returnList, which in the intra-partition case
   * wraps everything in one local block.
   */
  private CStatements generateTailTrigger(ICallingContext context) {
    CStatements returnList = new CStatements();
    CStatements allStmts;
    if (isIntraPartitionEvent()) {
      CBlock localBlock = returnList.block();
      // declare a local do trigger variable
      CPrimitiveVariable localDoTriggerVariable = (CPrimitiveVariable) localBlock.addLocalVariable(ImplementationDataTypes.getInstance()
          .getBoolean(), "Rte_DoTrigger", CDefine.FALSE);

      // The decrement and the pending test share one critical section so they see a consistent
      // counter. Example: counter 2 becomes 1, which is greater than 0, so Rte_DoTrigger is set
      // TRUE and the tail is forwarded; counter 1 becomes 0, the flag stays FALSE and nothing is
      // forwarded.
      CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(localBlock);
      // check if there is another event in the queue
      criticalSection.appendsn(getTriggerSource().getActivationCounter().decrement());
      // trigger again if further activations are pending
      IfBlock ifStatements = criticalSection.ifBlock(getTriggerSource().getActivationCounter().isGreaterThan(CPrimitiveValue.unsignedValue(0L)));
      ifStatements.appendsn(localDoTriggerVariable.assignValue(CDefine.TRUE));

      // From here on, every forwarding statement lands inside the flag check, outside the critical
      // section.
      allStmts = localBlock.ifBlock(localDoTriggerVariable.isEqualTo(CDefine.TRUE));
    } else {
      // Inter-partition: no counter handling, so the forwards go straight into the returned list.
      allStmts = returnList;
    }

    // forward invocation of tail
    boolean isExtendedTask = TaskMappingScenarioType.B2.equals(getOneOsTask().getMappingScenario());

    // Same-task tail events outside the B2 scenario get no triggerEvent call; they all resolve to
    // this event's own task and collapse into a single ChainTask.
    OsTask chainTask = null;
    for (AbstractTriggerOccurredEventInstance tailTrigger : getTriggeredQueuedEventChainList()) {
      OsTask tailTask = tailTrigger.getOneOsTask();

      // if the task is the same and the event is not enabled for ExtendedTasks use ChainTask
      if (getOneOsTask().equals(tailTask) && !isExtendedTask) {
        // chain tail once all other tail events have been forwarded
        chainTask = tailTask;
      } else {
        // activate tail task
        allStmts.appendsn(tailTrigger.triggerEvent(context.getPartition()));
      }
    }
    // ChainTask is emitted last because it ends the running task, so any statement placed after it
    // would not run.
    if (chainTask != null) {
      allStmts.appendsn(OsAPI.ChainTask(chainTask));
    }

    return returnList;
  }

  /**
   * The base call is emitted first so the tail forwarding follows the executable call; the tail
   * test uses the mapping's executable, not runnableInstance.
   */
  @Override
  public void generateCall(ICallingContext context, CStatements callingStatements, AbstractExecutableInstance runnableInstance,
      TaskEventMapping mapping, boolean considerModeDisablingDependencies, boolean generateImplicitIrvUpdate) {
    // generate call
    super.generateCall(context, callingStatements, runnableInstance, mapping, considerModeDisablingDependencies,
        generateImplicitIrvUpdate);
    AbstractPTrigger trigger = getTriggerSource();
    if (trigger != null && isTailRunnable(mapping.getExecutableInstance())) {
      callingStatements.appendsn(generateTailTrigger(context));
    }
  }

}
