/*
 * Client variant whose server-finished event is a synchronous one, held in a settable field and
 * returned through the generic getServerFinishedEventInstance.
 */
package lorlara.tresos.rte2.model.api.clientserver;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.events.SynchronousServerFinishedEventInstance;

public class SynchronousClient extends AbstractClient
{

	public SynchronousClient(AbstractROperationInstance<?, ?, ?> operationInstance)
	{
		super(operationInstance);
	}

	/**
	 * Stays null until setSyncServerFinishedEventInstance is called, so callers of either getter
	 * must handle null before then.
	 */
	private SynchronousServerFinishedEventInstance m_syncServerFinishedEventInstance = null;

	public SynchronousServerFinishedEventInstance getSyncServerFinishedEventInstance()
	{
		return m_syncServerFinishedEventInstance;
	}

	public void setSyncServerFinishedEventInstance(SynchronousServerFinishedEventInstance syncServerFinishedEventInstance)
	{
		this.m_syncServerFinishedEventInstance = syncServerFinishedEventInstance;
	}

	/**
	 * Returns the same field as getSyncServerFinishedEventInstance, typed as the synchronous
	 * event.
	 */
	@Override
	public SynchronousServerFinishedEventInstance getServerFinishedEventInstance()
	{
		return getSyncServerFinishedEventInstance();
	}

}
