package lorlara.tresos.rte2.ecuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.EcucProject;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.rte2.IConstants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ECUC reading rules the accessors rely on, on a small Rte and Os configuration loaded as the
 * host's command line loads a project's ecuc/ directory.
 */
public class EcuCReadingRulesTest {

    private static final String RTE = "<Rte>"
            + "<RteGeneration>"
            + "  <InterPartitionCommunication>Ioc</InterPartitionCommunication>"
            + "  <OsCounterRef>ASPath:/EcucConfig/Os/Counter_Main</OsCounterRef>"
            + "  <OsCounterAssignments><OsCounterAssignment><Assign_B>"
            + "    <OsApplicationRef>/EcucConfig/Os/App_B</OsApplicationRef>"
            + "    <OsCounterRef>/EcucConfig/Os/Counter_B</OsCounterRef>"
            + "  </Assign_B></OsCounterAssignment></OsCounterAssignments>"
            + "  <BswConfiguration><BswOsApplicationRef>/EcucConfig/Os/App_A</BswOsApplicationRef></BswConfiguration>"
            + "  <ComTaskConfiguration>"
            + "    <ComTask_1><ComTaskOsTaskRef>/EcucConfig/Os/Task_A</ComTaskOsTaskRef></ComTask_1>"
            + "    <ComTask_2><ComTaskOsTaskRef>ASPath:/EcucConfig/Os/Task_B</ComTaskOsTaskRef></ComTask_2>"
            + "    <ComTask_3><ComTaskOsTaskRef>/EcucConfig/Os/Task_Unknown</ComTaskOsTaskRef></ComTask_3>"
            + "  </ComTaskConfiguration>"
            + "</RteGeneration>"
            + "<RteSwComponentInstance>"
            + "  <Inst_A>"
            + "    <RteSoftwareComponentInstanceRef>ASPath:/Pkg/Comp/Inst_A</RteSoftwareComponentInstanceRef>"
            + "    <MappedToOsApplicationRef>/EcucConfig/Os/App_A</MappedToOsApplicationRef>"
            + "    <RteEventToTaskMapping>"
            + "      <TE_10ms><RteEventRef>ASPath:/Pkg/Swc/IB/TE_10ms</RteEventRef>"
            + "        <RteMappedToTaskRef>/EcucConfig/Os/Task_A</RteMappedToTaskRef>"
            + "        <RteUsedOsEventRef>/EcucConfig/Os/Ev_Auto</RteUsedOsEventRef></TE_10ms>"
            + "      <TE_20ms><RteEventRef>ASPath:/Pkg/Swc/IB/TE_20ms</RteEventRef>"
            + "        <RteMappedToTaskRef>ASPath:/EcucConfig/Os/Task_B</RteMappedToTaskRef></TE_20ms>"
            + "    </RteEventToTaskMapping>"
            + "  </Inst_A>"
            + "  <Inst_B>"
            + "    <RteSoftwareComponentInstanceRef>ASPath:/Pkg/Comp/Inst_B</RteSoftwareComponentInstanceRef>"
            + "    <MappedToOsApplicationRef>ASPath:/EcucConfig/Os/App_B</MappedToOsApplicationRef>"
            + "    <RteEventToTaskMapping/>"
            + "    <RteEventToIsrMapping><DRE_Rx><RteEventRef>/Pkg/Swc/IB/DRE_Rx</RteEventRef>"
            + "      <RteMappedToIsrRef>/EcucConfig/Os/Isr_Rx</RteMappedToIsrRef></DRE_Rx></RteEventToIsrMapping>"
            + "  </Inst_B>"
            + "</RteSwComponentInstance>"
            + "</Rte>";

