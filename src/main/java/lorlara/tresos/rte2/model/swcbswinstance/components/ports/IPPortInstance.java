/*
 * Narrows the general port contract to provide ports. Mode groups and triggers must be
 * provide-side types, as BswPPortInstance returns them.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger;

import java.util.Collection;

public interface IPPortInstance
        extends IPortInstance {

    @Override
    public Collection<? extends AbstractPModeDeclarationGroupInstance> getModeDeclarationGroupInstances();

    @Override
    public Collection<? extends AbstractPTrigger> getTriggerInstances();
}
