/*
 * Wraps an address expression in a C pointer cast: the pointer type's declaration text in
 * parentheses is printed before the operand, and that pointer type is the cast's data type.
 * Following the reference builds a local variable of the target type over a dereference of this
 * cast. Instruction gathering adds the target-type entry, then a pointer-cast entry unless the
 * target is void, then delegates to the wrapped address.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.review.ISafetyReviewTemplates;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.List;

public class CPointerTypeCastOperation extends AbstractCAdressValue {

  private final PointerImplementationDataType type;
  private final ICAddress value;

  public CPointerTypeCastOperation(ICAddress value, PointerImplementationDataType type) {
    this.value = value;
    this.type = type;
  }

  @Override
  public int getPrecedence() {
    return 2;
  }

  private String getSymbol() {
    return "(" + type.generateVariableDeclarationType() + ")";
  }

  @Override
  public String toString() {
    return this.getSymbol() + parenthesiser(value);
  }

  @Override
  public CVariable followRef() {
    return type.getTargetType().createCVariable(new CDereferenceOperation(this), null,  CScope.LOCAL);
  }

  @Override
  public ICAddress castTo(PointerImplementationDataType targetType) {
    // Casting again wraps this cast instead of replacing it, so both cast prefixes appear in the
    // output.
    return new CPointerTypeCastOperation(this, targetType);
  }

  @Override
  public PointerImplementationDataType getDataType() {
    return this.type;
  }

  @Override
  public void addReviewInstructions(List<ReviewComment> reviewInstructions, ICValue size) {
    addReviewInstructionForTargetType(reviewInstructions, size);

    // A cast to a void pointer gets no pointer-cast entry; any other target records the operand
    // together with the new declaration type.
    if (type.getTargetType() != VoidImplementationDataType.VOID) {
      reviewInstructions.add(ISafetyReviewTemplates.POINTER_CAST.createReviewComment(value,
          type.generateVariableDeclarationType()));
    }

    // The wrapped address gets null as its size, so the caller's size is used only by the
    // target-type entry above.
    value.addReviewInstructions(reviewInstructions, null);
  }

  @Override
  public boolean isReadOnly() {
    return type.isTargetConst();
  }
}
