package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.DoWhileBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.WhileBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.CallIPChannelGroup;
import lorlara.tresos.rte2.model.api.clientserver.SynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.callbacks.com.CallSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.IPGroupChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Event that triggers a server executable when one of its provided operations is invoked. Within a
 * partition the requests come through the server invocation queue, across partitions through the
 * call channel group; the results go back to the clients' request buffers, result channels or
 * result signals.
 */
public abstract class OperationInvokedEventInstance extends AbstractRunnableWithArgsTriggeringEventInstance
{

   public OperationInvokedEventInstance(EventType eventType, AbstractEventInstanceKey key)
   {
      super(eventType, "OIE", key);
   }

   /**
    * Sends the results of the server executable to the clients on other ECUs.
    *
    * @return the text of the generated statements
    */
   protected abstract StringBuilder generateNotifyExternalClients(ICallingContext context, CStatements statements,
      CVariable clientId, CVariable sequenceNumber, CVariable signalId, List<ICValue> resultVariables,
      ICValue serverRunnableRetVal, CPrimitiveVariable rteStatus, CPrimitiveVariable metaData,
      XfrmErrorVariable clientRequestXfrmError);

   public abstract PArgumentInstance getBswRetValArg();

   /**
    * @return the variable receiving the server executable's return value, or null
    */
   protected abstract CVariable getServerExecutableRetVal(ClientRequestDataInstance clientRequest);

   public abstract IConstantProvider getConstantProvider();

   private CallIPChannelGroup m_mappedIPChannelGroup = null;

   private ServerInvocationQueueInstance m_serverInvocationQueue = null;

   /**
    * Adds the provided operation and links it back to this event.
    */
   @Override
   public void addOperationInstance(AbstractPOperationInstance<?, ?> operationInstance)
   {
      // Both sides of the link are set here, so each operation knows the event that triggers its
      // server.
      m_operationInstances.add(operationInstance);
      operationInstance.setOperationInvokedEventInstance(this);
   }

   public CallIPChannelGroup getMappedIPChannelGroup()
   {
      return m_mappedIPChannelGroup;
   }

   public void setMappedIPChannelGroup(CallIPChannelGroup mappedIPChannelGroup)
   {
      m_mappedIPChannelGroup = mappedIPChannelGroup;
   }

   /**
    * @return the queue of the requests from the same partition; null until allocateQueueInstance
    */
   public ServerInvocationQueueInstance getServerInvocationQueue()
   {
      return m_serverInvocationQueue;
   }

   //*************************************************************************
   // what a client request carries
   //*************************************************************************

   public boolean hasInterEcuClients()
   {
      return getOperationInstances().stream().anyMatch(poi -> poi.hasInterEcuClients());
   }

   /**
    * @return the clients of all required operations connected within the ECU
    */
   public Set<AbstractClient> getIntraEcuClients()
   {
      Set<AbstractClient> clients = new LinkedHashSet<>();
      for (AbstractPOperationInstance<?, ?> poi : getOperationInstances())
      {
         for (AbstractROperationInstance<?, ?, ?> roi : poi.getConnectedOperationInstances())
         {
            clients.addAll(roi.getClients());
         }
      }
      return clients;
   }

   /**
    * The client id routes the result back: needed with more than one local client and for clients
    * on other ECUs (whose transaction handle carries it).
    */
   public boolean isClientIdRequired()
   {
      // One local client and no external client need no id. Two local clients, or any external
      // client, do.
      return hasInterEcuClients() || getIntraEcuClients().size() > 1;
   }

   /**
    * A flag telling external from local requests is needed when both kinds of clients exist.
    */
   public boolean isExternalClientFlagRequired()
   {
      // With only local clients or only external ones, the kind of every request is already known,
      // and no flag is carried.
      return hasInterEcuClients() && getOperationInstances().stream().anyMatch(poi -> poi.hasIntraEcuClients());
   }

   /**
    * The transformer error goes to the server executable when a server port asks for transformer
    * errors.
    */
   public boolean isTransformerErrorRequired()
   {
      return getOperationInstances().stream().anyMatch(poi -> poi.getPortInstance().isGetTransformerErrors());
   }

   /**
    * The server returns a status when one of the operations declares application errors.
    */
   public boolean isStatusRequired()
   {
      return getOperationInstances().stream().anyMatch(poi -> poi.isStatusRequired());
   }

