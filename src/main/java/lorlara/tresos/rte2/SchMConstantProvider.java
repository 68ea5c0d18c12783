/*
 * Supplies the BSW scheduler variant of the IConstantProvider constant set. Error codes come from
 * ISchMErrorCodes, while the partition states and shutdown event are the SCHM-named fields of
 * IRteDefines and IRteEvents. Each accessor returns a static field, and getInstance hands out a
 * single lazily created instance.
 */
package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.os.OsEvent;

public class SchMConstantProvider implements IConstantProvider {

    /**
     * Stays null until getInstance is first called. It is separate from the field in
     * RteConstantProvider, so each provider keeps its own single instance.
     */
    private static SchMConstantProvider instance; 
    
    /**
     * private constructor. getInstance() refers to this constructor.
     */
    private SchMConstantProvider() {
        super();
    }
    
    /**
     * Builds the provider on first use and returns the same object afterwards. Taking this
     * instance instead of RteConstantProvider's switches a caller to the BSW scheduler constants.
     */
    public static SchMConstantProvider getInstance() {
        if ( instance == null ) {
            instance = new SchMConstantProvider();
        }
        return instance;
    }
    
    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getEOk()
     */
    @Override
    public CDefine getEOk() {
        return ISchMErrorCodes.SCHM_E_OK;
    }

    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getELimit()
     */
    @Override
    public CDefine getELimit() {
        // The SchM error codes carry the same numbers as their RTE counterparts (130, 131, 129,
        // 64, 132); only the define names differ.
        return ISchMErrorCodes.SCHM_E_LIMIT;
    }
    
    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getENoData()
     */
    @Override
    public CDefine getENoData() {
        return ISchMErrorCodes.SCHM_E_NO_DATA;
    }
    
    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getETimeout()
     */
    @Override
    public CDefine getETimeout() {
        return ISchMErrorCodes.SCHM_E_TIMEOUT;
    }
    
    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getPartitionUninitialized()
     */
    @Override
    public CDefine getPartitionUninitialized() {
        // Returns 0xA rather than the RTE value 0x0, so the two partition state sets never share a
        // value.
        return IRteDefines.SCHM_PARTITION_UNINITIALIZED;
    }
    
    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getPartitionActive()
     */
    @Override
    public CDefine getPartitionActive() {
        return IRteDefines.SCHM_PARTITION_ACTIVE;
    }
    
    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getShutdownEvent()
     */
    @Override
    public OsEvent getShutdownEvent() {
        // The SchM shutdown event, a different OsEvent object and name from the RTE one returned
        // by RteConstantProvider.
        return IRteEvents.SCHM_SHUTDOWN_EVENT_NAME;
    }

    @Override
    public CDefine getELostData() {
        return ISchMErrorCodes.SCHM_E_LOST_DATA;
    }
    
    @Override
    public CDefine getETransmitAck() {
        return ISchMErrorCodes.SCHM_E_TRANSMIT_ACK;
    }

}
