/*
 * Models a non-queued channel between partitions for mode disabling dependencies, with an initial
 * value of signed zero and a name built from an identifier and a segment index. The
 * package-private addModeDisablingDependency registers partitions by walking every partition of
 * the intermediate model. Partitions that only set the dependency become destinations. Partitions
 * that enable or disable it become both source and destination. No producer or consumer
 * executables, direct tasks or external producer partitions are reported for any core, and the
 * channel is always flagged as read or written during start.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Internal IPChannel for ModeDisablingDependency.
 */
public class ModeDisablingDependencyIPChannel extends AbstractSingleIpChannel {
	private final PrimitiveImplementationDataType m_dataType;

	/**
	 * Example: uniqueIdentifier "A" and segmentIndex 3 produce the channel name
	 * Rte_ModeDisablingDep_A_3.
	 */
	public ModeDisablingDependencyIPChannel(PrimitiveImplementationDataType dataType, String uniqueIdentifier, int segmentIndex) {
		// Only dataType is checked; a null uniqueIdentifier is appended by StringBuilder as the
		// text "null".
		Assert.assertNotNull("dataType", dataType);
		m_dataType = dataType;
		StringBuilder name = new StringBuilder("Rte_ModeDisablingDep_");
		name.append(uniqueIdentifier).append("_").append(segmentIndex);
		setName(name.toString());
		setInitValue(CPrimitiveValue.signedValue(0l));
		setQueued(false);
	}

	/**
	 * Can be called once per dependency to accumulate partitions. A partition found in several of
	 * its collections is passed to addDestPartition more than once, so duplicates are left to that
	 * method.
	 */
	void addModeDisablingDependency(InterPartitionModeDisablingDependency modeDisablingDependency){
		for (Partition partition : getIntermediateModel().getPartitions()) {
			if (partition.getIsSetInterPartitionModeDisablingDependencys().contains(modeDisablingDependency)) {
				addDestPartition(partition);
			}
			// A partition that enables or disables the dependency is treated as both source and
			// destination. One that only appears in its is-set collection is a destination only.
			if (partition.getEnableInterPartitionModeDisablingDependencys().contains(modeDisablingDependency)
					|| partition.getDisableInterPartitionModeDisablingDependencys().contains(modeDisablingDependency)) {
				addDestPartition(partition);
				addSrcPartition(partition);
			}
		}

	}

	/**
	 * Every producer and consumer query below returns an empty set regardless of coreId.
	 */
	@Override
	public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId) {
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(long coreId) {
		return Collections.emptySet();
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId) {
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(long coreId) {
		return Collections.emptySet();
	}

	@Override
	protected Set<Partition> getProducerExternalPartitions(long coreId) {
		return Collections.emptySet();
	}

	@Override
	public PrimitiveImplementationDataType getImplementationDataType() {
		return m_dataType;
	}

	@Override
	public boolean isReadWrittenDuringStart() {
		return true;
	}

}
