/*
 * Turns each component prototype of a composition into an instance object chosen by the
 * prototype's type. NV block and atomic types are placed in the partition of their mapped OS
 * application, which also registers their component type's data structure. Parameter types get no
 * partition, and nested compositions are reported as errors. One map of unique names is shared by
 * every instance built in a call, and failures are collected into the status.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ParameterComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.INvBlockSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IParameterSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * basic class for SW-Component-Allocator
 */
public abstract class AbstractComponentInstanceAllocator extends AbstractAllocator {
  
  /**
   * Keyed by prototype object; order follows the composition's components map.
   */
  protected Map<ISwComponentPrototype, AbstractSoftwareComponentInstance<?>> m_softwareComponentInstancesByRef
                                                                            = new LinkedHashMap<ISwComponentPrototype, AbstractSoftwareComponentInstance<?>>();  
  
  /**
   * Constructor
   * @param autosarRoot the AUTOSAR root element
   * @param ecuId the id of the ECU
   */
  public AbstractComponentInstanceAllocator(IAUTOSAR autosarRoot, String ecuId) {
    super(autosarRoot, ecuId);
  }

  protected void addSoftwareComponentInstances(ICompositionSwComponentType compositionType, APIOperationStatus status)  {
    // Created fresh per call and passed to every instance constructor, so names are kept unique
    // across all components of this composition.
    Map<String, Integer> uniqueNames = new LinkedHashMap<String, Integer>();

    for (ISwComponentPrototype currentComponentPrototype : compositionType.getComponents().values() ) {
      try {
        final ISwComponentType componentType = currentComponentPrototype.getType();
        // NV block types are tested before atomic ones, so a type matching both becomes an
        // NvSoftwareComponentInstance.
        if (componentType instanceof INvBlockSwComponentType) {
          final Partition partition = getPartition(currentComponentPrototype);
          final NvSoftwareComponentInstance nvSwci = new NvSoftwareComponentInstance(partition, currentComponentPrototype, (INvBlockSwComponentType) componentType, uniqueNames);
          // Runs after construction succeeds, so a failing constructor leaves no data structure in
          // the partition.
          partition.addOrGetComponentDataStructure(nvSwci.getComponentType());
          m_softwareComponentInstancesByRef.put(currentComponentPrototype, nvSwci);
          continue;
        } else if (componentType instanceof ICompositionSwComponentType) {
          // no compositions for us
          status.addStatus(RteOperationStatus.TOP_LEVEL_COMPOSITION_CONTAINS_COMPOSITION(DataModelAccess.getASPath(currentComponentPrototype)));
          // Nested compositions are reported and not descended into.
          continue;
        } else if (componentType instanceof IAtomicSwComponentType) {
          final Partition partition = getPartition(currentComponentPrototype);
          final AtomicSoftwareComponentInstance swci = new AtomicSoftwareComponentInstance(partition, currentComponentPrototype, (IAtomicSwComponentType) componentType, uniqueNames);
          partition.addOrGetComponentDataStructure(swci.getComponentType());
          m_softwareComponentInstancesByRef.put(currentComponentPrototype, swci);
          continue;
        } else if (componentType instanceof IParameterSwComponentType) {
          // Parameter components are not given a partition, so no OS application mapping is needed
          // for them.
          final ParameterComponentInstance swci = new ParameterComponentInstance(currentComponentPrototype, (IParameterSwComponentType) componentType, uniqueNames);
          m_softwareComponentInstancesByRef.put(currentComponentPrototype, swci);
          // Types matching no branch, and a null type, fall through without any instance or
          // status.
          continue;
        }
      } catch (OperationStatusException ose) {
        // A failure in partition lookup, construction or registration is recorded, and the loop
        // goes on with the next prototype.
        status.addStatus(ose.getStatus());
      }
    }
  }
  
  protected Partition getPartition(ISwComponentPrototype swComponentPrototype) {
    // The lookup key is the prototype's AUTOSAR path. Because addOrGetPartition is used,
    // prototypes mapped to the same OS application share one partition object.
    final DCtxt osApplication = m_ecucAccessor.rte.getMappedOsApplication(DataModelAccess.getASPath(swComponentPrototype));
    final Partition partition = IntermediateModel.getInstance().addOrGetPartition(osApplication);
    return partition;
  }
  
}
