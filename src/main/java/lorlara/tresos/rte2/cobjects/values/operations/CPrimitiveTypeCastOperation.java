/*
 * Represents a C cast of a primitive expression to a primitive type, printed as a right-to-left
 * prefix at unary precedence 2. Because the constructor is private, instances come only from
 * addCast.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;

public class CPrimitiveTypeCastOperation extends AbstractCUnaryValuePrefixOperation {

  private final PrimitiveImplementationDataType type;

  private CPrimitiveTypeCastOperation(ICPrimitive value, PrimitiveImplementationDataType type) {
    super(value);
    this.type = type;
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
  public String getSymbol() {
    return "(" + type.generateVariableDeclarationType() + ")";
  }

  public static CPrimitiveTypeCastOperation addCast(ICPrimitive expression, PrimitiveImplementationDataType targetType) {
    // If the expression is already a cast to the identical type object, it is returned unchanged,
    // so repeated casts to one type never stack. The check compares by reference, so an equal but
    // distinct type object still adds a second cast.
    if (expression instanceof CPrimitiveTypeCastOperation
        && ((CPrimitiveTypeCastOperation)expression).type == targetType) {
      return ((CPrimitiveTypeCastOperation) expression);
    } else {
      return new CPrimitiveTypeCastOperation(expression, targetType);
    }
  }

  @Override
  public boolean isReadOnly() {
    return value.isReadOnly();
  }

}
