/*
 * Produces the C code for a synchronous client-server call API on the client side. When the call
 * is elided as a direct mapping to a connected server, getElidedMapping turns the API into a macro
 * for the server runnable: either its bare function name, or a call with activation reason,
 * port-defined values and client arguments in provider order. Otherwise
 * generateCFunctionImplementation builds a function body that returns RTE_E_UNCONNECTED when
 * nothing is connected, or else picks the wrapper, inter-ECU, inter-partition or intra-partition
 * path inside a partition-active check. getExternalArguments and getInternalArguments store the
 * transformer error argument in m_transformerError, which the generation methods later read.
 */
package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.ArgumentRteExecutableActivationReason;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.APIDefinedByType;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.SynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractStdTransformer;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.events.SynchronousServerFinishedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rte_Call API function.
 */
public class CallSynchronousAPIFunction extends
        AbstractCallAPIFunction
        implements IDirectCallable {

    public CallSynchronousAPIFunction(AtomicSoftwareComponentInstance swci, String name, ROperationInstance opi) {
        super(swci, name, opi);
    }

    /**
     * Returns null when no macro mapping applies, and otherwise the expression the API macro
     * expands to.
     */
    @Override
    protected ICValue getElidedMapping(boolean usePtr2Array, Arguments arguments) {

        // A null result means no direct macro mapping; that is the case for a non-elided API and
        // for the pointer-to-array variant.
        if (!isElided() || usePtr2Array) {
            return null;
        }

        ROperationInstance roi = getOperationInstance();
        if (!isForceUnconnected() && roi.isConnected()) {

            RunnableInstance serverRunnable = getOperationInstance().getConnectedOperationInstance()
                    .getDirectCallExecutableInstance();
            // For a name-only mapping the macro is a const local variable named after the internal
            // function, typed as a pointer to the server prototype, not a call.
            if (roi.isMacroToFunctionNameOnlyMapping()) {
                return serverRunnable.getFunctionPrototype().getPointerDataType()
                        .createCVariable(getInternalFunctionPrototype().getName(), EnumSet.of(CVariable.Options.CONST),
                                CScope.LOCAL);
            }

            ICValue retValue = getFunctionCall(arguments, serverRunnable);
            // Without application errors the server returns void (see getReturnType), so a comma
            // expression gives the macro the value RTE_E_OK.
            if (!hasApplErrors()) {
                retValue = retValue.comma(IRteErrorCodes.RTE_E_OK);
            }
            return retValue;
        }
        // Reached for an elided API whose operation is unconnected or forced unconnected; the
        // macro then yields the RTE_E_UNCONNECTED constant.
        return IRteErrorCodes.RTE_E_UNCONNECTED;
    }

    /**
     * Builds the server call arguments in this order: the activation reason if the provided
     * operation has one, then port-defined argument values, then the client arguments in provider
     * order.
     */
    private ICValue getFunctionCall(Arguments arguments, RunnableInstance serverRunnable) {
        POperationInstance poi = getOperationInstance().getConnectedOperationInstance();
        List<ICValue> argumentValues = new ArrayList<ICValue>();
        // Port defined argument values of the server
        for (PortArgumentValue pav : poi.getPortInstance().getPortArgumentValues()) {
            argumentValues.add(pav);
        }
        // The activation reason value is put in front of the port-defined values, matching the
        // server runnable prototype.
        if (poi.getExecutableActivationReason() != null) {
            argumentValues.add(0, poi.getExecutableActivationReason().getValue());
        }
        // Example: if the provided operation declares (x, y) and the client arguments come in as
        // (y', x'), with x' connected to x and y' to y, sortArguments yields x', y'.
        argumentValues.addAll(sortArguments(arguments));
        return serverRunnable.getFunctionPrototype().call(argumentValues);
    }

    /**
     * A connected operation is elided only for DIRECT_MAPPING, whatever the base class would
     * decide; every other case defers to it.
     */
    @Override
    protected boolean isElided() {
        if (!isForceUnconnected() && getOperationInstance().isConnected()) {
            return DirectCallType.DIRECT_MAPPING.equals(getOperationInstance().getDirectCall());
        }
        return super.isElided();
    }

    /**
     * An elided, connected call is defined by the server side: NVM when the server port belongs to
     * an NV component, APPLICATION otherwise; all other calls are RTE-defined.
     */
    @Override
    public APIDefinedByType getDefinedBy() {
        if (isElided() && !isForceUnconnected() && getOperationInstance().isConnected()) {
            if (getOperationInstance().getConnectedOperationInstance().getPortInstance()
                    .getParent() instanceof NvSoftwareComponentInstance) {
                return APIDefinedByType.NVM;
            } else {
                return APIDefinedByType.APPLICATION;
            }
        }
        return APIDefinedByType.RTE;
    }

    /**
     * For an elided, connected call the API name is the server runnable's entry point, so the
     * client calls the server function directly.
     */
    @Override
    protected String getInternalFunctionName() {
        if (isElided() && !isForceUnconnected() && getOperationInstance().isConnected()) {
            return getOperationInstance().getConnectedOperationInstance()
                    .getDirectCallExecutableInstance().getEntryPoint();
        } else {
            return super.getInternalFunctionName();
        }
    }

    /**
     * An elided, connected call takes the server's return type: Std_ReturnType when application
     * errors exist, else void.
     */
    @Override
    protected AbstractImplementationDataType getReturnType(boolean usePtr2Array) {
        if (isElided() && !isForceUnconnected() && getOperationInstance().isConnected()) {
            if (hasApplErrors()) {
                return ImplementationDataTypes.getInstance().getStdReturnType();
            }
            return VoidImplementationDataType.VOID;
        }
        // The base type is always looked up with false here, whatever usePtr2Array was passed in.
        return super.getReturnType(false);
    }

    /**
     * True only for an elided, connected operation with a name-only mapping; an elided connected
     * call that maps arguments gets false, and non-elided calls defer to the base class.
     */
    @Override
    protected boolean directMacroToFunctionMapping() {
        ROperationInstance roi = getOperationInstance();
        if (isElided() && !isForceUnconnected() && roi.isConnected()) {
            if (roi.isMacroToFunctionNameOnlyMapping()) {
                return true;
            }
            return false;
        }
        return super.directMacroToFunctionMapping();
    }

    /**
     * Timeout alarms are allocated only when there is no direct call and the timeout is positive.
     * Each synchronous client whose server-finished event has a task gets a blocking timeout alarm
     * from that task.
     */
    @Override
    public void allocateOsObjects() {
        DirectCallType dc = getOperationInstance().getDirectCall();
        if (dc.equals(DirectCallType.NONE)) {
            if (getOperationInstance().getTimeout() > 0) {
                for (AbstractClient client : getOperationInstance().getClients()) {
                    if (client instanceof SynchronousClient) {
                        SynchronousServerFinishedEventInstance ssfe =
                                ((SynchronousClient) client).getSyncServerFinishedEventInstance();
                        if (ssfe != null && ssfe.getOneOsTask() != null) {
                            OsAlarm alarm = ssfe.getOneOsTask().allocateBlockingTimeoutAlarm();
                            client.allocateTimeOutAlarm(alarm);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the C variables of the arguments in the sequence produced by sort.
     */
    private List<CVariable> sortArguments(Arguments unorderedArguments) {
        Arguments orderedArgs = sort(unorderedArguments);

        ArrayList<CVariable> result = new ArrayList<CVariable>(orderedArgs.size());
        for (Argument orderedArg : orderedArgs.values()) {
            result.add(orderedArg.getCVariable());
        }

        return result;
    }

    /**
     * Without a connected provided operation the input object itself is returned unchanged.
     */
    private Arguments sort(Arguments unorderedArguments) {
        ROperationInstance roi = getOperationInstance();
        Arguments orderedArguments = unorderedArguments;
        if (roi.getConnectedOperationInstance() != null) {
            // Order RPort arguments as in POperation
            orderedArguments = new Arguments();
            // Iterates the provider's arguments and looks up each one's connected client argument
            // by name, so the result follows provider order and holds only the client arguments
            // connected to a provider argument.
            for (PArgumentInstance pArgument : roi.getConnectedOperationInstance().getArguments()) {
                RArgumentInstance rArgument = pArgument.getConnectedRArgumentInstanceOfROperationInstance(roi);
                orderedArguments.add(unorderedArguments.get(rArgument.getName()));
            }
        }

        return orderedArguments;
    }

    /**
     * True when the operation declares at least one application error.
     */
    private boolean hasApplErrors() {
        return getOperationInstance().getApplicationErrors().size() != 0;
    }

    /**
     * Builds the signature seen by the caller: the instance handle "inst" first when multiple
     * instantiation is supported, then the client arguments in client order, then any transformer
     * error argument.
     */
    @Override
    protected Arguments getExternalArguments() {
        Arguments externalArguments = new Arguments();

        if (isSupportsMultipleInstantiation()) {
            externalArguments.add(new Argument(getInstanceHandleType(), "inst", ArgumentDirectionType.IN));
        }

        for (RArgumentInstance argument : getOperationInstance().getArguments()) {
            externalArguments.add(new Argument(argument, argument.getDirection()));
        }

        // The transformer error argument that XfrmUtils adds, if any, is kept in the field for
        // later use by the body generators.
        m_transformerError = XfrmUtils.addTransformerErrorArgument(externalArguments, getPortInstance());

        return externalArguments;
    }

    /**
     * Builds the argument list of the implementing function; it can differ from the external list
     * when the call is application-defined.
     */
    @Override
    public Arguments getInternalArguments() {
        Arguments arguments = new Arguments();

        // APPLICATION is only returned for an elided, connected call, so the connected provided
        // operation read below is present.
        if (APIDefinedByType.APPLICATION.equals(getDefinedBy())) {
            // Add direct call executable activation reason argument, if exists
            POperationInstance poi = getOperationInstance().getConnectedOperationInstance();
            // The activation reason argument is added only when the provided operation has one and
            // its direct-call runnable defines a data type for it; this puts it first, in the same
            // position getFunctionCall uses.
            if ((poi.getExecutableActivationReason() != null) && (poi.getDirectCallExecutableInstance() != null)
                    && (poi.getDirectCallExecutableInstance().getActivationReasonDataType() != null)) {
                arguments.add(new ArgumentRteExecutableActivationReason(poi.getDirectCallExecutableInstance()
                        .getActivationReasonDataType()));
            }

            arguments.putAll(getPDArguments());
        }

        Arguments clientArgs = new Arguments();
        for (RArgumentInstance argument : getOperationInstance().getArguments()) {
            clientArgs.add(new Argument(argument, argument.getDirection()));
        }
        // Only direct mapping needs provider order, because then the client arguments are passed
        // straight to the server function.
        if (getOperationInstance().getDirectCall() == DirectCallType.DIRECT_MAPPING) {
            // This is a direct mapping. Sort the arguments based on the provider's arguments order.
            clientArgs = sort(clientArgs);
        }
        arguments.putAll(clientArgs);

        // Overwrites the field set by getExternalArguments with the argument added to this list.
        m_transformerError = XfrmUtils.addTransformerErrorArgument(arguments, getPortInstance());
        return arguments;
    }

    /**
     * Emits a direct call of the server executable for the WRAPPER case.
     */
    private void generateCallSynchronousWrapperIntraPartition(IfBlock statements) {
        XfrmErrorVariable transformerErrorArgForDirectCall = null;
        // A transformer error is passed to the server only when the server port requests
        // transformer errors. The API's own argument is used when present, otherwise an error
        // variable obtained from the block.
        if (getOperationInstance().getConnectedOperationInstance().getPortInstance().isGetTransformerErrors()) {
            transformerErrorArgForDirectCall =
                    m_transformerError != null ? m_transformerError : XfrmUtils.getErrorVariable(statements);
        }

        getOperationInstance().generateServerExecutableCallDirect(statements, transformerErrorArgForDirectCall);
    }

    /**
     * Generates the inter-ECU path. It serializes the request, clears events and sends the call
     * signal. It then arms the timeout, waits for the server, reads the result, increments the
     * sequence counter and finally resets the client data pointer to null.
     */
    private void generateCallSynchronousInterEcu(CStatements statements) {
        // get int buf and len
        IfBlock sendAndWaitBlock = generateInterEcuTransformation(statements, false);

        SendSignal callSig = getOperationInstance().getCallSignal();

        AbstractStdTransformer lastTransformer = getOperationInstance().getLastCallSigTransformer();

        // The rest of the send is generated only when serialization did not end in a hard
        // transformer error.
        IfBlock serializationOkBlock =
                sendAndWaitBlock.ifBlock(getStatusVariable().isNotEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));

        getOperationInstance().clearEvents(serializationOkBlock);
        serializationOkBlock.appendln();

        CStatements messageSentBlock = null;
        // If the last transformer is not on the COM partition, the request reaches COM through IP
        // channels. Only channels whose source operations include this one are used.
        if (!lastTransformer.isOnComPartition(callSig)) {
            //call com on other partition via ip
            for (VariableDataIPChannel ipChannel : callSig.getMappedIPChannels()) {
                if (ipChannel.getSrcROIs().contains(getOperationInstance())) {
                    // The serialized buffer and its length are passed as fixed values of the IP
                    // send.
                    messageSentBlock = ipChannel.generateIPSendWriteAndSendSigs(this, // parentFunction
                            serializationOkBlock, // statements
                            null, // returnStatus
                            null, // additionalSignalArguments
                            new ICValue[] { // ipFixValues
                                    lastTransformer.getBufferVar(sendAndWaitBlock),
                                    lastTransformer.getBufferLengthVar(sendAndWaitBlock) });
                    // The client id is written inside the block where the message was sent, so it
                    // is emitted only on the success path.
                    ipChannel.getClientIdChannel().generateIPSendWrite(this, // parentFunction
                            messageSentBlock, // statements
                            null, // ipValues
                            new ICValue[] { getClientInstanceVariable().getClientId() }); // fixArguments
                }
            }
        } else {
            IfBlock messageNotSentBlock =
                    ExternalSendGenerator.generateSendSignal(serializationOkBlock, callSig, //
                            lastTransformer.getBufferVar(sendAndWaitBlock),
                            lastTransformer.getBufferLengthVar(sendAndWaitBlock), //
                            getStatusVariable(), null, null);
            // generateSendSignal returns the block for a failed send, so its else branch is where
            // the message was sent.
            messageSentBlock = messageNotSentBlock.getOrCreateElseBlock();
        }

        // If no IP channel matched, messageSentBlock stays null and no wait, reception or counter
        // update is generated.
        if (messageSentBlock != null) {
            getOperationInstance().setupTimeoutAlarm(messageSentBlock, getClientInstanceVariable());

            // The server-finished block runs once the wait point signals completion of the CALL.
            CBlock serverFinishedBlock =
                    getOperationInstance().setupWaitPoint(messageSentBlock, true, AbstractClient.CSApiFunction.CALL);
            
            if (lastTransformer.isOnComPartition(callSig)) {
                generateResultReceptionIntraPartition(serverFinishedBlock);
            } else {
                generateResultReceptionInterPartition(serverFinishedBlock);
            }
            
            // The sequence counter is incremented after the wait, in the sent branch only.
            messageSentBlock.appendsn(getOperationInstance().getSequenceCounter().increment());
            // The client data pointer is cleared in the outer block, so this also runs when
            // serialization failed.
            sendAndWaitBlock.appendsn(getOperationInstance().getClientDataStructurePointer().assignValue(CNullPtrDefine.INSTANCE));
        }
    }

    /**
     * Reads the result from the client request buffer when COM is on this partition.
     */
    private void generateResultReceptionIntraPartition(CBlock serverFinishedBlock) {
        getOperationInstance().generateReadArgumentsFromClientRequestBufferIntraPartition(serverFinishedBlock);

        // no error so far -> take over the status from the request buffer
        IfBlock noSoftErrorBlock = serverFinishedBlock.ifBlock(getStatusVariable().isEqualTo(IRteErrorCodes.RTE_E_OK));
        // The buffered server status is copied only while the status is still RTE_E_OK, so an
        // earlier error is kept.
        noSoftErrorBlock.appendsn(getStatusVariable().assignValue(
                getClientInstanceVariable().getRequestBuffer().getStatus()));

        if (m_transformerError != null) {
            noSoftErrorBlock.appendsn(m_transformerError.assignValue(getClientInstanceVariable()
                    .getRequestBuffer().getTransformerError()));
        }
        serverFinishedBlock.appendsn(getResultAvailableVariable().assignValue(CDefine.TRUE));

        // A positive timeout means an alarm was armed, so it is cancelled once the result has
        // arrived.
        if (getOperationInstance().getTimeout() > 0) {
            serverFinishedBlock.appendsn(OsAPI.CancelAlarm(getClientInstanceVariable().getTimeoutAlarm()));
        }
    }

    /**
     * Reads the result from the result IP channel when COM is on another partition.
     */
    private void generateResultReceptionInterPartition(CBlock serverFinishedBlock) {
        ROperationInstance roi = getOperationInstance();

        CVariable result = null;
        if (roi.isStatusRequired()) {
            result =
                    serverFinishedBlock.addLocalVariable(ImplementationDataTypes.getInstance()
                            .getStdReturnType(), "Rte_Result", null, null);
        }
        CVariable seqNo = getSequenceNoVariable(serverFinishedBlock);

        // LinkedHashMap keeps the mapping order of the output arguments, which is the order the
        // channel read expects.
        Map<RArgumentInstance, CVariable> tempArgs = new LinkedHashMap<RArgumentInstance, CVariable>();

        // create temp variables for transformer outputs
        for (RArgumentInstance arg : roi.getArgInstsOrderedByMappings(EnumSet.of(ArgumentDirectionType.INOUT,
                ArgumentDirectionType.OUT))) {
            CVariable var =
                    serverFinishedBlock.addLocalVariable(arg.getImplementationDataType(), "Rte_Ip_" + arg.getName(),
                            null, null);
            tempArgs.put(arg, var);
        }

        XfrmErrorVariable localXfrmError = XfrmUtils.getErrorVariable(serverFinishedBlock);

        // add result channel read signals
        List<CVariable> args = new LinkedList<CVariable>();
        args.add(seqNo);
        for (CVariable var : tempArgs.values()) {
            args.add(var);
        }
        if (roi.isStatusRequired()) {
            args.add(result);
        }
        args.add(localXfrmError);

        // The first client of the operation provides the result channel group.
        AbstractClient client = roi.getClients().iterator().next();
        client.getResultIPChannelGroup().generateIPReceiveRead(this, // parentFunction
                serverFinishedBlock, // statements
                null, // additionalSignalArguments
                args);

        // copy temporary outputs to INOUT/OUT argument pointers
        IfBlock seqNoMatches = serverFinishedBlock.ifBlock(seqNo.isEqualTo(roi.getSequenceCounter()));

        for (RArgumentInstance arg : tempArgs.keySet()) {
            seqNoMatches.appendsn(AbstractExplicitCSAPIFunction.getFunctionArgument(arg, function).getCVariable()
                    .assignValue(tempArgs.get(arg)));
        }

        // add if/else for transformer error
        IfBlock statusOkBlock = seqNoMatches.ifBlock(getStatusVariable().isEqualTo(IRteErrorCodes.RTE_E_OK));
        IfBlock softErrorBlock = statusOkBlock.ifBlock(localXfrmError.getErrorCode().isNotEqualTo(IStdErrorCodes.E_OK));
        softErrorBlock.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_SOFT_TRANSFORMER_ERROR));

        if (roi.isStatusRequired()) {
            // no xfrm error
            CBlock noSoftErrorBlock = softErrorBlock.elseBlock();
            noSoftErrorBlock.appendsn(getStatusVariable().assignValue(result));
        }

        // The transformer error is passed to the caller only while the status is still OK.
        if (m_transformerError != null) {
            statusOkBlock.appendsn(m_transformerError.assignValue(localXfrmError));
        }

        seqNoMatches.appendsn(getResultAvailableVariable().assignValue(CDefine.TRUE));

        if (getOperationInstance().getTimeout() > 0) {
            seqNoMatches.appendsn(OsAPI.CancelAlarm(getClientInstanceVariable().getTimeoutAlarm()));
        }
    }

    /**
     * Emits the body of the Rte_Call function. The transformer error assignment comes first so
     * that every path below runs after it.
     */
    @Override
    protected void generateCFunctionImplementation() {
        // Generate transformer error argument.
        XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);

        // Neither inter-ECU nor connected: all arguments are marked unused and the function just
        // returns RTE_E_UNCONNECTED.
        if (!getOperationInstance().isInterEcuCall() && !getOperationInstance().isCallConnected()) {
            function.addUnusedArguments(getInternalArguments());
            function.setReturn(IRteErrorCodes.RTE_E_UNCONNECTED);
        } else {
            IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(function, getPartition());

            ElseBlock partitionNotActiveBlock = partitionActiveBlock.elseBlock();
            // If the partition is not active, no call is made and the status becomes
            // RTE_E_TIMEOUT.
            partitionNotActiveBlock.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_TIMEOUT));

            if (DirectCallType.WRAPPER.equals(getOperationInstance().getDirectCall())) {
                generateCallSynchronousWrapperIntraPartition(partitionActiveBlock);
            } else {
                // Every non-wrapper path needs the client instance pointer, so it is set up before
                // the three-way choice.
                getOperationInstance().generateSetupClientInstancePointer(this, partitionActiveBlock,
                        AbstractClient.CSApiFunction.CALL);
                if (getOperationInstance().isInterEcuCall()) {
                    generateCallSynchronousInterEcu(partitionActiveBlock);
                } else if (getOperationInstance().isInterPartitionCallRequired()) {
                    getOperationInstance().generateCallSynchronousInterPartition(this, partitionActiveBlock);
                } else {
                    getOperationInstance().generateCallSynchronousIntraPartition(partitionActiveBlock);
                }
            }
            // Every generated path sets the status variable, which becomes the return value.
            function.setReturn(getStatusVariable());
        }
    }

    /**
     * True only for a non-elided call whose connected server port belongs to an NV component.
     */
    public boolean needsNvmHeader() {
        if (!isElided() && !isForceUnconnected() && getOperationInstance().getConnectedOperationInstance() != null) {
            if (getOperationInstance().getConnectedOperationInstance().getPortInstance()
                    .getParent() instanceof NvSoftwareComponentInstance) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the server's direct-call runnable wrapped by GeneralHelpers.nullSafeSingleton,
     * passing null when no provided operation is connected.
     */
    @Override
    public Set<? extends AbstractExecutableInstance> getDirectCalledExecutables() {
        RunnableInstance serverRunnable = null;
        if (getOperationInstance().getConnectedOperationInstance() != null) {
            serverRunnable = getOperationInstance().getConnectedOperationInstance().getDirectCallExecutableInstance();
        }
        return GeneralHelpers.nullSafeSingleton(serverRunnable);
    }

}
