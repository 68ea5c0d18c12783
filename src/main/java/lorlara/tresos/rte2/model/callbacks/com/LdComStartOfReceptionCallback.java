/*
 * Generates the LdCom TP start-of-reception C callback. It returns BufReq_ReturnType, takes
 * SduLength as input and returns the buffer size through RxBufferSizePtr. The constructor
 * registers the function name as RxStartOfReception on the signal container's service entry. The
 * generated body declares retVal. Inside the partition-active check, it calls
 * EcuC_StartOfReception with the signal's shared TP control info and a PduInfo that describes the
 * shared callback buffer, and forwards both callback arguments. It then returns retVal. The
 * control info and buffer come from the signal's LdComTpSendReceiveSignal, which the TP RX
 * indication callback also uses.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.ILdComTpApiErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CExternalVoidFunctionCall;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.LdComTpReceiveSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Start-of-reception callback for LdCom TP reception, forwarding to
 * EcuC_StartOfReception.
 *
 */
public class LdComStartOfReceptionCallback extends AbstractReceiveSignalCallback {

    /**
     * Concatenated with the signal name to form the generated C function name.
     */
    private static final String NAME_PREFIX = "Rte_LdComCbkStartOfReception_";
    /**
     * Serves both to declare this argument and to look it up later when forwarding it to EcuC, so
     * both uses stay consistent.
     */
    private static final String ARG_NAME_SDU_LENGTH = "SduLength";
    /**
     * Same dual role as the SduLength name: declared here as an OUT argument and looked up again
     * when the EcuC call is built.
     */
    private static final String ARG_NAME_BUFFER_SIZE_PTR = "RxBufferSizePtr";
    /**
     * Emitted verbatim as the called C function; its prototype is assembled in
     * generateCFunctionImplementation.
     */
    private static final String ECUC_LIB_FUNC_NAME = "EcuC_StartOfReception";
    private static final String RET_VAL_NAME = "retVal";

    public LdComStartOfReceptionCallback(Partition parent, LdComTpReceiveSignal receiveSignal)
    {
        super(parent, receiveSignal, CFunctionPrototype.Builder
                .create(NAME_PREFIX+receiveSignal.getName(),
                        ImplementationDataTypes.getInstance().getBufReq_ReturnType())
                .setArguments(createArguments())
                .build());
        // Uses getName after super, so the registered name equals the prototype name built above.
        receiveSignal.getSignalContainer().getSvcAsEntry().setRxStartOfReception(getName());
    }

    /**
     * Both arguments use PduLengthType; only the second is OUT, so the C signature takes it as a
     * pointer the callee writes.
     */
    private static Arguments createArguments() {
        return new Arguments(
                        new Argument(ImplementationDataTypes.getInstance().getPduLengthType(),
                                ARG_NAME_SDU_LENGTH, ArgumentDirectionType.IN),
                        new Argument(ImplementationDataTypes.getInstance().getPduLengthType(),
                                ARG_NAME_BUFFER_SIZE_PTR, ArgumentDirectionType.OUT)
                );
    }


    /**
     * No start hook call is generated for this callback.
     */
    @Override
    public CExternalVoidFunctionCall getFunctionHookStart() {
        return null;
    }


    @Override
    protected void generateCFunctionImplementation() {
        // retVal starts as BUFREQ_E_NOT_OK, which is what the function returns when the partition is
        // inactive and the EcuC call is skipped.
        CVariable retVal = addLocalVariable(getFunctionPrototype().getReturnType(),
                RET_VAL_NAME, ILdComTpApiErrorCodes.BUFREQ_E_NOT_OK);

        // The EcuC call is placed only inside this block, so an inactive partition leaves retVal
        // at its initial value.
        IfBlock partitionActive = new RtePartitionIfActiveBlock(this, getPartition());

        // The helper owns the static control info and buffer that this callback shares with the TP
        // RX indication for the same signal.
        LdComTpSendReceiveSignal sendReceiveSignal =
                ((LdComTpReceiveSignal)getReceiveSignal()).sendReceiveSignal;

        // Argument order here must match the order of values passed to call below, because they
        // are paired by position.
        CFunctionPrototype<ICPrimitive> ecuCStartOfReception =
            CFunctionPrototype.Builder.create(ECUC_LIB_FUNC_NAME,
                    ImplementationDataTypes.getInstance().getBufReq_ReturnType())
                .addArgument(new Argument(ImplementationDataTypes.getInstance()
                                    .getExternalStructType("EcuC_RxControlInfoType"),
                        "RxControlInfoPtr",
                        ArgumentDirectionType.IN))
                .addArgument(new Argument(ImplementationDataTypes.getInstance().getPduInfoType(),
                        "RxBufferInfoPtr",
                        ArgumentDirectionType.IN))
                .addArgument(new Argument(ImplementationDataTypes.getInstance().getPduLengthType(),
                        "TpSduLength",
                        ArgumentDirectionType.IN))
                .addArgument(new Argument(ImplementationDataTypes.getInstance().getPduLengthType(),
                        "RxBufferSizePtr",
                        ArgumentDirectionType.OUT))
                .build();

        // Building the PduInfo argument appends its setup statements to partitionActive before
        // this assignment is appended, so the PduInfo is filled in before EcuC reads it.
        partitionActive.appendsn(retVal.assignValue(ecuCStartOfReception.call(
                sendReceiveSignal.getCbkControlInfo(),
                sendReceiveSignal.generateCbkBufferPduInfo(partitionActive),
                getArguments().get(ARG_NAME_SDU_LENGTH).getCVariable(),
                getArguments().get(ARG_NAME_BUFFER_SIZE_PTR).getCVariable())
            ));


        // retVal is returned on both paths, from the EcuC result or from the initial value.
        setReturn(retVal);
    }


    /**
     * Service id reported for this callback in Det error reporting.
     */
    @Override
    public int getDetServiceId() {
        return 161;
    }
}
