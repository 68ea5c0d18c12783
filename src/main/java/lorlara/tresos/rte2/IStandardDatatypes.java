package lorlara.tresos.rte2;

/**
 * Contains 'locally' used data types.
 * <p><b>PLEASE DO NOT USE THESE ANYMORE!</b></p>
 * <p>Use the variables in RteConstants and BswConstants instead!</p>
 */
public interface IStandardDatatypes {
    
    /**
     * These strings must equal the C type names emitted into generated code.
     */
    @Deprecated
    String UINT8            = "uint8";

    @Deprecated
    String UINT16           = "uint16";
    
    @Deprecated
    String UINT32           = "uint32";

    @Deprecated
    String SINT8            = "sint8";

    @Deprecated
    String SINT16           = "sint16";
    
    @Deprecated
    String SINT32           = "sint32";

    @Deprecated
    String VOID             = "void";

    @Deprecated
    String BOOLEAN          = "boolean";
    
    @Deprecated
    String STD_RETURNTYPE   = "Std_ReturnType";
    
    @Deprecated
    String TASKTYPE         = "TaskType";
    
    @Deprecated
    String EVENTMASKTYPE    = "EventMaskType";

}
