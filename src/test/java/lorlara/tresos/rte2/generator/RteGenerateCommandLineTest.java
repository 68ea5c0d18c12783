/*
 * Runs the RTE generator end to end through the host's command line on demo projects and checks
 * the generated files, both as an exact set of paths and by fragments of their text. Most tests
 * first copy examples/demo into the JUnit temporary folder with copyDemo and patch its ARXML or
 * ECUC XML text with replace or insert. They then call run, which captures standard output in
 * m_log, and read files from the out directory. Error cases go through assertError, which expects
 * exit code 1, the message ending a line, and no output files. One test instead loads the project
 * with ProjectLoader and runs the BSWMD and RTE generators one after the other on a single shared
 * context.
 */
package lorlara.tresos.rte2.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.host.HostCommandLine;
import lorlara.tresos.rte2.bswmd.BswmdGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * {@code Rte generate <project> <out>} on the demo projects, run through the host's command line:
 * the full phase, the BSW scheduler only, the ids of the ASR 3.1 exclusive areas, the data types
 * resolved into Rte_Type.h, the all-ones invalid value of a uint64 signal, a sent value converted
 * into the unit of its signal, an explicit write into an NvRAM block, the start offset of the
 * schedule table, the argument order of a directly mapped server call, a SWC-BSW mapping to a
 * module that is not on the ECU, configurations that end with an error, and the RTE generator
 * after a failed BSWMD generator in one context.
 */
public class RteGenerateCommandLineTest {

	/**
	 * JUnit creates a new folder before each test and deletes it afterwards, so the fixed names
	 * passed to copyDemo and the out directories never clash between tests.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** What the command line printed. */
	private final ByteArrayOutputStream m_log = new ByteArrayOutputStream();

	/**
	 * Generates from the unmodified examples/demo, which is only read, while all output goes to
	 * the temporary folder.
	 */
	@Test
	public void fullPhaseWritesRteAndSchMFiles() throws Exception {
		// The directory does not exist yet; the file set checked below is whatever the run writes
		// into it.
		File out = new File(m_tmp.getRoot(), "out");
		assertEquals(0, run(new File("examples/demo"), out));

		// A mutable list, because the files of each software component are appended to it below.
		List<String> files = new ArrayList<>(Arrays.asList("doc/RteBufferAllocationInfo.txt",
				"doc/RteIrvAllocationInfo.txt", "include/Rte.h", "include/Rte_Cbk.h", "include/Rte_Cfg.h",
				"include/Rte_Components_Shared.h", "include/Rte_Hook.h", "include/Rte_Intern.h", "include/Rte_Main.h",
				"include/Rte_NvMData.h", "include/Rte_Type.h", "include/SchM_IoHwAb.h", "include/SchM_IoHwAbHook.h",
				"include/SchM_IoHwAbType.h", "src/Rte.c"));
		// Each of the three components gets four files: its API header, hook header, type header
		// and a template source under src_appl.
		for (String swc : Arrays.asList("Controller", "Monitor", "SpeedSensor")) {
			files.addAll(Arrays.asList("include/Rte_" + swc + ".h", "include/Rte_" + swc + "_Hook.h",
					"include/Rte_" + swc + "_Type.h", "src_appl/" + swc + "_Template.c"));
		}
		// Comparing sorted sets makes the check exact, so one extra or one missing file fails the
		// test, and the message shows both sets in path order.
		assertEquals(new TreeSet<>(files), list(out));

		// the declarations name the demo's components, ports and runnables
		String controller = read(out, "include/Rte_Controller.h");
		// The exact texts include spacing and the compiler abstraction macros, so any change in
		// formatting also fails these checks.
		assertTrue(controller.contains("extern FUNC(void, RTE_CODE) Controller_OnSpeed (void);"));
		assertTrue(controller.contains("extern FUNC(Std_ReturnType, RTE_CODE) Rte_Call_Controller_RpScale_Scale "
				+ "(uint16 Raw, P2VAR(sint16, AUTOMATIC, RTE_APPL_DATA) Scaled);"));
		// The short Rte_Result name is expected to be a macro for the name qualified by the
		// component.
		assertTrue(controller.contains("#define Rte_Result_RpLog_Log Rte_Result_Controller_RpLog_Log"));
		// the data elements have the implementation types that the application types are mapped to
		assertTrue(controller.contains("extern FUNC(Std_ReturnType, RTE_CODE) Rte_Read_Controller_RpVehicleSpeed_Speed "
				+ "(P2VAR(VehicleSpeed_T, AUTOMATIC, RTE_APPL_DATA) data);"));
		assertTrue(controller.contains("extern FUNC(Std_ReturnType, RTE_CODE) Rte_Write_Controller_PpTorque_Torque (Torque_T data);"));
		assertTrue(read(out, "include/Rte_SpeedSensor.h").contains(
				"extern FUNC(Std_ReturnType, RTE_CODE) Rte_Write_SpeedSensor_PpVehicleSpeed_Speed (VehicleSpeed_T data);"));
		assertTrue(read(out, "include/SchM_IoHwAb.h").contains(
				"extern FUNC(void, RTE_CODE) SchM_Enter_IoHwAb_IoHwAb_BufferAccess (void);"));
		// Rte.c is read once and searched by several assertions and the task regex below.
		String rteC = read(out, "src/Rte.c");
		// The trailing newline pins the call to a whole line.
		assertTrue(rteC.contains("    Monitor_Scale(Raw, Scaled);\n"));
		// each task runs the executables of the events mapped to it, in their positions
		Map<String, List<String>> tasks = new LinkedHashMap<>();
		Matcher task = Pattern.compile("(?s)\nTASK\\((\\w+)\\)(.*?)\\} /\\* TASK").matcher(rteC);
		while (task.find()) {
			// A new matcher for each task body, so executables are collected per task and in the
			// order they appear in it.
			Matcher executable = Pattern.compile("/\\* (?:RunnableEntity|BswSchedulableEntity) (\\w+) \\*/").matcher(task.group(2));
			tasks.put(task.group(1), new ArrayList<>());
			while (executable.find()) {
				// Both runnable entities and BSW schedulable entities count, because Task_Bsw runs
				// only IoHwAb main functions.
				tasks.get(task.group(1)).add(executable.group(1));
			}
		}
		// The map keeps the order in which tasks appear in Rte.c, so the expected string checks
		// the task order as well as the order of executables within each task.
		assertEquals("{Task_Bsw=[IoHwAb_MainFunction, IoHwAb_MainFunctionSlow], Task_10ms=[SpeedSensor_Sample], "
				+ "Task_20ms=[SpeedSensor_Publish, Controller_Control], "
				+ "Task_Events=[Controller_OnSpeed, Controller_OnDriving, Controller_LogDone], Task_Log=[Monitor_Log]}",
				tasks.toString());
		// The write of Torque ends in a Com send call whose result is compared with E_OK.
		assertTrue(rteC.contains("    if (Com_SendSignal(ComConf_ComSignal_Sig_Torque, &data) != E_OK)\n"));
		// The semicolon-separated line is expected to give the instance, the variable and the
		// generated buffer name.
		assertTrue(read(out, "doc/RteIrvAllocationInfo.txt").contains(
				"SpeedSensorInst;IrvRawSpeed;Rte_Irv_SpeedSensorInst_IrvRawSpeed"));
	}

