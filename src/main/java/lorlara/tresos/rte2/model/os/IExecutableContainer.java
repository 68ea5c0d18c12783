/*
 * A calling context that also exposes a set of event instances of any AbstractEventInstance
 * subtype.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;

import java.util.Set;

public interface IExecutableContainer extends ICallingContext
{
    Set<? extends AbstractEventInstance> getEventInstances();
}
