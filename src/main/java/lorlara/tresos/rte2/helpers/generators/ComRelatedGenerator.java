/*
 * Collects the C handle-ID defines for COM, LdCom and IP channels that one partition needs.
 * `getComIDDefines` walks the ECUC signal, signal-group, IP-channel and LdCom PDU infos in a fixed
 * order and appends everything to one list, so output order follows that call order. Each helper
 * keeps an item when it belongs to the partition, or, for signals, when this partition hosts the
 * provider of a matching send signal. The group-signal cache persists on the instance, so a
 * same-named group signal is emitted only once, across Rx and Tx groups and across repeated calls.
 */
package lorlara.tresos.rte2.helpers.generators;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * This class is responsible for the generation of COM related definitions,
 * currently the handle IDs of signals, signal groups, IPChannels, and equivalent
 * definitions for LdCom.
 */
public class ComRelatedGenerator {

    /**
     * The partition is compared by identity in the signal and group filters, but by collection
     * membership in the IP-channel filter.
     */
    private Partition m_partition = null;
    /** Holds the signals, which correspond to already generated signal group signals. */
    private final Map<String, SignalContainer> m_groupSignalCache = new LinkedHashMap<>();

    public ComRelatedGenerator(Partition p) {
        m_partition = p;
    }

    /**
     * Calling this twice on one instance emits fewer group-signal defines the second time, because
     * `m_groupSignalCache` still holds the names from the first call.
     */
    public List<AbstractCMacro> getComIDDefines() {

        List<AbstractCMacro> macros = new ArrayList<>();

        // Rx and Tx signals of both Com and LdCom go through the same partition filter; only the
        // Com maps need `values()`.
        generateSignalDefines(macros, IntermediateModel.getInstance().
                getEcucAccessor().com.getComRxSignalInfos().values());
        generateSignalDefines(macros, IntermediateModel.getInstance().
                getEcucAccessor().ldcom.getLdComRxSignalInfos());
        generateSignalDefines(macros, IntermediateModel.getInstance().
                getEcucAccessor().com.getComTxSignalInfos().values());
        generateSignalDefines(macros, IntermediateModel.getInstance().
                getEcucAccessor().ldcom.getLdComTxSignalInfos());
        generateSignalGroupDefines(macros, IntermediateModel.getInstance().
                getEcucAccessor().com.getComRxSignalGroupInfos().values());
        generateSignalGroupDefines(macros, IntermediateModel.getInstance().
                getEcucAccessor().com.getComTxSignalGroupInfos().values());
        // IP-channel defines are placed after all signal and signal-group defines.
        generateComIpChannelDefines(macros);
        // For LdCom signals of this partition, this pass adds the ECUC handle define only when
        // metadata is required. Signals of other partitions go through the provider check again.
        generateEcucPduDefines(macros, IntermediateModel.getInstance().
                getEcucAccessor().ldcom.getLdComRxSignalInfos());
        generateEcucPduDefines(macros, IntermediateModel.getInstance().
                getEcucAccessor().ldcom.getLdComTxSignalInfos());

        return macros;
    }

    private void generateComIpChannelDefines(List<AbstractCMacro> macros) {
        // The `TreeMap` keeps the defines ordered by `CDefine`'s own ordering. A key equal to one
        // already present replaces the earlier pair instead of adding a second entry.
        Map<
                CDefine, Pair<VariableDataIPChannel, ComIPChannel>
                > defines2IPChns = new TreeMap<>();
        // first put all defines in defines2IPChns (prevent double-entries)
        for (AbstractIPChannel ipChannel : IntermediateModel.getInstance().getIpChannels().values()) {
            if (ipChannel instanceof ComIPChannel) {
                ComIPChannel comIpChannel = (ComIPChannel) ipChannel;
                // A `LinkedHashSet` keeps the first-seen order and drops a data channel that is
                // reached through several instances.
                Set<VariableDataIPChannel> mappedSrcDataIPChns
                        = new LinkedHashSet<>();
                comIpChannel.getSrcProvideVariableDataInstances().stream().
                        flatMap(pvdi -> pvdi.getMappedIPChannels().stream()).
                        forEachOrdered(vdIPchn -> mappedSrcDataIPChns.add(vdIPchn));

                // Channels mapped to the source required and provided operation instances join
                // those of the provided variable data instances in the same set.
                Stream.concat(
                        comIpChannel.getSrcROIs().stream(),
                        comIpChannel.getSrcPOIs().stream()).
                        flatMap(oi -> oi.getMappedIPChannels().stream()).
                        forEachOrdered(vdIPchn -> mappedSrcDataIPChns.add(vdIPchn));

                // Signal IDs and signal-group IDs are numbered independently, each starting at 0,
                // for the same com channel.
                addSendSigOrGrpDefine(mappedSrcDataIPChns, comIpChannel,
                        /* add SigGrp-defines? */ false, defines2IPChns);
                addSendSigOrGrpDefine(mappedSrcDataIPChns, comIpChannel,
                        /* add SigGrp-defines? */ true, defines2IPChns);
            }
            // This is a separate check, not an else branch. Its IP sender ID defines are added for
            // every handled channel without any partition filter.
            if (ipChannel instanceof VariableDataIPChannel) {
                VariableDataIPChannel vdIPchn = (VariableDataIPChannel) ipChannel;
                vdIPchn.getChannelsHandledByIPSenderId().stream().
                        forEachOrdered(chn ->
                                macros.add(chn.getIPSenderId().generateDefinition(true)));
            }
        }
        // second, put only those defines which this partition needs to define
        for (Map.Entry<CDefine, Pair<VariableDataIPChannel, ComIPChannel>>
                cDefine : defines2IPChns.entrySet()) {
            // A define is kept when this partition receives on the com channel or sends on the
            // mapped data channel.
            if (cDefine.getValue().getLast().getDestPartitions().contains(m_partition)
                    || cDefine.getValue().getFirst().getSrcPartitions().contains(m_partition))
                macros.add(cDefine.getKey().generateDefinition(true));
        }
    }

