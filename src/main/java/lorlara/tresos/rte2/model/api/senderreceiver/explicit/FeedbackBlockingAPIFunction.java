/*
 * Generates the C body of a blocking feedback API for one provided data element. When the element
 * is connected, the generated code waits on the element's data-send-completed event and handles
 * shutdown. If an intra-partition receiver exists and a timeout is set, it also arms timeout
 * alarms and handles the timeout event. Otherwise it reads the transmission status from the
 * inter-partition channel or from the feedback status buffer. allocateOsObjects reserves one
 * blocking-timeout alarm per task of that event, and the timeout setup receives those alarms, so
 * they exist only if allocation ran first.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.events.DataSendCompletedEventInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;

public class FeedbackBlockingAPIFunction extends AbstractFeedbackAPIFunction {
	/**
	 * Serialized under the XML element timeoutNanos. allocateOsObjects allocates alarms only for a
	 * positive value, while code generation takes the timeout path for any non-zero value.
	 */
	@XmlElement(name = "timeoutNanos")
	private long m_timeout;

	/**
	 * Constructor
	 */
	public FeedbackBlockingAPIFunction(final AtomicSoftwareComponentInstance swci, final String name, final PVariableDataInstance pvdi) {
		super(swci, name, pvdi);
	}

	/**
	 * Insertion-ordered, so alarms keep the order of the event's tasks, and the set drops repeated
	 * entries.
	 */
	private Set<OsAlarm> m_timeoutAlarms = new LinkedHashSet<>();

	public void setTimeout(final long timeout) {
		m_timeout = timeout;
	}

	public long getTimeout() {
		return m_timeout;
	}

	/**
	 * Read-only view, so callers cannot add alarms except through allocateOsObjects.
	 */
	public Set<OsAlarm> getTimeoutAlarms() {
		return Collections.unmodifiableSet(m_timeoutAlarms);
	}

	private void addTimeoutAlarm(final OsAlarm timeoutAlarm) {
		GeneralHelpers.nullSafeAdd(m_timeoutAlarms, timeoutAlarm);
	}

	@Override
	protected boolean isElided() {
		// Elision needs both the base-class condition and a forced or actual unconnected state;
		// getElidedMapping then maps the call to RTE_E_UNCONNECTED.
		if (super.isElided() && (isForceUnconnected() || !getVariableDataInstance().isConnected())) {
			return true;
		}
		return false;
	}

	@Override
	public void allocateOsObjects() {
		// No alarms are reserved when the timeout is zero or negative, or when the element has no
		// data-send-completed event.
		if (getTimeout() > 0) {
			final DataSendCompletedEventInstance dscei = getVariableDataInstance().getDataSendCompletedEvent();
			if (dscei != null) {
				for (final OsTask osTask : dscei.getOsTasks()) {
					final OsAlarm alarm = osTask.allocateBlockingTimeoutAlarm();
					addTimeoutAlarm(alarm);
				}
			}
		}
	}

	@Override
	protected ICValue getElidedMapping(final boolean usePtr2ArrayType, final Arguments macroArguments) {
		// Only the non-pointer-to-array form gets a constant mapping; every other case yields
		// null.
		return isElided() && !usePtr2ArrayType ? IRteErrorCodes.RTE_E_UNCONNECTED : null;
	}

	@Override
	protected void generateCFunctionImplementation() {
		final PVariableDataInstance de = getVariableDataInstance();
		if (!isForceUnconnected() && de.isConnected()) {
			final DataSendCompletedEventInstance dscei = de.getDataSendCompletedEvent();
			final OsEvent waitPointEvent = dscei.getOsEvent();
			final int numberOfTasks = dscei.getOsTasks().size();
			final OsEvent timeoutEvent = IRteEvents.TIMEOUT_EVENT_NAME;
			// True when at least one intra-partition receiver is connected; timeout handling is
			// generated only in that case.
			final boolean internalCom = de.getConnectedIntraPartitionVariableDataInstances().size() > 0;

			CPrimitiveVariable currentTask = null;
			final ICPrimitive taskArg;
			// With several tasks, the generated code must find the running task at runtime through
			// GetTaskID into the local Rte_CurrentTask. With one task that task is passed
			// directly, and currentTask stays null.
			if (numberOfTasks > 1) {
				currentTask = (CPrimitiveVariable) function.addLocalVariable(ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType), "Rte_CurrentTask", null);
				taskArg = currentTask;
				function.appendsn(OsAPI.GetTaskID(currentTask));
			} else {
				taskArg = dscei.getOneOsTask();
			}
			DetHelpers.addWaitInExclusiveAreaCheck(this, function, currentTask, dscei.getOsTasks());
			if (internalCom && getTimeout() != 0) {
				// Arms the timeout alarms as part of setting up the wait point, so that a timeout
				// event can end the wait.
				generateTimeoutSetup(function, waitPointEvent, getCurrentEventVariable(), currentTask, taskArg, getTimeout(), getTimeoutAlarms());
			} else {
				function.comment("setup waitpoint");
				// Without a timeout, the code waits only for the shutdown event or the wait-point
				// event.
				function.appendsn(RteAPI.RteWaitGetClearEvent(getPartition(), getCurrentEventVariable(), taskArg, IRteEvents.RTE_SHUTDOWN_EVENT_NAME, waitPointEvent));
			}
			// The returned if-block heads an if / else-if / else chain, so later branches test
			// only when shutdown did not occur.
			final IfBlock shutdownBlock = generateShutdownHandling(dscei.getOsTasks(), getCurrentEventVariable(), currentTask, taskArg, function);

			final CPrimitiveVariable statusVariable = getStatusVariable();
			IfBlock currentBlock = shutdownBlock;

			if (internalCom && getTimeout() != 0) {
				// Chained as else-if, so shutdown takes precedence over timeout when both events
				// are set.
				final IfBlock timeoutOccuredBlock = shutdownBlock.elseIfBlock(RteAPI.checkEvent(getCurrentEventVariable(), timeoutEvent));
				timeoutOccuredBlock.comment("timeout");
				timeoutOccuredBlock.appendsn(statusVariable.assignValue(IRteErrorCodes.RTE_E_TIMEOUT));
				currentBlock = timeoutOccuredBlock;
			}

			final ElseBlock elseBlock = currentBlock.elseBlock();
			elseBlock.comment("no special handling");
			// Across partitions or ECUs, the status is received through the mapped feedback
			// channel into the status variable. Otherwise it is copied from the feedback status
			// buffer.
			if (de.hasInterECUInterPartitionConnections()) {
				de.getMappedFeedbackIPChannel().generateIPReceiveRead(this, elseBlock, null, new CVariable[] { statusVariable });
			} else {
				elseBlock.appendsn(statusVariable.assignValue(de.getFeedbackStatusBuffer().getVariable()));
			}
			function.setReturn(statusVariable);
		} else {
			function.setReturn(IRteErrorCodes.RTE_E_UNCONNECTED);
		}
	}

	@Override
	public CPrimitiveVariable getStatusVariable() {
		// Delegates to the shared helper, passing RTE_E_TRANSMIT_ACK together with this function.
		return AbstractAPIFunction.getStatusVariable(function, IRteErrorCodes.RTE_E_TRANSMIT_ACK);
	}

}
