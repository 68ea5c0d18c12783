/*
 * Generates Rte_PartitionTerminated followed by the partition name, which sets the partition's RTE
 * state variable to the terminated value after an uninitialised check. When the partition has a
 * state IP channel, the same value is also written through that channel.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class RtePartitionTerminated extends AbstractPartitionLifecycleAPI {

	public RtePartitionTerminated(final Partition partition) {
		super(partition, CFunctionPrototype.Builder.create("Rte_PartitionTerminated" + partition.getName()).build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		addDetUninitCheck(114);
		appendsn(m_partition.getRteStateVariable().assignValue(IRteDefines.RTE_PARTITION_TERMINATED));
		// Partitions without a state channel get only the local assignment.
		if (m_partition.getRtePartitionStateIPChannel() != null) {
			m_partition.getRtePartitionStateIPChannel().generateIPSendWrite(this, this, null, new ICValue[]{IRteDefines.RTE_PARTITION_TERMINATED});
		}
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainHeaderFile.class;
	}

}
