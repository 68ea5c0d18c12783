package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.DoWhileBlock;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.SwitchDefault;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.CLogicalOrOperation;
import lorlara.tresos.rte2.helpers.comparators.ModeSwitchEventEventMappingComparator;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractPartitionLifecycleAPI;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariable;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariableType;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchedAckEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.os.UnknownTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * The Class AbstractPModeDeclarationGroupInstance.
 */
public abstract class AbstractPModeDeclarationGroupInstance extends AbstractModeDeclarationGroupInstance {

	public enum PartitionFilter {
		INTER_ONLY, ALL;
	}

	@XmlElement(name = "queueLength")
	private long m_queueLength;

	@XmlElement(name = "modeSwitchedAck")
	private boolean m_modeSwitchedAck;

	/**
	 * Instantiates a new abstract p mode declaration group instance.
	 * 
	 * @param providePortInstance
	 *            the provide port instance
	 * @param mdgp
	 *            the mdgp
	 * @throws OperationStatusException
	 *             the operation status exception
	 */
	public AbstractPModeDeclarationGroupInstance(final IPPortInstance providePortInstance, final IModeDeclarationGroupPrototype mdgp)
			throws OperationStatusException {
		super(providePortInstance, mdgp);
	}

	/**
	 * The mode receive queue for each partition.
	 */
	private Map<Partition, ModeReceiveQueueInstance> m_modeReceiveQueuePartition = new LinkedHashMap<>();

	/**
	 * The needed counter variables for every user
	 */
	private Map<ICallingContext, CPrimitiveVariable> m_modeSwitchAckCounters = new LinkedHashMap<>();

	/**
	 * The Spinlock for synchronizing the mode switch process
	 */
	private OsSpinlock m_modeSwitchSynchSpinlock;

	/**
	 * The modeSwitchStepFinishedEvent instances for every mode user
	 */
	private Map<Partition, ModeSwitchEventGroupInstance.ModeSwitchStepFinishedEventInstance> m_modeSwitchStepFinishedEventInstances = new LinkedHashMap<>();

	/**
	 * The synchronization flags used to synchronize the mode switch for every user
	 */
	private Map<Partition, LinkedHashSet<CPrimitiveVariable>> m_modeSwitchSynchFlags = new LinkedHashMap<>();

	/**
	 * The mode switched ack event instances.
	 */
	private Set<ModeSwitchedAckEventInstance> m_modeSwitchedAckEvents = new LinkedHashSet<>();

	/**
	 * The mode switch event groups instances for each partition
	 */
	private Map<Partition, ModeSwitchEventGroupInstance> m_modeSwitchEventGroupInstances = new LinkedHashMap<>();

	/**
	 * The enhanced mode variable type
	 */
	private EnhancedModeVariableType m_enhancedModeVariableType;

	/**
	 * The m_connected inter partition mode declaration group instances.
	 */
	@XmlElementWrapper(name = "interPartition")
	@XmlElement(name = "rModeDeclarationGroupInstanceRef")
	@XmlIDREF
	protected Set<AbstractRModeDeclarationGroupInstance> m_connectedInterPartitionModeDeclarationGroupInstances = new LinkedHashSet<>();

	/**
	 * The m_connected intra partition mode declaration group instances.
	 */
	@XmlElementWrapper(name = "intraPartition")
	@XmlElement(name = "rModeDeclarationGroupInstanceRef")
	@XmlIDREF
	protected Set<AbstractRModeDeclarationGroupInstance> m_connectedIntraPartitionModeDeclarationGroupInstances = new LinkedHashSet<>();

	/**
	 * The mode variable ip channels for each partition.
	 */
	private Map<Partition, ModeVariableIPChannel> m_modeVariableIPChannels = new LinkedHashMap<>();

	/**
	 * The user api function for an acknowledge of a mode switch.
	 */
	protected AbstractAPIFunction m_switchAckAPIFunction = null;

	/**
	 * the resource that has to be allocated around mode variable access (if any)
	 */
	private OsResource m_dataConsistencyResource = null;

	/** if run1 is batch initializable */
	private boolean m_initRunnableBatchInitializable;

	/** the tasks that call switch API, which we need to BatchInitialize for */
	private Set<OsTask> m_batchTasks = new LinkedHashSet<>();

	/**
	 * Sets the queue length.
	 * 
	 * @param queueLength
	 *            the new queue length
	 */
	protected void setQueueLength(final long queueLength) {
		m_queueLength = queueLength;
	}

	/**
	 * Gets the queue length.
	 * 
	 * @return the queue length
	 */
	public long getQueueLength() {
		return m_queueLength;
	}

	/**
	 * Sets the m mode switched ack.
	 *
	 * @param modeSwitchedAck
	 *            the new m mode switched ack
	 */
	protected void setModeSwitchedAck(final boolean modeSwitchedAck) {
		m_modeSwitchedAck = modeSwitchedAck;
	}

	/**
	 * Checks if is m mode switched ack.
	 *
	 * @return true, if is m mode switched ack
	 */
	public boolean isModeSwitchedAck() {
		return m_modeSwitchedAck;
	}

	/**
	 * Adds the mode receive queue of a partition.
	 *
	 * @param partition
	 *            the partition
	 * @param modeReceiveQueueInstance
	 *            the mode receive queue instance
	 * @return the mode receive queue previously stored for the partition, or null
	 */
	public ModeReceiveQueueInstance addModeReceiveQueue(final Partition partition, ModeReceiveQueueInstance modeReceiveQueueInstance) {
		// The previous queue of the partition is replaced and returned, or null if none was
		// stored.
		return m_modeReceiveQueuePartition.put(partition, modeReceiveQueueInstance);
	}

	/**
	 * Gets the m_ mode receive queue.
	 *
	 * @param partition
	 *            the partition
	 * @return the m_ mode receive queue
	 */
	public ModeReceiveQueueInstance getModeReceiveQueue(final Partition partition) {
		return m_modeReceiveQueuePartition.get(partition);
	}

	/**
	 * Gets the mode switched ack events.
	 *
	 * @return the mode switched ack events
	 */
	public Set<ModeSwitchedAckEventInstance> getModeSwitchedAckEvents() {
		return Collections.unmodifiableSet(m_modeSwitchedAckEvents);
	}

	/**
	 * Adds a mode switched ack event.
	 *
	 * @param modeSwitchedAckEvent
	 *            the mode switched ack event instance
	 */
	public void addModeSwitchedAckEvent(final ModeSwitchedAckEventInstance modeSwitchedAckEvent) {
		m_modeSwitchedAckEvents.add(modeSwitchedAckEvent);
	}

	/**
	 * Gets the mode switch event group of a partition.
	 *
	 * @return the mode switch event group
	 */
	public ModeSwitchEventGroupInstance getModeSwitchEventGroup(final Partition partition) {
		return m_modeSwitchEventGroupInstances.get(partition);
	}

	/**
	 * @return m_switchAckAPIFunction
	 */
	public AbstractAPIFunction getSwitchAckAPIFunction() {
		return m_switchAckAPIFunction;
	}

	/**
	 * returns true if a mode switch event is defined
	 */
	public boolean isModeSwitchEventDefined(Partition partition) {
		return m_modeSwitchEventGroupInstances.containsKey(partition);
	}

	/**
	 * set the mode switch event group
	 *
	 * @param modeSwitchEvent
	 *            the mode switch events
	 */
	public void addModeSwitchEventGroup(Partition partition, final ModeSwitchEventGroupInstance modeSwitchEvent) {
		// The first group registered for a partition is kept. Later calls for the same partition
		// are ignored.
		if (!m_modeSwitchEventGroupInstances.containsKey(partition)) {
			m_modeSwitchEventGroupInstances.put(partition, modeSwitchEvent);
		}
	}

	/**
	 * sets the synchronization spinlock used for the mode switch process
	 *
	 * @param switchSynchSpinlock
	 *            the synchronization spinlock
	 */
	public void setSwitchSynchSpinlock(final OsSpinlock switchSynchSpinlock) {
		m_modeSwitchSynchSpinlock = switchSynchSpinlock;
	}

	/**
	 * adds the modeSwitchStepFinishedEvent instance of a mode user partition
	 *
	 * @param mssfei
	 *            the mode switch step finished events instance
	 */
	public void addModeSwitchStepFinishedEventInstance(Partition modeUserPartition, final ModeSwitchEventGroupInstance.ModeSwitchStepFinishedEventInstance mssfei) {
		// The first event instance per user partition wins, matching the map lookups in step
		// synchronization.
		if (!m_modeSwitchStepFinishedEventInstances.containsKey(modeUserPartition)) {
			m_modeSwitchStepFinishedEventInstances.put(modeUserPartition, mssfei);
		}
	}

	/**
	 * sets the synchronization flag
	 *
	 * @param switchSynchFlag
	 *            the synchronization flag
	 */
	public void addSwitchSynchFlag(final Partition modeUserPartition, final CPrimitiveVariable switchSynchFlag) {
		// Flags accumulate per partition in insertion order. That order is the step index used by
		// generateStepSynchronization. The same flag is also registered with the partition.
		m_modeSwitchSynchFlags.computeIfAbsent(modeUserPartition, newSet -> new LinkedHashSet<>()).add(switchSynchFlag);
		modeUserPartition.addModeSwitchSynchFlag(switchSynchFlag);
	}

	/**
	 * sets the needed counter variables for every user who can be synchronized
	 *
	 * @param counterVariable
	 *            the counter variable
	 */
	public void addSwitchAckCounter(final ICallingContext context, final CPrimitiveVariable counterVariable) {
		// One counter per calling context. A second registration for the same context is ignored
		// and is not added to the partition again.
		if (!m_modeSwitchAckCounters.containsKey(context)) {
			m_modeSwitchAckCounters.put(context, counterVariable);
			context.getPartition().addModeCounterVariable(counterVariable);
		}
	}

	/**
	 * gets the acknowledge counter variable of a calling context.
	 *
	 * @return the acknowledge counter variable
	 */
	public CPrimitiveVariable getSwitchAckCounter(final ICallingContext context) {
		return m_modeSwitchAckCounters.get(context);
	}

	public abstract boolean isEnhancedModeAPIRequested();

	/**
	 * returns true if the mode switch synchronization is needed
	 *
	 * @return true if the mode switch synchronization is needed
	 */
	public boolean isSynchronizationNeeded() {
		// Synchronization is required only for a synchronous switch with two or more user
		// partitions that have mode switch events.
		return (!isAsyncModeSwitchBehaviour() && getAllModeUserPartitionsWithMSEs().size() > 1);
	}

