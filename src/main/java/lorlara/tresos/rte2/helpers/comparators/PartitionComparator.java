/*
 * Orders partitions by ascending id, returning the first id minus the second as the result.
 */
package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Comparator;

public class PartitionComparator implements Comparator<Partition> {

  @Override
  public int compare( Partition partion1, Partition partition2 ) {
    return partion1.getId() - partition2.getId();
  }

}
