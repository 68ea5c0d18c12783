package lorlara.tresos.rte2.generator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The system model verification of the RTE generator (as {@code Rte verify} runs it) on a copy of
 * the demo with one added file: a composition that connects the demo's speed sender to two
 * receivers of other interfaces, one whose data element has a type of the same layout (uint16,
 * while the sender's VehicleSpeed is mapped to VehicleSpeed_T, a reference to uint16) and one
 * whose data element is a float32. Only the second connection is reported.
 */
public class VerifySystemModelTest {

	private static final String CHECK_ARXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<AUTOSAR xmlns=\"http://autosar.org/schema/r4.0\"><AR-PACKAGES><AR-PACKAGE><SHORT-NAME>Check</SHORT-NAME><ELEMENTS>\n"
			+ interfaceXml("SpeedRaw_If", "uint16") + interfaceXml("SpeedFloat_If", "float32")
			+ " <APPLICATION-SW-COMPONENT-TYPE><SHORT-NAME>Display</SHORT-NAME><PORTS>\n"
			+ portXml("RpSpeedRaw", "SpeedRaw_If") + portXml("RpSpeedFloat", "SpeedFloat_If")
			+ " </PORTS></APPLICATION-SW-COMPONENT-TYPE>\n"
			+ " <COMPOSITION-SW-COMPONENT-TYPE><SHORT-NAME>CheckComposition</SHORT-NAME><COMPONENTS>\n"
			+ "  <SW-COMPONENT-PROTOTYPE><SHORT-NAME>SpeedSensorInst</SHORT-NAME>"
			+ "<TYPE-TREF DEST=\"APPLICATION-SW-COMPONENT-TYPE\">/Demo/SwComponentTypes/SpeedSensor</TYPE-TREF></SW-COMPONENT-PROTOTYPE>\n"
			+ "  <SW-COMPONENT-PROTOTYPE><SHORT-NAME>DisplayInst</SHORT-NAME>"
			+ "<TYPE-TREF DEST=\"APPLICATION-SW-COMPONENT-TYPE\">/Check/Display</TYPE-TREF></SW-COMPONENT-PROTOTYPE>\n"
			+ " </COMPONENTS><CONNECTORS>\n" + connectorXml("Conn_Raw", "RpSpeedRaw") + connectorXml("Conn_Float", "RpSpeedFloat")
			+ " </CONNECTORS></COMPOSITION-SW-COMPONENT-TYPE>\n"
			+ "</ELEMENTS></AR-PACKAGE></AR-PACKAGES></AUTOSAR>\n";

	private static String interfaceXml(String name, String type) {
		return " <SENDER-RECEIVER-INTERFACE><SHORT-NAME>" + name + "</SHORT-NAME><DATA-ELEMENTS><VARIABLE-DATA-PROTOTYPE>"
				+ "<SHORT-NAME>Speed</SHORT-NAME><TYPE-TREF DEST=\"IMPLEMENTATION-DATA-TYPE\">/AUTOSAR_Platform/ImplementationDataTypes/"
				+ type + "</TYPE-TREF></VARIABLE-DATA-PROTOTYPE></DATA-ELEMENTS></SENDER-RECEIVER-INTERFACE>\n";
	}

	private static String portXml(String name, String portInterface) {
		return "  <R-PORT-PROTOTYPE><SHORT-NAME>" + name + "</SHORT-NAME><REQUIRED-INTERFACE-TREF DEST=\"SENDER-RECEIVER-INTERFACE\">/Check/"
				+ portInterface + "</REQUIRED-INTERFACE-TREF></R-PORT-PROTOTYPE>\n";
	}

	private static String connectorXml(String name, String requiredPort) {
		return "  <ASSEMBLY-SW-CONNECTOR><SHORT-NAME>" + name + "</SHORT-NAME><PROVIDER-IREF>"
				+ "<CONTEXT-COMPONENT-REF DEST=\"SW-COMPONENT-PROTOTYPE\">/Check/CheckComposition/SpeedSensorInst</CONTEXT-COMPONENT-REF>"
				+ "<TARGET-P-PORT-REF DEST=\"P-PORT-PROTOTYPE\">/Demo/SwComponentTypes/SpeedSensor/PpVehicleSpeed</TARGET-P-PORT-REF>"
				+ "</PROVIDER-IREF><REQUESTER-IREF>"
				+ "<CONTEXT-COMPONENT-REF DEST=\"SW-COMPONENT-PROTOTYPE\">/Check/CheckComposition/DisplayInst</CONTEXT-COMPONENT-REF>"
				+ "<TARGET-R-PORT-REF DEST=\"R-PORT-PROTOTYPE\">/Check/Display/" + requiredPort + "</TARGET-R-PORT-REF>"
				+ "</REQUESTER-IREF></ASSEMBLY-SW-CONNECTOR>\n";
	}

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void reportsConnectionOfIncompatibleDataElementTypes() throws Exception {
		Path demo = new File("examples/demo").toPath();
		Path project = m_tmp.getRoot().toPath();
		try (Stream<Path> files = Files.walk(demo)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				if (Files.isRegularFile(file)) {
					Files.createDirectories(project.resolve(demo.relativize(file)).getParent());
					Files.copy(file, project.resolve(demo.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		Files.write(project.resolve("check.arxml"), CHECK_ARXML.getBytes(StandardCharsets.UTF_8));

		CodeGeneratorContext context = ProjectLoader.load(project.toFile());
		APIOperationStatus status = APIOperationStatus.getOkStatus();
		new RteGenerator().verifySystemModel(context, status);

		assertFalse(status.isOk());
		List<String> codes = new ArrayList<>();
		for (OperationStatus child : status.getChildren()) {
			codes.add(child.getCode());
		}
		assertEquals(status.toString(), List.of("CONNECTED_DATA_TYPES_INCOMPATIBLE"), codes);
		Object[] parameters = status.getChildren().get(0).getParameters();
		assertArrayEquals(new Object[] { "/Check/CheckComposition/Conn_Float", "/Check/SpeedFloat_If/Speed",
				"/Demo/DataTypes/ApplicationDataTypes/VehicleSpeed", "/AUTOSAR_Platform/ImplementationDataTypes/float32" },
				List.of(parameters).subList(0, 4).toArray());
	}
}
