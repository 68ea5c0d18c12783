/*
 * Models one partition's transformer hard error queue as a C variable; the constructor registers
 * the instance with that partition.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.EnumSet;

public class TransformerHardErrorQueueInstance extends AbstractQueueInstance
{
    public TransformerHardErrorQueueInstance(Partition partition, TransformerHardErrorQueueDataType dataType, ShortenedName hardErrorQueueName, EnumSet<CVariable.Options> usageOptions, CScope parent)
    {
        super(dataType, hardErrorQueueName.getShortenedName(), null, usageOptions, parent);
        // The variable itself uses the shortened name, while the full original name is kept as its
        // comment.
        setComment(hardErrorQueueName.getOriginalName());
        partition.addTransformerHardErrorQueue(this);
    }

    @Override
    public TransformerHardErrorQueueDataType getDataType()
    {
        // The cast holds for instances built by this constructor, which passes a
        // TransformerHardErrorQueueDataType to the superclass.
        return (TransformerHardErrorQueueDataType) super.getDataType();
    }
}
