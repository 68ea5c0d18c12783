/*
 * Event activator for the SchM side, built from its source partition.
 */
package lorlara.tresos.rte2.model.swcbswinstance;

public class SchMEventActivator extends AbstractEventActivator {

	public SchMEventActivator(final Partition srcPartition) {
		super(srcPartition);
	}

}
