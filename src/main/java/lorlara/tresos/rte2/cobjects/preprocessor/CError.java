package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * A special macro for an error message
 */
public class CError extends AbstractCMacro
{

	/**
	 * Emitted verbatim after "#error ", with no quoting or escaping.
	 */
	private final String errorMessage;

	/**
	 * The default constructor of the CError
	 * 
	 * @param errorMessage
	 *            The Message to show
	 */
	public CError(final String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// A null message renders as the text "null".
		return "#error " + this.errorMessage + generateComment();
	}

}
