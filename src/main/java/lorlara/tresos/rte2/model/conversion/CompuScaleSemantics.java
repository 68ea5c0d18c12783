/*
 * Turns a CompuMethod into one or more linear conversions of the form physical = offset + lsb *
 * internal, each with a unit and a validity interval. The from factories dispatch on the method
 * category. LINEAR takes the first scale, inverted when only a phys-to-internal direction exists.
 * The texttable categories ask an R-side variable data instance for its
 * DataPrototypeTexttableMapping and turn each mapped scale into a constant semantics with lsb
 * zero. IDENTICAL and the remaining paths fall back to a pure unit semantics. Instances are not
 * changed after construction, and getInverse derives the reverse conversion.
 */
package lorlara.tresos.rte2.model.conversion;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.BigFractory;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuMethod;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuNominatorDenominator;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuRationalCoeffs;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuScale;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units.IUnit;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ITextTableMapping;

import eb.tresos.swcutils.api.asr40.IConstants;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.math3.fraction.BigFraction;

/**
 * Linear semantics of a CompuScale: an offset and an lsb (slope), together with
 * the unit and the interval the scale is valid for.
 */
public class CompuScaleSemantics {

	/**
	 * Identity conversion (offset 0, lsb 1) with no unit and an unbounded interval; returned for
	 * an IDENTICAL CompuMethod when no unit is known.
	 */
	public static final CompuScaleSemantics DEFAULT = new CompuScaleSemantics(
			BigFraction.ZERO, BigFraction.ONE, null, FormulaInterval.DEFAULT_UNBOUNDED_INTERVAL);

	private final BigFraction m_offset;
	private final BigFraction m_lsb;
	private final IUnit m_unit;
	private final FormulaInterval m_interval;
	/**
	 * Both flags are set only by the constructor; getInverse and the four-argument constructor
	 * leave them false, and equals and hashCode ignore them.
	 */
	private boolean m_isUsedForTexttable = false;
	private boolean m_isSourceSemantics = false;


	/**
	 * Returns the {@link CompuScaleSemantics}s of the CompuMethod of the given
	 * DataDefProps. For a texttable CompuMethod several semantics may be returned.
	 * Returns an empty collection, if the DataDefProps are null.
	 *
	 * @param swDataDefProps the data definition properties
	 * @param abstractVariableDataInstance the variable data instance providing a texttable mapping
	 * @param isForSource whether the semantics are computed for the source side
	 * @return the semantics
	 */
	public static Collection<CompuScaleSemantics> from(
			final ISwDataDefProps swDataDefProps,
			AbstractVariableDataInstance<?> abstractVariableDataInstance,
			boolean isForSource) {

		// The DataDefProps unit is passed as the override unit, so it takes precedence over the
		// CompuMethod's own unit.
		if (swDataDefProps != null)
			return from(
					swDataDefProps.getCompuMethod(),
					swDataDefProps.getUnit(),
					abstractVariableDataInstance,
					isForSource
				);
		return Collections.emptyList();
	}


	/**
	 * Without a variable data instance no texttable mapping is found and isForSource is false, so
	 * a plain TEXTTABLE method falls back to the unit semantics and SCALE_LINEAR_AND_TEXTTABLE
	 * keeps only its linear part.
	 */
	public static Collection<CompuScaleSemantics> from(final ISwDataDefProps swDataDefProps) {
		if (swDataDefProps != null) return
			from(
				swDataDefProps.getCompuMethod(),
				swDataDefProps.getUnit(),
				null
			);

		return Collections.emptyList();
	}

	public static Collection<CompuScaleSemantics> from(final ICompuMethod compuMethod, IUnit overrideUnit,
			RVariableDataInstance rVariableDataInstance) {
		return from(compuMethod, overrideUnit, rVariableDataInstance, false);
	}


