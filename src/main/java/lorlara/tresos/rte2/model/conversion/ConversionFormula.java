/*
 * Builds and applies a linear value conversion between two primitive implementation data types.
 * Static factories gather compu-scale semantics for each side from application data types, from
 * SwDataDefProps or from a signal's network representation. The private constructor pairs every
 * source semantic with every target semantic and stores each resulting ConversionData (multiplier,
 * offset, optional unit factor and offset) under both semantics in a shared map. A factory returns
 * null unless some pair changes the value. The generate methods then look semantics up in that map
 * by semantic and variable data instance and append C assignments of the form target = (source *
 * num / den) ± offset, guarded by range checks for bounded intervals, while convert applies the
 * same arithmetic to a BigDecimal.
 */
package lorlara.tresos.rte2.model.conversion;

import static lorlara.tresos.rte2.cobjects.BigFractory.bf;
import static lorlara.tresos.rte2.cobjects.values.CPrimitiveValue.doubleValue;
import static lorlara.tresos.rte2.cobjects.values.CPrimitiveValue.floatValue;
import static lorlara.tresos.rte2.cobjects.values.CPrimitiveValue.signedValue;
import static lorlara.tresos.rte2.cobjects.values.CPrimitiveValue.unsignedValue;
import static lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType.TYPE.FLOAT;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units.IUnit;

import eb.tresos.swcutils.api.asr40.HybridImplementationDataType;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.fraction.BigFraction;

/**
 *	Implements conversion formula from one data type to another. 
 *	Conversion formula is a set of {@link FormulaInterval}s, that specify multiplication coefficient and offset,
 *	based on the source data type value. 
 */
public class ConversionFormula
{
	/**
	 * Type to which converted expressions and texttable constants are cast; its FLOAT kind also
	 * selects float literals in formatSourceValue.
	 */
	private final PrimitiveImplementationDataType m_targetType;
	/**
	 * Not necessarily the declared source: the constructor stores the target type here when the
	 * source is narrower by getSizeOf, so literal formatting follows the wider type.
	 */
	private final PrimitiveImplementationDataType m_sourceType;
	/**
	 * Each kept ConversionData is added under its source semantic and under its target semantic,
	 * so one object sits in two sets; insertion order is kept, and filterSemanticsByVdi returns
	 * the first match in that order.
	 */
	private Map<CompuScaleSemantics, Set<ConversionData>> mapConversionData = new LinkedHashMap<>();

	/**
	 * Coefficients for one source/target semantic pair: the target value is x * multiplicator +
	 * offset, further scaled by the unit factor and shifted by the unit offset when units differ.
	 */
	private class ConversionData
	{

		private final BigFraction multiplicator;
		private final BigFraction offset;
		private final FormulaInterval interval;
		private final boolean isUnitConversionRequired;
		/**
		 * These identity defaults stay in place whenever no unit conversion is required, so
		 * formulas that fold them in reduce to the plain multiplicator and offset.
		 */
		private BigFraction unitConversionFactor = BigFraction.ONE;
		private BigFraction unitConversionOffset = BigFraction.ZERO;
		/**
		 * Part of equality, so the same coefficients for different instances are stored as
		 * separate entries.
		 */
		private AbstractVariableDataInstance<?> variableDataInstance; 

		public ConversionData(CompuScaleSemantics sourceSemantics, CompuScaleSemantics targetSemantics, AbstractVariableDataInstance<?> vdi)
		{
			// A zero target LSB cannot be divided by; the multiplicator becomes zero and the
			// offset is left undivided, so the result is the constant srcOffset - targetOffset.
			if (BigFraction.ZERO.equals(targetSemantics.getLsb()))
			{
				this.multiplicator = BigFraction.ZERO;
				this.offset = sourceSemantics.getOffset().subtract(targetSemantics.getOffset());
			}
			else
			{
				// Example: source LSB 1/2 and offset 10 with target LSB 1/4 and offset 2 give
				// multiplicator 2 and offset (10 - 2) / (1/4) = 32, i.e. target = 2x + 32.
				this.multiplicator = sourceSemantics.getLsb().divide(targetSemantics.getLsb());
				this.offset = sourceSemantics.getOffset().subtract(targetSemantics.getOffset()).divide(targetSemantics.getLsb());	
			}
			
			// The interval is the source side's, whichever semantic the data is later looked up
			// by.
			this.interval = sourceSemantics.getInterval();
			
			IUnit srcUnit = sourceSemantics.getUnit();
			IUnit targetUnit = targetSemantics.getUnit();
			this.isUnitConversionRequired = checkIfUnitConversionIsRequired(srcUnit, targetUnit); 
			if (isUnitConversionRequired)
			{
				allocateUnitConversionCoeffs(srcUnit, targetUnit);
			}
			this.variableDataInstance = vdi;
		}
		
