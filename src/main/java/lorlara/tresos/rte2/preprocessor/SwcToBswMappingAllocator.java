/*
 * Checks the SWC-to-BSW mappings of the AUTOSAR model against the runnable and BSW entity
 * instances already held in the IntermediateModel singleton, then links them. allocate first
 * indexes runnable instances and BSW module entity instances of all partitions by their executable
 * entity reference, and lets each instance whose implementation has a mapping verify its
 * runnable-to-schedulable mappings. It then walks every mapping entity under the root: each
 * runnable mapping is checked and stored on the runnable instance, and each synchronized trigger
 * is connected between the matching SWC and BSW component instances. Connecting copies the
 * connected require triggers of one side to the other. Problems are added to the status rather
 * than thrown, so one bad mapping does not stop the rest.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.IImplementation;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswMapping;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswRunnableMapping;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswSynchronizedTrigger;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Checks the SWCToBSWMapping defined in the ARXML (mapping of Runnable to ModuleEntity). 
 */
@SuppressWarnings("deprecation")
public class SwcToBswMappingAllocator extends AbstractAllocator {

    public SwcToBswMappingAllocator(IAUTOSAR autosarRoot, String ecuId) {
        super(autosarRoot, ecuId);
    }

    /**
     * Needs the partitions and their component, BSW module and runnable instances to exist
     * already, because both lookup maps are built once from the model's current state before any
     * mapping is read.
     */
    public void allocate(APIOperationStatus status) {
        Map<String, RunnableInstance> runnableRefToRunnableInstancesMap = createRunnableRefToRunnableInstancesMap();
        Map<String, AbstractBswModuleEntity> bswEntityRefToBswInstancesMap = createBswEntityRefToBswInstancesMap();
        
        // verify runnable to schedulable mappings
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (AbstractSwcBswInstance swcBswInstance : partition.getSwcBswInstances()) {
                IImplementation implementation = swcBswInstance.getImplementation();
                // Instances without an implementation, or whose implementation has no mapping, are
                // skipped without a status entry.
                if (implementation != null) {
                    ISwcBswMapping swcBswMapping = implementation.getSwcBswMapping();
                    if (swcBswMapping != null) {
                        swcBswInstance.verifyRunnableToSchedulableMapping(swcBswMapping, status);
                    }
                }
            }
        }
        
