/*
 * Describes a C addition of two primitive operands, emitted with the symbol "+".
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

public class CAddOperation extends AbstractCBinaryValueOperation {

	public CAddOperation(ICPrimitive left, ICPrimitive right) {
		super(left, right);
	}
	@Override
	public int getPrecedence() {
		// Level 4 of the C precedence table, binding looser than * and / at level 3.
		return 4;
	}
	@Override
	public String getSymbol() {
		return "+";
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}
}
