/*
 * Models a queued channel that forwards triggers from an external trigger's component partition to
 * the partition of a task event, using uint8 slots and no payload. The constructor sets the
 * partitions and queue length from the trigger and the event mapping, then registers the channel
 * with the intermediate model. Consumer tasks and producer executables are reported only for the
 * core hosting the respective side, and an empty set is returned for any other core.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * An IP-channel for queued triggering.
 */
public class QueuedTriggerIPChannel extends AbstractSingleIpChannel {
  private final TaskEventMapping m_eventMapping;
  private final AbstractExternalPTrigger m_externalPTrigger;

  public QueuedTriggerIPChannel(final String name, final AbstractExternalPTrigger externalPTrigger,
      final TaskEventMapping eventMapping) {
    this.m_eventMapping = eventMapping;
    this.m_externalPTrigger = externalPTrigger;
    setName(name);
    addDestPartition(eventMapping.getEventInstance().getDestPartition());
    addSrcPartition(externalPTrigger.getSwcBswInstance().getPartition());
    setQueued(true);
    setQueueLength(externalPTrigger.getQueueLength());

    // Registration comes last so the model receives the channel with its name, partitions and
    // queue settings already set.
    IntermediateModel.getInstance().addOrGetIpChannel(this);
  }

  @Override
  public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(final long coreId) {
    return Collections.emptySet();
  }

  @Override
  protected Set<OsTask> getConsumerDirectTasks(final long coreId) {
    // Example: if the event's destination partition is on core 1, a call with coreId 1 returns the
    // tasks mapped to the event's executable, while coreId 0 returns an empty set.
    return m_eventMapping.getEventInstance().getDestPartition().getCoreId() == coreId
        ? TaskPreemptionInfo.collectMappedTasks(Collections.singleton(m_eventMapping.getExecutableInstance()), true)
        : Collections.emptySet();
  }

  @Override
  public Collection<? extends AbstractExecutableInstance> getProducerExecutables(final long coreId) {
    // This compares against the core of the triggering component's partition, not the event's, so
    // the producer and consumer sides can resolve on different cores.
    return m_externalPTrigger.getSwcBswInstance().getPartition().getCoreId() == coreId
        ? m_externalPTrigger.getTriggerAPI().getExecutables() : Collections.emptySet();
  }

  @Override
  protected Set<OsTask> getProducerDirectTasks(final long coreId) {
    // we currently include the trigger API only
    return Collections.emptySet();
  }

  @Override
  protected Set<Partition> getProducerExternalPartitions(final long coreId) {
    return Collections.emptySet();
  }

  @Override
  public PrimitiveImplementationDataType getImplementationDataType() {
    return ImplementationDataTypes.getInstance().getUint8();
  }

  @Override
  public boolean isReadWrittenDuringStart() {
    return false;
  }

  /**
   * A queued trigger IP-channel doesn't need data storage.
   */
  @Override
  public boolean isPayloadRequired() {
    return false;
  }
}
