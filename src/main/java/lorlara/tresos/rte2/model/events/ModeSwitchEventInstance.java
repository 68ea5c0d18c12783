/*
 * One mode switch event for an executable, belonging to a ModeSwitchEventGroupInstance. It takes
 * its destination partition from that group and an empty key. Name, bit position, OS event, task
 * ids and partitions are all read from the group, so every member shares the group's OS event and
 * reports no OS event need of its own. Its generated call is either the inherited executable call
 * or the group's mode switch code, chosen by the mode disabling flag. It also adds itself to
 * initialization runnable batches.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.RteInitializationRunnableBatch;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IAbstractEvent;

import java.util.Set;

public class ModeSwitchEventInstance extends RteInitRunnableBatchEventInstance
{
    private final ModeSwitchEventGroupInstance modeSwitchEventGroupInstance;
    private final IAbstractEvent modeSwitchEvent;

    public ModeSwitchEventInstance(EventType eventType, EventActionType action,
            ModeSwitchEventGroupInstance modeSwitchEventGroupInstance, IAbstractEvent modeSwitchEvent)
    {
        // The key is empty because naming comes from the group, as getName below shows.
        super(modeSwitchEventGroupInstance.getDestPartition(), eventType, "MSE", "", action);

        this.modeSwitchEventGroupInstance = modeSwitchEventGroupInstance;
        Assert.assertNotNull("modeSwitchEvent", modeSwitchEvent);
        this.modeSwitchEvent = modeSwitchEvent;
    }

    public IAbstractEvent getModeSwitchEvent()
    {
        return modeSwitchEvent;
    }

    public ModeSwitchEventGroupInstance getModeSwitchEventGroupInstance()
    {
        return modeSwitchEventGroupInstance;
    }

    @Override
    public String getName(OsTask osTask)
    {
        // Any OS task gets the group's name, so all members of one group share it.
        return modeSwitchEventGroupInstance.getName(osTask);
    }

    @Override
    public long getEventBitPosition()
    {
        return modeSwitchEventGroupInstance.getEventBitPosition();
    }

    @Override
    public OsEvent getOsEvent()
    {
        return modeSwitchEventGroupInstance.getOsEvent();
    }


    @Override
    public String getTaskIds()
    {
        return modeSwitchEventGroupInstance.getTaskIds();
    }

    @Override
    public Partition getDestPartition()
    {
        return modeSwitchEventGroupInstance.getDestPartition();
    }

    @Override
    public Set<Partition> getSrcPartitions()
    {
        return modeSwitchEventGroupInstance.getSrcPartitions();
    }

    @Override
    public boolean isNeedsOsEvent()
    {
        // generation should happen only for ModeSwitchEventGroupInstance
        return false;
    }

    @Override
    public void addOsTask(OsTask osTask)
    {
        // Every task added to a member is recorded with false as the second argument, matching the
        // batch tasks of InitEventInstance.
        addOsTask(osTask, false);
    }

    @Override
    public boolean isDebouncedActivationSupported()
    {
        return false;
    }

    @Override
    public void generateCall(ICallingContext context, CStatements statements, AbstractExecutableInstance executable,
            TaskEventMapping mapping, boolean considerModeDisablingDependencies, boolean generateImplicitIrvUpdate)
    {
        // Only when mode disabling dependencies are considered does the inherited executable call
        // run.
        if (considerModeDisablingDependencies)
        {
            super.generateCall(context, statements, executable, mapping, considerModeDisablingDependencies,
                    generateImplicitIrvUpdate);
        }
        else
        {
            // Otherwise the group's mode switch code for this context is appended in place of the
            // executable call.
            statements.appendsn(
                    modeSwitchEventGroupInstance.getModeDeclarationGroupInstance().generateModeSwitch(context));
        }
    }


    @Override
    public void addEventInstanceToInitRunnableBatch(RteInitializationRunnableBatch initializationRunnableBatch)
    {
        initializationRunnableBatch.addEventInstance(this);
    }

    @Override
    public void generateEventInstanceAction(TaskEventMapping em, CBlock block, RteInitializationRunnableBatch callingContext)
    {
        // The flags are true, false, the reverse of InitEventInstance.
        em.generateExecutableCall(callingContext, block, true, false);
    }


}
