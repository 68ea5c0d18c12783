/*
 * Records where one event-triggered executable instance runs: its mapping kind (task, ISR, init
 * runnable batch or none), task or batch name, position, activation offset, period, server queue
 * length and optional fill and flush routines. setExecutableInstance attaches the executable and
 * derives its activation reason from the event. setBulk or setInitBatchName fill in the mapping
 * and report problems into a passed APIOperationStatus instead of throwing, so fields can stay at
 * their defaults after a rejected check.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.RipsPluginFillFlushRoutine;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.ExecutableEntityActivationReason;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IAbstractEvent;

import eb.tresos.swcutils.helpers.GeneralHelpers;

public class TriggerExecutableEventInstanceInfo {
	private AbstractExecutableInstance m_executableInstance;
	private long m_positionInTask;
	private long m_period;

	public enum MappingType {
		TASK, ISR, INITRUNNABLEBATCH, NONE
	}

	private long m_activationOffset = 0;

	private String m_taskName;
	private String m_batchName;
	private long m_positionInBatch;
	/**
	 * Stays NONE until setBulk passes all its checks, so all three isMappedTo queries return false
	 * for an unmapped or rejected event.
	 */
	private MappingType m_mappingType = MappingType.NONE;

	private long m_serverQueueLength = 0;

	private final IAbstractEvent event;

	private ExecutableEntityActivationReason m_executableEntityActivationReason;

	private RipsPluginFillFlushRoutine m_ripsFillRoutine;
	private RipsPluginFillFlushRoutine m_ripsFlushRoutine;
	private String usedOsEventName;

	private boolean m_allowInterPartitionDirectCall;

	public String getUsedOsEventName() {
		return usedOsEventName;
	}

	public void setUsedOsEventName(String usedOsEventName) {
		this.usedOsEventName = usedOsEventName;
	}

	public TriggerExecutableEventInstanceInfo(IAbstractEvent event) {
		this.event = event;
	}

	public long getActivationOffset() {
		return m_activationOffset;
	}

	public boolean isMappedToTask() {
		return m_mappingType.equals(MappingType.TASK);
	}

	public boolean isMappedToInitRunnableBatch() {
		return m_mappingType.equals(MappingType.INITRUNNABLEBATCH);
	}

	public boolean isMappedToIsr() {
		return m_mappingType.equals(MappingType.ISR);
	}

	public long getServerQueueLength() {
		return m_serverQueueLength;
	}

	/**
	 * Adds EVENT_NOT_MAPPED_TO_TASK_GENERIC when the event is not task-mapped, unless the
	 * executable is a RunnableInstance with a dirty-flag runnable function; that case only
	 * suppresses the status and still returns false. The executable instance must be set first,
	 * because the message reads its parent and name.
	 */
	public boolean isMappedToTask(APIOperationStatus status) {
		if (!isMappedToTask() && !(getExecutableInstance() instanceof RunnableInstance
				&& ((RunnableInstance) getExecutableInstance()).getDirtyFlagRunnableFunction() != null)) {
			status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_TASK_GENERIC(event.getShortName(),
					getExecutableInstance().getParent().toString(), getExecutableInstance().getName()));
		}
		return isMappedToTask();
	}

	public AbstractExecutableInstance getExecutableInstance() {
		return m_executableInstance;
	}

	/**
	 * A null instance is stored but leaves any earlier activation reason in place.
	 */
	public void setExecutableInstance(AbstractExecutableInstance executableInstance) {
		this.m_executableInstance = executableInstance;
		if (this.m_executableInstance != null)
			m_executableEntityActivationReason = executableInstance
					.getActivationReason(event.getActivationReasonRepresentation());
	}

	public String getTaskName() {
		return m_taskName;
	}

	public String getBatchName() {
		return m_batchName;
	}

	public MappingType getMappingType() {
		return m_mappingType;
	}

	public long getPositionInTask() {
		return m_positionInTask;
	}

	public ExecutableEntityActivationReason getExecutableEntityActivationReason() {
		return m_executableEntityActivationReason;
	}

	public RipsPluginFillFlushRoutine getRipsFillRoutine() {
		return m_ripsFillRoutine;
	}

	public RipsPluginFillFlushRoutine getRipsFlushRoutine() {
		return m_ripsFlushRoutine;
	}

	public void setInitBatchName(String batchRef, String batchName, long positionInBatch, APIOperationStatus status) {
		// A missing batch name adds an error but is still stored, so getBatchName can return null
		// afterwards.
		if (batchName == null) {
			status.addStatus(RteOperationStatus.ECUC_INITIALIZATION_RUNNABLE_BATCH_NOT_FOUND(batchRef));
		}
		this.m_batchName = batchName;
		this.m_positionInBatch = positionInBatch;
	}

	public long getPeriod() {
		return m_period;
	}

	public void setBulk(String taskRef, String taskName, long positionInTask, double offset, long serverQueueLength,
			Double period, APIOperationStatus status, DCtxt mapping, RipsPluginFillFlushRoutine ripsFillRoutine,
			RipsPluginFillFlushRoutine ripsFlushRoutine, MappingType mappingType, boolean allowInterPartitionDirectCall) {
		// Position and the inter-partition flag are kept even when a check below rejects the
		// mapping.
		this.m_positionInTask = positionInTask;
		this.m_allowInterPartitionDirectCall = allowInterPartitionDirectCall;

		// A null task reference outside an init batch means the event is unmapped: nothing more is
		// set and no status is added.
		if (taskRef == null && mappingType != MappingType.INITRUNNABLEBATCH) // no task mapped
		{
		} else if (taskName == null && mappingType != MappingType.INITRUNNABLEBATCH) {
			APIOperationStatus opStatus = RteOperationStatus.ECUC_TASK_NOT_FOUND(taskRef);
			status.addStatus(opStatus);
		} else if (positionInTask < 0) {
			status.addStatus(
					RteOperationStatus.ECUC_POSITION_IN_TASK_NOT_FOUND(mapping.getPathWithoutType("ASPath")));
		} else {
			m_taskName = taskName;
			m_mappingType = mappingType;

			// Timing data is read for task mappings and for any kind with a task name, such as an
			// ISR with a resolved name; an init batch with a null name skips it, leaving offset,
			// period and queue length unchanged.
			if (mappingType.equals(MappingType.TASK) || m_taskName != null)
			{
				// A NaN or infinite offset is reported and returns early, after the name and
				// mapping type are set but before the fill and flush routines are stored.
				if (Double.isNaN(offset) || Double.isInfinite(offset)) {
					status.addStatus(
							RteOperationStatus.ECUC_INVALID_ACTIVATION_OFFSET(mapping.getPathWithoutType("ASPath")));
					return;
				}
				m_activationOffset = GeneralHelpers.toNanos(offset);
				// A missing period is stored as 0.
				m_period = period != null ? GeneralHelpers.toNanos(period) : 0L;
				m_serverQueueLength = serverQueueLength;
			}
			this.m_ripsFillRoutine = ripsFillRoutine;
			this.m_ripsFlushRoutine = ripsFlushRoutine;
		}
	}

	public String getEventName() {
		return event.getShortName();
	}

	public boolean getAllowInterPartitionDirectCall() {
		return m_allowInterPartitionDirectCall;

	}

	public long getPositionInBatch() {
		return this.m_positionInBatch;
	}
}
