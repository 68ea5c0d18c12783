/*
 * Holds string constants for naming generated output: directory names, module identifiers, API
 * suffixes, and prefixes for generated buffers, callbacks, alarms and channels. Fields in an
 * interface are implicitly public static final. Each one here is a compile-time constant,
 * including those built by concatenation, so the compiler copies its value into every class that
 * reads it, and changing a value needs those classes recompiled. Most internal names are derived
 * from RTE_PREFIX or BSW_SCHED_PREFIX, so editing a base prefix renames every constant derived
 * from it.
 */
package lorlara.tresos.rte2;

public interface IConstants {
        
    /**
     * Bare directory names, with no separator and no root directory.
     */
    String DEFAULT_GENERATOR_OUTPUT_HEADER_DIR  = "include";
    String DEFAULT_GENERATOR_OUTPUT_SOURCE_DIR  = "src";

    String COM_MODULE_SHORT_NAME = "Com";
    
    String ECUC_SYMBOLIC_NAME_VALUE_INFIX   = "Conf_";

    /**
     * Both base prefixes end in an underscore, so derived names need no extra separator:
     * OS_RESOURCE_PREFIX becomes "Rte_Res_" and SCHM_DEFAULT_SCHEDULE_TABLE_NAME becomes
     * "SchM_DefaultScheduleTable".
     */
    String RTE_PREFIX       = "Rte_";
    String BSW_SCHED_PREFIX = "SchM_";
    

    /*
     * RTE API suffixes are used for naming various APIs as 'Rte_' + <suffix>
     * or other prefixed names (needed for sender receiver ports' api suffixes ...)
     */
    String API_READ             = "Read";
    /**
     * Each suffix is bare and capitalised, with no underscore. Appended to RTE_PREFIX, API_DREAD
     * gives "Rte_DRead" and API_ISUPDATED gives "Rte_IsUpdated".
     */
    String API_DREAD            = "DRead";
    String API_ISUPDATED        = "IsUpdated";
    String API_RECEIVE          = "Receive";
    String API_SEND             = "Send";
    String API_WRITE            = "Write";
    String API_CALL             = "Call";
    String API_RESULT           = "Result";
    String API_SWITCH           = "Switch";
    String API_MODE             = "Mode";
    String API_IRVREAD          = "IrvRead";
    String API_IRVWRITE         = "IrvWrite";
    String API_INVALIDATE       = "Invalidate";
    String API_FEEDBACK         = "Feedback";
    String API_ENTER            = "Enter";
    String API_EXIT             = "Exit";

    String API_IREAD            = "IRead";
    String API_IREADREF         = "IReadRef";
    String API_IWRITE           = "IWrite";
    String API_IWRITEREF        = "IWriteRef";
    String API_IFEEDBACK        = "IFeedback";
    String API_IINVALIDATE      = "IInvalidate";
    String API_IRVIREAD         = "IrvIRead";
    String API_IRVIWRITE        = "IrvIWrite";

    String API_PIM              = "Pim";

    /**
     * API_CALPRM is written "Calprm" with a lowercase p, unlike API_PRM's "Prm", so the two yield
     * different names.
     */
    String API_ISTATUS          = "IStatus";
    String API_CDATA            = "CData";
    String API_TRIGGER          = "Trigger";
    String API_IRTRIGGER        = "IrTrigger";   
    String API_ACTMAINFUNCTION  = "ActMainFunction";
    String API_PRM              = "Prm";
    String API_CALPRM           = "Calprm";
    String API_SET_AVAILABLE    = "SetAvailable";
    String API_IS_AVAILABLE     = "IsAvailable";

