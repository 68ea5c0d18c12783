/*
 * Holds an application data type from the model together with its collection of
 * internal-to-physical compu-scale semantics, read from the type's data definition properties
 * unless a caller supplies them. hasEqualSemantics compares two such collections entry by entry,
 * and getInvalid walks arrays and records down to primitive types to find an invalid value. Value
 * specifications are transformed toward an implementation data type: the base class resolves only
 * constant references, preferring a mapped implementation constant from the instance context, and
 * leaves other kinds of specification to subclasses. The public transformValueSpec collects error
 * text from the whole recursion and reports it once on the status.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.conversion.CompuScaleSemantics;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.ICompositeRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantReference;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMapping;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationPrimitiveDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationRecordDataType;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public abstract class AbstractApplicationDataType extends AbstractDataType {

	/**
	 * Written to and read from XML through IdentifiableAdapter under the element name
	 * applicationDataType.
	 */
	@XmlJavaTypeAdapter(IdentifiableAdapter.class)
	@XmlElement(name = "applicationDataType")
	private final IApplicationDataType m_applicationDataType;

	public AbstractApplicationDataType(IApplicationDataType type) {
		super(type.getShortName());
		m_applicationDataType = type;
		// Semantics are read once from the type's SwDataDefProps here and are not recomputed
		// later.
		m_internalToPhysSemantics = CompuScaleSemantics.from(m_applicationDataType.getSwDataDefProps());
	}

	/**
	 * hasEqualSemantics compares this collection in iteration order, so its order matters.
	 */
	private final Collection<CompuScaleSemantics> m_internalToPhysSemantics;

	protected AbstractApplicationDataType(IApplicationDataType type, Collection<CompuScaleSemantics> internalToPhysSemantics) {
		super(type.getShortName());
		m_applicationDataType = type;
		// This constructor rejects a null collection, while the public one takes whatever
		// CompuScaleSemantics.from returns.
		Assert.assertNotNull("internalToPhysSemantics", internalToPhysSemantics);
		m_internalToPhysSemantics = internalToPhysSemantics;
	}

	public IApplicationDataType getApplicationDataType() {
		return m_applicationDataType;
	}

	/**
	 * Two empty collections match and collections of different size never match; otherwise entries
	 * are compared pairwise in iteration order and the first difference stops the loop, so [A, B]
	 * against [B, A] fails unless A equals B.
	 */
	public boolean hasEqualSemantics(AbstractApplicationDataType other) {
		Collection<CompuScaleSemantics> i2pList = getInternalToPhysSemantics();
		Collection<CompuScaleSemantics> i2pOtherList = other.getInternalToPhysSemantics();
		boolean match = false;
		if (i2pList.isEmpty() && i2pOtherList.isEmpty()) {
			match = true;
		} else if (i2pList.size() == i2pOtherList.size()) { // if different size the match will be false here
			Iterator<CompuScaleSemantics> iter1 = i2pList.iterator(), iter2 = i2pOtherList.iterator();
			while (iter1.hasNext()) {
				CompuScaleSemantics i2p = iter1.next(), i2pOther = iter2.next();
				// A null entry is compared as CompuScaleSemantics.DEFAULT, so null on one side
				// matches DEFAULT on the other.
				if (i2p == null) { // May happen for corrupt CBP's
					i2p = CompuScaleSemantics.DEFAULT;
				}
				if (i2pOther == null) { // May happen for corrupt CBP's
					i2pOther = CompuScaleSemantics.DEFAULT;
				}
				match = i2p.equals(i2pOther);
				if (!match) {
					break;
				}
			}
		}
		return match;
	}

	public Collection<CompuScaleSemantics> getInternalToPhysSemantics() {
		return m_internalToPhysSemantics;
	}

	public LeafValue getInvalid(CVariable variable, AbstractSwcBswInstance context, APIOperationStatus status) {
	   return getInvalid(getApplicationDataType(), variable, context, status);
	}
    /**
     * Returns the invalid value found in a leaf, paired with a descriptor of that leaf's variable,
     * or null when none is found or the type is of another kind.
     */
    protected static LeafValue getInvalid(IApplicationDataType datatype, CVariable variable, AbstractSwcBswInstance context, APIOperationStatus status) {        
        if (datatype instanceof IApplicationArrayDataType) {
            IApplicationArrayDataType iApplicationArrayDataType = (IApplicationArrayDataType) datatype;
            IApplicationDataType applicationArrayElementType = iApplicationArrayDataType.getElement().getType();
            // Only one element is examined for an array, so the variable needs at least one
            // payload element, two for a VSA square array, or next throws NoSuchElementException.
            Iterator<CVariable> iterator = variable.getPayload().getElements().iterator();
            if (DataTypeUtils.isVSASquare(iApplicationArrayDataType)) {
                /*
                 * the first element of a VSA square array is skipped
                 */
                iterator.next();
            }
            return getInvalid(applicationArrayElementType, iterator.next(), context, status);
        } else if (datatype instanceof IApplicationRecordDataType) {
            // Each record element's type is matched to the next sub-variable, and the first
            // element yielding an invalid value ends the search.
            final Iterator<CVariable> subvar = variable.getElements().iterator();
            for (final IApplicationRecordElement element : ((IApplicationRecordDataType) datatype).getElements().values()) { // TODO:
                // This sequence must manifest the defined sequence of elements!
                final IApplicationDataType applicationSubType = element.getType();
                final LeafValue invalid = getInvalid(applicationSubType, subvar.next(), context, status);
                if (invalid != null) {
                    return invalid;
                }
            }
        } else if (datatype instanceof IApplicationPrimitiveDataType) {
            // The primitive type is looked up in the IntermediateModel singleton's map; a type
            // absent from it, or one without an invalid value for this context, gives null.
            AbstractApplicationDataType applDataType = IntermediateModel.getInstance().getApplicationDataTypes().get(datatype);
            if(applDataType != null) {
                CValue value = applDataType.getInvalidValue(context, status);
                if (value != null) {
                    final VariableDescriptor vd = new VariableDescriptor(variable);
                    return new LeafValue(vd, value);
                }
            }
        }
        return null;
    }
	/**
	 * Mapping sets are searched in the context's order, and the first mapping for the referenced
	 * constant that names an implementation constant wins; the labelled break leaves both loops at
	 * once.
	 */
	protected CValue transformConstantReference(IConstantReference constantReference, AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, APIOperationStatus status, StringBuilder errorContext) {
		Assert.assertNotNull("imImplDataType", imImplDataType);
		IConstantSpecification applConstantSpec = constantReference.getConstant();
		IConstantSpecification implConstantSpec = null;
		constantMappings: for (IConstantSpecificationMappingSet constantMappings : context.getConstantsMappings()) {
			for (IConstantSpecificationMapping mapping : constantMappings.getMappings()) {
				if (applConstantSpec.equals(mapping.getApplConstant()) && mapping.getImplConstant() != null) {
					implConstantSpec = mapping.getImplConstant();
					break constantMappings;
				}
			}
		}
		// A mapped implementation constant is transformed by the implementation data type
		// directly; otherwise the application constant's own value is transformed by this type,
		// and that value may itself be a constant reference that comes back here.
		if (implConstantSpec != null) {
			return imImplDataType.transformValueSpec(implConstantSpec.getValueSpec(), status, errorContext);
		} else {
			return transformValueSpec(applConstantSpec.getValueSpec(), context, imImplDataType, status, errorContext);
		}
	}

	/**
	 * One shared StringBuilder gathers error text from all nested transformations, so each call
	 * adds at most one status entry, prefixed with this type's name.
	 */
	public CValue transformValueSpec(IValueSpecification valueSpec, AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, APIOperationStatus status) {
		StringBuilder errorContext = new StringBuilder();
		CValue retValue = transformValueSpec(valueSpec, context, imImplDataType, status, errorContext);
		if (errorContext.length() > 0) {
			errorContext.insert(0, getName());
			status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_DOES_NOT_MATCH_DATATYPE(errorContext.toString()));
		}
		return retValue;
	}

	/**
	 * Only constant references are handled here; every other kind of specification yields null
	 * unless a subclass overrides this method.
	 */
	protected CValue transformValueSpec(IValueSpecification valueSpec, AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, APIOperationStatus status, StringBuilder errorContext) {
		// Implement in derived class!
		if (valueSpec instanceof IConstantReference) {
			IConstantReference applConstantSpec = (IConstantReference) valueSpec;
			return transformConstantReference(applConstantSpec, context, imImplDataType, status, errorContext);
		} else {
			return null;
		}
	}

	/**
	 * Creates a copy of this data type that uses the given internal-to-physical semantics.
	 */
	public abstract AbstractApplicationDataType clone(Collection<CompuScaleSemantics> internalToPhysSemantics);

	/**
	 * Rule-based specifications are expanded to fill the remaining array slots, arraySize minus
	 * arrayIndex, e.g. index 2 of an array of size 5 leaves 3; any other specification gives a
	 * fixed-size one-element list, which may hold null.
	 */
	protected List<CValue> transformValueSpec(IValueSpecification valueSpec, AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, APIOperationStatus status, StringBuilder errorContext, int arrayIndex, long arraySize) {
		if (valueSpec instanceof IAbstractRuleBasedValueSpecification) {
			return transformRuleBasedValueSpec((IAbstractRuleBasedValueSpecification) valueSpec, context, imImplDataType, arraySize - arrayIndex, errorContext, status);
		} else {
			return Arrays.asList(transformValueSpec(valueSpec, context, imImplDataType, status, errorContext));
		}
	}

	@Override
	protected List<CValue> getCompositeRuleArgCValues(ICompositeRuleBasedValueSpecification compRBVS, AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext,
			APIOperationStatus status) {
		// Each argument of the composite rule is transformed in order through the five-argument
		// transformValueSpec, all sharing subErrorContext; an entry is null for an argument this
		// type cannot transform.
		return compRBVS.getArguments().stream().map(vs -> this.transformValueSpec(vs, context, imImplDataType, status, subErrorContext)).collect(Collectors.toList());
	}

}
