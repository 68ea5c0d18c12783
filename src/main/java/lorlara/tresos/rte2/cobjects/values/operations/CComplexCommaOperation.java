/*
 * A C comma expression whose result is a complex value. toString prints both operands, each passed
 * through parenthesiser, separated by ", ". It uses precedence 15, the loosest level in this
 * package.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.ICComplex;
import lorlara.tresos.rte2.cobjects.values.ICValue;

public class CComplexCommaOperation extends CComplexValue {

	private final ICValue left;
	private final ICComplex right;

	public CComplexCommaOperation(ICValue left, ICComplex right) {
		this.left = left;
		this.right = right;
	}
	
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
}
