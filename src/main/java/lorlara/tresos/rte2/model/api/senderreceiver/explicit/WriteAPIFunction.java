/*
 * Generates the C code for an explicit sender-receiver Write API of one provided data element.
 * When the write can be elided, getElidedMapping yields an inline expression that assigns the
 * receiver buffers directly and evaluates to RTE_E_OK. Otherwise generateCFunctionImplementation
 * emits a function body, and generateWrite fills it with NvRAM, measurement, data handle, receive
 * buffer, inter-partition channel and external send code. The directDataHandleBufferAccess set is
 * filled through addDirectDataHandleBufferAccess and then read by isElided and by both generation
 * paths, so it should be complete before code is generated.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.RteRipsStartStopBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.methods.SenderReceiverHelpers;
import lorlara.tresos.rte2.helpers.types.RteSendWriteRequest;
import lorlara.tresos.rte2.helpers.types.SendWriteRequest;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * <code>
 * Write( data )
 * </code>
 * 
 */
public class WriteAPIFunction extends AbstractSendWriteAPIFunction {
	/**
	 * Data handle variables written directly by this API, in insertion order; a LinkedHashSet
	 * keeps duplicates out and keeps the emitted assignments in a stable order.
	 */
	private Set<DataHandleVariable> directDataHandleBufferAccess = new LinkedHashSet<>();

	public WriteAPIFunction(final AtomicSoftwareComponentInstance swci, final String name, PVariableDataInstance pvdi) {
		super(swci, name, pvdi);
	}

