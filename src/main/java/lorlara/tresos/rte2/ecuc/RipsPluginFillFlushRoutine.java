/*
 * Immutable holder of a fill/flush routine symbol, its mode-disabling handling string and its OS
 * schedule point. toString returns only the symbol, so string concatenation emits the symbol
 * directly.
 */
package lorlara.tresos.rte2.ecuc;

public class  RipsPluginFillFlushRoutine {
	private final String m_modeDisablingHandling;
	private final String m_fillFlushRoutineSymbol;
	private final String m_osSchedulePoint;
	
	public RipsPluginFillFlushRoutine(String modeDisablingHandling, String fillFlushRoutineSymbol, String osSchedulePoint) {
		m_modeDisablingHandling = modeDisablingHandling;
		m_fillFlushRoutineSymbol = fillFlushRoutineSymbol;
		m_osSchedulePoint = osSchedulePoint;
	}

	public String getFillFlushRoutineSymbol() {
		return m_fillFlushRoutineSymbol;
	}

	/**
	 * True only for the exact value RTE_RIPS_CONSIDER_MODE_DISABLINGS; any other or null value
	 * gives false.
	 */
	public boolean isConsiderModeDisabling() {
		return "RTE_RIPS_CONSIDER_MODE_DISABLINGS".equals(m_modeDisablingHandling);
	}

	public String getOsSchedulePoint() {
		return m_osSchedulePoint;
	}
	
	@Override
	public String toString() {
		return m_fillFlushRoutineSymbol;
	}
}
