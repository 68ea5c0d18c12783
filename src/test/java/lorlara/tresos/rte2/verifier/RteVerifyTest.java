/*
 * Each test runs the host command line in-process through run, which swaps System.out for a buffer
 * and returns the exit code with the printed lines. The tests then check the exit code (0 or 1)
 * and the exact ERROR or WARNING lines. copy builds a changed project by copying a whole example
 * into the temporary folder and replacing one text in one file, so the checked-in examples stay
 * untouched. The tests share no state but the IntermediateModel singleton, which resetModel clears
 * after each test.
 */
package lorlara.tresos.rte2.verifier;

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
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lorlara.tresos.host.HostCommandLine;
import lorlara.tresos.rte2.model.IntermediateModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The verifiers, run through the host's command line. {@code Rte verify <project> <out>} runs the
 * system model verifiers (examples/demo, examples/demo-no-root-composition); the configuration
 * verifiers run in {@code Rte generate} (examples/demo-faulty). Other inputs are temporary copies
 * of the examples with one change.
 */
public class RteVerifyTest {

	/**
	 * The first %s is the severity word and the second a suffix after the instance path: ",
	 * rte_sws_3019" for Error and "" for Warning. With "WARNING" and "" the line ends
	 * "...ControllerInst, Scale)".
	 */
	private static final String UNCONNECTED_SCALE = "UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_%s(RpScale, "
			+ "software component instance /Demo/Compositions/DemoComposition/ControllerInst%s, Scale)";

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so an out directory of one
	 * test is never seen by another.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** generate leaves the intermediate model that it built as the current one */
	@After
	public void resetModel() {
		IntermediateModel.resetInstance();
	}

	/** Exit code and printed lines of one command line run. */
	private static final class Run {
		/**
		 * The value HostCommandLine.run returns; these tests expect 0 when nothing failed and 1
		 * when an error was reported.
		 */
		int m_exitCode;
		/**
		 * Every printed line, empty ones included; printed() drops the empty ones.
		 */
		List<String> m_lines;
	}

