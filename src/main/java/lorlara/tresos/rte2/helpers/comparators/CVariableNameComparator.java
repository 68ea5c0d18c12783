package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.cobjects.CVariable;

import java.util.Comparator;

/**
 * Compares two CVariables based on their names.
 */
public class CVariableNameComparator implements Comparator<CVariable> {

  /**
   * Compares the CVariables by their name, using the standard string comparison.
   */
  @Override
  public int compare( CVariable a, CVariable b ) {
    // This is a case-sensitive, lexicographic comparison, so "B" sorts before "a". A null name
    // throws an exception.
    return a.getName().compareTo( b.getName() );
  }

}
