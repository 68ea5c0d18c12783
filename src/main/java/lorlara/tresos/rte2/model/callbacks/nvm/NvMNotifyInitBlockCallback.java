/*
 * Generates Rte_NvMNotifyInitBlock_<instance>_<block>, which loads an NvM RAM block from its ROM
 * block. If the NV component instance's partition is active, it copies the ROM variable into the
 * RAM variable inside a critical section and keeps status E_OK. Otherwise it leaves RAM alone and
 * returns RTE_E_RAM_UNCHANGED.
 */
package lorlara.tresos.rte2.model.callbacks.nvm;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.nvm.NvRomBlock;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class NvMNotifyInitBlockCallback extends AbstractCallback {

	private NvRomBlock m_romBlock;

	public NvMNotifyInitBlockCallback(Partition parent, NvRomBlock romBlock) {
		// For example, instance Swc1 with block descriptor Blk gives the name
		// Rte_NvMNotifyInitBlock_Swc1_Blk.
		super(parent, CFunctionPrototype.Builder.create("Rte_NvMNotifyInitBlock_" +
				romBlock.getNvSoftwareComponentInstance().getSoftwareComponentInstance().getShortName() + "_"
				+ romBlock.getBlockDescriptorName(),
				ImplementationDataTypes.getInstance().getStdReturnType())
		.build());
		m_romBlock = romBlock;
	}

	@Override
	protected void generateCFunctionImplementation()
	{
		final CVariable status = addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status",
				IStdErrorCodes.E_OK);

		// The partition checked is the one of the NV component instance that owns the ROM block,
		// not the parent passed to the constructor.
		final IfBlock partitionActiveBlock = ifBlock(RteAPI.checkRtePartitionActive(m_romBlock.getNvSoftwareComponentInstance().getPartition()));

		final CriticalSectionBlock criticalSectionBlock = RteAPI.criticalSectionBlock(partitionActiveBlock);
		criticalSectionBlock.appendsn(m_romBlock.getRamBlock().getVariable().assignValue(m_romBlock.getVariable()));

		// Only the inactive path changes status, so any active-partition run returns the initial
		// E_OK.
		partitionActiveBlock.elseBlock().appendsn(status.assignValue(IRteErrorCodes.RTE_E_RAM_UNCHANGED));


		setReturn(status);
	}

	@Override
	public int getDetServiceId()
	{
		return 158;
	}

}
