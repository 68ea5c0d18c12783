/*
 * Generates the C body of a sender's Invalidate API for one provided data element. If the element
 * is unconnected or forced unconnected, the function just returns RTE_E_OK. Otherwise
 * generateInvalidate fills a block that runs only while the partition is active, in this order:
 * receive-buffer updates, COM signal and signal-group invalidation, inter-partition channel
 * invalidation, then event triggers. These steps write one shared status variable, which the
 * function returns. Receive buffers are sorted by invalidation policy and data-consistency
 * mechanism so that each group gets the matching protection.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class InvalidateAPIFunction extends AbstractExplicitSRAPIFunction {

	public InvalidateAPIFunction(final AtomicSoftwareComponentInstance swci, final String name,
			final PVariableDataInstance pvdi) {
		super(swci, name, pvdi);
		// Registers this object with the data element so the element can reach its Invalidate API.
		pvdi.setInvalidateAPI(this);
	}

	@Override
	public PVariableDataInstance getVariableDataInstance() {
		return (PVariableDataInstance) super.getVariableDataInstance();
	}

	@Override
	protected ICValue getElidedMapping(final boolean usePtr2ArrayType, final Arguments macroArguments) {
		// An elided call maps to the constant RTE_E_OK, the same result the function body gives
		// when the element is unconnected. If the call is not elided, or a pointer-to-array form
		// is requested, this returns null.
		return this.isElided() && !usePtr2ArrayType ? IRteErrorCodes.RTE_E_OK : null;
	}

	@Override
	protected boolean isElided() {
		// Elision needs both the base condition and an unconnected element, so a connected element
		// always gets a real function body.
		if (super.isElided() && (this.isForceUnconnected() || !this.getVariableDataInstance().isConnected())) {
			return true;
		}
		return false;
	}

	@Override
	public void allocateOsObjects() {

	}

	@Override
	public Arguments getInternalArguments() {
		return new Arguments();
	}

	@Override
	public String getAPIName() {
		return "Invalidate";
	}

	@Override
	protected void generateCFunctionImplementation() {
		PVariableDataInstance de = this.getVariableDataInstance();
		if (this.isForceUnconnected() || !de.isConnected()) {
			function.setReturn(IRteErrorCodes.RTE_E_OK);
		} else {
			// The status variable is returned after the block whether or not the block ran, so
			// while the partition is inactive the caller gets the value the variable held before
			// the block.
			IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(function, this.getPartition());
			CPrimitiveVariable statusVariable = this.getStatusVariable();
			this.generateInvalidate(partitionActiveBlock, de, statusVariable);
			function.setReturn(statusVariable);
		}
	}

	/**
	 * Generates the invalidate statements for intra and inter partition senders and receivers.
	 * <p>
	 * Please note:
	 * <p>
	 * External invalidation is executed outside of the critical sections used for data consistency. Provided by
	 * function {@link #generateExternalInvalidate(IfBlock, PVariableDataInstance, CPrimitiveVariable)}.
	 */
	private void generateInvalidate(IfBlock partitionActiveBlock, PVariableDataInstance pdei,
			CPrimitiveVariable statusVariable) {
		// The four buffer sets never overlap, because each buffer is placed in exactly one of
		// them. LinkedHashSet keeps the order in which receivers were visited, so the emitted code
		// follows that order.
		Set<ReceiveBufferInstance> receiveBuffersNoDC = new LinkedHashSet<ReceiveBufferInstance>();
		Set<ReceiveBufferInstance> receiveBuffersIntDC = new LinkedHashSet<ReceiveBufferInstance>();
		Set<ReceiveBufferInstance> receiveBuffersResDC = new LinkedHashSet<ReceiveBufferInstance>();
		Set<ReceiveBufferInstance> receiveBuffersKeep = new LinkedHashSet<ReceiveBufferInstance>();

		Set<DataReceivedEventInstance> dataReceivedEvents = new LinkedHashSet<DataReceivedEventInstance>();
		Set<DataReceiveErrorEventInstance> dataReceiveErrorEvents = new LinkedHashSet<DataReceiveErrorEventInstance>();

		// collect receiver buffers and events to be updated
		for (RVariableDataInstance de : pdei.getConnectedVariableDataInstances()) {

			ReceiveBufferInstance rb = de.getReceiveBuffer();
			if (rb != null) {
				// A buffer shared by several receivers is classified by the first receiver that
				// reaches it. For example, if receiver A has policy KEEP and receiver B has
				// another policy, their shared buffer goes to the KEEP set when A is visited
				// first.
				if (!receiveBuffersNoDC.contains(rb) && !receiveBuffersIntDC.contains(rb)
						&& !receiveBuffersResDC.contains(rb) && !receiveBuffersKeep.contains(rb)) {

					// KEEP buffers keep their data and only get status RTE_E_INVALID. Buffers
					// using OS-resource or interrupt consistency are protected only when interrupt
					// locking is required; otherwise they fall into the unprotected group.
					if (HandleInvalidEnum.KEEP.equals(de.getInvalidationPolicy())) {
						receiveBuffersKeep.add(rb);
					} else if (DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY.equals(rb
							.getDataConsistencyMechanism()) && !isNoInterruptLockingRequired()) {
						receiveBuffersResDC.add(rb);
					} else if (DataConsistencyMechanismType.ISRDATACONSISTENCY.equals(rb
							.getDataConsistencyMechanism()) && !isNoInterruptLockingRequired()) {
						receiveBuffersIntDC.add(rb);
					} else {
						receiveBuffersNoDC.add(rb);
					}
				}
			}

			// Events are chosen per receiver, not per buffer: a KEEP receiver adds its
			// receive-error event, and nullSafeAdd skips a missing one. Any other receiver adds
			// all its data-received events. The sets drop duplicates, so an event shared by
			// several receivers is triggered once.
			if (HandleInvalidEnum.KEEP.equals(de.getInvalidationPolicy())) {
				GeneralHelpers.nullSafeAdd(dataReceiveErrorEvents, de.getDataReceivedErrorEvent());
			} else {
				dataReceivedEvents.addAll(de.getDataReceivedEvents());
			}
		}

		// internal invalidate inside partition
		for (ReceiveBufferInstance rb : receiveBuffersKeep) {
			rb.assignStatus(partitionActiveBlock, IRteErrorCodes.RTE_E_INVALID);
		}
		for (ReceiveBufferInstance rb : receiveBuffersNoDC) {
			// The replace value comes from the first receiver attached to the buffer, so every
			// receiver sharing the buffer sees the same value. The buffer needs at least one
			// attached receiver for next() to succeed.
			partitionActiveBlock.appendsn(rb.getVariable().assignValue(rb
					.getVariableDataInstances().iterator().next().getActualReplaceValue(partitionActiveBlock, this)));
			rb.assignStatus(partitionActiveBlock, IRteErrorCodes.RTE_E_OK);
		}
		// A single critical section wraps all interrupt-protected buffers together, and it is
		// emitted only when at least one such buffer exists.
		if (receiveBuffersIntDC.size() > 0) {
			CriticalSectionBlock criticalSectionBlock = RteAPI.criticalSectionBlock(partitionActiveBlock);
			for (ReceiveBufferInstance rb : receiveBuffersIntDC) {
				criticalSectionBlock.appendsn(rb.getVariable().assignValue(rb
						.getVariableDataInstances().iterator().next().getActualReplaceValue(partitionActiveBlock, this)));
				rb.assignStatus(criticalSectionBlock, IRteErrorCodes.RTE_E_OK);
			}
		}
		// Each OS-resource buffer gets its own resource block, because each buffer supplies its
		// own OS resource.
		for (ReceiveBufferInstance rb : receiveBuffersResDC) {
			CStatements resourceBlock = OsAPI.criticalResourceBlock(partitionActiveBlock, rb.getOsResource());
			resourceBlock.appendsn(rb.getVariable().assignValue(rb.getVariableDataInstances()
					.iterator().next().getActualReplaceValue(partitionActiveBlock, this)));
			rb.assignStatus(resourceBlock, IRteErrorCodes.RTE_E_OK);
		}

		// External and inter-partition invalidation are appended after, and outside, the local
		// protection blocks. Event triggers follow only after every buffer and signal update.
		generateExternalInvalidate(partitionActiveBlock, pdei, statusVariable);
		generateInvalidateForIPChannels(this, pdei, partitionActiveBlock);

		for (DataReceivedEventInstance dataReceivedEvent : dataReceivedEvents) {
			partitionActiveBlock.appendsn(dataReceivedEvent.triggerEvent(this.getPartition()));
		}
		for (DataReceiveErrorEventInstance dataReceiveErrorEvent : dataReceiveErrorEvents) {
			partitionActiveBlock.appendsn(dataReceiveErrorEvent.triggerEvent(this.getPartition()));
		}

		partitionActiveBlock.appendln();
	}

	private void generateInvalidateForIPChannels(ICallingContext context, PVariableDataInstance pdei,
			CStatements output) {
		// One set is passed to every receiver's call, so information about visited channels
		// carries over from one receiver to the next.
		Set<VariableDataIPChannel> visitedChannels = new LinkedHashSet<VariableDataIPChannel>();
		for (RVariableDataInstance rvdi : pdei.getConnectedInterPartitionVariableDataInstances()) {
			// The receiver's invalidation policy decides what inter-partition code is emitted. Its
			// status goes into this function's status variable.
			rvdi.getInvalidationPolicy().generateIPInvalidate(context, rvdi, visitedChannels, output,
					this.getStatusVariable());
		}
	}

	private void generateExternalInvalidate(IfBlock partitionActiveBlock, PVariableDataInstance pvdi,
			CPrimitiveVariable statusVariable) {

		// Signal groups need a value for the whole element. A local variable Rte_InvalidValue is
		// zero-initialized from the data type, and then the single leaf that carries the invalid
		// value is set.
		if (pvdi.getIntraPartitionSendSignalGroupMappings().size() > 0
				|| pvdi.getInterPartitionSendSignalGroupMappings().size() > 0) {

			CVariable invalidVar = partitionActiveBlock.addLocalVariable(pvdi.getImplementationDataType(),
					"Rte_InvalidValue",
					pvdi.getImplementationDataType().getZeroInitializationValue());
			LeafValue invalid = pvdi.getInvalid(APIOperationStatus.getOkStatus());

			// With no invalid value defined, the variable keeps the type's zero initialization.
			if (invalid != null) {
				CVariable invElem = invalid.vd.findLeaf(invalidVar);
				invElem.setInitValue(invalid.value);
			}

			for (SendSignalGroupMapping signalGroupMapping : pvdi.getIntraPartitionSendSignalGroupMappings()) {
				ExternalSendGenerator.generateSendSignalGroup(partitionActiveBlock, signalGroupMapping, invalidVar,
						statusVariable, null);
			}

			// Inter-partition signal groups are written through the mapped IP channels, but only
			// through channels whose destination has signal-group mappings.
			for (VariableDataIPChannel channel : pvdi.getMappedIPChannels()) {
				if (channel.getDestSendSignalGroupMappings().size() > 0) {
					channel.generateSRIPSendWrite(this, partitionActiveBlock, invalidVar, statusVariable);
				}
			}

		}

		// Intra-partition signals are handled first. Inter-partition signals are handled
		// afterwards, independently of the intra-partition signals.
		if (pvdi.getIntraPartitionSendSignals().size() > 0) {

			// Non-triggered signals are invalidated before triggered ones, and each list keeps the
			// original signal order.
			List<SendSignal> triggeredSignals = new LinkedList<SendSignal>();
			List<SendSignal> nonTriggeredSignals = new LinkedList<SendSignal>();

			for (SendSignal sendSignal : pvdi.getIntraPartitionSendSignals()) {
				if (sendSignal.isTriggered()) {
					triggeredSignals.add(sendSignal);
				} else {
					nonTriggeredSignals.add(sendSignal);
				}
			}

			// This setting is read once from the ECU configuration and passed to every signal
			// call.
			boolean isInterECUInvalidationHandledByRte = IntermediateModel.getInstance().getEcucAccessor().rte
					.isInterECUInvalidationHandledByRte();

			for (SendSignal nonTriggeredSignal : nonTriggeredSignals) {
				nonTriggeredSignal.generateInvalidateSignalCall(partitionActiveBlock, statusVariable,
						isInterECUInvalidationHandledByRte, pvdi.getImplementationDataType());
			}

			for (SendSignal triggeredSignal : triggeredSignals) {
				triggeredSignal.generateInvalidateSignalCall(partitionActiveBlock, statusVariable,
						isInterECUInvalidationHandledByRte, pvdi.getImplementationDataType());
			}
		}
		if (pvdi.getInterPartitionSendSignals().size() > 0) {
			// Plain inter-partition signals are written with the element's invalid value directly,
			// not with the grouped local variable.
			ICValue invalidValue = this.getVariableDataInstance().getInvalidValue(APIOperationStatus.getOkStatus());
			for (VariableDataIPChannel channel : pvdi.getMappedIPChannels()) {
				if (channel.getDestSendSignals().size() > 0) {
					channel.generateSRIPSendWrite(this, partitionActiveBlock, invalidValue, statusVariable);
				}
			}
		}
	}

	@Override
	public int getDetServiceId() {
		return 0x16;
	}

}
