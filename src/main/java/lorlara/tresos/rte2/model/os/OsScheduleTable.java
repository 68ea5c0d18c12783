/*
 * Models an OS schedule table owned by a partition that must not be null. Each ScheduleTableAction
 * registers itself through the package-private addAction, which keeps the actions without
 * duplicates in insertion order. The duration grows to the least common multiple of the action
 * periods. The flag, duration and offset in ticks are exposed to XML through JAXB annotations.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;

public class OsScheduleTable extends CExternalDefine {
    private final Partition m_partition;
    @XmlElement(name = "isSchMScheduleTable")
    private boolean m_schMScheduleTable;
    private Set<ScheduleTableAction> m_actions = new LinkedHashSet<>();
    
    @XmlElement(name = "durationNanos")
    private long m_duration = 0;

    
    public OsScheduleTable(Partition parent, String name) {
        super(name);
        Assert.assertNotNull("parent", parent);
        this.m_partition = parent;
    }

    public void setSchMScheduleTable(boolean schMScheduleTable) {
        this.m_schMScheduleTable = schMScheduleTable;
    }

    public boolean isSchMScheduleTable() {
        return m_schMScheduleTable;
    }


    public Set<ScheduleTableAction> getActions() {
        return Collections.unmodifiableSet(m_actions);
    }

    void addAction(ScheduleTableAction action) {
        // For example, periods 10 and then 15 give 10 and then lcm(10, 15) = 30. A duplicate
        // period leaves the value unchanged, and a first period of 0 keeps the table looking
        // empty.
        m_duration = m_duration == 0 ? action.getPeriod() : GeneralHelpers.lcm(m_duration, action.getPeriod());
        m_actions.add(action);
    }

    public Partition getPartition() {
        return m_partition;
    }

    public long getDuration() {
        return m_duration;
    }

    @XmlElement
    public int getOffsetInTicks() {
        EcuCDataModelAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();
        double secondsPerTick = ecucAccessor.os.getOsCounterSecondsPerTick(getPartition().getCounter());
        double osScheduleTableOffsetInSeconds = ecucAccessor.rte.getOsScheduleTableOffset();
        // The offset in seconds divided by counter tick length, rounded down; e.g. 0.005 s at
        // 0.001 s/tick gives 5. The division is decimal, as 0.043 / 0.001 in double falls just
        // below 43; a counter without a tick length (0.0) keeps the double division.
        if (secondsPerTick == 0) {
            return (int)Math.floor(osScheduleTableOffsetInSeconds / secondsPerTick);
        }
        // Scale 0 with FLOOR keeps only whole ticks, and intValue drops the high bits when the
        // tick count exceeds the int range.
        return BigDecimal.valueOf(osScheduleTableOffsetInSeconds)
                .divide(BigDecimal.valueOf(secondsPerTick), 0, RoundingMode.FLOOR).intValue();
    }

}
