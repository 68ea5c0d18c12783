package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.TransformerChain;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.com.svcneeds.ComSignal;
import eb.tresos.svclib.api.event.SingleValue;

/**
 * This class implements the signal reception call-back. The actual implementation is delegated to an
 * {@code AbstractSignalReceptionCallbackImpl}.
 */
public class SignalReceptionCallback extends AbstractReceiveSignalCallback {

    /**
     * All code generation except the shared helpers below is delegated to this object, which is
     * linked back to this callback in the constructor.
     */
    private final AbstractSignalReceptionCallbackImpl callbackImplementation;

    public SignalReceptionCallback(final Partition pPartition,
                                   final ReceiveSignal pReceiveSignal,
                                   final ComSignal.SignalEntry pSvcAsEntry,
                                   final AbstractSignalReceptionCallbackImpl pCallBackImplementation) {

        // Named "Rte_COMCbk_" plus the signal name; the communication service calls it through the
        // notification registered below.
        super(pPartition, "Rte_COMCbk_" + pReceiveSignal.getName(), pReceiveSignal);

        /*
         * Register at the communication service
         */
        pSvcAsEntry.setNotification(new SingleValue(this.getName()));

        /*
         * Delegate the actual implementation
         */
        this.callbackImplementation = pCallBackImplementation;
        // The back reference must be set before generation starts, since the implementation calls
        // the helpers of this callback.
        this.callbackImplementation.setCallback(this);
    }

    /**
     * Constructor using an explicitly given function prototype instead of registering at the communication service.
     */
    public SignalReceptionCallback(final Partition pPartition,
                                   final ReceiveSignal pReceiveSignal,
                                   final CFunctionPrototype<?> pCFunctionPrototype,
                                   final AbstractSignalReceptionCallbackImpl pCallBackImplementation) {

        // This variant registers nothing with the communication service, so the caller is
        // responsible for getting the prototype invoked.
        super(pPartition, pReceiveSignal, pCFunctionPrototype);

        /*
         * Delegate the actual implementation
         */
        this.callbackImplementation = pCallBackImplementation;
        this.callbackImplementation.setCallback(this);
    }

    @Override
    protected void generateCFunctionImplementation() {

        // The partition-active block is created fresh for each generation and passed to the
        // implementation as the outermost scope.
        this.callbackImplementation.generateCallbackImplementation(new RtePartitionIfActiveBlock(this, getPartition()));
    }

    /**
     * First part of the callback: receives the signal and checks the result.
     */
    protected IfBlock generateReceiveSignalBlock(final IfBlock partitionActiveBlock,
                                                 final CVariable internalBuffer,
                                                 final ICPrimitive rawDataLength) {

        // Everything generated in the returned block runs only when the signal was received with
        // E_OK; callers attach their error handling as its else branch.
        final ReceiveSignal rSignal = getReceiveSignal();

        /*
         * Receive the signal into the internal buffer and continue only on E_OK
         */
        final IfBlock receiveSignalBlock = partitionActiveBlock.ifBlock(rSignal.generateCall(internalBuffer, rawDataLength).isEqualTo(IStdErrorCodes.E_OK));

        /*
         * Generate the COM signal hook
         */
        rSignal.generateComHookSignal(receiveSignalBlock, internalBuffer);

        return receiveSignalBlock;
    }

    /*
     * Template method implementation
     */
    @Override
    public ICVoid getFunctionHookStart() {

        // The hook name uses the "Rte_ComHookRx_" prefix and signal name, unlike the "Rte_COMCbk_"
        // name of the callback itself.
        return CFunctionPrototype.Builder.create("Rte_ComHookRx_" + getReceiveSignal().getName())
                .setType(CFunctionPrototype.FunctionType.HOOK)
                .build()
                .call();
    }

    @Override
    public int getDetServiceId() {

        // Fixed service id reported with development errors raised by this callback.
        return 159;
    }

