/*
 * Models an interrupt as a kind of task: it always reports itself as BASIC with priority 255. Its
 * ISR category and period are read from the ECU configuration by its name. The inherited
 * mapping-scenario tests are narrowed so that a single timing event counts as A1 only when its
 * period equals the configured period. The generated C function is built once, with an A2-specific
 * body when the scenario is A2.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Set;

public class OsInterrupt extends OsTask {

    private IsrFunction m_isrFunction;

    public enum IsrCategory {
        CATEGORY_1,
        CATEGORY_2
    };

    private IsrCategory m_isrCategory = null;

    public OsInterrupt(Partition parent, String name) {
        super(parent, name);
    }

    public IsrCategory getIsrCategory() {
        // The category is cached after the first lookup; if the accessor returns null, the lookup
        // repeats on every call.
        if (m_isrCategory == null) {
            m_isrCategory = IntermediateModel.getInstance().getEcucAccessor().os.getIsrCategory(getName());
        }
        return m_isrCategory;
    }

    @Override
    public OsTask.TaskType getTaskType() {
        return OsTask.TaskType.BASIC;
    }

    private long getConfiguredPeriod() {
        Double isrPeriod = IntermediateModel.getInstance().getEcucAccessor().os.getIsrPeriod(getName());
        // A missing configured period yields 0, and otherwise the value is converted with toNanos.
        return isrPeriod != null ? GeneralHelpers.toNanos(isrPeriod) : 0L;
    }

    @Override
    public void calculateMappingScenario() {
        super.calculateMappingScenario();
        // This overwrites whatever period the inherited scenario calculation stored with the
        // configured ISR period.
        this.m_period = getConfiguredPeriod();
    }

    @Override
    protected boolean isScenarioA1(Set<TimingEventInstance.TimingEventInstanceKey> compatibleTimingEventSet, int noOfNonTimingEvents, boolean isExtendedTaskRequired) {
        // The period check runs only when the inherited A1 test passes. For example, an event
        // period of 5000000 passes only if the configured period also converts to 5000000.
        return super.isScenarioA1(compatibleTimingEventSet, noOfNonTimingEvents, isExtendedTaskRequired) && compatibleTimingEventSet.iterator().next().getPeriod() == getConfiguredPeriod();
    }

    @Override
    protected boolean isScenarioA2(Set<TimingEventInstance.TimingEventInstanceKey> compatibleTimingEventSet, int noOfNonTimingEvents, boolean taskContainsMixedRteAndBswEvents, boolean isExtendedTaskRequired) {
        // Because && binds tighter than ||, this also accepts A2 when exactly one timing event
        // exists and its period differs from the configured one.
        return super.isScenarioA2(compatibleTimingEventSet, noOfNonTimingEvents, taskContainsMixedRteAndBswEvents, isExtendedTaskRequired)
                || compatibleTimingEventSet.size() == 1 && compatibleTimingEventSet.iterator().next().getPeriod() != getConfiguredPeriod();
    }

    @Override
    protected boolean isScenarioB1(Set<TimingEventInstance.TimingEventInstanceKey> compatibleTimingEventSet,
            int noOfRteNonTimingEventsTriggerRunnableIntraPartition,
            int noOfRteNonTimingEventsTriggerRunnableInterPartition,
            int noOfBswNonTimingEventsTriggerSchedulableIntraPartition,
            int noOfBswNonTimingEventsTriggerSchedulableInterPartition,
            int noOfBackgroundEvents,
            boolean isExtendedTaskRequired) {
        // B1 is accepted whatever the event counts or the extended-task need.
        return true;
    }

    @Override
    public long getPriority() {
        return 255L;
    }

    @Override
    public CFunctionBlock getCFunctionBlock() {
        // The body type is chosen from the mapping scenario at the first call, so a later change
        // of scenario does not rebuild the function.
        if (m_isrFunction == null) {
            AbstractExecutableCallsBody isrBody;
            if (TaskMappingScenarioType.A2.equals(getMappingScenario())) {
                isrBody = new A2IsrBody(this);
            } else {
                isrBody = new IsrBody(this);
            }
            m_isrFunction = new IsrFunction(this, isrBody);
        }
        return m_isrFunction;
    }

}
