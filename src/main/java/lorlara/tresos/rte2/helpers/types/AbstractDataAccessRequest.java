/*
 * Describes one access to received variable data for code generation: the C data variable and
 * optional status variable, the variable data instance, whether interrupt locking is required, and
 * a coherency group. Subclass constructors fill three sets, for IP channel, buffer and queue
 * access, with inner request objects. Because the inner classes are non-static, each request reads
 * its enclosing object's data, status and locking flag, and all requests created for one outer
 * object share them.
 */
package lorlara.tresos.rte2.helpers.types;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

public abstract class AbstractDataAccessRequest
{
	public abstract class AbstractDataHolderAccessRequest
	{
		private final AbstractRVariableDataInstance<?> rvdi;
		protected AbstractDataHolderAccessRequest(AbstractRVariableDataInstance<?> rvdi) {
			this.rvdi = rvdi;
		}
		public AbstractRVariableDataInstance<?> getRvdi() {
			return rvdi;
		}
		/**
		 * Returns the given mechanism only when the enclosing request needs interrupt locking;
		 * otherwise it returns NODATACONSISTENCY, whatever the buffer or queue would use.
		 */
		protected DataConsistencyMechanismType getDataConsistency(DataConsistencyMechanismType dataConsistencyMechanism) {
			return interruptLockingRequired?dataConsistencyMechanism:DataConsistencyMechanismType.NODATACONSISTENCY;
		}
		public CVariable getData() {
			return AbstractDataAccessRequest.this.data;
		}
		public CPrimitiveVariable getStatus() {
			return AbstractDataAccessRequest.this.status;
		}
	}

	public abstract class AbstractBufferAccessRequest extends AbstractDataHolderAccessRequest
	{
		protected AbstractBufferAccessRequest(RVariableDataInstance rvdi) {
			super(rvdi);
		}
		@Override
		public RVariableDataInstance getRvdi() {
			return (RVariableDataInstance)super.getRvdi();
		}
	}
	
	public abstract class AbstractReceiveBufferAccessRequest extends AbstractBufferAccessRequest {
		protected AbstractReceiveBufferAccessRequest(RVariableDataInstance rvdi) {
			super(rvdi);
		}
		public DataConsistencyMechanismType getDataConsistency() {
			RVariableDataInstance rvdi = getRvdi();
			// A parameter connection gives NODATACONSISTENCY without touching the receive buffer.
			// Otherwise the buffer's mechanism goes through the locking check, so a buffer must
			// exist whenever there is no parameter connection.
			return rvdi.hasParameterConnection()?DataConsistencyMechanismType.NODATACONSISTENCY 
					: super.getDataConsistency(rvdi.getReceiveBuffer().getDataConsistencyMechanism());
		}
	}

	public abstract class AbstractIPAccessRequest extends AbstractDataHolderAccessRequest
	{
		public final VariableDataIPChannel ipChn;
		protected AbstractIPAccessRequest(VariableDataIPChannel ipChn) {
			// Requests built from a channel alone carry no variable data instance, so getRvdi
			// returns null for them.
			super(null);
			this.ipChn = ipChn;
		}
		protected AbstractIPAccessRequest(AbstractRVariableDataInstance<?> rvdi) {
			super(rvdi);
			this.ipChn = rvdi.getMappedIPChannel();
		}
	}

	public abstract class AbstractQueueAccessRequest extends AbstractDataHolderAccessRequest
	{
		/**
		 * This initializer runs after the super constructor has stored rvdi, so rvdi must be
		 * non-null here; the queue is read once and kept.
		 */
		public final ReceiveQueueInstance receiveQueue = getRvdi().getReceiveQueue();
		protected AbstractQueueAccessRequest(AbstractRVariableDataInstance<?> rvdi) {
			super(rvdi);
		}
		public DataConsistencyMechanismType getDataConsistency() {
			return super.getDataConsistency(receiveQueue.getDataConsistencyMechanism());
		}
	}
	
	/**
	 * Linked sets keep requests in the order the subclass constructors add them.
	 */
	protected final Set<AbstractIPAccessRequest> ipAccessReqs = new LinkedHashSet<>();
	protected final Set<AbstractBufferAccessRequest> bufAccessReqs = new LinkedHashSet<>();
	protected final Set<AbstractQueueAccessRequest> queueAccessReqs = new LinkedHashSet<>();

	protected final AbstractVariableDataInstance<?> vdi;
	/**
	 * Read by every inner request through getDataConsistency to decide whether a buffer or queue
	 * mechanism applies.
	 */
	public final boolean interruptLockingRequired;
	public final CoherencyGroup coherencyGroup;
	public final CVariable data;
	public final CPrimitiveVariable status;
	
	protected AbstractDataAccessRequest(
			CVariable data,
			CPrimitiveVariable status,
			AbstractVariableDataInstance<?> vdi,
			boolean interruptLockingRequired,
			CoherencyGroup coherencyGroup) {
		// Only data and the variable data instance are checked for null; status and coherency
		// group are stored unchecked and may be null.
		Assert.assertNotNull("Data", data);
		Assert.assertNotNull("VariableDataInstance", vdi);
		this.data = data;
		this.status = status;
		this.interruptLockingRequired = interruptLockingRequired;
		this.coherencyGroup = coherencyGroup;
		this.vdi = vdi;
	}

	public abstract AbstractVariableDataInstance<?> getVdi();

	public Set<? extends AbstractIPAccessRequest> getIPAccessReqs() {
		return ipAccessReqs;
	}

	/**
	 * With comChannels true the stream keeps requests whose channel has at least one Com IP
	 * channel, and with false it keeps those with none. For example, a channel with two Com IP
	 * channels passes only when comChannels is true.
	 */
	public Stream<? extends AbstractIPAccessRequest> getIPAccessReqs(boolean comChannels) {
		return ipAccessReqs.stream().filter(req -> (req.ipChn.getComIPChannels().isEmpty() != comChannels));
	}

	public Set<? extends AbstractBufferAccessRequest> getBufAccessReqs() {
		return bufAccessReqs;
	}

	/**
	 * Each queue request's mechanism is worked out at call time, so a request without interrupt
	 * locking only matches NODATACONSISTENCY.
	 */
	public Stream<? extends AbstractQueueAccessRequest> getQueueAccessReqs(DataConsistencyMechanismType dataConsistencyMechanism) {
		return queueAccessReqs.stream().filter(req -> req.getDataConsistency() == dataConsistencyMechanism);
	}

	public boolean hasQueueAccessReqs() {
		return !queueAccessReqs.isEmpty();
	}
	
	@Override
	public String toString() {
		return vdi+":"+data;
	}
}
