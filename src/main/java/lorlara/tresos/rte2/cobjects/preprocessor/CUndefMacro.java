package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * Simplistic model for C-Preprocessor undef instruction
 */
public class CUndefMacro extends AbstractCMacro
{
	private final String macroName;

	/**
	 * Creates the undefine macro <code>#undef [declarator]</code>
	 * 
	 * @param a_name
	 *            undefined macro name, shall not be null
	 */
	public CUndefMacro(final String a_name)
	{
		// Must be non-null, or the text "null" is emitted.
		macroName = a_name;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "#undef " + macroName + generateComment();
	}

}
