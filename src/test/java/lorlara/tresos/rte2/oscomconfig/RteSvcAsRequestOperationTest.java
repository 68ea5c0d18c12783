package lorlara.tresos.rte2.oscomconfig;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lorlara.tresos.host.HostCommandLine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The legacy OS configuration (job 8): with rte.configureOs=ecuc, {@code Rte generate} of the demo
 * ends with the RTE's OS requests written into the Os configuration, one message for each object.
 */
public class RteSvcAsRequestOperationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The output folder is a fresh temporary folder for each test and is deleted afterwards.
	 */
	@Test
	public void generationRequestsOfDemoArriveInOsConfiguration() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The OS messages are checked only through the printed lines, so stdout is captured.
		// Autoflush makes sure every line reaches the buffer.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		// This is a system property, so it is cleared in finally; otherwise later tests in the
		// same JVM would also configure the Os.
		System.setProperty("rte.configureOs", "ecuc");
		try {
			assertEquals(0, HostCommandLine.run(new String[] { "Rte", "generate", "examples/demo", tmp.getRoot().getPath() }));
		} finally {
			System.clearProperty("rte.configureOs");
			System.setOut(stdout);
		}

		// the tasks, the events they wait for (the mode switch event is named after a hash), the
		// alarms that activate the cyclic tasks and the resource of the exclusive area
		List<String> configured = Arrays.stream(printed.toString(StandardCharsets.UTF_8).split("\n"))
				.filter(line -> line.startsWith("INFO OS_OBJECT_CONFIGURED"))
				.map(line -> line.substring("INFO OS_OBJECT_CONFIGURED".length()).replaceAll("_[0-9A-F]{32}", "_<hash>"))
				.collect(Collectors.toList());
		// List equality is order-sensitive, so this also fixes the order of the messages: tasks,
		// events, alarms, then the resource.
		assertEquals(Arrays.asList("(OsTask, Task_Bsw)", "(OsTask, Task_10ms)", "(OsTask, Task_20ms)", "(OsTask, Task_Events)",
				"(OsTask, Task_Log)", "(OsEvent, Rte_OSShutdownEvent)", "(OsEvent, Ev_OnSpeed)", "(OsEvent, Ev_LogDone)",
				"(OsEvent, Rte_OSTriggerExecutableEvent_Task_Events_MSE_<hash>)", "(OsAlarm, Rte_TriggerTaskAlarm_Task_Bsw)",
				"(OsAlarm, Rte_TriggerTaskAlarm_Task_10ms)", "(OsAlarm, Rte_TriggerTaskAlarm_Task_20ms)",
				"(OsResource, Res_IoHwAb_BufferAccess)"), configured);
	}
}
