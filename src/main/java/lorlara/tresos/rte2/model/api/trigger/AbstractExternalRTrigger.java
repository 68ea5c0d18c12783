/*
 * Provides the requiring side of a port-level trigger and narrows AbstractRTrigger to external
 * types. The connected releasing trigger must be an AbstractExternalPTrigger, which is asserted
 * when it is set. The event instances are viewed as ExternalTriggerOccurredEventInstance.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

import java.util.Set;

@SuppressWarnings({"unchecked"})
public abstract class AbstractExternalRTrigger extends AbstractRTrigger {

  protected AbstractExternalRTrigger(AbstractPortInstance portInstance, ITrigger trigger) {
    // The name is the trigger's short name, and the owner is the port's parent instance.
    super(trigger.getShortName(), portInstance.getParent());
    m_portInstance = portInstance;
  }

  private final AbstractPortInstance m_portInstance;

  public AbstractPortInstance getPortInstance() {
    return m_portInstance;
  }

  @Override
  public String getQualifiedName() {
    // For example, a port with unique identifier "Swc_P" and trigger name "T" give "Swc_P_T".
    return getPortInstance().getUniqueIdentifier() + "_"+ getName();
  }

  @Override
  protected void setConnectedReleasedTrigger(AbstractPTrigger connectedReleasedTrigger) {
    // The type assertion is what allows getConnectedReleasedTrigger to cast without checking.
    Assert.assertType("connectedReleasedTrigger", connectedReleasedTrigger, AbstractExternalPTrigger.class);
    super.setConnectedReleasedTrigger(connectedReleasedTrigger);
  }

  @Override
  public AbstractExternalPTrigger getConnectedReleasedTrigger() {
    return (AbstractExternalPTrigger) super.getConnectedReleasedTrigger();
  }

  @Override
  public Set<ExternalTriggerOccurredEventInstance> getTriggerOccurredEventInstances() {
    return (Set<ExternalTriggerOccurredEventInstance>) super.getTriggerOccurredEventInstances();
  }
}
