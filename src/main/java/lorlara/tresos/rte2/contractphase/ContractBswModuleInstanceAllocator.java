/*
 * Allocates BSW module instances for the contract phase. It gathers every IBswImplementation
 * entity under the AUTOSAR root and, only when at least one is found, adds the BSW partition and
 * then the module instances for that set, reporting into the given status.
 */
package lorlara.tresos.rte2.contractphase;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.preprocessor.AbstractBswModuleInstanceAllocator;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;

import java.util.Set;

public class ContractBswModuleInstanceAllocator extends AbstractBswModuleInstanceAllocator {
  public ContractBswModuleInstanceAllocator(IAUTOSAR autosarRoot, String ecu) {
    super(autosarRoot, ecu);
  }
  
  public void allocate(APIOperationStatus status) {
    Set<IEntity> bswMIs = DataModelAccess.getEntitiesByType(m_autosarRoot, IBswImplementation.class);
    // With no implementations nothing is added, not even the partition.
    if (bswMIs.size() > 0) {      
      addBswPartition();
      addBswModuleInstances(bswMIs, status);
    }
  }

}
