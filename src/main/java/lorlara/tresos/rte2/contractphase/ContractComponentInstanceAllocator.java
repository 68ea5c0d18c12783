/*
 * Builds the software component instances for the contract phase from every atomic component type
 * under the AUTOSAR root. Each qualifying type is wrapped in a prototype named after the type's
 * short name and placed into a fresh top-level composition inside a fresh package. That
 * composition is then handed, with the status, to the inherited addSoftwareComponentInstances.
 */
package lorlara.tresos.rte2.contractphase;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.preprocessor.AbstractComponentInstanceAllocator;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.INvBlockSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

import java.util.Set;

public class ContractComponentInstanceAllocator extends AbstractComponentInstanceAllocator {

  public ContractComponentInstanceAllocator(IAUTOSAR autosarRoot, String ecu) {
    super(autosarRoot, ecu);
  }
  
  public void allocate(APIOperationStatus status) {
    Set<IEntity> components = DataModelAccess.getEntitiesByType(m_autosarRoot, IAtomicSwComponentType.class);
    
    TresosDBFactory tdbFactory = TresosDBFactory.getInstance();
    // The package and composition exist only to hold the prototypes for the call at the end; their
    // names are fixed, not taken from the model.
    IARPackage pack = tdbFactory.createARPackage("package");
    ICompositionSwComponentType topLevelComposition = tdbFactory.createCompositionSwComponentType("tlc");
    pack.addSwComponentType(topLevelComposition);
    
    for (IEntity component : components) {
      if (component instanceof IAtomicSwComponentType) {
        IAtomicSwComponentType atomicSwci = (IAtomicSwComponentType)component;
        // A type without internal behavior is reported as a status entry and left out, except NV
        // block component types, which are kept even without one.
        if((atomicSwci.getInternalBehavior() == null) && !(atomicSwci instanceof INvBlockSwComponentType)){
          status.addStatus(RteOperationStatus.CONTRACT_PHASE_NO_INTERNAL_BEHAVIOR_FOUND(atomicSwci.getShortName()));
          continue;
        }
        
        ISwComponentPrototype cp = tdbFactory.createSwComponentPrototype(atomicSwci.getShortName());
        cp.setType(atomicSwci);
        topLevelComposition.addComponent(cp);
      }
    }
    
    addSoftwareComponentInstances(topLevelComposition, status);
  }

}
