/*
 * Bitwise OR of two primitives, printed "a | b" at precedence 10, binding looser than ^ (9) and
 * tighter than && (11).
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

public class CBitOrOperation extends AbstractCBinaryValueOperation {

	public CBitOrOperation(ICPrimitive left, ICPrimitive right) {
		super(left, right);
	}
	@Override
	public String getSymbol() {
		return "|";
	}
	@Override
	public int getPrecedence() {
		return 10;
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}

}
