/*
 * Models an internal trigger occurring at a destination partition. It fixes the name prefix
 * "IRTRIGGER" and uses the key's unique identifier, leaving all behaviour to the trigger-occurred
 * base class.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.model.api.trigger.AbstractInternalPTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;

public class InternalTriggerOccurredEventInstance extends AbstractTriggerOccurredEventInstance
{
    public InternalTriggerOccurredEventInstance(Partition destPartition, EventType eventType, EventActionType action,
            AbstractEventInstanceKey key, AbstractInternalPTrigger triggerSource)
    {
        super(destPartition, eventType, "IRTRIGGER", key.getUniqueIdentfier(), action, triggerSource);
    }
}
