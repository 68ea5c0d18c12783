/*
 * Renders a pointer declaration as one of four P2VAR/CONSTP2VAR/P2CONST/CONSTP2CONST macros,
 * chosen by the constness of the pointer and of its target. It adds an optional STATIC prefix and
 * optional native qualifiers before and after the macro. The constructor fixes the macro, memory
 * class and pointer class, while the qualifier setters only take effect if called before toString.
 * FuncDefinitionMacro reads getMacro, getPtrtype and getPtrclass to build its FUNC_P2VAR or
 * FUNC_P2CONST form.
 */
package lorlara.tresos.rte2.cobjects.compilerabstraction;

import lorlara.tresos.rte2.cobjects.CScope;

public class PointerDefinitionMacro extends AbstractCompilerAbstractionMacro {
	
	private final boolean isStatic;
	private final Macro macro;
	private final CharSequence ptrtype;
	private final MemoryClass memclass;
	private final MemoryClass ptrclass;
	private String additionalNativeTypeQualifier;
	private String targetAdditionalNativeTypeQualifier;
	
	enum Macro {
		P2VAR,
		CONSTP2VAR,
		P2CONST,
		CONSTP2CONST,
		;

		/**
		 * A const target selects a P2CONST variant and a const pointer selects a CONSTP2 variant,
		 * so the two flags map one-to-one onto the four macros.
		 */
		private static Macro get(boolean isPtrConst, boolean isTargetConst) {
			if ( isTargetConst &&  isPtrConst)
				return CONSTP2CONST;
			if ( isTargetConst && !isPtrConst)
				return P2CONST;
			if (!isTargetConst &&  isPtrConst)
				return CONSTP2VAR;
			return P2VAR;
		}
	}
	
	public PointerDefinitionMacro(boolean isStatic, boolean isPtrConst, boolean isTargetConst, CScope scope, CharSequence type) {
		this.isStatic = isStatic;
		this.macro = Macro.get(isPtrConst, isTargetConst);
		this.ptrtype = type;
		// Memory class uses pointer constness, so a GLOBAL const pointer lands in RTE_CONST and a
		// non-const one in RTE_VAR.
		this.memclass = MemoryClass.get(scope, isPtrConst);
		// Pointer class depends only on pointer constness, not on the target's.
		this.ptrclass = isPtrConst ? MemoryClass.RTE_CONST : MemoryClass.RTE_APPL_DATA;
	}

	public void setAdditionalNativeTypeQualifier(String additionalNativeTypeQualifier) {
		this.additionalNativeTypeQualifier = additionalNativeTypeQualifier;		
	}
	
	public void setTargetAdditionalNativeTypeQualifier(String targetAdditionalNativeTypeQualifier) {
		this.targetAdditionalNativeTypeQualifier = targetAdditionalNativeTypeQualifier;
	}
	
	public Macro getMacro() {
		return macro;
	}

	public CharSequence getPtrtype() {
		return ptrtype;
	}

	public MemoryClass getPtrclass() {
		return ptrclass;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (isStatic) {
			builder.append("STATIC ");
		}
		
		// A null or empty qualifier is skipped, so no stray space is written.
		if ((additionalNativeTypeQualifier != null) && !additionalNativeTypeQualifier.isEmpty()) {
			builder.append(additionalNativeTypeQualifier);
			builder.append(" ");
		}
		
		// Static, non-const pointer to const "uint8" in LOCAL scope yields "STATIC P2CONST(uint8,
		// AUTOMATIC, RTE_APPL_DATA)".
		builder.append(macro);
		builder.append("(");
		builder.append(ptrtype);
		builder.append(", ");
		builder.append(memclass);		
		builder.append(", ");
		builder.append(ptrclass);
		builder.append(")");
		
		if ((targetAdditionalNativeTypeQualifier != null) && !targetAdditionalNativeTypeQualifier.isEmpty()) {
			builder.append(" ");
			builder.append(targetAdditionalNativeTypeQualifier);
		}
		
		return builder.toString();
	}

	public boolean isStatic() {
		return isStatic;
	}
}
