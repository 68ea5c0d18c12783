package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * Simplistic model for C-Preprocessor include instructions
 */
public class CIncludeMacro extends AbstractCMacro
{

	/**
	 * The name of the included file incl. ".h" extension.
	 */
	private final String filename;

	/**
	 * @param filename
	 */
	public CIncludeMacro(final String filename)
	{
		this.filename = filename;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Always uses the angle-bracket form, never quotes; the filename includes its extension.
		return "#include <" + this.filename + ">" + generateComment();
	}
}
