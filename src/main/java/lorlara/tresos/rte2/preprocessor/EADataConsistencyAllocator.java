/*
 * Assigns each exclusive area of a partition a data-consistency mechanism and, where that
 * mechanism needs one, an OS resource or OS spinlock. The partition entry point collects areas
 * from software component instances and BSW module instances, as the generation phase permits, and
 * attaches a newly built implementation container to each. Cooperative-runnable areas are then
 * processed before all others. For software component areas, the preemption info of the tasks
 * running the accessing executables may override the configured mechanism and report that to the
 * shared status. Otherwise the configured mechanism maps directly to a mechanism type, and
 * internal OS resources whose tasks overlap are merged into one.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor.EaImplMechanism;
import lorlara.tresos.rte2.ecuc.ExclusiveAreaImplContainer;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractExplicitExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.EADataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsResourceType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo.OptimizationReason;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance.EventMappingFilter;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

public class EADataConsistencyAllocator extends AbstractAllocator {

   /**
    * Selects which owners are scanned: BSW_SCHED_ONLY skips software component instances and
    * RTE_ONLY skips BSW module instances, so any other phase scans both.
    */
   private GenerationPhase m_generationPhase;
   /**
    * Collects the overrule messages raised when the optimization replaces a configured mechanism.
    */
   private APIOperationStatus m_status;

   public EADataConsistencyAllocator(IAUTOSAR autosarRoot, String ecuId, GenerationPhase generationPhase, APIOperationStatus status) {
      super(autosarRoot, ecuId);
      m_generationPhase = generationPhase;
      m_status = status;
   }

   public void allocate(Partition partition) {
      allocateExclusiveAreaDataConsistency(partition);
   }

   private void allocateExclusiveAreaDataConsistency(Partition partition) {
      // Insertion order is kept, so areas are handled in discovery order, and an area reached
      // twice is handled once.
      Set<ExclusiveArea> allExclusiveAreas  = new LinkedHashSet<ExclusiveArea>();
      if (!GenerationPhase.BSW_SCHED_ONLY.equals(m_generationPhase)) {
         for (AtomicSoftwareComponentInstance swci:partition.getAtomicComponentInstances()) {
            for (ExclusiveArea ea: swci.getExclusiveAreas()) {
               ExclusiveAreaImplContainer exclusiveAreaImplContainer = ExclusiveAreaImplContainer.newInstance(m_ecucAccessor, ea, swci);
               // The implementation container must be attached before sorting and allocation,
               // because both read its eaImplMechanism.
               ea.setEaImplementation(exclusiveAreaImplContainer);
               allExclusiveAreas.add(ea);
            }
         }
      }
      if (!GenerationPhase.RTE_ONLY.equals(m_generationPhase)) {
         for (BswModuleInstance bswmi: partition.getBswModuleInstances()) {
            for (ExclusiveArea ea: bswmi.getExclusiveAreas()) {
               ExclusiveAreaImplContainer exclusiveAreaImplContainer = ExclusiveAreaImplContainer.newInstance(m_ecucAccessor, ea, bswmi);
               ea.setEaImplementation(exclusiveAreaImplContainer);
               allExclusiveAreas.add(ea);
            }
         }
      }

      // First allocate coop. EAs, then others
      LinkedList<ExclusiveArea> sortedEAs = new LinkedList<ExclusiveArea>();
      // addFirst reverses the relative order of cooperative areas: with cooperative A then B and a
      // resource area C, the result is B, A, C.
      for (ExclusiveArea ea: allExclusiveAreas) {
         if (ea.getEaImplementation().eaImplMechanism == EaImplMechanism.COOP_RUNNABLE) {
            sortedEAs.addFirst(ea);
         } else {
            sortedEAs.addLast(ea);
         }
      }

      for (ExclusiveArea ea: sortedEAs) {
         allocateExclusiveAreaDataConsistency(ea);
      }
   }

   private void allocateExclusiveAreaDataConsistency(ExclusiveArea ea) {
      Pair<EADataConsistencyMechanismType, OptimizationReason> eaConsistenyMechAndOptimizeReasonPair = null;
      // Only software component areas are optimized, so BSW module areas always take the
      // configured mapping in the switch below.
      if (ea.getSwcBswInstance() instanceof AtomicSoftwareComponentInstance) {
         eaConsistenyMechAndOptimizeReasonPair = optimizeExclusiveAreaDataConsistency(ea);
      }
      // A pair whose first element is null means no override, and the configured mechanism
      // applies.
      if ((eaConsistenyMechAndOptimizeReasonPair != null) && (eaConsistenyMechAndOptimizeReasonPair.getFirst() != null)) {
         ea.setDataConsistencyMechanism(eaConsistenyMechAndOptimizeReasonPair.getFirst());
         ea.setOptimizationReasonReasonNullSafe(eaConsistenyMechAndOptimizeReasonPair.getLast());
      } else {
         // Only COOP_RUNNABLE, OS_RESOURCE and OS_SPINLOCK also allocate an OS object, and any
         // unlisted mechanism falls back to all-interrupt blocking.
         switch(ea.getEaImplementation().eaImplMechanism) {
            case ALL_INTERRUPT_BLOCKING:
               ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.ALLINTDATACONSISTENCY);
               break;
            case COOP_RUNNABLE:
               ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.COOPERATIVERUNNABLEPLACEMENT);
               allocateExclusiveAreaOsResource(ea, OsResourceType.INTERNAL);
               break;
            case EB_FAST_LOCK:
               ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.EBFASTLOCK);
               break;
            case OS_INTERRUPT_BLOCKING:
               ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.OSINTDATACONSISTENCY);
               break;
            case OS_RESOURCE:
               ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY);
               allocateExclusiveAreaOsResource(ea, OsResourceType.STANDARD);
               break;
            case NO_LOCK:
               ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.NODATACONSISTENCY);
               break;
            case OS_SPINLOCK:
               ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.OS_SPINLOCK);
               allocateExclusiveAreaOsSpinlock(ea);
               break;
            case USER_CALLOUT:
               ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.USERCALLOUTCONSISTENCY);
               break;
            case RTE_PLUGIN:
               ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.RTE_PLUGIN);
               break;
            default:
               ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.ALLINTDATACONSISTENCY);
         }
      }
   }

   /**
    * Gathers every executable that calls one of the area's RTE APIs or runs inside it, then checks
    * their task context. Unknown context turns OS_RESOURCE into all-interrupt blocking with no
    * reason. A known optimization reason turns interrupt blocking, OS resource or user callout
    * into no locking. With no reason, NO_LOCK is raised to a standard OS resource. In all other
    * cases the returned pair's first element is null.
    */
   private Pair<EADataConsistencyMechanismType, OptimizationReason> optimizeExclusiveAreaDataConsistency(ExclusiveArea ea) {
      EaImplMechanism implMechanism = ea.getEaImplementation().eaImplMechanism;
      Set<AbstractExecutableInstance> executableInstances = new LinkedHashSet<AbstractExecutableInstance>();
      for(AbstractExplicitExclusiveAreaAPIFunction api: ea.getRteExclusiveAreaApiFunctions()) {
         executableInstances.addAll(api.getExecutables());
      }
      executableInstances.addAll(ea.getRunInsideExecutableInstances());
      EADataConsistencyMechanismType dataConsistencyMechanism = null;
      OptimizationReason interruptibleReason = null;
      TaskPreemptionInfo info = TaskPreemptionInfo.ofMappedTasks(executableInstances);
      if (info.hasUnknownTaskContext()) {
         if (EaImplMechanism.OS_RESOURCE.equals(implMechanism)) {
            dataConsistencyMechanism = EADataConsistencyMechanismType.ALLINTDATACONSISTENCY;
            // The cast holds because this method is only called for areas owned by an
            // AtomicSoftwareComponentInstance.
            m_status.addStatus(RteOperationStatus.RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_OS_RESOURCE_OVERRULED(ea.getName(), ((AtomicSoftwareComponentInstance) ea.getSwcBswInstance()).getSoftwareComponentInstance().getShortName()));
         }
      } else {
         interruptibleReason = info.getOptimizationReason();
         if (interruptibleReason != null) {
            if (EaImplMechanism.ALL_INTERRUPT_BLOCKING.equals(implMechanism) ||
                EaImplMechanism.OS_INTERRUPT_BLOCKING.equals(implMechanism) ||
                EaImplMechanism.OS_RESOURCE.equals(implMechanism) ||
                EaImplMechanism.USER_CALLOUT.equals(implMechanism)) {
               dataConsistencyMechanism = EADataConsistencyMechanismType.NODATACONSISTENCY;
            } else {
               // The reason is dropped because the configured mechanism is kept, so no
               // optimization is recorded.
               interruptibleReason = null;
            }
         } else if (EaImplMechanism.NO_LOCK.equals(implMechanism)){
            dataConsistencyMechanism = EADataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY;
            // The resource must be allocated here, because returning an override skips the switch
            // that would otherwise allocate it.
            allocateExclusiveAreaOsResource(ea, OsResourceType.STANDARD);
            m_status.addStatus(RteOperationStatus.RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_NO_LOCK_OVERRULED(ea.getName(), ((AtomicSoftwareComponentInstance) ea.getSwcBswInstance()).getSoftwareComponentInstance().getShortName()));
         }
      }
      return new Pair<EADataConsistencyMechanismType, OptimizationReason>(dataConsistencyMechanism, interruptibleReason);
   }

   /**
    * Areas with no API functions and no executables running inside get no resource. Only an
    * OS_RESOURCE area with a configured name shares a resource by that name; every other area,
    * including a NO_LOCK area raised to a resource, gets a new one.
    */
   private void allocateExclusiveAreaOsResource(ExclusiveArea ea, OsResourceType osResourceType) {

      if (ea.hasNoApiFunctionsOrExecutablesRunningInside()) {
         return;
      }

      Partition partition = ea.getSwcBswInstance().getPartition();

      OsResource res = null;
      if (ea.getEaImplementation().eaImplMechanism == EaImplMechanism.OS_RESOURCE) {
         String osResourceName = ea.getEaImplementation().osResourceName;
         if (osResourceName != null) {
            // A resource with the same name might have been created before by another EA
            res = partition.addOrGetOsResource(osResourceName);
         }
      }
      if (res == null){
         res = partition.createOsResource();
      }
      ea.setOsResource(res);
      res.setType(osResourceType);

      // These tasks both drive the merge below and receive the resource at the end.
      Set<OsTask> tasks = ea.getAccessingTasks();

      // If there are other internal resources that share the same Tasks as the current resource, join them. This
      // applies only for internal resources in a partition.
      if (osResourceType == OsResourceType.INTERNAL) {
         // Example: if task T1 already uses internal resource R1 and this area is accessed by T1
         // and T2, R1's areas are repointed to the new resource, R1 is replaced in every task of
         // the partition and removed, and T1 and T2 then get the new resource.
         Set<OsResource> resourcesToReplace = new LinkedHashSet<OsResource>();
         for(OsTask task: tasks) {
            for (OsResource existingResource: task.getUsedOsResources()) {
               if (existingResource.getType() == OsResourceType.INTERNAL) {
                  for(ExclusiveArea existingEA: existingResource.getExclusiveAreas()) {
                     existingEA.setOsResource(res);
                  }
                  // Replacement is deferred until the scan ends, so the task resource lists are
                  // not changed while they are being iterated.
                  resourcesToReplace.add(existingResource);
               }
            }
         }
         for (OsResource resourceToReplace: resourcesToReplace) {
            // replace old resources in tasks
            for(OsTask task: partition.getOsTasks()) {
               task.replaceUsedOsResource(resourceToReplace, res);
            }
            partition.removeOsResource(resourceToReplace);
         }
      }

      // add resource to tasks
      for (OsTask task: tasks) {
         task.addUsedOsResource(res);
      }
   }

   /**
    * Creates a new spinlock from the intermediate model and records as accessing partitions the
    * partitions of every task mapped to a BSW module entity that runs inside the area or calls one
    * of its SchM APIs. Other executable kinds add no partition. Areas with no API functions and no
    * executables running inside get no spinlock.
    */
   private void allocateExclusiveAreaOsSpinlock(ExclusiveArea ea) {

      if (ea.hasNoApiFunctionsOrExecutablesRunningInside()) {
         return;
      }

      ea.setOsSpinlock(IntermediateModel.getInstance().createOsSpinlock());

      Set<AbstractExecutableInstance> executableInstances = new LinkedHashSet<AbstractExecutableInstance>(ea.getRunInsideExecutableInstances());

      for (AbstractSchMAPIFunction schMApi: ea.getSchMExclusiveAreaAPIFunctions()) {
         executableInstances.addAll(schMApi.getExecutables());
      }

      for (AbstractExecutableInstance executableInstance: executableInstances) {
         if (executableInstance instanceof AbstractBswModuleEntity) {
            AbstractBswModuleEntity bswModuleEntity = (AbstractBswModuleEntity) executableInstance;
            for (OsTask task:bswModuleEntity.getMappedTasks(EventMappingFilter.All)) {
               ea.getOsSpinlock().addAccessingPartition(task.getPartition());
            }
         }
      }
   }
}
