package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CStructureUnion;
import lorlara.tresos.rte2.cobjects.CUnion;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.helpers.comparators.CVariableAlignmentComparator;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

/**
 * Structure or union type whose members live in a prototype; typedef instances have no prototype
 * and delegate every member access to the referenced type.
 */
public abstract class AbstractStructureUnionImplementationDataType extends AbstractImplementationDataType
{
	private final CStructureUnion prototype;
	private boolean typeDeclarationGenerated = false;
	
	protected AbstractStructureUnionImplementationDataType(String name, TYPE type)
	{
		super(name, false, true, type);
		this.prototype = createPrototype(null);
	}
	
	protected AbstractStructureUnionImplementationDataType(String name, TYPE type, Comparator<CVariable> comparator)
	{
		super(name, false, true, type);
		this.prototype = createPrototype(comparator);
	}

	/**
	 * Created without a name and with a type definition requested; members are added in the
	 * iteration order of the given map.
	 */
	protected AbstractStructureUnionImplementationDataType(Map<String, ? extends IImplementationDataTypeElement> subElements,
			TYPE type, final DataTypesAllocator dta) throws OperationStatusException
	{
		super(null, false, true, type);
		this.prototype = createPrototype(null);
		
		for (IImplementationDataTypeElement structureSubElement : subElements.values())
		{
			// Get, or if not existent create, the AbstractImplementationDataType for the current sub element
			final AbstractImplementationDataType structureElementType =
				dta.processImplementationDataTypeElement(structureSubElement);

			// Now create actually the CVariable instance for the sub element
			CVariable variable = addElement(structureSubElement.getShortName(), structureElementType);
			
			// the swDataDefProps can only hold an invalid value at the local level
			initInvalidValues(structureSubElement, structureElementType, variable);
		}
	}

	/**
	 * Initialize the invalid value of the given variable from the swDataDefProps of the element.
	 */
	private static void initInvalidValues(IImplementationDataTypeElement implDataTypeElement,
			AbstractImplementationDataType type, CVariable content)
	{
		// Read invalid value from swDataDefProps
		final String category = DataTypeUtils.getCategoryOfImplementationDataType(implDataTypeElement);
		// Only elements of these categories have their invalid value read from their own
		// properties.
		if ("TYPE_REFERENCE".equals(category) || "VALUE".equals(category))
		{
			final ISwDataDefProps swDataDefProps = implDataTypeElement.getSwDataDefProps();
			if (swDataDefProps != null)
			{
				final IValueSpecification invalidValueSpec = swDataDefProps.getInvalidValue();
				if (invalidValueSpec != null)
				{
					// Errors go to a throwaway ok status, so a mismatching invalid value is
					// silently dropped.
					final CValue value = type.transformValueSpec(invalidValueSpec, APIOperationStatus.getOkStatus());
					if (value != null)
					{
						content.setInvalidValue(value);
					}
				}
			}
		}
	}
	
	protected AbstractStructureUnionImplementationDataType(IImplementationDataType typeRef, AbstractStructureUnionImplementationDataType referencedType)
	{
		super(typeRef, referencedType);
		// No own prototype; member operations go through the referenced type.
		this.prototype = null;
	}
	

	protected AbstractStructureUnionImplementationDataType(String typeName,
			AbstractStructureUnionImplementationDataType referencedType, boolean createTypeDefinition)
	{
		super(typeName, referencedType, createTypeDefinition);
		this.prototype = null;
	}
	
	protected abstract CStructureUnion createPrototype(Comparator<CVariable> comparator);

	/**
	 * Add an element for this structure or union type.
	 * 
	 * @param name the name of the variable to be created
	 * @param type the type of the variable to be created
	 * @return the variable instance that was created for the type and added to this structure or union
	 */
	public final CVariable addElement(String name, AbstractImplementationDataType type)
	{
		return addElement(name, type, null);
	}
	
