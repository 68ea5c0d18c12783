package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.lib2.api.internal.Assert;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * This class represents a "primitive" value, like an integer, a floating point value, a char or a text constant. The
 * signedness only decides which literal suffix ("U", "LL") is printed.
 */
public class CPrimitiveValue extends AbstractCPrimitiveValue {

    // ==== Constructors

    /**
     * @param value
     *            The value.
     * @return a signed CPrimitiveValue.
     */
    public static CPrimitiveValue signedValue(long value) {
        return new CPrimitiveValue(BigInteger.valueOf(value), Signedness.SIGNED, Type.LONG);
    }

    /**
     * @param value
     *            The value; negative values are interpreted as unsigned 64 bit values.
     * @return an unsigned CPrimitiveValue.
     */
    public static CPrimitiveValue unsignedValue(long value) {
        // Negative inputs are read as two's complement bit patterns, so -1 becomes
        // 18446744073709551615 and prints as "18446744073709551615ULL".
        return new CPrimitiveValue(unsignedlongToBigInteger(value), Signedness.UNSIGNED, Type.LONG);
    }

    /**
     * like {@link #unsignedValue(long)} but prints out as hex
     */
    public static CPrimitiveValue unsignedHexValue(long value) {
        // Same conversion as unsignedValue, so -1 prints as "0xFFFFFFFFFFFFFFFFULL".
        return new CPrimitiveValue(unsignedlongToBigInteger(value), Signedness.UNSIGNED, Type.HEX);
    }

    public CPrimitiveValue(CPrimitiveValue value) {
        // Shares the internal value object and keeps the print type and signedness, but the
        // comment is not carried over.
        this(value.internalValue, value.signedness, value.type);
    }

    @Deprecated
    public CPrimitiveValue(String constant) {
        // Text values are printed verbatim; the signedness is never used for the TEXT type.
        this(constant, Signedness.SIGNED, Type.TEXT);
    }

    /**
     * @param value
     *            internal Value.
     * @param signedness
     *            the signedness used for the literal suffix.
     * @param type
     *            the way the value is printed.
     */
    private CPrimitiveValue(Object value, Signedness signedness, Type type) {
        // Every print path and hashCode dereference the value, so null is rejected at
        // construction.
        Assert.assertNotNull("value", value);
        this.signedness = signedness;
        this.type = type;
        this.internalValue = value;
    }

    /**
     * @return the value as Number, or null if it is not numerical.
     */
    public Number getNumericalValue() {
        return internalValue instanceof Number ? (Number)internalValue : null;
    }