    /**
     * Helper function used to generate internal buffer for either raw data reception or signal reception. The used internal buffer
     * depends on whether data transformation chain is configured or not.
     *
     * @param context the current statements context to add required initializations
     * @return a pair consisting of buffer and the parameter for the rawDataLength
     */
    protected Pair<CVariable,ICPrimitive> generateInternalBuffer(final CStatements context) {

        // With a transformer chain both variables are set; without one, rawDataLength stays null
        // in the returned pair.
        CVariable internalBuffer       = null;
        CPrimitiveVariable rawDataLength = null;

        final TransformerChain chain = getReceiveSignal().getTransformerChain();

        if (chain != null) {

            final ArrayImplementationDataType rawDataType = getReceiveSignal().getRawDataTypeLargest();
            // The length variable starts at the size of the largest raw data type, so the buffer
            // can hold every possible serialized form.
            rawDataLength = (CPrimitiveVariable) addLocalVariable(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(),
                              "Rte_InternalBufferLength",
                              CPrimitiveValue.unsignedValue(rawDataType.getSizeOf()));

            /*
             * Internal buffer for the raw data, without initial value
             */
            internalBuffer = addLocalVariable(rawDataType, "Rte_InternalBuffer", null, null);

        } else {

            // Without a transformer chain the buffer type follows the data element type, which may
            // be the inter-ECU channel type (see getDataElementDataType).
            final AbstractImplementationDataType internalBufferType = getReceiveSignal().getBufferType(this.getDataElementDataType().getFirst());
            internalBuffer = addLocalVariable(internalBufferType, "Rte_InternalBuffer", null);
            internalBuffer.setApplDataType(this.getDataElementDataType().getLast());

            /*
             * Additionally initialize the size indicator (if any) with the size of the payload
             */
            CVariable.generateAssignValueNullSafe(context, (CPrimitiveVariable) internalBuffer.getSizeIndicator(null), internalBuffer.getPayload().getSizeOfExpression());
        }
        // A raw Pair is built here, so its element types are not checked by the compiler.
        return new Pair(internalBuffer, rawDataLength);
    }

    /**
     * Returns the implementation and application data type of the received data element.
     */
    public Pair<AbstractImplementationDataType, AbstractApplicationDataType> getDataElementDataType() {

        // Both values stay null when no variable data instance is mapped and no IPC channel
        // exists.
        AbstractImplementationDataType idt = null;
        AbstractApplicationDataType adt    = null;

        /*
         * Take the data types of the last mapped data element
         */
        for (RVariableDataInstance de : getReceiveSignal().getVariableDataInstances()) {

            // The loop overwrites on every pass, so only the last instance in iteration order
            // counts.
            idt = de.getImplementationDataType();
            adt = de.getApplicationDataType();
        }

        // A mapped IPC channel overrides the implementation type, while the application type still
        // comes from the last data instance.
        if (getReceiveSignal().getMappedIPChannels().size() > 0) {

            /*
             * For inter-ECU communication we use the data type of the inter-ECU IPC channel.
             */
            idt = getReceiveSignal().getMappedIPChannels().iterator().next().getImplementationDataType();
        }

        return new Pair<AbstractImplementationDataType, AbstractApplicationDataType>(idt, adt);
    }

    /**
     * Generates the C code required for raw data reception by receiving the signal into the given buffer.
     *
     * @param unusedParameter is not used by this implementation.
     */
    protected IfBlock generateCSRawDataReception(final CArray rImplementationBuffer,
                                               final CPrimitiveVariable bufferLength,
                                               final IfBlock partitionActiveBlock,
                                               final CPrimitiveVariable unusedParameter) {

        // The fourth parameter is ignored; raw reception here is just the ordinary receive step
        // using the length variable.
        return this.generateReceiveSignalBlock(partitionActiveBlock, rImplementationBuffer, bufferLength);
    }

    /**
     * Generates the error handling in case of a not ok response of the raw data reception.
     */
    protected void generateCSRawDataReceptionNotOk(IfBlock rawDataReceptionOk,
                                                   final boolean hasInterPartitionClient) {

        // The else branch covers every receive result other than E_OK, and each one is reported as
        // RTE_E_COM_STOPPED.
        final ElseBlock rawDataReceptionNotOk = rawDataReceptionOk.elseBlock();

        /*
         * Update the status variable
         */
        rawDataReceptionNotOk.appendsn(this.callbackImplementation.getStatusVariable()
                .assignValue(IRteErrorCodes.RTE_E_COM_STOPPED));

        /*
         * Set the transformer error to RTE_E_COM_STOPPED
         */
        if (hasInterPartitionClient) {

            // The transformer error is written only when an inter-partition client exists to read
            // it.
            final XfrmErrorVariable localXfrmError = XfrmUtils.getErrorVariable(this);
            rawDataReceptionNotOk.appendsn(localXfrmError.getErrorCode().assignValue(IRteErrorCodes.RTE_E_COM_STOPPED));
        }
    }
}
