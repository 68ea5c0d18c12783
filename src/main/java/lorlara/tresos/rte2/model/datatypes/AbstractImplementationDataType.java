package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.ICompositeRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Implementation data types either stand alone or wrap a referenced type as a typedef; typedef
 * instances copy kind and atomic access from the referenced type.
 */
public abstract class AbstractImplementationDataType extends AbstractDataType
{
	public static enum TYPE { ARRAY, STRUCT, UNION, INTEGER, FLOAT, POINTER, FUNCTION }
	
	/** 
	 * Model element this type was created from, or null.
	 */
	@XmlJavaTypeAdapter(IdentifiableAdapter.class)
	@XmlElement(name="srcType")
	final private IIdentifiable m_srcType;	
	
	/** 
	 * Kind of this type.
	 */
	@XmlElement(name="type")
	final private TYPE m_type;
	
	/** true if the variable needs protection, e.g. in 64 bit systems */
	@XmlElement(name="atomicAccess")
	final private boolean m_atomicAccess;		
	
	/** true if a type definition is to be created for this type */
	@XmlElement(name="isRteEmitter")
	final private boolean m_createTypeDefinition;		

	@XmlElement(name="referencedType")
	@XmlIDREF
	final private AbstractImplementationDataType m_referencedType;
	
	/**
	 * Cached declaration type; subclasses reset it to null whenever the type's layout changes so
	 * it is rebuilt on next use.
	 */
	protected CharSequence m_variableDeclarationType = null;
	
	public AbstractImplementationDataType(IIdentifiable dataType, TYPE type, boolean atomicAccess)
	{
		super(dataType.getShortName());
		
		this.m_srcType = dataType;
		this.m_referencedType = null;
		this.m_type = type;
		this.m_atomicAccess = atomicAccess;
		// Whether a type definition is emitted is decided by the allocator from the source model
		// element, not passed in.
		this.m_createTypeDefinition = DataTypesAllocator.isRteTypeEmitter(dataType);
	}
	
	protected AbstractImplementationDataType(IIdentifiable typeRef, AbstractImplementationDataType referencedType)
	{
		super(typeRef.getShortName());
		this.m_srcType = typeRef;
		this.m_referencedType = referencedType;
		// A typedef takes its kind and atomic access from the referenced type, so referencedType
		// must not be null here.
		this.m_type = referencedType.m_type;
		this.m_atomicAccess = referencedType.m_atomicAccess;
		this.m_createTypeDefinition = DataTypesAllocator.isRteTypeEmitter(typeRef);
	}

	protected AbstractImplementationDataType(String typeName, AbstractImplementationDataType referencedType, boolean createTypeDefinition)
	{
		super(typeName);
		this.m_srcType = null;
		this.m_referencedType = referencedType;
		this.m_type = referencedType.m_type;
		this.m_atomicAccess = referencedType.m_atomicAccess;
		this.m_createTypeDefinition = createTypeDefinition;
	}

	protected AbstractImplementationDataType(String name, boolean atomicAccess,
			boolean createTypeDefinition, TYPE type)
	{
		super(name);
		this.m_srcType = null;
		this.m_referencedType = null;
		this.m_type = type;
		this.m_atomicAccess = atomicAccess;
		this.m_createTypeDefinition = createTypeDefinition;
	}

	/**
	 * Return whether the type is of an array type. 
	 * @return true for an array type, false otherwise
	 */
	public boolean isArrayType()
	{
		return m_type == TYPE.ARRAY;
	}
	
	public boolean isByteArrayType()
	{
		return false;
	}
	
	/**
	 * Return the type which is used for implementation.
	 * @return the type or null if this type was not created from a model element
	 */
	public IIdentifiable getSrcType()
	{
		return m_srcType;
	}
	
	public String getSrcTypeQualifiedName()
	{
		// Only implementation data types have a qualified path; any other source element, or none,
		// gives null.
		return (m_srcType instanceof IImplementationDataType) ? DataModelAccess.getASPath(m_srcType) : null;
	}
	
	/**
	 * Returns the SwImplPolicy. 
	 * @return The SwImplPolicy, or null if not available.
	 */
	@XmlElement(name="swImplPolicy")
	public SwImplPolicyEnum getSwImplPolicy()
	{
		return (m_srcType instanceof IImplementationDataType) && (((IImplementationDataType)m_srcType).getSwDataDefProps() != null) ? 
				((IImplementationDataType)m_srcType).getSwDataDefProps().getSwImplPolicy() : null;
	}
	
