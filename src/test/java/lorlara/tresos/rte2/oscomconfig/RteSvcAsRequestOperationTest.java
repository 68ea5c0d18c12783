package lorlara.tresos.rte2.oscomconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generator.ProjectLoader;
import lorlara.tresos.rte2.generator.RteGenerator;
import lorlara.tresos.rte2.model.IntermediateModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eb.tresos.svclib.api.legacy.SvcAsLegacyBackend;
import eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation;

/**
 * The legacy OS configuration (job 8): with rte.configureOs=ecuc, RTE generation of the demo ends
 * with its service requests in the Os configuration; nothing is requested when no service is provided.
 */
public class RteSvcAsRequestOperationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void resetModel() {
		IntermediateModel.resetInstance();
	}

	private static DCtxt os(CodeGeneratorContext context) {
		return context.getModuleConfigurationDCtxtVariable(
				context.getModuleConfigurations(context.getModuleIds("Os").iterator().next()).iterator().next());
	}

	@Test
	public void generationRequestsOfDemoArriveInOsConfiguration() throws Exception {
		CodeGeneratorContext context = ProjectLoader.load(new File("examples/demo"), tmp.getRoot());
		RteGenerator generator = new RteGenerator();
		APIOperationStatus status = APIOperationStatus.getOkStatus();
		generator.verifySystemModel(context, status);
		assertTrue(status.isOk());
		System.setProperty("rte.configureOs", "ecuc");
		try {
			generator.generate(context);
		} finally {
			System.clearProperty("rte.configureOs");
		}

		for (APIOperationStatus message : context.getMessages()) {
			assertTrue(message.toString(), message.isOk());
		}
		DCtxt os = os(context);
		// the task
		assertEquals("1024", os.var.getValue("OsTask/Task_10ms/StackSize"));
		// the event the Controller waits for, with the task that uses it
		assertEquals("Task_Events", os.get("OsEvent/Ev_OnSpeed/TaskNames").getChildren().get(0).var.getValue());
		// the alarm that activates the task, on the RTE's counter
		DCtxt alarm = os.get("OsAlarm/Rte_TriggerTaskAlarm_Task_10ms");
		assertEquals("OsAlarmActivateTask", alarm.var.getValue("Action"));
		assertEquals("Task_10ms", alarm.var.getValue("ActionTask"));
		assertEquals("Rte_Counter", alarm.var.getValue("OsCounter"));
	}

	@Test
	public void nothingIsRequestedWithoutProvidedService() throws Exception {
		CodeGeneratorContext context = ProjectLoader.load(new File("examples/demo"));
		List<AbstractSvcRequestOperation> requesters = new ArrayList<>();
		requesters.add(new RteSvcAsRequestOperation());
		List<APIOperationStatus> messages = SvcAsLegacyBackend.doRun(context, Collections.emptyList(), requesters);

		assertTrue(messages.isEmpty());
		assertFalse(os(context).isExisting("OsEvent/Rte_OSShutdownEvent"));
	}
}
