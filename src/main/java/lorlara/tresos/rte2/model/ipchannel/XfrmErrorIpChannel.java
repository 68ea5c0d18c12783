/*
 * Models a channel that signals transformer hard errors to the partition of one hard-error event,
 * typed with the transformer error type. The constructor names the channel after the event's first
 * operation instance, sets the destination partition and registers the channel on the event.
 * Consumer tasks come from the event when its destination partition is on the requested core.
 * Producers are only the event's external partitions, with no producer executables or tasks.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.events.TransformerHardErrorEventInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An IP-channel for signalling transformer hard errors.
 */
public final class XfrmErrorIpChannel extends AbstractSingleIpChannel {
  private final TransformerHardErrorEventInstance thee;

  public XfrmErrorIpChannel(final TransformerHardErrorEventInstance thee) {
    Assert.assertNotNull("thee", thee);
    this.thee = thee;
    // Assumes the event has at least one operation instance: only the first in iteration order
    // sets the name, and an empty set makes next() throw.
    final POperationInstance poi = thee.getOperationInstances().iterator().next();
    setName(VariableDataIPChannel.createName(poi, "_XfrmError"));
    addDestPartition(thee.getDestPartition());
    thee.setMappedXfrmErrorIpChannel(this);
  }

  @Override
  public Collection<RunnableInstance> getConsumerExecutables(final long coreId) {
    return Collections.emptySet();
  }

  @Override
  protected Set<OsTask> getConsumerDirectTasks(final long coreId) {
    return thee.getDestPartition().getCoreId() == coreId ? thee.getOsTasks() : Collections.emptySet();
  }

  @Override
  public Collection<RunnableInstance> getProducerExecutables(final long coreId) {
    return Collections.emptySet();
  }

  @Override
  protected Set<OsTask> getProducerDirectTasks(final long coreId) {
    return Collections.emptySet();
  }

  @Override
  protected LinkedHashSet<Partition> getProducerExternalPartitions(final long coreId) {
    return thee.getExternalProducersPartitions(coreId);
  }

  @Override
  public RteTransformerErrorType getImplementationDataType() {
    return RteTransformerErrorType.getInstance();
  }

  @Override
  public boolean isReadWrittenDuringStart() {
    return false;
  }
}
