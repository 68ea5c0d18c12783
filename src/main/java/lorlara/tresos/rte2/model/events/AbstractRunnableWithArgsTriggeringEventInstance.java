/*
 * Base for events that start a server runnable with arguments, fed by one or more provided
 * operation instances that clients or call signals reach. The ordered set of operation instances
 * is the shared state: connectivity, client counts, queue lengths and source partitions are all
 * derived from it. generateCall and generateServerRunnableCall dispatch to the inter- or
 * intra-partition generators of the subclasses. The protected helpers build the shared pieces of
 * that code: local result and status variables, a bounded enqueue with a full check, and the
 * runnable call framed by the illegal-invocation DET bookkeeping.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.callbacks.com.CallSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.internal.AbstractQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * This composite object defines an event which triggers a runnable which needs arguments.
 */
public abstract class AbstractRunnableWithArgsTriggeringEventInstance extends AbstractNonTimingEventInstance {

	public AbstractRunnableWithArgsTriggeringEventInstance(EventType eventType, String namePrefix, AbstractEventInstanceKey key) {
		// The partition and identifier come from the key, and the action is always
		// TRIGGER_EXECUTABLE, so isTriggeringRunnable is true for every subclass.
		super(key.getPartition(), eventType, namePrefix, key.getUniqueIdentfier(), EventActionType.TRIGGER_EXECUTABLE);
	}

	public abstract void addOperationInstance(AbstractPOperationInstance<?, ?> operationInstance);

	public abstract void generateInterPartitionEnqueue(ICallingContext context, TransactionHandleDataType.TransactionHandleInstance transactionHandle, CPrimitiveVariable requestEnqueued, XfrmErrorVariable errorVariable, CBlock block, CPrimitiveVariable statusVariable, CallSignalReceptionCallbackImpl callback);

	public abstract AbstractIPChannel allocateIPChannel();

	public abstract List<ICValue> getServerRunnableArguments(Map<String, CVariable> inArgs, Map<String, CVariable> inOutArgs, CVariable returnValue);

	@XmlElementWrapper(name = "pOperationInstances")
	@XmlElement(name = "pOperationInstanceRef")
	@XmlIDREF
	protected Set<AbstractPOperationInstance<?, ?>> m_operationInstances = new LinkedHashSet<AbstractPOperationInstance<?, ?>>();

	public void generateServerRunnableCall(ICallingContext context, CStatements statements, TaskEventMapping mapping) {
		// One inter-partition connection is enough to choose the inter-partition path, even if
		// other operations are connected within the partition.
		if (isTriggeredInterPartition()) {
			generateServerRunnableCallInterPartition(context, statements, mapping);
		} else {
			generateServerRunnableCallIntraPartition(context, statements, mapping);
		}
	}

	protected abstract void generateServerRunnableCallInterPartition(ICallingContext context, CStatements statements, TaskEventMapping mapping);

	public abstract void generateIntraPartitionEnqueue(TransactionHandleDataType.TransactionHandleInstance transactionHandle, CPrimitiveVariable requestEnqueued, CBlock block, CPrimitiveVariable statusVariable, CallSignalReceptionCallbackImpl callback);

	protected abstract void generateServerRunnableCallIntraPartition(ICallingContext context, CStatements statements, TaskEventMapping mapping);

	public abstract void allocateQueueInstance(Partition partition, ShortenedName name);

	public Set<? extends AbstractPOperationInstance<?, ?>> getOperationInstances() {
		return Collections.unmodifiableSet(m_operationInstances);
	}

	public boolean isTriggeredInterPartition() {
		for (AbstractPOperationInstance<?, ?> poi : getOperationInstances()) {
			if (poi.isConnectedInterPartition()) {
				return true;
			}
		}
		return false;
	}

	public boolean isTriggeredIntraPartition() {
		for (AbstractPOperationInstance<?, ?> poi : getOperationInstances()) {
			if (poi.isConnectedIntraPartition()) {
				return true;
			}
		}
		return false;
	}