   /**
    * An argument may be stored in the request as a pointer to the client's data only while that data
    * stays valid until the server is finished: every client is a local synchronous client without
    * timeout in the server's partition. Only arguments passed by reference qualify.
    */
   public boolean canStoreArgAsPtr(PArgumentInstance arg)
   {
      // IN arguments of a non-complex type are never stored as a pointer.
      if (arg.getDirection() == ArgumentDirectionType.IN && !arg.getImplementationDataType().isComplexType())
      {
         return false;
      }
      // The data of a client on another ECU or in another partition reaches the server through a
      // signal or a channel. There is then no client memory to point to.
      if (hasInterEcuClients() || !isTriggeredIntraPartitionOnly())
      {
         return false;
      }
      for (AbstractPOperationInstance<?, ?> poi : getOperationInstances())
      {
         for (AbstractROperationInstance<?, ?, ?> roi : poi.getConnectedOperationInstances())
         {
            // A client with a timeout may stop waiting while its request is still queued. A client
            // that is not synchronous never waits for the result. Either one rules out storing a
            // pointer to the client's data.
            if (roi.getTimeout() > 0 || roi.getClients().stream().anyMatch(c -> !(c instanceof SynchronousClient)))
            {
               return false;
            }
         }
      }
      return true;
   }

   //*************************************************************************
   // allocation
   //*************************************************************************

