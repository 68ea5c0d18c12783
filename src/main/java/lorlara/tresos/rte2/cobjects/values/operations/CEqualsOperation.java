/*
 * Equality test "a == b" between a comparable left operand and any value, at precedence 7, binding
 * looser than the ordering comparisons (6).
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICValue;

public class CEqualsOperation extends AbstractCBinaryValueOperation {

	public CEqualsOperation(ICComparable left, ICValue right) {
		super(left, right);
	}
	@Override
	public String getSymbol() {
		return "==";
	}
	@Override
	public int getPrecedence() {
		return 7;
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}
}
