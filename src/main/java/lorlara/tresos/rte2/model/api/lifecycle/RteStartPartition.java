/*
 * Generates Rte_Start followed by the partition name, which returns a standard return value held
 * in the RTE status variable. It may first emit a check that reports an uninitialised error. It
 * then runs the shared restart sequence only if the partition's RTE state is uninitialized, so a
 * second start returns RTE_E_LIMIT.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class RteStartPartition extends AbstractInitializePartitionAPI {

	public RteStartPartition(final Partition partition) {
		super(partition, CFunctionPrototype.Builder.create("Rte_Start" + partition.getName(),
				ImplementationDataTypes.getInstance().getStdReturnType()).build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		IfBlock ifNotInitializedBlock;

		if (isDetUninitCheck()) {
			Partition bswPartition = getIntermediateModel().getBswPartition();
			// The SchM state check is emitted only in full generation, and only for the partition
			// that hosts the BSW, or for every partition when no BSW partition is set.
			if (GenerationPhase.FULL.equals(this.getIntermediateModel().getEcucAccessor().rte.getGenerationPhase()) && ((bswPartition == null) || (bswPartition == m_partition))) {
				IfBlock ifActiveBlock = ifBlock(m_partition.getSchMStateVariable().isNotEqualTo(IRteDefines.SCHM_PARTITION_ACTIVE));
				// The error report does not return, so the generated start logic below still runs
				// after it.
				ifActiveBlock.appendsn(RteAPI.RteDetReportError(m_partition).call(CPrimitiveValue.unsignedHexValue(112L), IRteDefines.RTE_E_DET_UNINIT));
				// The error channel is looked up by its function name. When it is found, its
				// sanity check is run with this function.
				DetErrorIpChannel detIpChannel = (DetErrorIpChannel) getIntermediateModel().getIpChannels().get("Rte_Det_ReportError");
				if (detIpChannel != null) {
					detIpChannel.sanityCheck(this, false);
				}
			}
		}

		ifNotInitializedBlock = ifBlock(m_partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_UNINITIALIZED));
		generateRteReStart(ifNotInitializedBlock, false);

		ElseBlock initializedBlock = ifNotInitializedBlock.elseBlock();
		initializedBlock.appendsn(getRteStatusVariable().assignValue(IRteErrorCodes.RTE_E_LIMIT));

		setReturn(getRteStatusVariable());
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainPartitionHeader.class;
	}

}