		/**
		 * Hashes the same seven fields that equals compares, so data equal field by field
		 * collapses to one entry in a set of mapConversionData.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + interval.hashCode();
			result = prime * result + (isUnitConversionRequired ? 1231 : 1237);
			result = prime * result + multiplicator.hashCode();
			result = prime * result + offset.hashCode();
			result = prime * result + unitConversionFactor.hashCode();
			result = prime * result + unitConversionOffset.hashCode();
			result = prime * result + ((variableDataInstance == null) ? 0 : variableDataInstance.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (!(obj instanceof ConversionData))
				return false;
			ConversionData other = (ConversionData) obj;
			if (!GeneralHelpers.nullSafeEquals(this.interval, other.interval))
				return false;
			if (this.isUnitConversionRequired != other.isUnitConversionRequired)
				return false;
			if (!GeneralHelpers.nullSafeEquals(this.multiplicator, other.multiplicator))
				return false;
			if (!GeneralHelpers.nullSafeEquals(this.offset, other.offset))
				return false;
			if (!GeneralHelpers.nullSafeEquals(this.unitConversionFactor, other.unitConversionFactor))
				return false;
			if (!GeneralHelpers.nullSafeEquals(this.unitConversionOffset, other.unitConversionOffset))
				return false;
			if (!GeneralHelpers.nullSafeEquals(this.variableDataInstance, other.variableDataInstance))
				return false;
			return true;
		}

		public BigFraction getMultiplicator()
		{
			return multiplicator;
		}

		public BigFraction getOffset()
		{
			return offset;
		}

		public BigFraction getUnitConversionFactor()
		{
			return unitConversionFactor;
		}

		public BigFraction getUnitConversionOffset()
		{
			return unitConversionOffset;
		}

		public boolean isUnitConversionRequired()
		{
			return isUnitConversionRequired;
		}

		/**
		 * A missing unit on either side means no unit conversion. Otherwise factors (zero read as
		 * 1) and offsets are compared as exact doubles, so any difference at all switches on the
		 * unit coefficients.
		 */
		private boolean checkIfUnitConversionIsRequired(IUnit srcUnit, IUnit targetUnit)
		{
			if (srcUnit == null || targetUnit == null)
			{
				return false;
			}
			
			return (getFactorSiToUnit(srcUnit) != getFactorSiToUnit(targetUnit))
					|| (srcUnit.getOffsetSiToUnit() != targetUnit.getOffsetSiToUnit());
		}
	
		private void allocateUnitConversionCoeffs(IUnit srcUnit, IUnit targetUnit)
		{
			// Example: a source factor of 1 and a target factor of 1000 give unitConversionFactor
			// 1000; the offset is factor * srcOffset - targetOffset.
			this.unitConversionFactor = bf(getFactorSiToUnit(targetUnit)).divide(bf(getFactorSiToUnit(srcUnit)));
			this.unitConversionOffset = 
					unitConversionFactor.multiply(bf(srcUnit.getOffsetSiToUnit())).subtract(bf(targetUnit.getOffsetSiToUnit()));
		}
		
		public AbstractVariableDataInstance<?> getVariableDataInstance()
		{
			return variableDataInstance;
		}
			
		/**
		 * True when the generated code needs a multiply step: with differing units the combined
		 * factor is used even if the multiplicator alone is 1.
		 */
		public boolean isMultiplyOperationRequired()
		{
			return isUnitConversionRequired() || !getMultiplicator().equals(BigFraction.ONE);
		}
		
		public FormulaInterval getInterval()
		{
			return interval;
		}
		
		/**
		 * Checks all four coefficients against their identity values; isRequired and generate use
		 * this to decide whether a pair changes the value at all.
		 */
		public boolean needsConversion()
		{
			return !multiplicator.equals(BigFraction.ONE) 
				|| !offset.equals(BigFraction.ZERO)
				|| !unitConversionFactor.equals(BigFraction.ONE)
				|| !unitConversionOffset.equals(BigFraction.ZERO);
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("\n\t Interval " + interval);
			sb.append("\n\t Multiplicator = " + multiplicator);
			sb.append("\n\t Offset = " + offset);
			sb.append("\n\t Is unit conversion required =  " + isUnitConversionRequired);
			sb.append("\n\t Unit conversion factor = " + unitConversionFactor);
			sb.append("\n\t Unit conversion offset = " + unitConversionOffset);
			sb.append("\n");
			
			return sb.toString();
		}
	}
		
