/*
 * Adds ordering to comparability: each default method builds the matching relational expression
 * with this value on the left and the argument on the right, so a.isLessThan(b) puts a left and b
 * right.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICBoolean;

public interface ICNumComparable extends ICComparable {
  default ICBoolean isLessOrEqualTo(ICComparable primitive) {
    return new CLessOrEqualOperation(this, primitive);
  }

  default ICBoolean isLessThan(ICComparable primitive) {
    return new CLessThanOperation(this, primitive);
  }

  default ICBoolean isGreaterOrEqualTo(ICComparable primitive) {
    return new CGreaterOrEqualOperation(this, primitive);
  }

  default ICBoolean isGreaterThan(ICComparable primitive) {
    return new CGreaterThanOperation(this, primitive);
  }
}
