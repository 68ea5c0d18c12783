package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.ICStatement;
import lorlara.tresos.rte2.cobjects.files.CFileStatements;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

/**
 * IfEndif macro.
 */
public class CIfEndifMacro extends AbstractCMacro
{
	/**
	 * Collects the block body and supplies type and external declaration handling.
	 */
	private final CFileStatements statements = new CFileStatements();

	private final AbstractCConditionalMacro ifMacro;

	/**
	 * Creates a CIfEndif that does not contain any statements yet.
	 * 
	 * @param ifMacro
	 *            {@link CIfMacro} or {@link CIfNotDefMacro}
	 */
	public CIfEndifMacro(final AbstractCConditionalMacro ifMacro)
	{
		this.ifMacro = ifMacro;
	}

	/**
	 * Creates a macro of the type "if endif" or "ifdef endif"
	 * 
	 * @param ifMacro
	 *            {@link CIfMacro} or {@link CIfNotDefMacro}
	 * @param statement
	 *            macro that should be embedded between if and endif
	 */
	public CIfEndifMacro(final AbstractCConditionalMacro ifMacro, final AbstractCMacro statement)
	{
		this.ifMacro = ifMacro;
		this.statements.appendsn(statement);
	}

	/**
	 * Returns this so appends can be chained.
	 */
	public CIfEndifMacro appendsn(final ICStatement statement)
	{
		this.statements.appendsn(statement);
		return this;
	}

	/**
	 * Delegated to the body so the type is placed inside the conditional block.
	 */
	public void addType(final AbstractImplementationDataType type)
	{
		this.statements.addType(type);
	}

	/**
	 * The declaration is placed inside the conditional block as well.
	 */
	public void addExternalFunctionDeclaration(final CFunctionPrototype<?> cFunctionPrototype)
	{
		this.statements.addExternalFunctionDeclaration(cFunctionPrototype);
	}

	@Override
	public String toString()
	{
		StringBuilder output = new StringBuilder();
		output.append(this.ifMacro).append(generateComment());
		output.append("\n");
		// No newline goes before #endif; the body output is expected to end with one.
		output.append(this.statements.toStringBuilder());
		// The #endif carries no comment; only the opening line gets this block's comment.
		output.append(new CEndifMacro());
		return output.toString();
	}
}