	private static Collection<CompuScaleSemantics> from(
			final ICompuMethod compuMethod,
			IUnit overrideUnit,
			AbstractVariableDataInstance<?> abstractVariableDataInstance,
			final boolean isForSource
		) {
			IUnit unit = overrideUnit;

			if (null != compuMethod) {
				// The CompuMethod unit is used only when the caller supplied no override.
				if (unit == null) unit = compuMethod.getUnit();

				final IConstants.COMPU_METHOD_CATEGORY category = IConstants.COMPU_METHOD_CATEGORY.parse(compuMethod.getCategory());

				if (IConstants.COMPU_METHOD_CATEGORY.LINEAR.equals(category)) {
					final ArrayList<CompuScaleSemantics> semanticsForLinear = new ArrayList<CompuScaleSemantics>();
					// LINEAR uses only the first scale; if neither direction has a scale, control
					// falls through to the unit fallback at the end.
					if ( (null != compuMethod.getCompuInternalToPhys()) && (compuMethod.getCompuInternalToPhys().getCompuScales().size() > 0)) {
						semanticsForLinear.add(from(compuMethod.getCompuInternalToPhys().getCompuScales().iterator().next(), unit));
						return semanticsForLinear;
					} else if ( (null != compuMethod.getCompuPhysToInternal()) && (compuMethod.getCompuPhysToInternal().getCompuScales().size() > 0)) {
						/* REMARK
						 * Phys -> Internal
						 * must be interpreted as
						 * Internal -> Phys
						 */
						semanticsForLinear.add(
								from(
										compuMethod.getCompuPhysToInternal().getCompuScales().iterator().next(),
										unit
									).getInverse()
								);
						return semanticsForLinear;
					}
				} else if (IConstants.COMPU_METHOD_CATEGORY.SCALE_LINEAR.equals(category)) {
					// SCALE_LINEAR yields no semantics here; its scales are evaluated only as part
					// of SCALE_LINEAR_AND_TEXTTABLE.
					return Collections.emptyList();
				} else if (IConstants.COMPU_METHOD_CATEGORY.TEXTTABLE.equals(category)) {
					final Collection<CompuScaleSemantics> semanticsForTexttable =
							getSemanticsForTexttable(compuMethod, abstractVariableDataInstance, isForSource, unit);
					// A null result means no texttable mapping applied, so the unit fallback below
					// is used instead.
					if (semanticsForTexttable != null)
						return semanticsForTexttable;

				} else if (IConstants.COMPU_METHOD_CATEGORY.SCALE_LINEAR_AND_TEXTTABLE.equals(category)) {

					// Linear ranges come first, then the texttable values; either part may be null
					// and is then skipped, so this result can be empty but is never null.
					final Collection<CompuScaleSemantics> allSemantics = new ArrayList<CompuScaleSemantics>();

					final Collection<CompuScaleSemantics> semanticsForScaleLinear = getSemanticsForScaleLinear(compuMethod, unit);
					final Collection<CompuScaleSemantics> semanticsForTexttable =
							getSemanticsForTexttable(compuMethod, abstractVariableDataInstance, isForSource, unit);

					if (semanticsForScaleLinear != null)
						allSemantics.addAll(semanticsForScaleLinear);
					if (semanticsForTexttable != null)
						allSemantics.addAll(semanticsForTexttable);

					return allSemantics;
				} else if (IConstants.COMPU_METHOD_CATEGORY.IDENTICAL.equals(category)) {
					// IDENTICAL always yields exactly one element: an identity in the unit, or
					// DEFAULT when no unit is known.
					return (unit != null ? Collections.singleton(from(unit)) : Collections.singleton(DEFAULT));
				}
			}

			// Reached without a CompuMethod, for categories not handled above, or when a LINEAR or
			// TEXTTABLE branch found nothing; from(unit) is null when there is no unit.
			return (GeneralHelpers.nullSafeSingleton(from(unit)));
		}


