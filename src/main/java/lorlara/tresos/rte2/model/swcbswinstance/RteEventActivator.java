/*
 * Event activator built only from its source partition.
 */
package lorlara.tresos.rte2.model.swcbswinstance;

public class RteEventActivator extends AbstractEventActivator {

	public RteEventActivator(final Partition srcPartition) {
		super(srcPartition);
	}
}
