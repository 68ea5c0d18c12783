/*
 * An event mapping that reports itself as never mapped to a task and carries the set of mode
 * disabling dependencies for its executable. Building one registers every dependency in that set,
 * through addIsSetModeDisablingDependency, with the partition of the executable instance's parent.
 * That registration is a side effect of the constructor.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import java.util.Collections;
import java.util.Set;

public class DirectCallEventMapping extends AbstractEventMapping
{
    private final Set<AbstractModeDisablingDependency> m_modeDisablingDependencies;

    public DirectCallEventMapping()
    {
        // Always throws, so a usable mapping can only come from a constructor that receives an
        // event instance info.
        throw new JAXBNoArgConstructorException();
    }

    public DirectCallEventMapping(TriggerExecutableEventInstanceInfo teeii,
            Set<AbstractModeDisablingDependency> modeDisablingDependencies)
    {
        super(teeii);

        Assert.assertNotNull("modeDisablingDependencies", modeDisablingDependencies);

        // The chain of calls needs an executable instance with a parent on teeii.
        Partition partition = teeii.getExecutableInstance().getParent().getPartition();

        m_modeDisablingDependencies = modeDisablingDependencies;
        for (AbstractModeDisablingDependency mdd: modeDisablingDependencies)
        {
            mdd.addIsSetModeDisablingDependency(partition);
        }
    }


    public DirectCallEventMapping(TriggerExecutableEventInstanceInfo teeii)
    {
        // With the empty set the loop in the main constructor runs zero times, so no partition is
        // registered anywhere.
        this(teeii, Collections.emptySet());
    }

    public Set<AbstractModeDisablingDependency> getModeDisablingDependencies()
    {
        return m_modeDisablingDependencies;
    }

    @Override
    public boolean isMappedToTask()
    {
        // Callers that check this get false for every direct call mapping.
        return false;
    }
}