	/**
	 * Builds one constant semantics per mapped scale. For every texttable mapping that is not an
	 * identical mapping, each scale's lower limit is looked up in the mapping's value pairs. The
	 * found value becomes the offset with lsb zero, so every input in the scale interval converts
	 * to that value. For example, a scale with lower limit 3 and a FIRSTTOSECOND pair (3, 7) gives
	 * offset 7. Returns a possibly empty list when a mapping exists, and null otherwise.
	 */
	private static Collection<CompuScaleSemantics> getSemanticsForTexttable(
			final ICompuMethod compuMethod,
			final AbstractVariableDataInstance<?> abstractVariableDataInstance,
			final boolean isForSource,
			final IUnit unit)
			{

		final Collection<CompuScaleSemantics> allSemantics = new ArrayList<CompuScaleSemantics>();

		if ((null != compuMethod.getCompuInternalToPhys()) || (null != compuMethod.getCompuPhysToInternal())) {

			DataPrototypeTexttableMapping dataPrototypeTexttableMapping = null;

			// Only an R-side instance carries a mapping; a P-side or null instance leaves it null.
			if (abstractVariableDataInstance instanceof RVariableDataInstance) {
				dataPrototypeTexttableMapping = ((RVariableDataInstance)abstractVariableDataInstance)
						.getDataPrototypeTexttableMapping();
			}

			if (null != dataPrototypeTexttableMapping && null != dataPrototypeTexttableMapping.getTexttableMappings()) {
				for (ITextTableMapping textTableMapping : dataPrototypeTexttableMapping
						.getTexttableMappings()) {
					if (!textTableMapping.getIdenticalMapping()) {
						// Internal-to-phys scales are preferred; phys-to-internal scales are read
						// only when the former are absent, and unlike the LINEAR case they are not
						// inverted.
						if (null != compuMethod.getCompuInternalToPhys()) {
							for (final ICompuScale compuScale : compuMethod
									.getCompuInternalToPhys().getCompuScales()) {
								final Numerical convertedValue = DataPrototypeTexttableMapping
										.getConvertedValueFromTexttableMapping(
												compuScale, textTableMapping, isForSource);

								if (null != convertedValue) {
									final CompuScaleSemantics compuScaleSemantics =
											new CompuScaleSemantics(
													BigFractory.bf(convertedValue.doubleValue()),
													BigFraction.ZERO,
													unit,
													FormulaInterval.createInterval(compuScale),
													true,
													isForSource);
									allSemantics.add(compuScaleSemantics);
								}
							}
						} else if (null != compuMethod.getCompuPhysToInternal()) {
							for (final ICompuScale compuScale : compuMethod
									.getCompuPhysToInternal().getCompuScales()) {
								final Numerical convertedValue = DataPrototypeTexttableMapping
										.getConvertedValueFromTexttableMapping(
												compuScale, textTableMapping, isForSource);

								if (null != convertedValue) {
									final CompuScaleSemantics compuScaleSemantics =
											new CompuScaleSemantics(
													BigFractory.bf(convertedValue.doubleValue()),
													BigFraction.ZERO,
													unit,
													FormulaInterval.createInterval(compuScale),
													true,
													isForSource);
									allSemantics.add(compuScaleSemantics);
								}
							}
						}
					}
				}
				return allSemantics;
			}
		}
		// Reached only when no mapping applies, so nothing has been added and this returns null,
		// letting the caller fall back.
		return (allSemantics.isEmpty() ? null : allSemantics);
	}


