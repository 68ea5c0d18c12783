/*
 * Models a C inequality comparison whose left operand must be comparable, giving its binary base
 * the != symbol, equality-level precedence 7 and left-to-right grouping.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICValue;

public class CNotEqualsOperation extends AbstractCBinaryValueOperation {

  public CNotEqualsOperation(ICComparable left, ICValue right) {
    super(left, right);
  }

  @Override
  public String getSymbol() {
    return "!=";
  }

  @Override
  public int getPrecedence() {
    return 7;
  }

  @Override
  public Associativity getAssociativity() {
    return Associativity.LEFT_TO_RIGHT;
  }

}
