package lorlara.tresos.rte2.model.os;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Internal container for tasks and priorities used during task compatibility checks.
 *
 */
@XmlAccessorType(XmlAccessType.NONE)
public class TaskPreemptionInfo {

	/**
	 * Sentinels are inverted so the first real value always wins a min or max: the minimum starts
	 * at Integer.MAX_VALUE and the maxima start at Integer.MIN_VALUE.
	 */
	private static final int MIN_UNDEFINED = Integer.MAX_VALUE;
	private static final int MAX_UNDEFINED = Integer.MIN_VALUE;

	/**
	 * Shared empty instance that union recognises by identity and returns the other operand for;
	 * no tasks, no partitions, no priorities recorded.
	 */
	public static final TaskPreemptionInfo EMPTY = new TaskPreemptionInfo(Collections.emptySet(), Collections.emptySet(),
		MIN_UNDEFINED, MAX_UNDEFINED, MAX_UNDEFINED, false);

	/**
	 * Lowest runtime priority among FULL-scheduled tasks, raised per executable by the highest OS
	 * resource runtime priority of its exclusive areas.
	 */
	private final long m_minRuntimePriorityP;
	private final long m_maxPriorityP;
	private final long m_maxPriorityN;
	@XmlElementWrapper(name = "tasks")
	@XmlElement(name = "taskRef")
	@XmlIDREF
	protected final Set<OsTask> m_tasks;
	private final Set<Partition> m_partitions;
	/**
	 * Derived lazily from m_partitions by getCoreIds and cached; m_partitions is never changed
	 * after construction, so the cache stays valid.
	 */
	private Set<Long> m_coreIds;
	private final boolean m_hasUnknownTaskContext;

	public static TaskPreemptionInfo ofExecutables(Collection<? extends AbstractExecutableInstance> executables) {
		return ofExecutablesAndAccessingAndUnknownTasks(executables, Collections.emptyList(), Collections.emptyList());
	}

	public static TaskPreemptionInfo ofExecutablesAndAccessingTasks(Collection<? extends AbstractExecutableInstance> executables,
		Collection<OsTask> accessingTasks) {
		return ofExecutablesAndAccessingAndUnknownTasks(executables, accessingTasks, Collections.emptyList());
	}

	public static TaskPreemptionInfo ofExecutablesAndUnknownTasks(Collection<? extends AbstractExecutableInstance> executables,
		Collection<Partition> unkownTaskContextPartitions) {
		return ofExecutablesAndAccessingAndUnknownTasks(executables, Collections.emptyList(), unkownTaskContextPartitions);
	}
	
	public static TaskPreemptionInfo ofExecutablesAndAccessingAndUnknownTasks(Collection<? extends AbstractExecutableInstance> executables,
			Collection<OsTask> accessingTasks, Collection<Partition> unkownTaskContextPartitions) {
		Assert.assertNotNull("executables", executables);
		Assert.assertNotNull("accessingTasks", accessingTasks);
		Assert.assertNotNull("unkownTaskContextPartitions", unkownTaskContextPartitions);

		boolean hasUnknownTaskContext = false;

		LinkedHashSet<OsTask> tasks = new LinkedHashSet<>();
		LinkedHashSet<Partition> partitions = new LinkedHashSet<>();

		TaskPriorities tp = new TaskPriorities();

		for (AbstractExecutableInstance exec : executables) {
			// Starts undefined so that without an OS resource, Math.max in evaluate leaves the
			// task's own runtime priority unchanged.
			long osResRuntimePrio = MAX_UNDEFINED;
			for (ExclusiveArea ea : exec.getRunsInExclusiveAreas()) {
				OsResource osResource = ea.getOsResource();
				if (osResource != null) {
					osResRuntimePrio = Math.max(osResource.getRuntimePriority(), osResRuntimePrio);
				}
			}

			// Executables without mapped tasks yield an UnknownTask, which flags an unknown
			// context but still contributes its partition.
			hasUnknownTaskContext |= tp.evaluate(collectMappedTasks(Collections.singleton(exec), true), osResRuntimePrio, tasks, partitions);
		}

		// Accessing tasks get no resource override, so their own runtime priority is used.
		hasUnknownTaskContext |= tp.evaluate(accessingTasks, MAX_UNDEFINED, tasks, partitions);

		// Each listed partition forces an unknown task context even when the collection holds only
		// one entry.
		for (Partition partition : unkownTaskContextPartitions) {
			hasUnknownTaskContext = true;
			partitions.add(partition);
		}

		return new TaskPreemptionInfo(tasks, partitions, tp.minRuntimePriorityP, tp.maxPriorityP, tp.maxPriorityN, hasUnknownTaskContext);
	}