	/**
	 * Data type conversion factory method without signal
	 * @param source pair of source implementation data type and corresponding application data type
	 * @param target pair of target implementation data type and corresponding application data type
	 * @param vdi Variable Data Instance
	 * @return Conversion formula or <code>null</code> if no conversion required
	 */
	public static ConversionFormula createFromDataTypes(
			IDataTypePair source, 
			IDataTypePair target,
			AbstractVariableDataInstance<?> vdi)
	{
		AbstractApplicationDataType srcAppType = source.getApplDataType();
		AbstractApplicationDataType targetAppType = target.getApplDataType();

		// A missing application type yields no semantics here; create later substitutes DEFAULT or
		// SwDataDefProps-based semantics.
		Collection<CompuScaleSemantics> srcTypeSemantics = 
				srcAppType != null
				? srcAppType.getInternalToPhysSemantics()
				: Collections.emptyList(); 
		Collection<CompuScaleSemantics> targetTypeSemantics = 
				targetAppType != null
				? targetAppType.getInternalToPhysSemantics()
				: Collections.emptyList(); 	

		return create(
				srcTypeSemantics, 
				targetTypeSemantics, 
				source,
				target, 
				vdi,
				null);
	}
		
	/**
	 * Common data type conversion factory method
	 * @param srcTypeSemantics semantics of the source type
	 * @param targetTypeSemantics semantics of the target type
	 * @param source pair of source implementation data type and corresponding application data type
	 * @param target pair of target implementation data type and corresponding application data type
	 * @param vdi Variable Data Instance 
	 * @param signal signal or <code>null</code>
	 * @return Conversion formula or <code>null</code> if no conversion required
	 */
	private static ConversionFormula create(
		Collection<CompuScaleSemantics> srcTypeSemantics, 
		Collection<CompuScaleSemantics> targetTypeSemantics, 
		IDataTypePair source,
		IDataTypePair target, 
		AbstractVariableDataInstance<?> vdi,
		AbstractComSignal signal)
	{
		// Only primitive implementation types are handled; any other data type on either side gets
		// no formula.
		if (!(source.getDataType() instanceof PrimitiveImplementationDataType) ||
			!(target.getDataType() instanceof PrimitiveImplementationDataType))
		{
			return null;
		}
		
		DataPrototypeTexttableMapping mapping = null;
		ISwDataDefProps swDataDefPropsFromSource = getSwDataDefPropsFromDataType(source);
		ISwDataDefProps swDataDefPropsFromTarget = getSwDataDefPropsFromDataType(target);

		// A texttable mapping on a receiving instance takes precedence over the semantics passed
		// in.
		if (vdi instanceof RVariableDataInstance)
		{
			mapping = ((RVariableDataInstance)vdi).getDataPrototypeTexttableMapping();
		}
		
		if (mapping != null)
		{
			// overriding TEXTTABLE semantics from VDI
			srcTypeSemantics = CompuScaleSemantics.from(swDataDefPropsFromSource, vdi, true);
			targetTypeSemantics = CompuScaleSemantics.from(swDataDefPropsFromTarget, vdi, false);
		}
		else
		{
			// noneMatch is true on an empty collection, so a side without semantics counts as
			// linear-only; these flags are computed before DEFAULT replaces empty collections.
			boolean sourceHasOnlyLinearPart = srcTypeSemantics.stream().noneMatch(semantic -> semantic.isUsedForTexttableConversion());
			boolean targetHasOnlyLinearPart = targetTypeSemantics.stream().noneMatch(semantic -> semantic.isUsedForTexttableConversion());
			// Mixed conversion needs at least one linear-only side, and each side's effective
			// SwDataDefProps either absent or carrying a compu method.
			boolean hasCommonLinPartForMixedConversion =
				(sourceHasOnlyLinearPart || targetHasOnlyLinearPart) &&
				(swDataDefPropsFromSource == null || swDataDefPropsFromSource.getCompuMethod() != null) &&
				(swDataDefPropsFromTarget == null || swDataDefPropsFromTarget.getCompuMethod() != null);

			// semantics from DataTypes are empty - create default semantics
			srcTypeSemantics = srcTypeSemantics.isEmpty() && source.getApplDataType() == null 
					? Collections.singleton(CompuScaleSemantics.DEFAULT) 
					: srcTypeSemantics;
			// A side with no semantics but with an application type stays empty, so the
			// constructor's cross product builds no pairs for it.
			targetTypeSemantics = targetTypeSemantics.isEmpty() && target.getApplDataType() == null 
					? Collections.singleton(CompuScaleSemantics.DEFAULT)
					: targetTypeSemantics;

			// True when each side is empty or holds DEFAULT only; for example, two data types
			// without application types both become a DEFAULT singleton and pass this test.
			boolean allSemanticsAreDefault = 
					(srcTypeSemantics.isEmpty() || srcTypeSemantics.stream().noneMatch(semantic -> !CompuScaleSemantics.DEFAULT.equals(semantic))) &&
					(targetTypeSemantics.isEmpty() || targetTypeSemantics.stream().noneMatch(semantic -> !CompuScaleSemantics.DEFAULT.equals(semantic)));
			// The mixed-conversion rebuild is skipped for signal-based calls, so network semantics
			// from createFromNetworkRepresentation survive unless both sides are empty or
			// DEFAULT-only.
			if (allSemanticsAreDefault || (hasCommonLinPartForMixedConversion && signal == null))
			{
				// only default semantics or mixed conversion - create semantics from SwDataDefProps
				srcTypeSemantics = CompuScaleSemantics.from(swDataDefPropsFromSource, vdi, true);
				targetTypeSemantics = CompuScaleSemantics.from(swDataDefPropsFromTarget, vdi, false);
			}
		}
		
		ConversionFormula formula = new ConversionFormula(
				srcTypeSemantics, 
				targetTypeSemantics, 
				(PrimitiveImplementationDataType)source.getDataType(), 
				(PrimitiveImplementationDataType)target.getDataType(),
				vdi);
		
		// Null is returned when no pair changes the value, including when the constructor kept no
		// pairs.
		return formula.isRequired() ? formula : null;
	}

