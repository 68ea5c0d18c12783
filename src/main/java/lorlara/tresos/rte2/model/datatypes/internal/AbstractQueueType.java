package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.EnumSet;

/**
 * Structure type holding head, tail and queue; the array is sized from the internal length, while
 * getConfiguredLength reports the configured one, which may be 0.
 */
public class AbstractQueueType extends StructureImplementationDataType
{
	private final long configuredLength;

	public AbstractQueueType(
			String queueName,
			long configuredLength,
			AbstractImplementationDataType queueDataType)
	{
		super(queueName);

		this.configuredLength = configuredLength;

		long internalLength = configuredLength;

		/* Enqueue and dequeue operations have to work also for queue length
		 * zero. To implement this all what the RTE has to do is to create an
		 * array in memory of size 1. Head and tail are initialized with '0'.
		 * For unsigned value the maximum must be greater than the length of
		 * the array. If the smallest possible unsigned data type is used this
		 * is fulfilled.
		 * 
		 * Internally we just use a queue length of at least 1 for an empty
		 * queue to create the correct types. But return always configured length
		 * to the outside.
		 */

		if (internalLength == 0)
		{
			// Length 0 becomes 1 so the array and head/tail type can still be built; e.g.
			// configured 0 gives a one-slot array and a type covering 2.
			internalLength += 1;
		}

		// Head and tail share one type so they compare and wrap consistently.
		PrimitiveImplementationDataType headTailType = getHeadTailType(internalLength);

		addElement("head", headTailType,
			EnumSet.of(CVariable.Options.VOLATILE));
		addElement("tail", headTailType,
			EnumSet.of(CVariable.Options.VOLATILE));

		/* Create an array to hold the queue, but use the internal length.
		 * Internal length is 1 for length 0, because we leave the length one
		 * empty all the time in that case.
		 */
		ArrayImplementationDataType queueArrayType =
			new ArrayImplementationDataType(queueDataType, internalLength);

		// Added after head and tail, fixing the element order of the generated structure.
		addElement("queue", queueArrayType);
	}

	/**
	 * Get the configured length of the queue.
	 */
	public long getConfiguredLength()
	{
		return configuredLength;
	}

	/**
	 * Returns the maximum value that is used in the head and tail pointer.
	 * This number has to be at least a factor of 2 larger than the length
	 * of the queue. This is to be able to distinguish between a full and an
	 * empty queue.
	 */
	public static long getHeadTailMaxValue(long queueLength)
	{
		// No overflow check; e.g. length 5 gives 10, so head and tail run 0..10 and "full" differs
		// from "empty".
		return queueLength * 2;
	}

	/**
	 * Returns a suitable unsigned integer type for the head and tail pointer.
	 */
	public static PrimitiveImplementationDataType getHeadTailType(long queueLength)
	{
		long maxValue = getHeadTailMaxValue(queueLength);
		// Picks the smallest unsigned type able to hold maxValue.
		return ModelHelpers.getSuitableUnsignedIntegerType(maxValue, true);
	}

}
