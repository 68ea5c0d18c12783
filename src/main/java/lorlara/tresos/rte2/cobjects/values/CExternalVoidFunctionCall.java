/*
 * Represents a call to a function with a void return, so it yields no value and is marked
 * read-only. Rendering delegates to CFunctionCall with the prototype's name, arguments and
 * function type.
 */
package lorlara.tresos.rte2.cobjects.values;

import java.util.Arrays;

public class CExternalVoidFunctionCall extends CValue implements ICVoid {
	@Override
	public String toString() {
		return CFunctionCall.toString(functionPrototype.getName(), functionPrototype.getArguments(), argumentValues, functionPrototype.getType());
	}

	// Overrides

	@Override
	public int getPrecedence() {
		return CFunctionCall.PRECEDENCE;
	}

	@Override
	public Associativity getAssociativity() {
		return CFunctionCall.ASSOCIATIVITY;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	// Constructors

	protected CExternalVoidFunctionCall(CFunctionPrototype<?> functionPrototype, ICValue[] values) {
		this.functionPrototype = functionPrototype;
		// Copied so that the call text is fixed at construction.
		this.argumentValues = Arrays.copyOf(values, values.length);
	}

	// Fields

	private final CFunctionPrototype<?> functionPrototype;
	private final ICValue[] argumentValues;
}
