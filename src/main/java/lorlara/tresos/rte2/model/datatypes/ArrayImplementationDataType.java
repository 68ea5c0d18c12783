/*
 * Models an implementation-level C array as a chain of dimensions ending in a non-array base type,
 * and derives sizes, base type, zero and invalid values and C array values from that chain. Each
 * instance either describes one dimension itself (underlying type and size) or merely wraps a
 * referenced array type and delegates size, base type and next dimension to it. Nested dimensions
 * are built recursively from ARRAY-category elements, with the innermost one holding the element
 * type. Value specifications are converted either element by element through getNextDimensionType
 * or, for text, character by character over the total size with '\0' padding.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CArrayValue;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IArrayValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.ITextValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.ArraySizeHandlingEnum;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.util.EnumSet;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Container for an array
 */
public class ArrayImplementationDataType extends AbstractImplementationDataType {

    // ************************************************************************
    // member variables
    @XmlElement(name = "underlyingTypeRef")
    @XmlIDREF
    private final AbstractImplementationDataType m_underlyingType;
    /**
     * True only when the underlying type is itself an array, i.e. this instance is an outer
     * dimension; wrapper instances keep false and rely on the referenced type.
     */
    private final boolean m_hasSubArrayType;

    @XmlElement(name = "size")
    private final long m_size;

    /**
     * Invalid value taken from the data definition properties or the referenced type; stays null
     * if neither supplies one.
     */
    private CValue m_invalidValue;


    @Override
    public String getNameNotNull() {
        // Unnamed types get a name from the base type and the total element count, e.g. base
        // "uint8" in a 2 by 3 array gives "uint8[6]".
        return super.getName() == null ? (getBaseType().getName() + "[" + getTotalSize() + "]"): super.getName();
    }

    public ArrayImplementationDataType(IImplementationDataType dataType, DataTypesAllocator dta, IImplementationDataTypeElement subElement)
            throws OperationStatusException {
        // The element is built into an anonymous array type that this named type wraps; its own
        // dimension fields stay empty because all size and type queries go to the referenced type.
        super(dataType, new ArrayImplementationDataType(subElement, dta));
        m_underlyingType = null;
        m_hasSubArrayType = false;
        m_size = 0;

        initInvalidValue(dataType);
    }

    /**
     * packaging constructor. Internal use only
     * @param typeRef implementation data type that references the array
     * @param referencedType referenced array type
     */
    private ArrayImplementationDataType(IImplementationDataType typeRef, ArrayImplementationDataType referencedType) {
        // Wraps an existing array type under another implementation type; used by
        // createTypeReference so the referencing type shares the referenced dimensions.
        super(typeRef, referencedType);
        m_underlyingType = null;
        m_hasSubArrayType = false;
        m_size = 0;

        initInvalidValue(typeRef);
    }

    /**
     * packaging constructor. Internal use only
     * @param typeName name of the type
     */
    public ArrayImplementationDataType(String typeName, ArrayImplementationDataType referencedType, boolean createTypeDefinition) {
        // Named wrapper without a model element; passing null to initInvalidValue leaves only the
        // fallback to the referenced type's invalid value.
        super(typeName, referencedType, createTypeDefinition);
        m_underlyingType = null;
        m_hasSubArrayType = false;
        m_size = 0;

        initInvalidValue(null);
    }

    public ArrayImplementationDataType(IImplementationDataTypeElement arrayType, DataTypesAllocator dta)
            throws OperationStatusException {
        // Describes one dimension directly, without a name or referenced type.
        super(null, false, false, AbstractImplementationDataType.TYPE.ARRAY);

        long calculatedArraysize = 0;
        // An ARRAY-category element is an outer dimension: its first sub-element is built
        // recursively into the next dimension.
        if ("ARRAY".equals(DataTypeUtils.getCategoryOfImplementationDataType(arrayType))) {
            m_hasSubArrayType = true;
            m_underlyingType = new ArrayImplementationDataType(arrayType.getSubElements().values().iterator().next(), dta);

            // inherit the array size from the element type
            if (arrayType.getArraySizeHandling() == ArraySizeHandlingEnum.INHERITEDFROMARRAYELEMENTTYPESIZE) {
                // With inherited size handling the count is copied from the inner dimension, e.g.
                // inner size 4 gives 4 here unless an explicit array size follows.
                calculatedArraysize = ((ArrayImplementationDataType) m_underlyingType).m_size;
            }
        } else {
            // Innermost dimension: the element type is processed by the allocator, and the invalid
            // value is read only here, after the underlying type is set, because initInvalidValue
            // needs getBaseType.
            m_underlyingType = dta.processImplementationDataTypeElement(arrayType);
            m_hasSubArrayType = false;
            initInvalidValue(arrayType);
        }

        Long arraySize = arrayType.getArraySize();
        if (arraySize != null) {
            // An explicit array size always overrides an inherited one; with neither, the size
            // stays 0.
            calculatedArraysize = arraySize.longValue();
        }
        m_size = calculatedArraysize;
    }

