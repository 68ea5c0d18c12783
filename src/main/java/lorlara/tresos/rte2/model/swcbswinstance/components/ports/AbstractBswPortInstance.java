/*
 * Base class for port instances that belong to a BSW module instance. Each constructor hands the
 * module to the superclass and then registers exactly one element: a variable data prototype, a
 * mode declaration group, a released trigger or a client-server entry. Operation instances are
 * cached in the inherited m_operationInstances, keyed by the entry's short name, and subclasses
 * only supply their creation. Several port-level queries return fixed values here: an empty name,
 * no port argument values and no transformer errors, and parameter data creation yields null.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import java.util.Collections;
import java.util.Set;

public abstract class AbstractBswPortInstance extends AbstractPortInstance {
	
	public AbstractBswPortInstance(BswModuleInstance bswmi, IVariableDataPrototype vdp)
			throws OperationStatusException {
		super(bswmi);
		addOrGetVariableDataInstance(vdp);
	}
	
	public AbstractBswPortInstance(BswModuleInstance bswmi, IModeDeclarationGroupPrototype mdgp) 
			throws OperationStatusException {
		super(bswmi);
		addOrGetModeDeclarationGroupInstance(mdgp);
	}

	public AbstractBswPortInstance(BswModuleInstance bswmi, ITrigger releasedTrigger) throws OperationStatusException {
		super(bswmi);
		addOrGetTriggerInstance(releasedTrigger);
	}
	
	public AbstractBswPortInstance(BswModuleInstance bswmi, IBswModuleClientServerEntry csEntry) 
			throws OperationStatusException {
		super(bswmi);
		// This call reaches the abstract createOperationInstance from inside the constructor, so a
		// subclass override runs before that subclass's own field initialisers have run.
		addOrGetOperationInstance(csEntry);
	}

	/**
	 *  Methods that are not required for BSW
	 */

	@Override
	protected AbstractPortParameterDataInstance<?> createParameterDataInstance(IParameterDataPrototype parameter) 
			throws OperationStatusException {
		//NOP
		return null;
	}
	
	@Override
	public String getName() {
		return "";
	}
	
	@Override
	public Set<PortArgumentValue> getPortArgumentValues() {
		return Collections.emptySet();
	}
	
	// ---------------------------------------------------------------------
	// Operations
	// ---------------------------------------------------------------------
	
	protected abstract AbstractOperationInstance<?, ?> createOperationInstance(IBswModuleClientServerEntry csEntry)
			throws OperationStatusException;

	/**
	 * The assert rejects a null entry before the lookup. A new instance is created only when the
	 * short name is not yet cached, so a second entry with the same short name returns the
	 * existing instance rather than replacing it.
	 */
	private AbstractOperationInstance<?, ?> addOrGetOperationInstance(IBswModuleClientServerEntry csEntry) 
			throws OperationStatusException {
		Assert.assertNotNull("csEntry", csEntry); //$NON-NLS-1$
		String name = csEntry.getShortName();
		AbstractOperationInstance<?, ?> oi = m_operationInstances.get(name);
		if (oi == null) {
			oi = createOperationInstance(csEntry);
			m_operationInstances.put(name, oi);
		}
		return oi;
	}

	@Override
	public BswModuleInstance getParent() {
		// This cast holds because every constructor passes a BswModuleInstance to super.
		return (BswModuleInstance) super.getParent();
	}

	
	// ---------------------------------------------------------------------
	// Getters / Setters
	// ---------------------------------------------------------------------

	public AbstractOperationInstance<?, ?> getOperationInstance( 
			IBswModuleClientServerEntry csEntry) {
		// Unlike the add-or-get path, a null entry is tolerated here and simply yields null.
		return csEntry != null ? m_operationInstances.get(csEntry.getShortName()) : null;
	}

	@Override
	public boolean isGetTransformerErrors() {
		// BSW ports always report that transformer errors are not fetched.
		return false;
	}
}
