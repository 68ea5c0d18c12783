/*
 * Decides which data consistency mechanism each partition's receive buffers, receive queues,
 * inter-runnable variable buffers, send and receive signals, signal groups and mode switches need,
 * and does the same for the inter-core IP channels. For most of these it unions the
 * TaskPreemptionInfo of the tasks running the producer and consumer APIs. It then picks no
 * protection when those tasks cannot interrupt each other, interrupt blocking when a task context
 * is unknown, and otherwise the mechanism configured in EcuC. When an OS resource is chosen, a
 * standard resource is created in the partition and registered with each accessing task. While
 * analysing, it collects the APIs whose tasks are never interrupted by the others and marks them
 * as not needing interrupt locking. The IP channel pass is static and reads the whole
 * IntermediateModel singleton rather than one partition.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.irv.AbstractExplicitIrvAPIFunction;
import lorlara.tresos.rte2.model.api.irv.AbstractImplicitIrvAPIFunction;
import lorlara.tresos.rte2.model.api.irv.ExplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeBuffer;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.WriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.IPChannelGroup;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsResourceType;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Calculates the data consistency mechanisms of buffers, queues, inter runnable variables,
 * signals, signal groups, mode switches and IP channels based on the task preemption
 * information of the accessing tasks.
 */
public class DataConsistencyAllocator extends AbstractAllocator {

    /**
     * Hands the AUTOSAR model and ECU id to the base allocator; the inherited m_ecucAccessor that
     * the configuration lookups below read is not declared in this class.
     */
    public DataConsistencyAllocator(IAUTOSAR _autosarModel, String _ecuId) {
        super(_autosarModel, _ecuId);
    }

    /**
     * Filled only for receive buffers without a proposed mechanism; each value holds the consumer
     * tasks followed by the producer tasks, without duplicates. Entries are never removed, so
     * calling allocate for several partitions accumulates buffers from all of them.
     */
    public final Map<ReceiveBufferInstance, Set<OsTask>> rbs2accessingTasks = new LinkedHashMap<ReceiveBufferInstance, Set<OsTask>>();

    /**
     * Runs each per-partition step once for the given partition; the IP channel calculation is a
     * separate static method and is not triggered here.
     */
    public void allocate(Partition _partition) {
        allocateReceiveBufferDataConsistency(_partition);
        allocateReceiveQueueDataConsistency(_partition);
        allocateIrvDataConsistency(_partition);
        allocateSendSignalDataConsistency(_partition);
        allocateSendSignalGroupDataConsistency(_partition);
        allocateReceiveSignalDataConsistency(_partition);
        allocateReceiveSignalGroupDataConsistency(_partition);
        allocateModeSwitchDataConsistency(_partition);
    }

    /**
     * Works in two passes. The first gives a provider mode group an OS resource when a connected
     * inter-partition receiver has no mode switch event in its partition but has disabling
     * dependencies. The second gives a provider group a spinlock when it needs synchronization and
     * its mode users with mode switch events run on more than one core.
     */
    private void allocateModeSwitchDataConsistency(Partition _partition) {
        for (ModeBuffer modeVar : _partition.getSimpleModeBuffers()) {
            AbstractPModeDeclarationGroupInstance pMdgi = modeVar.getPModeDeclarationGroupInstance();
            for (AbstractRModeDeclarationGroupInstance rmdgi : pMdgi.getConnectedInterPartitionModeDeclarationGroupInstances()) {
                // The null check on the existing resource means a provider group gets at most one
                // resource, even when several connected receiver partitions meet the condition.
                if (!pMdgi.isModeSwitchEventDefined(rmdgi.getPartition()) && pMdgi.getDataConsistencyResource() == null && pMdgi.hasModeDisablingDependencies(rmdgi.getPartition())) {
                    //create data consistency OsResource if a disabling dependency exists
                    pMdgi.setDataConsistencyResource(DataConsistencyAllocator.allocateOsResourceAndAddToTasks(_partition,
                                                                                                              TaskPreemptionInfo.collectMappedTasks(pMdgi.getSwitchAPIFunction().getExecutables(), false)));
                }
            }
        }
        for (AbstractSwcBswInstance swcBswInstance : _partition.getSwcBswInstances()) {
            for (IPPortInstance providePort : swcBswInstance.getProvidePortInstances()) {
                for (AbstractPModeDeclarationGroupInstance pMdgi : providePort.getModeDeclarationGroupInstances()) {
                    if (pMdgi.isSynchronizationNeeded()) {
                        final Set<Partition> modeUserPartitions = pMdgi.getAllModeUserPartitionsWithMSEs();
                        // Counts distinct core ids. For example, mode user partitions on cores 0,
                        // 0 and 1 give a count of 2 and get a spinlock, while partitions all on
                        // core 0 give 1 and get none.
                        if (modeUserPartitions.stream().map(p -> p.getCoreId()).distinct().count() > 1) {
                            // The spinlock is created in the model singleton and every mode user
                            // partition is registered as an accessor before it is attached to the
                            // group.
                            final OsSpinlock spinlock = IntermediateModel.getInstance().createOsSpinlock();
                            modeUserPartitions.forEach(p -> spinlock.addAccessingPartition(p));
                            pMdgi.setSwitchSynchSpinlock(spinlock);
                        }
                    }
                }
            }

        }
    }

