package lorlara.tresos.rte2.bswmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generator.ProjectLoader;
import lorlara.tresos.sysdimporter.api.SystemDescriptionParser;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * BSWMD generation on examples/demo: Rte_Bswmd.arxml holds the module description computed from
 * the demo; an unchanged existing package is kept, a changed one replaced; without Rte in
 * generateConfigs nothing is written.
 */
public class BswmdGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CodeGeneratorContext loadDemo() throws Exception {
        Path project = tmp.newFolder("demo").toPath();
        Path demo = new File("examples/demo").toPath();
        try (Stream<Path> files = Files.walk(demo)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.equals(demo)) {
                    Files.copy(file, project.resolve(demo.relativize(file).toString()));
                }
            }
        }
        CodeGeneratorContext context = ProjectLoader.load(project.toFile());
        context.getOutputPath().mkdirs();
        return context;
    }

    private static IAUTOSAR root() {
        return (IAUTOSAR) TresosDB.getActive().load(IAUTOSAR.class);
    }

    @Test
    public void generateWritesRteBswmdOfTheDemo() throws Exception {
        CodeGeneratorContext context = loadDemo();
        BswmdGenerator generator = new BswmdGenerator();
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        generator.verifySystemModel(context, status);
        assertTrue(status.toString() + status.getChildren(), status.isOk());
        generator.generate(context);
        File bswmd = new File(context.getOutputPath(), "bswmd/Rte_Bswmd.arxml");
        assertTrue(context.getMessages().toString(), bswmd.isFile());

        // read back with the standard types it refers to
        TresosDB read = TresosDB.newTresosDB(TresosDBFactory.getInstance());
        File[] files = { bswmd, new File("examples/demo/platform.arxml"), new File("examples/demo/std.arxml") };
        APIOperationStatus readStatus = APIOperationStatus.getOkStatus();
        new SystemDescriptionParser(files, read, Collections.emptyMap(), readStatus).parse(new NullProgressMonitor(), readStatus);
        assertTrue(readStatus.getChildren().toString(), readStatus.isOk());
        IAUTOSAR readRoot = (IAUTOSAR) read.load(IAUTOSAR.class);
        assertTrue(readRoot.getArPackages().keySet().containsAll(List.of("AUTOSAR_Rte", "EB_Rte")));
        assertNotNull(DataModelAccess.getEntityByASPath(readRoot, "/AUTOSAR_Rte/BswModuleDescriptions/Rte"));
        for (String entry : new String[] { "Rte_Start", "Rte_Stop", "SchM_Init", "SchM_Deinit", "SchM_GetVersionInfo" }) {
            assertNotNull(entry, DataModelAccess.getEntityByASPath(readRoot, "/AUTOSAR_Rte/BswModuleEntrys/" + entry));
        }
        IBswImplementation impl = (IBswImplementation) DataModelAccess.getEntityByASPath(readRoot,
                "/EB_Rte/Implementations/BswImplementation_0");
        assertEquals(List.of("6.5.3"), ((IClassEntity) impl).modelGetAttribute("swVersion"));
        // the sections of the buffers and functions of the demo's Rte.c
        Set<String> sections = impl.getResourceConsumption().getMemorySections().keySet();
        assertTrue(sections.toString(), sections.containsAll(List.of("VAR_8", "VAR_16", "CONST_8", "CONST_16", "CODE")));

        // without Rte in generateConfigs nothing is written
        assertTrue(bswmd.delete());
        ((Set<?>) context.getVariables().get("generateConfigs")).remove("Rte");
        generator.generate(context);
        assertFalse(bswmd.exists());
    }

    @Test
    public void unchangedPackagesAreKeptChangedOnesReplaced() throws Exception {
        CodeGeneratorContext context = loadDemo();
        new BswmdGenerator().generate(context);
        IARPackage pkgRte = root().getArPackages().get("AUTOSAR_Rte");
        IARPackage pkgModule = root().getArPackages().get("EB_Rte");
        assertNotNull(pkgRte);

        // unchanged: the existing packages stay in the model
        new BswmdGenerator().generate(context);
        assertSame(pkgRte, root().getArPackages().get("AUTOSAR_Rte"));
        assertSame(pkgModule, root().getArPackages().get("EB_Rte"));

        // changed: both are replaced by freshly built ones
        IBswImplementation impl = (IBswImplementation) DataModelAccess.getEntityByASPath(root(),
                "/EB_Rte/Implementations/BswImplementation_0");
        impl.setSwVersion("1.0.0");
        new BswmdGenerator().generate(context);
        assertNotSame(pkgRte, root().getArPackages().get("AUTOSAR_Rte"));
        assertNotSame(pkgModule, root().getArPackages().get("EB_Rte"));
        String written = Files.readString(new File(context.getOutputPath(), "bswmd/Rte_Bswmd.arxml").toPath());
        assertTrue(written.contains("<SW-VERSION>6.5.3</SW-VERSION>"));
        assertFalse(written.contains("1.0.0"));
    }
}
