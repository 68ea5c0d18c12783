/*
 * Base for prefix unary operators: toString prints the subclass symbol directly before the
 * operand, which parenthesiser brackets when needed.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.AbstractCPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;

public abstract class AbstractCUnaryValuePrefixOperation extends AbstractCPrimitiveValue {
	
	protected final ICBoolean value;

	public AbstractCUnaryValuePrefixOperation(ICBoolean value) {
		this.value = value;
	}
	public abstract String getSymbol();
	
	@Override
	public String toString() {
		return getSymbol() + parenthesiser(value);
	}
	 
}
