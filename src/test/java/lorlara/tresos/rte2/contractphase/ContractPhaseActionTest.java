/*
 * Runs the contract phase generation on the demo's ARXML files and checks where each generated
 * file lands: the shared RTE headers and every component's MemMap header go to the header
 * directory, while each component's Rte headers and its template go to the source directory. A
 * second case feeds a file that is not an AUTOSAR description and expects a CONTRACT_PHASE_FAILED
 * child status with both directories left empty. Each test gets fresh temporary directories from
 * the rule.
 */
package lorlara.tresos.rte2.contractphase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The contract phase menu action's generation, called as its run() calls it after the dialogs: the
 * chosen ARXML files, the meta model version left to the parser, a header and a source directory.
 */
public class ContractPhaseActionTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void generateContractPhaseWritesHeadersAndSourcesToTheirDirectories() throws Exception {
    File header = m_tmp.newFolder("include");
    File source = m_tmp.newFolder("src");
    // Only the .arxml files directly inside examples/demo are passed, because listFiles does not
    // descend into subdirectories.
    File[] inputFiles = new File("examples/demo").listFiles((dir, name) -> name.endsWith(".arxml"));
    APIOperationStatus status = new ContractPhaseAction().generateContractPhase(inputFiles, null, header, source, false);

    assertTrue(status.toString(), status.isOk());
    // Sets are compared because File.list gives no fixed order, so the check ignores the listing
    // order.
    TreeSet<String> headers = new TreeSet<>(Arrays.asList("Rte.h", "Rte_Type.h"));
    TreeSet<String> sources = new TreeSet<>();
    for (String swc : Arrays.asList("Controller", "Monitor", "SpeedSensor")) {
      // A component's MemMap header is expected in the header directory, unlike its Rte headers.
      headers.add(swc + "_MemMap.h");
      // the component's headers go with its template
      sources.addAll(Arrays.asList("Rte_" + swc + ".h", "Rte_" + swc + "_Type.h", swc + "_Template.c"));
    }
    assertEquals(headers, new TreeSet<>(Arrays.asList(header.list())));
    assertEquals(sources, new TreeSet<>(Arrays.asList(source.list())));
    // A freshly generated template marks each runnable section as unmodified, here Monitor_Scale.
    assertTrue(Files.readString(new File(source, "Monitor_Template.c").toPath())
        .contains("/* TAG BEGIN_RUNNABLE Monitor_Scale MODIFIED=FALSE */"));
  }

  @Test
  public void unreadableInputFailsWithoutFiles() throws Exception {
    File header = m_tmp.newFolder("include");
    File source = m_tmp.newFolder("src");
    File notArxml = m_tmp.newFile("Swc.arxml");
    Files.writeString(notArxml.toPath(), "<not-autosar/>");
    APIOperationStatus status = new ContractPhaseAction().generateContractPhase(new File[] { notArxml }, null, header,
        source, false);

    // The failure is looked for among the status's children, and the whole status is printed if
    // the check fails.
    assertTrue(status.toString(), status.getChildren().stream()
        .anyMatch(child -> "CONTRACT_PHASE_FAILED".equals(child.getCode())));
    // The two listing lengths add to zero only when neither directory got a file.
    assertEquals(0, header.list().length + source.list().length);
  }
}
