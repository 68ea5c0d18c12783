/*
 * Renders a variable definition as VAR(type, memclass) or CONST(type, memclass), optionally
 * prefixed by STATIC, taking the memory class from scope and constness.
 */
package lorlara.tresos.rte2.cobjects.compilerabstraction;

import lorlara.tresos.rte2.cobjects.CScope;

public class VarDefinitionMacro extends AbstractCompilerAbstractionMacro {
	
	private final boolean isStatic;
	private final Macro macro;
	private final MemoryClass memclass;
	private final String type;
	
	private enum Macro {
		VAR,
		CONST,
		;

		private static Macro getPrimitiveMacro(boolean isConst) {
			return (isConst) ? CONST : VAR;
		}
	}
	
	public VarDefinitionMacro(boolean isStatic, boolean isConst, CScope scope, String type) {
		this.isStatic = isStatic;
		this.macro = Macro.getPrimitiveMacro(isConst);
		this.memclass = MemoryClass.get(scope, isConst);
		this.type = type;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (isStatic) {
			builder.append("STATIC ");
		}
		// A static const GLOBAL "uint16" gives "STATIC CONST(uint16, RTE_CONST)". The same in
		// LOCAL scope gives "STATIC CONST(uint16, AUTOMATIC)".
		builder.append(macro);
		builder.append("(");
		builder.append(type);
		builder.append(", ");
		builder.append(memclass);	
		builder.append(")");
		return builder.toString();
	}

}
