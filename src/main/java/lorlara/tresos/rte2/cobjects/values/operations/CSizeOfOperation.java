/*
 * Produces a C sizeof expression over a variable, usable as a primitive value at unary precedence
 * 2.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.AbstractCPrimitiveValue;

public class CSizeOfOperation extends AbstractCPrimitiveValue {

  private final CVariable value;

  public CSizeOfOperation(CVariable value) {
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

  public CVariable getTarget() {
    return value;
  }

  @Override
  public String toString() {
    String dataTypeName = value.getDataType().getName();
    
    // A named data type prints as sizeof(TypeName); an unnamed one falls back to the variable's
    // own text, for example sizeof(x).
    if (dataTypeName != null) {
      return "sizeof(" + dataTypeName + ")";
    } else {
      return "sizeof(" + value.toString() + ")";
    }
  }

}
