/*
 * Models a C postfix increment of a primitive variable, binding tightest at precedence 1 and
 * grouping left to right.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.review.CodeHTMLMarkup;

public class PostfixIncrementOperation extends AbstractCUnaryVariablePostfixOperation {

  public PostfixIncrementOperation(CPrimitiveVariable variable) {
    super(variable);
  }

  @Override
  public int getPrecedence() {
    return 1;
  }

  @Override
  public String getSymbol() {
    return "++";
  }

  @Override
  public Associativity getAssociativity() {
    return Associativity.LEFT_TO_RIGHT;
  }
  
  @Override
  public String toString() {
    // The base text is wrapped in assignment markup for the variable, because incrementing writes
    // to it just as an assignment does.
    return CodeHTMLMarkup.addAssignmentMarkup(variable, super.toString());
  }
}
