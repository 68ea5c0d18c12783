package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IRecordValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * StructureImplementationDataType.
 * 
 * Same as CStructure, except that this is always a type and CStructure is a variable with a type.
 */
public class StructureImplementationDataType extends AbstractStructureUnionImplementationDataType
{
    /** map of optional elements where 
     * CVariable of the optional element key needs to map to a unique Integer index value  */
    private final Map<CVariable, Integer> m_optionalElementIndexMap; 

	/**
	 * Constructor.
	 * 
	 * @param implDataType IImplementationDataType to create this structure from.
	 * @param dta DataTypesAllocator to create sub-elements
	 * @throws OperationStatusException 
	 */
	public StructureImplementationDataType(IImplementationDataType implDataType, DataTypesAllocator dta) throws OperationStatusException
	{
		// The element-based constructor builds the actual structure, which this instance then
		// references, so the type name and its definition are separate objects.
		this(implDataType, new StructureImplementationDataType(implDataType.getSubElements(), dta));
	}

    /**
     * Constructor.
     * 
     * @param structDataTypeElement IImplementationDataTypeElement to create this structure from. 
     * @param dta DataTypesAllocator to create sub-elements
     * @throws OperationStatusException 
     */
    public StructureImplementationDataType(IImplementationDataTypeElement structDataTypeElement, DataTypesAllocator dta) throws OperationStatusException
    {
        this(structDataTypeElement.getSubElements(), dta);
    }

    /**
     * Private constructor creating an empty structure type used as referenced type.
     */
    private StructureImplementationDataType()
    {
        // This empty structure has no name and no elements; it only stands as the target for
        // references whose definition is supplied elsewhere.
        super("", AbstractImplementationDataType.TYPE.STRUCT);
        m_optionalElementIndexMap = Collections.emptyMap();
    }

    /**
     * Constructor.
     * <p>
     * Create a type reference for structure data type whose definition is to be defined elsewhere.
     *
     * @param referencedType type name of the referenced structure type
     */
    protected StructureImplementationDataType(String referencedType)
    {
        this(referencedType, new StructureImplementationDataType(), false);
    }

    /**
     * Constructor.
     * <p>
     * Create a type reference for structure data type whose definition is to be defined elsewhere.
     *
     * @param referencedType type name of the referenced structure type
     * @param createTypeDefinition create empty typedef to define at a later time
     */
    public StructureImplementationDataType(String referencedType, boolean createTypeDefinition)
    {
        this(referencedType, new StructureImplementationDataType(), createTypeDefinition);
    }

    /**
     * Constructor.
     * <p>
     * Create a type reference for a structure data type with the given reference type attributes.
     *
     * @param typeRef            the type reference attributes
     * @param referencedType the structure type which the new type reference refers to
     */
    protected StructureImplementationDataType(IImplementationDataType typeRef, StructureImplementationDataType referencedType)
    {
        super(typeRef, referencedType);
        m_optionalElementIndexMap = Collections.emptyMap();
    }

    /**
     * Constructor.
     * <p>
     * Create a type reference for a structure data type with the given referenced type name
     * as the reference type.
     *
     * @param referencedTypeName the type name of the reference types
     * @param referencedType     the structure type which the new type reference refers to
     * @param createTypeDefinition create empty typedef to define at a later time
     */
    protected StructureImplementationDataType(String referencedTypeName, StructureImplementationDataType referencedType, boolean createTypeDefinition)
    {
        super(referencedTypeName, referencedType, createTypeDefinition);
        m_optionalElementIndexMap = Collections.emptyMap();
    }

	/**
	 * Constructor.
     * <p>
     * Create a new structure data type with the given name and
     * comparator.
     *
     * @param   name       data type name
     * @param   comparator for sorting structure elements
     */
	public StructureImplementationDataType(String name, Comparator<CVariable> comparator)
	{
        super(name, AbstractImplementationDataType.TYPE.STRUCT, comparator);
		m_optionalElementIndexMap = Collections.emptyMap();
	}

	/**
	 * Constructor.
	 * 
     * @param   subElements sub-elements for the new structure
     * @param dta DataTypesAllocator to create sub-elements
     * @throws OperationStatusException
     */
	private StructureImplementationDataType(Map<String, ? extends IImplementationDataTypeElement> subElements, DataTypesAllocator dta) throws OperationStatusException
	{
		super(subElements, AbstractImplementationDataType.TYPE.STRUCT, dta);
		// A LinkedHashSet keeps optional elements in declaration order, so the indices assigned
		// below follow the order of the sub-elements.
		Collection<? extends IImplementationDataTypeElement> optionalElements = subElements.values().stream()
				.filter(element -> element.getIsOptional()).collect(Collectors.toCollection(LinkedHashSet::new));
		int optionalElementCount = 0;
		// The map is mutable only when optional elements exist; the shared empty map is never
		// written, since the loop then does not run.
		m_optionalElementIndexMap = optionalElements.size() > 0 ?
				new LinkedHashMap<CVariable, Integer>(optionalElements.size(), 1) : Collections.emptyMap();
		for (IImplementationDataTypeElement subElement : optionalElements)
		{
			CVariable subElementVariable = this.getElement(subElement.getShortName());
			// Each optional sub-element must already have been turned into a member by the
			// superclass constructor, looked up by its short name.
			Assert.assertNotNull("optional element", subElementVariable);
			// Indices run 0, 1, 2 over the optional elements only, e.g. members a, opt b, c, opt d
			// map b to 0 and d to 1.
			m_optionalElementIndexMap.put(subElementVariable, Integer.valueOf(optionalElementCount));
			optionalElementCount++;
		}
	}

