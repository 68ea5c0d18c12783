/*
 * Brackets child statements with the enter and exit user callout calls supplied by one exclusive
 * area, and emits neither when isEmpty() is true.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;

/**
 * Creates a block surrounding contained Statements with user callout calls
 */
public class UserCalloutBlock extends CStatements {

	private ExclusiveArea exclusiveArea;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 * @param ea
	 */
	public UserCalloutBlock(CStatements parent, ExclusiveArea ea) {
		super(parent);
		this.exclusiveArea = ea;
	}

	@Override
	protected void preStatementGeneration(StringBuilder out) {
		if (!isEmpty()) {
			// The exclusive area builds the callout expression; this block only appends the
			// statement terminator and a newline.
			out.append(exclusiveArea.callUserCalloutEnter());
			out.append(";");
			out.append("\n");
		}
	}

	@Override
	protected void postStatementGeneration(StringBuilder out) {
		if (!isEmpty()) {
			out.append(exclusiveArea.callUserCalloutExit());
			out.append(";");
			out.append("\n");
		}
	}

}
