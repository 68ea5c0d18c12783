package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Generates the implementation of the signal reception callback based upon the receive buffers,
 * receive queues, events and IP channels of the received signal.
 */
public class SRSignalReceptionCallbackImpl extends AbstractSignalReceptionCallbackImpl {
	
	/**
	 * Store the targets of this reception callback implementation.
	 */
	private SignalReceptionTargets targets;

	/**
	 * Populates the {@link #targets} variable.
	 */
	private void processBuffersQueuesAndEvents()
	{
		// Lazy initialisation: the targets are collected only on the first call and reused
		// afterwards, so later changes to the receive signal's instances are not picked up once
		// this has run.
		if (targets == null)
		{
			targets = new SignalReceptionTargets();

			// Process the buffers, the events and the queues.
			final ReceiveSignal rSignal = getReceiveSignal();
			// Only intra-partition instances get receive buffers and queues here; inter-partition
			// receivers are reached through the IP channels collected below.
			for (final RVariableDataInstance de : rSignal.getIntraPartitionVariableDataInstances())
			{
				targets.addReceiveBuffer(de);
				targets.addReceiveQueue(de);
			}

			// Events are collected from all variable data instances, both intra- and
			// inter-partition, because the events are set directly from this callback.
			for (final RVariableDataInstance de : rSignal.getVariableDataInstances())
			{
				targets.dataReceivedEvents.addAll(de.getDataReceivedEvents());
				// An instance may have no data receive error event, so null is skipped instead of
				// being added to the set.
				GeneralHelpers.nullSafeAdd(targets.dataReceiveErrorEvents, de.getDataReceivedErrorEvent());
			}

			// Process the ip channels.
			for (final VariableDataIPChannel channel : rSignal.getMappedIPChannels())
			{
				// Only the first destination instance of a channel is passed on; a channel without
				// destinations is passed with null.
				final AbstractRVariableDataInstance<?> rvdi = 
						channel.getDestRVariableDataInstances().size() > 0? 
								channel.getDestRVariableDataInstances().iterator().next() : 
									null;
				targets.addIPChannel(channel, rvdi);
			}
		}
	}

