/*
 * Periodic timing event with a period and an offset, serialized as periodNanos and offsetNanos.
 * Its key normalizes the offset into the period and appends both to the unique identifier.
 * getExecutionCondition builds the C condition that selects the task activations on which the
 * runnable runs, based on the task's mapping scenario. generateCall adds a partition-active guard
 * when one schedule table per partition is enabled, then uses the inherited call generation.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import java.util.Collections;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class represents a timing event for a processable element.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
public class TimingEventInstance extends AbstractEventInstance
{

    private final TimingEventInstanceKey m_key;
    /**
     * Cached on first use by getMddIndependentKey.
     */
    private TimingEventInstanceKey m_mddIndependentKey;

    public TimingEventInstance()
    {
        throw new JAXBNoArgConstructorException();
    }

    public TimingEventInstance(Partition destPartition, TimingEventInstanceKey key)
    {
        // The key's unique identifier, which already includes period and offset, becomes this
        // instance's identifier.
        super(destPartition, key.getEventType(), "TE", key.getUniqueIdentfier());
        m_key = key;
    }

    /**
     * Built once on first call and then reused: same task, type, period, offset, executable,
     * partition and OS event name as the key, but with an empty mode disabling dependency set.
     * Timing events that differ only in those dependencies therefore get keys with equal values
     * here.
     */
    public TimingEventInstanceKey getMddIndependentKey()
    {
        if (m_mddIndependentKey == null)
        {
            m_mddIndependentKey = new TimingEventInstanceKey(
                m_key.getTaskName(), m_key.getEventType(), m_key.m_period, m_key.m_offset, Collections.<AbstractModeDisablingDependency>emptySet(), m_key.getExecutable(), m_key.getPartition(), m_key.getUsedOsEventName());
        }
        return m_mddIndependentKey;
    }

    @XmlElement(name = "offsetNanos")
    public long getOffset()
    {
        return m_key.m_offset;
    }

    @XmlElement(name = "periodNanos")
    public long getPeriod()
    {
        return m_key.m_period;
    }

    @Override
    public boolean isTriggeringRunnable()
    {
        return true;
    }

    public static class TimingEventInstanceKey extends AbstractEventInstanceKey
    {

        final long m_period;
        final long m_offset;

        /**
         * Read from the ECUC configuration of the IntermediateModel singleton when each key is
         * created, so the model has to be available before any key is built.
         */
        private final boolean ignoreEventType = IntermediateModel.getInstance().getEcucAccessor().rte.isOneScheduleTablePerPartitionEnabled();

        public TimingEventInstanceKey(
            String taskName,
            EventType eventType,
            long period,
            long offset,
            Set<AbstractModeDisablingDependency> modeDependencies,
            AbstractExecutableInstance executable,
            Partition partition,
            String usedOsEventName)
        {
            super(taskName, eventType, modeDependencies, executable, partition, usedOsEventName);
            m_period = period;
            // The offset is reduced into the period, for example period 10 and offset 25 give
            // offset 5, and an offset below the period is kept. With a period of zero and a
            // non-negative offset this branch is taken and the modulo throws ArithmeticException.
            if (offset >= period)
            {
                offset = offset % period;
            }
            m_offset = offset;
            // Appends "_period_offset" to the identifier, for example period 20 and offset 5 give
            // the suffix "_20_5", so keys with other timing get different identifiers.
            appendToUniqueIdentfier("_" + m_period + "_" + m_offset);
        }

        @Override
        protected boolean areEventTypesIgnored()
        {
            return ignoreEventType;
        }

        public long getPeriod()
        {
            return m_period;
        }

        @Override
        public String toString()
        {
            return getUniqueIdentfier();
        }

    }

    /**
     * A null result means the call is not wrapped in any condition. The condition is built from
     * the periods of the task returned by getOneOsTask.
     */
    @Override
    public ICBoolean getExecutionCondition()
    {
        OsTask task = getOneOsTask();
        long taskPeriod = task.getPeriod();
        long cycleLength = task.getCycleLength();
        ICBoolean executionCondition = null;
        switch (task.getMappingScenario())
        {
        // A2: the task counts its activations, and the event's period and offset are turned into
        // activation counts by integer division by the task period.
        case A2:
            if (getPeriod() == taskPeriod)
            {
                // executed on every task activation; leaving the condition null means no condition
            }
            else if (getPeriod() == cycleLength)
            {
                // Event period equals the cycle length: the event runs on one activation per
                // cycle. For example, task period 10, cycle 40 and offset 20 give counter == 2.
                executionCondition =
                    task.getExecutionCounterVariable().isEqualTo(CPrimitiveValue.unsignedValue(getOffset() / taskPeriod));
            }
            else
            {
                // Other periods use the counter modulo the period ratio. For example, task period
                // 10, event period 20 and offset 10 give counter % 2 == 1. Ratios that are not
                // whole numbers are truncated by the division.
                executionCondition =
                    task.getExecutionCounterVariable().modulo(CPrimitiveValue.unsignedValue(getPeriod() / taskPeriod)).isEqualTo(
                        CPrimitiveValue.unsignedValue(getOffset() / taskPeriod));
            }
            break;
        case B2:
            // B2: the event runs when the task's current-event variable has this event's OS event
            // bit set.
            executionCondition = task.getCurrentEventVariable().bitAnd(getOsEvent()).isNotEqualTo(CPrimitiveValue.unsignedValue(0L));
            break;
        // Any other scenario leaves the condition null.
        default:
            // nothing to do
            break;
        }
        return executionCondition;
    }

    @Override
    public ICBoolean generateModeDisablingDependConditionInTaskBody(ICallingContext context)
    {
        // Inside a task body, the general mode disabling condition is used unchanged.
        return generateModeDisablingDependCondition(context);
    }

    @Override
    public void generateCall(
        ICallingContext context,
        CStatements statements,
        AbstractExecutableInstance executable,
        TaskEventMapping mapping,
        boolean considerModeDisablingDependencies,
        boolean generateImplicitIrvUpdate)
    {
        // only for schedule tables per partition, we have to add the condition
        // that the partition state has to be active
        // (ECUC parameter "OneScheduleTablePerPartition")
        if (executable instanceof RunnableInstance
            && (IntermediateModel.getInstance().getEcucAccessor().rte.isOneScheduleTablePerPartitionEnabled()))
        {
            ICPrimitive partitionStateVariable = executable.getParent().getPartition().getRteStateVariable();
            ICPrimitive partitionStateActive = IRteDefines.RTE_PARTITION_ACTIVE;
            // Reassigning statements makes the inherited call generation emit into the if block,
            // so the runnable is only called while its partition's state equals
            // RTE_PARTITION_ACTIVE.
            statements = statements.ifBlock(partitionStateVariable.isEqualTo(partitionStateActive));

        }
        super.generateCall(context, statements, executable, mapping, considerModeDisablingDependencies, generateImplicitIrvUpdate);
    }

    @Override
    public TimingEventInstance getMappedTiming()
    {
        // A timing event is its own mapped timing.
        return this;
    }

}
