/*
 * Builds C code objects for calls into the operating system API, along with atomic helpers and RTE
 * task helpers. Most methods describe one C function with the CFunctionPrototype builder: its
 * name, a return type taken from the shared ImplementationDataTypes instance, and typed arguments,
 * each with a direction. They then call that prototype with model objects or C values and return
 * the resulting call object. The block factories wrap a parent CStatements in an exclusive-area
 * block and append it to the parent. TerminateTask and ChainTask return short ordered statement
 * sequences instead. The Declare methods produce declaration macros. The class holds no state.
 */
package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CooperativeBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.EbFastLockBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.ResourceBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.SpinlockBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.SuspendResumeAllInterruptsBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.SuspendResumeOsInterruptsBlock;
import lorlara.tresos.rte2.cobjects.preprocessor.CDeclareMacro;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.ImplementationDataTypes.StdOsType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Nothing is cached, so every call rebuilds its prototype from the ImplementationDataTypes
 * singleton, and each returned object is independent of any earlier one.
 */
public class OsAPI {

	/**
	 * Declares one input of the OS resource type and uses the standard return type as the result.
	 * The resource model object is passed as the single argument value.
	 */
	public static ICPrimitive GetResource(OsResource resource) {
		
		CFunctionPrototype<ICPrimitive> prototype = CFunctionPrototype.Builder.create("GetResource", ImplementationDataTypes.getInstance().getStdReturnType())  
        		                                                              .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.ResourceType), "resourceId", ArgumentDirectionType.IN))
        		                                                              .build();
        return prototype.call(resource);
	}
	
	/**
	 * Has the same argument shape as GetResource: one input of the resource type. The result is
	 * the status type, which the caller may use as an expression or drop.
	 */
	public static ICPrimitive ReleaseResource(OsResource resource) {
		
		CFunctionPrototype<ICPrimitive> prototype = CFunctionPrototype.Builder.create("ReleaseResource", ImplementationDataTypes.getInstance().getStatusType())  
        		                                                              .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.ResourceType), "resourceId", ArgumentDirectionType.IN))
        		                                                              .build();
        return prototype.call(resource);
	}
	
	/**
	 * The four interrupt methods build prototypes with no arguments and no result type, so each
	 * yields a void call. The Java name here spells Os in mixed case, while the emitted C name is
	 * SuspendOSInterrupts.
	 */
	public static ICVoid SuspendOsInterrupts() {
		return CFunctionPrototype.Builder.create("SuspendOSInterrupts").build().call();
	}
	
	public static ICVoid ResumeOSInterrupts() {
		return CFunctionPrototype.Builder.create("ResumeOSInterrupts").build().call();
	}
	
	public static ICVoid SuspendAllInterrupts() {
		return CFunctionPrototype.Builder.create("SuspendAllInterrupts").build().call();
	}
	
	public static ICVoid ResumeAllInterrupts() {
		return CFunctionPrototype.Builder.create("ResumeAllInterrupts").build().call();
	}
	
	/**
	 * Passes the spinlock model object as the single input of the spinlock type, with a status
	 * result. ReleaseSpinlock below keeps exactly the same argument shape.
	 */
	public static ICPrimitive GetSpinlock (OsSpinlock spinlock) {
		final CFunctionPrototype<ICPrimitive> prototype = CFunctionPrototype.Builder.create("GetSpinlock", ImplementationDataTypes.getInstance().getStatusType())
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.SpinLockType), "spinLockId", ArgumentDirectionType.IN))
		                                                                            .build();
		return prototype.call(spinlock);
	}
	
	public static ICPrimitive ReleaseSpinlock (OsSpinlock spinlock) {
		final CFunctionPrototype<ICPrimitive> prototype = CFunctionPrototype.Builder.create("ReleaseSpinlock", ImplementationDataTypes.getInstance().getStatusType())
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.SpinLockType), "spinLockId", ArgumentDirectionType.IN))
		                                                                            .build();
		return prototype.call(spinlock);
	}
	
	/**
	 * A void call with no operand, so its effect on ordering depends only on where the caller
	 * places it among the surrounding statements.
	 */
	public static ICVoid AtomicsThreadFence () {
		final CFunctionPrototype<ICVoid> prototype = CFunctionPrototype.Builder.create("Atomics_ThreadFence").build();
		return prototype.call();
	}

	/**
	 * The first argument is declared with the variable's own data type as INOUT and receives the
	 * variable itself. The new value is typed as the atomic value type. AtomicsLoad, by contrast,
	 * declares a pointer type and passes an address.
	 */
	public static ICVoid AtomicsStore(CVariable atomicVariable, ICValue value) {
		CFunctionPrototype<ICVoid> function = CFunctionPrototype.Builder.create("Atomics_Store")
		                                                                .addArgument(new Argument(atomicVariable.getDataType(), "object", ArgumentDirectionType.INOUT))
		                                                                .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.Atomic_value_t), "newValue" , ArgumentDirectionType.IN))
		                                                                .build();
		return function.call(atomicVariable, value);
	}
	
	/**
	 * The result is the atomic value type. The single input is a pointer to the variable's data
	 * type, built with the flag true. The call receives atomicVariable.getAddress(), so the
	 * argument matches that pointer type.
	 */
	public static ICPrimitive AtomicsLoad(CVariable atomicVariable) {
		final CFunctionPrototype<ICPrimitive> prototype = CFunctionPrototype.Builder.create("Atomics_Load", ImplementationDataTypes.getInstance().getStdOsType(StdOsType.Atomic_value_t))
		                                                                            .addArgument(new Argument(new PointerImplementationDataType(atomicVariable.getDataType(), true), "object", ArgumentDirectionType.IN))
		                                                                            .build();
		return prototype.call(atomicVariable.getAddress());
	}
		
	/**
	 * The variable is passed as an OUT argument of task type, so it must be something the
	 * generated code can write through. The returned status expression is separate from the task
	 * id that gets written.
	 */
	public static ICPrimitive GetTaskID(CVariable variable) {
		final CFunctionPrototype<ICPrimitive> function = CFunctionPrototype.Builder.create("GetTaskID", ImplementationDataTypes.getInstance().getStatusType())
		                                                                           .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TaskType), "TaskID", ArgumentDirectionType.OUT))
		                                                                           .build();
		return function.call(variable);
	}
	
	/**
	 * GetCoreID and GetApplicationID take no arguments and return their OS id type directly rather
	 * than a status. The call value is therefore the id itself.
	 */
	public static ICPrimitive GetCoreID() {
		return CFunctionPrototype.Builder.create("GetCoreID",ImplementationDataTypes.getInstance().getStdOsType(StdOsType.CoreIdType)).build().call();
	}
	

	public static ICPrimitive GetApplicationID() {
		return CFunctionPrototype.Builder.create("GetApplicationID",ImplementationDataTypes.getInstance().getStdOsType(StdOsType.ApplicationType)).build().call();
	}

	/**
	 * The target task comes first and the event mask second, matching the order in which the two
	 * arguments are added to the prototype.
	 */
	public static ICPrimitive SetEvent(ICPrimitive task, ICPrimitive eventName) {
		final CFunctionPrototype<ICPrimitive> prototype = CFunctionPrototype.Builder.create("SetEvent", ImplementationDataTypes.getInstance().getStatusType())
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TaskType), "taskType", ArgumentDirectionType.IN))
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.EventMaskType), "eventMaskType", ArgumentDirectionType.IN))
		                                                                            .build();
		return prototype.call(task, eventName);
	}

	/**
	 * Declares only the event mask input; unlike SetEvent and GetEvent, there is no task argument.
	 */
	public static ICPrimitive ClearEvent(ICPrimitive event) {
		final CFunctionPrototype<ICPrimitive> prototype = CFunctionPrototype.Builder.create("ClearEvent", ImplementationDataTypes.getInstance().getStatusType())
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.EventMaskType), "eventMaskType", ArgumentDirectionType.IN))
		                                                                            .build();
		return prototype.call(event);
	}
	
	/**
	 * The task is a plain input value. The mask variable is declared OUT, so the call writes the
	 * event mask into it.
	 */
	public static ICPrimitive GetEvent(ICPrimitive task, CVariable eventMask) {
		final CFunctionPrototype<ICPrimitive> prototype = CFunctionPrototype.Builder.create("GetEvent", ImplementationDataTypes.getInstance().getStatusType())
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TaskType), "taskType", ArgumentDirectionType.IN))
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.EventMaskType), "eventMaskType", ArgumentDirectionType.OUT))
		                                                                            .build();
		return prototype.call(task, eventMask);
	}
	
	/**
	 * Although eventToWait is a CVariable, its argument is declared as an IN event mask. The
	 * variable is therefore read as a value and not written.
	 */
	public static ICPrimitive WaitEvent(CVariable eventToWait) {
		final CFunctionPrototype<ICPrimitive> prototype = CFunctionPrototype.Builder.create("WaitEvent", ImplementationDataTypes.getInstance().getStatusType())
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.EventMaskType), "eventMaskType", ArgumentDirectionType.IN))
		                                                                            .build();
		return prototype.call(eventToWait);
	}

	/**
	 * In this form the same timeout serves as both increment and cycle. For example,
	 * SetRelAlarm(p, a, 1000) becomes SetRelAlarm(p, a, 1000, 1000), and both values are converted
	 * further down.
	 */
	public static ICPrimitive SetRelAlarm(Partition partition, ICPrimitive alarm, long timeout) {
		return SetRelAlarm(partition, alarm,timeout,timeout);
		
	}

	/**
	 * Converts the long increment by calling the partition's RteNsToTicks macro on a signed
	 * literal, then hands that expression to the ICValue overload. With increment 1000 and cycle
	 * 500, the final call receives macro(1000) as increment and macro(500) as cycle.
	 */
	public static ICPrimitive SetRelAlarm(Partition partition, ICPrimitive alarm, long increment, long cycle) {
		return SetRelAlarm(partition, alarm, partition.getRteNsToTicksMacro().call(CPrimitiveValue.signedValue(increment)),cycle);
	}

	/**
	 * The increment is passed through unchanged, but the cycle always goes through the partition's
	 * RteNsToTicks macro. A caller passing a ready ICValue must therefore give the increment in
	 * the units of the tick-typed argument, yet give the cycle as the macro's input.
	 */
	public static ICPrimitive SetRelAlarm(Partition partition, ICPrimitive alarm, ICValue increment, long cycle) {
		
		final CFunctionPrototype<ICPrimitive> prototype = CFunctionPrototype.Builder.create("SetRelAlarm", ImplementationDataTypes.getInstance().getStatusType())
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.AlarmType), "AlarmID", ArgumentDirectionType.IN))
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TickType), "increment", ArgumentDirectionType.IN))
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TickType), "cycle", ArgumentDirectionType.IN))
		                                                                            .build();
		return prototype.call(alarm,increment, partition.getRteNsToTicksMacro().call(CPrimitiveValue.signedValue(cycle)));
	}
	
	/**
	 * Declares a single input of the alarm type and returns a status.
	 */
	public static ICPrimitive CancelAlarm(ICPrimitive alarm) {
		final CFunctionPrototype<ICPrimitive> prototype = CFunctionPrototype.Builder.create("CancelAlarm", ImplementationDataTypes.getInstance().getStatusType())
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.AlarmType), "alarmId", ArgumentDirectionType.IN))
		                                                                            .build();
		return prototype.call(alarm);
	}
	
	/**
	 * The counter is not a parameter. It comes from the partition's counter and is referenced by
	 * name through a CExternalDefine, so the call names that symbol directly. Value and
	 * ElapsedValue are both declared OUT tick arguments, so both variables are written by the
	 * call.
	 */
	public static ICPrimitive GetElapsedValue(Partition partition, CPrimitiveVariable value, CPrimitiveVariable elapsedValue) {
		CExternalDefine counter = new CExternalDefine(partition.getCounter().getName());
		final CFunctionPrototype<ICPrimitive> prototype = CFunctionPrototype.Builder.create("GetElapsedValue", ImplementationDataTypes.getInstance().getStatusType())
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.CounterType), "CounterID", ArgumentDirectionType.IN))
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TickType), "Value", ArgumentDirectionType.OUT))
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TickType), "ElapsedValue", ArgumentDirectionType.OUT))
		                                                                            .build();
		return prototype.call(counter, value, elapsedValue);
	}
	
	/**
	 * Looks up the counter the same way as GetElapsedValue, but declares only one OUT tick
	 * argument for the current value.
	 */
	public static ICPrimitive GetCounterValue (Partition partition, CPrimitiveVariable value) {
		CExternalDefine counter = new CExternalDefine(partition.getCounter().getName());
		final CFunctionPrototype<ICPrimitive> prototype = CFunctionPrototype.Builder.create("GetCounterValue", ImplementationDataTypes.getInstance().getStatusType())
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.CounterType), "CounterID", ArgumentDirectionType.IN))
		                                                                            .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TickType), "Value", ArgumentDirectionType.OUT))
		                                                                            .build();
		return prototype.call(counter, value);
	}

	/**
	 * Takes no arguments and returns a status.
	 */
	public static ICPrimitive Schedule() {
		return CFunctionPrototype.Builder.create("Schedule",ImplementationDataTypes.getInstance().getStatusType()).build().call();
	}
	
	/**
	 * With a null resource, the given statements come back unchanged, so the caller's code goes
	 * straight into the outer block with no resource protection. Otherwise a ResourceBlock is
	 * built from the parent and the resource, appended to the parent, and returned, so statements
	 * the caller adds afterwards go inside that block.
	 */
	public static CStatements criticalResourceBlock(CStatements statements, OsResource resource) {
		if (resource == null) {
			return statements;
		}
		final ResourceBlock resourceSectionBlock = new ResourceBlock(statements, resource);
		statements.append(resourceSectionBlock);
		return resourceSectionBlock;	}
	
	/**
	 * Follows the same create, append and return pattern as criticalResourceBlock but has no null
	 * case. Statements added to the returned block belong to the block already placed at this
	 * position in the parent.
	 */
	public static SuspendResumeAllInterruptsBlock suspendResumeAllInterruptsBlock(CStatements statements) {
		final SuspendResumeAllInterruptsBlock suspendResumeAllInterruptsBlock = new SuspendResumeAllInterruptsBlock(statements);
		statements.append(suspendResumeAllInterruptsBlock);
		return suspendResumeAllInterruptsBlock;
	}
	
	/**
	 * The same pattern, for the block that suspends and resumes OS interrupts.
	 */
	public static SuspendResumeOsInterruptsBlock suspendResumeOsInterruptsBlock(CStatements statements) {
		final SuspendResumeOsInterruptsBlock suspendResumeOsInterruptsBlock = new SuspendResumeOsInterruptsBlock(statements);
		statements.append(suspendResumeOsInterruptsBlock);
		return suspendResumeOsInterruptsBlock;
	}

	/**
	 * The partition name is forwarded to the block as a plain string; this method does not check
	 * it.
	 */
	public static EbFastLockBlock ebFastLockBlock(CStatements statements, String partitionName) {
		final EbFastLockBlock ebFastLockBlock = new EbFastLockBlock(statements, partitionName);
		statements.append(ebFastLockBlock);
		return ebFastLockBlock;
	}
	
	/**
	 * The same pattern, passing the spinlock model object to the block.
	 */
	public static SpinlockBlock spinlockBlock(CStatements statements, OsSpinlock spinlock) {
		final SpinlockBlock spinlockBlock = new SpinlockBlock(statements, spinlock);
		statements.append(spinlockBlock);
		return spinlockBlock;
	}
	
	/**
	 * The same pattern; the block receives only the parent statements.
	 */
	public static CooperativeBlock cooperativeBlock(CStatements statements) {
		final CooperativeBlock cooperativeBlock = new CooperativeBlock(statements);
		statements.append(cooperativeBlock);
		return cooperativeBlock;
	}
	
	/**
	 * Returns a fresh sequence rather than a single call, in a fixed order. The end hook with the
	 * task comes first, then the RTE terminate step, and the OS TerminateTask call last. A
	 * successful TerminateTask ends the running task, so anything placed after it would not run.
	 */
	public static CStatements TerminateTask(ICPrimitive task) {
		CStatements statements = new CStatements();
		
		// A void hook with one input of task type, called with the task that is ending.
		CFunctionPrototype<ICVoid> taskEndHook = CFunctionPrototype.Builder.create("Rte_Task_EndHook")
		                                                                   .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TaskType), "taskType", ArgumentDirectionType.IN))
		                                                                   .build();
        statements.appendsn(taskEndHook.call(task));
        
		statements.appendsn(RteAPI.RteTaskTerminate(task));
		
		// Built with no arguments, so the emitted call terminates only the calling task.
		CFunctionPrototype<ICPrimitive> taskTerminate = CFunctionPrototype.Builder.create("TerminateTask", ImplementationDataTypes.getInstance().getStatusType())
		                                                                          .build();
        statements.appendsn(taskTerminate.call());
		
		return statements;
	}
	
	/**
	 * A void call with the task as its only input. ActivateTask below has the same argument shape
	 * but returns a status.
	 */
	public static ICVoid RteTaskActivate(ICPrimitive task) {
        return CFunctionPrototype.Builder.create("Rte_Task_Activate")
	                                     .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TaskType), "taskType", ArgumentDirectionType.IN))
	                                     .build()
	                                     .call(task);
	}

	public static ICPrimitive ActivateTask(ICPrimitive task) {
		return CFunctionPrototype.Builder.create("ActivateTask", ImplementationDataTypes.getInstance().getStatusType())
		                                 .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TaskType), "taskType", ArgumentDirectionType.IN))
		                                 .build()
		                                 .call(task);
	}

	/**
	 * Emits the RTE terminate step for currentTask first, then the OS ChainTask call for nextTask.
	 * A successful ChainTask does not return to the caller, so the terminate step must come before
	 * it.
	 */
	public static CStatements ChainTask(ICPrimitive currentTask, ICPrimitive nextTask) {
		final CStatements statements = new CStatements();
		statements.appendsn(RteAPI.RteTaskTerminate(currentTask));
		statements.appendsn(ChainTaskPrototype().call(nextTask));
		
		return statements;
		
	}
	
	/**
	 * Public, so callers can get the prototype itself and call it with their own argument, as
	 * ChainTask above does.
	 */
	public static CFunctionPrototype<ICPrimitive> ChainTaskPrototype() {
		return CFunctionPrototype.Builder.create("ChainTask", ImplementationDataTypes.getInstance().getStatusType())
	                                     .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TaskType), "TaskId", ArgumentDirectionType.IN))
	                                     .build();
	}

	/**
	 * Delegates with nextTask in both positions, so the RTE terminate step is emitted with
	 * nextTask as its argument.
	 */
	public static CStatements ChainTask(ICPrimitive nextTask) {
		return ChainTask(nextTask, nextTask);
	}

	/**
	 * Takes the schedule table model object and a tick value, in that order. StartScheduleTableRel
	 * below has an identical argument list and differs only in the emitted function name.
	 */
	public static ICPrimitive StartScheduleTableAbs(OsScheduleTable ost, CPrimitiveValue ticks) {
		final CFunctionPrototype<ICPrimitive> prototype =  CFunctionPrototype.Builder.create("StartScheduleTableAbs", ImplementationDataTypes.getInstance().getStatusType())
		                                                                             .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.ScheduleTableType), "scheduleTableId", ArgumentDirectionType.IN))
		                                                                             .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TickType), "ticks", ArgumentDirectionType.IN))
		                                                                             .build();
		return prototype.call(ost, ticks);
	}
	
	public static ICPrimitive StartScheduleTableRel(OsScheduleTable ost, CPrimitiveValue ticks) {
		final CFunctionPrototype<ICPrimitive> prototype =  CFunctionPrototype.Builder.create("StartScheduleTableRel", ImplementationDataTypes.getInstance().getStatusType())
		                                                                             .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.ScheduleTableType), "scheduleTableId", ArgumentDirectionType.IN))
		                                                                             .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.TickType), "ticks", ArgumentDirectionType.IN))
		                                                                             .build();
		return prototype.call(ost, ticks);
	}
	
	/**
	 * Unlike the other schedule-table methods, these arguments are CExternalDefine symbols rather
	 * than OsScheduleTable model objects. They are passed as from and then to.
	 */
	public static ICPrimitive NextScheduleTable(CExternalDefine ost1, CExternalDefine ost2) {
		final CFunctionPrototype<ICPrimitive> prototype =  CFunctionPrototype.Builder.create("NextScheduleTable", ImplementationDataTypes.getInstance().getStatusType())
		                                                                             .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.ScheduleTableType), "from", ArgumentDirectionType.IN))
		                                                                             .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.ScheduleTableType), "to", ArgumentDirectionType.IN))
		                                                                             .build();
		return prototype.call(ost1, ost2);
	}
	
	/**
	 * Declares a single schedule-table input and returns a status.
	 */
	public static ICPrimitive StopScheduleTable(OsScheduleTable ost) {
		final CFunctionPrototype<ICPrimitive> prototype =  CFunctionPrototype.Builder.create("StopScheduleTable", ImplementationDataTypes.getInstance().getStatusType())
		                                                                             .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(StdOsType.ScheduleTableType), "scheduleTableId", ArgumentDirectionType.IN))
		                                                                             .build();
		return prototype.call(ost);
	}
	
	/**
	 * Each Declare method returns a CDeclareMacro that pairs the macro name with the model object;
	 * no function prototype is built here.
	 */
	public static CDeclareMacro DeclareTask(OsTask task) {
		return new CDeclareMacro("DeclareTask", task);
	}
	
	public static CDeclareMacro DeclareResource(OsResource resource) {
		return new CDeclareMacro("DeclareResource", resource);
	}
	
	public static CDeclareMacro DeclareEvent(OsEvent event) {
		return new CDeclareMacro("DeclareEvent", event);
	}
	
	public static CDeclareMacro DeclareAlarm(OsAlarm alarm) {
		return new CDeclareMacro("DeclareAlarm", alarm);
	}
	
	/**
	 * Returns the prototype rather than a call, so callers supply both uint32 inputs themselves,
	 * in the order declared; both are IN arguments.
	 */
	public static CFunctionPrototype<ICPrimitive> OSWaitGetClearEvent() {
		return CFunctionPrototype.Builder.create("OS_WaitGetClearEvent", ImplementationDataTypes.getInstance().getStatusType())
                                         .addArgument(new Argument(ImplementationDataTypes.getInstance().getUint32(), "e", ArgumentDirectionType.IN))
                                         .addArgument(new Argument(ImplementationDataTypes.getInstance().getUint32(), "ep", ArgumentDirectionType.IN))
                                         .build();
	}
}
