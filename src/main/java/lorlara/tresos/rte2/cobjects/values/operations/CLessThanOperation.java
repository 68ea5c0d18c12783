/*
 * Strict comparison "a < b" at precedence 6. The second constructor lets the right operand be any
 * value rather than only a comparable one; both constructors print the same way.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICValue;

public class CLessThanOperation extends AbstractCBinaryValueOperation {

	public CLessThanOperation(ICComparable left, ICComparable right) {
		super(left, right);
	}
	
	public CLessThanOperation(ICComparable left, ICValue right) {
		super(left, right);
	}
	@Override
	public String getSymbol() {
		return "<";
	}
	@Override
	public int getPrecedence() {
		return 6;
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}

}