	/**
	 * The network representation describes the target side of a sent signal and the source side of
	 * a received signal, while the other side comes from the application data type. Any other
	 * signal, including null, or network props yielding no semantics, returns null without calling
	 * create.
	 */
	public static ConversionFormula createFromNetworkRepresentation(
			ISwDataDefProps networkRepresentationProps,
			IDataTypePair source,
			IDataTypePair target,
			AbstractVariableDataInstance<?> vdi,
			AbstractComSignal signal)
	{
		Collection<CompuScaleSemantics> sourceSemantics = new ArrayList<>(); 
		Collection<CompuScaleSemantics> targetSemantics = new ArrayList<>();

		boolean hasSemanticsFromNetwork = false;
			
		if (signal instanceof SendSignal)
		{
			targetSemantics.addAll(CompuScaleSemantics.from(networkRepresentationProps, vdi, false));
			sourceSemantics.addAll(
					source.getApplDataType() != null
					? source.getApplDataType().getInternalToPhysSemantics()
					: Collections.emptyList());
			hasSemanticsFromNetwork = targetSemantics.size() > 0;
		}
		else if (signal instanceof ReceiveSignal)
		{
			sourceSemantics.addAll(CompuScaleSemantics.from(networkRepresentationProps, vdi, true));
			targetSemantics.addAll(
					target.getApplDataType() != null
					? target.getApplDataType().getInternalToPhysSemantics()
					: Collections.emptyList());
			hasSemanticsFromNetwork = sourceSemantics.size() > 0;
		}
	
		return hasSemanticsFromNetwork ? create(sourceSemantics, targetSemantics, source, target, vdi, signal) : null;
	}

	/**
	 * False for an empty map, which happens when every pair was skipped.
	 */
	private boolean isRequired()
	{	
		return mapConversionData.values().stream().flatMap(Collection::stream)
					.anyMatch(conversionData -> conversionData.needsConversion());
	}
	
	/**
	 * Pairs every source semantic with every target semantic; for 2 source and 3 target semantics
	 * up to 6 ConversionData objects are built. Null types, as convert passes, keep the source
	 * type unchanged.
	 */
	private ConversionFormula(
			Collection<CompuScaleSemantics> srcTypeSemantics,
			Collection<CompuScaleSemantics> targetTypeSemantics,
			PrimitiveImplementationDataType sourceType,
			PrimitiveImplementationDataType targetType,
			AbstractVariableDataInstance<?> vdi)
	{
		// Null entries are read as DEFAULT, so lists with gaps still produce pairs.
		srcTypeSemantics = srcTypeSemantics.stream()
				.map(semantic -> semantic == null ? CompuScaleSemantics.DEFAULT : semantic)
				.collect(Collectors.toList());
		targetTypeSemantics = targetTypeSemantics.stream()
				.map(semantic -> semantic == null ? CompuScaleSemantics.DEFAULT : semantic)
				.collect(Collectors.toList());

		// Example: a one-byte source and a two-byte target store the target type as m_sourceType,
		// so formatSourceValue judges signedness by the two-byte type.
		if (sourceType != null && targetType != null && sourceType.getSizeOf() < targetType.getSizeOf())
		{
			this.m_sourceType = targetType;
		}
		else
		{
			this.m_sourceType = sourceType;
		}
		this.m_targetType = targetType;
		
		for (CompuScaleSemantics srcTypeSemantic : srcTypeSemantics)
		{
			for (CompuScaleSemantics targetTypeSemantic : targetTypeSemantics)
			{
				ConversionData conversionData = new ConversionData(srcTypeSemantic, targetTypeSemantic, vdi);
				
				boolean srcUsedForTexttableConversion = srcTypeSemantic.isUsedForTexttableConversion();
				boolean targetUsedForTexttableConversion = targetTypeSemantic.isUsedForTexttableConversion();
				// && binds tighter than ||: a pair is skipped when it is linear on both sides, its
				// source interval does not contain the data's interval and no unit conversion
				// applies, or when exactly one side is a texttable semantic.
				if (!srcUsedForTexttableConversion &&
					!targetUsedForTexttableConversion &&
					!srcTypeSemantic.getInterval().contains(conversionData.getInterval()) &&
					!conversionData.isUnitConversionRequired() ||
					// if semantic type of source type is not equal to semantic type of target type then ignore it
					// e.g. translation
					(srcUsedForTexttableConversion != targetUsedForTexttableConversion))
				{
					continue;
				}
										
				// Registered under both keys so lookups succeed whether the caller holds the
				// source or the target semantic; the set ignores a pair equal to one already
				// present.
				mapConversionData.computeIfAbsent(srcTypeSemantic, key -> new LinkedHashSet<>()).add(conversionData);
				mapConversionData.computeIfAbsent(targetTypeSemantic, key -> new LinkedHashSet<>()).add(conversionData);	
			}
		}
	}

