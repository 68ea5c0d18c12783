/*
 * Models the provide side of a mode declaration group owned by a BSW module instance. The
 * constructor sets queue length and ack handling from the module's mode sender policies, then
 * creates internal mode defines in the module's partition. The partition checks, state variables,
 * IP channel and constant provider are routed to the SchM variants rather than the RTE ones. This
 * keeps the shared generation logic in the superclass working for BSW modules.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.BswPartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModeSenderPolicy;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

public class BswPModeDeclarationGroupInstance extends AbstractPModeDeclarationGroupInstance {
	
	public BswPModeDeclarationGroupInstance(BswPPortInstance port, IModeDeclarationGroupPrototype mdgp) throws OperationStatusException {
		super(port, mdgp);
		// Defaults that apply when no sender policy names this group: queue length 1 and no switch
		// acknowledgement.
		setQueueLength(1);
		setModeSwitchedAck(false);
		// Each policy whose provided group equals mdgp overwrites the queue length, so the last
		// match wins. Any match with an ack request turns acknowledgement on, and nothing turns it
		// off again.
		for (IBswModeSenderPolicy modeSenderPolicy : port.getParent().getInternalBehavior().getModeSenderPolicys()) {
			if (modeSenderPolicy.getProvidedModeGroup().equals(mdgp)) {
				setQueueLength(modeSenderPolicy.getQueueLength());
				if (modeSenderPolicy.getAckRequest() != null)
					setModeSwitchedAck(true);
			}
		}
		// Runs after the policy loop, so the defines are created with queue and ack settings
		// already final.
		ModeDeclarationDefineSet.createInternalModeDefinesForSwcBswInstance(this, port.getParent(), port.getParent().getPartition());
	}
	
	/**
	 * Null until the switch API function registers itself through the package-private setter.
	 */
	private SchMSwitchAPIFunction m_switchAPIFunction = null;
	
	void setSwitchAPIFunction(SchMSwitchAPIFunction switchAPIFunction) {
		m_switchAPIFunction = switchAPIFunction;
	}

	void setSwitchAckAPIFunction(SchMSwitchAckAPIFunction switchAckAPIFunction) {
		m_switchAckAPIFunction = switchAckAPIFunction;
	}
	
	@Override
	public SchMSwitchAPIFunction getSwitchAPIFunction() {
		return m_switchAPIFunction;
	}
	
	@Override
	public BswModuleInstance getSwcBswInstance() {
		return (BswModuleInstance) super.getSwcBswInstance();
	}

	/**
	 * BSW mode groups never request the enhanced mode API.
	 */
	@Override
	public boolean isEnhancedModeAPIRequested() {
		return false;
	}
	
	@Override
	public String getUniqueIdentifier(Partition modeUserPartition){
		// Joins the module identifier, the string form of the mode user partition, an underscore
		// and the group name. This makes the identifier distinct for each mode user partition.
		return getSwcBswInstance().getUniqueIdentifier() + modeUserPartition + "_" + getName();
	}
	
	/**
	 * Wraps code in a BSW-specific partition-active check for this group's partition.
	 */
	@Override
	protected IfBlock getPartitionActiveCheck(CBlock function) {
		return new BswPartitionIfActiveBlock(function, getPartition());
	}

	/**
	 * Uses the partition's SchM state channel and state variable, not the RTE ones.
	 */
	@Override
	protected StateIPChannel getStateIPChannel(Partition modeUserPartition) {
		return modeUserPartition.getSchMStateIPChannel();
	}

	@Override
	protected ICBoolean checkPartitionActive(CPrimitiveVariable partitionStateVariable) {
		return RteAPI.checkSchMPartitionActive(partitionStateVariable);
	}

	@Override
	protected IConstantProvider getConstantProvider() {
		return SchMConstantProvider.getInstance();
	}

	@Override
	protected CPrimitiveVariable getStateVariable(Partition modeUserPartition) {
		return modeUserPartition.getSchMStateVariable();
	}

	@Override
	protected ICValue checkPartitionActive(Partition partition) {
		return RteAPI.checkSchMPartitionActive(partition);
	}
	
}
