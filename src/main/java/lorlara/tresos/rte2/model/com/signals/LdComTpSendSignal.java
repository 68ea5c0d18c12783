/*
 * Models a signal that is sent over the LdCom transport protocol. allocateLdComCallbacks builds
 * the shared helper around the global buffer, registers its Tx control info, and adds copy-Tx-data
 * and Tx-confirmation callbacks. generateSendDataPreparation emits C code that copies the payload
 * and its length into the global buffer only while the TP Tx buffer is unlocked, and nests the
 * base class preparation in that branch. generateCall emits the transmit call that uses the handle
 * id and the control info. Both generate methods read sendReceiveSignal, so allocation must come
 * first.
 */
package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.callbacks.com.LdComCopyTxDataCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComTpSendReceiveSignal;
import lorlara.tresos.rte2.model.callbacks.com.LdComTpTxConfirmationCallback;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class LdComTpSendSignal extends LdComSendSignal implements LdComTpSendReceiveSignal.ILdComTpSendReceiveSignal {

    public static final String CONTROL_INFO_TYPE_NAME = "EcuC_TxControlInfoType";
    public LdComTpSendReceiveSignal sendReceiveSignal;

    public LdComTpSendSignal(Partition partition, String name, LdComSignalContainer container) {
        super(partition, name, container);
    }

    @Override
    protected void allocateLdComCallbacks() {
        // Unlike the receive side, no buffer type is chosen here: the global buffer itself becomes
        // the callback buffer.
        this.sendReceiveSignal = LdComTpSendReceiveSignal.newInstance(this.getName(), CONTROL_INFO_TYPE_NAME, getGlobalBuffer(), this);
        m_partition.addLdComTpTxCbkControlInfoVariable(sendReceiveSignal.getCbkControlInfo());

        m_partition.addOrGetCallback(new LdComCopyTxDataCallback(m_partition, this));
        m_partition.addOrGetCallback(new LdComTpTxConfirmationCallback(m_partition, this));
    }

    @Override
    public ICPrimitive generateCall(final CVariable data, final ICPrimitive dataLength) {
        // The data and dataLength arguments are not used, because the payload has already been
        // copied into the global buffer, which the helper's control info refers to.
        return IntermediateModel.getInstance().getComAPI().ecucTpTransmit(getHandleId(), data, sendReceiveSignal.getCbkControlInfo());
    }

    @Override
    public Pair<CVariable, CBlock> generateSendDataPreparation(CBlock block, CVariable data, CPrimitiveVariable dataLength, CVariable metaDataVariable, CVariable statusVariable, CVariable feedbackBufferVariable) {
        IfBlock tpBufferNotLocked = block.ifBlock(IntermediateModel.getInstance().getComAPI().ecucTpTxBufferIsLocked(sendReceiveSignal.getCbkControlInfo()).isEqualTo(CDefine.FALSE));

        // Serialized data takes its length from the caller's dataLength. Otherwise the length
        // comes from the data's size indicator, with its sizeof expression as the default.
        ICPrimitive byteArraySize = isSerialized() ? dataLength : data.getSizeIndicator(data.getSizeOfExpression());

        tpBufferNotLocked.appendsn(this.getGlobalBuffer().assignValue(data.getPayload(), byteArraySize));
        tpBufferNotLocked.appendsn(this.getGlobalBufferLength().assignValue(byteArraySize));

        // The else branch is emitted only when there is a status or feedback variable to set. A
        // locked buffer is then reported as RTE_E_COM_STOPPED.
        if(statusVariable != null || feedbackBufferVariable != null) {
            ElseBlock elseBlock = tpBufferNotLocked.elseBlock();

            CVariable.generateAssignValueNullSafe(elseBlock, statusVariable, IRteErrorCodes.RTE_E_COM_STOPPED);
            CVariable.generateAssignValueNullSafe(elseBlock, feedbackBufferVariable, IRteErrorCodes.RTE_E_COM_STOPPED);
        }

        // The base preparation is generated inside the unlocked branch and receives the global
        // buffer and its length, so the code that follows works on the copy and not on the
        // caller's data.
        return super.generateSendDataPreparation(tpBufferNotLocked, this.getGlobalBuffer(), this.getGlobalBufferLength(), metaDataVariable, statusVariable, feedbackBufferVariable);
    }

    @Override
    public void generateCbkBufferPduInfoSduLengthAssignment(final ImplementationDataTypes.PduInfoType.PduInfoInstance pduInfo, final CStatements statements) {
        // Here the SduLength is the length variable written during send preparation, which is the
        // actual payload size, whereas the receive side uses the buffer capacity.
        statements.appendsn(pduInfo.getSduLength().assignValue(getGlobalBufferLength()));
    }
}