	/**
	 * Runs the demo-schm project, which is expected to produce only the BSW scheduler part of the
	 * RTE.
	 */
	@Test
	public void bswSchedulerOnlyWritesNoComponentFiles() throws Exception {
		File out = new File(m_tmp.getRoot(), "out");
		assertEquals(0, run(new File("examples/demo-schm"), out));

		// No component headers, templates or doc files, and no NvM header, are expected here,
		// unlike the full phase.
		assertEquals(new TreeSet<>(Arrays.asList("include/Rte.h", "include/Rte_Cfg.h", "include/Rte_Components_Shared.h",
				"include/Rte_Hook.h", "include/Rte_Intern.h", "include/Rte_Main.h", "include/Rte_Type.h",
				"include/SchM_IoHwAb.h", "include/SchM_IoHwAbHook.h", "include/SchM_IoHwAbType.h", "src/Rte.c")), list(out));
		String rteC = read(out, "src/Rte.c");
		assertTrue(rteC.contains("TASK(Task_Bsw)"));
		assertTrue(rteC.contains("FUNC(void, RTE_CODE) SchM_Init (void)"));
		// The absence of the 10 ms task and of Rte_Start shows that no component part was
		// generated.
		assertFalse(rteC.contains("TASK(Task_10ms)"));
		assertFalse(rteC.contains("Rte_Start"));
		// The component data structure of Controller must not reach the types header.
		assertFalse(read(out, "include/Rte_Type.h").contains("Rte_CDS_Controller"));
	}

	@Test
	public void asr31ExclusiveAreaSupportDefinesTheExclusiveAreaIds() throws Exception {
		// Each test copies the demo under its own name, so the shared examples are never edited.
		File project = copyDemo("asr31");
		// The implementation reference is used as an anchor and kept, and the ASR 3.1 switch is
		// written right after it.
		String implementation = "<RteBswImplementationRef>ASPath:/Demo/Bsw/IoHwAb_Implementation</RteBswImplementationRef>";
		replace(project, "ecuc/Rte.xml", implementation, implementation
				+ "<ASR31SchMExclusiveAreaAPISupport>true</ASR31SchMExclusiveAreaAPISupport>");
		File out = new File(m_tmp.getRoot(), "out");
		// Only one exclusive area exists, BufferAccess, so its index and id is 0.
		assertEquals(0, run(project, out));

		// the index of the exclusive area is the value of its id macro
		assertTrue(read(out, "include/SchM_IoHwAb.h").contains("#define SCHM_IoHwAb_BufferAccess 0U\n"));
	}

