/*
 * Event that a synchronous client waits on for its server to finish, named with prefix "SSFE" and
 * the client's unique identifier. The constructor also registers this instance on the client.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.model.api.clientserver.SynchronousClient;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class SynchronousServerFinishedEventInstance extends AbstractNonTimingEventInstance
{

    private final SynchronousClient m_client;

    public SynchronousServerFinishedEventInstance(
        Partition destPartition,
        EventType eventType,
        EventActionType action,
        SynchronousClient client)
    {
        super(destPartition, eventType, "SSFE", client.getUniqueIdentifier(), action);
        m_client = client;
        // Runs after m_client is set, so the client's back-link points to an instance whose client
        // is already known.
        client.setSyncServerFinishedEventInstance(this);
    }

    public SynchronousClient getClient()
    {
        return m_client;
    }

}