    /**
     * For each receive buffer without a proposed mechanism, unions consumer and producer
     * preemption info and derives the mechanism from it. In parallel, it runs each reader and
     * writer API through dismissOrAddAPIToNotInterruptibleAPISet to find the APIs that can skip
     * interrupt locking.
     */
    private void allocateReceiveBufferDataConsistency(Partition _partition) {
        // Data consistency for receive buffers
        for (ReceiveBufferInstance rb : _partition.getReceiveBuffers()) {
            // A proposed mechanism is used as is, so the analysis is skipped: no entry goes into
            // rbs2accessingTasks and no API is flagged as lock free.
            DataConsistencyMechanismType dataConsistencyMechanism = rb.getProposedDataConsistencyMechanism();
            if (dataConsistencyMechanism == null) {
                // Starts as null so the first API analysed is compared only against itself; after
                // each call it holds the union of all APIs analysed so far.
                TaskPreemptionInfo accumulatedBufferTPI = null;
                Set<AbstractAPIFunction> notInterruptibleAPIs = new LinkedHashSet<>();

                Set<RunnableInstance> consumerRunnables = new LinkedHashSet<>();
                // Unlike the per-API infos used for the lock-free set, this takes each receiver's
                // own consumer info, whatever its API kind.
                TaskPreemptionInfo consumerInfo = TaskPreemptionInfo.EMPTY;
                for (RVariableDataInstance rvdi : rb.getVariableDataInstances()) {
                    consumerInfo = TaskPreemptionInfo.union(consumerInfo, rvdi.getConsumerInfo());
                    // Only explicit read APIs of this class add their runnables and take part in
                    // the lock-free analysis; another read or receive API still counts through
                    // getConsumerInfo.
                    if (rvdi.getReadReceiveAPI() instanceof ReadAPIFunction) {
                        Collection<RunnableInstance> readExecutables = rvdi.getReadReceiveExecutables();
                        consumerRunnables.addAll(readExecutables);
                        // Explicit APIs are described by ofExecutables, implicit ones below by
                        // ofMappedTasks, the same split used for inter-runnable variables.
                        accumulatedBufferTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs,
                                                                                       rvdi.getReadReceiveAPI(),
                                                                                       TaskPreemptionInfo.ofExecutables(readExecutables),
                                                                                       accumulatedBufferTPI);
                    }
                    for (IReadAPIFunction iRead : rvdi.getIReadAPIs()) {
                        Set<RunnableInstance> iReadExecutables = iRead.getExecutables();
                        consumerRunnables.addAll(iReadExecutables);
                        accumulatedBufferTPI =
                                dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs,
                                                                        iRead,
                                                                        TaskPreemptionInfo.ofMappedTasks(iReadExecutables),
                                                                        accumulatedBufferTPI);
                    }
                }

                // Producers are found through the sender instances connected to each receiver of
                // the buffer, with writers analysed in the same accumulated sequence as the
                // readers above.
                TaskPreemptionInfo producerInfo = TaskPreemptionInfo.EMPTY;
                Set<Partition> externalProducerPartitions = new LinkedHashSet<>();
                for (RVariableDataInstance rvdi : rb.getVariableDataInstances()) {
                    for (PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances()) {
                        producerInfo = TaskPreemptionInfo.union(producerInfo, pvdi.getProducerInfo());
                        if (pvdi.getSendWriteAPI() instanceof WriteAPIFunction) {
                            accumulatedBufferTPI =
                                    dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs,
                                                                            pvdi.getSendWriteAPI(),
                                                                            TaskPreemptionInfo.ofExecutables(pvdi.getSendWriteExecutables()),
                                                                            accumulatedBufferTPI);
                        }
                        for (IWriteAPIFunction iWrite : pvdi.getIWriteAPIs()) {
                            accumulatedBufferTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs,
                                                                                           iWrite,
                                                                                           TaskPreemptionInfo.ofMappedTasks(iWrite.getExecutables()),
                                                                                           accumulatedBufferTPI);
                        }
                    }
                    // collect partitions from which data is imported
                    externalProducerPartitions.addAll(rvdi.getTransformablePartitions());
                }
                // Any external producer partition gives the producer info an unknown task context.
                // getBufferQueueIPChannelDataConsistency then returns interrupt blocking, and
                // setNotRequiredInterruptLockFlag leaves every API locked.
                if (externalProducerPartitions.size() > 0) {
                    // add producer tasks with unknown context for the external producer partitions
                    TaskPreemptionInfo unknownProducerTasks =
                            TaskPreemptionInfo.ofExecutablesAndUnknownTasks(Collections.emptyList(), externalProducerPartitions);
                    producerInfo = TaskPreemptionInfo.union(producerInfo, unknownProducerTasks);
                }

                // isQueued is false, so the last argument matters: a consumer triggered by exactly
                // one data received event on this buffer counts as never interrupting the
                // producer.
                dataConsistencyMechanism =
                        getBufferQueueIPChannelDataConsistency(getConfiguredDataConsistencyMechanism(),
                                                               consumerInfo,
                                                               producerInfo,
                                                               false,
                                                               isConsumerTriggeredByOneDataReceivedEvent(consumerRunnables, rb.getVariableDataInstances()));
                // Stored before the interrupt-lock flags are set; the LinkedHashSet keeps consumer
                // tasks first and drops tasks that both read and write.
                rbs2accessingTasks.put(rb, Stream.concat(consumerInfo.getTasks().stream(), producerInfo.getTasks().stream()).collect(Collectors.toCollection(LinkedHashSet::new)));
                setNotRequiredInterruptLockFlag(notInterruptibleAPIs, externalProducerPartitions.size() > 0);
            }
            // Set in both cases, either the proposed mechanism or the computed one.
            rb.setDataConsistencyMechanism(dataConsistencyMechanism);
        }
    }

    /**
     * Creates a standard OS resource owned by the partition without assigning it to any task;
     * callers must register the tasks themselves.
     */
    public static OsResource allocateOsResource(Partition _partition) {
        OsResource res = _partition.createOsResource();
        res.setType(OsResourceType.STANDARD);
        return res;
    }

    /**
     * Creates the resource and registers it with every given task; an empty task set yields a
     * resource used by no task.
     */
    public static OsResource allocateOsResourceAndAddToTasks(Partition _partition, Set<OsTask> _osTasks) {
        OsResource res = allocateOsResource(_partition);
        addOsResourceToTasks(res, _osTasks);

        return res;
    }

    /**
     * Each task records the resource as used; the resource itself is not told about its tasks
     * here.
     */
    public static void addOsResourceToTasks(OsResource _res, Set<OsTask> _osTasks) {
        // now associate the OS resource with its tasks
        _osTasks.forEach(task -> task.addUsedOsResource(_res));
    }

    private void allocateReceiveQueueDataConsistency(Partition _partition) {
        // Data consistency for receive queue
        for (ReceiveQueueInstance rq : _partition.getReceiveQueueInstances()) {
            DataConsistencyMechanismType dataConsistencyMechanism = null;
            // All queue logic, including the optional OS resource and the interrupt-lock flags,
            // lives in getQueueDataConsistencyMechanism.
            dataConsistencyMechanism = getQueueDataConsistencyMechanism(rq);
            rq.setDataConsistencyMechanism(dataConsistencyMechanism);
        }
    }

    /**
     * Decides between the configured mechanism, interrupt blocking and no protection. Unknown
     * context always wins, giving interrupt blocking even when an OS resource is configured.
     * Queues need only both sides to be all not interruptible. Unqueued data additionally needs
     * the consumer never to interrupt the producer and the consumer not to be interruptible by the
     * producer. In every other case the configured value is returned unchanged.
     */
    private static DataConsistencyMechanismType getBufferQueueIPChannelDataConsistency(
                                                                                       DataConsistencyMechanismType configuredDC,
                                                                                       TaskPreemptionInfo consumerInfo,
                                                                                       TaskPreemptionInfo producerInfo,
                                                                                       boolean isQueued,
                                                                                       boolean consumerNeverInterruptsProducer) {
        DataConsistencyMechanismType dc = configuredDC;

        // unknown task context: fall back to interrupt blocking
        if (consumerInfo.hasUnknownTaskContext() || producerInfo.hasUnknownTaskContext()) {
            dc = DataConsistencyMechanismType.ISRDATACONSISTENCY;
        } else if (isQueued) {
            // consumerNeverInterruptsProducer is not read in this branch, so callers passing true
            // for a queue do not change the result.
            if (consumerInfo.areAllNotInterruptible() && producerInfo.areAllNotInterruptible()) {
                // for queue check if all producer/consumer tasks never interrupt each other
                dc = DataConsistencyMechanismType.NODATACONSISTENCY;
            }
        } else {
            // The caller's flag can only be widened here. For example, false from the event check
            // becomes true when the producer tasks cannot be interrupted by the consumer tasks; a
            // caller's true is never reset.
            consumerNeverInterruptsProducer |= producerInfo.isNotInterruptibleBy(consumerInfo);
            if (consumerNeverInterruptsProducer &&
                producerInfo.areAllNotInterruptible() &&
                consumerInfo.isNotInterruptibleBy(producerInfo)) {
                dc = DataConsistencyMechanismType.NODATACONSISTENCY;
            }
        }
        return dc;
    }

    /**
     * Accumulates the task preemption info of a group of APIs and tracks the APIs whose tasks are not
     * interrupted by any other task of the group, so that no interrupt locking is required for them.
     *
     * If the current info has an unknown task context, the set is cleared and the current info is returned.
     * If the given info has an unknown task context, it is returned unchanged.
     * Otherwise the set is cleared if the given tasks can be interrupted by the current ones, the API is added
     * if its tasks can not be interrupted by the given ones, and the union of given and current is returned.
     */
    private TaskPreemptionInfo dismissOrAddAPIToNotInterruptibleAPISet(Set<AbstractAPIFunction> notInterruptibleAPIs,
                                                                       AbstractAPIFunction apiToAnalyze,
                                                                       TaskPreemptionInfo current,
                                                                       TaskPreemptionInfo given) {
        // dismiss all previous found APIs if current contains tasks with unknown task context
        if (current.hasUnknownTaskContext()) {
            notInterruptibleAPIs.clear();
            return current;
        }

        // On the first call the API is compared with its own tasks. For tasks A it is added only
        // when all of A are not interruptible and A cannot be interrupted by A.
        if (given == null) {
            given = current;
        } else if (given.hasUnknownTaskContext()) {
            // Once an unknown context has entered the accumulated info, the set was cleared at
            // that point. Every later call returns here or at the check above, so the set stays
            // empty for the rest of the group.
            return given;
        }

        // dismiss previously found APIs, if the given can be interrupted by the new current API
        if (!given.isNotInterruptibleBy(current)) {
            // An earlier API stays lock free only while no later API's tasks can interrupt it, so
            // one interrupting API invalidates all APIs found so far.
            notInterruptibleAPIs.clear();
        }

        // add API to not interruptible set, if all tasks for the current API
        // can not be interrupted by any of the given tasks
        if (current.areAllNotInterruptible() && current.isNotInterruptibleBy(given)) {
            notInterruptibleAPIs.add(apiToAnalyze);
        }

        // The result becomes the caller's accumulated info for the next API; the order of calls
        // therefore decides which APIs survive in the set.
        return TaskPreemptionInfo.union(given, current);
    }

    /**
     * Handles a receive queue: a RIPS container selects the RIPS mechanism directly. Otherwise the
     * mechanism is computed from the reader and intra-partition writers, with an OS resource
     * allocated when that mechanism is chosen.
     */
    private DataConsistencyMechanismType getQueueDataConsistencyMechanism(ReceiveQueueInstance receiveQueue) {
        DataConsistencyMechanismType dataConsistencyMechanism;
        // The RIPS case skips everything else: no OS resource is created and no API is flagged as
        // lock free.
        if (receiveQueue.getVariableDataInstance().getRipsContainer() != null) {
            dataConsistencyMechanism = DataConsistencyMechanismType.RIPSDATACONSISTENCY;
        } else {
            TaskPreemptionInfo accumulatedQueueTPI = null;
            Set<AbstractAPIFunction> notInterruptibleAPIs = new LinkedHashSet<>();
            AbstractRVariableDataInstance<?> rvdi = receiveQueue.getVariableDataInstance();

            TaskPreemptionInfo consumerInfo = TaskPreemptionInfo.EMPTY;
            // Stays empty without a read or receive API, which makes the one-event check count
            // zero events and return false.
            Collection<? extends AbstractExecutableInstance> consumerRunnables = Collections.emptyList();
            if (rvdi.getReadReceiveAPI() != null) {
                consumerRunnables = rvdi.getReadReceiveExecutables();
                consumerInfo = TaskPreemptionInfo.ofExecutables(consumerRunnables);
                accumulatedQueueTPI =
                        dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs, rvdi.getReadReceiveAPI(), consumerInfo, accumulatedQueueTPI);
            }

            TaskPreemptionInfo producerInfo = TaskPreemptionInfo.EMPTY;
            // Only intra-partition senders are analysed here; imported data is accounted for
            // through the transformable partitions below.
            for (AbstractPVariableDataInstance<?> pvdi : rvdi.getConnectedIntraPartitionVariableDataInstances()) {
                if (pvdi.getSendWriteAPI() != null) {
                    TaskPreemptionInfo sendTPI = TaskPreemptionInfo.ofExecutables(pvdi.getSendWriteExecutables());
                    producerInfo = TaskPreemptionInfo.union(producerInfo, sendTPI);
                    accumulatedQueueTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs, pvdi.getSendWriteAPI(), sendTPI, accumulatedQueueTPI);
                }
            }

            // collect partitions from which data is imported
            Set<Partition> externalProducerPartitions = rvdi.getTransformablePartitions();
            if (externalProducerPartitions.size() > 0) {
                // add producer tasks with unknown context for the external producer partitions
                TaskPreemptionInfo unknownProducerTasks =
                        TaskPreemptionInfo.ofExecutablesAndUnknownTasks(Collections.emptyList(),
                                                                        externalProducerPartitions);
                producerInfo = TaskPreemptionInfo.union(producerInfo, unknownProducerTasks);
            }

            // isQueued is true, so the event check result passed last has no effect on the
            // mechanism chosen.
            dataConsistencyMechanism =
                    getBufferQueueIPChannelDataConsistency(
                            getConfiguredDataConsistencyMechanism(),
                            consumerInfo,
                            producerInfo,
                            true,
                            isConsumerTriggeredByOneDataReceivedEvent(consumerRunnables, Collections.singleton(rvdi)));

            // The resource belongs to the queue's own partition and is used by every consumer and
            // producer task. With interrupt blocking or no protection, no resource is created.
            if (DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY.equals(dataConsistencyMechanism)) {
                // Joins the consumer and producer tasks so the OS resource below is registered
                // with every task that accesses the queue.
                Set<OsTask> tasks = GeneralHelpers.unionSet(consumerInfo.getTasks(), producerInfo.getTasks());
                receiveQueue.setOsResource(allocateOsResourceAndAddToTasks(receiveQueue.getPartition(), tasks));
            }

            setNotRequiredInterruptLockFlag(notInterruptibleAPIs, externalProducerPartitions.size() > 0);
        }

        return dataConsistencyMechanism;
    }

    /**
     * Only ever sets the flag to true and never resets it. APIs outside the given set keep
     * whatever value they already had.
     */
    private void setNotRequiredInterruptLockFlag(Set<AbstractAPIFunction> highestPriorityAPIs, boolean hasExternalProducers) {
        // With a user-defined interrupt blocking function and interrupt blocking as the configured
        // mechanism, no API is exempted from locking, whatever the analysis found.
        if (EcuCDataModelAccessor.InterruptBlockingFunctionType.USER_DEFINED.equals(m_ecucAccessor.rte.getInterruptBlockingFunction()) &&
            EcuCDataModelAccessor.RteEcuCDataConsistencyMechanismType.INTERRUPT_BLOCKING.equals(m_ecucAccessor.rte.getDataConsistencyMechanism())) {
            // user defined interrupt blocking: keep the locks for all API functions
            return;
        }

        // External producers run in an unknown context, so the analysed APIs cannot be assumed
        // uninterrupted.
        if (hasExternalProducers) {
            return;
        }

        // mark all APIs without disabling interrupts
        for (AbstractAPIFunction api : highestPriorityAPIs) {
            api.setNoInterruptLockingRequired(true);
        }
    }

    /**
     * Inter-runnable variables have no producer/consumer split: the tasks of all explicit or
     * implicit APIs are unioned into one info, and the mechanism depends on whether any of them
     * can be interrupted.
     */
    private void allocateIrvDataConsistency(Partition _partition) {

        for (InterRunnableVariableBuffer irvBuffer : _partition.getInterRunnableVariableBuffers()) {
            final AbstractImplementationDataType datatype = irvBuffer.getImplementationDataType();
            DataConsistencyMechanismType dataConsistencyMechanism;

                // atomic irvs need no data consistency mechanism
                if (datatype.isAtomicAccess()) {
                    // Atomic access makes both the preemption analysis and the interrupt-lock
                    // flags unnecessary, so neither is done for such buffers.
                    dataConsistencyMechanism = DataConsistencyMechanismType.NODATACONSISTENCY;
                } else {
                    TaskPreemptionInfo accumulatedBufferTPI = null;
                    Set<AbstractAPIFunction> notInterruptibleAPIs = new LinkedHashSet<>();
                    TaskPreemptionInfo irvTPI = TaskPreemptionInfo.EMPTY;

                    // The two instanceof checks are independent; a variable of neither kind
                    // contributes no APIs and irvTPI stays EMPTY.
                    if (irvBuffer.getInterRunnableVariable() instanceof ExplicitInterRunnableVariable) {
                        for (AbstractExplicitIrvAPIFunction api : ((ExplicitInterRunnableVariable)irvBuffer.getInterRunnableVariable()).getExplicitIrvAPIFunctions()) {
                            TaskPreemptionInfo explicitTPI = TaskPreemptionInfo.ofExecutables(api.getExecutables());
                            irvTPI = TaskPreemptionInfo.union(irvTPI, explicitTPI);
                            accumulatedBufferTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs, api, explicitTPI, accumulatedBufferTPI);
                        }
                    }
    
                    if (irvBuffer.getInterRunnableVariable() instanceof ImplicitInterRunnableVariable) {
                        for (AbstractImplicitIrvAPIFunction api : ((ImplicitInterRunnableVariable)irvBuffer.getInterRunnableVariable()).getImplicitIrvAPIFunctions()) {
                            TaskPreemptionInfo implicitTPI = TaskPreemptionInfo.ofMappedTasks(api.getExecutables());
                            irvTPI = TaskPreemptionInfo.union(irvTPI, implicitTPI);
                            accumulatedBufferTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs, api, implicitTPI, accumulatedBufferTPI);
                        }
                    }
    
                    // As for buffers, an unknown task context forces interrupt blocking regardless
                    // of the configured mechanism.
                    if (irvTPI.hasUnknownTaskContext()) {
                        dataConsistencyMechanism = DataConsistencyMechanismType.ISRDATACONSISTENCY;
                    } else {
                        // For example, with OS resources configured, tasks that can interrupt each
                        // other get OSRESOURCEDATACONSISTENCY, while tasks that are all not
                        // interruptible get NODATACONSISTENCY.
                        dataConsistencyMechanism = irvTPI.areAllNotInterruptible() ?
                                                   DataConsistencyMechanismType.NODATACONSISTENCY :
                                                   getConfiguredDataConsistencyMechanism();
                    }

                    // if the preemption info can not be optimized, create an OS resource
                    if (DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY.equals(dataConsistencyMechanism)) {
                          // The resource is registered with every task accessing the variable
                          // through any of its APIs.
                          irvBuffer.setOsResource(DataConsistencyAllocator.allocateOsResourceAndAddToTasks(_partition, irvTPI.getTasks()));
                    }

                    // Inter-runnable variables have no external producers, so false is passed and
                    // only the user-defined interrupt blocking configuration can suppress the
                    // flags.
                    setNotRequiredInterruptLockFlag(notInterruptibleAPIs, false);
                }
            // Set for every buffer, atomic or not.
            irvBuffer.setDataConsistencyMechanism(dataConsistencyMechanism);
        }
    }

    private void allocateSendSignalDataConsistency(Partition _partition) {
        // Data consistency for send signals
        for (SendSignal s : _partition.getSendSignals()) {
            // Signals and signal groups share allocateSendTransformableDataConsistency, which
            // needs both the inter- and intra-partition sender instances.
            allocateSendTransformableDataConsistency(_partition, s, s.getInterPartitionVariableDataInstances(), s.getIntraPartitionVariableDataInstances());
        }
    }

    private void allocateReceiveSignalDataConsistency(Partition _partition) {
        // Data consistency for receive signals
        for (ReceiveSignal signal : _partition.getReceiveSignals()) {
            // The result may be null when no protection is needed or the task context is unknown;
            // that null is stored on the signal too.
            OsResource res = getOsResourceForReceiveSignal(_partition, signal.getIntraPartitionVariableDataInstances());
            signal.setOsResource(res);
        }
    }

    private void allocateSendSignalGroupDataConsistency(Partition _partition) {
        // Data consistency for signal groups
        for (SendSignalGroup sg : _partition.getSendSignalGroups()) {
            // Handled exactly like a single send signal.
            allocateSendTransformableDataConsistency(_partition, sg, sg.getInterPartitionVariableDataInstances(), sg.getIntraPartitionVariableDataInstances());
        }
    }

    private void allocateSendTransformableDataConsistency(Partition _partition, Transformable t, Set<PVariableDataInstance> interPartitionPvdis,
                                                          Set<PVariableDataInstance> intraPartitionPvdis) {
        // When any inter-partition sender exists, the COM task of the transformable's partition
        // counts as an extra producer; otherwise null is passed.
        OsTask accessingComTask = interPartitionPvdis.size() > 0 ? t.getPartition().getComTask() : null;

        t.setOsResource(getOsResourceForSendSignal(_partition, intraPartitionPvdis, accessingComTask));
    }

    private void allocateReceiveSignalGroupDataConsistency(Partition _partition) {
        // Data consistency for receive signal groups
        for (ReceiveSignalGroup signalGroup : _partition.getReceiveSignalGroups()) {
            // Only intra-partition mappings are collected, and the LinkedHashSet drops a receiver
            // that appears in more than one mapping.
            Set<RVariableDataInstance> rVarDataInstances = new LinkedHashSet<>();
            for (ReceiveSignalGroupMapping receiveSignalGroupMapping : signalGroup.getReceiveSignalGroupMappings()) {
                if (receiveSignalGroupMapping.isIntraPartition()) {
                    rVarDataInstances.add(receiveSignalGroupMapping.getVariableDataInstance());
                }
            }
            OsResource res = getOsResourceForReceiveSignal(_partition, rVarDataInstances);
            signalGroup.setOsResource(res);
        }
    }

    /**
     * Seeds the producer info with the COM task, then unions in the producer info of each
     * intra-partition sender instance.
     */
    private OsResource getOsResourceForSendSignal(Partition _partition, Collection<PVariableDataInstance> pVarDataInstances, OsTask accessingComTask) {

        TaskPreemptionInfo producerInfo = new TaskPreemptionInfo(GeneralHelpers.nullSafeSingleton(accessingComTask));
        for (PVariableDataInstance de : pVarDataInstances) {
            producerInfo = TaskPreemptionInfo.union(producerInfo, de.getProducerInfo());
        }

        return getOsResourceForSignal(_partition, producerInfo);
    }

    private OsResource getOsResourceForReceiveSignal(Partition _partition, Collection<RVariableDataInstance> rVarDataInstances) {

        // Starts from EMPTY, so a signal without directly read receivers is evaluated with no
        // tasks.
        TaskPreemptionInfo consumerInfo = TaskPreemptionInfo.EMPTY;
        for (RVariableDataInstance de : rVarDataInstances) {
            // only data elements directly read from COM are considered
            if (de.isDirectlyReadFromCom()) {
                consumerInfo = TaskPreemptionInfo.union(consumerInfo, de.getConsumerInfo());
            }
        }

        return getOsResourceForSignal(_partition, consumerInfo);
    }

    /**
     * Unlike buffers and queues, no configured mechanism is consulted. A resource is created
     * exactly when the task context is known and some task can be interrupted; otherwise null is
     * returned.
     */
    private OsResource getOsResourceForSignal(Partition _partition, TaskPreemptionInfo info) {
        // no OS resource for an unknown task context
        if (info.hasUnknownTaskContext()) {
            return null;
        } else if (!info.areAllNotInterruptible()) {
            OsResource res = _partition.createOsResource();
            res.setType(OsResourceType.STANDARD);

            // Every task in the info records the new resource as used.
            for (OsTask task : info.getTasks()) {
                task.addUsedOsResource(res);
            }

            return res;
        } else {
            return null;
        }

    }

    /**
     * Model-wide pass over all IP channels. It first marks inter-core channels and groups that
     * need a spinlock, then computes each single channel's mechanism per accessed core, and
     * finally each channel group's mechanism per accessed core.
     */
    public static void allocateIPChannelDataConsistency() {

        // Read once through the singleton's EcuC accessor, because this static method has no
        // instance accessor.
        DataConsistencyMechanismType configuredDC = getConfiguredDataConsistencyMechanism(IntermediateModel.getInstance().getEcucAccessor());

        for (AbstractIPChannel smcChannel : IntermediateModel.getInstance().getSmcIpChannelsAndGroups()) {
            // naming: consumer read/rec etc. APIs are here called consumer
            // direction means: from the perspective of the SMC channel
            if ((smcChannel.isInterCoreChannel() && !smcChannel.isAtomicAccessAssured())) {
                boolean isQueued = smcChannel.isQueued();
                if (!isQueued) {
                    TaskPreemptionInfo consumerInfo = TaskPreemptionInfo.EMPTY;
                    TaskPreemptionInfo producerInfo = TaskPreemptionInfo.EMPTY;

                    Set<Long> producerCores = smcChannel.getProducerCores();
                    // Long.MIN_VALUE is only a placeholder to define a value (!= to any valid coreId)
                    // in case that the producer partitions are on different cores
                    long producerCore = producerCores.size() == 1 ? producerCores.iterator().next() : Long.MIN_VALUE;
                    for (long coreId : smcChannel.getAccessedCores()) {
                        if (coreId != producerCore) {
                            consumerInfo = TaskPreemptionInfo.union(consumerInfo, smcChannel.getConsumerInfo(coreId));
                        }
                        // Producer info, unlike consumer info, is gathered from every accessed
                        // core, including the producer's own.
                        producerInfo = TaskPreemptionInfo.union(producerInfo, smcChannel.getProducerInfo(coreId));
                    }

                    // Any result other than no protection, such as interrupt blocking or an OS
                    // resource, marks the channel for a spinlock; the consumer is never assumed
                    // free of interrupting the producer here.
                    if (DataConsistencyMechanismType.NODATACONSISTENCY != getBufferQueueIPChannelDataConsistency(configuredDC,
                                                                                                                 consumerInfo,
                                                                                                                 producerInfo,
                                                                                                                 isQueued,
                                                                                                                 false)) {
                        smcChannel.setSpinlockAllocationRequired();
                    }
                } else if (smcChannel.isSpinlockForQueueAccessRequired(true) || smcChannel.isSpinlockForQueueAccessRequired(false)) {
                    smcChannel.setSpinlockAllocationRequired();
                }
            }
        }

        // for each single channel - calculate the data consistency per accessed core
        for (AbstractSingleIpChannel ipChannel : IntermediateModel.getInstance().getSmcIpChannels().values()) {
            for (long coreId : ipChannel.getAccessedCores()) {
                // Each accessed core gets its own result from that core's consumer and producer
                // info. Assured atomic access short-circuits to no protection, and only variable
                // data channels use the one-event check.
                ipChannel.calculateDataConsistency(coreId,
                                                   ipChannel.isAtomicAccessAssured() ? DataConsistencyMechanismType.NODATACONSISTENCY :
                                                        getBufferQueueIPChannelDataConsistency(configuredDC,
                                                                                               ipChannel.getConsumerInfo(coreId),
                                                                                               ipChannel.getProducerInfo(coreId),
                                                                                               ipChannel.isQueued(),
                                                                                               ipChannel instanceof VariableDataIPChannel ?
                                                                                                       isConsumerTriggeredByOneDataReceivedEvent((VariableDataIPChannel)ipChannel, coreId) : false));
            }
        }

        // for each channel group - calculate the data consistency per accessed core
        for (IPChannelGroup csChannelGroup : IntermediateModel.getInstance().getSmcIpChannelGroups().values()) {
            for (long coreId : csChannelGroup.getAccessedCores()) {
                // The group-wide consumer and producer info are used, so every accessed core of a
                // group receives the same mechanism.
                csChannelGroup.calculateDataConsistency(coreId,
                                                        getBufferQueueIPChannelDataConsistency(configuredDC,
                                                                                               csChannelGroup.getConsumerInfo(),
                                                                                               csChannelGroup.getProducerInfo(),
                                                                                               csChannelGroup.isQueued(),
                                                                                               false));
            }
        }
    }

    /**
     * Instance form of the lookup, using the accessor from the base allocator.
     */
    public DataConsistencyMechanismType getConfiguredDataConsistencyMechanism() {
        return getConfiguredDataConsistencyMechanism(m_ecucAccessor);
    }

    private static DataConsistencyMechanismType getConfiguredDataConsistencyMechanism(EcuCDataModelAccessor ecucAccessor) {
        DataConsistencyMechanismType dataConsistencyMechanism;
        // Only OS_RESOURCE maps to OSRESOURCEDATACONSISTENCY; any other setting, including none,
        // yields interrupt blocking.
        if (EcuCDataModelAccessor.RteEcuCDataConsistencyMechanismType.OS_RESOURCE.equals(ecucAccessor.rte.getDataConsistencyMechanism())) {
            dataConsistencyMechanism = DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY;
        } else {
            dataConsistencyMechanism = DataConsistencyMechanismType.ISRDATACONSISTENCY;
        }
        return dataConsistencyMechanism;
    }

    /**
     * Checks whether the task mapped consumer executables are triggered by exactly one data received event
     * whose data instances are all contained in the given set, and by no other event.
     */
    private static boolean isConsumerTriggeredByOneDataReceivedEvent(Collection<? extends AbstractExecutableInstance> consumerExecutables,
                                                                     Set<? extends AbstractRVariableDataInstance<?>> set) {
        // Counts events only for task-mapped executables. For example, one runnable triggered
        // solely by this buffer's data received event gives true. Adding a timing trigger makes
        // the other count 1, and a second runnable with the same event makes the data received
        // count 2; both give false.
        int noOfDataReceivedEvents = 0;
        int noOfOtherEvents = 0;
        for (AbstractExecutableInstance runnable : consumerExecutables) {
            // Executables not mapped to a task are ignored entirely, so a consumer set with none
            // mapped counts zero events and yields false.
            if (runnable.isMappedToTask(AbstractExecutableInstance.EventMappingFilter.All)) {
                for (AbstractEventInstance eventInstance : runnable.getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.All)) {
                    // A data received event that also covers instances outside the given set is
                    // counted as another event, not as a match.
                    if (eventInstance instanceof DataReceivedEventInstance &&
                        set.containsAll(((DataReceivedEventInstance)eventInstance).getVariableDataInstances())) {
                        noOfDataReceivedEvents++;
                    } else {
                        noOfOtherEvents++;
                    }
                }
            }
        }
        return noOfDataReceivedEvents == 1 && noOfOtherEvents == 0;
    }

    private static boolean isConsumerTriggeredByOneDataReceivedEvent(VariableDataIPChannel vdIpChannel, long coreId) {
        Set<AbstractExecutableInstance> consumerRunnables = new LinkedHashSet<>();
        // Collects the consumer executables of this core only, but the event check below still
        // compares against all destination instances of the channel.
        for (AbstractRVariableDataInstance<?> rvdi : vdIpChannel.getDestRVariableDataInstances()) {
            // use only consumers from this core
            if (coreId == rvdi.getPortInstance().getParent().getPartition().getCoreId()) {
                consumerRunnables.addAll(rvdi.getReadReceiveExecutables());
                // Only this receiver class has implicit read APIs, whose runnables are added
                // alongside the explicit readers.
                if (rvdi instanceof RVariableDataInstance) {
                    for (IReadAPIFunction iRead : ((RVariableDataInstance)rvdi).getIReadAPIs()) {
                        consumerRunnables.addAll(iRead.getExecutables());
                    }
                }
            }
        }

        // Delegates to the counting overload with this core's consumers.
        return isConsumerTriggeredByOneDataReceivedEvent(consumerRunnables, vdIpChannel.getDestRVariableDataInstances());
    }
}
