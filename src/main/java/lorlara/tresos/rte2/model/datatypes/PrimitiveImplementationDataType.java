/*
 * Models an integer or floating-point implementation data type. It records the underlying C type,
 * signedness, optional limits, enumerations and an invalid value, and turns numerical and text
 * value specifications into CPrimitiveValue objects. A base constructor builds a type from a base
 * type. The reference constructors copy another primitive type's properties; the
 * IImplementationDataType variant first lets the referencing type override limits, enumerations
 * and the invalid value. getName prefers the native declaration and otherwise falls back to the
 * base class name. Each created C variable carries this type's invalid value.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.INumericalRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.INumericalValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IRuleArguments;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.ITextValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.api.asr40.HybridImplementationDataType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlElement;

public class PrimitiveImplementationDataType extends AbstractImplementationDataType {

    /**
     * Null unless a type reference resolved one or inherited one; every variable created by
     * createCVariable receives it.
     */
    private final CValue m_invalidValue;

    /**
     * Decides integer versus float handling in getCValue and the zero value; the name-only
     * protected constructor leaves it null.
     */
    private final CTypesEnum m_underlyingCType;

    /**
     * Null for reference types so that getName uses the base class name instead.
     */
    private final String m_nativeDeclaration;

    private final boolean m_unsigned;

    private final Enumerations m_enumerations;

    /**
     * Both limits are null for types built from a base type or by name, and set by resolveLimits
     * or inherited for type references.
     */
    private final BigInteger m_upperLimit;

    private final BigInteger m_lowerLimit;

    public PrimitiveImplementationDataType(final ISwBaseType swBaseType,
            final CTypesEnum underlyingCType, final String nativeDeclaration,
            final boolean isAtomicAccess, final boolean isUnsigned) {
        // Delegates with no enumerations.
        this(swBaseType, underlyingCType, nativeDeclaration, isAtomicAccess, isUnsigned, null);
    }

    public PrimitiveImplementationDataType(ISwBaseType swBaseType, CTypesEnum underlyingCType,
            String nativeDeclaration, boolean isAtomicAccess, boolean isUnsigned,
            Enumerations enumerations) {
        // The TYPE category is derived from the C type before the base class is initialised.
        super(swBaseType, getType(underlyingCType), isAtomicAccess);
        Assert.assertNotNull("underlyingCType", underlyingCType);
        Assert.assertNotNull("nativeDeclaration", nativeDeclaration);
        m_underlyingCType = underlyingCType;
        m_nativeDeclaration = nativeDeclaration;
        m_unsigned = isUnsigned;
        m_lowerLimit = null;
        m_upperLimit = null;
        m_enumerations = enumerations;
        m_invalidValue = null;
    }

    public PrimitiveImplementationDataType(final IImplementationDataType typeRef,
            final PrimitiveImplementationDataType referencedType) throws OperationStatusException {
        super(typeRef, referencedType);
        m_underlyingCType = referencedType.m_underlyingCType;
        m_nativeDeclaration = null; // getName() falls back to the base class name.
        m_unsigned = referencedType.m_unsigned;
        // resolveLimits gets the integer flag of the referenced type; a null result means the
        // reference defines no limits of its own, so they are inherited.
        final Pair<BigInteger, BigInteger> limits = resolveLimits(typeRef,
                referencedType.isIntegerType());
        if (limits != null) {
            m_lowerLimit = limits.getFirst();
            m_upperLimit = limits.getLast();
        } else {
            m_lowerLimit = referencedType.m_lowerLimit;
            m_upperLimit = referencedType.m_upperLimit;
        }
        // The wrapper is used to read the SW-DATA-DEF-PROPS of the reference, from which its own
        // enumerations and invalid value come.
        final HybridImplementationDataType hTypeRef = new HybridImplementationDataType(
                typeRef);
        final Enumerations enumerations = Enumerations.resolveEnumerations(hTypeRef
                .getSwDataDefProps());
        // Enumerations defined on the reference take precedence over the referenced type's.
        if (enumerations != null) {
            m_enumerations = enumerations;
        } else {
            m_enumerations = referencedType.m_enumerations;
        }

        CValue invalidValue = null;
        if (hTypeRef.getSwDataDefProps() != null) {
            final IValueSpecification invValueSpec = hTypeRef.getSwDataDefProps().getInvalidValue();
            if (invValueSpec != null) {
                // Must stay after the C type and enumerations are assigned, because the
                // transformation reads both. It uses a separate OK status object rather than a
                // caller-supplied status.
                invalidValue = transformValueSpec(invValueSpec, APIOperationStatus
                        .getOkStatus());
            }
        }
        // Falls back to the referenced type's invalid value when none is defined or the
        // transformation returned null.
        m_invalidValue = invalidValue != null ? invalidValue : referencedType.m_invalidValue;
    }

    protected PrimitiveImplementationDataType(final String name,
            final boolean atomicAccess, final boolean createTypeDefinition,
            final TYPE type) {
        // Name-only types have no C type, limits or enumerations, and getName returns the given
        // name.
        super(name, atomicAccess, createTypeDefinition, type);
        m_lowerLimit = null;
        m_upperLimit = null;
        m_unsigned = false;
        m_underlyingCType = null;
        m_nativeDeclaration = name;
        m_enumerations = null;
        m_invalidValue = null;
    }

    /**
     * Creates a named reference to the given type, taking over its properties.
     *
     * @param typeName
     * @param referencedType
     *            the referenced type associated with this one.
     * @param createTypeDefinition
     */
    public PrimitiveImplementationDataType(final String typeName,
            final PrimitiveImplementationDataType referencedType, final boolean createTypeDefinition) {
        // Named reference: every property is copied from the referenced type.
        super(typeName, referencedType, createTypeDefinition);
        m_unsigned = referencedType.m_unsigned;
        m_underlyingCType = referencedType.m_underlyingCType;
        m_nativeDeclaration = null;
        m_lowerLimit = referencedType.m_lowerLimit;
        m_upperLimit = referencedType.m_upperLimit;
        m_enumerations = referencedType.m_enumerations;
        m_invalidValue = referencedType.m_invalidValue;
    }

    public CTypesEnum getUnderlyingCType() {
        return m_underlyingCType;
    }

    public boolean isUnsigned() {
        return m_unsigned;
    }

    public BigInteger getUpperLimit() {
        return m_upperLimit;
    }

    public BigInteger getLowerLimit() {
        return m_lowerLimit;
    }

    @Override
    public String getName() {
        if (m_nativeDeclaration != null) {
            return m_nativeDeclaration;
        }
        return super.getName();
    }

    /**
     * SHORT, INT, LONG and CHAR map to INTEGER; every other C type, including FLOAT and DOUBLE,
     * maps to FLOAT.
     */
    private static TYPE getType(final CTypesEnum cType) {
        if (CTypesEnum.SHORT.equals(cType) || CTypesEnum.INT.equals(cType)
                || CTypesEnum.LONG.equals(cType) || CTypesEnum.CHAR.equals(cType)) {
            return TYPE.INTEGER;
        } else {
            return AbstractImplementationDataType.TYPE.FLOAT;
        }
    }

    @Override
    public CPrimitiveValue getZeroInitializationValue() {
        // DOUBLE and FLOAT give a typed zero; integer types give 0 with the signedness of this
        // type.
        if (getUnderlyingCType() == CTypesEnum.DOUBLE) {
            return CPrimitiveValue.doubleValue(BigDecimal.ZERO);
        } else if (getUnderlyingCType() == CTypesEnum.FLOAT) {
            return CPrimitiveValue.floatValue(BigDecimal.ZERO);
        } else {
            return isUnsigned()
                    ? CPrimitiveValue.unsignedValue(0L)
                    : CPrimitiveValue.signedValue(0L);
        }
    }

    /**
     * Exposes the zero value as text under the XML element name zeroInitializationValue.
     */
    @XmlElement(name = "zeroInitializationValue")
    public String getZeroInitializationValueString() {
        return getZeroInitializationValue().toString();
    }

    @Override
    public PrimitiveImplementationDataType createTypeReference(
            final IImplementationDataType typeRef) throws OperationStatusException {
        final PrimitiveImplementationDataType clonedType = new PrimitiveImplementationDataType(
                typeRef, this);
        return clonedType;
    }

    @Override
    public AbstractImplementationDataType createTypeReference(final String name) {
        // Named references created here always ask for a type definition.
        return new PrimitiveImplementationDataType(name,
                this, true);
    }

    @Override
    public CPrimitiveVariable createCVariable(final CharSequence name, final EnumSet<CVariable.Options> options,
            final CScope scope) {
        // The variable is created without an initial value, and the invalid value of this type is
        // attached to it afterwards.
        final CPrimitiveVariable var = new CPrimitiveVariable(this, name, null, options, scope);
        var.setInvalidValue(m_invalidValue);
        return var;
    }

    @Override
    public long getSizeOfBits() {
        // FIXED_LENGTH base types report their declared size (for example 16 gives 16); otherwise
        // the size comes from the referenced type chain, then from the base class.
        if (getSrcType() instanceof ISwBaseType
                && "FIXED_LENGTH".equals(getSrcType().getCategory())) {
            return (int) ((ISwBaseType) getSrcType()).getBaseTypeSize();
        } else if (getReferencedType() != null) {
            return getReferencedType().getSizeOfBits();
        } else {
            return super.getSizeOfBits();
        }
    }

    @Override
    public CValue getInvalidValue() {
        return m_invalidValue;
    }

    /**
     * Integer types drop the fraction through toBigInteger, so 3.7 gives 3 and -3.7 gives -3;
     * float and double keep the exact BigDecimal. A null input gives null.
     */
    protected CPrimitiveValue getCValue(final BigDecimal value) {
        if (value != null) {
            switch (getUnderlyingCType()) {
                case CHAR:
                case SHORT:
                case INT:
                case LONG:
                    return isUnsigned()
                            ? CPrimitiveValue.unsignedValue(value.toBigInteger())
                            : CPrimitiveValue.signedValue(value.toBigInteger());
                case FLOAT:
                    return CPrimitiveValue.floatValue(value);
                case DOUBLE:
                    return CPrimitiveValue.doubleValue(value);
                // Any other C type yields null.
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    protected CPrimitiveValue transformValueSpec(IValueSpecification valueSpec,
            final APIOperationStatus status, final StringBuilder errorContext) {

        // The specification is first passed through resolveValueSpecification, and the resolved
        // result is what gets classified below.
        valueSpec = DataTypeUtils.resolveValueSpecification(valueSpec);

        if (valueSpec instanceof INumericalValueSpecification) {
            return getCValue(((INumericalValueSpecification) valueSpec).getValue()
                    .bigDecimalValue());
        } else if (valueSpec instanceof ITextValueSpecification) {
            // Text specifications are mapped through this type's enumerations.
            return Enumerations.getCValue(m_enumerations,
                    ((ITextValueSpecification) valueSpec).getValue(), getName(),
                    status);
        }
        // Reached for any other kind and for null. A null specification is reported with empty
        // strings in place of its class name and origin.
        status.addStatus(RteOperationStatus
                .VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(
                        this.getName(),
                        (valueSpec != null) ? valueSpec.getClass().getSimpleName() : "",
                        "NUMERICAL-VALUE-SPECIFICATION or TEXT-VALUE-SPECIFICATION",
                        (valueSpec != null) ? ((IClassEntity) valueSpec).getOrigin() : ""
                        ));

        return null;

    }

    @Override
    protected RuleArgValues getRuleArgVals(final IAbstractRuleBasedValueSpecification ruleBasedValSpec,
            final AbstractSwcBswInstance context, final AbstractImplementationDataType imImplDataType,
            final StringBuilder subErrorContext, final APIOperationStatus status) {
        // Only numerical rule-based specifications are accepted here.
        if (ruleBasedValSpec instanceof INumericalRuleBasedValueSpecification) {
            final IRuleBasedValueSpecification ruleBasedValues = ((INumericalRuleBasedValueSpecification) ruleBasedValSpec).getRuleBasedValues();
            final IRuleArguments ruleArgs = ruleBasedValues.getArguments();
            final List<CValue> ruleArgVals = new LinkedList<>();
            // The argument order is all V, then all VF, then VT texts; numbers are converted to C
            // values directly, with no unit conversion.
            Stream.concat(ruleArgs.getVs().stream(), ruleArgs.getVfs().stream())
                    .forEach(num -> ruleArgVals.add(getCValue(num.bigDecimalValue())));
            ruleArgs.getVts().forEach(text -> ruleArgVals.add(Enumerations.getCValue(m_enumerations, text, getName(), status)));
            return RuleArgValues.newInstance(ruleBasedValues, ruleArgVals);
        } else {
            // Any other rule-based kind is reported, and null is returned below.
            status.addStatus(RteOperationStatus
                    .RULE_BASED_VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(
                            this.getClass().getSimpleName(),
                            getName(),
                            ruleBasedValSpec.getClass().getSimpleName(),
                            "NumericalRuleBasedValueSpecification",
                            ((IClassEntity) ruleBasedValSpec).getOrigin()
            ));
        }
        return null;
    }

    @Override
    public long getAlignment() {
        // Alignment is the base class value unchanged.
        return super.getAlignment();
    }

}
