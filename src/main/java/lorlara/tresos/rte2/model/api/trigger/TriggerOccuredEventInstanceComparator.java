/*
 * Orders trigger-occurred event instances by the OS task returned for each. Instances with a task
 * come before those without, a higher task priority comes first, and ties are broken by the
 * position of the first mapping after sorting with TaskEventMappingComparator.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.helpers.comparators.TaskEventMappingComparator;
import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.os.OsTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * AbstractTriggerOccurredEventInstance comparator
 */
public class TriggerOccuredEventInstanceComparator implements Comparator<AbstractTriggerOccurredEventInstance> {
    
    @Override
    public int compare(AbstractTriggerOccurredEventInstance o1, AbstractTriggerOccurredEventInstance o2) {
        OsTask osTask1 = o1.getOneOsTask();
        OsTask osTask2 = o2.getOneOsTask();
        if (osTask1 == null && osTask2 == null) {
            return 0;
        }
        if (osTask2 == null) {
            return -1;
        }
        if (osTask1 == null) {
            return 1;
        }
        if (osTask1.getPriority() != osTask2.getPriority()) {
            // Subtracting o1 from o2 gives descending order: priorities 10 and 4 yield -6, so the
            // priority-10 instance sorts first.
            return (int) (osTask2.getPriority() - osTask1.getPriority());
        }
        List<TaskEventMapping> orderedMappings1 = new ArrayList<>(o1.getMappings());
        Collections.sort(orderedMappings1, new TaskEventMappingComparator(true));
        List<TaskEventMapping> orderedMappings2 = new ArrayList<>(o2.getMappings());
        Collections.sort(orderedMappings2, new TaskEventMappingComparator(true));
        // Each instance needs at least one mapping, since next on an empty list's iterator throws
        // NoSuchElementException. The sorts run on copied lists, so the instances' own mapping
        // collections keep their order.
        long p1 = orderedMappings1.iterator().next().getPosition();
        long p2 = orderedMappings2.iterator().next().getPosition();
        return (int) (p1 - p2);
    }
}
