/*
 * Turns value specifications attached to a primitive application data type into C values of the
 * primitive implementation type it maps to. The specifications can be invalid values, application
 * values, numerical values or rule-based arguments. Physical numbers are converted to the internal
 * representation through the compu-scale semantics inherited from the base class, and text values
 * are converted through the enumerations resolved once at construction. Every path first needs a
 * PrimitiveImplementationDataType target. On failure a path either returns null with a message
 * added to the caller's status, or returns null with no message.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.conversion.CompuScaleSemantics;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue.ISwValues;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IApplicationRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IApplicationValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.INumericalValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IRuleArguments;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationPrimitiveDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units.IUnit;

import eb.tresos.swcutils.api.compatibility.asr40.CompatibilityHelpers;
import eb.tresos.swcutils.api.compatibility.asr40.DataTypeCompatibilityChecker;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

/**
 * {@code AbstractApplicationDataType} for
 * {@code IApplicationPrimitiveDataType}. This is an {@code
 * ApplicationDataType} whose {@code ImplementationDataType} is neither an
 * array, a structure, a union nor a pointer.
 *
 */
public class PrimitiveApplicationDataType extends AbstractApplicationDataType {

    /**
     * Enumerations read from the application type's SW-DATA-DEF-PROPS; they turn VT text values
     * into C values and are shared with every clone.
     */
    protected final Enumerations m_enumerations;

    public PrimitiveApplicationDataType(final IApplicationPrimitiveDataType applDataType)
            throws OperationStatusException {
        super(applDataType);
        m_enumerations = Enumerations.resolveEnumerations(applDataType.getSwDataDefProps());
    }

    /**
     * Copy constructor used only by clone: it keeps the same application type and enumerations
     * object but replaces the internal-to-physical semantics.
     */
    private PrimitiveApplicationDataType(final PrimitiveApplicationDataType origin,
            final Collection<CompuScaleSemantics> internalToPhysSemantics) {
        super(origin.getApplicationDataType(), internalToPhysSemantics);
        m_enumerations = origin.m_enumerations;
    }

    /**
     * @return The value described by the invalid value of the
     *         {@code SW-DATA-DEF-PROPS} of the application data type, or
     *         {@code null} if none is defined or it cannot be transformed.
     */
    @Override
    public CValue getInvalidValue(final AbstractSwcBswInstance context, final APIOperationStatus status) {
        final ISwDataDefProps swDataDefProps = getApplicationDataType().getSwDataDefProps();
        IValueSpecification invalidValueSpec;
        // The invalid value is assigned inside the condition, so the block runs only when props
        // exist and define an invalid value.
        if (swDataDefProps != null && (invalidValueSpec = swDataDefProps.getInvalidValue()) != null) {
            // The context supplies the type mapping; without a mapped implementation type no C
            // representation can be built, so a mapping error is reported instead.
            final IImplementationDataType implDataType = context
                    .getImplementationDataType(getApplicationDataType());
            if (implDataType != null) {
                final AbstractImplementationDataType imImplDataType = ImplementationDataTypes
                        .getInstance().get(implDataType);
                CValue value;
                // A fresh StringBuilder is passed, so any error context collected during the
                // transformation is not kept by this method.
                if ((value = transformValueSpec(invalidValueSpec, context, imImplDataType,
                        status, new StringBuilder())) != null) {
                    return value;
                } else {
                    status.addStatus(RteOperationStatus
                            .VALUE_SPECIFICATION_CANNOT_BE_ASSIGNED_INVALID_VALUE(
                                    invalidValueSpec.getClass().getSimpleName(),
                                    getApplicationDataType().getShortName(),
                                    getApplicationDataType().getCategory()
                                    ));
                }
            } else {
                status.addStatus(RteOperationStatus.FAILED_TO_FIND_APPL_TYPE_MAPPING(
                        DataModelAccess.getASPath(getApplicationDataType()),
                        context.toString()
                        ));
            }

        }
        // Also reached without any status message when there are no props or no invalid value is
        // defined.
        return null;
    }

