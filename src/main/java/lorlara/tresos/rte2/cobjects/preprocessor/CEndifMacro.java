package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * An terminating macro, that is responsible for closing an if-endif structure
 */
public class CEndifMacro extends AbstractCMacro
{

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Closes the nearest open #if, #ifdef or #ifndef block.
		return "#endif" + generateComment();
	}

}
