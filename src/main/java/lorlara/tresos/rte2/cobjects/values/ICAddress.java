package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.review.ISafetyReviewTemplates;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.operations.CSizeOfOperation;
import lorlara.tresos.rte2.cobjects.values.operations.ICNumComparable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.List;

public interface ICAddress extends ICNumComparable {
    /**
     * @return The variable pointed here.
     */
    <T extends CVariable> T followRef();

    /**
     * @param targetType
     *            The given target type.
     * @return A value casted to the given pointer type.
     */
    ICAddress castTo(PointerImplementationDataType targetType);

    /**
     * @return The data type.
     */
    AbstractImplementationDataType getDataType();

    public void addReviewInstructions(List<ReviewComment> reviewInstructions,ICValue value);

    /**
     * @return String representing the maximum number of bytes that can be written to this pointer.
     */
    String getMaximumNumberOfWritableBytes();

    /**
     * @return True if the target can be null.
     */
    default boolean canTargetBeNull()
    {
        // Defaults to nullable, which makes review comments ask for a not-null check.
        return true;
    }
    
    /**
     * @return The type the pointer is pointing to.
     */
    default AbstractImplementationDataType getTargetType(){
            // Throws NullPointerException if followRef returns null.
            return followRef().getDataType();
    }
    
    default void addReviewInstructionForTargetType(List<ReviewComment> reviewInstructions, ICValue size) {
    	/*A sizeof(type) size names the accessed type, any other size is reported as is*/
        if(size!=null)
        {
            // A sizeof operand whose type has no name falls through to the plain size instruction.
            if((size instanceof CSizeOfOperation)&&(((CSizeOfOperation) size).getTarget().getDataType().getName()!=null))
            {
                AbstractImplementationDataType targetType = ((CSizeOfOperation) size).getTarget().getDataType();
                // Compared by identity, so only the shared VOID instance selects the void
                // template.
                if(targetType==VoidImplementationDataType.VOID)
                {
                    reviewInstructions.add(ISafetyReviewTemplates.POINTER_ACCESS_VOID.createReviewComment(this));
                }
                else if(canTargetBeNull())
                {
                    reviewInstructions.add(ISafetyReviewTemplates.POINTER_ACCESS_WITH_TYPE_NOT_NULL.createReviewComment(this, targetType.getName())); 
                }
                else {
                    // Types are matched by name; only a non-null target accessed with its own type
                    // counts as justified.
                    if (targetType.getName().equals(getTargetType().getName())) {
                        reviewInstructions.add(ISafetyReviewTemplates.POINTER_ACCESS_JUSTIFIED.createReviewComment(this, getTargetType().getName()));
                    } else {
                        reviewInstructions.add(ISafetyReviewTemplates.POINTER_ACCESS_WITH_TYPE.createReviewComment(this, targetType.getName()));
                    }
                }
            }
            else
            {
                reviewInstructions.add(ISafetyReviewTemplates.POINTER_ACCESS_WITH_SIZE.createReviewComment(this, size));
            }
        }
    }
}
