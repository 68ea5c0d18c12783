package lorlara.tresos.rte2.jaxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import lorlara.tresos.host.HostCommandLine;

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
        // The temporary folder itself is the output directory.
        File out = tmp.getRoot();
        assertEquals(0, HostCommandLine.run(new String[] { "Rte", "generate", "examples/demo-export", out.getPath() }));

        File xml = new File(out, "doc/RteDataModel.xml");
        File xsd = new File(out, "doc/RteModel.xsd");
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("<name>ControllerInst</name>"));
        // The task is referenced by this generated id.
        assertTrue(text.contains("<task id=\"OsTask_Task_20ms_0\">"));
        // no runnable of the demo has a wait point
        assertTrue(text.contains("<waitPoints>false</waitPoints>"));
        // Together with the check above, this means no runnable is exported with a wait point.
        assertFalse(text.contains("<waitPoints>true</waitPoints>"));
        // The schema comes from the same run. validate throws on the first error, which fails the
        // test.
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd).newValidator()
                .validate(new StreamSource(xml));
    }
}
