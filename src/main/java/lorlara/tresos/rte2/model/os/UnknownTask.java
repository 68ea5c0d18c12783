package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Dummy task object, used in place of the mapped tasks of an executable that has none.
 */
public class UnknownTask extends OsTask {

	public UnknownTask(Partition parent) {
		// The name embeds the partition's string form, so unknown tasks of different partitions
		// get different names.
		super(parent, "<UnknownTask" + parent + ">");
	}

	/**
	 * @throws IllegalStateException
	 *             always
	 */
	@Override
	public boolean isAutostart() {
		throw new IllegalStateException();
	}

	/**
	 * @throws IllegalStateException
	 *             always
	 */
	@Override
	public boolean isBackgroundTask() {
		throw new IllegalStateException();
	}

	/**
	 * @throws IllegalStateException
	 *             always
	 */
	@Override
	public long getOffset() {
		throw new IllegalStateException();
	}

	/**
	 * @throws IllegalStateException
	 *             always
	 */
	@Override
	public long getPeriod() {
		throw new IllegalStateException();
	}

	/**
	 * @throws IllegalStateException
	 *             always
	 */
	@Override
	public boolean isSchMTask() {
		throw new IllegalStateException();
	}

	/**
	 * @throws IllegalStateException
	 *             always
	 */
	@Override
	public long getPriority() {
		// Callers must test for UnknownTask before reading priorities, as TaskPriorities.evaluate
		// does.
		throw new IllegalStateException();
	}

	/**
	 * @throws IllegalStateException
	 *             always
	 */
	@Override
	public lorlara.tresos.rte2.model.os.OsTask.TaskSchedule getTaskSchedule() {
		throw new IllegalStateException();
	}

	/**
	 * Always returns {@code true}.
	 */
	@Override
	public boolean isUnknownTask() {
		return true;
	}
}