        // Every mapping entity under the root is processed, not only those reached through
        // instance implementations above, which is why unreferenced mappings are detected further
        // down.
        for (IEntity mappingEntity : DataModelAccess.getEntitiesByType(m_autosarRoot, ISwcBswMapping.class)) {
            ISwcBswMapping swcBswMapping = (ISwcBswMapping) mappingEntity;

            // assign Runnable to BswModuleEntity
            
            for (ISwcBswRunnableMapping runnableMapping : swcBswMapping.getRunnableMappings()) {
                // Both references are AUTOSAR paths; the lookups only hit when these paths equal
                // the executable entity references used as map keys.
                String mappedRunnableRef = DataModelAccess.getASPath(runnableMapping.getSwcRunnable());
                String mappedBswEntityRef = DataModelAccess.getASPath(runnableMapping.getBswEntity());

                RunnableInstance runnableInstance = runnableRefToRunnableInstancesMap.get(mappedRunnableRef);
                AbstractBswModuleEntity bswModuleEntity = bswEntityRefToBswInstancesMap.get(mappedBswEntityRef);

                // Outcome by case: only the runnable missing reports it as not instantiated, only
                // the BSW entity missing reports that, both present validates and maps, and both
                // missing reports nothing, so the mapping is ignored.
                if (runnableInstance == null && bswModuleEntity != null) {
                    status.addStatus(RteOperationStatus.SWCBSWMAPPING_RUNNABLE_NOT_INSTANTIATED(mappedRunnableRef, mappedBswEntityRef, swcBswMapping.getShortName()));
                } else if (runnableInstance != null && bswModuleEntity == null) { 
                    status.addStatus(RteOperationStatus.SWCBSWMAPPING_BSW_ENTITY_NOT_INSTANTIATED(mappedRunnableRef, mappedBswEntityRef, swcBswMapping.getShortName()));
                } else if (runnableInstance != null && bswModuleEntity != null) {
                    // A runnable started by an operation invocation may map only to a
                    // BswCalledInstance; any other entity kind is reported, but the mapping is
                    // still applied below.
                    if (runnableInstance.hasOperationInvokedEvent()) {
                        if (!(bswModuleEntity instanceof BswCalledInstance )) {
                            status.addStatus(RteOperationStatus.MAPPING_RUNNABLEENTITY_IF_BSWMODULEENTITY_IS_BSWCALLEDENTITY(runnableInstance.getName(), swcBswMapping.getShortName(), bswModuleEntity.getName()));
                        }                        
                    }
                    // check dependencies for swcBswMapping
                    IImplementation swcImpl = runnableInstance.getParent().getImplementation();
                    // Reported only when neither the runnable's component implementation nor the
                    // BSW entity's module implementation points to this mapping; a reference from
                    // either side is enough.
                    if (swcImpl == null || swcImpl.getSwcBswMapping() != swcBswMapping) {
                        if (bswModuleEntity.getParent().getImplementation().getSwcBswMapping() != swcBswMapping) {
                            // no connection for this swcBswMapping
                            status.addStatus(RteOperationStatus.SWCBSWMAPPING_NOT_REFERENCED_BY_IMPLEMENTATION(mappedBswEntityRef, mappedRunnableRef, ((IClassEntity) runnableMapping).getOrigin()));
                        }
                    }

                    // Mapping the same pair twice is reported and skipped, so the assignment is
                    // not repeated.
                    if (runnableInstance.getMappedModuleEntityInstance() == bswModuleEntity) {
                        // skip duplicated mappings
                        status.addStatus(RteOperationStatus.SWCBSWMAPPING_DUPLICATED_MAPPING(mappedBswEntityRef, mappedRunnableRef, ((IClassEntity) runnableMapping).getOrigin()));
                        continue;
                    }
                    // An earlier mapping of either side is only reported; the runnable's previous
                    // target is still overwritten at the assignment below.
                    if (runnableInstance.getMappedModuleEntityInstance() != null) {
                        status.addStatus(RteOperationStatus.SWCBSWMAPPING_RUNNABLE_ALREADY_MAPPED(mappedRunnableRef, ((IClassEntity) runnableMapping).getOrigin()));
                    }
                    if (bswModuleEntity.getMappedRunnableInstance() != null) {
                        status.addStatus(RteOperationStatus.SWCBSWMAPPING_BSW_ENTITY_ALREADY_MAPPED(mappedBswEntityRef, ((IClassEntity) runnableMapping).getOrigin()));
                    }
                    
                    // Runnable and BSW entity must share the same entry point; a mismatch is
                    // reported with its constraint id but the mapping is kept.
                    if(!runnableInstance.getEntryPoint().equals(bswModuleEntity.getEntryPoint())) {
                        status.addStatus(RteOperationStatus.SWCBSWRUNNABLEMAPPING_NAMES_NOT_EQUAL(swcBswMapping.getShortName(), runnableInstance.getName(), bswModuleEntity.getName(), runnableInstance.getEntryPoint(), bswModuleEntity.getEntryPoint(), ((IClassEntity) runnableMapping).getOrigin(), "constr_4071"));                        
                    }

                    runnableInstance.setMappedModuleEntityInstance(bswModuleEntity);
                }
            }
            
            // Get mapped components for SwcBswTriggerMapping
            BswModuleInstance mappedBswInstance = null;
            AtomicSoftwareComponentInstance mappedSwcInstance = null;
            // Finds the component instances whose internal behavior is the very object the mapping
            // names (identity, not equality). A match in a later partition replaces an earlier one
            // until both sides are found; for example, a BSW match in the first partition and
            // another in the second with no SWC yet leaves the second one.
            for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
                Optional<BswModuleInstance> optionalMappedBSWi = partition.getBswModuleInstances().stream()
                        .filter(bswmi -> bswmi.getInternalBehavior() == swcBswMapping.getBswBehavior()).findFirst();
                if (optionalMappedBSWi.isPresent()) {
                    mappedBswInstance = optionalMappedBSWi.get();
                }
                Optional<AtomicSoftwareComponentInstance> optionalMappedSWCi = partition.getAtomicComponentInstances().stream()
                        .filter(swci -> swci.getInternalBehavior() == swcBswMapping.getSwcBehavior()).findFirst();
                if (optionalMappedSWCi.isPresent()) {
                    mappedSwcInstance = optionalMappedSWCi.get();
                }
                if (mappedBswInstance != null && mappedSwcInstance != null) {
                    break;
                }
            }

