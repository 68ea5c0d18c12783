/*
 * Checks the BSW part of the intermediate model and records each rule violation as an entry on the
 * shared operation status instead of throwing. verify walks every partition's BSW module instances
 * and runs the per-instance checks: trigger direct implementations, reentrancy, task mapping and
 * positions, client/server priorities, and exclusive-area RIPS configuration. It then runs the
 * per-partition asynchronous-client and mode-task checks. The exclusive-area data-consistency
 * check runs once, after all partitions. A set of task-name/position pairs is created per
 * partition and shared by all its module instances, so duplicate positions are caught across
 * modules of one partition.
 */
package lorlara.tresos.rte2.verifier;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.lib2.util.StringUtils;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractSchMExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.EADataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswSchedulableInstance;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswTriggerDirectImplementation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Verifier for BSW configuration, covering:
 * <br>
 * * Non-reentrant BswSchedulableInstances are not mapped to preemptable Tasks
 * <br>
 * * TriggerDirectImplementation maps to the correct Task
 * <br>
 * * Executable entity maps to os Application of itself
 * <br>
 * * Same BswEntitys not mapped to same position in a Task
 * <br>
 * * Not mapped to bsw and com tasks
 * <br>
 * * Shared exclusive areas may not be referenced by multiple DC and user callouts
 *
 */
public class BswConfigurationVerifier extends AbstractConfigurationVerifier {

	/**
	 * {@inheritDoc}
	 */
	public BswConfigurationVerifier(APIOperationStatus status) {
		super(status);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void verify() {

		for (Partition p : IntermediateModel.getInstance().getPartitions()) {
			// A fresh set per partition means two entities at the same task and position in
			// different partitions are not reported against each other.
			Set<Pair<String, Long>> setOfTaskAndPositionInTaskPairs = new LinkedHashSet<>();
			for (BswModuleInstance bswmi : p.getBswModuleInstances()) {
				verifyTriggerDirectImplementations(bswmi);
				verifySchedulableReentrancy(bswmi);
				verifyTaskMappingPartitioning(bswmi, setOfTaskAndPositionInTaskPairs);
				verifyTaskMappingClientServer(bswmi);
				verifyRipsConfigurationForExclusiveAreas(bswmi);
			}
			// Runs only after every module instance of the partition has been checked, so its
			// statuses follow the per-instance ones.
			GeneralConfigurationVerifier.verifySameTaskMappedAsynchronousClients(p, m_status);

			// A new ModeTaskVerifier is built for each partition and verified at once, writing to
			// the same status object.
			ModeTaskVerifier modeTaskVerifier = new ModeTaskVerifier(m_status, p, true);
			modeTaskVerifier.verify();
		}
		// Works on the global list of SchM exclusive-area API functions, so it sits outside the
		// partition loop and each function is checked once.
		verifyEADataConsistencyMechanismInSchMEaApiFuncs();

	}

	/**
	 * Only executables mapped under the Exclusive filter are checked. They are handed to the
	 * general client/server priority check in prefix-then-entity order, which fixes the order of
	 * the resulting statuses.
	 */
	private void verifyTaskMappingClientServer(BswModuleInstance bswmi) {
		bswmi.getBsnps().stream()
				.flatMap(bsnp -> bsnp.getExecutableEntities().stream())
				.filter(exe -> exe.isMappedToTask(AbstractExecutableInstance.EventMappingFilter.Exclusive))
				.forEachOrdered(exe -> GeneralConfigurationVerifier.verifyClientServerTaskPriorities(exe, m_status));
	}

	/**
	 * Check verification rule: <br>
	 * NONREENTRANT_SCHEDULABLE_IS_MAPPED_TO_PREEMPTABLE_TASKS
	 *
	 * @param bswmi bsw module instance to verify
	 */
	private void verifySchedulableReentrancy(BswModuleInstance bswmi) {
		for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
			for (BswSchedulableInstance schedulable : bsnp.getSchedulableInstances()) {
				// Reentrant schedulables are skipped; the rule applies only to non-reentrant ones.
				if (schedulable.isReentrant())
					continue;

				TaskPreemptionInfo info = TaskPreemptionInfo.ofExecutables(Collections.singleton(schedulable));
				// Reported only when the schedulable is mapped to at least one task and not all of
				// those tasks are non-interruptible; an unmapped schedulable passes. The message
				// lists every mapped task, not just the preemptable ones. For example, tasks A
				// (non-interruptible) and B (interruptible) give "A, B".
				if (info.getTasks().size() > 0 && !info.areAllNotInterruptible()) {
					StringBuilder taskList = new StringBuilder();
					for (OsTask task : info.getTasks()) {
						if (taskList.length() > 0)
							taskList.append(", ");
						taskList.append(task.getName());
					}

					m_status.addStatus(RteOperationStatus.NONREENTRANT_SCHEDULABLE_IS_MAPPED_TO_PREEMPTABLE_TASKS(
							schedulable.getName(), taskList.toString()));
				}
			}
		}
	}

