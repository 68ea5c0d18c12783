/*
 * Represents a C conditional expression that picks one of two addresses by a boolean condition.
 * Its answers combine both branches: it is read-only only when both branches are, and the writable
 * byte count is described as text for each outcome. It returns null both as its referenced
 * variable and as its data type. Instruction gathering adds the target-type entry, then walks the
 * references reachable from each branch.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

import java.util.List;

public class CTernaryConditionalAddressOperation extends AbstractCAdressValue {

  private ICBoolean condition;
  private ICAddress conditionTrue;
  private ICAddress conditionFalse;

  public CTernaryConditionalAddressOperation(ICBoolean condition, ICAddress conditionTrue, ICAddress conditionFalse) {
    this.condition = condition;
    this.conditionTrue = conditionTrue;
    this.conditionFalse = conditionFalse;
  }

  @Override
  public int getPrecedence() {
    return 13;
  }

  @Override
  public Associativity getAssociativity() {
    return Associativity.RIGHT_TO_LEFT;
  }

  @Override
  public String toString() {
    return this.condition + " ? " + this.conditionTrue + " : " + this.conditionFalse;
  }

  @Override
  public <T extends CVariable> T followRef() {
    return null;
  }

  @Override
  public AbstractImplementationDataType getDataType() {
    return null;
  }

  @Override
  public boolean isReadOnly() {
    return this.conditionTrue.isReadOnly() && this.conditionFalse.isReadOnly();
  }

  @Override
  public String getMaximumNumberOfWritableBytes() {
    // For branches reporting 4 and 8 this yields "4 (if condition evaluates to true) or 8 (if
    // condition evaluates to false)".
    return conditionTrue.getMaximumNumberOfWritableBytes()
        + " (if condition evaluates to true) or " + conditionFalse.getMaximumNumberOfWritableBytes()
        + " (if condition evaluates to false)";
  }

  @Override
  public void addReviewInstructions(List<ReviewComment> reviewInstructions, ICValue size) {
    addReviewInstructionForTargetType(reviewInstructions, size);

    // A branch may not resolve to a variable, so each followRef result is null-checked before its
    // references are walked; the condition is not walked at all.
    CVariable ref = conditionTrue.followRef();
    if (ref != null) {
      ref.traverseReferencesForReviewInstructions(reviewInstructions);
    }
    
    ref = conditionFalse.followRef();
    if (ref != null) {
      ref.traverseReferencesForReviewInstructions(reviewInstructions);
    }
  }

}
