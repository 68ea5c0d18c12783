/*
 * Generates the C callback that the communication service calls when a received signal is
 * invalidated, and registers it with the service's signal entry. The constructor names the
 * function and sets up the registration. generateCFunctionImplementation then collects the
 * signal's receive buffers and data receive error events. Inside a partition-active check it
 * emits, in this order, the buffer status updates, the status IPC channel writes, the error event
 * activation and the alive timeout reset.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.com.svcneeds.ComSignal;
import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class SignalInvalidationCallback extends AbstractReceiveSignalCallback {

    public SignalInvalidationCallback(final Partition pPartition,
                                      final ReceiveSignal pReceiveSignal,
                                      final ComSignal.SignalEntry pSvcAsEntry) {

        // The C function name is Rte_COMCbkInv_ followed by the signal name, for example
        // Rte_COMCbkInv_Speed for a signal named Speed. The same name is then handed to the signal
        // entry below, so the registered name and the generated function always match.
        super(pPartition, "Rte_COMCbkInv_" + pReceiveSignal.getName(), pReceiveSignal);

        /*
         * Register at the communication service
         */
        pSvcAsEntry.setInvalidNotification(new SingleValue(this.getName()));
        // Besides naming the callback, the entry's data invalid action is set to NOTIFY, stored as
        // the enum constant's name in string form.
        pSvcAsEntry.setDataInvalidAction(new SingleValue(ComSignal.SignalEntry.DATA_INVALID_ACTION.NOTIFY.name()));
    }

    @Override
    protected void generateCFunctionImplementation() {

        /*
         * Collect all relevant buffers for intra-partition communication
         */
        final Set<ReceiveBufferInstance> receiveBuffers = getReceiveSignal()
                .getIntraPartitionVariableDataInstances()
                .stream()
                .filter(rvdi -> rvdi.getReceiveBuffer() != null)
                .map(rvdi -> rvdi.getReceiveBuffer())
                .collect(Collectors.toCollection(LinkedHashSet::new));

        /*
         * Collect all relevant data received error event instances
         */
        final Set<DataReceiveErrorEventInstance> dataReceiveErrorEvents = getReceiveSignal()
                .getVariableDataInstances()
                .stream()
                .filter(rvdi -> rvdi.getDataReceivedErrorEvent() != null)
                .map(rvdi -> rvdi.getDataReceivedErrorEvent())
                .collect(Collectors.toCollection(LinkedHashSet::new));

        /*
         * if <RteImplementedPartition> is active then
         */
        final IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(this, getPartition());

        /*
         * Place BuffStat_<Portinterface>_<Port>_<DataElement> := RTE_E_INVALID
         */
        for (ReceiveBufferInstance rb : receiveBuffers) {

            // Buffers come only from intra-partition instances, while error events come from all
            // instances. Each LinkedHashSet drops a buffer or event shared by several instances,
            // so each status assignment appears once, in the order the instances are returned.
            rb.assignStatus(partitionActiveBlock, IRteErrorCodes.RTE_E_INVALID);
        }

        /*
         * Invalidate the targets by sending RTE_E_INVALID via the IPC channel associated to the status port
         */
        generateIPInvalidate(partitionActiveBlock);

        /*
         * Reported error must be delivered.
         */
        generateSetDataReceiveErrorEvents(partitionActiveBlock,
                                          dataReceiveErrorEvents,
                                          HandleInvalidEnum.KEEP,
                                          getPartition());

        /*
         * If any frame was invalidated, we need to restart the alive supervision...
         */
        getReceiveSignal().resetAliveTimeoutCounter(partitionActiveBlock);
    }

    private void generateIPInvalidate(IfBlock partitionActiveBlock) {

        /*
         * Work on a collector ensuring that the channel will be visited maximal once.
         */
        final Set<VariableDataIPChannel> visitedStatusChannels = new LinkedHashSet<>();

        // Several mapped channels may share one status channel. The write happens only when
        // nullSafeAdd reports the status channel as newly added to the local set, so a shared
        // channel gets a single RTE_E_INVALID write.
        for (VariableDataIPChannel ipChannel : getReceiveSignal().getMappedIPChannels()) {

            final VariableDataIPChannel statusChannel = ipChannel.getStatusChannel();
            if (GeneralHelpers.nullSafeAdd(visitedStatusChannels, statusChannel)) {

                statusChannel.generateIPSendWrite(this, partitionActiveBlock, null, new ICValue[] { IRteErrorCodes.RTE_E_INVALID });
            }
        }
    }

    /*
     * Template method implementation
     */
    @Override
    public ICVoid getFunctionHookStart() {

        // Returns a call to a HOOK-typed function named Rte_ComHookInv_ plus the signal name. The
        // prototype is built anew on each invocation.
        return CFunctionPrototype.Builder.create("Rte_ComHookInv_" + getReceiveSignal().getName())
                .setType(CFunctionPrototype.FunctionType.HOOK)
                .build()
                .call();
    }

    @Override
    public int getDetServiceId() {

        // Fixed service id for this callback; it differs from the ids the other signal callbacks
        // here return (144, 145, 147, 159).
        return 146;
    }
}
