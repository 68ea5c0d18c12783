package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CStatement;

/**
 * Base for every preprocessor directive; each subclass builds its whole line in toString and
 * appends generateComment() last.
 */
public abstract class AbstractCMacro extends CStatement
{
	// Container for the actual comments, if not null
	private String macroComment = null;

	public AbstractCMacro()
	{

	}

	/**
	 * Adds a comment to the current macro.
	 * 
	 * @param comment
	 *            String for the comment
	 */
	public void setComment(String comment)
	{
		macroComment = comment;
	}

	/**
	 * Generates the comment part of a macro if available.
	 * 
	 * @return String with the comment preceded by a blank space, (empty String if comment not available).
	 */
	protected String generateComment()
	{
		return (macroComment != null) ? String.format(" /* %s */", macroComment) : "";
	}

	/**
	 * Directives end at the line break, so no ';' or other suffix is appended.
	 */
	@Override
	public String getStatementSuffix()
	{
		return "";
	}
}