	/**
	 * A factor of zero is read as 1, which keeps the division in allocateUnitConversionCoeffs
	 * defined.
	 */
	private static double getFactorSiToUnit(IUnit unit)
	{
		double factor = unit.getFactorSiToUnit();
		if (factor == 0)
		{
			factor = 1.0;
		}
		
		return factor;
	}
	
	/**
	 * Reports false when no data exists for the semantic and instance; otherwise a multiply step
	 * or a nonzero offset counts as required.
	 */
	private boolean isConversionRequired(CompuScaleSemantics semantics, AbstractVariableDataInstance<?> vdi)
	{
		ConversionData conversionData = filterSemanticsByVdi(semantics, vdi);
		return conversionData != null ? conversionData.isMultiplyOperationRequired() || 
				!conversionData.getOffset().equals(BigFraction.ZERO) : false;
	}
	
	/**
	 * Returns the first data in insertion order whose variable data instance equals vdi, with null
	 * matching null, or null when the semantic is not a key or no entry matches.
	 */
	private ConversionData filterSemanticsByVdi(CompuScaleSemantics semantics, AbstractVariableDataInstance<?> vdi)
	{
		Set<ConversionData> conversionDataSet = mapConversionData.get(semantics);
		if (conversionDataSet != null)
		{
			for (ConversionData cd : conversionDataSet)
			{
				if (GeneralHelpers.nullSafeEquals(cd.getVariableDataInstance(), vdi))
				{
					return cd;
				}
			}
		}
		return null;
	}
	
	/**
	 * Generates conversion code for signal send/receive semantics.
	 */
	public void generateConversion(CStatements statements, CVariable source, CVariable target, AbstractComSignal signal, 
			AbstractVariableDataInstance<?> vdi, CVariable sourceElement)
	{
		List<CompuScaleSemantics> listOfSemantics = new ArrayList<>();
	
		// get physical props of signal if there is no Network Representation mapping
		ISwDataDefProps networkRepresentationProps = null;
		// A received signal is described by the target variable and a sent one by the source
		// variable, using the element within the source when given; for other signal kinds the
		// props stay null.
		if (signal instanceof ReceiveSignal)
		{
			networkRepresentationProps = ((ReceiveSignal)signal).getNetworkRepresentationOrPhysicalProps(vdi, new VariableDescriptor(target));
		}
		else if (signal instanceof SendSignal)
		{
			networkRepresentationProps = ((SendSignal)signal).getNetworkRepresentationOrPhysicalProps(vdi, 
					sourceElement != null 
					? new VariableDescriptor(sourceElement, source)
					: new VariableDescriptor(source));
		}
		// Only network-side semantics are passed on, so generate looks pairs up by those keys.
		listOfSemantics.addAll(CompuScaleSemantics.from(networkRepresentationProps));
		
		this.generate(statements, source, target, sourceElement, listOfSemantics, vdi);
	}
		
