/*
 * Client of an asynchronous call; its server-finished event is the asynchronous
 * server-call-returns event, which also selects the task used for the RESULT API.
 */
package lorlara.tresos.rte2.model.api.clientserver;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.events.AsynchronousServerCallReturnsEventInstance;
import lorlara.tresos.rte2.model.os.OsTask;

public class AsynchronousClient extends AbstractClient
{

  public AsynchronousClient(AbstractROperationInstance<?, ?, ?> operationInstance)
  {
    super(operationInstance);
  }

  private AsynchronousServerCallReturnsEventInstance m_asyncServerCallReturnsEventInstance = null;

  public AsynchronousServerCallReturnsEventInstance getAsyncServerCallReturnsEventInstance()
  {
    return m_asyncServerCallReturnsEventInstance;
  }

  public void setAsyncServerCallReturnsEventInstance(AsynchronousServerCallReturnsEventInstance asyncServerCallReturnsEventInstance)
  {
    m_asyncServerCallReturnsEventInstance = asyncServerCallReturnsEventInstance;
  }

  @Override
  public AsynchronousServerCallReturnsEventInstance getServerFinishedEventInstance()
  {
    return getAsyncServerCallReturnsEventInstance();
  }

  @Override
  public OsTask getClientTask(CSApiFunction csApi)
  {
    // For RESULT, takes one OS task of the returns event when that event is set; in every other
    // case, including CALL, it falls back to the task stored in the base class.
    if (csApi == CSApiFunction.RESULT)
    {
      AsynchronousServerCallReturnsEventInstance serverCallReturnsEvent = getAsyncServerCallReturnsEventInstance();
      if (serverCallReturnsEvent != null)
      {
        return serverCallReturnsEvent.getOneOsTask();
      }
    }
    return super.getClientTask(csApi);
  }

}
