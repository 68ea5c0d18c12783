/*
 * Prints #else plus any set comment; CIfElseEndifMacro places one between its branches.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

public class CElseMacro extends AbstractCMacro
{

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "#else" + generateComment();
	}

}
