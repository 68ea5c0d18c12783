/*
 * Generates the C body of the COM invalidation callback for a receive signal group. The
 * constructor names the function after the group and registers that name in the COM signal group
 * entry as its invalid notification, with the NOTIFY data-invalid action. When the body is
 * generated, receive buffers and data receive error events are collected first. Then, inside the
 * partition-active check, the buffers are marked RTE_E_INVALID, the IP status channels are
 * written, the error events are raised with KEEP handling, and the alive timeout is reset.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.com.svcneeds.ComSignalGroup;
import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Generates the COM invalidation callback of a receive signal group.
 */
public class SignalGroupInvalidationCallback extends AbstractReceiveSignalGroupCallback {

	/**
	 * The svcAsEntry is changed as a side effect, so building this object also configures the COM
	 * entry.
	 */
	public SignalGroupInvalidationCallback(final Partition parent, 
			final ReceiveSignalGroup receiveSignalGroup,
			final ComSignalGroup.SignalGroupEntry svcAsEntry) {
		super(parent, "Rte_COMCbkInv_" + receiveSignalGroup.getName(),
				receiveSignalGroup);

		// The notification is given the same name that was passed to super, so the entry refers to
		// the function this class emits.
		svcAsEntry.setInvalidNotification(new SingleValue(getName()));
		svcAsEntry.setDataInvalidAction(new SingleValue(
				ComSignalGroup.SignalGroupEntry.DATA_INVALID_ACTION.NOTIFY.name()));

	}

	@Override
	protected void generateCFunctionImplementation() {
		// LinkedHashSet keeps first-seen order and drops duplicates, so a buffer or event shared
		// by several data instances is emitted once, in a stable order.
		final Set<ReceiveBufferInstance> receiveBuffers = new LinkedHashSet<>();
		final Set<DataReceiveErrorEventInstance> dataReceiveErrorEvents = new LinkedHashSet<>();
		for (final RVariableDataInstance de : getReceiveSignalGroup()
				.getIntraPartitionVariableDataInstances()) {
			GeneralHelpers.nullSafeAdd(receiveBuffers, de.getReceiveBuffer());
			GeneralHelpers.nullSafeAdd(dataReceiveErrorEvents, de.getDataReceivedErrorEvent());
		}

		// Inter-partition instances add only their error events; their data is invalidated through
		// the IP status channels in generateIPInvalidate.
		for (final RVariableDataInstance de : getReceiveSignalGroup()
				.getInterPartitionVariableDataInstances()) {
			GeneralHelpers.nullSafeAdd(dataReceiveErrorEvents, de.getDataReceivedErrorEvent());
		}

		// 1. generate partition check
		final IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(this, getPartition());

		// 2. Invalidate all receive buffers
		for (ReceiveBufferInstance rb : receiveBuffers) {
			// Only the status is set; the buffer data itself is left unchanged.
			rb.assignStatus(partitionActiveBlock, IRteErrorCodes.RTE_E_INVALID);
		}

		// 3. Call the IPSend for the appropriate IPChannels
		generateIPInvalidate(partitionActiveBlock);

		// 4. do setDataReceiveErrorEvent for all DataReceiveErrorEvents configured for the receive
		// signals
		generateSetDataReceiveErrorEvents(partitionActiveBlock, 
				dataReceiveErrorEvents, HandleInvalidEnum.KEEP, getPartition());

		// 5. reset the Alive Timeout
		getReceiveSignalGroup().resetAliveTimeoutCounter(partitionActiveBlock);

	}

	/**
	 * Generates the IP Send that writes the invalid status to the status channels of the
	 * mapped IP channels, once per status channel.
	 * 
	 * @param partitionActiveBlock the output block.
	 */
	private  void generateIPInvalidate(final IfBlock partitionActiveBlock) {
		// Several IP channels can share one status channel; this set records which ones have
		// already been written.
		final Set<VariableDataIPChannel> visitedStatusChannels = new LinkedHashSet<>();
		for (final VariableDataIPChannel ipChannel : getReceiveSignalGroup()
				.getMappedIPChannels()) {
			final VariableDataIPChannel statusChannel = ipChannel
					.getStatusChannel();
			// The write is generated only when nullSafeAdd reports the status channel as newly
			// added.
			if (GeneralHelpers.nullSafeAdd(visitedStatusChannels, statusChannel)) {
				statusChannel.generateIPSendWrite(this, partitionActiveBlock,
						null, IRteErrorCodes.RTE_E_INVALID);
			}
		}
	}

	@Override
	public ICVoid getFunctionHookStart() {
		return CFunctionPrototype.Builder.create("Rte_ComHookInv_" + getReceiveSignalGroup().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK).build().call();
	}

	@Override
	public int getDetServiceId() {
		return 152;
	}

}
