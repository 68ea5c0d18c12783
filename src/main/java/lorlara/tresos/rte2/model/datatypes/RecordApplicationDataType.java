/*
 * Models a record application data type as an ordered map from element short name to element data
 * type, built through the allocator from the model record's elements. A clone made with new compu
 * scale semantics shares the same element map. To convert a value specification, the superclass
 * gets the first chance. Otherwise a record value specification is paired by position with both
 * the element map and the elements of a structure implementation type, and the first field that
 * fails stops the conversion and adds its path to the error context. A general invalid value is
 * never resolved for the whole record.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.conversion.CompuScaleSemantics;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IRecordValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationRecordDataType;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * RecordApplicationDataType.
 * @see IApplicationRecordDataType
 */
public class RecordApplicationDataType extends AbstractApplicationDataType
{
	/** application data element map: AutosarName of element -> AbstractApplicationDataType */
	private final Map<String, AbstractApplicationDataType> m_elements;

	/**
	 * Constructor.
	 * 
	 * @param recApplDT AUTOSAR RecordApplicationDataType
	 * @throws OperationStatusException 
	 */
	public RecordApplicationDataType(IApplicationRecordDataType recApplDT) throws OperationStatusException
	{
		super(recApplDT);
		// LinkedHashMap keeps the model's element order, which transformValueSpec relies on when
		// it pairs fields by position.
		Map<String, AbstractApplicationDataType> elements = new LinkedHashMap<>();
		
        for (IApplicationRecordElement elementAR : recApplDT.getElements().values())
        {
            AbstractApplicationDataType elementDT = DataTypesAllocator.createApplicationDataType(elementAR.getType());
            // An element whose type the allocator cannot create is left out, so the map can hold
            // fewer entries than the model record; a value specification listing every model
            // element then fails the count check.
            if (elementDT != null)
            {
                // put keeps one entry per short name, so a repeated name keeps the later element's
                // type in the earlier element's position.
                elements.put(elementAR.getShortName(), elementDT);
            }
        }
		// The wrapped map cannot be changed afterwards, which lets clones share it without
		// copying.
		m_elements = Collections.unmodifiableMap(elements);
	}

    /**
     * Constructor.
     * <p>
     * Create a record application data type with compu scale semantics and
     * further properties from the given base application data type.
     *
     * @param baseDT base record application data type
     * @param internalToPhysSemantics list of CompuScaleSemantics
     */
    private RecordApplicationDataType(RecordApplicationDataType baseDT, Collection<CompuScaleSemantics> internalToPhysSemantics)
    {
        super(baseDT.getApplicationDataType(), internalToPhysSemantics);
        // Only the semantics differ from the base; the unmodifiable element map is shared by both
        // instances.
        m_elements = baseDT.m_elements;
    }

    public Map<String, AbstractApplicationDataType> getElements()
	{
		return m_elements;
	}

    @Override
    public CValue getInvalidValue(AbstractSwcBswInstance context, APIOperationStatus status)
    {
        // a general invalid value cannot be resolved for records
        // only elements are addressable. In this case an specific element must have
        // an invalid value.
        return null;
    }

    @Override
    protected CValue transformValueSpec(IValueSpecification valueSpec, AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, APIOperationStatus status,
            StringBuilder errorContext)
    {
        CValue constantReferenceValue = super.transformValueSpec(valueSpec, context, imImplDataType, status, errorContext);
        if (constantReferenceValue != null)
        {
            // value already resolved by the superclass
            return constantReferenceValue;
        }

        // Both checks are needed because the loop below casts the implementation type to read its
        // element list.
        if (valueSpec instanceof IRecordValueSpecification && imImplDataType instanceof StructureImplementationDataType)
        {
            Collection<? extends IValueSpecification> fields = ((IRecordValueSpecification) valueSpec).getFields();
            // Example: a record with three elements and a value specification with two fields adds
            // the mismatch status and returns null before any field is converted.
            if (fields.size() != getElements().size())
            {
                status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_ELEMENTS_DOES_NOT_MATCH(
                		getName(),
                		Integer.toString(fields.size()),
                		Integer.toString(getElements().size()),
                		((IClassEntity)valueSpec).getOrigin(), "[constr_1271]"));
                return null;
            }
            CComplexValue valueList = new CComplexValue();
            Iterator<AbstractApplicationDataType> elementsIt = getElements().values().iterator();
            // The two iterators advance in step with the fields, so the implementation structure
            // must have at least as many elements as there are fields.
            Iterator<CVariable> typeElementsIt = ((StructureImplementationDataType) imImplDataType).getElements().iterator();
            for (IValueSpecification fieldValueSpec : fields)
            {
                AbstractApplicationDataType dataType = elementsIt.next();
                CVariable typeElement = typeElementsIt.next();

                // Each field gets a fresh context so that only the failing field's nested path
                // reaches the caller.
                StringBuilder subErrorContext = new StringBuilder();
                CValue value = dataType.transformValueSpec(fieldValueSpec, context, typeElement.getDataType(), status, subErrorContext);
                if (value != null)
                {
                    valueList.addCValue(value);
                }
                else
                {
                    // Example: if field "b" fails and its own conversion wrote ".c", the caller's
                    // context grows by ".b.c".
                    errorContext.append("." + typeElement.getName());
                    errorContext.append(subErrorContext);
                    return null;
                }
            }
            return valueList;
        }
        else if (status.isOk())
        {
            status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(getName(), valueSpec.getClass().getSimpleName(),
                "RECORD-VALUE-SPECIFICATION", ((IClassEntity) valueSpec).getOrigin()));
        }
        return null;
    }
    
	@Override
	public AbstractApplicationDataType clone(Collection<CompuScaleSemantics> internalToPhysSemantics)
	{
		return new RecordApplicationDataType(this, internalToPhysSemantics);
	}

	@Override
	protected RuleArgValues getRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec, AbstractSwcBswInstance context,
			AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext, APIOperationStatus status) {
		
		// Records use the composite variant because their arguments are resolved per element.
		return getCompositeRuleArgVals(ruleBasedValSpec, context, imImplDataType, subErrorContext, status);	
	}
}
