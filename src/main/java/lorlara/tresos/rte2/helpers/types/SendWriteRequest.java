/*
 * Derives, for one send of a provider's variable data, every access the generated code must
 * perform. These are enqueues for receivers with a receive queue, writes to non-sender-id IP
 * channels mapped on receivers or on the provider, and writes to directly accessed data handle
 * buffers. All are built in the constructor. Each nested request gets its payload from
 * getIntraEcuMappedData, which converts the outer data for its receiver.
 */
package lorlara.tresos.rte2.helpers.types;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.ipchannel.SenderIdIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

public class SendWriteRequest extends AbstractDataAccessRequest {
	
	
	
	/**
	 * Equality and hash use only the channel, so requests for the same channel are equal even when
	 * their receivers or policies differ.
	 */
	public class IPSendWriteRequest extends AbstractIPAccessRequest {
		public final HandleInvalidEnum invalidationPolicySender;
		public final HandleInvalidEnum invalidationPolicyReceiver;
		
		private IPSendWriteRequest(AbstractRVariableDataInstance<?> rvdi) {
			super(rvdi);
			invalidationPolicyReceiver = rvdi.getInvalidationPolicy();
			invalidationPolicySender = SendWriteRequest.this.getVdi().getInvalidationPolicy();
		}
		
		private IPSendWriteRequest(VariableDataIPChannel ipChn) {
			super(ipChn);
			// A channel mapped on the provider has no receiver here, so the receiver policy is
			// NONE.
			invalidationPolicyReceiver = HandleInvalidEnum.NONE;
			invalidationPolicySender = SendWriteRequest.this.getVdi().getInvalidationPolicy();
		}
		
		
		public LeafValue getInvalid() {
			return SendWriteRequest.this.invalidValue;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ipChn.hashCode();
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			IPSendWriteRequest other = (IPSendWriteRequest) obj;
			if (!ipChn.equals(other.ipChn))
				return false;
			return true;
		}
@Override
public CVariable getData() {
	return SendWriteRequest.this.getIntraEcuMappedData(getRvdi());
}
	}
	
	public class DirectDataHandleBufferWriteRequest extends AbstractBufferAccessRequest {
		public final DataHandleVariable dhv;
		private DirectDataHandleBufferWriteRequest(DataHandleVariable directAccessedDHB) {
			super(directAccessedDHB.getReferenceRVdi());
			dhv = directAccessedDHB;
		}
		
		
		@Override
		public CVariable getData() {
			return SendWriteRequest.this.getIntraEcuMappedData(getRvdi());
		}
	}
	
	public class QueueSendRequest extends AbstractQueueAccessRequest {
		private QueueSendRequest(AbstractRVariableDataInstance<?> rvdi) {
			super(rvdi);
		}
		
		/**
		 * Emits into statements the enqueue of this receiver's mapped data, passing requestStatus
		 * and constantProvider through.
		 */
		public void generateEnqueue(CStatements statements, CPrimitiveVariable requestStatus, IConstantProvider constantProvider) {
			receiveQueue.generateEnqueue(statements, getData(), null, requestStatus, constantProvider, null);
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getRvdi().getReceiveQueue().hashCode();
			return result;
		}
		
		/**
		 * Equal when both target the same receive queue, so receivers sharing one queue produce
		 * equal requests.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			QueueSendRequest other = (QueueSendRequest) obj;
			if (!receiveQueue.equals(other.receiveQueue))
				return false;
			return true;
		}
@Override
public CVariable getData() {
	return SendWriteRequest.this.getIntraEcuMappedData(getRvdi());
}
	}
	
	/**
	 * Read once from the provider with an OK status object and shared by every nested request's
	 * getInvalid.
	 */
	protected final LeafValue invalidValue;
	
	private final Set<DirectDataHandleBufferWriteRequest> directDHBAccessReqs = new LinkedHashSet<>();
	
	public SendWriteRequest(AbstractPVariableDataInstance<?> pvdi, CVariable data, CPrimitiveVariable status, boolean noInterruptLockRequired, CoherencyGroup coherencyGroup, Set<DataHandleVariable> directAccessedDHBs) {
		super(data, status, pvdi, !noInterruptLockRequired, coherencyGroup);
		invalidValue = pvdi.getInvalid(APIOperationStatus.getOkStatus());
		for (AbstractRVariableDataInstance<?> rvdi : pvdi.getConnectedVariableDataInstances()) {
			if (rvdi.getReceiveQueue() != null) {
				queueAccessReqs.add(new QueueSendRequest(rvdi));
			}
			// Receivers on a SenderIdIPChannel get no IP request; one receiver can still yield
			// both a queue request and an IP request.
			if (rvdi.getMappedIPChannel() != null && !(rvdi.getMappedIPChannel() instanceof SenderIdIPChannel)) {
				ipAccessReqs.add(new IPSendWriteRequest(rvdi));
			}
		}
		// Must not be null, since forEach is called on it directly; an empty set adds nothing.
		directAccessedDHBs.forEach(dhb -> directDHBAccessReqs.add(new DirectDataHandleBufferWriteRequest(dhb)));
		
		// Channels mapped on the provider itself are added after all receiver-based ones.
		pvdi.getMappedIPChannels().forEach(interEcuIPChn -> {
			ipAccessReqs.add(new IPSendWriteRequest(interEcuIPChn));
		});
	}
	
	@Override
	public Set<IPSendWriteRequest> getIPAccessReqs() {
		return (Set<IPSendWriteRequest>)super.getIPAccessReqs();
	}
	
	@Override
	public Stream<IPSendWriteRequest> getIPAccessReqs(boolean comChannels) {
		return (Stream<IPSendWriteRequest>)super.getIPAccessReqs(comChannels);
	}
	
	@Override
	public Stream<QueueSendRequest> getQueueAccessReqs(DataConsistencyMechanismType dataConsistencyMechanism) {
		return (Stream<QueueSendRequest>)super.getQueueAccessReqs(dataConsistencyMechanism);
	}
	
	public Set<DirectDataHandleBufferWriteRequest> getDirectDHBAccessReqs() {
		return directDHBAccessReqs;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + data.hashCode();
		result = prime * result + vdi.hashCode();
		return result;
	}
	
	/**
	 * The getClass check means a subclass instance never equals a SendWriteRequest with the same
	 * data and provider.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SendWriteRequest other = (SendWriteRequest) obj;
		if (!data.equals(other.data))
			return false;
		if (!vdi.equals(other.vdi))
			return false;
		return true;
	}
	
	@Override
	public AbstractPVariableDataInstance<?> getVdi() {
		return (AbstractPVariableDataInstance<?>)vdi;
	}
	
	protected CVariable getIntraEcuMappedData(AbstractRVariableDataInstance<?> rvdi) {
		// A null receiver gives the unconverted data; otherwise each receiver may map the same
		// send to a different variable.
		return rvdi != null ? rvdi.getIntraEcuMappedPrimitive(getVdi(), data) : data;
	}
	
}
