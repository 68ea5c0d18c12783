/*
 * Gives every comparable value default factory methods that build equality and inequality
 * expressions with itself as the left operand.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;

public interface ICComparable extends ICValue {
  default ICBoolean isEqualTo(ICValue right) {
    return new CEqualsOperation(this, right);
  }

  default ICBoolean isNotEqualTo(ICValue other) {
    return new CNotEqualsOperation(this, other);
  }
}
