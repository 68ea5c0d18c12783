/*
 * Allocates OS tasks and their RTE support structures in the IntermediateModel for one ECU.
 * allocate runs the steps in a fixed order: COM tasks are placed in their partitions, BSW
 * inter-partition mapping scenarios and the mapping scenarios of all tasks and interrupts are
 * calculated, task chains are built and validated, event buffers are added, and finally every task
 * allocates its alarm or schedule table action. Task chain errors surface as an
 * OperationStatusException that ends both the chain and event buffer steps and is recorded in the
 * status. Inter-partition task chains share a uint8 counter channel registered once in the model
 * by name.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.ecuc.ComTaskConfigContainer;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.InternalEventVariableBuffer;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.os.ChainedTask;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskChain;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class TaskAllocator extends AbstractAllocator {

    public TaskAllocator(IAUTOSAR autosarRoot, String ecuId) {
        super(autosarRoot, ecuId);
    }

    public void allocate(APIOperationStatus status) {
        allocateComTasks();
        allocateBswInterPartitionTask();
        allocateRteTasks();
        allocateRteInterrupts();
        // An exception from allocateTaskChains also skips allocateEventBuffer; only that single
        // error reaches the status.
        try {
            allocateTaskChains();
            allocateEventBuffer();

        } catch (OperationStatusException ex) {
            status.addStatus(ex.getStatus());
        }
        // Runs even when the task chain step failed.
        allocateScheduleTableActions();
    }

    /**
     * Each configured COM task is matched to a partition through the OS application it is assigned
     * to; if no COM task partition exists for that application, the task is ignored.
     */
    private void allocateComTasks() {
        for (ComTaskConfigContainer comConfig : m_ecucAccessor.rte.getComTaskConfigContainers()) {
            Partition comPartition = IntermediateModel.getInstance().getComTaskPartitions().get(
                    m_ecucAccessor.os.getOsApplicationAssignmentOfTask(comConfig.osTask.getName()));
            if (comPartition != null) {
                comPartition.setComTask(comPartition.addOrGetOsTask(comConfig.osTask.getName()));
            }
        }
    }

    /**
     * Runs last, after all tasks have been allocated.
     */
    private void allocateScheduleTableActions() {
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (OsTask task : partition.getOsTasks()) {
                // The same two name maps are handed to every task of every partition.
                task.allocateAlarmOrScheduleTableAction(m_osTimingEventNames, m_osTimingEventAlarmName);
            }
        }
    }

    private void allocateTaskChains() throws OperationStatusException {
        // Tasks of all partitions indexed by name; a name used in two partitions keeps the later
        // task.
        Map<String, OsTask> allTasks = new LinkedHashMap<>();
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (OsTask task : partition.getOsTasks()) {
                allTasks.put(task.getName(), task);
            }
        }
        List<DCtxt> taskChains = m_ecucAccessor.rte.getTaskChains();
        for (DCtxt taskChain : taskChains) {
            TaskChain taskChainInstance = new TaskChain(taskChain.getName());
            // Each ChainedTask entry describes one predecessor-to-successor edge; entries without
            // a reference pair or naming unknown tasks are skipped silently.
            for (DCtxt chainedTask : taskChain.get("ChainedTask").getChildren()) {
                Pair<String, String> predecessorSuccessorTasks = m_ecucAccessor.rte.getPredecessorSuccessorTaskRef(chainedTask);
                if (predecessorSuccessorTasks != null) {
                    String predecessor = predecessorSuccessorTasks.getFirst();
                    String successor = predecessorSuccessorTasks.getLast();
                    OsTask task = allTasks.get(predecessor);
                    OsTask nextTask = allTasks.get(successor);
                    if (task != null && nextTask != null) {
                        ChainedTask predecessorTask = taskChainInstance.addChainedTask(task);
                        // Every task may have at most one successor and one predecessor, so a
                        // chain stays linear; with edges A to B then A to C, the second edge fails
                        // because A already has a successor.
                        if (predecessorTask.hasSuccessorTask()) {
                            throw new OperationStatusException(RteOperationStatus.MULTIPLE_SUCCESSOR_TASKS(task.getName()));
                        }
                        ChainedTask successorTask = taskChainInstance.addChainedTask(nextTask);
                        if (successorTask.hasPredecessorTasks()) {
                            throw new OperationStatusException(RteOperationStatus.MULTIPLE_PREDECESSOR_TASKS(nextTask.getName()));
                        }
                        predecessorTask.chainTask(successorTask);
                    }
                }
            }
        }
        // Each partition collects the chains of its own tasks, so a chain spanning partitions is
        // listed in each of them.
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (OsTask task : partition.getOsTasks()) {
                if (task.isPartOfTaskChain()) {
                    partition.addTaskChain(task.getTaskChain());
                }
            }
        }
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (TaskChain taskChain : partition.getTaskChains()) {
                // Cycle checking and task sequence creation are done only from the chain's home
                // partition, not from every partition that lists it.
                if (taskChain.isHomePartition(partition)) {
                    if (taskChain.isContainsCycle()) {
                        throw new OperationStatusException(RteOperationStatus.TASK_CHAIN_CONTAINS_CYCLE(taskChain.getName()));
                    }
                    taskChain.createTaskSequences();
                }
            }
        }
        // Counter channels are set up only after every chain has passed the cycle check.
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            allocateIPChannelForTaskChains(partition);
        }
    }

    private void allocateIPChannelForTaskChains(Partition partition) {
        for (TaskChain taskChain : partition.getTaskChains()) {
            if (!taskChain.isInterPartition()) {
                continue;
            }
            // The channel is keyed by the chain name, so the first partition of an inter-partition
            // chain creates and registers it and later partitions reuse it.
            AbstractSingleIpChannel channel = IntermediateModel.getInstance().getIpChannels()
                    .get("Rte_TaskChainCounter_" + taskChain.getName());
            if (channel == null) {
                // counter channel shared by the partitions of an inter-partition task chain
                channel = new AbstractSingleIpChannel() {

                    @Override
                    public String getName() {
                        return "Rte_TaskChainCounter_" + taskChain.getName();
                    }

                    @Override
                    public AbstractImplementationDataType getImplementationDataType() {
                        return ImplementationDataTypes.getInstance().getUint8();
                    }

                    @Override
                    public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId) {
                        return Collections.emptySet();
                    }

                    @Override
                    protected Set<OsTask> getConsumerDirectTasks(long coreId) {
                        return Collections.emptySet();
                    }

                    @Override
                    public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId) {
                        return Collections.emptySet();
                    }

                    @Override
                    protected Set<OsTask> getProducerDirectTasks(long coreId) {
                        return Collections.emptySet();
                    }

                    @Override
                    protected Set<Partition> getProducerExternalPartitions(long coreId) {
                        return Collections.emptySet();
                    }

                    @Override
                    public boolean isReadWrittenDuringStart() {
                        return true;
                    }

                };

                // Unqueued, starting at zero.
                channel.setQueued(false);
                channel.setInitValue(CPrimitiveValue.unsignedValue(0L));
                IntermediateModel.getInstance().addOrGetIpChannel(channel);
            }
            // The home partition is source and destination, others only destination; a chain at
            // home in P1 that also runs in P2 gets source P1 and destinations P1 and P2.
            if (taskChain.isHomePartition(partition)) {
                channel.addSrcPartition(partition);
            }
            channel.addDestPartition(partition);
            taskChain.setTaskChainCounterIpChannel(channel);
        }
    }

    private void allocateEventBuffer() {
        // Tasks needing an event buffer, gathered into a LinkedHashSet so partition order is kept
        // and each task appears once.
        for (OsTask task : IntermediateModel.getInstance().getPartitions().stream().flatMap(partition -> partition.getOsTasks().stream()).filter(task -> task.isEventBufferRequired()).collect(Collectors.toCollection(LinkedHashSet::new))) {
            task.getPartition().addBuffer(new InternalEventVariableBuffer(task.getEventBuffer(task.getPartition()), task));
            // Besides the buffer in the task's own partition, one buffer per source partition of
            // each event that crosses partitions is passed to addBuffer, once per event even when
            // events share a source partition.
            task.getEventInstances().stream().filter(event -> !event.isIntraPartitionEvent()).flatMap(event -> event.getSrcPartitions().stream()).forEachOrdered(srcPartition -> srcPartition.addBuffer(new InternalEventVariableBuffer(task.getEventBuffer(srcPartition), task)));
        }
    }

    private void allocateRteTasks() {
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (OsTask task : partition.getOsTasks()) {
                // Each regular task of each partition works out its own mapping scenario.
                task.calculateMappingScenario();
            }
        }
    }

    private void allocateRteInterrupts() {
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (OsTask task : partition.getInterrupts()) {
                // Interrupts are handled like tasks but come from the partition's interrupt list.
                task.calculateMappingScenario();
            }
        }
    }

    private void allocateBswInterPartitionTask() {
        // BswOsTask
        boolean isDetAndPartitioningEnabled = m_ecucAccessor.rte.isDetUsageEnabled() && m_ecucAccessor.rte.getBswOsApplication() != null;
        if (isDetAndPartitioningEnabled) {
            OsTask task = IntermediateModel.getInstance().getBswOsTask(true);
            if (task != null) {
                task.calculateBswInterPartitionMappingScenario();
            }
        }
        // Every COM task calculates its BSW inter-partition scenario regardless of the DET
        // setting.
        IntermediateModel.getInstance().getComTasks().forEach(comTask -> comTask.calculateBswInterPartitionMappingScenario());
    }

    /**
     * Timing event name maps, empty at construction and shared by all tasks in
     * allocateScheduleTableActions; insertion order is kept.
     */
    private Map<TimingEventInstance.TimingEventInstanceKey, String> m_osTimingEventNames = new LinkedHashMap<>();
    private Map<TimingEventInstance.TimingEventInstanceKey, String> m_osTimingEventAlarmName = new LinkedHashMap<>();
}