	/**
	 * Generates conversion code for application data type of variable
	 */
	public void generateConversion(CStatements statements, CVariable source, CVariable target, CVariable sourceElement,
			AbstractVariableDataInstance<?> vdi)
	{
		Collection<CompuScaleSemantics> listOfSemantics;
		// With a texttable mapping the list holds source semantics followed by target semantics,
		// both rebuilt from SwDataDefProps; generate turns only the source-side texttable entries
		// into branches.
		if (vdi instanceof RVariableDataInstance && 
			((RVariableDataInstance)vdi).getDataPrototypeTexttableMapping() != null)
		{
			listOfSemantics = CompuScaleSemantics.from(getSwDataDefPropsFromDataType(source), vdi, true);
			listOfSemantics.addAll(CompuScaleSemantics.from(getSwDataDefPropsFromDataType(target), vdi, false));	
		}
		else
		{
			// Source application semantics win; target ones are used only when the source has no
			// application type.
			if (source.getApplDataType() != null)
			{
				listOfSemantics = source.getApplDataType().getInternalToPhysSemantics();
			}	
			else
			{
				listOfSemantics = target.getApplDataType() != null ? target.getApplDataType().getInternalToPhysSemantics() : Collections.emptyList();
			}
			// Empty or DEFAULT-only semantics fall back to the source variable's SwDataDefProps
			// alone, not the target's.
			if (listOfSemantics.isEmpty() || listOfSemantics.stream().noneMatch(semantic -> !CompuScaleSemantics.DEFAULT.equals(semantic)))
			{
			listOfSemantics = CompuScaleSemantics.from(getSwDataDefPropsFromDataType(source), vdi, true);
			}
		}
		
		this.generate(statements, source, target, sourceElement, listOfSemantics, vdi);
	}
	
	/**
	 * Appends one assignment per semantic that has conversion data for vdi, or a plain copy for
	 * linear semantics absent from the map. Bounded intervals become an if/else-if chain on the
	 * source value, and coveredIntervals stops an interval already contained in an earlier one
	 * from producing another branch.
	 */
	private void generate(CStatements statements, CVariable source, CVariable target, CVariable sourceElement,
			Collection<CompuScaleSemantics> listOfSemantics, AbstractVariableDataInstance<?> vdi)
	{
		IfBlock ifBlock = null;
			
		// distinct keeps the first occurrence of each semantic and its order, so branch order
		// follows the input list.
		List<CompuScaleSemantics> uniqueSemantics = listOfSemantics.stream().distinct().collect(Collectors.toList());
		Set<FormulaInterval> coveredIntervals = new LinkedHashSet<>();
		for (CompuScaleSemantics compuScaleSemantic : uniqueSemantics)
		{
			// A linear semantic with no pair gets a direct copy, unless its interval is a range
			// and the first semantic of the other direction is a single point, in which case
			// nothing is emitted for it.
			if (!mapConversionData.containsKey(compuScaleSemantic) && !compuScaleSemantic.isUsedForTexttableConversion())
			{
				if (!compuScaleSemantic.getInterval().isPointRangeInterval())
				{
					Optional<CompuScaleSemantics> oppositeSemantic = 
						uniqueSemantics
						.stream()
						.filter(semantic -> semantic.isSourceSemantics() != compuScaleSemantic.isSourceSemantics())
						.findFirst();
					if (oppositeSemantic.isPresent() && oppositeSemantic.get().getInterval().isPointRangeInterval())
					{
						continue;
					}
				}
				statements.appendsn(target.assignValue(source));
				continue;
			}
			
			// Data for another variable data instance is ignored; a semantic with none for vdi
			// emits nothing.
			ConversionData conversionData = filterSemanticsByVdi(compuScaleSemantic, vdi);
			if (conversionData != null)
			{
				if (source instanceof CPrimitiveVariable)
				{
					CPrimitiveVariable sourcePV = (CPrimitiveVariable)source;
					ICPrimitive castedSource = null;
					// Widens the source to the target type before arithmetic, only when the source
					// type is smaller and some coefficient is not identity; the range condition
					// below still tests the uncast source.
					if (source.getDataType().getSizeOf() < target.getDataType().getSizeOf() && conversionData.needsConversion())
					{
						castedSource = sourcePV.castTo(m_targetType);
					}
					
					// Only source-side texttable semantics supply their own interval and constant;
					// target-side ones are skipped below.
					boolean texttableConversionCondition = 
							compuScaleSemantic.isUsedForTexttableConversion() && compuScaleSemantic.isSourceSemantics();
					FormulaInterval interval = texttableConversionCondition 
							? compuScaleSemantic.getInterval()
							: conversionData.getInterval();
					
					// The unbounded interval needs no condition and goes straight to the current
					// output.
					if (!interval.equals(FormulaInterval.DEFAULT_UNBOUNDED_INTERVAL))
					{
						// Skipped when the semantic is a target-side texttable one, or when an
						// earlier branch's interval already contains this one, so overlapping
						// ranges keep the first branch.
						if (compuScaleSemantic.isUsedForTexttableConversion() && 
								!compuScaleSemantic.isSourceSemantics() ||
								coveredIntervals.stream().anyMatch(usedInterval -> usedInterval.contains(interval)))
						{
							continue;
						}
						coveredIntervals.add(interval);
						ICBoolean invCondition = interval.getIsVariableInRangeCondition(sourcePV);
						// The first bounded interval opens the if; later ones chain an else-if,
						// and ifBlock then points to the newest branch.
						ifBlock = ifBlock == null ? statements.ifBlock(invCondition) : ifBlock.elseIfBlock(invCondition);
					}
					
					// Once a chain exists, every later assignment, including an unbounded one,
					// goes into its newest branch.
					CStatements out = ifBlock != null ? ifBlock : statements;
					// A texttable value maps to a constant: the semantic's offset becomes the
					// assigned value, cast to the target type.
					if (texttableConversionCondition)
					{
						out.appendsn(
								target.assignValue(
										doubleValue(compuScaleSemantic.getOffset().bigDecimalValue()).castTo(m_targetType)));
					}
					else
					{
						// The unbounded interval is checked against and then added to
						// coveredIntervals like a bounded one, so a later semantic whose unbounded
						// interval is already covered emits no second assignment.
						if (interval.equals(FormulaInterval.DEFAULT_UNBOUNDED_INTERVAL))
						{
							if (coveredIntervals.stream().anyMatch(usedInterval -> usedInterval.contains(interval)))
							{
								continue;
							}
							coveredIntervals.add(interval);
						}
						// Builds the multiply step, then adds or subtracts the offset and casts
						// the whole expression; example: multiplicator 2 and offset 32 give target
						// = (x * 2 / 1) + 32.
						out.appendsn(target.assignValue(getOffsetOperation(getMultiplyOperation(
									castedSource != null ? castedSource : sourcePV, conversionData), conversionData).castTo(m_targetType)));			
					}
					// Sets the comment for the chain's final block; it is set again, with the same
					// text, on every pass that writes into a branch.
					if (out instanceof IfBlock)
					{
						((IfBlock) out).setFinalBlockComment("Value out of range - no data conversion performed");
					}
				}
				else if (source instanceof CStructure && sourceElement instanceof ICPrimitive)
				{
					// Structure and array sources convert the given primitive element directly,
					// with no range check or widening cast.
					statements.appendsn(target.assignValue(getOffsetOperation(getMultiplyOperation(
							(ICPrimitive)sourceElement, conversionData), conversionData).castTo(m_targetType)));
				}
				else if (source instanceof CArray && sourceElement instanceof ICPrimitive)
				{
					statements.appendsn(target.assignValue(getOffsetOperation(getMultiplyOperation(
							(ICPrimitive)sourceElement, conversionData), conversionData).castTo(m_targetType)));
				}
			}
		}
	}
	
