package lorlara.tresos.sysdimporter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISenderReceiverInterface;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ARXML reader maps tags to the model interfaces and their properties, resolves references by
 * AUTOSAR path and reports what it cannot read.
 */
public class SystemDescriptionParserTest {

	private static final String ARXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<AUTOSAR xmlns=\"http://autosar.org/schema/r4.0\"><AR-PACKAGES>\n"
			+ " <AR-PACKAGE><SHORT-NAME>Types</SHORT-NAME><ELEMENTS>\n"
			+ "  <SW-BASE-TYPE><SHORT-NAME>uint8</SHORT-NAME></SW-BASE-TYPE>\n"
			+ " </ELEMENTS></AR-PACKAGE>\n"
			+ " <AR-PACKAGE><SHORT-NAME>Interfaces</SHORT-NAME><ELEMENTS>\n"
			+ "  <SENDER-RECEIVER-INTERFACE><SHORT-NAME>If_Speed</SHORT-NAME><DATA-ELEMENTS>\n"
			+ "   <VARIABLE-DATA-PROTOTYPE><SHORT-NAME>Speed</SHORT-NAME>\n"
			+ "    <SW-DATA-DEF-PROPS><SW-DATA-DEF-PROPS-VARIANTS><SW-DATA-DEF-PROPS-CONDITIONAL>\n"
			+ "     <BASE-TYPE-REF DEST=\"SW-BASE-TYPE\">/Types/uint8</BASE-TYPE-REF>\n"
			+ "    </SW-DATA-DEF-PROPS-CONDITIONAL></SW-DATA-DEF-PROPS-VARIANTS></SW-DATA-DEF-PROPS>\n"
			+ "   </VARIABLE-DATA-PROTOTYPE>\n"
			+ "   <VARIABLE-DATA-PROTOTYPE><SHORT-NAME>Torque</SHORT-NAME>\n"
			+ "    <TYPE-TREF DEST=\"IMPLEMENTATION-DATA-TYPE\">/Types/Missing_t</TYPE-TREF>\n"
			+ "   </VARIABLE-DATA-PROTOTYPE>\n"
			+ "  </DATA-ELEMENTS></SENDER-RECEIVER-INTERFACE>\n"
			+ " </ELEMENTS></AR-PACKAGE>\n"
			+ "</AR-PACKAGES></AUTOSAR>\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws IOException {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static List<String> codes(APIOperationStatus status) {
		return Arrays.asList(status.getChildren().stream().map(OperationStatus::getCode).toArray(String[]::new));
	}

	@Test
	public void readsTagsAsInterfacesAndReportsUnresolvedReference() throws IOException {
		TresosDB db = TresosDB.newTresosDB(TresosDBFactory.getInstance());
		APIOperationStatus status = APIOperationStatus.getOkStatus();
		new SystemDescriptionParser(new File[] { write("a.arxml", ARXML) }, db, new HashMap<String, Object>(), status)
				.parse(new NullProgressMonitor(), status);

		IAUTOSAR root = (IAUTOSAR) db.load(IAUTOSAR.class);
		ISenderReceiverInterface srIf = (ISenderReceiverInterface) DataModelAccess.getEntityByASPath(root, "/Interfaces/If_Speed");
		assertNotNull(srIf);
		assertEquals(2, srIf.getDataElements().size());
		IVariableDataPrototype speed = srIf.getDataElements().get("Speed");
		assertEquals("/Interfaces/If_Speed/Speed", DataModelAccess.getASPath(speed));
		ISwBaseType uint8 = (ISwBaseType) DataModelAccess.getEntityByASPath(root, "/Types/uint8");
		assertSame(uint8, speed.getSwDataDefProps().getBaseType());

		// the reference to /Types/Missing_t is reported, the rest of the model is still read
		assertFalse(status.isOk());
		assertEquals(Arrays.asList("SYSD_UNRESOLVED_REFERENCE"), codes(status));
		assertEquals("/Types/Missing_t", status.getChildren().get(0).getParameters()[0]);
		assertNull(srIf.getDataElements().get("Torque").getType());
	}

	@Test
	public void reportsFileThatIsNotArxml() throws IOException {
		TresosDB db = TresosDB.newTresosDB(TresosDBFactory.getInstance());
		APIOperationStatus status = APIOperationStatus.getOkStatus();
		File notArxml = write("b.arxml", "<ECUC-MODULE/>");
		new SystemDescriptionParser(new File[] { notArxml }, db, new HashMap<String, Object>(), status)
				.parse(new NullProgressMonitor(), status);
		assertFalse(status.isOk());
		assertEquals(Arrays.asList("SYSD_NOT_ARXML"), codes(status));
		assertTrue(((IAUTOSAR) db.load(IAUTOSAR.class)).getArPackages().isEmpty());
	}
}