	private Run run(String mode, File project, File out) throws IOException {
		// Kept so the finally block can restore the real stream even if run throws; otherwise
		// later output would go on into the buffer.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Run run = new Run();
		// Only System.out is captured, so text written to System.err never reaches m_lines.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			run.m_exitCode = HostCommandLine.run(new String[] { "Rte", mode, project.getPath(), out.getPath() });
		} finally {
			System.setOut(stdout);
		}
		// \R splits on \n as well as \r\n; split drops trailing empty strings but keeps empty
		// lines in between.
		run.m_lines = Arrays.asList(printed.toString("UTF-8").split("\\R"));
		return run;
	}

	/** A copy of the example project with {@code from} replaced by {@code to} in one of its files. */
	private File copy(String example, String file, String from, String to) throws IOException {
		// Relative to the working directory, so the tests must run from the project root.
		Path source = new File("examples", example).toPath();
		// newFolder gives a new folder on each call, so two copies in one test, such as Warning
		// and Ignore, do not collide.
		Path target = m_tmp.newFolder().toPath();
		try (Stream<Path> files = Files.walk(source)) {
			// Only regular files are copied, with their parent directories made first; an empty
			// directory of the example is not reproduced.
			for (Path path : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
				Files.createDirectories(target.resolve(source.relativize(path)).getParent());
				Files.copy(path, target.resolve(source.relativize(path)));
			}
		}
		Path changed = target.resolve(file);
		String text = new String(Files.readAllBytes(changed), StandardCharsets.UTF_8);
		// If the example no longer contains the text, the test fails here, with the text as its
		// message, instead of running the unchanged project.
		assertTrue(from, text.contains(from));
		// String.replace changes every occurrence, not only the first.
		Files.write(changed, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
		return target.toFile();
	}

	@Test
	public void verifyPassesTheDemoAndReportsTheMissingRootCompositionOfDemoNoRootComposition() throws IOException {
		File out = new File(m_tmp.getRoot(), "out");
		// out does not exist yet; verify must leave it that way, which the last assertion checks.
		Run demo = run("verify", new File("examples/demo"), out);
		assertEquals(demo.m_lines.toString(), 0, demo.m_exitCode);
		assertFalse(demo.m_lines.toString(), demo.m_lines.stream().anyMatch(line -> line.startsWith("ERROR")));

		Run noRoot = run("verify", new File("examples/demo-no-root-composition"), out);
		assertEquals(1, noRoot.m_exitCode);
		// Empty lines are dropped, so exactly one non-empty line, this error, may be printed.
		assertEquals(Arrays.asList("ERROR ROOT_SOFTWARE_COMPOSITION_NOT_FOUND"), printed(noRoot));
		assertFalse("verify writes nothing", out.exists());
	}

	@Test
	public void verifyReportsAnEcuIdWithoutEcuExtract() throws IOException {
		// The demo's ARXML has no ECU extract for OtherEcu.
		Run verify = run("verify", copy("demo", "project.properties", "ecuid=DemoEcu", "ecuid=OtherEcu"),
				new File(m_tmp.getRoot(), "out"));
		assertEquals(1, verify.m_exitCode);
		assertEquals(Arrays.asList("ERROR ECU_EXTRACT_NOT_FOUND"), printed(verify));
	}

	@Test
	public void generateReportsTheUnconnectedPortOfDemoFaulty() throws IOException {
		Run faulty = run("generate", new File("examples/demo-faulty"), new File(m_tmp.getRoot(), "out"));
		assertEquals(1, faulty.m_exitCode);
		// Only requires that this exact line is among the output; other lines may appear too.
		assertTrue(faulty.m_lines.toString(),
				faulty.m_lines.contains("ERROR " + String.format(UNCONNECTED_SCALE, "ERROR", ", rte_sws_3019")));
	}

	/**
	 * UnconnectedRequirePorts: Warning reports a warning, and generate goes on with a Call that
	 * returns RTE_E_UNCONNECTED; Ignore reports nothing.
	 */
	@Test
	public void unconnectedRequirePortIsReportedAsConfigured() throws IOException {
		// The closing "<" ties the match to the element's value, so only the text of this one
		// element changes.
		File warning = copy("demo-faulty", "ecuc/Rte.xml", "<UnconnectedRequirePorts>Error<", "<UnconnectedRequirePorts>Warning<");
		File out = new File(m_tmp.getRoot(), "out");
		Run generate = run("generate", warning, out);
		assertEquals(generate.m_lines.toString(), 0, generate.m_exitCode);
		// The warning must be printed exactly once, not once for each place the port is checked.
		assertEquals(generate.m_lines.toString(), 1,
				generate.m_lines.stream().filter(("WARNING " + String.format(UNCONNECTED_SCALE, "WARNING", ""))::equals).count());
		String rteC = new String(Files.readAllBytes(new File(out, "src/Rte.c").toPath()), StandardCharsets.UTF_8);
		int call = rteC.indexOf("FUNC(Std_ReturnType, RTE_CODE) Rte_Call_Controller_RpScale_Scale (");
		assertTrue(rteC, call >= 0);
		// The body runs up to the first "\n}" after the signature, the closing brace at the start
		// of a line, so endsWith checks the function's last statement.
		String body = rteC.substring(call, rteC.indexOf("\n}", call));
		assertTrue(body, body.endsWith("\n  return RTE_E_UNCONNECTED;"));

		File ignore = copy("demo-faulty", "ecuc/Rte.xml", "<UnconnectedRequirePorts>Error<", "<UnconnectedRequirePorts>Ignore<");
		// A separate out directory, so the Ignore run does not write over the Warning run's files.
		Run ignored = run("generate", ignore, new File(m_tmp.getRoot(), "out-ignore"));
		assertEquals(0, ignored.m_exitCode);
		// Matches the message id at any severity, so neither a warning nor an error may appear.
		assertFalse(ignored.m_lines.toString(), ignored.m_lines.stream().anyMatch(line -> line.contains("UNCONNECTED_REQUIRE_PORTS")));
	}

	@Test
	public void eventMappedToTwoTasksIsAnError() throws IOException {
		// Adds a second mapping of the event that the demo already maps to Task_10ms, this time to
		// Task_20ms at position 5.
		File project = copy("demo", "ecuc/Rte.xml", "</TE_Sample_10ms>", "</TE_Sample_10ms>\n<TE_Sample_10ms_Again>"
				+ "<RteEventRef>ASPath:/Demo/SwComponentTypes/SpeedSensor/SpeedSensor_InternalBehavior/TE_Sample_10ms</RteEventRef>"
				+ "<RteMappedToTaskRef>/EcucConfig/Os/Task_20ms</RteMappedToTaskRef><RtePositionInTask>5</RtePositionInTask>"
				+ "</TE_Sample_10ms_Again>");
		Run generate = run("generate", project, new File(m_tmp.getRoot(), "out"));
		assertEquals(1, generate.m_exitCode);
		// startsWith because the message goes on after the list of the two tasks.
		assertTrue(generate.m_lines.toString(), generate.m_lines.stream().anyMatch(line -> line.startsWith(
				"ERROR EVENT_CAN_BE_MAPPED_TO_TASK_ONLY_ONCE(/Demo/SwComponentTypes/SpeedSensor/SpeedSensor_InternalBehavior/TE_Sample_10ms, "
						+ "[/EcucConfig/Os/Task_10ms, /EcucConfig/Os/Task_20ms]")));
	}

	/** The printed lines that are not empty. */
	private static List<String> printed(Run run) {
		return run.m_lines.stream().filter(line -> !line.isEmpty()).collect(Collectors.toList());
	}
}
