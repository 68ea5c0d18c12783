/*
 * Memory class names printed by enum name into the definition macros, and the mapping from a C
 * scope and constness to a class.
 */
package lorlara.tresos.rte2.cobjects.compilerabstraction;

import lorlara.tresos.rte2.cobjects.CScope;

public enum MemoryClass {
	AUTOMATIC,
	TYPEDEF,
	RTE_CODE,
	RTE_VAR,
	RTE_CONST,
	RTE_APPL_DATA,
	RTE_APPL_CONST, 
	RTE_APPL_CODE, 
	APPL_CODE;
	
	static MemoryClass get(CScope scope, boolean isConst) {
		if (CScope.LOCAL.equals(scope))
			return AUTOMATIC;
		if (CScope.GLOBAL.equals(scope))
			return isConst ? RTE_CONST : RTE_VAR;
		if (CScope.TYPEDEF.equals(scope))
			return TYPEDEF;
		// Any other scope, including null, falls back to AUTOMATIC.
		return AUTOMATIC;
	}
}
