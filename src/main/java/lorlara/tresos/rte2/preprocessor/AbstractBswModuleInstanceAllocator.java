/*
 * Builds BSW module instances from a set of BSW implementations. First it reports every
 * implementation reference configured in SchM that is missing from the set. It then walks the
 * implementations, checking for a behavior and a module description. It maps each remaining
 * implementation to the partition of its mapped OS application, creates the instance with its
 * scheduler name prefixes and records it under its AUTOSAR path. Problems go into the passed
 * status instead of being thrown.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswSchedulerNamePrefix;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AbstractBswModuleInstanceAllocator extends AbstractAllocator {
  
  /**
   * Keyed by the implementation's AUTOSAR path; insertion order follows the iteration order of the
   * implementation set.
   */
  protected Map<String, BswModuleInstance>  m_bswImplRefToModuleInstance = new LinkedHashMap<String, BswModuleInstance>();
  
  public AbstractBswModuleInstanceAllocator(IAUTOSAR autosarRoot, String ecuId) {
    super(autosarRoot, ecuId);
  }

  protected void addBswModuleInstances(Set<IEntity> bswImplementations, APIOperationStatus status) {
    Set<String> bswImplementationRefs = new LinkedHashSet<String>();
    // check that pathes from System are valid
    for(IEntity bswImp :  bswImplementations) {
      // Checking the type here makes the cast to IBswImplementation in the second loop valid.
      Assert.assertType("invalid type", bswImp, IBswImplementation.class);
      bswImplementationRefs.add(DataModelAccess.getASPath(bswImp));
    }
    // A missing reference only adds a status and does not stop processing.
    for(DCtxt bswModuleInstance : m_ecucAccessor.schM.getBswModuleInstances()) {
      String configuredBswModuleImplementationRef = m_ecucAccessor.schM.getBswModuleImplementationRef(bswModuleInstance);
      if(!bswImplementationRefs.contains(configuredBswModuleImplementationRef)) {
        status.addStatus(RteOperationStatus.FAILED_TO_FIND_BSW_MODULE_IMPLEMETATION_REFRENCED_FROM_RTE_CONF(configuredBswModuleImplementationRef));
      }
    }
    for (IEntity bswImp : bswImplementations) {
      final IBswImplementation bswImplementation = (IBswImplementation) bswImp;
      final String bswmiImplRef = DataModelAccess.getASPath(bswImplementation);
      final IBswInternalBehavior internalBehavior = bswImplementation.getBehavior(); 
      if (internalBehavior == null) {
        status.addStatus(RteOperationStatus.FAILED_TO_FIND_BSW_INTERNAL_BEHAVIOR(bswmiImplRef));
        // The break leaves the whole loop, so implementations after this one get no instance.
        break;
      }
      final IBswModuleDescription bswModuleDescription = internalBehavior.getBswModuleDescription();
      if (bswModuleDescription == null) {
        status.addStatus(RteOperationStatus.FAILED_TO_FIND_BSW_MODULE_DESCRIPTION(DataModelAccess.getASPath(internalBehavior)));
        break;
      }
      // An instance is skipped only when both ids match. Module id 2 with vendor id 5 still gets
      // one, and a null module id also gets one, since equals(null) is false.
      if (!Long.valueOf(2L).equals(bswModuleDescription.getModuleId()) || !Long.valueOf(1L).equals(bswImplementation.getVendorId())) {
        // do not create a BswModuleInstance for module id 2 of vendor id 1
        final DCtxt osApplication = m_ecucAccessor.schM.getMappedOsApplication(bswmiImplRef);
        Partition partition = IntermediateModel.getInstance().addOrGetPartition(osApplication);
        // If the constructor or prefix allocation throws, the put is not reached and the map gets
        // no entry for this implementation.
        try {
          BswModuleInstance bswmi = new BswModuleInstance(partition, bswImplementation);
          allocateBswSchedulerNamePrefixes(bswmi); 
          m_bswImplRefToModuleInstance.put(bswmiImplRef, bswmi);
        } catch (OperationStatusException ex) {
          status.addStatus(ex.getStatus());
        }
      }
    }
  }
  
  /**
   * Always adds a prefix named after the module description first. It then adds one for each
   * symbol in the behavior's prefix map not yet present, so a symbol equal to that name, or
   * repeated, yields a single prefix.
   */
  private void allocateBswSchedulerNamePrefixes(BswModuleInstance bswmi) {
    BswSchedulerNamePrefix bsnp = new BswSchedulerNamePrefix(bswmi, bswmi.getModuleDescriptionName());
    bswmi.addBsnp(bsnp);
    IBswInternalBehavior intBeh = bswmi.getInternalBehavior();
    for(IBswSchedulerNamePrefix bswSchedulerNamePrefix : intBeh.getSchedulerNamePrefixMap().values()) {
      if(bswmi.getBsnp(bswSchedulerNamePrefix.getSymbol())==null) {
        bsnp = new BswSchedulerNamePrefix(bswmi, bswSchedulerNamePrefix.getSymbol());
        bswmi.addBsnp(bsnp);
      }
    }
  }

}
