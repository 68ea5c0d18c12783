package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.AbstractCPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;

/**
 * Comma expression whose primitive value comes from the right operand; the left operand is
 * evaluated only for its effect.
 */
public class CPrimitiveValueCommaOperation extends AbstractCPrimitiveValue {

	private final ICValue left;
	private final ICPrimitive right;

	public CPrimitiveValueCommaOperation(ICValue left, ICPrimitive right) {
		this.left = left;
		this.right = right;
	}
	
	/**
	 * Level 15 is the loosest C precedence; the comma binds looser than every other operator.
	 */
	@Override
	public int getPrecedence() {
		return 15;
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}
	@Override
	public String toString() {
		return parenthesiser(left) + ", " + parenthesiser(right);
	}
	/**
	 * The expression's value is that of the right operand, so its read-only status decides.
	 */
	@Override
	public boolean isReadOnly() {
		return right.isReadOnly();
	}
}
