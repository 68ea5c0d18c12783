package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;

/**
 * Generates a block that calls the scheduler after its children statements.
 */
public class CooperativeBlock extends CStatements {

	/**
	 * Constructor
	 */
	public CooperativeBlock(CStatements parent) {
		super(parent);
	}

	@Override
	protected void postStatementGeneration(StringBuilder out) {
		// The scheduler call is emitted even when the block has no children, and its return value
		// is discarded with a (void) cast.
		out.append("(void)" + OsAPI.Schedule() + ";");
		out.append("\n");
	}

}
