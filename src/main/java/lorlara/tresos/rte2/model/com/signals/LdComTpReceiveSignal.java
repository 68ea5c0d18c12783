/*
 * Models a signal that is received over the LdCom transport protocol and wires up its reception
 * callbacks. Each allocate hook picks a data type for the callback buffer. It then calls
 * allocateCommonCallbacks, which creates the shared LdComTpSendReceiveSignal helper, registers the
 * helper's Rx control-info variable with the partition, and adds start-of-reception and
 * copy-Rx-data callbacks. Finally it adds a TpRxIndication callback whose implementation matches
 * sender-receiver, call, result or trigger use. The helper is stored in sendReceiveSignal and
 * later read to fill the PDU SduLength, so an allocate hook must have run before
 * generateCbkBufferPduInfoSduLengthAssignment.
 */
package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.callbacks.com.CallSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.LdComCopyRxDataCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComStartOfReceptionCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComTpRxIndicationCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComTpSendReceiveSignal;
import lorlara.tresos.rte2.model.callbacks.com.ResultSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.SRTpRxIndicationCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.TriggerTpRxIndicationCallbackImpl;
import lorlara.tresos.rte2.model.com.transformers.CSDeserializer;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class LdComTpReceiveSignal extends LdComReceiveSignal implements LdComTpSendReceiveSignal.ILdComTpSendReceiveSignal {

    private static final String CONTROL_INFO_TYPE_NAME = "EcuC_RxControlInfoType";
    /**
     * Stays null until one of the allocate hooks has called allocateCommonCallbacks.
     */
    public LdComTpSendReceiveSignal sendReceiveSignal;

    public LdComTpReceiveSignal(Partition partition, String name, LdComSignalContainer container) {
        super(partition, name, container);
    }

    /**
     * Every allocate hook goes through this method, so the buffer type passed in is the one the
     * helper's callback buffer is built from. The helper has to exist before its control info can
     * be registered with the partition.
     */
    private void allocateCommonCallbacks(final ArrayImplementationDataType bufferDT) {
        this.sendReceiveSignal = LdComTpSendReceiveSignal.newInstance(this.m_partition, this.getName(), CONTROL_INFO_TYPE_NAME, bufferDT, this);
        m_partition.addLdComTpRxCbkControlInfoVariable(this.sendReceiveSignal.getCbkControlInfo());

        m_partition.addOrGetCallback(new LdComStartOfReceptionCallback(m_partition, this));
        m_partition.addOrGetCallback(new LdComCopyRxDataCallback(m_partition, this));
    }

    /**
     * For client-server signals, the buffer type is the data type of the buffer variable held by
     * the deserializer's COM-interfacing transformer.
     */
    private void allocateCommonCallbacksForCS(final CSDeserializer deserializer) {
        allocateCommonCallbacks(deserializer.getComInterfacingTransformer().getBuffer().getBufferVar().getDataType());
    }

    @Override
    protected void allocateReceptionCallbacks() {
        ArrayImplementationDataType tpCbkBufferDT;
        if (isSerialized()) {
            // The callback buffer takes the largest raw type of the inverse transformer chains,
            // so it can hold any receiver's serialized data; get() throws if no chain exists.
            tpCbkBufferDT = getInvSRXfrmChainFuncs().stream()
                    .map(d -> d.getRawDataType())
                    .max((dt1, dt2) -> Integer.compare(dt1.getSizeOf(), dt2.getSizeOf()))
                    .get();
        } else {
            // Without serialization the largest payload type among the data instances is used;
            // the cast throws if it is not an array type, and get() throws when there are no
            // instances.
            tpCbkBufferDT = (ArrayImplementationDataType) getVariableDataInstances().stream()
                    .map(vdi -> vdi.getDataTypesOfOuterPort().getDataType().getPayloadDataType())
                    .max((dt1, dt2) -> Integer.compare(dt1.getSizeOf(), dt2.getSizeOf()))
                    .get();
        }

        // The common callbacks are allocated first, because the indication callback is added for
        // this signal after its helper exists.
        allocateCommonCallbacks(tpCbkBufferDT);

        m_partition.addOrGetCallback(new LdComTpRxIndicationCallback(m_partition, this, new SRTpRxIndicationCallbackImpl()));
    }

    @Override
    protected void allocateCallSignalCallback() {
        // Uses the call-signal deserializer of the provided operation instance that belongs to
        // this signal.
        allocateCommonCallbacksForCS(getProvideOperationInstance().getCallSignalDeserializer(this));

        m_partition.addOrGetCallback(new LdComTpRxIndicationCallback(m_partition, this, new CallSignalReceptionCallbackImpl()));
    }

    @Override
    protected void allocateResultSignalCallback() {
        // Only the first result-signal deserializer of getROIs() sets the buffer type, and
        // iterator().next() throws if that collection is empty.
        allocateCommonCallbacksForCS(getROIs().iterator().next().getResultSignalDeserializer());

        m_partition.addOrGetCallback(new LdComTpRxIndicationCallback(m_partition, this, new ResultSignalReceptionCallbackImpl()));
    }

    @Override
    protected void allocateTriggerCallback() {
        // Trigger signals take the raw data type of the inverse transformer chain function
        // returned for a null argument.
        allocateCommonCallbacks(getInvSRXfrmChainFunc(null).getRawDataType());

        m_partition.addOrGetCallback(new LdComTpRxIndicationCallback(m_partition, this, new TriggerTpRxIndicationCallbackImpl()));
    }

    @Override
    public void generateCbkBufferPduInfoSduLengthAssignment(final ImplementationDataTypes.PduInfoType.PduInfoInstance pduInfo, final CStatements statements) {
        // The SduLength is set to the sizeof expression of the callback buffer, which is its full
        // capacity and not a received length. This throws a NullPointerException if no allocate
        // hook has set sendReceiveSignal.
        statements.appendsn(pduInfo.getSduLength().assignValue(sendReceiveSignal.getCbkBuffer().getSizeOfExpression()));
    }
}
