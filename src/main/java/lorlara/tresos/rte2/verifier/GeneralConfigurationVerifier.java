/*
 * Checks a configuration model for rule violations and records every finding as a status entry
 * instead of stopping. verify() checks the RTE and SchM schedule table offsets once, then runs the
 * counter, mode-switch and ISR mapping checks for each partition, and all of these report through
 * m_status. The three public static checks take an explicit status, so callers can run them
 * without an instance. Within the client-server priority check, the helpers below it return the
 * maximum exclusive-area resource priority and build the multi-line task descriptions that go into
 * its messages. Most checks keep going after a finding, so one model can yield many entries.
 */
package lorlara.tresos.rte2.verifier;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.SynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.call.CallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.SchMCallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.EnterAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger;
import lorlara.tresos.rte2.model.api.trigger.AbstractRTrigger;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.os.OsInterrupt;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class verifies configuration settings made by the users.
 */
public class GeneralConfigurationVerifier extends AbstractConfigurationVerifier
{
    /**
     * Hands the status collector to the superclass; the instance checks below report through
     * m_status.
     */
    public GeneralConfigurationVerifier(APIOperationStatus status)
    {
        super(status);
    }

    @Override
    public void verify()
    {
        // Runs once rather than per partition, because it reads only the RTE and SchM offsets and
        // neither depends on a partition.
        this.verifyEcuCFloatParameters();

        // Each partition gets the counter, mode-switch and ISR checks in this order, and their
        // findings build up in m_status.
        for (Partition partition : IntermediateModel.getInstance().getPartitions())
        {
            this.verifyCounter(partition);
            this.verifyModeSwitch(partition);
            this.verifyOsIsrMapping(partition);
        }
    }

