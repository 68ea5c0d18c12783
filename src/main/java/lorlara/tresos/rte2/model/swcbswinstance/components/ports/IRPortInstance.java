/*
 * Narrows the general port-instance contract to R ports. Callers then get mode declaration groups,
 * triggers, operations and parameter data as R-typed elements without casting.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractRTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;

import java.util.Collection;

public interface IRPortInstance extends
			IPortInstance
{
	/**
	 * The bounded wildcard lets an implementer return a collection of any subtype of the R mode
	 * group instance.
	 */
	@Override
	public Collection<? extends AbstractRModeDeclarationGroupInstance> getModeDeclarationGroupInstances();

	@Override
	public Collection<? extends AbstractRTrigger> getTriggerInstances();

	public Collection<? extends AbstractROperationInstance<?, ?, ?>> getOperationInstances();

	public Collection<RParameterDataInstance> getParameterDataInstances();

}