    /*
     * General purpose prefixes/suffixes used for RTE internal purposes
     */
    String OS_RESOURCE_PREFIX                           = RTE_PREFIX + "Res_";
    /**
     * Every constant in this block is RTE_PREFIX or BSW_SCHED_PREFIX plus a literal, joined at
     * compile time. Values ending in an underscore are named as prefixes. Those without one, such
     * as RTE_DEFAULT_SCHEDULE_TABLE_NAME ("Rte_DefaultScheduleTable"), are complete names.
     */
    String OS_SPINLOCK_PREFIX                           = RTE_PREFIX + "Spinlock_";
    String RTE_DEFAULT_SCHEDULE_TABLE_NAME              = RTE_PREFIX + "DefaultScheduleTable";
    String SCHM_DEFAULT_SCHEDULE_TABLE_NAME             = BSW_SCHED_PREFIX + "DefaultScheduleTable";
    String TRIGGER_TASK_ALARM_NAME_PREFIX               = RTE_PREFIX + "TriggerTaskAlarm_";
    String TIMEOUT_ALARM_NAME_PREFIX                    = RTE_PREFIX + "TimeoutAlarm_";
    String DEBOUNCED_ALARM_NAME_PREFIX                  = RTE_PREFIX + "DebouncedAlarm_";
    String RECEPTION_CBK_NAME_PREFIX                    = RTE_PREFIX + "COMCbk_";
    String RECEPTION_OUTDATED_CBK_NAME_PREFIX           = RTE_PREFIX + "COMCbkRxTOut_";
    String TRANS_OUTDATED_CBK_NAME_PREFIX               = RTE_PREFIX + "COMCbkTxTOut_";
    String INVALID_CBK_NAME_PREFIX                      = RTE_PREFIX + "COMCbkInv_";
    String TRANS_ACK_CBK_NAME_PREFIX                    = RTE_PREFIX + "COMCbkTAck_";
    String TRANS_ERR_CBK_NAME_PREFIX                    = RTE_PREFIX + "COMCbkTErr_";
    String SET_MIRROR_CBK_NAME_PREFIX                   = RTE_PREFIX + "SetMirror_";
    String GET_MIRROR_CBK_NAME_PREFIX                   = RTE_PREFIX + "GetMirror_";
    String NVM_NOTIFY_INIT_BLOCK_CBK_NAME_PREFIX        = RTE_PREFIX + "NvMNotifyInitBlock_";
    String NVM_NOTIFY_JOB_FINISHEED_CBK_NAME_PREFIX     = RTE_PREFIX + "NvMNotifyJobFinished_";
    String RECEIVE_BUFFER_NAME_PREFIX                   = RTE_PREFIX + "ReceiveBuffer_";
    String RECEIVE_QUEUE_NAME_PREFIX                    = RTE_PREFIX + "ReceiveQueue_";
    String MODE_RECEIVE_QUEUE_NAME_PREFIX               = RTE_PREFIX + "ModeReceiveQueue_";
    String FEEDBACK_STATUS_BUFFER_NAME_PREFIX           = RTE_PREFIX + "FeedbackBuffer_";
    String MODE_VARIABLE_NAME_PREFIX                    = RTE_PREFIX + "ModeVariable_";
    String MODE_SWITCH_SYNCH_FLAG_NAME_PREFIX           = RTE_PREFIX + "ModeSwitchSynchFlag_";
    String RTE_IRV_BUFFER_PREFIX                        = RTE_PREFIX + "Irv_";
    String RTE_PIM_BUFFER_PREFIX                        = RTE_PREFIX + "Pim_";
    String RTE_DATA_HANDLE_PREFIX                       = RTE_PREFIX + "DataHandleBuffer_";
    String RTE_RAM_BLOCK_DF_PREFIX                      = RTE_PREFIX + "RamBlockDirtyFlag_";
    String RTE_DUMMY_DF_PREFIX                          = RTE_PREFIX + "DummyDirtyFlag_";
    String RTE_IRV_HANDLE_PREFIX                        = RTE_PREFIX + "IrvHandleBuffer_";
    String RTE_SERVER_QUEUE_PREFIX                      = RTE_PREFIX + "ServerQueue_";
    String RTE_CLIENT_REQUEST_BUFFER_PREFIX             = RTE_PREFIX + "ClientRequestBuffer_";
    /**
     * Ends without an underscore: "Rte_ClientRequestBufferType" is a full type name, not a prefix.
     */
    String RTE_CLIENT_REQUEST_BUFFER_TYPE               = RTE_PREFIX + "ClientRequestBufferType";
    String RTE_CLIENT_DATA_STRUCTURE_PREFIX             = RTE_PREFIX + "ClientDS_";
    String PRM_BUFFER_NAME_PREFIX                       = RTE_PREFIX + "Prm_";
    String PRM_GROUP_BUFFER_NAME_PREFIX                 = RTE_PREFIX + "PrmGroup_";

