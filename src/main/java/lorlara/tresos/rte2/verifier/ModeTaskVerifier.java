package lorlara.tresos.rte2.verifier;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.helpers.comparators.TaskEventMappingComparator;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationInstance;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Will be used
 * <ol>
 * <li>for all RTE events, separately for BSW module entities</li>
 * <li>for the mode switch events, without regard to BSW or RTE</li>
 * </ol>
 */
public class ModeTaskVerifier extends AbstractConfigurationVerifier {

  private final Partition m_partition;

  private final Map<AbstractPModeDeclarationGroupInstance, OsTask> m_tasksOfModeSwitchEvents = new LinkedHashMap<AbstractPModeDeclarationGroupInstance, OsTask>();

  private final Map<AbstractPModeDeclarationGroupInstance, Long> m_largestPositionOnExit = new LinkedHashMap<AbstractPModeDeclarationGroupInstance, Long>();
  private final Map<AbstractPModeDeclarationGroupInstance, Long> m_smallestPositionOnEntry = new LinkedHashMap<AbstractPModeDeclarationGroupInstance, Long>();

  private final Map<AbstractPModeDeclarationGroupInstance, Long> m_smallestPositionOnTransition = new LinkedHashMap<AbstractPModeDeclarationGroupInstance, Long>();
  private final Map<AbstractPModeDeclarationGroupInstance, Long> m_largestPositionOnTransition = new LinkedHashMap<AbstractPModeDeclarationGroupInstance, Long>();

  private enum PositionInTaskEnum {
    LARGEST,
    SMALLEST
  }

  /**
   * Selects whether verify checks the BSW module entities or the SWC runnables of the partition;
   * one instance does only one of them.
   */
  private final boolean m_checkBswModes;

  public ModeTaskVerifier(APIOperationStatus status,
                          Partition partition,
                          boolean checkBswModes) {
    super(status);

    m_partition = partition;
    m_checkBswModes = checkBswModes;
  }

  @Override
  public void verify() {
    if (m_checkBswModes) {
      verifyBswModeTaskMapping();
    } else {
      verifyRteModeTaskMapping();
    }
  }

  /*
   * all mode switch events of a mode declaration group must be mapped to the
   * same task
   */

