/*
 * Models a numeric interval whose two limits are each either a number or null for unbounded, each
 * with its own interval type. Intervals are built from a compu scale or derived through the linear
 * map in getInverseInterval. The constructor folds NaN and infinite limits into null, so every
 * other method only has to test for null. containsValue and contains answer membership questions
 * on the BigDecimal values of the limits. getLimit turns a limit into a C value matching an
 * implementation data type, so that getIsVariableInRangeCondition can build a range check on a C
 * variable; instances have no setters.
 */
package lorlara.tresos.rte2.model.conversion;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.BigFractory;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.Range;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuScale;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.localconstraints.IntervalTypeEnum;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigDecimal;

import org.apache.commons.math3.fraction.BigFraction;

/**
 * Representation of an arithmetic interval as needed for data type conversion and mapping.
 * Should be immutable.
 */
public class FormulaInterval {

	/**
	 * Unbounded interval [-INF, INF]. 
	 */
	public final static FormulaInterval DEFAULT_UNBOUNDED_INTERVAL = new FormulaInterval(null, null, IntervalTypeEnum.INFINITE, IntervalTypeEnum.INFINITE);

	private final Numerical m_lowerLimit; // null means: INFINITE !!!

	private final Numerical m_upperLimit; // null means: INFINITE !!!

	/**
	 * Kept even when the matching limit is null; only CLOSED lets a value equal to the limit count
	 * as inside, and toString prints a square bracket only for CLOSED.
	 */
	private final IntervalTypeEnum m_lowerLimitIntervalType;

	private final IntervalTypeEnum m_upperLimitIntervalType;

	/**
	 * Private, so instances come only from createInterval, getInverseInterval and the shared
	 * unbounded constant.
	 */
	private FormulaInterval(Numerical lowerLimit, Numerical upperLimit, IntervalTypeEnum lowerLimitIntervalType, IntervalTypeEnum upperLimitIntervalType) {
		// Make sure that NaN, +/-INFINITE, etc. are actually just "null"
		m_lowerLimit = (lowerLimit == null || lowerLimit.isNaN() || lowerLimit.isNegativeINF() || lowerLimit.isPositiveINF()) ? null : lowerLimit;
		m_upperLimit = (upperLimit == null || upperLimit.isNaN() || upperLimit.isNegativeINF() || upperLimit.isPositiveINF()) ? null : upperLimit;
		// Interval types must never be null, even for a null limit, because equals, hashCode and
		// toString dereference them.
		Assert.assertNotNull("lowerLimitIntervalType", lowerLimitIntervalType);
		m_lowerLimitIntervalType = lowerLimitIntervalType;
		Assert.assertNotNull("upperLimitIntervalType", upperLimitIntervalType);
		m_upperLimitIntervalType = upperLimitIntervalType;
	}

	public static FormulaInterval createInterval(ICompuScale compuScale) {
		Numerical lowerLimit = Range.parseLimit(compuScale.getLowerLimit());
		Numerical upperLimit = Range.parseLimit(compuScale.getUpperLimit());
		// default for the interval type is "CLOSED"
		IntervalTypeEnum lowerLimitIntervalType = compuScale.getLowerLimitIntervalType() != null ? compuScale.getLowerLimitIntervalType() : IntervalTypeEnum.CLOSED;
		IntervalTypeEnum upperLimitIntervalType = compuScale.getUpperLimitIntervalType() != null ? compuScale.getUpperLimitIntervalType() : IntervalTypeEnum.CLOSED;
		// limits may also be set if the interval type is INFINITE, so they are dropped here
		if (IntervalTypeEnum.INFINITE.equals(compuScale.getLowerLimitIntervalType())) {
			lowerLimit = null;
		}
		if (IntervalTypeEnum.INFINITE.equals(compuScale.getUpperLimitIntervalType())) {
			upperLimit = null;
		}
		// Returning the shared instance matters: contains recognises the universal interval only
		// by identity with this exact object, so another object with two null limits does not get
		// that shortcut.
		if (lowerLimit == null && upperLimit == null) {
			return DEFAULT_UNBOUNDED_INTERVAL;
		} else {
			return new FormulaInterval(lowerLimit, upperLimit, lowerLimitIntervalType, upperLimitIntervalType);
		}
	}

	public Numerical getLowerLimit() {
		return m_lowerLimit;
	}

	public Numerical getUpperLimit() {
		return m_upperLimit;
	}

	public CPrimitiveValue getLowerLimit(AbstractImplementationDataType dataType) {
		return getLimit(m_lowerLimit, dataType);
	}

	public CPrimitiveValue getUpperLimit(AbstractImplementationDataType dataType) {
		return getLimit(m_upperLimit, dataType);
	}

	public IntervalTypeEnum getLowerLimitIntervalType() {
		return m_lowerLimitIntervalType;
	}

	public IntervalTypeEnum getUpperLimitIntervalType() {
		return m_upperLimitIntervalType;
	}