            // Synchronize or direct implementation for Trigger
            // Connect Trigger
            for (ISwcBswSynchronizedTrigger swcBswSynchTrigger : swcBswMapping.getSynchronizedTriggers()) {
                // The SWC side of the synchronized trigger is resolved to its target trigger
                // before comparing implementation policies.
                ITrigger bswTrigger = swcBswSynchTrigger.getBswTrigger();
                ITrigger targetSwcTrigger = swcBswSynchTrigger.getSwcTrigger().getTargetTrigger();
                // Triggers with different software implementation policies are reported and not
                // connected.
                if (bswTrigger.getSwImplPolicy() != targetSwcTrigger.getSwImplPolicy()) {
                    status.addStatus(RteOperationStatus.SYNCHRONIZED_TRIGGER_DIFFERENT_SW_IMPL_POLICY(bswTrigger.getShortName(), targetSwcTrigger.getShortName(), swcBswMapping.getShortName(), ((IClassEntity) swcBswMapping).getOrigin(), "constr_4064"));
                    continue;
                }
                // When the BSW or SWC behavior of the mapping is not instantiated on this ECU, there is
                // nothing to connect and the trigger is skipped.
                if (mappedBswInstance == null || mappedSwcInstance == null) {
                    continue;
                }
                // Connect SWC TriggerSource (providePort Trigger) with BSW Trigger (release relation)
                BswExternalPTrigger bswPTrigger = mappedBswInstance.getReleasedTrigger(bswTrigger);
                // Takes the first provide port of the SWC instance that has an instance of the
                // target trigger; if none has one, or the BSW side has no released trigger, the
                // pair is reported as being in different contexts.
                Optional<SwcExternalPTrigger> swcPTriggerOptional = mappedSwcInstance.getProvidePortInstances().stream()
                        .map(port -> port.getTriggerInstance(targetSwcTrigger)).filter(ti -> ti != null).findFirst();
                if (bswPTrigger != null && swcPTriggerOptional.isPresent()) {
                    SwcExternalPTrigger swcPTrigger = swcPTriggerOptional.get();
                    // Create connection swcTrigger with bswTrigger (check for errors)
                    Boolean swcOwnsExternalTriggerPointExist = new Boolean(mappedSwcInstance.getInternalBehavior().getRunnables().values().stream()
                            .anyMatch(runnable -> runnable.getExternalTriggeringPoints().stream()
                                    .anyMatch(etp -> etp.getTrigger().getTargetTrigger().equals(targetSwcTrigger))));
                    Boolean bswOwnsIssuedTriggersExist = new Boolean(mappedBswInstance.getInternalBehavior().getEntitys().values().stream()
                            .anyMatch(entity -> entity.getIssuedTriggers().stream()
                                    .anyMatch(issuedTrigger -> issuedTrigger.equals(bswTrigger))));
                    Boolean bswTriggerDirectImplExist = new Boolean(mappedBswInstance.getInternalBehavior().getTriggerDirectImplementations().stream()
                            .anyMatch(tdi -> tdi.getMasteredTrigger().equals(bswTrigger)));
                    if (Stream.of(swcOwnsExternalTriggerPointExist, bswOwnsIssuedTriggersExist, bswTriggerDirectImplExist).filter(b -> b).count() > 1) {
                        status.addStatus(RteOperationStatus.SYNCHRONIZED_TRIGGER_MULTIPLE_ACCESS_METHOD(bswTrigger.getShortName(), targetSwcTrigger.getShortName(), swcBswMapping.getShortName(), ((IClassEntity) swcBswMapping).getOrigin(), "SWS_Rte_07549, SWS_Rte_CONSTR_09009"));
                    }
                    // Copy the connected Triggers if Swc or Bsw owns the related Trigger
                    // based on the release relation (supplier/owner of trigger has to trigger Triggers of the other side).
                    copyTriggers(swcOwnsExternalTriggerPointExist, bswPTrigger, swcPTrigger);
                    // The reverse direction for a BSW that issues the trigger; both copies may
                    // run, and with only a direct implementation neither does.
                    copyTriggers(bswOwnsIssuedTriggersExist, swcPTrigger, bswPTrigger);
                } else {
                    status.addStatus(RteOperationStatus.SYNCHRONIZED_TRIGGERS_DIFFERENT_CONTEXT(bswTrigger.getShortName(), targetSwcTrigger.getShortName(), swcBswMapping.getShortName(), ((IClassEntity) swcBswMapping).getOrigin(), "constr_4042"));
                }
            }
        }
    }

    /**
     * Copy the connected require Triggers of the source to the target, if the source owns the related Trigger
     * (supplier of trigger has to trigger the Triggers of the other side).
     */
    private void copyTriggers(boolean sourceOwnsRelatedTrigger, AbstractExternalPTrigger source, AbstractExternalPTrigger target) {
        // With the flag false nothing is copied; inter- and intra-partition connections are copied
        // separately, each in source order.
        if (sourceOwnsRelatedTrigger) {
            source.getConnectedInterPartitionRequireTriggers().stream().forEachOrdered(t -> target.addConnectedInterPartitionRequireTrigger(t));
            source.getConnectedIntraPartitionRequireTriggers().stream().forEachOrdered(t -> target.addConnectedIntraPartitionRequireTrigger(t));
        }
    }

    /**
     * Indexes every runnable instance of every atomic component instance by its executable entity
     * reference; if two share a reference, the one met later in partition order wins.
     */
    private Map<String, RunnableInstance> createRunnableRefToRunnableInstancesMap() {
        // search RunnableInstances and map as runnableRef -> runnableInstance
        Map<String, RunnableInstance> runnableRefToRunnableMap = new LinkedHashMap<>();
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (AtomicSoftwareComponentInstance componentInstance : partition.getAtomicComponentInstances()) {
                for (RunnableInstance runnableInstance : componentInstance.getRunnables()) {
                    runnableRefToRunnableMap.put(runnableInstance.getExecutableEntityRef(), runnableInstance);
                }
            }
        }
        return runnableRefToRunnableMap;
    }
    
    /**
     * Indexes BSW module entities reached through each module instance's scheduler name prefixes
     * by executable entity reference; a repeated reference keeps the last entity found.
     */
    private Map<String, AbstractBswModuleEntity> createBswEntityRefToBswInstancesMap() {
        // search BswEntityInstances and map as bswRef -> bswInstance
        Map<String, AbstractBswModuleEntity> bswRefToBswInstanceMap = new LinkedHashMap<>();
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (BswModuleInstance bswModuleInstance : partition.getBswModuleInstances()) {
                for (BswSchedulerNamePrefix bsnp : bswModuleInstance.getBsnps()) {
                    for (AbstractBswModuleEntity bswModuleEntity : bsnp.getBswModuleEntitys()) {
                        bswRefToBswInstanceMap.put(bswModuleEntity.getExecutableEntityRef(), bswModuleEntity);
                    }
                }
            }
        }
        return bswRefToBswInstanceMap;
    }

}
