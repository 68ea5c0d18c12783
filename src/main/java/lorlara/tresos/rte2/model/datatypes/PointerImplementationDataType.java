/*
 * Models a C pointer type whose target comes from AUTOSAR pointer target properties, from a
 * service argument, or is given directly. processDataReferenceElement reads the target category
 * and const policies into a ProcessedDataReference, which the private constructor copies into
 * fields; targets of nested data references become pointers recursively. Reference types made by
 * createTypeReference point at an existing pointer type and take getTargetType and isTargetConst
 * from it, while the const pointer flag and qualifiers are copied. The type also decides when a
 * pointer conversion needs a cast via void, and it rejects value and rule-based specifications.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwPointerTargetProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;

import java.util.EnumSet;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class PointerImplementationDataType extends AbstractImplementationDataType
{
	/**
	 * Target of a pointer that is not a reference; it may be null for function references or when
	 * target properties are missing.
	 */
	private final AbstractImplementationDataType m_targetType;
	
	/**
	 * The source service argument, if this pointer type has been created from a SwServiceArg. Otherwise null.
	 */
	private ISwServiceArg m_srcSwServiceArg = null;
	
	/**
	 * Whether the pointer target is CONST.
	 */
	private boolean m_isTargetConst = false;
	
	/**
	 * The additionalNativeTypeQualifier of the target type description. 
	 */
	@XmlElement(name="targetAdditionalNativeTypeQualifier")
	private String m_targetAdditionalNativeTypeQualifier = null;
	
	/**
	 * The CONST pointer policy of the type description.
	 */
	private boolean m_isConstPointer = false;
	
	/**
	 * The additionalNativeTypeQualifier of the type description. 
	 */
	@XmlElement(name="additionalNativeTypeQualifier")
	private String m_additionalNativeTypeQualifier = null;
	
	
	/**
	 * @param dataType The data type, for which we have to create a pointer data type.
	 * @param dta The type allocator for pointer target types.
	 */
	public PointerImplementationDataType(IImplementationDataType dataType, DataTypesAllocator dta) throws OperationStatusException
	{
		// Builds an unnamed pointer from the data type's own properties and makes this type a
		// reference to it, so the target and target const come from that inner pointer.
		this(dataType, new PointerImplementationDataType(processDataReferenceElement(dataType.getSwDataDefProps(), dta)));
	}
	
	/**
	 * @param dataTypeElement The data type element, for which we have to create a pointer data type.
	 * @param dta The type allocator for pointer target types.
	 */
	public PointerImplementationDataType(IImplementationDataTypeElement dataTypeElement, DataTypesAllocator dta) throws OperationStatusException
	{
		this(processDataReferenceElement(dataTypeElement.getSwDataDefProps(), dta));
	}
	
	/**
	 * Copies every processed attribute; the two-argument constructor sets the target and target
	 * const.
	 */
	private PointerImplementationDataType(ProcessedDataReference processed)
	{
		this(processed.targetDataType, processed.isTargetConst);
		m_targetAdditionalNativeTypeQualifier = processed.targetAdditionalNativeTypeQualifier;
		m_additionalNativeTypeQualifier = processed.additionalNativeTypeQualifier;
		m_targetAdditionalNativeTypeQualifier = processed.targetAdditionalNativeTypeQualifier;
		m_isConstPointer = processed.isConstPointer;
	}
	
	public PointerImplementationDataType(AbstractImplementationDataType targetDataType, boolean isTargetConst)
	{
		// Pointers built directly have no name.
		super(null, true, false, TYPE.POINTER);
		m_targetType = targetDataType;
		m_isTargetConst = isTargetConst;
	}
	
	public PointerImplementationDataType(AbstractImplementationDataType targetDataType, boolean isTargetConst, boolean isConstPointer)
	{
		this(targetDataType, isTargetConst);
		m_isConstPointer = isConstPointer;
	}
	
	public PointerImplementationDataType(ISwServiceArg arg, DataTypesAllocator dataTypeAllocator) throws OperationStatusException
	{
		this(processDataReferenceElement(arg.getSwDataDefProps(), dataTypeAllocator));
		// Set after construction so that getSrcTypeQualifiedName reports the argument's path
		// instead of the base class's.
		m_srcSwServiceArg = arg;
	}

	/**
	 * Target const is not copied here; isTargetConst asks the referenced type instead.
	 */
	private PointerImplementationDataType(IImplementationDataType typeRef, PointerImplementationDataType referencedType)
	{
		// References copy the target type, the const pointer flag and the qualifiers.
		super(typeRef, referencedType);
		m_targetType = referencedType.m_targetType;
		m_isConstPointer = referencedType.isConstPointer();
		m_additionalNativeTypeQualifier = referencedType.getAdditionalNativeTypeQualifier();
		m_targetAdditionalNativeTypeQualifier = referencedType.getTargetAdditionalNativeTypeQualifier();
	}
	
	/**
	 * Named reference used by createTypeReference(String); it copies the same fields as the
	 * IImplementationDataType variant.
	 */
	private PointerImplementationDataType(String name, PointerImplementationDataType referencedType, boolean createTypeDefinition)
	{
		super(name, referencedType, createTypeDefinition);
		m_targetType = referencedType.m_targetType;
		m_isConstPointer = referencedType.isConstPointer();
		m_additionalNativeTypeQualifier = referencedType.getAdditionalNativeTypeQualifier();
		m_targetAdditionalNativeTypeQualifier = referencedType.getTargetAdditionalNativeTypeQualifier();
	}
	
	@XmlElement(name = "targetTypeRef")
	@XmlIDREF
	public AbstractImplementationDataType getTargetType()
	{
		// Follows the reference chain to its end, so a reference of a reference reports the first
		// pointer's target.
		PointerImplementationDataType referencedType = getReferencedType();
		return (referencedType != null) ? referencedType.getTargetType() : m_targetType;
	}
	
	@Override
	public PointerImplementationDataType getReferencedType()
	{
		return (PointerImplementationDataType) super.getReferencedType();
	}
	
	@Override
	public String getSrcTypeQualifiedName()
	{
		// Types created from a service argument report the argument's AUTOSAR path from
		// DataModelAccess.getASPath.
		return (m_srcSwServiceArg != null) ? DataModelAccess.getASPath(m_srcSwServiceArg) : super.getSrcTypeQualifiedName();
	}

	private static class ProcessedDataReference
	{
		protected AbstractImplementationDataType targetDataType;
		protected boolean isTargetConst;
		protected String targetAdditionalNativeTypeQualifier;
		protected boolean isConstPointer;
		protected String additionalNativeTypeQualifier;
	}
	/**
	 * Resolves swDataDefProps.swPointerTargetProps.swDataDefPropsVariant.
	 */
	private static ProcessedDataReference processDataReferenceElement(ISwDataDefProps swDataDefProps, DataTypesAllocator dta) throws OperationStatusException
	{
		// The defaults are a null target, false const flags and null qualifiers, and they are
		// returned unchanged when the pointer target properties or their data def properties are
		// missing.
		ProcessedDataReference result = new ProcessedDataReference();
		ISwPointerTargetProps swPointerTargetProps = swDataDefProps.getSwPointerTargetProps();
		
		if(swPointerTargetProps == null)
			return result;
		
		ISwDataDefProps targetDataDefProps = swPointerTargetProps.getSwDataDefProps();
		
		if(targetDataDefProps == null)
			return result;
		
		// VALUE targets become native C types made from the base type, carrying the target's
		// enumerations; with no base type the target stays null.
		if("VALUE".equals(swPointerTargetProps.getTargetCategory()))
		{
			if(targetDataDefProps.getBaseType() != null)
			{
				PrimitiveImplementationDataType baseImplType = dta.addNativeCType(targetDataDefProps.getBaseType(),
						Enumerations.resolveEnumerations(targetDataDefProps), 
						null);
				result.targetDataType = baseImplType;
			}
		}
		else if("TYPE_REFERENCE".equals(swPointerTargetProps.getTargetCategory()))
		{
			// TYPE_REFERENCE targets are resolved by the allocator from the referenced
			// implementation data type.
			if(targetDataDefProps.getImplementationDataType() != null)
			{
				result.targetDataType = dta.processImplementationDataType(targetDataDefProps.getImplementationDataType());
			}
		}
		else if("DATA_REFERENCE".equals(swPointerTargetProps.getTargetCategory()))
		{
			// A DATA_REFERENCE is a pointer to a pointer only when the target itself has pointer
			// target properties, and the recursion ends at the first level without them. Two
			// nested DATA_REFERENCE levels over a VALUE target give a pointer to a pointer to that
			// value type.
			if(targetDataDefProps.getSwPointerTargetProps() != null)
			{
				result.targetDataType = new  PointerImplementationDataType(processDataReferenceElement(targetDataDefProps, dta));
			}
		}
		else if("FUNCTION_REFERENCE".equals(swPointerTargetProps.getTargetCategory()))
		{
			//Function references get no target type
		}
		
		
		// Once target properties exist, const flags and qualifiers are taken for every category,
		// including function references and unknown categories. The target's policy sets target
		// const, and the pointer's own policy sets const pointer.
		result.isTargetConst = SwImplPolicyEnum.CONST.equals(targetDataDefProps.getSwImplPolicy());
		result.targetAdditionalNativeTypeQualifier = targetDataDefProps.getAdditionalNativeTypeQualifier();
		
		result.isConstPointer = SwImplPolicyEnum.CONST.equals(swDataDefProps.getSwImplPolicy());
		result.additionalNativeTypeQualifier = swDataDefProps.getAdditionalNativeTypeQualifier();
		
		return result;
	}

	@Override
	public CValue getZeroInitializationValue()
	{
		return CNullPtrDefine.INSTANCE;
	}

	@Override
	public PointerImplementationDataType createTypeReference(IImplementationDataType typeRef)
	{
		// Reference named by typeRef that shares this pointer's target.
		PointerImplementationDataType clonedType = new PointerImplementationDataType(typeRef, this);
		return clonedType;
	}

	@Override
	public AbstractImplementationDataType createTypeReference(String name)
	{
		return new PointerImplementationDataType(name, this, true);
	}
	
	
	@XmlElement(name="isTargetConst")
	public boolean isTargetConst()
	{
		// References answer with the referenced type's flag, because they do not store their own.
		if(getReferencedType() != null)
			return getReferencedType().isTargetConst();
		return m_isTargetConst;
	}
	
	public String getTargetAdditionalNativeTypeQualifier()
	{
		return m_targetAdditionalNativeTypeQualifier;
	}
	
	@XmlElement(name="isConstPointer")
	public boolean isConstPointer()
	{
		return m_isConstPointer;
	}
	
	public String getAdditionalNativeTypeQualifier()
	{
		return m_additionalNativeTypeQualifier;
	}

	@Override
	public CPointer createCVariable(CharSequence name,
			EnumSet<CVariable.Options> options, CScope scope)
	{
		return new CPointer(this, name, null, options, scope);
	}

	@Override
	protected CValue transformValueSpec(IValueSpecification valueSpec,
			APIOperationStatus status, StringBuilder errorContext)
	{
		return null; //We don't support value specs for pointer implementation datatypes
	}
	
	@Override
	public boolean isCastToVoidRequired(PointerImplementationDataType targetType)
	{
		// No cast is needed when the base class already sees none, when this pointer targets void,
		// or when the targets match. The array case covers passing an element pointer where a
		// pointer to an array of that element is expected, such as a uint8 target against a
		// uint8[4] target.
		if(!super.isCastToVoidRequired(targetType))
			return false;
		
		if(getTargetType() instanceof VoidImplementationDataType)
			return false;
		
		if(targetType.getTargetType() instanceof ArrayImplementationDataType && ((ArrayImplementationDataType)targetType.getTargetType()).getBaseType().equals(getTargetType()))
			return false;
		//If the target types match, no cast is required
		if(Objects.equals(targetType.getTargetType(), getTargetType()))
			return false;
		
		// Every other case needs a cast via void, including a null target on only one side.
		return true;
	}

	@Override
	public long getAlignment()
	{
		return 0;
	}

	@Override
	protected RuleArgValues getRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec,
			AbstractSwcBswInstance context, 
			AbstractImplementationDataType imImplDataType, 
			StringBuilder subErrorContext,	APIOperationStatus status)
	{
		// Rule-based values are rejected with a status naming the type, the specification class
		// and its origin; the specification must be an IClassEntity, or the cast fails.
		status.addStatus(RteOperationStatus.RULE_BASED_VALUE_SPECIFICATION_NOT_SUPPORTED_FOR_DATATYPE(
				getName(), 
				ruleBasedValSpec.getClass().getSimpleName(),
				((IClassEntity)ruleBasedValSpec).getOrigin()));
		return null;
	}
}