	/**
	 * Adds an ARXML package whose types refer to types that come later in the same file, so the
	 * header must reorder them.
	 */
	@Test
	public void typesHeaderDefinesResolvedTypesAfterTheTypesTheyUse() throws Exception {
		// the demo with implementation types of each category; a struct and an array refer to types declared after them
		File project = copyDemo("types");
		// Format slots: short name, category, optional array size, then the properties or
		// sub-elements.
		String element = "<IMPLEMENTATION-DATA-TYPE-ELEMENT><SHORT-NAME>%s</SHORT-NAME><CATEGORY>%s</CATEGORY>%s"
				+ "%s</IMPLEMENTATION-DATA-TYPE-ELEMENT>";
		// Point_T refers to Speed2_T and Count_T, which are declared after it; Samples_T refers to
		// the demo's Torque_T.
		String types = "<AUTOSAR xmlns=\"http://autosar.org/schema/r4.0\"><AR-PACKAGES><AR-PACKAGE><SHORT-NAME>Extra</SHORT-NAME>"
				+ "<ELEMENTS>"
				+ type("Point_T", "STRUCTURE", "<SUB-ELEMENTS>"
						+ String.format(element, "x", "TYPE_REFERENCE", "", typeRef("/Extra/Speed2_T"))
						+ String.format(element, "samples", "ARRAY", "", "<SUB-ELEMENTS>"
								+ String.format(element, "e", "TYPE_REFERENCE", "<ARRAY-SIZE>4</ARRAY-SIZE>", typeRef("/Extra/Count_T"))
								+ "</SUB-ELEMENTS>")
						+ "</SUB-ELEMENTS>")
				+ type("Samples_T", "ARRAY", "<SUB-ELEMENTS>" + String.format(element, "e", "TYPE_REFERENCE",
						"<ARRAY-SIZE>3</ARRAY-SIZE>", typeRef("/Demo/DataTypes/ImplementationDataTypes/Torque_T")) + "</SUB-ELEMENTS>")
				+ type("Speed2_T", "TYPE_REFERENCE", typeRef("/Demo/DataTypes/ImplementationDataTypes/VehicleSpeed_T"))
				+ type("Count_T", "VALUE", props("<BASE-TYPE-REF DEST=\"SW-BASE-TYPE\">/AUTOSAR_Platform/BaseTypes/uint8</BASE-TYPE-REF>"))
				+ "</ELEMENTS></AR-PACKAGE></AR-PACKAGES></AUTOSAR>";
		// The new ARXML file sits in the project root, where the command line picks up every file
		// ending in .arxml.
		Files.write(new File(project, "extra.arxml").toPath(), types.getBytes(StandardCharsets.UTF_8));
		File out = new File(m_tmp.getRoot(), "out");
		assertEquals(0, run(project, out));

		String header = read(out, "include/Rte_Type.h");
		// A VALUE type is expected to be declared with the native declaration of its base type.
		String count = "typedef VAR(unsigned char, TYPEDEF) Count_T;"; // VALUE: the C declaration of its base type
		String speed = "typedef VAR(uint16, TYPEDEF) VehicleSpeed_T;"; // a reference to a platform type
		String speed2 = "typedef VAR(VehicleSpeed_T, TYPEDEF) Speed2_T;";
		String point = "typedef struct\n{\n  VAR(Speed2_T, TYPEDEF) x;\n  VAR(Count_T, TYPEDEF) samples[4];\n} Point_T;";
		String torque = "typedef VAR(sint16, TYPEDEF) Torque_T;";
		String samples = "typedef VAR(Torque_T, TYPEDEF) Samples_T[3];";
		// Each pair lists a definition and a definition that uses it and must follow it; for
		// example speed2 must come before point.
		String[][] usedBefore = { { speed, speed2 }, { speed2, point }, { count, point }, { torque, samples } };
		for (String[] pair : usedBefore) {
			// The contains check is needed because indexOf gives -1 for a missing first text,
			// which would always be smaller; a missing second text gives -1 and fails the
			// comparison.
			assertTrue(pair[0] + " before " + pair[1] + " in\n" + header,
					header.contains(pair[0]) && header.indexOf(pair[0]) < header.indexOf(pair[1]));
		}
		// the platform types come from Platform_Types.h
		assertFalse(header.contains(" uint16;"));
		// the application type VehicleSpeed of a data element and of an inter-runnable variable is its mapped type
		assertTrue(header.contains("  VAR(VehicleSpeed_T, TYPEDEF) value;\n} Rte_DE_VehicleSpeed_T;"));
		// The inter-runnable variable is expected as a pointer to the mapped implementation type.
		assertTrue(header.contains("P2VAR(VehicleSpeed_T, TYPEDEF, RTE_APPL_DATA) Irv_SpeedSensor_Sample_IrvFilteredSpeed;"));
		// the mode declaration group by its mode request type map
		assertTrue(read(out, "include/Rte_Controller_Type.h").contains("typedef VAR(uint8, TYPEDEF) Rte_ModeType_DriveModes;"));
	}

	/**
	 * Wraps content in an IMPLEMENTATION-DATA-TYPE element with the given short name and category.
	 */
	private static String type(String name, String category, String content) {
		return "<IMPLEMENTATION-DATA-TYPE><SHORT-NAME>" + name + "</SHORT-NAME><CATEGORY>" + category + "</CATEGORY>" + content
				+ "</IMPLEMENTATION-DATA-TYPE>";
	}

	/**
	 * A reference to another implementation type by its absolute AUTOSAR path, wrapped in data
	 * definition properties.
	 */
	private static String typeRef(String path) {
		return props("<IMPLEMENTATION-DATA-TYPE-REF DEST=\"IMPLEMENTATION-DATA-TYPE\">" + path + "</IMPLEMENTATION-DATA-TYPE-REF>");
	}

