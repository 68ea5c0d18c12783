/*
 * Abstract base for event instances that run inside an RTE initialization runnable batch.
 * Subclasses decide how they join a batch and what action code they emit for a task mapping, block
 * and batch. The base only records the OS task that executes the batch, which stays null until
 * addBatchTask is called.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.RteInitializationRunnableBatch;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;

import java.util.Collections;

/**
 * Base class for rte init runnable batch events.
 */
public abstract class RteInitRunnableBatchEventInstance extends AbstractNonTimingEventInstance
{

    /*
     * OS task that will execute the batch.
     */
    private OsTask m_osBatchTask;

    /**
     * Key for batch events: the event type is fixed to RTE, mode disabling dependencies are an
     * empty set and the executable is null, so only the name, partition and OS event name vary
     * between keys built here.
     */
    public static class RteInitRunnableBatchEventInstanceKey extends AbstractEventInstanceKey
    {

        public RteInitRunnableBatchEventInstanceKey(String name, Partition partition, String usedOsEventName)
        {
            super(name, EventType.RTE, Collections.<AbstractModeDisablingDependency>emptySet(), null, partition, usedOsEventName);
        }
    }

    public RteInitRunnableBatchEventInstance(
        Partition destPartition,
        EventType eventType,
        String namePrefix,
        String key,
        EventActionType action)
    {
        super(destPartition, eventType, namePrefix, key, action);
    }

    /**
     * Adds this event instance to the init runnable batch.
     * @param batch the init runnable batch
     */
    public abstract void addEventInstanceToInitRunnableBatch(RteInitializationRunnableBatch batch);

    public abstract void generateEventInstanceAction(TaskEventMapping mapping, CBlock block, RteInitializationRunnableBatch batch);

    /**
     * Rejects a null task through Assert before storing it, and a second call replaces the task
     * stored earlier.
     */
    public void addBatchTask(OsTask osTask)
    {
        Assert.assertNotNull("osTask", osTask);
        m_osBatchTask = osTask;
    }

    /**
     * Null until addBatchTask has been called.
     */
    public OsTask getOsBatchTask()
    {
        return m_osBatchTask;
    }

}
