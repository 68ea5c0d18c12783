/*
 * Turns one send/write request into the generated C code that hands its data to COM. The
 * constructor sorts the data element's intra-partition send signals and signal groups that have no
 * transformer chain into three lists, each entry paired with the request's data variable. It also
 * gathers the serializer chains for transformed signals and groups. `generate` emits non-triggered
 * signals, triggered signals, groups, transformed signals and then transformed groups. The public
 * static helpers let other generators emit single sends. Each places the COM call inside an OS
 * critical section on the signal's or group's resource, and turns a result other than `E_OK` into
 * `RTE_E_COM_STOPPED` for whichever status or feedback variable is given.
 */
package lorlara.tresos.rte2.helpers.generators;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.helpers.types.RteSendWriteRequest;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ExternalSendGenerator {
    /**
     * These lists are filled only in the constructor, and every entry carries the same request
     * data variable.
     */
    private List<Pair<SendSignal, CVariable>> m_triggeredSignals
            = new LinkedList<>();
    private List<Pair<SendSignal, CVariable>> m_nonTriggeredSignals
            = new LinkedList<>();
    private List<Pair<SendSignalGroupMapping, CVariable>> m_signalGroups
            = new LinkedList<>();
    private final RteSendWriteRequest m_writeRequest;
    /**
     * These hold the chains of plain signals first, then those of IP signals, which is also the
     * order their executions are generated in.
     */
    private final List<SRSerializer> m_sendSignalSerializers;
    private final List<SRSerializer> m_sendSignalGroupSerializers;

    public ExternalSendGenerator(RteSendWriteRequest writeRequest) {
        m_writeRequest = writeRequest;
        PVariableDataInstance dataElement = writeRequest.getVdi();
        CVariable data = writeRequest.data;

        for (SendSignalGroupMapping sendSignalGroupMapping
                : dataElement.getIntraPartitionSendSignalGroupMappings()) {
            SendSignalGroup group = sendSignalGroupMapping.getSignalGroup();
            // Groups with a transformer chain are left out here; they are sent through the group
            // serializer list instead.
            if (group.getTransformerChain() == null) {
                m_signalGroups.add(
                        new Pair<SendSignalGroupMapping,
                                CVariable>(sendSignalGroupMapping, data));
            }
        }

        for (SendSignal sendSignal : dataElement.getIntraPartitionSendSignals()) {
            if (sendSignal.getTransformerChain() == null) {
                // The triggered flag only decides order: `generate` emits all non-triggered
                // signals before the triggered ones.
                if (sendSignal.isTriggered()) {
                    m_triggeredSignals.add(new Pair<SendSignal, CVariable>(sendSignal,
                            data));
                } else {
                    m_nonTriggeredSignals.add(new Pair<SendSignal,
                            CVariable>(sendSignal,
                            data));
                }
            }
        }
        m_sendSignalSerializers = Stream.concat(
                dataElement.mergedSRChainsOfSigs.stream(),
                dataElement.mergedSRChainsOfIPSigs.stream()).
                collect(Collectors.toList());
        m_sendSignalGroupSerializers = Stream.concat(
                dataElement.mergedSRChainsOfSigGroups.stream(),
                dataElement.mergedSRChainsOfIPSigGroups.stream()).
                collect(Collectors.toList());
    }

    /**
     * When this returns false, `generate` emits nothing, because every step iterates an empty list
     * or is skipped by the same serializer checks.
     */
    public boolean isExternalSendRequired() {
        return m_triggeredSignals.size() > 0
                || m_nonTriggeredSignals.size() > 0
                || m_signalGroups.size() > 0
                || writeRequestsContainSigGroupTransformers()
                || writeRequestsContainSigTransformers();
    }

    /**
     * Writes external send calls into provided statements.
     *
     * @param statements - Statements to write send calls to.
     */
    public void generate(ICallingContext context, CStatements statements,
            CFunctionBlock function, CPrimitiveVariable statusVariable, CVariable feedbackBufferVariable) {
        // The status and feedback variables are shared by all steps, so a later failing send
        // overwrites them with the same error code.
        generateSignals(statements, m_nonTriggeredSignals, statusVariable, feedbackBufferVariable);
        generateSignals(statements, m_triggeredSignals, statusVariable, feedbackBufferVariable);
        generateGroups(statements, m_signalGroups, statusVariable, feedbackBufferVariable);
        generateTransformedSignals(context, statements, statusVariable, feedbackBufferVariable, function);
        generateTransformedGroups(context, statements, statusVariable, feedbackBufferVariable, function);
    }

    private static void generateSignals(CStatements statements, List<Pair<SendSignal, CVariable>> signals,
            CVariable statusVar, CVariable feedbackBufferVar) {
        for (Pair<SendSignal, CVariable> signal : signals) {
            // Plain signals pass no data length and no metadata variable.
            generateSendSignal(statements, signal.getFirst(), signal.getLast(), null, statusVar,
                    feedbackBufferVar, null);
        }
    }

    /**
     * Returns the if block taken on a result other than `E_OK`, so callers can add more statements
     * to the error path. It returns null when neither a status nor a feedback variable is given.
     */
    public static IfBlock generateSendSignal(CStatements statements, SendSignal sendSignal,
            CVariable data, CPrimitiveVariable dataLength, CVariable statusVariable, CVariable feedbackBufferVariable,
            CVariable metaDataVariable) {
        IfBlock sendSignalNotOk = null;
        // Everything generated for this signal goes into this block, so all of it runs under the
        // signal's OS resource.
        CBlock criticalSectionBlock = OsAPI.criticalResourceBlock(statements, sendSignal.getOsResource()).blockify();
        // Data preparation may replace both the data variable and the target block. Every later
        // step must use the returned pair, not the originals.
        Pair<CVariable, CBlock> preppedDataAndBlock = sendSignal.generateSendDataPreparation(criticalSectionBlock,
                data, dataLength, metaDataVariable, statusVariable, feedbackBufferVariable);
        data = preppedDataAndBlock.getFirst();
        criticalSectionBlock = preppedDataAndBlock.getLast();
        // The COM hook and buffer-lock statements are generated before the send call, in the same
        // block.
        sendSignal.generateComHookSignal(criticalSectionBlock, data);
        sendSignal.generateTriggerTransmitBufferLockState(criticalSectionBlock, false);
        ICPrimitive sendSignalCall = sendSignal.generateCall(data, dataLength);

        // Without a status or feedback variable the result is not tested here, and
        // `sendSignalNotOk` stays null for the OK-block step.
        if (statusVariable != null || feedbackBufferVariable != null) {
            sendSignalNotOk = criticalSectionBlock.ifBlock(
                    sendSignalCall.isNotEqualTo(IStdErrorCodes.E_OK));
            {
                // Either variable may be null at this point, so both assignments go through the
                // null-safe helper.
                CVariable.generateAssignValueNullSafe(sendSignalNotOk, statusVariable,
                        IRteErrorCodes.RTE_E_COM_STOPPED);
                CVariable.generateAssignValueNullSafe(sendSignalNotOk,
                    feedbackBufferVariable, IRteErrorCodes.RTE_E_COM_STOPPED);
            }
        }
        sendSignal.generateSendSignalCallOkBlock(criticalSectionBlock, sendSignalNotOk, sendSignalCall);
        return sendSignalNotOk;
    }

    private void generateGroups(CStatements statements, List<Pair<SendSignalGroupMapping, CVariable>> signalGroups,
            CVariable statusVar, CVariable feedbackBufferVar) {
        for (Pair<SendSignalGroupMapping, CVariable> signalGroupPair : signalGroups) {
            SendSignalGroupMapping sendSignalGroupMapping = signalGroupPair.getFirst();
            CVariable data = signalGroupPair.getLast();
            generateSendSignalGroup(statements, sendSignalGroupMapping, data, statusVar, feedbackBufferVar);
        }
    }

    public static void generateSendSignalGroup(CStatements statements, SendSignalGroupMapping signalGroupMapping,
            CVariable data, CVariable statusVariable, CVariable feedbackBufferVariable) {
        // wrap OS critical section here
        CStatements criticalSectionBlock = OsAPI.criticalResourceBlock(
                statements, signalGroupMapping.getSignalGroup().getOsResource());
        // Shadow-signal updates are generated first, and the returned statements become the block.
        // The group call that follows receives null data and length.
        criticalSectionBlock = signalGroupMapping.generateUpdateShadowSignalCalls(criticalSectionBlock, data);
        generateSendSignalGroupWithinCriticalSection(criticalSectionBlock,
                signalGroupMapping.getSignalGroup(), null, null, statusVariable, feedbackBufferVariable);
    }

    private void generateTransformedSignals(ICallingContext context, CStatements body, CPrimitiveVariable statusVar,
            CVariable feedbackBufferVar, CFunctionBlock function) {
        // Serializer-based sends are generated only when at least one chain exists.
        if (writeRequestsContainSigTransformers()) {
            // One transformer error variable is shared by all chains of this function and then
            // passed to error prioritization.
            final XfrmErrorVariable localXfrmError = XfrmUtils.getErrorVariable(function);
            generateTransformedSignals(context, m_sendSignalSerializers, body, m_writeRequest.data,
                    statusVar, feedbackBufferVar, localXfrmError);
            // Prioritization gets the `Rte_Status` local from a block of `body` through
            // `getStatusVariable`, not the `statusVar` parameter.
            XfrmUtils.generateSerializerErrorPrioritization(context, body, localXfrmError,
                    getStatusVariable(body.get().blockify()), feedbackBufferVar,
                    m_writeRequest.getVdi().getMappedFeedbackIPChannel(),
                    null, null);
        }
    }

    public static void generateTransformedSignals(ICallingContext context,
            List<SRSerializer> transformersOfSigs, CStatements body, CVariable data,
            CPrimitiveVariable sendSignalStatus, CVariable feedbackBuffer, XfrmErrorVariable localXfrmError) {
        // Every chain receives the function that owns `body`, together with the same data, status,
        // feedback and error variables.
        CFunctionBlock function = body.getFunctionBlock();
        for (SRSerializer serializer : transformersOfSigs) {
            body.appendsn(
                    serializer.generateXfrmChainExecution(function, data, sendSignalStatus, feedbackBuffer,
                            context, localXfrmError, body));
        }
    }

    private boolean writeRequestsContainSigTransformers() {
        return m_sendSignalSerializers.size() > 0;
    }

    private void generateTransformedGroups(ICallingContext context, CStatements body, CPrimitiveVariable statusVar,
            CVariable feedbackBufferVar, CFunctionBlock function) {
        if (writeRequestsContainSigGroupTransformers()) {
            final XfrmErrorVariable localXfrmError = XfrmUtils.getErrorVariable(function);
            for (SRSerializer serializer : m_sendSignalGroupSerializers) {
                body.appendsn(
                        serializer.generateXfrmChainExecutionSG(function, m_writeRequest.data,
                                statusVar, feedbackBufferVar, context, localXfrmError, body));
            }
            // Here a local `Rte_Status` object, initialised to `RTE_E_OK`, is built directly and
            // passed to prioritization, instead of being requested through `getStatusVariable` as
            // on the signal path.
            final CPrimitiveVariable status = new CPrimitiveVariable(ImplementationDataTypes.getInstance().getStdReturnType(),
                  "Rte_Status", IRteErrorCodes.RTE_E_OK, null, CScope.LOCAL);
            XfrmUtils.generateSerializerErrorPrioritization(context, body, localXfrmError,
                        status, feedbackBufferVar,
                        m_writeRequest.getVdi().getMappedFeedbackIPChannel(),
                    null, null);
        }
    }

    private boolean writeRequestsContainSigGroupTransformers() {
        return m_sendSignalGroupSerializers.size() > 0;
    }

    /**
     * This overload takes the group itself and passes data and length straight to the group call,
     * with no shadow-signal updates.
     */
    public static void generateSendSignalGroup(CStatements body, SendSignalGroup transformable,
            CVariable data, CPrimitiveVariable dataLength, CVariable statusVariable, CVariable feedbackBufferVar) {
        // generates critical section block
        CStatements criticalSectionBlock = OsAPI.criticalResourceBlock(body,
                transformable.getOsResource());
        generateSendSignalGroupWithinCriticalSection(criticalSectionBlock,
                transformable, data, dataLength, statusVariable, feedbackBufferVar);
    }

    /**
     * Shared tail of both group overloads; it expects to be given statements already inside the
     * group's critical section.
     */
    private static void generateSendSignalGroupWithinCriticalSection(
            CStatements criticalSectionBlock,
            SendSignalGroup transformable, CVariable data, CPrimitiveVariable dataLength,
            CVariable statusVariable, CVariable feedbackBufferVariable) {
        ICPrimitive functionCall = transformable.generateCall(data, dataLength);
        // With neither variable given, the call is appended as a plain statement and its result is
        // ignored.
        if (statusVariable == null && feedbackBufferVariable == null)
            criticalSectionBlock.appendsn(functionCall);
        else {
            IfBlock ifNotOkBlock = criticalSectionBlock.ifBlock(
                    functionCall.isNotEqualTo(IStdErrorCodes.E_OK));
            {
                CVariable.generateAssignValueNullSafe(ifNotOkBlock,
                        statusVariable, IRteErrorCodes.RTE_E_COM_STOPPED);
                CVariable.generateAssignValueNullSafe(ifNotOkBlock,
                    feedbackBufferVariable, IRteErrorCodes.RTE_E_COM_STOPPED);
            }
        }
    }

    /**
     * Adds a local `Rte_Status` of the standard return type, initialised to `RTE_E_OK`, and casts
     * the result to a primitive variable; the overload below does the same at block scope.
     */
    public static CPrimitiveVariable getStatusVariable(CFunctionBlock function) {
        return (CPrimitiveVariable) function.addLocalVariable(
                ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status",
                IRteErrorCodes.RTE_E_OK);
    }

    public static CPrimitiveVariable getStatusVariable(CBlock function) {
        return (CPrimitiveVariable) function.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(),
                "Rte_Status", IRteErrorCodes.RTE_E_OK);
    }
}
