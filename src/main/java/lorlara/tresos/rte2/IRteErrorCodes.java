package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;

/*
 * RTE implementation specific error codes.
 */
public interface IRteErrorCodes {

    /**
     * Relevant for both client and server <br/> No error occurred while
     * processing the function call.
     */
    CDefine RTE_E_OK                    = new CDefine("RTE_E_OK", 0);

    /** Relevant for both client and server <br/> Reason unspecified error */
    CDefine RTE_E_INVALID               = new CDefine("RTE_E_INVALID",1);

    /** Relevant for sender-receiver */
    CDefine RTE_E_COM_STOPPED           = new CDefine("RTE_E_COM_STOPPED",128);

    /** Relevant for sender-receiver */
    CDefine RTE_E_LIMIT                 = new CDefine("RTE_E_LIMIT",130);

    /** Relevant for sender-receiver and mode management */
    CDefine RTE_E_TIMEOUT               = new CDefine("RTE_E_TIMEOUT",129);

    /**
     * Relevant for sender-receiver<br/>The access allowed by the RTE was not
     * performed. There was no new data available
     */
    CDefine RTE_E_NO_DATA               = new CDefine("RTE_E_NO_DATA",131);

    /** Relevant for Sender-Receiver */
    CDefine RTE_E_TRANSMIT_ACK          = new CDefine("RTE_E_TRANSMIT_ACK",132);

    /** Relevant for sender-receiver <br/> No data has been received yet */
    CDefine RTE_E_NEVER_RECEIVED        = new CDefine("RTE_E_NEVER_RECEIVED",133);

    /**
     * Client: The types of the arguments on caller and called function do
     * not match or The number of arguments on caller and called function do
     * not match <br/>
     * Sender: Unconnected <br/> Receiver: Unconnected <br/> Receiver: Not
     * connected to any inter-ECU sender-receiver communication channel
     */
    CDefine RTE_E_UNCONNECTED           = new CDefine("RTE_E_UNCONNECTED",134);

    /**
     * Opened an exclusive area while already running within an exclusive area
     * which is mapped to the OS resource RES_SCHEDULER
     */
    CDefine RTE_E_IN_EXCLUSIVE_AREA     = new CDefine("RTE_E_IN_EXCLUSIVE_AREA",135);

    /**
     * Implicit Rte_Read call caused a segmentation fault
     */
    CDefine RTE_E_SEG_FAULT             = new CDefine("RTE_E_SEG_FAULT",136);

    /**
     * Incoming data has been lost, e.g. due to an overflow of the receive queue
     */
    CDefine RTE_E_LOST_DATA             = new CDefine("RTE_E_LOST_DATA",64);

    /**
     * Freshness of signal is overdue and validation failed.
     */
    CDefine RTE_E_MAX_AGE_EXCEEDED      = new CDefine("RTE_E_MAX_AGE_EXCEEDED",64);

    /**
     * Wake up event occurred due to any Shutdown notification (Soft or Hard)
     */
    CDefine RTE_E_SHUTDOWN_NOTIFICATION = new CDefine("RTE_E_SHUTDOWN_NOTIFICATION",156);

    /**
     * Data could not be transferred due to an error that has occurred in the communication stack or
     * the underlying basic software. In the case of Sender-Receiver communication it is strongly
     * recommended to check for this error code and get previous value instead of proceeding further
     * with the newly received data
     */
    CDefine RTE_E_HARD_TRANSFORMER_ERROR = new CDefine("RTE_E_HARD_TRANSFORMER_ERROR", 138);

    /**
     * In-coming data could be legally transferred, but the encoded data length was lower than
     * predefined expected length. Thus, the data could not be de-serialized. In the case of
     * Sender-Receiver communication it is strongly recommended to check for this error code and get
     * previous value instead of proceeding further with the newly received data. In the case of Client
     * Server communication, the approach used for this error code is same as that of
     * RTE_E_HARD_TRANSFORMER_ERROR
     */
    CDefine RTE_E_SOFT_TRANSFORMER_ERROR = new CDefine("RTE_E_SOFT_TRANSFORMER_ERROR", 140);

    /**
     * In case of server call point polling return type, this error code is used whenever no client
     * request was processed to the server call point.
     */

    CDefine RTE_E_RAM_UNCHANGED = new CDefine("RTE_E_RAM_UNCHANGED",142);

  // End of IRteErrorCodes interface
}
