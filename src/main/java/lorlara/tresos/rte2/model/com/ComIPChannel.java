/*
 * Builds and describes the channel that carries inter-partition sends through the COM stack. The
 * static factories derive a name from the source and destination partitions, then either reuse the
 * channel already registered under that name in the IntermediateModel or create and register a new
 * one. Each call then merges the given VariableDataIPChannels' sources into it, grows its queue
 * length and picks its implementation data type again. The overridden queries filter those merged
 * sources, and the destination partitions' COM tasks, by core to report producers and consumers.
 */
package lorlara.tresos.rte2.model.com;

import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Represents an intermediate channel for inter-partition signal
 * communication between source and destination partitions via the COM
 * communication stack. All {@link VariableDataIPChannel}s sent from the same
 * source to the same destination partition are merged into one channel by
 * its name.
 */
public class ComIPChannel extends AbstractSingleIpChannel {

    /**
     * Chosen in create from the total count of merged source elements and chosen again on each
     * later merge into the same channel.
     */
    private PrimitiveImplementationDataType   m_implDataType;

    /**
     * Sources merged from all contributing VariableDataIPChannels; the LinkedHashSets drop a
     * source seen twice across merges and keep first-insertion order, which the producer queries
     * iterate.
     */
    private Set<PVariableDataInstance>        m_srcProvideVariableDataInstances   = new LinkedHashSet<>();
    private Set<ROperationInstance>           m_srcROIs                           = new LinkedHashSet<>();
    private Set<POperationInstance>           m_srcPOIs                           = new LinkedHashSet<>();

    private ComIPChannel(String name) {
        setName(name);
        setQueued(true); // always queued
    }

    /**
     * Passes a different name prefix to the queue strategy than createForSigGrp, so signal and
     * signal-group sends are named apart for the same partition pair.
     */
    public static ComIPChannel createForSig( //
            Partition srcPartition, //
            Collection<VariableDataIPChannel> ipChannels, //
            Partition destComPartition) {
        return create(createNameForSig(srcPartition, destComPartition), srcPartition, destComPartition, ipChannels);
    }

    public static ComIPChannel createForSigGrp( //
            Partition srcPartition, //
            Collection<VariableDataIPChannel> ipChannels, //
            Partition destComPartition) {
        return create(createNameForSigGrp(srcPartition, destComPartition), srcPartition, destComPartition, ipChannels);
    }

    private static ComIPChannel create( //
            String name, //
            Partition srcPartition, //
            Partition destPartition, //
            Collection<VariableDataIPChannel> ipChannels) {
        IntermediateModel iModel = IntermediateModel.getInstance();
        // A channel registered earlier under the same name is reused; the cast assumes any channel
        // under that name is a ComIPChannel.
        ComIPChannel channel = (ComIPChannel) iModel.getIpChannels().get(name);
        if (channel == null) {
            channel = new ComIPChannel(name);
            // The destination partition is set only when the channel is first created; later calls
            // with the same name add only their source partition.
            channel.addDestPartition(destPartition);
            iModel.addOrGetIpChannel(channel);
        }
        channel.addSrcPartition(srcPartition);
        int queuedIPChannels = 0;
        int unqueuedIPChannels = 0;
        for (VariableDataIPChannel vdIpChannel : ipChannels) {
            if (vdIpChannel.isQueued()) {
                ++queuedIPChannels;
            }
            else {
                ++unqueuedIPChannels;
            }
            for (AbstractPVariableDataInstance<?> srcPVariableDataInstance : vdIpChannel.getSrcPVariableDataInstances()) {
                // The cast requires every source of a contributing channel to be a
                // PVariableDataInstance, otherwise it throws ClassCastException.
                channel.m_srcProvideVariableDataInstances.add((PVariableDataInstance)srcPVariableDataInstance);
            }
            for (ROperationInstance srcROI : vdIpChannel.getSrcROIs()) {
                channel.m_srcROIs.add(srcROI);
            }
            for (POperationInstance srcPOI : vdIpChannel.getSrcPOIs()) {
                channel.m_srcPOIs.add(srcPOI);
            }
            // Back-link so the contributing channel knows the COM channel it feeds.
            vdIpChannel.addComIPChannel(channel);
        }
        // setting queue length by summing up all queue lengths from
        // configured channels properly handling queued channels
        long configuredQueueLength = ipChannels.iterator().next().getQueueLength();
        // Each queued channel adds the configured length and each unqueued one adds a single slot,
        // on top of earlier merges; e.g. existing length 3, two queued channels with length 4 and
        // one unqueued give 3 + 8 + 1 = 12.
        long queueLen = channel.getQueueLength() +
                queuedIPChannels * configuredQueueLength +
                unqueuedIPChannels;
        channel.setQueueLength(queueLen);
        // determine implementation data type
        int pvdiCount = channel.m_srcProvideVariableDataInstances.size();
        int sroiCount = channel.m_srcROIs.size();
        int spoiCount = channel.m_srcPOIs.size();
        // Sized from the total number of distinct sources across all three sets, so the count it
        // is based on grows with every merge.
        channel.m_implDataType = ModelHelpers.getSuitableUnsignedIntegerType(pvdiCount + sroiCount + spoiCount,
                false);
        return channel;
    }

