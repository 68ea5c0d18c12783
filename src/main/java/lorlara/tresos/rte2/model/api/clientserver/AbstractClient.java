/*
 * Base for one client of a required operation instance. The constructor registers the client with
 * that operation, and setters later attach its id, client data structure, request buffer, task and
 * result channel group. The timeout alarm and timestamp helpers do nothing when no client data
 * structure is set. setClientId has no such check and needs the structure set first. Subclasses
 * supply the event that signals that the server finished, which generateRelease triggers.
 */
package lorlara.tresos.rte2.model.api.clientserver;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractClient
{

  /**
   * Selects the API for which a client task is requested; the base class ignores it.
   */
  public enum CSApiFunction
  {
    CALL, RESULT;
  }

  public AbstractClient(AbstractROperationInstance<?, ?, ?> operationInstance)
  {
    Assert.assertNotNull("operationInstance", operationInstance);
    m_operationInstance = operationInstance;
    m_operationInstance.addClient(this);
  }

  private long m_clientId;

  /**
   * Besides storing the id, writes it as an unsigned initial value into the client-id variable of
   * the client data structure, so the structure must be set before this call.
   */
  public void setClientId(long clientId)
  {
    m_clientId = clientId;
    getClientDataStructure().getClientId().setInitValue(CPrimitiveValue.unsignedValue(m_clientId));
  }

  public long getClientId()
  {
    return m_clientId;
  }

  /** only used for client-server communication */
  private ClientRequestDataInstance m_clientRequestBuffer = null;

  public ClientRequestDataInstance getClientRequestBuffer()
  {
    return m_clientRequestBuffer;
  }

  public void setClientRequestBuffer(ClientRequestDataInstance clientRequestBuffer)
  {
    m_clientRequestBuffer = clientRequestBuffer;
  }

  public void allocateTimeOutAlarm(OsAlarm timeoutAlarm)
  {
    if (getClientDataStructure() != null)
    {
      getClientDataStructure().addTimeoutAlarm(timeoutAlarm);
    }
  }

  public void allocateTimestamp()
  {
    if (getClientDataStructure() != null)
    {
      getClientDataStructure().allocateTimestamp();
    }
  }

  public CPrimitiveVariable getTimestamp()
  {
    if (getClientDataStructure() != null)
    {
      return getClientDataStructure().getTimestamp();
    }
    return null;
  }

  /**
   * Keeps executables in insertion order; null and repeated entries are ignored by
   * addExecutableInstance.
   */
  private Set<AbstractExecutableInstance> m_executableInstances = new LinkedHashSet<>();

  public void addExecutableInstance(AbstractExecutableInstance executableInstance)
  {
    if (executableInstance != null && !m_executableInstances.contains(executableInstance))
    {
      m_executableInstances.add(executableInstance);
    }
  }

  public Set<AbstractExecutableInstance> getExecutableInstances()
  {
    // Callers get a read-only view; additions go through addExecutableInstance.
    return Collections.unmodifiableSet(m_executableInstances);
  }

  private final AbstractROperationInstance<?, ?, ?> m_operationInstance;

  public AbstractROperationInstance<?, ?, ?> getOperationInstance()
  {
    return m_operationInstance;
  }

  private ResultIPChannelGroup resultIPChannelGroup = null;

  public ResultIPChannelGroup getResultIPChannelGroup()
  {
    return resultIPChannelGroup;
  }

  public void setResultIPChannelGroup(ResultIPChannelGroup resultIPChannelGroup)
  {
    this.resultIPChannelGroup = resultIPChannelGroup;
  }

  private OsTask m_clientTask = null;

  public void setClientTask(OsTask clientTask)
  {
    m_clientTask = clientTask;
  }

  /**
   * The base returns the same task for both CALL and RESULT; subclasses may pick per API.
   */
  public OsTask getClientTask(CSApiFunction csApi)
  {
    return m_clientTask;
  }

  private ClientDataStructureInstance m_clientDataStructure = null;

  public ClientDataStructureInstance getClientDataStructure()
  {
    return m_clientDataStructure;
  }

  public void setClientDataStructure(ClientDataStructureInstance clientDataStructure)
  {
    m_clientDataStructure = clientDataStructure;
  }

  /**
   * Example: an operation identifier "Op" and client id 3 give "Op_3", which is unique across
   * operations, unlike toString.
   */
  public String getUniqueIdentifier()
  {
    StringBuilder identifier = new StringBuilder();
    identifier.append(getOperationInstance().getUniqueIdentifier()).append("_").append(getClientId());
    return identifier.toString();
  }

  @Override
  public String toString()
  {
    // Uses only the client id, so clients of different operations can print the same text.
    return "Client" + "_" + getClientId();
  }

  public abstract AbstractNonTimingEventInstance getServerFinishedEventInstance();

  public void generateRelease(CStatements statements)
  {
    AbstractNonTimingEventInstance eventInstance = getServerFinishedEventInstance();
    if (eventInstance != null)
    {
      // The event is triggered in the COM partition for inter-ECU calls and in the operation's own
      // partition otherwise; nothing is emitted when the subclass returns no event.
      statements.appendsn(eventInstance.triggerEvent(m_operationInstance.isInterEcuCall() ? m_operationInstance.getComPartition() : m_operationInstance
          .getPartition()));

    }
  }

}
