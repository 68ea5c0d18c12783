/*
 * Handles application array types whose implementation is a VSALinearDataType, turning an array
 * value specification into a complex value of a count plus an array, matching the size indicator
 * and payload members. A constant reference is tried first. Array elements are transformed against
 * the payload element's type, and an empty specification becomes a zero count with a
 * zero-initialized payload.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CArrayValue;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IArrayValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;

public class VSALinearArrayApplicationDataType extends ArrayApplicationDataType {

	public VSALinearArrayApplicationDataType(IApplicationArrayDataType datatype) throws OperationStatusException {
		super(datatype);
	}

	@Override
	protected CValue transformValueSpec(final IValueSpecification valueSpec, final AbstractSwcBswInstance context,
			final AbstractImplementationDataType imImplDataType, final APIOperationStatus status, final StringBuilder errorContext) {

		// Any other implementation type skips straight to the mismatch report below.
		if (imImplDataType instanceof VSALinearDataType) {
			CValue constantRefValue;

			// A resolved constant reference takes precedence over an inline array specification.
			if((constantRefValue = getConstantReferenceValue(valueSpec, context, imImplDataType, status, errorContext)) != null) {
				return constantRefValue;
			}
			
			if (valueSpec instanceof IArrayValueSpecification) {

				final VSALinearDataType vsaIDT = (VSALinearDataType) imImplDataType;
				final CArrayValue arrayValue = transformArrayValueSpec((IArrayValueSpecification) valueSpec, context,
						vsaIDT.getPayloadElement().getDataType(), status, errorContext);
			
				if(arrayValue != null) {
					// For an empty specification the count is forced to 0, because the payload
					// value is the full zero-initialized array rather than an empty list.
					if(isDynamicArrayEmpty((IArrayValueSpecification) valueSpec)) {
						return new CComplexValue(CPrimitiveValue.unsignedValue(0L), arrayValue);
					}
					// The count follows the transformed elements; for example, a specification
					// with three elements gives (3u, [a, b, c]).
					return new CComplexValue(CPrimitiveValue.unsignedValue(arrayValue.size()), arrayValue);
				}
			}
		}
		// The generic mismatch is added only if no earlier error is recorded, so a failure from
		// the element transform is not buried under it.
		if (status.isOk()) {
			status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(getName(),
					valueSpec.getClass().getSimpleName(), "ARRAY-VALUE-SPECIFICATION", ((IClassEntity) valueSpec).getOrigin()));
		}
		return null;
	}

	@Override
	protected CArrayValue transformArrayValueSpec(IArrayValueSpecification arrayValueSpec, AbstractSwcBswInstance context,
			AbstractImplementationDataType imImplDataType, APIOperationStatus status, StringBuilder errorContext) {
		// An empty specification yields the implementation array's full zero-initialized value,
		// keeping the payload at its declared dimension.
		if(isDynamicArrayEmpty(arrayValueSpec) && imImplDataType instanceof ArrayImplementationDataType) {
			return ((ArrayImplementationDataType) imImplDataType).getZeroInitializationValue();
		}
		return super.transformArrayValueSpec(arrayValueSpec, context, imImplDataType, status, errorContext);
	}

	private boolean isDynamicArrayEmpty(IArrayValueSpecification arrayValueSpec) {
		return arrayValueSpec.getElements().isEmpty();
	}
}
