/*
 * Models an external trigger occurring at a destination partition, named with the "TRIGGER" prefix
 * and the key's unique identifier. A queued provided trigger also makes the destination partition
 * a source. When the instance is inter-partition queued, the generated call first reads one entry
 * from the trigger's queued inter-partition channel, and the executable call runs only when data
 * arrived. The isMappedToIsr flag decides two things: whether a mode-disabling condition is built
 * in the task body, and which partitions are reported as sources.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.ipchannel.QueuedTriggerIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;

import java.util.LinkedHashSet;
import java.util.Set;

public class ExternalTriggerOccurredEventInstance extends AbstractTriggerOccurredEventInstance
{
    private final boolean m_isMappedToIsr;
    private final Partition m_destPartition;

    public ExternalTriggerOccurredEventInstance(Partition destPartition, EventType eventType, EventActionType action,
            AbstractEventInstanceKey key, AbstractExternalPTrigger providedTrigger, boolean isMappedToIsr)
    {
        super(destPartition, eventType, "TRIGGER", key.getUniqueIdentfier(), action, providedTrigger);

        // A null provided trigger is accepted here; only a non-null queued trigger adds the
        // destination partition as a source.
        if ((providedTrigger != null) && providedTrigger.isQueued())
        {
            addSrcPartition(destPartition);
        }
        m_isMappedToIsr = isMappedToIsr;
        m_destPartition = destPartition;
    }

    @Override
    public AbstractExternalPTrigger getTriggerSource()
    {
        return (AbstractExternalPTrigger) super.getTriggerSource();
    }

    @Override
    public void generateCall(ICallingContext context, CStatements statements, AbstractExecutableInstance runnable,
            TaskEventMapping mapping, boolean considerModeDisablingDependencies, boolean generateImplicitIrvUpdate)
    {
        // When not inter-partition queued, the original statements go straight to the base call.
        if (isInterPartitionQueued())
        {
            // partition change -> enter ipsend/receive
            CBlock contextBlock = statements.blockify();
            QueuedTriggerIPChannel queuedTriggerIPChannel = getTriggerSource().getQueuedTriggerIPChannel(mapping);
            // The status starts at RTE_E_OK and is overwritten by the receive read generated
            // below.
            CPrimitiveVariable ipStatus = (CPrimitiveVariable) contextBlock.addLocalVariable(
                    ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Trigger_IP_Status",
                    IRteErrorCodes.RTE_E_OK);
            // SMC channels get no dummy variable, so the array passed below then holds a single
            // null entry.
            CVariable triggerDummy = (queuedTriggerIPChannel.isSmcChannel()) ? null
                    : contextBlock.addLocalVariable(queuedTriggerIPChannel.getImplementationDataType(),
                            "Rte_TriggerDummy", null);

            // The read is generated for the instance's first OS task.
            queuedTriggerIPChannel.generateIPReceiveRead(getOneOsTask(), contextBlock, ipStatus,
                    new CVariable[]{triggerDummy});

            // The base call is placed inside this if-block, so the executable only runs when the
            // read did not report RTE_E_NO_DATA.
            statements = contextBlock.ifBlock(ipStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
        }

        super.generateCall(context, statements, runnable, mapping, considerModeDisablingDependencies, generateImplicitIrvUpdate);
    }

    @Override
    public ICBoolean generateModeDisablingDependConditionInTaskBody(ICallingContext context)
    {
        // the condition is only generated here when the event is mapped to an ISR
        return m_isMappedToIsr ? super.generateModeDisablingDependCondition(context) : null;
    }

    @Override
    public Set<Partition> getSrcPartitions()
    {
        // The one-element set is built on every call, even when the inherited source partitions
        // are returned instead.
        Set<Partition> srcPartitions = new LinkedHashSet<>();
        srcPartitions.add(m_destPartition);
        // when mapped to an ISR, only the destination partition is a source
        return m_isMappedToIsr ? srcPartitions : super.getSrcPartitions();
    }
}
