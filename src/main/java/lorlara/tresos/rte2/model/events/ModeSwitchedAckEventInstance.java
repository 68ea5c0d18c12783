/*
 * A mode switched acknowledgement event named with "MSA" and its key prefixed by an underscore.
 * Task ids are the names of its OS tasks joined by underscores. It needs an OS event when it
 * resolves a waitpoint, or when at least one mapping is mapped to a task at a non-negative
 * position.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class ModeSwitchedAckEventInstance extends AbstractNonTimingEventInstance
{
    public ModeSwitchedAckEventInstance(Partition destPartition, EventType eventType, EventActionType action, String key)
    {
        super(destPartition, eventType, "MSA", "_" + key, action);
    }

    @Override
    public String getTaskIds()
    {
        // Tasks "A" and "B" give "A_B"; with no tasks the result is an empty string.
        StringBuilder ids = new StringBuilder();
        for (OsTask task : getOsTasks())
        {
            if (ids.length() > 0)
            {
                ids.append('_');
            }
            ids.append(task.getName());
        }
        return ids.toString();
    }

    @Override
    public boolean isNeedsOsEvent()
    {
        if (EventActionType.RESOLVE_WAITPOINT.equals(getAction()))
        {
            return true;
        }
        for (TaskEventMapping eventMapping: getMappings())
        {
            // A mapping mapped to a task at a negative position does not require an OS event.
            if (eventMapping.isMappedToTask() && eventMapping.getPosition() >= 0)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDebouncedActivationSupported()
    {
        // Debounced activation is never supported for acknowledgement events.
        return false;
    }
}
