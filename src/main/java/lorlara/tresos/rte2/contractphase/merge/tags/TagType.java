/*
 * Kinds of tag: none, unknown, and the begin and end markers of a runnable.
 */
package lorlara.tresos.rte2.contractphase.merge.tags;

public enum TagType
{
  NONE,
  UNKNOWN,
  BEGIN_RUNNABLE,
  END_RUNNABLE;
}