	@Override
	public void generateCallbackImplementation(final IfBlock partitionActiveBlock) {

		// The targets are collected first: buffers and after this queues.
		processBuffersQueuesAndEvents();

		// Without buffers, queues or channels needing the data, no COM read is generated and only
		// the data received events are set in the partition-active block.
		if (targets.isActualReceptionRequired()) {

			// 2) generate "Rte_RawSignalBuffer"
			final Pair<CVariable, ICPrimitive> internalBufferAndLength = 
					callback.generateInternalBuffer(partitionActiveBlock);
			// The raw buffer and its length come as a pair because serialized signals need the
			// received length alongside the data.
			final CVariable		internalBuffer = internalBufferAndLength.getFirst();
			final ICPrimitive	rawDataLength = internalBufferAndLength.getLast();

			// 3) Generate "Rte_InvalidValue", "Inv" buffer etc
			CVariable invalidValue = null;
			// The constant invalid value is created only when some target handles invalidation; a
			// null invalidValue later selects the simpler code paths without invalid checks.
			if (targets.isInvalidValueRequired())
				invalidValue = callback.addLocalVariable(
						callback.getDataElementDataType().getFirst(),
						"Rte_InvalidValue", getReceiveSignal()
								.getInvalidValue(), EnumSet.of(CVariable.Options.CONST));

			// 4) generate "Rte_Is_<RS>_<port>_<dataelement>(Rte_RawSignalBuffer)"
			final IfBlock receiveSignalBlock = 
					callback.generateReceiveSignalBlock(partitionActiveBlock, 
							internalBuffer, rawDataLength);

			// 5a) : generate the COM calls for the receive buffers that are not data consistency
			// triggered
			generateSignalReceptionCallback(receiveSignalBlock, 
					internalBuffer,
					invalidValue, 
					rawDataLength, 
					targets.receiveBuffersNoDC);

			// Queues without data consistency are filled outside the lock, right after the
			// matching non-DC buffers.
			AbstractComCallback.generateEnqueue(receiveSignalBlock,
					targets.receiveQueuesNoDC, 
					internalBuffer,
					rawDataLength, 
					getReceiveSignal());

			// By default the DC buffers and queues go straight into the receive block; they are
			// wrapped in a critical section only when an integration lock is required.
			CStatements writeReceiveQueuesDCBlock = receiveSignalBlock.statements();

			// 5b) : generate "integration lock"
			if (targets.isIntLockRequired())
				writeReceiveQueuesDCBlock = RteAPI.criticalSectionBlock(receiveSignalBlock);

			// 5e): generate the COM calls for the receive buffers that are data consistency
			// triggered
			generateSignalReceptionCallback(writeReceiveQueuesDCBlock, 
					internalBuffer,	invalidValue, rawDataLength, targets.receiveBuffersDC);

			AbstractComCallback.generateEnqueue(writeReceiveQueuesDCBlock,
					targets.receiveQueuesDC, 
					internalBuffer,
					rawDataLength, 
					getReceiveSignal());

			// 6) Update values of the IPChannels
			generateInterPartitionReceivers(
					receiveSignalBlock, 
					internalBuffer, 
					invalidValue, 
					getReceiveSignal().isSerialized()? rawDataLength : null);

			// 7) If Invalid => throw "data invalid" event
			if (invalidValue != null)
			{
				// The event generation is split on the invalid comparison so that each event is
				// set on only one branch of the generated code.
				final IfBlock isInvalidBlock = receiveSignalBlock
						.ifBlock(internalBuffer.isEqualTo(invalidValue));
				// On an invalid value, receivers that keep their value get the data receive error
				// event.
				AbstractComCallback.generateSetDataReceiveErrorEvents(isInvalidBlock, 
						targets.dataReceiveErrorEvents,
						HandleInvalidEnum.KEEP, 
						getPartition());

				// Receivers that replace the invalid value, either internally or externally, still
				// see a data reception, so their data received events are set in the invalid
				// branch.
				AbstractComCallback.generateSetDataReceivedEvents(isInvalidBlock,
						targets.dataReceivedEvents, 
						HandleInvalidEnum.REPLACE, 
						getPartition());

				AbstractComCallback.generateSetDataReceivedEvents(isInvalidBlock,
						targets.dataReceivedEvents, 
						HandleInvalidEnum.EXTERNAL_REPLACEMENT, 
						getPartition());

				// Else => Throw "data received" event if there is no invalid value assigned
				// Assure that this is only done once!!
				final ElseBlock isNotInvalidBlock = isInvalidBlock.elseBlock();
				// The null filter sets the data received events for all receivers, but only when
				// the value is valid; this keeps each event from firing twice.
				AbstractComCallback.generateSetDataReceivedEvents(isNotInvalidBlock,
						targets.dataReceivedEvents, null, getPartition());
			}
			else
			{
				// Without an invalid value every reception is valid, so all data received events
				// are set unconditionally.
				AbstractComCallback.generateSetDataReceivedEvents(receiveSignalBlock, 
						targets.dataReceivedEvents, null, getPartition());
			}

			// 8)reset alive timer
			getReceiveSignal().resetAliveTimeoutCounter(receiveSignalBlock);

		} else {
			// 1)throw "data received" event
			AbstractComCallback.generateSetDataReceivedEvents(partitionActiveBlock, targets.dataReceivedEvents, null, getPartition());
		}

	}

