/*
 * Models a structure implementation type with exactly two relevant members: a size indicator
 * followed by a payload array. Its C variable, VSALinear, overrides assignment to copy a number of
 * payload bytes and then set the size indicator. The two steps are joined with a comma expression
 * so the payload copy is sequenced before the size update. Type references reuse the referenced
 * type's member variables.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICComplex;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

import java.util.EnumSet;
import java.util.Iterator;

public class VSALinearDataType extends StructureImplementationDataType {

	private final CVariable sizeIndicatorElement, payloadElement;

	/**
	 * This requires at least two elements in order, size indicator then payload, and any further
	 * elements are ignored. With fewer than two elements, next() throws NoSuchElementException.
	 */
	public VSALinearDataType(IImplementationDataType dataType, DataTypesAllocator dta) throws OperationStatusException {
		super(dataType, dta);

		Iterator<CVariable> iterator = getElements().iterator();

		sizeIndicatorElement = iterator.next();
		payloadElement = iterator.next();
	}

	// used for creating a type reference
	private VSALinearDataType(final IImplementationDataType typeRef, VSALinearDataType referencedType) {
		super(typeRef, referencedType);

		// A reference shares the same member variables as its referenced type instead of
		// rebuilding them.
		sizeIndicatorElement = referencedType.sizeIndicatorElement;
		payloadElement = referencedType.payloadElement;
	}

	public CVariable getSizeIndicatorElement() {
		return sizeIndicatorElement;
	}

	public CVariable getPayloadElement() {
		return payloadElement;
	}

	@Override
	public boolean isByteArrayType() {
		// Whether this counts as a byte array is decided entirely by the payload member's type.
		return payloadElement.getDataType().isByteArrayType();
	}

	@Override
	public AbstractImplementationDataType getPayloadDataType() {
		return payloadElement.getDataType();
	}

	public class VSALinear extends CStructure {

		private final CPrimitiveVariable sizeIndicator;
		private final CArray payload;

		private VSALinear(final VSALinearDataType dataType, final CharSequence name, final ICComplex initialValue,
				final EnumSet<Options> options, final CScope scope) {
			super(dataType, name, initialValue, options, scope);

			// first element is the size indicator, second one the payload array
			sizeIndicator = (CPrimitiveVariable) getElements().toArray()[0];
			payload = (CArray) getElements().toArray()[1];
		}

		@Override
		public ICValue assignValue(ICValue value) {
			if(value instanceof VSALinear) {
				// The bytes copied are the source's size indicator times the size of one payload
				// element; for example, 5 used elements of a 4-byte type copy 20 bytes. The
				// source's indicator is then copied too.
				ICPrimitive bytesToCopy = ((VSALinear) value).sizeIndicator.multiply(payload.getElement(0).getSizeOfExpression());
				return assignPayload((VSALinear) value, bytesToCopy).comma(assignSizeIndicator(((VSALinear) value).sizeIndicator));
			} else if(value instanceof CArray) {
				// A plain array source copies the whole payload, so the size indicator is set to
				// the payload's element count.
				ICPrimitive bytesToCopy = payload.getSizeOfExpression();
				// The whole payload size is copied, and the indicator is set to the payload's
				// dimension count.
				return assignPayload((CArray) value, bytesToCopy).comma(assignSizeIndicator(CPrimitiveValue.unsignedValue(payload.getSizeOfCurrentDimension())));
			}
			// Any other source uses plain structure assignment.
			return super.assignValue(value);
		}
		
		@Override
		public ICValue assignValue(CVariable value, ICPrimitive size) {
			// The same size value is used both as the copy length and as the new size indicator.
			return assignPayload(value, size).comma(assignSizeIndicator(size));
		}

		private ICValue assignPayload(CVariable value, ICPrimitive bytesToCopy) {
			// The copy reads from the source's payload, limited to bytesToCopy.
			return payload.assignValue(value.getPayload(), bytesToCopy);
		}

		private ICValue assignSizeIndicator(ICPrimitive size) {
			return sizeIndicator.assignValue(size);
		}

		@Override
		public ICPrimitive getSizeIndicator(ICPrimitive dataLength) {
			// dataLength is ignored, and the stored size indicator member is always returned.
			return sizeIndicator;
		}

		@Override
		public CArray getPayload() {
			return payload;
		}
	}
	
	@Override
	public CStructure createCVariable(final CharSequence name, final EnumSet<CVariable.Options> options, final CScope scope) {
		return new VSALinear(this, name, null, options, scope);
	}

	@Override
	public VSALinearDataType createTypeReference(final IImplementationDataType typeRef) {
		return new VSALinearDataType(typeRef, this);
	}

}