  private void verifyModeDependentEventsMappedToSameTask(AbstractExecutableInstance executableInstance,
                                                         AbstractSwcBswInstance swcBswInstance) {
    for (AbstractEventInstance event : executableInstance.getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.Exclusive)) {
      if (event instanceof ModeSwitchEventInstance) {
        ModeSwitchEventInstance msei = (ModeSwitchEventInstance) event;
        // This call records the event's position in the per-phase maps before the group and
        // partition checks below. Positions are therefore kept even for events whose group is
        // skipped here.
        AbstractPModeDeclarationGroupInstance pmdgi = determineModeTaskMapping(msei);
        ModeSwitchEventGroupInstance msegi;
        if ((pmdgi != null) && (null != (msegi = pmdgi.getModeSwitchEventGroup(swcBswInstance.getPartition())))) {
          // case: determine AUTOSAR direct call of ModeSwitch callback on
          // partition
          if (!pmdgi.isAsyncDirectCall(m_partition)) {
            // Only events that belong to the group found for this partition are compared and
            // recorded as the group's task.
            if (msegi.getAllEventInstances().contains(msei)) {
              OsTask currentTask = msei.getOneOsTask();
              OsTask expectedTask = msegi.getOneOsTask();

              // This map drives the later per-group loops in verifyRteModeTaskMapping and
              // verifyBswModeTaskMapping, so this method must run before them. A later event of
              // the same group overwrites the task stored here.
              m_tasksOfModeSwitchEvents.put(pmdgi, currentTask);

              // Tasks are compared by reference, not by name.
              if (currentTask != expectedTask) {
                String currentTaskName;
                String expectedTaskName;
                // A null task means the event is not mapped to a task, so the asynchronous variant
                // of the message is used.
                if (currentTask == null) {
                  m_status.addStatus(RteOperationStatus.MODE_DEPENDENT_EVENTS_NOT_MAPPED_TO_SAME_TASK_ASYNC(executableInstance.getName(),
                                                                                                            swcBswInstance.toString()));
                } else {
                  currentTaskName = currentTask.getName();
                  expectedTaskName = (expectedTask != null) ? expectedTask.getName() : "";

                  m_status.addStatus(RteOperationStatus.MODE_DEPENDENT_EVENTS_NOT_MAPPED_TO_SAME_TASK(executableInstance.getName(),
                                                                                                      swcBswInstance.toString(),
                                                                                                      currentTaskName,
                                                                                                      expectedTaskName));
                }
              }
            }
          }
        }
      }
    }
  }

  /*
   * required order in one task for all ModeSwitchEvents of a
   * PModeDeclarationGroup: ModeExit mode switch executables first, then all
   * ModeTransition mode switch executables, and ModeEntry mode switch
   * executables last
   */
  private void verifyOrderOfModeDependentEventsOnTask(AbstractPModeDeclarationGroupInstance modeDeclGroupInst) {
    // A group with no recorded task gets an empty name in the messages below, so the order checks
    // still run and report.
    OsTask task = m_tasksOfModeSwitchEvents.get(modeDeclGroupInst);
    String taskName = (task != null) ? task.getName() : "";

    Long largestOnExit = m_largestPositionOnExit.get(modeDeclGroupInst);
    Long smallestOnEntry = m_smallestPositionOnEntry.get(modeDeclGroupInst);

    // Positions compare within one task: an OnEntry at 3 and an OnExit at 5 gives 3 < 5, so the
    // exit would run after the entry and is reported. Each check runs only when both phases have a
    // recorded position.
    if ((largestOnExit != null) && (smallestOnEntry != null) && (smallestOnEntry < largestOnExit)) {
      m_status.addStatus(RteOperationStatus.ON_EXIT_MODE_SWITCH_EXECUTABLES_MUST_BE_MAPPED_BEFORE_ON_ENTER(taskName));
    }

    Long largestOnTransition = m_largestPositionOnTransition.get(modeDeclGroupInst);

    if ((largestOnTransition != null) && (smallestOnEntry != null) && (smallestOnEntry < largestOnTransition)) {
      m_status.addStatus(RteOperationStatus.ON_TRANSITION_MODE_SWITCH_EXECUTABLES_MUST_BE_MAPPED_BEFORE_ON_ENTER(taskName));
    }

    Long smallestOnTransition = m_smallestPositionOnTransition.get(modeDeclGroupInst);

    // This check uses the smallest transition position against the largest exit position, so any
    // transition placed before any exit is reported.
    if ((largestOnExit != null) && (smallestOnTransition != null) && (smallestOnTransition < largestOnExit)) {
      m_status.addStatus(RteOperationStatus.ON_EXIT_MODE_SWITCH_EXECUTABLES_MUST_BE_MAPPED_BEFORE_ON_TRANSITION(taskName));
    }
  }

  private void verifyRteModeTaskMapping() {
    /* VFB tree issues */

    // All mode switch events of a mode declaration must be mapped to the
    // same task
    for (AtomicSoftwareComponentInstance swci : m_partition.getAtomicComponentInstances()) {
      for (RunnableInstance runnableInstance : swci.getRunnables()) {
        verifyModeDependentEventsMappedToSameTask(runnableInstance, swci);
      }
    }

    // the priority of a ModeDisabling dependent runnable is checked
    // against the mode switch event which disables it
    for (AtomicSoftwareComponentInstance swci : m_partition.getAtomicComponentInstances()) {
      for (RunnableInstance runnableInstance : swci.getRunnables()) {
        verifyModeDisablingDependentEventMapping(swci, runnableInstance);
      }
    }

    /* OS / task tree issues */
    for (AbstractPModeDeclarationGroupInstance modeDeclGroupInst : m_tasksOfModeSwitchEvents.keySet()) {
      // is there AUTOSAR direct call of ModeSwitch callback?
      if (!modeDeclGroupInst.isAsyncDirectCall(m_partition)) {
        // all mode switch events must be mapped consecutively
        verifyConsistencyOfModeSwitchEventMappings(modeDeclGroupInst);
      }
      // Order of ModeEntry/ModeTransition/ModeExit mode switch executables at SWC, partition and BSW level
      // for instance:
      //    SwcA->write(On_Exit);
      //    SwcB->write(On_Entry);
      //    SwcC->write(On_Transition);
      //    --> Error, event mapping order should be On_Exit, On_Transition, On_Entry
      verifyOrderOfModeDependentEventsOnTask(modeDeclGroupInst);
    }

    // for direct function calls
    // check position in task context for mode switch event
    Set<AbstractPModeDeclarationGroupInstance> visitedPmdgiWithAsyncDirectCall = new LinkedHashSet<AbstractPModeDeclarationGroupInstance>();
    for (AtomicSoftwareComponentInstance swci : m_partition.getAtomicComponentInstances()) {
      for (RunnableInstance runnableInstance : swci.getRunnables()) {
        for (TaskEventMapping mapping : runnableInstance.getTaskMappings(AbstractExecutableInstance.EventMappingFilter.Exclusive)) {
          AbstractEventInstance aei = mapping.getEventInstance();
          // A mode switch mapping that is not mapped to a task is a direct call, so only those are
          // collected for the position check below.
          if ((aei instanceof ModeSwitchEventInstance) && (!mapping.isMappedToTask())) {
            ModeSwitchEventGroupInstance msegi = ((ModeSwitchEventInstance) aei).getModeSwitchEventGroupInstance();
            AbstractPModeDeclarationGroupInstance apmdgi = msegi.getModeDeclarationGroupInstance();
            if (apmdgi.isAsyncDirectCall(m_partition)) {
              // The set removes duplicates, so each group is checked once however many runnables
              // refer to it.
              visitedPmdgiWithAsyncDirectCall.add(apmdgi);
            }
          }
        }
      }
    }

    verifyPositionInTaskForAsyncModeSwitchDirectCall(visitedPmdgiWithAsyncDirectCall);
  }

  /**
   * For each phase in ModeSwitchDirectCall check that no position is used twice
   */
  private void verifyPositionInTaskForAsyncModeSwitchDirectCall(Set<AbstractPModeDeclarationGroupInstance> visitedPmdgi) {
    for (AbstractPModeDeclarationGroupInstance pmdgi : visitedPmdgi) {
      // Each phase is checked on its own with a fresh set. The same position used once in OnEntry
      // and once in OnExit is not reported.
      ModeSwitchEventGroupInstance mseGroup = pmdgi.getModeSwitchEventGroup(pmdgi.getPartition());
      for (ModeDeclarationInstance mode : pmdgi.getModeDeclarationInstances().values()) {
        verifyPositionsForAsyncDirectCallPhase(mseGroup.getOnEntryEventInstance(mode));
      }
      for (ModeDeclarationInstance mode1 : pmdgi.getModeDeclarationInstances().values()) {
        // Every ordered mode pair is visited, including a mode paired with itself.
        for (ModeDeclarationInstance mode2 : pmdgi.getModeDeclarationInstances().values()) {
          verifyPositionsForAsyncDirectCallPhase(mseGroup.getOnTransitionEventInstance(mode1, mode2));
        }
      }
      for (ModeDeclarationInstance mode : pmdgi.getModeDeclarationInstances().values()) {
        verifyPositionsForAsyncDirectCallPhase(mseGroup.getOnExitEventInstance(mode));
      }
    }
  }

  private void verifyPositionsForAsyncDirectCallPhase(Set<ModeSwitchEventInstance> modeSwitchEvents) {
    Set<Long> s = new LinkedHashSet<Long>();
    for (ModeSwitchEventInstance msei2 : modeSwitchEvents) {
      for (TaskEventMapping mapping : msei2.getMappings()) {
        // Set.add returns false when the position is already present. For positions 1, 2 and 2,
        // the second mapping at position 2 is reported and the first is not.
        if (!s.add(mapping.getPosition())) {
          AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
          m_status.addStatus(RteOperationStatus.EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_DIRECT_CALL_CONTEXT(executableInstance.getName(),
                                                                                                                      executableInstance.getParent().toString(),
                                                                                                                      msei2.getModeSwitchEvent().getShortName(),
                                                                                                                      Long.toString(mapping.getPosition())));
        }
      }
    }
  }

  /*
   * all mode switch events of one mode declaration group of the BSW module
   * entities have to be mapped to the same task
   */
  private void verifyBswModeTaskMapping() {
    for (BswModuleInstance bswmi : m_partition.getBswModuleInstances()) {
      for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
        for (AbstractBswModuleEntity bswModuleEntity : bsnp.getBswModuleEntitys()) {
          verifyModeDependentEventsMappedToSameTask(bswModuleEntity, bswmi);
        }
      }
    }

    // the priority of a ModeDisabling dependent bswModulEntity is checked
    // against the mode switch event which disables it
    for (BswModuleInstance bswmi : m_partition.getBswModuleInstances()) {
      for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
        for (AbstractBswModuleEntity bswModuleEntity : bsnp.getBswModuleEntitys()) {
          verifyModeDisablingDependentEventMapping(bswmi, bswModuleEntity);
        }
      }
    }

    // Unlike the RTE path, the BSW path runs the consecutiveness check for every recorded group,
    // whatever isAsyncDirectCall returns.
    for (AbstractPModeDeclarationGroupInstance modeDeclGroupInst : m_tasksOfModeSwitchEvents.keySet()) {

      // all mode switch events must be mapped consecutively
      verifyConsistencyOfModeSwitchEventMappings(modeDeclGroupInst);

      // Order of ModeEntry/ModeTransition/ModeExit mode switch executables at SWC, partition and BSW level
      // for instance:
      //    SwcA->write(On_Exit);
      //    SwcB->write(On_Entry);
      //    SwcC->write(On_Transition);
      //    --> Error, event mapping order should be On_Exit, On_Transition, On_Entry

      verifyOrderOfModeDependentEventsOnTask(modeDeclGroupInst);
    }
  }

  /*
   * the mode switch events of a mode declaration group must be mapped to
   * consecutive positions of their task
   */
  private void verifyConsistencyOfModeSwitchEventMappings(AbstractPModeDeclarationGroupInstance modeDeclGroupInst) {
    // The mappings are copied before sorting, so the group's own list is not reordered.
    List<TaskEventMapping> mappings = new LinkedList<TaskEventMapping>(modeDeclGroupInst.getModeSwitchEventGroup(m_partition).getMappings());
    // The sort must come before the loop, because the gap test below assumes that positions only
    // grow.
    Collections.sort(mappings, new TaskEventMappingComparator(true));

    // task where modeDeclGroupInst's mode switch events are mapped to
    OsTask task = m_tasksOfModeSwitchEvents.get(modeDeclGroupInst);

    // current mapping of processed mode switch event
    long previousPosition = 0;
    long currentPosition = 0;
    // The first matching mapping only sets the start position; there is nothing yet to compare it
    // with.
    boolean initialized = false; // helper for first-mapped mode switch events

    for (TaskEventMapping modeSwitchEvtMapping : mappings) {
      if (// a mode switch event
      (modeSwitchEvtMapping.getEventInstance() instanceof ModeSwitchEventInstance) &&
          // whose group is mapped to the recorded task
          (task == ((ModeSwitchEventInstance) modeSwitchEvtMapping.getEventInstance()).getModeSwitchEventGroupInstance().getOneOsTask())) {

        if (!initialized) {
          previousPosition = modeSwitchEvtMapping.getPosition();
          currentPosition = previousPosition;
          initialized = true;
          continue;
        }

        currentPosition = modeSwitchEvtMapping.getPosition();
        // Consecutive positions advance the window. For positions 2, 3 and 6, the step from 2 to 3
        // passes and the step from 3 to 6 is a gap.
        if ((previousPosition + 1) == currentPosition) {
          // previousPosition stays at the gap's start when a gap is found, so a later position is
          // also measured from there.
          previousPosition = currentPosition;
          continue;
        }

        // report every mapping of the task between the two non-consecutive positions
        for (AbstractEventInstance aei : task.getEventInstances()) {
          for (TaskEventMapping mapping : aei.getMappings()) {
            // Only mappings strictly inside the gap are reported. For the gap from 3 to 6, the
            // mappings at 4 and 5 are reported, with the range given as 4 to 6.
            if ((previousPosition < mapping.getPosition()) && (mapping.getPosition() < currentPosition)) {
              // The RTE message adds the port and its parent to the group name. For group types
              // other than these two, nothing is reported.
              if (modeDeclGroupInst instanceof RtePModeDeclarationGroupInstance) {
                m_status.addStatus(RteOperationStatus.MODE_SWITCH_EVENTS_NOT_MAPPED_CONSECUTIVELY(task.getName(),
                                                                                                   modeDeclGroupInst.getName() + " ("
                                                                                                       + modeDeclGroupInst.getProvidePortInstance().getName() + "/"
                                                                                                       + modeDeclGroupInst.getProvidePortInstance().getParent().getName() + ")",
                                                                                                   String.valueOf(previousPosition + 1),
                                                                                                   String.valueOf(currentPosition),
                                                                                                   mapping.getExecutableInstance().getName(),
                                                                                                   String.valueOf(mapping.getPosition())));
              } else if (modeDeclGroupInst instanceof BswPModeDeclarationGroupInstance) {
                m_status.addStatus(RteOperationStatus.MODE_SWITCH_EVENTS_NOT_MAPPED_CONSECUTIVELY(task.getName(),
                                                                                                   modeDeclGroupInst.getName(),
                                                                                                   String.valueOf(previousPosition + 1),
                                                                                                   String.valueOf(currentPosition),
                                                                                                   mapping.getExecutableInstance().getName(),
                                                                                                   String.valueOf(mapping.getPosition())));
              }
            }
          }
        }
      }
    }
  }

  /*
   * - the task priority of a ModeDisabling dependent runnable/BswModuleEntity
   * is checked against the task of its corresponding mode switch event
   */
  private void verifyModeDisablingDependentEventMapping(AbstractSwcBswInstance swcBswInstance,
                                                        AbstractExecutableInstance executableInstance) {
    for (AbstractEventInstance eventInstance : executableInstance.getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.Exclusive)) {
      // is there a mode disabling dependency set for an event mapped to a
      // task?
      if (eventInstance.hasModeDisablingDependencys()) {
        // Each task the dependent event is mapped to is checked separately, so one event can
        // produce several reports.
        for (OsTask taskOfEventWithModedisablingDep : eventInstance.getOsTasks()) {
          // get runtime priority of task where event with mode disabling
          // dependency is mapped to
          long runtimePrioOfModeDisablDep = taskOfEventWithModedisablingDep.getRuntimePriority();

          for (AbstractModeDisablingDependency modeDisDep : eventInstance.getModeDisablingDependencys()) {
            AbstractPModeDeclarationGroupInstance pmdgi = modeDisDep.getPModeDeclarationGroupInstance();
            ModeSwitchEventGroupInstance msegi = pmdgi.getModeSwitchEventGroup(swcBswInstance.getPartition());

            // msegi may be null for inconsistent models
            if (msegi != null) {
              OsTask taskOfModeSwitchEvent = msegi.getOneOsTask();

              // only mode switch events mapped to a task are checked
              if (taskOfModeSwitchEvent != null) {
                long prioOfModeSwitchEvent = taskOfModeSwitchEvent.getPriority();

                // Asynchronous switches need the dependent task to run strictly below the
                // switching task. With switch priority 10, a runtime priority of 10 is already
                // reported.
                if (pmdgi.isAsyncModeSwitchBehaviour()) {
                  // async behaviour for mode disabling
                  // prio must be lower than prio of mode switch event
                  if (runtimePrioOfModeDisablDep >= prioOfModeSwitchEvent) {
                    m_status.addStatus(RteOperationStatus.MODE_DISABLING_DEPENDENT_ASYNC_RUNNABLES_WITH_HIGHER_PRIORITY(executableInstance.getName(),
                                                                                                                         swcBswInstance.getName()));
                  }
                } else {
                  // sync behaviour of mode disabling is very different!
                  // prio must be higher or equal than prio of mode switch event
                  // else error
                  if (runtimePrioOfModeDisablDep < prioOfModeSwitchEvent) {
                    // BSW modules are named by getName, and other instances by toString.
                    String swcBswName = (swcBswInstance instanceof BswModuleInstance) ? swcBswInstance.getName() : swcBswInstance.toString();
                    m_status.addStatus(RteOperationStatus.MODE_DISABLING_DEPENDENT_RUNNABLES_WITH_LOWER_PRIORITY(executableInstance.getName(),
                                                                                                                  swcBswName,
                                                                                                                  taskOfEventWithModedisablingDep.getName(),
                                                                                                                  taskOfModeSwitchEvent.getName()));
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  private void determinePositionInTask(AbstractPModeDeclarationGroupInstance modeDeclinstance,
                                       Map<AbstractPModeDeclarationGroupInstance, Long> buffer,
                                       long currentPosition,
                                       PositionInTaskEnum largestOrSmallest) {
    // Each buffer keeps one running extreme per group. The first position seen is stored as it is,
    // and each later position replaces it only when larger (LARGEST) or smaller (SMALLEST).
    // Positions 7, 4 and 9 leave 9 as largest and 4 as smallest.
    if (largestOrSmallest.equals(PositionInTaskEnum.LARGEST)) {
      long largestPosition;

      if (buffer.get(modeDeclinstance) != null) {
        largestPosition = buffer.get(modeDeclinstance);
      } else {
        largestPosition = currentPosition;
        // first time check for current mode switch event
      }

      buffer.put(modeDeclinstance, Math.max(currentPosition, largestPosition));
    } else if (largestOrSmallest.equals(PositionInTaskEnum.SMALLEST)) {
      long smallestPosition;

      if (buffer.get(modeDeclinstance) != null) {
        smallestPosition = buffer.get(modeDeclinstance);
      } else {
        smallestPosition = currentPosition;
        // first time check for current mode switch event
      }

      buffer.put(modeDeclinstance, Math.min(currentPosition, smallestPosition));
    }

  }

  /*
   * record the position of the mode switch event for its phase and return
   * its mode declaration group
   */
  private AbstractPModeDeclarationGroupInstance determineModeTaskMapping(ModeSwitchEventInstance msei) {

    ModeSwitchEventGroupInstance mseiGroup = msei.getModeSwitchEventGroupInstance();
    AbstractPModeDeclarationGroupInstance modeDeclarationGroupInstance;
    modeDeclarationGroupInstance = mseiGroup.getModeDeclarationGroupInstance();

    // only the first mapping is considered
    TaskEventMapping mapping = msei.getMappings().iterator().next();

    // on entry => keep smallest position in task
    if (mseiGroup.containsOnEntryModeSwitchEventInstance(msei)) {
      determinePositionInTask(modeDeclarationGroupInstance,
                              m_smallestPositionOnEntry,
                              mapping.getPosition(),
                              PositionInTaskEnum.SMALLEST);
    }
    // transition => check largest and smallest position in task
    else if (mseiGroup.containsOnTransitionModeSwitchEventInstance(msei)) {
      // Transitions keep both extremes: the largest is checked against entries and the smallest
      // against exits.
      determinePositionInTask(modeDeclarationGroupInstance,
                              m_largestPositionOnTransition,
                              mapping.getPosition(),
                              PositionInTaskEnum.LARGEST);
      determinePositionInTask(modeDeclarationGroupInstance,
                              m_smallestPositionOnTransition,
                              mapping.getPosition(),
                              PositionInTaskEnum.SMALLEST);
    }
    // on exit => check largest position in task
    else if (mseiGroup.containsOnExitModeSwitchEventInstance(msei)) {
      determinePositionInTask(modeDeclarationGroupInstance,
                              m_largestPositionOnExit,
                              mapping.getPosition(),
                              PositionInTaskEnum.LARGEST);
    }

    // The group is returned even when the event matches none of the three phases.
    return modeDeclarationGroupInstance;
  }

}
