/*
 * An init event instance that belongs to an RTE initialization runnable batch. Its behaviour
 * hinges on the mapping type. Only a TASK mapping triggers the event and supplies an execution
 * condition; any other mapping type yields empty statements and a null condition. It adds itself
 * to a batch, and when the batch is generated it asks the task event mapping to generate the
 * executable call.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.RteInitializationRunnableBatch;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;

public class InitEventInstance extends RteInitRunnableBatchEventInstance
{
    private final TriggerExecutableEventInstanceInfo.MappingType mappingType;
    private final RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey key;

    public InitEventInstance(Partition destPartition,
            RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey key,
            TriggerExecutableEventInstanceInfo.MappingType mappingType)
    {
        super(destPartition, key.getEventType(), "IE", key.getUniqueIdentfier(), EventActionType.TRIGGER_EXECUTABLE);

        this.mappingType = mappingType;
        this.key = key;
    }

    @Override
    public CStatements triggerEvent(Partition partition)
    {
        if (mappingType == TriggerExecutableEventInstanceInfo.MappingType.TASK)
        {
            return super.triggerEvent(partition);
        }
        // Non-task mappings contribute no trigger code: the statements are empty, not null.
        return new CStatements();
    }

    @Override
    public ICBoolean getExecutionCondition()
    {
        if (mappingType == TriggerExecutableEventInstanceInfo.MappingType.TASK)
        {
            return super.getExecutionCondition();
        }
        // Null stands for "no execution condition" for every non-task mapping type.
        return null;
    }

    public TriggerExecutableEventInstanceInfo.MappingType getMappingType()
    {
        return mappingType;
    }

    public RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey getKey()
    {
        return key;
    }


    @Override
    public void addEventInstanceToInitRunnableBatch(RteInitializationRunnableBatch initializationRunnableBatch)
    {
        initializationRunnableBatch.addEventInstance(this);
    }


    @Override
    public void generateEventInstanceAction(TaskEventMapping em, CBlock contextBlock, RteInitializationRunnableBatch initRunnableBatchCallingContext)
    {
        // The two flags are false, true. ModeSwitchEventInstance passes them the other way round.
        em.generateExecutableCall(initRunnableBatchCallingContext, contextBlock, false, true);
    }


    @Override
    public void addBatchTask(OsTask osTask)
    {
        super.addBatchTask(osTask);

        // Each batch task is also recorded as an ordinary OS task, with false as the second
        // argument.
        addOsTask(osTask, false);
    }


}
