package lorlara.tresos.rte2.cobjects;

/**
 * Scope in which a C object is declared; it controls which qualifiers may be emitted.
 */
public enum CScope {
	LOCAL,
	GLOBAL,
	/**
	 * enum denoting that the object is defined in a typedef and can thus
	 * not be given a qualifier ( const, volatile ). A example is the use of
	 * a typedef on an const pointer
	 * <pre>
	 * typedef uint8 * pointer_t;
	 * const pointer_t pConstAddress = NULL;
	 * </pre>
	 * which is not valid, as a typedef cannot be qualified... so we're left
	 * with the option to either drop the const, which is also not valid in
	 * this case, or drop the typedef...
	 */
	TYPEDEF
}