   /**
    * Allocates the server invocation queue of this event in the given partition.
    */
   @Override
   public void allocateQueueInstance(Partition partition, ShortenedName queueName)
   {
      ClientRequestDataType crdt = partition.addOrGetClientRequestDataType(queueName.getShortenedName() + "_RequestType", this);
      ServerInvocationQueueDataType queueType =
         new ServerInvocationQueueDataType(queueName, partition, (int) getServerQueueLength(), crdt);
      m_serverInvocationQueue =
         new ServerInvocationQueueInstance(partition, queueType, queueName, EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
   }

   private PrimitiveImplementationDataType getClientIdType()
   {
      PrimitiveImplementationDataType clientIdType = ModelHelpers.getSuitableUnsignedIntegerType(getNumberOfClients(), false);
      PrimitiveImplementationDataType transactionHandleClientIdType =
         ImplementationDataTypes.getInstance().getTransactionHandleType().getClientIdType();
      // This takes the wider of the two types, so a client id copied from a transaction handle
      // always fits. For example, if the client count fits one byte but the handle's client id
      // field is two bytes, the two-byte type is used.
      return transactionHandleClientIdType.getSizeOf() > clientIdType.getSizeOf() ? transactionHandleClientIdType : clientIdType;
   }

   /**
    * The call channel group carries, in this order: sequence number, IN/INOUT arguments, port
    * argument values and the optional client id, external flag, send signal id, transformer error,
    * meta data and activation reason. This is the order in which
    * {@link AbstractPOperationInstance#generateIPReceiveClientRequest} reads them.
    */
   @Override
   public AbstractIPChannel allocateIPChannel()
   {
      CallIPChannelGroup group = new CallIPChannelGroup(this);
      // The sequence number is always the first channel, ahead of every argument.
      new IPGroupChannel(group, ImplementationDataTypes.getInstance().getTransactionHandleType().getSequenceCounterType());
      for (PArgumentInstance arg : getRequestArguments())
      {
         new IPGroupChannel(group, arg.getImplementationDataType());
      }
      for (PortArgumentValue value : getPortArgumentValuesOfPort())
      {
         new IPGroupChannel(group, value.getDatatype());
      }
      if (isClientIdRequired())
      {
         new IPGroupChannel(group, getClientIdType());
      }
      if (isExternalClientFlagRequired())
      {
         new IPGroupChannel(group, ImplementationDataTypes.getInstance().getBoolean());
      }
      if (isSendSignalIdRequired())
      {
         new IPGroupChannel(group, ImplementationDataTypes.getInstance().getUint16());
      }
      if (isTransformerErrorRequired())
      {
         new IPGroupChannel(group, RteTransformerErrorType.getInstance());
      }
      if (isMetaDataRequired())
      {
         new IPGroupChannel(group, ImplementationDataTypes.getInstance().getUint16());
      }
      if (isActivationReasonRequired())
      {
         new IPGroupChannel(group, getActivationReasonDataType());
      }
      setSrcPartitions(group);
      IntermediateModel.getInstance().addIpChannelGroup(group);
      return group;
   }

   private AbstractImplementationDataType getActivationReasonDataType()
   {
      Optional<TaskEventMapping> mapping = getMappings().stream().filter(m -> m.getActivationReason() != null).findAny();
      // This may be called only when an activation reason is required. If no mapping carries one,
      // get throws NoSuchElementException.
      return mapping.get().getExecutableInstance().getActivationReasonDataType();
   }

   /**
    * IN and INOUT arguments of the request, each name once with its largest type.
    */
   private Set<PArgumentInstance> getRequestArguments()
   {
      Set<PArgumentInstance> result = new LinkedHashSet<>();
      for (PArgumentInstance arg : ClientRequestDataType.selectArgumentsFromPOperations(getOperationInstances()))
      {
         // OUT arguments are filled by the server and are not sent with the request.
         if (arg.getDirection() != ArgumentDirectionType.OUT)
         {
            result.add(arg);
         }
      }
      return result;
   }

   /**
    * OUT and INOUT arguments of the result, in the argument order of the first operation.
    */
   private Set<PArgumentInstance> getResultArguments()
   {
      // This needs at least one operation, or next throws NoSuchElementException. The result
      // arguments of the other operations are not consulted.
      return getOperationInstances().iterator().next().getArgInsts(EnumSet.of(ArgumentDirectionType.OUT, ArgumentDirectionType.INOUT));
   }

   //*************************************************************************
   // server executable call
   //*************************************************************************

   /**
    * Port argument values first, then the operation arguments, then the transformer error when the
    * server takes one.
    */
   @Override
   public List<ICValue> getServerRunnableArguments(Map<String, CVariable> portValues, Map<String, CVariable> requestArguments,
      CVariable transformerError)
   {
      List<ICValue> args = new ArrayList<>();
      for (PortArgumentValue value : getPortArgumentValuesOfPort())
      {
         // A value taken from the request comes first. Without one, the PortArgumentValue itself
         // is passed.
         args.add(portValues != null && portValues.get(value.getName()) != null ? portValues.get(value.getName()) : value);
      }
      for (PArgumentInstance arg : ClientRequestDataType.selectArgumentsFromPOperations(getOperationInstances()))
      {
         // Every operation argument, IN, OUT and INOUT, is passed in the order of
         // selectArgumentsFromPOperations. A name missing from the map adds null.
         args.add(requestArguments.get(arg.getName()));
      }
      // The transformer error is passed only when the caller has one and some server port asks for
      // transformer errors.
      if (transformerError != null && isTransformerErrorRequired())
      {
         args.add(transformerError);
      }
      return args;
   }

   /**
    * Argument values of a request taken from the server invocation queue; an argument stored as
    * pointer is passed as the data it points to.
    */
   private Map<String, CVariable> getArguments(ClientRequestDataInstance request)
   {
      Map<String, CVariable> args = new LinkedHashMap<>();
      for (PArgumentInstance arg : ClientRequestDataType.selectArgumentsFromPOperations(getOperationInstances()))
      {
         CVariable element = request.getArgument(arg);
         // The cast holds only if canStoreArgAsPtr gives the same answer here as when the request
         // type laid out this argument. A pointer slot is dereferenced so the server gets the
         // client's data, not its address.
         args.put(arg.getName(), canStoreArgAsPtr(arg) ? ((CPointer) element).followRef() : element);
      }
      return args;
   }

   private ICPrimitive getActivationReason(TaskEventMapping mapping, CPrimitiveVariable requestActivationReason)
   {
      return requestActivationReason != null ? requestActivationReason : mapping.getActivationReason();
   }

   /**
    * Serves all requests in the server invocation queue, one server call per request, and returns
    * each result to the requesting client.
    */
   @Override
   protected void generateServerRunnableCallIntraPartition(ICallingContext context, CStatements statements, TaskEventMapping mapping)
   {
      CBlock body = statements.block();
      ServerInvocationQueueInstance queue = getServerInvocationQueue();
      ClientRequestDataInstance request =
         (ClientRequestDataInstance) body.addLocalVariable(queue.getDataType().getClientRequestDataType(), "Rte_ReceivedRequest", null);
      WhileBlock whileQueueNotEmpty = body.whileBlock(queue.getQueueNotEmptyCondition(body));
      // The loop condition has already checked that the queue is not empty, so the dequeue needs
      // no check of its own.
      queue.generateDequeueNoCheck(whileQueueNotEmpty, request);

      Map<String, CVariable> portValues = new LinkedHashMap<>();
      // Port argument values are read through the first operation's view of the request. There is
      // one request type for all operations of the event.
      AbstractPOperationInstance<?, ?> poi = getOperationInstances().iterator().next();
      for (PortArgumentValue value : getPortArgumentValuesOfPort())
      {
         portValues.put(value.getName(), request.getArgument(poi, value));
      }
      CVariable retVal = getServerExecutableRetVal(request);
      generateRunnableCallAndDetCheck(mapping,
         getServerRunnableArguments(portValues, getArguments(request), isTransformerErrorRequired() ? request.getTransformerError() : null),
         retVal, whileQueueNotEmpty, getActivationReason(mapping, isActivationReasonRequired() ? request.getActivationReason() : null));

      CStatements localClients = whileQueueNotEmpty;
      if (isExternalClientFlagRequired())
      {
         // Requests that came in by a call signal are marked external. Their results go back by
         // signal instead of into a client buffer.
         IfBlock external = whileQueueNotEmpty.ifBlock(request.getIsExternalClient().isEqualTo(CDefine.TRUE));
         generateNotifyExternalClients(context, external, request, retVal);
         localClients = external.elseBlock();
      }
      else if (hasInterEcuClients())
      {
         // No operation has local clients here, so every queued request came from another ECU.
         generateNotifyExternalClients(context, whileQueueNotEmpty, request, retVal);
      }
      for (AbstractClient client : getIntraEcuClients())
      {
         ClientRequestDataInstance clientBuffer = client.getClientRequestBuffer();
         // A client without a request buffer is not answered from this queue.
         if (clientBuffer == null)
         {
            continue;
         }
         // With a single local client there is no client id, and every local request belongs to
         // that client.
         CStatements clientBlock = isClientIdRequired()
            ? localClients.ifBlock(request.getClientId().isEqualTo(CPrimitiveValue.unsignedValue(client.getClientId()))) : localClients;
         // The buffer is filled before its state becomes finished, and the client is released
         // last. A woken client therefore finds the complete result.
         clientBlock.appendsn(clientBuffer.assignValue(request));
         clientBlock.appendsn(clientBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_FINISHED));
         client.generateRelease(clientBlock);
      }
   }

