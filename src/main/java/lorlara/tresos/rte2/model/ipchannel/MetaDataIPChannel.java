/*
 * Models a companion channel that carries 16-bit meta-data alongside a variable data channel,
 * deriving its settings from that result channel. The constructor links the two channels and
 * copies the name with a suffix, the queueing flag and the queue length. It takes the source
 * partition from the owner of the first operation instance's port and the destination partition
 * from the first send signal. Producer executables and producer and consumer tasks are delegated
 * to the result channel, while consumer executables and external producer partitions are empty.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * An IP-channel for synchronizing meta-data with a variable data channel (the result channel).
 */
public class MetaDataIPChannel extends AbstractSingleIpChannel {
  private final VariableDataIPChannel resultChannel;

  public MetaDataIPChannel(final VariableDataIPChannel resultChannel) {
    Assert.assertNotNull("resultChannel", resultChannel);
    this.resultChannel = resultChannel;
    // The back link is registered first. The result channel must already have its name, queue
    // settings, operations and send signals in place, because they are copied once here and not
    // tracked afterwards.
    resultChannel.setMetaDataIPChannel(this);
    setName(resultChannel.getName() + "_metaData");
    setQueued(resultChannel.isQueued());
    setQueueLength(resultChannel.getQueueLength());
    final POperationInstance poi = getSrcPOperationInstance();

    // The source partition is that of the component owning the first operation's port.
    addSrcPartition(poi.getPortInstance().getParent().getPartition());
    final SendSignal sendSignal = getDestSendSignal();
    addDestPartition(sendSignal.getPartition());
  }

  public final SendSignal getDestSendSignal() {
    // Assumes at least one send signal: an empty set makes next() throw NoSuchElementException,
    // and when there are several, only the first in iteration order is used.
    return resultChannel.getDestSendSignals().iterator().next();
  }

  public final POperationInstance getSrcPOperationInstance() {
    return resultChannel.getSrcPOIs().iterator().next();
  }

  @Override
  public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(final long coreId) {
    return Collections.emptySet();
  }

  @Override
  protected Set<OsTask> getConsumerDirectTasks(final long coreId) {
    // same tasks as the result channel
    return resultChannel.getConsumerDirectTasks(coreId);
  }

  @Override
  public Collection<? extends AbstractExecutableInstance> getProducerExecutables(final long coreId) {
    // same executables as the result channel
    return resultChannel.getProducerExecutables(coreId);
  }

  @Override
  protected Set<OsTask> getProducerDirectTasks(final long coreId) {
    return resultChannel.getProducerDirectTasks(coreId);
  }

  @Override
  protected Set<Partition> getProducerExternalPartitions(final long coreId) {
    return Collections.emptySet();
  }

  @Override
  public AbstractImplementationDataType getImplementationDataType() {
    return ImplementationDataTypes.getInstance().getUint16();
  }

  @Override
  public boolean isReadWrittenDuringStart() {
    return false;
  }
}
