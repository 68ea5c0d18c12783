/*
 * Holds fixed CDefine constants, each a name paired with a value. They cover debounce alarm and
 * client request states, RTE and BSW scheduler partition states, development error codes, module
 * identification and version numbers, and an error severity mask. Each field is a public static
 * final object, created once at class initialization and shared by every reader;
 * RteConstantProvider, for example, returns RTE_PARTITION_ACTIVE directly. Values come from either
 * CPrimitiveValue.unsignedValue or CPrimitiveValue.unsignedHexValue, and each group uses one
 * factory throughout.
 */
package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;

public class IRteDefines {
    
    /**
     * Debounce states 0, 1 and 2 share their numbers with the client request states below, but
     * they are separate CDefine objects with different names.
     */
    public static final CDefine RTE_DEBOUNCE_ALARM_INIT     = new CDefine("RTE_DEBOUNCE_ALARM_INIT",CPrimitiveValue.unsignedValue(0));
    public static final CDefine RTE_DEBOUNCE_ALARM_ACTIVE   = new CDefine("RTE_DEBOUNCE_ALARM_ACTIVE",CPrimitiveValue.unsignedValue(1));
    public static final CDefine RTE_DEBOUNCE_ALARM_READY    = new CDefine("RTE_DEBOUNCE_ALARM_READY",CPrimitiveValue.unsignedValue(2));

    public static final CDefine RTE_CLIENT_REQUEST_READY    = new CDefine("RTE_CLIENT_REQUEST_READY",CPrimitiveValue.unsignedHexValue(0x0));
    public static final CDefine RTE_CLIENT_REQUEST_PENDING  = new CDefine("RTE_CLIENT_REQUEST_PENDING",CPrimitiveValue.unsignedHexValue(0x1));
    public static final CDefine RTE_CLIENT_REQUEST_FINISHED = new CDefine("RTE_CLIENT_REQUEST_FINISHED",CPrimitiveValue.unsignedHexValue(0x2));

    /**
     * RTE partition states run from 0x0 to 0x5 with no gaps. Each value is distinct from the BSW
     * scheduler states, which start at 0xA.
     */
    public static final CDefine RTE_PARTITION_UNINITIALIZED = new CDefine("RTE_PARTITION_UNINITIALIZED",CPrimitiveValue.unsignedHexValue(0x0));
    public static final CDefine RTE_PARTITION_ACTIVE        = new CDefine("RTE_PARTITION_ACTIVE",CPrimitiveValue.unsignedHexValue(0x1));
    public static final CDefine RTE_PARTITION_STOPPED       = new CDefine("RTE_PARTITION_STOPPED",CPrimitiveValue.unsignedHexValue(0x2));
    public static final CDefine RTE_PARTITION_TERMINATED    = new CDefine("RTE_PARTITION_TERMINATED",CPrimitiveValue.unsignedHexValue(0x3));
    public static final CDefine RTE_PARTITION_RESTARTING    = new CDefine("RTE_PARTITION_RESTARTING",CPrimitiveValue.unsignedHexValue(0x4));
    public static final CDefine RTE_PARTITION_STARTING      = new CDefine("RTE_PARTITION_STARTING",CPrimitiveValue.unsignedHexValue(0x5));

    /**
     * BSW scheduler partition states use 0xA to 0xD, a range disjoint from the RTE states 0x0 to
     * 0x5. They define only four states, with no terminated or restarting value.
     * SchMConstantProvider returns the first two where RteConstantProvider returns the RTE ones.
     */
    public static final CDefine SCHM_PARTITION_UNINITIALIZED    = new CDefine("SCHM_PARTITION_UNINITIALIZED",CPrimitiveValue.unsignedHexValue(0xA));
    public static final CDefine SCHM_PARTITION_ACTIVE           = new CDefine("SCHM_PARTITION_ACTIVE",CPrimitiveValue.unsignedHexValue(0xB));
    public static final CDefine SCHM_PARTITION_STOPPED          = new CDefine("SCHM_PARTITION_STOPPED",CPrimitiveValue.unsignedHexValue(0xC));
    public static final CDefine SCHM_PARTITION_STARTING         = new CDefine("SCHM_PARTITION_STARTING",CPrimitiveValue.unsignedHexValue(0xD));

    //RTE Development Error Codes

    /** Development Error Tracer event - Illegal invocation */
    public static final CDefine RTE_E_DET_ILLEGAL_INVOCATION                = new CDefine("RTE_E_DET_ILLEGAL_INVOCATION", CPrimitiveValue.unsignedHexValue(0x3));

    /**
     * Development error codes continue the numbering that RTE_E_DET_ILLEGAL_INVOCATION starts at
     * 0x3, running up to RTE_E_DET_UNINIT at 0x7.
     */
    public static final CDefine RTE_E_DET_WAIT_IN_EXCLUSIVE_AREA           = new CDefine("RTE_E_DET_WAIT_IN_EXCLUSIVE_AREA", CPrimitiveValue.unsignedHexValue(0x4));

    public static final CDefine RTE_E_DET_ILLEGAL_NESTED_EXCLUSIVE_AREA     = new CDefine("RTE_E_DET_ILLEGAL_NESTED_EXCLUSIVE_AREA", CPrimitiveValue.unsignedHexValue(0x5));
    
    public static final CDefine RTE_E_DET_SEG_FAULT                         = new CDefine("RTE_E_DET_SEG_FAULT", CPrimitiveValue.unsignedHexValue(0x6));  

    public static final CDefine RTE_E_DET_UNINIT                            = new CDefine("RTE_E_DET_UNINIT", CPrimitiveValue.unsignedHexValue(0x7));

    /**
     * Named as an offset rather than an error code, with value 0x50, though it sits among the
     * error codes.
     */
    public static final CDefine RTE_DET_EVENT_SERVICEID_OFFSET              = new CDefine("RTE_DET_EVENT_SERVICEID_OFFSET", CPrimitiveValue.unsignedHexValue(0x50));

    //AUTOSAR identifiers
    public static final CDefine RTE_VENDOR_ID                               = new CDefine("RTE_VENDOR_ID", CPrimitiveValue.unsignedValue(0x01));
    /**
     * The vendor and module identifiers are written as hex literals but built with unsignedValue,
     * like the version parts. The three version parts read together as 4.0.3.
     */
    public static final CDefine RTE_MODULE_ID                               = new CDefine("RTE_MODULE_ID", CPrimitiveValue.unsignedValue(0x02));   
    public static final CDefine RTE_SW_MAJOR_VERSION                        = new CDefine("RTE_SW_MAJOR_VERSION", CPrimitiveValue.unsignedValue(0x4));
    public static final CDefine RTE_SW_MINOR_VERSION                        = new CDefine("RTE_SW_MINOR_VERSION", CPrimitiveValue.unsignedValue(0x00));
    public static final CDefine RTE_SW_PATCH_VERSION                        = new CDefine("RTE_SW_PATCH_VERSION", CPrimitiveValue.unsignedValue(0x03));

    //Error Severity Level mask
    public static final CDefine RTE_XFRM_ERROR_SERVERITY_MASK               = new CDefine("RTE_XFRM_ERROR_SERVERITY_MASK", CPrimitiveValue.unsignedHexValue(0x80));
}
