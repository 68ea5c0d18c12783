/*
 * Models the requiring side of a trigger. It holds the trigger-occurred events it starts, the
 * direct-call mappings whose executables it calls, and a back reference to the providing trigger,
 * which AbstractPTrigger sets when it registers this object. It counts as connected once that
 * reference is set.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractRTrigger extends AbstractTriggerInstance
{
    /**
     * Insertion-ordered set, so adding an event twice has no effect and iteration follows the
     * order of addition.
     */
    @XmlElementWrapper(name = "triggerEvents")
    @XmlElement(name = "triggerEventRef")
    @XmlIDREF
    private Set<AbstractTriggerOccurredEventInstance> m_triggerEvents = new LinkedHashSet<AbstractTriggerOccurredEventInstance>();

    /**
     * A list, so the same mapping can be added more than once; other classes see it only as a
     * read-only view.
     */
    @XmlElementWrapper(name = "directCalledEventMappings")
    @XmlElement(name = "directCalledEventMapping")
    private List<DirectCallEventMapping> m_directCalledEventMappings = new ArrayList<DirectCallEventMapping>();

    @XmlElement(name = "releasedTriggerRef")
    @XmlIDREF
    private AbstractPTrigger m_connectedReleasedTrigger = null;

    public void addTriggerOccurredEventInstance(final AbstractTriggerOccurredEventInstance eventInstance)
    {
        m_triggerEvents.add(eventInstance);
    }
    
    public Set<? extends AbstractTriggerOccurredEventInstance> getTriggerOccurredEventInstances()
    {
        return m_triggerEvents;
    }

    /**
     * Copies the events into a new list before sorting, so the stored set keeps its insertion
     * order.
     */
    public List<? extends AbstractTriggerOccurredEventInstance> getOrderedTriggerOccurredEventInstances()
    {
        final List<AbstractTriggerOccurredEventInstance> orderedInstances = new ArrayList<AbstractTriggerOccurredEventInstance>(getTriggerOccurredEventInstances());
        Collections.sort(orderedInstances, new TriggerOccuredEventInstanceComparator());
        return orderedInstances;
    }

    protected AbstractRTrigger(final String name, final AbstractSwcBswInstance swcBswInstance)
    {
        super(name, swcBswInstance);
    }

    protected List<DirectCallEventMapping> getDirectCalledEventMappings()
    {
        return Collections.unmodifiableList(m_directCalledEventMappings);
    }

    public void addDirectCalledEventMapping(final DirectCallEventMapping eventMapping)
    {
        m_directCalledEventMappings.add(eventMapping);
    }

    /**
     * Called from AbstractPTrigger.addConnectedIntraPartitionRequireTrigger; a later call replaces
     * the previous reference.
     */
    protected void setConnectedReleasedTrigger(final AbstractPTrigger connectedReleasedTrigger)
    {
        m_connectedReleasedTrigger = connectedReleasedTrigger;
    }

    public AbstractPTrigger getConnectedReleasedTrigger()
    {
        return m_connectedReleasedTrigger;
    }

    @Override
    public boolean isConnected()
    {
        return getConnectedReleasedTrigger() != null;
    }

}
