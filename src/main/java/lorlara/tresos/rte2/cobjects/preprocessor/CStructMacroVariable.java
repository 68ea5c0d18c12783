/*
 * Models a structure that is referred to by a macro name: its name is a CMacroVariableExpression
 * with precedence 16, and its scope is always LOCAL.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

public class CStructMacroVariable extends CStructure
{
	public CStructMacroVariable(final StructureImplementationDataType type, final CharSequence name)
	{
		super(type, new CMacroVariableExpression(name), null, null, CScope.LOCAL);
	}
}
