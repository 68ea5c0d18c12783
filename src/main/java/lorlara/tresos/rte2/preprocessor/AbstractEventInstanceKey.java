/*
 * Defines a lookup key for event instances, where equality depends on the concrete class,
 * partition identity, used OS event name and a generated identifier string. The identifier joins
 * the task name, an optional BSW marker, the mode dependency ids, an executable path, and text
 * that subclasses add through appendToUniqueIdentfier. hashCode and equals are final, so
 * subclasses change what counts as equal only through the identifier and areEventTypesIgnored.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Set;

/**
 * The key of a event instance
 *
 */
public abstract class AbstractEventInstanceKey {

	private final String m_taskName;
	private final EventType m_eventType;
	private final Set<AbstractModeDisablingDependency> m_modeDependencies;
	private final AbstractExecutableInstance m_executable;
	private final String m_uniqueExecutablePath;
	private final Partition m_partition;
	private final String m_usedOsEventName;
	
	/**
	 * This suffix is part of hashCode, so it must only be extended while a subclass constructor
	 * runs, before the key is used in a hash-based collection.
	 */
	private final StringBuilder uniqueIdentifierStrToAppend = new StringBuilder();

	public AbstractEventInstanceKey(final String taskName, final EventType eventType,
			final Set<AbstractModeDisablingDependency> modeDependencies, final AbstractExecutableInstance executable,
			final Partition partition, final String usedOsEventName) {
		
		// The executable and the used OS event name are not checked and may be null.
		Assert.assertNotNull("taskName", taskName);
		Assert.assertNotNull("eventType", eventType);
		Assert.assertNotNull("modeDependencies", modeDependencies);
		Assert.assertNotNull("partition", partition);

		m_partition = partition;
		m_taskName = taskName;
		m_eventType = eventType;
		m_modeDependencies = modeDependencies;
		m_executable = executable;
		// The path is empty when there is no executable or its minimum start interval is 0 or
		// less, so the executable only separates keys when it has a positive minimum start
		// interval.
		m_uniqueExecutablePath =  executable != null && executable.getMinimumStartInterval() > 0 
										? DataModelAccess.getASPath(executable.getExecutableEntity())
										:"";
		m_usedOsEventName = usedOsEventName;
	}

	/**
	 * Whether the event type is left out of the unique identifier.
	 */
	protected boolean areEventTypesIgnored() {
		return false;
	}

	public String getTaskName() {
		return m_taskName;
	}

	public Partition getPartition() {
		return m_partition;
	}

	public AbstractExecutableInstance getExecutable() {
		return m_executable;
	}

	public EventType getEventType() {
		return m_eventType;
	}

	public String getUsedOsEventName() {
		return m_usedOsEventName;
	}

	/**
	 * Class, partition, used OS event name and unique identifier are taken into
	 * account to calculate the hash code
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getClass().hashCode();
		result = prime * result + m_partition.hashCode();
		if (m_usedOsEventName != null) {
			result = prime * result + m_usedOsEventName.hashCode();
		}
		result = prime * result + getUniqueIdentfier().hashCode();
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AbstractEventInstanceKey other = (AbstractEventInstanceKey) obj;

		// Partitions are compared by reference, not with equals.
		if (m_partition != other.m_partition) {
			return false;
		}
		if (!GeneralHelpers.nullSafeEquals(m_usedOsEventName, other.m_usedOsEventName)) {
			return false;
		}

		if (!getUniqueIdentfier().equals(other.getUniqueIdentfier())) {
			return false;
		}

		return true;
	}

	public String getUniqueIdentfier() {
		// The identifier is rebuilt on each call. For task "T1" of type BSW with dependencies
		// whose ids are 3 and 7, no executable path and no suffix, the result is "T1-BSW_3_7".
		// Dependency ids are appended in the set's iteration order.
		StringBuilder identifier = new StringBuilder(m_taskName);
		if (EventType.BSW.equals(m_eventType)
				&& !areEventTypesIgnored()) {
			identifier.append("-BSW");
		}
		for (AbstractModeDisablingDependency dependecy : m_modeDependencies) {
			identifier.append("_").append(dependecy.getId());
		}

		if (m_uniqueExecutablePath.length() > 0) {
			identifier.append("_").append(m_uniqueExecutablePath);
		}
		
		identifier.append(uniqueIdentifierStrToAppend);
		
		return identifier.toString();
	}

	protected void appendToUniqueIdentfier(String str) {
		this.uniqueIdentifierStrToAppend.append(str);
	}
}
