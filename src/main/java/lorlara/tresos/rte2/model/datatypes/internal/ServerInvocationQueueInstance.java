/*
 * Server invocation queue variable, named with the shortened name and commented with the original
 * one. Its constructor registers it with the given partition, and getDataType narrows the type to
 * ServerInvocationQueueDataType.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.EnumSet;

public class ServerInvocationQueueInstance extends AbstractQueueInstance {
    
    public ServerInvocationQueueInstance(Partition partition, ServerInvocationQueueDataType type, ShortenedName queueName, EnumSet<CVariable.Options> options, CScope scope) {
        super(type, queueName.getShortenedName(), null, options, scope);
        
        this.setComment(queueName.getOriginalName());
        // Registration happens in the constructor, so each new instance is added to the partition
        // once.
        partition.addServerInvocationQueue(this);
    }
    
    @Override
    public ServerInvocationQueueDataType getDataType() {
        // The cast holds because the constructor only accepts a ServerInvocationQueueDataType.
        return (ServerInvocationQueueDataType) super.getDataType();
    }
}
