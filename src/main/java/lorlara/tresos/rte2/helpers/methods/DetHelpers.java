package lorlara.tresos.rte2.helpers.methods;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.SwitchDefault;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.files.CUnitStatements;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.helpers.det.DetGetTaskIdFunction;
import lorlara.tresos.rte2.helpers.types.CallingChain;
import lorlara.tresos.rte2.model.DeclarationContext;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractImplicitAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.exclusivearea.ExitAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.SchMExitAPIFunction;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AsynchronousServerCallReturnsEventInstance;
import lorlara.tresos.rte2.model.events.BackgroundEventInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.SwcOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DetHelpers {

    /**
     * Identifier for the maximum number of nested exclusive areas that can be stored per task.
     */
    public static final String EXCLUSIVE_AREA_ID_MAXSIZE = "RTE_DET_EA_MAXSIZE";

    /**
     * Identifier for an unknown task index. It is used, if the current task is none of the expected tasks.
     */
    public static final CExternalDefine TASK_IDX_ID_UNKNOWN = new CExternalDefine("RTE_DET_TASK_IDX_UNKNOWN");

    /**
     * Adds Get task and EA checking Rte_DetEnterExclusiveArea_ code for the passed exclusive area to the
     * passed function and returns the statements to continue with.
     *
     * @param ea                    - The actual exclusive area
     * @param accessingExecutables  - All Executables that access the exclusive area
     * @param function              - The function the checking code is added to
     * @return the statements to continue with, or <code>function</code> if no check was added
     */

    public static CStatements addEnterExclusiveAreaChecks(ExclusiveArea ea, Collection<? extends AbstractExecutableInstance> accessingExecutables,
            CFunctionBlock function) {

        AbstractSwcBswInstance swcBswInstance = ea.getSwcBswInstance();

        ImplementationDataTypes idts = ImplementationDataTypes.getInstance();

        PrimitiveImplementationDataType taskDataType = idts.getStdOsType(ImplementationDataTypes.StdOsType.TaskType);

        EAGetCurrentTaskData eaChecking = addEAGetCurrentTaskCode(accessingExecutables, function, swcBswInstance.getPartition(), taskDataType);

        if (eaChecking != null) {
            CBlock parent = eaChecking.m_block;

            // The Rte_EnteredEAs is the last index where to add the new EA - or if EA not allowed to put in 0
            // So Rte_EnteredEAs also is the count of EAs
            CPrimitiveVariable enteredEAsVar = (CPrimitiveVariable) parent.addLocalVariable(idts.getUint8(), "Rte_EnteredEAs",
                    CPrimitiveValue.unsignedValue(0));

            // m_taskIdx is either a constant task index or, when several tasks are possible, the
            // runtime variable chosen by the if-chain. An unknown task indexes with
            // TASK_IDX_ID_UNKNOWN.
            CArray taskIndexArray = (CArray) DetHelpers.getTaskEasArrayVar(swcBswInstance.getPartition()).getElement(eaChecking.m_taskIdx);

            // Get Entered EAs count for the current Task Id
            parent.appendsn(enteredEAsVar.assignValue(taskIndexArray.getElement(CPrimitiveValue.unsignedValue(0))));

            // Check if the New Entered EA fits to the SaveSize
            IfBlock ifBlock = parent.ifBlock(enteredEAsVar.isLessThan(new CExternalDefine(EXCLUSIVE_AREA_ID_MAXSIZE)));

            CExternalDefine eaId = getExclusiveAreaIdentifier(ea);

            // Only the first entry into a nesting (count 0) records the locking task. The task is
            // stored plus one, so that the value 0 keeps meaning that no task holds the interrupt
            // lock.
            if (ea.isInterruptLockingExclusiveArea()) {
                IfBlock setIntLockTaskId = ifBlock.ifBlock(enteredEAsVar.isEqualTo(CPrimitiveValue.unsignedValue(0)));

                setIntLockTaskId
                        .appendsn(getIntLockTaskVar(swcBswInstance.getPartition()).assignValue(eaChecking.m_task.add(CPrimitiveValue.unsignedValue(1))));
            }

            // Increase number of Entered EAs
            ifBlock.appendsn(enteredEAsVar.increment());

            // Store the new EA for the Task in Tasks array
            ifBlock.appendsn(taskIndexArray.getElement(enteredEAsVar).assignValue(eaId));

            // Increase the number stored for this Task-Index
            ifBlock.appendsn(taskIndexArray.getElement(CPrimitiveValue.unsignedValue(0)).assignValue(enteredEAsVar));

            // Callers continue appending after the checking code that has already been generated.
            return eaChecking.m_statements;

        } else {
            // If entry protection check has not been generated/added
            return function;
        }
    }

    /**
     * Adds Get task and EA checking Rte_DetExitExclusiveArea_ code for the passed exclusive area to the
     * passed function and returns the statements to continue with.
     *
     * @param context               - The calling context
     * @param ea                    - The actual exclusive area
     * @param accessingExecutables  - All Executables that access the exclusive area
     * @param function              - The function the checking code is added to
     * @param serviceId             - The DET service id to report
     * @return the statements to continue with, or <code>function</code> if no check was added
     */
    public static CStatements addExitExclusiveAreaChecks(ICallingContext context, ExclusiveArea ea,
            Collection<? extends AbstractExecutableInstance> accessingExecutables, CFunctionBlock function, int serviceId) {

        AbstractSwcBswInstance swcBswInstance = ea.getSwcBswInstance();

        ImplementationDataTypes idts = ImplementationDataTypes.getInstance();

        PrimitiveImplementationDataType taskDataType = idts.getStdOsType(ImplementationDataTypes.StdOsType.TaskType);

        EAGetCurrentTaskData eaChecking = addEAGetCurrentTaskCode(accessingExecutables, function, swcBswInstance.getPartition(), taskDataType);

        if (eaChecking != null) {
            CBlock parent = eaChecking.m_block;

            // The Rte_EnteredEAs is the last index where to add the new EA - or if EA not allowed to put in 0
            // So Rte_EnteredEAs will only be used to iterate through EAs
            CPrimitiveVariable enteredEAsVar = (CPrimitiveVariable) parent.addLocalVariable(idts.getUint8(), "Rte_EnteredEAs", null);

            CArray taskIndexArray = (CArray) DetHelpers.getTaskEasArrayVar(swcBswInstance.getPartition()).getElement(eaChecking.m_taskIdx);

            CVariable taskIndexVariable = taskIndexArray.getElement(CPrimitiveValue.unsignedValue(0));

            // Get Entered EAs count for the current Task Id
            parent.appendsn(enteredEAsVar.assignValue(taskIndexVariable));

            // Task Index of the current EA
            CPrimitiveVariable taskIndexOfEnteredEAs = (CPrimitiveVariable) taskIndexArray.getElement(enteredEAsVar);

            ICBoolean notEqualsOp = taskIndexOfEnteredEAs.isNotEqualTo(getExclusiveAreaIdentifier(ea));

            // Check if the New Entered EA is the right
            ICBoolean lessOp = enteredEAsVar.isLessThan(CPrimitiveValue.unsignedValue(1));

            CPrimitiveVariable illegalNestedErrorVar = null;

            // Exiting is legal only when at least one area has been entered and the area on top of
            // the stack is the one being exited. In any other case, all bookkeeping for this task
            // is reset to zero.
            IfBlock ifBlock = parent.ifBlock(lessOp.logicalOr(notEqualsOp));

            if (!ea.isInterruptLockingExclusiveArea()) {
                // RteDetReportError
                ifBlock.appendsn(RteAPI.RteDetReportError(swcBswInstance.getPartition()).call(CPrimitiveValue.unsignedHexValue(serviceId),
                        IRteDefines.RTE_E_DET_ILLEGAL_NESTED_EXCLUSIVE_AREA));
            } else {
                // Store the error flag, it is reported after the returned statements
                illegalNestedErrorVar = (CPrimitiveVariable) parent.addLocalVariable(idts.getBoolean(), "Rte_DetIllegalNestedError", CDefine.FALSE);
                ifBlock.appendsn(illegalNestedErrorVar.assignValue(CDefine.TRUE));
            }

            DetErrorIpChannel detIpChannel = (DetErrorIpChannel) IntermediateModel.getInstance().getIpChannels().get("Rte_Det_ReportError");
            if (detIpChannel != null) {
                detIpChannel.sanityCheck(context, false);
            }

            // Reset Entered ExclusiveAreas to zero, because in illegal case no EA can be valid anymore
            ifBlock.appendsn(enteredEAsVar.assignValue(CPrimitiveValue.unsignedValue(0)));

            // Decrease the number stored for this Task-Index
            ifBlock.elseBlock().appendsn(enteredEAsVar.decrement());

            // When the last area is left, the lock owner is cleared. The illegal-exit branch also
            // leads here, because it sets the count to 0.
            if (ea.isInterruptLockingExclusiveArea()) {

                IfBlock resetIntLockTask = parent.ifBlock(enteredEAsVar.isEqualTo(CPrimitiveValue.unsignedValue(0)));

                CPrimitiveVariable detIntLock = getIntLockTaskVar(swcBswInstance.getPartition());

                resetIntLockTask.appendsn(detIntLock.assignValue(CPrimitiveValue.unsignedValue(0)));
            }

            // Store the count of entered EAs for the current task
            parent.appendsn(taskIndexVariable.assignValue(enteredEAsVar));

            // The statements are captured before the deferred report is appended, so the caller's
            // code is inserted before that report.
            CStatements statementsBeforeImpl = parent.statements();

            if (illegalNestedErrorVar != null) {
                parent.ifBlock(illegalNestedErrorVar).appendsn(RteAPI.RteDetReportError(swcBswInstance.getPartition())
                        .call(CPrimitiveValue.unsignedHexValue(serviceId), IRteDefines.RTE_E_DET_ILLEGAL_NESTED_EXCLUSIVE_AREA));
            }

            return statementsBeforeImpl;

        } else {
            // If exit protection check has not been generated/added
            return function;
        }
    }

    /**
     * Adds Wait in exclusive area check code to <code>output</code>
     *
     * @param blockingAPI      - The DE Blocking API (Receive withWaitReceive or SwitchModeWait)
     * @param output           - The block the check is added to
     * @param currentTaskVar   - The variable holding the current task, or null if it has to be created
     * @param accessingTasks   - The tasks that access the blocking API
     */
    public static void addWaitInExclusiveAreaCheck(AbstractRteAPIFunction blockingAPI, CBlock output, CVariable currentTaskVar,
            Collection<OsTask> accessingTasks) {

        Partition partition = blockingAPI.getAtomicSoftwareComponentInstance().getPartition();

        CPrimitiveVariable currentTaskIdx;

        ICPrimitive taskIdx;

        // if DET Usage is switched off
        if (!IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled()) {
            return;
        }

        if (!isRequiredWIEAChecking(blockingAPI)) {
            return;
        }

        // With several tasks, the task index is found at runtime through an if-chain. With one
        // task, the constant index is used. An empty collection would fail on iterator().next().
        if (accessingTasks.size() > 1) {
            // Add Current Task Id

            currentTaskIdx = (CPrimitiveVariable) output.addLocalVariable(ImplementationDataTypes.getInstance().getUint8(), "Rte_CurrentTaskIdx", null);

            taskIdx = currentTaskIdx;

            // if Current task not found - add it
            if (currentTaskVar == null) {

                currentTaskVar = output.addLocalVariable(ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType),
                        "Rte_CurrentTask", null);

                // Call GetTaskId to get the current task Id
                output.appendsn(DetGetTaskIdFunction.generateCall(partition, currentTaskVar));
            }

            IfBlock ifBlock = null;

            for (OsTask task : accessingTasks) {

                if (ifBlock == null) {
                    ifBlock = output.ifBlock(currentTaskVar.isEqualTo(task));
                } else {
                    ifBlock = ifBlock.elseIfBlock(currentTaskVar.isEqualTo(task));
                }
                ifBlock.appendsn(currentTaskIdx.assignValue(getTaskIndexIdentifier(task)));
            }

            // ifBlock cannot be null here, because this branch needs more than one task.
            ElseBlock lastElse = ifBlock.elseBlock();

            lastElse.appendsn(currentTaskIdx.assignValue(TASK_IDX_ID_UNKNOWN));
        } else {
            // only one task, its index is used directly
            taskIdx = getTaskIndexIdentifier(accessingTasks.iterator().next());
        }

        // Get All Stored EAs Ids if exist for the accessingTasks
        // tasksEAs is an array contains all task EA Ids (as an array)
        CArray taskIndexArray = (CArray) getTaskEasArrayVar(partition).getElement(taskIdx);

        // Get Entered EAs count for the current Task Id; Counts EA Ids stored for this Task Id
        CPrimitiveVariable taskIndexFirst = (CPrimitiveVariable) taskIndexArray.getElement(CPrimitiveValue.unsignedValue(0));

        // Check if the Task has any entered EAs ?

        IfBlock inEaBlock = output.ifBlock(taskIndexFirst.isGreaterThan(CPrimitiveValue.unsignedValue(0)));

        // RteDetReportError
        inEaBlock.appendsn(RteAPI.RteDetReportError(partition).call(CPrimitiveValue.unsignedHexValue(blockingAPI.getDetServiceId()),
                IRteDefines.RTE_E_DET_WAIT_IN_EXCLUSIVE_AREA));

        DetErrorIpChannel detIpChannel = (DetErrorIpChannel) IntermediateModel.getInstance().getIpChannels().get("Rte_Det_ReportError");
        if (detIpChannel != null) {
            detIpChannel.sanityCheck(blockingAPI, false);
        }
    }

    /**
     * Add Get Current Task Code to the CStatements List
     */
    private static EAGetCurrentTaskData addEAGetCurrentTaskCode(Collection<? extends AbstractExecutableInstance> accessingExecutables,
            CFunctionBlock function, Partition partition, PrimitiveImplementationDataType taskDataType) {

        // First Get Set of OsTasks that map to executables in accessingExecutables
        Set<OsTask> mappedTasks = TaskPreemptionInfo.collectMappedTasks(accessingExecutables, false);

        // No mapped task gives null, and callers then add no check. One task needs no runtime
        // lookup. Several tasks need GetTaskId and an if-chain.
        if (mappedTasks.size() == 1) {

            // No conditions needed
            OsTask task = mappedTasks.iterator().next();
            return new EAGetCurrentTaskData(function.statements(), task, DetHelpers.getTaskIndexIdentifier(task), function);

        } else if (mappedTasks.size() > 1) {
            CPrimitiveVariable currentTaskVar = (CPrimitiveVariable) function.addLocalVariable(taskDataType, "Rte_CurrentTask", null);

            CPrimitiveVariable detTaskIdxVar = (CPrimitiveVariable) function.addLocalVariable(ImplementationDataTypes.getInstance().getUint8(),
                    "Rte_DetTaskIdx", null);

            // Call GetTaskId to get the current task Id
            function.appendsn(DetGetTaskIdFunction.generateCall(partition, currentTaskVar));

            // Generate Task-Code-Id switch cases here
            IfBlock currentIfBlock = null;
            for (OsTask task : mappedTasks) {

                if (currentIfBlock == null) {
                    currentIfBlock = function.ifBlock(currentTaskVar.isEqualTo(task));
                } else {
                    currentIfBlock = currentIfBlock.elseIfBlock(currentTaskVar.isEqualTo(task));
                }
                currentIfBlock.appendsn(detTaskIdxVar.assignValue(getTaskIndexIdentifier(task)));
            }

            ElseBlock lastElse = currentIfBlock.elseBlock();

            lastElse.appendsn(detTaskIdxVar.assignValue(TASK_IDX_ID_UNKNOWN));

            CStatements statements = function.statements();

            return new EAGetCurrentTaskData(statements, currentTaskVar, detTaskIdxVar, function);
        }

        return null;
    }

    /**
     * Determines, whether or not the partition contains InterruptLockingExclusiveAreas
     * 
     * @param p
     *            - the Partition
     * @return true, if any InterruptLockingExclusiveAreas could be found, otherwise false
     */
    public static boolean hasInterruptLockingExclusiveAreas(Partition p) {

        Stream<ExclusiveArea> eas = Stream.concat(

                p.getAtomicComponentInstances().stream().map(asci -> asci.getExclusiveAreas())
                        .flatMap(collection -> collection.stream()),
                        p.getBswModuleInstances().stream().map(module -> module.getExclusiveAreas())
                                .flatMap(collection -> collection.stream()));

        return eas.anyMatch(ea -> ea.isInterruptLockingExclusiveArea());
    }

    /**
     * Returns whether or not <code>blockingAPI</code> requires an DET wait in exclusive area check
     *
     * @param blockingAPI
     *            - The blocking Rte API
     * @return True if check has to be implemented, false otherwise
     */
    private static boolean isRequiredWIEAChecking(AbstractRteAPIFunction blockingAPI) {
        Set<RunnableInstance> callers = blockingAPI.getExecutables();
        for (RunnableInstance caller : callers) {
            if (caller.isCanEnterExclusiveArea()) {
                return true;
            }
            // Servers reached through direct client-server calling chains count too, because they
            // run inside the caller's context.
            for (CallingChain dcServerChain : CallingChain.calculateCallingChains(caller)) {
                for (AbstractExecutableInstance clientRunnable : dcServerChain) {
                    if (clientRunnable.isCanEnterExclusiveArea()) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Returns a set of all ExclusiveAreas of the Partition <code>p</code>
     * that have a Rte_Exit call in at least on Executable inside.
     *
     * @param p
     *            The partition
     * @return The set of ExclusiveAreas with Rte_Exit
     */
    public static Set<ExclusiveArea> getIllegalNestedRelevantEAs(Partition p) {
        Set<ExclusiveArea> result = new LinkedHashSet<>();

        // Component Runnables
        for (AtomicSoftwareComponentInstance asci : p.getAtomicComponentInstances()) {
            // only if component use exclusive areas
            if (asci.getExclusiveAreas().size() > 0) {
                for (RunnableInstance runnable : asci.getRunnables()) {
                    // Component areas are collected through Rte exit APIs, including those in
                    // runnables reached by direct calls. BSW areas are collected from SchM exit
                    // APIs of the module entities.
                    result.addAll(getIllegalNestedRelevantEAs(runnable));
                }
            }
        }

        // BSW Module Runnables
        for (BswModuleInstance module : p.getBswModuleInstances()) {
            // only if module use exclusive areas
            if (module.getExclusiveAreas().size() > 0) {
                for (BswSchedulerNamePrefix bsnp : module.getBsnps()) {
                    for (AbstractBswModuleEntity moduleEntity : bsnp.getBswModuleEntitys()) {
                        for (AbstractSchMAPIFunction func : moduleEntity.getAPIFunctions()) {
                            if (func instanceof SchMExitAPIFunction) {
                                result.add(((SchMExitAPIFunction) func).getExclusiveArea());
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Function that creates a set from a runnable <code>runnable</code> of all EAs that are
     * exited inside its code.
     *
     * @param runnable
     *            The given {@link RunnableInstance}
     * @return The corresponding set of ExclusiveAreas
     */
    private static Set<ExclusiveArea> getIllegalNestedRelevantEAs(RunnableInstance runnable) {
        Set<ExclusiveArea> result = new LinkedHashSet<>();

        for (ExitAPIFunction exitApi : runnable.getAPIFunctions(ExitAPIFunction.class)) {
            result.add(exitApi.getExclusiveArea());
        }
        // Direct Client - Server Call-Chain
        for (CallingChain dcServerChain : CallingChain.calculateCallingChains(runnable)) {
            for (AbstractExecutableInstance dcServerRunnable : dcServerChain) {
                if (dcServerRunnable instanceof RunnableInstance) {
                    result.addAll(getIllegalNestedRelevantEAs((RunnableInstance) dcServerRunnable));
                }
            }
        }
        return result;
    }

    /**
     * Returns a flag if in the partition there's a need to check if an RTE API function is called illegal.
     *
     * @param p partition we are looking at
     * @return true iff there's at least on component in the partition that has at least on RunnableInstance and one API function
     */
    public static boolean isIllegalInvocationCheckRequired(Partition p) {
        // Only components that have both runnables and Rte API functions need the illegal
        // invocation check.
        return p.getAtomicComponentInstances().stream().anyMatch(asci -> asci.getRunnables().size() > 0 && asci.getRteAPIFunctions().size() > 0);
    }

    /**
     * Get the generated table with the entries RunnableIdentifier and EventIdentifier separated by tasks
     *
     * @param p
     *            the partition
     * @return an array [task] of (runnableId << 4) | eventId
     */
    public static CArray getIllegalInvocationTable(Partition p) {
        int tasks = p.getOsTasks().size();
        ArrayImplementationDataType arrayType = new ArrayImplementationDataType(getIllegalInvocationTableBaseType(p),
                tasks);
        CArray result = arrayType.createCVariable(getIllegalInvocationTableName(p), EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
        result.setInitValue(arrayType.getZeroInitializationValue());
        return result;
    }

    /**
     * Construct the name of the illegal invocation table from the partition name
     * @param p
     *           the partition
     * @return the name
     */
    private static String getIllegalInvocationTableName(Partition p) {
        return "Rte_Det_IllInv" + p.getName();
    }

    /**
     * Get the computed illegal invocation base type for <code>p</code>
     * @param p
     *           the partition
     * @return the underlying type of the illegal invocation table array
     */
    private static PrimitiveImplementationDataType getIllegalInvocationTableBaseType(Partition p) {
        // Store a 4bit aligned runnable in table array
        int runnables = 1; // start with 1 because 0 is the default value and that should not match with a runnable
        for (AtomicSoftwareComponentInstance asci : p.getAtomicComponentInstances()) {
            runnables += asci.getRunnables().size();
        }
        // Four bits are reserved per runnable for the event id, so the largest stored entry is the
        // runnable count times 16. Example: two components with 3 and 4 runnables give (1+3+4) <<
        // 4 = 128, and the helper picks an unsigned type that can hold 128.
        runnables <<= 4; // multiply with 16
        return ModelHelpers.getSuitableUnsignedIntegerType(runnables, false);
    }

    /**
     * Generate the list of expressions to push the correct event to the illegal invocation table
     * after a normal runnable has been pushed
     *
     * @param statements
     *            the current block
     * @param mapping
     *            the mapping of the runnable and the event
     * @return the code statements to reset the table entry
     */
    public static CStatements generateIllegalInvocationPushRunnable(CStatements statements, TaskEventMapping mapping) {
        // Returns an empty list when nothing is pushed, so callers can always append the reset
        // code.
        CStatements retVal = new CStatements();
        if (mapping.getExecutableInstance() instanceof RunnableInstance) {
            RunnableInstance ri = (RunnableInstance) mapping.getExecutableInstance();
            if (IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled()) {
                ICPrimitive eventDetId = getEventDetId(mapping.getEventInstance().getClass());
                if (eventDetId != null) {
                    Partition partition = ri.getAtomicSoftwareComponentInstance().getPartition();
                    // The entry is indexed by the task the event is mapped to, and the caller
                    // appends the reset code after the runnable has run.
                    CVariable illegalInvocationTableElement = getIllegalInvocationTable(partition).getElement(getTaskIndexIdentifier(mapping.getTaskName()));

                    // The runnable identifier fills the bits above the low four and the event id
                    // the low four bits; generateIllegalInvocationCheck splits the entry the same
                    // way with "& 15" and ">> 4", so both sides must change together.
                    ICPrimitive bitShiftLeft = getRunnableIdentifier(ri).bitShiftLeft(CPrimitiveValue.signedValue(4));
                    bitShiftLeft = bitShiftLeft.castTo((PrimitiveImplementationDataType)illegalInvocationTableElement.getDataType());

                    // Combine runnable identifier and event id
                    statements.appendsn(illegalInvocationTableElement.assignValue(bitShiftLeft.bitOr(eventDetId)));
                    // Reset to zero at the end
                    retVal.appendsn(illegalInvocationTableElement.assignValue(CPrimitiveValue.unsignedValue(0)));
                }
            }
        }

        return retVal;
    }

    private static PrimitiveImplementationDataType getTaskType() {
        return ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType);
    }

    /**
     * Generate the list of expressions to push the correct detId to the illegal invocation table
     * before a client-server call is made to a mapped server
     *
     * @param output
     *           the current block
     * @param op
     *           the current operation (for getting the server task)
     * @return the reset code to set the old runnable identifier and clear out the bits for the event
     */
    public static CStatements generateIllegalInvocationPushDirectServer(CBlock output, AbstractROperationInstance<?, ?, ?> op) {
        // Other operation instance types return null instead of reset statements.
        if (op instanceof ROperationInstance) {
            ROperationInstance roi = (ROperationInstance) op;
            Partition partition = roi.getPortInstance().getParent().getPartition();
            Set<AbstractClient> clients = roi.getClients();

            // a set of statements to reset the value in the illegal invocation table
            // if a switch is done, this is used to fill the default cases
            // if a new assignment to the table is done, this is used to
            // reset what happens between the new assignment and the old value in tmpRunnable
            CStatements resetStmt = new CStatements();

            // If det usage is disabled or the server has no clients, no push to the illegal invocation or reset is allowed
            if (IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled() && clients.size() > 0) {

                // needed variables
                PrimitiveImplementationDataType type = getIllegalInvocationTableBaseType(partition);
                // a variable that stores the last value in the table, to be able to reset the value correctly, because other client-server calls can happen in between the client-server call and the explicit call
                CVariable tmpRunnable = output.addLocalVariable(type, "Rte_TmpClientRunnable", null);

                // the event is always the same
                ICPrimitive eventDetId = getEventDetId(SwcOperationInvokedEventInstance.class);

                RunnableInstance serverRunnable = roi.getConnectedOperationInstance().getDirectCallExecutableInstance();
                CExternalDefine runnableIdentifier = getRunnableIdentifier(serverRunnable);

                CArray illegalInvocationTable = DetHelpers.getIllegalInvocationTable(partition);
                // only one client means the a simple access to a fixed index in the illegal invocation table can be used for storing the runnable of the server
                if (clients.size() == 1) {
                    CVariable detIllInv = illegalInvocationTable.getElement(getTaskIndexIdentifier(clients.iterator().next().getClientTask(AbstractClient.CSApiFunction.CALL)));

                    // backup old value
                    output.appendsn(tmpRunnable.assignValue(detIllInv));
                    // or the new runnable identifier with the event to output
                    output.appendsn(detIllInv.assignValue(runnableIdentifier.bitShiftLeft(CPrimitiveValue.signedValue(4)).castTo(type).bitOr(eventDetId)));
                    // at the end reset the old value
                    resetStmt.appendsn(detIllInv.assignValue(tmpRunnable));
                } else { // dynamic access cases
                    // The type is sized by the task count so it can hold any task index define.
                    PrimitiveImplementationDataType idxVarType = ModelHelpers.getSuitableUnsignedIntegerType(partition.getOsTasks().size(), false);
                    CPrimitiveVariable tmpTaskIdx =
                            (CPrimitiveVariable) output.addLocalVariable(idxVarType, "Rte_TmpTaskIdx", null);

                    PrimitiveImplementationDataType taskDataType = getTaskType();
                    // variable holding the client task at runtime
                    CVariable currentTaskVar = output.addLocalVariable(taskDataType, "Rte_CurrentClientTask", null);
                    // get the currentTask at runtime
                    output.appendsn(OsAPI.GetTaskID(currentTaskVar));

                    // switch over all clienttasks
                    IfBlock ifBlock = null;
                    Set<String> processedClientTasks = new LinkedHashSet<>();
                    for (AbstractClient client : clients) {
                        OsTask task = client.getClientTask(AbstractClient.CSApiFunction.CALL);
                        // Several clients may share one task, and deduplicating by name avoids
                        // generating the same condition twice.
                        if (processedClientTasks.add(task.getName())) { /* does not need to iterate over same client tasks multiple times */
                            if (ifBlock == null) {
                                ifBlock = output.ifBlock(currentTaskVar.isEqualTo(task));
                            } else {
                                ifBlock = ifBlock.elseIfBlock(currentTaskVar.isEqualTo(task));
                            }

                            // store taskIdx and the old value for this runnable in a tmpVar that can be easily accessed within the whole algorithm
                            CExternalDefine taskIdx = getTaskIndexIdentifier(task);
                            ifBlock.appendsn(tmpRunnable.assignValue(illegalInvocationTable.getElement(taskIdx)));
                            ifBlock.appendsn(tmpTaskIdx.assignValue(taskIdx));
                        }
                    }

                    // else (e.g. task is not a mapped client task) reset tmpRunnable
                    ElseBlock lastElse = ifBlock.elseBlock();
                    // Zero marks "no known client task" and blocks both the push and the reset
                    // that follow.
                    lastElse.appendsn(tmpRunnable.assignValue(CPrimitiveValue.unsignedValue(0)));
                    lastElse.appendsn(tmpTaskIdx.assignValue(CPrimitiveValue.unsignedValue(0)));


                    // if oldRunnable != 0
                    // generate: or the new runnable identifier with the event to output (idx is tmpTaskIdx)
                    IfBlock ifClientRunnable = output.ifBlock(tmpRunnable.isNotEqualTo(CPrimitiveValue.unsignedValue(0)));
                    // access the field like <table>[tmpTaskIdx] = ...
                    CVariable invTableTaskElement = illegalInvocationTable.getElement(tmpTaskIdx);
                    ifClientRunnable.appendsn(invTableTaskElement.assignValue(runnableIdentifier.bitShiftLeft(CPrimitiveValue.signedValue(4)).castTo(type).bitOr(eventDetId)));


                    // at the end reset the old value, but only if tmpRunnable is not zero
                    IfBlock ifRunnable = resetStmt.ifBlock(tmpRunnable.isNotEqualTo(CPrimitiveValue.unsignedValue(0)));
                    ifRunnable.appendsn(invTableTaskElement.assignValue(tmpRunnable));
                }
            }

            return resetStmt;
        }
        return null;
    }

    /**
     * Returns the DET entry for the runnable <code>ri</code>. This identifier must match with the expression generated by generateIllegalInvocationPushRunnable
     *
     * @param ri
     * @return
     */
    public static CExternalDefine getRunnableIdentifier(RunnableInstance ri) {
        StringBuilder builder = new StringBuilder("RTE_DET_RID_");
        // The name is upper-cased component name plus entry point, so it must match the defines
        // generated for the runnable ids.
        builder.append(ri.getAtomicSoftwareComponentInstance().getName().toUpperCase());
        builder.append("_");
        builder.append(ri.getEntryPoint().toUpperCase());
        return new CExternalDefine(builder.toString());
    }

    /**
     * Returns the DET entry for the exclusive area <code>ea</code>.
     *
     * @param ea
     * @return
     */
    public static CExternalDefine getExclusiveAreaIdentifier(ExclusiveArea ea) {
        StringBuilder builder = new StringBuilder("RTE_DET_EA_");
        builder.append(ea.getSwcBswInstance().getName().toUpperCase());
        builder.append("_");
        builder.append(ea.getName().toUpperCase());
        return new CExternalDefine(builder.toString());
    }

    /**
     * Returns the Task index identifier for task <code>task</code>.
     *
     * @param task
     * @return
     */
    public static CExternalDefine getTaskIndexIdentifier(OsTask task) {
    	return getTaskIndexIdentifier(task.getName());
    }

    private static CExternalDefine getTaskIndexIdentifier(String taskName) {
    	return new CExternalDefine("RTE_DET_TASK_IDX_" + taskName.toUpperCase());
    }


    /**
     * Get the DET index for function <code>apiFunc</code>. Should be used within switch statement
     *
     * @param apiFunc
     * @return
     */
    public static CExternalDefine getApiFunctionIdentifier(AbstractRteAPIFunction apiFunc) {
        StringBuilder result = new StringBuilder(apiFunc.getInternalFunctionPrototype().getName().toUpperCase());
        result.append("_");
        result.append(apiFunc.getSwciName().toUpperCase());
        result.append("_DET_UID");
        return new CExternalDefine(result.toString());
    }


    /**
     * Get the UID type for RteAPI function identifier
     * @param p
     * @return
     */
    public static PrimitiveImplementationDataType getApiFunctionIdentifierType(Partition p) {
        // Starting at 1 keeps room beyond the number of API functions, and the type is then chosen
        // to fit that count.
        int apiCount = 1;
        for (AtomicSoftwareComponentInstance asci : p.getAtomicComponentInstances()) {
            apiCount += asci.getRteAPIFunctions().size();
        }
        return ModelHelpers.getSuitableUnsignedIntegerType(apiCount, false);
    }

    /**
     * Returns whether or not a *_DET_INTERN function is required for ASCI <code>asci</code>.
     *
     * @return <code>true</code> if in order to support the det function overload for <code>asci</code>.
     */
    public static boolean isRteInternRequired(AtomicSoftwareComponentInstance asci) {
        // With the uninitialized check enabled, the overload is always needed. Otherwise, it is
        // needed only if the component has an implicit API.
        final boolean isRequired;
        RteEcuCAccessor rteAccessor = IntermediateModel.getInstance().getEcucAccessor().rte;
        if(rteAccessor.isDetUsageEnabled()) {
            if(rteAccessor.isDetUninitCheckEnabled()) {
                isRequired = true;
            } else {
                // Only if any ASCI's port has implicit access we have to generate the _DET_INTERN function overload.
                isRequired = asci.getRteAPIFunctions().values().stream().anyMatch(api -> api instanceof AbstractImplicitAPIFunction);
            }
        } else {
            isRequired = false;
        }
        return isRequired;
    }

    /**
     * Returns null for any event class not listed, and callers then skip the table push. The class
     * comparison is exact, so subclasses of these event types do not match.
     */
    private static ICPrimitive getEventDetId(Class<? extends AbstractEventInstance> eventClass) {
        ICPrimitive result = null;
        if (TimingEventInstance.class.equals(eventClass)) {
            result = CPrimitiveValue.unsignedHexValue(0x50);
        }
        if (BackgroundEventInstance.class.equals(eventClass)) {
            result = CPrimitiveValue.unsignedHexValue(0x51);
        }
        if (ModeSwitchEventInstance.class.equals(eventClass)) {
            result = CPrimitiveValue.unsignedHexValue(0x52);
        }
        if (AsynchronousServerCallReturnsEventInstance.class.equals(eventClass)) {
            result = CPrimitiveValue.unsignedHexValue(0x53);
        }
        if (DataReceiveErrorEventInstance.class.equals(eventClass)) {
            result = CPrimitiveValue.unsignedHexValue(0x54);
        }
        if (SwcOperationInvokedEventInstance.class.equals(eventClass)) {
            result = CPrimitiveValue.unsignedHexValue(0x55);
        }
        if (DataReceivedEventInstance.class.equals(eventClass)) {
            result = CPrimitiveValue.unsignedHexValue(0x56);
        }
        // The offset is subtracted here and added back in the generated illegal invocation check,
        // so the value kept in the table is the event id minus the offset. It has to fit into the
        // low four bits next to the shifted runnable identifier.
        if (result != null) {
            result = result.subtract(IRteDefines.RTE_DET_EVENT_SERVICEID_OFFSET);
        }
        return result;

    }

    /**
     * Private class to store data of GetTaskId function for generation of EA Checking of AbstractExclusiveAreas
     */
    private static class EAGetCurrentTaskData {

        protected final ICPrimitive m_task;
        protected final ICPrimitive m_taskIdx;
        protected final CStatements m_statements;
        protected final CBlock m_block;

        public EAGetCurrentTaskData(CStatements statements, ICPrimitive task, ICPrimitive taskIdx, CBlock block) {
            m_task = task;
            m_taskIdx = taskIdx;
            m_block = block;
            m_statements = statements;
        }
    }

    /**
     * Returns the runtime Task-EAs array that have allocated all EA-Ids of all EAs entered for
     * the Task identified by the task identifier
     * <p>
     * The array have entries for each Task identifier and each Task identifier
     * entry has task index 0 for storing the count of entered EAs and entries for storing
     * the Id's of entered EAs
     *
     * @param partition
     *             partition to get all OS tasks and nested EA of them
     *
     * @return the global tasks EAs array variable
     */
    public static CArray getTaskEasArrayVar(Partition partition) {

        // The inner size depends on how many exclusive areas are exited somewhere in the
        // partition. Every caller rebuilds this variable, so all of them see the same dimensions
        // only as long as the model does not change between calls.
        Set<ExclusiveArea> detIllNestedEAs = DetHelpers.getIllegalNestedRelevantEAs(partition);

        PrimitiveImplementationDataType uint8Type = ImplementationDataTypes.getInstance().getUint8();

        // The outer dimension has one row per OS task plus one, and each row has one slot per
        // relevant exclusive area plus one. Element 0 of a row holds the count of entered areas,
        // and elements 1..n hold the entered area ids in order. Example: 3 tasks and 2 areas give
        // a 4 x 3 array of uint8.
        ArrayImplementationDataType taskEAVarType = new ArrayImplementationDataType(
                new ArrayImplementationDataType(uint8Type, detIllNestedEAs.size() + 1), partition.getOsTasks().size() + 1);

        CArray taskEAVar = taskEAVarType.createCVariable("Rte_Det_TaskEAs" + partition.getName(), null, CScope.GLOBAL);

        // A zero initial value makes every task start with an entered-area count of 0.
        taskEAVar.setInitValue(taskEAVarType.getZeroInitializationValue());

        return taskEAVar;
    }

    /**
     * Get the DET interrupt lock task variable of <code>partition</code>
     * The variable tracks the current task id of TaskType that locks InterruptLockingExclusiveAreas
     *
     * @param partition
     * @return
     */
    public static CPrimitiveVariable getIntLockTaskVar(Partition partition) {
        PrimitiveImplementationDataType taskDataType = getTaskType();

        CPrimitiveVariable variable = taskDataType.createCVariable("Rte_Det_IntLockTask" + partition.getName(), EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);

        variable.setInitValue(taskDataType.getZeroInitializationValue());

        return variable;
    }

    /**
     * Generates the illegal invocation check method and other high level check methods
     * into the section <code>intFuncDefSection</code>
     * It generates following functions:
     *  - GetTaskId (if needed)
     *  - Illegal invocation check (if needed)
     *  - Inter Partition Det Error
     *
     *
     * @param partition
     * @param intFuncDefSection
     */
    public static void generateDetFunctions(Partition partition, CUnitStatements intFuncDefSection) {

        if (IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled()) {

            if (DetHelpers.hasInterruptLockingExclusiveAreas(partition)) {
                intFuncDefSection.addFunctionDefinition(new DetGetTaskIdFunction(partition));
            }

            if (DetHelpers.isIllegalInvocationCheckRequired(partition)) {
                generateIllegalInvocationCheck(partition, intFuncDefSection, getApiFunctionIdentifierType(partition));
            }

            //Inter Partition DET
            DetErrorIpChannel detIpChannel = (DetErrorIpChannel) IntermediateModel.getInstance()
                    .getIpChannels().get("Rte_Det_ReportError");

            if (detIpChannel != null) {
                generateInterPartitionDetCall(partition, intFuncDefSection, detIpChannel);
            }
        }
    }

    /**
     * Generates the inter partition det call to transport the det error to the other partition
     * into the section <code>intLowFuncSection</code>. This will be defined
     * inside the Rte Det report error function with the arguments serviceId and errorId.
     *
     * @param partition
     *            - the partition
     * @param intLowFuncSection
     *            - the section to write the code to
     * @param detIpChannel
     *            - the ip channel we need to get the image of
     */
    private static void generateInterPartitionDetCall(Partition partition, CUnitStatements intLowFuncSection, DetErrorIpChannel detIpChannel) {

        CFunctionPrototype<ICPrimitive> rteDetReportErrorFuncPrototype = RteAPI.RteDetReportError(partition);

        CVariable errorId = rteDetReportErrorFuncPrototype.getArguments().get("errorId").getCVariable();
        CVariable serviceId = rteDetReportErrorFuncPrototype.getArguments().get("serviceId").getCVariable();

        // A periodic BSW task polls the channel. Otherwise, an OS event is set to wake that task
        // after writing.
        boolean isBswTaskTriggeredPeriodically = IntermediateModel.getInstance().getEcucAccessor().rte.getBswOsTaskPeriod() > 0d;

        CFunctionBlock cReportErros = new CFunctionBlock(rteDetReportErrorFuncPrototype);

        // struct <dataTypeName> <variableName> = {
        CStructure reportErrorVar = (CStructure) cReportErros.addLocalVariable(detIpChannel.getImplementationDataType(), "Rte_DetErrorData", null);

        // .partitionId = <partition.Id>,
        cReportErros.appendsn(reportErrorVar.getElement("partitionId").assignValue(CPrimitiveValue.unsignedValue(partition.getId())));
        // .serviceId = serviceId,
        cReportErros.appendsn(reportErrorVar.getElement("serviceId").assignValue(serviceId));
        // .errorId = errorId
        cReportErros.appendsn(reportErrorVar.getElement("errorId").assignValue(errorId));

        detIpChannel.generateIPSendWrite(new DeclarationContext(partition), cReportErros, null, new ICValue[]{reportErrorVar});

        if (!isBswTaskTriggeredPeriodically) {
            cReportErros.appendsn(OsAPI.SetEvent(IntermediateModel.getInstance().getBswOsTask(false),
                    IRteEvents.IP_DET_ERROR_EVENT_NAME));
        }
        // return the rte error code
        cReportErros.setReturn(IRteErrorCodes.RTE_E_OK);

        intLowFuncSection.addFunctionDefinition(cReportErros);
    }

    /**
     * Generates the {@link RteAPI#RteDetCheckIllegalInvocation(Partition)} function, that will be used when DET is active.
     * The illegal invocation table is set up, so that each position defined by the current task
     * contains the UID of the last runnable and event ID that has been pushed. The runnable UID is 4bit aligned,
     * the lowest 4 bits hold the event ID.
     *
     * The algorithm checks, if the last runnable fits to the used API function, by checking
     * if the API function is used by this runnable.
     *
     * @param partition
     * @param intFuncDefSection
     * @param detApiFunctionIdentifierType
     */
    private static void generateIllegalInvocationCheck(Partition partition, CUnitStatements intFuncDefSection, PrimitiveImplementationDataType detApiFunctionIdentifierType) {
        // first: get variable for all saved runnable identifiers
        CArray detIllegalInvocationTable = getIllegalInvocationTable(partition);

        PrimitiveImplementationDataType taskDataType = ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType);


        AbstractImplementationDataType detIllegalInvocationTableBaseType = detIllegalInvocationTable.getDataType().getBaseType();

        // get the function for the check
        CFunctionPrototype<ICPrimitive> detCheckIllegalInvFuncPrototype = RteAPI.RteDetCheckIllegalInvocation(partition);

        CFunctionBlock cFunctionBlock = new CFunctionBlock(detCheckIllegalInvFuncPrototype);
        // get the variable for the current task
        CVariable currentTaskVar = cFunctionBlock.addLocalVariable(taskDataType, "Rte_CurrentTask", null);
        // Variable to store the runnable id
        CPrimitiveVariable runnableIdVar = (CPrimitiveVariable) cFunctionBlock.addLocalVariable(detIllegalInvocationTableBaseType, "Rte_CurrentRunnable", null);

        CVariable statusVar = cFunctionBlock.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status", null);

        // Call GetTaskId to get the current task Id
        cFunctionBlock.appendsn(DetGetTaskIdFunction.generateCall(partition, currentTaskVar));

        // generate an if-else chain with an entry for each task
        IfBlock currentIfBlock = null;
        for (OsTask task : partition.getOsTasks()) {
            if (currentIfBlock == null) {
                currentIfBlock = cFunctionBlock.ifBlock(currentTaskVar.isEqualTo(task));
            } else {
                currentIfBlock = currentIfBlock.elseIfBlock(currentTaskVar.isEqualTo(task));
            }
            ICValue assignValue = runnableIdVar.assignValue(detIllegalInvocationTable.getElement(getTaskIndexIdentifier(task)));
            currentIfBlock.appendsn(assignValue);
        }

        // setup the else block to get the default value
        ElseBlock lastElse = currentIfBlock.elseBlock();
        // if we don't know the task, we cannot get a runnableIdentifier
        lastElse.appendsn(runnableIdVar.assignValue(CPrimitiveValue.unsignedValue(0)));

        // check only if we have a valid runnable identifier (Det uid runnable) != 0
        IfBlock ifBlock = cFunctionBlock.ifBlock(runnableIdVar.isNotEqualTo(CPrimitiveValue.unsignedValue(0)));

        // helper variables
        CVariable isIllegalInvVar = ifBlock.addLocalVariable(ImplementationDataTypes.getInstance().getBoolean(), "Rte_IsIllegalInv", null);
        CPrimitiveVariable serviceIdVar = (CPrimitiveVariable) ifBlock.addLocalVariable(ImplementationDataTypes.getInstance().getUint8(), "Rte_ServiceId", null);

        // and the service part with 15 to get the event part
        ifBlock.appendsn(serviceIdVar.assignValue(runnableIdVar.bitAnd(CPrimitiveValue.unsignedHexValue(15))));
        //  runnableId without the serviceId
        ifBlock.appendsn(runnableIdVar.assignValue(runnableIdVar.bitShiftRight(CPrimitiveValue.signedValue(4)).castTo(detApiFunctionIdentifierType)));



        // generate apiUID check
        CVariable apiUID = detCheckIllegalInvFuncPrototype.getArguments().get("apiUID").getCVariable();
        SwitchCaseBlock apiSwitchCaseBlock = ifBlock.switchCaseBlock(apiUID);
        for (AtomicSoftwareComponentInstance asci : partition.getAtomicComponentInstances()) {
            // API functions with no executables are skipped, because with no runnables no
            // condition could be built.
            for (AbstractRteAPIFunction apiFunc : asci.getRteAPIFunctions().values().stream().filter(func -> !func.getExecutables().isEmpty()).collect(Collectors.toList())) {

                // generate a runnable check for the api function
                // condition is:
                // runnableId != runnable1.Uid && runnableId != runnable2.Uid && ...
                // if the condition is true, then it is an illegal invocation, otherwise it is a correct invocation
                ICBoolean notEquals = null;
                for (RunnableInstance ri : apiFunc.getExecutables()) {
                    ICBoolean notEqualOp = runnableIdVar.isNotEqualTo(getRunnableIdentifier(ri));
                    // The invocation is illegal when the recorded runnable matches none of the
                    // API's runnables.
                    notEquals = notEquals != null ? notEquals.logicalAnd(notEqualOp) : notEqualOp;
                }

                CaseStatement caseBlock = apiSwitchCaseBlock.addCase(getApiFunctionIdentifier(apiFunc));
                caseBlock.appendsn(isIllegalInvVar.assignValue(notEquals));
            }
        }

        SwitchDefault apiDefault = apiSwitchCaseBlock.addDefault();
        // unknown api uid is not treated as illegal invocation
        apiDefault.appendsn(isIllegalInvVar.assignValue(CDefine.FALSE));

        IfBlock ifRTEIlligal = ifBlock.ifBlock(isIllegalInvVar);
        // add the serviceId offset to the current serviceId
        ifRTEIlligal.appendsn(serviceIdVar.assignValue(serviceIdVar.add(IRteDefines.RTE_DET_EVENT_SERVICEID_OFFSET)));

        ifRTEIlligal.appendsn(RteAPI.RteDetReportError(partition).call(serviceIdVar, IRteDefines.RTE_E_DET_ILLEGAL_INVOCATION));
        ifRTEIlligal.appendsn(statusVar.assignValue(IRteErrorCodes.RTE_E_INVALID));
        ElseBlock ifRTEIlligalElse = ifRTEIlligal.elseBlock();
        ifRTEIlligalElse.appendsn(statusVar.assignValue(IRteErrorCodes.RTE_E_OK));

        // if runnable is 0 it was not found in the table, so it uninitialized
        ElseBlock ifBlockElse = ifBlock.elseBlock();
        // A zero entry means no runnable was pushed for this task, or the task is unknown, so no
        // data is returned and no error is reported.
        ifBlockElse.appendsn(statusVar.assignValue(IRteErrorCodes.RTE_E_NO_DATA));

        cFunctionBlock.setReturn(statusVar);

        intFuncDefSection.addFunctionDefinition(cFunctionBlock);

    }

}
