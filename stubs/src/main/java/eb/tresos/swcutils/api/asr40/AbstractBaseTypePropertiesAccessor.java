// Stand-in for the SWC utility library's base type properties accessor: the C types behind the AUTOSAR standard types.
package eb.tresos.swcutils.api.asr40;

/**
 * Tells how the AUTOSAR standard (platform) types are declared in C and which C base types are
 * read and written atomically.
 */
public abstract class AbstractBaseTypePropertiesAccessor {

	/**
	 * The native C declaration of the standard type of the given short name (e.g. "unsigned char"
	 * for "uint8"), or null when the name is no standard type.
	 */
	public abstract String getNativeDeclarationOfStandardType(String standardTypeName);

	/**
	 * Whether variables of the C base type ("char", "short", "int", "long", "float", "double") are
	 * read and written in one access.
	 */
	public abstract boolean isAtomicAccess(String cBaseType);
}
