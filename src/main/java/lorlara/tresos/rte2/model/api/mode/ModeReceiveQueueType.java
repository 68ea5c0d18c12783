package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.AbstractQueueType;

/**
 * The basic type for a mode receive queue.
 */
public class ModeReceiveQueueType extends AbstractQueueType {

	/**
	 * Constructs a new Type for a mode receive queue.
	 * @param queueLength number of elements
	 * @param modeReceiveQueueName  name of the MRQ
	 * @param datatype implementationDatatype that is stored in the queue at run-time
	 */
	public ModeReceiveQueueType(long queueLength, String modeReceiveQueueName, PrimitiveImplementationDataType datatype) {
		// The type name is the queue name with "_Type" appended, e.g. "Mrq1" gives "Mrq1_Type".
		super(modeReceiveQueueName + "_Type", queueLength, datatype);
	}

}
