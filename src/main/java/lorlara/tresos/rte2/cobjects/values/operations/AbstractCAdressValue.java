/*
 * Base for C values that are addresses. A cast to a pointer type wraps this value in a
 * CPointerTypeCastOperation. Review instructions and the writable-byte limit come from the
 * variable the address points to, reached through followRef.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.List;

public abstract class AbstractCAdressValue extends CValue implements ICAddress {
	
	@Override
	public ICAddress castTo(PointerImplementationDataType targetType) {
		// When the current data type requires it, the cast goes through a void pointer that keeps
		// the target's const flag, so two nested cast operations are produced.
		if (getDataType().isCastToVoidRequired(targetType)) {
			PointerImplementationDataType voidPtr = new PointerImplementationDataType(VoidImplementationDataType.VOID, targetType.isTargetConst());
			return new CPointerTypeCastOperation(this, voidPtr).castTo(targetType); 
		} else
			return new CPointerTypeCastOperation(this, targetType);
	}
	
	@Override
	public void addReviewInstructions(List<ReviewComment> reviewInstructions, ICValue size) {
		addReviewInstructionForTargetType(reviewInstructions, size);
		// followRef can yield null, as it does for a function address; the reference traversal is
		// then skipped.
		CVariable ref = followRef();
		if (ref != null)
			ref.traverseReferencesForReviewInstructions(reviewInstructions);
	}
	@Override
	public String getMaximumNumberOfWritableBytes() {
		return followRef().getMaximumNumberOfWritableBytes();
	}
}
