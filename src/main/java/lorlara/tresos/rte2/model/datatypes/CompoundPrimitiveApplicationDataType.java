/*
 * Converts value specifications for a compound application primitive data type into C array values
 * for the implementation data type (IDT) it maps to. transformValueSpec first lets the superclass
 * resolve the specification. It then requires an array or structure IDT and checks that the
 * declared array size fits the IDT and matches the number of physical values. Building follows the
 * array dimensions: a primitive next dimension gives a flat list of converted values, and an array
 * next dimension is matched recursively against nested value groups. Structures, rule-based
 * specifications and invalid values yield null.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CArrayValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue.ISwValueCont;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue.ISwValues;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue.IValueGroup;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IApplicationValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.INumericalOrText;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.IValueList;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationPrimitiveDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units.IUnit;

import eb.tresos.swcutils.api.asr40.IConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CompoundPrimitiveApplicationDataType extends PrimitiveApplicationDataType {

	public CompoundPrimitiveApplicationDataType(IApplicationPrimitiveDataType applDataType) throws OperationStatusException {
		super(applDataType);
	}

	/*
	 * NOTE:
	 * Compound primitives have no invalid value.
	 */
	@Override
	public CValue getInvalidValue(AbstractSwcBswInstance context, APIOperationStatus status) {
		return null;
	}

	@Override
	protected CValue transformValueSpec(IValueSpecification valueSpec, AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType,
			APIOperationStatus status, StringBuilder errorContext) {
		//Check constant reference
		CValue constantReferenceValue = super.transformValueSpec(valueSpec, context, imImplDataType, status, errorContext);
		// A non-null result means the superclass already resolved the specification, such as a
		// constant reference, so the compound-specific checks below are skipped.
		if (constantReferenceValue != null) {
			return constantReferenceValue;
		}

		//check if value specification is supported for this type (constr_1064)
		if (!(imImplDataType instanceof ArrayImplementationDataType) && !(imImplDataType instanceof StructureImplementationDataType)) {
			status.addStatus(RteOperationStatus.COMPOUND_PRIMITIVE_MAPPED_TO_WRONG_IDT_CATEGORY(valueSpec.getShortLabel(), getName(),
					imImplDataType.getName(), "[constr_1064]"));
			// Any other IDT category cannot hold several values, so the status is recorded and no
			// value is produced.
			return null;
		}

		// Stays null for specifications that are not application value specifications, for an
		// unsupported category, or when the dimension check fails; that check records its own
		// status.
		CValue result = null;
		if (valueSpec instanceof IApplicationValueSpecification) {
			IApplicationValueSpecification applValueSpec = (IApplicationValueSpecification) valueSpec;
			if (IConstants.isCompoundPrimitiveCategory(applValueSpec.getCategory(), true, true)) {
				// Arrays only - structures are not supported for compound primitives
				if (checkValueSpecDimensions(imImplDataType, status, applValueSpec)) {
					result = processValueSpec(imImplDataType, status, (IApplicationValueSpecification) valueSpec);
				}
			} else {
				status.addStatus(RteOperationStatus.APPLICATION_VALUE_SPECIFICATION_OF_COMPOUND_PRIMITIVE_UNSUPPORTED_CATEGORY(
						applValueSpec.getCategory()));
			}
		}

		return result;
	}
	
	/**
	 * countElements is the product of the array size entries for an array IDT, or the physical
	 * value count for a structure. It must not exceed the IDT's sub-element count (constr_4035)
	 * and must equal the physical value count (constr_2052). Example: sizes 2 and 3 give 6, so an
	 * IDT with 4 sub-elements fails, while 8 sub-elements with 6 physical values passes. Without a
	 * value container or array size, both counts stay 0 and the check passes.
	 */
	private boolean checkValueSpecDimensions(AbstractImplementationDataType imImplDataType, APIOperationStatus status,
			IApplicationValueSpecification applValueSpec) {
		boolean valid = true;

		ISwValueCont swValueCont = applValueSpec.getSwValueCont();

		int countElements = 0;
		int swValuePhysDefinedValues  = 0;
		if(swValueCont != null && swValueCont.getSwArraysize() != null) {
			countElements = computeNumberOfValuesFromSwArraySize(swValueCont, imImplDataType);
			swValuePhysDefinedValues = getNumberOfValuesDefinedFromSwValuePhys(swValueCont);
		}
		
		if (countElements > imImplDataType.getSubElements().size()) {
			// Application value definition for the compound primitive specifies more values than the size of Array or Structure.
			status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_ELEMENTS_DOES_NOT_MATCH(getName(), Integer.toString(countElements),
					Integer.toString(imImplDataType.getSubElements().size()), ((IClassEntity) applValueSpec).getOrigin(), "[constr_4035]"));
			valid = false;
		} else if (countElements != swValuePhysDefinedValues) {
			status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_DOES_NOT_MATCH_NUMBER_OF_VALUES(getName(), Integer
					.toString(countElements), Integer.toString(swValuePhysDefinedValues), "[constr_2052]", ((IClassEntity) applValueSpec)
					.getOrigin()));
			valid = false;
		}
		
		return valid;
	}

	/**
	 * Converts one physical value through the unit and appends the implementation type's C value
	 * to cArrayValue. A null value records a missing-value status, and a null conversion adds
	 * nothing. Callers ignore the return value and rely on the append.
	 */
	private CValue addsSimpleValue(APIOperationStatus status, IUnit unit, CArrayValue cArrayValue, Numerical value,
			PrimitiveImplementationDataType primitiveImplementationDataType) {
		
		if (value != null) {
			BigDecimal convertedVal = convertApplicationValue(unit, value, status);
			if (convertedVal != null) {
				cArrayValue.addCValue(primitiveImplementationDataType.getCValue(convertedVal));
				return cArrayValue;
			}
		} else {
			status.addStatus(RteOperationStatus.APPLICATION_VALUE_SPECIFICATION_WITHOUT_VALUES(getName()));
		}

		return null;
	}

	/**
	 * Uses only the group's plain vs values; values that fail conversion are left out, so the
	 * array can be shorter than the list.
	 */
	private ICValue addGroupValues(APIOperationStatus status, IUnit unit, List<? extends Numerical> vs,
			PrimitiveImplementationDataType nextDimensionType) {
		CArrayValue cArrayValue = new CArrayValue();
		for (Numerical value : vs) {
			addsSimpleValue(status, unit, cArrayValue, value, nextDimensionType);
		}
		
		return cArrayValue;
	}

	/**
	 * Adds the direct vfs, vts and vs of the container to those of every value group at any depth,
	 * flattened by getAllVgs. Example: 2 direct vs plus a group of 3 vs holding a group with 1 vf
	 * gives 6.
	 */
	private int getNumberOfValuesDefinedFromSwValuePhys(ISwValueCont swValueCont) {
		int total = 0;
		if (swValueCont != null && swValueCont.getSwValuesPhys() != null) {
			List<IValueGroup> allGroups = new ArrayList<>();
			
			total = swValueCont.getSwValuesPhys().getVfs().size() +
					swValueCont.getSwValuesPhys().getVts().size() +
					swValueCont.getSwValuesPhys().getVs().size();
			
			for(IValueGroup iValueGroup : swValueCont.getSwValuesPhys().getVgs()) {
				allGroups.addAll(getAllVgs(iValueGroup));
			}
			for(IValueGroup iValueGroup : allGroups) {
				total = total +
						iValueGroup.getVfs().size() +
						iValueGroup.getVts().size() +
						iValueGroup.getVs().size();
			}
		}

		return total;
	}
	
	/**
	 * Returns the group followed by all its descendants in depth-first pre-order, so each nested
	 * group appears once.
	 */
	private List<IValueGroup> getAllVgs(IValueGroup iValueGroup) {
		List<IValueGroup> localGroups = new ArrayList<>();
		localGroups.add(iValueGroup);
		for (IValueGroup group : iValueGroup.getVgs()) {
			localGroups.addAll(getAllVgs(group));
		}
		
		return localGroups;
	}

	/**
	 * Only array IDTs yield a value. If the container or its physical values are missing, or the
	 * next dimension is neither primitive nor array, the result is an empty C array rather than
	 * null.
	 */
	private CValue processValueSpec(AbstractImplementationDataType imImplDataType, APIOperationStatus status,
			IApplicationValueSpecification valueSpec) {
		if (imImplDataType instanceof ArrayImplementationDataType) {
			CArrayValue cArrayValue = new CArrayValue();
			
			AbstractImplementationDataType nextDimensionType = ((ArrayImplementationDataType) imImplDataType).getNextDimensionType();
			if (nextDimensionType instanceof PrimitiveImplementationDataType) {
				// Need to use swValueCont because the swValueCont might contain also vfs or vts and need
				// conversion from appldt to phytype
				cArrayValue = processArrayPrimitiveElements(status, (PrimitiveImplementationDataType) nextDimensionType,
						valueSpec.getSwValueCont());
			} else if (nextDimensionType instanceof ArrayImplementationDataType) {
				ISwValues valuesPhys;
				if (valueSpec.getSwValueCont() != null && (valuesPhys = valueSpec.getSwValueCont().getSwValuesPhys()) != null) {
					cArrayValue = (CArrayValue) processArrayOfArrays((ArrayImplementationDataType) nextDimensionType, status, valuesPhys.getVgs());
				}
			}
			
			return cArrayValue;
		} else if (imImplDataType instanceof StructureImplementationDataType) {
			status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_NOT_SUPPORTED_FOR_COMPOUND_PRIMITIVE_AS_STRUCTURES(getName(),
					imImplDataType.getName()));
		}
		return null;
	}

	/**
	 * Appends values in a fixed order: vtfs (numeric part), vfs and vs, each converted with the
	 * container's unit, then vts resolved by name through the enumerations. Text values are
	 * reported and skipped when the type has no enumerations.
	 */
	private CArrayValue processArrayPrimitiveElements(APIOperationStatus status, PrimitiveImplementationDataType implBaseType,
			ISwValueCont swValueCont) {
		CArrayValue cArrayValue = new CArrayValue();
		PrimitiveImplementationDataType primitiveImplementationDataType = implBaseType;
		Numerical value = null;
		ISwValues valuesPhys;
		if (swValueCont != null && (valuesPhys = swValueCont.getSwValuesPhys()) != null) {
			for (INumericalOrText vtf : valuesPhys.getVtfs()) {
				value = vtf.getVf();
				addsSimpleValue(status, swValueCont.getUnit(), cArrayValue, value, primitiveImplementationDataType);
			}
			for (Numerical vf : valuesPhys.getVfs()) {
				value = vf;
				addsSimpleValue(status, swValueCont.getUnit(), cArrayValue, value, primitiveImplementationDataType);
			}
			for (Numerical vs : valuesPhys.getVs()) {
				value = vs;
				addsSimpleValue(status, swValueCont.getUnit(), cArrayValue, value, primitiveImplementationDataType);
			}
			for (String vts : valuesPhys.getVts()) {
				if(m_enumerations != null) {
					cArrayValue.addCValue(m_enumerations.getValue(vts, status));
				} else {
					status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_HAVE_ENUMERATION(getName()));
				}
			}
		}

		return cArrayValue;
	}

	/**
	 * Each value group becomes one element: either its converted vs when the next dimension is
	 * primitive, or a nested array built from its sub-groups. Groups under any other dimension
	 * kind are skipped. Example: a 2x3 array expects two groups of three vs each.
	 */
	private CValue processArrayOfArrays(ArrayImplementationDataType implBaseType, APIOperationStatus status,
			Set<? extends IValueGroup> valueGroups) {
		CArrayValue cArrayValue = new CArrayValue();
		for (IValueGroup valueGroup : valueGroups) {
			AbstractImplementationDataType nextDimensionType = implBaseType.getNextDimensionType();
			if (nextDimensionType instanceof PrimitiveImplementationDataType) {
				cArrayValue.addCValue(addGroupValues(status, getUnitFromGroup(valueGroup), valueGroup.getVs(),
						(PrimitiveImplementationDataType) nextDimensionType));
			} else if (nextDimensionType instanceof ArrayImplementationDataType) {
				cArrayValue.addCValue(processArrayOfArrays((ArrayImplementationDataType) nextDimensionType, status, valueGroup.getVgs()));
			}
		}

		return cArrayValue;
	}

	/**
	 * Climbs through getValueGroup until a group has an attached sw values object and takes the
	 * unit of that object's container; returns null if the top is reached first.
	 */
	private IUnit getUnitFromGroup(IValueGroup group) {
		ISwValues swValues;
		for (swValues = group.getSwValues(); swValues == null; swValues = group.getSwValues()) {
			group = group.getValueGroup();
			if (group == null) {
				return null;
			}
		}

		return swValues.getSwValueCont().getUnit();
	}

	/**
	 * Computes the number of values in case of compound primitives. <br>
	 * This is 0 if the IDT is neither an array nor a structure, otherwise the number of values of the array/structure. <br>
	 * In case the IDT is structure, we need to compute the number of values from the values defined in the Application Value Data constant.
	 */
	private int computeNumberOfValuesFromSwArraySize(ISwValueCont swValueCont, AbstractImplementationDataType imImplDataType) {
		int countElements = 0;
		
		// The caller invokes this only when getSwArraysize is non-null.
		IValueList swArraysize = swValueCont.getSwArraysize();
		if (imImplDataType instanceof ArrayImplementationDataType) {
			// Starting at 1 lets the loops form the product of all size entries; with no entries
			// the count stays 1. Example: sizes 2 and 4 give 8.
			countElements = 1;
			for(Numerical c : swArraysize.getVfs()) {
				countElements *= c.intValue();
			}
			for(Numerical c : swArraysize.getVs()) {
				countElements *= c.intValue();
			}
		}
		else if (imImplDataType instanceof StructureImplementationDataType) {
			// A structure has no size to multiply, so its count comes from the physical values,
			// which makes the constr_2052 comparison always equal for structures.
			countElements = getNumberOfValuesDefinedFromSwValuePhys(swValueCont);
		}

		return countElements;
	}
	
	/**
	 * Rule-based specifications are rejected for this type; null means there are no argument
	 * values.
	 */
	@Override
	protected RuleArgValues getRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec, AbstractSwcBswInstance context,
			AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext, APIOperationStatus status) {
		
		status.addStatus(RteOperationStatus.RULE_BASED_VALUE_SPECIFICATION_NOT_SUPPORTED_FOR_DATATYPE(getName(), ruleBasedValSpec.getClass()
				.getSimpleName(), ((IClassEntity) ruleBasedValSpec).getOrigin()));
		return null;
	}
}
