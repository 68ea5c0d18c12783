package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractTriggerInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;

import java.util.Collection;

/**
 * Sets the common view of a port instance: its mode groups, triggers and data elements, the
 * software component or BSW instance that owns it, and its name and unique identifier.
 */
public interface IPortInstance {

    public Collection<? extends AbstractModeDeclarationGroupInstance> getModeDeclarationGroupInstances();

    public Collection<? extends AbstractTriggerInstance> getTriggerInstances();

    public Collection<? extends AbstractVariableDataInstance<?>> getVariableDataInstances();

    public AbstractSwcBswInstance getParent();

    public String getName();

    public String getUniqueIdentifier();
}
