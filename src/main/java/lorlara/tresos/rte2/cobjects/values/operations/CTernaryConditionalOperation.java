/*
 * Builds a C conditional expression that selects one of two primitive values by a boolean
 * condition, and the result is itself a primitive. It groups right to left at precedence 13.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.AbstractCPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

public class CTernaryConditionalOperation extends AbstractCPrimitiveValue {

  private ICBoolean condition;
  private ICPrimitive conditionTrue;
  private ICPrimitive conditionFalse;

  public CTernaryConditionalOperation(ICBoolean condition, ICPrimitive conditionTrue, ICPrimitive conditionFalse) {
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
    StringBuilder builder = new StringBuilder();
    // Each of the three operands passes through parenthesiser on its own, joined by " ? " and " :
    // ", so nested operations in any position are printed by the same precedence handling.
    builder.append(parenthesiser(condition));
    builder.append(" ? ");
    builder.append(parenthesiser(conditionTrue));
    builder.append(" : ");
    builder.append(parenthesiser(conditionFalse));
    return builder.toString();
  }

}
