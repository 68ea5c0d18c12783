package lorlara.tresos.rte2.jaxb;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.EcucProject;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generator.RteGenerator;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rte generation of examples/demo-export (data model export on) writes doc/RteDataModel.xml and
 * doc/RteModel.xsd; the XML names the demo's component instance and task and is valid against the
 * schema, so every ID reference in it resolves.
 */
public class RteDataModelExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void generateWritesDataModelAndSchema() throws Exception {
        // the project loaded as the host's command line loads it
        File project = new File("examples/demo-export");
        List<APIOperationStatus> messages = new ArrayList<>();
        APIOperationStatus loadStatus = APIOperationStatus.getOkStatus();
        File[] arxmlFiles = project.listFiles((dir, name) -> name.endsWith(".arxml"));
        Arrays.sort(arxmlFiles);
        TresosDB db = TresosDB.newTresosDB(TresosDBFactory.getInstance());
        db.load(arxmlFiles, loadStatus);
        TresosDB.setActive(db);
        Map<String, File> moduleFiles = new LinkedHashMap<>();
        File[] ecucFiles = new File(project, "ecuc").listFiles((dir, name) -> name.endsWith(".xml"));
        Arrays.sort(ecucFiles);
        for (File ecucFile : ecucFiles) {
            moduleFiles.put(ecucFile.getName().replace(".xml", ""), ecucFile);
        }
        DCtxt root = EcucProject.load(moduleFiles);
        Map<String, List<DCtxt>> configurations = new LinkedHashMap<>();
        int index = 0;
        for (String module : moduleFiles.keySet()) {
            configurations.put(module, new ArrayList<>(List.of(root.getChildren().get(index++))));
        }
        Properties properties = new Properties();
        try (Reader reader = new FileReader(new File(project, "project.properties"))) {
            properties.load(reader);
        }
        Map<String, Object> variables = new LinkedHashMap<>();
        properties.stringPropertyNames().forEach(name -> variables.put(name, properties.getProperty(name)));
        variables.put("generateConfigs",
                new LinkedHashSet<>(Arrays.asList(properties.getProperty("generateConfigs").split(","))));
        File out = tmp.getRoot();
        CodeGeneratorContext context = new CodeGeneratorContext(root, out, variables, configurations, messages);

        RteGenerator generator = new RteGenerator();
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        generator.verifySystemModel(context, status);
        assertTrue(loadStatus.isOk() && status.isOk());
        generator.generate(context);

        for (APIOperationStatus message : messages) {
            assertTrue(message.isOk());
        }
        File xml = new File(out, "doc/RteDataModel.xml");
        File xsd = new File(out, "doc/RteModel.xsd");
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("<name>ControllerInst</name>"));
        assertTrue(text.contains("<task id=\"OsTask_Task_20ms_0\">"));
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd).newValidator()
                .validate(new StreamSource(xml));
    }
}
