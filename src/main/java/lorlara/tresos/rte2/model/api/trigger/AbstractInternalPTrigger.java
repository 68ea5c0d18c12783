/*
 * A trigger owned directly by a component or basic software instance, not by a port. It accepts
 * only AbstractInternalRTrigger connections. getConnectedRequireTrigger exposes the first
 * connected one, and subclasses create or fetch it through addOrGetConnectedRequireTrigger.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;

import java.util.Set;

@SuppressWarnings({"unchecked"})
public abstract class AbstractInternalPTrigger extends AbstractPTrigger {
  protected AbstractInternalPTrigger(final String name, final AbstractSwcBswInstance swcBswInstance, final SwImplPolicyEnum swImplPolicy, final long queueLength) {
    super(name, swcBswInstance, swImplPolicy, queueLength);
  }

  @Override
  protected void addConnectedIntraPartitionRequireTrigger(final AbstractRTrigger connectedRequireTrigger) {
    // Rejecting other trigger kinds lets getConnectedRequireTrigger cast without checking.
    Assert.assertType("connectedRequireTrigger", connectedRequireTrigger, AbstractInternalRTrigger.class);

    super.addConnectedIntraPartitionRequireTrigger(connectedRequireTrigger);
  }

  public AbstractInternalRTrigger getConnectedRequireTrigger() {
    Set<? extends AbstractRTrigger> connectedRequireTriggers = getConnectedIntraPartitionRequireTriggers();
    // Returns the first trigger in the set's iteration order, or null when none is connected.
    return connectedRequireTriggers.size() > 0
        ? (AbstractInternalRTrigger) connectedRequireTriggers.iterator().next()
        : null;
  }

  public abstract AbstractInternalRTrigger addOrGetConnectedRequireTrigger();

  @Override
  public String getQualifiedName() {
    // The qualified name uses the instance name, whereas AbstractInternalRTrigger uses the
    // instance's unique identifier.
    return getSwcBswInstance().getName() + "_" + getName();
  }
}
