package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signals.LdComTpReceiveSignal;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VSALinearDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Implementation of the LdComTp receive indication callback for
 * signal reception.
 */
public class SRTpRxIndicationCallbackImpl extends AbstractSignalReceptionCallbackImpl {

	/**
	 * The callback always generates the ECUC TpRxIndication call; the buffers, queues, channels
	 * and events are updated only if that call returns E_OK.
	 */
	@Override
	public void generateCallbackImplementation(final IfBlock partitionActive) {

		// These casts require this implementation to be paired only with an LdComTp receive signal
		// and an LdComTpRxIndicationCallback, or they throw ClassCastException.
		final LdComTpReceiveSignal sig = (LdComTpReceiveSignal) getReceiveSignal();
		final LdComTpRxIndicationCallback cbk = (LdComTpRxIndicationCallback) callback;

		// Generate the ecuc TpRxIndication Call.
		final Pair<ICPrimitive, ICPrimitive> ecucRetValAndCopiedDataSize = cbk.generateEcucCall(partitionActive);
		// The copied size, not the full buffer size, is used as the length for every later copy
		// and enqueue.
		final ICPrimitive copiedDataSize = ecucRetValAndCopiedDataSize.getLast();

		// Wrap the assignments and event calls into "if(ecucRetVal == E_OK)"
		// and into criticalSectionBlock if needed.
		final IfBlock ecucRetValOk = partitionActive.ifBlock(ecucRetValAndCopiedDataSize.getFirst()
				.isEqualTo(IStdErrorCodes.E_OK));
		// When the COM callback cannot be interrupted, the critical section is left out; otherwise
		// the intra-partition updates are wrapped in one.
		final CStatements intraPartitionStatements = 
				IntermediateModel.getInstance().getEcucAccessor().rte
				.isComCbkNotInterruptable() ? 
						ecucRetValOk : RteAPI.criticalSectionBlock(ecucRetValOk);

		// Update the values of the intra-partition/intra-ecu (receive buffers)
		// - Assign Transformer Chain Function Pointer and ErrorReset if serialized
		// - Assign Receive Buffer to cbkBuffer with length copiedDataSize
		// - Assign the Update Flag to true
		final CArray tpCbkBuffer = sig.sendReceiveSignal.getCbkBuffer();
		// Serialized buffers store the raw bytes and their length for later deserialisation;
		// others receive the data directly into the typed variable.
		for (final ReceiveBufferInstance rb : sig.getReceiveBuffers()) {
			if (sig.isSerialized()) {
				intraPartitionStatements.appendsn(rb.getInvSRXfrmChainFuncPtr().assignValue(rb.getReTransformerChainFunctionPointer(sig)));
				intraPartitionStatements.appendsn(rb.getRawValueLength().assignValue(copiedDataSize));
				intraPartitionStatements.appendsn(rb.getRawValue().assignValue(tpCbkBuffer, copiedDataSize));
			} else {
				AbstractComCallback.generateXfrmFuncPtrAndErrorReset(intraPartitionStatements, rb);
				intraPartitionStatements.appendsn(rb.getVariable().assignValue(tpCbkBuffer, copiedDataSize));
			}
			// The update flag is set after the data so that a reader never sees the flag set
			// before the new value.
			rb.assignUpdateFlag(intraPartitionStatements, CDefine.TRUE);
		}

		// generate queues.
		final CVariable internalBuffer = generateVSALinearInternalBuffer(intraPartitionStatements, tpCbkBuffer, copiedDataSize, sig); 
		// Queues receive either the VSALinear copy or the TP buffer itself, as chosen by
		// generateVSALinearInternalBuffer.
		AbstractComCallback.generateEnqueue(intraPartitionStatements,
				sig.getReceiveQueues(), internalBuffer, copiedDataSize, sig);  

		// Update the CC values of the ipchannels via Rte_IPSend.
		callback.generateInterPartitionProcessBuffers(
				ecucRetValOk, 
				sig.getMappedIPChannels(), 
				internalBuffer, 
				sig.isSerialized()? copiedDataSize : null);

		// Trigger the data received events.
		final LinkedHashSet<DataReceivedEventInstance> dataReceivedEvents = sig
				.getVariableDataInstances()
				.stream()
				.flatMap(vdi -> vdi.getDataReceivedEvents().stream())
				.collect(Collectors.toCollection(LinkedHashSet::new));
		// Events are collected into an insertion-ordered set, so duplicate events are set only
		// once; nothing is generated when there are none.
		if (dataReceivedEvents.size() > 0) {
			AbstractComCallback.generateSetDataReceivedEvents(ecucRetValOk,
					dataReceivedEvents, null, sig.getPartition());
		}

	}

	/**
	 * Generate the internal used VSALinear Buffer.
	 * It will search the receive queues and ipchannels for 
	 * a VSALinear data type. 
	 * If one is found, then the real pdu (cbkBuffer) will be copied in the VSALinear Buffer.
	 * The VSALinear Buffer will be then assigned to the queue/ipchannel.
	 * 
	 * @param intraPartitionStatements the block to use for adding the new statement
	 * @param tpCbkBuffer the real pdu
	 * @param copiedDataSize the size of the copied data.
	 * @param sig the SendReceiveSignal
	 * @return <ul> 
	 * <li> tpCbkBuffer if within the queues and ipchannels no VSALinear data type was found 
	 * <li> the newly generated VSALinearBuffer otherwise.
	 * </ul>
	 */
	private CVariable generateVSALinearInternalBuffer(
			CStatements intraPartitionStatements, CArray tpCbkBuffer,
			ICPrimitive copiedDataSize, LdComTpReceiveSignal sig) {
		
		// Only the first VSALinear type found is used, so all queues and channels of this signal
		// are assumed to share it.
		Optional<AbstractImplementationDataType> vsaLinearDT =  
			Stream.concat(
				sig.getReceiveQueues().stream().map( rq -> rq.getVariableDataInstance().getImplementationDataType() )
				,
				sig.getMappedIPChannels().stream().map (ipChn -> ipChn.getImplementationDataType())
			).filter( idt -> idt instanceof VSALinearDataType).findFirst();
		
		if (vsaLinearDT.isPresent()) {
			
			// The local buffer is added to the callback function scope, while its assignment goes
			// into the intra-partition block.
			final VSALinearDataType.VSALinear internalBuffer = (VSALinearDataType.VSALinear)callback.addLocalVariable(vsaLinearDT.get(), "Rte_InternalBuffer", null);

			intraPartitionStatements.appendsn(internalBuffer.assignValue(tpCbkBuffer, copiedDataSize));
			
			return internalBuffer;
		} else {
			// Without a VSALinear receiver, the TP buffer is passed directly and no copy is
			// generated.
			return tpCbkBuffer;
		}
	}
}
