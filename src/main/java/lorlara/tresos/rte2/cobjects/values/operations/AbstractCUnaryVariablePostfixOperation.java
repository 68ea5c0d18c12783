/*
 * Base for postfix operators applied to a primitive variable; toString prints the variable and
 * then the subclass symbol.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.AbstractCPrimitiveValue;

public abstract class AbstractCUnaryVariablePostfixOperation extends AbstractCPrimitiveValue {
	
	protected final CPrimitiveVariable variable;

	public AbstractCUnaryVariablePostfixOperation(CPrimitiveVariable variable) {
		this.variable = variable;
	}
	
	public abstract String getSymbol();
	
	@Override
	public String toString() {
		// The variable is bracketed only when its precedence number is greater, meaning it binds
		// looser than this postfix operator.
		boolean brackets = variable.getPrecedence()>getPrecedence();
		return 
				(brackets?"(":"") +
				variable + 
				(brackets?")":"") +
				getSymbol();
	}
}
