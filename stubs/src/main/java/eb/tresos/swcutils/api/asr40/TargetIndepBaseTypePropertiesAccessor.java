// Stand-in for the SWC utility library's target-independent base type properties: C types chosen from the standard type's encoding and size.
package eb.tresos.swcutils.api.asr40;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base type properties that hold on every target. The encoding and size of a standard type are
 * those its name gives ("uint16": unsigned, 16 bits; "sint32_least": signed, at least 32 bits;
 * "float64": IEEE 754, 64 bits; "boolean": unsigned, 8 bits), and the native declaration is the C
 * type that the C standard guarantees to be wide enough: char for 8 bits, short for 16, long for
 * 32 and long long for 64 bits. Only char is taken as accessed atomically.
 */
public class TargetIndepBaseTypePropertiesAccessor extends AbstractBaseTypePropertiesAccessor {

	private static final Pattern INTEGER_TYPE = Pattern.compile("([us])int(8|16|32|64)(_least)?");

	private static final Pattern FLOAT_TYPE = Pattern.compile("float(32|64)");

	@Override
	public String getNativeDeclarationOfStandardType(String standardTypeName) {
		if (standardTypeName == null) {
			return null;
		}
		final String name = standardTypeName.trim();
		if ("boolean".equals(name)) {
			return "unsigned char";
		}
		final Matcher integer = INTEGER_TYPE.matcher(name);
		if (integer.matches()) {
			final String sign = "u".equals(integer.group(1)) ? "unsigned " : "signed ";
			return sign + getMinimumWidthCType(Integer.parseInt(integer.group(2)));
		}
		final Matcher floating = FLOAT_TYPE.matcher(name);
		if (floating.matches()) {
			return "32".equals(floating.group(1)) ? "float" : "double";
		}
		return null;
	}

	/** The C integer type whose guaranteed minimum width holds the bits. */
	private static String getMinimumWidthCType(int bits) {
		if (bits <= 8) {
			return "char";
		}
		if (bits <= 16) {
			return "short";
		}
		if (bits <= 32) {
			return "long";
		}
		return "long long";
	}

	@Override
	public boolean isAtomicAccess(String cBaseType) {
		return "char".equals(cBaseType);
	}
}
