/*
 * Brackets child statements with OS GetSpinlock and ReleaseSpinlock calls on one spinlock,
 * discarding each result with a void cast.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.model.os.OsSpinlock;

/**
 * Surrounds the children statements with getting/releasing an OS Spinlock.
 */
public class SpinlockBlock extends CStatements {

	/**
	 * Assigned only in the constructor, so both hooks name the same spinlock.
	 */
	private OsSpinlock spinlock;

	/**
	 * Constructor
	 */
	public SpinlockBlock(CStatements parent, OsSpinlock spinlock) {
		super(parent);
		this.spinlock = spinlock;
	}

	/**
	 * Generates the Spinlock "locking".
	 */
	@Override
	protected void preStatementGeneration(StringBuilder out) {
		// Skipped when isEmpty() is true; the release hook uses the same test, so the get and the
		// release are emitted together.
		if (!isEmpty()) {
			out.append("(void) ");
			out.append(OsAPI.GetSpinlock(spinlock));
			out.append(";");
			out.append("\n");
		}
	}

	/**
	 * Generates the spinlock "releasing"
	 */
	@Override
	protected void postStatementGeneration(StringBuilder out) {
		if (!isEmpty()) {
			out.append("(void) ");
			out.append(OsAPI.ReleaseSpinlock(spinlock));
			out.append(";");
			out.append("\n");
		}
	}

}
