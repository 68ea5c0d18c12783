/*
 * Static helpers that produce C call expressions, function prototypes and boolean conditions for
 * generated RTE code. They cover interrupt lock/unlock, critical-section blocks, OS event waiting
 * and bit tests, partition state checks against IRteDefines constants, task-chain and
 * schedule-table calls, Det functions, and task terminate/wait. Most methods build a new
 * CFunctionPrototype, with a fixed name or one suffixed by a model element's name, and call it at
 * once with the given values. The Det and wait-event methods instead return the uncalled prototype
 * so the caller can declare or call it. The class has no fields, so the results depend only on the
 * arguments and on the ImplementationDataTypes singleton.
 */
package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskChain;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * 
 * This class creates the calls and prototypes of the different rte api functions.
 * 
 */
public class RteAPI {
	public static ICVoid RteIntLock() {
		// Prototype with no arguments and no return type, so the call is an ICVoid.
		return CFunctionPrototype.Builder.create("Rte_IntLock").build().call();
	}

	public static ICVoid RteIntUnlock() {
		return CFunctionPrototype.Builder.create("Rte_IntUnlock").build().call();
	}

	/**
	 * The new block is appended to activeBlock and returned. Statements the caller adds to the
	 * returned block are generated inside it, at the position where it was appended.
	 */
	public static CriticalSectionBlock criticalSectionBlock(CStatements activeBlock) {
		CriticalSectionBlock b = new CriticalSectionBlock(activeBlock);
		activeBlock.append(b);
		return b;
	}

	public static ICPrimitive RteWaitGetClearEvent(Partition partition, CVariable event, ICPrimitive task, ICPrimitive... events) {
		// At least one event is required; an empty varargs array throws
		// ArrayIndexOutOfBoundsException here.
		ICPrimitive ev = events[0];
		// Combines all masks with bitwise OR. Events A, B, C give ((A | B) | C).
		for (int i = 1; i < events.length; i++) {
			ev = ev.bitOr(events[i]);
		}
		// Uses the partition's own wait/get/clear function rather than a new prototype. The
		// arguments are passed in the order mask, event variable, task. The cast assumes that
		// function returns a primitive.
		return (ICPrimitive) partition.getWaitGetClearEventFunction().getFunctionPrototype().call(ev, event, task);
	}

	/**
	 * Check if event is set and not cleared
	 */
	public static ICBoolean checkEvent(CPrimitiveVariable event, ICPrimitive evntToCheck) {
		// True if any bit of the mask is set. For event 0x05 and mask 0x04, 0x05 & 0x04 = 0x04,
		// which is not 0, so the result is true.
		return event.bitAnd(evntToCheck).isNotEqualTo(CPrimitiveValue.unsignedValue(0L));
	}

	/**
	 * Check if event is not set
	 */
	public static ICBoolean checkEventNotActive(CPrimitiveVariable event, ICPrimitive evntToCheck) {
		// True only if every bit of the mask is clear. For event 0x05 and mask 0x06, 0x05 & 0x06 =
		// 0x04, so the result is false even though bit 0x02 is clear.
		return event.bitAnd(evntToCheck).isEqualTo(CPrimitiveValue.unsignedValue(0L));
	}

	/**
	 * Check if partition state is <code>RTE_PARTITION_ACTIVE</code>.
	 * 
	 * @param partitionState partition state variable
	 * @return {@code partitionState = RTE_PARTITION_ACTIVE}
	 */
	public static ICBoolean checkRtePartitionActive(CPrimitiveVariable partitionState) {
		return partitionState.isEqualTo(IRteDefines.RTE_PARTITION_ACTIVE);
	}

	/**
	 * Check if partition state is <code>SCHM_PARTITION_ACTIVE</code>.
	 * 
	 * @param partition The partition
	 * @return <code>partition->SchMState = SCHM_PARTITION_ACTIVE</code>
	 */
	public static ICBoolean checkSchMPartitionActive(Partition partition) {
		// Reads the partition's SchM state variable, whereas the RTE checks read
		// getRteStateVariable.
		return partition.getSchMStateVariable().isEqualTo(IRteDefines.SCHM_PARTITION_ACTIVE);
	}

	/**
	 * Check if partition state is <code>SCHM_PARTITION_ACTIVE</code>.
	 * 
	 * @param partitionState partition state variable
	 * @return {@code partitionState = SCHM_PARTITION_ACTIVE}
	 */
	public static ICBoolean checkSchMPartitionActive(CPrimitiveVariable partitionState) {
		return partitionState.isEqualTo(IRteDefines.SCHM_PARTITION_ACTIVE);
	}

	/**
	 * Check if partition state is not <code>RTE_PARTITION_ACTIVE</code>.
	 * 
	 * @param partition The partition
	 * @return <code>partition->partitionState != RTE_PARTITION_ACTIVE</code>
	 */
	public static ICBoolean checkPartitionInactive(Partition partition) {
		// Exact negation of checkRtePartitionActive(Partition). Starting and all other non-active
		// states count as inactive.
		return partition.getRteStateVariable().isNotEqualTo(IRteDefines.RTE_PARTITION_ACTIVE);
	}

