/*
 * Collects the named literals of a compu method's texttable part as C defines, keyed by symbol in
 * insertion order, and turns literal strings back into C values. resolveEnumerations walks the
 * internal-to-physical compu scales and keeps only point ranges that have a usable C identifier.
 * For bitfield texttables it also adds mask, start-position and length defines for each scale
 * label. getValue and getCValue look symbols up in that map, so literals must be resolved before
 * values are requested; the compu method name only labels status messages.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompu;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuMethod;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuScale;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.api.asr40.IConstants;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.LinkedHashMap;

public class Enumerations extends LinkedHashMap<String, CDefine>
{
	//Suffixes to append to the enumeration literals representing the masks and 
	//bit field positions for the bitfield texttable compu methods
	private final String maskSuffix = "_BflMask";
	private final String bitStartPositionSuffix = "_BflPn";
	private final String bitFieldLengthSuffix = "_BflLn";

	
	//Only used for error messages
	private final String m_compuMethodName;
	
	private Enumerations(String compuMethodName)
	{
		m_compuMethodName = compuMethodName;
	}
	
	/**
	 * Splits the literal on '|' and ORs together the values of all named symbols, so "A | B" with
	 * A=1 and B=4 gives 5. A define with no numeric value adds nothing, and one unknown symbol
	 * reports a mismatch on status and returns null for the whole string.
	 */
	public CPrimitiveValue getValue(String enumeration, APIOperationStatus status)
	{
		long value = 0;
		
		for(String symbol : enumeration.split("\\|"))
		{
			CDefine define = get(symbol.trim());
			
			if(define == null)
			{
				status.addStatus(RteOperationStatus.TEXT_VALUE_SPECIFICATION_DOESNT_MATCH_VALUES(enumeration, m_compuMethodName));
				return null;
			}
			
			Number longValue = define.getValue().getNumericalValue();
			
			if(longValue != null)
				value |= longValue.longValue();
		}
		
		// A non-negative result becomes an unsigned value, while a set sign bit, as from a literal
		// of -1, gives a signed value.
		return (value >= 0) ? CPrimitiveValue.unsignedValue(value) : CPrimitiveValue.signedValue(value);
	}
	
	/**
	 * Returns null when there are no properties or no compu method; otherwise it returns a fresh
	 * map filled with no SWC/BSW name and no prefix, which stays empty if the method has no
	 * texttable part.
	 */
	public static Enumerations resolveEnumerations(ISwDataDefProps swDataDefProps) throws OperationStatusException
	{
		if(swDataDefProps == null)
			return null;
		ICompuMethod compuMethod = swDataDefProps.getCompuMethod();
		if(compuMethod == null)
			return null;
		Enumerations enumerationLiterals = new Enumerations(compuMethod.getShortName());
		
		enumerationLiterals.resolveEnumerations(swDataDefProps, null, null);
		
		return enumerationLiterals;
	}
	
	/**
	 * Adds literals into this map, so repeated calls with different props accumulate. A non-null
	 * prefix goes before each symbol and scale label, and swcBswName only selects which duplicate
	 * error is thrown.
	 */
	public void resolveEnumerations(ISwDataDefProps swDataDefProps, String swcBswName, String prefix) throws OperationStatusException
	{
		if(swDataDefProps == null)
			return;
		
		ICompuMethod compuMethod = swDataDefProps.getCompuMethod();
		if(compuMethod == null)
			return;

		ICompu iCompu = compuMethod.getCompuInternalToPhys();
		
		if (iCompu == null)
		{
			return;
		}
		
		//If the category has no texttable part, return
		IConstants.COMPU_METHOD_CATEGORY cmCat = IConstants.COMPU_METHOD_CATEGORY.parse(compuMethod.getCategory());
		// Only these four categories carry text literals; any other category adds nothing.
		if(!EnumSet.of(IConstants.COMPU_METHOD_CATEGORY.TEXTTABLE, IConstants.COMPU_METHOD_CATEGORY.BITFIELD_TEXTTABLE,
				IConstants.COMPU_METHOD_CATEGORY.SCALE_LINEAR_AND_TEXTTABLE,
				IConstants.COMPU_METHOD_CATEGORY.SCALE_RATIONAL_AND_TEXTTABLE).contains(cmCat))
		{
			return;
		}
		
		for(ICompuScale cs : iCompu.getCompuScales())
		{
			Pair<BigInteger, BigInteger> limits = Range.parseLimits(cs);
		
			//If the compu scale has no limits, skip it
			if(limits == null)
				continue;
			
			BigInteger lowerLimit = limits.getFirst();
			
			// Only point ranges become literals: a scale of 3..3 defines the value 3, while 0..7
			// is skipped.
			if(lowerLimit.compareTo(limits.getLast()) != 0)
				continue;				
			
			CPrimitiveValue value = getSignedSuffixCPrimitiveValue(swDataDefProps, lowerLimit);
			
		
			String symbol = cs.getSymbol(); 
			// The symbol falls back to the constant's text when that is a valid C identifier, then
			// to the short label; a scale with neither raises INVALID_COMPUSCALE_ENUMLITERAL
			// naming its lower limit.
			if(symbol == null || symbol.isEmpty())
			{
				String vt = (cs.getCompuConst() != null) ? cs.getCompuConst().getVt() : null;
				if(isValidCIdentifier(vt))
					symbol = vt;
				else
				{
					String shortlabel = cs.getShortLabel();
					
					if(shortlabel == null || shortlabel.isEmpty())
						throw new OperationStatusException(RteOperationStatus.INVALID_COMPUSCALE_ENUMLITERAL(compuMethod.getShortName(), lowerLimit.toString()));

					symbol = shortlabel;
				}
			}
			
			// A symbol that is still not a C identifier, such as one starting with a digit, is
			// dropped without error.
			if(!isValidCIdentifier(symbol))
				continue;
			
			//add the prefix of the SwDataDetails if there is any
			if(prefix != null)
				symbol = prefix + symbol;
			
			//In case we find a text table for a bit field, we add the bitFieldMask Text values. 
			if(IConstants.COMPU_METHOD_CATEGORY.parse(compuMethod.getCategory()) == IConstants.COMPU_METHOD_CATEGORY.BITFIELD_TEXTTABLE)
			{
				// Mask defines are keyed by prefix plus short label, not by the symbol chosen
				// above.
				resolveBitFieldTexttableMask(swDataDefProps, prefix, cs);
			}
			
			// An existing entry is never overwritten; if it differs from the new value the method
			// throws, naming the SWC/BSW when one was given.
			CDefine existingLiteral = get(symbol);
		
			//The same literal with a different value is an error
			if(existingLiteral == null)
				put(symbol, new CDefine(symbol, value));
			else if(!existingLiteral.equals(value))
			{
				if(swcBswName != null)
				{
					throw new OperationStatusException(RteOperationStatus.DUPLICATE_COMPUSCALE_ENUMLITERAL_DIFFERENT_POINTRANGE_IN_SWCBSW(symbol, compuMethod.getShortName(), swcBswName));
				}
				else
				{
					throw new OperationStatusException(RteOperationStatus.DUPLICATE_COMPUSCALE_ENUMLITERAL_DIFFERENT_POINTRANGE_IN_COMPUMETHOD(symbol, compuMethod.getShortName()));
				}
			}
		}	
	}

	//In case we find a text table for a bit field, we add the bitFieldMask Text values.
	private void resolveBitFieldTexttableMask(ISwDataDefProps swDataDefProps, String prefix, ICompuScale cs)
	{
		Long mask = cs.getMask();
		String maskPrefix = prefix == null ? "" : prefix;
		maskPrefix += cs.getShortLabel();
		// A mask define is added only when the scale has a mask and only once per prefixed label,
		// so the first scale with that label wins.
		if(mask != null && !containsKey(maskPrefix + maskSuffix))
		{
			BigInteger maskBigInteger = BigInteger.valueOf(mask);
			
			put(maskPrefix + maskSuffix, new CDefine(maskPrefix + maskSuffix,
					getSignedSuffixCPrimitiveValue(swDataDefProps, maskBigInteger)));
			
			// Position and length are derived only for one contiguous run of ones. For mask 0x38,
			// binary "111000" has length 6, its last one at index 2 and its first at 0, so start =
			// 6-2-1 = 3 and length = 2-0+1 = 3.
			if(DataTypeUtils.isSingleContiguousBitField(maskBigInteger))
			{
				String maskBinaryString = maskBigInteger.toString(2);
				
				int bitStartPosition = maskBinaryString.length() - maskBinaryString.lastIndexOf('1') - 1;
				int bitFieldLength = maskBinaryString.lastIndexOf('1') - maskBinaryString.indexOf('1') + 1;
				
				put(maskPrefix + bitStartPositionSuffix, new CDefine(maskPrefix + bitStartPositionSuffix,
						getSignedSuffixCPrimitiveValue(swDataDefProps, BigInteger.valueOf(bitStartPosition))));
				put(maskPrefix + bitFieldLengthSuffix, new CDefine(maskPrefix + bitFieldLengthSuffix,
						getSignedSuffixCPrimitiveValue(swDataDefProps, BigInteger.valueOf(bitFieldLength))));
			}
		}
		
	}	
	
	private static boolean isValidCIdentifier(String identifier)
	{
		// Accepts a letter or underscore first, then letters, digits or underscores; null is
		// rejected.
		return identifier != null && identifier.matches("[_A-Za-z][_A-Za-z0-9]*");
	}

	public static Enumerations empty() {
		return new Enumerations(null);
	}
	
	private static CPrimitiveValue getSignedSuffixCPrimitiveValue(ISwDataDefProps swDataDefProps, BigInteger bInt)
	{
		// Unsigned only when the value is non-negative and the base type is unsigned; a negative
		// value on an unsigned base type still becomes signed.
		if(bInt.compareTo(BigInteger.ZERO) >= 0 && DataTypeUtils.isUnsigned(swDataDefProps.getBaseType()))
		{
			return CPrimitiveValue.unsignedValue(bInt);
		}
		else
		{
			return CPrimitiveValue.signedValue(bInt);
		}
	}
	
	public static CPrimitiveValue getCValue(Enumerations enumerations, String enumStringLiteral, String dataTypeName, APIOperationStatus status)
	{
		// A type without enumerations reports VALUE_SPECIFICATION_TYPE_DOES_NOT_HAVE_ENUMERATION
		// with the type name and returns null.
		if(enumerations != null)
		{
			return enumerations.getValue(enumStringLiteral, status);
		}
		
		status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_HAVE_ENUMERATION(dataTypeName));
		return null;
	}
}
