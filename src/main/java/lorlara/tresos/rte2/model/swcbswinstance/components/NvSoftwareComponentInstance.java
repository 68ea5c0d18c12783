/*
 * For an NV block component instance, builds one NvRamBlock per NV block descriptor of its type,
 * registers it as a buffer of the partition and keys it by the descriptor's RAM variable. When the
 * descriptor names a ROM parameter, it also builds an NvRomBlock linked to that RAM block. Both
 * maps keep descriptor order and are read by callers after construction.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.nvm.NvRomBlock;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.log.TresosDBException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.INvBlockSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation.ISwcImplementation;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * NV software component instance class.
 */
public class NvSoftwareComponentInstance extends AtomicSoftwareComponentInstance {

	/**
	 * Filled only by the constructor, in the iteration order of the type's descriptors.
	 */
	private Map<IVariableDataPrototype, NvRamBlock> m_nvRamBlocks = new LinkedHashMap<IVariableDataPrototype, NvRamBlock>();
	private Map<IParameterDataPrototype, NvRomBlock> m_nvRomBlocks = new LinkedHashMap<IParameterDataPrototype, NvRomBlock>();

	/**
	 * @return Map between the NV RAM block variable data prototype and its
	 * model instance.
	 */
	public Map<IVariableDataPrototype, NvRamBlock> getNvRamBlocks() {
		// Returns the live map, not a copy.
		return m_nvRamBlocks;
	}

	/**
	 * @return Map between the NV ROM block parameter data prototype and its
	 * model instance.
	 */
	public Map<IParameterDataPrototype, NvRomBlock> getNvRomBlocks() {
		return m_nvRomBlocks;
	}

	/**
	 * @see AtomicSoftwareComponentInstance#AtomicSoftwareComponentInstance(Partition,
	 * ISwComponentPrototype, ISwComponentType, Map)
	 */
	public NvSoftwareComponentInstance(Partition parent, ISwComponentPrototype prototype,
			INvBlockSwComponentType type, Map<String, Integer> swciNames) throws OperationStatusException {
		super(parent, prototype, type, swciNames);

		Iterator<INvBlockDescriptor> it = type.getNvBlockDescriptors().values().iterator();
		while (it.hasNext()) {
			INvBlockDescriptor blockDescriptor = it.next();
			NvRamBlock ramBlock = new NvRamBlock(blockDescriptor, this);
			// The partition must not be null here, since each RAM block is added to it as a
			// buffer.
			parent.addBuffer(ramBlock);
			m_nvRamBlocks.put(blockDescriptor.getRamBlock(), ramBlock);
			// Descriptors without a ROM parameter get a RAM block only.
			IParameterDataPrototype romBlock = blockDescriptor.getRomBlock();
			if (romBlock != null) {
				// The ROM block is linked to the RAM block built above for the same descriptor.
				NvRomBlock romBlockNew = new NvRomBlock(blockDescriptor, this, romBlock, ramBlock);
				m_nvRomBlocks.put(romBlock, romBlockNew);
			}
		}
	}

	@Override
	protected ISwcImplementation getConfiguredSwcImplementation() throws TresosDBException, OperationStatusException {
		// Plain delegation to the base lookup; no NV-specific choice is made.
		final ISwcImplementation userImplementation = super.getConfiguredSwcImplementation();
		return userImplementation;
	}
}
