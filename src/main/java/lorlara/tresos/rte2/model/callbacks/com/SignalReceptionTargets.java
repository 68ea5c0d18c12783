/*
 * Collects, for a signal reception callback, the receive buffers, receive queues, IPC channels and
 * receive events that the generated code must update, and answers which kinds of code are needed.
 * Buffers and queues are split by whether they use a data consistency mechanism, and buffers and
 * channels are also sorted by invalidation policy. The add methods share one flag, read from the
 * RTE configuration at construction and possibly raised while adding, so the order of add calls
 * affects the policy sets.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stores all elements of model objects that might be updated during NOTIFY request of the callback.
 */
public class SignalReceptionTargets {

    public final Set<DataReceiveErrorEventInstance> dataReceiveErrorEvents = new LinkedHashSet<>();

    public final Set<DataReceivedEventInstance> dataReceivedEvents = new LinkedHashSet<>();

    /*
     * Receive buffers, additionally grouped by their invalidation policy
     */
    protected static class ReceiveBufferSet {

        /**
         * Every buffer added goes into all. The three policy sets are filled only while the
         * inter-ECU invalidation flag is true, so together they may hold fewer buffers than all.
         */
        public final Set<ReceiveBufferInstance> all = new LinkedHashSet<>();

        public final Set<ReceiveBufferInstance> invKeep    = new LinkedHashSet<>();
        public final Set<ReceiveBufferInstance> invReplace = new LinkedHashSet<>();
        public final Set<ReceiveBufferInstance> invNone    = new LinkedHashSet<>();

        public int size() {

            return this.all.size();
        }

        /**
         * True when some buffer has policy KEEP or a replacement policy; buffers in invNone do not
         * count.
         */
        public boolean hasInvalidationBuffers() {

            return this.invKeep.size() > 0 || this.invReplace.size() > 0;
        }
    }

    public final ReceiveBufferSet receiveBuffersNoDC = new ReceiveBufferSet();
    public final ReceiveBufferSet receiveBuffersDC   = new ReceiveBufferSet();

    /*
     * Receive queues without and with data consistency mechanism
     */
    public final Set<ReceiveQueueInstance> receiveQueuesNoDC = new LinkedHashSet<>();
    public final Set<ReceiveQueueInstance> receiveQueuesDC   = new LinkedHashSet<>();

    protected static class IPChannelSet {

        public final Set<VariableDataIPChannel> ipcAll       = new LinkedHashSet<>();
        public final Set<VariableDataIPChannel> ipcInvKeep    = new LinkedHashSet<>();
        public final Set<VariableDataIPChannel> ipcInvReplace = new LinkedHashSet<>();
        public final Set<VariableDataIPChannel> ipcInvNone    = new LinkedHashSet<>();

        public int size() {

            return this.ipcAll.size();
        }

        public boolean hasInvalidationIPChannels() {

            return this.ipcInvKeep.size() > 0 || this.ipcInvReplace.size() > 0;
        }
    }

    /**
     * Channels use the same policy grouping as buffers but are not split by data consistency.
     */
    public final IPChannelSet ipChannels = new IPChannelSet();

    /**
     * Flag to indicate whether inter-ECU invalidation is handled by the RTE, either by configuration or because an external
     * replacement policy is used by any of the added instances.
     */
    private boolean isInterECUInvalidationHandledByRte;
    /**
     * Read once from the RTE configuration; when it is true, isIntLockRequired always returns
     * false.
     */
    private final boolean isComCbkNotInterruptable;

    public SignalReceptionTargets() {

        final RteEcuCAccessor rteEcucAccessor = IntermediateModel.getInstance().getEcucAccessor().rte;
        // Starts from the configured value. addReceiveBuffer and addIPChannel may later set it to
        // true but never back to false.
        this.isInterECUInvalidationHandledByRte = rteEcucAccessor.isInterECUInvalidationHandledByRte();
        this.isComCbkNotInterruptable = rteEcucAccessor.isComCbkNotInterruptable();
    }

    /**
     * False if there is only the invalidation to perform...
     */
    public boolean isActualReceptionRequired() {

        // && binds tighter than ||, so error events alone count only when the flag is set. For
        // example, with no buffers, queues or channels and two error events, the result is false
        // unless inter-ECU invalidation is handled by the RTE.
        return this.receiveBuffersNoDC.size() > 0
            || this.receiveBuffersDC.size() > 0
            || this.receiveQueuesDC.size() > 0
            || this.receiveQueuesNoDC.size() > 0
            || ipChannels.size() > 0
            || this.isInterECUInvalidationHandledByRte && this.dataReceiveErrorEvents.size() > 0;
    }

