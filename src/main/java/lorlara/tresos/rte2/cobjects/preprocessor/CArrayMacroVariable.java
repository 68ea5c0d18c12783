/*
 * Models an array that is referred to by a macro name: its name is a CMacroVariableExpression,
 * which reports precedence 16.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;

public class CArrayMacroVariable extends CArray
{
	public CArrayMacroVariable(ArrayImplementationDataType type, CharSequence name)
	{
		super(type, new CMacroVariableExpression(name), null, null, CScope.LOCAL);
	}
}
