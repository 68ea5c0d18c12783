/*
 * Links a provide-side and a require-side variable data instance through a set of texttable
 * mappings, registers itself on both, and generates C statements that copy bitfield bits from
 * source to destination. The constructor picks the first mapping whose direction fits the order of
 * the pair. When that mapping is identical, it derives a source mask, a destination mask and a
 * shift from the mask positions. assign and assignBitfield then mask, shift and cast the source
 * value. getConvertedValueFromTexttableMapping looks up mapped values for CompuScaleSemantics.
 */
package lorlara.tresos.rte2.model.conversion;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuScale;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ITextTableMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ITextTableValuePair;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.MappingDirectionEnum;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Set;

public class DataPrototypeTexttableMapping
{
	/**
	 * Both masks stay null unless the chosen mapping is identical; assign and assignBitfield
	 * dereference them, so they need that case.
	 */
	private CPrimitiveValue m_srcMask;
	private CPrimitiveValue m_dstMask;
	/**
	 * Positive values mean a right shift; negative values mean a left shift by the magnitude.
	 */
	private int m_bitShiftRight;

	/**
	 * The whole set given to the constructor, stored only when a mapping with a fitting direction
	 * is found and null otherwise.
	 */
	private Set<? extends ITextTableMapping> m_texttableMappings;


    /**
     * The source is always the P side: for a (P, R) pair the first mask is the source, and for an
     * (R, P) pair the masks are swapped. The loop stops after the first mapping with a matching
     * direction. For any other combination of instance types, or when no direction matches,
     * nothing is stored or registered.
     */
    public DataPrototypeTexttableMapping(
    		final Set<? extends ITextTableMapping> texttableMappings,
			AbstractVariableDataInstance<?> first,
			AbstractVariableDataInstance<?> second) {

        for (ITextTableMapping textTableMapping : texttableMappings) {

        	// Take the TexttableMapping from the P-VDI to the R-VDI
        	if (first instanceof PVariableDataInstance && second instanceof RVariableDataInstance) {

        		if (MappingDirectionEnum.BIDIRECTIONAL == textTableMapping.getMappingDirection() ||
        			MappingDirectionEnum.FIRSTTOSECOND == textTableMapping.getMappingDirection()) {

        			m_texttableMappings = texttableMappings;
	        		((PVariableDataInstance)first).addDataPrototypeTexttableMapping((RVariableDataInstance)second, this);
	        		((RVariableDataInstance)second).setDataPrototypeTexttableMapping(this);

	        		// Masks and shift come only from this one mapping, even though the full set is
	        		// stored.
	        		if (textTableMapping.getIdenticalMapping())
	        			calculcateBitShift(
	        					textTableMapping.getBitfieldTextTableMaskFirst(),
	        					textTableMapping.getBitfieldTextTableMaskSecond());

	        		break;
        		}
        	} else
        		// First is the R-VDI and second the P-VDI: take the mapping in the opposite direction
    		if (first instanceof RVariableDataInstance && second instanceof PVariableDataInstance) {
        		if (MappingDirectionEnum.BIDIRECTIONAL == textTableMapping.getMappingDirection() ||
            		MappingDirectionEnum.SECONDTOFIRST == textTableMapping.getMappingDirection()) {

        			m_texttableMappings = texttableMappings;
	        		((RVariableDataInstance)first).setDataPrototypeTexttableMapping(this);
	        		((PVariableDataInstance)second).addDataPrototypeTexttableMapping((RVariableDataInstance)first, this);

	        		if (textTableMapping.getIdenticalMapping())
	        			calculcateBitShift(
	        					textTableMapping.getBitfieldTextTableMaskSecond(),
	        					textTableMapping.getBitfieldTextTableMaskFirst());

	        		break;
        		}
        	}
        }
    }


	private void calculcateBitShift(final long srcMaskValue, final long dstMaskValue) {

		// Instead of creating an mask from src to dst, we can apply the mask to the src datatype.
		m_srcMask = CPrimitiveValue.signedValue(srcMaskValue);

		// The dst mask is only applied to the dst datatype during assignment left hand side.
		m_dstMask = CPrimitiveValue.signedValue(dstMaskValue);

		// Compares the position of the highest set bit in each mask. Example: source 0xF0 (56
		// leading zeros) and destination 0x0F (60) give 4, a right shift by 4; swapping them gives
		// -4, a left shift.
		m_bitShiftRight = Long.numberOfLeadingZeros(dstMaskValue) - Long.numberOfLeadingZeros(srcMaskValue);
	}


	/**
	 * Overwrites the whole destination with the masked and shifted source; destination bits
	 * outside the mask are not preserved.
	 */
	public CStatements assign(CPrimitiveVariable dstVariable, CPrimitiveVariable srcVariable) {

		CStatements statements = new CStatements();

		ICPrimitive shift = applyMaskToSrcVariable(srcVariable);

		statements.appendsn(dstVariable.assignValue(shift.castTo(dstVariable.getDataType())));
		return statements;
	}


