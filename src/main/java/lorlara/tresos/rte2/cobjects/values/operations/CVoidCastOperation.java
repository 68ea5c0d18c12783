/*
 * Wraps any value in an explicit (void) cast so that the result is a void expression, printed as a
 * right-to-left prefix at unary precedence 2; its read-only status is taken from the wrapped
 * value.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;

public class CVoidCastOperation extends CValue implements ICVoid{

  private ICValue value;

  public CVoidCastOperation(ICValue value) {
    this.value = value;
  }

  @Override
  public int getPrecedence() {
    return 2;
  }

  @Override
  public Associativity getAssociativity() {
    return Associativity.RIGHT_TO_LEFT;
  }

  @Override
  public String toString() {
    return "(void)" + parenthesiser(value);
  }

  @Override
  public boolean isReadOnly() {
    return value.isReadOnly();
  }
}