	/**
	 * Collects a linear semantics for each scale whose interval is a real range, skipping
	 * point-range intervals. Phys-to-internal scales are inverted, as in the LINEAR case. Returns
	 * a possibly empty list whenever one direction exists, and null only when the CompuMethod has
	 * neither.
	 */
	private static Collection<CompuScaleSemantics> getSemanticsForScaleLinear(final ICompuMethod compuMethod, final IUnit unit) {

		final Collection<CompuScaleSemantics> allSemantics = new ArrayList<CompuScaleSemantics>();

		if (null != compuMethod.getCompuInternalToPhys()) {
			for (final ICompuScale compuScale : compuMethod.getCompuInternalToPhys().getCompuScales()) {
				if ( ! FormulaInterval.createInterval(compuScale).isPointRangeInterval()) {
					// from can return null here when the scale has no numerator coefficients and
					// no unit is known.
					final CompuScaleSemantics semantics = from(compuScale, unit);
					GeneralHelpers.nullSafeAdd(allSemantics, semantics);
				}
			} return allSemantics;
		} else if (null != compuMethod.getCompuPhysToInternal()) {
			for (final ICompuScale compuScale : compuMethod.getCompuPhysToInternal().getCompuScales()) {
				if ( ! FormulaInterval.createInterval(compuScale).isPointRangeInterval()) {
					final CompuScaleSemantics semantics = from(compuScale, unit);
					if (null != semantics) {
						/* REMARK
						 * Phys -> Internal
						 * must be interpreted as
						 * Internal -> Phys
						 */
						allSemantics.add(semantics.getInverse());
					}
				}
			} return allSemantics;
		}

		return (allSemantics.isEmpty() ? null : allSemantics);
	}

	/**
	 * Reads the rational coefficients as (v0 + v1 * x) / d0. The first numerator coefficient over
	 * the first denominator coefficient is the offset, and the second over the same denominator is
	 * the lsb. Example: numerator (10, 0.5) and denominator (2) give offset 5 and lsb 0.25.
	 * Further coefficients are ignored. Values pass through double before becoming fractions. A
	 * scale without numerator coefficients falls back to from(unit), which may be null.
	 */
	public static CompuScaleSemantics from(final ICompuScale compuScale, final IUnit unit) {

		BigFraction offsetNumerator;
		BigFraction lsbNumerator;
		double denominator;

		if (null != compuScale) {
			final ICompuRationalCoeffs compuRationalCoeffs = compuScale.getCompuRationalCoeffs();
			if (null != compuRationalCoeffs) {
				final ICompuNominatorDenominator numerator = compuRationalCoeffs.getCompuNumerator();
				if ((null != numerator) && (numerator.getVs().size() > 0)) {

					/*
					 * const = offset
					 */
					offsetNumerator = BigFractory.bf( ((Numerical) numerator.getVs().get(0)).doubleValue() );

					/*
					 * Now go on with slope, but handle it as an optional attribute.
					 */
					if (numerator.getVs().size() > 1) {
						// the second coefficient is the factor of the first power, i.e. the slope.
						lsbNumerator = BigFractory.bf( ((Numerical) numerator.getVs().get(1)).doubleValue() );
					} else {
						// A numerator with only a constant gives lsb zero, i.e. a conversion to a
						// fixed value.
						lsbNumerator = BigFraction.ZERO;
					}


					final ICompuNominatorDenominator den = compuRationalCoeffs.getCompuDenominator();
					if ((null != den) && (den.getVs().size() > 0)) {

						denominator = ((Numerical) den.getVs().get(0)).doubleValue();

						// A zero or missing denominator is treated as 1, since BigFraction.divide
						// by zero would throw.
						if (denominator == 0.0)
							denominator = 1.0;
					} else
						denominator = 1.0;

					BigFraction singleDenominator = BigFractory.bf(denominator);

					return new CompuScaleSemantics(
							offsetNumerator.divide(singleDenominator),
							lsbNumerator.divide(singleDenominator),
							unit,
							FormulaInterval.createInterval(compuScale)
						);

				}
			}
		}
		return (from(unit));
	}

	/**
	 * Identity conversion in the given unit with an unbounded interval; returns null when there is
	 * no unit.
	 */
	public static CompuScaleSemantics from(final IUnit unit) {

		if (unit != null) {
			return (new CompuScaleSemantics(
					BigFraction.ZERO,
					BigFraction.ONE,
					unit,
					FormulaInterval.DEFAULT_UNBOUNDED_INTERVAL
				));
		}
		return null;
	}

