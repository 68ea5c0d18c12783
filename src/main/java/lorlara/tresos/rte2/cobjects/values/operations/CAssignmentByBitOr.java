/*
 * Compound assignment "variable |= value" at assignment precedence 14, grouping right to left. The
 * printed text is wrapped by CodeHTMLMarkup.addAssignmentMarkup together with the assigned
 * variable.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.review.CodeHTMLMarkup;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

public class CAssignmentByBitOr extends AbstractCBinaryValueOperation {

	public CAssignmentByBitOr(CPrimitiveVariable left, ICPrimitive right) {
		super(left, right);
	}
	@Override
	public String getSymbol() {
		return "|=";
	}
	@Override
	public int getPrecedence() {
		return 14;
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.RIGHT_TO_LEFT;
	}
	@Override
	public String toString() {
		// The cast holds because the constructor only accepts a CPrimitiveVariable as the left
		// operand.
		return CodeHTMLMarkup.addAssignmentMarkup((CPrimitiveVariable) this.left, super.toString());
	}

}
