/*
 * A variable data channel whose producer external partitions are the union of those of the
 * channels it handles by sender id, kept in first-seen order without duplicates. It reports
 * overflow handling exactly when it is queued.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;

import java.util.LinkedHashSet;
import java.util.stream.Collectors;

public class SenderIdIPChannel extends VariableDataIPChannel {

  public SenderIdIPChannel(final AbstractImplementationDataType implDataType) {
    super(implDataType);
  }

  @Override
  public void addSrcPVariableDataInstance(final AbstractPVariableDataInstance<?> srcPVariableDataInstance) {
    // Adds directly to the set, without the checks of the superclass version.
    m_srcPVariableDataInstances.add(srcPVariableDataInstance);
  }

  @Override
  public LinkedHashSet<Partition> getProducerExternalPartitions(final long coreId) {
    return getChannelsHandledByIPSenderId().stream()
        .flatMap(c -> c.getProducerExternalPartitions(coreId).stream())
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  @Override
  public boolean hasOverflowHandling() {
    return isQueued();
  }
}