	/**
	 * Return whether the type needs special access protection mechanism on host system
	 * @return true if atomic access protection is needed, false otherwise
	 */
	public boolean isAtomicAccess()
	{
		return m_atomicAccess;
	}
	
	/**
	 * Return whether the type is a complex one, i.e. an array, structure or union type.
	 * @return true if it is a complex type, false if it is a basic type
	 */
	public boolean isComplexType()
	{
		return (m_type == TYPE.ARRAY) || (m_type == TYPE.STRUCT) || (m_type == TYPE.UNION);
	}
	
	/**
	 * check whether to create a type definition for this type
	 * @return true, if a type definition is to be created
	 */
	public boolean isCreateTypeDefinition()
	{
		return m_createTypeDefinition;
	}
	
	public boolean isIntegerType()
	{
		return m_type == TYPE.INTEGER;
	}
	
	public boolean isStructOrUnionType() 
	{
		return isStructType() || isUnionType();
	}
	
	public boolean isStructType()
	{
		return m_type == TYPE.STRUCT;
	}

	public boolean isUnionType()
	{
		return m_type == TYPE.UNION;
	}
	
	public TYPE getType()
	{
		return m_type;
	}
	
	@XmlElement(name="category")
	public String getCategory()
	{
		return (getSrcType() != null) ? getSrcType().getCategory() : null;
	}

	/**
	 * Generate the type definition for this data type
	 * @return the type definition
	 */
	public String generateTypeDefinition()
	{
		// For a typedef the referenced type declares a variable named after this type, prefixed
		// with "typedef"; otherwise the declaration type of an unnamed variable is used as the
		// definition.
		return m_referencedType != null
				? "typedef "+m_referencedType.createCVariable(getName(), null, CScope.TYPEDEF).generateVariableDeclaration()
				: createCVariable("", null, CScope.TYPEDEF).generateVariableDeclaration().getType().toString();
	}
	
	/**
	 * Get the referenced type, in case this is a derived type reference, i.e. a typedef, or null
	 * @return the referenced type, or null if this is no type reference
	 */
	public AbstractImplementationDataType getReferencedType()
	{
		return m_referencedType;
	}
	
	/**
	 * Get the last data type of the type reference chain. E.g. Rte_EcumRunnableMode=>Rte_ModeType=>uint8
	 * would produce "uint8"
	 * @return the last type of the chain, or this type if it is no type reference
	 */
	@XmlElement
	@XmlIDREF
	public AbstractImplementationDataType getLastTypeOfTypeReferenceChain()
	{
		// Recurses along the typedef chain until a type with no referenced type is reached.
		return isTypedef() ? getReferencedType().getLastTypeOfTypeReferenceChain() : this;
	}
	
	public abstract CValue getZeroInitializationValue();

	public abstract AbstractImplementationDataType createTypeReference(IImplementationDataType typeRef) throws OperationStatusException;

	public abstract AbstractImplementationDataType createTypeReference(String name);

	public abstract CVariable createCVariable(final CharSequence name, final EnumSet<CVariable.Options> options,
			final CScope scope);
	
	// ===================== General usage ================================
	
	@Deprecated
	@Override
	public CValue getInvalidValue(final AbstractSwcBswInstance context, APIOperationStatus operationStatus)
	{
		// The instance context and status are ignored; the result depends only on the type.
		return getInvalidValue();
	}
	
	public CValue getInvalidValue()
	{
		final LeafValue invalid = getInvalid();
		return invalid != null ? invalid.value : null;
	}
	
	public long getSizeOfBits()
	{
		return 0;
	}
	
	/**
	 * Size in bytes derived from the bit size, e.g. 8 bits give 1; the base bit size is 0.
	 */
	@XmlElement
	public int getSizeOf()
	{
		// returns the required byte (8 bits) in which the bit size fits
		//  for e.g. 8 bits it returns 1
		long sizeInBits = getSizeOfBits();
		return GeneralHelpers.getRequiredBytes(sizeInBits);
	}
	
	public long getAlignment()
	{
		// By default alignment equals the bit size, so a type reporting 0 bits has unspecified
		// alignment.
		return getSizeOfBits();
	}
	
	public List<CVariable> getSubElements()
	{
		return getSubElements(null);
	}

	/**
	 * Get the single sub elements (leaves) of this data type definition in depth first traversal.
	 * @param adt application data type, can be null
	 * @return the elements
	 */
	public List<CVariable> getSubElements(AbstractApplicationDataType adt)
	{
		CVariable var = createCVariable("", null, CScope.GLOBAL);
		var.setApplDataType(adt);
		return var.getElementsInDepthFirstTraversal();
	}
	
