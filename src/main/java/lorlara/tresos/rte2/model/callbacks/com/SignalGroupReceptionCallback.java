/*
 * Generates the C body of the receive notification for a received signal group, and registers that
 * function's name as the notification of the signal group entry. collectSignalGroupMappingTargets
 * first groups buffers, queues, inter-partition channels and events by mapping.
 * generateCFunctionImplementation then walks those groups inside a partition-active check. For
 * each group it receives the data into a local buffer, writes that buffer to unlocked and
 * lock-protected receive buffers and queues and to inter-partition channels, sets events and
 * resets the alive timeout counter. Invalid-value branches are emitted only for non-serialized
 * groups whose targets require an invalid value.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroupMapping;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.com.svcneeds.ComSignalGroup;
import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SignalGroupReceptionCallback extends AbstractReceiveSignalGroupCallback {

    /**
     * Construction changes the passed entry as a side effect: its notification becomes this
     * callback's generated name, so the entry must exist before the callback is created.
     */
    public SignalGroupReceptionCallback(Partition parent, ReceiveSignalGroup receiveSignalGroup,
            ComSignalGroup.SignalGroupEntry svcAsEntry) {
        super(parent, "Rte_COMCbk_" + receiveSignalGroup.getName(), receiveSignalGroup);
        svcAsEntry.setNotification(new SingleValue(getName()));
    }

    @Override
    protected void generateCFunctionImplementation() {
        ReceiveSignalGroup receiveSignalGroup = getReceiveSignalGroup();

        // The LinkedHashMap keeps the order in which the signal group lists its mappings, so the
        // emitted C code follows that order.
        Map<ReceiveSignalGroupMapping, SignalReceptionTargets> signalGroupTargetsByKey = collectSignalGroupMappingTargets();

        IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(this, this.getPartition());
        // This block is shared across loop iterations. In the non-serialized path the receive call
        // is emitted once, at the first mapping that needs actual reception, and every later
        // mapping adds its own nested block under that same E_OK check. In the serialized path it
        // is replaced by a fresh block for each mapping.
        CBlock receiveSignalBlock = null;

        for (ReceiveSignalGroupMapping mapping : signalGroupTargetsByKey.keySet()) {

            SignalReceptionTargets signalGroupTargets = signalGroupTargetsByKey.get(mapping);

            // if no actual reception is required, just generate setting of reception-events
            if (!signalGroupTargets.isActualReceptionRequired()) {
                // Mappings without actual reception get no receive call and no buffer; their
                // events are set straight in the partition-active block, with the same null
                // handling argument used in the plain case at the end of the loop.
                generateSetDataReceivedEvents(partitionActiveBlock, signalGroupTargets.dataReceivedEvents,
                    null, getPartition());
                continue;
            }

            RVariableDataInstance rvdi = mapping.getVariableDataInstance();

            CVariable internalBuffer;
            LeafValue invalid = null;
            CPrimitiveVariable rawDataLength;
            CBlock signalBlock;
            // Serialized groups receive raw bytes per mapping. The buffer is sized to the largest
            // raw data type, and the length variable starts at that size in bytes, so the receive
            // call is told the full capacity. That call's E_OK result guards everything emitted
            // for the mapping.
            if (receiveSignalGroup.isSerialized()) {
                receiveSignalBlock = partitionActiveBlock.block();

                // create an internal buffer, use largest data type for that
                ArrayImplementationDataType rawDataType = receiveSignalGroup.getRawDataTypeLargest();
                internalBuffer = receiveSignalBlock.addLocalVariable(rawDataType, "Rte_InternalBuffer",
                        null, null);

                // declare a length variable
                rawDataLength = (CPrimitiveVariable)receiveSignalBlock.addLocalVariable(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), "Rte_InternalBufferLength", CPrimitiveValue.unsignedValue(rawDataType.getSizeOf()));

                // generate call to receive function
                signalBlock = receiveSignalBlock.ifBlock(receiveSignalGroup.generateCall(internalBuffer, rawDataLength).isEqualTo(IStdErrorCodes.E_OK));
            } else {
                // The buffer takes the inter-ECU mapped data types when the instance has such an
                // element, and otherwise the data types of the outer port.
                IDataTypePair dataType = rvdi.getInterEcuMappedDataTypeElement() != null? rvdi.getDataTypes() : rvdi.getDataTypesOfOuterPort();
                if (receiveSignalBlock == null) {
                    receiveSignalBlock = partitionActiveBlock.ifBlock(receiveSignalGroup.generateCall().isEqualTo(IStdErrorCodes.E_OK));
                }
                signalBlock = receiveSignalBlock.block();
                // Each mapping declares its Rte_InternalBuffer in its own nested block, so the
                // repeated name stays scoped to that mapping in the generated C.
                internalBuffer = signalBlock.addLocalVariable(dataType, "Rte_InternalBuffer", null);
                rawDataLength = null;

                // Fills the local buffer from this mapping's shadow signals. This must come before
                // the buffer, queue and channel writes below, which all read from the buffer.
                mapping.generateReceiveShadowSignalsCall(signalBlock, internalBuffer);

                if (signalGroupTargets.isInvalidValueRequired()) {
                    // Only set in this branch, so serialized groups never emit invalid-value
                    // comparisons; rawDataLength, conversely, stays null here.
                    invalid = rvdi.getInvalid(APIOperationStatus.getOkStatus());
                }
            }

            // Update receiver ports
            signalBlock.appendln();
            
            // Write to receive buffers without locks and queues
            generateReceiveBufferUpdates(signalBlock, signalGroupTargets.receiveBuffersNoDC, internalBuffer,
                    invalid, rawDataLength);
            // These unlocked writes are emitted before the lock-protected ones, both in the same
            // signal block.
            generateEnqueue(signalBlock, signalGroupTargets.receiveQueuesNoDC, internalBuffer,
                    rawDataLength, receiveSignalGroup);
            
            
            // Write to receive buffers with locks and queues
            boolean dcRequired = signalGroupTargets.isIntLockRequired();
            // Targets that need an interrupt lock are wrapped in a critical-section block. Without
            // that need they land in the signal block itself, right after the unlocked writes.
            CStatements writeReceiveBufferWithDcBlock = signalBlock.statements();
            if (dcRequired) {
                writeReceiveBufferWithDcBlock = RteAPI.criticalSectionBlock(writeReceiveBufferWithDcBlock);
            }
            generateReceiveBufferUpdates(writeReceiveBufferWithDcBlock, signalGroupTargets.receiveBuffersDC, internalBuffer, invalid,
                    rawDataLength);
            generateEnqueue(writeReceiveBufferWithDcBlock, signalGroupTargets.receiveQueuesDC, internalBuffer, rawDataLength, receiveSignalGroup);

            
            // Write to inter-partition virtual channels
            generateInterPartitionBufferUpdates(signalBlock, signalGroupTargets, internalBuffer, invalid, rawDataLength);
            

            // Generate set events on port
            if (invalid != null) {
                // When the received leaf equals the invalid value, error events are emitted with
                // KEEP handling and received events with REPLACE and then EXTERNAL_REPLACEMENT
                // handling. In the else branch, received events are emitted with null handling, as
                // in the path without an invalid value.
                IfBlock isInvalidBlock = signalBlock.ifBlock(invalid.vd.findLeaf(internalBuffer).isEqualTo(invalid.value));

                AbstractComCallback.generateSetDataReceiveErrorEvents(isInvalidBlock, signalGroupTargets.dataReceiveErrorEvents, HandleInvalidEnum.KEEP, getPartition());
                AbstractComCallback.generateSetDataReceivedEvents(isInvalidBlock, signalGroupTargets.dataReceivedEvents, HandleInvalidEnum.REPLACE, getPartition());
                AbstractComCallback.generateSetDataReceivedEvents(isInvalidBlock, signalGroupTargets.dataReceivedEvents, HandleInvalidEnum.EXTERNAL_REPLACEMENT, getPartition());
                ElseBlock isNotInvalidBlock = isInvalidBlock.elseBlock();
                AbstractComCallback.generateSetDataReceivedEvents(isNotInvalidBlock, signalGroupTargets.dataReceivedEvents, null, getPartition());
            } else {
                generateSetDataReceivedEvents(signalBlock, signalGroupTargets.dataReceivedEvents, null, getPartition());
            }
        
            // Reset alive timeout
            getReceiveSignalGroup().resetAliveTimeoutCounter(signalBlock);
        }
        
    }

    /**
     * Emits writes of the local buffer into one set of receive buffers. Without an invalid value,
     * or without invalidation buffers, all buffers are processed once with RTE_E_OK. Otherwise,
     * buffers with invalidation option none are processed before the comparison. On an invalid
     * value, REPLACE buffers get their replacement value and KEEP buffers are processed with
     * RTE_E_INVALID. On a valid value, both kinds are processed with a null status.
     */
    private void generateReceiveBufferUpdates(CStatements output, SignalReceptionTargets.ReceiveBufferSet receiveBuffers, CVariable internalBuffer,
            LeafValue invalid, CPrimitiveVariable rawDataLength) {
        if ((invalid != null) && receiveBuffers.hasInvalidationBuffers()) {
            // invopt=none linked ports
            AbstractComCallback.generateProcessBuffers(output, true, true, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.invNone, IRteErrorCodes.RTE_E_OK);

            IfBlock ifInvalidBlock = output
                    .ifBlock(invalid.vd.findLeaf(internalBuffer).isEqualTo(invalid.value));

            // Invalidation handling of receive buffers (invopt=REPLACE): replace receive buffer
            generateReplaceWith(ifInvalidBlock, receiveBuffers.invReplace);
            // Invalidation handling of receive buffers (invopt=KEEP): keep receive buffer
            AbstractComCallback.generateProcessBuffers(ifInvalidBlock, false, false, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.invKeep, IRteErrorCodes.RTE_E_INVALID);

            ElseBlock notInvalidBlock = ifInvalidBlock.elseBlock();
            // Handling of receive buffers if the value is not invalid
            AbstractComCallback.generateProcessBuffers(notInvalidBlock, true, false, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.invReplace, null);
            AbstractComCallback.generateProcessBuffers(notInvalidBlock, true, false, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.invKeep, null);

            // Only KEEP buffers get their RTE_E_OK processing inside the else branch, so a KEEP
            // buffer reports OK only when the value was valid.
            AbstractComCallback.generateProcessBuffers(notInvalidBlock, false, true, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.invKeep, IRteErrorCodes.RTE_E_OK);

            // This call sits after the if/else, so REPLACE buffers get RTE_E_OK processing for
            // invalid and valid values alike, after any replacement write.
            AbstractComCallback.generateProcessBuffers(output, false, true, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.invReplace, IRteErrorCodes.RTE_E_OK);
        } else {
            AbstractComCallback.generateProcessBuffers(output, true, true, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.all, IRteErrorCodes.RTE_E_OK);
        }
    }

    /**
     * Mirrors generateReceiveBufferUpdates for inter-partition channels: without invalid handling,
     * every channel receives the local buffer; otherwise, channels are split by invalidation
     * option around the same comparison.
     */
    private void generateInterPartitionBufferUpdates(CBlock block, SignalReceptionTargets target, CVariable internalBuffer,
            LeafValue invalid, CPrimitiveVariable rawDataLength) {
        if ((invalid != null) && target.ipChannels.hasInvalidationIPChannels()) {
            // Invalidation handling for Inter-partition communication
            // invopt=none linked ports
            generateInterPartitionProcessBuffers(block, target.ipChannels.ipcInvNone, internalBuffer, rawDataLength);

            IfBlock ifInvalidBlock = block
                    .ifBlock(invalid.vd.findLeaf(internalBuffer).isEqualTo(invalid.value));

            // Invalidation handling of inter partition virtual channels (invopt=replace)
            for (VariableDataIPChannel ipc : target.ipChannels.ipcInvReplace) {
                // A REPLACE channel sends a local variable initialised with the channel's init
                // value instead of the received buffer. The _Init suffix on the channel name keeps
                // the variables of several channels apart in one block.
                CVariable initVar = ifInvalidBlock.addLocalVariable(ipc.getImplementationDataType(), ipc.getName() + "_Init", ipc.getInitValue());
                generateInterPartitionProcessBuffers(ifInvalidBlock, Collections.singleton(ipc), initVar, rawDataLength);
            }
            // Invalidation handling of inter partition virtual channels (invopt=keep)
            for (VariableDataIPChannel ipc : target.ipChannels.ipcInvKeep) {
                // KEEP channels send no data on an invalid value; only a status channel, where
                // present, receives RTE_E_INVALID.
                if (ipc.getStatusChannel() != null) {
                    ipc.getStatusChannel().generateIPSendWrite(this, ifInvalidBlock, null, new ICValue[] {IRteErrorCodes.RTE_E_INVALID});
                }
            }

            ElseBlock notInvalidBlock = ifInvalidBlock.elseBlock();
            // NOT isInvalid
            generateInterPartitionProcessBuffers(notInvalidBlock, target.ipChannels.ipcInvReplace, internalBuffer, rawDataLength);
            generateInterPartitionProcessBuffers(notInvalidBlock, target.ipChannels.ipcInvKeep, internalBuffer, rawDataLength);

        } else {
            generateInterPartitionProcessBuffers(block, target.ipChannels.ipcAll, internalBuffer, rawDataLength);
        }
    }

    @Override
    public ICVoid getFunctionHookStart() {
         // The hook name is built from the group name; for a group named X the call goes to
         // Rte_ComHookRx_X.
         return CFunctionPrototype.Builder.create("Rte_ComHookRx_" + getReceiveSignalGroup().getName()).setType(CFunctionPrototype.FunctionType.HOOK).build().call();
    }

    @Override
    public int getDetServiceId() {
        // Differs from the IDs returned by the other signal-group callbacks in this package (150,
        // 151, 153, 154).
        return 149;
    }

    /**
     * Collects all single signal receive targets of the signalgroup signals
     * @return Map of all signal targets
     */
    public Map<ReceiveSignalGroupMapping, SignalReceptionTargets> collectSignalGroupMappingTargets() {
        // Notification must be called for each VDI, only combine handling of mapping for Var Data Instances
        Map<ReceiveSignalGroupMapping, SignalReceptionTargets> signalGroupTargetsByKey = new LinkedHashMap<>();

        // group targets by mapping
        for (ReceiveSignalGroupMapping mapping : getReceiveSignalGroup().getReceiveSignalGroupMappings()) {
            // A mapping seen again reuses its target set, so equal mappings merge their buffers
            // and events into one map entry; equality is decided by the mapping's equals and
            // hashCode.
            SignalReceptionTargets signalGroupTargets = signalGroupTargetsByKey.get(mapping);
            if (signalGroupTargets == null) {
                signalGroupTargets = new SignalReceptionTargets();
                signalGroupTargetsByKey.put(mapping, signalGroupTargets);
            }

            RVariableDataInstance rvdi = mapping.getVariableDataInstance();

            // Update buffers/ports
            // receive buffers and queues
            if (mapping.isIntraPartition()) {
                // intra-partition
                signalGroupTargets.addReceiveBuffer(rvdi);
                // Intra-partition instances are offered to both the buffer and the queue set;
                // SignalReceptionTargets decides where each instance goes.
                signalGroupTargets.addReceiveQueue(rvdi);
            } else {
                // inter-partition
                VariableDataIPChannel ipChn = rvdi.getMappedIPChannel(getReceiveSignalGroup());
                // Inter-partition instances reach their receivers through the channel mapped for
                // this signal group, not through local buffers or queues.
                signalGroupTargets.addIPChannel(ipChn, rvdi);
            }

            signalGroupTargets.dataReceivedEvents.addAll(rvdi.getDataReceivedEvents());

            // Received events are added as a whole collection, while error events are added one
            // per instance.
            GeneralHelpers.nullSafeAdd(signalGroupTargets.dataReceiveErrorEvents, rvdi.getDataReceivedErrorEvent());
        }
        return signalGroupTargetsByKey;
    }
    /**
     * Generates the 'replace with' assignments on invalid receive buffers
     *
     * @param output
     *            Elementary output stream
     * @param receiveBuffers
     *            receive buffers to get replacement value from
     */
    private void generateReplaceWith(CStatements output, Set<ReceiveBufferInstance> receiveBuffers) {
        // Each buffer takes its replacement value from the first of its variable-data instances,
        // so a buffer shared by several instances uses that one's value; each buffer needs at
        // least one instance for next() to succeed.
        for (ReceiveBufferInstance rb : receiveBuffers) {
            CVariable rbVariable = rb.getVariable();
            // set: rbVariable = ReplacementValue
            output.appendsn(rbVariable.assignValue(
                    rb.getVariableDataInstances().iterator().next().getActualReplaceValue(output, this)));
        }
    }
}
