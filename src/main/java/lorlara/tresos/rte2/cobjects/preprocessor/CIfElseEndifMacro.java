package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.ICStatement;

/**
 * IfElseEndif macro
 */
public class CIfElseEndifMacro extends AbstractCMacro
{
	private ICStatement define1;
	private ICStatement define2;
	/**
	 * Its comment is ignored; only this block's comment is appended after the condition line.
	 */
	private AbstractCConditionalMacro ifMacro;

	/**
	 * Creates a conditional macro block with an else branch
	 * 
	 * @param ifMacro
	 *            the opening conditional macro
	 * @param macro1
	 *            macro1
	 * @param macro2
	 *            macro2
	 */
	public CIfElseEndifMacro(final AbstractCConditionalMacro ifMacro, final ICStatement macro1, final ICStatement macro2)
	{
		this.ifMacro = ifMacro;
		this.define1 = macro1;
		this.define2 = macro2;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder output = new StringBuilder();
		// Line order is condition, first branch, #else, second branch, #endif; each branch keeps
		// its own suffix, such as ';'.
		output.append(this.ifMacro).append(generateComment());
		output.append("\n");
		output.append(this.define1);
		// define1 and define2 must be non-null or the suffix call throws.
		output.append(this.define1.getStatementSuffix());
		output.append("\n");
		output.append(new CElseMacro());
		output.append("\n");
		output.append(this.define2);
		output.append(this.define2.getStatementSuffix());
		output.append("\n");
		output.append(new CEndifMacro());
		return output.toString();
	}
}