	public static TaskPreemptionInfo ofMappedTasks(Collection<? extends AbstractExecutableInstance> executables) {
		return new TaskPreemptionInfo(collectMappedTasks(executables, true));
	}

	public static Set<OsTask> collectMappedTasks(Iterable<? extends AbstractExecutableInstance> executables, boolean addUnknownTasks) {
		Set<OsTask> mappedTasks = new LinkedHashSet<>();
		for (AbstractExecutableInstance executable : executables) {
			Set<OsTask> executableTasks = executable.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.All);
			// With addUnknownTasks false, an executable without tasks adds nothing at all.
			if (addUnknownTasks && executableTasks.isEmpty()) {
				mappedTasks.add(new UnknownTask(executable.getParent().getPartition()));
			} else {
				mappedTasks.addAll(executableTasks);
			}
		}
		return mappedTasks;
	}

	/**
	 * Create a task preemption info with explicit tasks.
	 *
	 * @param tasks
	 *            the tasks
	 */
	@SuppressWarnings("boxing")
	public TaskPreemptionInfo(Collection<OsTask> tasks) {
		Assert.assertNotNull("tasks", tasks);
		// Load factor 1.0 with capacity equal to the input size avoids rehashing when every task
		// is kept.
		m_tasks = new LinkedHashSet<>(tasks.size(), 1.0f);
		m_partitions = new LinkedHashSet<>();

		TaskPriorities tp = new TaskPriorities();

		// UnknownTask entries are not added to m_tasks, but their partitions are, so the core set
		// can still include them.
		m_hasUnknownTaskContext = tp.evaluate(tasks, MAX_UNDEFINED, m_tasks, m_partitions);

		m_minRuntimePriorityP = tp.minRuntimePriorityP;
		m_maxPriorityP = tp.maxPriorityP;
		m_maxPriorityN = tp.maxPriorityN;
	}

	private TaskPreemptionInfo(Set<OsTask> tasks, Set<Partition> partitions, long minRuntimePriorityP, 
			long maxPriorityP, long maxPriorityN, boolean hasUnknownTaskContext) {
		m_tasks = tasks;
		m_partitions = partitions;

		m_minRuntimePriorityP = minRuntimePriorityP;
		m_maxPriorityP = maxPriorityP;
		m_maxPriorityN = maxPriorityN;
		m_hasUnknownTaskContext = hasUnknownTaskContext;
	}

	private long getMaxPriority() {
		return Math.max(m_maxPriorityP, m_maxPriorityN);
	}

	private boolean areAllNonPreemptive() {
		return !hasPreemptiveTasks() && hasNonPreemptiveTasks();
	}
	
	private boolean hasPreemptiveTasks() {
		// Any FULL-scheduled task raises m_maxPriorityP above the sentinel, so inequality means at
		// least one preemptive task.
		return m_maxPriorityP != MAX_UNDEFINED;
	}

	private boolean hasNonPreemptiveTasks() {
		return m_maxPriorityN != MAX_UNDEFINED;
	}

	/**
	 * Returns {@code true} if this container holds at least one {@link UnknownTask}.
	 */
	public boolean hasUnknownTaskContext() {
		return m_hasUnknownTaskContext;
	}

	/**
	 * Returns {@code true} if all runnables from this container are cooperative, i.e. not interruptible.
	 */
	public boolean areAllNotInterruptible() {
		return getOptimizationReason() != null;
	}

	/**
	* Returns the optimization reason for this container.
	* 
	* @return null, if no optimization reason was found
	*/
	public OptimizationReason getOptimizationReason() {
		// An unknown context rules out every optimization, even with an empty task set.
		if (hasUnknownTaskContext()) {
			return null;
		}
		if (m_tasks.isEmpty()) {
			return OptimizationReason.NO_TASKS;
		}
		for (Set<OsTask> taskGroup : IntermediateModel.getInstance().getCooperativeTaskGroups()) {
			if (taskGroup.containsAll(m_tasks)) {
				return OptimizationReason.COOPERATIVE_TASKS;
			}
		}
		// Zero cores only occurs with no partitions, and m_tasks is non-empty here, so in practice
		// this means a single core.
		if (getCoreIds().size() <= 1) {
			if (areAllNonPreemptive()) {
				return OptimizationReason.NONPREEMPTIVE_TASKS_SAME_CORE;
			}
			// Nothing here can preempt the lowest effective runtime priority. Example: max
			// priority 5 and minimum runtime priority 7 gives 5 <= 7, so it qualifies. With no
			// preemptive tasks the minimum stays Integer.MAX_VALUE, so this always holds.
			if (getMaxPriority() <= m_minRuntimePriorityP) {
				return OptimizationReason.NONPREEMPTIVE_TASKS_SAME_CORE;
			}
		}
		return null;
	}

	public enum OptimizationReason {

		NO_TASKS("No tasks are mapped to the runnables"),
		COOPERATIVE_TASKS("Accessing tasks are cooperative tasks"),
		NONPREEMPTIVE_TASKS_SAME_CORE("Accessing tasks are non-preemptive and on the same core");

		private final String reasonDesc;

		OptimizationReason(String reasonDesc) {
			this.reasonDesc = reasonDesc;
		}

		@Override
		public String toString() {
			return reasonDesc;
		}
	}

	/**
	 * Returns {@code false} if either container has an unknown task context, otherwise {@code true} if one of the
	 * following conditions applies to this and the specified {@code other} container:
	 * <ul>
	 * <li>this or {@code other} is empty</li>
	 * <li>all tasks of both are in the same cooperative task group</li>
	 * <li>both are on the same single core and all tasks of this are non-preemptive</li>
	 * <li>both are on the same single core and no task of {@code other} has a priority above the minimal runtime priority of this</li>
	 * </ul>
	 */
	public boolean isNotInterruptibleBy(TaskPreemptionInfo other) {
		if (hasUnknownTaskContext() || other.hasUnknownTaskContext()) {
			return false;
		}

		if (m_tasks.isEmpty() || other.m_tasks.isEmpty()) {
			return true;
		}

		for (Set<OsTask> taskGroup : IntermediateModel.getInstance().getCooperativeTaskGroups()) {
			if (taskGroup.containsAll(m_tasks) && taskGroup.containsAll(other.m_tasks)) {
				return true;
			}
		}

		Set<Long> coreIds = getCoreIds();

		// Both sides must map to exactly the same single core; differing or multiple cores fall
		// through to false.
		if (coreIds.size() == 1 && coreIds.equals(other.getCoreIds())) {
			if (areAllNonPreemptive()) {
				return true;
			}
			if (other.getMaxPriority() <= m_minRuntimePriorityP)
				return true;
		}

		return false;
	}

	/**
	 * Checks if synchronous scheduling is possible between two components.
	 * <br>
	 * Who-calls-whom is determined by the order of the operands.
	 * <br>
	 * <br>
	 * Synchronous scheduling is possible if both of the following apply:
	 * <ul>
	 * <li>{@code caller} is interruptible by {@code callee}, and</li>
	 * <li>{@code callee} is not interruptible by {@code caller} (see {@link #isNotInterruptibleBy(TaskPreemptionInfo)})</li>
	 * </ul>
	 * 
	 * @param callee the component that is called
	 */
	public boolean isSynchronousSchedulingPossible(TaskPreemptionInfo callee) {
		// Order matters: this is the caller and callee is the callee; swapping them gives a
		// different result.
		return !this.isNotInterruptibleBy(callee) && callee.isNotInterruptibleBy(this);
	}

	/**
	 * Checks if sharing of a buffer is possible between two components.
	 * <br>
	 * <br>
	 * This method returns true if each side {@link #isNotInterruptibleBy(TaskPreemptionInfo)} the other side AND one of:
	 * <ul>
	 * <li>the inter-partition communication is SharedMemory</li>
	 * <li>the inter-partition communication is Mixed && all runnables/tasks are on the same core</li>
	 * <li>otherwise, all runnables/tasks are on the same partition</li>
	 * </ul>
	 * 
	 * @param other
	 *            the component that this one wants to share, i.e.: this is the writer
	 */
	public boolean isSharedBufferAccessPossible(TaskPreemptionInfo other) {
		// Both directions are checked because isNotInterruptibleBy is not symmetric.
		if (!isNotInterruptibleBy(other) || !other.isNotInterruptibleBy(this)) {
			return false;
		}

		RteEcuCAccessor.InterPartitionCommunication ipType = IntermediateModel.getInstance().getEcucAccessor().rte.getInterPartitionCommunication();

		if (RteEcuCAccessor.InterPartitionCommunication.SharedMemory == ipType) {
			return true;
		}

		if (RteEcuCAccessor.InterPartitionCommunication.Mixed == ipType) {
			// The union of both core sets must hold at most one core; two empty sets also pass.
			Set<Long> jointCores = new LinkedHashSet<>(getCoreIds());
			jointCores.addAll(other.getCoreIds());

			return jointCores.size() <= 1;
		}

		Set<Partition> jointPartitions = new LinkedHashSet<>(m_partitions);
		jointPartitions.addAll(other.m_partitions);

		return jointPartitions.size() <= 1;
	}

	/**
	 * Returns the IDs of all cores associated with this container.
	 */
	public Set<Long> getCoreIds() {
		if (m_coreIds == null) {
			m_coreIds = m_partitions.stream().map(p -> p.getCoreId()).collect(Collectors.toCollection(LinkedHashSet::new));
		}
		return Collections.unmodifiableSet(m_coreIds);
	}

	/**
	 * Returns all tasks held by this container.
	 */
	public Set<OsTask> getTasks() {
		return Collections.unmodifiableSet(m_tasks);
	}

	/**
	 * Returns the union of the specified task priority infos.
	 */
	public static TaskPreemptionInfo union(TaskPreemptionInfo a, TaskPreemptionInfo b) {
		if (a == EMPTY) {
			return b;
		}

		Set<OsTask> jointTasks = new LinkedHashSet<>(a.m_tasks);
		boolean addedTasks = jointTasks.addAll(b.m_tasks);

		Set<Partition> jointPartitions = new LinkedHashSet<>(a.m_partitions);
		boolean addedPartitions = jointPartitions.addAll(b.m_partitions);

		// Returns a unchanged when b adds no tasks or partitions and agrees on the runtime minimum
		// and the unknown flag; the max priorities then follow from the identical task sets.
		if (!addedTasks && !addedPartitions &&
			a.m_minRuntimePriorityP == b.m_minRuntimePriorityP &&
			a.hasUnknownTaskContext() == b.hasUnknownTaskContext()) {
			return a;
		}

		// Max and min of the sentinels keep undefined values undefined when both sides are
		// undefined.
		long maxPriorityN = Math.max(a.m_maxPriorityN, b.m_maxPriorityN);

		long maxPriorityP = Math.max(a.m_maxPriorityP, b.m_maxPriorityP);
		long minRuntimePriorityP = Math.min(a.m_minRuntimePriorityP, b.m_minRuntimePriorityP);

		boolean hasUnknownTaskContext = a.hasUnknownTaskContext() || b.hasUnknownTaskContext();

		return new TaskPreemptionInfo(jointTasks, jointPartitions, minRuntimePriorityP, maxPriorityP, maxPriorityN, hasUnknownTaskContext);
	}

	private static class TaskPriorities {
		public long minRuntimePriorityP;
		public long maxPriorityP;
		public long maxPriorityN;

		public TaskPriorities() {
			minRuntimePriorityP = MIN_UNDEFINED;
			maxPriorityP = MAX_UNDEFINED;
			maxPriorityN = MAX_UNDEFINED;
		}

		/**
		 * minRuntimePrioOverwrite raises each FULL task's runtime priority to at least that value
		 * before it enters the minimum. Example: runtime priority 3 with overwrite 6 contributes
		 * 6.
		 */
		public boolean evaluate(Collection<OsTask> tasks, long minRuntimePrioOverwrite, Set<OsTask> targetTasks, Set<Partition> targetPartitions) {
			boolean hasUnknownTaskContext = false;
			for (OsTask task : tasks) {
				// UnknownTask throws on getPriority and getTaskSchedule, so it must be filtered
				// before the priority lookups.
				if (task instanceof UnknownTask) {
					hasUnknownTaskContext = true;
				} else {
					targetTasks.add(task);

					long currentPriority = task.getPriority();

					if (OsTask.TaskSchedule.FULL.equals(task.getTaskSchedule())) {
						minRuntimePriorityP = Math.min(minRuntimePriorityP, Math.max(task.getRuntimePriority(), minRuntimePrioOverwrite));
						maxPriorityP = Math.max(currentPriority, maxPriorityP);
					} else {
						maxPriorityN = Math.max(currentPriority, maxPriorityN);
					}
				}

				// Runs for unknown tasks too, so their partitions are still recorded.
				targetPartitions.add(task.getPartition());
			}
			return hasUnknownTaskContext;
		}
	}
}
