/*
 * Event raised for transformer hard errors. It triggers a server runnable whose only argument is
 * the address of the transformer error. Within a partition, errors pass through a queue created by
 * allocateQueueInstance. Across partitions they pass through an XfrmErrorIpChannel created by
 * allocateIPChannel and stored with setMappedXfrmErrorIpChannel. For each path the class generates
 * both the sending side and a receive loop that calls the runnable once per error. The queue and
 * channel fields start null, so the matching allocate or set call has to happen before code is
 * generated for that path.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.DoWhileBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.WhileBlock;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.callbacks.com.CallSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.datatypes.internal.TransformerHardErrorQueueDataType;
import lorlara.tresos.rte2.model.datatypes.internal.TransformerHardErrorQueueInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.XfrmErrorIpChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransformerHardErrorEventInstance extends AbstractRunnableWithArgsTriggeringEventInstance
{

    private XfrmErrorIpChannel m_mappedXfrmErrorIpChannel;
    private TransformerHardErrorQueueInstance m_queueInstance;

    public TransformerHardErrorEventInstance(AbstractEventInstanceKey key)
    {
        super(EventType.RTE, "THEE", key);
    }

    @Override
    public void addOperationInstance(AbstractPOperationInstance<?, ?> operationInstance)
    {
        // Besides storing the instance, this links the operation back to this event. The cast
        // throws ClassCastException for any operation instance that is not a POperationInstance.
        m_operationInstances.add(operationInstance);
        ((POperationInstance) operationInstance).setTransformerHardErrorEventInstance(this);
    }

    public XfrmErrorIpChannel getMappedXfrmErrorIpChannel()
    {
        return m_mappedXfrmErrorIpChannel;
    }

    public void setMappedXfrmErrorIpChannel(XfrmErrorIpChannel mappedXfrmErrorIpChannel)
    {
        m_mappedXfrmErrorIpChannel = mappedXfrmErrorIpChannel;
    }

    public TransformerHardErrorQueueInstance getTransformerHardErrorQueue()
    {
        return m_queueInstance;
    }

    @Override
    public void generateInterPartitionEnqueue(
        ICallingContext context,
        TransactionHandleDataType.TransactionHandleInstance transactionHandle,
        CPrimitiveVariable metaData,
        XfrmErrorVariable xfrmError,
        CBlock block,
        CPrimitiveVariable requestEnqueued,
        CallSignalReceptionCallbackImpl cbk)
    {
        // Only the transformer error value is written over the mapped channel, and the channel's
        // generated write reports into requestEnqueued.
        getMappedXfrmErrorIpChannel().generateIPSendWrite(
            context,
            block,
            requestEnqueued,
            new ICValue[] {
                xfrmError });
    }

    @Override
    public List<ICValue> getServerRunnableArguments(
        Map<String, CVariable> portValues, Map<String, CVariable> requestArguments, CVariable xfrmError)
    {
        // The runnable's argument list is just the error's address, which is why both receive
        // paths can pass null for the two maps.
        List<ICValue> args = new ArrayList<ICValue>();
        args.add(xfrmError.getAddress());
        return args;
    }

    @Override
    public AbstractIPChannel allocateIPChannel()
    {
        // addOrGetIpChannel may return an equal channel that is already registered, and the source
        // partitions are set on whichever channel is returned.
        AbstractIPChannel ipChn = IntermediateModel.getInstance().addOrGetIpChannel(new XfrmErrorIpChannel(this));
        setSrcPartitions(ipChn);
        return ipChn;
    }

    @Override
    protected void generateServerRunnableCallInterPartition(
        ICallingContext context, CStatements statements, TaskEventMapping mapping)
    {
        // A new block keeps the error and status locals scoped to this call site.
        CBlock block = statements.block();
        RunnableInstance ri = (RunnableInstance) mapping.getExecutableInstance();
        // create the xfrm error variable
        CVariable xfrmError =
            block.addLocalVariable(RteTransformerErrorType.getInstance(), "Rte_XfrmError", null);
        CPrimitiveVariable xfrmErrorIpStatus =
            (CPrimitiveVariable) block.addLocalVariable(
                ImplementationDataTypes.getInstance().getStdReturnType(),
                "Rte_XfrmError_IP_Status",
                IRteErrorCodes.RTE_E_OK);
        // The loop repeats until a read reports RTE_E_NO_DATA, so one activation drains every
        // error waiting in the channel.
        DoWhileBlock doWhileDataAvailable =
            block.doWhileBlock(xfrmErrorIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
        getMappedXfrmErrorIpChannel().generateIPReceiveRead(
            context, doWhileDataAvailable, xfrmErrorIpStatus, new CVariable[] {xfrmError });
        // The final read of the loop returns RTE_E_NO_DATA, and this guard keeps the runnable from
        // being called with an error that was not freshly read.
        IfBlock dataAvailable =
            doWhileDataAvailable.ifBlock(xfrmErrorIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
        ri.generateServerExecutableCall(
            dataAvailable, mapping, null, getServerRunnableArguments(null, null, xfrmError), mapping.getActivationReason());
    }

    @Override
    protected void generateServerRunnableCallIntraPartition(
        ICallingContext context, CStatements statements, TaskEventMapping mapping)
    {
        CBlock body = statements.block();
        TransformerHardErrorQueueInstance queue = getTransformerHardErrorQueue();
        XfrmErrorVariable dequeuedXfrmErrorVar =
            (XfrmErrorVariable) body.addLocalVariable(
                RteTransformerErrorType.getInstance(), "Rte_XfrmError", null);
        // The queue is tested for being non-empty before each dequeue, which is why the dequeue
        // below can skip its own check; each iteration calls the runnable once.
        WhileBlock whileQueueNotEmpty = body.whileBlock(queue.getQueueNotEmptyCondition(body));
        queue.generateDequeueNoCheck(whileQueueNotEmpty, dequeuedXfrmErrorVar);
        generateRunnableCallAndDetCheck(
            mapping,
            getServerRunnableArguments(null, null, dequeuedXfrmErrorVar),
            null,
            whileQueueNotEmpty,
            mapping.getActivationReason());
    }

    @Override
    public void generateIntraPartitionEnqueue(
        TransactionHandleDataType.TransactionHandleInstance transactionHandle,
        CPrimitiveVariable metaData,
        CBlock block,
        CPrimitiveVariable requestEnqueued,
        CallSignalReceptionCallbackImpl cbk)
    {
        // Queues the transformer error taken from the callback's client request, and
        // requestEnqueued receives the outcome.
        generateEnqueueRequest(
            block, getTransformerHardErrorQueue(), requestEnqueued, cbk.getClientRequest().getTransformerError());
    }

    @Override
    public void allocateQueueInstance(Partition partition, ShortenedName queueName)
    {
        // The server queue length, cast to int, sizes the queue type for the given partition.
        TransformerHardErrorQueueDataType queueType =
            new TransformerHardErrorQueueDataType(queueName, partition, (int) getServerQueueLength());
        // The queue is a static variable with global scope, and each call replaces the queue held
        // before.
        m_queueInstance =
            new TransformerHardErrorQueueInstance(
                partition, queueType, queueName, EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
    }

    @Override
    public Set<POperationInstance> getOperationInstances()
    {
        // Same unchecked narrowing as the other operation-invoked events, relying on
        // addOperationInstance having cast each element to POperationInstance.
        return (Set<POperationInstance>) (Set) super.getOperationInstances();
    }

}
