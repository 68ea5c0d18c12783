package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.values.ICValue;

/**
 * Renders as name(value) with no '#', as in a declaration-style macro invocation.
 */
public class CDeclareMacro extends AbstractCMacro
{
	/**
	 * Name for the macro to generate
	 */
	private final String m_name;
	/**
	 * Value to embrace into the macro.
	 */
	private final ICValue m_value;

	/**
	 * Default Contructor to define all available attributes The value shall be non-null since every macro does some, at least dummy, work.
	 * 
	 * @param a_name
	 *            The name of the declared macro
	 * @param a_value
	 *            The object containing the value to embed into the macro, shall not be null
	 */
	public CDeclareMacro(final String a_name, final ICValue a_value)
	{
		m_name = a_name;
		m_value = a_value;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// A null value is appended as the text "null"; e.g. FOO and 3 give "FOO(3)".
		return new StringBuilder(m_name).append("(").append(m_value).append(")").append(generateComment()).toString();
	}

}
