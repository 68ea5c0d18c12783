/*
 * Provider-side variable data instance that turns a send/write call into generated C code.
 * Subclasses supply the intra- and inter-partition receivers, and their union drives two things:
 * which data-received events are triggered after a send, and whether the RIPS plugin manages
 * buffering. generateSend places everything inside a partition-active block and emits feedback
 * first. It then emits either a single RIPS write, or queue enqueues grouped by consistency
 * mechanism followed by inter-processor and subclass-specific external sends. If none of these
 * used the data, it marks the data argument as unused.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.RteRipsStartStopBlock;
import lorlara.tresos.rte2.helpers.types.SendWriteRequest;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractPVariableDataInstance<T extends AbstractPortInstance>
extends AbstractVariableDataInstance<T> {
	
	/**
	 * The LinkedHashSet keeps insertion order and ignores duplicate channels. Callers get only an
	 * unmodifiable view and change the set through addMappedIPChannel and removeIpChannel.
	 */
	private Set<VariableDataIPChannel> m_mappedIPChannels = new LinkedHashSet<VariableDataIPChannel>();
	
	public abstract Set<? extends AbstractRVariableDataInstance<?>> getConnectedInterPartitionVariableDataInstances();
	public abstract Set<? extends AbstractRVariableDataInstance<?>> getConnectedIntraPartitionVariableDataInstances();
	
	
	public AbstractPVariableDataInstance(T parent, IVariableDataPrototype variableDataPrototype) 
			throws OperationStatusException {
		super(parent, variableDataPrototype);
	}


	/****************************************************
	 ****************************************************
	 ** SEND / REQUEST INTERFACE
	 ****************************************************	
	 ****************************************************/

	
	@XmlElementWrapper(name="sendWriteExecutables") //$NON-NLS-1$
	@XmlElement(name="executableRef") //$NON-NLS-1$
	@XmlIDREF
	public Collection<? extends AbstractExecutableInstance> getSendWriteExecutables() {
		// When there is no send/write API, an empty collection is returned, so the XML wrapper is
		// written with no executable references.
		return getSendWriteAPI() != null ? getSendWriteAPI().getExecutables() : Collections.emptySet();
	}
	
	public abstract AbstractAPIFunction getSendWriteAPI();
	
	
	public Set<VariableDataIPChannel> getMappedIPChannels() {
		return Collections.unmodifiableSet(m_mappedIPChannels);
	}

	public void addMappedIPChannel(VariableDataIPChannel mappedIPChannel) {
		m_mappedIPChannels.add(mappedIPChannel);
	}

	/**
	 * Get all connected Receive DataInstances
	 */
	@Override
	public Set<? extends AbstractRVariableDataInstance<?>> getConnectedVariableDataInstances() {
		// Intra-partition receivers come first in the union, then inter-partition ones.
		return GeneralHelpers.unionSet(
				getConnectedIntraPartitionVariableDataInstances(),
				getConnectedInterPartitionVariableDataInstances()
		);
	}
	
	
	/*******************************************************************
	 *******************************************************************
	 **** Generator stuff
	 *******************************************************************
	 *******************************************************************/

	protected abstract IfBlock getPartitionActiveBlock(CBlock block);
	
	public void generateSend(ICallingContext context, CFunctionBlock function,
			Argument data, XfrmErrorVariable transformerError, 
			boolean noInterruptLockingRequired, CPrimitiveVariable status) {
		
		// The feedback and all send code are appended to this block, in that order.
		IfBlock partitionActiveBlock = getPartitionActiveBlock(function);
		generatedFeedback(context, partitionActiveBlock);
		
		boolean generatedSend = generateSend(context, function, transformerError, status, 
				data.getCVariable(), partitionActiveBlock, noInterruptLockingRequired);
		
		// This path is taken when generateSend returns false, meaning no RIPS write, queue, IP or
		// external send consumed the data variable.
		if (!generatedSend)
			function.addUnusedArgument(data.getRawCVariable());
	}
		
	protected abstract void generatedFeedback(ICallingContext logger, CBlock block);
	protected abstract AbstractEventActivator createEventActivator();
	
	private boolean generateSend(ICallingContext context, CFunctionBlock function, XfrmErrorVariable transformerError, 
			CPrimitiveVariable statusVariable, CVariable dataVariable, IfBlock partitionActiveBlock, 
			boolean noInterruptLockingRequired) {
		boolean generatedSend = false;
		
		// The events of every connected receiver are collected before any code is emitted and
		// triggered at the very end. This happens in both the RIPS branch and the queue branch, so
		// event activation always follows the write.
		AbstractEventActivator dreEventActivator = createEventActivator();		
		getConnectedVariableDataInstances().forEach(de -> dreEventActivator.addEvents(de.getDataReceivedEvents()));
		
		// In the RIPS branch, one write call assigns the status and nothing else is emitted: no
		// queues, no IP sends and no external send.
		if (isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
			partitionActiveBlock.appendsn(statusVariable.assignValue(
					RIPSApi.callRteRipsWrite(this, dataVariable, statusVariable.getDataType())));
			generatedSend = true;
		}
		else {

			SendWriteRequest sendRequest = new SendWriteRequest(this, 
					dataVariable, null, noInterruptLockingRequired, null, Collections.emptySet());
			
			// The Rte_QueueStatus local, initialised to the E_OK constant, exists only when there
			// are queue accesses. Otherwise it stays null, and the limit check below depends on
			// that null.
			CPrimitiveVariable receiveQueueStatus = 
					!sendRequest.hasQueueAccessReqs() ? null : 
							(CPrimitiveVariable) function.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), 
									"Rte_QueueStatus", getConstantProvider().getEOk());			
			
			// Queue Accesses
			sendRequest.getQueueAccessReqs(DataConsistencyMechanismType.NODATACONSISTENCY).forEach(
					req -> req.generateEnqueue(partitionActiveBlock, receiveQueueStatus, getConstantProvider()));
			
			// Inter-Partition ISR Consistency
			CriticalSectionBlock criticalSectionBlock = RteAPI.criticalSectionBlock(partitionActiveBlock);
			// A single critical section block, created just above, is shared by all ISR-consistent
			// enqueues. The OS-resource and RIPS cases below instead open a new block for each
			// request, the former using that request's receive queue resource.
			sendRequest.getQueueAccessReqs(DataConsistencyMechanismType.ISRDATACONSISTENCY).forEach(
					req -> req.generateEnqueue(criticalSectionBlock, receiveQueueStatus, getConstantProvider()));
			
			// Inter-Partition OSResource Consistency
			sendRequest.getQueueAccessReqs(DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY).forEach(
					req -> req.generateEnqueue(OsAPI.criticalResourceBlock(partitionActiveBlock, 
							req.receiveQueue.getOsResource()), receiveQueueStatus, getConstantProvider()));
			
			// Inter-Partition RIPS Consistency
			sendRequest.getQueueAccessReqs(DataConsistencyMechanismType.RIPSDATACONSISTENCY).forEach(
					req -> req.generateEnqueue(RIPSApi.createRteRipsStartStopBlock(partitionActiveBlock, 
							this, RteRipsStartStopBlock.APIType.EXPLICIT_WRITE), receiveQueueStatus, getConstantProvider()));
							
			// Compound OR keeps any earlier true. Here it becomes true if at least one enqueue of
			// any consistency type was generated.
			generatedSend |= sendRequest.hasQueueAccessReqs();
			
			// Inter-Processor IP
			sendRequest.getIPAccessReqs().forEach(req -> req.ipChn.generateSRIPSendWrite(
					context, partitionActiveBlock, req.getData(), statusVariable));
			// Each inter-processor request writes its result into the shared status variable.
			generatedSend |= !sendRequest.getIPAccessReqs().isEmpty();
			
			// Because compound OR does not short-circuit, generateExternalSend is always called,
			// even when queue or IP code has already set generatedSend.
			generatedSend |= generateExternalSend(context, function, transformerError, statusVariable, 
					dataVariable, partitionActiveBlock, noInterruptLockingRequired);
			
			// This check is emitted after the IP and external sends. If any enqueue left the limit
			// value in Rte_QueueStatus, the status is overwritten with that limit, whatever those
			// sends assigned before.
			if (receiveQueueStatus != null) {
				IfBlock limitTrue = partitionActiveBlock.ifBlock(receiveQueueStatus.isEqualTo(getConstantProvider().getELimit()));
				limitTrue.appendsn(statusVariable.assignValue(getConstantProvider().getELimit()));
			}
		}
		
		// Triggering goes into the partition-active block, so events are activated only under the
		// same condition as the send code.
		dreEventActivator.triggerEvents(context, partitionActiveBlock);
		
		return generatedSend;
	}
	
	protected abstract boolean generateExternalSend(ICallingContext logger, CFunctionBlock function, 
			XfrmErrorVariable transformerError, CPrimitiveVariable statusVariable, CVariable dataVariable, 
			CBlock partitionActiveBlock,boolean noInterruptLockingRequired);


	public void removeIpChannel(AbstractIPChannel ipChannel) {
		m_mappedIPChannels.remove(ipChannel);
	}
	
	@Override
	protected ISwAddrMethod getSwAddrMethod() {
		// The address method of the NvRAM block, when it has one, overrides the one from the
		// effective data definition properties.
		ISwAddrMethod swAddrMethod = getEffectiveSwDataDefProps().getSwAddrMethod();
		CVariable nvRamBlock = getNvRamBlockElement();
		if(nvRamBlock != null && nvRamBlock.getSwAddrMethod() != null) {
			swAddrMethod = nvRamBlock.getSwAddrMethod();
		}
		return swAddrMethod;
	}

	public boolean isDataFilterRequired() {
		// A filter is required only when the data filter's masked-new-differs-masked-old flag is
		// set.
		return getDataFilter().isMaskedNewDiffersMaskedOld();
	}

	@Override
	public boolean isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin() {
		// If receivers exist, the result is true as soon as any one of them is RIPS-managed. With
		// no receivers, it falls back to this instance's own RIPS container policy, and a missing
		// container gives false.
		return !getConnectedVariableDataInstances().isEmpty() ? 
				getConnectedVariableDataInstances().stream().anyMatch(rvdi -> 
						rvdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) : 
							getRipsContainer() != null && getRipsContainer().isInstantiationPolicyByPlugin();
	}
}