    @Override
    public String toString() {
        // Any comment set on the value is printed directly in front of the literal.
        StringBuilder result = new StringBuilder(getComment());
        switch(type) {
        case TEXT:
        // TEXT shares its branch with default, so an unknown type prints the raw value.
        default:
            result.append(internalValue);
            break;
        case DOUBLE:
            result.append(getFormattedFloatValue());
            break;
        case FLOAT:
            result.append(getFormattedFloatValue()).append("f");
            break;
        case LONG:
            result.append(internalValue);
            // Only LONG and HEX reach the suffix logic, and both need a BigInteger value here.
            signedness.appendLiteralSuffix(result, internalValue);
            break;
        case HEX:
            // Digits are upper case, so 255 prints as "0xFF".
            result.append("0x").append(((BigInteger)internalValue).toString(16).toUpperCase());
            signedness.appendLiteralSuffix(result, internalValue);
            break;
        }
        return result.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the value takes part, matching equals, so values differing just in type or
        // signedness hash alike.
        result = prime * result + internalValue.hashCode();
        return result;
    }

    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj instanceof CPrimitiveValue) {
            CPrimitiveValue other = (CPrimitiveValue)obj;
            // Type and signedness are ignored, so signedValue(5) equals unsignedHexValue(5)
            // although they print as "5" and "0x5U".
            if (this.internalValue.equals(other.internalValue)) {
				return true;
			}
        }

        return false;
    }

    /**
     * Holds a BigInteger for LONG and HEX, a BigDecimal from the float factories, and a String for
     * TEXT.
     */
    private final Object internalValue; // String for code insertions or named constants

    private final Type type;

    private final Signedness signedness;

    @Override
    public int getPrecedence() {
        return 0;
    }

    @Override
    public Associativity getAssociativity() {
        return Associativity.LEFT_TO_RIGHT;
    }

    /**
     * @param value
     *            The value.
     * @return CPrimitiveValue.
     */
    public static CPrimitiveValue signedValue(BigInteger value) {
        return new CPrimitiveValue(value, Signedness.SIGNED, Type.LONG);
    }

    /**
     * @param value
     *            The value.
     * @return CPrimitiveValue.
     */
    public static CPrimitiveValue unsignedValue(BigInteger value) {
        return new CPrimitiveValue(value, Signedness.UNSIGNED, Type.LONG);
    }

    /**
     * @param value
     *            The value.
     * @return CPrimitiveValue.
     */
    public static CPrimitiveValue floatValue(BigDecimal value) {
        return new CPrimitiveValue(value, Signedness.SIGNED, Type.FLOAT);
    }

    /**
     * @param value
     *            The value.
     * @return CPrimitiveValue.
     */
    public static CPrimitiveValue doubleValue(BigDecimal value) {
        return new CPrimitiveValue(value, Signedness.SIGNED, Type.DOUBLE);
    }

    /**
     * @param value
     *            the char.
     * @return a CPrimitiveValue printed as hex
     */
    public static CPrimitiveValue charValue(char value) {
        // Chars print as hex code points, for example 'A' prints as "0x41".
        return new CPrimitiveValue(BigInteger.valueOf(value), Signedness.SIGNED, Type.HEX);
    }

    // utility stuff

    private String getFormattedFloatValue() {
        // toPlainString avoids exponent notation, so 1E+3 prints as "1000" and then gets ".0"
        // appended.
        String result = (internalValue instanceof BigDecimal) ? ((BigDecimal)internalValue).toPlainString() : internalValue.toString();
        // A literal without a decimal point would be an integer in C, so ".0" is appended.
        if (result.indexOf('.') < 0) {
			result += ".0";
		}
        return result;
    }

    private static BigInteger unsignedlongToBigInteger(long value) {
        if (value < 0) {
            // Long.toUnsignedString gives the unsigned decimal text, for example -1 gives
            // "18446744073709551615".
            return new BigInteger(Long.toUnsignedString(value));
        } else {
            return BigInteger.valueOf(value);
        }
    }

    @Override
    public boolean isZeroInitValue() {
        switch(type) {
        case TEXT:
        default:
            return false;
        case DOUBLE:
        case FLOAT:
            // A TEXT-like String inside a float type never counts as zero; 0.00 with any scale
            // does.
            return ((internalValue instanceof BigDecimal) && ((BigDecimal)internalValue).signum() == 0);
        case LONG:
        case HEX:
            return (((BigInteger)internalValue).signum() == 0);
        }
    }

    private static enum Signedness {
        SIGNED {
            @Override
            protected void appendLiteralSuffix(StringBuilder result, Object value) {
                // Values that need more than 31 bits plus sign get "LL", so 2147483647 has no
                // suffix and 2147483648 prints "2147483648LL".
                if (((BigInteger)value).bitLength() > Integer.SIZE - 1) {
                    result.append("LL");
                }
            }
        },
        UNSIGNED {
            @Override
            protected void appendLiteralSuffix(StringBuilder result, Object value) {
                // "U" is always printed; "LL" is added only above 32 bits, so 4294967295 prints
                // "4294967295U" and 4294967296 prints "4294967296ULL".
                result.append("U");
                if (((BigInteger)value).bitLength() > Integer.SIZE) {
                    result.append("LL");
                }
            }
        };

        /**
         * Append the Literal suffix, according to the size of the number
         * 
         * @param result
         *            StringBuilder result to append to.
         * @param value
         *            the value.
         */
        protected abstract void appendLiteralSuffix(StringBuilder result, Object value);
    }

    private static enum Type {
        LONG, DOUBLE, HEX, TEXT, FLOAT
    }
}
