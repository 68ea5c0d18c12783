/*
 * Two timeout-handling choices, NONE and REPLACE, with no further data.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

public enum HandleTimeoutEnum {
  NONE,
  REPLACE;
}