    /**
     * Converts the value from the source unit into the internal
     * representation, using the {@code CompuScaleSemantics} whose inverse
     * interval contains the value.
     */
    protected BigDecimal convertApplicationValue(final IUnit srcUnit,
            final Numerical value, final APIOperationStatus status) {
        // DEFAULT is kept when the semantics collection is empty or no inverse interval contains
        // the value; in that case no unit check is done.
        CompuScaleSemantics targetSemantics = CompuScaleSemantics.DEFAULT;
        if (getInternalToPhysSemantics().size() > 0) {
            // The first matching scale wins, so iteration order matters: with inverse intervals
            // [0,100] then [50,200], the value 75 selects the first scale.
            for (final CompuScaleSemantics next : getInternalToPhysSemantics()) {
                if (next.getInverse().getInterval().containsValue(value)) {
                    targetSemantics = next;
                    break;
                }
            }
            // Units are checked only when a real scale was selected, because DEFAULT carries no
            // unit to compare against.
            if (!targetSemantics.equals(CompuScaleSemantics.DEFAULT)
                    && !DataTypeCompatibilityChecker.areUnitsCompatible(srcUnit,
                            targetSemantics.getUnit(), status)) {
                status.addStatus(RteOperationStatus
                        .NOT_COMPATIBLE_UNITS_ASSIGNMENT_USING_APPLICATIONVALUESPECIFICATION("[constr_1391]",
                                getApplicationDataType().getShortName(),
                                CompatibilityHelpers.getOrigins(getApplicationDataType(), null)
                                ));
                // A null result flows into getCValue, which then also returns null, so the caller
                // gets no C value.
                return null;
            }
        }
        // Converts from the semantics derived from the source unit to the selected target
        // semantics, for example physical to internal.
        return ConversionFormula.convert(CompuScaleSemantics.from(srcUnit), targetSemantics,
                value.bigDecimalValue());
    }

