package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;

/**
 * Surrounds the children statements with Suspend/Resume of all interrupts.
 */
public class SuspendResumeAllInterruptsBlock extends CStatements {

	/**
	 * Constructor
	 */
	public SuspendResumeAllInterruptsBlock(CStatements parent) {
		super(parent);
	}

	/**
	 * Generates the SuspendAllInterrupts "locking".
	 */
	@Override
	protected void preStatementGeneration(StringBuilder out) {
		// Suspend and resume are emitted only around actual statements, and always as a pair.
		if (!isEmpty()) {
			out.append(OsAPI.SuspendAllInterrupts());
			out.append(";");
			out.append("\n");
		}
	}

	/**
	 * Generates the ResumeAllInterrupts "releasing"
	 */
	@Override
	protected void postStatementGeneration(StringBuilder out) {
		if (!isEmpty()) {
			// The resume call must come after all children so that the whole body runs with
			// interrupts suspended.
			out.append(OsAPI.ResumeAllInterrupts());
			out.append(";");
			out.append("\n");
		}
	}

}
