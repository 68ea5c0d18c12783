/*
 * Builds one partition's internal RTE C header, named "Rte_Intern" plus the partition name, by
 * filling the sections inherited from RteCHeader. The constructor stores the partition, then runs
 * five steps in a fixed order: include directives, macros, type definitions, function declarations
 * and external variable declarations. All content is assembled during construction. Much of it
 * depends on the generation phase held in m_genPhase and on EcuC settings read through the
 * IntermediateModel singleton. The Det index and ID defines are numbered by counting through the
 * partition's model collections in the order they are iterated.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CElseMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfElseEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfdefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CPointerMacroVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CPrimitiveMacroVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.helpers.det.DetGetTaskIdFunction;
import lorlara.tresos.rte2.helpers.generators.ComRelatedGenerator;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.APIDefinedByType;
import lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.mode.IntraPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.api.mode.ModeReceiveQueueInstance;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupType;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueType;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueDataType;
import lorlara.tresos.rte2.model.datatypes.internal.TransformerHardErrorQueueDataType;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Generates the header for a single partition. Every add step reads m_partition and the inherited
 * m_genPhase, so both must be set before the steps run.
 */
public class RteInternHeaderFile extends RteCHeader {
    /**
     * Partition whose tasks, components, buffers and OS objects are written into the header. It is
     * assigned in the constructor before any add step runs.
     */
    private final Partition m_partition;

    public RteInternHeaderFile(JavaGenContext javaGenContext, GenerationPhase generationPhase, Partition partition) {
        // The file goes to the "include" directory. For a partition named "P1" the file name is
        // "Rte_InternP1.h", and the last argument is "P1" upper-cased.
        super("include", "Rte_Intern" + partition.getName() + ".h", "This file contains internal Rte declarations", javaGenContext, generationPhase, partition.getName().toUpperCase());
        // This assignment must stay before the add calls below, because each of them dereferences
        // m_partition.
        m_partition = partition;

        addInclusions();
        addMacros();
        addTypeDefinitions();
        addFunctionDeclarations();
        addExternalDeclarations();
    }

    /**
     * Fetches the accessor from the model singleton on every call and keeps no cached copy.
     */
    private EcuCDataModelAccessor getEcucAccessor() {
        return IntermediateModel.getInstance().getEcucAccessor();
    }

    private void addInclusions() {
        addIncludeDirective("Os.h");
        addIncludeDirective("TSMem.h");
        addIncludeDirective("Atomics.h");
        addIncludeDirective("Rte_Type.h");
        // Com.h, LdCom.h and Rte_Cbk.h are only considered in the FULL and RTE_ONLY phases.
        // Rte_Cbk.h is also pulled in when the partition holds an NV component, even if neither
        // Com nor LdCom is configured.
        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
            if (getEcucAccessor().isComConfigured()) {
                addIncludeDirective("Com.h");
            }
            if (getEcucAccessor().isLdComConfigured()) {
                addIncludeDirective("LdCom.h");
            }
            if (getEcucAccessor().isComConfigured() || getEcucAccessor().isLdComConfigured() || isNvBlockComponentUsed()) {
                addIncludeDirective("Rte_Cbk.h");
            }
        }
        if (EcuCDataModelAccessor.InterruptBlockingFunctionType.USER_DEFINED.equals(getEcucAccessor().rte.getInterruptBlockingFunction())) {
            addIncludeDirective("Rte_UserDefinedIntLock.h");
        }
        // Rte_Partitioning.h is included only when the model has more than one partition and
        // inter-partition communication is not set to Disabled.
        if (IntermediateModel.getInstance().getPartitions().size() > 1 &&
            !getEcucAccessor().rte.getInterPartitionCommunication().equals(RteEcuCAccessor.InterPartitionCommunication.Disabled)) {
            addIncludeDirective("Rte_Partitioning.h");
        }
        if (getEcucAccessor().rte.isDetUsageEnabled()) {
            addIncludeDirective("Det.h");
        }

