/*
 * Models one LdCom I-PDU as a dynamic-length UINT8 signal container. The superclass receives the
 * send flag, the socket-connection metadata flag, the EcuC PDU and the LdCom configuration node.
 * At construction it reads the PDU id, name and length from the EcuC accessor and keeps them for
 * handle-id defines and size queries. The API type decides whether interface or transport-protocol
 * send and receive signal objects are created.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.com.signals.LdComIfReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.LdComIfSendSignal;
import lorlara.tresos.rte2.model.com.signals.LdComTpReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.LdComTpSendSignal;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import eb.tresos.ldcom.svcneeds.LdComPdu;

public class LdComSignalContainer extends SignalContainer {
    /**
     * The API type must match this value exactly to select the interface variants; any other value
     * selects the transport-protocol variants.
     */
    private static final String API_TYPE_IF = "LDCOM_IF";
    private final String apiType;
    private final LdComPdu.PduEntry svcAsEntry;
    private final long m_pduId;
    private final String m_pduName;
    private final long m_pduLength;

    public LdComSignalContainer(DCtxt ldComIPdu, long id, DCtxt systemTemplateSignalRef, String ldComIPduDirection, String apiType, DCtxt ecucPdu) {
        // The send flag is true only for LDCOM_SEND; every other direction string is treated as
        // receive.
        super(ldComIPdu, id, SignalContainer.SignalType.UINT8_DYN, null, null, null, systemTemplateSignalRef,
                LdComEcuCAccessor.DCTXT_VALUE_IPDU_DIRECTION_SEND.equals(ldComIPduDirection), false, 0, null, null,
                IntermediateModel.getInstance().getEcucAccessor().ecuc.hasMetaDataItemWithSocketConnectionID(ecucPdu), ecucPdu,
                IntermediateModel.getInstance().getEcucAccessor().getLdComConfigurationNode(), ldComIPdu);

        this.apiType = apiType;
        // The SVC entry takes the name only after super() has run, because getName() depends on
        // state that super() sets up.
        this.svcAsEntry = new LdComPdu.PduEntry(getName());
        EcuCEcuCAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor().ecuc;
        this.m_pduId = ecucAccessor.getPduID(ecucPdu);
        this.m_pduName = ecucAccessor.getPduName(ecucPdu);
        this.m_pduLength = ecucAccessor.getPduLength(ecucPdu);
    }

    public LdComPdu.PduEntry getSvcAsEntry() {
        return svcAsEntry;
    }

    /**
     * Pairs a macro name built from the signal name with getId() as its value.
     */
    @Override
    public CDefine getHandleId() {
        return new CDefine(AbstractComSignal.getLdComSignalHandleId(getName()), getId());
    }

    @Override
    public SendSignal createSendSignal(Partition partition) {
        // apiType.equals is called on the field, so creating signals needs a non-null API type.
        if (apiType.equals(API_TYPE_IF)) {
            return new LdComIfSendSignal(partition, getName(), this);
        }
        return new LdComTpSendSignal(partition, getName(), this);
    }

    @Override
    public ReceiveSignal createReceiveSignal(Partition partition) {
        if (apiType.equals(API_TYPE_IF)) {
            return new LdComIfReceiveSignal(partition, getName(), this);
        }
        return new LdComTpReceiveSignal(partition, getName(), this);
    }

    public long getPduId() {
        return m_pduId;
    }

    public String getPduName() {
        return m_pduName;
    }

    /**
     * Unlike getHandleId, the macro name here comes from the EcuC PDU name, and the value is the
     * EcuC PDU id read at construction.
     */
    @Override
    public CDefine getEcucHandleId() {
        return new CDefine(AbstractComSignal.getEcuCPduId(getPduName()), getPduId());
    }

    /**
     * Verify data types of send and receive signal to be compliant with signal type of LdComIPdu.
     * 
     * @return true, if data type of send and receive signal is accepted.
     */
    public static boolean verifySignalDataTypes(Transformable sendOrReceiveSig) {
        if (!sendOrReceiveSig.isSerialized()) {
            for (AbstractVariableDataInstance<?> vdi : sendOrReceiveSig.getVariableDataInstances()) {
                AbstractImplementationDataType idt = vdi.getDataTypesOfOuterPort().getDataType();
                if (!idt.isByteArrayType()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public long getSizeInBits() {
        return m_pduLength * 8;
    }

    @Override
    public PrimitiveImplementationDataType getDynamicLengthDataType() {
        return ImplementationDataTypes.getInstance().getPduLengthType();
    }
}
