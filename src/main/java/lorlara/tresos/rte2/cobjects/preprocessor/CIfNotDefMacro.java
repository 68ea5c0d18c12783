package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * A macro of type #ifndef define
 */
public class CIfNotDefMacro extends AbstractCConditionalMacro
{
	private final String definition;

	/**
	 * Creates a macro of type #ifndef define
	 * 
	 * @param definition
	 *            macro name
	 */
	public CIfNotDefMacro(final String definition)
	{
		this.definition = definition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Guard directive; its #endif is emitted separately, as CIfEndifMacro does.
		return "#ifndef " + this.definition + generateComment();
	}
}
