package lorlara.tresos.rte2.generator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient.CSApiFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

import org.junit.After;
import org.junit.Test;

/**
 * The OS tasks that the demo's event-to-task mappings make: how each task is started (alarm with
 * the period of its timing events, OS events it waits for, or activation by the RTE) and how
 * timing events of different periods share one task; and the task a client calls its server in.
 */
public class EventToTaskMappingTest {

	/**
	 * The intermediate model is kept as a single shared instance; resetting it after each test
	 * keeps one test's model out of the next.
	 */
	@After
	public void resetModel() {
		IntermediateModel.resetInstance();
	}

	@Test
	public void mappedEventsDecideHowEachTaskRuns() throws Exception {
		IntermediateModel imModel = ProjectLoader.prepareModel(new File("examples/demo"));
		// The demo has one partition, so every task, alarm and component checked below is in the
		// first partition.
		Partition partition = imModel.getPartitions().iterator().next();

		// Map equality ignores order. The LinkedHashMap only keeps a failure message in the
		// partition's order.
		Map<String, String> tasks = new LinkedHashMap<>();
		for (OsTask task : partition.getOsTasks()) {
			// a generated OS event is named after a hash of its RTE event
			String text = task.getMappingScenario() + " " + task.getTaskType() + " events="
					+ task.getUsedOsEvents().toString().replaceAll("_[0-9A-F]{32}", "_<hash>");
			// Only tasks started by an alarm have a period; a task started by events or by the RTE
			// gets no period or counter in its line.
			if (task.getPeriod() > 0) {
				text += " period=" + task.getPeriod() + " counter=" + task.getExecutionCounterCycle();
			}
			tasks.put(task.getName(), text);
		}
		// Periods are in nanoseconds: 10 ms is 10000000. The BSW counter is 100 ms / 10 ms = 10.
		Map<String, String> expected = new LinkedHashMap<>();
		// the BSW main functions of 10 ms and 100 ms: one task every 10 ms, the slow one every 10th time
		expected.put("Task_Bsw", "A2 BASIC events=[] period=10000000 counter=10");
		// timing events only: a basic task per period
		expected.put("Task_10ms", "A1 BASIC events=[] period=10000000 counter=0");
		expected.put("Task_20ms", "A1 BASIC events=[] period=20000000 counter=0");
		// data received, mode switch and call return events in one task: an extended task waiting for
		// the configured OS events, one for the mode switch and the shutdown event
		expected.put("Task_Events", "B2 EXTENDED events=[Rte_OSShutdownEvent, Ev_OnSpeed, Ev_LogDone, "
				+ "Rte_OSTriggerExecutableEvent_Task_Events_MSE_<hash>]");
		// one operation invoked event: a basic task that the client's call activates
		expected.put("Task_Log", "B1 BASIC events=[]");
		assertEquals(expected, tasks);

		Map<String, String> alarms = new LinkedHashMap<>();
		for (OsAlarm alarm : partition.getOsAlarms().values()) {
			alarms.put(alarm.getName(), alarm.getAction() + " " + alarm.getOsTask().getName() + " period=" + alarm.getPeriod()
					+ " offset=" + alarm.getOffset() + (alarm.isSchMAlarm() ? " SchM" : ""));
		}
		Map<String, String> expectedAlarms = new LinkedHashMap<>();
		// the offset is the default schedule table offset, 0.1 s, as no RteActivationOffset is set
		expectedAlarms.put("Rte_TriggerTaskAlarm_Task_Bsw", "ACTIVATETASK Task_Bsw period=10000000 offset=100000000 SchM");
		expectedAlarms.put("Rte_TriggerTaskAlarm_Task_10ms", "ACTIVATETASK Task_10ms period=10000000 offset=100000000");
		expectedAlarms.put("Rte_TriggerTaskAlarm_Task_20ms", "ACTIVATETASK Task_20ms period=20000000 offset=100000000");
		assertEquals(expectedAlarms, alarms);

		// a client calls in the task of its runnable; the asynchronous one takes its result in the task of the returns event
		Map<String, String> clients = new LinkedHashMap<>();
		for (AtomicSoftwareComponentInstance swc : partition.getAtomicComponentInstances()) {
			for (SwcRPortInstance port : swc.getRequirePortInstances()) {
				for (ROperationInstance operation : port.getOperationInstances()) {
					for (AbstractClient client : operation.getClients()) {
						// Keyed by port name, so a second client on the same port would replace
						// the first. The demo has one client per port.
						clients.put(port.getName(), client.getClass().getSimpleName() + " "
								+ client.getClientTask(CSApiFunction.CALL).getName() + " "
								+ client.getClientTask(CSApiFunction.RESULT).getName());
					}
				}
			}
		}
		Map<String, String> expectedClients = new LinkedHashMap<>();
		expectedClients.put("RpScale", "SynchronousClient Task_20ms Task_20ms");
		expectedClients.put("RpLog", "AsynchronousClient Task_20ms Task_Events");
		assertEquals(expectedClients, clients);
	}
}
