/*
 * Joins any value and a void expression with the C comma operator at precedence 15, the loosest
 * level here, grouping left to right.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;

/**
 * A comma operation that does not yield a return value from the right side.
 */
public class CVoidCommaOperation extends CValue implements ICVoid {

  ICValue left;
  ICVoid right;

  public CVoidCommaOperation(ICValue left, ICVoid right) {
    this.left = left;
    this.right = right;
  }

  @Override
  public int getPrecedence() {
    return 15;
  }

  @Override
  public Associativity getAssociativity() {
    return Associativity.LEFT_TO_RIGHT;
  }

  @Override
  public String toString() {
    return parenthesiser(left) + ", " + parenthesiser(right);
  }

  @Override
  public boolean isReadOnly() {
    // Only the right operand decides read-only status; the left operand, whose result the comma
    // discards, is not consulted.
    return right.isReadOnly();
  }
}
