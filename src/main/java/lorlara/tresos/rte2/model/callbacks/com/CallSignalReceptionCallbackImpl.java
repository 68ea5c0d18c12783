/*
 * Generates the server-side callback that receives a client-server call signal, deserializes it
 * and enqueues the request for the server. The request arguments, transaction handle and
 * transformer error variable are allocated first. Raw data is then received into the
 * deserializer's buffer, and the inverse chain fills the arguments and the status variable. Last,
 * the request is enqueued and the operation-invoked event is triggered, plus the hard-error event
 * if one exists. Inter-partition operations use plain local variables, while intra-partition ones
 * use members of a local request struct held in m_clientRequest.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.com.transformers.AbstractInvTransformer;
import lorlara.tresos.rte2.model.com.transformers.CSDeserializer;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType.RteTransformerClassType;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType.TransactionHandleInstance;
import lorlara.tresos.rte2.model.events.AbstractRunnableWithArgsTriggeringEventInstance;
import lorlara.tresos.rte2.model.events.TransformerHardErrorEventInstance;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class CallSignalReceptionCallbackImpl extends AbstractSignalReceptionCallbackImpl
{

  /**
   * Set only on the intra-partition path and null otherwise; getMetaDataVar and
   * allocateTransformerErrorVariable dereference it on that path, so it must be allocated before
   * they run.
   */
  private ClientRequestDataInstance m_clientRequest = null;
  /**
   * Argument name to C variable for IN and INOUT arguments only, in the order getArgInsts returns
   * them; it is null until allocateRequestArguments runs.
   */
  private Map<String, CVariable> m_requestArguments = null;

  /**
   * Implements the Callback for invocation of a client server operation invocation
   */
  @Override
  public void generateCallbackImplementation(IfBlock statements)
  {
    // Must run before getMetaDataVar and allocateTransformerErrorVariable, which read
    // m_clientRequest on the intra-partition path.
    allocateRequestArguments(statements);
    POperationInstance poi = getOperationInstance();

    TransactionHandleInstance transactionHandle = TransactionHandleInstance.createAndAddLocalVar(statements);
    XfrmErrorVariable xfrmError = allocateTransformerErrorVariable(statements);

    CSDeserializer callSignalDeserializer = poi.getCallSignalDeserializer(getReceiveSignal());
    AbstractInvTransformer rawDataTransformer = callSignalDeserializer.getComInterfacingTransformer();
    CPrimitiveVariable metaData = getMetaDataVar(statements, poi);
    // From here on, statements is the block returned by the raw data reception, so the chain,
    // enqueue and event code are all nested inside it.
    statements =
      callback.generateCSRawDataReception(rawDataTransformer.getBufferVar(statements),
                                          rawDataTransformer.getBufferLengthVar(statements), statements, metaData);

    CPrimitiveVariable statusVariable = getStatusVariable();
    // Writes the deserialized values into the request argument variables and the chain's result
    // into statusVariable, which the guards below test.
    callSignalDeserializer.generateInvXfrmChainExecution(statements, transactionHandle, null, getRequestArguments()
      .values(), statusVariable, xfrmError, XfrmUtils.getErrorCodeVariable(statements));

    IfBlock serverResponseEnqueue;
    if(!getReceiveSignal().hasAutonomousErrorReaction())
    {
      // not enqueued on hard error
      serverResponseEnqueue = statements.ifBlock(statusVariable.isNotEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
    }
    else
    {
      // enqueued even on hard error
      serverResponseEnqueue = statements;
    }
    generateEnqueueAndTriggerEvent(transactionHandle, metaData, xfrmError, serverResponseEnqueue,
                                   poi.getOperationInvokedEventInstance());

    // Without autonomous error reaction the two guards exclude each other: a hard error skips the
    // normal enqueue and takes only this one, and any other status takes only the normal one.
    TransformerHardErrorEventInstance thee = poi.getTransformerHardErrorEventInstance();
    if(thee != null)
    {
      IfBlock hardError =
        statements.ifBlock(statusVariable.isEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
      hardError.comment("Enqueue hard error and trigger TransformerHardErrorEvent");
      generateEnqueueAndTriggerEvent(transactionHandle, metaData, xfrmError, hardError, thee);
    }
  }

  /**
   * Returns null when the signal container needs no metadata. An inter-partition operation gets a
   * new local uint16 "Rte_MetaData", and an intra-partition one gets the metadata member of the
   * request struct.
   */
  private CPrimitiveVariable getMetaDataVar(IfBlock statements, POperationInstance poi)
  {
    if(getReceiveSignal().getSignalContainer().isMetaDataRequired())
    {
      if(poi.isConnectedInterPartition())
      {
        return (CPrimitiveVariable) statements.addLocalVariable(ImplementationDataTypes.getInstance().getUint16(), "Rte_MetaData", null);
      }
      else
      {
        return m_clientRequest.getMetaData();
      }
    }
    return null;
  }

  /**
   * Each call declares its own "Rte_RequestQueued" in the given block, starting at RTE_E_OK. The
   * partition-specific enqueue writes the result, and the event is triggered only if the result is
   * still RTE_E_OK.
   */
  private void generateEnqueueAndTriggerEvent(TransactionHandleInstance transactionHandle, CPrimitiveVariable metaData,
                                              XfrmErrorVariable xfrmError, CBlock block,
                                              AbstractRunnableWithArgsTriggeringEventInstance eventInstance)
  {
    POperationInstance poi = getOperationInstance();
    CPrimitiveVariable enqueueResult =
      (CPrimitiveVariable) block.addLocalVariable(
                                                                                            ImplementationDataTypes
                                                                                              .getInstance()
                                                                                              .getStdReturnType(),
                                                                                            "Rte_RequestQueued",
                                                                                            IRteErrorCodes.RTE_E_OK);
    if(poi.isConnectedInterPartition())
    {
      eventInstance.generateInterPartitionEnqueue(callback, transactionHandle, metaData, xfrmError, block, enqueueResult,
                                                  this);
    }
    else
    {
      eventInstance.generateIntraPartitionEnqueue(transactionHandle, metaData, block, enqueueResult, this);
    }
    CBlock queueSuccessful =
      block.ifBlock(enqueueResult.isEqualTo(IRteErrorCodes.RTE_E_OK));

    // trigger the event
    queueSuccessful.appendsn(eventInstance.triggerEvent(getPartition()));
  }

  /**
   * Inter-partition: a new local variable for each IN and INOUT argument. Intra-partition: one
   * local request struct from the server invocation queue's data type, whose members serve as the
   * arguments.
   */
  private void allocateRequestArguments(CBlock statements)
  {
    POperationInstance op = getOperationInstance();
    if(op.isConnectedInterPartition())
    {
      m_requestArguments = getRequestArguments(null);
      for(CVariable cVariable : m_requestArguments.values())
      {
        statements.addLocalVariable(cVariable);
      }
    }
    else
    {
      m_clientRequest =
        getClientRequestInstance(statements,
                                 op.getOperationInvokedEventInstance().getServerInvocationQueue());
      m_requestArguments = getRequestArguments(m_clientRequest);
    }
  }

  /**
   * Returns null unless the operation-invoked event needs the transformer error or a hard-error
   * event exists. On the intra-partition path the struct's error code and class are reset, because
   * the struct local is declared without an initial value.
   */
  private XfrmErrorVariable allocateTransformerErrorVariable(CBlock statements)
  {
    XfrmErrorVariable xfrmError = null;
    POperationInstance poi = getOperationInstance();
    if(poi.getOperationInvokedEventInstance().isTransformerErrorRequired()
       || poi.getTransformerHardErrorEventInstance() != null)
    {
      if(poi.isConnectedInterPartition())
      {
        xfrmError = XfrmUtils.getErrorVariable(statements);
      }
      else
      {
        xfrmError = m_clientRequest.getTransformerError();
        statements.appendsn(xfrmError.getErrorCode().assignValue(IRteErrorCodes.RTE_E_OK));
        statements.appendsn(xfrmError.getTransformerClass().assignValue(RteTransformerClassType.RTE_TRANSFORMER_UNSPECIFIED));
      }
    }
    return xfrmError;
  }

  /**
   * With data, the arguments are members of the request struct; with null, fresh local variables
   * are built from each argument's implementation data type. OUT arguments are never included.
   */
  private Map<String, CVariable> getRequestArguments(ClientRequestDataInstance data)
  {
    Map<String, CVariable> args = new LinkedHashMap<>();
    if(data != null)
    {
      for(PArgumentInstance arg : getOperationInstance().getArgInsts(EnumSet.of(ArgumentDirectionType.IN,
                                                                                ArgumentDirectionType.INOUT)))
      {
        args.put(arg.getName(), data.getArgument(arg));
      }
    }
    else
    {
      for(PArgumentInstance arg : getOperationInstance().getArgInsts(EnumSet.of(ArgumentDirectionType.IN,
                                                                                ArgumentDirectionType.INOUT)))
      {
        CVariable var = arg.getImplementationDataType().createCVariable(arg.getName(), null, CScope.LOCAL);
        args.put(arg.getName(), var);
      }
    }
    return args;
  }

  /**
   * Returns null before generateCallbackImplementation has run.
   */
  public Map<String, CVariable> getRequestArguments()
  {
    return m_requestArguments;
  }

  private ClientRequestDataInstance
    getClientRequestInstance(CBlock block, ServerInvocationQueueInstance serverInvocationQueue)
  {
    return (ClientRequestDataInstance) block.addLocalVariable(serverInvocationQueue.getDataType()
                                                                                   .getClientRequestDataType(),
                                                              "Rte_ReceivedRequest", null);
  }

  public POperationInstance getOperationInstance()
  {
    return getReceiveSignal().getProvideOperationInstance();
  }

  public ClientRequestDataInstance getClientRequest()
  {
    return m_clientRequest;
  }

}
