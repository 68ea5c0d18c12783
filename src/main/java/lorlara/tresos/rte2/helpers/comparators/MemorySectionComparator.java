/*
 * Orders C variables only by memory section, using the section's own compareTo; variables sharing
 * a section compare as equal.
 */
package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.cobjects.CVariable;

import java.util.Comparator;

/**
 * Compares two CVariables by their memory sections.
 */
public class MemorySectionComparator implements Comparator<CVariable> {

  @Override
  public int compare( CVariable o1, CVariable o2 ) {
    return o1.getMemorySection().compareTo( o2.getMemorySection() );
  }

}