    public ArrayImplementationDataType(String name, AbstractImplementationDataType baseType, int size) {
        // An anonymous dimension of the given base type and size is wrapped by a named reference
        // that requests a type definition.
        this(name, new ArrayImplementationDataType(baseType, size), true);
    }

    public ArrayImplementationDataType(AbstractImplementationDataType baseType, long size) {
        super(null, false, false, AbstractImplementationDataType.TYPE.ARRAY);
        // Raw dimension over an arbitrary type; whether it is an outer dimension follows from the
        // type passed in, and no invalid value is initialised.
        m_underlyingType = baseType;
        m_hasSubArrayType = (baseType instanceof ArrayImplementationDataType);
        m_size = size;
    }


    @XmlElement
    public long getTotalSize() {
        // Wrappers delegate; otherwise the product of all dimension sizes, e.g. outer size 2 over
        // inner size 3 gives 6.
        if (getReferencedType() != null) {
            return getReferencedType().getTotalSize();
        } else if (m_underlyingType instanceof ArrayImplementationDataType) {
            return m_size * ((ArrayImplementationDataType) m_underlyingType).getTotalSize();
        } else {
            return m_size;
        }
    }

    /**
     * return the size of the current dimension (not the total size)
     */
    @XmlElement
    public long getSizeOfCurrentDimension() {
        // For the same 2 by 3 example this returns 2, the count of entries one level of
        // initialiser must hold.
        return getReferencedType() != null ? getReferencedType().getSizeOfCurrentDimension() : m_size;
    }

    @XmlElement(name = "baseType")
    @XmlIDREF
    public AbstractImplementationDataType getBaseType() {
        // Follows references and nested dimensions down to the first non-array type, the C element
        // type of the whole array.
        if (getReferencedType() != null) {
            return getReferencedType().getBaseType();
        }
        if (m_underlyingType instanceof ArrayImplementationDataType) {
            return ((ArrayImplementationDataType) m_underlyingType).getBaseType();
        } else {
            return m_underlyingType;
        }
    }

    @Override
    public boolean isByteArrayType() {
        AbstractImplementationDataType baseType = getBaseType();
        // Only a primitive base type of at most 8 bits counts, e.g. an 8-bit element gives true
        // and a 16-bit one false.
        return ((baseType instanceof PrimitiveImplementationDataType) && (((PrimitiveImplementationDataType) baseType).getSizeOfBits() <= 8L));
    }

    @Override
    public ArrayImplementationDataType getReferencedType() {
        // The cast holds because every wrapping constructor passes an ArrayImplementationDataType
        // as the referenced type.
        return (ArrayImplementationDataType) super.getReferencedType();
    }

    @Override
    public CArrayValue getZeroInitializationValue() {
        // Builds one zero value of the next dimension per entry of the current dimension,
        // recursing per dimension; a 2 by 3 array yields two lists of three zero values each.
        CArrayValue value = new CArrayValue();
        AbstractImplementationDataType nextDimensionType = getNextDimensionType();
        long size = getSizeOfCurrentDimension();
        for (long i=0; i < size; i++) {
            value.addCValue(nextDimensionType.getZeroInitializationValue());
        }
        // Marks the whole nested value as a zero initialisation so consumers can tell it apart
        // from an explicit value.
        value.setZeroInitValue(true);
        return value;
    }

    @Override
    public ArrayImplementationDataType createTypeReference(IImplementationDataType typeRef) {
        return new ArrayImplementationDataType(typeRef, this);
    }

    @Override
    public AbstractImplementationDataType createTypeReference(String name) {
        return new ArrayImplementationDataType(name, this, true);
    }