	private CompuScaleSemantics(final BigFraction offset, final BigFraction lsb, final IUnit unit, final FormulaInterval interval) {
		this(offset, lsb, unit, interval, false, false);
	}

	private CompuScaleSemantics(final BigFraction offset, final BigFraction lsb, final IUnit unit, final FormulaInterval interval, final boolean isUsedForTexttable, final boolean isForSource) {

		// offset and lsb must be non-null because equals, hashCode and getInverse dereference
		// them; unit and interval are not checked.
		Assert.assertNotNull("offset", offset);
		Assert.assertNotNull("lsb", lsb);

		m_offset = offset;
		m_lsb = lsb;
		m_unit = unit;
		m_interval = interval;
		m_isUsedForTexttable = isUsedForTexttable;
		m_isSourceSemantics = isForSource;
	}

	public BigFraction getOffset() {
		return m_offset;
	}

	public BigFraction getLsb() {
		return m_lsb;
	}

	/**
	 * Solves y = offset + lsb * x for x, giving x = -offset/lsb + (1/lsb) * y. Example: offset 5
	 * and lsb 0.25 give offset -20 and lsb 4. A zero lsb cannot be inverted, so the result is the
	 * negated offset with lsb zero. The interval is mapped using the original offset and lsb. The
	 * unit is kept, and the texttable and source flags are reset to false.
	 */
	public CompuScaleSemantics getInverse() {

		BigFraction offset;
		BigFraction invLsb;
		if (BigFraction.ZERO.equals(this.m_lsb)) {
			offset = this.m_offset.multiply(-1);
			invLsb = BigFraction.ZERO;
		} else {
			offset = this.m_offset.divide(this.m_lsb).multiply(-1);
			invLsb = this.m_lsb.reciprocal();
		}
		return (new CompuScaleSemantics(
				offset,
				invLsb,
				m_unit,
				m_interval.getInverseInterval(this.m_offset, this.m_lsb)
			));
	}

	public IUnit getUnit() {
		return m_unit;
	}

	public FormulaInterval getInterval() {
		return m_interval;
	}

	/**
	 * Returns true, if this semantics instance represents a texttable.
	 * Returns false if this semantics represents a compu method.
	 *
	 * @return a boolean
	 */
	public boolean isUsedForTexttableConversion() {
		return m_isUsedForTexttable;
	}


	@Override
	public int hashCode() {
		// Uses the same fields as equals; equal unit references have equal hash codes, so this
		// matches the identity comparison there.
		int result = 7 * m_lsb.hashCode() + m_offset.hashCode() + m_interval.hashCode();
		if (m_unit != null) {
			result += m_unit.hashCode();
		}
		return result;
	}


	@Override
	public boolean equals(Object o) {

		if (this == o)
			return true;
		// The texttable and source flags take no part, so a texttable entry equals a linear one
		// with the same offset, lsb, unit and interval.
		if (o instanceof CompuScaleSemantics) {

			CompuScaleSemantics cTypeSemantics = (CompuScaleSemantics) o;
			if ( ! m_lsb.equals(cTypeSemantics.m_lsb))
				return false;
			if ( ! m_offset.equals(cTypeSemantics.m_offset))
				return false;
			// Units are compared by reference, not by equals.
			if (m_unit != cTypeSemantics.m_unit)
				return false;
			if ( ! m_interval.equals(cTypeSemantics.m_interval))
				return false;

			return true;
		}

		return false;
	}


	@Override
	public String toString() {
		return (
			"CompuScaleSemantics: \t"
			+ "hash " + hashCode()
			+ "\t lsb " + getLsb()
			+ "\t offset " + getOffset()
			+ "\t unit " + (getUnit() != null ? getUnit().getShortName() : "--")
			+ "\t interval " + getInterval()
			+ "\t used for texttable conversion: " + m_isUsedForTexttable
			+ "\t represents source semantics: " + m_isSourceSemantics
			);
	}


	public boolean isSourceSemantics() {
		return (m_isSourceSemantics);
	}

}
