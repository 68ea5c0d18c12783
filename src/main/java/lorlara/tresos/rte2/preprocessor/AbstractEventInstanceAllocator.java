/*
 * Provides shared get-or-create helpers for allocators that build mode-related event instances in
 * the IntermediateModel singleton. Mode switch event groups are looked up on the mode declaration
 * group instance per user partition, mode disabling dependencies are cached in a map the caller
 * supplies, and mode switched ack events are cached in this allocator's own map. Each newly
 * created group or ack event is added to the model through addEvent. allocateModeTasks(EventType)
 * only sees groups already added to the model, so it has to run after the groups have been
 * created.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.InterPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.IntraPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationInstance;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.EventActionType;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchedAckEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractEventInstanceAllocator extends AbstractAllocator {

	/**
	 * Ack event cache kept for the lifetime of this allocator, so repeated requests with equal
	 * keys return the same event; the LinkedHashMap keeps creation order.
	 */
	private final Map<ModeSwitchedAckEventInstanceKey, ModeSwitchedAckEventInstance> m_existingModeSwitchedAckEventInstances = new LinkedHashMap<>();

	public AbstractEventInstanceAllocator(IAUTOSAR autosarRoot, String ecuId) {
		super(autosarRoot, ecuId);
	}

	/**
	 * Cache key for mode disabling dependencies: two keys match when they have the same group
	 * instance, an equal set of mode declarations (set equality, so order does not count) and the
	 * same mode user partition. The set is stored by reference, so it must not be changed after
	 * the key is put in a map, or its hash no longer matches.
	 */
	protected class ModeDisablingDependencyKey {
		private final AbstractPModeDeclarationGroupInstance m_mdgi;
		private final Set<ModeDeclarationInstance> m_modeDecl;
		private final Partition m_modeUserPartition;

		public ModeDisablingDependencyKey(AbstractPModeDeclarationGroupInstance mdgi, Set<ModeDeclarationInstance> modeDecl,
											Partition partition) {
			// Nulls are rejected here, which lets hashCode and equals dereference all three fields
			// without checks.
			Assert.assertNotNull("mdgi", mdgi);
			Assert.assertNotNull("modeDecl", modeDecl);
			Assert.assertNotNull("partition", partition);
			
			m_mdgi = mdgi;
			m_modeDecl = modeDecl;
			m_modeUserPartition = partition;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + m_mdgi.hashCode();
			result = prime * result + m_modeDecl.hashCode();
			result = prime * result + m_modeUserPartition.hashCode();
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			ModeDisablingDependencyKey other = (ModeDisablingDependencyKey) obj;
			if (!m_mdgi.equals(other.m_mdgi)) {
				return false;
			} 
			if (!m_modeDecl.equals(other.m_modeDecl)) {
				return false;
			} 
			if (!m_modeUserPartition.equals(other.m_modeUserPartition)) {
				return false;
			} 
			return true;
		}
	}
	
	/**
	 * Unlike ModeDisablingDependencyKey, this key does not check its arguments, yet hashCode and
	 * equals dereference the group instance and task names without a guard; only the OS event name
	 * may be null.
	 */
	private static class ModeSwitchedAckEventInstanceKey {

		AbstractPModeDeclarationGroupInstance m_mdgi;
		Set<String> m_taskNames;
		String m_usedOsEventName;

		public ModeSwitchedAckEventInstanceKey(Set<String> taskNames, AbstractPModeDeclarationGroupInstance mdgi,
				String usedOsEventName) {
			m_mdgi = mdgi;
			m_taskNames = taskNames;
			m_usedOsEventName = usedOsEventName;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + m_mdgi.hashCode();
			result = prime * result + m_taskNames.hashCode();
			// A null OS event name skips this step, and equals compares the name with
			// nullSafeEquals, so keys without a name are still handled.
			if (m_usedOsEventName != null) {
				result = prime * result + m_usedOsEventName.hashCode();
			}
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			ModeSwitchedAckEventInstanceKey other = (ModeSwitchedAckEventInstanceKey) obj;
			if (!m_mdgi.equals(other.m_mdgi)) {
				return false;
			} 
			if (!m_taskNames.equals(other.m_taskNames)) {
				return false;
			} 
			if (!GeneralHelpers.nullSafeEquals(m_usedOsEventName, other.m_usedOsEventName)) {
				return false;
			} 
			return true;
		}
	}

	/**
	 * Returns the mode switch event group of the given mode declaration group instance for the
	 * mode user partition, creating and registering a new one if none exists yet.
	 * 
	 * @param modeDeclarationGroupInstance
	 * @param modeUserPartition
	 * @param eventType
	 * @return
	 */
	protected ModeSwitchEventGroupInstance getOrCreateModeSwitchEventGroupInstance(
																final AbstractPModeDeclarationGroupInstance modeDeclarationGroupInstance, 
																final Partition modeUserPartition, 
																final EventType eventType) {
		// eventType is only used when a new group is created; an existing group for the partition
		// is returned whatever its event type.
		ModeSwitchEventGroupInstance mseGroup = modeDeclarationGroupInstance.getModeSwitchEventGroup(modeUserPartition);
		if (mseGroup == null) {
			mseGroup = new ModeSwitchEventGroupInstance(modeUserPartition, eventType, modeDeclarationGroupInstance);
			IntermediateModel.getInstance().addEvent(mseGroup);
		}
		return mseGroup;
	}
	
	/**
	 * 
	 * @param swci
	 * @param existingModeDisablingDependencies
	 * @param currentDependenciesOfModeDeclGroupInstance
	 * @return
	 */
	protected Set<AbstractModeDisablingDependency> getMergedModeDisablingDepedencies(final AbstractSwcBswInstance swci,
			final Map<ModeDisablingDependencyKey, AbstractModeDisablingDependency> existingModeDisablingDependencies,
			final Map<? extends AbstractPModeDeclarationGroupInstance, Set<ModeDeclarationInstance>> currentDependenciesOfModeDeclGroupInstance) {

		// The result iterates in the key order of the input map, because it is a LinkedHashSet
		// filled while walking that map.
		Set<AbstractModeDisablingDependency> modeDisablingDependenciesOfEvent = new LinkedHashSet<>();
		for (AbstractPModeDeclarationGroupInstance provideMdgi : currentDependenciesOfModeDeclGroupInstance.keySet()) {
			Set<ModeDeclarationInstance> currentDependentModeDeclarations = currentDependenciesOfModeDeclGroupInstance.get(provideMdgi);
			// The user's partition is part of the key, so the same provider group and modes give a
			// separate dependency object for each user partition.
			ModeDisablingDependencyKey mddkey = new ModeDisablingDependencyKey(provideMdgi, currentDependentModeDeclarations, swci.getPartition());
			AbstractModeDisablingDependency mdd = existingModeDisablingDependencies.get(mddkey);
			if (mdd == null) {
				// Partitions are compared by reference: a provider in partition A and a user in
				// partition B give an InterPartitionModeDisablingDependency, and the same
				// partition gives an IntraPartition one.
				mdd = provideMdgi.getPartition() != swci.getPartition()
																		? new InterPartitionModeDisablingDependency(swci.getPartition(), provideMdgi, currentDependentModeDeclarations)
																		: new IntraPartitionModeDisablingDependency(swci.getPartition(), provideMdgi, currentDependentModeDeclarations);
																			
				// This changes the caller's map, so later calls with an equal key, in this method
				// or elsewhere, reuse this object.
				existingModeDisablingDependencies.put(mddkey, mdd);
			}
			modeDisablingDependenciesOfEvent.add(mdd);
		}
		return modeDisablingDependenciesOfEvent;
	}
	
	public abstract void allocateModeTasks();
		

	/**
	 * @param eventType
	 */
	protected void allocateModeTasks(final EventType eventType) {
		IntermediateModel model = IntermediateModel.getInstance();
		// The event type is checked before the instanceof check. Matching groups are copied into a
		// separate set in model order, and the loop below walks that copy rather than the model's
		// event collection.
		Set<AbstractEventInstance> modeSwitchEventGroups = 
				model.getEvents().stream()
					.filter(event -> eventType.equals(event.getEventType())
									 && event instanceof ModeSwitchEventGroupInstance)
					.collect(Collectors.toCollection(LinkedHashSet::new));

		modeSwitchEventGroups.forEach(event -> {
			((ModeSwitchEventGroupInstance)event).allocateModeTasks();
		});
	}
	
	/**
	 * @param status
	 * @param usedOsEventName
	 * @param triggerEventInstanceInfo
	 * @param usedOsEventRef
	 */
	protected void checkUsedOsEventRef(APIOperationStatus status, String usedOsEventName,
			TriggerExecutableEventInstanceInfo triggerEventInstanceInfo, String usedOsEventRef) {
		// Three cases: if a name is given, it is recorded on the trigger info; if there is no name
		// but a reference, a missing-OS-event status is added naming the reference and the event;
		// if both are null, nothing happens.
		if (usedOsEventName != null) {
			triggerEventInstanceInfo.setUsedOsEventName(usedOsEventName);
		} else if (usedOsEventRef != null) {
			status.addStatus(
					RteOperationStatus.ECUC_MISSING_USED_OS_EVENT(usedOsEventRef, triggerEventInstanceInfo.getEventName()));
		}
	}
	
	
	/**
	 * 
	 * @param taskNames
	 * @param mdgi
	 * @param providerPartition
	 * @param eventAction
	 * @param usedOsEventName
	 * @return
	 */
	protected ModeSwitchedAckEventInstance getOrCreateModeSwitchedAckEventInstance(
			final Set<String> taskNames, 
			final AbstractPModeDeclarationGroupInstance mdgi,
			final Partition providerPartition,
			final EventActionType eventAction,
			final String usedOsEventName) {

		// The cache key holds the task names, group instance and OS event name, but the name
		// string passed to the new event holds only the task names' toString followed by the
		// group's identifier for the provider partition. With a standard set {T1, T2}, that string
		// starts "[T1, T2]".
		ModeSwitchedAckEventInstanceKey key = new ModeSwitchedAckEventInstanceKey(taskNames, mdgi, usedOsEventName);
		String keyString = taskNames.toString() + mdgi.getUniqueIdentifier(providerPartition);
		
		// The provider partition and event action are not part of the key, so a cached event is
		// returned as it was first created, even if these arguments differ now.
		ModeSwitchedAckEventInstance msae = m_existingModeSwitchedAckEventInstances.get(key);
		
		if (msae == null) {
			msae = new ModeSwitchedAckEventInstance(providerPartition, EventType.RTE, eventAction, keyString);
			
			// For an inter-partition connection, every user partition becomes a source. The
			// provider partition is added as well whenever a user partition has no mode switch
			// event defined. Otherwise, only the provider partition is a source.
			if (mdgi.isConnectedInterPartition()) {
				for (Partition modeUserPartition : mdgi.getModeUserPartitions(AbstractPModeDeclarationGroupInstance.PartitionFilter.ALL)) {
					msae.addSrcPartition(modeUserPartition);
					
					if (!mdgi.isModeSwitchEventDefined(modeUserPartition)) {
						msae.addSrcPartition(providerPartition);
					}
				}
			} else {
				msae.addSrcPartition(providerPartition);
			}

			// Null task names are skipped; each other name is resolved to an OS task of the
			// provider partition, which addOrGetOsTask creates if needed.
			for (String taskName : taskNames) {
				if (taskName != null) {
					msae.addOsTask(providerPartition.addOrGetOsTask(taskName));
				}
			}

			
			// Caching and model registration happen only on creation, so the model receives each
			// ack event once.
			m_existingModeSwitchedAckEventInstances.put(key, msae);
			
			IntermediateModel.getInstance().addEvent(msae);
		}
		// This runs for cached and new events alike, so the group instance is linked to the event
		// on every call.
		mdgi.addModeSwitchedAckEvent(msae);

		return msae;
	}
	
}
