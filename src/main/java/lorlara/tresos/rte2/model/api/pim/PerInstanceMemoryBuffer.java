package lorlara.tresos.rte2.model.api.pim;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.generator.modules.rte.RteNvMDataHeader;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.AbstractShareableBuffer;
import lorlara.tresos.rte2.model.IAccessibleBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.Map;

/**
 * Encapsulates the allocation of a {@link AbstractPerInstanceMemory}.
 */
public class PerInstanceMemoryBuffer extends AbstractShareableBuffer {
	/**
	 * the per instance memory this buffer is allocated for
	 */
	private final AbstractPerInstanceMemory perInstanceMemory;

	/**
	 * Create a new per instance memory buffer encapsulating the var for the given pim.
	 *
	 * @param perInstanceMemory
	 *            the pim to create the buffer for.
	 */
	public PerInstanceMemoryBuffer(AbstractPerInstanceMemory perInstanceMemory) {
		// The name, data type and properties are all read from the PIM before the null check
		// below, so a null PIM fails right here.
		super(calculateBufferName(perInstanceMemory),
			perInstanceMemory.getImplementationDataType(),
			perInstanceMemory.getEffectiveSwDataDefProps(), perInstanceMemory.getAtomicSoftwareComponentInstance().getPartition());
		Assert.assertNotNull("perInstanceMemory", perInstanceMemory);
		this.perInstanceMemory = perInstanceMemory;
		// The buffer registers itself with the PIM, which is what makes getPerInstanceMemoryBuffer
		// non-null afterwards.
		this.perInstanceMemory.setPerInstanceMemoryBuffer(this);
		// The init value is copied once at construction time, so setting it on the PIM later does
		// not update this buffer.
		this.setInitValue(perInstanceMemory.getInitValue());
		// The buffer is restricted to access from within its own partition.
		this.setAccessibility(IAccessibleBuffer.Accessibility.IntraPartition);
	}

	private static String calculateBufferName(AbstractPerInstanceMemory pim){
		AtomicSoftwareComponentInstance swci = pim.getAtomicSoftwareComponentInstance();
		
		Map<String, String> nvBlocks = IntermediateModel.getInstance().getEcucAccessor().rte
			.getBlockNeedsRamLocationSymbol(swci.getSoftwareComponentInstanceRef());

		// When the NvRAM configuration gives a RAM location symbol, that symbol is used as the
		// variable name.
		String pimNvRamName = nvBlocks.get(pim.getSwcServiceDependencyRef());
		// Otherwise the name is built from the instance and PIM names, for example
		// "Rte_Pim_Inst1_State".
		return (pimNvRamName != null ? pimNvRamName : "Rte_Pim_"
			+ swci.getName() + "_" + pim.getName());
	}
	/**
	 * @see lorlara.tresos.rte2.model.AbstractShareableBuffer#isVariableDataPrototype()
	 */
	@Override
	protected boolean isVariableDataPrototype() {
		return true;
	}

	/**
	 * @see lorlara.tresos.rte2.model.AbstractBuffer#getDefaultRteInitializationStrategy()
	 */
	@Override
	protected RteInitializationStrategy getDefaultRteInitializationStrategy() {
		return RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION;
	}

	@Override
	public Class<?> getDeclaredFile() {
		/*
		 * Variables mapped to NvRAM are declared in the NvM data header, all others use the original implementation.
		 */
		if (perInstanceMemory.isMappedToNvRam()) {
			return RteNvMDataHeader.class;
		} else {
			return super.getDeclaredFile();
		}
	}
	@Override
	public AbstractBuffer.BufferType getBufferType() {
		return AbstractBuffer.BufferType.RTE;
	}

}
