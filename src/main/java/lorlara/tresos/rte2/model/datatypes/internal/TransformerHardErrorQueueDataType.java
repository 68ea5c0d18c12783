/*
 * Queue type for transformer errors, named after the shortened name plus "_Type", that registers
 * itself with the given partition when constructed.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

public class TransformerHardErrorQueueDataType extends AbstractQueueType {

    public TransformerHardErrorQueueDataType(ShortenedName queueName, Partition partition, int queueLength) {
        // Element type is the single shared RteTransformerErrorType instance.
        super(queueName.getShortenedName() + "_Type", queueLength, RteTransformerErrorType.getInstance());
        
        partition.addTransformerHardErrorQueueType(this);
    }

}
