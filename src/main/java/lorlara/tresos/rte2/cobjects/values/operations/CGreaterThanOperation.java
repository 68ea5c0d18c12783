/*
 * Strict comparison "a > b" of two comparable operands at relational precedence 6, grouping left
 * to right.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

public class CGreaterThanOperation extends AbstractCBinaryValueOperation {

	public CGreaterThanOperation(ICComparable left, ICComparable right) {
		super(left, right);
	}
	@Override
	public String getSymbol() {
		return ">";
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