	/**
	 * Decides whether every value of otherInterval lies in this interval by testing the two
	 * endpoints of otherInterval against this interval.
	 */
	public boolean contains(FormulaInterval otherInterval) {
		if (this.equals(otherInterval) || this == DEFAULT_UNBOUNDED_INTERVAL) {
			return true;
		} else if (otherInterval == null) { // null should represent an unbounded interval, this != DEFAULT_UNBOUNDED_INTERVAL
			return false;
		}
		// If this interval is bounded on a side where the other is not, the other extends past it,
		// e.g. [0, 10] does not contain [0, INFINITE).
		if (m_lowerLimit != null && otherInterval.getLowerLimit() == null || m_upperLimit != null && otherInterval.getUpperLimit() == null) {
			return false;
		}
		boolean containsLowerLimit = containsValue(otherInterval.getLowerLimit());
		boolean containsUpperLimit = containsValue(otherInterval.getUpperLimit());

		// With neither endpoint inside, the other interval cannot be a subset, so the endpoint
		// matching below is not needed.
		if (!containsLowerLimit && !containsUpperLimit) {
			return false;
		}

		// An endpoint lying on an open limit of this interval still counts when the other interval
		// has the same limit with the same type; e.g. this (0, 10] and other (0, 5]: 0 fails
		// containsValue because the limit is open, but matches here, so the result is true.
		containsLowerLimit =
				containsLowerLimit || (m_lowerLimit.equals(otherInterval.getLowerLimit()) && m_lowerLimitIntervalType.equals(otherInterval.getLowerLimitIntervalType()));
		containsUpperLimit =
				containsUpperLimit || (m_upperLimit.equals(otherInterval.getUpperLimit()) && m_upperLimitIntervalType.equals(otherInterval.getUpperLimitIntervalType()));

		return containsLowerLimit && containsUpperLimit;
	}

	/**
	 * Combines the same four fields that equals compares, using 0 for a null limit, so equal
	 * intervals hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_lowerLimit == null) ? 0 : m_lowerLimit.hashCode());
		result = prime * result + m_lowerLimitIntervalType.hashCode();
		result = prime * result + ((m_upperLimit == null) ? 0 : m_upperLimit.hashCode());
		result = prime * result + m_upperLimitIntervalType.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FormulaInterval)) {
			return false;
		}
		FormulaInterval other = (FormulaInterval) obj;
		// Limits compare through Numerical.equals, with two nulls counting as equal; interval
		// types are enum constants, so identity comparison is enough.
		if (!GeneralHelpers.nullSafeEquals(m_lowerLimit, other.m_lowerLimit)) {
			return false;
		}
		if (m_lowerLimitIntervalType != other.m_lowerLimitIntervalType) {
			return false;
		}
		if (!GeneralHelpers.nullSafeEquals(m_upperLimit, other.m_upperLimit)) {
			return false;
		}
		if (m_upperLimitIntervalType != other.m_upperLimitIntervalType) {
			return false;
		}
		return true;
	}

	/**
	 * Every type other than CLOSED, INFINITE included, prints as a round bracket, so the unbounded
	 * constant reads (INFINITE, INFINITE).
	 */
	@Override
	public String toString() {
		return (m_lowerLimitIntervalType.equals(IntervalTypeEnum.CLOSED) ? "[" : "(") + (m_lowerLimit != null ? m_lowerLimit : "INFINITE") + ", " // TODO: should be "-INFINITE" if m_lowerLimit==null ...
				+ (m_upperLimit != null ? m_upperLimit : "INFINITE") + (m_upperLimitIntervalType.equals(IntervalTypeEnum.CLOSED) ? "]" : ")");
	}

	public boolean containsValue(Numerical value) {
		return containsValue(value != null ? value.bigDecimalValue() : null);
	}

	private boolean containsValue(BigDecimal value) {
		boolean isInside = true;
		BigDecimal lowerLimitValue = null;
		BigDecimal upperLimitValue = null;

		if (m_lowerLimit != null) {
			lowerLimitValue = m_lowerLimit.bigDecimalValue();
		}
		if (m_upperLimit != null) {
			upperLimitValue = m_upperLimit.bigDecimalValue();
		}

		// Sign convention: a lowerLimitComparison above zero means the value is below the lower
		// limit, and an upperLimitComparison below zero means it is above the upper limit; a
		// missing limit yields a sign that never excludes a non-null value.
		int lowerLimitComparison = -1;
		int upperLimitComparison = 1;

		if (lowerLimitValue != null) {
			lowerLimitComparison = value != null ? lowerLimitValue.compareTo(value) : -1;
		} else {
			lowerLimitComparison = value != null ? -1 : 0;
		}
		if (upperLimitValue != null) {
			upperLimitComparison = value != null ? upperLimitValue.compareTo(value) : -1;
		} else {
			upperLimitComparison = value != null ? 1 : 0;
		}

		if (lowerLimitComparison > 0 || upperLimitComparison < 0) {
			// actual value is outside the interval
			isInside = false;
		} else if (lowerLimitComparison == 0 && !m_lowerLimitIntervalType.equals(IntervalTypeEnum.CLOSED) && value != null) {
			// A value sitting exactly on a limit is inside only for a CLOSED limit, e.g. for [0,
			// 10) the value 0 is inside and 10 is not.
			isInside = false;
		} else if (upperLimitComparison == 0 && !m_upperLimitIntervalType.equals(IntervalTypeEnum.CLOSED) && value != null) {
			isInside = false;
		}

		return isInside;
	}