	/**
	 * Generates the reception callback depending on the existence of an invalid value or
	 * not. If it exists then a distinction is made between 3 types of invalidation
	 * buffers:
	 * <ol>
	 * <li>Keep: if the invalid value is received, only the status of these buffers is
	 * updated. Otherwise the data of these buffers is updated.</li>
	 * <li>Replace: if the invalid value is received, the buffers get their replace value
	 * assigned.</li>
	 * <li>None: combines immediate buffer and queue update handling.
	 * </ol>
	 * 
	 * @param output
	 *            The block to which the generated content is added.
	 * @param internalBuffer
	 *            The local buffer to which the network data is copied.
	 * @param invalidVariable
	 *            The invalid value or null if it does not exist.
	 * @param rawDataLength
	 *            The length of the received raw data.
	 * @param receiveBuffers
	 *            the buffer set to process.
	 */
	private void generateSignalReceptionCallback(final CStatements output, 
			final CVariable internalBuffer,
			final CVariable invalidVariable, 
			final ICPrimitive	rawDataLength, 
			final SignalReceptionTargets.ReceiveBufferSet receiveBuffers) {

		// Without an invalid value, or without buffers that handle invalidation, all buffers get
		// the plain update with RTE_E_OK status.
		if (invalidVariable == null || !receiveBuffers.hasInvalidationBuffers())
		{
			// The two true flags ask for both the data and the status to be written in one pass.
			AbstractComCallback.generateProcessBuffers(output, true, true, 
					internalBuffer, rawDataLength, getReceiveSignal(),
					receiveBuffers.all, IRteErrorCodes.RTE_E_OK);
		}
		else
		{
			// 1. Do the update to the buffers/queues that only use the valid values => invNone
			AbstractComCallback.generateProcessBuffers(output, true, true, internalBuffer, rawDataLength, 
					getReceiveSignal(),
					receiveBuffers.invNone, IRteErrorCodes.RTE_E_OK);

			// The test compares the raw internal buffer with the invalid value, so it runs on the
			// received value before any replacement.
			final IfBlock ifInvalidBlock = output
					.ifBlock(internalBuffer.isEqualTo(invalidVariable));

			// 2. If invalid then do the data updates of the invalid data replace buffers and the
			// status update to the actual buffers
			// 2.1 assign dataelements with the replaced values
			generateReplaceWith(ifInvalidBlock, receiveBuffers.invReplace);

			// 2.2 update the status of the buffers that keep their value
			AbstractComCallback.generateProcessBuffers(ifInvalidBlock, false, false,
					internalBuffer, rawDataLength, getReceiveSignal(),
					receiveBuffers.invKeep, IRteErrorCodes.RTE_E_INVALID);

			// 3. Else, i.e. don't use the dataelements that use replaced values or keep the
			// dataelements that use keep
			final ElseBlock notInvalidBlock = ifInvalidBlock.elseBlock();

			// 3.1 Process all the buffers and queues where the replaced value is used
			AbstractComCallback.generateProcessBuffers(notInvalidBlock, 
					true, false,
					internalBuffer, rawDataLength,
					getReceiveSignal(), receiveBuffers.invReplace, null);

			// 3.2 update the buffers with the 'keep' attribute and REFs that don't use the replaced
			// values.
			AbstractComCallback.generateProcessBuffers(notInvalidBlock, 
					true, false,
					internalBuffer, rawDataLength,  
					getReceiveSignal(), receiveBuffers.invKeep, null);

			// Keep buffers get their OK status only in the valid branch; in the invalid branch
			// they were set to RTE_E_INVALID and kept their old data.
			AbstractComCallback.generateProcessBuffers(notInvalidBlock, 
					false, true, 
					internalBuffer, rawDataLength, 
					getReceiveSignal(), receiveBuffers.invKeep,	IRteErrorCodes.RTE_E_OK);

			// 4. Do the update of the buffers that use replaced values
			AbstractComCallback.generateProcessBuffers(output, 
					false, true, 
					internalBuffer, rawDataLength, 
					getReceiveSignal(), receiveBuffers.invReplace, IRteErrorCodes.RTE_E_OK);
		}
	}

