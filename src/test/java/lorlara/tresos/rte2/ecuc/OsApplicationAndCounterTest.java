/*
 * Writes small Os and Rte ECUC configurations to temporary files, loads them as one project and
 * checks, through the accessor, two lookups. One finds the OS application that owns a task or an
 * ISR. The other finds the counter the Rte gives an application: its own assignment when there is
 * one, else the Rte's general counter reference.
 */
package lorlara.tresos.rte2.ecuc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.EcucProject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The OS application of a task or an ISR, and the OS counter of an OS application: the one the Rte
 * assigns to it, else the Rte's own counter. The demo has one application without an assignment.
 */
public class OsApplicationAndCounterTest {

    /**
     * Counter_Main is the general counter, and the single assignment maps App_B to Counter_B.
     */
    private static final String RTE = "<Rte><RteGeneration>"
            + "<OsCounterRef>/EcucConfig/Os/Counter_Main</OsCounterRef>"
            + "<OsCounterAssignments><OsCounterAssignment><Assign_B>"
            + "<OsApplicationRef>ASPath:/EcucConfig/Os/App_B</OsApplicationRef><OsCounterRef>/EcucConfig/Os/Counter_B</OsCounterRef>"
            + "</Assign_B></OsCounterAssignment></OsCounterAssignments>"
            + "</RteGeneration></Rte>";

    /**
     * App_A owns only Task_A, while App_B owns Task_B and the ISR Isr_Rx.
     */
    private static final String OS = "<Os><OsApplication>"
            + "<App_A><OsAppTaskRef><value>/EcucConfig/Os/Task_A</value></OsAppTaskRef></App_A>"
            + "<App_B><OsAppTaskRef><value>/EcucConfig/Os/Task_B</value></OsAppTaskRef>"
            + "<OsAppIsrRef><value>/EcucConfig/Os/Isr_Rx</value></OsAppIsrRef></App_B>"
            + "</OsApplication>"
            + "<OsCounter><Counter_Main/><Counter_B/></OsCounter>"
            + "<OsIsr><Isr_Rx/></OsIsr><OsTask><Task_A/><Task_B/></OsTask></Os>";

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    @Test
    public void osApplicationOfTaskOrIsrAndCounterOfApplication() throws Exception {
        // The insertion order, Os then Rte, is what the indexes 0 and 1 below rely on.
        Map<String, File> moduleFiles = new LinkedHashMap<>();
        for (String[] module : new String[][] { { "Os", OS }, { "Rte", RTE } }) {
            File file = m_tmp.newFile(module[0] + ".xml");
            Files.write(file.toPath(), module[1].getBytes(StandardCharsets.UTF_8));
            moduleFiles.put(module[0], file);
        }
        List<DCtxt> modules = EcucProject.load(moduleFiles).getChildren();
        // The accessor takes the Rte module first and the Os module second.
        EcuCDataModelAccessor ecuc = new EcuCDataModelAccessor(modules.get(1), modules.get(0), null);

        DCtxt appA = ecuc.os.getOsApplicationAssignmentOfTask("Task_A");
        // The lookup for tasks finds an ISR as well, through App_B's ISR reference.
        DCtxt appB = ecuc.os.getOsApplicationAssignmentOfTask("Isr_Rx");
        assertEquals("App_A", appA.getName());
        assertEquals("App_B", appB.getName());
        // App_B has an assignment, so its own counter, Counter_B, is returned.
        assertEquals("Counter_B", ecuc.rte.getOsCounter(appB).getName());
        // App_A has no assignment, so the Rte's general counter, Counter_Main, is returned.
        assertEquals("Counter_Main", ecuc.rte.getOsCounter(appA).getName());
    }
}
