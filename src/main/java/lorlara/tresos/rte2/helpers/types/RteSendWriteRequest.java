/*
 * Collects the extra write targets for one send of a provider's variable data, beyond those the
 * parent collects. For each connected receiver it adds a BufferWriteRequest if the receiver has a
 * receive buffer, and a RamBlockElementWriteRequest if it has an NV RAM block element. Both are
 * built in the constructor, after the parent constructor has run. Nested requests read the outer
 * request's provider, invalid value and data, so each stays bound to the RteSendWriteRequest that
 * created it.
 */
package lorlara.tresos.rte2.helpers.types;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.conversion.DataPrototypeTexttableMapping;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.LinkedHashSet;
import java.util.Set;

public class RteSendWriteRequest extends SendWriteRequest implements Comparable<RteSendWriteRequest> {
	
	/**
	 * Write into one receiver's receive buffer; equality and hash use only that buffer, so
	 * receivers sharing a buffer produce equal requests.
	 */
	public class BufferWriteRequest extends AbstractReceiveBufferAccessRequest {
		protected BufferWriteRequest(RVariableDataInstance rvdi) {
			super(rvdi);
		}
		
		public PVariableDataInstance getPVdi() {
			return RteSendWriteRequest.this.getVdi();
		}
		
		/**
		 * Read once per outer request from the provider, so every buffer request of one send
		 * returns the same value.
		 */
		public LeafValue getInvalid() {
			return RteSendWriteRequest.this.invalidValue;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getRvdi().getReceiveBuffer().hashCode();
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
			BufferWriteRequest other = (BufferWriteRequest) obj;
			if (!getRvdi().getReceiveBuffer().equals(other.getRvdi().getReceiveBuffer()))
				return false;
			return true;
		}
@Override
public CVariable getData() {
	return RteSendWriteRequest.this.getIntraEcuMappedData(getRvdi());
}
	}
	
	/**
	 * Equal only when both the element and the texttable mapping match; a null mapping matches
	 * only another null.
	 */
	public class RamBlockElementWriteRequest extends AbstractBufferAccessRequest {
		public final CVariable ramBlockElement;
		public final DataPrototypeTexttableMapping texttableMapping;
		
		protected RamBlockElementWriteRequest(RVariableDataInstance rvdi, CVariable ramBlockElement) {
			super(rvdi);
			this.ramBlockElement = ramBlockElement;
			// May be null, which hashCode and equals allow for; the outer getVdi is usable here
			// because the parent constructor has already set the provider.
			texttableMapping = RteSendWriteRequest.this.getVdi().getDataPrototypeTexttableMapping(getRvdi());
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ramBlockElement.hashCode();
			result = prime * result + (
				texttableMapping != null
					? 	texttableMapping.hashCode()
					:	0
						);
			return result;
		}
		
		public PVariableDataInstance getPVdi() {
			return RteSendWriteRequest.this.getVdi();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RamBlockElementWriteRequest other = (RamBlockElementWriteRequest) obj;
			if (!ramBlockElement.equals(other.ramBlockElement))
				return false;
			return GeneralHelpers.nullSafeEquals(texttableMapping, other.texttableMapping);
		}
@Override
public CVariable getData() {
	return RteSendWriteRequest.this.getIntraEcuMappedData(getRvdi());
}
	}
	
	/**
	 * Insertion-ordered, so requests follow the provider's receiver order, and equal requests are
	 * kept once.
	 */
	public final Set<RamBlockElementWriteRequest> ramBlockElemWriteReqs = new LinkedHashSet<>();
	
	public RteSendWriteRequest(PVariableDataInstance pvdi, CVariable data, CPrimitiveVariable status, boolean noInterruptLockRequired, CoherencyGroup coherencyGroup, Set<DataHandleVariable> directAccessedDHBs) {
		super(pvdi, data, status, noInterruptLockRequired, coherencyGroup, directAccessedDHBs);
		// One receiver can yield both a buffer request and a RAM block request, since the two
		// checks are independent.
		for (RVariableDataInstance rvdi : pvdi.getConnectedVariableDataInstances()) {
			if (rvdi.getReceiveBuffer() != null)
				bufAccessReqs.add(new BufferWriteRequest(rvdi));
			CVariable nvRamBlockElement = rvdi.getNvRamBlockElement(false);
			if (nvRamBlockElement != null)
				ramBlockElemWriteReqs.add(new RamBlockElementWriteRequest(rvdi, nvRamBlockElement));
		}
	}
	
	@Override
	public Set<BufferWriteRequest> getBufAccessReqs() {
		// The cast relies on bufAccessReqs holding only BufferWriteRequest entries, the only kind
		// this class adds.
		return (Set<BufferWriteRequest>)super.getBufAccessReqs();
	}
	
	
	@Override
	public PVariableDataInstance getVdi() {
		// The constructor accepts only a PVariableDataInstance and passes it up as vdi, so this
		// narrowing holds.
		return (PVariableDataInstance)super.getVdi();
	}
	
	/**
	 * Example: if this provider has an untriggered signal and the other has none,
	 * Boolean.compare(false, true) returns -1, so this sorts first.
	 */
	@Override
	public int compareTo(RteSendWriteRequest other) {
		// A request whose provider has an untriggered intra-partition send signal sorts before one
		// whose provider has none, so that, as in ExternalSendGenerator, untriggered signals are
		// sent before a triggered transmission; requests alike in this respect compare as 0.
		return Boolean.compare(
			other.getVdi().getIntraPartitionSendSignals().stream().anyMatch(sig -> sig.isTriggered() == false),
			getVdi().getIntraPartitionSendSignals().stream().anyMatch(sig -> sig.isTriggered() == false));
	}
	
	
	
}
