package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;

/**
 * Pointer variable that renders as a bare macro name.
 */
public class CPointerMacroVariable extends CPointer
{
	/**
	 * Creates a pointer to a macro with {@link PointerImplementationDataType} with a destination of {@link MacroPrimitiveImplementationDataType}
	 * 
	 * @param name
	 *            of the macro.
	 */
	public CPointerMacroVariable(final CharSequence name)
	{
		// Defaults to a pointer to the macro primitive type; the flag passed is false.
		this(name, new PointerImplementationDataType(new MacroPrimitiveImplementationDataType(), false));
	}

	/**
	 * Creates a pointer to a macro with {@link PointerImplementationDataType} with a non-primitive destination of a specific PointerImplementationDataType
	 * 
	 * @param name
	 *            of the macro
	 * @param macroPointerType
	 *            the PointerImplementationDataType describing the pointer.
	 */
	public CPointerMacroVariable(final CharSequence name, final PointerImplementationDataType macroPointerType)
	{
		// Local scope; both nullable constructor arguments are null.
		super(macroPointerType, new CMacroVariableExpression(name), null, null, CScope.LOCAL);
	}
}
