/*
 * Bitwise AND of two primitives, printed "a & b" at precedence 8, binding looser than == (7) and
 * tighter than ^ (9).
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

public class CBitAndOperation extends AbstractCBinaryValueOperation {

	public CBitAndOperation(ICPrimitive left, ICPrimitive right) {
		super(left, right);
	}
	@Override
	public String getSymbol() {
		return "&";
	}
	@Override
	public int getPrecedence() {
		return 8;
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}

}
