/*
 * Generates the body of a BSW task that drains variable-data IP channels addressed to the task's
 * partition and turns what it reads into COM send-signal and send-signal-group calls, optionally
 * relaying DET errors too. generate sorts the channels into a signal set and a signal-group set,
 * then emits either an event wait loop (period zero) or a single pass (periodic task). Each pass
 * reads COM identifiers from a ComIPChannel in a do-while until no data is left. A switch on each
 * identifier, filled by one of two anonymous case generators, reads the matching channel's payload
 * and emits the send calls. The body always ends by calling the next task of its chain or by
 * terminating the task.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.DoWhileBlock;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.SwitchDefault;
import lorlara.tresos.rte2.cobjects.WhileBlock;
import lorlara.tresos.rte2.cobjects.api.DetAPI;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.LdComIfSendSignal;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.ipchannel.MetaDataIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class BswTaskBody extends AbstractTaskBody
{
    public BswTaskBody(final OsTask osTask) {
        super(osTask);
    }
    
    @Override
    public void generate(final CFunctionBlock function) {
        final OsTask task = this.getTask();
        final IntermediateModel iModel = IntermediateModel.getInstance();
        // Keeps only VariableDataIPChannel entries whose destination partitions include this
        // task's partition, in the iteration order of the model's channel map values.
        final List<VariableDataIPChannel> vdIPChnsForThisTask = iModel.getIpChannels().values().stream().filter(chn -> chn instanceof VariableDataIPChannel).map(chn -> (VariableDataIPChannel)chn).filter(chn -> chn.getDestPartitions().contains(task.getPartition())).collect(Collectors.toList());
        // LinkedHashSet keeps the list order, which becomes the order of the generated switch
        // cases. A channel with both send signals and signal-group mappings ends up in both sets.
        final Set<VariableDataIPChannel> vdIPChnsForSendSigs = vdIPChnsForThisTask.stream().filter(chn -> chn.getDestSendSignals().size() > 0).collect(Collectors.toCollection(LinkedHashSet::new));
        final Set<VariableDataIPChannel> vdIPChnsForSendSigGrps = vdIPChnsForThisTask.stream().filter(chn -> chn.getDestSendSignalGroupMappings().size() > 0).collect(Collectors.toCollection(LinkedHashSet::new));
        // A period of 0 selects the event-driven form; any other period emits one straight pass
        // per activation.
        if (task.getPeriod() == 0L) {
            // event driven task: loop waiting for events until shutdown is notified
            final PrimitiveImplementationDataType eventMaskType = ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType);
            // The flag starts FALSE and is set TRUE only by the shutdown branch, which is the only
            // way the generated while loop ends.
            final CPrimitiveVariable shutdownFlag = (CPrimitiveVariable)function.addLocalVariable(ImplementationDataTypes.getInstance().getBoolean(), "Rte_ShutdownFlag", CDefine.FALSE);
            final CPrimitiveVariable currentEvent = (CPrimitiveVariable)function.addLocalVariable(eventMaskType, "Rte_CurrentEvent", null);
            final WhileBlock whileShutdownFlagNotSet = function.whileBlock(shutdownFlag.logicalNot());
            // Waits on every OS event the task uses, then stores the received and cleared mask in
            // Rte_CurrentEvent.
            whileShutdownFlagNotSet.appendsn(RteAPI.RteWaitGetClearEvent(task.getPartition(), currentEvent, task, task.getUsedOsEvents().toArray(new OsEvent[0])));
            whileShutdownFlagNotSet.appendln();
            // A bitwise test against the shutdown event mask. When that bit is set, the else
            // branch is skipped for this wakeup, even if other event bits arrived together with
            // it.
            final IfBlock currentEvtIsShutdownEvent = whileShutdownFlagNotSet.ifBlock(currentEvent.bitAnd(IRteEvents.RTE_SHUTDOWN_EVENT_NAME).isNotEqualTo(CPrimitiveValue.unsignedValue(0L)));
            currentEvtIsShutdownEvent.comment("shutdown notification arrived");
            currentEvtIsShutdownEvent.appendsn(shutdownFlag.assignValue(CDefine.TRUE));
            final ElseBlock notShutdownEvent = currentEvtIsShutdownEvent.elseBlock();
            // The prefix selects which of the task's OS events gates the handling. Signals and
            // signal groups use separate events, so each set is drained only when its own event
            // fired.
            this.generateEventBasedTransformableHandling(vdIPChnsForSendSigs, notShutdownEvent, "Rte_OSSendComSignalEvent", this.SIG_ID_SWITCH_CASE_GENERATOR, currentEvent);
            this.generateEventBasedTransformableHandling(vdIPChnsForSendSigGrps, notShutdownEvent, "Rte_OSSendComSignalGroupEvent", this.SIG_GRP_ID_SWITCH_CASE_GENERATOR, currentEvent);
            // The DET relay is emitted only if DET usage is enabled and the model has a channel
            // registered under "Rte_Det_ReportError". Without that channel, nothing is generated.
            if (iModel.getEcucAccessor().rte.isDetUsageEnabled()) {
                final DetErrorIpChannel detIpChannel = (DetErrorIpChannel)iModel.getIpChannels().get("Rte_Det_ReportError");
                if (detIpChannel != null) {
                    final IfBlock ifDetEvt = notShutdownEvent.ifBlock(RteAPI.checkEvent(currentEvent, IRteEvents.IP_DET_ERROR_EVENT_NAME));
                    this.generateBswDetErrorHandling(detIpChannel, ifDetEvt);
                }
            }
        }
        else {
            // A periodic task checks no events: each run drains every non-empty set once, signals
            // before signal groups.
            if (!vdIPChnsForSendSigs.isEmpty()) {
                this.generateBswSigOrSigGroupHandling(vdIPChnsForSendSigs, function.block(), this.SIG_ID_SWITCH_CASE_GENERATOR);
            }
            if (!vdIPChnsForSendSigGrps.isEmpty()) {
                this.generateBswSigOrSigGroupHandling(vdIPChnsForSendSigGrps, function.block(), this.SIG_GRP_ID_SWITCH_CASE_GENERATOR);
            }
            if (iModel.getEcucAccessor().rte.isDetUsageEnabled()) {
                final DetErrorIpChannel detIpChannel = (DetErrorIpChannel)iModel.getIpChannels().get("Rte_Det_ReportError");
                if (detIpChannel != null) {
                    this.generateBswDetErrorHandling(detIpChannel, function.block());
                }
            }
        }
        // In the event-driven form this statement is reached only after the loop exits on
        // shutdown. In the periodic form it ends every run.
        if (task.isPartOfTaskChain()) {
            function.appendsn(task.getTaskChain().generateNextTaskCall(task));
        }
        else {
            function.appendsn(OsAPI.TerminateTask(task));
        }
    }
    
    /**
     * Emits nothing for an empty set. Otherwise it wraps the drain code in an if on the task's OS
     * event looked up by the given prefix, inside the non-shutdown branch.
     */
    private void generateEventBasedTransformableHandling(final Set<VariableDataIPChannel> vdIPChnsForIPTransformables, final ElseBlock whileShutdownFlagElseBlock, final String comEventPrefix, final IBswComIdSwitchCaseGenerator bswComIdSwitchCaseGenerator, final CPrimitiveVariable currentEvent) {
        if (vdIPChnsForIPTransformables.size() > 0) {
            final IfBlock currentEvtIsComSignalEvt = whileShutdownFlagElseBlock.ifBlock(RteAPI.checkEvent(currentEvent, this.getTask().getUsedOsEvent(comEventPrefix)));
            this.generateBswSigOrSigGroupHandling(vdIPChnsForIPTransformables, currentEvtIsComSignalEvt, bswComIdSwitchCaseGenerator);
        }
    }
    
    /**
     * Emits a do-while that reads DET records until the channel returns RTE_E_NO_DATA. Each record
     * read is reported with the RTE module id and the partitionId, serviceId and errorId fields of
     * the Rte_DetErrorData structure.
     */
    private void generateBswDetErrorHandling(final DetErrorIpChannel detIpChannel, final CBlock block) {
        final CStructure detErrorDataVar = (CStructure)block.addLocalVariable(detIpChannel.getImplementationDataType(), "Rte_DetErrorData", null);
        final CPrimitiveVariable detErrorDataIpStatus = (CPrimitiveVariable)block.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_DetErrorData_IP_Status", IRteErrorCodes.RTE_E_OK);
        final DoWhileBlock doWhileBlock = block.doWhileBlock(detErrorDataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
        detIpChannel.generateIPReceiveRead(this.getTask(), doWhileBlock, detErrorDataIpStatus, new CVariable[]{detErrorDataVar});
        // The last read of the loop returns RTE_E_NO_DATA. This guard keeps that final pass from
        // reporting the structure left over from the previous record.
        final IfBlock dataAvailable = doWhileBlock.ifBlock(detErrorDataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
        dataAvailable.appendsn(DetAPI.callDetReportError(IRteDefines.RTE_MODULE_ID, detErrorDataVar.getElement("partitionId"), detErrorDataVar.getElement("serviceId"), detErrorDataVar.getElement("errorId")));
    }
    
    /**
     * Case generator for signal groups. For each channel it adds a case labelled with the
     * channel's COM send-signal-group identifier for the given ComIPChannel. That case reads the
     * channel payload and sends it.
     */
    private final IBswComIdSwitchCaseGenerator SIG_GRP_ID_SWITCH_CASE_GENERATOR = new IBswComIdSwitchCaseGenerator() {
        @Override
        public void generate(final VariableDataIPChannel channel, final SwitchCaseBlock switchComId, final ComIPChannel comIpChannel) {
            final CaseStatement caseSignalGroupId = switchComId.addCase(channel.getComSendSignalGroupIdentifier(comIpChannel));
            final CVariable rteInternalBuffer = caseSignalGroupId.addLocalVariable(channel.getImplementationDataType(), "Rte_InternalBuffer", null);
            // The buffer takes its application data type from the first source P variable data
            // instance. With no source instance it keeps only the implementation type.
            if (channel.getSrcPVariableDataInstances().size() > 0) {
                rteInternalBuffer.setApplDataType(((AbstractPVariableDataInstance)channel.getSrcPVariableDataInstances().iterator().next()).getApplicationDataType());
            }
            // These are the serialized mappings for this partition. When the list is not empty,
            // the length is read along with the data, and only these mappings get send calls, each
            // with buffer and length.
            final List<SendSignalGroupMapping> transformedSendSigGroupMappings = channel.getDestSendSignalGroupMappings(BswTaskBody.this.getTask().getPartition()).stream().filter(sgm -> sgm.getSignalGroup().isSerialized()).collect(Collectors.toList());
            final CPrimitiveVariable dataIpStatus = (CPrimitiveVariable)caseSignalGroupId.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Data_IP_Status", IRteErrorCodes.RTE_E_OK);
            if (!transformedSendSigGroupMappings.isEmpty()) {
                // Built directly with LOCAL scope so that the name can be derived from the
                // channel, e.g. a channel named X gives X_dataLength.
                final CPrimitiveVariable dataLength = new CPrimitiveVariable(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), channel.getName() + "_dataLength", null, null, CScope.LOCAL);
                caseSignalGroupId.addLocalVariable(dataLength);
                channel.generateIPReceiveRead(BswTaskBody.this.getTask(), caseSignalGroupId, dataIpStatus, new CVariable[]{rteInternalBuffer, dataLength});
                // A send is emitted only when the IP read did not report RTE_E_NO_DATA.
                final IfBlock dataAvailable = caseSignalGroupId.ifBlock(dataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
                for (final SendSignalGroupMapping sgm2 : transformedSendSigGroupMappings) {
                    ExternalSendGenerator.generateSendSignalGroup(dataAvailable, sgm2.getSignalGroup(), rteInternalBuffer, dataLength, null, null);
                }
            }
            else {
                channel.generateIPReceiveRead(BswTaskBody.this.getTask(), caseSignalGroupId, dataIpStatus, new CVariable[]{rteInternalBuffer});
                final IfBlock dataAvailable2 = caseSignalGroupId.ifBlock(dataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
                // With no serialized mapping, every mapping for this partition is sent from the
                // buffer alone, without a length.
                for (final SendSignalGroupMapping signalGroup : channel.getDestSendSignalGroupMappings(BswTaskBody.this.getTask().getPartition())) {
                    ExternalSendGenerator.generateSendSignalGroup(dataAvailable2, signalGroup, rteInternalBuffer, null, null);
                }
            }
        }
        
        @Override
        public String getComIdVarName() {
            return "Rte_SignalGroupId";
        }
    };
    
    /**
     * Case generator for single signals. It follows the signal-group generator, and adds metadata
     * reads and LdCom global buffers for serialized signals.
     */
    private final IBswComIdSwitchCaseGenerator SIG_ID_SWITCH_CASE_GENERATOR = new IBswComIdSwitchCaseGenerator() {
        @Override
        public void generate(final VariableDataIPChannel channel, final SwitchCaseBlock switchComId, final ComIPChannel comIpChannel) {
            final CaseStatement caseSignalHandleId = switchComId.addCase(channel.getComSendSignalIdentifier(comIpChannel));
            final CVariable rteInternalBuffer = caseSignalHandleId.addLocalVariable(channel.getImplementationDataType(), "Rte_InternalBuffer", null);
            if (channel.getSrcPVariableDataInstances().size() > 0) {
                rteInternalBuffer.setApplDataType(((AbstractPVariableDataInstance)channel.getSrcPVariableDataInstances().iterator().next()).getApplicationDataType());
            }
            final List<SendSignal> transformedSendSigs = channel.getDestSendSignals(BswTaskBody.this.getTask().getPartition()).stream().filter(sig -> sig.isSerialized()).collect(Collectors.toList());
            final CPrimitiveVariable dataIpStatus = (CPrimitiveVariable)caseSignalHandleId.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Data_IP_Status", IRteErrorCodes.RTE_E_OK);
            if (!transformedSendSigs.isEmpty()) {
                final CPrimitiveVariable dataLength = new CPrimitiveVariable(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), channel.getName() + "_dataLength", null, null, CScope.LOCAL);
                caseSignalHandleId.addLocalVariable(dataLength);
                channel.generateIPReceiveRead(BswTaskBody.this.getTask(), caseSignalHandleId, dataIpStatus, new CVariable[]{rteInternalBuffer, dataLength});
                IfBlock dataAvailable = caseSignalHandleId.ifBlock(dataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
                CVariable metaDataVariable = null;
                // With a metadata channel, metadata is read only after the data arrived, into the
                // same status variable. The sends then move into a nested if, so they run only
                // when both reads delivered data.
                final MetaDataIPChannel mdc = channel.getMetaDataIPChannel();
                if (mdc != null) {
                    metaDataVariable = dataAvailable.addLocalVariable(mdc.getImplementationDataType(), "Rte_MetaData", null);
                    mdc.generateIPReceiveRead(BswTaskBody.this.getTask(), dataAvailable, dataIpStatus, new CVariable[]{metaDataVariable});
                    // Reassigning dataAvailable makes every later send call land in the nested
                    // block.
                    dataAvailable = dataAvailable.ifBlock(dataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
                }
                for (final SendSignal transformedSendSig : transformedSendSigs) {
                    CVariable vData = rteInternalBuffer;
                    CPrimitiveVariable vLength = dataLength;
                    // LdCom signals with a global buffer are sent from that buffer
                    if (transformedSendSig instanceof LdComIfSendSignal && ((LdComIfSendSignal)transformedSendSig).getGlobalBuffer() != null) {
                        final LdComSendSignal ldComSignal = (LdComSendSignal)transformedSendSig;
                        // The lock-state call is emitted before the copies, so in the generated
                        // code it precedes the writes to the global buffer and its length.
                        ldComSignal.generateTriggerTransmitBufferLockState(dataAvailable, true);
                        dataAvailable.appendsn(ldComSignal.getGlobalBuffer().assignValue(rteInternalBuffer, dataLength));
                        dataAvailable.appendsn(ldComSignal.getGlobalBufferLength().assignValue(dataLength));
                        vData = ldComSignal.getGlobalBuffer();
                        vLength = ldComSignal.getGlobalBufferLength();
                    }
                    // metaDataVariable stays null when the channel has no metadata channel.
                    ExternalSendGenerator.generateSendSignal(dataAvailable, transformedSendSig, vData, vLength, null, null, metaDataVariable);
                }
            }
            else {
                channel.generateIPReceiveRead(BswTaskBody.this.getTask(), caseSignalHandleId, dataIpStatus, new CVariable[]{rteInternalBuffer});
                final IfBlock dataAvailable2 = caseSignalHandleId.ifBlock(dataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
                // Non-serialized path: every send signal of this partition is sent from the
                // buffer, with no length and no metadata.
                for (final SendSignal signal : channel.getDestSendSignals(BswTaskBody.this.getTask().getPartition())) {
                    ExternalSendGenerator.generateSendSignal(dataAvailable2, signal, rteInternalBuffer, null, null, null, null);
                }
            }
        }
        
        @Override
        public String getComIdVarName() {
            return "Rte_SignalId";
        }
    };
    
    /**
     * Splits the channels into groups by the configured send-signal queue strategy and emits one
     * drain loop per group. An empty group list generates nothing, not even the status variable.
     */
    private void generateBswSigOrSigGroupHandling(final Set<VariableDataIPChannel> vdIPChannels, final CBlock block, final IBswComIdSwitchCaseGenerator bswComIdSwitchCaseGenerator) {
        CPrimitiveVariable signalIdIpStatus = null;
        final List<Set<VariableDataIPChannel>> vdIPChannelsPerStrategyList = IntermediateModel.getInstance().getEcucAccessor().rte.getSendSignalQueueStrategy().getVdIPChannelsPerStrategy(vdIPChannels, block);
        for (final Set<VariableDataIPChannel> vdIPChannelsPerStrategy : vdIPChannelsPerStrategyList) {
            // status variable is declared once and reset for each further strategy
            if (signalIdIpStatus != null) {
                block.appendsn(signalIdIpStatus.assignValue(IRteErrorCodes.RTE_E_OK));
            }
            else {
                signalIdIpStatus = (CPrimitiveVariable)block.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_SignalId_IP_Status", IRteErrorCodes.RTE_E_OK);
            }
            this.generateBswSigOrSigGroupHandlingPerStrategy(vdIPChannelsPerStrategy, block, bswComIdSwitchCaseGenerator, signalIdIpStatus);
        }
    }
    
    private void generateBswSigOrSigGroupHandlingPerStrategy(final Set<VariableDataIPChannel> vdIPChannels, final CBlock block, final IBswComIdSwitchCaseGenerator bswComIdSwitchCaseGenerator, final CPrimitiveVariable signalIdIpStatus) {
        // Uses the first ComIPChannel, across all channels of the group, that targets this task's
        // partition, and reads every identifier of the group from it. If none exists, Optional.get
        // throws NoSuchElementException during generation.
        final ComIPChannel comIpChannel = vdIPChannels.stream().flatMap(c -> c.getComIPChannels().stream()).filter(comIpChn -> comIpChn.getDestPartitions().contains(this.getTask().getPartition())).findFirst().get();
        // Repeats until the identifier read returns RTE_E_NO_DATA, so all queued identifiers are
        // consumed in one pass.
        final DoWhileBlock whileDataHasBeenReceived = block.doWhileBlock(signalIdIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
        final CVariable comSignalId = whileDataHasBeenReceived.addLocalVariable(comIpChannel.getImplementationDataType(), bswComIdSwitchCaseGenerator.getComIdVarName(), null);
        comIpChannel.generateIPReceiveRead(this.getTask(), whileDataHasBeenReceived, signalIdIpStatus, new CVariable[]{comSignalId});
        final IfBlock ifDataHasBeenReceived = whileDataHasBeenReceived.ifBlock(signalIdIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
        // Each channel contributes one case through the generator. The empty default consumes
        // identifiers that match no case without further action.
        final SwitchCaseBlock switchSignalGroupId = ifDataHasBeenReceived.switchCaseBlock(comSignalId);
        for (final VariableDataIPChannel channel : vdIPChannels) {
            bswComIdSwitchCaseGenerator.generate(channel, switchSignalGroupId, comIpChannel);
        }
        final SwitchDefault defaultSignalGroupId = switchSignalGroupId.addDefault();
        defaultSignalGroupId.comment("do nothing");
    }
    
    /**
     * Lets the drain loop stay the same for signals and signal groups. getComIdVarName names the
     * local that holds the read identifier, and generate emits the matching case.
     */
    private interface IBswComIdSwitchCaseGenerator
    {
        void generate(final VariableDataIPChannel p0, final SwitchCaseBlock p1, final ComIPChannel p2);
        
        String getComIdVarName();
    }
}
