/*
 * Builds the intermediate model's event instances from the BSW events of every module instance, or
 * sets up direct-call mappings for events that have no task mapping. allocate walks every
 * partition, module instance and event. getEventInstanceInfo resolves the triggered executable and
 * its task or ISR mapping, and allocate then dispatches on the event type to one allocator method.
 * The getOrCreate helpers cache instances in keyed maps held by this object, so events with equal
 * keys share one instance. Mode-disabling dependencies are computed per event and merged through
 * one store shared by all calls, and the configuration mappings that are consumed are collected
 * for getUsedEventMappings.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.call.SchMCallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalRTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswInternalPTrigger;
import lorlara.tresos.rte2.model.events.AsynchronousServerCallReturnsEventInstance;
import lorlara.tresos.rte2.model.events.BackgroundEventInstance;
import lorlara.tresos.rte2.model.events.BswOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.events.EventActionType;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.InternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchedAckEventInstance;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.verifier.GeneralConfigurationVerifier;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswAsynchronousServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswAsynchronousServerCallReturnsEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswBackgroundEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswDataReceivedEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswExternalTriggerOccurredEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalTriggerOccurredEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModeSwitchEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModeSwitchedAckEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswOperationInvokedEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswSchedulableEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswTimingEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.instancerefs.IModeInBswModuleDescriptionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclaration;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.ModeActivationKind;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class BswEventInstanceAllocator extends AbstractEventInstanceAllocator {

  /**
   * Cache of operation-invoked event instances, keyed by task name, called executable, OS event
   * name, period and activation offset; insertion-ordered like the other caches, so iteration
   * follows creation order.
   */
  private final Map<BswOperationInvokedEventInstance.BswOperationInvokedEventInstanceKey, BswOperationInvokedEventInstance> m_existingOperationInvokedEventInstances = new LinkedHashMap<>();

  /**
   * Cache of timing event instances; only instances created with addToIMandConsiderMDDs set are
   * stored here, so timings attached to other events are never reused.
   */
  private final Map<TimingEventInstance.TimingEventInstanceKey,  TimingEventInstance> m_existingTimingEventInstances = new LinkedHashMap<>();

  /**
   * Cache of background event instances, keyed by task, mode-disabling dependencies, executable,
   * partition and OS event name.
   */
  private final Map<BackgroundEventInstance.BackgroundEventInstanceKey, BackgroundEventInstance> m_existingBackgroundEventInstances = new LinkedHashMap<>();

  /**
   * Cache of external trigger event instances; the key also carries the released trigger and,
   * unless a trigger-direct implementation exists, the event path.
   */
  private final Map<BswTriggerOccurredEventInstanceKey, ExternalTriggerOccurredEventInstance> m_existingExternalTriggerEventInstances = new LinkedHashMap<>();

  /**
   * Cache of internal trigger event instances; their keys always carry the event path because the
   * direct-implementation flag is passed as false.
   */
  private final Map<BswTriggerOccurredEventInstanceKey, InternalTriggerOccurredEventInstance> m_existingInternalTriggerEventInstances = new LinkedHashMap<>();

  /**
   * Every task or ISR mapping context that getEventInstanceInfo accepted; mappings that are absent
   * or rejected for an ISR are not recorded.
   */
  private final Set<DCtxt> m_usedEventMappings = new LinkedHashSet<>();

  /**
   * Store handed to getMergedModeDisablingDepedencies on every lookup, so its contents carry over
   * across the events of all modules.
   */
  private final Map<AbstractEventInstanceAllocator.ModeDisablingDependencyKey, AbstractModeDisablingDependency> m_existingModeDisablingDependencies = new LinkedHashMap<>();

  public BswEventInstanceAllocator(IAUTOSAR autosarRoot, String ecuId) {
    super(autosarRoot, ecuId);
  }

  /**
   * Walks partitions, then module instances, then the events of each module's internal behavior,
   * resolves the mapping info for each event and hands it to the allocator for that event type.
   * Problems go into status instead of stopping the loop, so one bad event does not stop the
   * others from being allocated.
   */
  public void allocate(APIOperationStatus status) {
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      for (BswModuleInstance bswmi : partition.getBswModuleInstances()) {
        IBswInternalBehavior intBeh = bswmi.getInternalBehavior();
        for (IBswEvent bswEvent : intBeh.getEvents().values()) {
          TriggerExecutableEventInstanceInfo eventInstanceInfo = getEventInstanceInfo(bswmi, bswEvent, status);
          // The executable is null when the event starts no entity or the module instance yields
          // none for it; such events are reported and skipped, so no allocator below receives a
          // null executable.
          if (eventInstanceInfo.getExecutableInstance() == null) {
            status.addStatus(RteOperationStatus.EVENT_DOES_NOT_TRIGGER_BSW_MODULE_ENTITY(bswEvent.getShortName(), bswmi.toString()));
            continue;
          }
          if (bswEvent instanceof IBswTimingEvent) {
            allocateBswTimingEventInstance(bswmi, (IBswTimingEvent) bswEvent, eventInstanceInfo, status);
          } else if (bswEvent instanceof IBswBackgroundEvent) {
            allocateBswBackgroundEventInstance(bswmi, (IBswBackgroundEvent) bswEvent, eventInstanceInfo, status);
          } else if (bswEvent instanceof IBswExternalTriggerOccurredEvent) {
            allocateBswExternalTriggerEvent(bswmi, (IBswExternalTriggerOccurredEvent) bswEvent, eventInstanceInfo, status);
          } else if (bswEvent instanceof IBswInternalTriggerOccurredEvent) {
            allocateBswInternalTriggerEvent(bswmi, (IBswInternalTriggerOccurredEvent) bswEvent, eventInstanceInfo, status);
          } else if (bswEvent instanceof IBswModeSwitchEvent) {
            allocateBswSwitchEventInstance(bswmi, (IBswModeSwitchEvent) bswEvent, eventInstanceInfo, status);
          } else if (bswEvent instanceof IBswModeSwitchedAckEvent) {
            allocateBswModeSwitchedAckEventInstance(bswmi, (IBswModeSwitchedAckEvent) bswEvent, eventInstanceInfo, status);
          } else if (bswEvent instanceof IBswDataReceivedEvent) {
            // Unlike the other allocators this one takes no status, so a data-received event
            // reports nothing here.
            allocateBswDataReceivedEventInstance(bswmi, (IBswDataReceivedEvent) bswEvent, eventInstanceInfo);
          } else if (bswEvent instanceof IBswOperationInvokedEvent) {
            allocateOperationInvokedEventInstance(bswmi, (IBswOperationInvokedEvent) bswEvent, eventInstanceInfo, status);
          } else if (bswEvent instanceof IBswAsynchronousServerCallReturnsEvent) {
            allocateAsynchronousServerCallReturnsEventInstance(bswmi, (IBswAsynchronousServerCallReturnsEvent) bswEvent, eventInstanceInfo, status);
          } else {
            // Event kinds not matched above are reported with their AUTOSAR path and runtime class
            // name rather than ignored.
            status.addStatus(RteOperationStatus.GENERIC_BSW_EVENT_NOT_SUPPORTED(DataModelAccess.getASPath(bswEvent), bswEvent.getClass().getSimpleName()));
          }
        }
      }
    }
  }

  /**
   * Delegates to the shared base-class routine, selecting the BSW event type.
   */
  @Override
  public void allocateModeTasks() {
    allocateModeTasks(EventType.BSW);
  }

  /**
   * Allocates only when the event names a source with an asynchronous call point and the module
   * requires the called entry; any missing link ends the method without a message.
   */
  private void allocateAsynchronousServerCallReturnsEventInstance(BswModuleInstance bswmi,
      IBswAsynchronousServerCallReturnsEvent bswEvent, TriggerExecutableEventInstanceInfo eventInstanceInfo,
      APIOperationStatus status) {
    if (bswEvent.getEventSource() != null) {
      IBswAsynchronousServerCallPoint ascp = bswEvent.getEventSource().getAsynchronousServerCallPoint();
      if (ascp != null) {
        IBswModuleClientServerEntry calledEntry = ascp.getCalledEntry();
        BswROperationInstance roi = bswmi.getROperationInstance(calledEntry);
        if (roi == null) {
          // no client-server operation instance for the called entry, skip this event
          return;
        }

        // Finds the executable of the call API function whose entity is the very object (identity,
        // not equals) that holds the call point; the first match wins and the Optional may be
        // empty when none matches.
        Optional<AbstractBswModuleEntity> exeOfAscp = roi.getCallAPIFunction()
            .getExecutables().stream().filter(e -> e.getExecutableEntity() == ascp.getBswModuleEntity()).findFirst();
        Optional<AsynchronousClient> asyncClient = roi.getAsynchronousClientForExecutable(exeOfAscp);
        if (asyncClient.isPresent()) {
          // An unconnected client only produces a warning; the instance is still created below
          // when the event is mapped to a task.
          if (!roi.isConnected()) {
            status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(bswEvent.getShortName(), bswmi.toString(),
                eventInstanceInfo.getExecutableInstance().getName()));
          }
          if (eventInstanceInfo.isMappedToTask(status)) {
            AsynchronousServerCallReturnsEventInstance.newInstanceForTriggerExecutable(bswmi.getPartition(), EventType.BSW,
                asyncClient.get(), roi, eventInstanceInfo, getModeDisablingDependencies(bswmi, bswEvent));
          }
        }
      }
    }
  }

  /**
   * Returns silently when the module does not provide the invoked entry; an unconnected provided
   * operation is reported but still processed.
   */
  private void allocateOperationInvokedEventInstance(final BswModuleInstance bswmi,
      final IBswOperationInvokedEvent bswEvent, final TriggerExecutableEventInstanceInfo eventInstanceInfo,
      final APIOperationStatus status) {

    BswPOperationInstance poi = bswmi.getPOperationInstance(bswEvent.getEntry());
    if (poi == null) {
      return;
    }
    if (!poi.isConnected()) {
      status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(bswEvent.getShortName(),
          bswmi.toString(), eventInstanceInfo.getExecutableInstance().getName()));
    }

    // Without a task mapping the event never gets an event instance: either the checks below
    // report why a task is required, or a connected operation gets a direct-call mapping. In both
    // cases the method returns here.
    if (!eventInstanceInfo.isMappedToTask()) {
      if (!isTaskMappingRequiredForOperationInvokedEvent(bswEvent, eventInstanceInfo.getExecutableInstance(), poi, bswmi, eventInstanceInfo, status)) {
        if (poi.isConnected()) {
          poi.setDirectCallEventMapping(new DirectCallEventMapping(eventInstanceInfo));
        }
      }
      return;
    }

    getOrCreateBswOperationInvokedEventInstance(eventInstanceInfo, bswmi, poi);
    // A queue length of zero or less from the mapping leaves the operation's own queue length
    // unchanged; for example, a mapping value of 4 replaces it and 0 does not.
    if (eventInstanceInfo.getServerQueueLength() > 0) {
      poi.setQueueLength(eventInstanceInfo.getServerQueueLength());
    }
  }

  /**
   * Tries three reasons in order and stops at the first that applies, reporting it: the called
   * executable runs inside an exclusive area, any connected client calls asynchronously through
   * SchM, or the inter-partition verifier demands a task. Returns false only when none applies.
   */
  private boolean isTaskMappingRequiredForOperationInvokedEvent(final IBswOperationInvokedEvent bswEvent,
      final AbstractExecutableInstance calledInstance, final BswPOperationInstance poi, final BswModuleInstance bswmi,
      final TriggerExecutableEventInstanceInfo eventInstanceInfo, final APIOperationStatus status) {
    if (calledInstance.isRunInsideExclusiveArea()) {
      status.addStatus(RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_IMPLICIT_EA(bswEvent.getShortName(),
          bswmi.toString(), calledInstance.getName()));
      return true;
    }
    // One asynchronous client is enough; the remaining clients are not examined once it is found.
    for (BswROperationInstance roi : poi.getConnectedOperationInstances()) {
      if (roi.getCallAPIFunction() instanceof SchMCallAsynchronousAPIFunction) {
        status.addStatus(RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_IS_CALLED_ASYNCHRONOUS(bswEvent.getShortName(),
            bswmi.toString(), calledInstance.getName()));
        return true;
      }
    }

    // The verifier decides from the mapping's RteBswAllowInterPartitionDirectCall flag and adds
    // its own status when it returns true.
    if(GeneralConfigurationVerifier.verifyTaskMappingRequiredInterPartition(poi, bswEvent, bswmi, calledInstance, eventInstanceInfo.getAllowInterPartitionDirectCall(), status)){
      return true;
    }
    return false;
  }

  /**
   * Looks up or creates the shared instance for this task, executable, OS event, period and
   * offset, then records the operation and its clients' partitions on it on every call, whether
   * new or reused.
   */
  private BswOperationInvokedEventInstance getOrCreateBswOperationInvokedEventInstance(
      final TriggerExecutableEventInstanceInfo eventInstanceInfo,
      final BswModuleInstance bswmi, final BswPOperationInstance poi) {

    String taskName = eventInstanceInfo.getTaskName();
    AbstractExecutableInstance calledInstance = eventInstanceInfo.getExecutableInstance();

    BswOperationInvokedEventInstance.BswOperationInvokedEventInstanceKey key = new BswOperationInvokedEventInstance.BswOperationInvokedEventInstanceKey(taskName, calledInstance,
        eventInstanceInfo.getUsedOsEventName(), eventInstanceInfo.getPeriod(), eventInstanceInfo.getActivationOffset());
    BswOperationInvokedEventInstance oiei = m_existingOperationInvokedEventInstances.get(key);
    if (oiei == null) {
      // The OS task is created in the partition of the called executable's module, not necessarily
      // the partition of bswmi.
      Partition destPartition = calledInstance.getParent().getPartition();
      oiei = new BswOperationInvokedEventInstance(key);
      OsTask osTask = destPartition.addOrGetOsTask(taskName);
      oiei.addOsTask(osTask);
      m_existingOperationInvokedEventInstances.put(key, oiei);
      IntermediateModel.getInstance().addEvent(oiei);
      // The mapping is added only when the instance is created; a later event with an equal key
      // contributes its operation and source partitions but not its mapping.
      oiei.addMapping(eventInstanceInfo);

      // A positive period from the mapping attaches a timing instance created with the flag off,
      // so it is neither cached, nor added to the model, nor given mode-disabling dependencies,
      // and the null event is never read.
      if (eventInstanceInfo.getPeriod() > 0) {
        oiei.setMappedTiming(getOrCreateTimingEventInstance(eventInstanceInfo.getTaskName(), bswmi, null,
            eventInstanceInfo.getPeriod(), eventInstanceInfo.getActivationOffset(), eventInstanceInfo.getExecutableInstance(), false, eventInstanceInfo.getUsedOsEventName(), false));
      }
    }
    oiei.addOperationInstance(poi);

    for (BswROperationInstance clientOperationInstance : poi.getConnectedOperationInstances()) {
      // Each connected client adds the partition of its own module as a source, so calls that
      // cross partitions are visible on the instance.
      oiei.addSrcPartition(clientOperationInstance.getPortInstance().getParent().getPartition());
    }
    return oiei;
  }

  /**
   * Collects, per connected providing mode group, the provider's mode declarations in which the
   * event is disabled, and merges them into shared dependency objects.
   */
  private Set<AbstractModeDisablingDependency> getModeDisablingDependencies(BswModuleInstance bswmi, IBswEvent event) {
    // References without a target mode are dropped; if none remain the result is an empty set and
    // the shared store is not touched.
    Set<? extends IModeInBswModuleDescriptionInstanceRef> disabledModes = event.getDisabledInModes().stream()
        .filter(mode -> mode.getTargetMode() != null).collect(Collectors.toCollection(LinkedHashSet::new));

    if (disabledModes.isEmpty()) {
      return Collections.emptySet();
    }

    Map<AbstractPModeDeclarationGroupInstance, Set<ModeDeclarationInstance>> currentDependenciesOfModeDeclGroupInstance = new LinkedHashMap<>();
    for (IModeInBswModuleDescriptionInstanceRef disabledMode : disabledModes) {
      // Each disabled mode is matched against every require port, so a mode group required through
      // several ports can contribute through each connected one.
      for (BswRPortInstance rpi : bswmi.getRequirePortInstances()) {
        BswRModeDeclarationGroupInstance modeDeclarationGroupInstance = rpi
            .getModeDeclarationGroupInstance(disabledMode.getContextModeDeclarationGroup());
        // Ports without that mode group, or whose group instance is unconnected, add nothing.
        if (modeDeclarationGroupInstance == null) {
          continue;
        }
        if (!modeDeclarationGroupInstance.isConnected()) {
          continue;
        }

        AbstractPModeDeclarationGroupInstance provideMdgi = modeDeclarationGroupInstance
            .getConnectedModeDeclarationGroupInstance();

        // Groups by provider: two disabled modes A and B of a group connected to provider P
        // produce one entry P mapped to the provider's instances of A and B.
        Set<ModeDeclarationInstance> currentDependentModeDeclarations = currentDependenciesOfModeDeclGroupInstance
            .get(provideMdgi);
        if (currentDependentModeDeclarations == null) {
          currentDependentModeDeclarations = new LinkedHashSet<>();
          currentDependenciesOfModeDeclGroupInstance.put(provideMdgi, currentDependentModeDeclarations);
        }
        currentDependentModeDeclarations.add(provideMdgi.getModeDeclarationInstance(disabledMode.getTargetMode()));
      }
    }

    // The per-provider map is merged with the shared store by the base-class helper, which
    // supplies the returned set.
    return getMergedModeDisablingDepedencies(bswmi, m_existingModeDisablingDependencies,
        currentDependenciesOfModeDeclGroupInstance);
  }

  /**
   * Registers a mode switch event instance with the group instance of every connected provider of
   * the event's mode group, choosing the on-entry, on-transition or on-exit slot from the event's
   * activation kind.
   */
  private void allocateBswSwitchEventInstance(final BswModuleInstance bswmi, IBswModeSwitchEvent modeSwitchEvent,
      TriggerExecutableEventInstanceInfo eventInstanceInfo, APIOperationStatus status) {

    Set<? extends IModeInBswModuleDescriptionInstanceRef> modeSet = modeSwitchEvent.getModes();
    // An event with no modes, or with any mode lacking a target, is skipped without a message.
    if (modeSet.isEmpty() || modeSet.stream().anyMatch(mode -> mode.getTargetMode() == null)) {
      return;
    }

    // The first reference, in set iteration order, fixes the mode group and the mode used for the
    // entry and exit cases.
    IModeInBswModuleDescriptionInstanceRef[] modes = modeSet
        .toArray(new IModeInBswModuleDescriptionInstanceRef[modeSet.size()]);
    IModeDeclarationGroupPrototype modeDeclarationGroupPrototype = modes[0].getContextModeDeclarationGroup();
    IModeDeclaration mode = modes[0].getTargetMode();

    for (BswRPortInstance rpi : bswmi.getRequirePortInstances()) {
      BswRModeDeclarationGroupInstance rModeDeclarationGroupInstance = rpi
          .getModeDeclarationGroupInstance(modeDeclarationGroupPrototype);
      // Only require ports that carry this mode group take part.
      if (rModeDeclarationGroupInstance == null) {
        continue;
      }

      if (!rModeDeclarationGroupInstance.isConnected()) {
        status.addStatus(RteOperationStatus.SCHEDULABLE_NEVER_TRIGGERED_BY_MODE_SWITCH_EVENT(
            modeSwitchEvent.getShortName(), bswmi.getName(), eventInstanceInfo.getExecutableInstance().getName()));
      } else {
        // Returns from the whole method, so once a connected port is met without a task mapping,
        // the ports after it are not visited.
        if (!eventInstanceInfo.isMappedToTask(status)) {
          return;
        }

        ModeSwitchEventInstance msei;
        AbstractPModeDeclarationGroupInstance provideMdg = rModeDeclarationGroupInstance
            .getConnectedModeDeclarationGroupInstance();
        ModeSwitchEventGroupInstance mseiGroup = null;
        // Each branch creates a fresh ModeSwitchEventInstance; only the group instance is shared
        // through getOrCreateModeSwitchEventGroupInstance.
        if (ModeActivationKind.ONENTRY.equals(modeSwitchEvent.getActivation())) {
          mseiGroup = getOrCreateModeSwitchEventGroupInstance(provideMdg, bswmi.getPartition(), EventType.BSW);
          msei = createModeSwitchEventInstance(mseiGroup, bswmi, modeSwitchEvent);

          mseiGroup.addOnEntryEventInstance(provideMdg.getModeDeclarationInstance(mode), msei);
        } else if (ModeActivationKind.ONTRANSITION.equals(modeSwitchEvent.getActivation())) {
          mseiGroup = getOrCreateModeSwitchEventGroupInstance(provideMdg, bswmi.getPartition(), EventType.BSW);

          // The transition case reads the first reference as the mode being left and the second as
          // the mode entered, both in set iteration order.
          IModeDeclaration leavingMode = modes[0].getTargetMode();
          IModeDeclaration targetMode = modes[1].getTargetMode();
          msei = createModeSwitchEventInstance(mseiGroup, bswmi, modeSwitchEvent);

          mseiGroup.addOnTransitionEventInstance(provideMdg.getModeDeclarationInstance(targetMode),
              provideMdg.getModeDeclarationInstance(leavingMode), msei);
        } else {
          Assert.assertEquals("ModeActivationKind kind must be ONEXIT, ONTRANSITION or ONENTRY",
              ModeActivationKind.ONEXIT, modeSwitchEvent.getActivation());
          mseiGroup = getOrCreateModeSwitchEventGroupInstance(provideMdg, bswmi.getPartition(), EventType.BSW);
          msei = createModeSwitchEventInstance(mseiGroup, bswmi, modeSwitchEvent);

          // The exit slot looks up the provider's mode declaration by short name in its name map,
          // whereas the other two slots use getModeDeclarationInstance.
          mseiGroup.addOnExitEventInstance(
              provideMdg.getModeDeclarationInstances().get(mode.getShortName()),
              msei);
        }
        // The mapping is added once per connected port, after the instance is stored in its slot.
        msei.addMapping(eventInstanceInfo);
      }
    }
  }

  /**
   * Allocates a cached, model-registered timing instance when the converted period is positive and
   * the event is mapped to an ISR or a task.
   */
  private void allocateBswTimingEventInstance(BswModuleInstance bswModuleInstance, IBswTimingEvent bswTimingEvent,
      TriggerExecutableEventInstanceInfo eventInstanceInfo, APIOperationStatus status) {
    long period = GeneralHelpers.toNanos(bswTimingEvent.getPeriod());

    // The ISR check comes first, so isMappedToTask(status) is evaluated only for events not mapped
    // to an ISR; a converted period of zero skips allocation without any message.
    if (period > 0 && (eventInstanceInfo.isMappedToIsr() || eventInstanceInfo.isMappedToTask(status))) {
      TimingEventInstance tei = getOrCreateTimingEventInstance(eventInstanceInfo.getTaskName(), bswModuleInstance,
          bswTimingEvent, period, eventInstanceInfo.getActivationOffset(),
          eventInstanceInfo.getExecutableInstance(), true, eventInstanceInfo.getUsedOsEventName(), eventInstanceInfo.isMappedToIsr());
      tei.addMapping(eventInstanceInfo);
    }
  }

  /**
   * Only task-mapped background events get an instance; otherwise nothing is created and nothing
   * is reported here.
   */
  private void allocateBswBackgroundEventInstance(BswModuleInstance bswModuleInstance, IBswBackgroundEvent backgroundEvent,
      TriggerExecutableEventInstanceInfo eventInstanceInfo, APIOperationStatus status) {
    if (eventInstanceInfo.isMappedToTask(status)) {
      BackgroundEventInstance bei = getOrCreateBackgroundEventInstance(eventInstanceInfo.getTaskName(), bswModuleInstance,
          backgroundEvent,
          eventInstanceInfo.getExecutableInstance(), eventInstanceInfo.getUsedOsEventName());
      bei.addMapping(eventInstanceInfo);
    }
  }

  /**
   * A task-mapped internal trigger gets a shared event instance; an unmapped one is wired as a
   * direct call on the require side of the module's internal trigger point.
   */
  private void allocateBswInternalTriggerEvent(BswModuleInstance bswmi, IBswInternalTriggerOccurredEvent bswEvent,
      TriggerExecutableEventInstanceInfo eventInstanceInfo, APIOperationStatus status) {
    AbstractExecutableInstance bswModuleEntity = eventInstanceInfo.getExecutableInstance();
    if (eventInstanceInfo.isMappedToTask()) {
      InternalTriggerOccurredEventInstance internalTriggerEvent =
          getOrCreateInternalTriggerOccurredEvent(eventInstanceInfo.getTaskName(), bswmi, bswEvent,
              bswModuleEntity, eventInstanceInfo.getUsedOsEventName());

      internalTriggerEvent.addMapping(eventInstanceInfo);
    } else {

      // The trigger point is added to the module before the start-interval check, so it exists
      // even when the direct call is refused below.
      BswInternalPTrigger internalTriggerPoint = bswmi.addOrGetInternalTriggerPoint(bswEvent.getEventSource());

      // Any positive minimum start interval refuses the direct call and reports the event as not
      // mapped to a task.
      if (bswModuleEntity.getMinimumStartInterval() > 0) {
        // an entity with a minimum start interval is not triggered by a direct call
        status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_TASK_GENERIC(
            bswEvent.getShortName(), bswmi.toString(), bswModuleEntity.getName()));
        return;
      }
      internalTriggerPoint
          .addOrGetConnectedRequireTrigger()
          .addDirectCalledEventMapping(new DirectCallEventMapping(eventInstanceInfo, getModeDisablingDependencies(bswmi, bswEvent)));
    }
  }

  /**
   * Unmapped external triggers become direct calls on the required trigger; task- or ISR-mapped
   * ones get a shared event instance.
   */
  private void allocateBswExternalTriggerEvent(BswModuleInstance bswmi, IBswExternalTriggerOccurredEvent bswEvent,
      TriggerExecutableEventInstanceInfo eventInstanceInfo, APIOperationStatus status) {
    AbstractExecutableInstance bswModuleEntity = eventInstanceInfo.getExecutableInstance();

    if (!eventInstanceInfo.isMappedToTask() && !eventInstanceInfo.isMappedToIsr()) {

      if (bswModuleEntity.getMinimumStartInterval() > 0) {
        // an entity with a minimum start interval is not triggered by a direct call
        status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_TASK_GENERIC(
            bswEvent.getShortName(), bswmi.toString(), bswModuleEntity.getName()));
        return;
      }

      // A module that does not require the event's trigger gets no direct call, silently.
      BswExternalRTrigger requiredTrigger = bswmi.getRequiredTriggerInstance(bswEvent.getTrigger());
      if (requiredTrigger == null) {
        return;
      }
      requiredTrigger
          .addDirectCalledEventMapping(new DirectCallEventMapping(eventInstanceInfo,
              getModeDisablingDependencies(bswmi, bswEvent)));
    } else {
      ExternalTriggerOccurredEventInstance extTriggerEvent =
          getOrCreateExternalTriggerOccurredEvent(eventInstanceInfo, bswmi, bswEvent,
              bswModuleEntity);

      // A null result means no required trigger, or no released trigger for a task mapping; the
      // event is then dropped without a message.
      if (extTriggerEvent != null) {
        extTriggerEvent.addMapping(eventInstanceInfo);
      }
    }
  }

  /**
   * Creates or reuses a mode-switched-ack instance for the event's provided mode group when that
   * group is connected and the event is mapped to a task.
   */
  private void allocateBswModeSwitchedAckEventInstance(BswModuleInstance bswmi,
      IBswModeSwitchedAckEvent bswModeSwitchedAckEvent, TriggerExecutableEventInstanceInfo eventInstanceInfo,
      APIOperationStatus status) {

    IModeDeclarationGroupPrototype targetModeGroup = bswModeSwitchedAckEvent.getModeGroup();
    if (targetModeGroup == null) {
      return;
    }
    BswPModeDeclarationGroupInstance bswMdgi = bswmi.getProvidedModeGroupInstance(targetModeGroup);
    // Groups not flagged for mode-switched acknowledgement produce nothing.
    if (!bswMdgi.isModeSwitchedAck()) {
      return;
    }

    ModeSwitchedAckEventInstance msaei = null;
    if (!bswMdgi.isConnected()) {
      status.addStatus(RteOperationStatus.SCHEDULABLE_NEVER_TRIGGERED_BY_MODE_SWITCH_EVENT(
          bswModeSwitchedAckEvent.getShortName(), bswmi.getName(), eventInstanceInfo.getExecutableInstance().getName()));
    } else if (eventInstanceInfo.isMappedToTask(status)) {
      // The key uses a one-element set holding the event's task name; mapping and dependencies are
      // added on every call, so a reused instance gathers them from several events.
      msaei = getOrCreateModeSwitchedAckEventInstance(Collections.singleton(eventInstanceInfo.getTaskName()), bswMdgi,
          bswmi.getPartition(), EventActionType.TRIGGER_EXECUTABLE, eventInstanceInfo.getUsedOsEventName());
      msaei.addMapping(eventInstanceInfo);
      msaei.addModeDisablingDependencies(getModeDisablingDependencies(bswmi, bswModeSwitchedAckEvent));
    }
  }

  /**
   * Fills a TriggerExecutableEventInstanceInfo from the event's started entity and the
   * schedule-manager configuration, trying a task mapping first and an ISR mapping second.
   */
  private TriggerExecutableEventInstanceInfo getEventInstanceInfo(final BswModuleInstance bswmi,
      final IBswEvent bswEvent, APIOperationStatus status) {

    TriggerExecutableEventInstanceInfo eventInstanceInfo = new TriggerExecutableEventInstanceInfo(bswEvent);

    // Without a started entity the info keeps no executable, and allocate reports and skips the
    // event.
    IBswModuleEntity triggeredEntity = bswEvent.getStartsOnEvent();
    if (triggeredEntity != null) {

      // Schedulable entities resolve to schedulable instances; every other entity is resolved as a
      // called instance.
      if (triggeredEntity instanceof IBswSchedulableEntity) {
        eventInstanceInfo.setExecutableInstance(bswmi.getSchedulableInstance(triggeredEntity));
      } else { // e.g. trigger triggered entity
        eventInstanceInfo.setExecutableInstance(bswmi.getCalledInstance(triggeredEntity));
      }

      String eventRef = DataModelAccess.getASPath(bswEvent);
      // Both lookups key on the event's AUTOSAR path and the module's implementation reference.
      DCtxt mapping = m_ecucAccessor.schM.getBswEventToTaskMapping(eventRef, bswmi.getImplementationRef());
      if (mapping == null) {
        mapping = m_ecucAccessor.schM.getBswEventToIsrMapping(eventRef, bswmi.getImplementationRef());
        if (mapping == null) {
          // With neither mapping the info carries only the executable, which callers treat as
          // unmapped, and nothing is recorded as used.
          return eventInstanceInfo;
        }
        final String isrRef = m_ecucAccessor.schM.getIsrRefOfMapping(mapping);
        final String isrName = m_ecucAccessor.schM.getIsrNameOfMapping(mapping);
        final long position = m_ecucAccessor.schM.getPositionInIsrOfMapping(mapping);
        // ISR mappings have no activation offset, server queue length or period of their own, so
        // zero, zero and null are passed.
        final double offset = 0.0d;
        final long serverQueueLength = 0l;

        // Only external trigger and timing events may run in an ISR; any other kind is reported
        // and returned before setBulk, so its mapping is neither applied nor recorded.
        if(!(bswEvent instanceof IBswExternalTriggerOccurredEvent) && !(bswEvent instanceof IBswTimingEvent)){
          status.addStatus(RteOperationStatus.EXECUTABLE_MAPPED_TO_OS_ISR_MUST_BE_TRIGGERED_BY_EXTERNALTRIGGEROCCURREDEVENT_OR_TIMINGEVENT(triggeredEntity.getShortName(),bswmi.getName(), isrName, bswEvent.getShortName()));
          return eventInstanceInfo;
        }
        eventInstanceInfo.setBulk(isrRef, isrName, position, offset, serverQueueLength, null, status, mapping, null, null,
            TriggerExecutableEventInstanceInfo.MappingType.ISR, false);
      } else {
        final String taskRef = m_ecucAccessor.schM.getTaskRefOfMapping(mapping);
        final String taskName = m_ecucAccessor.schM.getTaskNameOfMapping(mapping);
        final long position = m_ecucAccessor.schM.getPosititionInTaskOfMapping(mapping);
        final double offset = m_ecucAccessor.schM.getBswActivationOffsetOfMapping(mapping);
        // The period stays a boxed Double because setBulk receives null for the ISR case.
        Double period = EcuCDataModelAccessor.getDouble(mapping, "RteBswPeriod");

        long serverQueueLength = m_ecucAccessor.schM.getServerQueueLengthOfMapping(mapping);

        boolean allowInterPartitionDirectCall = EcuCDataModelAccessor.getBoolean(mapping,
            "RteBswAllowInterPartitionDirectCall");

        // CHECK COMPATIBILITY BETWEEN INPUT ATTRIBUTES AND THEIR
        // REFERENCED MODEL ELEMENTS
        checkUsedOsEventRef(status, m_ecucAccessor.schM.getBswUsedOsEventName(mapping),
            eventInstanceInfo, m_ecucAccessor.schM.getBswUsedOsEventRefOfMapping(mapping));

        // The two null arguments stand in the same positions as in the ISR call; the last argument
        // carries the inter-partition direct-call flag read above.
        eventInstanceInfo.setBulk(taskRef, taskName, position, offset, serverQueueLength, period, status, mapping,
            null,
            null, TriggerExecutableEventInstanceInfo.MappingType.TASK, allowInterPartitionDirectCall);
      }
      // Reached only for accepted task or ISR mappings, so the set holds exactly the mappings that
      // shaped some event info.
      m_usedEventMappings.add(mapping);
    }
    return eventInstanceInfo;
  }

  /**
   * Returns the live set itself, so it reflects every mapping collected by allocate up to the
   * call.
   */
  public Set<DCtxt> getUsedEventMappings() {
    return m_usedEventMappings;
  }

  /**
   * Looks up or creates a timing instance; with addToIMandConsiderMDDs false the event may be
   * null, dependencies stay empty and the instance is neither cached nor registered, so each such
   * call returns a new object.
   */
  private TimingEventInstance getOrCreateTimingEventInstance(String taskName, BswModuleInstance bswmi,
      IBswTimingEvent event,
      long period, long offset, AbstractExecutableInstance executable, boolean addToIMandConsiderMDDs, String usedOsEventName, boolean isMappedToIsr) {
    Set<AbstractModeDisablingDependency> modeDisablingDependencys = addToIMandConsiderMDDs ? getModeDisablingDependencies(bswmi, event)
        : Collections.emptySet();

    TimingEventInstance.TimingEventInstanceKey key = new TimingEventInstance.TimingEventInstanceKey(taskName, EventType.BSW, period, offset,
        modeDisablingDependencys, executable, bswmi.getPartition(), usedOsEventName);
    TimingEventInstance tei = m_existingTimingEventInstances.get(key);
    if (tei == null) {
      tei = new TimingEventInstance(bswmi.getPartition(), key);
      // For ISR mappings the task name is used to add or get an interrupt of the partition;
      // otherwise an OS task of that name.
      tei.addOsTask(isMappedToIsr ? bswmi.getPartition().addOrGetInterrupt(taskName) : bswmi.getPartition().addOrGetOsTask(taskName));
      if (addToIMandConsiderMDDs) {
        m_existingTimingEventInstances.put(key, tei);
        IntermediateModel.getInstance().addEvent(tei);
        // The module's own partition is the only source partition, since a timing event has no
        // sender elsewhere.
        tei.addSrcPartition(bswmi.getPartition());
      }
      tei.addModeDisablingDependencies(modeDisablingDependencys);
    }

    return tei;
  }

  /**
   * Background instances are cached by key; a new one marks its OS task as a background task,
   * which also affects other events sharing that task.
   */
  private BackgroundEventInstance getOrCreateBackgroundEventInstance(String taskName, BswModuleInstance bswmi,
      IBswBackgroundEvent backgroundEvent, AbstractExecutableInstance executable, String usedOsEventName) {
    Set<AbstractModeDisablingDependency> modeDisablingDependencys = getModeDisablingDependencies(bswmi,
        backgroundEvent);

    BackgroundEventInstance.BackgroundEventInstanceKey key = new BackgroundEventInstance.BackgroundEventInstanceKey(taskName,
          EventType.BSW, modeDisablingDependencys, executable, bswmi.getPartition(), usedOsEventName);
    BackgroundEventInstance bei = m_existingBackgroundEventInstances.get(key);

    if (bei == null) {
      bei = new BackgroundEventInstance(key);
      m_existingBackgroundEventInstances.put(key, bei);

      OsTask osTask = bswmi.getPartition().addOrGetOsTask(taskName);
      bei.addOsTask(osTask);
      osTask.setBackgroundTask(true);

      IntermediateModel.getInstance().addEvent(bei);
      bei.addModeDisablingDependencies(modeDisablingDependencys);
    }
    return bei;
  }

  /**
   * Key for both trigger caches: the base key plus a suffix naming the trigger source and, when
   * needed, the event path.
   */
  private static class BswTriggerOccurredEventInstanceKey extends AbstractEventInstanceKey {

    public BswTriggerOccurredEventInstanceKey(AbstractPTrigger triggerSource, final String taskName,
        Set<AbstractModeDisablingDependency> modeDisablingDependencys, AbstractExecutableInstance executable,
        Partition partition, final String triggerEventPath, String usedOsEventName, boolean bswTriggerDirectImplExist) {

      super(taskName, EventType.BSW, modeDisablingDependencys, executable, partition, usedOsEventName);

      // Example: source qualified name Trg and event path /Pkg/Evt append _Trg_/Pkg/Evt without a
      // trigger-direct implementation and only _Trg with one, so different events on the same
      // released trigger then get the same identifier. A null source, as for an ISR without a
      // released trigger, adds nothing for the source.
      appendToUniqueIdentfier((triggerSource == null ? "" : "_" + triggerSource.getQualifiedName())
          + (bswTriggerDirectImplExist ? "" : "_" + triggerEventPath));
    }

  }

  /**
   * Returns null when the module does not require the trigger, or when no released trigger is
   * connected and the event is not ISR-mapped; ISR-mapped events may proceed with a null released
   * trigger.
   */
  private ExternalTriggerOccurredEventInstance getOrCreateExternalTriggerOccurredEvent(
      TriggerExecutableEventInstanceInfo triggerExecutableEventInstanceInfo,
      BswModuleInstance bswmi, IBswExternalTriggerOccurredEvent triggerEvent,
      AbstractExecutableInstance executable) {

    String taskName = triggerExecutableEventInstanceInfo.getTaskName();

    BswExternalRTrigger requiredTriggerInstance = bswmi.getRequiredTriggerInstance(triggerEvent.getTrigger());
    if (requiredTriggerInstance == null) {
      return null;
    }

    AbstractExternalPTrigger releasedTriggerInstance = requiredTriggerInstance.getConnectedReleasedTrigger();

    if (releasedTriggerInstance == null && !triggerExecutableEventInstanceInfo.isMappedToIsr()) {
      return null;
    }

    ExternalTriggerOccurredEventInstance externalTriggerEvent;

    Set<AbstractModeDisablingDependency> modeDisablingDependencys = getModeDisablingDependencies(bswmi, triggerEvent);
    // True only when a released trigger exists and some module instance in this partition has a
    // trigger-direct implementation whose mastered trigger path equals that trigger's reference;
    // the cast assumes the released trigger is a BswExternalPTrigger.
    boolean bswTriggerDirectImplExist = releasedTriggerInstance != null
        && bswmi.getPartition().getBswModuleInstances().stream()
        .flatMap(bswmi_ -> bswmi_.getTriggerDirectImplementations().stream())
        .anyMatch(tdi -> DataModelAccess.getASPath(tdi.getMasteredTrigger())
            .equals(((BswExternalPTrigger) releasedTriggerInstance).getTriggerRef()));

    BswTriggerOccurredEventInstanceKey key =
        new BswTriggerOccurredEventInstanceKey(releasedTriggerInstance, taskName,
            modeDisablingDependencys, executable, bswmi.getPartition(), DataModelAccess.getASPath(triggerEvent),
            triggerExecutableEventInstanceInfo.getUsedOsEventName(), bswTriggerDirectImplExist);

    externalTriggerEvent = m_existingExternalTriggerEventInstances.get(key);
    if (externalTriggerEvent == null) {
      externalTriggerEvent =
          new ExternalTriggerOccurredEventInstance(bswmi.getPartition(), EventType.BSW,
              EventActionType.TRIGGER_EXECUTABLE, key, releasedTriggerInstance,
              triggerExecutableEventInstanceInfo.isMappedToIsr());
      // The source partition is the partition of the releasing port's module; with no released
      // trigger none is added.
      if (releasedTriggerInstance != null) {
        externalTriggerEvent
            .addSrcPartition(releasedTriggerInstance.getPortInstance().getParent().getPartition());
      }

      externalTriggerEvent.addOsTask(triggerExecutableEventInstanceInfo.isMappedToIsr()?bswmi.getPartition().addOrGetInterrupt(taskName):bswmi.getPartition().addOrGetOsTask(taskName));
      externalTriggerEvent.addModeDisablingDependencies(modeDisablingDependencys);
      m_existingExternalTriggerEventInstances.put(key, externalTriggerEvent);
      IntermediateModel.getInstance().addEvent(externalTriggerEvent);
    }
    // The required trigger is linked to the instance on every call, including when the instance
    // was reused from the cache.
    requiredTriggerInstance.addTriggerOccurredEventInstance(externalTriggerEvent);

    return externalTriggerEvent;
  }

  /**
   * Uses or creates the module's internal trigger point and shares one event instance per key,
   * linking it to the point's require side on every call.
   */
  private InternalTriggerOccurredEventInstance getOrCreateInternalTriggerOccurredEvent(String taskName,
      BswModuleInstance bswmi, IBswInternalTriggerOccurredEvent triggerEvent,
      AbstractExecutableInstance executable, String usedOsEventName) {

    BswInternalPTrigger internalTriggerPoint = bswmi.addOrGetInternalTriggerPoint(triggerEvent.getEventSource());

    InternalTriggerOccurredEventInstance internalTriggerEvent;

    Set<AbstractModeDisablingDependency> modeDisablingDependencys = getModeDisablingDependencies(bswmi, triggerEvent);
    // The direct-implementation flag is fixed to false, so the event path is always part of the
    // identifier and each event gets its own instance per task.
    BswTriggerOccurredEventInstanceKey key =
        new BswTriggerOccurredEventInstanceKey(internalTriggerPoint,
            taskName, modeDisablingDependencys, executable, bswmi.getPartition(),
            DataModelAccess.getASPath(triggerEvent), usedOsEventName, false);

    internalTriggerEvent = m_existingInternalTriggerEventInstances.get(key);
    if (internalTriggerEvent == null) {
      internalTriggerEvent =
          new InternalTriggerOccurredEventInstance(bswmi.getPartition(), EventType.BSW,
              EventActionType.TRIGGER_EXECUTABLE, key, internalTriggerPoint);
      // Internal triggers come from the same module, so its own partition is the only source.
      internalTriggerEvent.addSrcPartition(bswmi.getPartition());
      internalTriggerEvent.addOsTask(bswmi.getPartition().addOrGetOsTask(taskName));
      internalTriggerEvent.addModeDisablingDependencies(modeDisablingDependencys);
      m_existingInternalTriggerEventInstances.put(key, internalTriggerEvent);
      IntermediateModel.getInstance().addEvent(internalTriggerEvent);
    }
    internalTriggerPoint.addOrGetConnectedRequireTrigger().addTriggerOccurredEventInstance(internalTriggerEvent);

    return internalTriggerEvent;
  }

  /**
   * No caching here: every call builds a new instance with the event's own mode-disabling
   * dependencies.
   */
  private ModeSwitchEventInstance createModeSwitchEventInstance(ModeSwitchEventGroupInstance mseiGroup,
      BswModuleInstance bswmi, IBswModeSwitchEvent modeSwitchEvent) {
    ModeSwitchEventInstance msei = new ModeSwitchEventInstance(EventType.BSW, EventActionType.TRIGGER_EXECUTABLE,
        mseiGroup, modeSwitchEvent);
    msei.addModeDisablingDependencies(getModeDisablingDependencies(bswmi, modeSwitchEvent));
    return msei;
  }

  /**
   * Only task-mapped data-received events are allocated; a null result, when the module does not
   * require the data, is ignored.
   */
  private void allocateBswDataReceivedEventInstance(BswModuleInstance bswmi, IBswDataReceivedEvent bswEvent,
      TriggerExecutableEventInstanceInfo eventInstanceInfo) {
    if (eventInstanceInfo.isMappedToTask()) {
      DataReceivedEventInstance drei = getOrCreateBswDataReceivedEvent(eventInstanceInfo, bswmi, bswEvent);
      if (drei != null) {
        drei.addMapping(eventInstanceInfo);
      }
    }
  }

  /**
   * Despite its name this method never reuses an instance: each call with a required data instance
   * creates and registers a new one, identified by the data instance's unique identifier followed
   * by the event short name.
   */
  private DataReceivedEventInstance getOrCreateBswDataReceivedEvent(TriggerExecutableEventInstanceInfo eventInstanceInfo,
      BswModuleInstance bswmi, IBswDataReceivedEvent bswEvent) {
    BswRVariableDataInstance rvdi = bswmi.getRequiredVariableDataInstance(bswEvent.getData());
    DataReceivedEventInstance drei = null;
    if (rvdi != null) {
      drei = new DataReceivedEventInstance(bswmi.getPartition(), EventType.BSW, EventActionType.TRIGGER_EXECUTABLE,
          rvdi.getUniqueIdentifier() + bswEvent.getShortName());
      drei.addVariableDataInstance(rvdi);
      drei.addOsTask(bswmi.getPartition().addOrGetOsTask(eventInstanceInfo.getTaskName()));
      IntermediateModel.getInstance().addEvent(drei);
      // Each connected providing data instance adds the partition of its port's module as a
      // source.
      for (AbstractPVariableDataInstance<?> pdi : rvdi.getConnectedVariableDataInstances()) {
        drei.addSrcPartition(pdi.getPortInstance().getParent().getPartition());
      }
      drei.addModeDisablingDependencies(getModeDisablingDependencies(bswmi, bswEvent));

      // As for operation-invoked events, a positive mapping period attaches an uncached timing
      // instance without mode-disabling dependencies.
      if (eventInstanceInfo.getPeriod() > 0) {
        drei.setMappedTiming(getOrCreateTimingEventInstance(eventInstanceInfo.getTaskName(), bswmi, null,
            eventInstanceInfo.getPeriod(), eventInstanceInfo.getActivationOffset(), eventInstanceInfo.getExecutableInstance(),
            false, eventInstanceInfo.getUsedOsEventName(), false));
      }
    }
    return drei;
  }
}