    /** {@inheritDoc} */
    @Override
    protected CValue transformValueSpec(final IValueSpecification valueSpec,
            final AbstractSwcBswInstance context, final AbstractImplementationDataType imImplDataType,
            final APIOperationStatus status, final StringBuilder errorContext) {
        final CValue constantReferenceValue;
        // The base class transformation gets the first chance; any non-null result it yields is
        // returned unchanged.
        if ((constantReferenceValue = super.transformValueSpec(valueSpec, context,
                imImplDataType, status, errorContext)) != null) {
            return constantReferenceValue;
        }

        // Only primitive implementation types can hold a single scalar, so other targets silently
        // yield null.
        if (!(imImplDataType instanceof PrimitiveImplementationDataType)) {
            return null;
        }
        final PrimitiveImplementationDataType primImplDt = (PrimitiveImplementationDataType) imImplDataType;

        if (valueSpec instanceof IApplicationValueSpecification) {
            final IApplicationValueSpecification applValueSpec = (IApplicationValueSpecification) valueSpec;
            // Only VALUE and BOOLEAN categories are supported; any other category is reported and
            // rejected.
            if (!"VALUE".equals(applValueSpec.getCategory())
                    && !"BOOLEAN".equals(applValueSpec.getCategory())) {
                status.addStatus(RteOperationStatus.APPLICATION_VALUE_SPECIFICATION_UNSUPPORTED_CATEGORY(applValueSpec.getCategory()));
                return null;
            }
            Numerical value = null;

            final ISwValues valuesPhys;
            if (applValueSpec.getSwValueCont() != null
                    && (valuesPhys = applValueSpec.getSwValueCont().getSwValuesPhys()) != null) {
                // Lists are checked in a fixed priority: the numeric part of VTF, then VF, then V,
                // then VT. Only the first element of the first non-empty list is used.
                if (!valuesPhys.getVtfs().isEmpty()) {
                    value = valuesPhys.getVtfs().iterator().next().getVf();
                } else if (!valuesPhys.getVfs().isEmpty()) {
                    value = valuesPhys.getVfs().iterator().next();
                } else if (!valuesPhys.getVs().isEmpty()) {
                    value = valuesPhys.getVs().iterator().next();
                } else if (!valuesPhys.getVts().isEmpty()) {
                    // Text values bypass unit conversion and are looked up in the enumerations
                    // directly.
                    return Enumerations.getCValue(m_enumerations, valuesPhys.getVts().iterator()
                            .next(), getName(), status);
                }
            }

            // value stays null when there is no SW-VALUE-CONT, no physical values, or every list
            // is empty.
            if (value != null) {
                // Unit conversion uses the unit declared in the value container, so a container
                // without a unit still goes through convertApplicationValue.
                return primImplDt.getCValue(convertApplicationValue(applValueSpec
                        .getSwValueCont().getUnit(), value, status));
            } else {
                status.addStatus(RteOperationStatus.APPLICATION_VALUE_SPECIFICATION_WITHOUT_VALUES(getName()));
                return null;
            }
        } else if (valueSpec instanceof INumericalValueSpecification) {
            // Numerical specifications carry no unit, so they are handed straight to the
            // implementation type without conversion.
            return primImplDt.transformValueSpec(valueSpec, status, new StringBuilder());
        } else {
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected RuleArgValues getRuleArgVals(final IAbstractRuleBasedValueSpecification ruleBasedValSpec,
            final AbstractSwcBswInstance context, final AbstractImplementationDataType imImplDataType,
            final StringBuilder subErrorContext, final APIOperationStatus status) {

        // Non-primitive targets return null without adding a status message.
        if (!(imImplDataType instanceof PrimitiveImplementationDataType)) {
            return null;
        }
        final PrimitiveImplementationDataType primImplDt = (PrimitiveImplementationDataType) imImplDataType;

        if (ruleBasedValSpec instanceof IApplicationRuleBasedValueSpecification) {
            final IApplicationRuleBasedValueSpecification appRuleBasedValSpec = (IApplicationRuleBasedValueSpecification) ruleBasedValSpec;
            // Assumes the application rule-based specification always has a SW-VALUE-CONT with
            // rule-based values.
            final IRuleBasedValueSpecification ruleBasedValues = appRuleBasedValSpec.getSwValueCont()
                    .getRuleBasedValues();
            final IRuleArguments ruleArgs = ruleBasedValues.getArguments();
            final List<CValue> ruleArgVals = new LinkedList<>();
            // Arguments are collected in a fixed order: all V values, then all VF values, then the
            // VT texts. A failed unit conversion adds a null entry rather than dropping the
            // argument.
            Stream.concat(ruleArgs.getVs().stream(), ruleArgs.getVfs().stream())
                    .forEach(num -> ruleArgVals.add(primImplDt.getCValue(
                            convertApplicationValue(appRuleBasedValSpec.getSwValueCont().getUnit(),
                                    num, status))));
            ruleArgs.getVts().forEach(
                    text -> ruleArgVals.add(Enumerations.getCValue(
                            m_enumerations, text, getName(), status)));
            return RuleArgValues.newInstance(ruleBasedValues, ruleArgVals);
        } else {
            // Any other rule-based specification kind is reported as a type mismatch, and null is
            // returned below.
            status.addStatus(RteOperationStatus
                    .RULE_BASED_VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(
                            this.getClass().getSimpleName(),
                            getName(),
                            ruleBasedValSpec.getClass().getSimpleName(),
                            "ApplicationRuleBasedValueSpecification",
                            ((IClassEntity) ruleBasedValSpec).getOrigin()
            ));
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public PrimitiveApplicationDataType clone(final Collection<CompuScaleSemantics> internalToPhysSemantics) {
        // Creates a copy that differs only in its internal-to-physical semantics.
        return new PrimitiveApplicationDataType(this, internalToPhysSemantics);
    }

}