	/**
	 * Wraps content in the single conditional variant of SW-DATA-DEF-PROPS, the form used by all
	 * of these types.
	 */
	private static String props(String content) {
		return "<SW-DATA-DEF-PROPS><SW-DATA-DEF-PROPS-VARIANTS><SW-DATA-DEF-PROPS-CONDITIONAL>" + content
				+ "</SW-DATA-DEF-PROPS-CONDITIONAL></SW-DATA-DEF-PROPS-VARIANTS></SW-DATA-DEF-PROPS>";
	}

	@Test
	public void uint64SignalTakesTheAllOnesInvalidValue() throws Exception {
		// the torque as a uint64, sent in a UINT64 signal whose invalid value is all ones; the RTE invalidates it
		File project = copyDemo("uint64");
		// Defines a 64-bit base type without encoding and a VALUE implementation type uint64 on
		// top of it.
		Files.write(new File(project, "extra.arxml").toPath(), ("<AUTOSAR xmlns=\"http://autosar.org/schema/r4.0\">"
				+ "<AR-PACKAGES><AR-PACKAGE><SHORT-NAME>Extra</SHORT-NAME><ELEMENTS><SW-BASE-TYPE><SHORT-NAME>uint64_base</SHORT-NAME>"
				+ "<CATEGORY>FIXED_LENGTH</CATEGORY><BASE-TYPE-SIZE>64</BASE-TYPE-SIZE><BASE-TYPE-ENCODING>NONE</BASE-TYPE-ENCODING>"
				+ "<NATIVE-DECLARATION>unsigned long long</NATIVE-DECLARATION></SW-BASE-TYPE>"
				+ type("uint64", "VALUE", props("<BASE-TYPE-REF DEST=\"SW-BASE-TYPE\">/Extra/uint64_base</BASE-TYPE-REF>"))
				+ "</ELEMENTS></AR-PACKAGE></AR-PACKAGES></AUTOSAR>").getBytes(StandardCharsets.UTF_8));
		// The trailing "<" makes only the complete sint16 path match, so Torque_T is retyped to
		// the new uint64.
		replace(project, "datatypes.arxml", "/AUTOSAR_Platform/ImplementationDataTypes/sint16<", "/Extra/uint64<");
		// The anchor includes the exact line breaks and indentation of interfaces.arxml; the
		// policy KEEP is added for the Torque element just before the interface closes.
		replace(project, "interfaces.arxml", "</DATA-ELEMENTS>\n            </SENDER-RECEIVER-INTERFACE>\n            <CLIENT",
				"</DATA-ELEMENTS><INVALIDATION-POLICYS><INVALIDATION-POLICY><DATA-ELEMENT-REF DEST=\"VARIABLE-DATA-PROTOTYPE\">"
				+ "/Demo/PortInterfaces/Torque_If/Torque</DATA-ELEMENT-REF><HANDLE-INVALID>KEEP</HANDLE-INVALID>"
				+ "</INVALIDATION-POLICY></INVALIDATION-POLICYS>\n            </SENDER-RECEIVER-INTERFACE>\n            <CLIENT");
		// Lets the RTE itself apply the invalid value of signals sent to other ECUs.
		replace(project, "ecuc/Rte.xml", "</RteGeneration>", "<InterECUInvalidationHandledByRte>true</InterECUInvalidationHandledByRte></RteGeneration>");
		// The signal is widened from 16 to 64 bits and gets an invalid value with all 64 bits set.
		replace(project, "ecuc/Com.xml", "<ComBitSize>16</ComBitSize>", "<ComBitSize>64</ComBitSize>"
				+ "<ComSignalDataInvalidValue>0xFFFFFFFFFFFFFFFF</ComSignalDataInvalidValue>");
		// Replaces every SINT16 in Com.xml, so each signal of that type becomes UINT64.
		replace(project, "ecuc/Com.xml", "SINT16", "UINT64");
		File out = new File(m_tmp.getRoot(), "out");
		// m_log is the message, so a failed run shows what the command line printed.
		assertEquals(m_log.toString(StandardCharsets.UTF_8), 0, run(project, out));

		// 18446744073709551615 is 2^64 − 1, the hex invalid value written in decimal; the ULL
		// suffix keeps it within an unsigned long long literal.
		assertTrue(read(out, "src/Rte.c").contains("    const Torque_T InvalidSignalSig_Torque = 18446744073709551615ULL;\n"));
	}

	@Test
	public void writeConvertsTheTorqueIntoTheUnitOfTheSignal() throws Exception {
		// the torque in UnitA, its system signal in UnitB = SI + 10: a value in UnitA is sent as value + 10
		File project = copyDemo("units");
		// The compu methods CM_A and CM_B are taken from a test resource.
		Files.copy(new File("src/test/resources/unit-conversion/units.arxml").toPath(), project.toPath().resolve("units.arxml"));
		String compuMethod = props("<COMPU-METHOD-REF DEST=\"COMPU-METHOD\">/Units/%s</COMPU-METHOD-REF>");
		// The compu method goes into the properties of the Torque data type, right after its short
		// name.
		replace(project, "datatypes.arxml", "<SHORT-NAME>Torque</SHORT-NAME>", "<SHORT-NAME>Torque</SHORT-NAME>"
				+ String.format(compuMethod, "CM_A"));
		// The same reference is given as PHYSICAL-PROPS of the system signal, which is anchored on
		// its dynamic length element.
		replace(project, "system.arxml", "<DYNAMIC-LENGTH>false</DYNAMIC-LENGTH>", "<DYNAMIC-LENGTH>false</DYNAMIC-LENGTH>"
				+ String.format(compuMethod, "CM_B").replace("SW-DATA-DEF-PROPS>", "PHYSICAL-PROPS>"));
		File out = new File(m_tmp.getRoot(), "out");
		assertEquals(0, run(project, out));

		// Traced on the numbers: a torque of 5 in UnitA is sent as (5 * 1) / 1 + 10 = 15 and cast
		// to the signal's sint16.
		assertTrue(read(out, "src/Rte.c").contains(
				"    Rte_NetworkRepresentation_Sig_Torque = (sint16)(((data * 1) / 1) + 10);\n"));
	}