	/**
	 * Check if partition state is <code>RTE_PARTITION_ACTIVE</code>.
	 * 
	 * @param partition The partition
	 * @return <code>partition->partitionState = RTE_PARTITION_ACTIVE</code>
	 */
	public static ICBoolean checkRtePartitionActive(Partition partition) {
		return partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_ACTIVE);
	}

	/**
	 * Check if partition state is <code>RTE_PARTITION_STARTING</code> or
	 * <code>RTE_PARTITION_ACTIVE</code>.
	 * 
	 * @param partition The partition
	 * @return <code>partition->partitionState = RTE_PARTITION_STARTING || partition->partitionState = RTE_PARTITION_ACTIVE</code>
	 */
	public static ICBoolean checkRtePartitionStartingOrActive(Partition partition) {
		// Fetches the state variable twice, builds two equality tests and joins them with a
		// logical OR in the generated C.
		return partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_STARTING).logicalOr(partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_ACTIVE));
	}

	public static ICVoid Rte_StartTaskChain(OsTask task) {
		PrimitiveImplementationDataType taskType = ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType);
		// The function name is suffixed with the task's chain name. The OsTask object itself is
		// passed as the TaskType argument value.
		return CFunctionPrototype.Builder.create("Rte_StartTaskChain_" + task.getTaskChain().getName()).addArgument(new Argument(taskType, "taskType", ArgumentDirectionType.IN))
				.build().call(task);
	}

	public static ICVoid Rte_EndTaskChain(TaskChain taskChain, ICPrimitive taskType) {
		PrimitiveImplementationDataType type = ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType);
		// Unlike the start variant, the task value is an already built primitive expression
		// supplied by the caller.
		return CFunctionPrototype.Builder.create("Rte_EndTaskChain_" + taskChain.getName()).addArgument(new Argument(type, "taskType", ArgumentDirectionType.IN))
				.build().call(taskType);
	}

	public static ICPrimitive RteStartScheduleTable(OsScheduleTable ost) {
		// Takes no arguments and returns StatusType. The schedule table name is appended after an
		// underscore.
		return CFunctionPrototype.Builder.create("Rte_StartScheduleTable_" + ost.getName(), ImplementationDataTypes.getInstance().getStatusType()).build().call();
	}

	public static ICVoid RteTaskSetEvent(OsTask ot, OsEvent event) {
		PrimitiveImplementationDataType taskType = ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType);
		PrimitiveImplementationDataType eventMaskType = ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType);

		// The argument values are the OsTask and OsEvent objects, passed in that order to match
		// the TaskType and EventMaskType parameters.
		return CFunctionPrototype.Builder.create("Rte_Task_SetEvent").addArgument(new Argument(taskType, "taskType", ArgumentDirectionType.IN))
				.addArgument(new Argument(eventMaskType, "EventMaskType", ArgumentDirectionType.IN)).build().call(ot, event);
	}

	/*
	 * ------------------------------------------------------------------------
	 * ----
	 * 
	 * DET API
	 * 
	 * ------------------------------------------------------------------------
	 * ----
	 */

	public static CFunctionPrototype<ICPrimitive> RteDetCheckIllegalInvocation(Partition partition) {
		// The partition name is appended with no separator, so partition "P1" gives
		// "Rte_Det_CheckIllegalInvocationP1". The apiUID type is chosen per partition by
		// DetHelpers. The prototype is returned uncalled.
		return CFunctionPrototype.Builder
				.create("Rte_Det_CheckIllegalInvocation" + partition.getName(), ImplementationDataTypes.getInstance().getStdReturnType()).addArgument(
						new Argument(DetHelpers.getApiFunctionIdentifierType(partition), "apiUID", ArgumentDirectionType.IN)).build();
	}

	public static CFunctionPrototype<ICPrimitive> RteDetReportError(Partition partition) {
		// Two uint8 parameters, serviceId then errorId, set together as one Arguments list.
		Arguments args = new Arguments(new Argument(ImplementationDataTypes.getInstance().getUint8(), "serviceId", ArgumentDirectionType.IN), new Argument(ImplementationDataTypes
				.getInstance().getUint8(), "errorId", ArgumentDirectionType.IN));
		// Like the check above, the partition name is joined without a separator, and the
		// prototype returns Std_ReturnType.
		return CFunctionPrototype.Builder.create("Rte_Det_ReportError" + partition.getName(), ImplementationDataTypes.getInstance().getStdReturnType()).setArguments(args).build();
	}

	public static ICVoid RteTaskTerminate(ICPrimitive taskId) {
		// Single TaskType parameter. The call has no return type.
		return CFunctionPrototype.Builder.create("Rte_Task_Terminate")
				.addArgument(
						new Argument(ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType), "taskType", ArgumentDirectionType.IN)).build()
				.call(taskId);
	}

	public static CFunctionPrototype<ICVoid> RteTaskWaitEvent() {
		// Both parameters are uint32, in the order taskId then eventId. The prototype has no
		// return type and is returned uncalled.
		return CFunctionPrototype.Builder.create("Rte_Task_WaitEvent")
				.addArgument(new Argument(ImplementationDataTypes.getInstance().getUint32(), "taskId", ArgumentDirectionType.IN))
				.addArgument(new Argument(ImplementationDataTypes.getInstance().getUint32(), "eventId", ArgumentDirectionType.IN)).build();
	}

	public static CFunctionPrototype<ICVoid> RteTaskWaitEventRet() {
		// Same signature as RteTaskWaitEvent; only the function name differs.
		return CFunctionPrototype.Builder.create("Rte_Task_WaitEventRet")
				.addArgument(new Argument(ImplementationDataTypes.getInstance().getUint32(), "taskId", ArgumentDirectionType.IN))
				.addArgument(new Argument(ImplementationDataTypes.getInstance().getUint32(), "eventId", ArgumentDirectionType.IN)).build();
	}
}
