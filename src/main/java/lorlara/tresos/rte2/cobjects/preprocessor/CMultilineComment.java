package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * implements a multiline c comment as a fix text
 * 
 */
public class CMultilineComment
{
	/**
	 * All lines of the comment is collected within the StringBuilder
	 */
	private StringBuilder m_lines = new StringBuilder();

	/**
	 * Defines if a star is displayed at the beginning of each line
	 */
	private final boolean m_asteriskEveryLine;

	/**
	 * Creates an object to collect information for a comment
	 * 
	 * @param a_doxygenStyle
	 *            defines if the comment is of doxygen syntax
	 * @param a_asteriskEveryLine
	 *            defines if a star is displayed at the beginning of each line
	 */
	public CMultilineComment(final boolean a_doxygenStyle, final boolean a_asteriskEveryLine)
	{
		super();
		m_lines.append(a_doxygenStyle ? "/**" : "/*").append("\n");
		m_asteriskEveryLine = a_asteriskEveryLine;
	}

	/**
	 * empty line
	 * 
	 * @return this
	 */
	public CMultilineComment appendln()
	{
		// In asterisk mode an empty line renders as " * " followed by a newline.
		return appendln("");
	}

	/**
	 * insert a line to the comment
	 * 
	 * @param a_comment
	 *            the additional comment line
	 * @return this
	 */
	public CMultilineComment appendln(final String a_comment)
	{
		if (m_asteriskEveryLine)
		{
			m_lines.append(" * ");
		}
		else
		{
			// Two spaces keep text aligned with asterisk lines when the stars are off.
			m_lines.append("  ");
		}
		m_lines.append(a_comment).append("\n");
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return m_lines.toString() + " */";
	}
}
