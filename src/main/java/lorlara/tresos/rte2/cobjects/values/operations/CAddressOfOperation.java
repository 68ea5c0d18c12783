/*
 * The address of a variable. It prints & before the variable, bracketed if needed, and reports a
 * pointer to the variable's type that carries the variable's const flag.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;

//! address of operator &
public class CAddressOfOperation extends AbstractCAdressValue {

	private final CVariable variable;

	public CAddressOfOperation(CVariable variable) {
		this.variable = variable;
	}
	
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
		return "&" + parenthesiser(variable);
	}
	@Override
	public CVariable followRef() {
		return variable;
	}
	@Override
	public AbstractImplementationDataType getDataType() {
		// A new pointer type object is built on every call rather than stored.
		return new PointerImplementationDataType(variable.getDataType(), variable.isConst());
	}
	@Override
	public boolean canTargetBeNull() {
		return false;
	}

}
