/*
 * Bitwise complement of a primitive, printed with ~ before its operand at unary precedence 2,
 * grouping right to left.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

public class CBitNotOperation extends AbstractCUnaryValuePrefixOperation {

	public CBitNotOperation(ICPrimitive value) {
		super(value);
	}
	@Override
	public int getPrecedence() {
		return 2;
	}
	@Override
	public String getSymbol() {
		return "~";
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.RIGHT_TO_LEFT;
	}
	
}
