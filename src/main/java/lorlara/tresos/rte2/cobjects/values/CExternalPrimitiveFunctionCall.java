/*
 * Represents a call to a function returning a primitive type. It is rendered as C call text
 * through CFunctionCall with the prototype's name, arguments and function type, and it carries
 * function-call precedence and associativity.
 */
package lorlara.tresos.rte2.cobjects.values;

import java.util.Arrays;

public class CExternalPrimitiveFunctionCall extends AbstractCPrimitiveValue {
	// function call

	@Override
	public int getPrecedence() {
		return CFunctionCall.PRECEDENCE;
	}

	@Override
	public String toString() {
		return CFunctionCall.toString(functionPrototype.getName(), functionPrototype.getArguments(), argumentValues, functionPrototype.getType());
	}

	@Override
	public Associativity getAssociativity() {
		return CFunctionCall.ASSOCIATIVITY;
	}

	@Override
	public String getStatementPrefix() {
		// In C the "(void)" cast discards the returned value when the call stands alone as a
		// statement.
		return "(void)";
	}

	// Constructors

	protected CExternalPrimitiveFunctionCall(CFunctionPrototype<?> functionPrototype, ICValue[] values) {
		this.functionPrototype = functionPrototype;
		this.argumentValues = Arrays.copyOf(values, values.length);
	}

	// Fields

	private final CFunctionPrototype<?> functionPrototype;
	private final ICValue[] argumentValues;
}
