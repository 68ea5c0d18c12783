/*
 * Supplies the RTE variant of the IConstantProvider constant set. Every accessor returns a static
 * field of IRteErrorCodes, IRteDefines or IRteEvents, so repeated calls give the same object.
 * getInstance creates at most one instance, lazily.
 */
package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.os.OsEvent;

public class RteConstantProvider implements IConstantProvider {

    /**
     * Null until the first getInstance call; after that it holds the one shared provider.
     */
    private static RteConstantProvider instance; 
    
    /**
     * private constructor. getInstance() refers to this constructor.
     */
    private RteConstantProvider() {
        super();
    }
    
    /**
     * Creates the provider on the first call and returns that same object on every later call. The
     * class holds no other state.
     */
    public static RteConstantProvider getInstance() {
        if ( instance == null ) {
            instance = new RteConstantProvider();
        }
        return instance;
    }
    
    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getEOk()
     */
    @Override
    public CDefine getEOk() {
        // Value 0, the same number SchMConstantProvider returns through SCHM_E_OK, so here the two
        // variants differ in name, not in value.
        return IRteErrorCodes.RTE_E_OK;
    }

    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getELimit()
     */
    @Override
    public CDefine getELimit() {
        return IRteErrorCodes.RTE_E_LIMIT;
    }
    
    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getENoData()
     */
    @Override
    public CDefine getENoData() {
        return IRteErrorCodes.RTE_E_NO_DATA;
    }
    
    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getETimeout()
     */
    @Override
    public CDefine getETimeout() {
        return IRteErrorCodes.RTE_E_TIMEOUT;
    }
    
    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getPartitionUninitialized()
     */
    @Override
    public CDefine getPartitionUninitialized() {
        // Partition states are 0x0 and 0x1 here, while the SchM provider returns 0xA and 0xB.
        return IRteDefines.RTE_PARTITION_UNINITIALIZED;
    }
    
    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getPartitionActive()
     */
    @Override
    public CDefine getPartitionActive() {
        return IRteDefines.RTE_PARTITION_ACTIVE;
    }
    
    /* (non-Javadoc)
     * @see lorlara.tresos.rte2.IConstantProvider#getShutdownEvent()
     */
    @Override
    public OsEvent getShutdownEvent() {
        // The RTE shutdown event, a different OsEvent object and name from the one the SchM
        // provider returns.
        return IRteEvents.RTE_SHUTDOWN_EVENT_NAME;
    }
    
    @Override
    public CDefine getELostData() {
        return IRteErrorCodes.RTE_E_LOST_DATA;
    }
    
    @Override
    public CDefine getETransmitAck() {
        return IRteErrorCodes.RTE_E_TRANSMIT_ACK;
    }

}
