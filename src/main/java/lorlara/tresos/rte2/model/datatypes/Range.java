package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IInternalConstrs;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IPhysConstrs;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuScale;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.localconstraints.IntervalTypeEnum;

import java.math.BigInteger;

/**
 * Helper class for calculating range checks of integers.
 */
public class Range 
{
    /** lower limit */
	private final String m_lowerLimit;
	/** upper limit */
	private final String m_upperLimit;
	/** variable name */
	private final String m_name;
	
	/**
	 * Constructor. 
	 * @param name variable name
	 * @param lowerLimit lower limit
	 * @param upperLimit upper limit
	 */
	public Range(String name, String lowerLimit, String upperLimit)
	{
		// The limits are kept as the raw strings given here; nothing checks that they parse or
		// that the lower is not above the upper.
		Assert.assertNotNull("name", name);
		Assert.assertNotNull("lowerLimit", lowerLimit);
		Assert.assertNotNull("upperLimit", upperLimit);
		
		m_name       = name;
		m_lowerLimit = lowerLimit;
		m_upperLimit = upperLimit;
	}
	
	/**
	 * Return the lower limit of the range
	 * @return lower limit
	 */
	public String getLowerLimit()
	{
		return m_lowerLimit;
	}
	
	/**
	 * Return the upper limit of the range
	 * @return upper limit
	 */
	public String getUpperLimit()
	{
		return m_upperLimit;
	}
	
	/**
	 * Return variable name.
	 * @return variable name
	 */
	public String getName()
	{
		return m_name;
	}


	/**
     * Returns a pair with lower and upper limit set as big integer.
     *
     * @param physConstr physical constraint
     * @return pair with lower and upper limit or null if not found on both sides.
     */
    public static Pair<BigInteger, BigInteger> parseLimits(IPhysConstrs physConstr)
    {
        if (physConstr != null)
        {
            String lowerLimit = physConstr.getLowerLimit();
            String upperLimit = physConstr.getUpperLimit();
            IntervalTypeEnum lowerIntervalType = physConstr.getLowerLimitIntervalType();
            IntervalTypeEnum upperIntervalType = physConstr.getUpperLimitIntervalType();

            return parseLimits(lowerLimit, upperLimit, lowerIntervalType, upperIntervalType);
        }

        return null;
    }

	/**
	 * Returns a pair with lower and upper limit set as big integer.
	 * 
	 * @param internalConstrs internal constraint
	 * @return pair with lower and upper limit or null if not found on both sides.
	 */
	public static Pair<BigInteger, BigInteger> parseLimits(IInternalConstrs internalConstrs)
	{
		if (internalConstrs != null)
		{
			String lowerLimit = internalConstrs.getLowerLimit();
			String upperLimit = internalConstrs.getUpperLimit();
			IntervalTypeEnum lowerIntervalType = internalConstrs.getLowerLimitIntervalType();
			IntervalTypeEnum upperIntervalType = internalConstrs.getUpperLimitIntervalType();
			
			return parseLimits(lowerLimit, upperLimit, lowerIntervalType, upperIntervalType);
		}
		
		return null;
	}

	/**
	 * Returns a pair with lower and upper limit set as big integer.
	 * 
	 * @param compuScale compu scale
	 * @return pair with lower and upper limit or null if not found on both sides.
	 */
	public static Pair<BigInteger, BigInteger> parseLimits(ICompuScale compuScale)
	{
		if (compuScale != null)
		{
			String lowerLimit = compuScale.getLowerLimit();
			String upperLimit = compuScale.getUpperLimit();
			IntervalTypeEnum lowerIntervalType = compuScale.getLowerLimitIntervalType();
			IntervalTypeEnum upperIntervalType = compuScale.getUpperLimitIntervalType();
			
			return parseLimits(lowerLimit, upperLimit, lowerIntervalType, upperIntervalType);
		}
		
		return null;
	}
	
	/**
	 * Returns a pair with lower and upper limit set as big integer.
	 *
	 * @param lowerLimit lower limit
	 * @param upperLimit upper limit
	 * @param lowerIntervalType the lower interval type ( CLOSED or OPEN )
	 * @param upperIntervalType the upper interval type ( CLOSED or OPEN )
	 * @return pair with lower and upper limit or null if not found on both sides.
	 */
	private static Pair<BigInteger, BigInteger> parseLimits(String lowerLimit, String upperLimit,
	        IntervalTypeEnum lowerIntervalType, IntervalTypeEnum upperIntervalType)
	{
		// A limit missing on either side yields null rather than a half-open range, so callers see
		// "no range" for one-sided constraints.
		if (lowerLimit != null && upperLimit != null)
		{
			Numerical upperValue = parseLimit(upperLimit);
			Numerical lowerValue = parseLimit(lowerLimit);
			if (upperValue != null && lowerValue != null)
			{
				BigInteger lowerValBigIntegerExact = null;
				BigInteger upperValBigIntegerExact = null;
				boolean parseSuccessful;
				try
				{
					// toBigIntegerExact throws ArithmeticException for a fractional limit such as
					// "2.5", so non-integer limits yield null instead of being rounded.
					lowerValBigIntegerExact = lowerValue.bigDecimalValue().toBigIntegerExact();
					upperValBigIntegerExact = upperValue.bigDecimalValue().toBigIntegerExact();

					parseSuccessful = true;
				}
				catch (ArithmeticException | NullPointerException e)
				{
					// NullPointerException is caught as well, in case bigDecimalValue gives no
					// value for a parsed limit; that case also yields null.
					parseSuccessful = false;
				}

				if (parseSuccessful)
				{
					// An open bound excludes its endpoint, so for integers it is moved one step
					// inward: (0, 10) becomes 1 to 9, while [0, 10] stays 0 to 10.
					if (IntervalTypeEnum.OPEN.equals(upperIntervalType))
					{
						upperValBigIntegerExact = upperValBigIntegerExact.subtract(BigInteger.ONE);
					}
					if (IntervalTypeEnum.OPEN.equals(lowerIntervalType))
					{
						lowerValBigIntegerExact = lowerValBigIntegerExact.add(BigInteger.ONE);
					}
					// The result may have lower above upper, e.g. the open interval (5, 6) gives 6
					// to 5; it is not checked here.
					return new Pair<BigInteger, BigInteger>(lowerValBigIntegerExact, upperValBigIntegerExact);
				}
			}
		}
		
		return null;
	}

	/**
	 * Parses the given string limit to a numerical value.
	 *
	 * @param limit the limit as string
	 * @return the numerical limit or null.
	 */
	public static Numerical parseLimit(String limit)
	{
		Numerical parsedValue = null;

		// Null and empty strings both yield null without attempting a parse.
		if (limit != null && !limit.isEmpty())
		{
			try
			{
				parsedValue = Numerical.valueOf(limit);
			}
			catch (NumberFormatException e)
			{
				// An unparsable string also yields null, so callers cannot tell it apart from an
				// absent limit.
				return null;
			}
		}

		return parsedValue;
	}
}
