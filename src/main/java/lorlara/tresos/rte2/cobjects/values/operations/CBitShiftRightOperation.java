/*
 * Right shift of one primitive by another, printed "a >> b" at precedence 5, the same level as <<,
 * binding tighter than comparisons (6).
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

public class CBitShiftRightOperation extends AbstractCBinaryValueOperation {

	public CBitShiftRightOperation(ICPrimitive left, ICPrimitive right) {
		super(left, right);
	}
	@Override
	public String getSymbol() {
		return ">>";
	}
	@Override
	public int getPrecedence() {
		return 5;
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}

}