	public LeafValue getInvalid()
	{	
		// Builds a constant local variable only to walk its leaves; the first leaf that has an
		// invalid value is taken and later ones are ignored.
		final CVariable var = this.createCVariable(getName() + "_Invalid", EnumSet.of(CVariable.Options.CONST), CScope.LOCAL);
		for (CVariable subVar : var.getElementsInDepthFirstTraversal())
		{
			final CValue invalid = subVar.getInvalidValue();
			if (invalid != null)
			{
				final VariableDescriptor vd = new VariableDescriptor(subVar);
				return new LeafValue(vd, invalid);
			}
		}
		return null;
	}

	protected abstract CValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status,
			StringBuilder errorContext);

	/**
	 * Transform a value specification; rule based value specifications are filled up to the remaining array size.
	 */
	protected List<CValue> transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status,
			StringBuilder errorContext, int arrayIndex, long arraySize)
	{
		if (valueSpec instanceof IAbstractRuleBasedValueSpecification)
		{
			// Rule based specifications get no instance context or implementation type here, and
			// are filled up to the array slots left after arrayIndex, e.g. size 10 at index 3
			// leaves 7.
			return transformRuleBasedValueSpec((IAbstractRuleBasedValueSpecification) valueSpec, null, null,
					arraySize - arrayIndex, errorContext, status);
		}
		// Any other specification yields exactly one value, which may be null.
		return Arrays.asList(new CValue[] { transformValueSpec(valueSpec, status, errorContext) });
	}

	@Override
	protected List<CValue> getCompositeRuleArgCValues(ICompositeRuleBasedValueSpecification compRBVS,
			AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext,
			APIOperationStatus status)
	{
		return compRBVS.getArguments().stream().map(valueSpec -> transformValueSpec(valueSpec, status, subErrorContext))
				.collect(Collectors.toList());
	}

	/**
	 * Transform a value specification and report a mismatch with this data type to the operation status.
	 */
	public CValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status)
	{
		StringBuilder context = new StringBuilder();
		CValue retValue = transformValueSpec(valueSpec, status, context);
		// A non-empty context means the transformation appended mismatch details; the type name is
		// prefixed before the status is reported.
		if (context.length() > 0)
		{
			context.insert(0, getName());
			status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_DOES_NOT_MATCH_DATATYPE(context.toString()));
		}
		return retValue;
	}

	/**
	 *  Return whether a cast to void value is necessary or not. Default is to by default always cast to void, except if the 
	 *  target is void* (which also in the Rte are handled as opaque)
	 */
	public boolean isCastToVoidRequired(PointerImplementationDataType targetType)
	{
		// Only a void pointer target skips the cast.
		return (targetType.getTargetType() instanceof VoidImplementationDataType) ? false : true;
	}

	/**
	 * Whether the type was declared by a TYPEDEF
	 * @return true in case of a referenced type and otherwise false
	 */
	@XmlElement
	public boolean isTypedef()
	{
		return getReferencedType() != null;
	}
	
	@XmlElement
	public String getAlignmentPostfix()
	{
		final long alignment = getAlignment();
		// A non-positive alignment is rendered as "UNSPECIFIED" instead of a number.
		return (alignment > 0) ? String.valueOf(alignment) : "UNSPECIFIED";
	}
	
	@Override
	public String toString()
	{
		return generateTypeDefinition();
	}
	
	/**
	 * Generate the type used within variable declarations. This differs from the data type name in 
	 * case of a complex type, e.g. for size information. <br>
	 * Example: A char puffer[20] "char" would be returned. 
	 * @return the declaration type
	 */
	public CharSequence generateVariableDeclarationType()
	{
		if (m_variableDeclarationType == null)
		{
			// Computed once and cached until an element is added.
			m_variableDeclarationType = createCVariable("", null, CScope.LOCAL).generateVariableDeclaration().getType();
		}
		return m_variableDeclarationType;
	}
	
	/**
	 * Get the payload data type. This is by default "this".
	 * 
	 * @return the payload data type
	 */
	public AbstractImplementationDataType getPayloadDataType()
	{
		return this;
	}
	
	/**
	 * Same as getName() but return a generated anonymous name
	 * @return getName(), if not null and otherwise a generated anonymous name
	 */
	public String getNameNotNull()
	{
		String name = getName();
		if(name == null)
		{
			// Anonymous types are named by their generated type definition.
			name = generateTypeDefinition();
		}
		return name;
	}
}
