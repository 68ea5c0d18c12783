/*
 * Generates the C statements of COM callbacks: send-status feedback for senders in the same or
 * another partition, event triggers for received data or receive errors, enqueueing into receive
 * queues, copying received data into receive buffers with status and update flag, and forwarding
 * received data over inter-partition channels. Subclasses call these helpers while building a
 * function body, and each helper appends to the block it is given. The send-status helpers write a
 * status only while the stored status still equals RTE_E_NO_DATA, and the completion events are
 * triggered inside that same check.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.CSizeOfOperation;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackStatusBuffer;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.com.IReceiveTransformable;
import lorlara.tresos.rte2.model.com.signals.LdComIfReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.events.DataSendCompletedEventInstance;
import lorlara.tresos.rte2.model.events.DataWriteCompletedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.SenderIdIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.Set;

/**
 * This abstract class is used for com callbacks that use Api's.
 * 
 */
public abstract class AbstractComCallback extends AbstractCallback {
    
    public AbstractComCallback( final Partition parent, final CFunctionPrototype<?> prototype) {
        super(parent, prototype);
    }

    /**
     * Emits nothing when the instance has no feedback status buffer. Otherwise it emits "if
     * (buffer == RTE_E_NO_DATA) { buffer = status; events }". Because the send-completed and
     * write-completed triggers sit inside the if, they fire only in the call that actually stores
     * the status.
     */
    protected void generateIntraPartitionSendStatus(final CBlock output, final CPrimitiveValue statusValue, final PVariableDataInstance pvdi) {
        FeedbackStatusBuffer rteStatusBuffer = pvdi.getFeedbackStatusBuffer();
        if (rteStatusBuffer != null) {
            IfBlock ifFirstComNotification = output.ifBlock(rteStatusBuffer.getVariable().isEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
            ifFirstComNotification.appendsn(rteStatusBuffer.getVariable().assignValue(statusValue));
            triggerDataSendCompletedEvent(ifFirstComNotification, pvdi.getDataSendCompletedEvent());
            triggerDataWriteCompletedEvent(ifFirstComNotification, pvdi.getDataWriteCompletedEvent());
        }
    }
    
    /**
     * Works like the intra-partition variant, but the status lives behind a feedback channel
     * rather than in a variable this code can compare directly. It is therefore first read into a
     * new local Rte_FeedbackStatus of the channel's data type, compared, and written back through
     * the channel. A missing channel emits nothing.
     */
    protected void generateInterPartitionSendStatus(final CBlock output, final CPrimitiveValue statusValue, final PVariableDataInstance pvdi) {
        FeedbackIPChannel ipChannel = pvdi.getMappedFeedbackIPChannel();
        if (ipChannel != null) {
            PrimitiveImplementationDataType channelDataType = ipChannel.getImplementationDataType();
            CPrimitiveVariable tmpStatusVar = (CPrimitiveVariable) output.addLocalVariable(channelDataType, "Rte_FeedbackStatus", null);
    
            // The read must come before the if block, because the condition is built on the local
            // variable it fills.
            ipChannel.generateIPReceiveRead(this, output, null, new CVariable[] { tmpStatusVar });
            IfBlock ifFirstComNotification = output.ifBlock(tmpStatusVar.isEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
            ipChannel.generateIPSendWrite(this, ifFirstComNotification, null, new ICValue[] { statusValue });
            triggerDataSendCompletedEvent(ifFirstComNotification, pvdi.getDataSendCompletedEvent());
            triggerDataWriteCompletedEvent(ifFirstComNotification, pvdi.getDataWriteCompletedEvent());
        }
    }
    
    /**
     * A null event means no send-completed event is configured, so nothing is emitted.
     */
    private void triggerDataSendCompletedEvent(final CBlock output, final DataSendCompletedEventInstance dscei) {
        if (dscei != null) {
            output.appendsn(dscei.triggerEvent(getPartition()));
        }
    }
    
    /**
     * An empty set emits nothing, and each event in the set gets its own trigger. A null set
     * throws NullPointerException.
     */
    private void triggerDataWriteCompletedEvent(final CBlock output, final Set<DataWriteCompletedEventInstance> dwcei) {
        for (DataWriteCompletedEventInstance dwceInstance : dwcei) {
            output.appendsn(dwceInstance.triggerEvent(getPartition()));
        }
    }
    
    /**
     * Only the first variable-data instance of each event is used, and its invalidation policy
     * decides whether the event is triggered. An event with no instances throws
     * NoSuchElementException here.
     */
    protected static void generateSetDataReceivedEvents(final CStatements output, final Set<DataReceivedEventInstance> dataReceivedEvents, final HandleInvalidEnum invalidationPolicyFilter,
            final Partition sourcePartition) {
        for (DataReceivedEventInstance dataReceivedEvent : dataReceivedEvents) {
            AbstractRVariableDataInstance<?> rvdi = (AbstractRVariableDataInstance<?>) dataReceivedEvent.getVariableDataInstances().iterator().next();
            generateSetEvent(output, invalidationPolicyFilter, rvdi, dataReceivedEvent, sourcePartition);
        }
    }
    
    protected static void generateSetDataReceiveErrorEvents(final CStatements output, final Set<DataReceiveErrorEventInstance> dataReceiveErrorEvents, final HandleInvalidEnum invalidationPolicyFilter,
            final Partition sourcePartition) {
        for (DataReceiveErrorEventInstance dataReceiveErrorEvent : dataReceiveErrorEvents) {
            // Receive-error events hold the concrete RVariableDataInstance, unlike
            // data-received events, which hold any AbstractRVariableDataInstance.
            RVariableDataInstance rvdi = dataReceiveErrorEvent.getVariableDataInstances().iterator().next();
            generateSetEvent(output, invalidationPolicyFilter, rvdi, dataReceiveErrorEvent, sourcePartition);
        }
    }
    
    /**
     * A null filter triggers every event. Otherwise the event is triggered only when the
     * receiver's invalidation policy equals the filter, so calling this once per policy value
     * splits events by policy. A blank line is emitted before each trigger.
     */
    public static void generateSetEvent(final CStatements output, final HandleInvalidEnum invalidationPolicyFilter, final AbstractRVariableDataInstance<?> rvdi,
            final AbstractNonTimingEventInstance event, final Partition sourcePartition) {
        if (invalidationPolicyFilter == null || invalidationPolicyFilter.equals(rvdi.getInvalidationPolicy())) {
            output.appendln();
            output.appendsn(event.triggerEvent(sourcePartition));
        }

    }
    
    /**
     * Delegates to each queue with the same internal buffer and length, so every queue receives an
     * identical copy. An empty set emits nothing.
     */
    protected static void generateEnqueue(final CStatements output, final Set<ReceiveQueueInstance> receiveQueues, final CVariable internalBuffer, final ICPrimitive rawDataLength, final Transformable receiveSigOrGrp) {
        for (ReceiveQueueInstance rq : receiveQueues) {
            rq.generateEnqueue(output, internalBuffer, rawDataLength, null, null, receiveSigOrGrp);
        }
    }
    
    /**
     * For each receive buffer the steps are: when writeBuffer is set, store the data; then write
     * the status if one is given; then set the update flag to TRUE if requested. Status and flag
     * are still written when writeBuffer is false. Serialized data is copied as raw bytes together
     * with the re-transformer function pointer. Other data first clears any serialized-path state
     * and then lets the transformable generate a conversion. Only if the transformable generates
     * none is a direct copy emitted.
     */
    protected static void generateProcessBuffers(final CStatements statements, final boolean writeBuffer, final boolean writeUpdateFlag, final CVariable internalBuffer, final ICPrimitive rawDataLength,
            final IReceiveTransformable transformable, final Set<ReceiveBufferInstance> receiveBuffers, final CValue statusValue) {
        for (ReceiveBufferInstance rb : receiveBuffers) {
            if (writeBuffer) {
                if (transformable.isSerialized()) {
                    statements.appendsn(rb.getInvSRXfrmChainFuncPtr().assignValue(rb.getReTransformerChainFunctionPointer(transformable)));
                    // The maximum is sizeof(raw value), cast to the transformer buffer length
                    // type. It is a new object, so the reference check in copyRawDataToBuffer
                    // never matches here and the clamping else branch is always emitted.
                    copyRawDataToBuffer(statements, internalBuffer, rawDataLength, new CSizeOfOperation(rb.getRawValue()).castTo(ImplementationDataTypes.getInstance()
                            .getImplementationDataTypeForXfrmBufferLengthType()), rb.getRawValueLength(), rb.getRawValue());
                } else {
                    generateXfrmFuncPtrAndErrorReset(statements, rb);
                    // A false return means the transformable emitted no conversion code, so a
                    // direct copy is needed.
                    if (!transformable.generateDataConversion(statements, internalBuffer, rb)) {
                        // Special handling for LdComIf, we need to check for SDU length
                        if (transformable instanceof LdComIfReceiveSignal) {
                            // Example: with a payload of 8 bytes and 5 bytes received, the 5 bytes
                            // are copied. With 12 bytes received, the else branch falls back to
                            // the one-argument payload assignment.
                            IfBlock sduLengthOk = statements.ifBlock(internalBuffer.getSizeIndicator(rawDataLength).isLessOrEqualTo(rb.getVariable().getPayload().getSizeOfExpression()));
                            sduLengthOk.appendsn(rb.getVariable().assignValue(internalBuffer.getPayload(), internalBuffer.getSizeIndicator(rawDataLength)));
                            ElseBlock sduLengthTooBig = sduLengthOk.elseBlock();
                            sduLengthTooBig.appendsn(rb.getVariable().assignValue(internalBuffer.getPayload()));
                        }
                        // Sender Receiver data
                        else {
                            statements.appendsn(rb.getVariable().assignValue(internalBuffer));
                        }
                    }
                }
            }
            // A null status value leaves the buffer's status untouched.
            if (statusValue != null) {
                rb.assignStatus(statements, statusValue);
            }
            if (writeUpdateFlag) {
                rb.assignUpdateFlag(statements, CDefine.TRUE);
            }
        }
    }

    /**
     * Only buffers that can carry serialized data are affected. For them, the chain function
     * pointer is set to the null pointer and the transformer error is reset to its default, which
     * clears what an earlier serialized reception may have set.
     */
    public static void generateXfrmFuncPtrAndErrorReset(final CStatements statements, final ReceiveBufferInstance rb) {
        if (rb.hasSerializedData()) {
            statements.appendsn(rb.getInvSRXfrmChainFuncPtr().assignValue(CNullPtrDefine.INSTANCE));
            rb.getTransformerError().generateDefaultValueAssignment(statements);
        }
    }
    
    /**
     * Emits "if (len <= max) bufLen = len; else bufLen = max;" followed by a copy of bufLen bytes.
     * Example: with max 16 and len 20, bufLen becomes 16 and only 16 bytes are copied.
     */
    public static void copyRawDataToBuffer(final CStatements statements, final CVariable rawData, final ICPrimitive rawDataLength, final ICPrimitive maxBufferLength, final CPrimitiveVariable bufferLength, final CArray buffer) {
        IfBlock sduLengthOk = statements.ifBlock(rawDataLength.isLessOrEqualTo(maxBufferLength));
        sduLengthOk.appendsn(bufferLength.assignValue(rawDataLength));
        // This is a reference comparison. When the caller passes the length variable itself as the
        // maximum, the else branch would assign the variable to itself, so it is left out.
        if (maxBufferLength != bufferLength) {
            ElseBlock sduLengthTooBig = sduLengthOk.elseBlock();
            sduLengthTooBig.appendsn(bufferLength.assignValue(maxBufferLength));
        }
        statements.appendsn(buffer.assignValue(rawData, bufferLength));
    }

    /**
     * For each channel, the data write and the status and is-updated writes are emitted. When a
     * sender-id channel exists, they are emitted after the sender id is written, inside its
     * success check where one exists.
     */
    protected void generateInterPartitionProcessBuffers(CBlock block, final Set<VariableDataIPChannel> ipChannels, final CVariable internalBuffer, final ICPrimitive rawDataLength) {
        for (VariableDataIPChannel channel : ipChannels) {
            final CBlock channelOuterBlock = block;
            // A channel with no destination receivers emits nothing.
            if (channel.getDestRVariableDataInstances().size() > 0) {
                CBlock blockForIsUpdatedChannelIPWrite;
                Set<IsUpdatedIPChannel> isUpdatedIPChannels;

                SenderIdIPChannel senderIdChannel = channel.getSenderIdChannel();
                if (senderIdChannel != null) {
                    // No result variable is created for an SMC channel that is not queued, so its
                    // write is not checked. Every other sender-id channel gets a local Rte_Result,
                    // initialised to RTE_E_OK, that receives the write result.
                    CPrimitiveVariable result = (senderIdChannel.isSmcChannel() && !senderIdChannel.isQueued()) ? null : (CPrimitiveVariable) block.addLocalVariable(ImplementationDataTypes
                            .getInstance().getStdReturnType(), "Rte_Result", IRteErrorCodes.RTE_E_OK);
                    senderIdChannel.generateIPSendWrite(this, block, result, new ICValue[] { channel.getIPSenderId() });
                    // Reassigning block nests every later write of this channel, including the
                    // status-channel write at the end, inside the success check of the sender-id write.
                    block = (result == null) ? block : block.ifBlock(result.isEqualTo(IRteErrorCodes.RTE_E_OK));
                    channel.generateIPSendWriteAndSendSigs(this, block, null, null, new ICValue[] { internalBuffer, rawDataLength });
                    isUpdatedIPChannels = senderIdChannel.getIsUpdatedIPChannels();
                    // Is-updated writes go into the same block as the data write, so with a result
                    // check they happen only after a successful sender-id write.
                    blockForIsUpdatedChannelIPWrite = block;
                    if (senderIdChannel.getStatusChannel() != null) {
                        senderIdChannel.getStatusChannel().generateIPSendWrite(this, block, null, new ICValue[] { IRteErrorCodes.RTE_E_OK });
                    }
                } else {
                    channel.generateIPSendWriteAndSendSigs(this, block, null, null, new ICValue[] { internalBuffer, rawDataLength });
                    isUpdatedIPChannels = channel.getIsUpdatedIPChannels();
                    blockForIsUpdatedChannelIPWrite = block;
                }
                // This uses the possibly nested block, so the channel's status write is also
                // guarded by the sender-id result.
                if (channel.getStatusChannel() != null) {
                    channel.getStatusChannel().generateIPSendWrite(this, block, null, new ICValue[] { IRteErrorCodes.RTE_E_OK });
                }
                for (IsUpdatedIPChannel isUpdatedIPChannel : isUpdatedIPChannels) {
                    isUpdatedIPChannel.generateIPSendWrite(this, blockForIsUpdatedChannelIPWrite, null, new ICValue[] { CDefine.TRUE });
                }
            }
            // Restores the outer block so that nesting from one channel does not carry over to the
            // next.
            block = channelOuterBlock;
        }
    }

}
