/*
 * Queue type whose elements are client request data, named after the shortened name plus "_Type".
 * The constructor registers it with the given partition, so each construction adds one entry
 * there.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

public class ServerInvocationQueueDataType extends AbstractQueueType {
    /**
     * Kept so callers get the concrete element type.
     */
    private final ClientRequestDataType m_clientRequestDataType;
    
    public ServerInvocationQueueDataType(ShortenedName name, Partition partition, int queueLength, ClientRequestDataType crdt) {
        super(name.getShortenedName() + "_Type", queueLength, crdt);
        m_clientRequestDataType = crdt;
        
        partition.addServerInvocationQueueType(this);
    }
    
    public ClientRequestDataType getClientRequestDataType() {
        return m_clientRequestDataType;
    }

}
