package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.ISystemMapping;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Base for allocators that build model instances for one ECU from the AUTOSAR root and the EcuC
 * configuration.
 */
public abstract class AbstractAllocator {

  /**
   * Taken from the shared intermediate model when the allocator is constructed, so that model must
   * exist first.
   */
  protected final EcuCDataModelAccessor m_ecucAccessor  = IntermediateModel.getInstance()
                                                              .getEcucAccessor();
  protected final String                m_ecuId;
  protected final IAUTOSAR              m_autosarRoot;

  /**
   * @param autosarRoot the AUTOSAR root element
   * @param ecuId the id of the ECU
   */
  public AbstractAllocator(IAUTOSAR autosarRoot, String ecuId) {
    m_autosarRoot = autosarRoot;
    m_ecuId = ecuId;
  }
  
  /**
   * Create the partition of the BSW OS application,
   * unless inter-partition communication is disabled
   * @return the partition, or null if inter-partition communication is disabled
   */
  public Partition addBswPartition() {
    DCtxt osApplication = null;
    Partition partition = null;
    // Only when inter-partition communication is not Disabled is the BSW OS application looked up
    // and its partition created or reused.
    if(!RteEcuCAccessor.InterPartitionCommunication.Disabled.equals(m_ecucAccessor.rte.getInterPartitionCommunication())) {
      osApplication = m_ecucAccessor.rte.getBswOsApplication();
      // addOrGetPartition returns the existing partition for this OS application if there is one.
      partition =  IntermediateModel.getInstance().addOrGetPartition( osApplication );
    }
    return partition;
  }

  /**
   * Small helper method (Null save)
   * @param system
   * @return
   */
  protected Collection<? extends ISystemMapping> getSystemMappings(ISystem system) {
    // A null system or a system without mappings yields an empty list, never null.
    if (system != null) {
      Map<String, ? extends ISystemMapping> systemMappings = system.getMappings();
      if (systemMappings != null) {
        // The returned view is read-only but still reflects later changes to the mapping table.
        return (Collections.unmodifiableCollection(systemMappings.values()));
      }
    }
    return Collections.emptyList();
  }
}
