package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CVariable;

/**
 * A simple wrapper that defines a new "Macro" precedence type.
 */
public class CMacroVariableExpression extends CVariable.CVariableExpression
{
	/**
	 * Named variable expression with macro-level precedence.
	 */
	public CMacroVariableExpression(final CharSequence name)
	{
		super(name);
	}

	@Override
	public int getPrecedence()
	{
		// High precedence makes a surrounding CDefineMacro wrap the name in parentheses, since
		// anything above 1 counts.
		return 16;
	}
}
