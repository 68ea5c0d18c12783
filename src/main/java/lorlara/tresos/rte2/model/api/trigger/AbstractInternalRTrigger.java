/*
 * The requiring side of an instance-owned trigger. It narrows the event collections of
 * AbstractRTrigger to InternalTriggerOccurredEventInstance.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.model.events.InternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;

import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked"})
public abstract class AbstractInternalRTrigger extends AbstractRTrigger {
  protected AbstractInternalRTrigger(String name, AbstractSwcBswInstance swcBswInstance) {
    super(name, swcBswInstance);
  }

  @Override
  public List<InternalTriggerOccurredEventInstance> getOrderedTriggerOccurredEventInstances() {
    return (List<InternalTriggerOccurredEventInstance>) super.getOrderedTriggerOccurredEventInstances();
  }

  @Override
  public Set<InternalTriggerOccurredEventInstance> getTriggerOccurredEventInstances() {
    return (Set<InternalTriggerOccurredEventInstance>) super.getTriggerOccurredEventInstances();
  }

  @Override
  public String getQualifiedName() {
    // The name is built from the owning instance's unique identifier plus the trigger name. For
    // example, "Swc" and "T" give "Swc_T".
    return getSwcBswInstance().getUniqueIdentifier() + "_" + getName();
  }
}