	/**
	 * Generates IP channel invalidation and updating of the ip channel buffers.
	 * 
	 * @param block
	 *            the block to which the generated statements are added.
	 * @param internalBuffer
	 *            the internal buffer.
	 * @param invalidVariable
	 *            an invalid variable if existing.
	 * @param rawDataLength
	 *            The length of the received raw data. It is null if it is not a serialized
	 *            channel.
	 */
	protected void generateInterPartitionReceivers(final CBlock block, 
			final CVariable internalBuffer,
			final CVariable invalidVariable, 
			final ICPrimitive rawDataLength) {

		// Mirrors generateSignalReceptionCallback for IP channels: the invalid split is generated
		// only when both an invalid value and invalidation channels exist.
		if (invalidVariable == null || !targets.ipChannels.hasInvalidationIPChannels())
		{
			callback.generateInterPartitionProcessBuffers(block, 
					targets.ipChannels.ipcAll,
					internalBuffer, rawDataLength);
		}
		else
		{
			// 1. Do the update to the buffers/queues that only use the valid values => invNone
			callback.generateInterPartitionProcessBuffers(block, 
					targets.ipChannels.ipcInvNone,
					internalBuffer, rawDataLength);

			// The comparison uses the same internal buffer as the intra-partition path, so both
			// paths decide on the same received value.
			final IfBlock ifInvalidBlock = block
					.ifBlock(internalBuffer.isEqualTo(invalidVariable));

			// 2. If invalid then do the data updates of the invalid data replace buffers and the
			// status update to the actual buffers
			// 2.1 assign dataelements with the replaced values
			for (final VariableDataIPChannel ipc : targets.ipChannels.ipcInvReplace)
			{
				// A per-channel local holding the channel's init value is sent instead of the
				// received data, so replace channels get their init value on invalid reception.
				final CVariable initVar = ifInvalidBlock.addLocalVariable(ipc.getImplementationDataType(), 
						ipc.getName() + "_Init", ipc.getInitValue());
				callback
						.generateInterPartitionProcessBuffers(
								ifInvalidBlock,
								Collections.singleton(ipc), initVar, rawDataLength);
			}

			// 2.2 update the status of the channels that keep their value
			for (final VariableDataIPChannel ipc : targets.ipChannels.ipcInvKeep)
			{
				// Keep channels without a status channel get nothing in the invalid branch; their
				// data stays unchanged.
				if(ipc.getStatusChannel() != null)
				{
					ipc.getStatusChannel().generateIPSendWrite(
							callback, ifInvalidBlock, null, IRteErrorCodes.RTE_E_INVALID);
				}
			}

			// 3. Else, i.e. don't use the dataelements that use replaced values or keep the
			// dataelements that use keep
			final ElseBlock notInvalidBlock = ifInvalidBlock.elseBlock();

			// 3.1 Process all the buffers and queues where the replaced value is used
			callback.generateInterPartitionProcessBuffers(notInvalidBlock, 
					targets.ipChannels.ipcInvReplace,
					internalBuffer, rawDataLength);

			// Keep channels are updated with the received data only when the value is valid.
			callback.generateInterPartitionProcessBuffers(notInvalidBlock, 
					targets.ipChannels.ipcInvKeep,
					internalBuffer, rawDataLength);

		}	
	}

	/**
	 * Assigns the replace values to the given receive buffers.
	 * 
	 * @param output
	 *            the output to which the generated statements are added.
	 * @param receiveBufferReplaceValues
	 *            the receive buffers that have to be replaced.
	 */
	private void generateReplaceWith(final CStatements output, final Set<ReceiveBufferInstance> receiveBufferReplaceValues) {
		// The replace value is taken from the first variable data instance of each buffer, so
		// every instance sharing a buffer is assumed to use the same replace value.
		for (final ReceiveBufferInstance rb : receiveBufferReplaceValues) {
			final CVariable rbVariable = rb.getVariable();
			output.appendsn(rbVariable.assignValue(rb.getVariableDataInstances().iterator().next()
							.getActualReplaceValue(output, callback)));
		}
	}
}
