/*
 * Contract for C entities that build a call expression from argument values.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.values.ICValue;

public interface ICCallable {
  public ICValue call(ICValue... values);
}
