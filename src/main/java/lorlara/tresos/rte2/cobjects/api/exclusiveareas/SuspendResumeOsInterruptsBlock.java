/*
 * Brackets child statements with the OS interrupt suspend and resume calls, and emits neither when
 * isEmpty() is true.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;

/**
 * 
 * Generates {@link OsAPI#SuspendOsInterrupts()} before the children statements
 * and {@link OsAPI#ResumeOSInterrupts()} after them.
 *
 */
public class SuspendResumeOsInterruptsBlock extends CStatements {

	/**
	 * Constructor
	 */
	public SuspendResumeOsInterruptsBlock(CStatements parent) {
		super(parent);
	}

	/**
	 * Generates OsAPI.SuspendOsInterrupts().
	 */
	@Override
	protected void preStatementGeneration(StringBuilder out) {
		if (!isEmpty()) {
			out.append(OsAPI.SuspendOsInterrupts());
			out.append(";");
			out.append("\n");
		}
	}

	/**
	 * Generates OsAPI.ResumeOSInterrupts().
	 */
	@Override
	protected void postStatementGeneration(StringBuilder out) {
		if (!isEmpty()) {
			// The same isEmpty() test as in the opening hook keeps the resume emitted only
			// together with the suspend.
			out.append(OsAPI.ResumeOSInterrupts());
			out.append(";");
			out.append("\n");
		}
	}

}