    /**
     * True if invalid value required or Data receive error event must be sent...
     */
    public boolean isInvalidValueRequired() {

        // Any buffer or channel in a KEEP or replace set, or any error event, is enough, but only
        // with the flag set. For example, one KEEP buffer gives true, while a false flag gives
        // false whatever was added.
        return this.isInterECUInvalidationHandledByRte
            && (this.receiveBuffersNoDC.hasInvalidationBuffers()
             || this.receiveBuffersDC.hasInvalidationBuffers()
             || ipChannels.hasInvalidationIPChannels()
             || dataReceiveErrorEvents.size() > 0);
    }

    public boolean isIntLockRequired() {

        // A lock is needed only for buffers or queues using data consistency, and only when
        // callbacks are configured as interruptible. For example, one DC queue with
        // isComCbkNotInterruptable false gives true.
        return (this.receiveBuffersDC.size() > 0 || this.receiveQueuesDC.size() > 0) && !this.isComCbkNotInterruptable;
    }

    public void addReceiveBuffer(final RVariableDataInstance rvdi) {

        final ReceiveBufferInstance receiveBuffer = rvdi.getReceiveBuffer();
        final HandleInvalidEnum invalidationPolicy = rvdi.getInvalidationPolicy();

        // The flag is raised before the policy sets are filled, so an instance with
        // EXTERNAL_REPLACEMENT policy is itself sorted. Buffers added earlier while the flag was
        // false stay only in all.
        this.isInterECUInvalidationHandledByRte |= HandleInvalidEnum.EXTERNAL_REPLACEMENT.equals(invalidationPolicy);

        // Instances without a receive buffer contribute only to the flag above.
        if (receiveBuffer != null) {

            /*
             * Check data consistency mechanism
             */
            final ReceiveBufferSet buffers = DataConsistencyMechanismType.NODATACONSISTENCY.equals(receiveBuffer.getDataConsistencyMechanism())
                    ? this.receiveBuffersNoDC
                    : this.receiveBuffersDC;

            // Any mechanism other than NODATACONSISTENCY, including null, selects the DC group.
            buffers.all.add(receiveBuffer);

            if (this.isInterECUInvalidationHandledByRte) {

                if (HandleInvalidEnum.KEEP.equals(invalidationPolicy)) {

                    buffers.invKeep.add(receiveBuffer);

                } else if (HandleInvalidEnum.REPLACE.equals(invalidationPolicy)
                        || HandleInvalidEnum.EXTERNAL_REPLACEMENT.equals(invalidationPolicy)) {

                    // EXTERNAL_REPLACEMENT shares the replace set with REPLACE.
                    buffers.invReplace.add(receiveBuffer);

                } else {

                    // Any other policy, including null, lands here.
                    buffers.invNone.add(receiveBuffer);
                }
            }
        }
    }

    public void addReceiveQueue(final AbstractRVariableDataInstance<?> rvdi) {

        final ReceiveQueueInstance receiveQueue = rvdi.getReceiveQueue();

        if (receiveQueue != null) {

            // Queues follow the same data consistency split as buffers but carry no invalidation
            // policy.
            if (DataConsistencyMechanismType.NODATACONSISTENCY.equals(receiveQueue.getDataConsistencyMechanism())) {

                this.receiveQueuesNoDC.add(receiveQueue);

            } else {

                this.receiveQueuesDC.add(receiveQueue);
            }
        }
    }

    public void addIPChannel(final VariableDataIPChannel channel, final AbstractRVariableDataInstance<?> rvdi) {

        GeneralHelpers.nullSafeAdd(ipChannels.ipcAll, channel);

        // With a null rvdi the channel is recorded only in ipcAll, and the flag stays unchanged.
        if (rvdi != null) {

            final HandleInvalidEnum invalidationPolicy = rvdi.getInvalidationPolicy();

            // Same one-way flag update and policy sorting as in addReceiveBuffer.
            this.isInterECUInvalidationHandledByRte |= HandleInvalidEnum.EXTERNAL_REPLACEMENT.equals(invalidationPolicy);

            if (this.isInterECUInvalidationHandledByRte) {

                if (HandleInvalidEnum.KEEP.equals(invalidationPolicy)) {

                    GeneralHelpers.nullSafeAdd(ipChannels.ipcInvKeep, channel);

                } else if (HandleInvalidEnum.REPLACE.equals(invalidationPolicy)
                        || HandleInvalidEnum.EXTERNAL_REPLACEMENT.equals(invalidationPolicy)) {

                    GeneralHelpers.nullSafeAdd(ipChannels.ipcInvReplace, channel);

                } else {

                    GeneralHelpers.nullSafeAdd(ipChannels.ipcInvNone, channel);
                }
            }
        }
    }
}
