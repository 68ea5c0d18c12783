/*
 * Extends the event instance key so that timed events with different timing get different keys, by
 * appending the period and activation offset to the identifier. With period 10 and offset 5 the
 * suffix is "_10_5", with offset 0 it is "_10", and with a period of 0 nothing is appended
 * whatever the offset.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Set;

public abstract class AbstractTimeableEventInstanceKey extends AbstractEventInstanceKey {
	/**
	 * The constructor
	 * 
	 * @param taskName
	 * @param eventType
	 * @param modeDependencies
	 * @param executable
	 * @param partition
	 * @param usedOsEventName
	 * @param period
	 * @param activationOffset
	 */
	public AbstractTimeableEventInstanceKey(final String taskName, final EventType eventType,
			final Set<AbstractModeDisablingDependency> modeDependencies, final AbstractExecutableInstance executable,
			final Partition partition, final String usedOsEventName, final long period, final long activationOffset) {
		super(taskName, eventType, modeDependencies, executable, partition, usedOsEventName);
		// The offset is only looked at when the period is positive, so a non-periodic key ignores
		// its offset.
		if (period > 0) {
			appendToUniqueIdentfier("_" + period);
			if (activationOffset > 0) {
				appendToUniqueIdentfier("_" + activationOffset);
			}
		}
	}
}
