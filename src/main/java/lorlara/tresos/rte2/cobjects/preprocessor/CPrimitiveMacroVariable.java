package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;

/**
 * Primitive variable rendered as a bare macro name.
 */
public class CPrimitiveMacroVariable extends CPrimitiveVariable
{
	/**
	 * Creates a macro with {@link PrimitiveImplementationDataType} of type {@link MacroPrimitiveImplementationDataType}
	 * 
	 * @param name
	 */
	public CPrimitiveMacroVariable(final CharSequence name)
	{
		// Defaults to the int-based macro primitive type.
		this(name, new MacroPrimitiveImplementationDataType());
	}

	/**
	 * Creates a macro of type {@link PrimitiveImplementationDataType}
	 * 
	 * @param name
	 *            of the macro
	 * @param macroType
	 */
	public CPrimitiveMacroVariable(final CharSequence name, final PrimitiveImplementationDataType macroType)
	{
		// Local scope; same null arguments as the other macro variables.
		super(macroType, new CMacroVariableExpression(name), null, null, CScope.LOCAL);
	}
}