    private static final String OS = "<Os>"
            + "<OsApplication>"
            + "  <App_A><OsAppTaskRef><value>/EcucConfig/Os/Task_A</value></OsAppTaskRef></App_A>"
            + "  <App_B><OsAppTaskRef><value>ASPath:/EcucConfig/Os/Task_B</value></OsAppTaskRef>"
            + "    <OsAppIsrRef><value>/EcucConfig/Os/Isr_Rx</value></OsAppIsrRef></App_B>"
            + "</OsApplication>"
            + "<OsCounter>"
            + "  <Counter_Main><OsSecondsPerTick>0.001</OsSecondsPerTick></Counter_Main>"
            + "  <Counter_B><OsSecondsPerTick>0.0001</OsSecondsPerTick></Counter_B>"
            + "</OsCounter>"
            + "<OsEvent><Ev_Auto/><Ev_Masked><OsEventMask>1</OsEventMask></Ev_Masked></OsEvent>"
            + "<OsIsr><Isr_Rx><OsIsrCategory>CATEGORY_2</OsIsrCategory></Isr_Rx></OsIsr>"
            + "<OsTask>"
            + "  <Task_A><OsTaskPriority>20</OsTaskPriority></Task_A>"
            + "  <Task_B><OsTaskPriority>10</OsTaskPriority></Task_B>"
            + "</OsTask>"
            + "</Os>";

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    private CodeGeneratorContext m_context;

    private EcuCDataModelAccessor m_ecuc;

    /** Loads ecuc/Os.xml and ecuc/Rte.xml as the host's command line does; there is no Com. */
    @Before
    public void load() throws IOException {
        File ecucDir = m_tmp.newFolder("ecuc");
        Map<String, File> moduleFiles = new LinkedHashMap<>();
        for (String[] module : new String[][] { { "Os", OS }, { "Rte", RTE } }) {
            File file = new File(ecucDir, module[0] + ".xml");
            Files.write(file.toPath(), module[1].getBytes(StandardCharsets.UTF_8));
            moduleFiles.put(module[0], file);
        }
        DCtxt root = EcucProject.load(moduleFiles);
        Map<String, List<DCtxt>> moduleConfigurations = new LinkedHashMap<>();
        List<DCtxt> configurations = root.getChildren();
        int index = 0;
        for (String module : moduleFiles.keySet()) {
            moduleConfigurations.put(module, new ArrayList<>(List.of(configurations.get(index++))));
        }
        m_context = new CodeGeneratorContext(root, m_tmp.newFolder("out"), new LinkedHashMap<>(), moduleConfigurations, null);
        // as AbstractRteGenerator builds it
        m_ecuc = new EcuCDataModelAccessor(EcuCDataModelAccessor.getModuleConfig("Rte", m_context),
                EcuCDataModelAccessor.getModuleConfig("Os", m_context), EcuCDataModelAccessor.getModuleConfig("Com", m_context));
    }

    private static List<String> names(List<DCtxt> nodes) {
        return nodes.stream().map(DCtxt::getName).collect(Collectors.toList());
    }

    @Test
    public void listContainerGivesItsEntriesInOrder() {
        assertEquals(Arrays.asList("Inst_A", "Inst_B"), names(m_ecuc.rte.getSoftwareComponentInstances()));
        Map<String, List<DCtxt>> mappings = m_ecuc.rte.getEventToTaskMappings();
        assertEquals(Arrays.asList("Inst_A", "Inst_B"), new ArrayList<>(mappings.keySet()));
        assertEquals(Arrays.asList("TE_10ms", "TE_20ms"), names(mappings.get("Inst_A")));
        // an empty list has no entries
        assertTrue(mappings.get("Inst_B").isEmpty());
        // an entry is reached by its short name
        assertEquals(10, m_ecuc.os.getTaskPriority("Task_B"));
        // an entry without parameters is an entry too
        DCtxt te10 = m_ecuc.rte.getEventToTaskMapping("/Pkg/Swc/IB/TE_10ms", "/Pkg/Comp/Inst_A");
        assertEquals("Ev_Auto", m_ecuc.rte.getRteUsedOsEventName(te10));
    }