	/**
	 * returns true if the mode switch synchronization disabled => conflict
	 *
	 * @return true if the mode switch synchronization disabled
	 */
	public boolean canNotBeSynchronized() {
		Set<Partition> modeUserPartitions = getModeUserPartitions(PartitionFilter.ALL);

		// This is true for a synchronous switch where some user partitions have mode switch events
		// and others do not. Such a mix cannot be stepped together.
		return (!isAsyncModeSwitchBehaviour() && modeUserPartitions.stream().anyMatch(p -> isModeSwitchEventDefined(p))
				&& modeUserPartitions.stream().anyMatch(p -> !isModeSwitchEventDefined(p)));
	}

	/**
	 * checks if the mode switch can be done asynchronously
	 *
	 * @return true if the mode switch can be done asynchronously
	 */
	public boolean isAsyncModeSwitchBehaviour() {
		// Every connected receiver must support asynchronous switching. With no connected
		// receivers, the loop does nothing and the result is true.
		for (AbstractRModeDeclarationGroupInstance mdgi : getConnectedModeDeclarationGroupInstances()) {
			if (!mdgi.isSupportsAsyncModeSwitch()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks whether this p port has mode disabling dependencies
	 *
	 * @return true if there is a mode disabling dependency
	 */
	public boolean hasModeDisablingDependencies(Partition modeUserPartition) {
		for (ModeDeclarationInstance mode : getModeDeclarationInstances().values()) {
			if (!mode.getModeDisablingDependencysPerPartition(modeUserPartition).isEmpty()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * gets the enhanced mode variable type, creating it on first use if needed
	 *
	 * @return enhancedModeVariableType
	 */
	public EnhancedModeVariableType getEnhancedModeVariableType() {
		// The type is created lazily and only when enhanced mode is used. Otherwise this returns
		// null.
		if ((m_enhancedModeVariableType == null) && (isEnhancedModeApi() || isEnhancedModeAPIRequested())) {
			Partition partition = getPartition();
			// The name embeds the partition name and a per-partition counter. For partition P1
			// with next ID 3, the name is Rte_InternP1_Rte_ModeVariable_3Type.
			String name = "Rte_Intern" + partition.getName() + "_Rte_ModeVariable_" + partition.getNextEnhancedModeVariableID() + "Type";

			// try to reuse an existing enhanced mode variable type if the traversal algorithm has created this already...
			EnhancedModeVariableType type = IntermediateModel.getInstance().getEnhancedModeVariableType(name);
			// A type already registered under this name in the intermediate model is reused, so
			// both places share one instance.
			if (type == null) {
				type = new EnhancedModeVariableType(this, name);
				IntermediateModel.getInstance().addEnhancedModeVariableType(name, type);
			}
			m_enhancedModeVariableType = type;
		}
		return m_enhancedModeVariableType;
	}

	/**
	 * gets all the partitions that use this mode declaration group (the owner is only included with filter ALL and an intra partition connection)
	 *
	 * @return modeUsersPartitions
	 */
	public Set<Partition> getModeUserPartitions(PartitionFilter filter) {
		// Inter-partition users are always included. The provider's own partition is added only
		// with filter ALL and at least one intra-partition connection. The result keeps insertion
		// order and holds each partition once.
		Set<Partition> modeUsersPartitions = new LinkedHashSet<>();

		for (AbstractRModeDeclarationGroupInstance rModeGroupInstance : m_connectedInterPartitionModeDeclarationGroupInstances) {
			modeUsersPartitions.add(rModeGroupInstance.getPartition());
		}

		if (filter == PartitionFilter.ALL && isConnectedIntraPartition()) {
			modeUsersPartitions.add(getPartition());
		}

		return modeUsersPartitions;
	}

	/**
	 * gets all the partitions that use this mode declaration group and have mode switch events
	 *
	 * @return modeUsersPartitions
	 */
	public Set<Partition> getAllModeUserPartitionsWithMSEs() {
		return this.getModeUserPartitions(PartitionFilter.ALL).stream().filter(p -> isModeSwitchEventDefined(p)).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * @see lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance#getModeVariableIPChannel(lorlara.tresos.rte2.model.swcbswinstance.Partition)
	 */
	@Override
	public ModeVariableIPChannel getModeVariableIPChannel(Partition partition) {
		return m_modeVariableIPChannels.get(partition);
	}

	/**
	 * Adds the mode variable ip channel.
	 *
	 * @param partition
	 *            the partition
	 * @param modeVariableIPChannel
	 *            the mode variable ip channel
	 */
	void addModeVariableIPChannel(Partition partition, ModeVariableIPChannel modeVariableIPChannel) {
		m_modeVariableIPChannels.put(partition, modeVariableIPChannel);
	}

	/**
	 * @return always false for the provider side
	 */
	public boolean isIntraPartitionEnhancedModeAPIRequested() {
		return false;
	}

	/**
	 * @return m_connected intra partition mode declaration group instances
	 */
	public Set<AbstractRModeDeclarationGroupInstance> getConnectedIntraPartitionModeDeclarationGroupInstances() {
		return Collections.unmodifiableSet(m_connectedIntraPartitionModeDeclarationGroupInstances);
	}

	/**
	 * Adds the connected intra partition mode declaration group instance.
	 *
	 * @param connectedIntraPartitionModeDeclarationGroupInstance
	 *            the the connected intra partition mode declaration group instance
	 */
	public void addConnectedIntraPartitionModeDeclarationGroupInstance(
			AbstractRModeDeclarationGroupInstance connectedIntraPartitionModeDeclarationGroupInstance) {
		m_connectedIntraPartitionModeDeclarationGroupInstances.add(connectedIntraPartitionModeDeclarationGroupInstance);
		// The link is made in both directions. The receiver records this provider as its
		// intra-partition peer.
		connectedIntraPartitionModeDeclarationGroupInstance.setConnectedIntraPartitionModeDeclarationGroupInstance(this);
	}

	/**
	 * @return m_connected inter partition mode declaration group instances
	 */
	public Set<AbstractRModeDeclarationGroupInstance> getConnectedInterPartitionModeDeclarationGroupInstances() {
		return Collections.unmodifiableSet(m_connectedInterPartitionModeDeclarationGroupInstances);
	}

	/**
	 * Adds the connected inter partition mode declaration group instance.
	 *
	 * @param connectedInterPartitionModeDeclarationGroupInstance
	 *            the connected inter partition mode declaration group instance
	 */
	public void addConnectedInterPartitionModeDeclarationGroupInstance(
			AbstractRModeDeclarationGroupInstance connectedInterPartitionModeDeclarationGroupInstance) {
		m_connectedInterPartitionModeDeclarationGroupInstances.add(connectedInterPartitionModeDeclarationGroupInstance);
		// The link is made in both directions, as for intra-partition connections.
		connectedInterPartitionModeDeclarationGroupInstance.setConnectedInterPartitionModeDeclarationGroupInstance(this);
	}

	/**
	 * @return Set<AbstractRModeDeclarationGroupInstance>
	 */
	public Set<AbstractRModeDeclarationGroupInstance> getConnectedModeDeclarationGroupInstances() {
		// Intra- and inter-partition receivers are combined into one set.
		return GeneralHelpers.unionSet(getConnectedInterPartitionModeDeclarationGroupInstances(), getConnectedIntraPartitionModeDeclarationGroupInstances());
	}

	/**
	 * @see lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance#isConnectedIntraPartition()
	 */
	@Override
	public boolean isConnectedIntraPartition() {
		return getConnectedIntraPartitionModeDeclarationGroupInstances().size() > 0;
	}

	/**
	 * @see lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance#isConnectedInterPartition()
	 */
	@Override
	public boolean isConnectedInterPartition() {
		return getConnectedInterPartitionModeDeclarationGroupInstances().size() > 0;
	}

	/**
	 * sets the resource that has to be allocated around mode variable access (if any)
	 *
	 * @param dataConsistencyResource
	 *            the resource that has to be allocated around mode variable access (if any)
	 */
	public void setDataConsistencyResource(OsResource dataConsistencyResource) {
		m_dataConsistencyResource = dataConsistencyResource;
	}

	/**
	 * returns the resource that has to be allocated around mode variable access (if any)
	 *
	 * @return the resource that has to be allocated around mode variable access (if any)
	 */
	public OsResource getDataConsistencyResource() {
		return m_dataConsistencyResource;
	}

	protected abstract IfBlock getPartitionActiveCheck(CBlock block);

	protected abstract StateIPChannel getStateIPChannel(Partition partition);

	protected abstract CPrimitiveVariable getStateVariable(Partition partition);

	protected abstract IConstantProvider getConstantProvider();

	protected abstract ICBoolean checkPartitionActive(CPrimitiveVariable stateVariable);

	protected abstract ICValue checkPartitionActive(Partition partition);

	public void generateEnqueueModeSwitch(final ICallingContext context, final CBlock block, final ICPrimitive mode, final CPrimitiveVariable status,
			boolean checkPartitionActive, Partition modeUserPartition) {
		// Without the active check, the caller's block is used as is. For an asynchronous direct
		// call the check is "starting or active" on the provider partition. Otherwise the subclass
		// supplies the check.
		CBlock partitionActive = !checkPartitionActive ? block : isAsyncDirectCall(getPartition()) ? block.ifBlock(RteAPI.checkRtePartitionStartingOrActive(getPartition()))
				: getPartitionActiveCheck(block);
		CBlock enqueueAndUpdateStatusBlock = partitionActive.block();
		IfBlock checkStatusOrUpdateToLimit = null;

		CPrimitiveVariable queueStatus = (CPrimitiveVariable) enqueueAndUpdateStatusBlock.addLocalVariable(ImplementationDataTypes.getInstance()
				.getStdReturnType(), "Rte_QueueStatus", getConstantProvider().getEOk());

		// When the user is another partition, the mode is sent over that partition's queue
		// channel. That partition's state is then read, so its event is triggered only if it is
		// active.
		if (isConnectedInterPartition() && modeUserPartition != getPartition()) {
			StateIPChannel stateIPChannel = getStateIPChannel(modeUserPartition);
			CPrimitiveVariable modeUserPartitionStateVar = (CPrimitiveVariable) enqueueAndUpdateStatusBlock.addLocalVariable(stateIPChannel.getImplementationDataType(),
					"Rte_ModeUserPartitionState" + modeUserPartition.getName(), null);

			ModeReceiveQueueInstance queue = getModeReceiveQueue(modeUserPartition);
			queue.getModeReceiveQueueIPChannel().generateIPSendWrite(context, enqueueAndUpdateStatusBlock, queueStatus, new ICValue[] { mode });
			stateIPChannel.generateIPReceiveRead(context, enqueueAndUpdateStatusBlock, null, new CVariable[] { modeUserPartitionStateVar });

			if (status != null) {
				// With a status variable, a failed enqueue reports E_LIMIT and the event is not
				// triggered. Without one, the enqueue result only decides whether to trigger.
				checkStatusOrUpdateToLimit = enqueueAndUpdateStatusBlock.ifBlock(queueStatus.isNotEqualTo(getConstantProvider().getEOk()));
				checkStatusOrUpdateToLimit.appendsn(status.assignValue(getConstantProvider().getELimit()));
				checkStatusOrUpdateToLimit.elseIfBlock(checkPartitionActive(modeUserPartitionStateVar)).appendsn(getModeSwitchEventGroup(modeUserPartition).triggerEvent(getPartition()));
			} else {
				checkStatusOrUpdateToLimit = enqueueAndUpdateStatusBlock.ifBlock(queueStatus.isEqualTo(getConstantProvider().getEOk()).logicalAnd(checkPartitionActive(modeUserPartitionStateVar)));
				checkStatusOrUpdateToLimit.appendsn(getModeSwitchEventGroup(modeUserPartition).triggerEvent(getPartition()));
			}
		} else {
			// The local queue update is left unprotected only when every producer task is
			// non-interruptible. Otherwise the enqueue goes into a critical section.
			CStatements queueProcessing = getProducerInfo().areAllNotInterruptible() ? enqueueAndUpdateStatusBlock : RteAPI.criticalSectionBlock(enqueueAndUpdateStatusBlock);
			getModeReceiveQueue(context.getPartition()).generateEnqueue(queueProcessing, mode, queueStatus, getConstantProvider());

			if (status != null) {
				checkStatusOrUpdateToLimit = enqueueAndUpdateStatusBlock.ifBlock(queueStatus.isNotEqualTo(getConstantProvider().getEOk()));
				checkStatusOrUpdateToLimit.appendsn(status.assignValue(getConstantProvider().getELimit()));
				checkStatusOrUpdateToLimit.elseBlock().appendsn(getModeSwitchEventGroup(context.getPartition()).triggerEvent(getPartition()));
			} else {
				checkStatusOrUpdateToLimit = enqueueAndUpdateStatusBlock.ifBlock(queueStatus.isEqualTo(getConstantProvider().getEOk()));
				checkStatusOrUpdateToLimit.appendsn(getModeSwitchEventGroup(context.getPartition()).triggerEvent(getPartition()));
			}
		}
	}

	private TaskPreemptionInfo getProducerInfo() {
		// With no switch API function, a single unknown task of the provider partition stands in
		// as producer. areAllNotInterruptible is then decided on that unknown task.
		return getSwitchAPIFunction() == null ? new TaskPreemptionInfo(Collections.singleton(new UnknownTask(getPartition()))) : TaskPreemptionInfo.ofExecutables(getSwitchAPIFunction()
				.getExecutables());
	}

	private void setModeToTransitionBlock(final ICallingContext context, CStatements setModeToTransitionBlock, boolean isEnhancedModeApiEnabled, EnhancedModeVariable ipModeBuffer,
			CVariable mode, Partition modeUserPartition) {

		// For a remote user the transition is written into a local buffer and sent as a whole.
		// Previous takes current, current becomes the transition value, and next becomes the
		// requested mode.
		if (isConnectedInterPartition() && modeUserPartition != getPartition()) {
			if (isEnhancedModeApiEnabled) {
				setModeToTransitionBlock.appendsn(ipModeBuffer.getPreviousMode().assignValue(ipModeBuffer.getCurrentMode()));
				setModeToTransitionBlock.appendsn(ipModeBuffer.getCurrentMode().assignValue(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
				setModeToTransitionBlock.appendsn(ipModeBuffer.getNextMode().assignValue(mode));
				getModeVariableIPChannel(modeUserPartition).generateIPSendWrite(context, setModeToTransitionBlock, null, new ICValue[] { ipModeBuffer });
			} else {
				getModeVariableIPChannel(modeUserPartition).generateIPSendWrite(context, setModeToTransitionBlock, null,
						new ICValue[] { getInternalModeDeclarationDefineSet().getModeTransitionDefine() });
			}
		} else {
			if (isEnhancedModeApiEnabled) {
				// Locally, the three fields of the enhanced variable are updated in one critical
				// section so readers never see a partial update.
				CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(setModeToTransitionBlock);
				EnhancedModeVariable emv = getEnhancedModeVariable(context.getPartition());
				criticalSection.appendsn(emv.getPreviousMode().assignValue(emv.getCurrentMode()));
				criticalSection.appendsn(emv.getNextMode().assignValue(mode));
				criticalSection.appendsn(emv.getCurrentMode().assignValue(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
			} else {
				setModeToTransitionBlock.appendsn(getModeVariable(context.getPartition()).assignValue(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
			}
		}
	}

	private void readCurrentModeBlock(final ICallingContext context, CStatements readCurrentModeBlock, boolean isEnhancedModeApiEnabled, EnhancedModeVariable ipModeBuffer,
			CVariable currentMode, Partition userPartition) {
		// A remote user's mode is read over its channel. With the enhanced API the whole buffer is
		// received and only its current field is copied out, and the copy is skipped when the
		// target variable is null.
		if (isConnectedInterPartition() && userPartition != getPartition()) {
			if (isEnhancedModeApiEnabled) {
				getModeVariableIPChannel(userPartition).generateIPReceiveRead(context, readCurrentModeBlock, null, new CVariable[] { ipModeBuffer });
				CVariable.generateAssignValueNullSafe(readCurrentModeBlock, currentMode, ipModeBuffer.getCurrentMode());
			} else {
				getModeVariableIPChannel(userPartition).generateIPReceiveRead(context, readCurrentModeBlock, null, new CVariable[] { currentMode });
			}
		} else {
			readCurrentModeBlock.appendsn(currentMode.assignValue(getModeVariable(userPartition)));
		}
	}

	private void setTargetModeToMode(final ICallingContext context, CStatements setTargetModeBlock, boolean isEnhancedModeApiEnabled, EnhancedModeVariable ipModeBuffer, CVariable mode,
			Partition modeUserPartition) {

		if (isConnectedInterPartition() && modeUserPartition != getPartition()) {
			if (isEnhancedModeApiEnabled) {
				setTargetModeBlock.appendsn(ipModeBuffer.getCurrentMode().assignValue(mode));
				// Next is set equal to current immediately only when the user has no mode
				// disabling dependencies and no mode switch events. Otherwise next keeps the
				// requested mode from the transition phase.
				if (!hasModeDisablingDependencies(modeUserPartition) && !isModeSwitchEventDefined(modeUserPartition)) {
					setTargetModeBlock.appendsn(ipModeBuffer.getNextMode().assignValue(mode));
				}
				setTargetModeBlock.appendsn(ipModeBuffer.getPreviousMode().assignValue(mode));

				getModeVariableIPChannel(modeUserPartition).generateIPSendWrite(context, setTargetModeBlock, null, new ICValue[] { ipModeBuffer });
			} else {
				getModeVariableIPChannel(modeUserPartition).generateIPSendWrite(context, setTargetModeBlock, null, new ICValue[] { mode });
			}
		} else {
			// The enhanced path also needs an existing enhanced variable for the caller's
			// partition. Otherwise the plain mode variable is written.
			if (isEnhancedModeApiEnabled && getEnhancedModeVariable(context.getPartition()) != null) {
				CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(setTargetModeBlock);
				EnhancedModeVariable enhancedModeVariable = getEnhancedModeVariable(context.getPartition());

				criticalSection.appendsn(enhancedModeVariable.getCurrentMode().assignValue(mode));
				if (!hasModeDisablingDependencies(context.getPartition()) && !isModeSwitchEventDefined(modeUserPartition)) {
					criticalSection.appendsn(enhancedModeVariable.getNextMode().assignValue(mode));
				}
				criticalSection.appendsn(enhancedModeVariable.getPreviousMode().assignValue(mode));
			} else {
				// A plain mode write is wrapped in a critical section only when the mode data type
				// cannot be accessed atomically.
				setTargetModeBlock = mode.getDataType().isAtomicAccess() ? setTargetModeBlock : RteAPI.criticalSectionBlock(setTargetModeBlock);
				setTargetModeBlock.appendsn(getModeVariable(context.getPartition()).assignValue(mode));
			}
		}
	}

	private void generateModeSwitchWithoutEvents(final ICallingContext context, final CBlock function, final CVariable mode, Set<Partition> modeUserPartitionsWithoutMSE) {

		// Only users with mode disabling dependencies go through the read, transition, enable and
		// disable phases. All users without events receive the final mode.
		Set<Partition> modeUserPartitionsWithoutMSEWithMDD = modeUserPartitionsWithoutMSE.stream().filter(p -> hasModeDisablingDependencies(p))
				.collect(Collectors.toCollection(LinkedHashSet::new));

		boolean isEnhancedModeApiEnabled = isEnhancedModeApi() || isEnhancedModeAPIRequested();

		IfBlock partitionActiveBlock = getPartitionActiveCheck(function);

		// The subclass's partition-active check wraps the block. An OS resource is used when one
		// is configured for mode variable consistency, otherwise a generic critical section.
		CStatements criticalSectionBlock = getDataConsistencyResource() != null ? OsAPI.criticalResourceBlock(partitionActiveBlock, getDataConsistencyResource())
				: RteAPI.criticalSectionBlock(partitionActiveBlock);

		for (Partition modeUserPartition : modeUserPartitionsWithoutMSEWithMDD) {
			EnhancedModeVariable ipModeBuffer = getLocalEnhancedModeVariableBuffer(function, modeUserPartition);

			CVariable currentMode = function.addLocalVariable(getCurrentModeVariable());

			// Read the mode (current mode)
			readCurrentModeBlock(context, criticalSectionBlock, isEnhancedModeApiEnabled, ipModeBuffer, currentMode, modeUserPartition);

			// change the current mode to transition
			setModeToTransitionBlock(context, criticalSectionBlock, isEnhancedModeApiEnabled, ipModeBuffer, mode, modeUserPartition);
		}

		// Enable the disabling dependencies
		for (Partition modeUserPartition : modeUserPartitionsWithoutMSEWithMDD) {
			generateEnableModeDisablingDependencies(context, criticalSectionBlock, partitionActiveBlock, mode, modeUserPartition);
		}

		// Disable the disabling dependencies
		for (Partition modeUserPartition : modeUserPartitionsWithoutMSEWithMDD) {
			generateDisableModeDisablingDependencies(context, criticalSectionBlock, function, partitionActiveBlock, modeUserPartition);
		}

		// change the current mode to expected
		for (Partition modeUserPartition : modeUserPartitionsWithoutMSE) {
			EnhancedModeVariable ipModeBuffer = getLocalEnhancedModeVariableBuffer(function, modeUserPartition);
			setTargetModeToMode(context, criticalSectionBlock, isEnhancedModeApiEnabled, ipModeBuffer, mode, modeUserPartition);
		}
	}

	public CStatements generateModeSwitch(final ICallingContext context) {
		CStatements statements = new CStatements();
		CBlock block = statements.block();

		ModeReceiveQueueInstance queue = getModeReceiveQueue(context.getPartition());
		boolean isEnhancedModeApiEnabled = isEnhancedModeApi() || isEnhancedModeAPIRequested();

		ModeReceiveQueueIPChannel channel = queue.getModeReceiveQueueIPChannel();
		boolean isInterPartition = channel != null;

		CVariable nextMode = block.addLocalVariable(getDatatype(), "Rte_NextMode", null);

		CBlock dataAvailable;
		CStatements enableModeDisablingDepBlock;
		CStatements readCurrentModeStatement;

		if (isInterPartition) {
			CPrimitiveVariable ipStatus = (CPrimitiveVariable) block.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_NextMode_IP_Status",
					IRteErrorCodes.RTE_E_OK);
			// Reads from the inter-partition queue until it reports RTE_E_NO_DATA. This drains
			// every queued mode request in one call, and each request is handled inside the nested
			// if.
			DoWhileBlock doWhile = block.doWhileBlock(ipStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
			channel.generateIPReceiveRead(context, doWhile, ipStatus, new CVariable[] { nextMode });
			dataAvailable = doWhile.ifBlock(ipStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
			enableModeDisablingDepBlock = dataAvailable;
			readCurrentModeStatement = dataAvailable.statements();
		} else {
			// In the intra-partition case the loop runs while the local queue is not empty. The
			// dequeue itself does no emptiness check because the loop condition already ensures an
			// element exists.
			dataAvailable = block.whileBlock(queue.getQueueNotEmptyCondition(block));
			queue.generateDequeueNoCheck(dataAvailable, nextMode);
			readCurrentModeStatement = dataAvailable.statements();
			// The enable phase needs a critical section only when the provider partition has mode
			// disabling dependencies. Otherwise the plain loop body is used.
			enableModeDisablingDepBlock = getMDDStatements(dataAvailable);
		}

		// Set the mode to transition
		EnhancedModeVariable ipModeBuffer = getLocalEnhancedModeVariableBuffer(block, context.getPartition());
		// Before any dependency handling or executable call, the mode variable is set to the
		// transition value so that readers observe the switch in progress.
		setModeToTransitionBlock(context, enableModeDisablingDepBlock, isEnhancedModeApiEnabled, ipModeBuffer, nextMode, context.getPartition());

		dataAvailable.appendln();

		Set<Partition> modeUserPartitions = getAllModeUserPartitionsWithMSEs();

		// Enable current mode's mode disabling dependencies (only for the next Mode)
		generateEnableModeDisablingDependencies(context, enableModeDisablingDepBlock, dataAvailable, nextMode, context.getPartition());

		// step 0: wait all modeUserPartitions with MDDs to finish Enabling Mode Disabling Dependencies for the next mode
		int step = 0;
		// Step 0 is emitted only if some user partition has mode disabling dependencies. Otherwise
		// no partition needs to wait for the enable phase.
		if (modeUserPartitions.stream().anyMatch(p -> hasModeDisablingDependencies(p))) {
			generateStepSynchronization(context.getPartition(), dataAvailable, block, step++);
		}

		// Run all On Exit Executables (only for the next Mode)
		generateTriggerOnExitExecutables(context, dataAvailable, block, true);

		// step 1: wait all modeUserPartitions with onExit events to finish generateTriggerOnExitExecutables
		if (modeUserPartitions.stream().anyMatch(p -> getModeSwitchEventGroup(p).hasOnExitEventInstances())) {
			generateStepSynchronization(context.getPartition(), dataAvailable, block, step++);
		}

		// Run all On Transition Executables (only for the next Mode)
		generateTriggerOnTransitionExecutables(context, dataAvailable, block, nextMode, true);

		// step 2: wait all modeUserPartitions with onTransition events to finish generateTriggerOnTransitionExecutables
		if (modeUserPartitions.stream().anyMatch(p -> getModeSwitchEventGroup(p).hasOnTransitionEventInstances())) {
			generateStepSynchronization(context.getPartition(), dataAvailable, block, step++);
		}

		// Run all On Entry Executables (only for the next Mode)
		generateTriggerOnEntryExecutables(context, dataAvailable, nextMode, true);

		// step 3: wait all modeUserPartitions with onEntry events to finish generateTriggerOnEntryExecutables
		if (modeUserPartitions.stream().anyMatch(p -> getModeSwitchEventGroup(p).hasOnEntryEventInstances())) {
			generateStepSynchronization(context.getPartition(), dataAvailable, block, step++);
		}

		// Disable current mode's mode disabling dependencies
		CStatements disableAndTargetModeBlock = isInterPartition ? dataAvailable : getMDDStatements(dataAvailable);
		generateDisableModeDisablingDependencies(context, disableAndTargetModeBlock, block, dataAvailable, context.getPartition());

		// change the mode
		setTargetModeToMode(context, disableAndTargetModeBlock, isEnhancedModeApiEnabled, ipModeBuffer, nextMode, context.getPartition());
		disableAndTargetModeBlock.appendln();

		// step 4: wait all modeUserPartitions (with MDDs) to finish Disabling Mode Disabling Dependencies for the previous mode
		// this is needed for the case when there are other modeUsers with or without MDDs (without MDDs do not have this step)
		if (modeUserPartitions.stream().anyMatch(p -> hasModeDisablingDependencies(p))) {
			generateStepSynchronization(context.getPartition(), dataAvailable, block, step++);
		}

		/** Generate Mode User Counter for the providerPartition if needed */
		generateModeUserCounter(context, disableAndTargetModeBlock);

		// Trigger mode switch Ack events
		dataAvailable.appendsn(generateModeSwitchAckEvents(context, block, true, true, true));

		// step 5: wait all modeUserPartitions with onModeSwitchedAck events to finish generateModeSwitchAckEvents
		if (isModeSwitchedAck() && !getModeSwitchedAckEvents().isEmpty()) {
			generateStepSynchronization(context.getPartition(), dataAvailable, block, step++);
		}

		// Verify if the provider partition has already defined his current mode
		CVariable currentMode = dataAvailable.getExistingVariable(getCurrentModeVariable());
		if (currentMode != null || ipModeBuffer != null) {
			// The read goes into the statements captured before the steps were appended, so the
			// current mode is known before any switch on it runs.
			readCurrentModeBlock(context, readCurrentModeStatement, isEnhancedModeApiEnabled, ipModeBuffer, currentMode, context.getPartition());
		}

		return statements;
	}

	/**
	 * Generate the mode user counter for the mode switch process
	 *
	 * @param context
	 *            the Calling Context of the const switch
	 * @param statements
	 *            the statements where to add the counter increment
	 */

	private void generateModeUserCounter(final ICallingContext context, CStatements statements) {
		CPrimitiveVariable userCounterVar = getSwitchAckCounter(context);

		if ((userCounterVar) != null) {
			statements.comment("update mode user acknowledge counter");
			statements.appendsn(userCounterVar.increment());
			statements.appendln();
		}
	}

	private CStatements getMDDStatements(CBlock parent) {
		return hasModeDisablingDependencies(getPartition()) ? RteAPI.criticalSectionBlock(parent) : parent;
	}

	private void generateDirectModeSwitch(final ICallingContext context, final CBlock block, final ICPrimitive mode) {

		// A direct switch runs only while the provider partition is starting or active.
		IfBlock partitionStateBlock = block.ifBlock(RteAPI.checkRtePartitionStartingOrActive(getPartition()));
		boolean isEnhancedModeApiEnabled = isEnhancedModeApi() || isEnhancedModeAPIRequested();

		CVariable nextMode = partitionStateBlock.addLocalVariable(getDatatype(), "Rte_NextMode", null);
		partitionStateBlock.appendsn(nextMode.assignValue(mode));
		partitionStateBlock.appendln();

		// Enable current mode's mode disabling dependencies
		CStatements enableModeDisablingDepBlock = hasModeDisablingDependencies(context.getPartition()) ? RteAPI.criticalSectionBlock(partitionStateBlock) : partitionStateBlock;
		setModeToTransitionBlock(context, enableModeDisablingDepBlock, isEnhancedModeApiEnabled, null, nextMode, context.getPartition());

		// Enable the disabling dependencies
		generateEnableModeDisablingDependencies(context, enableModeDisablingDepBlock, partitionStateBlock, nextMode, context.getPartition());

		// Run all On Exit Executables
		generateTriggerOnExitExecutables(context, partitionStateBlock, block, false);

		// Run all On Transition Executables
		generateTriggerOnTransitionExecutables(context, partitionStateBlock, block, nextMode, false);

		// Run all On Entry Executables
		generateTriggerOnEntryExecutables(context, partitionStateBlock, nextMode, false);

		// Disable the disabling dependencies
		CStatements disableAndTargetModeBlock = RteAPI.criticalSectionBlock(partitionStateBlock);
		generateDisableModeDisablingDependencies(context, disableAndTargetModeBlock, block, partitionStateBlock, context.getPartition());

		// change the mode
		setTargetModeToMode(context, disableAndTargetModeBlock, isEnhancedModeApiEnabled, null, nextMode, context.getPartition());
		disableAndTargetModeBlock.appendln();
	}

	/**
	 * Generate code for perform a ModeSwitch of this mode declaration group.
	 *
	 * @param context
	 *            the current context
	 * @param function
	 *            the function
	 * @param mode
	 *            the mode
	 * @param status
	 *            the status
	 */
	public void generateSwitch(final ICallingContext context, final CFunctionBlock function, Argument mode, final CPrimitiveVariable status) {

		// Each user partition falls into one category: queued switch with events, direct call, or
		// switch without events. Direct-call partitions are handled by a single direct switch.
		Set<Partition> modeUserPartitionsWithMSEs = new LinkedHashSet<>();
		Set<Partition> modeUserPartitionsWithoutMSEs = new LinkedHashSet<>();
		boolean hasAsyncDirectCall = false;

		CStatements readCurrentModeStatement = function.statements();

		// Sort the mode user partitions by how the mode switch is done for them
		for (Partition modeUserPartition : getModeUserPartitions(PartitionFilter.ALL)) {
			if (isModeSwitchEventDefined(modeUserPartition)) {
				if (this.isAsyncDirectCall(modeUserPartition)) {
					hasAsyncDirectCall = true;
				} else {
					modeUserPartitionsWithMSEs.add(modeUserPartition);
				}
			} else {
				modeUserPartitionsWithoutMSEs.add(modeUserPartition);
			}
		}

		for (Partition modeUserPartition : modeUserPartitionsWithMSEs) {
			generateEnqueueModeSwitch(context, function, (CPrimitiveVariable) mode.getCVariable(), status, true, modeUserPartition);
		}

		if (hasAsyncDirectCall) {
			generateDirectModeSwitch(context, function, (CPrimitiveVariable) mode.getCVariable());
		}

		if (!modeUserPartitionsWithoutMSEs.isEmpty()) {
			generateModeSwitchWithoutEvents(context, function, mode.getCVariable(), modeUserPartitionsWithoutMSEs);
		}

		// Trigger mode switch Ack events
		if (isModeSwitchedAck() && (!modeUserPartitionsWithoutMSEs.isEmpty() || hasAsyncDirectCall)) {
			generateModeUserCounter(context, function);
			function.appendsn(generateModeSwitchAckEvents(context, function, true, true, hasAsyncDirectCall));
		}

		// After a direct switch the current mode is read into the statements captured at the
		// start, before the steps that switch on it.
		if (hasAsyncDirectCall) {
			// Verify if the provider partition has already defined his current mode
			CVariable currentMode = function.getExistingVariable(getCurrentModeVariable());
			if (currentMode != null) {
				readCurrentModeBlock(context, readCurrentModeStatement, isEnhancedModeApi() || isEnhancedModeAPIRequested(), null, currentMode, getPartition());
			}
		}
	}

	/**
	 * Generate code for perform a non blocking ACK.
	 *
	 * @param context
	 *            the current context
	 * @param function
	 *            the function
	 * @param status
	 *            the status
	 */
	public void generateNonBlockingSwitchAck(final AbstractAPIFunction context, final CFunctionBlock function, final CPrimitiveVariable status) {
		// Across partitions an ack is possible only when every user partition is active. If any is
		// inactive, the status is E_TIMEOUT.
		if (isConnectedInterPartition()) {
			// The enhanced layout is used if any connected receiver's channel carries the enhanced
			// mode type.
			Optional<ModeVariableIPChannel> modeIpChannelWithEnhancedModeapi = getConnectedModeDeclarationGroupInstances().stream().map(rmdgi -> rmdgi.getModeVariableIPChannel(rmdgi.getPartition()))
					.filter(modeIp -> modeIp != null).filter(modeIp -> modeIp.getImplementationDataType() instanceof EnhancedModeVariableType).findFirst();
			boolean isEnhancedMode = modeIpChannelWithEnhancedModeapi.isPresent();
			AbstractImplementationDataType enhancedModeType = isEnhancedMode ? modeIpChannelWithEnhancedModeapi.get().getImplementationDataType() : null;

			List<CPrimitiveVariable> modeUserPartitionStateVariables = new ArrayList<>();
			Map<CPrimitiveVariable, StateIPChannel> modeUserPartitionStateIpChannel = new LinkedHashMap<>();
			// Receivers are reduced to one per partition, keeping the first for each.
			Collection<AbstractRModeDeclarationGroupInstance> connectedRmdgis = getConnectedModeDeclarationGroupInstances().stream()
					.collect(
							Collectors.toMap(AbstractModeDeclarationGroupInstance::getPartition, Function.identity(), (partition1, partition2) -> partition1)).values();

			for (AbstractRModeDeclarationGroupInstance rmdgi : connectedRmdgis) {
				CPrimitiveVariable modeUserPartitionStateVar;

				if (rmdgi.isConnectedInterPartition()) {
					modeUserPartitionStateVar = (CPrimitiveVariable) function.addLocalVariable(getStateIPChannel(rmdgi.getPartition()).getImplementationDataType(),
							"Rte_ModeUserPartitionState" + rmdgi.getPartition().getName(), null);

					getStateIPChannel(rmdgi.getPartition()).generateIPReceiveRead(context, function, null, new CVariable[] { modeUserPartitionStateVar });
					modeUserPartitionStateIpChannel.put(modeUserPartitionStateVar, getStateIPChannel(rmdgi.getPartition()));
				} else {
					modeUserPartitionStateVar = (CPrimitiveVariable) function.addLocalVariable(getStateVariable(getPartition()).getDataType(),
							"Rte_ModeUserPartitionState" + getPartition().getName(), null);
					function.appendsn(modeUserPartitionStateVar.assignValue(getStateVariable(getPartition())));
				}

				modeUserPartitionStateVariables.add(modeUserPartitionStateVar);
			}

			ICBoolean condition = null;

			for (int i = 0; i < modeUserPartitionStateVariables.size(); i++) {
				ICBoolean subCond = checkPartitionActive(modeUserPartitionStateVariables.get(i));
				condition = (condition != null) ? condition.logicalAnd(subCond) : subCond;
			}

			IfBlock partitionActiveBlock = function.ifBlock(condition);

			List<CVariable> currentModeUsers = new ArrayList<>(connectedRmdgis.size());
			CVariable currentUserMode;

			for (AbstractRModeDeclarationGroupInstance rmdgi : connectedRmdgis) {
				if (rmdgi.isConnectedInterPartition()) {
					ModeVariableIPChannel modeVariableIPChannel = getModeVariableIPChannel(rmdgi.getPartition());
					if (isEnhancedMode) {
						currentUserMode = getLocalEnhancedModeVariableBuffer(function, modeVariableIPChannel);
					} else {
						currentUserMode = function.addLocalVariable(modeVariableIPChannel.getImplementationDataType(),
								"Rte_CurrentMode" + modeVariableIPChannel.getModeUserPartition().getName(), null);
					}
					modeVariableIPChannel.generateIPReceiveRead(context, partitionActiveBlock, status, new CVariable[] { currentUserMode });
				} else {
					if (isEnhancedMode) {
						currentUserMode = function.addLocalVariable(enhancedModeType, "ipModeBuffer" + getPartition().getName(), null);
						partitionActiveBlock.appendsn(((EnhancedModeVariable) currentUserMode).getCurrentMode().assignValue(getModeVariable(getPartition())));
					} else {
						currentUserMode = function.addLocalVariable(rmdgi.getDatatype(), "Rte_CurrentMode" + getPartition().getName(), null);
						partitionActiveBlock.appendsn(currentUserMode.assignValue(getModeVariable(getPartition())));
					}
				}

				currentModeUsers.add(currentUserMode);
			}

			ElseBlock partitionInactiveBlock = partitionActiveBlock.elseBlock();
			partitionInactiveBlock.appendsn(status.assignValue(getConstantProvider().getETimeout()));

			ICBoolean currentModeCondition;
			// With one user, the status is NO_DATA if that user is still in transition. With
			// several, it is NO_DATA if any of them is.
			if (currentModeUsers.size() == 1) {
				currentModeCondition = isEnhancedMode ? ((EnhancedModeVariable) currentModeUsers.get(0)).getCurrentMode().isEqualTo(getInternalModeDeclarationDefineSet()
						.getModeTransitionDefine())
						: currentModeUsers.get(0).isEqualTo(getInternalModeDeclarationDefineSet().getModeTransitionDefine());
			} else {
				ICBoolean modeCondition = null;
				for (CVariable modeUser : currentModeUsers) {
					ICBoolean subCond = isEnhancedMode ? ((EnhancedModeVariable) modeUser).getCurrentMode()
							.isEqualTo(getInternalModeDeclarationDefineSet().getModeTransitionDefine()) : modeUser.isEqualTo(getInternalModeDeclarationDefineSet()
									.getModeTransitionDefine());

					modeCondition = (modeCondition != null) ? modeCondition.logicalOr(subCond) : subCond;
				}

				currentModeCondition = modeCondition;
			}

			IfBlock anyModeUserInTransition = partitionActiveBlock.ifBlock(currentModeCondition);
			anyModeUserInTransition.appendsn(status.assignValue(getConstantProvider().getENoData()));

			ElseBlock noModeUserInTransition = anyModeUserInTransition.elseBlock();
			noModeUserInTransition.appendsn(status.assignValue(getConstantProvider().getETransmitAck()));
		} else if (isModeSwitchEventDefined(getPartition())) {
			CDefine modeTransitionDefine = getInternalModeDeclarationDefineSet().getModeTransitionDefine();

			if (this.isAsyncDirectCall(getPartition())) {
				IfBlock modeTransition = function.ifBlock(getModeVariable(getPartition()).isEqualTo(modeTransitionDefine));
				modeTransition.appendsn(status.assignValue(getConstantProvider().getENoData()));

				ElseBlock modeVariable = modeTransition.elseBlock();
				modeVariable.appendsn(status.assignValue(getConstantProvider().getETransmitAck()));
			} else {
				IfBlock modeQueueEmpty = function.ifBlock(getModeReceiveQueue(getPartition()).getQueueEmptyCondition(function).logicalAnd(
						getModeVariable(getPartition()).isNotEqualTo(modeTransitionDefine)));
				modeQueueEmpty.appendsn(status.assignValue(getConstantProvider().getETransmitAck()));

				ElseBlock modeQueueNotEmpty = modeQueueEmpty.elseBlock();
				modeQueueNotEmpty.appendsn(status.assignValue(getConstantProvider().getENoData()));
			}
		} else {
			// With no events on either side, the switch is acknowledged at once.
			function.appendsn(status.assignValue(getConstantProvider().getETransmitAck()));
		}
	}

	/**
	 * @return getProvidePortInstance
	 */
	public IPPortInstance getProvidePortInstance() {
		return (IPPortInstance) getPortInstance();
	}

	public void generateInitialEnableModeDisablingDependencies(ICallingContext context, CStatements output, CVariable enableModeDisablingDepVariable) {
		output.comment("Enable Mode Disabling Dependencies of the initial mode");
		// Enables every mode disabling dependency of the initial mode through the given variable.
		ModeDeclarationInstance initMode = getInitMode();
		for (AbstractModeDisablingDependency mdd : initMode.getModeDisablingDependencys()) {
			output.appendsn(mdd.generateEnableModeDisablingDepCall(context, enableModeDisablingDepVariable));
		}
	}

	/**
	 * Generate enable current mode disabling dependencies
	 *
	 * @param context
	 *            the Calling Context
	 * @param statements
	 *            the output
	 * @param variableContext
	 *            the local variable context
	 * @param nextMode
	 *            the next mode variable
	 */
	private void generateEnableModeDisablingDependencies(final ICallingContext context, final CStatements statements, CBlock variableContext, final CVariable nextMode,
			Partition modeUserPartition) {

		// Without dependencies for this user nothing is emitted. The switch is created on the
		// first dependency found, so modes with no dependencies produce no case and no empty
		// switch is emitted.
		if (hasModeDisablingDependencies(modeUserPartition)) {
			statements.comment("Enable Mode Disabling Dependencies of next mode");
			statements.appendln();

			SwitchCaseBlock nextModeBlock = null;
			for (ModeDeclarationInstance mode : getModeDeclarationInstances().values()) {
				CDefine modeDeclarationDefine = ModeDeclarationDefineSet.getModeDeclarationDefine(mode);
				// Modes without a define get no case.
				if (modeDeclarationDefine != null) {
					CaseStatement caseBlock = null;

					for (AbstractModeDisablingDependency mdd : mode.getModeDisablingDependencysPerPartition(modeUserPartition)) {
						if (nextModeBlock == null) {
							nextModeBlock = statements.switchCaseBlock(nextMode);
						}

						if (caseBlock == null) {
							caseBlock = nextModeBlock.addCase(modeDeclarationDefine);
						}

						// Every dependency receives the zero-initialised
						// Rte_EnabledModeDisablingDep local from the variable context.
						CVariable enabledModeDisablingDep = variableContext.addLocalVariable(getEnabledModeDisablingDepVariable());
						caseBlock.appendsn(mdd.generateEnableModeDisablingDepCall(context, enabledModeDisablingDep));
					}
				}
			}

			if (nextModeBlock != null) {
				SwitchDefault defaultBlock = nextModeBlock.addDefault();
				defaultBlock.comment("none");
			}
		}
	}

	/**
	 * Generate disable current mode disabling dependencies
	 *
	 * @param context
	 *            the Calling Context
	 * @param statements
	 *            the output
	 * @param currentModeVariableContext
	 *            the current mode variable context
	 * @param enabledModeDisablingDepVariableContext
	 *            the enabled mode disabling dependencies variable context
	 */
	private void generateDisableModeDisablingDependencies(final ICallingContext context, final CStatements statements, final CBlock currentModeVariableContext,
			final CBlock enabledModeDisablingDepVariableContext, Partition modeUserPartition) {

		if (hasModeDisablingDependencies(modeUserPartition)) {
			statements.comment("Disable Mode Disabling Dependencies of current mode");
			statements.appendln();

			SwitchCaseBlock currentModeBlock = null;
			for (ModeDeclarationInstance mode : getModeDeclarationInstances().values()) {
				CDefine modeDeclarationDefine = ModeDeclarationDefineSet.getModeDeclarationDefine(mode);
				if (modeDeclarationDefine != null) {
					CaseStatement caseBlock = null;

					for (AbstractModeDisablingDependency mdd : mode.getModeDisablingDependencysPerPartition(modeUserPartition)) {
						if (currentModeBlock == null) {
							// The switch is on the local Rte_CurrentMode. That variable is
							// declared here on first use and filled by the current-mode read
							// emitted elsewhere.
							currentModeBlock = statements.switchCaseBlock(currentModeVariableContext.addLocalVariable(getCurrentModeVariable()));
						}

						if (caseBlock == null) {
							caseBlock = currentModeBlock.addCase(modeDeclarationDefine);
						}

						CVariable enabledModeDisablingDep = enabledModeDisablingDepVariableContext.addLocalVariable(getEnabledModeDisablingDepVariable());
						caseBlock.appendsn(mdd.generateDisableModeDisablingDepCall(context, enabledModeDisablingDep));
					}
				}
			}

			if (currentModeBlock != null) {
				SwitchDefault defaultBlock = currentModeBlock.addDefault();
				defaultBlock.comment("none");
			}
		}
	}

	/**
	 * Generate the mode switched ack events
	 *
	 * @param context
	 *            the Calling Context
	 * @param checkPartitionState
	 *            if the partition state should be checked
	 * @param variableContext
	 *            the variable context
	 * @param isModeSwitchEventDefined
	 *            if the switch call is done only if it contains mode switch events
	 * @return a C statements containing these mode switched ack events
	 */
	public CStatements generateModeSwitchAckEvents(final ICallingContext context, CBlock variableContext, final boolean checkPartitionState, boolean generateImplicitIrvUpdate,
			boolean isModeSwitchEventDefined) {
		CStatements statements = new CStatements();

		// With acknowledgement disabled or no ack events, an empty statement list is returned.
		if (isModeSwitchedAck() && getModeSwitchedAckEvents().size() > 0) {
			statements.comment("trigger mode switched ack events");
			CStatements inner = statements;
			CStatements innerAckBlock = statements;

			// the initial mode does nothing
			if (isModeSwitchEventDefined && variableContext != null) {
				inner = generateInitialModeOmittedStepCondition(inner, variableContext);
			}

			if (checkPartitionState) {
				Partition providerPartition = getPartition();
				// Across partitions the provider's state is copied through its state channel into
				// a local variable, and the active check is made on that copy instead of the
				// partition directly.
				if (isConnectedInterPartition()) {
					CBlock block = inner.block();
					inner = block;

					StateIPChannel ipChannel = getStateIPChannel(providerPartition);
					PrimitiveImplementationDataType stateDT = ipChannel.getImplementationDataType();

					CPrimitiveVariable localStateVar = (CPrimitiveVariable) block.addLocalVariable(stateDT, providerPartition.getRteStateVariable().getName() + "_local", null);

					ipChannel.generateIPReceiveRead(context, block, null, new CVariable[] { localStateVar });

					innerAckBlock = inner.ifBlock(checkPartitionActive(localStateVar));
				} else {
					innerAckBlock = inner.ifBlock(checkPartitionActive(providerPartition));
				}
			}

			// Partition lifecycle calls are not gated by the ack counters. Only ordinary switch
			// contexts are.
			if (isConnectedInterPartition() && !(context instanceof AbstractPartitionLifecycleAPI)) {
				innerAckBlock = generateSynchronizedModeAck(innerAckBlock, getSwitchAckCounter(context));
			}

			for (ModeSwitchedAckEventInstance msae : getModeSwitchedAckEvents()) {
				// Events that need an OS event are triggered inside the partition-active or
				// counter guard. Direct executable calls are added to the outer block instead,
				// outside those guards.
				if (msae.isNeedsOsEvent()) {
					innerAckBlock.appendsn(msae.triggerEvent(context.getPartition()));
				} else {
					for (TaskEventMapping mapping : msae.getMappings()) {
						mapping.generateExecutableCall(context, inner, true, generateImplicitIrvUpdate);
					}
				}
			}
		}

		return statements;
	}

	/**
	 * if there is more than one partition that has mode switch events and the mode is not in an initial mode anymore, wait for all partitions with mode switch events to finish this step
	 *
	 * @param modeUserPartition
	 *            the modeUserPartition used to generate the waitEventCall
	 * @param statements
	 *            the statements where to add the synchronization step
	 * @param variableContext
	 *            the context for adding the local variables
	 * @param step
	 *            the number of the step that needs to be synchronized
	 */
	private void generateStepSynchronization(final Partition modeUserPartition, CBlock statements, CBlock variableContext, int step) {
		// Nothing is emitted unless at least two user partitions with mode switch events take part
		// in a synchronous switch.
		if (isSynchronizationNeeded()) {
			// Synchronization is skipped while the current mode is still the transition value, so
			// the initial mode does not wait.
			statements = generateInitialModeOmittedStepCondition(statements, variableContext);

			// Set the CriticalSection with a spinLock to guarantee an atomic transition
			CriticalSectionBlock setSynchFlagBlock = RteAPI.criticalSectionBlock(statements);
			if (m_modeSwitchSynchSpinlock != null) {
				setSynchFlagBlock.appendsn(OsAPI.GetSpinlock(m_modeSwitchSynchSpinlock));
			}

			// mark that the user of this partition finished this step
			CPrimitiveVariable modeUserSynchFlag = (CPrimitiveVariable) m_modeSwitchSynchFlags.get(modeUserPartition).toArray()[step];

			// check if the other flags are set
			ICBoolean setSynchFlagCondition = m_modeSwitchSynchFlags.entrySet().stream().filter(e -> e.getKey() != modeUserPartition)
					.map(e -> ((CPrimitiveVariable) e.getValue().toArray()[step]).isEqualTo(CDefine.FALSE)).collect(Collectors.reducing(CLogicalOrOperation::new)).get();
			IfBlock setSynchFlagIfBlock = setSynchFlagBlock.ifBlock(setSynchFlagCondition);

			setSynchFlagIfBlock.appendsn(modeUserSynchFlag.assignValue(CDefine.TRUE));
			if (m_modeSwitchSynchSpinlock != null) {
				setSynchFlagBlock.appendsn(OsAPI.ReleaseSpinlock(m_modeSwitchSynchSpinlock));
			}

			// A set flag means another partition has not finished this step, so this one blocks
			// until the last partition signals it.
			IfBlock waitBlock = statements.ifBlock(modeUserSynchFlag);
			waitBlock.comment("not the last partition to do this step, wait for others");

			CVariable eventVariable = statements.addLocalVariable(ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType),
					"Rte_EventVariable", null);
			// The wait also wakes on the shutdown event, so a waiting task is released on shutdown
			// even if the step never completes.
			ICPrimitive eventMask = getConstantProvider().getShutdownEvent().bitOr(m_modeSwitchStepFinishedEventInstances.get(modeUserPartition).getOsEvent());

			waitBlock.appendsn(RteAPI.RteWaitGetClearEvent(modeUserPartition, eventVariable, getModeSwitchEventGroup(modeUserPartition).getOneOsTask(), eventMask));

			// The flag is cleared after waking so the same flag can be reused for the next mode
			// switch.
			waitBlock.appendsn(modeUserSynchFlag.assignValue(CDefine.FALSE));

			ElseBlock transitionStepIsDoneBlock = waitBlock.elseBlock();
			transitionStepIsDoneBlock.comment("the last partition to do this step, notify the waiting ones");
			// The last partition to finish wakes every other partition's step-finished event. It
			// skips itself because it never waited.
			m_modeSwitchStepFinishedEventInstances.entrySet().stream().filter(e -> e.getKey() != modeUserPartition).map(e -> e.getValue())
					.forEachOrdered(e -> transitionStepIsDoneBlock.appendsn(e.triggerEvent(modeUserPartition)));
		}
	}

	/**
	 * creates a condition block that is only entered if the current mode is not the transition mode
	 *
	 * @param statements
	 *            the statements that will be modified according to the conditional
	 * @param currentModeVariableContext
	 *            the context for adding the local currentModeVariable
	 * @return the if block statements
	 */
	private CBlock generateInitialModeOmittedStepCondition(final CStatements statements, CBlock currentModeVariableContext) {
		CPrimitiveVariable currentModeVariable = getCurrentModeVariable();
		currentModeVariableContext.addLocalVariable(currentModeVariable);
		// This guard is what skips synchronization and acknowledgement while the current mode
		// still holds the transition value.
		return statements.ifBlock(currentModeVariable.isNotEqualTo(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
	}

	/**
	 * used to synchronize the execution of the mode switch Ack events
	 *
	 * @param inner
	 *            the statements where to add the synchronized mode ack code
	 * @param innerCounter
	 *            the counter variable of the mode user calling this method
	 * @return the synchronized mode ack statements
	 */

	private CStatements generateSynchronizedModeAck(final CStatements inner, CPrimitiveVariable innerCounter) {
		// A context with no registered counter gets no counter guard at all.
		if (innerCounter == null) {
			return inner;
		}

		ICBoolean condition = null;

		for (CPrimitiveVariable nextCounter : m_modeSwitchAckCounters.values()) {
			if (innerCounter != nextCounter) {
				// An ack is emitted only if this user's counter is less than or equal to every
				// other user's counter, so the user that has done the fewest switches triggers it.
				// For example, counters 3, 4 and 4 let only the user at 3 pass. If this is the
				// only counter, the condition stays null.
				ICBoolean subCond = innerCounter.isLessOrEqualTo(nextCounter);
				condition = (condition != null) ? condition.logicalAnd(subCond) : subCond;
			}
		}
		return inner.ifBlock(condition);
	}

	/**
	 * Gets the current mode variable.
	 * 
	 * @return the current mode variable
	 */
	private CPrimitiveVariable getCurrentModeVariable() {
		return getDatatype().createCVariable("Rte_CurrentMode", null, CScope.LOCAL);
	}

	/**
	 * Gets the enabled mode disabling dep variable.
	 * 
	 * @return the enabled mode disabling dep variable
	 */
	private CVariable getEnabledModeDisablingDepVariable() {
		ModeDisablingDependencyType modeDisablingDependencyType = IntermediateModel.getInstance().getModeDisablingDependencyType();
		CArray enabledModeDisablingDep = modeDisablingDependencyType.createCVariable("Rte_EnabledModeDisablingDep", null, CScope.LOCAL);
		// The array starts zeroed, so dependencies that are not touched stay disabled.
		enabledModeDisablingDep.setInitValue(modeDisablingDependencyType.getZeroInitializationValue());
		return enabledModeDisablingDep;
	}

	/**
	 * generates the statements for calling the on exit executables.
	 * 
	 * @param context
	 *            the context
	 * @param statements
	 *            the statements
	 * @param generateImplicitIrvUpdate
	 *            - boolean that indicates if update of IRV component needs to be done
	 */
	private void generateTriggerOnExitExecutables(final ICallingContext context, CBlock statements, CBlock variableContext, boolean generateImplicitIrvUpdate) {
		SwitchCaseBlock onEntryExecutablesModeBlock = null;
		for (ModeDeclarationInstance mode : getModeDeclarationInstances().values()) {
			CDefine modeDeclarationDefine = ModeDeclarationDefineSet.getModeDeclarationDefine(mode);
			if (modeDeclarationDefine != null) {
				CaseStatement caseBlock = null;

				// Handlers are sorted with the mapping comparator so the order of calls is stable
				// between runs.
				List<ModeSwitchEventInstance> modeSwitchEvents = new LinkedList<>(getModeSwitchEventGroup(context.getPartition()).getOnExitEventInstance(mode));
				Collections.sort(modeSwitchEvents, new ModeSwitchEventEventMappingComparator());

				for (ModeSwitchEventInstance msei : modeSwitchEvents) {
					for (TaskEventMapping mapping : msei.getMappings()) {
						if (onEntryExecutablesModeBlock == null) {
							statements.comment("trigger On Exit Executables");
							statements.appendln();
							// The on-exit switch runs on the current mode, which is the mode being
							// left. The on-entry switch runs on the next mode.
							onEntryExecutablesModeBlock = statements.switchCaseBlock(variableContext.addLocalVariable(getCurrentModeVariable()));
						}
						if (caseBlock == null) {
							caseBlock = onEntryExecutablesModeBlock.addCase(modeDeclarationDefine);
						}
						mapping.generateExecutableCall(context, caseBlock, true, generateImplicitIrvUpdate);
					}
				}
			}
		}
		if (onEntryExecutablesModeBlock != null) {
			SwitchDefault defaultBlock = onEntryExecutablesModeBlock.addDefault();
			defaultBlock.comment("none");
		}
	}

	/**
	 * generates the statements for calling the on entry executables.
	 * 
	 * @param context
	 *            the context
	 * @param statements
	 *            the statements
	 * @param nextMode
	 *            the next mode variable
	 * @param generateImplicitIrvUpdate
	 *            - boolean that indicates if update of IRV component needs to be done
	 */
	private void generateTriggerOnEntryExecutables(final ICallingContext context, CBlock statements, CVariable nextMode, boolean generateImplicitIrvUpdate) {
		SwitchCaseBlock onEntrySwitchBlock = null;
		for (ModeDeclarationInstance mode : getModeDeclarationInstances().values()) {
			List<ModeSwitchEventInstance> modeSwitchEvents = new LinkedList<>(getModeSwitchEventGroup(context.getPartition()).getOnEntryEventInstance(mode));
			Collections.sort(modeSwitchEvents, new ModeSwitchEventEventMappingComparator());

			CDefine modeDeclarationDefine = ModeDeclarationDefineSet.getModeDeclarationDefine(mode);
			if (modeDeclarationDefine != null) {
				CaseStatement switchCase = null;

				for (ModeSwitchEventInstance msei : modeSwitchEvents) {
					for (TaskEventMapping mapping : msei.getMappings()) {
						if (onEntrySwitchBlock == null) {
							statements.comment("trigger On Entry Executables");
							statements.appendln();
							onEntrySwitchBlock = statements.switchCaseBlock(nextMode);
						}
						if (switchCase == null) {
							switchCase = onEntrySwitchBlock.addCase(modeDeclarationDefine);
						}
						mapping.generateExecutableCall(context, switchCase, true, generateImplicitIrvUpdate);
					}
				}
			}
		}
		if (onEntrySwitchBlock != null) {
			SwitchDefault defaultBlock = onEntrySwitchBlock.addDefault();
			defaultBlock.comment("none");
		}
	}

	/**
	 * generates the statements for calling the on transition executables.
	 * 
	 * @param context
	 *            the context
	 * @param statements
	 *            the statements
	 * @param variableContext
	 *            the variable context
	 * @param nextMode
	 *            the next mode variable
	 * @param generateImplicitIrvUpdate
	 *            - boolean that indicates if update of IRV component needs to be done
	 */
	private void generateTriggerOnTransitionExecutables(final ICallingContext context, CBlock statements, CBlock variableContext, final CVariable nextMode,
			boolean generateImplicitIrvUpdate) {

		SwitchCaseBlock onTransitionExecutablesModeBlock = null;
		for (ModeDeclarationInstance onEntryMode : getModeDeclarationInstances().values()) {
			CDefine modeDeclarationDefine = ModeDeclarationDefineSet.getModeDeclarationDefine(onEntryMode);
			if (modeDeclarationDefine != null) {
				CaseStatement caseStatements = null;

				for (ModeDeclarationInstance onExitMode : getModeDeclarationInstances().values()) {
					List<ModeSwitchEventInstance> modeSwitchEvents = new LinkedList<>(getModeSwitchEventGroup(context.getPartition()).getOnTransitionEventInstance(onEntryMode,
							onExitMode));
					Collections.sort(modeSwitchEvents, new ModeSwitchEventEventMappingComparator());
					// Mappings are grouped by the qualified exit-mode define name, so each exit
					// mode produces one if on the current mode inside the entry mode's case.
					Map<String, Set<TaskEventMapping>> modeCache = new LinkedHashMap<>();
					// cache the mappings per exit mode
					for (ModeSwitchEventInstance msei : modeSwitchEvents) {
						for (TaskEventMapping mapping : msei.getMappings()) {
							String onTransitionExitMode = ModeDeclarationDefineSet.getQualifiedModeDeclarationDefineName(onExitMode);
							Set<TaskEventMapping> mappings = modeCache.get(onTransitionExitMode);
							if (mappings == null) {
								mappings = new LinkedHashSet<>();
								modeCache.put(onTransitionExitMode, mappings);
							}
							mappings.add(mapping);
						}
					}

					// Create if block for each current mode (the current mode in the on exit transition)
					for (String onTransitionExitMode : modeCache.keySet()) {
						CVariable onTransExitMode = getDatatype().createCVariable(onTransitionExitMode, null, CScope.LOCAL);
						CVariable currentModeVariable = variableContext.addLocalVariable(getCurrentModeVariable());
						IfBlock ifBlock = null;
						for (TaskEventMapping eventMapping : modeCache.get(onTransitionExitMode)) {
							if (onTransitionExecutablesModeBlock == null) {
								statements.comment("trigger On Transition Executables");
								statements.appendln();
								onTransitionExecutablesModeBlock = statements.switchCaseBlock(nextMode);
							}
							if (caseStatements == null) {
								caseStatements = onTransitionExecutablesModeBlock.addCase(modeDeclarationDefine);
							}
							if (ifBlock == null) {
								// For example, a transition from OFF to ON ends up as case ON,
								// then if Rte_CurrentMode equals OFF, then the mapped calls.
								ifBlock = caseStatements.ifBlock(currentModeVariable.isEqualTo(onTransExitMode));
							}
							eventMapping.generateExecutableCall(context, ifBlock, true, generateImplicitIrvUpdate);
						}
					}
				}
			}
		}
		if (onTransitionExecutablesModeBlock != null) {
			SwitchDefault defaultBlock = onTransitionExecutablesModeBlock.addDefault();
			defaultBlock.comment("none");
		}
	}

	/**
	 * returns true if the Calling Context is for intra partition communication and the ModeSwitch event are mapped to the task directly calling the switch method
	 * 
	 * @return true if a mode switch call is done in intra partition communication case
	 */
	public boolean isAsyncDirectCall(final Partition modeUserPartition) {
		// A direct call requires all of the following: an asynchronous switch, a user that is the
		// provider's own partition, an existing switch API, and mode switch events on that
		// partition. It is false as soon as any event mapping runs in a task that does not call
		// the switch API.
		if (isAsyncModeSwitchBehaviour() && getPartition().equals(modeUserPartition) && getSwitchAPIFunction() != null && isModeSwitchEventDefined(getPartition())) {
			Set<String> switchAPITasks = getProducerInfo().getTasks().stream().map(t -> t.getName()).collect(Collectors.toCollection(LinkedHashSet::new));
			for (ModeSwitchEventInstance msei : getModeSwitchEventGroup(getPartition()).getAllEventInstances()) {
				for (TaskEventMapping mapping : msei.getMappings()) {
					// Mappings not bound to a task do not prevent a direct call.
					if (mapping.isMappedToTask() && !switchAPITasks.contains(mapping.getTaskName())) {
						return false;
					}
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * @return AbstractAPIFunction
	 */
	public abstract AbstractAPIFunction getSwitchAPIFunction();

	/**
	 * Generate mode.
	 *
	 * @param context
	 *            the context
	 * @param function
	 *            the function
	 */
	@Override
	public void generateMode(final ICallingContext context, final CFunctionBlock function) {

		if (isConnected()) {

			if (isConnectedInterPartition()) {

				Optional<ModeVariableIPChannel> modeIpChannelWithEnhancedModeapi = getConnectedModeDeclarationGroupInstances().stream().map(rmdgi -> rmdgi.getModeVariableIPChannel(rmdgi.getPartition()))
						.filter(modeIp -> modeIp != null).filter(modeIp -> modeIp.getImplementationDataType() instanceof EnhancedModeVariableType).findFirst();

				boolean isEnhancedMode = modeIpChannelWithEnhancedModeapi.isPresent();
				AbstractImplementationDataType enhancedModeType = isEnhancedMode ? modeIpChannelWithEnhancedModeapi.get().getImplementationDataType() : null;

				// With one user, its mode is returned as is. With several, their common mode is
				// returned if all agree, otherwise the transition value.
				CVariable currentMode = isEnhancedMode ? function.addLocalVariable(enhancedModeType, "ipModeBuffer", null) : function.addLocalVariable(getDatatype(), "Rte_CurrentMode",
						null);
				List<CVariable> currentModeUsers = new ArrayList<>(getConnectedModeDeclarationGroupInstances().size());
				CVariable currentUserMode;
				// This keeps one receiver per partition, the first found, in insertion order.
				for (AbstractRModeDeclarationGroupInstance rmdgi : getConnectedModeDeclarationGroupInstances().stream()
						.collect(Collectors.toMap(AbstractModeDeclarationGroupInstance::getPartition, Function.identity(),
								(partition1, partition2) -> partition1, LinkedHashMap::new)).values()) {

					if (rmdgi.isConnectedInterPartition()) {
						ModeVariableIPChannel modeVariableIPChannel = getModeVariableIPChannel(rmdgi.getPartition());
						if (isEnhancedMode) {
							currentUserMode = getLocalEnhancedModeVariableBuffer(function, modeVariableIPChannel);
						} else {
							currentUserMode = function.addLocalVariable(modeVariableIPChannel.getImplementationDataType(),
									"Rte_CurrentMode" + modeVariableIPChannel.getModeUserPartition().getName(), null);
						}
						modeVariableIPChannel.generateIPReceiveRead(context, function, null, new CVariable[] { currentUserMode });
					} else {
						if (isEnhancedMode) {
							currentUserMode = function.addLocalVariable(enhancedModeType, "ipModeBuffer" + getPartition().getName(), null);
							function.appendsn(((EnhancedModeVariable) currentUserMode).getCurrentMode().assignValue(getModeVariable(getPartition()))); // the event mode variable
						} else {
							currentUserMode = function.addLocalVariable(rmdgi.getDatatype(), "Rte_CurrentMode" + getPartition().getName(), null);
							function.appendsn(currentUserMode.assignValue(getModeVariable(getPartition()))); // the event mode variable
						}
					}
					currentModeUsers.add(currentUserMode);
				}

				if (currentModeUsers.size() == 1) {
					function.setReturn(isEnhancedMode ? ((EnhancedModeVariable) currentMode).getCurrentMode().assignValue(((EnhancedModeVariable) currentModeUsers.get(0)).getCurrentMode())
							: currentMode.assignValue((ICValue) currentModeUsers.get(0)));
				} else {
					CVariable modeUser = currentModeUsers.get(0);
					ICBoolean condition = null;
					for (int userCount = 1; userCount < currentModeUsers.size(); userCount++) {
						// Every user is compared with the first one. Any difference yields the
						// transition value.
						ICBoolean subCond = isEnhancedMode ? ((EnhancedModeVariable) modeUser).getCurrentMode().isEqualTo(((EnhancedModeVariable) currentModeUsers.get(userCount)).getCurrentMode())
								: modeUser.isEqualTo(currentModeUsers.get(userCount));
						condition = (condition != null) ? condition.logicalAnd(subCond) : subCond;
					}

					IfBlock currentModeEqual = function.ifBlock(condition);

					if (isEnhancedMode) {
						currentModeEqual.appendsn(((EnhancedModeVariable) currentMode).getCurrentMode().assignValue(((EnhancedModeVariable) modeUser).getCurrentMode()));
						currentModeEqual.elseBlock().appendsn(
								((EnhancedModeVariable) currentMode).getCurrentMode().assignValue(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
						function.setReturn(((EnhancedModeVariable) currentMode).getCurrentMode());
					} else {
						currentModeEqual.appendsn(currentMode.assignValue(modeUser));
						currentModeEqual.elseBlock().appendsn(currentMode.assignValue(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
						function.setReturn(currentMode);
					}
				}
			} else {
				function.setReturn(getModeVariable(context.getPartition()));
			}
		} else {
			// Unconnected groups always report the initial mode.
			function.setReturn(getInternalModeDeclarationDefineSet().getInitModeDefine());
		}
	}

	/**
	 * Generate enhanced mode.
	 *
	 * @param context
	 *            the context
	 * @param function
	 *            the function
	 * @param previousMode
	 *            the previous mode
	 * @param nextMode
	 *            the next mode
	 */
	@Override
	public void generateEnhancedMode(final ICallingContext context, final CFunctionBlock function, final CVariable previousMode, final CVariable nextMode) {

		if (isConnected()) {
			if (isConnectedInterPartition()) {

				List<EnhancedModeVariable> currentModeUsers = new ArrayList<>(getConnectedModeDeclarationGroupInstances().size());

				EnhancedModeVariable currentUserMode;

				// The enhanced type is taken from the first inter-partition receiver's channel.
				// This branch runs only when such a receiver exists.
				AbstractImplementationDataType enhancedModeType = getModeVariableIPChannel(getConnectedInterPartitionModeDeclarationGroupInstances().iterator().next().getPartition())
						.getImplementationDataType();

				for (AbstractRModeDeclarationGroupInstance rmdgi : getConnectedModeDeclarationGroupInstances().stream()
						.collect(Collectors.toMap(AbstractModeDeclarationGroupInstance::getPartition, Function.identity(),
								(partition1, partition2) -> partition1, LinkedHashMap::new)).values()) {

					if (rmdgi.isConnectedInterPartition()) {
						ModeVariableIPChannel modeVariableIPChannel = getModeVariableIPChannel(rmdgi.getPartition());
						currentUserMode = getLocalEnhancedModeVariableBuffer(function, modeVariableIPChannel);
						modeVariableIPChannel.generateIPReceiveRead(context, function, null, new CVariable[] { currentUserMode });
					} else {
						currentUserMode = (EnhancedModeVariable) function.addLocalVariable(enhancedModeType, "ipModeBuffer" + getPartition().getName(), null);
						function.appendsn(currentUserMode.getCurrentMode().assignValue(getModeVariable(context.getPartition()))); // the event mode variable
					}
					currentModeUsers.add(currentUserMode);
				}

				if (currentModeUsers.size() == 1) {
					function.appendsn(previousMode.assignValue(currentModeUsers.get(0).getPreviousMode()));
					function.appendsn(nextMode.assignValue(currentModeUsers.get(0).getNextMode()));
					function.setReturn(currentModeUsers.get(0).getCurrentMode());
				} else {

					EnhancedModeVariable currentModeEnhancedVar = (EnhancedModeVariable) function.addLocalVariable(enhancedModeType, "ipModeBuffer", null);
					EnhancedModeVariable modeUser = currentModeUsers.get(0);
					ICBoolean condition = null;
					for (int userCount = 1; userCount < currentModeUsers.size(); userCount++) {
						ICBoolean subCond = modeUser.getCurrentMode().isEqualTo(currentModeUsers.get(userCount).getCurrentMode());
						condition = (condition != null) ? condition.logicalAnd(subCond) : subCond;
					}

					IfBlock currentModeEqual = function.ifBlock(condition);

					currentModeEqual.appendsn(currentModeEnhancedVar.getCurrentMode().assignValue(modeUser.getCurrentMode()));
					// When all users agree, previous and next are both set to the common current
					// mode. When they differ, previous and next are not written.
					currentModeEqual.appendsn(previousMode.assignValue(modeUser.getCurrentMode()));
					currentModeEqual.appendsn(nextMode.assignValue(modeUser.getCurrentMode()));
					currentModeEqual.elseBlock().appendsn(
							currentModeEnhancedVar.getCurrentMode().assignValue(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));

					function.setReturn(currentModeEnhancedVar.getCurrentMode());
				}
			} else {
				EnhancedModeVariable enhancedModeVariable = getEnhancedModeVariable(context.getPartition());

				CVariable currentMode = function.addLocalVariable(getDatatype(), "Rte_CurrentMode", null);
				// Locally, the three fields are read in one critical section so they stay
				// consistent with each other.
				CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(function);
				criticalSection.appendsn(currentMode.assignValue(enhancedModeVariable.getCurrentMode()));
				criticalSection.appendsn(previousMode.assignValue(enhancedModeVariable.getPreviousMode()));
				criticalSection.appendsn(nextMode.assignValue(enhancedModeVariable.getNextMode()));
				function.setReturn(currentMode);
			}
		} else {
			// Unconnected groups report the initial mode as previous, current and next.
			CDefine initModeDefine = getInternalModeDeclarationDefineSet().getInitModeDefine();
			function.appendsn(previousMode.assignValue(initModeDefine));
			function.appendsn(nextMode.assignValue(initModeDefine));
			function.setReturn(initModeDefine);
		}
	}

	/**
	 * @return the m_initRunnableBatchInitializable
	 */
	public boolean isInitRunnableBatchInitializable() {
		return m_initRunnableBatchInitializable;
	}

	/**
	 * marks the init runnable as batch initializable
	 */
	public void setInitRunnableBatchInitializable() {
		m_initRunnableBatchInitializable = true;
	}

	/**
	 * @param task
	 *            the task to add to m_batchTasks
	 */
	public void addBatchTask(OsTask task) {
		m_batchTasks.add(task);
	}

	/**
	 * @return the m_batchTasks
	 */
	public Set<OsTask> getBatchTasks() {
		return m_batchTasks;
	}

}
