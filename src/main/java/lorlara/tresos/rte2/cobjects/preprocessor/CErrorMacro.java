package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * A special macro for an error message
 */
public class CErrorMacro extends AbstractCMacro
{

	/**
	 * Emitted verbatim after "#error "; gives the same output as CError.
	 */
	private final String errorMessage;

	/**
	 * The default constructor of the CErrorMacro
	 * 
	 * @param errorMessage
	 *            The Message to show
	 */
	public CErrorMacro(final String errorMessage)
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
		// Built with a StringBuilder, yet the output format equals CError's.
		StringBuilder output = new StringBuilder("#error ");
		output.append(this.errorMessage).append(generateComment());
		return output.toString();
	}
}
