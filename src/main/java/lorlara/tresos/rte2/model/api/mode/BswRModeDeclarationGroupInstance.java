/*
 * Models the require side of a mode declaration group on a BSW module instance, creating internal
 * mode defines in the module's partition at construction.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

public class BswRModeDeclarationGroupInstance extends AbstractRModeDeclarationGroupInstance {
	
	public BswRModeDeclarationGroupInstance(BswRPortInstance port, IModeDeclarationGroupPrototype mdgp) throws OperationStatusException {
		super(port, mdgp);
		ModeDeclarationDefineSet.createInternalModeDefinesForSwcBswInstance(this, port.getParent(), port.getParent().getPartition());
	}
	
	@Override
	public BswModuleInstance getSwcBswInstance() {
		return (BswModuleInstance) super.getSwcBswInstance();
	}

	@Override
	public String getUniqueIdentifier(Partition modeUserPartition) {
		// Unlike the BSW provide side, the identifier ignores modeUserPartition, so it is the same
		// for every partition.
		return getSwcBswInstance().getUniqueIdentifier() + "_" + getName();
	}
}