    /**
     * For each provided mode group, checks mode values against the data type and reports groups
     * that cannot be synchronized. For required mode groups, only the value range is checked.
     */
    private void verifyModeSwitch(Partition partition)
    {
        for (AbstractSwcBswInstance swcBswInstance : partition.getSwcBswInstances())
        {
            for (IPPortInstance ppi : swcBswInstance.getProvidePortInstances())
            {
                for (AbstractPModeDeclarationGroupInstance pmdgi : ppi.getModeDeclarationGroupInstances())
                {
                    // A null upper limit skips the range check entirely, so groups without a limit
                    // never produce a range finding.
                    BigInteger upperLimit = pmdgi.getDatatype().getUpperLimit();
                    if (upperLimit != null)
                    {
                        for (ModeDeclarationInstance mdi : pmdgi.getModeDeclarationInstances().values())
                        {
                            // Checks each mode on its own, so two modes above the limit give two
                            // entries. For example, with a limit of 3, a mode value of 4 is
                            // reported and a value of 3 is not.
                            if (mdi.getValue() > upperLimit.longValue())
                            {
                                m_status.addStatus(RteOperationStatus.MODE_VALUE_EXCEEDS_DATA_TYPE_RANGE(mdi.getName(), pmdgi.getName(),
                                        swcBswInstance.getName(), pmdgi.getDatatype().getName()));
                            }
                        }
                    }

                    // One combined status per group that cannot be synchronized, naming the
                    // connected users and splitting their partitions by whether a mode switch
                    // event is defined there.
                    if (pmdgi.canNotBeSynchronized())
                    {
                        // Gives one line per connected required group in the form
                        // "MODE-DECLARATION-GROUP <group> of <owner>", joined with a comma and
                        // newline.
                        String modeUsers = pmdgi.getConnectedModeDeclarationGroupInstances().stream()
                                .map(rmdgi -> "MODE-DECLARATION-GROUP " + rmdgi.getName() + " of " + rmdgi.getPortInstance().getParent().getName())
                                .collect(Collectors.joining(",\n"));

                        // The ALL filter gives the full set of user partitions, which the two
                        // lists below then split.
                        Set<Partition> modeUserPartitions = pmdgi
                                .getModeUserPartitions(AbstractPModeDeclarationGroupInstance.PartitionFilter.ALL);

                        // substring(1) drops the first character of each partition name before
                        // display, the same way verifyCounter does.
                        String modeUserPartitionsWithoutEvents = modeUserPartitions.stream().filter(p -> !pmdgi.isModeSwitchEventDefined(p))
                                .map(p -> p.getName().substring(1)).collect(Collectors.joining(",\n"));

                        // Uses the opposite filter to the line above, so each user partition
                        // appears in exactly one of the two lists.
                        String modeUserPartitionsWithEvents = modeUserPartitions.stream().filter(p -> pmdgi.isModeSwitchEventDefined(p))
                                .map(p -> p.getName().substring(1)).collect(Collectors.joining(",\n"));

                        m_status.addStatus(RteOperationStatus.MODE_SWITCH_SYNC_PARTITIONS_WITH_AND_WITHOUT_EVENTS(modeUsers, pmdgi.getName(),
                                swcBswInstance.getName(), modeUserPartitionsWithoutEvents, modeUserPartitionsWithEvents));
                    }
                }
            }

            // The required side repeats only the range check; the synchronization check applies to
            // provided groups alone.
            for (IRPortInstance rpi : swcBswInstance.getRequirePortInstances())
            {
                for (AbstractRModeDeclarationGroupInstance rmdgi : rpi.getModeDeclarationGroupInstances())
                {
                    BigInteger upperLimit = rmdgi.getDatatype().getUpperLimit();
                    if (upperLimit != null)
                    {
                        for (ModeDeclarationInstance mdi : rmdgi.getModeDeclarationInstances().values())
                        {
                            if (mdi.getValue() > upperLimit.longValue())
                            {
                                m_status.addStatus(RteOperationStatus.MODE_VALUE_EXCEEDS_DATA_TYPE_RANGE(mdi.getName(), rmdgi.getName(),
                                        swcBswInstance.getName(), rmdgi.getDatatype().getName()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only NaN and infinite offsets are rejected here; zero and negative values pass. The RTE and
     * SchM values are checked separately and share one status, so two bad values give two
     * identical entries.
     */
    private void verifyEcuCFloatParameters()
    {
        double osScheduleTableOffset = m_ecucAccessor.rte.getOsScheduleTableOffset();
        if (Double.isNaN(osScheduleTableOffset) || Double.isInfinite(osScheduleTableOffset))
        {
            m_status.addStatus(RteOperationStatus.ECUC_INVALID_OS_SCHEDULE_TABLE_OFFSET());
        }

        osScheduleTableOffset = m_ecucAccessor.schM.getOsScheduleTableOffset();
        if (Double.isNaN(osScheduleTableOffset) || Double.isInfinite(osScheduleTableOffset))
        {
            m_status.addStatus(RteOperationStatus.ECUC_INVALID_OS_SCHEDULE_TABLE_OFFSET());
        }
    }

    /**
     * Looks up the counter for the partition's OS application, even when that application is null.
     * A missing counter is reported in one of two forms; otherwise the tick length must be
     * positive, finite and a whole number of nanoseconds.
     */
    private void verifyCounter(Partition partition)
    {
        DCtxt counter = m_ecucAccessor.rte.getOsCounter(partition.getOsApplication());
        if (counter == null)
        {
            // The partition-specific message is used only when an OS application exists; without
            // one, the generic counter message is used.
            if (partition.getOsApplication() != null)
            {
                String partitionName = partition.getName().substring(1);
                m_status.addStatus(RteOperationStatus.ECUC_INVALID_OS_COUNTER_REF_FOR_PARTITION(partitionName));
            }
            else
            {
                m_status.addStatus(RteOperationStatus.ECUC_INVALID_OS_COUNTER_REF());
            }
        }
        else
        {
            double secondsPerTick = m_ecucAccessor.os.getOsCounterSecondsPerTick(counter);
            // The explicit NaN test is needed because NaN <= 0.0 is false, so the first comparison
            // alone would let NaN through.
            if (secondsPerTick <= 0.0 || Double.isNaN(secondsPerTick) || Double.isInfinite(secondsPerTick))
            {
                m_status.addStatus(RteOperationStatus.ECUC_INVALID_OS_COUNTER_SECONDS_PER_TICK(counter.getPathWithoutType("ASPath")));
            }
            else
            {
                // BigDecimal.valueOf takes the double's shortest decimal string, so 0.001 becomes
                // exactly 1000000 nanoseconds rather than a binary approximation.
                BigDecimal ns = BigDecimal.valueOf(secondsPerTick).movePointRight(9);
                // The remainder by one keeps only the fractional nanoseconds. For example, 1.5E-10
                // s gives 0.15 ns, which is non-zero, so it is reported as too precise.
                if (ns.remainder(BigDecimal.ONE).signum() != 0)
                {
                    m_status.addStatus(RteOperationStatus.OS_SECONDS_PER_TICKS_PRECISION_TOO_HIGH(counter.getPathWithoutType("ASPath")));
                }
            }
        }
    }

    /**
     * Reports at most once and returns true at the first connected inter-partition client that has
     * a call API. It returns false when there are no such clients or when direct inter-partition
     * calls are allowed, and in that second case it never reports anything.
     */
    public static boolean verifyTaskMappingRequiredInterPartition(AbstractPOperationInstance<?, ?> poi, IIdentifiable oie,
            AbstractSwcBswInstance swcBswInst, AbstractExecutableInstance exe, boolean allowInterPartitionDirectCall,
            APIOperationStatus status)
    {
        for (AbstractROperationInstance<?, ?, ?> roi : poi.getConnectedInterPartitionOperationInstances())
        {
            // A connected client with a call API needs a task unless inter partition direct calls are allowed.
            if (roi.getCallAPIFunction() != null && !allowInterPartitionDirectCall)
            {
                status.addStatus(
                        RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_INTER_PARTITION(oie.getShortName(), swcBswInst.toString(), exe.getName()));
                return true;
            }
        }
        return false;
    }

    /**
     * Two passes: first, required triggers whose external trigger events are mapped to an ISR
     * while having a trigger source; then per-ISR checks of category, timing period, offset,
     * executable category and the mix of event kinds.
     */
    private void verifyOsIsrMapping(Partition partition)
    {
        for (AbstractSwcBswInstance swcBswInstance : partition.getSwcBswInstances())
        {
            for (IRPortInstance rpi : swcBswInstance.getRequirePortInstances())
            {
                for (AbstractRTrigger triggerInstance : rpi.getTriggerInstances())
                {
                    for (AbstractTriggerOccurredEventInstance triggerEvent : triggerInstance.getTriggerOccurredEventInstances())
                    {
                        // Only external trigger events are considered; other trigger-occurred
                        // event kinds pass this pass without a finding.
                        if (triggerEvent instanceof ExternalTriggerOccurredEventInstance)
                        {
                            for (OsTask task : triggerEvent.getOsTasks())
                            {
                                // Isr is mapped to the event, this event has triggerSource != null, error
                                if (task instanceof OsInterrupt)
                                {
                                    // Gives one entry per mapped executable. If the event lists
                                    // more than one interrupt among its tasks, the entries repeat
                                    // for each interrupt.
                                    for (TaskEventMapping mapping : triggerEvent.getMappings())
                                    {
                                        AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
                                        AbstractPTrigger triggerSource = triggerEvent.getTriggerSource();
                                        if (triggerSource != null)
                                        {
                                            m_status.addStatus(RteOperationStatus.CONNECTED_REQUIRE_PORT_REQUIRED_TRIGGER_NOT_ALLOWED(
                                                    executableInstance.getName(), executableInstance.getParent().toString(),
                                                    triggerInstance.getName()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Second pass over the interrupts configured for the partition.
        for (OsInterrupt interrupt : partition.getInterrupts())
        {
            // Executable entities must not be mapped to category 1 interrupts.
            if (OsInterrupt.IsrCategory.CATEGORY_1.equals(interrupt.getIsrCategory()))
            {
                // Every mapping of every event on a category 1 ISR is reported, whatever the event
                // kind.
                for (AbstractEventInstance event : interrupt.getEventInstances())
                {
                    for (TaskEventMapping mapping : event.getMappings())
                    {
                        AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
                        m_status.addStatus(RteOperationStatus.EXECUTABLE_ENTITY_MAPPED_TO_CATEGORY1_OS_ISR(executableInstance.getName(),
                                executableInstance.getParent().toString(), interrupt.getName()));
                    }
                }
                // Category 1 ISRs skip the period, offset, category and mixing checks below, so
                // they get only the mapping findings above.
                continue;
            }

            // Check for timing events period being a multiple of the activation period
            Double configuredIsrPeriod = m_ecucAccessor.os.getIsrPeriod(interrupt.getName());
            // Without a configured period the ISR period is 0.
            long isrPeriod = configuredIsrPeriod != null ? GeneralHelpers.toNanos(configuredIsrPeriod) : 0L;

            // If at least one event linked to the isr is a timing event, the isr period has to be defined.
            if (interrupt.getEventInstances().stream().anyMatch(event -> event instanceof TimingEventInstance))
            {
                // A zero period covers both an unset period and one that converts to zero.
                // Reporting here and taking the else branch also keeps the modulo below from
                // dividing by zero.
                if (isrPeriod == 0L)
                {
                    m_status.addStatus(RteOperationStatus.TIMING_EVENTS_MAPPED_TO_ISR_NO_PERIOD(interrupt.getName()));
                }
                else
                {
                    // Each timing event is checked separately against the same ISR period.
                    for (AbstractEventInstance event : interrupt.getEventInstances())
                    {
                        if (event instanceof TimingEventInstance)
                        {
                            long timingEventPeriod = ((TimingEventInstance) event).getPeriod();
                            // The timing period must be at least the ISR period and an exact
                            // multiple of it. For example, with an ISR period of 5, a period of 10
                            // passes, 12 fails because the remainder is 2, and 3 fails because it
                            // is shorter.
                            if (timingEventPeriod < isrPeriod || ((timingEventPeriod % isrPeriod) != 0L))
                            {
                                // One entry per executable mapped to the failing event, carrying
                                // both periods as text.
                                for (TaskEventMapping mapping : event.getMappings())
                                {
                                    AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
                                    m_status.addStatus(RteOperationStatus.TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_PERIOD_IS_NOT_MULTIPLE(
                                            executableInstance.getName(), executableInstance.getParent().toString(), interrupt.getName(),
                                            String.valueOf(timingEventPeriod), String.valueOf(isrPeriod)));
                                }
                            }
                        }
                    }
                }

                // Check timing event offsets mapped to ISR, should be zero or don't exist.
                interrupt.getEventInstances().stream().filter(e -> (e instanceof TimingEventInstance)).forEachOrdered(event ->
                {
                    // This runs whether or not the ISR period is defined. Only a positive offset
                    // is reported, once per mapped executable; zero passes.
                    if (((TimingEventInstance) event).getOffset() > 0)
                    {
                        for (TaskEventMapping mapping : event.getMappings())
                        {
                            AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
                            m_status.addStatus(
                                    RteOperationStatus.TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_OFFSET_GT_ZERO(executableInstance.getName(),
                                            executableInstance.getParent().toString(), interrupt.getName()));
                        }
                    }
                });
            }

            // These flags track whether the ISR mixes timing events with other event kinds; they
            // are reported after the loop.
            boolean hasTimingEvents = false;
            boolean hasNonTimingEvents = false;

            for (AbstractEventInstance event : interrupt.getEventInstances())
            {
                // OR-assignment accumulates over all events, so the order of the events does not
                // matter.
                hasTimingEvents |= (event instanceof TimingEventInstance);
                hasNonTimingEvents |= !(event instanceof TimingEventInstance);

                for (TaskEventMapping mapping : event.getMappings())
                {
                    AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
                    // The category and debounced-activation checks are independent, so one
                    // executable can produce both entries for the same ISR.
                    if (EventRunnableTaskUtils.ExecutableCategoryType.CAT2.equals(executableInstance.getCategory()))
                    {
                        m_status.addStatus(RteOperationStatus.CAT2_EXECUTABLE_MAPPED_TO_OS_ISR(executableInstance.getName(),
                                executableInstance.getParent().toString(), interrupt.getName()));
                    }

                    if (executableInstance.isDebouncedActivation())
                    {
                        m_status.addStatus(RteOperationStatus.DEBOUNCED_ACTIVATION_EXECUTABLE_MAPPED_TO_OS_ISR(executableInstance.getName(),
                                executableInstance.getParent().toString(), interrupt.getName()));
                    }
                }
            }

            // An ISR must not be activated by timing events and by other events at the same time.
            if (hasTimingEvents && hasNonTimingEvents)
            {
                // Reported once per ISR, however many events of each kind it has.
                m_status.addStatus(RteOperationStatus.ISR_B2_MAPPING_SCENARIO(interrupt.getName()));
            }
        }
    }

    /**
     * For each operation invoked event that exclusively triggers the executable, gathers connected
     * clients by call task, classifies where and how the server is called, and then applies the
     * priority and preemption rules for that case.
     */
    public static void verifyClientServerTaskPriorities(AbstractExecutableInstance executableInstance, APIOperationStatus status)
    {
        // Client-server task priorities validation
        AbstractSwcBswInstance swcBswInst = executableInstance.getParent();
        Partition partition = swcBswInst.getPartition();

        // for each of the events exclusively triggering the executable
        for (AbstractEventInstance event : executableInstance.getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.Exclusive))
        {
            // Only operation invoked events are checked; all other triggering events are skipped.
            if (!(event instanceof OperationInvokedEventInstance))
            {
                continue;
            }

            OperationInvokedEventInstance oie = (OperationInvokedEventInstance) event;

            // Only one task of the operation invoked event is checked
            OsTask serverTask = oie.getOneOsTask();

            // Insertion-ordered maps keep the client tasks in discovery order, which sets the
            // order of lines in the messages. A null client task is kept as a key and skipped
            // later when messages are built.
            Map<OsTask, List<AbstractExecutableInstance>> syncClientExecutablesByTasks = new LinkedHashMap<>();
            Map<OsTask, List<AbstractExecutableInstance>> asyncClientExecublesByTasks = new LinkedHashMap<>();
            // These call-kind flags, like the locality flags below, are ORed over all connected
            // clients, so one server can have several of them set at once.
            boolean calledSynchronouslyWithoutTimeout = false;
            boolean calledSynchronouslyWithTimeout = false;
            boolean calledAsynchronouslyWithTimeout = false;

            boolean calledIntraPartition = false;
            boolean calledInterPartitionSameCore = false;
            boolean calledInterPartitionDifferentCore = false;
            for (AbstractPOperationInstance<?, ?> poi : oie.getOperationInstances())
            {
                for (AbstractROperationInstance<?, ?, ?> roi : poi.getConnectedOperationInstances())
                {
                    // The client's partition comes from the owner of the client port, not from the
                    // operation instance itself.
                    Partition clientPartition = roi.getPortInstance().getParent().getPartition();

                    // Same partition means intra-partition; otherwise a matching core id means
                    // another partition on the same core; otherwise the client is on a different
                    // core.
                    if (clientPartition.equals(partition))
                    {
                        calledIntraPartition = true;
                    }
                    else if (partition.getCoreId() == clientPartition.getCoreId())
                    {
                        calledInterPartitionSameCore = true;
                    }
                    else
                    {
                        calledInterPartitionDifferentCore = true;
                    }

                    // Every client that is not a SynchronousClient goes into the asynchronous map,
                    // keyed by its call task.
                    for (AbstractClient client : roi.getClients())
                    {
                        OsTask clientTask = client.getClientTask(AbstractClient.CSApiFunction.CALL);
                        if (client instanceof SynchronousClient)
                        {
                            syncClientExecutablesByTasks.computeIfAbsent(clientTask, l -> new ArrayList<>())
                                    .addAll(client.getExecutableInstances());
                        }
                        else
                        {
                            asyncClientExecublesByTasks.computeIfAbsent(clientTask, l -> new ArrayList<>())
                                    .addAll(client.getExecutableInstances());
                        }
                    }

                    if ((roi.getCallAPIFunction() instanceof CallSynchronousAPIFunction) || (roi.getCallAPIFunction() instanceof SchMCallSynchronousAPIFunction))
                    {
                        // A timeout of zero or less counts as a synchronous call without timeout.
                        if (roi.getTimeout() > 0)
                        {
                            calledSynchronouslyWithTimeout = true;
                        }
                        else
                        {
                            calledSynchronouslyWithoutTimeout = true;
                        }
                    }

                    // Counts as asynchronous with timeout only when the result API is the blocking
                    // kind and its timeout is positive.
                    if (roi.getResultAPIFunction() instanceof ResultBlockingAPIFunction && ((ResultBlockingAPIFunction) roi.getResultAPIFunction()).getTimeout() > 0)
                    {
                        calledAsynchronouslyWithTimeout = true;
                    }
                }
            }

            // The server side is only the single chosen server task. The synchronous client side
            // is built from every distinct client executable, merged across tasks.
            TaskPreemptionInfo serverTaskPreemptionInfo = new TaskPreemptionInfo(Collections.singleton(serverTask));
            TaskPreemptionInfo syncClientsTaskPreemptionInfo = TaskPreemptionInfo.ofExecutables(syncClientExecutablesByTasks.values().stream()
                    .flatMap(l -> l.stream()).collect(Collectors.toCollection(LinkedHashSet::new)));

            //
            // intra partition only
            //

            if (calledIntraPartition && !calledInterPartitionSameCore && !calledInterPartitionDifferentCore)
            {
                // This rule applies only when every caller is in the server's own partition: a
                // synchronous client on a non-preemptive task is reported per executable, and null
                // tasks are skipped.
                for (OsTask clientTask : syncClientExecutablesByTasks.keySet())
                {
                    if (clientTask != null && OsTask.TaskSchedule.NON.equals(clientTask.getTaskSchedule()))
                    {
                        for (AbstractExecutableInstance clientExecutable : syncClientExecutablesByTasks.get(clientTask))
                        {
                            // Client runnable must be mapped to preemptive OS task if it has synchronous server call point
                            status.addStatus(RteOperationStatus.CLIENT_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK(clientExecutable.getName(),
                                    clientExecutable.getParent().toString(), clientTask.getName()));
                        }
                    }
                }

                if (calledSynchronouslyWithoutTimeout)
                {
                    // If synchronous scheduling is not possible, the message lists client tasks
                    // with the exclusive areas they run inside. If it is possible, the server
                    // priority is still compared with the areas the clients can enter.
                    if (!syncClientsTaskPreemptionInfo.isSynchronousSchedulingPossible(serverTaskPreemptionInfo))
                    {
                        Map<OsTask, Set<OsTask>> syncRunsInsideEATasksByClientTasks = new LinkedHashMap<>();
                        // Fills the task map as a side effect, so it must run before the list text
                        // that reads that map is built.
                        long highestSyncClientRunsInsideEAPriority = getHighestRunsInsideEAPriority(syncClientExecutablesByTasks,
                                syncRunsInsideEATasksByClientTasks);

                        String clientTasksAndPriorities = getListOfSyncCRTasksWithoutTimeout(syncClientExecutablesByTasks,
                                syncRunsInsideEATasksByClientTasks, highestSyncClientRunsInsideEAPriority, true);
                        // Server runnable shall be activated by OS task with priority higher than certain OS task if there are synchronously
                        // called non-blocking client runnables
                        status.addStatus(RteOperationStatus.SERVER_ENTITY_IS_MAPPED_TO_LOWER_EQUAL_PRIO_TASK(executableInstance.getName(),
                                swcBswInst.toString(), Long.toString(serverTask.getPriority()), clientTasksAndPriorities));

                        // A non-null entry means the server task also appears among the
                        // synchronous client tasks.
                        List<AbstractExecutableInstance> clientTaskSameWithServerTask = syncClientExecutablesByTasks.get(serverTask);
                        if (clientTaskSameWithServerTask != null)
                        {
                            // Client runnable is mapped to the same OS task with server runnable
                            status.addStatus(RteOperationStatus.CLIENT_TASK_SAME_WITH_SERVER_TASK(executableInstance.getName(), swcBswInst.toString(),
                                    syncClientExecutablesByTasks.keySet().toString(), clientTaskSameWithServerTask.toString()));
                        }
                    }
                    else
                    {
                        Map<OsTask, Set<OsTask>> syncCanEnterEATasksByClientTasks = new LinkedHashMap<>();
                        // Returns Long.MIN_VALUE when no client can enter an exclusive area with
                        // an OS resource, and then the comparison below does not trigger in
                        // practice. For example, with a resource priority of 7, a server priority
                        // of 7 is reported and 8 is not.
                        long highestSyncClientCanEnterEAPriority = getHighestCanEnterEAPriority(syncClientExecutablesByTasks,
                                syncCanEnterEATasksByClientTasks);
                        if (serverTask.getPriority() <= highestSyncClientCanEnterEAPriority)
                        {
                            String clientTasksAndPriorities = getListOfSyncCRTasksWithoutTimeout(syncClientExecutablesByTasks,
                                    syncCanEnterEATasksByClientTasks, highestSyncClientCanEnterEAPriority, false);
                            // Server runnable shall be activated by OS task with priority higher than certain OS task if there are
                            // synchronously called non-blocking client runnables
                            status.addStatus(RteOperationStatus.SERVER_ENTITY_HAS_TO_BE_MAPPED_TO_HIGHER_PRIO_TASK(executableInstance.getName(),
                                    swcBswInst.toString(), Long.toString(serverTask.getPriority()), clientTasksAndPriorities));
                        }
                    }
                }
            }

            //
            // intra or inter partition on the same core
            //

            if (calledIntraPartition || calledInterPartitionSameCore)
            {
                // Applies when any caller shares the core, including callers in the same
                // partition.
                if (calledSynchronouslyWithTimeout)
                {
                    // Reported unless the client tasks are not interruptible by the server and the
                    // server is interruptible by the clients; the server must be able to preempt
                    // the blocked clients.
                    if (!syncClientsTaskPreemptionInfo.isNotInterruptibleBy(serverTaskPreemptionInfo)
                            || serverTaskPreemptionInfo.isNotInterruptibleBy(syncClientsTaskPreemptionInfo))
                    {
                        String clientTasksAndPriorities = getListOfClientRunnableTasksAndPrios(syncClientExecutablesByTasks);
                        // Server runnable shall be activated by OS task with priority lower than certain OS task if there are synchronously
                        // called blocking client runnables
                        status.addStatus(RteOperationStatus.SERVER_ENTITY_MUST_BE_MAPPED_TO_LOWER_PRIO_TASK(executableInstance.getName(),
                                swcBswInst.toString(), serverTask.getName(), Long.toString(serverTask.getPriority()), clientTasksAndPriorities));
                    }

                    // Server runnable, which is called synchronously with timeout must be mapped to preemptive OS task
                    if (OsTask.TaskSchedule.NON.equals(serverTask.getTaskSchedule()))
                    {
                        // A server called synchronously with a timeout is also reported when its
                        // task is non-preemptive, independent of the priority result above.
                        status.addStatus(RteOperationStatus.SERVER_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK(executableInstance.getName(),
                                swcBswInst.toString(), serverTask.getName()));
                    }
                }

                if (calledAsynchronouslyWithTimeout)
                {
                    // Null call tasks are filtered out here because the asynchronous map can hold
                    // a null key.
                    TaskPreemptionInfo asyncClientsTaskPreemptionInfo = new TaskPreemptionInfo(asyncClientExecublesByTasks.keySet().stream()
                            .filter(task -> task != null).collect(Collectors.toCollection(LinkedHashSet::new)));
                    // Same interruptibility rule as for synchronous calls with timeout, but
                    // checked against the asynchronous client tasks.
                    if (!asyncClientsTaskPreemptionInfo.isNotInterruptibleBy(serverTaskPreemptionInfo)
                            || serverTaskPreemptionInfo.isNotInterruptibleBy(asyncClientsTaskPreemptionInfo))
                    {
                        String clientTasksAndPriorities = getListOfClientRunnableTasksAndPrios(asyncClientExecublesByTasks);
                        // Server runnable shall be activated by OS task with priority lower than certain OS task if there are asynchronously
                        // called blocking client runnables
                        status.addStatus(RteOperationStatus.SERVER_ENTITY_MUST_BE_MAPPED_TO_LOWER_PRIO_TASK(executableInstance.getName(),
                                swcBswInst.toString(), serverTask.getName(), Long.toString(serverTask.getPriority()), clientTasksAndPriorities));
                    }

                    // Server runnable, which is called asynchronously with timeout must be mapped to preemptive OS task
                    if (OsTask.TaskSchedule.NON.equals(serverTask.getTaskSchedule()))
                    {
                        // Also reported when the server task is non-preemptive, as in the
                        // synchronous case.
                        status.addStatus(RteOperationStatus.SERVER_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK(executableInstance.getName(),
                                swcBswInst.toString(), serverTask.getName()));
                    }
                }
            }
        }
    }

    /**
     * For each synchronous client executable, looks at the exclusive areas it runs inside that
     * have an OS resource. It records their accessing tasks under the client task and returns the
     * highest resource runtime priority, or Long.MIN_VALUE if there are none.
     */
    private static long getHighestRunsInsideEAPriority(Map<OsTask, List<AbstractExecutableInstance>> syncClientExecutablesByTasks,
            Map<OsTask, Set<OsTask>> runsInsideEATasksByClientTasks)
    {
        long highestPriority = Long.MIN_VALUE;
        for (OsTask clientTask : syncClientExecutablesByTasks.keySet())
        {
            for (AbstractExecutableInstance syncClientExecutable : syncClientExecutablesByTasks.get(clientTask))
            {
                for (ExclusiveArea ea : syncClientExecutable.getRunsInExclusiveAreas())
                {
                    if (ea.getOsResource() != null)
                    {
                        // Accessing tasks from several areas are merged into one ordered set per
                        // client task, so a task shared by two areas is listed once.
                        runsInsideEATasksByClientTasks.computeIfAbsent(clientTask, s -> new LinkedHashSet<>()).addAll(ea.getAccessingTasks());
                        highestPriority = Math.max(highestPriority, ea.getOsResource().getRuntimePriority());
                    }
                }
            }
        }

        return highestPriority;
    }

    /**
     * Same as the runs-inside variant, but only for executables flagged as able to enter an
     * exclusive area, using the areas named by their Enter API functions.
     */
    private static long getHighestCanEnterEAPriority(Map<OsTask, List<AbstractExecutableInstance>> syncClientExecutablesByTasks,
            Map<OsTask, Set<OsTask>> canEnterEATasksByClientTasks)
    {
        long highestPriority = Long.MIN_VALUE;
        for (OsTask clientTask : syncClientExecutablesByTasks.keySet())
        {
            for (AbstractExecutableInstance syncClientExecutable : syncClientExecutablesByTasks.get(clientTask))
            {
                if (syncClientExecutable.isCanEnterExclusiveArea())
                {
                    for (EnterAPIFunction enterApi : syncClientExecutable.getAPIFunctions(EnterAPIFunction.class))
                    {
                        ExclusiveArea ea = enterApi.getExclusiveArea();
                        // Areas without an OS resource neither add tasks nor affect the maximum.
                        if (ea.getOsResource() != null)
                        {
                            canEnterEATasksByClientTasks.computeIfAbsent(clientTask, s -> new LinkedHashSet<>()).addAll(ea.getAccessingTasks());
                            highestPriority = Math.max(highestPriority, ea.getOsResource().getRuntimePriority());
                        }
                    }
                }
            }
        }

        return highestPriority;
    }

    /**
     * Gives one line per non-null client task: the task description, plus a suffix naming the
     * exclusive area tasks and the overall maximum priority when that task has any. The flag
     * chooses between "runs inside" and "can enter".
     */
    private static String getListOfSyncCRTasksWithoutTimeout(Map<OsTask, List<AbstractExecutableInstance>> clientRunnablesByTask,
            Map<OsTask, Set<OsTask>> exclAreaTasksByClientTasks, long highestSyncClientPriority, boolean isRunsInsideExclusiveArea)
    {
        StringBuilder clientTasksAndPriorities = new StringBuilder();
        for (OsTask clientTask : clientRunnablesByTask.keySet())
        {
            if (clientTask == null)
            {
                continue;
            }
            clientTasksAndPriorities.append(getClientRunnableTasksAndPrios(clientTask, clientRunnablesByTask.get(clientTask)));
            Set<OsTask> eaTasks = exclAreaTasksByClientTasks.get(clientTask);
            if (eaTasks != null && !eaTasks.isEmpty())
            {
                if (isRunsInsideExclusiveArea)
                {
                    clientTasksAndPriorities.append(", but at least one of them runs inside ");
                }
                else
                {
                    clientTasksAndPriorities.append(", but at least one of them can enter ");
                }
                clientTasksAndPriorities.append("an exclusive area configured with OsResources which is shared between tasks ");
                for (OsTask eaTask : eaTasks)
                {
                    clientTasksAndPriorities.append(eaTask.getName());
                    clientTasksAndPriorities.append(", ");
                }
                // Removes the comma of the trailing ", " and keeps the space. For example, "A, B,
                // " becomes "A, B ", and then "and leading to ..." follows.
                clientTasksAndPriorities.deleteCharAt(clientTasksAndPriorities.length() - 2); // Remove last comma
                clientTasksAndPriorities.append("and leading to a maximum priority of ");
                // The same overall maximum is printed for every task line, not a maximum for each
                // task.
                clientTasksAndPriorities.append(highestSyncClientPriority);
                clientTasksAndPriorities.append(".");
            }
            // Every task line ends with a newline, including the last.
            clientTasksAndPriorities.append("\n");
        }

        return clientTasksAndPriorities.toString();
    }

    /**
     * Same layout as the list above, but without any exclusive area suffix; null task keys are
     * skipped.
     */
    private static String getListOfClientRunnableTasksAndPrios(Map<OsTask, List<AbstractExecutableInstance>> clientRunnablesByTask)
    {
        StringBuilder clientTasksAndPriorities = new StringBuilder();
        for (OsTask clientTask : clientRunnablesByTask.keySet())
        {
            if (clientTask == null)
            {
                continue;
            }
            clientTasksAndPriorities.append(getClientRunnableTasksAndPrios(clientTask, clientRunnablesByTask.get(clientTask)));
            clientTasksAndPriorities.append("\n");
        }

        return clientTasksAndPriorities.toString();
    }

    /**
     * Example result: "T1, configured priority 5 (runtime priority 9), mapped runnable entities:
     * r1 r2". The runtime part appears only when it is higher than the configured priority.
     */
    private static String getClientRunnableTasksAndPrios(OsTask clientTask, List<AbstractExecutableInstance> clientRunnables)
    {
        StringBuilder clientTasksAndPriorities = new StringBuilder();
        long priority = clientTask.getPriority();
        long runtimePriority = clientTask.getRuntimePriority();
        clientTasksAndPriorities.append(clientTask.getName());
        clientTasksAndPriorities.append(", configured priority ");
        clientTasksAndPriorities.append(priority);
        if (runtimePriority > priority)
        {
            clientTasksAndPriorities.append(" (runtime priority ").append(runtimePriority).append(")");
        }
        clientTasksAndPriorities.append(", mapped runnable entities:");
        for (AbstractExecutableInstance ri : clientRunnables)
        {
            clientTasksAndPriorities.append(" ");
            clientTasksAndPriorities.append(ri.getName());
        }
        return clientTasksAndPriorities.toString();
    }

    // Reports asynchronous clients of operations with a result API whose call task is shared by more than one executable.
    public static void verifySameTaskMappedAsynchronousClients(Partition partition, APIOperationStatus status)
    {
        // Gathers every required operation instance in the partition that has a result API; the
        // set removes duplicates and keeps discovery order.
        for (AbstractROperationInstance<?, ?, ?> roi : partition.getSwcBswInstances().stream().flatMap(swcBswInst -> swcBswInst.getRequirePortInstances().stream())
                .flatMap(rp -> rp.getOperationInstances().stream()).filter(roi -> roi.getResultAPIFunction() != null)
                .collect(Collectors.toCollection(LinkedHashSet::new)))
        {

            // Keeps only asynchronous clients with more than one executable, so each remaining
            // client means several executables share its call task.
            Set<AbstractClient> allAsynchClientsForTheOperation = roi.getClients().stream()
                    .filter(c -> c instanceof AsynchronousClient && c.getExecutableInstances().size() > 1).collect(Collectors.toCollection(LinkedHashSet::new));
            for (AbstractClient asynClient : allAsynchClientsForTheOperation)
            {
                // Uses the BSW module form of the message when the client's operation instance is
                // a BSW one, and the port operation form otherwise. Both forms name the client's
                // call task.
                RteOperationStatus message = (asynClient.getOperationInstance() instanceof BswROperationInstance)
                        ? RteOperationStatus.SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_BSW_MODULE_CLIENT_SERVER_ENTRY(roi.getClientServerOperation().getShortName(),
                                asynClient.getClientTask(AbstractClient.CSApiFunction.CALL).getName())
                        : RteOperationStatus.SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_PORT_OPERATION(roi.getPortInstance().toString(),
                                roi.getClientServerOperation().getShortName(), asynClient.getClientTask(AbstractClient.CSApiFunction.CALL).getName());
                // One entry per qualifying client, so an operation with two such clients is
                // reported twice.
                status.addStatus(message);
            }
        }
    }

}