	/**
	 * True only for a closed single-value interval such as [5, 5]; [5, 5) or a null lower limit
	 * gives false.
	 */
	public boolean isPointRangeInterval() {
		return getLowerLimit() != null && getLowerLimit().equals(getUpperLimit()) && getLowerLimitIntervalType().equals(IntervalTypeEnum.CLOSED) &&
				getUpperLimitIntervalType().equals(IntervalTypeEnum.CLOSED);
	}

	/**
	 * This method returns null if condition is generally valid. A "false" {@code ICBoolean} represents a detected violation of the given range.
	 */
	public ICBoolean getIsVariableInRangeCondition(CPrimitiveVariable var) {
		ICBoolean condition = null;
		CPrimitiveValue lowerLimit = getLowerLimit(var.getDataType());
		// A point interval becomes a single equality test instead of two comparisons.
		if (isPointRangeInterval()) {
			condition = var.isEqualTo(lowerLimit);
		} else {
			if (lowerLimit != null) {
				// The long value only decides whether the lower check can be dropped; an open
				// limit uses the next integer above it, e.g. an unsigned variable with (-1, 10]
				// gives 0 and no lower check, while (0, 10] gives 1 and keeps var > 0.
				long effectiveLowerLimit = 0;
				if (getLowerLimitIntervalType() == IntervalTypeEnum.OPEN) {
					effectiveLowerLimit = lowerLimit.getNumericalValue().longValue() + 1;
				} else {
					effectiveLowerLimit = lowerLimit.getNumericalValue().longValue();
				}
				// for unsigned types a lower limit of 0 or below is always satisfied, so no check is generated
				if (!var.getDataType().isUnsigned() || effectiveLowerLimit > 0) {
					condition = getLowerLimitIntervalType().equals(IntervalTypeEnum.OPEN) ? var.isGreaterThan(lowerLimit) : var.isGreaterOrEqualTo(lowerLimit);
				}
			}
			if (getUpperLimit() != null) {
				ICBoolean upperLimitCondition = getUpperLimitIntervalType().equals(IntervalTypeEnum.OPEN) ? var.isLessThan(getUpperLimit(var.getDataType())) : var
						.isLessOrEqualTo(getUpperLimit(var.getDataType()));
				// Without a lower check the upper check stands alone, so the result is null only
				// when neither side produced a condition.
				condition = condition == null ? upperLimitCondition : condition.logicalAnd(upperLimitCondition);
			}
		}
		return condition;
	}

	/**
	 * Integer primitive types get a signed or unsigned integer value truncated toward zero by
	 * toBigInteger, e.g. 2.7 becomes 2 and -2.7 becomes -2; any other data type gets a double
	 * value. A null limit, or one without a BigDecimal value, yields null.
	 */
	private CPrimitiveValue getLimit(final Numerical limit, AbstractImplementationDataType dataType) {
		CPrimitiveValue result = null;
		if (limit != null && limit.bigDecimalValue() != null) {
			if (dataType.isIntegerType() && dataType instanceof PrimitiveImplementationDataType) {
				if (((PrimitiveImplementationDataType) dataType).isUnsigned()) {
					result = CPrimitiveValue.unsignedValue(limit.bigDecimalValue().toBigInteger());
				} else {
					result = CPrimitiveValue.signedValue(limit.bigDecimalValue().toBigInteger());
				}
			} else {
				// for float number we simply use a double value
				result = CPrimitiveValue.doubleValue(limit.bigDecimalValue());
			}
		}
		return result;
	}

	/**
	 * Example: limit 10 with invLsb 1/2 and offset 3 maps to 10 * 1/2 + 3 = 8. Limits pass through
	 * double, so large or fine values may lose precision. A negative invLsb swaps the order
	 * of the limits, so the limits and their interval types are exchanged.
	 */
	protected FormulaInterval getInverseInterval(final BigFraction offset, final BigFraction invLsb) {
		// each limit is mapped as limit * invLsb + offset
		Numerical lowerLimit = m_lowerLimit == null ? null : Numerical.valueOf(BigFractory.bf(m_lowerLimit.doubleValue()).multiply(invLsb).add(offset).doubleValue());
		Numerical upperLimit = m_upperLimit == null ? null : Numerical.valueOf(BigFractory.bf(m_upperLimit.doubleValue()).multiply(invLsb).add(offset).doubleValue());
		// A zero invLsb is not negative, so the order is kept and every non-null limit maps to
		// offset.
		if (invLsb.compareTo(BigFraction.ZERO) < 0) {
			return new FormulaInterval(upperLimit, lowerLimit, m_upperLimitIntervalType, m_lowerLimitIntervalType);
		}
		return new FormulaInterval(lowerLimit, upperLimit, m_lowerLimitIntervalType, m_upperLimitIntervalType);
	}

}
