/*
 * Immutable action of a schedule table, built for one target task with an optional event. The
 * constructor adds the action to its table, which can extend the table's duration. Equality and
 * hashing use the table, the action kind, offset, period, event and task, so the table's set drops
 * exact duplicates.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.lib2.api.internal.Assert;

import eb.tresos.swcutils.helpers.GeneralHelpers;

public class ScheduleTableAction {

    private final OsActionType m_action;

    private final long m_offset;

    private final long m_period;

    private final OsEvent m_setOsEvent;

    private final OsTask m_osTask;
    
    private final OsScheduleTable m_osScheduleTable;

    /**
     * The table, task and action must not be null, while the event may be null; period and offset
     * are not checked.
     */
    public ScheduleTableAction(OsScheduleTable parent, OsTask task, OsActionType action, long period, long offset, OsEvent osEvent) {
        Assert.assertNotNull("OsScheduleTable", parent);
        Assert.assertNotNull("OsTask", task);
        Assert.assertNotNull("OsActionType", action);
        m_osScheduleTable = parent;
        m_osTask = task;
        this.m_action = action;
        this.m_period = period;
        this.m_offset = offset;
        this.m_setOsEvent = osEvent;
        // Registration comes last because addAction reads the period, and the set's add calls
        // hashCode and equals, which read every field; registering earlier would see unset fields.
        m_osScheduleTable.addAction(this);
    }


    public OsActionType getAction() {
        return m_action;
    }

    public long getOffset() {
        return m_offset;
    }

    public long getPeriod() {
        return m_period;
    }

    public OsEvent getSetOsEvent() {
        return m_setOsEvent;
    }

    public OsTask getOsTask() {
        return m_osTask;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + m_osScheduleTable.hashCode();
        result = prime * result + m_action.hashCode();
        // Each long is folded by XORing its high and low 32 bits, so an offset of 5 contributes 5.
        result = prime * result + (int) (m_offset ^ (m_offset >>> 32));
        result = prime * result + (int) (m_period ^ (m_period >>> 32));
        // A null event contributes 0, which matches the null-safe comparison in equals.
        result = prime * result + (m_setOsEvent == null ? 0 : m_setOsEvent.hashCode());
        result = prime * result + m_osTask.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test lets a subclass instance compare equal to this one.
        if (!(obj instanceof ScheduleTableAction)) {
            return false;
        }
        ScheduleTableAction other = (ScheduleTableAction) obj;
        if (!m_osScheduleTable.equals(other.m_osScheduleTable)) {
            return false;
        }
        if (m_action != other.m_action) {
            return false;
        }
        if (m_offset != other.m_offset) {
            return false;
        }
        if (m_period != other.m_period) {
            return false;
        }
        if (!GeneralHelpers.nullSafeEquals(m_setOsEvent, other.m_setOsEvent)) {
            return false;
        }
        if (!m_osTask.equals(other.m_osTask)) {
            return false;
        }
        return true;
    }
}