    @Test
    public void referenceResolvesByEcucPathWithOrWithoutASPathPrefix() {
        DCtxt te10 = m_ecuc.rte.getEventToTaskMapping("/Pkg/Swc/IB/TE_10ms", "/Pkg/Comp/Inst_A");
        DCtxt te20 = m_ecuc.rte.getEventToTaskMapping("/Pkg/Swc/IB/TE_20ms", "/Pkg/Comp/Inst_A");
        assertEquals("Task_A", m_ecuc.rte.getTaskNameOfMapping(te10));
        assertEquals("Task_B", m_ecuc.rte.getTaskNameOfMapping(te20));
        // the value is read without the prefix
        assertEquals("/EcucConfig/Os/Task_B", m_ecuc.rte.getTaskRefOfMapping(te20));
        assertEquals("App_B", m_ecuc.rte.getMappedOsApplication("/Pkg/Comp/Inst_B").getName());
        // a path into the AUTOSAR model, or to a missing container (ComTask_3), does not resolve
        assertNull(m_ecuc.getRteConfigurationNode().ref.getRef("RteSwComponentInstance/Inst_A/RteSoftwareComponentInstanceRef"));
        assertEquals(Arrays.asList("Task_A", "Task_B"), names(m_ecuc.rte.getComTasks()));
        // an absolute path looked up below a module configuration
        assertEquals("Counter_B", m_ecuc.os.getOsCounter("/EcucConfig/Os/Counter_B").getName());
        assertEquals("Counter_B", m_ecuc.os.getOsCounter("ASPath:/EcucConfig/Os/Counter_B").getName());
    }

    @Test
    public void referenceListValuesAndPathsInXPathPredicatesResolve() {
        assertEquals("App_B", m_ecuc.os.getOsApplicationAssignmentOfTask("Task_B").getName());
        assertEquals("App_B", m_ecuc.os.getOsApplicationAssignmentOfTask("Isr_Rx").getName());
        // the OS application's path, with "ASPath:", compared with the assignment's reference
        DCtxt appB = m_ecuc.rte.getMappedOsApplication("/Pkg/Comp/Inst_B");
        assertEquals("Counter_B", m_ecuc.rte.getOsCounter(appB).getName());
        assertEquals("Counter_Main", m_ecuc.rte.getOsCounter(m_ecuc.rte.getBswOsApplication()).getName());
        DCtxt rx = m_ecuc.rte.getEventToIsrMapping("/Pkg/Swc/IB/DRE_Rx", "/Pkg/Comp/Inst_B");
        assertEquals("Isr_Rx", m_ecuc.rte.getIsrNameOfMapping(rx));
    }

    @Test
    public void missingParameterReadsAsAbsent() {
        // null, not 0.0
        assertNull(EcuCDataModelAccessor.getDouble(m_ecuc.getRteConfigurationNode(), "RteGeneration/OsScheduleTableOffset"));
        // the accessors' defaults
        assertEquals("swcd", m_ecuc.rte.getBswmdOutputDirectory());
        assertNull(m_ecuc.rte.getBswOsTask());
        DCtxt rx = m_ecuc.rte.getEventToIsrMapping("/Pkg/Swc/IB/DRE_Rx", "/Pkg/Comp/Inst_B");
        assertEquals(-1, m_ecuc.rte.getPositionInIsrOfMapping(rx));
        // a missing module
        assertFalse(m_ecuc.isComConfigured());
    }

    @Test
    public void partitioningLicenceIsRefused() {
        assertEquals(RteEcuCAccessor.InterPartitionCommunication.Ioc, m_ecuc.rte.getInterPartitionCommunication());
        // the queries of RteGenerator's licence check
        assertFalse(m_context.getDCtxtVariable().xpath.isTrue(IConstants.LICENSE_PARTITIONING));
        assertFalse(m_context.getDCtxtVariable().xpath.isTrue(IConstants.LICENSE_PARTITIONING_SHARED_MEMORY));
        assertFalse(m_ecuc.getRteConfigurationNode().xpath.isTrue("lic:feature('RTE_PARTITIONING')"));
    }
}
