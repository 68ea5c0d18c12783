/*
 * Models a C simple assignment of a value to a variable, grouping right to left at precedence 14.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.review.CodeHTMLMarkup;
import lorlara.tresos.rte2.cobjects.values.ICValue;

public class CSimpleAssignment extends AbstractCBinaryValueOperation {

  public CSimpleAssignment(CVariable left, ICValue right) {
    super(left, right);
  }

  @Override
  public String getSymbol() {
    return "=";
  }

  @Override
  public int getPrecedence() {
    return 14;
  }

  @Override
  public Associativity getAssociativity() {
    return Associativity.RIGHT_TO_LEFT;
  }
  
  @Override
  public String toString() {
    // The cast to CVariable holds because the constructor accepts only a variable on the left; the
    // base text is wrapped in assignment markup for that variable.
    return CodeHTMLMarkup.addAssignmentMarkup((CVariable)left, super.toString());
  }
}
