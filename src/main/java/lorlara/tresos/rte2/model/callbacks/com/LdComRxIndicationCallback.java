/*
 * Generates the C reception callback that the LdCom module calls with a PDU info pointer for
 * non-TP (CF and SF) reception. The constructor builds a void prototype named after the signal and
 * registers that name as the RX indication on the signal container's service entry. It then keeps
 * the SduInfoPtr argument as a PduInfoInstance. The base-class hooks overridden here read that
 * instance. One hook supplies the internal buffer, either copied into a local VSA variable or
 * passed through as the PDU data pointer. Another copies client/server raw data and optional
 * metadata out of the PDU.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CExternalVoidFunctionCall;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.ImplementationDataTypes.PduInfoType;
import lorlara.tresos.rte2.model.ImplementationDataTypes.PduInfoType.PduInfoInstance;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signals.LdComReceiveSignal;
import lorlara.tresos.rte2.model.datatypes.VSALinearDataType;
import lorlara.tresos.rte2.model.datatypes.VSALinearDataType.VSALinear;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Reception callback implementation for CF and SF handling of Arxml data type
 * uint8 (Array) and internal buffer type VSA
 *
 */
public class LdComRxIndicationCallback extends SignalReceptionCallback {

    /**
     * Concatenated with the signal name, so a signal named Foo yields the callback
     * Rte_LdComCbkRxIndication_Foo.
     */
    private static final String NAME_PREFIX = "Rte_LdComCbkRxIndication_";
    /**
     * Cached view of the SduInfoPtr argument, whose data pointer and length feed both buffer
     * generation and client/server raw data copying.
     */
    private final PduInfoType.PduInfoInstance m_pduInfoInstance;

    public LdComRxIndicationCallback(Partition parent,
            LdComReceiveSignal receiveSignal,
            AbstractSignalReceptionCallbackImpl callbackImplementation)
    {
        super(parent, receiveSignal, CFunctionPrototype.Builder
                .create(NAME_PREFIX+receiveSignal.getName(), VoidImplementationDataType.VOID)
                .setArguments(createArguments())
                .build(), callbackImplementation);
        // Runs after super so that getName returns the prototype name just built; the service
        // entry then refers to this exact C function.
        receiveSignal.getSignalContainer().getSvcAsEntry().setRxIndication(getName());
        // The lookup key and the cast both depend on createArguments declaring SduInfoPtr with the
        // PduInfo type; renaming either side breaks this line.
        m_pduInfoInstance = (PduInfoInstance) getArguments().get("SduInfoPtr").getCVariable();
    }

    /**
     * A single IN argument of PduInfo type, matching the one-pointer signature of an LdCom RX
     * indication.
     */
    private static Arguments createArguments() {
        Argument argument = new Argument(
                ImplementationDataTypes.getInstance().getPduInfoType(),
                "SduInfoPtr", ArgumentDirectionType.IN);

        return new Arguments(argument);
    }

  //CF and SF
    @Override
    protected Pair<CVariable, ICPrimitive> generateInternalBuffer(CStatements context)
    {
        // Only an unserialized VSA linear data element gets its own copy; every other type reads
        // straight from the PDU.
        if (getDataElementDataType().getFirst() instanceof VSALinearDataType
                && !getReceiveSignal().isSerialized())
        {
            // The local takes the data element's own type, so the cast to VSALinear holds because
            // of the instanceof check above.
            VSALinear internalBuffer = (VSALinear) this
                    .addLocalVariable(getDataElementDataType()
                            .getFirst(), "Rte_InternalBuffer", null);

            // The copy statement goes into the caller's context, so it runs before anything the
            // caller appends afterwards.
            context.appendsn(internalBuffer.assignValue(m_pduInfoInstance
                    .getSduDataPtr(), m_pduInfoInstance.getSduLength()));

            // The length element is left null in this branch; only the local buffer is handed
            // back.
            return new Pair<CVariable, ICPrimitive>(internalBuffer, null);
        } else {
            // No copy is made: the PDU data pointer, viewed as an array, and SduLength are
            // returned directly.
            return new Pair<CVariable, ICPrimitive>(
                    m_pduInfoInstance.getSduDataPtr().asCArray()
                        , m_pduInfoInstance.getSduLength());
        }
    }

  //CF and SF
    @Override
    protected IfBlock generateReceiveSignalBlock(IfBlock partitionActiveBlock,
            CVariable internalBuffer, ICPrimitive rawDataLength)
    {
        //not needed
        return partitionActiveBlock;
    }

  //CF and SF
    @Override
    public CExternalVoidFunctionCall getFunctionHookStart() {
        // Returning null means no start hook call is generated for this callback.
        return null;
    }

  //CF and SF
    @Override
    protected IfBlock generateCSRawDataReception(CArray buffer,
            CPrimitiveVariable bufferLength, IfBlock block,
            CPrimitiveVariable metaData)
    {

        // The shared helper emits the copy from the PDU data pointer and SduLength into the
        // caller's buffer inside the given block.
        AbstractComCallback.copyRawDataToBuffer(block, m_pduInfoInstance.getSduDataPtr().asCArray(),
                m_pduInfoInstance.getSduLength(), bufferLength, bufferLength, buffer);

        //Read and store the signal Meta Data (if possible)
        if(metaData != null) {
            // Metadata is requested through the EcuC API using the container's EcuC handle id and
            // the same PDU info received by the callback.
            block.appendsn(IntermediateModel.getInstance().getEcuCAPI()
                    .ecuCGetMetaData(getReceiveSignal().getSignalContainer().getEcucHandleId(),
                            m_pduInfoInstance, metaData));
        }

        // The same block is returned, so the caller keeps appending into it.
        return block;
    }

    /**
     * No statements are generated for the not-OK path.
     */
    @Override
    protected void generateCSRawDataReceptionNotOk(IfBlock rawDataReceptionOk,
            boolean hasInterPartitionClient)
    {
    	//TODO DET Error reporting
    }
}
