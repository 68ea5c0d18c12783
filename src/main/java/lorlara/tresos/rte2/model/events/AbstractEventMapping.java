/*
 * Base for JAXB-serialized mappings between an event and the executable it triggers. The trigger
 * info is required at construction, and the event name, executable and activation reason are read
 * from it on every call instead of being stored separately. Subclasses only decide whether the
 * mapping is bound to a task.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.ExecutableEntityActivationReason;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractEventMapping extends AbstractUUID
{
	/**JAXB*/
	public AbstractEventMapping()
	{
		// Exists only for JAXB and always throws, so a mapping cannot be built without trigger
		// info.
		throw new JAXBNoArgConstructorException();
	}

    public AbstractEventMapping(TriggerExecutableEventInstanceInfo teeii)
    {
        Assert.assertNotNull("teeii", teeii);
        triggerEventInstanceInfo = teeii;
    }
    
    public abstract boolean isMappedToTask();
    
	protected final TriggerExecutableEventInstanceInfo triggerEventInstanceInfo;

    @XmlElement(name = "eventName")
	public String getEventName()
	{
		return triggerEventInstanceInfo.getEventName();
	}
	
	@XmlElement(name = "executableRef")
	@XmlIDREF
	public AbstractExecutableInstance getExecutableInstance()
	{
		return triggerEventInstanceInfo.getExecutableInstance();
	}
	
	@XmlElement(name = "activationReasonRef")
	@XmlIDREF
	public ExecutableEntityActivationReason getActivationReason()
	{
		return triggerEventInstanceInfo.getExecutableEntityActivationReason();
	}

	@Override
	public String toString()
	{
	    // Shows the event name taken from the trigger info.
	    return getEventName();
	}
}