	/**
	 * Add an element for this structure or union type.
	 * 
	 * @param name the name of the variable to be created
	 * @param type the type of the variable to be created
	 * @param options the variable options, can be null
	 * @return the variable instance that was created for the type and added to this structure or union
	 */
	public CVariable addElement(String name, AbstractImplementationDataType type, EnumSet<CVariable.Options> options)
	{
		Assert.assertNotNull("name", name);
		Assert.assertNotNull("type", type);
		// Elements added through a typedef end up in the referenced type, so every typedef of it
		// sees them.
		if (getReferencedType() != null)
		{
			return getReferencedType().addElement(name, type, options);
		}
		
		// Members are created in typedef scope because they form part of the type definition.
		final CVariable elem = type.createCVariable(name, options, CScope.TYPEDEF);
		prototype.internalAddElement(elem);
		
		// The layout changed, so the cached declaration type must be rebuilt.
		m_variableDeclarationType = null;
		return elem;
	}
	
	/**
	 * Add an element for this structure or union type.
	 * 
	 * @param element the element to be added
	 */
	public final void addElement(CVariable element)
	{
		Assert.assertNotNull("element", element);
		if (getReferencedType() != null)
		{
			getReferencedType().addElement(element);
		}
		else
		{
			prototype.internalAddElement(element);
			m_variableDeclarationType = null;
		}
	}
	
	/**
	 * The alignment of a structure or union type is the maximum of all alignments from all sub elements
	 */
	@Override
	public long getAlignment()
	{
		// An empty structure or union reports alignment 0, which prints as "UNSPECIFIED".
		if (getElements().isEmpty() == false)
		{
			return Collections.max(getElements(), new CVariableAlignmentComparator()).getDataType().getAlignment();
		}
		else
		{
			return 0;
		}
	}
	
	public Collection<CVariable> getElements()
	{
		return (getReferencedType() != null)
				? getReferencedType().getElements()
				: prototype.getElements();
	}
	
	@XmlElementWrapper(name="elements")
	@XmlElements({
		 @XmlElement(name="arrayElement", type=CArray.class),
		 @XmlElement(name="functionPointerElement", type=CFunctionPointer.class),
		 @XmlElement(name="pointerElement", type=CPointer.class),
		 @XmlElement(name="primitiveElement", type=CPrimitiveVariable.class),
		 @XmlElement(name="structureElement", type=CStructure.class),
		 @XmlElement(name="unionElement", type=CUnion.class)
	})
	public Collection<CVariable> getSubElementList()
	{
		// Serializes only the own prototype's members, so typedef instances serialize an empty
		// list.
		return (prototype != null)
				? prototype.getElements()
						: Collections.<CVariable> emptySet();
	}
	
	public CVariable getElement(String name)
	{
		return (getReferencedType() != null)
				? getReferencedType().getElement(name)
				: prototype.getElement(name);
	}
	
	public AbstractImplementationDataType getElementType(String name)
	{
		final CVariable element = getElement(name);
		return (element != null) ? element.getDataType() : null;
	}

	@Override
	public AbstractStructureUnionImplementationDataType getReferencedType()
	{
		return (AbstractStructureUnionImplementationDataType) super.getReferencedType();
	}
	
	@Override
	public String generateTypeDefinition()
	{
		String typeDefinition = super.generateTypeDefinition();
		// After the first definition is generated, an untagged type is named with its "struct " or
		// "union " keyword prefix from then on.
		this.typeDeclarationGenerated = true;
		return typeDefinition;
	}
	
	public boolean isTypeDeclarationGenerated()
	{
		return typeDeclarationGenerated;
	}
	
	@Override
	public String getName()
	{
		return typeDeclarationGenerated && !isTypedef()
				? ((this.getType() == TYPE.STRUCT) ? "struct " : "union ") + super.getName()
				: super.getName();
	}

	@Override
	protected RuleArgValues getRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec,
			AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext,
			APIOperationStatus status)
	{
		return getCompositeRuleArgVals(ruleBasedValSpec, context, imImplDataType, subErrorContext, status);
	}
}
