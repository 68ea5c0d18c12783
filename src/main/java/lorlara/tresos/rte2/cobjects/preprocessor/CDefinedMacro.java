/*
 * Wraps a primitive in a preprocessor defined() test, which can serve as an #if condition because
 * it is an ICBoolean.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

/**
 *
 * A "defined()" macro expression
 */
public class CDefinedMacro extends CBooleanExpression
{
	public CDefinedMacro(final ICPrimitive definition)
	{
		super(definition);
	}

	@Override
	public String toString()
	{
		return "defined(" + super.toString() + ")";
	}
}