   private void generateNotifyExternalClients(ICallingContext context, CStatements statements, ClientRequestDataInstance request,
      CVariable retVal)
   {
      List<ICValue> resultVariables = new ArrayList<>();
      for (PArgumentInstance arg : getResultArguments())
      {
         resultVariables.add(request.getArgument(arg));
      }
      // retVal is null when the server executable has no return value for this request.
      generateNotifyExternalClients(context, statements, request.getClientId(), request.getSequenceNumber(), request.getResultSignalId(),
         resultVariables, retVal, getStatusVariable("Rte_Status"), isMetaDataRequired() ? request.getMetaData() : null,
         request.getTransformerError());
   }

   /**
    * Reads all requests from the call channel group, calls the server executable for each one and
    * sends each result to the requesting client's result channel, or writes it into the client's
    * request buffer.
    */
   @Override
   protected void generateServerRunnableCallInterPartition(ICallingContext context, CStatements statements, TaskEventMapping mapping)
   {
      CBlock block = statements.block();
      AbstractPOperationInstance<?, ?> poi = getOperationInstances().iterator().next();
      TransactionHandleDataType transactionHandleType = ImplementationDataTypes.getInstance().getTransactionHandleType();
      CPrimitiveVariable sequenceNumber = (CPrimitiveVariable) block.addLocalVariable(transactionHandleType.getSequenceCounterType(), "Rte_SeqNo", null);
      Map<String, CVariable> requestArguments = new LinkedHashMap<>();
      for (PArgumentInstance arg : ClientRequestDataType.selectArgumentsFromPOperations(getOperationInstances()))
      {
         requestArguments.put(arg.getName(), block.addLocalVariable(arg.getImplementationDataType(), "Rte_" + arg.getName(), null));
      }
      Map<String, CVariable> portValues = new LinkedHashMap<>();
      for (PortArgumentValue value : getPortArgumentValuesOfPort())
      {
         portValues.put(value.getName(), block.addLocalVariable(value.getDatatype(), "Rte_PortValue_" + value.getName(), null));
      }
      // Each optional local exists only when the matching channel exists. A null one is neither
      // read nor forwarded.
      CVariable clientId = isClientIdRequired() ? block.addLocalVariable(getClientIdType(), "Rte_ClientId", null) : null;
      CVariable isExternalClient = isExternalClientFlagRequired()
         ? block.addLocalVariable(ImplementationDataTypes.getInstance().getBoolean(), "Rte_IsExternalClient", null) : null;
      CVariable sendSignalId = isSendSignalIdRequired()
         ? block.addLocalVariable(ImplementationDataTypes.getInstance().getUint16(), "Rte_SendSignalId", null) : null;
      XfrmErrorVariable transformerError = isTransformerErrorRequired()
         ? (XfrmErrorVariable) block.addLocalVariable(RteTransformerErrorType.getInstance(), "Rte_XfrmError", null) : null;
      CPrimitiveVariable metaData = isMetaDataRequired()
         ? (CPrimitiveVariable) block.addLocalVariable(ImplementationDataTypes.getInstance().getUint16(), "Rte_MetaData", null) : null;
      CPrimitiveVariable activationReason = isActivationReasonRequired()
         ? (CPrimitiveVariable) block.addLocalVariable(getActivationReasonDataType(), "Rte_ActivationReason", null) : null;
      CPrimitiveVariable ipStatus = (CPrimitiveVariable) block.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(),
         "Rte_IP_Status", IRteErrorCodes.RTE_E_OK);

