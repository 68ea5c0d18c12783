/*
 * Opens a conditional block whose condition is the SchM partition-active check that RteAPI builds
 * for the given partition.
 */
package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class BswPartitionIfActiveBlock extends RtePartitionIfActiveBlock {

  public BswPartitionIfActiveBlock(CStatements parent, Partition partition) {
    super(parent, RteAPI.checkSchMPartitionActive(partition));
  }
}
