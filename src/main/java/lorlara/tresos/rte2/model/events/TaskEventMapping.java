/*
 * Records where an event instance's executable is placed in an OS task: the task name, the
 * position in the task, the position in a batch, the OS event used and the fill and flush
 * routines. All of these values are copied from a TriggerExecutableEventInstanceInfo. The task
 * name, position, OS event name and mapped state are written as XML elements. The constructor
 * registers the mapping with its executable instance. generateExecutableCall hands code generation
 * back to the owning event instance, passing this mapping along.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.ecuc.RipsPluginFillFlushRoutine;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import javax.xml.bind.annotation.XmlElement;

public class TaskEventMapping extends AbstractEventMapping
{

    @XmlElement(name = "osEventName")
    private String m_usedOsEventName;

    @XmlElement(name = "position")
    private final long m_position;

    @XmlElement(name = "taskName")
    private String m_taskName;

    /**
     * Unlike the task position, the batch position has no XmlElement annotation and is not
     * serialized.
     */
    private final long m_batchPosition;

    private final AbstractEventInstance m_eventInstance;

    private final RipsPluginFillFlushRoutine m_ripsFillRoutine;
    private final RipsPluginFillFlushRoutine m_ripsFlushRoutine;

    /**
     * Exists only for JAXB and always throws, so mappings can only be built from an event instance
     * and trigger info.
     */
    public TaskEventMapping()
    {
        throw new JAXBNoArgConstructorException();
    }

    public TaskEventMapping(AbstractEventInstance parent, TriggerExecutableEventInstanceInfo teeii)
    {
        super(teeii);
        Assert.assertNotNull("parent", parent);
        m_eventInstance = parent;
        // The executable gets this mapping before the fields below are assigned, so it must not
        // read the task name or positions during addTaskMapping.
        getExecutableInstance().addTaskMapping(this);
        m_taskName = teeii.getTaskName();
        m_position = teeii.getPositionInTask();
        m_batchPosition = teeii.getPositionInBatch();
        m_ripsFillRoutine = teeii.getRipsFillRoutine();
        m_ripsFlushRoutine = teeii.getRipsFlushRoutine();
        m_usedOsEventName = teeii.getUsedOsEventName();
    }

    public String getUsedOsEventName()
    {
        return m_usedOsEventName;
    }

    public long getPosition()
    {
        return m_position;
    }

    public String getTaskName()
    {
        return m_taskName;
    }

    /**
     * Package-private, so the task name can only change from this package.
     */
    void setTaskName(String taskName)
    {
        m_taskName = taskName;
    }

    public AbstractEventInstance getEventInstance()
    {
        return m_eventInstance;
    }

    public void generateExecutableCall(
        ICallingContext context, CStatements statements, boolean considerModeDisablingDependencies, boolean generateImplicitIrvUpdate)
    {
        // The owning event instance generates the call with this mapping's executable and the
        // mapping itself, so the event type decides what conditions wrap the call.
        getEventInstance().generateCall(
            context,
            statements,
            getExecutableInstance(),
            this,
            considerModeDisablingDependencies,
            generateImplicitIrvUpdate);
    }

    /**
     * Joins the task and executable names, for example task "Task_10ms" and executable "Run1" give
     * "Task_10ms_Run1".
     */
    public String getUniqueIdentifier()
    {
        return getTaskName() + "_" + getExecutableInstance().getName();
    }

    @Override
    @XmlElement
    public boolean isMappedToTask()
    {
        // A null or empty task name counts as not mapped.
        return getTaskName() != null && !getTaskName().isEmpty();
    }

    public RipsPluginFillFlushRoutine getRipsFillRoutine()
    {
        return m_ripsFillRoutine;
    }

    public RipsPluginFillFlushRoutine getRipsFlushRoutine()
    {
        return m_ripsFlushRoutine;
    }

    public long getBatchPosition()
    {
        return m_batchPosition;
    }

}
