/*
 * Declares what a receive-side COM element must expose (its partition, name, variable data
 * instances, alive-timeout handler and transformer chains) and adds default methods that generate
 * C code for reception timeouts. The default methods hand counter and block handling to the
 * AliveTimeoutHandler returned by getAliveTimeoutHandler, so that handler must be non-null before
 * any of them is called. generateCallbackOutdated groups the outdated-data reactions by
 * communication timeout factor and emits them into a partition-active block of the given callback.
 */
package lorlara.tresos.rte2.model.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.callbacks.com.AbstractComCallback;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.HandleTimeoutEnum;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public interface IReceiveTransformable {

    public boolean generateDataConversion(CStatements comCallbackBlock, CVariable rbStatus, ReceiveBufferInstance rb);

    public boolean isSerialized();

    public Partition getPartition();

    public InvSRXfrmChainFunc getInvSRXfrmChainFunc(RVariableDataInstance rvdi);

    public String getName();

    public AliveTimeoutHandler getAliveTimeoutHandler();

    public Set<RVariableDataInstance> getVariableDataInstances();

    /**
     * Delegates to the handler, which builds the block nested in parent for the given timeout
     * factor; callers append their timeout reactions to the returned block.
     */
    default CStatements getAliveTimeoutHandlingBlock(Integer comTimeoutFactor, CStatements parent) {
        return getAliveTimeoutHandler().getAliveTimeoutHandlingBlock(comTimeoutFactor, parent);
    }

    /**
     * Generates the handling of outdated received data into the given callback.
     * <p>
     * Per communication timeout factor it collects the receive buffers, the
     * status channels and the data receive error events of the variable data
     * instances. Inside a partition-active block it then:
     * <ul>
     * <li>increments the modulo alive timeout counter,</li>
     * <li>reads each status channel and writes back its status OR-ed with
     * {@code RTE_E_MAX_AGE_EXCEEDED},</li>
     * <li>for each receive buffer (inside a critical section unless the COM
     * callback is not interruptable) resets the buffer to its init value on
     * {@code REPLACE} and ORs {@code RTE_E_MAX_AGE_EXCEEDED} into its
     * communication timeout statuses,</li>
     * <li>sets each data receive error event.</li>
     * </ul>
     *
     * @param callback to generate
     *
     * @see AliveTimeoutHandler
     */
    public default void generateCallbackOutdated(AbstractComCallback callback) {
        // TreeMaps order the generated blocks by ascending timeout factor, and each LinkedHashSet
        // emits a receive buffer, status channel or event shared by several data instances only
        // once.
        TreeMap<Integer, Set<ReceiveBufferInstance>> comTimeoutFactors2RBs = new TreeMap<>();
        TreeMap<Integer, Set<VariableDataIPChannel>> comTimeoutFactors2statusChns = new TreeMap<>();
        TreeMap<Integer, Set<DataReceiveErrorEventInstance>> comTimeoutFactors2drees = new TreeMap<>();
        for (RVariableDataInstance rvdi : getVariableDataInstances()) {
            // A null factor means the instance is skipped entirely.
            Integer comTimeoutFactor = getAliveTimeoutHandler().getComTimeoutFactor(rvdi);
            if (comTimeoutFactor != null) {
                // Receive buffers are collected only for instances with intra-partition signals or
                // signal group mappings and a buffer; instances with inter-partition reception are
                // handled through their status channel below.
                if (rvdi.getIntraPartitionReceiveSignals().size()
                        + rvdi.getIntraPartitionReceiveSignalGroupMappings().size() > 0 && //
                        rvdi.getReceiveBuffer() != null)
                    comTimeoutFactors2RBs.computeIfAbsent(comTimeoutFactor, newSet -> new LinkedHashSet<>())
                            .add(rvdi.getReceiveBuffer());
                if (rvdi.getInterPartitionReceiveSignals().size()
                        + rvdi.getInterPartitionReceiveSignalGroupMappings().size() > 0 && //
                        rvdi.getMappedIPChannel() != null)
                    comTimeoutFactors2statusChns.computeIfAbsent(comTimeoutFactor, newSet -> new LinkedHashSet<>())
                            .add(rvdi.getMappedIPChannel().getStatusChannel());
                if (rvdi.getDataReceivedErrorEvent() != null)
                    comTimeoutFactors2drees.computeIfAbsent(comTimeoutFactor, newSet -> new LinkedHashSet<>())
                            .add(rvdi.getDataReceivedErrorEvent());
            }
        }
        Partition partition = callback.getPartition();
        IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(callback, partition);
        // The counter increment is appended before any factor block, so every block below comes
        // after it in the generated code.
        getAliveTimeoutHandler().incrementModuloAliveTimeoutCounter(partitionActiveBlock);
        for (Map.Entry<Integer, Set<VariableDataIPChannel>> comTimeoutFactor2statusChns : comTimeoutFactors2statusChns
                .entrySet()) {
            // A local Rte_Status is requested for each factor that has status channels; it
            // receives the status read and is the base of the value written back.
            CPrimitiveVariable rteStatus = (CPrimitiveVariable) partitionActiveBlock
                    .addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status", null);
            CStatements aliveToBlock = getAliveTimeoutHandlingBlock(comTimeoutFactor2statusChns.getKey(),
                    partitionActiveBlock);
            for (VariableDataIPChannel statusChannel : comTimeoutFactor2statusChns.getValue()) {
                // Read then write: the current status is fetched into Rte_Status and sent back
                // with RTE_E_MAX_AGE_EXCEEDED OR-ed in, so bits already set are kept.
                statusChannel.generateIPReceiveRead(callback, aliveToBlock, null, rteStatus);
                statusChannel.generateSRIPSendWrite(callback, aliveToBlock,
                        rteStatus.bitOr(IRteErrorCodes.RTE_E_MAX_AGE_EXCEEDED), null);
            }
        }
        if (!comTimeoutFactors2RBs.isEmpty()) {
            // When the configuration declares the COM callback non-interruptable, the buffer
            // updates go straight into the partition block; otherwise one critical section
            // encloses all factor blocks for buffers.
            CStatements criticalSection = IntermediateModel.getInstance()
                    .getEcucAccessor().rte.isComCbkNotInterruptable()
                            ? partitionActiveBlock.statements()
                            : RteAPI.criticalSectionBlock(partitionActiveBlock);
            for (Map.Entry<Integer, Set<ReceiveBufferInstance>> comTimeoutFactor2RBs : comTimeoutFactors2RBs
                    .entrySet()) {
                CStatements aliveToBlock = getAliveTimeoutHandlingBlock(comTimeoutFactor2RBs.getKey(),
                        criticalSection);
                for (ReceiveBufferInstance rb : comTimeoutFactor2RBs.getValue()) {
                    // The first data instance of the buffer decides REPLACE for the whole buffer;
                    // this needs at least one instance per buffer, or next() throws.
                    RVariableDataInstance firstRvdi = rb.getVariableDataInstances().iterator().next();
                    if (HandleTimeoutEnum.REPLACE.equals(firstRvdi.getHandleTimeout())) {
                        aliveToBlock.appendsn(rb.getVariable().assignValue(rb.getInitVariable()));
                    }
                    rb.getStatuses(RVariableDataInstance.StatusProperties.CommunicationTimeout)
                            .forEach(status -> aliveToBlock
                                    .appendsn(status.assignByBitOr(IRteErrorCodes.RTE_E_MAX_AGE_EXCEEDED)));
                }
            }
        }
        // Events are appended after the status and buffer updates, within the same
        // partition-active block.
        for (Map.Entry<Integer, Set<DataReceiveErrorEventInstance>> comTimeoutFactor2drees : comTimeoutFactors2drees
                .entrySet()) {
            CStatements aliveToBlock = getAliveTimeoutHandlingBlock(comTimeoutFactor2drees.getKey(),
                    partitionActiveBlock);
            comTimeoutFactor2drees.getValue()
                    .forEach(dree -> AbstractComCallback.generateSetEvent(aliveToBlock, null, null, dree,
                            callback.getPartition()));
        }
    }

    /**
     * Delegates to the handler; the caller chooses the statement block where the reset is emitted.
     */
    default void resetAliveTimeoutCounter(CStatements cStatements) {
        getAliveTimeoutHandler().resetAliveTimeoutCounter(cStatements);
    }
}