	/**
	 * Converts the given value from the source semantics to the target semantics
	 *    
	 * @param srcTypeSemantics
	 * @param targetTypeSemantics
	 * @param x value to convert
	 * @return converted value, or <code>x</code> if no conversion is required
	 */
	public static BigDecimal convert(CompuScaleSemantics srcTypeSemantics, 
			CompuScaleSemantics targetTypeSemantics, BigDecimal x)
	{
		// A throwaway formula with one semantic per side and no types or instance; this path never
		// reaches formatSourceValue, so the null types are not read.
		ConversionFormula ConversionFormula = new ConversionFormula(Collections.singleton(srcTypeSemantics), 
				Collections.singleton(targetTypeSemantics), null, null, null);
		
		if (ConversionFormula != null)
		{
			ConversionData conversionData = null;
			// Both keys map to the same single ConversionData when the pair is kept, so either
			// lookup finds it; when both report no change, x is returned as given.
			if (ConversionFormula.isConversionRequired(srcTypeSemantics, null))
			{
				conversionData = ConversionFormula.filterSemanticsByVdi(srcTypeSemantics, null);
			}
			else if (ConversionFormula.isConversionRequired(targetTypeSemantics, null))
			{
				conversionData = ConversionFormula.filterSemanticsByVdi(targetTypeSemantics, null);
			}
			if (conversionData != null)
			{
				// Computes x * (multiplicator * unitFactor) + (unitFactor * offset - unitOffset)
				// exactly as fractions, then rounds half-even to 34 digits after the decimal
				// point; example: multiplicator 2, offset 32, no units and x = 3 give 38.
				return
					bf(x)
					.multiply(conversionData.getMultiplicator().multiply(conversionData.getUnitConversionFactor()))		
					.add(conversionData.getUnitConversionFactor().multiply(conversionData.getOffset()).
							subtract(conversionData.getUnitConversionOffset()))
					.bigDecimalValue(MathContext.DECIMAL128.getPrecision(), MathContext.DECIMAL128.getRoundingMode().ordinal());
			}
		}

		return x;	
	}
	
