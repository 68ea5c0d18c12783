package lorlara.tresos.rte2;

import lorlara.tresos.rte2.model.os.OsEvent;

/**
 * Event names are built as "Rte_OS" + name; the SchM shutdown event uses the "SchM_OS" prefix
 * instead.
 */
public class IRteEvents {
    /**
    * RTE shutdown event.
    * 
    * This event is used by the RTE to implement SchM_ServiceShutdown() to enable
    * a wake up of any task when an OS shutdown is pending. This is useful to
    * trigger a controlled shutdown of the SWCs.
    */
    public static final OsEvent RTE_SHUTDOWN_EVENT_NAME = new OsEvent(IConstants.RTE_PREFIX + "OS" + "ShutdownEvent");

    /**
    * RTE trigger executable event prefix.
    * 
    * This event is used by the RTE to implement Rte_Trigger() . With
    * Rte_Trigger() an arbitrary task can be set to ready.
    * 
    * This event should only be used if an internal trigger API from one SWC
    * partition to another should be implemented. The 'normal' trigger API of the
    * RTE (where only a SWC in the same partition is the receiver of the trigger)
    * uses the alarm mechanism of OSEK (once a trigger is send to another SWC in
    * the same partition an alarm is activated)
    */
    public static final String TRIGGER_EXECUTABLE_EVENT_NAME = IConstants.RTE_PREFIX + "OS" + "TriggerExecutableEvent";
    /**
     * The underscore lets a suffix be appended to the shared event name.
     */
    public static final String TRIGGER_EXECUTABLE_EVENT_PREFIX = TRIGGER_EXECUTABLE_EVENT_NAME + "_";
    
    /**
    * RTE default wait point resolution event.
    * 
    * This event is used by RTE + VFB Trace + etc... (= AUTOSAR basic software)
    * to implement wait points. A task waits for this event which are named like
    * this one. Another task (or ISR) sets the event to resume the task.
    * 
    * This resolve wait point event can be used by any task in a partition (but
    * since resume and wait must not be called from ISRs there will be no ISR with
    * this event bit mask configured as clear/set mask).
    * 
    * (only one task in the partition is allowed to wait for
    * events. Actually an OSEK minimal conformance class 4 feature).
    */
    public static final OsEvent RESOLVE_WAIT_POINT_EVENT_NAME = new OsEvent(IConstants.RTE_PREFIX + "OS" + "ResolveWaitPointEvent");

    /**
    * OSEK Timing Event name prefix.
    * 
    * This event is raised by the OSEK alarm which is activated in Rte_Init() for
    * each OSEK timing event. Every task which uses that event as an internal
    * event waits for it. Only one OSEK alarm is needed for all OSEK timing events
    * of the same cycle time. So a task waits for all OSEK timing events which have
    * the same cycle time. All OSEK timing events which have the same cycle time
    * are going to be mapped to the same task. This event name changes depending on
    * timing event's cycle time.
    */
    public static final String TIMING_EVENT_NAME_PREFIX = IConstants.RTE_PREFIX + "OS" + "TimingEvent_";
    
    /**
    * RTE timeout name.
    * 
    * Raised by the RTE timeout alarm. Processed by every task which uses at least
    * one timeout event. After task activation no event mask is reset. The tasks
    * check their timers by themselves using auto-repeated alarms with one
    * millisecond as cycle time
    */
    public static final OsEvent TIMEOUT_EVENT_NAME = new OsEvent(IConstants.RTE_PREFIX + "OS" + "TimeoutEvent");
    
    /**
    * RTE Resolve Wait Point event prefix.
    * 
    * This event is resolving the wait point with id after the prefix.
    */
    public static final String RESOLVE_WAIT_POINT_EVENT_NAME_PREFIX = IConstants.RTE_PREFIX + "OS" + "ResolveWaitPointEvent_";
    
    /**
    * Default BSW scheduler shutdown event.
    * 
    * The SchM_OSShutdownEvent is set after the ShutdownNotification of COM. All
    * SchM_Main functions wait for the event and terminate upon receipt, where a
    * normal scheduled main function execution pattern may be
    * 
    * while(schmState != SCHM_PARTITION_STOPPED) { waitEvent(SchMEvent OR Shutdown);
    * if ( SchM_OSShutdownEvent ) break; execute main functions; }
    * 
    * Note that an ISR scheduled main function does not execute the loop. An ISR
    * scheduled main function may also end its wrapper function immediately, if
    * SchM_OSShutdownEvent is detected. Then, any further SchM calls can safely be
    * ignored.
    */
    public static final OsEvent SCHM_SHUTDOWN_EVENT_NAME = new OsEvent(IConstants.BSW_SCHED_PREFIX + "OS" + "ShutdownEvent");

    /**
     * Unlike the other names here this has no "OS" + separator and no trailing underscore, so a
     * suffix joins directly onto "Rte_OSSendComSignalEvent".
     */
    public static final String SEND_COM_SIGNAL_EVENT_NAME_PREFIX = IConstants.RTE_PREFIX + "OSSendComSignalEvent";
    
    /**
     * Same joining as the signal prefix above, with no trailing underscore.
     */
    public static final String SEND_COM_SIGNAL_GROUP_EVENT_NAME_PREFIX = IConstants.RTE_PREFIX + "OSSendComSignalGroupEvent";
    
    /**
     * An OsEvent that reports DET errors, named "Rte_OSReportDetErrorEvent".
     */
    public static final OsEvent IP_DET_ERROR_EVENT_NAME = new OsEvent(IConstants.RTE_PREFIX + "OS" + "ReportDetErrorEvent"); 
}
