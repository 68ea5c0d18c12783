package lorlara.tresos.rte2.bswmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import lorlara.tresos.host.HostCommandLine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * {@code Bswmd generate <project> <out>} of the host's command line: Rte_Bswmd.arxml holds the module
 * description computed from the demo; packages of an older description in the project are replaced;
 * without Rte in generateConfigs nothing is written.
 */
public class BswmdGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the command line on the project; returns Rte_Bswmd.arxml below the output directory. */
    private File generate(File project) throws Exception {
        File out = tmp.newFolder();
        // Exit code 0 is required even when nothing is written, so a project that skips generation
        // does not fail the command.
        assertEquals(0, HostCommandLine.run(new String[] { "Bswmd", "generate", project.getPath(), out.getPath() }));
        // The file is returned whether or not it exists; callers read it or check for its absence.
        return new File(out, "bswmd/Rte_Bswmd.arxml");
    }

    /** A copy of examples/demo with one file written into it. */
    private File demoWith(String file, String text) throws Exception {
        // Files.walk yields a directory before its contents. Files.copy on a directory creates it
        // empty, so each file's parent already exists when the file is copied.
        Path project = tmp.newFolder().toPath();
        Path demo = new File("examples/demo").toPath();
        try (Stream<Path> files = Files.walk(demo)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                // The demo root is skipped because the project folder already exists and copying
                // it would fail.
                if (!path.equals(demo)) {
                    Files.copy(path, project.resolve(demo.relativize(path).toString()));
                }
            }
        }
        // Overwrites a file of the same name copied from the demo, such as project.properties.
        Files.writeString(project.resolve(file), text);
        return project.toFile();
    }

    /** The short names of the elements with the tag, in order. */
    private static List<String> names(String arxml, String tag) {
        List<String> names = new ArrayList<>();
        // Only a SHORT-NAME that directly follows the opening tag is taken. Nested packages
        // therefore appear in document order, parent before children, for example AUTOSAR_Rte
        // before BswModuleDescriptions.
        Matcher matcher = Pattern.compile("<" + tag + ">\\s*<SHORT-NAME>(\\w+)<").matcher(arxml);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return names;
    }

    @Test
    public void generateWritesRteBswmdOfTheDemo() throws Exception {
        String arxml = Files.readString(generate(new File("examples/demo")).toPath());

        // The order is document order: each parent package comes before its subpackages.
        assertEquals(Arrays.asList("AUTOSAR_MemMap", "SwAddrMethods", "AUTOSAR_Rte", "BswModuleDescriptions", "BswModuleEntrys",
                "EB_Rte", "Implementations"), names(arxml, "AR-PACKAGE"));
        assertEquals(Arrays.asList("Rte"), names(arxml, "BSW-MODULE-DESCRIPTION"));
        assertEquals(Arrays.asList("Rte_Start", "Rte_Stop", "SchM_Init", "SchM_Deinit", "SchM_GetVersionInfo"),
                names(arxml, "BSW-MODULE-ENTRY"));
        assertEquals(Arrays.asList("BswImplementation_0"), names(arxml, "BSW-IMPLEMENTATION"));
        assertTrue(arxml.contains("<SW-VERSION>6.5.3</SW-VERSION>"));
        // the sections of the buffers and functions of the demo's Rte.c
        assertEquals(Arrays.asList("CODE", "CONST_UNSPECIFIED", "VAR_16", "VAR_8", "VAR_UNSPECIFIED", "CONST_16", "CONST_8",
                "APPL_CODE"), names(arxml, "MEMORY-SECTION"));
    }

    @Test
    public void changedPackagesInTheProjectAreReplaced() throws Exception {
        // the description of an older RTE, with an entry that the RTE no longer has
        File project = demoWith("Rte_Bswmd.arxml", "<AUTOSAR xmlns=\"http://autosar.org/schema/r4.0\"><AR-PACKAGES>"
                + "<AR-PACKAGE><SHORT-NAME>AUTOSAR_Rte</SHORT-NAME><AR-PACKAGES><AR-PACKAGE><SHORT-NAME>BswModuleEntrys</SHORT-NAME>"
                + "<ELEMENTS><BSW-MODULE-ENTRY><SHORT-NAME>Rte_Old</SHORT-NAME></BSW-MODULE-ENTRY></ELEMENTS>"
                + "</AR-PACKAGE></AR-PACKAGES></AR-PACKAGE>"
                + "<AR-PACKAGE><SHORT-NAME>EB_Rte</SHORT-NAME></AR-PACKAGE></AR-PACKAGES></AUTOSAR>");
        String arxml = Files.readString(generate(project).toPath());

        // Rte_Old is absent, so the old package was replaced as a whole rather than merged with
        // the new entries.
        assertEquals(Arrays.asList("Rte_Start", "Rte_Stop", "SchM_Init", "SchM_Deinit", "SchM_GetVersionInfo"),
                names(arxml, "BSW-MODULE-ENTRY"));
        // The older description had no implementation, and exactly one is written.
        assertEquals(Arrays.asList("BswImplementation_0"), names(arxml, "BSW-IMPLEMENTATION"));
    }

    @Test
    public void nothingIsWrittenWithoutRteInGenerateConfigs() throws Exception {
        File project = demoWith("project.properties", "ecuid=DemoEcu\ntarget=WINDOWS\nderivate=WIN32X86\ngenerateConfigs=Os,Com\n");
        // The asserted exit code 0 in generate shows that leaving Rte out is not an error.
        assertFalse(generate(project).exists());
    }
}
