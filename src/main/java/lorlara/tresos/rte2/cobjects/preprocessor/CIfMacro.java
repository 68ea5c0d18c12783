package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.values.ICBoolean;

/**
 * A macro of type #if <expression>
 */
public class CIfMacro extends AbstractCConditionalMacro
{
	private final ICBoolean expression;

	/**
	 * Creates a macro of type #if expression
	 * 
	 * @param expression
	 *            expression behind if
	 */
	public CIfMacro(final ICBoolean expression)
	{
		this.expression = expression;
	}

	@Override
	public String toString()
	{
		// A null expression renders as "#if null".
		return "#if " + this.expression + generateComment();
	}
}
