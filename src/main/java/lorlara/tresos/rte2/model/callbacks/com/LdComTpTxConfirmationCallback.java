/*
 * Generates the LdCom TP transmit confirmation C callback. It takes a NotifResultType Result and
 * registers its name as TpTxConfirmation on the signal container's service entry. Inside the
 * partition-active check, the body calls EcuC_TpTxConfirmation with the send signal's shared TP
 * control info and the Result argument. When the call returns E_OK, it emits feedback with
 * RTE_E_TRANSMIT_ACK. On any other return code it emits feedback with RTE_E_COM_STOPPED. The Det
 * service id is 165.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.LdComTpSendSignal;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class LdComTpTxConfirmationCallback extends AbstractSendSignalCallback {

    /**
     * Concatenated with the signal name to form the generated C function name.
     */
    private static final String NAME_PREFIX = "Rte_LdComCbkTpTxConfirmation_";
    /**
     * Names both this callback's argument and the matching EcuC argument; it is also the key used
     * to forward it.
     */
    private static final String ARG_NAME_RESULT = "Result";
    private static final String ECUC_LIB_FUNC_NAME = "EcuC_TpTxConfirmation";

    public LdComTpTxConfirmationCallback(Partition parent, LdComTpSendSignal ldComTpSendSignal) {
        super(parent, ldComTpSendSignal,
                CFunctionPrototype.Builder.create(NAME_PREFIX+ldComTpSendSignal.getName(),
                        VoidImplementationDataType.VOID)
                .setArguments(createArguments())
                .build());

        // Uses getName after super, so the registered name equals the prototype name built above.
        ldComTpSendSignal.getSignalContainer().getSvcAsEntry().setTpTxConfirmation(getName());
    }

    /**
     * A single IN argument carrying the transmission result.
     */
    private static Arguments createArguments() {
        return new Arguments(
                new Argument(ImplementationDataTypes.getInstance().getNotifResultType(),
                        ARG_NAME_RESULT, ArgumentDirectionType.IN));
    }

    @Override
    public int getDetServiceId() {
        return 165;
    }


    @Override
    protected void generateCFunctionImplementation() {
        // The EcuC check is nested in the partition-active block, so an inactive partition
        // produces neither feedback branch.
        IfBlock ecucLibCallOk = generateEcucLibCallOkBlock(
                new RtePartitionIfActiveBlock(this, getPartition())
            );

        // Acknowledgement feedback is generated only in the E_OK branch.
        generateFeedbackImplementation(ecucLibCallOk, IRteErrorCodes.RTE_E_TRANSMIT_ACK);

        // This else belongs to the E_OK check, so every other EcuC return code leads to
        // COM_STOPPED feedback.
        ElseBlock elseBlock = ecucLibCallOk.elseBlock();
        generateFeedbackImplementation(elseBlock, IRteErrorCodes.RTE_E_COM_STOPPED);
    }

    private IfBlock generateEcucLibCallOkBlock(CBlock output) {
        // The prototype is built and called in one expression; the two call values pair by
        // position with the two added arguments.
        ICPrimitive ecucLibCall = CFunctionPrototype.Builder
                .create(ECUC_LIB_FUNC_NAME, ImplementationDataTypes.getInstance().getStdReturnType())
                .addArgument(new Argument(ImplementationDataTypes.getInstance()
                        .getExternalStructType("EcuC_TxControlInfoType"),
                        "TxControlInfoPtr", ArgumentDirectionType.IN))
                .addArgument(new Argument(ImplementationDataTypes.getInstance().getNotifResultType(),
                        ARG_NAME_RESULT, ArgumentDirectionType.IN))
                .build()
            .call(((LdComTpSendSignal)getSendSignal()).sendReceiveSignal.getCbkControlInfo(),
                getArguments().get(ARG_NAME_RESULT).getCVariable());

        // Wraps the call in an equality test so that the EcuC function runs as part of the
        // generated if condition.
        return output.ifBlock(ecucLibCall.isEqualTo(IStdErrorCodes.E_OK));
    }
}
