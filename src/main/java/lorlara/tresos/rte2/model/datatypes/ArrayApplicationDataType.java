/*
 * Models an application-level array data type as an element type plus a fixed element count, and
 * turns value specifications into C array values for it. Construction resolves the element type
 * through DataTypesAllocator, and clone keeps both while swapping the conversion semantics.
 * transformValueSpec first lets the superclass resolve the specification as a constant value and
 * only falls back to element-wise conversion for array specifications. Element-wise conversion
 * needs a matching ArrayImplementationDataType, whose next dimension supplies the implementation
 * type for each element. The collected element count must equal the declared size.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CArrayValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.conversion.CompuScaleSemantics;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IArrayValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;

import java.util.Collection;
import java.util.List;

/** Data Type Definition elements: Base type, array size (number of elements) */
public class ArrayApplicationDataType extends AbstractApplicationDataType {

    /**
     * Application type of each element, built once from the array element's type and shared with
     * every clone.
     */
    private final AbstractApplicationDataType m_baseType;
    /**
     * Declared maximum number of elements, narrowed to int; the converted value must end up with
     * exactly this many elements.
     */
    private final int m_size;

    /**
     * The element type is allocated from the array element's own type, so nested application
     * arrays yield nested ArrayApplicationDataType instances.
     */
    public ArrayApplicationDataType(IApplicationArrayDataType datatype) throws OperationStatusException {
        super(datatype);
        m_baseType = DataTypesAllocator.createApplicationDataType(datatype.getElement().getType());
        m_size = datatype.getElement().getMaxNumberOfElements().intValue();
    }

    /**
     * Copy used only by clone: element type and size are taken over unchanged and only the
     * internal-to-physical semantics differ.
     */
    private ArrayApplicationDataType(ArrayApplicationDataType origin, Collection<CompuScaleSemantics> internalToPhysSemantics) {
        super(origin.getApplicationDataType(), internalToPhysSemantics);
        m_baseType = origin.m_baseType;
        m_size = origin.m_size;
    }

    public AbstractApplicationDataType getBaseType() {
        return m_baseType;
    }

    public int getSize() {
        return m_size;
    }

    @Override
    public CValue getInvalidValue(AbstractSwcBswInstance context, APIOperationStatus status) {
        // Application arrays supply no invalid value, so callers always receive null here.
        return null;
    }

    @Override
    protected CValue transformValueSpec(IValueSpecification valueSpec, AbstractSwcBswInstance context,
            AbstractImplementationDataType imImplDataType, APIOperationStatus status, StringBuilder errorContext) {

        // A non-null result from the superclass transformation wins outright, before the
        // specification's own kind is examined.
        CValue constantRefValue = getConstantReferenceValue(valueSpec, context, imImplDataType, status, errorContext);
        if (constantRefValue != null) {
            return constantRefValue;
        }
        if (valueSpec instanceof IArrayValueSpecification) {
            return transformArrayValueSpec((IArrayValueSpecification) valueSpec, context, imImplDataType, status, errorContext);
        }
        // The mismatch is reported only while the status is still OK, so an error already
        // recorded, for instance by the constant lookup above, is not followed by a second report
        // for the same specification.
        if (status.isOk()) {
            status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(
                    getName(), valueSpec.getClass().getSimpleName(), "ARRAY-VALUE-SPECIFICATION", ((IClassEntity) valueSpec).getOrigin()));
        }
        return null;
    }

    protected CArrayValue transformArrayValueSpec(IArrayValueSpecification arrayValueSpec, AbstractSwcBswInstance context,
                AbstractImplementationDataType imImplDataType, APIOperationStatus status, StringBuilder errorContext) {

        // When the implementation type is not an array or there is no element type, this empty
        // list is returned as is and no size check runs.
        CArrayValue valueList = new CArrayValue();
        if(imImplDataType instanceof ArrayImplementationDataType){
            AbstractApplicationDataType baseType = getBaseType();
            if (baseType != null) {
                // Each element is converted against the implementation type of the next dimension,
                // not the innermost base type, so a two-dimensional value gets an inner array per
                // outer element.
                AbstractImplementationDataType implBaseType = ((ArrayImplementationDataType)imImplDataType).getNextDimensionType();
                int arrayIndex = 0;
                for (IValueSpecification elementValueSpec : arrayValueSpec.getElements()) {
                    StringBuilder subErrorContext = new StringBuilder();
                    List<CValue> values;
                    // A single element specification may produce several values; a null anywhere
                    // in the list marks failure.
                    if ((values = baseType.transformValueSpec(elementValueSpec,
                                                               context,
                                                               implBaseType,
                                                               status,
                                                               subErrorContext, arrayIndex, m_size)).contains(null)) {
                        // The failing index is prefixed to the element's own error context, so a
                        // failure at inner index 1 of outer index 2 reads "[2][1]".
                        errorContext.append("[" + arrayIndex + "]");
                        errorContext.append(subErrorContext);
                        return null;
                    }
                    // The index advances by the number of values produced, so a spec producing
                    // three values at index 0 makes the next one start at 3.
                    arrayIndex += values.size();
                    values.forEach(value -> valueList.addCValue(value));
                }

                // check maximum size of the elements
                if (valueList.size() != m_size) {
                    // Reports constraint [constr_1273] with the count of element specifications
                    // and the declared size; the partially built list is discarded.
                    status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_ELEMENTS_DOES_NOT_MATCH(getName(),
                            Integer.toString(arrayValueSpec.getElements().size()), Integer.toString(m_size),
                            ((IClassEntity) arrayValueSpec).getOrigin(), "[constr_1273]"));
                    return null;
                }
            }
        }
        return valueList;
    }

    /**
     * If the value-spec contains a reference to a constant, the value of the constant is used to form the output value.
     */
    protected CValue getConstantReferenceValue(IValueSpecification valueSpec,
                                                    AbstractSwcBswInstance context,
                                                    AbstractImplementationDataType imImplDataType,
                                                    APIOperationStatus status, StringBuilder errorContext) {
        return super.transformValueSpec(valueSpec, context, imImplDataType, status, errorContext);
    }

    /**
     * create a clone with new compuScaleSemantic
     */
    @Override
    public ArrayApplicationDataType clone(Collection<CompuScaleSemantics> internalToPhysSemantics) {
        return new ArrayApplicationDataType(this, internalToPhysSemantics);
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
}