      // Every pending request is served in one activation; the last read reports no data.
      DoWhileBlock doWhileDataAvailable = block.doWhileBlock(ipStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
      poi.generateIPReceiveClientRequest(context, sequenceNumber, requestArguments, portValues, clientId, sendSignalId, isExternalClient,
         transformerError, metaData, activationReason, ipStatus, doWhileDataAvailable);
      // The last pass of the loop reads no data, so the server is called only when a request was
      // actually read.
      IfBlock dataAvailable = doWhileDataAvailable.ifBlock(ipStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
      CVariable retVal = poi.getServerExeRetValVar(dataAvailable);
      generateRunnableCallAndDetCheck(mapping, getServerRunnableArguments(portValues, requestArguments, transformerError), retVal,
         dataAvailable, getActivationReason(mapping, activationReason));

      // The result layout is the sequence number, then the OUT/INOUT arguments in the first
      // operation's order, then the return value if there is one. This is the list written to a
      // client's result channel group.
      List<ICValue> results = new ArrayList<>();
      results.add(sequenceNumber);
      for (PArgumentInstance arg : getResultArguments())
      {
         results.add(requestArguments.get(arg.getName()));
      }
      if (retVal != null)
      {
         results.add(retVal);
      }
      CStatements localClients = dataAvailable;
      if (hasInterEcuClients())
      {
         // This drops the sequence number at index 0 and any return value at the end. With two
         // result arguments and a return value, results has four entries, and subList(1, 3) takes
         // just the two arguments.
         List<ICValue> resultVariables = new ArrayList<>(results.subList(1, 1 + getResultArguments().size()));
         CStatements externalBlock = dataAvailable;
         if (isExternalClient != null)
         {
            IfBlock external = dataAvailable.ifBlock(isExternalClient.isEqualTo(CDefine.TRUE));
            externalBlock = external;
            localClients = external.elseBlock();
         }
         generateNotifyExternalClients(context, externalBlock, clientId, sequenceNumber, sendSignalId, resultVariables, retVal,
            getStatusVariable("Rte_Status"), metaData, transformerError);
      }
      for (AbstractClient client : getIntraEcuClients())
      {
         // Without a client id there is a single local client, and every local request is answered
         // to it.
         CStatements clientBlock = clientId != null
            ? localClients.ifBlock(clientId.isEqualTo(CPrimitiveValue.unsignedValue(client.getClientId()))) : localClients;
         // A client with a result channel group receives the results through it. Only otherwise is
         // its request buffer written directly.
         if (client.getResultIPChannelGroup() != null)
         {
            client.getResultIPChannelGroup().generateIPSendWrite(context, clientBlock, null, results);
         }
         else if (client.getClientRequestBuffer() != null)
         {
            ClientRequestDataInstance clientBuffer = client.getClientRequestBuffer();
            for (PArgumentInstance arg : getResultArguments())
            {
               clientBlock.appendsn(clientBuffer.getArgument(arg).assignValue(requestArguments.get(arg.getName())));
            }
            // getServerExecutableRetVal may return null for the client buffer. In that case no
            // return value is copied.
            CVariable clientRetVal = retVal != null ? getServerExecutableRetVal(clientBuffer) : null;
            if (clientRetVal != null)
            {
               clientBlock.appendsn(clientRetVal.assignValue(retVal));
            }
            clientBlock.appendsn(client.getClientRequestBuffer().getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_FINISHED));
         }
         client.generateRelease(clientBlock);
      }
   }

