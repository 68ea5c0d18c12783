/*
 * Bitwise exclusive OR of two primitives, printed "a ^ b" at precedence 9, between & (8) and |
 * (10), grouping left to right.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

public class CBitXorOperation extends AbstractCBinaryValueOperation {

	public CBitXorOperation(ICPrimitive left, ICPrimitive right) {
		super(left, right);
	}
	@Override
	public String getSymbol() {
		return "^";
	}
	@Override
	public int getPrecedence() {
		return 9;
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}

}
