/*
 * Represents one member of an IPChannelGroup, holding its own implementation data type and a
 * reference back to its parent. The constructor registers the member with the parent, and the
 * registration order sets its index in the group's arguments and Smc variables. Every producer and
 * consumer query returns an empty set, and the member reports no start-up access.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class IPGroupChannel extends AbstractSingleIpChannel {

    private final AbstractImplementationDataType m_implementationDataType;
    private final IPChannelGroup m_IPChannelGroup;

    /**
     * Creates a channel and registers it with its group.
     * 
     * @param parent the owning {@link IPChannelGroup}, must not be {@code null}
     * @param implDataType {@link AbstractImplementationDataType} must not be {@code null}
     */
    public IPGroupChannel(IPChannelGroup parent,AbstractImplementationDataType implDataType)
    {
        // Both parameters are checked before registration, so a rejected argument never leaves a
        // half-built member in the parent's set.
        Assert.assertNotNull("implDataType", implDataType);
        m_implementationDataType = implDataType;

        Assert.assertNotNull("IpChannelGroup", parent);
        m_IPChannelGroup = parent;
        // Registration comes last so that the parent only ever sees a fully initialised member. It
        // appends to the parent's insertion-ordered set.
        parent.addIPGroupChannel(this);

    }

    @Override
    public AbstractImplementationDataType getImplementationDataType() {
        return m_implementationDataType;
    }
    
    public IPChannelGroup getIPChannelGroup() {
        return m_IPChannelGroup;
    }

    @Override
    public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId) {
        return Collections.emptySet();
    }

    @Override
    protected Set<OsTask> getConsumerDirectTasks(long coreId) {
        return Collections.emptySet();
    }

    @Override
    public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId) {
        return Collections.emptySet();
    }

    @Override
    protected Set<OsTask> getProducerDirectTasks(long coreId) {
        return Collections.emptySet();
    }

    @Override
    protected Set<Partition> getProducerExternalPartitions(long coreId) {
        return Collections.emptySet();
    }

    @Override
    public boolean isReadWrittenDuringStart() {
        return false;
    }

}
