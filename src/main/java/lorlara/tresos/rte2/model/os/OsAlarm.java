/*
 * Stores an OS alarm's settings, and the alarm is referred to in C by the name given to its
 * external define. Each value is only kept and returned. Nothing checks that the target event or
 * task fits the chosen action, and both targets start as null.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.values.CExternalDefine;

public class OsAlarm extends CExternalDefine {
	
	public OsAlarm(String name) {
		super(name);
	}

	private OsActionType m_action;
	
	private boolean m_autostart;
	
	private long m_offset;
	
	private long m_period;
	
	private boolean m_schMAlarm = false;
	
	/**
	 * The event and task targets stay null until their setters are called, and neither setter
	 * checks its argument.
	 */
	private OsEvent m_setOsEvent = null;
	
	private OsTask m_osTask = null;

	public void setAction(OsActionType action) {
		m_action = action;
	}

	public OsActionType getAction() {
		return m_action;
	}

	public void setAutostart(boolean autostart) {
		m_autostart = autostart;
	}

	public boolean isAutostart() {
		return m_autostart;
	}

	public void setOffset(long offset) {
		m_offset = offset;
	}

	public long getOffset() {
		return m_offset;
	}

	public void setPeriod(long period) {
		m_period = period;
	}

	public long getPeriod() {
		return m_period;
	}

	public void setSchMAlarm(boolean schMAlarm) {
		m_schMAlarm = schMAlarm;
	}

	public boolean isSchMAlarm() {
		return m_schMAlarm;
	}

	public void setSetOsEvent(OsEvent setOsEvent) {
		m_setOsEvent = setOsEvent;
	}

	public OsEvent getSetOsEvent() {
		return m_setOsEvent;
	}

	public void setOsTask(OsTask osTask) {
		m_osTask = osTask;
	}

	public OsTask getOsTask() {
		return m_osTask;
	}
}
