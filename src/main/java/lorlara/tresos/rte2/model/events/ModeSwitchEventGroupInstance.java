/*
 * Groups the mode switch event instances of one provided mode declaration group instance for one
 * destination partition. Members are filed by entry mode, by exit mode, or by an entry/exit mode
 * pair. The group reports its mappings and OS tasks as the union of its members'. The constructor
 * registers the group with the mode declaration group instance and records its source partitions.
 * allocateModeTasks should run once members and their mappings exist: it assigns OS tasks and may
 * create a step-finished event, or clears task names for async direct calls.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.util.TwinMap;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ModeSwitchEventGroupInstance extends AbstractNonTimingEventInstance
{
    /**
     * Linked maps and sets keep insertion order, so every union built below follows the order in
     * which members were added, and a member added twice under one mode is stored once.
     */
    private Map<ModeDeclarationInstance, Set<ModeSwitchEventInstance>> onEntryEventInstances = new LinkedHashMap<>();
    private Map<ModeDeclarationInstance, Set<ModeSwitchEventInstance>> onExitEventInstances = new LinkedHashMap<>();
    /**
     * Keyed by an entering mode and a leaving mode; the add and get methods take the entering mode
     * first.
     */
    private TwinMap<ModeDeclarationInstance, ModeDeclarationInstance, Set<ModeSwitchEventInstance>> onTransitionEventInstances =
            new TwinMap<>();

    private Partition m_destinationPartition;

    /**
     * An event instance that resolves a waitpoint rather than triggering an executable, named with
     * "MSSFE". In this class it is only created inside allocateModeTasks.
     */
    public static class ModeSwitchStepFinishedEventInstance extends AbstractNonTimingEventInstance
    {
        public ModeSwitchStepFinishedEventInstance(Partition destPartition, EventType eventType, String key)
        {
            super(destPartition, eventType, "MSSFE", key, EventActionType.RESOLVE_WAITPOINT);
        }
    }

    private final AbstractPModeDeclarationGroupInstance m_modeDeclarationGroupInstance;

    public ModeSwitchEventGroupInstance(Partition destPartition, EventType eventType,
            AbstractPModeDeclarationGroupInstance pmdgi)
    {
        super(destPartition, eventType, "MSE", pmdgi.getUniqueIdentifier(destPartition),
                EventActionType.TRIGGER_EXECUTABLE);

        Assert.assertNotNull("mdgi", pmdgi);
        m_modeDeclarationGroupInstance = pmdgi;
        m_destinationPartition = destPartition;

        // Constructing the group registers it with the mode declaration group instance for the
        // destination partition.
        pmdgi.addModeSwitchEventGroup(destPartition, this);
        // The provider's partition is always a source; the destination partition is added too when
        // the group is connected across partitions.
        addSrcPartition(m_modeDeclarationGroupInstance.getPartition());
        if (m_modeDeclarationGroupInstance.isConnectedInterPartition())
        {
            addSrcPartition(destPartition);
        }
    }

    public AbstractPModeDeclarationGroupInstance getModeDeclarationGroupInstance()
    {
        return m_modeDeclarationGroupInstance;
    }

    @Override
    protected String getNameKey()
    {
        // The first OS task's name, or an empty string when there is none, is prefixed to the
        // group's identifier, so task "T1" with identifier "X" gives "T1X". The result changes
        // once tasks are allocated.
        return (getOneOsTask() != null ? getOneOsTask().getName() : "") + m_modeDeclarationGroupInstance.getUniqueIdentifier(m_destinationPartition);
    }

    public void addOnEntryEventInstance(ModeDeclarationInstance modeDeclarationInstance, ModeSwitchEventInstance msei)
    {
        // The set for a mode is created on first use.
        onEntryEventInstances.computeIfAbsent(modeDeclarationInstance, mseiSet -> new LinkedHashSet<>()).add(msei);
    }

    public boolean hasOnEntryEventInstances()
    {
        return !onEntryEventInstances.isEmpty();
    }

    public Set<ModeSwitchEventInstance> getOnEntryEventInstance(ModeDeclarationInstance modeDeclarationInstance)
    {
        Set<ModeSwitchEventInstance> mseiSet = onEntryEventInstances.get(modeDeclarationInstance);
        // An unknown mode yields an immutable empty set; a known mode yields the stored set
        // itself, so changes to it affect this group.
        return mseiSet != null ? mseiSet : Collections.emptySet();
    }

    public void addOnExitEventInstance(ModeDeclarationInstance modeDeclarationInstance, ModeSwitchEventInstance msei)
    {
        onExitEventInstances.computeIfAbsent(modeDeclarationInstance, mseiSet -> new LinkedHashSet<>()).add(msei);
    }

    public boolean hasOnExitEventInstances()
    {
        return !onExitEventInstances.isEmpty();
    }

    public Set<ModeSwitchEventInstance> getOnExitEventInstance(ModeDeclarationInstance modeDeclarationInstance)
    {
        Set<ModeSwitchEventInstance> mseiSet = onExitEventInstances.get(modeDeclarationInstance);
        return mseiSet != null ? mseiSet : Collections.emptySet();
    }

    public void addOnTransitionEventInstance(ModeDeclarationInstance enterModeDeclarationInstance,
            ModeDeclarationInstance leavingModeDeclarationInstance, ModeSwitchEventInstance msei)
    {
        // Creates the set for an enter/leave pair on first use, the same way computeIfAbsent does
        // for the single-mode maps.
        Set<ModeSwitchEventInstance> mseiSet =
                onTransitionEventInstances.get(enterModeDeclarationInstance, leavingModeDeclarationInstance);
        if (mseiSet == null)
        {
            mseiSet = new LinkedHashSet<>();
            onTransitionEventInstances.put(enterModeDeclarationInstance, leavingModeDeclarationInstance, mseiSet);
        }
        mseiSet.add(msei);
    }

    public boolean hasOnTransitionEventInstances()
    {
        return !onTransitionEventInstances.getAllValues().isEmpty();
    }

    public Set<ModeSwitchEventInstance> getOnTransitionEventInstance(ModeDeclarationInstance onEnterModeDeclarationInstance,
            ModeDeclarationInstance onExitModeDeclarationInstance)
    {
        Set<ModeSwitchEventInstance> mseiSet =
                onTransitionEventInstances.get(onEnterModeDeclarationInstance, onExitModeDeclarationInstance);
        return mseiSet != null ? mseiSet : Collections.emptySet();
    }

    public boolean containsOnEntryModeSwitchEventInstance(ModeSwitchEventInstance msei)
    {
        // Builds a fresh union of all entry sets on every call, then tests membership; the two
        // methods below do the same for exit and transition sets.
        Set<ModeSwitchEventInstance> allMsei = new LinkedHashSet<>();
        for (Set<ModeSwitchEventInstance> mseiSet : onEntryEventInstances.values())
        {
            allMsei.addAll(mseiSet);
        }
        return allMsei.contains(msei);
    }

    public boolean containsOnExitModeSwitchEventInstance(ModeSwitchEventInstance msei)
    {
        Set<ModeSwitchEventInstance> allMsei = new LinkedHashSet<>();
        for (Set<ModeSwitchEventInstance> mseiSet : onExitEventInstances.values())
        {
            allMsei.addAll(mseiSet);
        }
        return allMsei.contains(msei);
    }

    public boolean containsOnTransitionModeSwitchEventInstance(ModeSwitchEventInstance msei)
    {
        Set<ModeSwitchEventInstance> allMsei = new LinkedHashSet<>();
        for (Set<ModeSwitchEventInstance> mseiSet : onTransitionEventInstances.getAllValues())
        {
            allMsei.addAll(mseiSet);
        }
        return allMsei.contains(msei);
    }


    @Override
    public Set<TaskEventMapping> getMappings()
    {
        // A mapping shared by several members appears only once.
        Set<TaskEventMapping> eventMappings = new LinkedHashSet<>();
        for (ModeSwitchEventInstance msei: getAllEventInstances())
        {
            eventMappings.addAll(msei.getMappings());
        }
        return eventMappings;
    }

    public Set<ModeSwitchEventInstance> getAllEventInstances()
    {
        // Entry members come first, then exit, then transition; a member filed in several places
        // keeps its first position.
        Set<ModeSwitchEventInstance> allMsei = new LinkedHashSet<>();
        for (Set<ModeSwitchEventInstance> msei : onEntryEventInstances.values())
        {
            allMsei.addAll(msei);
        }
        for (Set<ModeSwitchEventInstance> msei : onExitEventInstances.values())
        {
            allMsei.addAll(msei);
        }
        for (Set<ModeSwitchEventInstance> msei : onTransitionEventInstances.getAllValues())
        {
            allMsei.addAll(msei);
        }
        return allMsei;
    }

    @Override
    public Set<OsTask> getOsTasks()
    {
        Set<OsTask> tasks = new LinkedHashSet<>();
        // The group reports the tasks its members hold.
        for (ModeSwitchEventInstance msei : getAllEventInstances())
        {
            tasks.addAll(msei.getOsTasks());
        }
        return tasks;
    }

    @Override
    public boolean isNeedsOsEvent()
    {
        // An OS event is needed unless the group is an async direct call for the destination
        // partition.
        return !getModeDeclarationGroupInstance().isAsyncDirectCall(getDestPartition());
    }

    public void allocateModeTasks()
    {
        if (!m_modeDeclarationGroupInstance.isAsyncDirectCall(getDestPartition()))
        {
            for (ModeSwitchEventInstance msei : getAllEventInstances())
            {
                // Each mapping that is mapped to a task gets that task by name from the
                // destination partition, created if absent, and the task is added to both the
                // member and the group.
                for (TaskEventMapping mapping : msei.getMappings())
                {
                    if (mapping.isMappedToTask())
                    {
                        OsTask task = getDestPartition().addOrGetOsTask(mapping.getTaskName());
                        msei.addOsTask(task);
                        addOsTask(task);
                    }
                }
            }

            // The step-finished event is named after this group's name key, which by now includes
            // the first allocated task. It is registered with the intermediate model and given the
            // group's first task. Every mode-user partition with mode switch events becomes a
            // source, and the event is stored on the mode declaration group instance for the
            // destination partition.
            if (m_modeDeclarationGroupInstance.isSynchronizationNeeded())
            {
                ModeSwitchStepFinishedEventInstance mssfei =
                        new ModeSwitchStepFinishedEventInstance(getDestPartition(), getEventType(), getNameKey());
                IntermediateModel.getInstance().addEvent(mssfei);
                mssfei.addOsTask(getOneOsTask());
                m_modeDeclarationGroupInstance.getAllModeUserPartitionsWithMSEs()
                        .forEach(p -> mssfei.addSrcPartition(p));
                m_modeDeclarationGroupInstance.addModeSwitchStepFinishedEventInstance(getDestPartition(), mssfei);
            }
        }
        else
        {
            for (TaskEventMapping em : getMappings())
            {
                // For an async direct call, no task is allocated and every member mapping has its
                // task name cleared.
                em.setTaskName(null);
            }
        }
    }

    @Override
    public boolean isDebouncedActivationSupported()
    {
        // The group never supports debounced activation.
        return false;
    }

    @Override
    public boolean hasModeDisablingDependencys()
    {
        // The group reports no mode disabling dependencies.
        return false;
    }

}