	@Override
	public StructureImplementationDataType createTypeReference(IImplementationDataType typeRef)
	{
		StructureImplementationDataType clonedType = new StructureImplementationDataType(typeRef, this);
		return clonedType;
	}

	@Override
	public AbstractImplementationDataType createTypeReference(String referencedTypeName)
	{
		return new StructureImplementationDataType(referencedTypeName, this, true);
	}

    @Override
    public CStructure createCVariable(final CharSequence  name, 
                                      final EnumSet<CVariable.Options>  options,
                                      final CScope        scope)
    {
        return new CStructure(this, name, null, options, scope);
    }

    @Override
    public CStructure createPrototype(Comparator<CVariable> comparator)
    {
    	return new CStructure(this, comparator);
    }

	@Override
	public CComplexValue getZeroInitializationValue()
	{
        CComplexValue value = new CComplexValue();
        for (CVariable element : this.getElements())
            value.addCValue(element.getDataType().getZeroInitializationValue());
      
        // Marking the value as a zero initializer distinguishes it from a structure whose members
        // merely happen to be zero.
        value.setZeroInitValue(Boolean.TRUE);
	    return value;
	}

    @Override
    public StructureImplementationDataType getReferencedType()
    {
        return (StructureImplementationDataType)super.getReferencedType();
    }
    
    public List<String> getSubElementNames()
    {
    	List<CVariable> elements = getSubElements();
    	List<String> subElementNames = new ArrayList<>(elements.size());
    	for (CVariable element : elements)
    	{
    		subElementNames.add(element.toString());
    	}
    	
    	return subElementNames;
    }
    
    @Override
    public long getSizeOfBits()
    {
    	// Bit size is the plain sum of the members' sizes with no padding; an int accumulator is
    	// widened to long on return.
    	int bitSize = 0;
    	for (CVariable elem : this.getElements())
    	{
    		bitSize += elem.getDataType().getSizeOfBits();
    	}
    	return bitSize;
    }

    @Override
    protected CComplexValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status, StringBuilder errorContext)
    {
    	// Constant references are resolved first so that a reference to a record value is handled
    	// like the record value itself.
    	valueSpec = DataTypeUtils.resolveValueSpecification(valueSpec);
    	
		if (valueSpec instanceof IRecordValueSpecification)
        {
            Collection<? extends IValueSpecification> fields = ((IRecordValueSpecification)valueSpec).getFields();
            // Record fields are matched to members by position, so the counts must be equal before
            // iterating.
            if (fields.size() != getElements().size())
            {
                status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_ELEMENTS_DOES_NOT_MATCH(
                		getName(),
                		Integer.toString(fields.size()),
                		Integer.toString(getElements().size()),
                		((IClassEntity)valueSpec).getOrigin(), "[constr_1272]"));
                return null;
            }
            
            CComplexValue valueList = new CComplexValue();
            Iterator<CVariable> elementsIt = getElements().iterator();
            for (IValueSpecification fieldValueSpec : fields)
            {
                CVariable element = elementsIt.next();
                AbstractImplementationDataType dataType = element.getDataType();

                StringBuilder subErrorContext = new StringBuilder();
                CValue value = dataType.transformValueSpec(fieldValueSpec, status, subErrorContext);
                if (value != null)
                {
                    valueList.addCValue(value);
                }
                else
                {
                    errorContext.append("." + element.getName());
                    errorContext.append(subErrorContext);
                    return null;
                }
            }
            return valueList;
        }
        else
        {
    	// Here valueSpec may be null after resolution, so the type name and origin fall back to
    	// empty strings.
    	status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(
    			getName(), valueSpec != null ? valueSpec.getClass().getSimpleName() : "", 
    			"RECORD-VALUE-SPECIFICATION", 
    			valueSpec != null ? ((IClassEntity)valueSpec).getOrigin() : ""));
        return null;
    	}
    }

	/**
	 * Returns index for given element if a valid index for the optional element represented by 
	 * given element exists or null to indicate that given element does not represent an 
	 * optional element.
	 *  
	 * @param element the element
	 * @return index for given optional element or null if either given element is not
	 * 	an optional element or if given element is not a sub-element of this structure
	 */
	public Integer getOptionalElementIndex(CVariable element)
	{
		// A type reference holds no optional map of its own (it is empty); the lookup is delegated
		// to the referenced structure so indices come from the definition.
		return (getReferencedType() != null) ? 
            getReferencedType().getOptionalElementIndex(element) :
            m_optionalElementIndexMap.get(element);
	}

	/**
	 * Returns flag to indicate whether given element represents an optional element.
	 * 
     * @param element the element
     * @return true if given element represents an optional element, false otherwise
     */
    public boolean isOptionalElement(CVariable element)
	{
		return getOptionalElementIndex(element) != null;
	}
}
