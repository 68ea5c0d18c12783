package lorlara.tresos.rte2.bswmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import lorlara.tresos.datamodel2.api.model.Location;
import lorlara.tresos.datamodel2.api.model.RCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswCalledEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.BswCallType;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.BswExecutionContext;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ICode;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ProgramminglanguageEnum;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.engineeringobject.IAutosarEngineeringObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A BSWMD package built as the BSWMD generator builds it survives the export to ARXML and the
 * reading back: the trees compare equal and the references point into the read model.
 */
public class BswmdArxmlRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exportedPackagesReadBackEqual() throws Exception {
        TresosDBFactory f = TresosDBFactory.getInstance();
        TresosDB db = TresosDB.newTresosDB(f);
        IAUTOSAR root = (IAUTOSAR) db.load(IAUTOSAR.class);

        IARPackage pkgRte = f.createARPackage("AUTOSAR_Rte");
        IARPackage pkgBswmds = f.createARPackage("BswModuleDescriptions");
        pkgRte.addArPackage(pkgBswmds);
        IARPackage pkgEntries = f.createARPackage("BswModuleEntrys");
        pkgRte.addArPackage(pkgEntries);
        IBswModuleDescription bswmd = f.createBswModuleDescription("Rte");
        pkgBswmds.addBswModuleDescription(bswmd);
        bswmd.setModuleId(2L);
        IBswInternalBehavior behavior = f.createBswInternalBehavior("InternalBehavior_0");
        bswmd.addInternalBehavior(behavior);
        IBswModuleEntry entry = f.createBswModuleEntry("Rte_Start");
        pkgEntries.addBswModuleEntry(entry);
        entry.setIsReentrant(false);
        entry.setCallType(BswCallType.REGULAR);
        entry.setExecutionContext(BswExecutionContext.TASK);
        entry.setCustomAttribute("AdminDataSd.DLT0.FunctionArguments0", "void");
        bswmd.addProvidedEntry(entry);
        IBswCalledEntity called = f.createBswCalledEntity("Rte_Start");
        behavior.addEntity(called);
        called.setImplementedEntry(entry);

        IARPackage pkgModule = f.createARPackage("EB_Rte");
        IARPackage pkgImpls = f.createARPackage("Implementations");
        pkgModule.addArPackage(pkgImpls);
        IBswImplementation impl = f.createBswImplementation("BswImplementation_0");
        pkgImpls.addImplementation(impl);
        impl.setBehavior(behavior);
        impl.setProgrammingLanguage(ProgramminglanguageEnum.C);
        impl.setSwVersion("6.5.3");
        ICode code = f.createCode("Files");
        impl.addCodeDescriptor(code);
        IAutosarEngineeringObject header = f.createAutosarEngineeringObject();
        code.addArtifactDescriptor(header);
        header.setShortLabel("Autosar::include::Rte_Version.h");
        header.setCategory("SWHDR");

        root.addArPackage(f.createARPackage("Unrelated"));
        root.addArPackage(pkgRte);
        root.addArPackage(pkgModule);

        // the export of BswmdGenerator: save, reload from the file, save the named packages
        File dbFile = tmp.newFile("db.arxml");
        db.save(dbFile, root);
        RCtxt rCtxt = RCtxt.create(new Location(dbFile));
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        rCtxt.load(null, null, status);
        File bswmdFile = new File(tmp.getRoot(), "Rte_Bswmd.arxml");
        rCtxt.setLocation(new Location(bswmdFile, "sysd:4.0.3"));
        Map<String, String> options = new LinkedHashMap<>();
        options.put("exportPaths", "/AUTOSAR_Rte,/EB_Rte");
        rCtxt.save(null, options, status);
        assertTrue(status.toString(), status.isOk());

        TresosDB read = TresosDB.newTresosDB(f);
        read.load(new File[] { bswmdFile }, status);
        assertTrue(status.toString(), status.isOk());
        IAUTOSAR readRoot = (IAUTOSAR) read.load(IAUTOSAR.class);
        assertEquals("[AUTOSAR_Rte, EB_Rte]", readRoot.getArPackages().keySet().toString());
        IARPackage readRte = readRoot.getArPackages().get("AUTOSAR_Rte");
        IARPackage readModule = readRoot.getArPackages().get("EB_Rte");
        assertTrue(SystemModelUtil.compareTree(pkgRte, readRte));
        assertTrue(SystemModelUtil.compareTree(readRte, pkgRte));
        assertTrue(SystemModelUtil.compareTree(pkgModule, readModule));

        IBswImplementation readImpl = (IBswImplementation) DataModelAccess.getEntityByASPath(readRoot,
                "/EB_Rte/Implementations/BswImplementation_0");
        assertNotNull(readImpl);
        assertSame(DataModelAccess.getEntityByASPath(readRoot, "/AUTOSAR_Rte/BswModuleDescriptions/Rte/InternalBehavior_0"),
                readImpl.getBehavior());
        IBswModuleEntry readEntry = (IBswModuleEntry) DataModelAccess.getEntityByASPath(readRoot,
                "/AUTOSAR_Rte/BswModuleEntrys/Rte_Start");
        assertEquals("void", readEntry.getCustomAttribute("AdminDataSd.DLT0.FunctionArguments0"));
        assertEquals(Long.valueOf(2L), ((IBswModuleDescription) DataModelAccess.getEntityByASPath(readRoot,
                "/AUTOSAR_Rte/BswModuleDescriptions/Rte")).getModuleId());
    }
}
