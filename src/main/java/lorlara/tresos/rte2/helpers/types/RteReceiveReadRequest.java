/*
 * Extends the read request with a buffer request for instances that have a receive buffer or a
 * parameter connection, on top of the channel and queue requests the parent constructor creates.
 */
package lorlara.tresos.rte2.helpers.types;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.Set;

public class RteReceiveReadRequest extends ReceiveReadRequest
{
	public class BufferReadRequest extends AbstractReceiveBufferAccessRequest
	{
		private BufferReadRequest() {
			super(getVdi());
		}
		@Override
		public CPrimitiveVariable getStatus() {
			return status;
		}
	}

	public RteReceiveReadRequest(
			RVariableDataInstance rvdi,
			CVariable data,
			CPrimitiveVariable status,
			boolean noInterruptLockRequired,
			CoherencyGroup coherencyGroup) {
		super(
				rvdi,
				data,
				status,
				noInterruptLockRequired,
				coherencyGroup);
		// A parameter connection alone is enough, because the buffer request then reports
		// NODATACONSISTENCY without reading a buffer.
		if (rvdi.getReceiveBuffer() != null || rvdi.hasParameterConnection()) {
			bufAccessReqs.add(new BufferReadRequest());
		}
	}
	
	@Override
	public RVariableDataInstance getVdi() {
		// The cast holds because the constructor accepts only RVariableDataInstance.
		return (RVariableDataInstance)super.getVdi();
	}
	
	@Override
	public Set<BufferReadRequest> getBufAccessReqs() {
		return (Set<BufferReadRequest>)super.getBufAccessReqs();
	}
}
