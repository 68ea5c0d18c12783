package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;

import eb.tresos.swcutils.helpers.GeneralHelpers;

/**
 * <pre>
 * task configuration information for the generated com tasks
 * </pre>
 */
public class ComTaskConfigContainer
{

	/** the default length of buffered signal transfers */
	public static final long DEFAULT_SEND_QUEUE_LENGTH = 1;

	/** how big is the queue for signal transfers? */
	public final long sendSignalQueueLength;

	/** how big is the queue for signal group transfers? */
	public final long sendSignalGroupQueueLength;

	/** the os task that is related to this configuration */
	public final DCtxt osTask;

	/**the os application that owns the os task */
	public final DCtxt osApplication;

	/**
	 * @param sendSignalQueueLength how big is the queue for signal transfers
	 * @param sendSignalGroupQueueLength how big is the queue for signal group transfers
	 * @param osTask the os task that is related to this configuration
	 * @param osApplication the os application that owns the os task
	 */
	public ComTaskConfigContainer(long sendSignalQueueLength, long sendSignalGroupQueueLength,
		DCtxt osTask, DCtxt osApplication)
	{
		this.sendSignalQueueLength = sendSignalQueueLength;
		this.sendSignalGroupQueueLength = sendSignalGroupQueueLength;
		this.osTask = osTask;
		this.osApplication = osApplication;
	}

	@Override
	public String toString()
	{
		// Throws if osTask is null, although equals and hashCode accept a null osTask.
		return osTask.getName() + "|" + sendSignalQueueLength + "|" + sendSignalGroupQueueLength;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((osApplication == null) ? 0 : osApplication.hashCode());
		result = prime * result + ((osTask == null) ? 0 : osTask.hashCode());
		// Folds the 64-bit length into an int by XOR-ing its high and low halves, e.g. a length of
		// 1 contributes 1.
		result =
			prime * result + (int)(sendSignalGroupQueueLength ^ (sendSignalGroupQueueLength >>> 32));
		result = prime * result + (int)(sendSignalQueueLength ^ (sendSignalQueueLength >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance is never equal to a base instance.
		if (getClass() != obj.getClass())
			return false;
		ComTaskConfigContainer other = (ComTaskConfigContainer)obj;

		return (GeneralHelpers.nullSafeEquals(osApplication, other.osApplication) &&
			GeneralHelpers.nullSafeEquals(osTask, other.osTask) &&
			(sendSignalGroupQueueLength == other.sendSignalGroupQueueLength) &&
			(sendSignalQueueLength == other.sendSignalQueueLength));
	}
}
