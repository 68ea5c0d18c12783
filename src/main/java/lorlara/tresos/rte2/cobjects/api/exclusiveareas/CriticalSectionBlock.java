/*
 * Wraps child statements in the RTE interrupt lock and unlock calls, and emits neither when
 * isEmpty() is true or when a CriticalSectionBlock was already found through the parent at
 * construction.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.RteAPI;

/**
 * Generates a critical section block.
 */
public class CriticalSectionBlock extends CStatements {

	/** flags if the critical section is already locked. */
	private final boolean alreadyInCriticalSection;
	
	/**
	 * Constructor
	 * @param parent the parent.
	 */
	public CriticalSectionBlock(CStatements parent) {
		super(parent);
		// Evaluated once here, so statements added to the parent afterwards do not change whether
		// this block emits its lock and unlock.
		alreadyInCriticalSection = parent.getFirstStatementOfType(CriticalSectionBlock.class) != null;
	}

	@Override
	protected void preStatementGeneration(StringBuilder out) {
		if (!isEmpty() && !alreadyInCriticalSection) {
			out.append(RteAPI.RteIntLock());
			out.append(";");
			out.append("\n");
		}
	}

	@Override
	protected void postStatementGeneration(StringBuilder out) {
		if (!isEmpty() && !alreadyInCriticalSection) {
			out.append(RteAPI.RteIntUnlock());
			out.append(";");
			out.append("\n");
		}
	}

}
