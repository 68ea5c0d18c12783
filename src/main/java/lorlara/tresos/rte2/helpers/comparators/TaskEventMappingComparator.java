package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.model.events.TaskEventMapping;

import java.util.Comparator;

/**
 * The {@link TaskEventMappingComparator} is a {@link Comparator} for TaskEventMappings based just on the position
 * (or batch position depending on what kind of order is required).
 */
public class TaskEventMappingComparator implements Comparator<TaskEventMapping> {

  private boolean useTaskPosition;

  /**
  * @param useTaskPosition true, if to order by task position instead of batch position.
  */
  public TaskEventMappingComparator( boolean useTaskPosition ) {
    super();
    // This flag is fixed for the life of the comparator, so one instance always sorts by a single
    // kind of position.
    this.useTaskPosition = useTaskPosition;
  }

  /**
   * Compares two {@link TaskEventMapping}s based on their positon.
   */
  @Override
  public int compare( TaskEventMapping o1, TaskEventMapping o2 ) {
    // Only one of the two positions is read, so mappings with the same value of that position
    // compare as equal.
    long a = useTaskPosition ? o1.getPosition() : o1.getBatchPosition();
    long b = useTaskPosition ? o2.getPosition() : o2.getBatchPosition();

    // Long.compare is used, so large positions cannot overflow. The smaller position sorts first.
    return Long.compare( a, b );
  }

}
