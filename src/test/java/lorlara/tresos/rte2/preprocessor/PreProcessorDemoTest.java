package lorlara.tresos.rte2.preprocessor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.rte2.generator.ProjectLoader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

import org.junit.Test;

/**
 * The preprocessor, run by the RTE generator's model preparation on the demo model read from
 * ARXML, finds the component instances and their types, the ports with their connections, the
 * runnables and the events with the tasks they are mapped to.
 */
public class PreProcessorDemoTest {

	@Test
	public void findsDemoComponentsPortsAndEvents() throws Exception {
		CodeGeneratorContext context = ProjectLoader.load(new File("examples/demo"));
		IntermediateModel imModel = ProjectLoader.prepareModel(context);

		assertEquals(1, imModel.getPartitions().size());
		Partition partition = imModel.getPartitions().iterator().next();
		assertEquals("[SpeedSensor, Controller, Monitor]", partition.getComponentDataStructures().keySet().toString());

		Map<String, String> instances = new LinkedHashMap<>();
		Map<String, AtomicSoftwareComponentInstance> byName = new LinkedHashMap<>();
		for (AtomicSoftwareComponentInstance swc : partition.getAtomicComponentInstances()) {
			List<String> parts = new ArrayList<>();
			parts.add(swc.getComponentTypeRef());
			for (SwcPPortInstance port : swc.getProvidePortInstances()) {
				parts.add("P " + port.getName());
			}
			for (SwcRPortInstance port : swc.getRequirePortInstances()) {
				parts.add("R " + port.getName() + " <- " + port.getIntraPartitionConnectedPorts());
			}
			swc.getRunnables().forEach(runnable -> parts.add(runnable.getName()));
			instances.put(swc.getName(), String.join(", ", parts));
			byName.put(swc.getName(), swc);
		}
		Map<String, String> expected = new LinkedHashMap<>();
		expected.put("SpeedSensorInst", "/Demo/SwComponentTypes/SpeedSensor, P PpVehicleSpeed, P PpDriveMode, "
				+ "SpeedSensor_Sample, SpeedSensor_Publish");
		expected.put("ControllerInst", "/Demo/SwComponentTypes/Controller, P PpTorque, "
				+ "R RpVehicleSpeed <- [PpVehicleSpeed of SpeedSensorInst], R RpDriveMode <- [PpDriveMode of SpeedSensorInst], "
				+ "R RpScale <- [PpScale of MonitorInst], R RpLog <- [PpLog of MonitorInst], "
				+ "Controller_Control, Controller_OnSpeed, Controller_OnDriving, Controller_LogDone");
		expected.put("MonitorInst", "/Demo/SwComponentTypes/Monitor, P PpScale, P PpLog, Monitor_Scale, Monitor_Log");
		assertEquals(expected, instances);
		assertEquals("Controller_Implementation", byName.get("ControllerInst").getImplementation().getShortName());

		// each event of the SWC and BSW behaviours, with its task, position and the executable it starts
		Map<String, String> events = new TreeMap<>();
		for (AbstractEventInstance event : imModel.getEvents()) {
			String kind = event.getClass().getSimpleName();
			if (event instanceof TimingEventInstance) {
				kind += " " + ((TimingEventInstance) event).getPeriod();
			}
			for (TaskEventMapping mapping : event.getMappings()) {
				events.put(mapping.getEventName(), kind + ": " + mapping.getTaskName() + "[" + mapping.getPosition() + "] "
						+ mapping.getExecutableInstance().getName());
			}
		}
		Map<String, String> expectedEvents = new TreeMap<>();
		expectedEvents.put("BTE_MainFunction_10ms", "TimingEventInstance 10000000: Task_Bsw[0] IoHwAb_MainFunction");
		expectedEvents.put("BTE_MainFunctionSlow_100ms", "TimingEventInstance 100000000: Task_Bsw[1] IoHwAb_MainFunctionSlow");
		expectedEvents.put("TE_Sample_10ms", "TimingEventInstance 10000000: Task_10ms[0] SpeedSensor_Sample");
		expectedEvents.put("TE_Publish_20ms", "TimingEventInstance 20000000: Task_20ms[0] SpeedSensor_Publish");
		expectedEvents.put("TE_Control_20ms", "TimingEventInstance 20000000: Task_20ms[1] Controller_Control");
		expectedEvents.put("DRE_VehicleSpeed", "DataReceivedEventInstance: Task_Events[0] Controller_OnSpeed");
		expectedEvents.put("MSE_EntryDriving", "ModeSwitchEventGroupInstance: Task_Events[1] Controller_OnDriving");
		expectedEvents.put("ASCRE_LogDone", "AsynchronousServerCallReturnsEventInstance: Task_Events[2] Controller_LogDone");
		expectedEvents.put("OIE_Log", "SwcOperationInvokedEventInstance: Task_Log[0] Monitor_Log");
		assertEquals(expectedEvents, events);
	}
}
