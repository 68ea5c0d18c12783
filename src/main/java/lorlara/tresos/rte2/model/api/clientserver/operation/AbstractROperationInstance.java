package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.DoWhileBlock;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.SynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueInstance;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.IPChannelGroup;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Required (client) side of an operation; the twin of {@link AbstractPOperationInstance}. It knows
 * the provided operation it is connected to (within its own partition or across partitions), its
 * clients, its Call and Result API functions, and generates the client side of the calls.
 */
public abstract class AbstractROperationInstance<TPortInstance extends AbstractPortInstance,
   TConnectedOperationInstance extends AbstractPOperationInstance<?, ?>, TCallAPIFunction extends AbstractAPIFunction>
   extends AbstractOperationInstance<RArgumentInstance, TPortInstance>
{

   /**
    * Name of the local pointer that points to the client data structure of the current client.
    */
   private static final String CLIENT_INSTANCE_VAR_NAME = "Rte_ClientInstance";

   // C'tor for CS calls with IReferrable
   public AbstractROperationInstance(TPortInstance portInstance, IClientServerOperation clientServerOperation)
   {
      super(portInstance, clientServerOperation);
   }

   // C'tor for BSW Entries with IBswModuleClientServerEntry
   public AbstractROperationInstance(TPortInstance portInstance, IBswModuleClientServerEntry csEntry)
   {
      super(portInstance, csEntry);
   }

   /**
    * @return how the connected server executable is reached without a server invocation queue
    */
   protected abstract DirectCallType getDirectCallType();

   protected abstract IConstantProvider getConstantProvider();

   /**
    * @return the channel that carries the state of the server's partition
    */
   protected abstract StateIPChannel getPartitionStateIPChannel();

   /**
    * @return a new block that is entered only while the client's partition is active
    */
   protected abstract IfBlock getNewPartitionActiveBlock(CFunctionBlock function);

   protected abstract void generateServerReturnValueAssignment(CStatements statements, ClientRequestDataInstance requestBuffer);

   protected abstract void generateServerReturnValueAssignment(CStatements statements, CVariable serverExeRetVal);

   /**
    * @return the kind (RTE or BSW) of the events that serve this client
    */
   protected abstract EventType getRequiredEventType();

   public abstract boolean isInterEcuCall();

   public abstract Partition getComPartition();

   //*************************************************************************
   // connection
   //*************************************************************************

   /**
    * Called by the provided side when this operation is added to its intra-partition set.
    */
   @SuppressWarnings("unchecked")
   public void setConnectedIntraPartitionOperationInstance(AbstractPOperationInstance<?, ?> connectedOperationInstance)
   {
      // The cast is unchecked, so a provided operation of the wrong kind fails only later, where
      // the field is used as TConnectedOperationInstance.
      m_connectedIntraPartitionOperationInstance = (TConnectedOperationInstance) connectedOperationInstance;
   }

   /**
    * Called by the provided side when this operation is added to its inter-partition set.
    */
   @SuppressWarnings("unchecked")
   public void setConnectedInterPartitionOperationInstance(AbstractPOperationInstance<?, ?> connectedOperationInstance)
   {
      m_connectedInterPartitionOperationInstance = (TConnectedOperationInstance) connectedOperationInstance;
   }

   public TConnectedOperationInstance getConnectedInterPartitionOperationInstance()
   {
      return m_connectedInterPartitionOperationInstance;
   }

   /**
    * @return the connected provided operation, whether it sits in this partition or in another one;
    *         null when the operation is not connected within this ECU
    */
   public TConnectedOperationInstance getConnectedOperationInstance()
   {
      // When both connections are set, the intra-partition one wins.
      return m_connectedIntraPartitionOperationInstance != null
         ? m_connectedIntraPartitionOperationInstance : m_connectedInterPartitionOperationInstance;
   }

   /**
    * Connected means a provided operation on this ECU or a call signal to another ECU.
    */
   @Override
   public boolean isConnected()
   {
      return getConnectedOperationInstance() != null || isInterEcuCall();
   }

   /**
    * The call reaches a server: one on another ECU through the call signal, or the connected
    * provided operation on this ECU.
    */
   public boolean isCallConnected()
   {
      return isInterEcuCall() || getConnectedOperationInstance() != null;
   }

   /**
    * @return the partition of the connected server, or null without a connected provided operation
    */
   public Partition getServerPartition()
   {
      AbstractPOperationInstance<?, ?> poi = getConnectedOperationInstance();
      return poi != null ? poi.getPartition() : null;
   }

   /**
    * @return the operation invoked event of the connected server, or null
    */
   private OperationInvokedEventInstance getServerEvent()
   {
      AbstractPOperationInstance<?, ?> poi = getConnectedOperationInstance();
      return poi != null ? poi.getOperationInvokedEventInstance() : null;
   }

   /**
    * The request has to go through inter-partition channels whenever the server's event is
    * triggered from another partition, since the server then reads all requests from its channel
    * group instead of a server invocation queue.
    */
   public boolean isInterPartitionCallRequired()
   {
      OperationInvokedEventInstance oie = getServerEvent();
      // An inter-ECU call never uses the channels, even when the server's event is triggered from
      // another partition.
      return !isInterEcuCall() && oie != null && oie.isTriggeredInterPartition();
   }

   /**
    * A result has to come back to a synchronous client, and to asynchronous clients that have a
    * Result API.
    */
   public boolean isResultRequired()
   {
      // An asynchronous client without a Result API needs no result.
      return getResultAPIFunction() != null
         || getClients().stream().anyMatch(client -> client instanceof SynchronousClient);
   }

   /**
    * Intra-ECU asynchronous Call and Result APIs need a server reached through its queue and a
    * client data structure that holds the request state.
    */
   public boolean isIntraEcuAsyncCSAPIGenerationPossible()
   {
      return !isInterEcuCall() && getServerEvent() != null && getClientDataStructureType() != null;
   }

   /**
    * A synchronous call waits when its server is not called directly.
    */
   public boolean isSynchronousWaitPointRequired()
   {
      // NONE means the server executable is not called directly from the API, so the synchronous
      // call has to wait.
      return isCallConnected() && DirectCallType.NONE.equals(getDirectCall());
   }

   public DirectCallType getDirectCall()
   {
      return getDirectCallType();
   }

   public int getNumberOfClients()
   {
      return getClients().size();
   }

   //*************************************************************************
   // API functions, clients and timeouts
   //*************************************************************************

   public TCallAPIFunction getCallAPIFunction()
   {
      return m_callAPIFunction;
   }

   public void setCallAPIFunction(TCallAPIFunction callAPIFunction)
   {
      m_callAPIFunction = callAPIFunction;
   }

   public AbstractAPIFunction getResultAPIFunction()
   {
      return m_resultAPIFunction;
   }

   public void setResultAPIFunction(AbstractAPIFunction resultAPIFunction)
   {
      m_resultAPIFunction = resultAPIFunction;
   }

   public Set<AbstractClient> getClients()
   {
      return Collections.unmodifiableSet(m_clients);
   }

   public void addClient(AbstractClient client)
   {
      m_clients.add(client);
   }

   /**
    * Clients of the same kind whose executables all belong to an earlier client of that kind (for
    * example two call points of one runnable) are folded into the earlier client.
    */
   public void mergeClients()
   {
      // The order of m_clients decides which client survives: the first of each kind is kept and
      // later ones whose executables it covers are dropped. A later client is never folded into an
      // earlier one that has fewer executables. A client without executables is folded into any
      // earlier client of its kind, because containsAll of an empty set is true.
      List<AbstractClient> merged = new ArrayList<>();
      for (AbstractClient client : m_clients)
      {
         Optional<AbstractClient> sameClient = merged.stream()
            .filter(c -> c.getClass() == client.getClass()
               && c.getExecutableInstances().containsAll(client.getExecutableInstances()))
            .findFirst();
         if (!sameClient.isPresent())
         {
            merged.add(client);
         }
      }
      // merged holds the same objects as m_clients, so retainAll keeps exactly those clients and
      // their insertion order.
      m_clients.retainAll(merged);
   }

   /**
    * @param executable the executable holding the asynchronous call point; empty when it is not
    *           known
    * @return the asynchronous client of that executable; without an executable, a client that has
    *         none
    */
   public Optional<AsynchronousClient> getAsynchronousClientForExecutable(Optional<? extends AbstractExecutableInstance> executable)
   {
      // An empty executable matches only a client with no executables, never the first client of
      // any kind.
      return getClients().stream().filter(client -> client instanceof AsynchronousClient)
         .map(client -> (AsynchronousClient) client)
         .filter(client -> executable.isPresent()
            ? client.getExecutableInstances().contains(executable.get()) : client.getExecutableInstances().isEmpty())
         .findFirst();
   }

   /**
    * @return the timeout in nanoseconds; 0 means none
    */
   public long getTimeout()
   {
      return m_timeout;
   }

   public void setTimeout(long timeout)
   {
      m_timeout = timeout;
   }

   public ClientDataStructureType getClientDataStructureType()
   {
      return m_clientDataStructureType;
   }

   public void setClientDataStructureType(ClientDataStructureType clientDataStructureType)
   {
      m_clientDataStructureType = clientDataStructureType;
   }

   /**
    * @return the pointer to the client data structure of the request currently outstanding on
    *         another ECU; null while none is allocated
    */
   public CPointer getClientDataStructurePointer()
   {
      return m_clientDataStructurePointer;
   }

   public void setClientDataStructurePointer(CPointer clientDataStructurePointer)
   {
      m_clientDataStructurePointer = clientDataStructurePointer;
   }

   /**
    * @return the IN and INOUT arguments, in the order of the argument mappings, keyed by name, as
    *         the C variables of the Call API's arguments
    */
   public Map<String, CVariable> getRequestArguments()
   {
      Map<String, CVariable> requestArguments = new LinkedHashMap<>();
      for (RArgumentInstance arg : getArgInstsOrderedByMappings(EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT)))
      {
         // A later argument of the same name replaces the earlier value but keeps its position in
         // the map.
         requestArguments.put(arg.getName(), new Argument(arg, arg.getDirection()).getCVariable());
      }
      return requestArguments;
   }

   //*************************************************************************
   // code generation helpers
   //*************************************************************************

   /**
    * @return the status variable (Rte_Status) of the given API function
    */
   protected CPrimitiveVariable getStatusVariable(CFunctionBlock function)
   {
      return AbstractAPIFunction.getStatusVariable(function, getConstantProvider().getEOk());
   }

   /**
    * The client data structure of the calling client, reached through the local pointer that
    * {@link #generateSetupClientInstancePointer} sets.
    */
   public ClientDataStructureInstance getClientInstanceVariable(CFunctionBlock function)
   {
      CPointer pointer = getClientInstancePointer(function);
      // Null when no client data structure type is set.
      return pointer != null ? pointer.followRef() : null;
   }

   private CPointer getClientInstancePointer(CFunctionBlock function)
   {
      if (getClientDataStructureType() == null)
      {
         return null;
      }
      // Called several times for one function; each call asks for the local of the same name,
      // Rte_ClientInstance.
      return function.addLocalVariable(new CPointer(new PointerImplementationDataType(getClientDataStructureType(), false),
         CLIENT_INSTANCE_VAR_NAME, null, null, CScope.LOCAL));
   }

   /**
    * Clients that own a client data structure.
    */
   private List<AbstractClient> getClientsWithDataStructure()
   {
      return getClients().stream().filter(client -> client.getClientDataStructure() != null).collect(Collectors.toList());
   }

   /**
    * The tasks in which the given API of this operation runs.
    */
   private Set<OsTask> getClientTasks(AbstractClient.CSApiFunction csApi)
   {
      return getClients().stream().map(client -> client.getClientTask(csApi)).filter(task -> task != null)
         .collect(Collectors.toCollection(LinkedHashSet::new));
   }

   /**
    * @return the task running the API: the task itself when only one client task exists, otherwise
    *         the local Rte_CurrentTask that {@link #generateSetupClientInstancePointer} sets
    */
   public ICPrimitive getCurrentTask(CFunctionBlock function, AbstractClient.CSApiFunction csApi)
   {
      Set<OsTask> tasks = getClientTasks(csApi);
      // With exactly one task the task itself is the value and no GetTaskID call is needed. With
      // none or several, Rte_CurrentTask is read, which the GetTaskID in
      // generateSetupClientInstancePointer sets for every count but one.
      if (tasks.size() == 1)
      {
         return tasks.iterator().next();
      }
      return AbstractExplicitCSAPIFunction.getCurrentTaskVariable(function);
   }

   /**
    * Points the local client instance pointer to the data structure of the calling client. With
    * several clients the calling client is told apart by the current task.
    */
   public void generateSetupClientInstancePointer(AbstractAPIFunction api, CStatements statements,
      AbstractClient.CSApiFunction csApi)
   {
      CFunctionBlock function = statements.getFunctionBlock();
      CPointer pointer = getClientInstancePointer(function);
      List<AbstractClient> clients = getClientsWithDataStructure();
      // GetTaskID is emitted before the checks below, so it is present even when the pointer is
      // not set.
      if (getClientTasks(csApi).size() != 1)
      {
         // unless the API runs in exactly one task, getCurrentTask reads Rte_CurrentTask
         statements.appendsn(OsAPI.GetTaskID(AbstractExplicitCSAPIFunction.getCurrentTaskVariable(function)));
      }
      // Without a client data structure type, or when no client owns a data structure, the pointer
      // is left unset.
      if (pointer == null || clients.isEmpty())
      {
         return;
      }
      // With at most one client task the calling client cannot be told apart, so the first client
      // that has a data structure is used.
      if (clients.size() == 1 || getClientTasks(csApi).size() <= 1)
      {
         statements.appendsn(pointer.assignValue(clients.get(0).getClientDataStructure().getAddress()));
         return;
      }
      CPrimitiveVariable currentTask = AbstractExplicitCSAPIFunction.getCurrentTaskVariable(function);
      IfBlock ifBlock = null;
      for (AbstractClient client : clients)
      {
         OsTask task = client.getClientTask(csApi);
         if (task == null)
         {
            continue;
         }
         // The first client opens the if and each further one adds an else-if; clients that have
         // no task for this API get no branch.
         ifBlock = ifBlock == null ? statements.ifBlock(currentTask.isEqualTo(task)) : ifBlock.elseIfBlock(currentTask.isEqualTo(task));
         ifBlock.appendsn(pointer.assignValue(client.getClientDataStructure().getAddress()));
      }
      // The fallback also points to the first client, so the pointer is always set when the
      // generated code leaves the chain.
      ElseBlock elseBlock = ifBlock.elseBlock();
      elseBlock.comment("this case should not occur");
      elseBlock.appendsn(pointer.assignValue(clients.get(0).getClientDataStructure().getAddress()));
   }

   /**
    * Arms the client's timeout alarm, when the call has a timeout.
    */
   public void setupTimeoutAlarm(CStatements statements, ClientDataStructureInstance clientInstance)
   {
      // Without a positive timeout, a client instance or its alarm, no alarm is armed.
      if (getTimeout() > 0 && clientInstance != null && clientInstance.getTimeoutAlarm() != null)
      {
         statements.appendsn(OsAPI.SetRelAlarm(getPartition(), clientInstance.getTimeoutAlarm(), getTimeout()));
      }
   }

   /**
    * Clears the events that end a wait point, so an event left from an earlier request cannot end
    * the next wait.
    */
   public void clearEvents(CStatements statements)
   {
      // The resolve event is always cleared; the timeout event only when a timeout is configured,
      // since only then can an alarm set it.
      statements.appendsn(OsAPI.ClearEvent(IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME));
      if (getTimeout() > 0)
      {
         statements.appendsn(OsAPI.ClearEvent(IRteEvents.TIMEOUT_EVENT_NAME));
      }
   }

   /**
    * Sets the shutdown event again for the waiting task, so later waits see it too.
    */
   public void generateSetShutdownEvent(CStatements statements, AbstractClient.CSApiFunction csApi)
   {
      statements.appendsn(OsAPI.SetEvent(getCurrentTask(statements.getFunctionBlock(), csApi), getConstantProvider().getShutdownEvent()));
   }

   /**
    * Waits in a loop until the server is finished, a shutdown is notified or (with
    * considerTimeout) the timeout expires.
    *
    * @return the block entered when the server is finished
    */
   public CBlock setupWaitPoint(CStatements statements, boolean considerTimeout, AbstractClient.CSApiFunction csApi)
   {
      CFunctionBlock function = statements.getFunctionBlock();
      CPrimitiveVariable currentEvent = AbstractExplicitPortAPIFunction.getCurrentEventVariable(function);
      CPrimitiveVariable resultAvailable = AbstractExplicitCSAPIFunction.getResultAvailableVariable(function);
      CPrimitiveVariable status = getStatusVariable(function);
      // The timeout ends the wait only when the caller asks for it and a timeout is configured;
      // otherwise the wait does not include the timeout event.
      boolean withTimeout = considerTimeout && getTimeout() > 0;

      // The loop repeats until resultAvailable is true. The shutdown and timeout branches set it
      // themselves; the server-finished branch leaves that to the caller, so a branch that does
      // not set it waits again.
      DoWhileBlock waitLoop = statements.doWhileBlock(resultAvailable.logicalNot());
      waitLoop.comment("setup waitpoint");
      if (withTimeout)
      {
         waitLoop.appendsn(RteAPI.RteWaitGetClearEvent(getPartition(), currentEvent, getCurrentTask(function, csApi),
            getConstantProvider().getShutdownEvent(), IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME, IRteEvents.TIMEOUT_EVENT_NAME));
      }
      else
      {
         waitLoop.appendsn(RteAPI.RteWaitGetClearEvent(getPartition(), currentEvent, getCurrentTask(function, csApi),
            getConstantProvider().getShutdownEvent(), IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME));
      }
      // Shutdown is checked first, then server finished, then timeout, so when several events
      // arrive together shutdown wins.
      IfBlock shutdownBlock = waitLoop.ifBlock(RteAPI.checkEvent(currentEvent, getConstantProvider().getShutdownEvent()));
      shutdownBlock.comment("shutdown notification arrived");
      shutdownBlock.appendsn(status.assignValue(getShutdownNotification()));
      shutdownBlock.appendsn(resultAvailable.assignValue(CDefine.TRUE));
      generateSetShutdownEvent(shutdownBlock, csApi);
      IfBlock serverFinishedBlock = shutdownBlock.elseIfBlock(RteAPI.checkEvent(currentEvent, IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME));
      serverFinishedBlock.comment("server is finished");
      if (withTimeout)
      {
         IfBlock timeoutBlock = serverFinishedBlock.elseIfBlock(RteAPI.checkEvent(currentEvent, IRteEvents.TIMEOUT_EVENT_NAME));
         timeoutBlock.comment("timeout occurred");
         timeoutBlock.appendsn(status.assignValue(getConstantProvider().getETimeout()));
         timeoutBlock.appendsn(resultAvailable.assignValue(CDefine.TRUE));
      }
      return serverFinishedBlock;
   }

   /**
    * RTE_E_SHUTDOWN_NOTIFICATION for RTE clients; a BSW client reports its timeout code.
    */
   private ICValue getShutdownNotification()
   {
      // A BSW client reports its timeout code for a shutdown.
      return EventType.BSW.equals(getRequiredEventType())
         ? getConstantProvider().getETimeout() : IRteErrorCodes.RTE_E_SHUTDOWN_NOTIFICATION;
   }

   /**
    * The status of a call that no server executes: RTE_E_UNCONNECTED for RTE clients; a BSW client
    * reports OK, as its unconnected Call API does.
    */
   private ICValue getUnconnectedStatus()
   {
      return EventType.BSW.equals(getRequiredEventType()) ? getConstantProvider().getEOk() : IRteErrorCodes.RTE_E_UNCONNECTED;
   }

   /**
    * Assigns a value to the API function argument that the given server argument is connected to.
    */
   protected void generateServerArgToFunctionArgAssignment(CStatements statements, PArgumentInstance serverArg, CVariable value)
   {
      if (serverArg == null || value == null)
      {
         return;
      }
      // Only the argument of this operation's API is assigned; an unconnected argument or one
      // without an API argument gets nothing.
      RArgumentInstance rArg = serverArg.getConnectedRArgumentInstanceOfROperationInstance(this);
      Argument functionArg = rArg != null ? AbstractExplicitCSAPIFunction.getFunctionArgument(rArg, statements.getFunctionBlock()) : null;
      if (functionArg != null)
      {
         statements.appendsn(functionArg.getCVariable().assignValue(value));
      }
   }

   //*************************************************************************
   // intra-partition calls (server invocation queue)
   //*************************************************************************

   /**
    * Copies the IN and INOUT arguments of the API into the client's request buffer.
    */
   private void generateWriteArgumentsToClientRequestBuffer(CStatements statements, ClientRequestDataInstance requestBuffer)
   {
      // The server event is not checked for null here, so the caller must ensure one exists.
      OperationInvokedEventInstance oie = getServerEvent();
      // OUT arguments are included because an argument stored as a pointer is passed by address
      // for the server to write in place; OUT arguments passed by value are skipped.
      for (RArgumentInstance rArg : getArgInsts(EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT)))
      {
         PArgumentInstance pArg = rArg.getConnectedPArgumentInstance();
         Argument functionArg = AbstractExplicitCSAPIFunction.getFunctionArgument(rArg, statements.getFunctionBlock());
         if (pArg == null || functionArg == null)
         {
            continue;
         }
         if (oie.canStoreArgAsPtr(pArg))
         {
            statements.appendsn(requestBuffer.getArgument(pArg).assignValue(functionArg.getRawCVariable()));
         }
         else if (rArg.getDirection() != ArgumentDirectionType.OUT)
         {
            statements.appendsn(requestBuffer.getArgument(pArg).assignValue(functionArg.getCVariable()));
         }
      }
   }

   /**
    * Copies the OUT and INOUT arguments and the server's return value from the client's request
    * buffer to the API function.
    */
   public void generateReadArgumentsFromClientRequestBufferIntraPartition(CBlock statements)
   {
      // Requires a client data structure type, since otherwise the client instance is null.
      ClientRequestDataInstance requestBuffer = getClientInstanceVariable(statements.getFunctionBlock()).getRequestBuffer();
      OperationInvokedEventInstance oie = getServerEvent();
      for (RArgumentInstance rArg : getArgInsts(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT)))
      {
         PArgumentInstance pArg = rArg.getConnectedPArgumentInstance();
         Argument functionArg = AbstractExplicitCSAPIFunction.getFunctionArgument(rArg, statements.getFunctionBlock());
         // An argument stored as pointer was written by the server in place.
         if (pArg != null && functionArg != null && (oie == null || !oie.canStoreArgAsPtr(pArg)))
         {
            statements.appendsn(functionArg.getCVariable().assignValue(requestBuffer.getArgument(pArg)));
         }
      }
      // The return value is copied only when the server executable has one.
      if (getServerExeRetValDataType() != null)
      {
         generateServerReturnValueAssignment(statements, requestBuffer);
      }
   }

   /**
    * Puts the request of the calling client into the server invocation queue and triggers the
    * server's event; the status becomes LIMIT when the queue is full.
    *
    * @return the block entered when the request was queued
    */
   private IfBlock generateEnqueueRequestIntraPartition(CStatements statements, ClientDataStructureInstance clientInstance)
   {
      CFunctionBlock function = statements.getFunctionBlock();
      CPrimitiveVariable status = getStatusVariable(function);
      OperationInvokedEventInstance oie = getServerEvent();
      ServerInvocationQueueInstance queue = oie.getServerInvocationQueue();
      ClientRequestDataInstance requestBuffer = clientInstance.getRequestBuffer();

      // Arguments, client id, flags and activation reason are written before the state becomes
      // PENDING and before the request enters the queue.
      generateWriteArgumentsToClientRequestBuffer(statements, requestBuffer);
      if (oie.isClientIdRequired())
      {
         statements.appendsn(requestBuffer.getClientId().assignValue(clientInstance.getClientId()));
      }
      if (oie.isExternalClientFlagRequired())
      {
         // A request from this ECU is never marked as external.
         statements.appendsn(requestBuffer.getIsExternalClient().assignValue(CDefine.FALSE));
      }
      if (oie.isActivationReasonRequired())
      {
         statements.appendsn(requestBuffer.getActivationReason().assignValue(getActivationReasonValue()));
      }
      // PENDING is set before the request is queued; a full queue sets it back to READY, so the
      // client can call again.
      statements.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_PENDING));

      // The full check and the enqueue run in one critical section, so no other client can fill
      // the queue between them.
      CBlock queueBlock = RteAPI.criticalSectionBlock(statements).blockify();
      IfBlock queueFull = queueBlock.ifBlock(queue.getQueueFullCondition(queueBlock));
      queueFull.comment("Server queue full, request cannot be queued.");
      queueFull.appendsn(status.assignValue(getConstantProvider().getELimit()));
      queueFull.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
      queue.generateEnqueueNoCheck(queueFull.elseBlock(), requestBuffer);

      // The server's event is triggered only when the request was queued, and outside the critical
      // section.
      IfBlock queued = statements.ifBlock(status.isEqualTo(getConstantProvider().getEOk()));
      queued.appendsn(oie.triggerEvent(getPartition()));
      return queued;
   }

   /**
    * @return the activation reason that the connected server executable gets from this call, or 0
    */
   private ICValue getActivationReasonValue()
   {
      AbstractPOperationInstance<?, ?> poi = getConnectedOperationInstance();
      // Without an activation reason of the server executable, unsigned 0 is sent.
      return poi.getExecutableActivationReason() != null ? poi.getExecutableActivationReason() : CPrimitiveValue.unsignedValue(0L);
   }

   /**
    * Synchronous call of a server in the same partition: the request is queued, the server's event
    * triggered, and the client waits until the server has finished.
    */
   public void generateCallSynchronousIntraPartition(CStatements statements)
   {
      CFunctionBlock function = statements.getFunctionBlock();
      // Without a server event there is no queue to use, so the call returns at once with the
      // unconnected status.
      if (getServerEvent() == null)
      {
         statements.comment("No operation invoked event serves the connected operation.");
         statements.appendsn(getStatusVariable(function).assignValue(getUnconnectedStatus()));
         return;
      }
      ClientDataStructureInstance clientInstance = getClientInstanceVariable(function);
      // Events are cleared before the request is queued; clearing them later could erase the
      // server's finish signal if it arrives before the wait.
      clearEvents(statements);
      IfBlock queued = generateEnqueueRequestIntraPartition(statements, clientInstance);
      // The alarm and the wait exist only in the queued branch; a full queue returns LIMIT without
      // waiting.
      setupTimeoutAlarm(queued, clientInstance);
      CBlock serverFinished = setupWaitPoint(queued, true, AbstractClient.CSApiFunction.CALL);
      generateReadArgumentsFromClientRequestBufferIntraPartition(serverFinished);
      // READY lets the client call again, and resultAvailable ends the wait loop.
      serverFinished.appendsn(clientInstance.getRequestBuffer().getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
      serverFinished.appendsn(AbstractExplicitCSAPIFunction.getResultAvailableVariable(function).assignValue(CDefine.TRUE));
      if (getTimeout() > 0)
      {
         // The alarm is cancelled so it cannot fire after the result has arrived.
         serverFinished.appendsn(OsAPI.CancelAlarm(clientInstance.getTimeoutAlarm()));
      }
   }

   /**
    * Asynchronous call within the ECU: the request is queued unless the client still has one
    * outstanding; no waiting.
    */
   public void generateCallAsynchronous(AbstractAPIFunction api, CFunctionBlock function)
   {
      CPrimitiveVariable status = getStatusVariable(function);
      IfBlock partitionActive = getNewPartitionActiveBlock(function);
      // An inactive partition of the client makes the call fail with TIMEOUT.
      partitionActive.elseBlock().appendsn(status.assignValue(getConstantProvider().getETimeout()));
      generateSetupClientInstancePointer(api, partitionActive, AbstractClient.CSApiFunction.CALL);
      // Requires a client data structure type, otherwise the client instance is null.
      ClientDataStructureInstance clientInstance = getClientInstanceVariable(function);
      ClientRequestDataInstance requestBuffer = clientInstance.getRequestBuffer();

      // A client has at most one outstanding request; a second call before the result is taken
      // gets LIMIT.
      IfBlock busy = partitionActive.ifBlock(requestBuffer.getState().isNotEqualTo(IRteDefines.RTE_CLIENT_REQUEST_READY));
      busy.comment("Another client request of this client is currently active.");
      busy.appendsn(status.assignValue(getConstantProvider().getELimit()));
      ElseBlock ready = busy.elseBlock();
      if (isInterPartitionCallRequired())
      {
         CBlock sent = generateSendRequestInterPartition(api, ready, clientInstance);
         setupTimeoutAlarm(sent, clientInstance);
      }
      else
      {
         IfBlock queued = generateEnqueueRequestIntraPartition(ready, clientInstance);
         setupTimeoutAlarm(queued, clientInstance);
      }
      function.setReturn(status);
   }

   //*************************************************************************
   // inter-partition calls (IP channels)
   //*************************************************************************

   /**
    * Sends the request of the calling client to the server's channel group when the server's
    * partition is active, and triggers the server's event.
    *
    * @return the block entered when the request was sent
    */
   private CBlock generateSendRequestInterPartition(AbstractAPIFunction api, CStatements statements, ClientDataStructureInstance clientInstance)
   {
      CFunctionBlock function = statements.getFunctionBlock();
      CPrimitiveVariable status = getStatusVariable(function);
      OperationInvokedEventInstance oie = getServerEvent();
      ClientRequestDataInstance requestBuffer = clientInstance.getRequestBuffer();

      // The server's partition must be active to accept a request.
      StateIPChannel serverState = getPartitionStateIPChannel();
      CStatements sendBlock = statements;
      if (serverState != null)
      {
         // Without a state channel the request is sent unconditionally.
         CPrimitiveVariable serverStateVar = (CPrimitiveVariable) function.addLocalVariable(serverState.getImplementationDataType(),
            "Rte_ServerPartitionState", null);
         serverState.generateIPReceiveRead(api, statements, null, new CVariable[] { serverStateVar });
         IfBlock serverActive = statements.ifBlock(serverStateVar.isEqualTo(getConstantProvider().getPartitionActive()));
         // An inactive server partition makes the call fail with TIMEOUT.
         serverActive.elseBlock().appendsn(status.assignValue(getConstantProvider().getETimeout()));
         sendBlock = serverActive;
      }

      // The number is advanced before it is sent, even if the send then fails, so a result can be
      // matched to this request only.
      sendBlock.appendsn(requestBuffer.getSequenceNumber().increment());
      // The list order is the order in which the values are written to the channel group. It is
      // the sequence number, the IN and INOUT arguments in server order, the port argument values,
      // then the optional fields in the order below, so adding or moving a field changes the
      // request layout.
      List<ICValue> values = new ArrayList<>();
      values.add(requestBuffer.getSequenceNumber());
      for (PArgumentInstance pArg : getConnectedOperationInstance().getArgInsts(EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT)))
      {
         RArgumentInstance rArg = pArg.getConnectedRArgumentInstanceOfROperationInstance(this);
         Argument functionArg = rArg != null ? AbstractExplicitCSAPIFunction.getFunctionArgument(rArg, function) : null;
         // A server argument without a connected API argument is sent as its zero value.
         values.add(functionArg != null ? functionArg.getCVariable() : pArg.getImplementationDataType().getZeroInitializationValue());
      }
      for (PortArgumentValue value : getConnectedOperationInstance().getPortInstance().getPortArgumentValues())
      {
         values.add(value);
      }
      if (oie.isClientIdRequired())
      {
         values.add(clientInstance.getClientId());
      }
      if (oie.isExternalClientFlagRequired())
      {
         values.add(CDefine.FALSE);
      }
      // A local client has no result signal, no transformer error and no meta data.
      if (oie.isSendSignalIdRequired())
      {
         values.add(CPrimitiveValue.unsignedValue(0L));
      }
      if (oie.isTransformerErrorRequired())
      {
         values.add(XfrmUtils.getErrorVariable(function));
      }
      if (oie.isMetaDataRequired())
      {
         values.add(CPrimitiveValue.unsignedValue(0L));
      }
      if (oie.isActivationReasonRequired())
      {
         values.add(getActivationReasonValue());
      }
      IPChannelGroup channel = oie.getMappedIPChannelGroup();
      channel.generateIPSendWrite(api, sendBlock, status, values);
      // The state becomes PENDING and the server is triggered only after a successful send; a
      // failed send leaves the state as it was.
      IfBlock sent = sendBlock.ifBlock(status.isEqualTo(getConstantProvider().getEOk()));
      sent.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_PENDING));
      sent.appendsn(oie.triggerEvent(getPartition()));
      return sent;
   }

   /**
    * Synchronous call of a server that is reached through inter-partition channels: the request is
    * sent, and the result is read from the client's result channel once the server is finished.
    */
   public void generateCallSynchronousInterPartition(AbstractAPIFunction api, CStatements statements)
   {
      CFunctionBlock function = statements.getFunctionBlock();
      ClientDataStructureInstance clientInstance = getClientInstanceVariable(function);
      // Events are cleared before the send, so the server's finish signal is not erased.
      clearEvents(statements);
      CBlock sent = generateSendRequestInterPartition(api, statements, clientInstance);
      setupTimeoutAlarm(sent, clientInstance);
      CBlock serverFinished = setupWaitPoint(sent, true, AbstractClient.CSApiFunction.CALL);
      generateIPReadServerResult(api, serverFinished, AbstractClient.CSApiFunction.CALL);
      // A result left from an earlier request carries an older sequence number and is rejected.
      ICBoolean sequenceNumberMatches = AbstractExplicitCSAPIFunction.getSequenceNoVariable(serverFinished)
         .isEqualTo(clientInstance.getRequestBuffer().getSequenceNumber());
      IfBlock resultValid = serverFinished.ifBlock(AbstractExplicitCSAPIFunction.getRetVariable(serverFinished)
         .isEqualTo(getConstantProvider().getEOk()).logicalAnd(sequenceNumberMatches));
      generateCopyResultsToApplicationInterPartition(resultValid);
      resultValid.appendsn(clientInstance.getRequestBuffer().getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
      resultValid.appendsn(AbstractExplicitCSAPIFunction.getResultAvailableVariable(function).assignValue(CDefine.TRUE));
      if (getTimeout() > 0)
      {
         resultValid.appendsn(OsAPI.CancelAlarm(clientInstance.getTimeoutAlarm()));
      }
      // resultAvailable stays false here, so the wait loop waits again.
      resultValid.elseBlock().comment("wrong sequence number, ignore and continue waiting");
   }

   /**
    * Local variables that receive the result of an inter-partition call: sequence number, OUT and
    * INOUT arguments in server order, server return value.
    */
   private List<CVariable> getInterPartitionResultVariables(CFunctionBlock function)
   {
      // The order is that of the result read from the channel: sequence number, OUT and INOUT
      // arguments in server order, server return value.
      List<CVariable> variables = new ArrayList<>();
      variables.add(AbstractExplicitCSAPIFunction.getSequenceNoVariable(function));
      AbstractPOperationInstance<?, ?> poi = getConnectedOperationInstance();
      for (PArgumentInstance pArg : poi.getArgInsts(EnumSet.of(ArgumentDirectionType.OUT, ArgumentDirectionType.INOUT)))
      {
         // generateCopyResultsToApplicationInterPartition asks for locals of these same names and
         // types to read the result.
         variables.add(function.addLocalVariable(pArg.getImplementationDataType(), "Rte_Ip_" + pArg.getName(), null, null));
      }
      if (poi.getServerExeRetValDataType() != null)
      {
         variables.add(function.addLocalVariable(poi.getServerExeRetValDataType(), "Rte_Ip_ServerRetVal", null, null));
      }
      return variables;
   }

   /**
    * Reads the server's result from the result channel of the calling client into the locals of
    * {@link #getInterPartitionResultVariables}.
    */
   public void generateIPReadServerResult(AbstractAPIFunction api, CStatements statements, AbstractClient.CSApiFunction csApi)
   {
      generateIPReadServerResult(api, statements, getInterPartitionResultVariables(statements.getFunctionBlock()), csApi);
   }

   /**
    * Reads the server's result from the result channel of the calling client into the given
    * variables; with several clients the calling one is told apart by the current task.
    */
   public void generateIPReadServerResult(AbstractAPIFunction api, CStatements statements, Collection<CVariable> resultVariables,
      AbstractClient.CSApiFunction csApi)
   {
      // ret receives the status of the channel read.
      CPrimitiveVariable ret = AbstractExplicitCSAPIFunction.getRetVariable(statements.getFunctionBlock());
      List<AbstractClient> clients = getClients().stream().filter(client -> client.getResultIPChannelGroup() != null)
         .collect(Collectors.toList());
      // Without a result channel nothing is read; ret and the result locals keep their values.
      if (clients.isEmpty())
      {
         return;
      }
      // With a single client or at most one client task, the first client's channel is read.
      if (clients.size() == 1 || getClientTasks(csApi).size() <= 1)
      {
         clients.get(0).getResultIPChannelGroup().generateIPReceiveRead(api, statements, ret, resultVariables);
         return;
      }
      ICPrimitive currentTask = getCurrentTask(statements.getFunctionBlock(), csApi);
      IfBlock ifBlock = null;
      // There is no else branch: a task that matches no client reads nothing.
      for (AbstractClient client : clients)
      {
         OsTask task = client.getClientTask(csApi);
         if (task == null)
         {
            continue;
         }
         ifBlock = ifBlock == null ? statements.ifBlock(currentTask.isEqualTo(task)) : ifBlock.elseIfBlock(currentTask.isEqualTo(task));
         client.getResultIPChannelGroup().generateIPReceiveRead(api, ifBlock, ret, resultVariables);
      }
   }

   /**
    * Copies the result read by {@link #generateIPReadServerResult(AbstractAPIFunction, CStatements,
    * AbstractClient.CSApiFunction)} to the API's OUT and INOUT arguments and status.
    */
   public void generateCopyResultsToApplicationInterPartition(CStatements statements)
   {
      CFunctionBlock function = statements.getFunctionBlock();
      AbstractPOperationInstance<?, ?> poi = getConnectedOperationInstance();
      for (PArgumentInstance pArg : poi.getArgInsts(EnumSet.of(ArgumentDirectionType.OUT, ArgumentDirectionType.INOUT)))
      {
         // The local names must be those of getInterPartitionResultVariables, or the copy reads
         // other variables than the ones the result was read into.
         generateServerArgToFunctionArgAssignment(statements, pArg,
            function.addLocalVariable(pArg.getImplementationDataType(), "Rte_Ip_" + pArg.getName(), null, null));
      }
      if (poi.getServerExeRetValDataType() != null)
      {
         generateServerReturnValueAssignment(statements,
            function.addLocalVariable(poi.getServerExeRetValDataType(), "Rte_Ip_ServerRetVal", null, null));
      }
   }

   //*************************************************************************
   // Result API (intra ECU)
   //*************************************************************************

   /**
    * Result of an asynchronous call within the ECU: when the server has finished, the results are
    * taken and the client becomes ready for the next call; otherwise the status is NO_DATA.
    */
   public void generateServerFinished(AbstractAPIFunction api, ClientDataStructureInstance clientInstance, CFunctionBlock function)
   {
      CPrimitiveVariable status = getStatusVariable(function);
      ClientRequestDataInstance requestBuffer = clientInstance.getRequestBuffer();
      // The state stays PENDING until a valid result arrives. No data or a wrong sequence number
      // gives NO_DATA and the client keeps waiting for its own result.
      if (isInterPartitionCallRequired())
      {
         IfBlock pending = function.ifBlock(requestBuffer.getState().isEqualTo(IRteDefines.RTE_CLIENT_REQUEST_PENDING));
         generateIPReadServerResult(api, pending, AbstractClient.CSApiFunction.RESULT);
         ICBoolean sequenceNumberMatches = AbstractExplicitCSAPIFunction.getSequenceNoVariable(function)
            .isEqualTo(requestBuffer.getSequenceNumber());
         IfBlock resultValid = pending.ifBlock(AbstractExplicitCSAPIFunction.getRetVariable(function)
            .isEqualTo(getConstantProvider().getEOk()).logicalAnd(sequenceNumberMatches));
         generateCopyResultsToApplicationInterPartition(resultValid);
         resultValid.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
         resultValid.elseBlock().appendsn(status.assignValue(getConstantProvider().getENoData()));
         pending.elseBlock().appendsn(status.assignValue(getConstantProvider().getENoData()));
      }
      else
      {
         // Only the FINISHED state delivers results; any other state gives NO_DATA.
         IfBlock finished = function.ifBlock(requestBuffer.getState().isEqualTo(IRteDefines.RTE_CLIENT_REQUEST_FINISHED));
         generateReadArgumentsFromClientRequestBufferIntraPartition(finished);
         finished.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
         generateServerNotFinished(finished, clientInstance);
      }
   }

   /**
    * Result of an inter-ECU call whose COM partition is this partition: the server has finished
    * when the request buffer holds the result of the current sequence number.
    *
    * @return the block entered when the server is finished
    */
   public IfBlock generateServerFinishedIntraPartition(ClientDataStructureInstance clientInstance, CPrimitiveVariable sequenceCounter,
      CFunctionBlock function)
   {
      ClientRequestDataInstance requestBuffer = clientInstance.getRequestBuffer();
      // Unlike the intra-partition read, the buffer is indexed by the required argument itself.
      IfBlock finished = function.ifBlock(requestBuffer.getState().isEqualTo(IRteDefines.RTE_CLIENT_REQUEST_FINISHED));
      for (RArgumentInstance rArg : getArgInsts(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT)))
      {
         Argument functionArg = AbstractExplicitCSAPIFunction.getFunctionArgument(rArg, function);
         if (functionArg != null)
         {
            finished.appendsn(functionArg.getCVariable().assignValue(requestBuffer.getArgument(rArg)));
         }
      }
      // The counter advances only when a result is taken.
      finished.appendsn(sequenceCounter.increment());
      finished.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
      generateServerNotFinished(finished, clientInstance);
      return finished;
   }

   /**
    * Adds the branch taken when no result is there yet: the status becomes NO_DATA.
    */
   public void generateServerNotFinished(IfBlock serverFinished, ClientDataStructureInstance clientInstance)
   {
      ElseBlock notFinished = serverFinished.elseBlock();
      notFinished.comment("no result available");
      notFinished.appendsn(getStatusVariable(notFinished.getFunctionBlock()).assignValue(getConstantProvider().getENoData()));
   }

   /**
    * Stored as an XML id reference, so the connected instance must carry an XmlID.
    */
   @XmlElement(name = "connectedIntraPartitionOperationInstanceRef")
   @XmlIDREF
   private TConnectedOperationInstance m_connectedIntraPartitionOperationInstance;

   @XmlElement(name = "connectedInterPartitionOperationInstanceRef")
   @XmlIDREF
   private TConnectedOperationInstance m_connectedInterPartitionOperationInstance;

   private TCallAPIFunction m_callAPIFunction;

   private AbstractAPIFunction m_resultAPIFunction;

   /**
    * Insertion order decides which client mergeClients keeps and which client is first in the
    * setup and result-reading code.
    */
   private final Set<AbstractClient> m_clients = new LinkedHashSet<>();

   /**
    * Nanoseconds; 0 means no timeout, and no alarm, timeout event or alarm cancel is generated.
    */
   @XmlElement(name = "timeoutNanos")
   private long m_timeout;

   private ClientDataStructureType m_clientDataStructureType;

   private CPointer m_clientDataStructurePointer;
}