	/**
	 * Check verification rules: <br>
	 * TRIGGERDIRECTIMPLEMENTATION_HAS_NO_TASK
	 * TRIGGERDIRECTIMPLEMENTATION_EVENTS_MAPPED_TO_WRONG_TASK
	 *
	 * @param bswmi bsw module instance to verify
	 */
	private void verifyTriggerDirectImplementations(BswModuleInstance bswmi) {
		for (IBswTriggerDirectImplementation directImplementation : bswmi.getTriggerDirectImplementations()) {
			// Implementations without a mastered trigger, or whose trigger this module instance
			// does not release, are skipped without any status.
			if (directImplementation.getMasteredTrigger() == null)
				continue;

			BswExternalPTrigger masteredTrigger = bswmi.getReleasedTrigger(directImplementation.getMasteredTrigger());
			if (masteredTrigger == null)
				continue;

			String implementationTask = directImplementation.getTask();
			// The task is looked up by path under the OS configuration node. A missing task is
			// reported, but the event check below still runs, so both statuses can appear for one
			// implementation.
			if (!m_ecucAccessor.getOsConfigurationNode().isExisting("OsTask/" + implementationTask)) {
				m_status.addStatus(RteOperationStatus.TRIGGERDIRECTIMPLEMENTATION_HAS_NO_TASK(
						directImplementation.getMasteredTrigger().getShortName(), implementationTask));
			}

			StringBuilder invalidEventList = new StringBuilder();
			for (AbstractTriggerOccurredEventInstance event : masteredTrigger.getAllOrderedTriggerOccurredEventInstances()) {
				// Events without an OS task are ignored. For implementation task T1 and events in
				// T1, T2 and T2, the list becomes "T2, T2" because duplicates are kept.
				if (event.getOneOsTask() != null && !event.getOneOsTask().getName().equals(implementationTask)) {
					if (invalidEventList.length() > 0)
						invalidEventList.append(", ");
					invalidEventList.append(event.getOneOsTask());
				}
			}

			if (!invalidEventList.toString().isEmpty()) {
				m_status.addStatus(RteOperationStatus.TRIGGERDIRECTIMPLEMENTATION_EVENTS_MAPPED_TO_WRONG_TASK(
						masteredTrigger.getName(), implementationTask, invalidEventList.toString()));
			}
		}
	}

