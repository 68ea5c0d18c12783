/*
 * Base model of an RTE event instance serialized with JAXB. It links a destination partition to
 * source partitions, OS tasks, an OS event, task/event mappings and mode disabling dependencies,
 * and derives names and code-generation helpers from these. Links to tasks and source partitions
 * are kept in both directions by adding this instance to the other side when it is missing.
 * Mappings should exist before getName or allocateDebouncedActivationAlarm is used, because the OS
 * event name and the debounce decision both come from them. Subclasses supply the triggering and
 * condition logic.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.os.IExecutableContainer;
import lorlara.tresos.rte2.model.os.OsActionType;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractEventInstance extends AbstractUUID
{
	/**JAXB*/
	public AbstractEventInstance()
	{
		// Exists only for JAXB and always throws, so instances must be built with the
		// four-argument constructor.
		throw new JAXBNoArgConstructorException();
	}

    /**
     * All four arguments are asserted non-null. The key later feeds getNameKey, toString and the
     * hashed event name.
     */
    public AbstractEventInstance(Partition destPartition, EventType eventType, String namePrefix, String key)
    {
        Assert.assertNotNull("destPartition", destPartition);
        Assert.assertNotNull("eventType", eventType);
        Assert.assertNotNull("namePrefix", namePrefix);
        Assert.assertNotNull("key", key);
           
        m_eventType = eventType;
		m_destPartition = destPartition;
		m_namePrefix = namePrefix;
		m_key = key;
    }
	
    @XmlElement(name = "mappedTimingRef")
    @XmlIDREF
	private TimingEventInstance mappedTiming;

    @XmlElement(name = "usedOsEvent")
    public String getRteUsedOsEvent() {
        // Uses the OS event name of the first mapping in insertion order, or null when there are
        // no mappings.
        return getMappings().isEmpty()?null:getMappings().iterator().next().getUsedOsEventName();
    }

    
    @XmlElement(name = "eventType")
	private final EventType m_eventType;

	public EventType getEventType()
	{
		return m_eventType;
	}
	
	
    @XmlElementWrapper(name = "tasks")
    @XmlElement(name = "taskRef")
    @XmlIDREF
	private final Set<OsTask> m_osTasks = new LinkedHashSet<OsTask>();

    public Set<OsTask> getOsTasks()
	{
		return Collections.unmodifiableSet(m_osTasks);
	}
	
	public void addOsTask(OsTask osTask)
	{
	    addOsTask(osTask, true);
	}
	
    /**
     * With bidirectional set to true, the task also records this event. The contains check keeps
     * the event from being added twice on the task's side.
     */
    protected void addOsTask(OsTask osTask, boolean bidirectional)
    {
        Assert.assertNotNull("osTask",  osTask);
        m_osTasks.add(osTask);
        if (bidirectional && !osTask.getEventInstances().contains(this))
        {
            osTask.addEventInstance(this);
        }
    }
    
    @XmlElement(name = "osEventRef")
    @XmlIDREF
	private OsEvent m_osEvent = null;

    public void setOsEvent(OsEvent osEvent)
	{
		m_osEvent = osEvent;
	}
	
	public OsEvent getOsEvent()
	{
		return m_osEvent;
	}
	
	public boolean isDebouncedActivationSupported()
	{
		return true;
	}
	
	/**
	 * Holds one alarm per task, filled by allocateDebouncedActivationAlarm. Insertion order is
	 * kept, and the capacity of 3 is only a sizing hint.
	 */
	private final Map<OsTask, OsAlarm> m_debouncedActivationAlarm = new LinkedHashMap<OsTask, OsAlarm>(3);

	/**
	 * Does nothing unless at least one mapped executable uses debounced activation. Otherwise it
	 * gets the named alarm from the task's partition and configures it to set this event's OS
	 * event on the task without autostart. It then records the alarm for the task, replacing any
	 * earlier entry.
	 */
	public void allocateDebouncedActivationAlarm(OsTask task)
	{
		boolean isDebouncedActivation = getMappings().stream()
				.anyMatch(mapping -> mapping.getExecutableInstance().isDebouncedActivation());

		if (isDebouncedActivation)
		{
			// an alarm is needed for the debounced activation
			String alarmName = "Rte_DebouncedAlarm_" + task.getName() + "_" + getName(task);
			// The name is built from the given task's name and this event's name for the given
			// task, so calling this again for the same task looks up the same alarm.
			OsAlarm alarm = task.getPartition().addOrGetOsAlarm(alarmName);
			// The OS event must already be set, because it is registered with the task and also
			// used as the alarm's action target.
			task.addUsedOsEvent(getOsEvent());

			alarm.setAction(OsActionType.SETEVENT);
			alarm.setSetOsEvent(getOsEvent());
			alarm.setAutostart(false);
			alarm.setOsTask(task);

			m_debouncedActivationAlarm.put(task, alarm);
		}
	}

	/**
	 * Returns null for a task that has no alarm allocated, including when no mapping is debounced.
	 */
	public OsAlarm getDebouncedActivationAlarm(IExecutableContainer task)
	{
		return m_debouncedActivationAlarm.get(task);
	}
	
	
    @XmlElementWrapper(name = "taskEventMappings")
    @XmlElement(name = "taskEventMapping")
    private Set<TaskEventMapping> m_mappings = new LinkedHashSet<TaskEventMapping>();

    public Set<TaskEventMapping> getMappings()
	{
		return Collections.unmodifiableSet(m_mappings);
	}
	
	/**
	 * Creates a mapping that refers back to this event, keeps it in insertion order and returns
	 * it.
	 */
	public TaskEventMapping addMapping(TriggerExecutableEventInstanceInfo teeii)
	{
		TaskEventMapping mapping = new TaskEventMapping(this, teeii);
		m_mappings.add(mapping);
		return mapping;
	}

	
	@XmlElementWrapper(name = "srcPartitions")
    @XmlElement(name = "partitionRef")
    @XmlIDREF
	private Set<Partition> m_srcPartitions = new LinkedHashSet<Partition>();
	
	public Set<Partition> getSrcPartitions()
	{
        return Collections.unmodifiableSet(m_srcPartitions);
    }
	
	public void addSrcPartition(Partition srcPartition)
	{
	    // Null and already known partitions are ignored. Otherwise the partition also records this
	    // event as a source, unless it already does.
	    if (srcPartition != null && !m_srcPartitions.contains(srcPartition))
	    {
	        m_srcPartitions.add(srcPartition);
            if (!srcPartition.getSrcEventInstances().contains(this))
            {
                srcPartition.addSrcEventInstance(this);
            }
	    }
	}
	
	
    @XmlElement(name = "destPartitionRef")
    @XmlIDREF
	private final Partition m_destPartition;

    public Partition getDestPartition()
    {
        return m_destPartition;
    }

    
    private Set<AbstractModeDisablingDependency> m_modeDisablingDependencys = new LinkedHashSet<AbstractModeDisablingDependency>();

    public Set<AbstractModeDisablingDependency> getModeDisablingDependencys()
	{
		return Collections.unmodifiableSet(m_modeDisablingDependencys);
	}
    
    public boolean hasModeDisablingDependencys()
	{
		return m_modeDisablingDependencys.size() > 0;
	}
	
    /**
     * Each dependency is marked as set for the source partitions known at this moment. Partitions
     * added later through addSrcPartition are not applied to dependencies that were added before
     * them.
     */
    public void addModeDisablingDependencies(Collection<AbstractModeDisablingDependency> mdds)
    {
        Assert.assertNotNull("mdds", mdds);
        Set<Partition> srcPartitions = getSrcPartitions();
        for (AbstractModeDisablingDependency mdd : mdds)
        {
            m_modeDisablingDependencys.add(mdd);
            for (Partition partition : srcPartitions)
            {
                mdd.addIsSetModeDisablingDependency(partition);
            }
        }
    }

    /**
     * A mapping's OS event name wins. Without one, the name is the prefix, an underscore and the
     * MD5-based name of the task name followed by the key; for example, prefix Ev, task T1 and key
     * k hash the string "T1k".
     */
    public String getName(OsTask osTask)
    {
        Assert.assertNotNull("Task", osTask);
        
        final String rteUsedOsEvent = getRteUsedOsEvent();
        return rteUsedOsEvent != null ? rteUsedOsEvent : m_namePrefix + "_" + GeneralHelpers.toMd5Name(osTask.getName() + getNameKey());
	}
	
    protected String getNameKey()
    {
        return m_key;
    }
    
    
    @XmlElement(name = "namePrefix")
	private final String m_namePrefix;
    
    private final String m_key;
    
    /**
     * True when the only source partition is the destination, or when no source partition is
     * known. Two or more sources, or a single other partition, give false.
     */
    public boolean isIntraPartitionEvent()
    {
        if (getSrcPartitions().size() == 1 && getSrcPartitions().contains(getDestPartition()))
        {
            return true;
        }
        else if (getSrcPartitions().size() == 0)
        {
            return true;
        }
        return false;
    }

    
    /**
     * Returns the first task in insertion order, or null when no task is linked.
     */
    public OsTask getOneOsTask()
    {
        if (getOsTasks().isEmpty())
        {
            return null;
        }
        return getOsTasks().iterator().next();
    }
    
    /**
     * Returns an empty string when no task is linked. Otherwise it returns only the first task's
     * name, even when several tasks are linked.
     */
    public String getTaskIds()
    {
        String id = "";
        if (getOneOsTask() != null)
        {
            id = getOneOsTask().getName();
        }
        return id;
    }
    
	public abstract boolean isTriggeringRunnable();

	public abstract ICBoolean getExecutionCondition();

	public abstract ICBoolean generateModeDisablingDependConditionInTaskBody(ICallingContext callingContext);
	
	public ICBoolean generateModeDisablingDependCondition(ICallingContext callingContext)
	{
        return AbstractModeDisablingDependency.generateModeDisablingDependCondition(callingContext, getModeDisablingDependencys());
	}
	
	/**
	 * The executable's standard call is wrapped in an if on the mode disabling condition only when
	 * that is requested and dependencies exist. Otherwise the call goes straight into the given
	 * statements.
	 */
	public void generateCall(ICallingContext callingContext, CStatements statements, AbstractExecutableInstance executable, TaskEventMapping mapping,
    						 boolean considerModeDisablingDependencies, boolean generateImplicitIrvUpdate)
	{
		if (considerModeDisablingDependencies && hasModeDisablingDependencys())
		{
			statements = statements.ifBlock(generateModeDisablingDependCondition(callingContext));
		}

		executable.generateStandardCall(callingContext, statements, mapping, generateImplicitIrvUpdate);
	}


    public TimingEventInstance getMappedTiming() {
        return mappedTiming;
    }


    public void setMappedTiming(TimingEventInstance mappedTiming) {
        this.mappedTiming = mappedTiming;
    }
	
	
	@Override
	public String toString()
	{
	    // Uses the key, so a subclass that overrides getNameKey changes both this text and the
	    // hashed name.
	    return getNameKey();
	}
}
