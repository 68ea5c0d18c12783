package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.ICStatement;

/**
 * An CStatement class that represents a statement preceeded by the 'extern' keyword.
 */
public class ExternStatement extends CStatement
{
	private final ICStatement statement;

	public ExternStatement(final ICStatement statement)
	{
		this.statement = statement;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Prefixes "extern " to the wrapped statement's text; no suffix is added here.
		final StringBuilder builder = new StringBuilder("extern ");
		builder.append(this.statement.toString());
		return builder.toString();
	}
}
