/*
 * Renders a function definition as a compiler abstraction macro string. When the return type is a
 * PointerDefinitionMacro using P2VAR or P2CONST, toString emits FUNC_P2VAR or FUNC_P2CONST built
 * from that pointer's parts. Any other return type is written whole inside FUNC(...).
 */
package lorlara.tresos.rte2.cobjects.compilerabstraction;

public class FuncDefinitionMacro extends AbstractCompilerAbstractionMacro {
	
	private final CharSequence returnType;
	private final String memclass;
	
	public FuncDefinitionMacro(CharSequence returnType, String memclass) {
		this.returnType = returnType;
		this.memclass = memclass;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (returnType instanceof PointerDefinitionMacro) {
			PointerDefinitionMacro retPTR = (PointerDefinitionMacro) returnType;
			// CONSTP2VAR and CONSTP2CONST pointers fall through to plain FUNC with the pointer
			// macro's full text as the return type. A P2VAR pointer to "uint8", with memclass
			// "RTE_CODE", gives "FUNC_P2VAR(uint8, RTE_APPL_DATA, RTE_CODE)".
			if ((retPTR.getMacro() == PointerDefinitionMacro.Macro.P2VAR) || (retPTR.getMacro() == PointerDefinitionMacro.Macro.P2CONST)) {
				builder.append("FUNC_");
				builder.append(retPTR.getMacro());
				builder.append("("); 
				builder.append(retPTR.getPtrtype());
				builder.append(", ");
				builder.append(retPTR.getPtrclass());
				builder.append(", ");
				builder.append(memclass);
				builder.append(")");
				return builder.toString();
			}
		} 
		builder.append("FUNC");
		builder.append("("); 
		builder.append(returnType);
		builder.append(", ");
		builder.append(memclass);
		builder.append(")");
		return builder.toString();
	}

}
