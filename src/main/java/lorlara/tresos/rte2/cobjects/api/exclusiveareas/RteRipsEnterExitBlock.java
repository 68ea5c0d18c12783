/*
 * Brackets child statements with RIPS exclusive-area instrumentation calls built from one
 * exclusive area and one event mapping, which differ only in the "Enter" or "Exit" argument.
 * Nothing is emitted when isEmpty() is true, and the identical check in both hooks keeps the enter
 * and exit calls emitted as a pair.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.events.AbstractEventMapping;

/**
 * RteRipsEnterExitBlock - Rte Instrumentation Enter Exit API Generation
 *
 */
public class RteRipsEnterExitBlock extends CStatements {

	/** Exclusive Area */
	private final ExclusiveArea m_exclusiveArea;
	/** Event Mapping */
	private final AbstractEventMapping m_eventMapping;

	/**
	 * Constructor
	 * @param parent
	 * @param exclusiveArea
	 * @param eventMapping
	 */
	public RteRipsEnterExitBlock(CStatements parent, ExclusiveArea exclusiveArea, AbstractEventMapping eventMapping) {
		super(parent);
		this.m_exclusiveArea = exclusiveArea;
		this.m_eventMapping = eventMapping;
	}

	@Override
	protected void preStatementGeneration(StringBuilder out) {
		if (!isEmpty()) {
			// Each call is followed by a semicolon and a newline so that it forms a complete C
			// statement line.
			out.append(RIPSApi.callRteRipsExclusiveAreaEnterExit(m_exclusiveArea, m_eventMapping, "Enter"));
			out.append(";");
			out.append("\n");
		}
	}

	@Override
	protected void postStatementGeneration(StringBuilder out) {
		if (!isEmpty()) {
			out.append(RIPSApi.callRteRipsExclusiveAreaEnterExit(m_exclusiveArea, m_eventMapping, "Exit"));
			out.append(";");
			out.append("\n");
		}
	}

}
