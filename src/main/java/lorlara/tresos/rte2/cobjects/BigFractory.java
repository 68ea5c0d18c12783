/*
 * Builds Apache Commons Math BigFraction values from doubles and BigDecimals.
 */
package lorlara.tresos.rte2.cobjects;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.commons.math3.fraction.BigFraction;
import org.apache.commons.math3.fraction.FractionConversionException;

public class BigFractory {

    public static final double EPSILON = 1e-9d;

    /**
     * factory for {@link BigFraction}.
     */
    public static BigFraction bf(double value) {
        try {
            // Uses a continued-fraction approximation within EPSILON and at most 20 iterations, so
            // 0.1 becomes 1/10 instead of its binary expansion. If that fails to converge, the
            // exact double value is used.
            return new BigFraction(value, EPSILON, 20);
        } catch (FractionConversionException fce) {
            return new BigFraction(value);
        }
    }

    /**
     * factory for {@link BigFraction}.
     */
    public static BigFraction bf(BigDecimal bd) {
        if (bd != null) {
            BigInteger bigInteger;
            try {
                bigInteger = bd.toBigIntegerExact();
            } catch (ArithmeticException ex) {
                return bf(bd.doubleValue());
            }
            return new BigFraction(bigInteger);
        } else {
            return null;
        }
    }
}