	/**
	 * Check verification rules: <br>
	 * EXECUTABLE_ENTITY_MAPPED_TO_BSW_OS_TASK
	 * BSW_MODULE_ENTITY_NOT_MAPPED_TO_TASK_OF_BSW_APPLICATION
	 * EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_OS_TASK
	 *
	 * @param bswmi                         bsw module instance to verify
	 * @param setOfTaskAndPositionInTaskPairs can contain already verified task position
	 */
	private void verifyTaskMappingPartitioning(BswModuleInstance bswmi, Set<Pair<String, Long>> setOfTaskAndPositionInTaskPairs) {
		// Fetched once per module instance and compared against every task each entity is
		// exclusively mapped to.
		Set<OsTask> bswAndComTasks = IntermediateModel.getInstance().getBswAndComTasks();
		// When no OS application is mapped for the implementation, this stays null and the
		// application check below is skipped.
		DCtxt bswOsApplication = m_ecucAccessor.schM.getMappedOsApplication(bswmi.getImplementationRef());

		for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
			for (AbstractBswModuleEntity bswModuleEntity : bsnp.getBswModuleEntitys()) {
				for (OsTask osTask : bswModuleEntity.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.Exclusive)) {
					String osTaskName = osTask.getName();
					for (OsTask bswOrComTask : bswAndComTasks) {
						// Matching uses equals, so one status is added per mapped task that is
						// also a BSW or COM task.
						if (osTask.equals(bswOrComTask))
							m_status.addStatus(RteOperationStatus.EXECUTABLE_ENTITY_MAPPED_TO_BSW_OS_TASK(
									bswModuleEntity.getName(),
									bswmi.getName(),
									osTaskName));
					}

					DCtxt osApplication = m_ecucAccessor.os.getOsApplicationAssignmentOfTask(osTaskName);
					// A task with no OS application assignment also counts as a mismatch, because
					// equals with null is false.
					if (bswOsApplication != null && !bswOsApplication.equals(osApplication))
						m_status.addStatus(RteOperationStatus.BSW_MODULE_ENTITY_NOT_MAPPED_TO_TASK_OF_BSW_APPLICATION(
								bswModuleEntity.getName(), bswmi.getName(), bswOsApplication.getPathWithoutType("ASPath")));
				}
			}
		}

		for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
			for (AbstractBswModuleEntity bswModuleEntity : bsnp.getBswModuleEntitys()) {
				for (TaskEventMapping mapping : bswModuleEntity.getTaskMappings(AbstractExecutableInstance.EventMappingFilter.Exclusive)) {
					if (mapping.isMappedToTask()) {
						// add returns false when an equal pair is already present, that is, when
						// an earlier entity in this partition holds that task position. For
						// example, E1 at (TaskA, 3) followed by E2 at (TaskA, 3) reports only E2.
						if (!setOfTaskAndPositionInTaskPairs.add(new Pair<>(mapping.getTaskName(), mapping.getPosition())))
							m_status.addStatus(RteOperationStatus.EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_OS_TASK(
									bswModuleEntity.getName(),
									bswmi.getName(),
									mapping.getTaskName(),
									Long.toString(mapping.getPosition())));
					}
				}
			}
		}
	}

	/**
	 * Check verification rule: <br>
	 * SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_DATA_CONSISTENCY_MECHANISM
	 * SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_USER_CALLOUTS
	 */
	private void verifyEADataConsistencyMechanismInSchMEaApiFuncs() {
		for (AbstractSchMExclusiveAreaAPIFunction schMEaApiFunc : IntermediateModel.getInstance().getSchMEaApiFunctions()) {
			// Gathers the distinct mechanisms of all exclusive areas behind one API function. Two
			// areas sharing a mechanism give size 1 and no report; differing mechanisms give size
			// 2 and both are listed.
			Set<EADataConsistencyMechanismType> eaDataConsMechs = schMEaApiFunc.getExclusiveAreas().stream()
					.map(ea -> ea.getDataConsistencyMechanism())
					.collect(Collectors.toCollection(LinkedHashSet::new));

			if (eaDataConsMechs.size() > 1) {
				m_status.addStatus(
						RteOperationStatus.SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_DATA_CONSISTENCY_MECHANISM(
								schMEaApiFunc.getBswSchedulerNamePrefix().getBswModuleInstance().getBswModuleDescription().getShortName(),
								schMEaApiFunc.getExclusiveArea().getName(),
								StringUtils.join(eaDataConsMechs, ", ")));
			}

			// Applies the same distinctness test to enter/exit callout pairs, so pairs that differ
			// only in the exit callout still count as two. The message lists first and last
			// elements separately, in the same set order.
			Set<Pair<String, String>> eaUserCallout = schMEaApiFunc.getExclusiveAreas().stream()
					.map(ea -> ea.getUserCalloutEnterAndExitPair())
					.collect(Collectors.toCollection(LinkedHashSet::new));
			if (eaUserCallout.size() > 1) {
				m_status.addStatus(
						RteOperationStatus.SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_USER_CALLOUTS(
								schMEaApiFunc.getBswSchedulerNamePrefix().getBswModuleInstance().getBswModuleDescription().getShortName(),
								schMEaApiFunc.getExclusiveArea().getName(),
								eaUserCallout.stream().map(p -> p.getFirst()).collect(Collectors.joining(", ")),
								eaUserCallout.stream().map(p -> p.getLast()).collect(Collectors.joining(", "))));
			}
		}
	}

	private void verifyRipsConfigurationForExclusiveAreas(BswModuleInstance bswmi) {
		for (ExclusiveArea ea : bswmi.getExclusiveAreas()) {
			// A missing implementation gives a null mechanism, so the RTE_PLUGIN comparison below
			// is false and the area is skipped.
			EcuCDataModelAccessor.EaImplMechanism configuredEaImpl = ea.getEaImplementation() == null ? null
					: ea.getEaImplementation().eaImplMechanism;
			// Only areas implemented by the RTE plugin must have a RIPS container; any other
			// mechanism passes regardless.
			if (EcuCDataModelAccessor.EaImplMechanism.RTE_PLUGIN.equals(configuredEaImpl) && ea.getRipsContainer() == null) {
				m_status.addStatus(RteOperationStatus.RTE_MISSING_RIPS_FOR_EXCLUSIVE_AREA(
						ea.getName(),
						ea.getSwcBswInstance().getSwcBswInstanceName(),
						"RteBswExclusiveAreaResponsibleRipsPluginRef",
						"SWS_Rte_CONSTR_80001"
				));
			}
		}
	}

}
