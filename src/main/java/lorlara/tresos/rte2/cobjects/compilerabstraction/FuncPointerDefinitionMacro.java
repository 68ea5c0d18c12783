/*
 * Renders a function pointer declaration as a CONSTP2FUNC or P2FUNC macro followed by the
 * parenthesized argument list, with the memory class fixed to RTE_CODE.
 */
package lorlara.tresos.rte2.cobjects.compilerabstraction;

public class FuncPointerDefinitionMacro extends AbstractCompilerAbstractionMacro {
	
	private final Macro macro;
	private final CharSequence returnType;
	private final MemoryClass memclass;
	private final String name;
	private final String argumentList;
	
	private enum Macro {
		CONSTP2FUNC,
		P2FUNC
		;

		private static Macro get(boolean isConst) {
			return (isConst) ? CONSTP2FUNC : P2FUNC;
		}
	}
	
	public FuncPointerDefinitionMacro(boolean isConst, CharSequence returnType, String argumentList, String name) {
		this.macro = Macro.get(isConst);
		this.returnType = returnType;
		this.memclass = MemoryClass.RTE_CODE;
		this.name = name;
		this.argumentList = argumentList;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(macro);
		builder.append("("); 
		builder.append(returnType);
		builder.append(", ");
		builder.append(memclass);		
		builder.append(", ");
		builder.append(name);
		// The space separates the macro from the argument list. With isConst false, return type
		// "void", name "cb" and arguments "uint8 x", the result is "P2FUNC(void, RTE_CODE, cb)
		// (uint8 x)".
		builder.append(") ");	
		builder.append("(");	
		builder.append(argumentList);
		builder.append(")");	
		return builder.toString();
	}

}
