/*
 * Remainder "a % b" of two primitives at precedence 3, the tightest binary level among these
 * operators, grouping left to right.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

public class CModuloOperation extends AbstractCBinaryValueOperation {

	public CModuloOperation(ICPrimitive left, ICPrimitive right) {
		super(left, right);
	}
	@Override
	public int getPrecedence() {
		return 3;
	}
	@Override
	public String getSymbol() {
		return "%";
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}
}
