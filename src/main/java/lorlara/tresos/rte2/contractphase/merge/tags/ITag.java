/*
 * Marker type with no members, extended by the runnable entity tag.
 */
package lorlara.tresos.rte2.contractphase.merge.tags;

public interface ITag
{
}
