package lorlara.tresos.rte2.contractphase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The contract phase on the demo's SWC descriptions, started as a user starts it: the host's command
 * line {@code RteContract contract <project> <out>} in its own JVM (it ends with System.exit).
 */
public class RteContractGeneratorTest {

  private static final File DEMO = new File("examples/demo");

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void contractWritesHeadersAndTemplatesPerComponent() throws Exception {
    File out = m_tmp.newFolder("out");
    String log = run(0, DEMO, out);
    assertTrue(log, log.contains("CONTRACT_PHASE_GENERATION_FINISHED"));
    List<String> files = new ArrayList<>();
    for (String swc : Arrays.asList("Controller", "Monitor", "SpeedSensor")) {
      files.addAll(Arrays.asList(swc + "_MemMap.h", swc + "_Template.c", "Rte_" + swc + ".h", "Rte_" + swc + "_Type.h"));
    }
    files.addAll(Arrays.asList("Rte.h", "Rte_Type.h"));
    // Exactly these files are written, with nothing extra.
    assertEquals(new TreeSet<>(files), new TreeSet<>(Arrays.asList(out.list())));
    // computed from the SWC descriptions: the types, the APIs and the runnables of each component
    assertTrue(read(out, "Rte_Type.h").contains("typedef VAR(uint16, TYPEDEF) VehicleSpeed_T;"));
    assertTrue(read(out, "Rte_Controller_Type.h").contains("#define RTE_MODE_DriveModes_STANDSTILL 1U"));
    assertTrue(read(out, "Rte_SpeedSensor.h").contains("Rte_Write_SpeedSensor_PpVehicleSpeed_Speed (VehicleSpeed_T data);"));
    String template = read(out, "Controller_Template.c");
    assertTrue(template.contains("/* TAG BEGIN_RUNNABLE Controller_OnSpeed MODIFIED=FALSE */"));
    assertTrue(template.contains("ret_Call = Rte_Call_RpScale_Scale(arg_Call_Raw, &arg_Call_Scaled);"));

    // one component selected
    File one = m_tmp.newFolder("one");
    // With one component selected, the shared Rte.h and Rte_Type.h are still written.
    run(0, DEMO, one, "-Dcontract.components=Monitor");
    assertEquals(new TreeSet<>(Arrays.asList("Monitor_MemMap.h", "Monitor_Template.c", "Rte.h", "Rte_Monitor.h",
        "Rte_Monitor_Type.h", "Rte_Type.h")), new TreeSet<>(Arrays.asList(one.list())));
  }

  @Test
  public void mergeKeepsModifiedRunnableBodies() throws Exception {
    File out = m_tmp.newFolder("out");
    run(0, DEMO, out);
    File template = new File(out, "Controller_Template.c");
    String generated = read(out, "Controller_Template.c");
    String edited = generated
        .replace("Controller_OnDriving MODIFIED=FALSE", "Controller_OnDriving MODIFIED=TRUE")
        .replace("Controller_OnDriving (void)\n{\n", "Controller_OnDriving (void)\n{\n  driving = a / b; // kept\n")
        // a user line in a runnable not marked modified is replaced by the generated body
        .replace("  (void)ret_Read;\n", "  (void)ret_Read;\n  notKept();\n")
        // sections of runnables that no longer exist: modified code gives an #error, unmodified goes
        + "/* TAG BEGIN_RUNNABLE Controller_Old MODIFIED=TRUE */\nvoid Controller_Old(void) { oldCode(); }\n"
        + "/* TAG END_RUNNABLE Controller_Old */\n"
        + "/* TAG BEGIN_RUNNABLE Controller_Gone MODIFIED=FALSE */\nvoid Controller_Gone(void) { }\n"
        + "/* TAG END_RUNNABLE Controller_Gone */\n";
    Files.write(template.toPath(), edited.getBytes(StandardCharsets.UTF_8));

    // The second run writes into the same directory and merges with the edited template.
    run(0, DEMO, out, "-Dcontract.merge");
    String merged = read(out, "Controller_Template.c");
    // The user line survives only inside a section marked MODIFIED=TRUE, right after the generated
    // signature.
    assertTrue(merged, merged.contains("/* TAG BEGIN_RUNNABLE Controller_OnDriving MODIFIED=TRUE */\n"
        + "FUNC(void, RTE_CODE) Controller_OnDriving (void)\n{\n  driving = a / b; // kept\n"));
    assertFalse(merged.contains("notKept();"));
    assertFalse(merged.contains("oldCode();"));
    assertTrue(merged.contains("#error The runnable entity Controller_Old could not be merged"));
    assertFalse(merged.contains("Controller_Gone"));

    // without the merge the template is generated afresh
    run(0, DEMO, out);
    assertEquals(generated, read(out, "Controller_Template.c"));
  }

  @Test
  public void componentWithoutItsTypesFailsWithoutFiles() throws Exception {
    // an SWC type whose description lacks the types it is built from
    File project = m_tmp.newFolder("project");
    Files.write(new File(project, "Swc.arxml").toPath(), ("<AUTOSAR xmlns=\"http://autosar.org/schema/r4.0\">"
        + "<AR-PACKAGES><AR-PACKAGE><SHORT-NAME>P</SHORT-NAME><ELEMENTS><APPLICATION-SW-COMPONENT-TYPE>"
        + "<SHORT-NAME>Swc</SHORT-NAME></APPLICATION-SW-COMPONENT-TYPE></ELEMENTS></AR-PACKAGE></AR-PACKAGES>"
        + "</AUTOSAR>").getBytes(StandardCharsets.UTF_8));
    // The output directory is not created beforehand, so the check below accepts either no
    // directory or an empty one.
    File out = new File(m_tmp.getRoot(), "out");
    // Exit code 1 is expected for a component whose types are missing.
    String log = run(1, project, out);
    assertTrue(log, log.contains("ERROR CONTRACT_PHASE_FAILED"));
    assertFalse(out.exists() && out.list().length > 0);
  }

  private static String read(File dir, String name) throws IOException {
    return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
  }

  /** Runs the host's command line with the given system properties; returns what it printed. */
  private static String run(int exitCode, File project, File out, String... properties) throws Exception {
    List<String> command = new ArrayList<>();
    // A separate JVM with the same Java home and class path is used, because the command line ends
    // with System.exit, which would end the test JVM.
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    // The -D properties go before -cp and the main class so that they become JVM options, not
    // program arguments.
    command.addAll(Arrays.asList(properties));
    command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "lorlara.tresos.host.HostCommandLine",
        "RteContract", "contract", project.getPath(), out.getPath()));
    // stderr is merged into stdout. All output is read before waitFor so the child never blocks on
    // a full pipe.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The child's log is the failure message, so a wrong exit code shows what it printed.
    assertEquals(log, exitCode, process.waitFor());
    return log;
  }
}
