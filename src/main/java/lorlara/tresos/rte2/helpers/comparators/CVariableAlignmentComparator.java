package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.cobjects.CVariable;

import java.util.Comparator;

/**
 * Orders C variables deterministically by the alignment of their data types.
 */
public class CVariableAlignmentComparator implements Comparator<CVariable> {

  /**
   * The comparison algorithm. Initially, it compares datatype aligments. On equal alignment, the variables are
   * compared by the toString() method, in reverse order.
   */
  @Override
  public int compare( CVariable v1, CVariable v2 ) {
    // A smaller alignment sorts first.
    long result = Long.compare( v1.getDataType().getAlignment(), v2.getDataType().getAlignment() );

    // If the alignments are equal, the toString texts are compared in reverse, for example "b"
    // before "a", so the order is fully deterministic.
    return ( ( result == 0 ) ? ( v2.toString().compareTo( v1.toString() ) ) : (int) result );
  }

}