   //*************************************************************************
   // requests received from other ECUs
   //*************************************************************************

   /**
    * Completes a request received by a call signal in this partition and puts it into the server
    * invocation queue.
    */
   @Override
   public void generateIntraPartitionEnqueue(TransactionHandleDataType.TransactionHandleInstance transactionHandle,
      CPrimitiveVariable metaData, CBlock block, CPrimitiveVariable requestEnqueued, CallSignalReceptionCallbackImpl callback)
   {
      ClientRequestDataInstance request = callback.getClientRequest();
      // The sequence counter of the transaction handle is kept so that the result can be matched
      // to this call.
      block.appendsn(request.getSequenceNumber().assignValue(transactionHandle.getSequenceCounter()));
      if (isClientIdRequired())
      {
         // The client id comes from the transaction handle, which is why getClientIdType is at
         // least as wide as the handle's client id type.
         block.appendsn(request.getClientId().assignValue(transactionHandle.getClientId()));
      }
      if (isExternalClientFlagRequired())
      {
         // A request that comes in through a call signal always comes from another ECU.
         block.appendsn(request.getIsExternalClient().assignValue(CDefine.TRUE));
      }
      if (isSendSignalIdRequired())
      {
         // The result signal id tells the server which send signal answers the call signal that
         // carried this request.
         block.appendsn(request.getResultSignalId().assignValue(getResultSignalHandleId(callback)));
      }
      generateEnqueueRequest(block, getServerInvocationQueue(), requestEnqueued, request);
   }

   /**
    * Sends a request received by a call signal to the server's partition through the call channel
    * group.
    */
   @Override
   public void generateInterPartitionEnqueue(ICallingContext context, TransactionHandleDataType.TransactionHandleInstance transactionHandle,
      CPrimitiveVariable metaData, XfrmErrorVariable xfrmError, CBlock block, CPrimitiveVariable requestEnqueued,
      CallSignalReceptionCallbackImpl callback)
   {
      // The values must follow the channel order built in allocateIPChannel, under the same
      // conditions. That order is sequence number, IN/INOUT arguments, port argument values,
      // client id, external flag, send signal id, transformer error, meta data and activation
      // reason. Otherwise the receiver reads them into the wrong variables.
      List<ICValue> values = new ArrayList<>();
      values.add(transactionHandle.getSequenceCounter());
      Map<String, CVariable> requestArguments = callback.getRequestArguments();
      for (PArgumentInstance arg : getRequestArguments())
      {
         values.add(requestArguments.get(arg.getName()));
      }
      for (PortArgumentValue value : getPortArgumentValuesOfPort())
      {
         values.add(value);
      }
      if (isClientIdRequired())
      {
         values.add(transactionHandle.getClientId());
      }
      if (isExternalClientFlagRequired())
      {
         values.add(CDefine.TRUE);
      }
      if (isSendSignalIdRequired())
      {
         values.add(getResultSignalHandleId(callback));
      }
      if (isTransformerErrorRequired())
      {
         values.add(xfrmError);
      }
      if (isMetaDataRequired())
      {
         values.add(metaData);
      }
      if (isActivationReasonRequired())
      {
         // The activation reason of the first mapping that carries one is used. get throws
         // NoSuchElementException if no mapping carries one.
         values.add(getMappings().stream().filter(m -> m.getActivationReason() != null).findFirst().get().getActivationReason());
      }
      // The requestEnqueued variable receives the outcome of the channel write.
      getMappedIPChannelGroup().generateIPSendWrite(context, block, requestEnqueued, values);
   }

   /**
    * @return the handle id of the result signal that answers the callback's call signal
    */
   private ICValue getResultSignalHandleId(CallSignalReceptionCallbackImpl callback)
   {
      ReceiveSignal callSignal = callback.getReceiveSignal();
      SendSignal resultSignal = callback.getOperationInstance().getMappedResultSignal(callSignal);
      // The handle id is passed as a value into the request, so the server can address the send
      // signal later.
      return resultSignal.getHandleId();
   }
}
