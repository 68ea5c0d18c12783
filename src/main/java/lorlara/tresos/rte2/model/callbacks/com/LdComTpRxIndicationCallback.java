/*
 * Generates the LdCom TP RX indication C callback. It takes a NotifResultType Result and registers
 * its name as TpRxIndication on the signal container's service entry. No internal buffer or
 * receive-signal block is produced. The work is in generateCSRawDataReception, which calls
 * generateEcucCall to emit EcuC_TpRxIndication with the signal's shared control info. Only when
 * that call returns E_OK does the callback optionally read metadata, then copy CopiedDataSize
 * bytes from the shared callback buffer into the RTE buffer and set its length. The control info
 * and buffer are the same objects the start-of-reception callback fills through the signal's
 * LdComTpSendReceiveSignal.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CExternalVoidFunctionCall;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.ImplementationDataTypes.PduInfoType.PduInfoInstance;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signals.LdComReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.LdComTpReceiveSignal;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Reception callback implementation for TP handling of Arxml data type.
 *
 */
 //TODO Check if the same generator can be used.
public class LdComTpRxIndicationCallback
    extends SignalReceptionCallback
{
    /**
     * Concatenated with the signal name to form the generated C function name.
     */
    private static final String NAME_PREFIX = "Rte_LdComCbkTpRxIndication_";

    /**
     * Emitted verbatim as the called C function; its prototype is assembled in generateEcucCall.
     */
    private static final String ECUC_LIB_FUNC_NAME = "EcuC_TpRxIndication";
    /**
     * Names both this callback's argument and the matching EcuC argument; it is also the key for
     * looking the argument up when forwarding it.
     */
    private static final String ARG_NAME_RESULT = "Result";

    /**
     * Name of the local that receives the EcuC return code.
     */
    private static final String ECUC_RET_VAL_NAME = "EcuC_RetVal";
    /**
     * Name of the local that receives how many bytes EcuC copied; it is filled only through the
     * OUT argument.
     */
    private static final String ECUC_COPIED_DATA_SIZE_NAME = "EcuC_CopiedDataSize";


    public LdComTpRxIndicationCallback(Partition parent,
            LdComReceiveSignal receiveSignal,
            AbstractSignalReceptionCallbackImpl callbackImpl) {
        super(parent, receiveSignal, CFunctionPrototype.Builder
                .create(NAME_PREFIX+receiveSignal.getName(), VoidImplementationDataType.VOID)
                .setArguments(createArguments())
                .build(), callbackImpl);
        // Uses getName after super, so the registered name equals the prototype name built above.
        receiveSignal.getSignalContainer().getSvcAsEntry().setTpRxIndication(getName());
    }

    /**
     * A single IN argument carrying the transfer result passed to the callback.
     */
    private static Arguments createArguments() {
        return new Arguments(
                new Argument(ImplementationDataTypes.getInstance().getNotifResultType(),
                        ARG_NAME_RESULT, ArgumentDirectionType.IN));
    }


    /**
     * Returning null means no start hook call is generated.
     */
    @Override
    public CExternalVoidFunctionCall getFunctionHookStart() {
        // not implemented for Tp communication
        return null;
    }

    /**
     * Returns null instead of a pair: TP data is taken from the shared callback buffer in
     * generateCSRawDataReception rather than from a prepared internal buffer.
     */
    @Override
    protected Pair<CVariable, ICPrimitive> generateInternalBuffer(CStatements context)
    {
        return null;
    }


    /**
     * Returns the given block unchanged, so nothing is added for the receive-signal step.
     */
    @Override
    protected IfBlock generateReceiveSignalBlock(IfBlock partitionActiveBlock,
            CVariable internalBuffer, ICPrimitive rawDataLength)
    {
        //not needed
        return partitionActiveBlock;
    }


//TP
    public Pair<ICPrimitive, ICPrimitive> generateEcucCall(IfBlock partitionActive) {
        // Same shared helper that the start-of-reception callback uses, so the control info passed
        // here is the instance it set up.
        LdComTpSendReceiveSignal cbkHelper =
            ((LdComTpReceiveSignal)getReceiveSignal()).sendReceiveSignal;

        ImplementationDataTypes idts = ImplementationDataTypes.getInstance();

        // Declared inside the given block with initial value E_OK, so they exist only where the
        // EcuC call is emitted.
        CPrimitiveVariable retVal = (CPrimitiveVariable)
                partitionActive.addLocalVariable(idts.getStdReturnType(),
                        ECUC_RET_VAL_NAME, IStdErrorCodes.E_OK);
        // Left uninitialized; EcuC writes it through the CopiedDataSize OUT argument.
        CPrimitiveVariable copiedDataSize =
                (CPrimitiveVariable) partitionActive.addLocalVariable(
                        idts.getPduLengthType(),
                        ECUC_COPIED_DATA_SIZE_NAME, null);

        // The order of the added arguments must match the order of values passed to call below.
        CFunctionPrototype<ICPrimitive> ecuCTpRxIndication =
            CFunctionPrototype.Builder.create(ECUC_LIB_FUNC_NAME,
                    idts.getStdReturnType())
                .addArgument(new Argument(idts.getExternalStructType("EcuC_RxControlInfoType"),
                        "RxControlInfoPtr",
                        ArgumentDirectionType.IN))
                .addArgument(new Argument(idts.getNotifResultType(),
                        ARG_NAME_RESULT,
                        ArgumentDirectionType.IN))
                .addArgument(new Argument(idts.getPduLengthType(),
                        "CopiedDataSize",
                        ArgumentDirectionType.OUT))
                .build();

            // The result of EcuC_TpRxIndication is stored in retVal.
            partitionActive.appendsn(retVal.assignValue(
                ecuCTpRxIndication.call(
                    cbkHelper.getCbkControlInfo(),
                    getArguments().get(ARG_NAME_RESULT).getCVariable(),
                    copiedDataSize)));

            // First is the EcuC return code and last is the copied size, which
            // generateCSRawDataReception reads by position.
            return new Pair<ICPrimitive, ICPrimitive>(retVal, copiedDataSize);
    }


    @Override
    protected IfBlock generateCSRawDataReception(CArray buffer,
            CPrimitiveVariable bufferLength, IfBlock block,
            CPrimitiveVariable metaData)
    {
        // The EcuC call is appended to the incoming block before the success check that follows,
        // so the check sees its result.
        Pair<ICPrimitive, ICPrimitive> ecucRetValAndCopiedDataSize =
                generateEcucCall(block);

        // The shared buffer that EcuC filled and that this method copies from.
        CArray cbkBuffer = ((LdComTpReceiveSignal)getReceiveSignal())
                .sendReceiveSignal.getCbkBuffer();
        // The remaining steps go inside this branch, so nothing is read or copied when EcuC
        // returns anything but E_OK.
        IfBlock ecuCtpRxIndicationOk = block
                .ifBlock(ecucRetValAndCopiedDataSize.getFirst()
                        .isEqualTo(IStdErrorCodes.E_OK));

        // Metadata is read through a local PduInfo that describes the callback buffer. If EcuC
        // reported 12 copied bytes, its SduLength is 12.
        if(metaData != null)
        {
            //Read Meta Data  (if possible)
            PduInfoInstance pduInfo = (PduInfoInstance)ecuCtpRxIndicationOk.addLocalVariable(
                    ImplementationDataTypes.getInstance().getPduInfoType()
                    .createCVariable("EcuC_MetaData_PduInfo", null, CScope.LOCAL));

            // Points the temporary PduInfo at the callback buffer before setting the length and
            // passing it to the metadata read.
            ecuCtpRxIndicationOk.appendsn(pduInfo.getSduDataPtr().assignValue(cbkBuffer));
            ecuCtpRxIndicationOk.appendsn(pduInfo.getSduLength().assignValue(
                    ecucRetValAndCopiedDataSize.getLast()));

            // Reads the metadata using the container's EcuC handle id, after both PduInfo fields
            // have been set.
            ecuCtpRxIndicationOk.appendsn(IntermediateModel.getInstance().
                    getEcuCAPI().ecuCGetMetaData(
                        getReceiveSignal().getSignalContainer().getEcucHandleId(), pduInfo, metaData));
        }

        //Copy received data into RTE buffer
        ecuCtpRxIndicationOk.appendsn(buffer.assignValue(
                cbkBuffer,
                ecucRetValAndCopiedDataSize.getLast()));
        // The RTE buffer length is set to the same copied size that bounded the copy just above.
        ecuCtpRxIndicationOk.appendsn(bufferLength.assignValue(
                ecucRetValAndCopiedDataSize.getLast()));

        // Returns the success branch, so the caller's further handling runs only when EcuC
        // returned E_OK.
        return ecuCtpRxIndicationOk;
    }

    @Override
    public int getDetServiceId() {
        // Service id reported for this callback in Det error reporting.
        return 163;
    }
}
