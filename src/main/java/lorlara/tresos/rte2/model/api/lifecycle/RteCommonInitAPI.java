/*
 * Builds the static C function Rte_Common_Init followed by the partition name, which sets a
 * partition's RTE data to its initial state. The whole body is generated in the constructor,
 * starting with unconditional initialisation of receive signal and signal group channels, unqueued
 * sender channels, data handle variables and RTE buffers. For a restartable partition an
 * if(restart) block follows. That block empties server invocation, receive, mode receive and
 * client request queues and COM channels, then repeats the channel and buffer reset in restart
 * mode. The function is marked empty when nothing was emitted, and generateCall passes a restart
 * flag only when the prototype declares one.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeReceiveQueueInstance;
import lorlara.tresos.rte2.model.api.mode.RteRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedIPChannel;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.IPChannelGroup;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class RteCommonInitAPI extends CFunctionBlock {

    private static final String APINAME = "Rte_Common_Init";
    private Partition m_partition;

    public RteCommonInitAPI(Partition partition) {
        // Example: a partition named Core0 gives the name Rte_Common_InitCore0. A boolean IN
        // argument "restart" exists only when the partition can be restarted.
        super(CFunctionPrototype.Builder//
                .create(APINAME + partition.getName())//
                .setArguments(partition.isCanBeRestarted() ? new Arguments(new Argument(ImplementationDataTypes.getInstance().getBoolean(), "restart",
                        ArgumentDirectionType.IN)) : new Arguments())//
                .setStatic(true)//
                .build());
        // m_partition must be set before generation, which reads it throughout. It cannot be set
        // earlier because the super call must come first.
        m_partition = partition;

        internalGenerateCFunctionImplementation();

        // The empty flag reflects the statements present after generation, for example a
        // non-restartable partition with nothing to initialise.
        setEmpty(statementList.isEmpty());
    }

    private void internalGenerateCFunctionImplementation() {
        // The start pass (restart=false) is appended directly to the function body, so it runs on
        // every call, including restart calls.
        resetInitVariables(this, false);
        if (m_partition.isCanBeRestarted()) {
            CStatements output = new CStatements();
            CVariable restartVar = getArguments().get("restart").getCVariable();
            // The restart block is built in a separate statement list and appended only when it is
            // non-empty. If it is empty, the restart argument is marked unused instead. Inside the
            // block, queues are emptied before the restart-mode reset.
            IfBlock ifRestartBlock = output.ifBlock(restartVar);
            generateRestartSequence(ifRestartBlock);
            resetInitVariables(ifRestartBlock, true);
            if (!ifRestartBlock.isEmpty()) {
                append(output);
            } else {
                // if restart block is empty mark this as unused
                addUnusedArgument(restartVar);
            }
        }
    }

    private void resetInitVariables(CBlock output, boolean restart) {
        resetIPReceiveSignalsSignalGroups(output, restart);
        resetUnqueuedSenderIPChannels(output, restart);

        // the data handle variables are not reset if the partition is restarted
        if (!restart) {
            // Data handle variables get their initial value only in the start pass. Entries with a
            // null initial value are skipped.
            for (Map.Entry<DataHandleVariable, DataHandleVariable> entry : m_partition.getDataHandleVariableToInitValues().entrySet()) {
                if (entry.getValue() != null) {
                    output.appendsn(entry.getKey().assignValue((ICValue) entry.getValue()));
                }
            }
        }

        // Only buffers of type RTE are initialised here, each through its own strategy with the
        // restart flag passed on.
        for (AbstractBuffer buffer : m_partition.getBuffers()) {
            if (buffer.getBufferType() == AbstractBuffer.BufferType.RTE) {
                buffer.getRteInitializationStrategy().initializeInStartOrRestartAPI(buffer, output, restart);
            }
        }
    }

    private void resetUnqueuedSenderIPChannels(CBlock output, boolean restart) {
        // Every unqueued sender channel gets initial value handling. On restart its status channel
        // (if any) is also reinitialised with the status channel's strategy. Its is-updated
        // channels are reinitialised as well, using the sender channel's strategy.
        for (VariableDataIPChannel channel : m_partition.getUnqueuedSenderIPChannels()) {
            channel.getRteInitializationStrategy()//
                    .initialValueHandlingIPChannel(channel, m_partition, output, restart);
            if (restart) {
                if (channel.getStatusChannel() != null) {
                    channel.getStatusChannel()//
                            .generateIPReInit(m_partition, output, channel.getStatusChannel().getRteInitializationStrategy());
                }

                for (IsUpdatedIPChannel isUpdatedChannel : channel.getIsUpdatedIPChannels()) {
                    isUpdatedChannel.generateIPReInit(m_partition, output, channel.getRteInitializationStrategy());
                }
            }
        }
    }

    private void resetIPReceiveSignalsSignalGroups(CBlock output, boolean restart) {
        // on restart queued channels are emptied, all others get their initial value handling
        for (ReceiveSignal signal : m_partition.getReceiveSignals()) {
            for (VariableDataIPChannel channel : signal.getMappedIPChannels()) {
                // Example: at start every mapped channel gets initial value handling. On restart a
                // queued channel is emptied instead, while an unqueued one gets initial value
                // handling with restart=true.
                if (!restart || !channel.isQueued()) {
                    channel.getRteInitializationStrategy()//
                            .initialValueHandlingIPChannel(channel, m_partition, output, restart);
                } else {
                    channel.generateEmptyQueue(output);
                }
            }
        }

        // Signal groups follow the same rule as signals, and their channels are handled after all
        // signal channels.
        for (ReceiveSignalGroup signalGroup : m_partition.getReceiveSignalGroups()) {
            for (VariableDataIPChannel channel : signalGroup.getMappedIPChannels()) {
                if (!restart || !channel.isQueued()) {
                    channel.getRteInitializationStrategy()//
                            .initialValueHandlingIPChannel(channel, m_partition, output, restart);
                } else {
                    channel.generateEmptyQueue(output);
                }
            }
        }
    }

    private void generateRestartSequence(CBlock output) {
        // The work goes component by component, provide ports first and then require ports. COM
        // channels are handled once, after all components.
        for (AtomicSoftwareComponentInstance swci : m_partition.getAtomicComponentInstances()) {
            // reset server data in server invocation queue
            for (SwcPPortInstance ppi : swci.getProvidePortInstances()) {
                emptyServerInvocationQueues(output, ppi);
            }

            // reset receive queues and client request buffers
            for (SwcRPortInstance rpi : swci.getRequirePortInstances()) {
                emptyModeReceiveQueues(output, rpi);
                emptyReceiveQueues(output, rpi);
                resetClientRequestBuffers(output, rpi);
            }
        }
        resetComIPChannels(output);
    }

    private void emptyServerInvocationQueues(CBlock output, SwcPPortInstance ppi) {
        // A channel group or server queue is emptied only when nullSafeAdd returns true for it.
        // The sets are local to this port, so they only cover operations of the same port.
        Set<IPChannelGroup> reInitChannelGroups = new LinkedHashSet<>();
        Set<ServerInvocationQueueInstance> reInitServerInvocationQueues = new LinkedHashSet<>();

        for (POperationInstance poi : ppi.getOperationInstances()) {
            OperationInvokedEventInstance oiei = poi.getOperationInvokedEventInstance();
            if (oiei != null) {
                IPChannelGroup mappedIPChannelGroup = oiei.getMappedIPChannelGroup();
                if (GeneralHelpers.nullSafeAdd(reInitChannelGroups, mappedIPChannelGroup)) {
                    mappedIPChannelGroup.generateEmptyQueue(output);
                }

                ServerInvocationQueueInstance serverInvocationQueue = oiei.getServerInvocationQueue();
                if (GeneralHelpers.nullSafeAdd(reInitServerInvocationQueues, serverInvocationQueue)) {
                    serverInvocationQueue.generateEmptyQueue(output);
                }
            }
        }
    }

    private void emptyReceiveQueues(CBlock output, SwcRPortInstance rpi) {
        for (RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
            // Only queued data elements are handled. For each one, its receive queue and its
            // mapped IP channel queue are emptied when present.
            if (rdi.isQueued()) {
                ReceiveQueueInstance receiveQueue = rdi.getReceiveQueue();
                if (receiveQueue != null) {
                    receiveQueue.generateEmptyQueue(output);
                }
                if (rdi.getMappedIPChannel() != null) {
                    rdi.getMappedIPChannel().generateEmptyQueue(output);
                }
            }
        }
    }

    private void emptyModeReceiveQueues(CBlock output, SwcRPortInstance rpi) {
        for (RteRModeDeclarationGroupInstance rmdgi : rpi.getModeDeclarationGroupInstances()) {
            // mode receive queues (inter partition)
            AbstractPModeDeclarationGroupInstance pmdiInter = rmdgi.getConnectedInterPartitionModeDeclarationGroupInstance();
            ModeReceiveQueueInstance queue;
            // The inter-partition queue is looked up by the receiver's partition and emptied
            // through its IP channel. The assignment inside the condition runs only when a
            // provider exists.
            if (pmdiInter != null && (queue = pmdiInter.getModeReceiveQueue(rmdgi.getPartition())) != null) {
                queue.getModeReceiveQueueIPChannel().generateEmptyQueue(output);
            }

            // mode receive queues (intra-partition)
            AbstractPModeDeclarationGroupInstance pmdi = rmdgi.getConnectedIntraPartitionModeDeclarationGroupInstance();
            ModeReceiveQueueInstance intraQueue;
            // The intra-partition queue is looked up by the provider's own partition and emptied
            // directly, not through an IP channel.
            if (pmdi != null && (intraQueue = pmdi.getModeReceiveQueue(pmdi.getPartition())) != null) {
                intraQueue.generateEmptyQueue(output);
            }
        }
    }

    private void resetClientRequestBuffers(CBlock output, SwcRPortInstance rpi) {
        for (ROperationInstance roi : rpi.getOperationInstances()) {
            for (AbstractClient client : roi.getClients()) {
                // Clients without a request buffer are skipped.
                if (client.getClientRequestBuffer() != null) {
                    client.getClientRequestBuffer().generateEmpty(output);
                }
            }
        }

    }

    private void resetComIPChannels(CBlock output) {
        // Code is emitted only if the partition has at least one task with the BSW mapping
        // scenario. For the first such task, every ComIPChannel in the whole model is emptied. The
        // break stops the loop there, so this happens at most once.
        for (OsTask task : m_partition.getOsTasks()) {
            if (!task.getMappingScenario().equals(TaskMappingScenarioType.BSW)) {
                continue;
            }

            for (ComIPChannel comIpChn : IntermediateModel.getInstance().getIpChannels().values().stream()//
                    .filter(ipChn -> ipChn instanceof ComIPChannel)//
                    .map(ipChn -> (ComIPChannel) ipChn)//
                    .collect(Collectors.toList()))//
            {
                comIpChn.generateEmptyQueue(output);
            }
            break;
        }
    }

    /**
     * For a restartable partition the flag becomes TRUE or FALSE to match the prototype's single
     * argument. Otherwise the call has no arguments and restart is ignored.
     */
    public ICValue generateCall(boolean restart) {
        if (m_partition.isCanBeRestarted()) {
            return super.call(restart ? CDefine.TRUE : CDefine.FALSE);
        } else {
            return super.call();
        }
    }

}
