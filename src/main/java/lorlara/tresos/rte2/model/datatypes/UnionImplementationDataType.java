/*
 * Models a union implementation data type by passing its sub-elements to the shared
 * structure/union base with TYPE.UNION, and keeps type references pointing at an already built
 * union. Zero initialization and value specifications both act only on the first union member. A
 * record value specification is mapped by transforming its first field against that member's data
 * type, and failures are reported through the given status and error context.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CUnion;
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

import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents a union implementation data type.
 * 
 */
public class UnionImplementationDataType extends AbstractStructureUnionImplementationDataType {

	/**
	 * Builds an anonymous union from the type's sub-elements first, then wraps it as a type
	 * reference under imImplDataType, so the returned object refers to that inner union rather
	 * than being it.
	 */
	public UnionImplementationDataType(IImplementationDataType imImplDataType, DataTypesAllocator dta) throws OperationStatusException {
		this(imImplDataType, new UnionImplementationDataType(imImplDataType.getSubElements(), dta));
	}

	/**
	 * Builds the union directly from the element's sub-elements, without wrapping it in a type
	 * reference.
	 */
	public UnionImplementationDataType(IImplementationDataTypeElement dataTypeElement, DataTypesAllocator dta) throws OperationStatusException {
		this(dataTypeElement.getSubElements(), dta);
	}

	// used for creating a type reference
	private UnionImplementationDataType(final IImplementationDataType typeRef, UnionImplementationDataType referencedType) {
		super(typeRef, referencedType);
	}

	// used for creating a type reference
	private UnionImplementationDataType(final String typeName, UnionImplementationDataType referencedType, boolean createTypeDefinition) {
		super(typeName, referencedType, createTypeDefinition);
	}

	private UnionImplementationDataType(Map<String, ? extends IImplementationDataTypeElement> subElements, DataTypesAllocator dta)
			throws OperationStatusException {
		super(subElements, TYPE.UNION, dta);
	}

	@Override
	public UnionImplementationDataType createTypeReference(IImplementationDataType typeRef) {
		// The new reference keeps this instance as its referenced type, so it shares this union's
		// members.
		UnionImplementationDataType clonedType = new UnionImplementationDataType(typeRef, this);
		return clonedType;
	}

	@Override
	public AbstractImplementationDataType createTypeReference(String name) {
		// Passing true requests a type definition for the named reference.
		return new UnionImplementationDataType(name, this, true);
	}

	@Override
	public CUnion createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
		// The union variable is created with no initial value (null).
		return new CUnion(this, name, null, options, scope);
	}

	@Override
	protected CUnion createPrototype(Comparator<CVariable> c) {
		return new CUnion(this, c);
	}

	@Override
	public CComplexValue getZeroInitializationValue() {
		CComplexValue value = new CComplexValue();
		// Only the first member gets a zero value, like a C brace initializer for a union. This
		// needs at least one element; an empty element collection makes next() throw
		// NoSuchElementException.
		CVariable firstElement = getElements().iterator().next();
		value.addCValue(firstElement.getDataType().getZeroInitializationValue());
		value.setZeroInitValue(Boolean.TRUE);
		return value;
	}

	@Override
	protected CValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status, StringBuilder errorContext) {
		//resolve value specification
		valueSpec = DataTypeUtils.resolveValueSpecification(valueSpec);

		// Any resolved specification that is not a record, including null, falls to the
		// type-mismatch report below. A null specification reports empty names for the class and
		// origin.
		if (valueSpec instanceof IRecordValueSpecification) {
			IRecordValueSpecification recordValueSpec = (IRecordValueSpecification) valueSpec;
			Collection<? extends IValueSpecification> fields = recordValueSpec.getFields();
			CComplexValue valueList = new CComplexValue();
			// An empty record reports that 0 fields were given where 1 was expected, and yields no
			// value.
			if (fields.size() < 1) {
				status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_ELEMENTS_DOES_NOT_MATCH(getName(), "0", "1", "", ((IClassEntity) valueSpec).getOrigin()));
				return null;
			}

			Iterator<CVariable> elementsIt = getElements().iterator(); // Get first element of union
			// If the union has no elements, element and dataType stay null, so neither branch
			// below runs and null is returned without adding a status.
			CVariable element = elementsIt.hasNext() ? elementsIt.next() : null;
			AbstractImplementationDataType dataType = element != null ? element.getDataType() : null;

			final Iterator<? extends IValueSpecification> fieldsIt = fields.iterator();
			CValue value = null;
			StringBuilder subErrorContext = new StringBuilder();
			// Only the first record field is transformed, and any further fields are ignored. The
			// assignment inside the condition keeps the result for the success branch.
			if ((dataType != null) && ((value = dataType.transformValueSpec(fieldsIt.next(), status, subErrorContext)) != null)) {
				valueList.addCValue(value);
				return valueList;
			} else if (element != null) {
				// Prefixes the member name to the nested error path; for example, member "a" with
				// a nested context ".b" appends ".a.b".
				errorContext.append("." + element.getName());
				errorContext.append(subErrorContext);
			}
			return null;
		} else
			status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(getName(),
					valueSpec != null ? valueSpec.getClass().getSimpleName() : "", "RECORD-VALUE-SPECIFICATION",
					valueSpec != null ? ((IClassEntity) valueSpec).getOrigin() : ""));
		return null;
	}
}
