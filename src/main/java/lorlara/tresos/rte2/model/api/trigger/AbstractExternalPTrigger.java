/*
 * Provides the releasing side of a port-level trigger and adds inter-partition links to what
 * AbstractPTrigger does within a partition. Triggers from other partitions that require this one
 * are kept in an ordered set, and addConnectedInterPartitionRequireTrigger also sets the
 * back-reference on each of them. One queued IP channel is kept per task event mapping.
 * generateQueuedImplementation emits a send on every channel and reports a full channel through
 * the status variable. It then activates the inter-partition events and finally delegates the
 * intra-partition part to the superclass.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.ipchannel.QueuedTriggerIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

@SuppressWarnings({"unchecked"})
public abstract class AbstractExternalPTrigger extends AbstractPTrigger {
  
  private final AbstractPortInstance m_portInstance;
  
  protected AbstractExternalPTrigger(final String name, final AbstractPortInstance portInstance, final SwImplPolicyEnum swImplPolicy, final long queueLength) {
    super(name, portInstance.getParent(), swImplPolicy, queueLength);
    m_portInstance = portInstance;

  }

  // The LinkedHashSet drops duplicate connections and keeps the order in which they were
  // connected. It is serialized as ID references under "interPartition".
  @XmlElementWrapper(name="interPartition")
  @XmlElement(name="externalRTriggerRef")
  @XmlIDREF
  private Set<AbstractExternalRTrigger> m_connectedInterPartitionRequireTriggers= new LinkedHashSet<AbstractExternalRTrigger>();
  
  // The channels are keyed by task event mapping. Insertion order is kept, and it is the order in
  // which the sends are generated.
  private Map<TaskEventMapping, QueuedTriggerIPChannel> m_queuedTriggerIPChannels = new LinkedHashMap<TaskEventMapping, QueuedTriggerIPChannel>();

  public QueuedTriggerIPChannel createQueuedTriggerIPChannel(TaskEventMapping eventMapping) {
    // For example, component "Swc", port "P", trigger "T", task "Task1" and entry point "Run" give
    // "Swc_P_T_Task1_Run". Calling this again for the same mapping replaces the stored channel.
    String channelName = getPortInstance().getParent().getName() + "_" + getPortInstance().getName() + "_" + getName()
        + "_" + eventMapping.getTaskName() + "_" + eventMapping.getExecutableInstance().getEntryPoint();

    QueuedTriggerIPChannel queuedTriggerIPChannel = new QueuedTriggerIPChannel(channelName, this, eventMapping);
    m_queuedTriggerIPChannels.put(eventMapping, queuedTriggerIPChannel);
    return queuedTriggerIPChannel;
  }
  
  public Set<? extends AbstractExternalRTrigger> getConnectedInterPartitionRequireTriggers() {
    // Callers get a read-only view and must use addConnectedInterPartitionRequireTrigger to change
    // the set.
    return Collections.unmodifiableSet(m_connectedInterPartitionRequireTriggers);
    
  }
  
  @Override 
  public List<AbstractTriggerOccurredEventInstance> getAllOrderedTriggerOccurredEventInstances() {
    //first get intra partition ones
    List<AbstractTriggerOccurredEventInstance> events = super.getAllOrderedTriggerOccurredEventInstances();
    //now add inter partition ones
    events.addAll(getOrderedInterPartitionTriggerOccurredEventInstances());
    return events;
  }
  
  public void addConnectedInterPartitionRequireTrigger(final AbstractExternalRTrigger connectedRequireTrigger) {
    m_connectedInterPartitionRequireTriggers.add(connectedRequireTrigger);
    // The back-link makes the required trigger's getConnectedReleasedTrigger return this trigger.
    // That side asserts that the trigger is an external one.
    connectedRequireTrigger.setConnectedReleasedTrigger(this);
  }
  
  public List<ExternalTriggerOccurredEventInstance> getOrderedInterPartitionTriggerOccurredEventInstances() {
    // Events shared by several required triggers are collected only once before sorting.
    Set<ExternalTriggerOccurredEventInstance> uniqueEvents = new LinkedHashSet<ExternalTriggerOccurredEventInstance>();
    for(AbstractExternalRTrigger requiredTrigger : getConnectedInterPartitionRequireTriggers()) {
      uniqueEvents.addAll(requiredTrigger.getTriggerOccurredEventInstances());
    }
    List<ExternalTriggerOccurredEventInstance> sortedEvents = new ArrayList<ExternalTriggerOccurredEventInstance>(uniqueEvents);
    
    Collections.sort(sortedEvents, new TriggerOccuredEventInstanceComparator());
    return sortedEvents;
  }
  
  public AbstractPortInstance getPortInstance() {
    return m_portInstance;
  }
  
  @Override
  public String getQualifiedName() {
    return getPortInstance().getUniqueIdentifier() + "_" + getName();
  }

  @Override
  public void addConnectedIntraPartitionRequireTrigger(AbstractRTrigger connectedRequireTrigger) {
    // Only external required triggers are accepted, which is what lets the override below narrow
    // the set's element type.
    Assert.assertType("connectedRequireTrigger", connectedRequireTrigger, AbstractExternalRTrigger.class); 
    super.addConnectedIntraPartitionRequireTrigger(connectedRequireTrigger);
  }

  @Override
  public Set<? extends AbstractExternalRTrigger> getConnectedIntraPartitionRequireTriggers() {
    return (Set<? extends AbstractExternalRTrigger>) super.getConnectedIntraPartitionRequireTriggers();
  }
  
  @Override
  public boolean isConnected() {
    // A trigger counts as connected when it has either intra-partition or inter-partition links.
    return super.isConnected() || !getConnectedInterPartitionRequireTriggers().isEmpty();
  }
  
  @Override
  protected void generateQueuedImplementation(IfBlock partitionActive, CPrimitiveVariable statusVar) {

    // IP send
    if(!m_queuedTriggerIPChannels.isEmpty()) {

      // The IP status local exists only when the caller passed a status variable. It starts at
      // RTE_E_OK.
      CPrimitiveVariable ipStatus = statusVar == null ? null : (CPrimitiveVariable) partitionActive.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Trigger_IP_Status", IRteErrorCodes.RTE_E_OK);
      // A dummy data local is declared only when at least one channel is not an SMC channel. Its
      // type is taken from the first channel in the map, and otherwise null is passed as the send
      // data.
      CPrimitiveVariable iocDummyData = (m_queuedTriggerIPChannels.values().stream().filter(chn -> !chn.isSmcChannel()).count() > 0) ? (CPrimitiveVariable) partitionActive.addLocalVariable(m_queuedTriggerIPChannels.values().iterator().next().getImplementationDataType(), "Rte_TriggerDummy", CPrimitiveValue.unsignedValue(0)) : null; 

      for(QueuedTriggerIPChannel triggerIPChannel : m_queuedTriggerIPChannels.values()) {

        triggerIPChannel.generateIPSendWrite(getTriggerAPI(), partitionActive, ipStatus, new ICValue[]{iocDummyData});

        // report limit reached if the channel could not take the trigger
        if(ipStatus != null) {
          // ipStatus is non-null only when statusVar is, so statusVar can be assigned here. Each
          // send whose status is not OK sets it to the limit error.
          IfBlock channelFull = partitionActive.ifBlock(ipStatus.isNotEqualTo(IRteErrorCodes.RTE_E_OK));
          channelFull.appendsn(statusVar.assignValue(getConstantProvider().getELimit()));
        }

      }

    }

    // Inter-partition events are activated before the superclass generates the intra-partition
    // part.
    AbstractEventActivator eventActivator = createEventActivator();
    eventActivator.addEvents(getOrderedInterPartitionTriggerOccurredEventInstances());
    eventActivator.triggerEvents(getTriggerAPI(), partitionActive);

    super.generateQueuedImplementation(partitionActive, statusVar);
  }

  public QueuedTriggerIPChannel getQueuedTriggerIPChannel(TaskEventMapping eventMapping) {
    // Returns null when no channel was created for the mapping.
    return m_queuedTriggerIPChannels.get(eventMapping);
  }

  
}