	/**
	 * Emits the absolute offset as a literal or a literal fraction and chooses add or subtract by
	 * its sign; example: offset -3/2 gives value - (3 / 2), offset 32 gives value + 32.
	 */
	private ICPrimitive addOrSubstractOffset(BigFraction offset, ICPrimitive value)
	{
		BigFraction offsetAbs = offset.abs();
				
		// The AsInt getters narrow to int, so the literals are exact only when numerator and
		// denominator fit in int.
		int denominator = offsetAbs.getDenominatorAsInt();
		ICPrimitive numerator = formatSourceValue(offsetAbs.getNumeratorAsInt());
		ICPrimitive fraction = denominator == 1 
				? numerator 
				: numerator.division(formatSourceValue(denominator));
		
		if (offset.compareTo(BigFraction.ZERO) < 0)
		{
			return value.subtract(fraction);
		}
		
		return value.add(fraction);
	}

	/**
	 * Multiplies before dividing: for multiplicator 3/4 and x = 10 the expression is 10 * 3 / 4,
	 * not (10 / 4) * 3.
	 */
	private ICPrimitive getCompuMethodMultiplyOperation(BigFraction multiplicator, ICPrimitive source) 
	{
		return source
				.multiply(formatSourceValue(multiplicator.getNumeratorAsInt()))
				.division(formatSourceValue(multiplicator.getDenominatorAsInt()));
	}
	
	/**
	 * Returns source unchanged when no data is given or neither a non-unit multiplicator nor a
	 * unit conversion applies.
	 */
	private ICPrimitive getMultiplyOperation(ICPrimitive source, ConversionData conversionData)
	{
		if (conversionData != null && conversionData.isMultiplyOperationRequired())
		{
			// With differing units the two factors are folded into one fraction, so a single
			// multiply and divide are emitted.
			if (conversionData.isUnitConversionRequired())
			{
				return getCompuMethodMultiplyOperation(
					conversionData.getMultiplicator().multiply(conversionData.getUnitConversionFactor()), 
					source);
			}
			
			return getCompuMethodMultiplyOperation(conversionData.getMultiplicator(), 
					source);
		}
		
		return source;
	}
	
	private ICPrimitive getOffsetOperation(ICPrimitive value, ConversionData conversionData) 
	{
		BigFraction offset;
		// Matches convert: the unit factor scales the offset and the unit offset is subtracted,
		// e.g. factor 1000, offset 2 and unit offset 0 give 2000.
		if (conversionData.isUnitConversionRequired())
		{
			offset = 
				conversionData.getUnitConversionFactor().multiply(conversionData.getOffset())
				.subtract(conversionData.getUnitConversionOffset());
		}
		else
		{
			offset = conversionData.getOffset();
		}

		// A zero offset emits no add, leaving the expression as the multiply step produced it.
		if (offset.equals(BigFraction.ZERO))
		{
			return value;
		}		
		return addOrSubstractOffset(offset, value);
	}
	
	/**
	 * Return value with type that depend on source and target type
	 */
	private CPrimitiveValue formatSourceValue(int value)
	{
		// Float literals are used whenever either side is FLOAT; otherwise unsigned literals only
		// for non-negative values with an unsigned m_sourceType, so negative numbers stay signed.
		if (m_sourceType.getType() == FLOAT || m_targetType.getType() == FLOAT)
		{
			return floatValue(new BigDecimal(value));
		}
		else
		{
			if (value >= 0 && m_sourceType.isUnsigned())
			{
				// unsigned value
				return unsignedValue(value);
			}
			return signedValue(value);
		}
	}

	/**
	 * Debug text listing both types and every set; a data object stored under two keys appears
	 * twice.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("\nConversionFormula ").append(this.hashCode());
		
		sb.append("\nSource type ").append(this.m_sourceType);
		sb.append("\nTarget type ").append(this.m_targetType);

		for (Set<ConversionData> conversionDataSet : mapConversionData.values())
		{
			sb.append("\nConversion data ").append(conversionDataSet).append("\n");
		}	
		sb.append("\n");
		
		return sb.toString();
	}

	/**
	 * Resolves the effective SwDataDefProps from the application type, when present, and from the
	 * implementation type's underlying source when it is an IImplementationDataType; either may be
	 * passed as null.
	 */
	private static ISwDataDefProps getSwDataDefPropsFromDataType(IDataTypePair dt)
	{
		IApplicationDataType adt = dt.getApplDataType() != null ? dt.getApplDataType().getApplicationDataType() : null;
		HybridImplementationDataType hidt = dt.getDataType().getSrcType() instanceof IImplementationDataType 
				? new HybridImplementationDataType((IImplementationDataType)dt.getDataType().getSrcType())
						: null;
		SwDataDefPropsResolver swDataDefPropsResolver = 
				new SwDataDefPropsResolver(adt, hidt, null, null);
		
		return swDataDefPropsResolver.getEffectiveSwDataDefProps();
	}
}
