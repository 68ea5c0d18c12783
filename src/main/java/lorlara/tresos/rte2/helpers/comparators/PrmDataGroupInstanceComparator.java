package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.model.api.prm.PrmDataGroupInstance;

import java.util.Comparator;

/**
 * A custom comparator for the PrmDataGroupInstance objects order.
 */
public class PrmDataGroupInstanceComparator implements Comparator<PrmDataGroupInstance> {

  /**
   * Compares two {@link PrmDataGroupInstance}s based on name(as string compare).
   *
   * @param o1
   *          the first data group instance.
   * @param o2
   *          the second data group instance.
   * @return The result of the string comparison of the data group instance names.
   */
  @Override
  public int compare( PrmDataGroupInstance o1, PrmDataGroupInstance o2 ) {

    // The names are compared with a case-sensitive, lexicographic String comparison.
    return o1.getDataGroupInstanceName().compareTo( o2.getDataGroupInstanceName() );
  }

}
