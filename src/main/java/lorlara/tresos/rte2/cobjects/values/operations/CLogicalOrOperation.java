/*
 * Logical OR "a || b" of two booleans at precedence 12. A nested && operand binds tighter but is
 * still bracketed as a different operator.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICBoolean;

public class CLogicalOrOperation extends AbstractCBinaryValueOperation {

	public CLogicalOrOperation(ICBoolean left, ICBoolean right) {
		super(left, right);
	}
	@Override
	public String getSymbol() {
		return "||";
	}
	@Override
	public int getPrecedence() {
		return 12;
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}

}
