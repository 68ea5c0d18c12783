package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.review.ISafetyReviewTemplates;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.CPointerTypeCastOperation;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.EnumSet;
import java.util.List;

/**
 * This class represents a variable in C that holds a memory address, but is not necessarily a pointer.
 * <p>
 * E.g. an array variable in C :
 * <pre>
 *   uint8 buffer[10]; // an array and its name is a variable that holds a memory address
 * </pre>
 * or
 * <pre>
 *   uint8* ptrVar; // a pointer variable that holds a memory address
 * </pre>
 */
public abstract class AbstractCAddressVariable extends CVariable implements ICAddress {

    public AbstractCAddressVariable(AbstractImplementationDataType dt, CharSequence variableName, ICValue initialValue, EnumSet<Options> options, CScope scope) {
        super(dt, variableName, initialValue, options, scope);
    }

    /**
     * When a direct cast needs a void pointer first, the address is cast to void* keeping the
     * target's constness, then to the target type, giving a two-step cast in the generated C.
     */
    @Override
    public ICAddress castTo(PointerImplementationDataType targetType) {
        if (getDataType().isCastToVoidRequired(targetType)) {
            PointerImplementationDataType voidPtr = new PointerImplementationDataType(VoidImplementationDataType.VOID, targetType.isTargetConst());
            return new CPointerTypeCastOperation(this, voidPtr).castTo(targetType);
        } else {
            return new CPointerTypeCastOperation(this, targetType);
        }
    }

    @Override
    public void addReviewInstructions(List<ReviewComment> reviewInstructions, ICValue size) {
        addReviewInstructionForTargetType(reviewInstructions, size);
        traverseReferencesForReviewInstructions(reviewInstructions);
    }

    @Override
    public void addReviewInstructionForTargetType(List<ReviewComment> reviewInstructions, ICValue size) {
        // With a known size the interface default handles the instruction; only size-less access
        // gets the void or null-check comments below.
        if (size != null) {
            ICAddress.super.addReviewInstructionForTargetType(reviewInstructions, size);
        } else {
            AbstractImplementationDataType targetType = getTargetType();
            if (targetType instanceof VoidImplementationDataType) {
                reviewInstructions.add(ISafetyReviewTemplates.VOID_POINTER_ACCESS.createReviewComment(this));
            } else if (canBeInvalid(reviewInstructions)) {
                reviewInstructions.add(ISafetyReviewTemplates.POINTER_ACCESS_WITH_TYPE_NOT_NULL.createReviewComment(this, targetType.getNameNotNull()));
            }
        }
    }

    /**
     * Default assumes the address may be invalid; subclasses override to suppress the null-check
     * review comment.
     */
    protected boolean canBeInvalid(List<ReviewComment> reviewInstructions) {
        return true;
    }
}