    public Set<PVariableDataInstance> getSrcProvideVariableDataInstances() {
        return Collections.unmodifiableSet(m_srcProvideVariableDataInstances);
    }

    public Set<ROperationInstance> getSrcROIs() {
        return Collections.unmodifiableSet(m_srcROIs);
    }

    public Set<POperationInstance> getSrcPOIs() {
        return Collections.unmodifiableSet(m_srcPOIs);
    }

    @Override
    public Collection<RunnableInstance> getConsumerExecutables(long coreId) {
        return Collections.emptySet(); // no runnables
    }

    @Override
    protected Set<OsTask> getConsumerDirectTasks(long coreId) {
        // Consumers are the COM tasks of destination partitions on the requested core; partitions
        // without a COM task contribute nothing.
        return getDestPartitions() //
                .stream() //
                .filter(p -> p.getCoreId() == coreId && p.getComTask() != null) //
                .map(p -> p.getComTask()) //
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public Collection<AbstractExecutableInstance> getProducerExecutables(long coreId) {
        // Gathers send/write executables of provided data elements and producer executables of
        // required operations whose owning partition sits on coreId; the set removes duplicates.
        Set<AbstractExecutableInstance> producerExecutables = new LinkedHashSet<>();

        for (PVariableDataInstance connectedDataElement : getSrcProvideVariableDataInstances()) {
            if ((connectedDataElement.getPortInstance().getParent().getPartition().getCoreId() == coreId)) {
                producerExecutables.addAll(connectedDataElement.getSendWriteExecutables());
            }
        }
        for (ROperationInstance roi : getSrcROIs()) {
            if (coreId == roi.getPortInstance().getParent().getPartition().getCoreId()) {
                producerExecutables.addAll(roi.getProducerExecutables());
            }
        }
        return producerExecutables;
    }

    @Override
    protected Set<OsTask> getProducerDirectTasks(long coreId) {
        // Tasks come from the implicit write APIs of provided data elements and from producer
        // executables of provided operations, again only for partitions on coreId.
        Set<OsTask> result = new LinkedHashSet<>();
        for (PVariableDataInstance pvdi : getSrcProvideVariableDataInstances()) {
            if (pvdi.getPortInstance().getParent().getPartition().getCoreId() == coreId) {
                for (IWriteAPIFunction iWrite : pvdi.getIWriteAPIs()) {
                    result.addAll(TaskPreemptionInfo.collectMappedTasks(iWrite.getExecutables(), true));
                }
            }
        }
        for (POperationInstance poi : getSrcPOIs()) {
            if (poi.getPortInstance().getParent().getPartition().getCoreId() == coreId) {
                result.addAll(TaskPreemptionInfo.collectMappedTasks(poi.getProducerExecutables(), true));
            }
        }
        return result;
    }

    @Override
    protected Set<Partition> getProducerExternalPartitions(long coreId) {
        return Collections.emptySet(); // no external partitions
    }

    @Override
    public PrimitiveImplementationDataType getImplementationDataType() {
        return m_implDataType;
    }

    private static String createNameForSig(Partition srcPartition, Partition destComPartition) {
        // The name comes from the configured send-signal queue strategy, so which
        // source/destination pairs share a channel depends on how it combines the two partitions.
        return IntermediateModel.getInstance().getEcucAccessor().rte.getSendSignalQueueStrategy()
                .createName("Rte_ComSendSignals", srcPartition, destComPartition);
    }

    private static String createNameForSigGrp(Partition srcPartition, Partition destComPartition) {
        return IntermediateModel.getInstance().getEcucAccessor().rte.getSendSignalQueueStrategy()
                .createName("Rte_ComSendSignalGroups", srcPartition, destComPartition);
    }

    @Override
    public boolean isReadWrittenDuringStart() {
        return false;
    }
}
