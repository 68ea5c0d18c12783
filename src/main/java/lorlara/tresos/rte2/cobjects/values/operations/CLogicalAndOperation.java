/*
 * Logical AND "a && b" of two boolean values at precedence 11. The base class brackets any operand
 * that is not a nested &&, a variable or a primitive value.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICBoolean;

public class CLogicalAndOperation extends AbstractCBinaryValueOperation {

	public CLogicalAndOperation(ICBoolean left, ICBoolean right) {
		super(left, right);
	}
	@Override
	public String getSymbol() {
		return "&&";
	}
	@Override
	public int getPrecedence() {
		return 11;
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}

}