    private void addSendSigOrGrpDefine(
            Set<VariableDataIPChannel> mappedSrcDataIPChns,
            ComIPChannel comIpChannel,
            boolean sigGrp,
            Map<CDefine, Pair<VariableDataIPChannel, ComIPChannel>> defines2IPChns
    ) {
        // Sorting by the external define makes the numbering follow define order, not set order.
        // If two data channels yield the same define, the later one wins.
        final Map<CExternalDefine, VariableDataIPChannel>
                sendSigIdDefine2VDIPChn = new TreeMap<>();
        for (VariableDataIPChannel vdchn : mappedSrcDataIPChns) {
            final CExternalDefine comSendSigId = sigGrp
                    ? vdchn.getComSendSignalGroupIdentifier(comIpChannel)
                    : vdchn.getComSendSignalIdentifier(comIpChannel);
            // A null identifier means the data channel has no send signal (group) for this com
            // channel; it is skipped and uses no number.
            if (comSendSigId != null)
                sendSigIdDefine2VDIPChn.put(comSendSigId, vdchn);
        }
        // For example, sorted identifiers A, B and C become defines A=0, B=1 and C=2.
        int ipSendSignalId = 0;
        for (Map.Entry<CExternalDefine, VariableDataIPChannel> entry : sendSigIdDefine2VDIPChn.entrySet()) {
            defines2IPChns.put(
                    new CDefine(entry.getKey(), ipSendSignalId),
                    new Pair<>(entry.getValue(), comIpChannel));
            ipSendSignalId++;
        }
    }

    private void generateSignalDefines(List<AbstractCMacro> macros,
            Collection<? extends SignalContainer> signalInfos) {
        for (SignalContainer signal : signalInfos) {
            // Signals of other partitions are not dropped outright; they get a second chance
            // through the provider check.
            if (signal.getPartition() == m_partition)
                macros.add(signal.getHandleId().generateDefinition(true));
            else
                generateSignalHandleIdDefines(macros, signal);
        }
    }

    private void generateSignalHandleIdDefines(List<AbstractCMacro> macros, SignalContainer signal) {
        // Takes the first send signal, over all partitions, whose name equals the ECUC signal's
        // name, or null if none matches.
        SendSignal sendSignal = IntermediateModel.getInstance().
                getPartitions().stream().
                flatMap(partition -> partition.getSendSignals().stream()).
                filter(s -> s.getName().equals(signal.getName())).
                findFirst().orElse(null);
        // The define is added only when that send signal exists, has a provider in this partition,
        // and that provider's partition differs from the send signal's own partition.
        if (sendSignal != null // only ecuc info, but model has no such signal(group)
                && sendSignal.getProvideOperationInstance() != null
                && sendSignal.getProvideOperationInstance().getPartition() == m_partition
                // generate only if the provider resides in this partition, but not in the signal's partition
                && sendSignal.getProvideOperationInstance().getPartition() != sendSignal.getPartition())
            macros.add(signal.getHandleId().generateDefinition(true));
    }

    private void generateSignalGroupDefines(List<AbstractCMacro> macros,
            Collection<SignalGroupContainer> signalGroupInfos) {
        for (SignalGroupContainer signalGroup : signalGroupInfos) {
            // Unlike single signals, groups of other partitions have no provider-based fallback
            // and are skipped entirely.
            if (signalGroup.getPartition() == m_partition)
                addSignalGroupMacros(macros, signalGroup);
        }
    }

    private void addSignalGroupMacros(List<AbstractCMacro> macros, SignalGroupContainer signalGroup) {
        // The group's own handle define is always emitted; its group signals are deduplicated by
        // name below.
        macros.add(signalGroup.getHandleId().generateDefinition(true));
        for (SignalContainer signal : signalGroup.getGroupSignals()) {
            String groupSignalName = signal.getName();
            // The first signal seen under a name supplies the define; later same-named signals add
            // nothing.
            if (!m_groupSignalCache.containsKey(groupSignalName)) {
                m_groupSignalCache.put(groupSignalName, signal);
                macros.add(signal.getHandleId().generateDefinition(true));
            } else {
                if (signal.getId() != m_groupSignalCache.get(groupSignalName).getId()) {
                    // differing IDs of same-named group signals are tolerated
                }
            }
        }
    }

    private void generateEcucPduDefines(List<AbstractCMacro> macros,
            Collection<? extends LdComSignalContainer> signalInfos) {
        for (LdComSignalContainer signal : signalInfos) {
            if (signal.getPartition() == m_partition) {
                // A signal of this partition without required metadata adds no define here.
                if (signal.isMetaDataRequired())
                    macros.add(signal.getEcucHandleId().generateDefinition(true));
            } else
                generateSignalHandleIdDefines(macros, signal);
        }
    }

}
