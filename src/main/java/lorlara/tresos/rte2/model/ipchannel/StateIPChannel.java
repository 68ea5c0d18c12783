/*
 * Models an unqueued uint8 channel for a state value that starts at signed zero and is read and
 * written during start. No executables, tasks or external partitions are attached on either side,
 * so the channel has no data transfer on any core; only its name differs between instances.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * An unqueued IP-channel for a state that is read and written during start.
 */
public class StateIPChannel extends AbstractSingleIpChannel {

  public StateIPChannel(final String name) {
    setName(name);
    // Every instance starts from signed zero as its state value, whatever name it is given.
    setInitValue(CPrimitiveValue.signedValue(0L));
    setQueued(false);
  }

  @Override
  public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(final long coreId) {
    return Collections.emptySet();
  }

  @Override
  protected Set<OsTask> getConsumerDirectTasks(final long coreId) {
    // no data transfer => no tasks
    return Collections.emptySet();
  }

  @Override
  public Collection<? extends AbstractExecutableInstance> getProducerExecutables(final long coreId) {
    return Collections.emptySet();
  }

  @Override
  protected Set<OsTask> getProducerDirectTasks(final long coreId) {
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
    // Unlike the other channel kinds in this package, this one answers true here.
    return true;
  }
}
