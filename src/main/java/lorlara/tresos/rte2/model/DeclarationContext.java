/*
 * Calling context for declarations in one partition. It runs no sanity check itself: a request
 * only marks the IP channel to force an explicit sanity check for reads or for writes. Constants
 * come from the shared RTE constant provider.
 */
package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class DeclarationContext implements ICallingContext {

  private final Partition partition;

  public DeclarationContext(Partition partition) {
    this.partition = partition;
  }

  @Override
  public Partition getPartition() {
    return partition;
  }

  @Override
  public void sanityCheck(AbstractIPChannel ipChannel, boolean read,
                          AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionHistory) {
    if (read) {
      ipChannel.setForceExplicitSanityCheckRead(true);
    } else {
      ipChannel.setForceExplicitSanityCheckWrite(true);
    }
  }

  @Override
  public IConstantProvider getConstantProvider() {
    return RteConstantProvider.getInstance();
  }
}
