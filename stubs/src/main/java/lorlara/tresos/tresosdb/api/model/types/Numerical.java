// Stand-in for the host's AUTOSAR model database: a numerical value as written in ARXML (decimal, hex, INF, ...).
package lorlara.tresos.tresosdb.api.model.types;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class Numerical extends Number implements Comparable<Numerical> {

    private static final long serialVersionUID = 1L;

    private final String m_text;

    /** null for INF, -INF and NaN. */
    private final BigDecimal m_value;

    private final double m_double;

    private Numerical(String text, BigDecimal value, double d) {
        m_text = text;
        m_value = value;
        m_double = d;
    }

    /** Parses decimal, 0x hex, 0b binary, leading-0 octal, INF, -INF and NaN; else NumberFormatException. */
    public static Numerical valueOf(String text) {
        if (text == null) {
            throw new NumberFormatException("null");
        }
        String s = text.trim();
        String u = s.toUpperCase();
        if (u.equals("INF") || u.equals("+INF")) {
            return new Numerical(s, null, Double.POSITIVE_INFINITY);
        }
        if (u.equals("-INF")) {
            return new Numerical(s, null, Double.NEGATIVE_INFINITY);
        }
        if (u.equals("NAN")) {
            return new Numerical(s, null, Double.NaN);
        }
        boolean neg = u.startsWith("-");
        String m = (neg || u.startsWith("+")) ? u.substring(1) : u;
        BigDecimal v;
        if (m.startsWith("0X")) {
            v = new BigDecimal(new BigInteger(m.substring(2), 16));
        } else if (m.startsWith("0B")) {
            v = new BigDecimal(new BigInteger(m.substring(2), 2));
        } else if (m.length() > 1 && m.startsWith("0") && m.chars().allMatch(Character::isDigit)) {
            v = new BigDecimal(new BigInteger(m.substring(1), 8));
        } else {
            v = new BigDecimal(m);
        }
        if (neg) {
            v = v.negate();
        }
        return new Numerical(s, v, v.doubleValue());
    }

    public static Numerical valueOf(double d) {
        if (Double.isInfinite(d) || Double.isNaN(d)) {
            return new Numerical(Double.isNaN(d) ? "NaN" : (d > 0 ? "INF" : "-INF"), null, d);
        }
        BigDecimal v = BigDecimal.valueOf(d);
        return new Numerical(v.stripTrailingZeros().toPlainString(), v, d);
    }

    /** The value as BigDecimal; null for INF, -INF and NaN. */
    public BigDecimal bigDecimalValue() {
        return m_value;
    }

    public boolean isNaN() {
        return Double.isNaN(m_double);
    }

    public boolean isPositiveINF() {
        return m_double == Double.POSITIVE_INFINITY;
    }

    public boolean isNegativeINF() {
        return m_double == Double.NEGATIVE_INFINITY;
    }

    @Override
    public int intValue() {
        return m_value != null ? m_value.intValue() : (int) m_double;
    }

    @Override
    public long longValue() {
        return m_value != null ? m_value.longValue() : (long) m_double;
    }

    @Override
    public float floatValue() {
        return (float) m_double;
    }

    @Override
    public double doubleValue() {
        return m_double;
    }

    @Override
    public int compareTo(Numerical o) {
        if (m_value != null && o.m_value != null) {
            return m_value.compareTo(o.m_value);
        }
        return Double.compare(m_double, o.m_double);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Numerical && compareTo((Numerical) o) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(m_double);
    }

    @Override
    public String toString() {
        return m_text;
    }
}