	/**
	 * Returns null when no inline mapping applies, so a real function is generated. Returns a
	 * plain RTE_E_OK when the sender is forced unconnected or not connected, and otherwise a comma
	 * expression of every buffer assignment followed by RTE_E_OK.
	 */
	@Override
	protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments arguments) {
		// The pointer-to-array form can't be inlined, so it always falls back to a function even
		// when elided.
		if (isElided() && !usePtr2ArrayType) {
			PVariableDataInstance de = getVariableDataInstance();
			if (!isForceUnconnected() && de.isConnected()) {
				CVariable data = arguments.get("data").getCVariable();
				
				// RIPS-managed buffers are written only through the RIPS write call, whose value
				// becomes the result.
				if (de.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
					return RIPSApi.callRteRipsWrite(de, data, ImplementationDataTypes.getInstance().getStdReturnType());
				}
				
				List<ICValue> bufferAccesses = new ArrayList<>();
				// The request collects receive buffer, NvRAM block element and direct data handle
				// writes; those three kinds are the only ones turned into inline assignments here.
				RteSendWriteRequest writeRequest = new RteSendWriteRequest(de, data, null, isNoInterruptLockingRequired(), null, directDataHandleBufferAccess);

				writeRequest.getBufAccessReqs().stream()
					.forEach(req -> bufferAccesses.add(req.getRvdi().getReceiveBuffer().getVariable().assignValue(req.getData())));
				writeRequest.ramBlockElemWriteReqs.forEach(req -> bufferAccesses.add(req.ramBlockElement.assignValue(req.getData())));
				writeRequest.getDirectDHBAccessReqs().forEach(req -> bufferAccesses.add(req.dhv.getValue().assignValue(req.getData())));
				
				
				// Folds the assignments left to right; for accesses a and b this gives a.comma(b),
				// and the final step appends RTE_E_OK. With no accesses, result stays null and
				// RTE_E_OK alone is returned.
				ICValue result = null;
				for (ICValue receiveBufferAccess : bufferAccesses) {
					if (result == null) {
						result = receiveBufferAccess;
					} else {
						result = result.comma(receiveBufferAccess);				
					}
				}								
				
				return (result != null) ? result.comma(IRteErrorCodes.RTE_E_OK) : IRteErrorCodes.RTE_E_OK;
			} else {
				return IRteErrorCodes.RTE_E_OK;
			}
		} else {
			return null;
		}
	}

	/**
	 * Elision is allowed only if the base class allows it and there is no own measurement buffer
	 * (a wrapper one counts as none). Every condition below that could need extra generated code
	 * (status, invalidation, arrays, filters, locking, events, IPC) forces a real function.
	 */
	@Override
	protected boolean isElided() {
		PVariableDataInstance de = getVariableDataInstance();
		if (super.isElided() && (de.getMeasurementBuffer() == null || de.getMeasurementBuffer().isWrapper())) {			 
			// RIPS handling with data received events on connected receivers must run through a
			// function, so this check comes before the unconditional true just below.
			if (de.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin() && de.getDREsOfConnectedRVDIs().size() > 0) {
				return false;
			}			
			if (isForceUnconnected() || !de.isConnected() || de.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
				return true;
			} else if (de.isStatusRequired() || !HandleInvalidEnum.NONE.equals(de.getInvalidationPolicy())) {
				return false;
			} else if (de.getImplementationDataType().isArrayType()) {
				return false;				
			} else {
				// Stays true until some receive buffer, NvRAM block element or direct data handle
				// buffer is found; a sender with none of these is not elided.
				boolean noBufferAvailable = true;
				for (RVariableDataInstance connectedDataElement : de.getConnectedVariableDataInstances()) {
					// Update flags and never-received handling need extra code on the receive
					// side, so they block elision.
					if (connectedDataElement.isEnableUpdate()) {
						return false;
					} else if (connectedDataElement.isHandleNeverReceived()) {
						return false;
					} else {
						// Only an "always" filter can be skipped; any other filter needs a
						// condition around the write.
						if (!connectedDataElement.getDataFilter().isAlways()) {
							return false;
						}
						
						ReceiveBufferInstance rb = connectedDataElement.getReceiveBuffer();
						if (rb != null) {
							noBufferAvailable = false;
							// Any consistency mechanism other than none needs a lock or resource
							// around the write.
							if (!DataConsistencyMechanismType.NODATACONSISTENCY.equals(rb.getDataConsistencyMechanism())) {
								return false;
							}
						}
						
						CVariable nvRamBlockElement = connectedDataElement.getNvRamBlockElement();
						if (nvRamBlockElement != null) {
							noBufferAvailable = false;
							// NvRAM elements must be atomically accessible and have no texttable
							// mapping or dirty flag, because an inline assignment can't convert,
							// lock or set a dirty flag.
							if (!nvRamBlockElement.getDataType().isAtomicAccess()) {
								return false;
							}

							if (de.getDataPrototypeTexttableMapping(connectedDataElement) != null) {
								return false;
							}
							
							if (connectedDataElement.getNvRamBlock() != null && connectedDataElement.getNvRamBlock().isDirtyFlagSupportEnabled()) {
								return false;
							}
						}
					}
					
					// Data received events must be triggered, which an inline expression can't do.
					if (!connectedDataElement.getDataReceivedEvents().isEmpty()) {
						return false;
					}
				}
				
				if (!directDataHandleBufferAccess.isEmpty()) {
					noBufferAvailable = false;
				}
				
				if (noBufferAvailable) {
 					return false;					
				}
			
				// Inter-partition channels and intra-partition send signals or signal groups need
				// calls beyond plain assignments.
				if (de.getMappedIPChannels().size() > 0)
					return false;
				
				if ((de.getIntraPartitionSendSignals().size() + de.getIntraPartitionSendSignalGroupMappings().size()) > 0)
					return false;

				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * No OS objects are needed for this API, so nothing is allocated.
	 */
	@Override
	public void allocateOsObjects() {
	}

	@Override
	public String getAPIName() {
		return "Write";
	}

	@Override
	protected void generateCFunctionImplementation() {
		PVariableDataInstance de = getVariableDataInstance();
		Argument dataArgument = getInternalArguments().get("data");

		// allow the use of a transformer error variable..
		XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);

		// With nothing to write to (not connected, not force measured, not RIPS-managed), the data
		// argument is marked unused and the function just returns RTE_E_OK.
		if (isForceUnconnected() || !(de.isConnected() || de.isForceMeasured() || de.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin())) {
			function.addUnusedArgument(dataArgument.getRawCVariable());
			function.setReturn(IRteErrorCodes.RTE_E_OK);
		} else {
			// All write code goes inside a block that runs only while the partition is active.
			IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(function, getPartition());
			// The feedback status starts as RTE_E_NO_DATA before the write, sent over the feedback
			// channel for inter-ECU inter-partition links or set directly in the feedback buffer
			// otherwise.
			if (de.isStatusRequired() && de.isConnected()) {
				if (de.hasInterECUInterPartitionConnections()) {
					de.getMappedFeedbackIPChannel().generateIPSendWrite(this, partitionActiveBlock, getStatusVariable(), IRteErrorCodes.RTE_E_NO_DATA);
				} else {
					partitionActiveBlock.appendsn(de.getFeedbackStatusBuffer().getVariable().assignValue(IRteErrorCodes.RTE_E_NO_DATA));				
				}
			}
			// When no write statement was generated, the data argument is marked unused.
			if (!generateWrite(dataArgument.getCVariable(), getStatusVariable(), de, partitionActiveBlock)) {
				function.addUnusedArgument(dataArgument.getRawCVariable());
			}

			function.setReturn(getStatusVariable());
		}
	}

	/**
	 * Emits the write statements into output and returns true if at least one of them uses data.
	 * Data received events are generated on every path, including RIPS.
	 */
	private boolean generateWrite(final CVariable data, final CPrimitiveVariable statusVariable, final PVariableDataInstance pVariable, CBlock output) {
		boolean generatedWrite = false;		
		
		if (pVariable.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
			output.appendsn(statusVariable.assignValue(RIPSApi.callRteRipsWrite(pVariable, data, statusVariable.getDataType())));
			generatedWrite = true;
		} else {
			RteSendWriteRequest writeRequest = new RteSendWriteRequest(pVariable, data, null, isNoInterruptLockingRequired(), null, directDataHandleBufferAccess);
			Set<RteSendWriteRequest.BufferWriteRequest> bufferWriteReqs = writeRequest.getBufAccessReqs();
			Set<SendWriteRequest.IPSendWriteRequest> ipWriteReqs = writeRequest.getIPAccessReqs();
			// The sections below use filter(...).count() > 0 rather than anyMatch, so the
			// generator in the filter runs for every request and not just up to the first match.
			// Each consistency kind gets its own wrapper: none writes straight to output, ISR uses
			// the shared critical section, OS resource uses that buffer's resource block, and RIPS
			// uses a start/stop block.
			CriticalSectionBlock criticalSectionBlock = RteAPI.criticalSectionBlock(output);
	
			// NvRam block access
			generatedWrite |= (writeRequest.ramBlockElemWriteReqs.stream()
					.filter(req -> generateWriteNvRamBlock(output, criticalSectionBlock, req)).count() > 0);

			// Only a non-wrapper measurement buffer gets its own copy of the data.
			MeasurementBufferInstance mcBuffer = pVariable.getMeasurementBuffer();
			if (mcBuffer != null && !mcBuffer.isWrapper()) {
				output.appendsn(mcBuffer.getVariable().assignValue(data));
				generatedWrite = true;
			}

			// direct data handle buffer access, no data consistency
			generatedWrite |= generateWriteDataHandleBuffersNoDC(output, writeRequest.getDirectDHBAccessReqs());
			
			// receive buffer write access
			generatedWrite |= (bufferWriteReqs.stream()
					.filter(req -> req.getDataConsistency() == DataConsistencyMechanismType.NODATACONSISTENCY)
					.filter(req -> generateWriteReceiveBufferNoDC(output, req)).count() > 0);

			// ISR data consistency - critical section
			generatedWrite |= (bufferWriteReqs.stream()
					.filter(req -> req.getDataConsistency() == DataConsistencyMechanismType.ISRDATACONSISTENCY)
					.filter(req -> generateWriteReceiveBufferNoDC(criticalSectionBlock, req)).count() > 0);
			
			// OS resource data consistency
			generatedWrite |= (bufferWriteReqs.stream()
					.filter(req -> req.getDataConsistency() == DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY)
					.filter(req -> generateWriteReceiveBufferNoDC(OsAPI.criticalResourceBlock(output, req.getRvdi().getReceiveBuffer().getOsResource()), req)).count() > 0);

			// Rips plugin controlled
			generatedWrite |= (bufferWriteReqs.stream()
					.filter(req -> req.getDataConsistency() == DataConsistencyMechanismType.RIPSDATACONSISTENCY)
					.filter(req -> generateWriteReceiveBufferNoDC(RIPSApi.createRteRipsStartStopBlock(output, pVariable, RteRipsStartStopBlock.APIType.EXPLICIT_WRITE), req)).count() > 0);

			// IPC write
			generatedWrite |= (ipWriteReqs.stream()
					.filter(req -> SenderReceiverHelpers.generateWriteIPChannel(this, statusVariable, output, req.ipChn, req.getData(), true)).count() > 0);

			// transformer ack
			generateSendWriteTransAck(output, pVariable, statusVariable);

			// external send			
			Set<RteSendWriteRequest> requests = Collections.singleton(new RteSendWriteRequest(pVariable, data, null, isNoInterruptLockingRequired(), null, Collections.emptySet()));
			// The request here passes an empty set for direct data handle buffers; those were
			// already written by generateWriteDataHandleBuffersNoDC above.
			generatedWrite |= SenderReceiverHelpers.generateExternalSend(this, output, requests, statusVariable, m_transformerError, function);
			
			// serializer error prioritization
			if (pVariable.getConnectedVariableDataInstances().stream().anyMatch(de -> de.hasIntraEcuTransformer())) {
				// Runs only when some connected receiver has an intra-ECU transformer, to
				// reconcile the serializer error with the status.
				XfrmUtils.generateSerializerErrorPrioritization(null, output, XfrmUtils.getErrorVariable(function), statusVariable, null, null, null, null);
			}
		}
		
		// trigger datareceived events for rte activation
		pVariable.generateDataReceivedEvents(output);
		return generatedWrite;
	}

	/**
	 * Assigns the RAM block element, sets the dirty flag if supported, then updates the NvM block
	 * status and calls the dirty flag runnable. It always returns true.
	 */
	private boolean generateWriteNvRamBlock(CBlock output, CriticalSectionBlock criticalSection, RteSendWriteRequest.RamBlockElementWriteRequest writeRequest) {
		NvRamBlock.generateRamBlockElementAssignment(getStatusVariable(), output, criticalSection, writeRequest);
		NvRamBlock ramBlock = writeRequest.getRvdi().getNvRamBlock();
		if (ramBlock.isDirtyFlagSupportEnabled()) {
			ramBlock.generateDirtyFlagAssignment(output, CDefine.TRUE);
		}
		ramBlock.callNvmSetRamBlockStatus(output);
		ramBlock.generateDirtyFlagRunnableDirectCall(output, writeRequest.getRvdi());
		return true;
	}

	/**
	 * Generates the access to a receive buffer. It is assumed that, if required, exclusive area access (interrupt lock or resource) is realized at
	 * the caller.
	 * 
	 * @param output
	 *            the environment.
	 * @param writeRequest
	 *            describes the receive buffer and the data to be assigned.
	 * @return true if the data is not filtered, otherwise false.
	 */
	private boolean generateWriteReceiveBufferNoDC(CStatements output, RteSendWriteRequest.BufferWriteRequest writeRequest) {
		// Stays false only for a "never" filter, where nothing is emitted.
		boolean generatedWrite = false;
		DataFilter dataFilter = writeRequest.getRvdi().getDataFilter();

		if (!dataFilter.isNever()) {
			generatedWrite = true;

			CVariable data = writeRequest.getData();
			// output is replaced by the block that generateFilterCondition returns, so the
			// assignment and status updates below are emitted under the filter condition.
			output = dataFilter.generateFilterCondition(this, output, data);

			ReceiveBufferInstance receiveBuffer = writeRequest.getRvdi().getReceiveBuffer();
			CVariable variable = receiveBuffer.getVariable();

			// A forward transformer needs the receive buffer to be a CArray. A reverse transformer
			// instead needs the data to be a CArray, and it also gets the status variable.
			if (writeRequest.getRvdi().getConnectedIntraEcuTransformer() != null) {
				writeRequest.getRvdi().getConnectedIntraEcuTransformer().generateIntraEcuCallAndOutputAssignment((CArray) variable, data, output);
			} else if (writeRequest.getRvdi().getIntraEcuReTransformer() != null) {
				writeRequest.getRvdi().getIntraEcuReTransformer().generateIntraEcuCallAndOutputAssignment(variable, (CArray) data, getStatusVariable(), output, null);
			} else {
				// Only primitive data can be converted; if no formula exists between the data
				// types, the value is assigned directly.
				if (data instanceof CPrimitiveVariable) {
					ConversionFormula formula = ConversionFormula.createFromDataTypes(data, variable, writeRequest.getRvdi());
					if (formula != null) {
						formula.generateConversion(output, data, variable, null, writeRequest.getRvdi());
					} else {
						output.appendsn(variable.assignValue(data));
					}
				} else {
					output.appendsn(variable.assignValue(data));
				}
			}

			// After each write, the buffer status becomes RTE_E_OK and its update flag TRUE.
			receiveBuffer.assignStatus(output, IRteErrorCodes.RTE_E_OK);
			receiveBuffer.assignUpdateFlag(output, CDefine.TRUE);
			// For serialized buffers the inverse transformer chain pointer is cleared to the null
			// pointer and the transformer error is reset to its default.
			if (receiveBuffer.hasSerializedData()) {
				output.appendsn(receiveBuffer.getInvSRXfrmChainFuncPtr().assignValue(CNullPtrDefine.INSTANCE));
				receiveBuffer.getTransformerError().generateDefaultValueAssignment(output);
			}
		}
		return generatedWrite;
	}	

	/**
	 * Assigns each data handle value and, where its type requires a status, sets that status to
	 * RTE_E_OK. It returns true if the set was not empty.
	 */
	private boolean generateWriteDataHandleBuffersNoDC(CStatements output, Set<SendWriteRequest.DirectDataHandleBufferWriteRequest> directDHBWriteRequests) {
		directDHBWriteRequests.forEach(req -> {
			output.appendsn(req.dhv.getValue().assignValue(req.getData()));
			if (req.dhv.getDataType().isStatusRequired()) {
				output.appendsn(req.dhv.getStatus().assignValue(IRteErrorCodes.RTE_E_OK));
			}
		});
		
		return !directDHBWriteRequests.isEmpty();
	}
	
	@Override
	public int getDetServiceId() {
		return 0x14;
	}

	/**
	 * Returns false for a handle already in the set; the writer partition is recorded only when
	 * the handle is first added.
	 */
	public boolean addDirectDataHandleBufferAccess(DataHandleVariable dhv) {
		boolean result = directDataHandleBufferAccess.add(dhv);
		if (result) {
			dhv.setWriterPartition(getPartition(), true, true);
		}
		return result;
	}

	/**
	 * Returns the field itself, so changes through it affect elision and generation.
	 */
	public Set<DataHandleVariable> getDirectDataHandleBufferAccess() {
		return directDataHandleBufferAccess;
	}
	
}
