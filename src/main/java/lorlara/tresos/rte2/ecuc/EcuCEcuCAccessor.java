package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;

public class EcuCEcuCAccessor {
    private final EcuCDataModelAccessor m_ecuCDataModelAccessor;
    private static final String SOCKET_CONNECTION_ID_16 = "SOCKET_CONNECTION_ID_16"; 

    public EcuCEcuCAccessor(EcuCDataModelAccessor ecuCDataModelAccessor) {
        m_ecuCDataModelAccessor = ecuCDataModelAccessor;
    }
    
    /**
     * Follows MetaDataTypeRef to the referenced meta data type; null when the PDU or the reference
     * is missing.
     */
    private DCtxt getMetaDataTypeFromEcuCPdu(DCtxt ecucPdu) {
        if(ecucPdu != null) {
            ecucPdu = ecucPdu.get("MetaDataTypeRef");
            if(ecucPdu != null) {
                return ecucPdu.ref.getRef();
            }
        }
        return null;
    }
    
    /**
     * True once any MetaDataItem has the socket connection id type; false when the PDU has no meta
     * data type.
     */
    public boolean hasMetaDataItemWithSocketConnectionID(DCtxt ecucPdu) {
        DCtxt metaDataType = getMetaDataTypeFromEcuCPdu(ecucPdu);
        if(metaDataType != null) {
            for(DCtxt metaDataItemDctxt : metaDataType.ctr.getEntries("MetaDataItem")){
                String metaDataItemType = getMetaDataItemType(metaDataItemDctxt);
                if (SOCKET_CONNECTION_ID_16.equals(metaDataItemType)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private String getMetaDataItemType(DCtxt metaDataItemDctxt) {
    	// A missing type gives "", which never matches the socket id constant.
    	DCtxt type = metaDataItemDctxt.get("MetaDataItemType");
        if (type == null) {
            return "";
        } else {
            return type.var.getString();
        }
    }
    
    /**
     * Retrieves the value of the id for the ECUC PDU. 
     */
    public long getPduID(DCtxt ecucPdu){
        // A missing or null PDU gives 0, so 0 cannot be told apart from an id that is not
        // configured.
        return m_ecuCDataModelAccessor.getInt(ecucPdu, "PduId");
    }
    
    /**
     * Retrieves the value of the length for the ECUC PDU. 
     */
    public long getPduLength(DCtxt ecucPdu){
        return m_ecuCDataModelAccessor.getInt(ecucPdu, "PduLength");
    }

    /**
     * Get the name of the ECUC PDU
     */
    public String getPduName(DCtxt ecucPdu){
        return ecucPdu != null ? ecucPdu.getName() : null;
    }

    /**
     * Get the PDU length type configured in the EcuC PDU collection.
     */
    public String getPduLengthType() {
        // Null when the EcuC module is not configured.
        DCtxt node = m_ecuCDataModelAccessor.getEcuCConfigurationNode();
        if (node != null) {
            return node.xpath.getValue("EcucPduCollection/PduLengthTypeEnum");
        }

        return null;
    }

    /**
     * Get the ECUC default partition related with ecucPdu
     * @param ecucPdu the considered EcucPdu
     * @return the ECUC default partition of the PDU
     */
    public DCtxt getDefaultEcucPartition(DCtxt ecucPdu){
    	// Unlike the other getters this does not check for null, so a null PDU throws.
    	return ecucPdu.ref.getRef("EcucPduDefaultPartitionRef");
    }
    
    /**
     * Get the ECUC dedicated partition related with ecucPdu and bswModule
     * @param ecucPdu the considered EcucPdu
     * @param bswModule the bswModule of interest
     * @return the ECUC dedicated partition of the PDU, or null if none matches
     */
    public DCtxt getDedicatedEcucPartition(DCtxt ecucPdu, DCtxt bswModule){
    	// Returns the partition of the first dedicated entry whose BSW module reference equals
    	// bswModule; entries without a module reference are skipped.
    	for (DCtxt dedicatedPartition : ecucPdu.xpath.getAll("EcucPduDedicatedPartition/*")) {
            final DCtxt ecucPduDedicatedPartitionBswModule = dedicatedPartition
                    .ref.getRef("EcucPduDedicatedPartitionBswModuleRef");
            if (ecucPduDedicatedPartitionBswModule != null
                    && ecucPduDedicatedPartitionBswModule.equals(bswModule)) {
                return dedicatedPartition.ref.getRef("EcucPduDedicatedPartitionRef");
            }
    	}
    	return null;
    }
}
