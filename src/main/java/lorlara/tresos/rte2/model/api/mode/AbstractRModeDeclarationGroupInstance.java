/*
 * Models the require side of a mode declaration group instance. It holds references to the
 * connected provide-side instance, kept separately for inter-partition and intra-partition
 * connections. JAXB serializes both references as ID references. Connection state, the mode
 * variable channel and whether a task is needed all come from which reference is non-null. The
 * setters are package-private, so only code in this package can wire connections.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractRModeDeclarationGroupInstance extends AbstractModeDeclarationGroupInstance {

	/**
	 * Non-null marks an inter-partition connection; isConnectedInterPartition,
	 * getConnectedModeDeclarationGroupInstance and getModeVariableIPChannel all branch on this
	 * reference alone.
	 */
	@XmlElement(name="interPartitionPModeDeclarationGroupInstanceRef")
	@XmlIDREF
	private AbstractPModeDeclarationGroupInstance m_connectedInterPartitionModeDeclarationGroupInstance = null;
	
	@XmlElement(name="intraPartitionPModeDeclarationGroupInstanceRef")
	@XmlIDREF
	private AbstractPModeDeclarationGroupInstance m_connectedIntraPartitionModeDeclarationGroupInstance = null;
	
	/**
	 * Defaults to false until setSupportsAsyncModeSwitch is called.
	 */
	@XmlElement(name="supportsAsyncModeSwitch")
	private boolean m_supportsAsyncModeSwitch = false;

	public AbstractRModeDeclarationGroupInstance(IRPortInstance requirePortInstance, IModeDeclarationGroupPrototype mdgp) throws OperationStatusException {
		super(requirePortInstance, mdgp);
	}

	public AbstractPModeDeclarationGroupInstance getConnectedInterPartitionModeDeclarationGroupInstance() {
		return m_connectedInterPartitionModeDeclarationGroupInstance;
	}

	void setConnectedInterPartitionModeDeclarationGroupInstance(AbstractPModeDeclarationGroupInstance connectedInterPartitionModeDeclarationGroupInstance) {
		m_connectedInterPartitionModeDeclarationGroupInstance = connectedInterPartitionModeDeclarationGroupInstance;
	}

	public AbstractPModeDeclarationGroupInstance getConnectedIntraPartitionModeDeclarationGroupInstance() {
		return m_connectedIntraPartitionModeDeclarationGroupInstance;
	}

	void setConnectedIntraPartitionModeDeclarationGroupInstance(AbstractPModeDeclarationGroupInstance connectedIntraPartitionModeDeclarationGroupInstance) {
		m_connectedIntraPartitionModeDeclarationGroupInstance = connectedIntraPartitionModeDeclarationGroupInstance;
	}

	/**
	 * The inter-partition reference takes priority if both are set. The result is null when
	 * neither is set.
	 */
	public AbstractPModeDeclarationGroupInstance getConnectedModeDeclarationGroupInstance() {	
		if (isConnectedInterPartition())
			return getConnectedInterPartitionModeDeclarationGroupInstance(); 
		return getConnectedIntraPartitionModeDeclarationGroupInstance();
	}

	@Override
	public boolean isConnectedInterPartition() {
		return getConnectedInterPartitionModeDeclarationGroupInstance() != null;
	}
	
	@Override
	public boolean isConnectedIntraPartition() {
		return getConnectedIntraPartitionModeDeclarationGroupInstance() != null;
	}
	
	/**
	 * Only an inter-partition connection has a channel, and it comes from the provider for the
	 * given partition. An intra-partition connection or no connection yields null.
	 */
	@Override
	protected ModeVariableIPChannel getModeVariableIPChannel(Partition partition) {
		if (isConnectedInterPartition())
			return getConnectedInterPartitionModeDeclarationGroupInstance().getModeVariableIPChannel(partition);
		return null;
	}

	protected boolean isSupportsAsyncModeSwitch() {
		return m_supportsAsyncModeSwitch;
	}
	
	public void setSupportsAsyncModeSwitch(boolean supportsAsyncModeSwitch) {
		m_supportsAsyncModeSwitch = supportsAsyncModeSwitch;
	}

	/**
	 * A task is needed for any inter-partition connection, or for an intra-partition provider
	 * without async mode switch behaviour. With no connection the answer is false. For example, an
	 * intra-partition provider whose isAsyncModeSwitchBehaviour is true also gives false.
	 */
	public boolean isTaskRequired() {
		if (getConnectedInterPartitionModeDeclarationGroupInstance() != null)
			return true;
		if (getConnectedIntraPartitionModeDeclarationGroupInstance() == null) 
			return false;
		if (!getConnectedIntraPartitionModeDeclarationGroupInstance().isAsyncModeSwitchBehaviour())
			return true;
		return false;
	}
}
