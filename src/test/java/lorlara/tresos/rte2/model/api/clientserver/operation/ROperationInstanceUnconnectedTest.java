package lorlara.tresos.rte2.model.api.clientserver.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A client whose required client-server port is connected to no server: its required operation
 * instance reports itself unconnected, so the Call API is generated as returning
 * RTE_E_UNCONNECTED.
 */
public class ROperationInstanceUnconnectedTest {

   private static final String ARXML =
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
         + "<AUTOSAR xmlns=\"http://autosar.org/schema/r4.0\">\n"
         + "  <AR-PACKAGES>\n"
         + "    <AR-PACKAGE>\n"
         + "      <SHORT-NAME>T</SHORT-NAME>\n"
         + "      <ELEMENTS>\n"
         + "        <CLIENT-SERVER-INTERFACE>\n"
         + "          <SHORT-NAME>Cs_If</SHORT-NAME>\n"
         + "          <OPERATIONS>\n"
         + "            <CLIENT-SERVER-OPERATION>\n"
         + "              <SHORT-NAME>Op</SHORT-NAME>\n"
         + "            </CLIENT-SERVER-OPERATION>\n"
         + "          </OPERATIONS>\n"
         + "        </CLIENT-SERVER-INTERFACE>\n"
         + "        <APPLICATION-SW-COMPONENT-TYPE>\n"
         + "          <SHORT-NAME>Client</SHORT-NAME>\n"
         + "          <PORTS>\n"
         + "            <R-PORT-PROTOTYPE>\n"
         + "              <SHORT-NAME>RpOp</SHORT-NAME>\n"
         + "              <REQUIRED-INTERFACE-TREF DEST=\"CLIENT-SERVER-INTERFACE\">/T/Cs_If</REQUIRED-INTERFACE-TREF>\n"
         + "            </R-PORT-PROTOTYPE>\n"
         + "          </PORTS>\n"
         + "        </APPLICATION-SW-COMPONENT-TYPE>\n"
         + "        <APPLICATION-SW-COMPONENT-TYPE>\n"
         + "          <SHORT-NAME>Server</SHORT-NAME>\n"
         + "          <PORTS>\n"
         + "            <P-PORT-PROTOTYPE>\n"
         + "              <SHORT-NAME>PpOp</SHORT-NAME>\n"
         + "              <PROVIDED-INTERFACE-TREF DEST=\"CLIENT-SERVER-INTERFACE\">/T/Cs_If</PROVIDED-INTERFACE-TREF>\n"
         + "            </P-PORT-PROTOTYPE>\n"
         + "          </PORTS>\n"
         + "        </APPLICATION-SW-COMPONENT-TYPE>\n"
         + "        <COMPOSITION-SW-COMPONENT-TYPE>\n"
         + "          <SHORT-NAME>Top</SHORT-NAME>\n"
         + "          <COMPONENTS>\n"
         + "            <SW-COMPONENT-PROTOTYPE>\n"
         + "              <SHORT-NAME>ClientInst</SHORT-NAME>\n"
         + "              <TYPE-TREF DEST=\"APPLICATION-SW-COMPONENT-TYPE\">/T/Client</TYPE-TREF>\n"
         + "            </SW-COMPONENT-PROTOTYPE>\n"
         + "            <SW-COMPONENT-PROTOTYPE>\n"
         + "              <SHORT-NAME>ServerInst</SHORT-NAME>\n"
         + "              <TYPE-TREF DEST=\"APPLICATION-SW-COMPONENT-TYPE\">/T/Server</TYPE-TREF>\n"
         + "            </SW-COMPONENT-PROTOTYPE>\n"
         + "          </COMPONENTS>\n"
         + "        </COMPOSITION-SW-COMPONENT-TYPE>\n"
         + "      </ELEMENTS>\n"
         + "    </AR-PACKAGE>\n"
         + "  </AR-PACKAGES>\n"
         + "</AUTOSAR>\n";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private IEntity m_root;

   private Partition m_partition;

   private ROperationInstance m_roi;

   @Before
   public void createClient() throws Exception {
      File arxml = tmp.newFile("client.arxml");
      Files.write(arxml.toPath(), ARXML.getBytes(StandardCharsets.UTF_8));
      TresosDB db = TresosDB.newTresosDB(TresosDBFactory.getInstance());
      APIOperationStatus status = APIOperationStatus.getOkStatus();
      db.load(new File[] { arxml }, status);
      assertTrue(status.isOk());
      m_root = db.load(IAUTOSAR.class);
      // No module is configured: no Rte, Os or Com configuration.
      IntermediateModel.create(new EcuCDataModelAccessor(null, null, null));
      m_partition = new Partition(null, 0);

      SwcRPortInstance rpi = createInstance("Client").getRequirePortInstances().iterator().next();
      assertEquals(1, rpi.getOperationInstances().size());
      m_roi = rpi.getOperationInstances().iterator().next();
   }

   @After
   public void resetModel() {
      IntermediateModel.resetInstance();
   }

   private AtomicSoftwareComponentInstance createInstance(String typeName) throws Exception {
      IAtomicSwComponentType type = (IAtomicSwComponentType) DataModelAccess.getEntityByASPath(m_root, "/T/" + typeName);
      ISwComponentPrototype prototype =
         (ISwComponentPrototype) DataModelAccess.getEntityByASPath(m_root, "/T/Top/" + typeName + "Inst");
      return new AtomicSoftwareComponentInstance(m_partition, prototype, type, new HashMap<>());
   }

   @Test
   public void unconnectedOperationReportsItselfUnconnected() {
      assertEquals("Op", m_roi.getName());
      assertNull(m_roi.getConnectedOperationInstance());
      assertNull(m_roi.getConnectedIntraPartitionOperationInstance());
      assertNull(m_roi.getConnectedInterPartitionOperationInstance());
      assertFalse(m_roi.isInterEcuCall());
      assertFalse(m_roi.isConnected());
      assertFalse(m_roi.isCallConnected());
      // and it needs no path to a server
      assertEquals(DirectCallType.NONE, m_roi.getDirectCall());
      assertFalse(m_roi.isInterPartitionCallRequired());
      assertFalse(m_roi.isIntraEcuAsyncCSAPIGenerationPossible());
      assertFalse(m_roi.isSynchronousWaitPointRequired());
      assertNull(m_roi.getServerPartition());
      assertTrue(m_roi.getClients().isEmpty());
   }

   @Test
   public void connectedOperationKnowsItsServer() throws Exception {
      SwcPPortInstance ppi = createInstance("Server").getProvidePortInstances().iterator().next();
      POperationInstance poi = ppi.getOperationInstances().iterator().next();
      // The provided side records the connection and links itself to the required side.
      poi.addConnectedIntraPartitionOperationInstance(m_roi);

      assertTrue(m_roi.isConnected());
      assertSame(poi, m_roi.getConnectedOperationInstance());
      assertSame(poi, m_roi.getConnectedIntraPartitionOperationInstance());
      assertNull(m_roi.getConnectedInterPartitionOperationInstance());
      assertSame(m_partition, m_roi.getServerPartition());
      assertTrue(m_roi.isCallConnected());
      assertFalse(m_roi.isInterPartitionCallRequired());
      // Without an operation invoked event of the server no request can be queued for it.
      assertFalse(m_roi.isIntraEcuAsyncCSAPIGenerationPossible());
   }
}
