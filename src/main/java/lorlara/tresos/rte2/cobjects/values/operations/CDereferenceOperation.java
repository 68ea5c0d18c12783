package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable.ICVariableNameValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;

//! dereference operator *
/**
 * Unary "*" applied to an address; it also serves as the name expression of the variable that the
 * address points to, so it is a character sequence of its own C text.
 */
public class CDereferenceOperation extends CValue implements ICVariableNameValue {

	private final ICAddress value;

	public CDereferenceOperation(ICAddress value) {
		this.value = value;
	}

	/**
	 * @return the dereferenced address
	 */
	public ICAddress getValue() {
		return value;
	}

	/**
	 * Level 2 of the C operator table and right-to-left like the other unary operators, so it
	 * binds tighter than every binary operation here.
	 */
	@Override
	public int getPrecedence() {
		return 2;
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.RIGHT_TO_LEFT;
	}
	@Override
	public String toString() {
		return "*" + parenthesiser(value);
	}
	/**
	 * Each call builds the text afresh, so length, characters and subsequences always follow the
	 * current operand.
	 */
	@Override
	public int length() {
		return toString().length();
	}
	@Override
	public char charAt(int index) {
		return toString().charAt(index);
	}
	@Override
	public CharSequence subSequence(int start, int end) {
		return toString().subSequence(start, end);
	}
}