        // Rte_Components_Shared.h is left out only in the RTE_CONTRACT phase; every other phase
        // includes it.
        if (!GenerationPhase.RTE_CONTRACT.equals(m_genPhase)) {
            addIncludeDirective("Rte_Components_Shared.h");
        }
    }

    /**
     * Stops at the first NvSoftwareComponentInstance found. A partition with no atomic component
     * instances returns false.
     */
    private boolean isNvBlockComponentUsed() {
        for (AtomicSoftwareComponentInstance asci : m_partition.getAtomicComponentInstances()) {
            if (asci instanceof NvSoftwareComponentInstance) {
                return true;
            }
        }
        return false;
    }

    /**
     * Macro groups are handed to addMacro in this call order, so reordering these calls changes
     * the order of the groups.
     */
    private void addMacros() {
        addTransformerErrorChecks();
        addTicksToNs();
        addScheduleTableAPIs();
        addDetAPIMacros();
        addRteEvents();
        addComDefines();
        addInterruptLocking();
        addPartitionStates();
        addClientRequestStates();
        addExecutableDebouncedAlarmStates();
        addInternalModeDeclarations();
        addModeDisablingDependencies();
        addDetErrorIdentifiers();
    }

    private void addTransformerErrorChecks() {
        // Transformer error macros are emitted unconditionally, whatever the phase or
        // configuration.
        addMacro(IRteDefines.RTE_XFRM_ERROR_SERVERITY_MASK.generateDefinition(false));
        addMacro(XfrmUtils.getXfrmIsHardErrorMacro());
        addMacro(XfrmUtils.getXfrmIsSoftErrorMacro());
        addMacro(XfrmUtils.generateXfrmUpdateStatusAndXfrmErrorMacro());
        addMacro(XfrmUtils.generateXfrmUpdateStatusMacro());
    }

    private void addTicksToNs() {
        String counterName = m_partition.getCounter().getName();
        // Emits an #ifdef on the counter's OS conversion macro. If that macro exists,
        // RTE_NS_TO_TICKS is defined to it; otherwise the partition's own fallback macro is used.
        // For a counter named "C0" the guard tests OS_NsToTicks_C0.
        addMacro(
                new CIfElseEndifMacro(
                        new CIfdefMacro("OS_NsToTicks_" + counterName),
                        new CDefineMacro("RTE_NS_TO_TICKS", new CExternalDefine("OS_NsToTicks_" + counterName)),
                        m_partition.getRteNsToTicksMacro()));
    }

    private void addScheduleTableAPIs() {
        addMacros(m_partition.getStartScheduleTableMacro());
    }

    private void addDetAPIMacros() {
        addMacro(m_partition.getDetReportError());
        addMacro(m_partition.getDetGetTaskID());
    }

    private void addRteEvents() {
        // Adds one get-and-clear-events macro per OS task of the partition, then the partition's
        // other event macros.
        m_partition.getOsTasks().forEach(task -> addMacro(task.getGetAndClearEvents()));
        m_partition.getEventMacros().forEach(macro -> addMacro(macro));
    }

    private void addComDefines() {
        addMacros(new ComRelatedGenerator(m_partition).getComIDDefines());
    }

    private void addInterruptLocking() {
        addMacros(m_partition.getIntLockMacros());
    }

    private void addPartitionStates() {
        // FULL gets both the RTE and the SchM partition state defines. RTE_ONLY gets only the RTE
        // set, BSW_SCHED_ONLY only the SchM set, and RTE_CONTRACT neither.
        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
            addMacro(IRteDefines.RTE_PARTITION_UNINITIALIZED.generateDefinition(false));
            addMacro(IRteDefines.RTE_PARTITION_ACTIVE.generateDefinition(false));
            addMacro(IRteDefines.RTE_PARTITION_STOPPED.generateDefinition(false));
            addMacro(IRteDefines.RTE_PARTITION_TERMINATED.generateDefinition(false));
            addMacro(IRteDefines.RTE_PARTITION_RESTARTING.generateDefinition(false));
            addMacro(IRteDefines.RTE_PARTITION_STARTING.generateDefinition(false));
        }
        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.BSW_SCHED_ONLY.equals(m_genPhase)) {
            addMacro(IRteDefines.SCHM_PARTITION_UNINITIALIZED.generateDefinition(false));
            addMacro(IRteDefines.SCHM_PARTITION_ACTIVE.generateDefinition(false));
            addMacro(IRteDefines.SCHM_PARTITION_STOPPED.generateDefinition(false));
            addMacro(IRteDefines.SCHM_PARTITION_STARTING.generateDefinition(false));
        }
    }

    private void addClientRequestStates() {
        // Client request state defines are needed by either client request data or server
        // invocation queues. They are emitted once if at least one of the two exists.
        if (m_partition.getClientRequestDataInstances().size() > 0 || m_partition.getServerInvocationQueues().size() > 0) {
            addMacro(IRteDefines.RTE_CLIENT_REQUEST_READY.generateDefinition(false));
            addMacro(IRteDefines.RTE_CLIENT_REQUEST_PENDING.generateDefinition(false));
            addMacro(IRteDefines.RTE_CLIENT_REQUEST_FINISHED.generateDefinition(false));
        }
    }

    private void addExecutableDebouncedAlarmStates() {
        // The debounce alarm state defines are only emitted when the partition reports that
        // debounced activation is needed.
        if (m_partition.isDebouncedActivationNeeded()) {
            addMacro(IRteDefines.RTE_DEBOUNCE_ALARM_INIT.generateDefinition(false));
            addMacro(IRteDefines.RTE_DEBOUNCE_ALARM_ACTIVE.generateDefinition(false));
            addMacro(IRteDefines.RTE_DEBOUNCE_ALARM_READY.generateDefinition(false));
        }
    }

    private void addInternalModeDeclarations() {
        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
            // For each mode declaration set, the mode transition define is added first, then each
            // mode declaration define. RTE sets follow the RTE phases and BSW sets follow the BSW
            // phases.
            for (ModeDeclarationDefineSet modeDeclSet : m_partition.getRteInternalModeDeclarationDefineSets().values()) {
                addMacro(modeDeclSet.getModeTransitionDefine().generateDefinition(false));
                for (CDefine modeDefine : modeDeclSet.getModeDeclarationDefines().values()) {
                    addMacro(modeDefine.generateDefinition(false));
                }
            }
        }
        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.BSW_SCHED_ONLY.equals(m_genPhase)) {
            for (ModeDeclarationDefineSet modeDeclSet : m_partition.getBswInternalModeDeclarationDefineSets().values()) {
                addMacro(modeDeclSet.getModeTransitionDefine().generateDefinition(false));
                for (CDefine modeDefine : modeDeclSet.getModeDeclarationDefines().values()) {
                    addMacro(modeDefine.generateDefinition(false));
                }
            }
        }
    }

    private void addModeDisablingDependencies() {

        // The is-set macros come from a separate list than the enable/disable pairs, so a
        // dependency can appear in one list without the other.
        for (IntraPartitionModeDisablingDependency mdd : m_partition.getIsSetIntraPartitionModeDisablingDependencys()) {
            addMacro(mdd.getIsModeDisablingDepSetMacro());
        }
        for (IntraPartitionModeDisablingDependency mdd : m_partition.getIntraPartitionModeDisablingDependencys()) {
            addMacro(mdd.getEnableModeDisablingDepMacro());
            addMacro(mdd.getDisableModeDisablingDepMacro());
        }
    }

    private void addDetErrorIdentifiers() {
        // Stays null unless Det usage is enabled. It is only read inside that branch.
        Set<ExclusiveArea> detIllNestedEAs = null;
        if (getEcucAccessor().rte.isDetUsageEnabled()) {
            addMacro(IRteDefines.RTE_E_DET_ILLEGAL_INVOCATION.generateDefinition(false));
            addMacro(IRteDefines.RTE_E_DET_WAIT_IN_EXCLUSIVE_AREA.generateDefinition(false));
            addMacro(IRteDefines.RTE_E_DET_ILLEGAL_NESTED_EXCLUSIVE_AREA.generateDefinition(false));
            addMacro(IRteDefines.RTE_E_DET_SEG_FAULT.generateDefinition(false));
            addMacro(IRteDefines.RTE_E_DET_UNINIT.generateDefinition(false));
            addMacro(IRteDefines.RTE_DET_EVENT_SERVICEID_OFFSET.generateDefinition(false));
            // Task indices start at 0 in getOsTasks order, and the unknown-task index is the task
            // count. With three tasks this gives 0, 1 and 2, and the unknown index is 3.
            int illegalInvocationTableIdx = 0;
            for (OsTask ot : m_partition.getOsTasks()) {
                addMacro(new CDefine(DetHelpers.getTaskIndexIdentifier(ot).toString(), CPrimitiveValue.unsignedValue(illegalInvocationTableIdx)).generateDefinition(false));
                illegalInvocationTableIdx++;
            }
            addMacro(new CDefine(DetHelpers.TASK_IDX_ID_UNKNOWN.toString(), CPrimitiveValue.unsignedValue(illegalInvocationTableIdx)).generateDefinition(false));
            // API function IDs start at 1 and keep counting across all component instances of the
            // partition instead of restarting per instance. Two instances with two APIs each get 1
            // to 4.
            int apiFuncId = 1;
            for (AtomicSoftwareComponentInstance asci: m_partition.getAtomicComponentInstances()) {
                for (AbstractRteAPIFunction apiFunc : asci.getRteAPIFunctions().values()) {
                    addMacro(new CDefine(DetHelpers.getApiFunctionIdentifier(apiFunc).toString(), CPrimitiveValue.unsignedValue(apiFuncId)).generateDefinition(false));
                    apiFuncId++;
                }
            }
            // Runnable IDs also start at 1 and run across the whole partition. Each instance
            // contributes its own runnables plus the direct-call executables of inter-partition
            // server operations it requires; the LinkedHashSet keeps first-seen order, and an
            // executable reached more than once in the partition gets only one ID.
            int runnableId = 1;
            Set<RunnableInstance> definedRunnableInstances = new LinkedHashSet<>();
            for (AtomicSoftwareComponentInstance asci: m_partition.getAtomicComponentInstances()) {

                // The per-instance set collapses an executable that appears both as an own
                // runnable and as a direct-call target, or as the target of several operations.
                Set<RunnableInstance> resolvedRunnableInstances = new LinkedHashSet<>();
                for (RunnableInstance ri : asci.getRunnables()) {
                    resolvedRunnableInstances.add(ri);
                }

                for (SwcRPortInstance swcPortInstance : asci.getRequirePortInstances()) {
                    for (ROperationInstance roi : swcPortInstance.getOperationInstances()) {
                        // Only operations with a direct call type other than NONE and a connected
                        // inter-partition operation contribute their direct-call executable.
                        if (!DirectCallType.NONE.equals(roi.getDirectCall()) && roi.getConnectedInterPartitionOperationInstance() != null) {
                            resolvedRunnableInstances.add(roi.getConnectedInterPartitionOperationInstance().getDirectCallExecutableInstance());
                        }
                    }
                }

                for (RunnableInstance resolvedRi: resolvedRunnableInstances) {
                    // add returns false for an executable that already has an ID, so no define is
                    // emitted and runnableId does not advance, keeping the IDs gap-free. Example:
                    // A has r1 and r2, B has r3 and requires an operation executed by r2. The
                    // result is r1=1, r2=2, r3=3.
                    if (definedRunnableInstances.add(resolvedRi)) {
                        addMacro(new CDefine(DetHelpers.getRunnableIdentifier(resolvedRi).toString(), CPrimitiveValue.unsignedValue(runnableId)).generateDefinition(false));
                        runnableId++;
                    }
                }
            }
            // The exclusive area macros are skipped when the set is empty. Otherwise
            // RTE_DET_EA_MAXSIZE is the set size and the IDs run from 0. Two areas give MAXSIZE 2
            // with IDs 0 and 1, in the set's iteration order.
            detIllNestedEAs = DetHelpers.getIllegalNestedRelevantEAs(m_partition);
            if (detIllNestedEAs.size() > 0) {
                addMacro(new CDefine("RTE_DET_EA_MAXSIZE", CPrimitiveValue.unsignedValue(detIllNestedEAs.size())).generateDefinition(false));
                int eaId = 0;
                for (ExclusiveArea ea : detIllNestedEAs) {
                    addMacro(new CDefine(DetHelpers.getExclusiveAreaIdentifier(ea).toString(), CPrimitiveValue.unsignedValue(eaId)).generateDefinition(false));
                    eaId++;
                }
            }
        }
    }

    private void addTypeDefinitions() {
        // Client request and server invocation queue types are added in every phase.
        for (ClientRequestDataType crdt : m_partition.getClientRequestDataTypes()) { addType(crdt); }
        for (ServerInvocationQueueDataType siqdt : m_partition.getServerInvocationQueueTypes()) { addType(siqdt); }
        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
            // Transformer hard error queue types are added only in the FULL and RTE_ONLY phases.
            for (TransformerHardErrorQueueDataType qdt : m_partition.getTransformerHardErrorQueueTypes()) { addType(qdt); }
        }
        for (ReceiveQueueType rqType : m_partition.getReceiveQueueTypes()) { addType(rqType); }
        // Mode receive queues contribute their data type, so each queue instance adds one type.
        for (ModeReceiveQueueInstance mrq : m_partition.getModeReceiveQueues()) { addType(mrq.getDataType()); }
        // Prm data group types come from the whole model, not the partition. They are added only
        // in the FULL or RTE_ONLY phase and when the model has at most one partition.
        if ((GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) &&
                IntermediateModel.getInstance().getPartitions().size() <= 1) {
            for (PrmDataGroupType prmDataGroupType : IntermediateModel.getInstance().getPrmDataGroupTypes().values()) {
                addType(prmDataGroupType);
            }
        }
        for (ClientDataStructureType cdsType: m_partition.getClientDataStructureTypes()) {
            addType(cdsType);
        }


    }

    private void addFunctionDeclarations() {
        // Det prototypes are added first, then internal API prototypes, then OS object
        // declarations.
        addDetAPIDeclarations();
        addInternalAPIs();
        addOsObjectDeclarations();
    }

    private void addDetAPIDeclarations() {
        if (getEcucAccessor().rte.isDetUsageEnabled()) {
            // The IP channel is looked up by the fixed key "Rte_Det_ReportError" and cast to
            // DetErrorIpChannel. The report-error prototype is only declared when that lookup
            // returns an entry.
            DetErrorIpChannel detIpChannel = (DetErrorIpChannel)IntermediateModel.getInstance().getIpChannels().get("Rte_Det_ReportError");
            if (detIpChannel != null) {
                addFunctionDeclaration(RteAPI.RteDetReportError(m_partition));
            }
            if (DetHelpers.isIllegalInvocationCheckRequired(m_partition)) {
                addFunctionDeclaration(RteAPI.RteDetCheckIllegalInvocation(m_partition));
            }
            if (DetHelpers.hasInterruptLockingExclusiveAreas(m_partition)) {
                // The get-task-ID prototype goes into the extern function declaration section
                // rather than through addFunctionDeclaration.
                getExternFunctionDeclarationSection().addFunctionDeclaration(new DetGetTaskIdFunction(m_partition).getFunctionPrototype());
            }

        }
    }

    private void addInternalAPIs() {
        // Holds the prototype names already declared, so an internal API shared by several
        // component instances is declared only once.
        Set<String> doubleDeclarationPrevent = new LinkedHashSet<>();
        for (AtomicSoftwareComponentInstance aci : m_partition.getAtomicComponentInstances()) {
            for (AbstractRteAPIFunction aaf : aci.getRteAPIFunctions().values()) {
                if (aaf instanceof AbstractExplicitAPIFunction) {
                    AbstractExplicitAPIFunction aeapif = (AbstractExplicitAPIFunction) aaf;
                    // Because of short-circuit evaluation, a name is recorded in the set only
                    // after the function is confirmed to be internal and RTE-defined.
                    // Non-qualifying functions therefore never block a later one with the same
                    // name.
                    if (aeapif.isInternal() &&
                            APIDefinedByType.RTE.equals(aeapif.getDefinedBy()) &&
                            doubleDeclarationPrevent.add(aeapif.getInternalFunctionPrototype().getName())) {
                        addFunctionDeclaration(aeapif.getInternalFunctionPrototype());
                    }
                }
            }
        }
    }

    private void addOsObjectDeclarations() {
        for (OsTask ot : m_partition.getOsTasks()) {
            // Tasks are declared only when isGenerated is true. Resources and alarms come from the
            // partition, but events are taken from the whole model without filtering by partition.
            if (ot.isGenerated()) {
                addFunctionDeclaration(OsAPI.DeclareTask(ot));
            }
        }
        for (OsResource or : m_partition.getOsResources().values()) {
            addFunctionDeclaration(OsAPI.DeclareResource(or));
        }
        for (OsEvent oe : IntermediateModel.getInstance().getOsEvents()) {
            addFunctionDeclaration(OsAPI.DeclareEvent(oe));
        }
        for (OsAlarm oa : m_partition.getOsAlarms().values()) {
            addFunctionDeclaration(OsAPI.DeclareAlarm(oa));
        }
    }

    private void addExternalDeclarations() {
        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
            // The RTE state variable is declared only when both Det usage and the Det uninit check
            // are enabled.
            if (getEcucAccessor().rte.isDetUsageEnabled()) {
                if (getEcucAccessor().rte.isDetUninitCheckEnabled()){
                    addGlobalVariableDeclaration(m_partition.getRteStateVariable());
                }
                Set<ExclusiveArea> detIllNestedEAs = DetHelpers.getIllegalNestedRelevantEAs(m_partition);
                // The task exclusive-area array needs more than one relevant area, whereas the EA
                // defines need only one. With exactly one relevant area, the defines are emitted
                // but the array is not declared.
                if (detIllNestedEAs != null && detIllNestedEAs.size() > 1) {
                    addGlobalVariableDeclaration(DetHelpers.getTaskEasArrayVar(m_partition));
                }
            }
            // Only buffers whose declared file is this class are declared here, ordered by the
            // inherited memory section comparator.
            List<CVariable> buffers =
                    m_partition.getBuffers().stream()
                            .filter(buffer -> RteInternHeaderFile.class.equals(buffer.getDeclaredFile()))
                            .map(buffer -> buffer.getVariable())
                            .sorted(m_memorySectionComparator)
                            .collect(Collectors.toList());
            for (CVariable buffer : buffers) {
                addGlobalVariableDeclaration(buffer);
            }
            // Calibration parameter variables are declared here only when function elision is
            // enabled and the model has at most one partition.
            if (getEcucAccessor().rte.isFunctionElision() &&
                    IntermediateModel.getInstance().getPartitions().size() <= 1) {
                List<CVariable> calibrationBuffers =IntermediateModel.getInstance().getParameterVariables().stream()
                        .sorted(m_memorySectionComparator)
                        .collect(Collectors.toList());
                for (CVariable cVariable : calibrationBuffers) {
                    addGlobalVariableDeclaration(cVariable);
                }
            }
            // inter partition communication
            if (!m_partition.isEbFastLockUsed() || IntermediateModel.getInstance().getPartitions().size() == 1) {
                if (!RteEcuCAccessor.InterPartitionCommunication.Disabled.equals(getEcucAccessor().rte.getInterPartitionCommunication())) {
                    addGlobalVariableDeclaration(m_partition.getRteIntLockNestingCounter());
                    addGlobalVariableDeclaration(m_partition.getRteIntStatusVariable());
                }
            }
        }
        // The flag becomes true if any task uses mapping scenario B2 or BSW. The loop does not
        // break, but later tasks cannot reset the flag.
        boolean mappingScenarioB2OrBsw = false;
        for (OsTask osTask : m_partition.getOsTasks()) {
            if (!TaskMappingScenarioType.B2.equals(osTask.getMappingScenario()) && !TaskMappingScenarioType.BSW.equals(osTask.getMappingScenario())) {
                continue;
            }
            mappingScenarioB2OrBsw = true;
        }
        if (mappingScenarioB2OrBsw) {
            PrimitiveImplementationDataType eventMaskType = ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType);
            // These are the macro parameter names. They are passed to the macro below in the order
            // e, ep, tid.
            CPrimitiveMacroVariable e = new CPrimitiveMacroVariable("e");
            CPointerMacroVariable ep = new CPointerMacroVariable("ep");
            CPrimitiveMacroVariable tid = new CPrimitiveMacroVariable("tid");
            CPrimitiveVariable epDeref = (CPrimitiveVariable)ep.followRef();
            ICPrimitive setEventCall = OsAPI.SetEvent(tid, epDeref.bitAnd(e.castTo(eventMaskType).bitNot().castTo(eventMaskType)));
            ICVoid firstExpression = RteAPI.RteTaskWaitEvent().call(tid,e);
            ICPrimitive secondExpression = OsAPI.OSWaitGetClearEvent().call(e, ep);
            ICVoid thirdExpression = RteAPI.RteTaskWaitEventRet().call(tid,e);
            // If *ep holds events beyond those in e, the extra bits are set again on the task, *ep
            // is masked to e, and E_OK results; otherwise the result is plain E_OK. Example: e =
            // 0x3 and *ep = 0x5 gives SetEvent(tid, 0x4), then *ep = 0x1, then E_OK.
            ICPrimitive fourthExpression = epDeref.bitAnd(e.castTo(eventMaskType).bitNot().castTo(eventMaskType)).isNotEqualTo(CPrimitiveValue.unsignedValue(0L)).ternaryConditional(setEventCall.comma(epDeref.assignByBitAnd(e)).comma(IStdErrorCodes.E_OK),  IStdErrorCodes.E_OK);

            // These five calls form one #ifdef/#else/#endif block in the extern section and must
            // stay in this order. With OS_HAS_WAITGETCLEAREVENT, the partition-named macro chains
            // the wait notification, the OS wait-get-clear, the return notification and the check
            // above. Without it, the partition's wait-get-clear function prototype is declared.
            getExternFunctionDeclarationSection().addMacro(new CIfdefMacro("OS_HAS_WAITGETCLEAREVENT"));
            getExternFunctionDeclarationSection().addMacro(new CFunctionLikeMacro("Rte_WaitGetClearEvent" + m_partition.getName(),
                    firstExpression.comma(secondExpression).comma(thirdExpression).comma(fourthExpression)
                            ,ImplementationDataTypes.getInstance().getStatusType(), e, ep, tid));
            getExternFunctionDeclarationSection().addMacro(new CElseMacro());
            getExternFunctionDeclarationSection().addFunctionDeclaration(m_partition.getWaitGetClearEventFunction().getFunctionPrototype());
            getExternFunctionDeclarationSection().addMacro(new CEndifMacro());
        }
    }
}