	/**
	 * Replaces every occurrence of text in a file of the project, reading and writing UTF-8.
	 */
	private static void replace(File project, String file, String text, String replacement) throws IOException {
		Path path = project.toPath().resolve(file);
		String content = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		// Fails with the file and the missing text if the anchor is gone, rather than leaving the
		// file unchanged and letting a later assertion fail for another reason.
		assertTrue(file + " holds " + text, content.contains(text));
		Files.write(path, content.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Adds an NvBlock component from the nv-block resources, connects it to SpeedSensor's speed
	 * port, maps it to the ECU and configures it in Rte.xml, without any runnable mapping.
	 */
	@Test
	public void explicitWriteFillsNvRamBlockWithoutBlockNeeds() throws Exception {
		// the demo with an NvBlock component (src/test/resources/nv-block) whose RAM block takes the speed
		// that SpeedSensor writes explicitly
		File project = copyDemo("nvblock");
		Path nvBlock = new File("src/test/resources/nv-block").toPath();
		// The ARXML goes to the project root and NvM.xml to ecuc, where the loader finds module
		// configurations by file name.
		Files.copy(nvBlock.resolve("nvblock.arxml"), project.toPath().resolve("nvblock.arxml"));
		Files.copy(nvBlock.resolve("NvM.xml"), project.toPath().resolve("ecuc/NvM.xml"));
		String instance = "/Demo/Compositions/DemoComposition/SpeedStoreInst";
		// Each insert puts its element right before the closing tag of the list, so it becomes the
		// last entry.
		insert(project, "composition.arxml", "</COMPONENTS>", "<SW-COMPONENT-PROTOTYPE><SHORT-NAME>SpeedStoreInst</SHORT-NAME>"
				+ "<TYPE-TREF DEST=\"NV-BLOCK-SW-COMPONENT-TYPE\">/Nv/SpeedStore</TYPE-TREF></SW-COMPONENT-PROTOTYPE>");
		insert(project, "composition.arxml", "</CONNECTORS>", "<ASSEMBLY-SW-CONNECTOR><SHORT-NAME>Conn_SpeedStore</SHORT-NAME>"
				+ "<PROVIDER-IREF><CONTEXT-COMPONENT-REF DEST=\"SW-COMPONENT-PROTOTYPE\">/Demo/Compositions/DemoComposition/SpeedSensorInst"
				+ "</CONTEXT-COMPONENT-REF><TARGET-P-PORT-REF DEST=\"P-PORT-PROTOTYPE\">/Demo/SwComponentTypes/SpeedSensor/PpVehicleSpeed"
				+ "</TARGET-P-PORT-REF></PROVIDER-IREF><REQUESTER-IREF><CONTEXT-COMPONENT-REF DEST=\"SW-COMPONENT-PROTOTYPE\">" + instance
				+ "</CONTEXT-COMPONENT-REF><TARGET-R-PORT-REF DEST=\"R-PORT-PROTOTYPE\">/Nv/SpeedStore/RpSpeed</TARGET-R-PORT-REF>"
				+ "</REQUESTER-IREF></ASSEMBLY-SW-CONNECTOR>");
		// Maps the new instance into the root composition of the ECU system.
		insert(project, "system.arxml", "</COMPONENT-IREFS>", "<COMPONENT-IREF><CONTEXT-COMPOSITION-REF DEST=\"ROOT-SW-COMPOSITION-PROTOTYPE\">"
				+ "/Demo/Systems/DemoEcu/DemoRootComposition</CONTEXT-COMPOSITION-REF><TARGET-COMPONENT-REF DEST=\"SW-COMPONENT-PROTOTYPE\">"
				+ instance + "</TARGET-COMPONENT-REF></COMPONENT-IREF>");
		// Maps the instance to the demo's OS application with an empty event to task mapping.
		insert(project, "ecuc/Rte.xml", "</RteSwComponentInstance>", "<SpeedStoreInst><RteSoftwareComponentInstanceRef>ASPath:" + instance
				+ "</RteSoftwareComponentInstanceRef><MappedToOsApplicationRef>/EcucConfig/Os/OsApplication_Demo</MappedToOsApplicationRef>"
				+ "<RteEventToTaskMapping></RteEventToTaskMapping></SpeedStoreInst>");
		insert(project, "ecuc/Rte.xml", "</RteSwComponentType>", "<SpeedStore><RteComponentTypeRef>ASPath:/Nv/SpeedStore</RteComponentTypeRef>"
				+ "<RteImplementationRef>ASPath:/Nv/SpeedStore_Implementation</RteImplementationRef></SpeedStore>");
		File out = new File(m_tmp.getRoot(), "out");
		assertEquals(m_log.toString(StandardCharsets.UTF_8), 0, run(project, out));

		// The regex allows any suffix on the dirty flag name, but requires the buffer write and
		// the flag set on consecutive lines.
		String rteC = read(out, "src/Rte.c");
		// Rte_Write fills the RAM block and marks it dirty, though no runnable of the block is configured
		assertTrue(Pattern.compile("    SpeedRam = data;\n    Rte_RamBlockDirtyFlag_\\w+ = TRUE;\n").matcher(rteC).find());
	}

	/** Puts text in front of before in the project's file name. */
	private static void insert(File project, String name, String before, String text) throws IOException {
		// Prepending the text to the anchor keeps the anchor itself in place.
		replace(project, name, before, text + before);
	}

	/**
	 * Disables OSEK compatibility, sets a schedule table offset in seconds and turns on the data
	 * model export.
	 */
	@Test
	public void scheduleTableStartsAtTheConfiguredOffset() throws Exception {
		// 0.043 s on the counter's 1 ms ticks; the quotient in double falls just below 43
		File project = copyDemo("scheduletable");
		replace(project, "ecuc/Rte.xml", "<OSEKCompatibilityMode>true</OSEKCompatibilityMode>",
				"<OSEKCompatibilityMode>false</OSEKCompatibilityMode><OsScheduleTableOffset>0.043</OsScheduleTableOffset>");
		replace(project, "ecuc/Rte.xml", "<RteDataModelExport>false</RteDataModelExport>", "<RteDataModelExport>true</RteDataModelExport>");
		File out = new File(m_tmp.getRoot(), "out");
		// The assertions expect 43, not the 42 that a plain cast of the just-too-small quotient
		// would give.
		assertEquals(0, run(project, out));
		String intern = read(out, "include/Rte_Intern.h");
		assertTrue(intern, intern.contains("StartScheduleTableRel(Rte_DefaultScheduleTable, 43U)"));
		// The same offset in ticks is expected in the exported data model.
		assertTrue(read(out, "doc/RteDataModel.xml").contains("<offsetInTicks>43</offsetInTicks>"));
	}

	/**
	 * Three projects that each fail; each assertError call writes into its own out directory and
	 * clears the log first.
	 */
	@Test
	public void configurationErrorsEndWithTheirMessageAndNoFiles() throws Exception {
		// an event of a runnable that is not mapped to any task
		assertError(copyDemoWithUnmappedEvent(), "ERROR EVENT_NOT_MAPPED_TO_TASK_GENERIC(TE_Sample_10ms, software component instance "
				+ "/Demo/Compositions/DemoComposition/SpeedSensorInst, SpeedSensor_Sample)");

		// no ECU instance named
		File noEcu = copyDemo("noecu");
		// The ECU id comes from project.properties, which the command line reads as project
		// variables.
		Path properties = noEcu.toPath().resolve("project.properties");
		String text = new String(Files.readAllBytes(properties), StandardCharsets.UTF_8);
		// Leaves the key ecuid with an empty value.
		Files.write(properties, text.replace("ecuid=DemoEcu", "ecuid=").getBytes(StandardCharsets.UTF_8));
		assertError(noEcu, "ERROR FAILED_TO_FIND_ECU_ID");

		// two partitions with inter-partition communication need the partitioning licence
		assertError(new File("examples/demo-partitions"), "ERROR PARTITIONING_NO_LICENSE");
	}

	/**
	 * Turns on function elision and gives Monitor_Scale an activation reason and its provided port
	 * a port-defined argument value of 7.
	 */
	@Test
	public void directlyMappedCallPassesTheActivationReasonBeforeThePortDefinedValue() throws Exception {
		// function elision maps Rte_Call of Scale onto Monitor_Scale, which has an activation reason and a
		// port-defined argument value
		File project = copyDemo("directcall");
		insert(project, "ecuc/Rte.xml", "</RteGeneration>", "<FunctionElision>true</FunctionElision>");
		String runnable = "<SYMBOL>Monitor_Scale</SYMBOL>";
		// The reason OnCall has bit position 0 and is inserted right after the runnable's symbol.
		replace(project, "swcs.arxml", runnable, runnable + "<ACTIVATION-REASONS><EXECUTABLE-ENTITY-ACTIVATION-REASON>"
				+ "<SHORT-NAME>OnCall</SHORT-NAME><BIT-POSITION>0</BIT-POSITION><SYMBOL>OnCall</SYMBOL>"
				+ "</EXECUTABLE-ENTITY-ACTIVATION-REASON></ACTIVATION-REASONS>");
		String event = "<SHORT-NAME>OIE_Scale</SHORT-NAME>";
		// The operation invoked event OIE_Scale refers to that reason, so calls through it
		// activate with OnCall.
		replace(project, "swcs.arxml", event, event + "<ACTIVATION-REASON-REPRESENTATION-REF DEST=\"EXECUTABLE-ENTITY-ACTIVATION-REASON\">"
				+ "/Demo/SwComponentTypes/Monitor/Monitor_InternalBehavior/Monitor_Scale/OnCall</ACTIVATION-REASON-REPRESENTATION-REF>");
		String behavior = "<SHORT-NAME>Monitor_InternalBehavior</SHORT-NAME>";
		// The value 7 is typed uint8 and is bound to Monitor's PpScale port.
		replace(project, "swcs.arxml", behavior, behavior + "<PORT-API-OPTIONS><PORT-API-OPTION><PORT-ARG-VALUES>"
				+ "<PORT-DEFINED-ARGUMENT-VALUE><VALUE><NUMERICAL-VALUE-SPECIFICATION><VALUE>7</VALUE></NUMERICAL-VALUE-SPECIFICATION>"
				+ "</VALUE><VALUE-TYPE-TREF DEST=\"IMPLEMENTATION-DATA-TYPE\">/AUTOSAR_Platform/ImplementationDataTypes/uint8"
				+ "</VALUE-TYPE-TREF></PORT-DEFINED-ARGUMENT-VALUE></PORT-ARG-VALUES><PORT-REF DEST=\"P-PORT-PROTOTYPE\">"
				+ "/Demo/SwComponentTypes/Monitor/PpScale</PORT-REF></PORT-API-OPTION></PORT-API-OPTIONS>");
		File out = new File(m_tmp.getRoot(), "out");
		// Both headers below come from the same successful run.
		assertEquals(m_log.toString(StandardCharsets.UTF_8), 0, run(project, out));

		// the call passes its arguments in the order of the server's prototype
		assertTrue(read(out, "include/Rte_Monitor.h").contains("extern FUNC(void, RTE_CODE) Monitor_Scale (Rte_ActivatingEvent_Monitor_Scale "
				+ "activation, uint8 pdav0, uint16 Raw, P2VAR(sint16, AUTOMATIC, RTE_APPL_DATA) Scaled);"));
		String controller = read(out, "include/Rte_Controller.h");
		// The activation argument 1U is the reason's bit 0 set (1 << 0), followed by the
		// port-defined 7U and then the client's own arguments; the macro yields RTE_E_OK because
		// the call is direct.
		assertTrue(controller, controller.contains(
				"#define Rte_Call_RpScale_Scale(Raw, Scaled) (Monitor_Scale(1U, 7U, Raw, Scaled), RTE_E_OK)\n"));
	}

	/**
	 * Loads the broken project without the command line, so both generators share one context and
	 * its message list.
	 */
	@Test
	public void rteGeneratorAfterBswmdInOneContextReportsTheFailedPreprocessing() throws Exception {
		// the demo with an event that is not mapped to any task, whose preprocessing fails; one
		// context for the BSWMD generator and then the RTE generator
		CodeGeneratorContext context = ProjectLoader.loadContext(copyDemoWithUnmappedEvent());
		new BswmdGenerator().generate(context);
		// Messages already in the list at this point belong to the BSWMD generator.
		int bswmdMessages = context.getMessages().size();

		// the RTE generator takes no model whose preprocessing failed, but reports the error itself
		new RteGenerator().generate(context);
		// Takes only the messages added by the RTE generator and flattens their children into
		// strings.
		List<String> rteMessages = context.getMessages().subList(bswmdMessages, context.getMessages().size()).stream()
				.flatMap(message -> message.getChildren().stream()).map(Object::toString).collect(Collectors.toList());
		assertTrue(rteMessages.toString(), rteMessages.contains("ERROR EVENT_NOT_MAPPED_TO_TASK_GENERIC(TE_Sample_10ms, "
				+ "software component instance /Demo/Compositions/DemoComposition/SpeedSensorInst, SpeedSensor_Sample)"));
	}

	/**
	 * Adds a BSW module Spare without an implementation on the ECU and an SWC-BSW mapping from
	 * Controller with a synchronized trigger.
	 */
	@Test
	public void swcBswMappingToAModuleNotOnTheEcuLeavesItsSynchronizedTriggersAlone() throws Exception {
		// Controller's behaviour mapped to that of a BSW module that has no implementation here, with a synchronized trigger
		File project = copyDemo("swcbsw");
		// Format for a trigger with the given short name, used both for Tick_If's trigger and
		// Spare's released trigger.
		String trigger = "<TRIGGER><SHORT-NAME>%s</SHORT-NAME></TRIGGER>";
		Files.write(new File(project, "extra.arxml").toPath(), ("<AUTOSAR xmlns=\"http://autosar.org/schema/r4.0\">"
				+ "<AR-PACKAGES><AR-PACKAGE><SHORT-NAME>Extra</SHORT-NAME><ELEMENTS>"
				+ "<TRIGGER-INTERFACE><SHORT-NAME>Tick_If</SHORT-NAME><TRIGGERS>" + String.format(trigger, "Tick") + "</TRIGGERS></TRIGGER-INTERFACE>"
				+ "<BSW-MODULE-DESCRIPTION><SHORT-NAME>Spare</SHORT-NAME><MODULE-ID>253</MODULE-ID><RELEASED-TRIGGERS>"
				+ String.format(trigger, "SpareTick") + "</RELEASED-TRIGGERS><INTERNAL-BEHAVIORS><BSW-INTERNAL-BEHAVIOR>"
				+ "<SHORT-NAME>Spare_InternalBehavior</SHORT-NAME></BSW-INTERNAL-BEHAVIOR></INTERNAL-BEHAVIORS></BSW-MODULE-DESCRIPTION>"
				+ "<SWC-BSW-MAPPING><SHORT-NAME>Controller_Spare</SHORT-NAME>"
				+ "<BSW-BEHAVIOR-REF DEST=\"BSW-INTERNAL-BEHAVIOR\">/Extra/Spare/Spare_InternalBehavior</BSW-BEHAVIOR-REF>"
				+ "<SWC-BEHAVIOR-REF DEST=\"SWC-INTERNAL-BEHAVIOR\">/Demo/SwComponentTypes/Controller/Controller_InternalBehavior</SWC-BEHAVIOR-REF>"
				+ "<SYNCHRONIZED-TRIGGERS><SWC-BSW-SYNCHRONIZED-TRIGGER>"
				+ "<BSW-TRIGGER-REF DEST=\"TRIGGER\">/Extra/Spare/SpareTick</BSW-TRIGGER-REF>"
				+ "<SWC-TRIGGER><TARGET-TRIGGER-REF DEST=\"TRIGGER\">/Extra/Tick_If/Tick</TARGET-TRIGGER-REF></SWC-TRIGGER>"
				+ "</SWC-BSW-SYNCHRONIZED-TRIGGER></SYNCHRONIZED-TRIGGERS></SWC-BSW-MAPPING>"
				+ "</ELEMENTS></AR-PACKAGE></AR-PACKAGES></AUTOSAR>").getBytes(StandardCharsets.UTF_8));
		File out = new File(m_tmp.getRoot(), "out");
		// The exit code is kept before reading the log so the message shows what this run printed.
		int exit = run(project, out);
		assertEquals(m_log.toString(StandardCharsets.UTF_8), 0, exit);

		// The BSW task is still generated, which shows the run produced the scheduler code.
		assertTrue(read(out, "src/Rte.c").contains("TASK(Task_Bsw)"));
	}

	/** The demo without the task mapping of the timing event TE_Sample_10ms. */
	private File copyDemoWithUnmappedEvent() throws IOException {
		// The timing event TE_Sample_10ms keeps existing in the ARXML but loses its task mapping.
		File project = copyDemo("unmapped");
		Path rteXml = project.toPath().resolve("ecuc/Rte.xml");
		String rte = new String(Files.readAllBytes(rteXml), StandardCharsets.UTF_8);
		// (?s) lets the pattern span lines; the greedy .* runs from the first opening tag to the
		// last closing tag of that name, removing the element.
		Files.write(rteXml, rte.replaceAll("(?s)<TE_Sample_10ms>.*</TE_Sample_10ms>", "")
				.getBytes(StandardCharsets.UTF_8));
		return project;
	}

	/**
	 * Expects the run to fail with the message on a line of the log and to leave no files.
	 */
	private void assertError(File project, String message) throws IOException {
		// The out directory is named after the project, so the several checks in one test do not
		// share it.
		File out = new File(m_tmp.getRoot(), project.getName() + "-out");
		// Clears output of earlier runs so the message must come from this run.
		m_log.reset();
		assertEquals(1, run(project, out));
		String log = m_log.toString(StandardCharsets.UTF_8);
		// The newline after the message makes it end a line, so a longer message that only starts
		// with it does not pass.
		assertTrue(log, log.contains(message + "\n"));
		// An out directory that was never created also counts as empty.
		assertEquals(new TreeSet<>(), list(out));
	}

	/** Runs {@code Rte generate project out} as the command line does; returns its exit code. */
	private int run(File project, File out) throws IOException {
		PrintStream stdout = System.out;
		// Autoflush is on so each println reaches m_log; the stream writes UTF-8, as the log is
		// read back.
		System.setOut(new PrintStream(m_log, true, StandardCharsets.UTF_8));
		try {
			return HostCommandLine.run(new String[] { "Rte", "generate", project.getPath(), out.getPath() });
		} finally {
			// Restores standard output even if the run throws, so later tests and the JUnit runner
			// print normally.
			System.setOut(stdout);
		}
	}

	/**
	 * Copies examples/demo recursively to the given name in the temporary folder; the name must be
	 * new in the test, since Files.copy fails on an existing target.
	 */
	private File copyDemo(String name) throws IOException {
		Path source = new File("examples/demo").toPath();
		Path target = m_tmp.getRoot().toPath().resolve(name);
		try (Stream<Path> paths = Files.walk(source)) {
			// Files.walk visits each directory before its contents, so the copy of a directory,
			// which creates it empty, comes before its files; the source root maps to the target
			// itself.
			for (Path path : paths.collect(Collectors.toList())) {
				Files.copy(path, target.resolve(source.relativize(path).toString()));
			}
		}
		return target.toFile();
	}

	/** The files under dir, as paths relative to it. */
	private static TreeSet<String> list(File dir) throws IOException {
		// A failed run may not create the out directory at all.
		if (!dir.exists()) {
			return new TreeSet<>();
		}
		try (Stream<Path> paths = Files.walk(dir.toPath())) {
			// Backslashes are turned into slashes so the paths match the expected names on every
			// platform.
			return paths.filter(Files::isRegularFile).map(path -> dir.toPath().relativize(path).toString().replace('\\', '/'))
					.collect(Collectors.toCollection(TreeSet::new));
		}
	}

	/**
	 * Reads a generated file as UTF-8 text; a missing file throws.
	 */
	private static String read(File dir, String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}
}