	/**
	 * Changes only the destination mask bits: first dst &= ~dstMask clears them, then the shifted
	 * source is ORed in. The clearing must come first, or old bits would survive the OR.
	 */
	public CStatements assignBitfield(CPrimitiveVariable dstVariable, CPrimitiveVariable srcVariable) {

		CStatements statements = new CStatements();

		// Only the bits for the dst mask should be reset, so apply the bit not operator
		statements.appendsn(dstVariable
				.assignByBitAnd(m_dstMask.castTo(dstVariable.getDataType()).bitNot().castTo(dstVariable.getDataType())));

		// Apply bitwise or to value pair
		ICPrimitive shift = applyMaskToSrcVariable(srcVariable);
		statements.appendsn(dstVariable.assignByBitOr(shift.castTo(dstVariable.getDataType())));

		return statements;
	}


	private ICPrimitive applyMaskToSrcVariable(CPrimitiveVariable srcVariable) {

		// Only the bits of the src mask should be kept, so apply the bit and operator
		ICPrimitive applyMaskToSrcVariable = srcVariable.bitAnd(m_srcMask.castTo(srcVariable.getDataType()));

		ICPrimitive shift;
		// shift the mask to the dst position
		if (m_bitShiftRight == 0) {
			shift = applyMaskToSrcVariable;
		} else if (m_bitShiftRight > 0) {
			shift = applyMaskToSrcVariable.bitShiftRight(CPrimitiveValue.signedValue(m_bitShiftRight));
		} else {
			shift = applyMaskToSrcVariable.bitShiftLeft(CPrimitiveValue.signedValue(-m_bitShiftRight));
		}
		return shift;
	}


	/**
	 * Only the masks and the shift take part, matching equals. The stored texttable mappings are
	 * ignored, so two instances without a bitfield mapping compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result + m_bitShiftRight;
		result = prime * result + ((m_dstMask == null) ? 0 : m_dstMask.hashCode());
		result = prime * result + ((m_srcMask == null) ? 0 : m_srcMask.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
            return true;
		}

        if (obj == null) {
            return false;
		}

        if (getClass() != obj.getClass()) {
        	return false;
		}

        DataPrototypeTexttableMapping other = (DataPrototypeTexttableMapping) obj;

        if (m_bitShiftRight != other.m_bitShiftRight) {
        	return false;
		}

        if (!GeneralHelpers.nullSafeEquals(m_dstMask, other.m_dstMask)) {
        	return false;
		}

        if (!GeneralHelpers.nullSafeEquals(m_srcMask, other.m_srcMask)) {
        	return false;
		}

        return true;
	}

	public Set<? extends ITextTableMapping> getTexttableMappings() {
		return (m_texttableMappings);
	}


	/**
	 * Looks up the value the texttable mapping assigns to the lower limit of the compu scale.
	 *
	 * @param compuScale
	 * @param textTableMapping
	 * @param isForSource direction used for a bidirectional mapping
	 * @return the mapped value, or null if none is found
	 */
	protected static Numerical getConvertedValueFromTexttableMapping(
			final ICompuScale compuScale,
			final ITextTableMapping textTableMapping,
			final boolean isForSource
		) {

		// Only the scale's lower limit is looked up, so a scale spanning a range maps by its start
		// value.
		final Set<? extends ITextTableValuePair> valuePairs = textTableMapping.getValuePairs();


		final Numerical value = Numerical.valueOf(compuScale.getLowerLimit());
		Numerical convertedValue = null;

		// A fixed direction ignores isForSource; for BIDIRECTIONAL, true matches on first values.
		// Example: with pair (3, 7) and lower limit 3, FIRSTTOSECOND yields 7, while SECONDTOFIRST
		// finds no match unless some pair has 3 as its second value.
		switch (textTableMapping.getMappingDirection()) {

			case FIRSTTOSECOND:
				convertedValue = getCorrespondingValue(value, valuePairs, true);
				break;

			case SECONDTOFIRST:
				convertedValue = getCorrespondingValue(value, valuePairs, false);
				break;

			case BIDIRECTIONAL :
				convertedValue = getCorrespondingValue(value, valuePairs, isForSource);
				break;

			// Any other direction yields null.
			default:
				break;
		}

		return (convertedValue);
	}


	/**
	 * Returns the partner of the first pair, in the set's iteration order, whose value on the
	 * chosen side equals value, or null if none matches. When isFirst is true, first values are
	 * matched and the second value is returned.
	 */
	private static Numerical getCorrespondingValue(
			final Numerical value,
			final Set<? extends ITextTableValuePair> valuePairs,
			final boolean isFirst) {

		Numerical foundValue = null;

		for (ITextTableValuePair pair : valuePairs) {
			if (isFirst) {
				if (pair.getFirstValue().equals(value)) {
					foundValue = pair.getSecondValue();
					break;
				}
			} else {
				if (pair.getSecondValue().equals(value)) {
					foundValue = pair.getFirstValue();
					break;
				}
			}
		}

		return (foundValue);
	}
}