    @Override
    public CArray createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
        return new CArray(this, name, null, options, scope);
    }

    @Override
    public long getSizeOfBits() {
        // Total bit size is the base type's bits times the total element count, e.g. 8 bits over 6
        // elements gives 48.
        return getBaseType().getSizeOfBits() * getTotalSize();
    }

    /**
     * take the invalid value, either from the referenced type or from the innermost array
     */
    private void initInvalidValue(IIdentifiable srcType) {
        // For a source of ARRAY category the properties of its first sub-element are used, since
        // the invalid value belongs to the element; otherwise the source's own properties apply.
        ISwDataDefProps dataDefProps = null;
        if (srcType instanceof IImplementationDataType) {
            dataDefProps = "ARRAY".equals(srcType.getCategory()) ?
                    ((IImplementationDataType)srcType).getSubElements().values().iterator().next().getSwDataDefProps() :
                    ((IImplementationDataType)srcType).getSwDataDefProps();
        } else if (srcType instanceof IImplementationDataTypeElement) {
            dataDefProps = "ARRAY".equals(srcType.getCategory()) ?
                    ((IImplementationDataTypeElement)srcType).getSubElements().values().iterator().next().getSwDataDefProps() :
                    ((IImplementationDataTypeElement)srcType).getSwDataDefProps();
        }

        if (dataDefProps != null) {
            IValueSpecification invalidValueSpec = dataDefProps.getInvalidValue();

            // Only a primitive base type can convert the specification; the conversion uses a
            // fresh OK status and a discarded error context, so its errors are not reported
            // anywhere.
            if ((invalidValueSpec != null) && (getBaseType() instanceof PrimitiveImplementationDataType)) {
                PrimitiveImplementationDataType primitiveType = (PrimitiveImplementationDataType) getBaseType();
                CPrimitiveValue value;
                if ((primitiveType != null) && ((value = primitiveType.transformValueSpec(invalidValueSpec,
                        APIOperationStatus.getOkStatus(), new StringBuilder())) != null)) {
                    m_invalidValue = value;
                    return;
                }
                // Once an invalid value specification was found for a primitive base type, the
                // method returns whether or not conversion succeeded, skipping the referenced-type
                // fallback.
                return;
            }
        }

        // Fallback: a wrapper inherits the already computed invalid value of the array it
        // references.
        if (m_invalidValue == null) {
            if (getReferencedType() != null) {
                m_invalidValue = getReferencedType().getInvalidValue();
                return;
            }
        }

    }


    @Override
    public CValue getInvalidValue() {
        return m_invalidValue;
    }

    @Override
    protected CArrayValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status, StringBuilder errorContext) {
        // check for reference to other values
        valueSpec = DataTypeUtils.resolveValueSpecification(valueSpec);
        if (valueSpec instanceof IArrayValueSpecification) {
            IArrayValueSpecification arrayValueSpec = (IArrayValueSpecification) valueSpec;
            CArrayValue valueList = new CArrayValue();
            int arrayIndex = 0;
            for (IValueSpecification element : arrayValueSpec.getElements()) {
                // Elements are converted against the next dimension, so each element of an outer
                // dimension must itself be an array specification or text.
                AbstractImplementationDataType baseType = getNextDimensionType();
                StringBuilder subErrorContext = new StringBuilder();
                List<CValue> values;
                // A missing next dimension or a null among the converted values aborts; the index
                // is prefixed to the sub-context, giving paths such as "[2][1]" for inner index 1
                // of outer index 2.
                if ((baseType == null) || (values = baseType.transformValueSpec(element, status, subErrorContext, arrayIndex, getSizeOfCurrentDimension())).contains(null)) {
                    errorContext.append("[" + arrayIndex + "]");
                    errorContext.append(subErrorContext);
                    return null;
                }

                // The index advances by the number of values an element produced, not by one.
                arrayIndex += values.size();
                values.forEach(value -> valueList.addCValue(value));
            }

            // check if all elements have been assigned
            if (valueList.size() != getSizeOfCurrentDimension()) {
                status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_ELEMENTS_DOES_NOT_MATCH(getNameNotNull(),
                        Integer.toString(valueList.size()), Long.toString(getSizeOfCurrentDimension()), ((IClassEntity) valueSpec).getOrigin(), "[constr_1274]"));
                return null;
            }
            return valueList;
        } else if (valueSpec instanceof ITextValueSpecification) {
            ITextValueSpecification textValueSpec = (ITextValueSpecification) valueSpec;
            // Surrounding whitespace is trimmed before the length check.
            String stringValueStr = textValueSpec.getValue().trim();

            CArrayValue valueList = new CArrayValue();
            long size = getTotalSize();

            // The text must be strictly shorter than the total size to leave room for a
            // terminating '\0'; with size 5, "abcd" passes and "abcde" is rejected.
            if (stringValueStr.length() == size) {
                status.addStatus(RteOperationStatus.TEXT_VALUE_SPECIFICATION_SIZE_EQUAL_TO_ARRAY_SIZE(getNameNotNull(), DataModelAccess.getASPath(valueSpec)));
                return null;
            } else if (stringValueStr.length() > size) {
                // The reported limit is total size minus one, the longest text that still fits
                // with its terminator.
                status.addStatus(RteOperationStatus.TEXT_VALUE_SPECIFICATION_SIZE_GREATER_THAN_ARRAY_SIZE(getNameNotNull(), Long.toString(getTotalSize() - 1), DataModelAccess.getASPath(valueSpec)));
                return null;
            }

            char[] characters = stringValueStr.toCharArray();
            // Fills exactly the total size, e.g. "ab" in a 5-element array gives 'a', 'b' and
            // three '\0' entries, flattened over all dimensions.
            for (int charCount = 0; charCount < size; charCount++) {
                if ((charCount < size) && (charCount < characters.length)) {
                    valueList.addCValue(CPrimitiveValue.charValue(characters[charCount]));
                } else {
                    // fill in trailing '\0', if there is more space
                    valueList.addCValue(CPrimitiveValue.charValue('\0'));
                }
            }
            return valueList;
        } else {
            // A null specification also ends here, reported with empty type name and origin.
            status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(getNameNotNull(),
                    valueSpec != null ? valueSpec.getClass().getSimpleName() : "",
                    "ARRAY-VALUE-SPECIFICATION or TEXT-VALUE-SPECIFICATION",
                    valueSpec != null ? ((IClassEntity) valueSpec).getOrigin() : ""));
            return null;
        }
    }

    @Override
    protected RuleArgValues getRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec,
                                                                    AbstractSwcBswInstance context,
                                                                    AbstractImplementationDataType imImplDataType,
                                                                    StringBuilder subErrorContext,
                                                                    APIOperationStatus status) {
        // Rule-based value specifications for arrays take the same composite handling as other
        // multi-element types.
        return getCompositeRuleArgVals( ruleBasedValSpec, context, imImplDataType,  subErrorContext, status);
    }

    @Override
    public boolean isCastToVoidRequired(PointerImplementationDataType targetType) {
        // don't add a cast if this array has the same base type as the assigned type
        AbstractImplementationDataType referencedType = targetType.getTargetType();
        // A pointer to an array is compared by that array's base type, so an array of T passed to
        // a pointer to T or to an array of T needs no void cast.
        if (referencedType instanceof ArrayImplementationDataType) {
            referencedType = ((ArrayImplementationDataType) referencedType).getBaseType();
        }
        if (getBaseType().equals(referencedType)) {
            return false;
        }
        // Other targets fall back to the superclass decision.
        return super.isCastToVoidRequired(targetType);
    }

    // ************************************************************************
    // getters for marshalling with JAXB

    @XmlElement(name = "rawSubArrayTypeRef")
    @XmlIDREF
    public ArrayImplementationDataType getRawSubArrayType() {
        // Returns the next dimension only for an outer dimension; innermost dimensions and
        // wrappers give null.
        return (m_hasSubArrayType ? (ArrayImplementationDataType) m_underlyingType : null);
    }

    @XmlElement(name = "nextDimensionTypeRef")
    @XmlIDREF
    public AbstractImplementationDataType getNextDimensionType() {
        // Wrappers without their own sub-array delegate to the referenced type; otherwise the
        // underlying type is returned, which for the innermost dimension is the element type.
        return !m_hasSubArrayType && (getReferencedType() != null) ? getReferencedType().getNextDimensionType() :
            m_underlyingType;
    }

    @Override
    public long getAlignment() {
        // An array is aligned like its element type.
        return getBaseType().getAlignment();
    }

}