    /**
     * Written as the literal "Rte_" rather than built from RTE_PREFIX, so it keeps this value even
     * if RTE_PREFIX changes. The same holds for RTE_TASK_CHAIN_COUNTER_IP_CHANNEL_PREFIX.
     */
    String RTE_IP_CHANNEL_PREFIX                        = "Rte_";
    String RTE_IP_CHANNEL_COM_SEND_SIGNAL_NAME          = RTE_PREFIX + "ComSendSignals";
    String RTE_IP_CHANNEL_COM_SEND_SIGNAL_GROUP_NAME    = RTE_PREFIX + "ComSendSignalGroups";
    String RTE_TASK_CHAIN_COUNTER_IP_CHANNEL_PREFIX     = "Rte_TaskChainCounter";
    String RTE_STATE_IP_CHANNEL_PREFIX                  = RTE_PREFIX + "State";
    String SCHM_STATE_IP_CHANNEL_PREFIX                 = BSW_SCHED_PREFIX + "State";
    /**
     * These two carry no Rte_ part at all: "TxCh_" and "RxCh_".
     */
    String RTE_IP_CHANNEL_SENDER_PROPERTIES_PREFIX      = "TxCh_";
    String RTE_IP_CHANNEL_RECEIVER_PROPERTIES_PREFIX    = "RxCh_";
    String RTE_ISUPDATED_IP_CHANNEL_PREFIX              = RTE_PREFIX + "IsUpdated_";
    String RTE_TRIGGER_COUNTER_PREFIX                   = RTE_PREFIX + "TriggerCounter_";
    String RTE_INTER_ECU_SEQUENCE_COUNTER_PREFIX        = RTE_PREFIX + "SequenceCounter_";
    String RTE_ACTIVE_CDS_PTR_PREFIX                    = RTE_PREFIX + "CurrentCDSPtr_";
    
                
    /**
     * Module identifiers are plain names with no prefix or separator.
     */
    String ECUC_RTE_MODULE_ID      = "Rte";   
    String ECUC_OS_MODULE_ID       = "Os";
    /**
     * Holds the same text as COM_MODULE_SHORT_NAME. The two are separate constants, so changing
     * one leaves the other as it is.
     */
    String ECUC_COM_MODULE_ID      = "Com";
    String ECUC_LDCOM_MODULE_ID    = "LdCom";
    String ECUC_XFRM_MODULE_ID     = "Xfrm";
    String ECUC_BASE_MODULE_ID     = "Base";
    String ECUC_NVM_MODULE_ID      = "NvM";
    String ECUC_ECUC_MODULE_ID     = "EcuC";

    /**
     * An expression string, not a feature name: two lic:feature(...) terms joined by or, wrapped
     * in parentheses so it keeps its meaning when combined with further terms.
     */
    String LICENSE_PARTITIONING                 = "(lic:feature('RTE_PARTITIONING') or lic:feature('EB_RTE_PARTITIONING'))";
    /**
     * Deprecated, so any use raises a compiler warning. It follows the same two-term pattern as
     * LICENSE_PARTITIONING, with the shared-memory feature names.
     */
    @Deprecated
    String LICENSE_PARTITIONING_SHARED_MEMORY   = "(lic:feature('RTE_PARTITIONING_SHARED_MEM') or lic:feature('EB_RTE_PARTITIONING_SHARED_MEM'))";
    
    /**
     * Another API suffix, kept apart from the block above; appended to RTE_PREFIX it gives
     * "Rte_SwitchAck".
     */
    String API_SWITCHACK        = "SwitchAck";
    /**
     * A fixed line feed, the same on every platform, unlike System.lineSeparator().
     */
    String NL = "\n";


    //End of IConstants interface
}
