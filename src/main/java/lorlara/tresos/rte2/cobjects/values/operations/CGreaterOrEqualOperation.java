/*
 * Comparison "a >= b" of two comparable operands at relational precedence 6, shared with >, < and
 * <=.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

public class CGreaterOrEqualOperation extends AbstractCBinaryValueOperation {

	public CGreaterOrEqualOperation(ICComparable left, ICComparable right) {
		super(left, right);
	}
	@Override
	public String getSymbol() {
		return ">=";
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