	public boolean isTriggeredIntraPartitionOnly() {
		return isTriggeredIntraPartition() && !isTriggeredInterPartition();
	}

	public boolean isConnected() {
		for (AbstractPOperationInstance<?, ?> poi : getOperationInstances()) {
			if (poi.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the clients of every connected required operation plus every call signal. For
	 * example, connected operations with 1 and 3 clients plus 2 call signals give 6.
	 */
	public int getNumberOfClients() {
		int numberOfClients = 0;
		for (AbstractPOperationInstance<?, ?> poi : getOperationInstances()) {
			for (AbstractROperationInstance<?, ?, ?> roi : poi.getConnectedOperationInstances()) {
				numberOfClients += roi.getClients().size();
			}
			numberOfClients += poi.getCallSignals().size();
		}
		return numberOfClients;
	}
	
	public Set<PortArgumentValue> getPortArgumentValuesOfPort() {
	  // Only the first operation's port is used; with no operations an empty set is returned.
	  if (getOperationInstances().size() > 0) {
	    AbstractPOperationInstance<?,?> poi = getOperationInstances().iterator().next();
	    return poi.getPortInstance().getPortArgumentValues();
	  }
	  return Collections.emptySet();
	}

	public String getUniqueIdentifier() {
		// Uses the first mapping, so at least one mapping must exist or iterator().next() throws
		// NoSuchElementException.
		return getMappings().iterator().next().getUniqueIdentifier() + "_" + getName(getOneOsTask());
	}

	public boolean isSendSignalIdRequired() {
		return getOperationInstances().stream().filter(poi -> poi.hasInterEcuClients()).count() > 0;
	}

	public boolean isMetaDataRequired() {
		return getOperationInstances().stream().flatMap(poi -> poi.getCallSignals().stream()).anyMatch(callSig -> callSig.getSignalContainer().isMetaDataRequired());
	}

	public boolean isActivationReasonRequired() {
		return getMappings().stream().anyMatch(mapping -> mapping.getActivationReason() != null);
	}

	/**
	 * Allocates the queued IP channel used by the clients to reach the server.
	 */
	public void allocateIPChannelFromClientToServer() {
		// Only inter-partition triggering needs a channel, and it is marked queued because
		// requests from several clients can be pending at once.
		if (isTriggeredInterPartition()) {
			AbstractIPChannel ipChn = allocateIPChannel();
			ipChn.setQueued(true);
			// Reads the configured length from the first operation; an empty operation set would
			// throw here.
			long queueLength = getOperationInstances().iterator().next().getQueueLength();
			if (queueLength == 0) {
				for (AbstractPOperationInstance<?, ?> op : getOperationInstances()) {
					// When no length is configured, it counts one slot per connected operation and
					// per result signal over all operations. For example, (2 + 1) + (1 + 0) = 4.
					// This differs from getServerQueueLength, which counts clients.
					queueLength += op.getConnectedOperationInstances().size() + op.getResultSignals().size();
				}
			}
			ipChn.setQueueLength(queueLength);
		}
	}

	protected void setSrcPartitions(AbstractIPChannel ipChn) {
		for (AbstractPOperationInstance<?, ?> op : getOperationInstances()) {
			for (AbstractOperationInstance<RArgumentInstance, ?> roi : op.getConnectedOperationInstances()){
				// Each client's partition, taken from its port's parent component, and each call
				// signal's partition is registered as a producer on the channel.
				ipChn.addSrcPartition(roi.getPortInstance().getParent().getPartition());
			}
			op.getCallSignals().forEach(t -> ipChn.addSrcPartition(t.getPartition()));
		}
	}

	protected List<ICValue> getResultVariables(AbstractPOperationInstance<?, ?> op) {
		List<ICValue> outInOutArgBuffers = new ArrayList<ICValue>();
		// Creates one local buffer named "Rte_" plus the argument name for each OUT and INOUT
		// argument, in the order getArgInsts returns them.
		for (PArgumentInstance arg : op.getArgInsts(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT))) {
			CVariable variable = arg.getImplementationDataType().createCVariable("Rte_" + arg.getName(), null, CScope.LOCAL);
			outInOutArgBuffers.add(variable);
		}
		return outInOutArgBuffers;
	}

	protected CPrimitiveVariable getStatusVariable(String statusVarName) {
		CPrimitiveVariable statusVar = ImplementationDataTypes.getInstance().getStdReturnType().createCVariable(statusVarName, null, CScope.LOCAL);
		// Starting at RTE_E_OK means that code paths which never assign the status report success.
		statusVar.setInitValue(IRteErrorCodes.RTE_E_OK);
		return statusVar;
	}

	protected void generateEnqueueRequest(CBlock block, AbstractQueueInstance queue, CPrimitiveVariable requestEnqueued, ICValue valueToBeQueued) {
		// When COM callbacks cannot interrupt, the code is emitted directly. Otherwise it goes in
		// a critical section, so the full check and the enqueue cannot be interleaved with another
		// producer.
		CStatements queueProcessing = IntermediateModel.getInstance().getEcucAccessor().rte.isComCbkNotInterruptable() ? block : RteAPI.criticalSectionBlock(block);
		CBlock queueProcessingBlock = queueProcessing.blockify();
		IfBlock serverFullBlock = queueProcessingBlock.ifBlock(queue.getQueueFullCondition(queueProcessingBlock));
		serverFullBlock.comment("Server queue full, request cannot be queued.");
		serverFullBlock.appendsn(requestEnqueued.assignValue(IRteErrorCodes.RTE_E_LIMIT));
		ElseBlock queueRequestBlock = serverFullBlock.elseBlock();
		// Enqueues without a second capacity check, since the else branch already guarantees
		// space.
		queue.generateEnqueueNoCheck(queueRequestBlock, valueToBeQueued);
		queueRequestBlock.appendsn(requestEnqueued.assignValue(IRteErrorCodes.RTE_E_OK));
	}

	/**
	 * @return the configured queue length, or the number of clients if none is configured
	 */
	protected long getServerQueueLength() {
		// Falls back to one slot per client when the configured length is 0.
		long queueLength = getOperationInstances().iterator().next().getQueueLength();
		if (queueLength == 0) {
			queueLength = getNumberOfClients();
		}
		return queueLength;
	}

	protected void generateRunnableCallAndDetCheck(TaskEventMapping mapping, List<ICValue> runnableArgs, CVariable runnableReturnValue, CStatements activateServerBlock,
			ICPrimitive activationReason) {
		// The DET push is emitted before the call and its reset statements are appended after it,
		// so the illegal-invocation tracking spans exactly the runnable call.
		CStatements illegalInvocationResetRunnable = DetHelpers.generateIllegalInvocationPushRunnable(activateServerBlock, mapping);
		mapping.getExecutableInstance().generateServerExecutableCall(activateServerBlock, mapping, runnableReturnValue, runnableArgs, activationReason);
		activateServerBlock.appendsn(illegalInvocationResetRunnable);
		activateServerBlock.appendln();
	}
	
	public LinkedHashSet<Partition> getExternalProducersPartitions(long coreId){
	  // Returns the distinct partitions, in encounter order, of call signals whose partition is on
	  // the given core.
	  return getOperationInstances().stream().flatMap(o-> o.getCallSignals().stream()).map(t->t.getPartition()).filter(p->p.getCoreId() == coreId).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public void generateCall(ICallingContext context, CStatements statements, AbstractExecutableInstance runnable, TaskEventMapping mapping, boolean considerModeDisablingDependencies,
	    boolean generateImplicitIrvUpdate) {
	  // The runnable, the mode-disabling flag and the implicit IRV flag are ignored; the mapping
	  // alone selects what is generated.
	  generateServerRunnableCall(context, statements, mapping);
	}
}
