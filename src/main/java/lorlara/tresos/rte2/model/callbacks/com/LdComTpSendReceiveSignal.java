/*
 * Holds the per-signal TP state that the LdCom TP callbacks share: a static global control-info
 * structure and a callback buffer. It also generates a local PduInfo that points at that buffer.
 * One factory takes an existing CArray as the buffer. The other creates a static global array
 * named Rte_TpCbkBuffer_ plus the name and registers it with the partition. Setting the PduInfo's
 * SduLength is delegated to the ILdComTpSendReceiveSignal implementation supplied at construction,
 * so each signal kind decides what length to report.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.ImplementationDataTypes.PduInfoType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.EnumSet;

public class LdComTpSendReceiveSignal {

    /**
     * Concatenated with the signal name to form the control-info variable name.
     */
    private static final String CONTROL_INFO_PREFIX = "Rte_TpCbkControlInfo_";
    private static final String BUFFER_PREFIX = "Rte_TpCbkBuffer_";
    /**
     * Appended to the buffer prefix to form the name of the local PduInfo.
     */
    private static final String BUFFER_PDU_INFO_SUFFIX = "PduInfo";

    /**
     * Static global structure passed as the control-info pointer to the EcuC TP functions by both
     * the start-of-reception and RX indication callbacks.
     */
    private final CStructure cbkControlInfo;
    private final CArray cbkBuffer;
    /**
     * Supplies the SduLength assignment that generateCbkBufferPduInfo cannot derive by itself.
     */
    private final ILdComTpSendReceiveSignal sendReceiveSig;

    private LdComTpSendReceiveSignal(String name,
            String controlInfoTypeName,
            CArray buffer,
            ILdComTpSendReceiveSignal sendReceiveSig)
    {
        this.sendReceiveSig = sendReceiveSig;
        // The struct type is looked up by its external C name, such as EcuC_RxControlInfoType.
        StructureImplementationDataType controlInfoType =
                ImplementationDataTypes.getInstance().getExternalStructType(controlInfoTypeName);

        this.cbkControlInfo = controlInfoType.createCVariable(CONTROL_INFO_PREFIX+name,
                EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);

        this.cbkBuffer = buffer;
    }

    /**
     * The given buffer is used as-is and is not registered with any partition.
     */
    public static LdComTpSendReceiveSignal newInstance(
            String name,
            String controlInfoTypeName,
            CArray buffer,
            ILdComTpSendReceiveSignal sendReceiveSig)
    {
        return new LdComTpSendReceiveSignal(name, controlInfoTypeName, buffer, sendReceiveSig);
    }

    /**
     * Creates the buffer from bufferDT as a static global named Rte_TpCbkBuffer_ plus the name.
     */
    public static LdComTpSendReceiveSignal newInstance(
            Partition partition, String name,
            String controlInfoTypeName,
            ArrayImplementationDataType bufferDT,
            ILdComTpSendReceiveSignal sendReceiveSig)
    {
        LdComTpSendReceiveSignal ret = new LdComTpSendReceiveSignal(name, controlInfoTypeName,
                new CArray(bufferDT,
                        BUFFER_PREFIX+name, null, EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL),
                        sendReceiveSig);
        // Only this factory adds the buffer to the partition's transformer variables.
        partition.addTransformerVariable(ret.cbkBuffer);
        return ret;
    }

    public CStructure getCbkControlInfo() {
        return cbkControlInfo;
    }


    public CArray getCbkBuffer() {
        return cbkBuffer;
    }


    /**
     * The local is declared in the enclosing function block, while its assignments are appended to
     * the given statements.
     */
    public PduInfoType.PduInfoInstance generateCbkBufferPduInfo(CStatements statements) {
        PduInfoType.PduInfoInstance pduInfo = (PduInfoType.PduInfoInstance)
                statements.getFunctionBlock().addLocalVariable(
                    ImplementationDataTypes.getInstance().getPduInfoType()
                            .createCVariable(BUFFER_PREFIX+BUFFER_PDU_INFO_SUFFIX, null, CScope.LOCAL));

        // The data pointer is set to the callback buffer before the length assignment is
        // delegated.
        statements.appendsn(pduInfo.getSduDataPtr().assignValue(cbkBuffer));
        sendReceiveSig.generateCbkBufferPduInfoSduLengthAssignment(pduInfo, statements);
        return pduInfo;
    }


    /**
     * Lets each user decide which length the callback-buffer PduInfo reports.
     */
    public interface ILdComTpSendReceiveSignal
    {
        public void generateCbkBufferPduInfoSduLengthAssignment(
                PduInfoType.PduInfoInstance pduInfo, CStatements statements);
    }
}
