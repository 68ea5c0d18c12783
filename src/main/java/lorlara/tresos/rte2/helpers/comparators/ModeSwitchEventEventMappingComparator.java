package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;

import java.util.Comparator;

/**
 * The {@link ModeSwitchEventEventMappingComparator} is a
 * {@link Comparator} for ModeSwitchEvents based on the TaskEventMapping position.
 */
public class ModeSwitchEventEventMappingComparator implements Comparator<ModeSwitchEventInstance> {

  /**
   * Compares two {@link ModeSwitchEventInstance}s based on the position of their first TaskEventMapping.
   */
  @Override
  public int compare( ModeSwitchEventInstance o1, ModeSwitchEventInstance o2 ) {
    // Only the first mapping is used. An event with no mappings throws NoSuchElementException.
    long a = o1.getMappings().iterator().next().getPosition();
    long b = o2.getMappings().iterator().next().getPosition();
    // The lower position sorts first.
    return Long.compare( a, b );
  }

}
