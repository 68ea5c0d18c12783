/*
 * Models the client side of a client-server operation on a component's required port and decides
 * how generated C code reaches the connected server. The constructor creates one client argument
 * per operation argument. getDirectCallType runs a chain of checks to choose no call, a generated
 * wrapper or a direct mapping, and generateServerExecutableCallDirect emits the statements for a
 * direct server call. For calls to another ECU, mapSignals fills the call and result signals and
 * their serializer and deserializer. Until then isInterEcuCall is false, the signal getters return
 * null and getLastCallSigTransformer cannot be used.
 */
package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.ServerArgumentImplPolicyType;
import lorlara.tresos.rte2.model.api.clientserver.argument.AbstractArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.call.AbstractCallAPIFunction;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractStdTransformer;
import lorlara.tresos.rte2.model.com.transformers.CSDeserializer;
import lorlara.tresos.rte2.model.com.transformers.CSSerializer;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IArgumentDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class ROperationInstance extends AbstractROperationInstance<SwcRPortInstance, POperationInstance, AbstractCallAPIFunction> {
    /**
     * constructor.
     *
     * @param rPortInstance
     *            r Port
     * @param clientServerOperation
     *            operation
     * @throws OperationStatusException
     *             on operation status exception
     */
    public ROperationInstance(SwcRPortInstance rPortInstance,
            IClientServerOperation clientServerOperation) throws OperationStatusException {
        super(rPortInstance, clientServerOperation);

        /* generate Arguments */
        for (final IArgumentDataPrototype arg : clientServerOperation.getArguments().values()) {
            m_arguments.add(new RArgumentInstance(this, arg,
                    AbstractSwcBswInstance.DataTypePair.processDataType(arg.getType(), rPortInstance
                            .getParent())));
        }
    }

    /**
     * Serialized by JAXB as a reference to the signal's ID rather than as a nested element; null
     * until mapSignals runs.
     */
    @XmlElement(name = "callSignalRef")
    @XmlIDREF
    private SendSignal m_callSignal = null;
    /**
     * Built from the call signal's transformer chain in mapSignals; it stays null for calls that
     * stay on this ECU.
     */
    private CSSerializer m_callSignalSerializer = null;

    @XmlElement(name = "resultSignalRef")
    @XmlIDREF
    private ReceiveSignal m_resultSignal = null;
    /**
     * Created from the inverse transformer chain of the result signal in mapSignals.
     */
    private CSDeserializer m_resultSignalDeserializer = null;

    /**
     * Has no default; it holds a value only after setInterEcuClientId stores the id as an unsigned
     * C literal.
     */
    private CPrimitiveValue m_interEcuClientId;

    private CPrimitiveVariable m_requestSequenceNumber;

    @Override
    protected DirectCallType getDirectCallType() {
        // NONE is returned when there is no connected server or it has no direct-call executable.
        // Every later check that fires returns WRAPPER, so DIRECT_MAPPING is reached only when all
        // of them pass.
        POperationInstance poi = getConnectedOperationInstance();
        if (poi == null) {
            return DirectCallType.NONE;
        }
        if (poi.getDirectCallExecutableInstance() == null) {
            return DirectCallType.NONE;
        }

        final AbstractSoftwareComponentInstance<?> clientSwci = getPortInstance().getParent();
        final EcuCDataModelAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();

        // A transformer-error request on either the client or the server port forces a wrapper.
        if (getPortInstance().isGetTransformerErrors() || poi.getPortInstance().isGetTransformerErrors()) {
            return DirectCallType.WRAPPER;
        }

        if (!ecucAccessor.rte.isFunctionElision()) {
            return DirectCallType.WRAPPER;
        }

        if (ecucAccessor.rte.isDetUsageEnabled()) {
            return DirectCallType.WRAPPER;
        }

        if (clientSwci.isSupportsMultipleInstantiation()) {
            return DirectCallType.WRAPPER;
        }

        if (clientSwci.isObjectCode()) {
            return DirectCallType.WRAPPER;
        }

        // Any client runnable that has a mapped executable instance forces a wrapper.
        for (final AbstractClient client : getClients()) {
            for (final AbstractExecutableInstance clientRunnable : client.getExecutableInstances()) {
                if (clientRunnable.getMappedExecutableInstance() != null) {
                    return DirectCallType.WRAPPER;
                }
            }
        }

        if (poi.getPortInstance().getParent().isSupportsMultipleInstantiation()) {
            return DirectCallType.WRAPPER;
        }

        // A wrapper is chosen when the start or the return trace hook of the call API is in the
        // enabled set; when there is no call API function this check is skipped.
        final Set<String> enabledTraceHooks = ecucAccessor.rte.getVfbTraceFunctions();
        final AbstractCallAPIFunction apiFunc = getCallAPIFunction();
        if (apiFunc != null && (enabledTraceHooks.contains(apiFunc.getTraceHookStartName())
                || enabledTraceHooks.contains(apiFunc.getTraceHookReturnName()))) {
            return DirectCallType.WRAPPER;
        }

        if (getPortInstance().isIndirectAPI()) {
            return DirectCallType.WRAPPER;
        }

        // Taking the API's address forces a wrapper unless the API maps only to the server
        // function name.
        if (getPortInstance().isEnableTakeAddress() && !isMacroToFunctionNameOnlyMapping()) {
            return DirectCallType.WRAPPER;
        }

        // A single server argument with the POINTER_TO_VOID policy is enough to require a wrapper.
        for (final PArgumentInstance arg : poi.getArguments()) {
            if (ServerArgumentImplPolicyType.POINTER_TO_VOID.equals(arg.getServerArgImplPolicy())) {
                return DirectCallType.WRAPPER;
            }
        }

        return DirectCallType.DIRECT_MAPPING;
    }

    /**
     * check whether the api can directly be mapped to the server executable's function name.
     *
     * @return true if no code must/needs to be generated
     */
    public boolean isMacroToFunctionNameOnlyMapping() {
        // All three conditions must hold. Example: one application error, no port argument values
        // on the server port and matching argument order gives true; with zero application errors
        // the result is false. It reads the connected operation without a null check, so the
        // server must be connected; getDirectCallType checks this before it gets here.
        return getApplicationErrors().size() > 0
                && getConnectedOperationInstance().getPortInstance().getPortArgumentValues().size() == 0
                && !requiresArgumentReordering();
    }

    /**
     * @return true, if API arguments must be reordered (like in java unsorted set and iterator must follow the order!).
     */
    private boolean requiresArgumentReordering() {
        // Walks the server arguments in order and advances the client iterator in step, comparing
        // by identity. Example: server order (a, b) against client order (b, a) fails at the first
        // pair and returns true. next is called once per server argument, so the client needs at
        // least as many arguments as the server.
        POperationInstance poi = getConnectedOperationInstance();
        if (poi != null) {
            Iterator<RArgumentInstance> rArgIter = getArguments().iterator();
            for (PArgumentInstance pArg : poi.getArguments()) {
                if (pArg.getConnectedRArgumentInstanceOfROperationInstance(this) != rArgIter.next()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param statements
     *            where the generated statements needs to be added
     * @param transformerErrorArgForDirectCall
     *            must be not-null if the argument is present
     */
    public void generateServerExecutableCallDirect(final CBlock statements, final XfrmErrorVariable transformerErrorArgForDirectCall) {
        final POperationInstance poi = getConnectedOperationInstance();
        final List<ICValue> argumentList = new ArrayList<ICValue>();
        // Port argument values come first in the argument list, ahead of the operation arguments.
        for (final PortArgumentValue value : poi.getPortInstance()
                .getPortArgumentValues()) {
            GeneralHelpers.nullSafeAdd(argumentList, value);
        }

        // The arguments follow the server's parameter order, so the call is right even when the
        // client API declares them in another order; each value is the client function argument
        // connected to that server argument.
        for (final PArgumentInstance serverArgument : poi.getArguments()) {
            final Argument sourceArgument = AbstractExplicitCSAPIFunction.getFunctionArgument(serverArgument
                    .getConnectedRArgumentInstanceOfROperationInstance(this), statements.getFunctionBlock());
            GeneralHelpers.nullSafeAdd(argumentList, sourceArgument.getCVariable());
        }

        // The transformer error argument is appended last, and only when the caller supplies it.
        if (transformerErrorArgForDirectCall != null) {
            argumentList.add(transformerErrorArgForDirectCall);
        }
        /* statement appended after the server call to reset the illegal invocation state */
        final CStatements detIllegalInvocationResetStmt = DetHelpers.generateIllegalInvocationPushDirectServer(statements, this);
        CVariable returnVariable = null;
        // A local Rte_Status variable captures the server's return only when the server needs a
        // status; otherwise null is passed.
        if (poi.isStatusRequired()) {
            returnVariable = ImplementationDataTypes.getInstance().getStdReturnType()
                    .createCVariable("Rte_Status", null, CScope.LOCAL);
        }
        poi.getDirectCallExecutableInstance().generateServerExecutableCall(statements, poi
                .getDirectCallEventMapping(), returnVariable, argumentList, poi
                .getExecutableActivationReason());
        statements.appendsn(detIllegalInvocationResetStmt);
    }

    public CSSerializer getCallSignalSerializer() {
        return m_callSignalSerializer;
    }

    public CSDeserializer getResultSignalDeserializer() {
        return m_resultSignalDeserializer;
    }

    @Override
    public void mapSignals(SignalContainer comCallSignal, SignalContainer comReceiveSignal) {
        // The partition hands back a send signal that may be shared, and addROI registers this
        // client on it; getNumberOfClients counts those registrations for inter-ECU calls.
        m_callSignal = comCallSignal.getPartition().addOrGetSendSignal(comCallSignal);
        m_callSignal.setTransformerChain(comCallSignal.getTransformerChain());
        m_callSignal.addROI(this);
        m_callSignalSerializer = comCallSignal.getTransformerChain().createChainedTransformers(this, m_callSignal);
        // The COM-facing end of the serializer chain is told which send signal it feeds.
        m_callSignalSerializer.getComInterfacingTransformer().addSendSignal(m_callSignal);

        final ReceiveSignal resultSignal = comReceiveSignal.getPartition().addOrGetReceiveSignal(comReceiveSignal);
        m_resultSignal = resultSignal;
        m_resultSignal.setTransformerChain(comReceiveSignal.getTransformerChain());
        m_resultSignal.addROI(this);
        m_resultSignalDeserializer = comReceiveSignal.getTransformerChain().createChainedInvTransformers(this);
    }

    /**
     * @return the interEcuClientId
     */
    public CPrimitiveValue getInterEcuClientId() {
        return m_interEcuClientId;
    }

    /**
     * @param clientId
     *            the interEcuClientId to set
     */
    public void setInterEcuClientId(long clientId) {
        // The id is stored as an unsigned C value.
        m_interEcuClientId = CPrimitiveValue.unsignedValue(clientId);
    }

    public SendSignal getCallSignal() {
        return m_callSignal;
    }

    public AbstractStdTransformer getLastCallSigTransformer() {
        // Depends on mapSignals having created the serializer; before that the serializer is null.
        return getCallSignalSerializer().getComInterfacingTransformer();
    }

    public ReceiveSignal getResultSignal() {
        return m_resultSignal;
    }

    @Override
    public boolean isInterEcuCall() {
        // The result signal, set only by mapSignals, is what marks a call as going to another ECU.
        return getResultSignal() != null;
    }

    /**
     * @param seqCounter
     *            the sequence number variable used for inter ecu server calls
     */
    public void setSequenceCounter(CPrimitiveVariable seqCounter) {
        m_requestSequenceNumber = seqCounter;
    }

    /**
     * @return the sequence number variable used for inter ecu server calls
     */
    public CPrimitiveVariable getSequenceCounter() {
        return m_requestSequenceNumber;
    }

    @Override
    public Arguments getXfrmFunctionArguments() {
        final Arguments result = new Arguments();
        // IN and INOUT arguments, ordered by their mappings, all become IN parameters of the
        // serializing transformer function.
        for (AbstractArgumentInstance<?> arg : getArgInstsOrderedByMappings(EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT))) {
            result.add(new Argument(arg.getDataTypesOfOuterPort(), arg.getName(), ArgumentDirectionType.IN));
        }
        return result;
    }

    @Override
    public Arguments getXfrmInvFunctionArguments() {
        final Arguments result = new Arguments();
        // INOUT and OUT arguments become OUT parameters of the inverse transformer, in mapping
        // order.
        for (AbstractArgumentInstance<?> arg : getArgInstsOrderedByMappings(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT))) {
            result.add(new Argument(arg.getDataTypesOfOuterPort(), arg.getName(), ArgumentDirectionType.OUT));
        }
        return result;

    }

    /**
     * Returns an unmodifiable view of the call API's executables, or an empty set when there is no
     * call API function.
     */
    public Collection<? extends AbstractExecutableInstance> getProducerExecutables() {
        if (getCallAPIFunction() != null) {
            return Collections.unmodifiableSet(getCallAPIFunction().getExecutables());
        }
        return Collections.emptySet();
    }

    @Override
    public boolean isReturnValueArgForXfrmCallRequired(SendSignal sendSignal) {
        return false;
    }

    @Override
    public boolean isReturnValueArgForInvXfrmCallRequired() {
        /* in contrast to normal calls, inverse Xfrms also require the return value (std return or app error) */
        return isStatusRequired();
    }

    @Override
    public int getNumberOfClients() {
        if (isInterEcuCall()) {
            // For an inter-ECU call the count is the number of clients registered on the call
            // signal, which may include other operations that share it.
            return getCallSignal().getROIs().size();
        } else {
            return super.getNumberOfClients();
        }
    }

    /**
     * @return the responsible constant provider
     */
    @Override
    protected IConstantProvider getConstantProvider() {
        return RteConstantProvider.getInstance();
    }

    @Override
    protected StateIPChannel getPartitionStateIPChannel() {
        // The state channel comes from the server's partition, not the client's.
        return getServerPartition().getRtePartitionStateIPChannel();
    }

    @Override
    protected IfBlock getNewPartitionActiveBlock(CFunctionBlock function) {
        // The partition-active condition is generated for this operation's own partition.
        return new RtePartitionIfActiveBlock(function, getPartition());
    }

    /**
     * generates the assignments of the return value of the server executable.
     * @param statements to which the statements need to be appended
     * @param requestBuffer the buffer
     */
    @Override
    protected void generateServerReturnValueAssignment(CStatements statements, ClientRequestDataInstance requestBuffer) {
        // Forwards the status stored in the client request buffer to the overload below.
        generateServerReturnValueAssignment(statements, requestBuffer.getStatus());
    }

    /**
     * generates the assignments of the return value of the server executable.
     * @param statements to which the statements need to be appended
     * @param serverExeRetVal the return value of the server executable
     */
    @Override
    protected void generateServerReturnValueAssignment(CStatements statements, CVariable serverExeRetVal) {
        // Assigns the server's return value to the status variable of the function being
        // generated.
        statements.appendsn(getStatusVariable(statements.getFunctionBlock()).assignValue(serverExeRetVal));
    }

    @Override
    public Partition getComPartition() {
        // The communication partition is the result signal's partition; for a local call it is
        // null.
        return isInterEcuCall() ? getResultSignal().getPartition() : null;
    }

    /**
     * @return true if call and receive part are at the same partition
     */
    public boolean isOnComPartition() {
        // For a local call getComPartition is null, so this is true only when getPartition also
        // returns null.
        return getPartition() == getComPartition();
    }

    @Override
    protected EventType getRequiredEventType() {
        return EventType.RTE;
    }

    @Override
    public boolean isStatusRequired() {
        // An autonomous error reaction on the call signal makes a status required even when the
        // base class would not need one.
        return (getCallSignal() != null && getCallSignal().hasAutonomousErrorReaction()) || super.isStatusRequired();
    }
}
