package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;

/*
 * BSW Scheduler implementation specific error codes.
 */
public class ISchMErrorCodes {

    /**
     * SchM codes reuse the RTE numeric values (130, 131, 132, 135, 129, 64), so generated code can
     * treat both the same way.
     */
    public static final CDefine SCHM_E_OK                   = new CDefine("SCHM_E_OK",0);
    
    /**
     * A limit has been reached.
     */
    public static final CDefine SCHM_E_LIMIT                = new CDefine("SCHM_E_LIMIT",130);

    /**
     * The access allowed by the SchM API was not performed.
     * There was no new data available.
     */
    public static final CDefine SCHM_E_NO_DATA              = new CDefine("SCHM_E_NO_DATA",131);

    public static final CDefine SCHM_E_TRANSMIT_ACK         = new CDefine("SCHM_E_TRANSMIT_ACK",132);

    public static final CDefine SCHM_E_IN_EXCLUSIVE_AREA    = new CDefine("SCHM_E_IN_EXCLUSIVE_AREA",135);
    
    public static final CDefine SCHM_E_TIMEOUT              = new CDefine("SCHM_E_TIMEOUT",129);
    
    /**
     * 64 is also used by RTE_E_LOST_DATA and RTE_E_MAX_AGE_EXCEEDED.
     */
    public static final CDefine SCHM_E_LOST_DATA            = new CDefine("SCHM_E_LOST_DATA",64);
}
