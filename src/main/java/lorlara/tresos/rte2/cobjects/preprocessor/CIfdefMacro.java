package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * A macro of type #ifdef ...
 */
public class CIfdefMacro extends AbstractCConditionalMacro
{
	private final String definition;

	/**
	 * Creates a macro of type #ifdef
	 * 
	 * @param definition
	 *            macro name
	 */
	public CIfdefMacro(final String definition)
	{
		this.definition = definition;
	}

	@Override
	public String toString()
	{
		// The name is emitted verbatim with no check.
		return "#ifdef " + this.definition + generateComment();
	}
}
