/*
 * Sets up a receive or read request for received variable data. It creates one channel request
 * when the data instance is mapped to an IP channel and one queue request when it has a receive
 * queue. Equality and hashing depend only on the data variable and the exact class.
 */
package lorlara.tresos.rte2.helpers.types;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;

import java.util.Set;
import java.util.stream.Stream;

public class ReceiveReadRequest extends AbstractDataAccessRequest
{
	public class IPReceiveReadRequest extends AbstractIPAccessRequest
	{
		private IPReceiveReadRequest() {
			// Calls the enclosing request's getVdi, whose field is set before any inner request is
			// created.
			super(getVdi());
		}
	}
	
	public class QueueReceiveRequest extends AbstractQueueAccessRequest
	{
		private QueueReceiveRequest() {
			super(getVdi());
		}
		public void generateDequeue(CStatements statements, CPrimitiveVariable statusVariable, IConstantProvider constantProvider, boolean checkEmptyQueue) {
			// Writes the dequeue into the given statements, always targeting the enclosing
			// request's data variable.
			receiveQueue.generateDequeue(statements, data, statusVariable, constantProvider, checkEmptyQueue);
		}
	}
	
	public ReceiveReadRequest(
			AbstractRVariableDataInstance<?> rvdi,
			CVariable data,
			CPrimitiveVariable status,
			boolean noInterruptLockRequired,
			CoherencyGroup coherencyGroup) {
		super(
				data,
				status,
				rvdi,
				!noInterruptLockRequired,
				coherencyGroup);
		if (rvdi.getMappedIPChannel() != null) {
			ipAccessReqs.add(new IPReceiveReadRequest());
		}
		if (rvdi.getReceiveQueue() != null) {
			queueAccessReqs.add(new QueueReceiveRequest());
		}
	}
	
	@Override
	public AbstractRVariableDataInstance<?> getVdi() {
		return (AbstractRVariableDataInstance<?>)vdi;
	}

	@Override
	public Set<IPReceiveReadRequest> getIPAccessReqs() {
		// The casts hold because this class only adds IPReceiveReadRequest and QueueReceiveRequest
		// objects to those sets.
		return (Set<IPReceiveReadRequest>)super.getIPAccessReqs();
	}
	
	@Override
	public Stream<QueueReceiveRequest> getQueueAccessReqs(DataConsistencyMechanismType dataConsistencyMechanism) {
		return (Stream<QueueReceiveRequest>)super.getQueueAccessReqs(dataConsistencyMechanism);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Gives 31 plus the data hash, in line with equals, which compares data alone.
		result = prime * result + (data.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class check, so a ReceiveReadRequest and a subclass instance on the same data
		// are never equal.
		if (getClass() != obj.getClass())
			return false;
		ReceiveReadRequest other = (ReceiveReadRequest)obj;
		if (!data.equals(other.data))
			return false;
		return true;
	}
}
