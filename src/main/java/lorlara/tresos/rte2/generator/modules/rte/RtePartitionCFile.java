/*
 * Builds the generated C source unit for one partition by filling the sections it inherits from
 * RteCUnit: include directives, macros, internal declarations of functions, variables and
 * constants, and then function definitions. The constructor runs every step in a fixed order. Most
 * helpers read collections from m_partition or from the IntermediateModel singleton and pass each
 * item to an inherited add method, usually tagged with a SECTION. Many steps depend on m_genPhase:
 * FULL emits both Rte and BSW-scheduler content, RTE_ONLY emits only the Rte subset, and
 * BSW_SCHED_ONLY emits only the scheduler subset.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CBooleanExpression;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CErrorMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfMacro;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCUnit;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.DeclarationContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.cdata.CDataAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.CallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractPartitionLifecycleAPI;
import lorlara.tresos.rte2.model.api.lifecycle.RteCommonInitAPI;
import lorlara.tresos.rte2.model.api.lifecycle.SchMGetVersionInfo;
import lorlara.tresos.rte2.model.api.mode.InterPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.ModeReceiveQueueInstance;
import lorlara.tresos.rte2.model.api.nvm.NvRomBlock;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransformerHardErrorQueueInstance;
import lorlara.tresos.rte2.model.os.OsInterrupt;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskChain;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * One instance is built per partition. The output path and unit name come from the partition name:
 * for a partition named Core0 the path is src/RteCore0.c and the upper-cased name passed to the
 * superclass is CORE0.
 */
public class RtePartitionCFile extends RteCUnit {

    /**
     * Partition whose content this unit generates. It is assigned once, in the constructor, before
     * any add step runs, and every add step reads it.
     */
    private final Partition m_partition;

    /**
     * The super call dereferences partition, so a null partition fails there before any content is
     * built. m_partition must be assigned before the add steps because they all read it.
     * Declarations are added before definitions, and external definitions before internal ones.
     */
    public RtePartitionCFile(final JavaGenContext javaGenContext, final Partition partition, final GenerationPhase genPhase) {
        super("src/Rte" + partition.getName() + ".c", "This file contains the generated Rte source code", javaGenContext,
                genPhase, partition.getName().toUpperCase());
        m_partition = partition;

        addInclusions();
        addMacros();

        addInternalFunctionDeclarations();
        addInternalVariableDeclarations();
        addInternalConstantDeclarations();

        // Definitions: first external, then internal
        addExternalFunctionDefinitions();
        addInternalFunctionDefinitions();
        // Mode-disabling-dependency functions are added last. Each one is added as a declaration
        // and a definition in a single call.
        addMDDDeclarationsAndDefinitions();
    }

    /**
     * Adds include directives in this order: partition headers, component and NvM headers (RTE
     * phases), scheduler headers (BSW phases), the hook header, transformer module headers and,
     * when needed, the EcuC header.
     */
    private void addInclusions() {
        // File inclusions
        getInclusionSection().addIfndefDefineEndifDirective("RTE_CORE");

        addIncludeDirective("Rte_Intern" + m_partition.getName() + ".h");
        addIncludeDirective("Rte_Main" + m_partition.getName() + ".h");
        // Rte_Main.h is included only when the model has more than one partition. A
        // single-partition model gets only the partition-specific main header.
        if (IntermediateModel.getInstance().getPartitions().size() > 1) {
            addIncludeDirective("Rte_Main.h");
        }

        // Starts from the partition's own flag. The scan below can only raise it to true, never
        // clear it.
        boolean isNvmHeaderNeeded = m_partition.isNvMIncludeNeeded();

        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
            for (final AtomicSoftwareComponentInstance asci : m_partition.getAtomicComponentInstances()) {
                // NV component instances are skipped entirely. They get no component header, and
                // their APIs are not scanned for an NvM need.
                if (asci instanceof NvSoftwareComponentInstance) {
                    continue;
                }
                final String asciName = asci.getComponentTypeName();

                // component header
                addIncludeDirective("Rte_" + asciName + ".h");

                // The scan is skipped once the flag is true. The break stops at the first
                // synchronous call API that needs NvM.h, so the header is added at most once
                // however many APIs need it.
                if (isNvmHeaderNeeded == false) {
                    // Check if any synchronous call API of this component
                    // needs the NvM header.
                    for (final AbstractRteAPIFunction api : asci.getRteAPIFunctions().values()) {
                        if (api instanceof CallSynchronousAPIFunction
                                && ((CallSynchronousAPIFunction) api).needsNvmHeader()) {

                            isNvmHeaderNeeded = true;
                            break;
                        }
                    }
                }
            }

            if (isNvmHeaderNeeded) {
                addIncludeDirective("NvM.h");
            }
            // Unlike NvM.h, Rte_NvMData.h is included in both RTE phases without any condition.
            addIncludeDirective("Rte_NvMData.h");
        }

        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.BSW_SCHED_ONLY.equals(m_genPhase)) {
            for (final BswModuleInstance bswmi : m_partition.getBswModuleInstances()) {
                for (final BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
                    // A scheduler name prefix with neither SchM API functions nor executable
                    // entities gets no include, because nothing in this file would reference it.
                    if (bsnp.getSchMAPIFunctions().isEmpty() && bsnp.getExecutableEntities().isEmpty()) {
                        continue; // would not be used
                    }
                    addIncludeDirective(bsnp.getIncludeDirective());
                }
            }
        }

        addIncludeDirective("Rte_Hook.h");

        // transformer module headers
        final EcuCDataModelAccessor ecuCAccessor = IntermediateModel.getInstance().getEcucAccessor();
        // One header per transformer module name: a module named Foo yields Foo.h. This is not
        // gated on the generation phase.
        for (final String moduleName : ecuCAccessor.xfrm.getModules()) {
            addIncludeDirective(moduleName + ".h");
        }

        if (isEcuCRequired()) {
            addIncludeDirective("EcuC.h");
        }
    }

    /**
     * True when any signal's container requires metadata or when the partition has at least one
     * LdCom TP callback control-info variable. addMacros uses the same test, so the EcuC include
     * and the EcuC version check always appear together.
     */
    private boolean isEcuCRequired() {
        return m_partition.getSignals().stream().anyMatch(sig -> sig.getSignalContainer().isMetaDataRequired())
            || m_partition.getLdComTpCbkControlInfoVariables().size() > 0;
    }

    /**
     * Adds prototypes for retransformer functions, task-chain next-task functions and the common
     * init function. Their definitions are added later by addRetransformerCallbackDefinitions,
     * addTaskChainFunctionDefinitions and addInternalFunctionDefinitions.
     */
    private void addInternalFunctionDeclarations() {

        // declare retransformer functions
        for (final InvSRXfrmChainFunc func : m_partition.getRetransformerFunctions()) {
            addFunctionDeclaration(func.getFunctionPrototype());
        }

        if (!m_partition.getTaskChains().isEmpty()) {
            for (final TaskChain taskChain : m_partition.getTaskChains()) {
                // Both here and in addTaskChainFunctionDefinitions, the function is obtained with
                // a fresh DeclarationContext for this partition plus the partition itself, so the
                // prototype and the definition come from the same kind of call.
                addFunctionDeclaration(
                        taskChain.getChainNextTaskFunction(new DeclarationContext(m_partition), m_partition).getFunctionPrototype());
            }
        }

        final RteCommonInitAPI api = m_partition.getRteCommonInitAPI();
        // The common init prototype is added only when the API is not empty. The same check guards
        // its definition, which keeps the declaration and definition paired.
        if (!api.isEmpty()) {
            addFunctionDeclaration(api.getFunctionPrototype());
        }

        // Dirty-flag runnable functions are emitted during the declaration step, with both
        // definition and prototype added there.
        addDirtyFlagDefinitions();
    }

    /**
     * Handles three lists of inter-partition mode-disabling dependencies: is-set, disable and
     * enable. The is-set function is obtained from the partition directly. The disable and enable
     * blocks are obtained from a DeclarationContext for it.
     */
    private void addMDDDeclarationsAndDefinitions() {
        for (final InterPartitionModeDisablingDependency mdd : m_partition.getIsSetInterPartitionModeDisablingDependencys()) {
            addFunctionDeclarationAndDefinition(mdd.getIsModeDisablingDepSetFunction(m_partition));
        }

        for (final InterPartitionModeDisablingDependency mdd : m_partition.getDisableInterPartitionModeDisablingDependencys()) {
            addFunctionDeclarationAndDefinition(
                    mdd.getDisableModeDisablingDepFunctionBlock(new DeclarationContext(m_partition)));
        }

        for (final InterPartitionModeDisablingDependency mdd : m_partition.getEnableInterPartitionModeDisablingDependencys()) {
            addFunctionDeclarationAndDefinition(
                    mdd.getEnableModeDisablingDepFunctionBlock(new DeclarationContext(m_partition)));
        }
    }

    /**
     * Adds each partition variable under a SECTION tag. Groups gated on FULL or RTE_ONLY are left
     * out of BSW_SCHED_ONLY output. The remaining groups are emitted in every phase.
     */
    private void addInternalVariableDeclarations() {

        // -> det related variables
        if (IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled()) {
            // The illegal-invocation table is added only when Det usage is enabled and either the
            // helper reports that the check is required or any event whose destination is this
            // partition has a mapping to a runnable instance. The partition comparison uses
            // reference identity.
            if (DetHelpers.isIllegalInvocationCheckRequired(m_partition) ||
                    (IntermediateModel.getInstance().getAllEvents().stream()
                            .filter(event -> event.getDestPartition() == m_partition).anyMatch(ei -> ei.getMappings().stream()
                                    .anyMatch(em -> em.getExecutableInstance() instanceof RunnableInstance)))) {
                final CArray detIllegalInvocationTable = DetHelpers.getIllegalInvocationTable(m_partition);
                addGlobalVariable(detIllegalInvocationTable, SECTION.DET);
            }

            // The task exclusive-area array is emitted only when at least one exclusive area is
            // relevant for illegal-nesting checks.
            Set<ExclusiveArea> detIllNestedEAs = DetHelpers.getIllegalNestedRelevantEAs(m_partition);
            if (detIllNestedEAs.size() > 0) {
                addGlobalVariable(DetHelpers.getTaskEasArrayVar(m_partition), SECTION.DET);
            }

            if (DetHelpers.hasInterruptLockingExclusiveAreas(m_partition)) {
                addGlobalVariable(DetHelpers.getIntLockTaskVar(m_partition), SECTION.DET);
            }

        } else {
            Object noDetVariables = null;
        }

        // -> bsw/generic variables
        addGlobalVariable(m_partition.getRteIntStatusVariable(), SECTION.GENERIC);
        addGlobalVariable(m_partition.getRteIntLockNestingCounter(), SECTION.GENERIC);

        // -> execution counters
        for (final CPrimitiveVariable executionCounter : m_partition.getTaskExecutionCounters()) {
            addGlobalVariable(executionCounter, SECTION.EXECOUNTER);
        }

        // -> task chain counters
        if (!m_partition.getTaskChains().isEmpty()) {
            for (final TaskChain taskChain : m_partition.getTaskChains()) {
                // When a chain appears in several partitions' lists, only the partition for which
                // isHomePartition holds defines its counter. Next-task functions, by contrast, are
                // declared for every chain in the list.
                if (taskChain.isHomePartition(m_partition)) {
                    addGlobalVariable(taskChain.getTaskChainCounterVariable(), SECTION.TASKCHAIN);
                }
            }
        }

        // -> flag section
        addFlags();

        // -> data handle variable section
        addDataHandleVariables();

        // ->Provide ports dirty flags
        addProvidePortDirtyFlags();

        // -> buffer section
        addBufferVariables();

        // -> receive queues
        addReceiveQueueDefinitions();

        // Inter-ECU request, transformer, alive-timeout, LdCom TP and inter-runnable handle
        // variables exist only in the RTE phases.
        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
            addInterEcuRequestDefinitions();

            // -> transformer variables
            addTransformerVariableDefinitions();

            // -> Alive Timeout counter variables
            m_partition.getAliveTimeoutCounterVariables()
                    .forEach(var -> addGlobalVariable(var, SECTION.ALIVETIMEOUT));

            // -> LdCom TP callback control info variables
            addLdComTpCbkControlInfoVariableDefinitions();

            // -> Inter runnable variable handles section
            addInterRunnableVariableHandleDefinitions();
        }

        // -> client request buffers
        addClientRequestBufferDefinitions();

        // -> invocation queues
        addInvocationQueueDefinitions();

        // -> mode receive queues
        addModeReceiveQueuesDefinitions();

        // -> mode transition synchronization flags
        addModeSwitchSynchFlag();

        // -> mode user counters
        addModeUserCounters();

        // Calibration buffers are additionally limited to single-partition models inside the
        // called method.
        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
            // -> calibration buffers, only used in one-partition system
            addCalibrationBufferDefinitions();
        }

        // -> debounced activation flags and activation reason flags
        addDebouncedActVariables();
    }

    /**
     * The Rte state flag is emitted in RTE phases. The SchM state flag is emitted in BSW phases
     * and only for a BSW partition, so in FULL a BSW partition gets both flags.
     */
    private void addFlags() {
        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
            addGlobalVariable(m_partition.getRteStateVariable(), SECTION.FLAG);
        }

        if ((GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.BSW_SCHED_ONLY.equals(m_genPhase))
                && m_partition.isBswPartition()) {
            addGlobalVariable(m_partition.getSchMStateVariable(), SECTION.FLAG);
        }
    }

    private void addDataHandleVariables() {
        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
            for (final DataHandleVariable dhv : m_partition.getDataHandleVariables()) {
                addGlobalVariable(dhv, SECTION.DHV);
            }
        }
    }

    private void addProvidePortDirtyFlags() {
        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
            // The partition's dummy dirty flags are emitted as the provide-port dirty flags.
            for (final CPrimitiveVariable providePortDirtyFlag : m_partition.getDummyDirtyFlags()) {
                this.addGlobalVariable(providePortDirtyFlag, SECTION.DIRTYFLAG);
            }
        }
    }

    /**
     * Only buffers whose getDefinedFile is this class are defined here. Buffers assigned to other
     * files are skipped. Init variables are then added to the same BUFFER section without any
     * filter.
     */
    private void addBufferVariables() {
        List<CVariable> buffers = new ArrayList<>(m_partition.getBuffers().stream()
                .filter(buffer -> RtePartitionCFile.class.equals(buffer.getDefinedFile()))
                .map(buffer -> buffer.getVariable())
                .collect(Collectors.toList()));
        for (final CVariable bv : buffers) {
            addGlobalVariable(bv, SECTION.BUFFER);
        }

        buffers = new ArrayList<CVariable>(m_partition.getInitVariables());
        for (final CVariable initVar : buffers) {
            addGlobalVariable(initVar, SECTION.BUFFER);
        }
    }

    /**
     * For each runnable and each BSW executable entity, the debounced-activation variables are
     * added first and then its activation reason variable. The activation reason variable is added
     * even when there are no debounced variables. This step is not phase gated.
     */
    private void addDebouncedActVariables() {
        for (final AtomicSoftwareComponentInstance asci : m_partition.getAtomicComponentInstances()) {
            final Set<RunnableInstance> runnables = asci.getRunnables();
            for (final RunnableInstance ri : runnables) {
                for (final CVariable debounceVariable : ri.getDebouncedActVariables()) {
                    addGlobalVariable(debounceVariable, SECTION.DAV);
                }
                addGlobalVariable(ri.getActivationReasonVariable(), SECTION.DAV);
            }
        }

        for (final BswModuleInstance bswi : m_partition.getBswModuleInstances()) {
            for (final BswSchedulerNamePrefix bsnp : bswi.getBsnps()) {
                for (final AbstractBswModuleEntity executable : bsnp.getExecutableEntities()) {
                    for (final CVariable debounceVariable : executable.getDebouncedActVariables()) {
                        addGlobalVariable(debounceVariable, SECTION.DAV);
                    }
                    addGlobalVariable(executable.getActivationReasonVariable(), SECTION.DAV);
                }
            }
        }
    }

    private void addInterEcuRequestDefinitions() {
        // Active CDS pointers and operation request sequence counters go to separate sections,
        // CDSPTR and ORSC.
        for (final CVariable cdsPtr : m_partition.getActiveCDSPointers()) {
            addGlobalVariable(cdsPtr, SECTION.CDSPTR);
        }
        for (final CVariable counter : m_partition.getOperationRequestSequenceCounters()) {
            addGlobalVariable(counter, SECTION.ORSC);
        }
    }

    private void addTransformerVariableDefinitions() {
        for (final CVariable tv : m_partition.getTransformerVariables()) {
            addGlobalVariable(tv, SECTION.TRANSFORMERVAR);
        }
    }

    private void addLdComTpCbkControlInfoVariableDefinitions() {
        for (final CVariable var : m_partition.getLdComTpCbkControlInfoVariables()) {
            this.addGlobalVariable(var, SECTION.LDCOMTPCBK);
        }
    }

    private void addInterRunnableVariableHandleDefinitions() {
        for (final CVariable irhv : m_partition.getIrvHandleVariables()) {
            addGlobalVariable(irhv, SECTION.IRVHANDLE);
        }
    }

    private void addReceiveQueueDefinitions() {
        for (final ReceiveQueueInstance rq : m_partition.getReceiveQueueInstances()) {
            addGlobalVariable(rq, SECTION.RECEIVEQUEUEDEFINITIONS);
        }
    }

    private void addClientRequestBufferDefinitions() {
        // Only the map's values are emitted. Its keys serve just for lookup.
        for (final ClientRequestDataInstance crdi : m_partition.getClientRequestDataInstances().values()) {
            addGlobalVariable(crdi, SECTION.CRDI);
        }
    }

    private void addInvocationQueueDefinitions() {
        for (final ServerInvocationQueueInstance siqi : m_partition.getServerInvocationQueues()) {
            addGlobalVariable(siqi, SECTION.SIQI);
        }
        // Transformer hard-error queues are emitted next to the server invocation queues but under
        // their own THEQI section.
        for (final TransformerHardErrorQueueInstance qi : m_partition.getTransformerHardErrorQueues()) {
            addGlobalVariable(qi, SECTION.THEQI);
        }
    }

    /**
     * Mode receive queues that have an inter-partition channel are not defined here.
     */
    private void addModeReceiveQueuesDefinitions() {
        for (final ModeReceiveQueueInstance mrq : m_partition.getModeReceiveQueues()) {
            if (mrq.getModeReceiveQueueIPChannel() == null) { // only queues without inter-partition channel
                addGlobalVariable(mrq, SECTION.MODEQUEUE);
            }
        }
    }

    private void addModeSwitchSynchFlag() {
        // One MODESYNCFLAG variable is added per synchronization flag held by the partition.
        m_partition.getModeSwitchSynchFlags().forEach(f -> this.addGlobalVariable(f, SECTION.MODESYNCFLAG));
    }

    private void addModeUserCounters() {
        for (CPrimitiveVariable modeCounterVariable : m_partition.getModeCounterVariables()) {
            this.addGlobalVariable(modeCounterVariable, SECTION.MODECOUNTERS);
        }
    }

    /**
     * Only runnables of NV component instances are considered. A null dirty-flag function means
     * the runnable has none, and nothing is added for it.
     */
    private void addDirtyFlagDefinitions() {
        for (final AtomicSoftwareComponentInstance aasci : m_partition.getAtomicComponentInstances()) {
            if (aasci instanceof NvSoftwareComponentInstance) {
                final NvSoftwareComponentInstance nvSwci = (NvSoftwareComponentInstance) aasci;
                for (final RunnableInstance runnableInstance : nvSwci.getRunnables()) {
                    final CFunctionBlock dirtyFlagRunnableFunction = runnableInstance.getDirtyFlagRunnableFunction();
                    if (dirtyFlagRunnableFunction != null) {
                        addFunctionDefinition(dirtyFlagRunnableFunction);
                        addFunctionDeclaration(dirtyFlagRunnableFunction.getFunctionPrototype());
                    }
                }
            }
        }
    }

    private void addCalibrationBufferDefinitions() {
        // Calibration buffers are only defined in a single-partition system
        if (IntermediateModel.getInstance().getPartitions().size() <= 1) {
            // Add parameter buffers
            for (final ParameterBuffer paramBuffer : IntermediateModel.getInstance().getParameterBuffers()) {
                // Parameter buffers, the reference table and the parameter base are written
                // straight into the internal variable definition section rather than through a
                // SECTION-tagged addGlobalVariable.
                getInternalVariableDefinitionSection().addGlobalVariable(paramBuffer.getVariable());
            }

            // Generate calibration base pointer and calibration reference table
            if (IntermediateModel.getInstance().getPrmDataGroupInstances().size() > 0) {

                // The calibration support type is read only when at least one parameter data group
                // instance exists.
                final EcuCDataModelAccessor.CalibrationSupportType calSupport = IntermediateModel.getInstance()
                        .getEcucAccessor().rte.getCalibrationSupport();

                // Generate the parameter reference table
                getInternalVariableDefinitionSection().addGlobalVariable(IntermediateModel.getInstance().getRteParameterRefTab());

                // Generate the parameter base if support type is double-pointered
                if (EcuCDataModelAccessor.CalibrationSupportType.DOUBLE_POINTERED.equals(calSupport)) {
                    // The parameter base is added only for DOUBLE_POINTERED support. Other support
                    // types get only the reference table.
                    getInternalVariableDefinitionSection().addGlobalVariable(IntermediateModel.getInstance().getRteParameterBase());
                }
            }
        }
    }

    /**
     * Adds constant data: component and client data structures, instance handles, initial
     * data-handle buffers and NV ROM block memories.
     */
    private void addInternalConstantDeclarations() {
        // CDS
        addComponentDataStructureDefinitions();

        // Client DS
        addClientDataStructureDefinitions();

        // Instance handle
        addInstanceHandleDefinitions();

        // Initial data handle buffers
        addInitialDataHandleBufferDefinitions();

        // Add Nv-Rom block memories
        addNvRomBlockMemoryDefinitions();
    }

    /**
     * Every component instance, NV instances included, gets a component data structure. Only
     * addInclusions skips NV instances.
     */
    private void addComponentDataStructureDefinitions() {
        for (final AtomicSoftwareComponentInstance aasci : m_partition.getAtomicComponentInstances()) {
            addGlobalVariable(aasci.getComponentDataStructureInstance(), SECTION.CDSD);
        }
    }

    private void addClientDataStructureDefinitions() {
        for (final ClientDataStructureInstance cdsInstance : m_partition.getClientDataStructureInstances()) {
            addGlobalVariable(cdsInstance, SECTION.CDS);
        }
    }

    /**
     * One instance handle is defined per component instance, NV instances included.
     */
    private void addInstanceHandleDefinitions() {
        for (final AtomicSoftwareComponentInstance swci : m_partition.getAtomicComponentInstances()) {
            addGlobalVariable(swci.getInstHandle(), SECTION.IHD);
        }
    }

    private void addInitialDataHandleBufferDefinitions() {
        // Only the initial values are defined. The data-handle variables they belong to are added
        // by addDataHandleVariables.
        for (final CVariable dhvInit : m_partition.getDataHandleVariableToInitValues().values()) {
            this.addGlobalVariable(dhvInit, SECTION.DHVINIT);
        }
    }

    /**
     * NV ROM block memories come only from NV component instances, one per map value.
     */
    private void addNvRomBlockMemoryDefinitions() {
        for (final AtomicSoftwareComponentInstance aasci : m_partition.getAtomicComponentInstances()) {
            if (aasci instanceof NvSoftwareComponentInstance) {
                final NvSoftwareComponentInstance nvSwci = (NvSoftwareComponentInstance) aasci;
                for (final NvRomBlock nvRomBlock : nvSwci.getNvRomBlocks().values()) {
                    addGlobalVariable(nvRomBlock.getVariable(), SECTION.NVROM);
                }
            }
        }
    }

    private void addExternalFunctionDefinitions() {
        // method order here decides order of function in file
        addAPIFunctionDefinitions();
        addTaskBodyDefinitions();
        addCallbackDefinitions();
        addRetransformerCallbackDefinitions();
        addLifecycleAPIDefinitions();
    }

    /**
     * Each callback object is passed directly as the function definition.
     */
    private void addCallbackDefinitions() {
        for (final AbstractCallback cbk : m_partition.getCallbacks().values()) {
            addFunctionDefinition(cbk);
        }
    }

    /**
     * These functions were declared in addInternalFunctionDeclarations, which places their
     * prototypes ahead of these definitions.
     */
    private void addRetransformerCallbackDefinitions() {
        for (final InvSRXfrmChainFunc func : m_partition.getRetransformerFunctions()) {
            addFunctionDefinition(func);
        }
    }

    private void addLifecycleAPIDefinitions() {
        for (final AbstractPartitionLifecycleAPI api : m_partition.getLifecycleAPIs()) {
            addFunctionDefinition(api);
        }

        // The SchM version-info function is defined only when the model has exactly one partition,
        // the version API is enabled and the phase includes the BSW scheduler. In a
        // multi-partition model, no partition unit defines it here.
        if ((IntermediateModel.getInstance().getPartitions().size() == 1)
                && IntermediateModel.getInstance().getEcucAccessor().schM.isSchMVersionAPIUsed()
                && (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.BSW_SCHED_ONLY.equals(m_genPhase))) {
            addFunctionDefinition(new SchMGetVersionInfo());
        }
    }

    /**
     * In the RTE phases, the API functions of every component instance are defined. In the BSW
     * phases, SchM API functions that are not shared across partitions are defined. Both run in
     * FULL.
     */
    private void addAPIFunctionDefinitions() {
        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
            // Keyed by internal prototype name. Set.add returns false for a name already seen, so
            // if two component instances each provide a calibration-data API named X, only the
            // first is defined. APIs of other kinds are never filtered.
            final Set<String> doubleFilter = new LinkedHashSet<>();
            // get API functions of all ComponentInstances
            for (final AtomicSoftwareComponentInstance asci : m_partition.getAtomicComponentInstances()) {
                for (final AbstractAPIFunction apiFunc : asci.getRteAPIFunctions().values()) {
                    if (apiFunc instanceof CDataAPIFunction) {
                        // define each calibration data API function only once
                        if (!doubleFilter.add(apiFunc.getInternalFunctionPrototype().getName())) {
                            continue;
                        }
                    }
                    addFunctionDefinition(apiFunc.getCFunctionBlock());
                }
            }
        }

        if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.BSW_SCHED_ONLY.equals(m_genPhase)) {
            // BSW APIs that are not shared across partitions
            for (final BswModuleInstance bswmi : m_partition.getBswModuleInstances()) {
                for (final BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
                    for (final AbstractSchMAPIFunction apiFunc : bsnp.getSchMAPIFunctions().values()) {
                        // SchM APIs shared across partitions are skipped here, so this partition
                        // unit never defines them.
                        if (!apiFunc.isSharedAcrossPartitions()) {
                            addFunctionDefinition(apiFunc.getCFunctionBlock());
                        }
                    }
                }
            }
        }
    }

    /**
     * Task bodies are defined only for tasks whose isGenerated is true, while every interrupt gets
     * a body. Neither is phase gated.
     */
    private void addTaskBodyDefinitions() {
        for (final OsTask osTask : m_partition.getOsTasks()) {
            if (osTask.isGenerated()) {
                addFunctionDefinition(osTask.getCFunctionBlock());
            }
        }

        for (final OsInterrupt osIsr : m_partition.getInterrupts()) {
            addFunctionDefinition(osIsr.getCFunctionBlock());
        }
    }

    /**
     * Internal definitions follow in this order: task-chain next-task functions, the
     * wait/get/clear event function, Det functions and, if not empty, the common init function.
     */
    private void addInternalFunctionDefinitions() {

        addTaskChainFunctionDefinitions();

        addWaitGetClearEventDefinition();

        addDetFunctions();

        final RteCommonInitAPI api = m_partition.getRteCommonInitAPI();
        if (!api.isEmpty()) {
            addFunctionDefinition(api.getFunctionBlock());
        }
    }

    private void addTaskChainFunctionDefinitions() {
        for (final TaskChain taskChain : m_partition.getTaskChains()) {
            addFunctionDefinition(taskChain.getChainNextTaskFunction(new DeclarationContext(m_partition), m_partition));
        }
    }

    /**
     * The flag becomes true if any task of the partition uses mapping scenario B2 or BSW. The loop
     * does not stop early, but further matches do not change the result.
     */
    private void addWaitGetClearEventDefinition() {
        boolean mappingScenarioB2OrBsw = false;
        for (final OsTask osTask : m_partition.getOsTasks()) {
            if (!(TaskMappingScenarioType.B2.equals(osTask.getMappingScenario())
                    || TaskMappingScenarioType.BSW.equals(osTask.getMappingScenario()))) {
                continue;
            }
            mappingScenarioB2OrBsw = true;
        }

        if (mappingScenarioB2OrBsw) {
            // The definition is wrapped in an ifndef on the partition-specific name, for partition
            // Core0 Rte_WaitGetClearEventCore0, so it is emitted only when that name is not
            // already defined.
            addFunctionDefinition(m_partition.getWaitGetClearEventFunction())
                .wrapInIfnDefEndIfMacro("Rte_WaitGetClearEvent" + m_partition.getName());
        }
    }

    private void addDetFunctions() {
        // The helper writes the Det functions directly into the internal function definition
        // section.
        DetHelpers.generateDetFunctions(m_partition, getInternalFunctionDefinitionSection());
    }

    /**
     * Adds the minimum-start-interval macros when debounced activation is needed, then the EcuC
     * version guard under the same condition as the EcuC include.
     */
    private void addMacros() {
        if (m_partition.isDebouncedActivationNeeded()) {
            getMacroSection().addComment("minimumStartInterval seconds converted to counter ticks");

            for (final AtomicSoftwareComponentInstance asci : m_partition.getAtomicComponentInstances()) {
                for (final RunnableInstance ri : asci.getRunnables()) {
                    addDebouncedActivationMacro(ri);
                }
            }

            for (final BswModuleInstance bswi : m_partition.getBswModuleInstances()) {
                for (final BswSchedulerNamePrefix bsnp : bswi.getBsnps()) {
                    for (final AbstractBswModuleEntity executable : bsnp.getExecutableEntities()) {
                        addDebouncedActivationMacro(executable);
                    }
                }
            }
        }

        if (isEcuCRequired()) {
            final PrimitiveImplementationDataType uint8 = ImplementationDataTypes.getInstance().getUint8();
            // Builds a call to a uint8 function-like check taking major, minor and patch, passes
            // the three literals in that argument order and negates it, so the condition holds
            // when the check fails.
            getMacroSection().addMacro(new CIfMacro(new CBooleanExpression(CFunctionPrototype.Builder.create(
                    "ECUC_COMPATIBILITY_VERSION_CHECK", uint8)
                    .addArgument(new Argument(uint8, "major", ArgumentDirectionType.IN))
                    .addArgument(new Argument(uint8, "minor", ArgumentDirectionType.IN))
                    .addArgument(new Argument(uint8, "patch", ArgumentDirectionType.IN)).build()
                    .call(CPrimitiveValue.signedValue(5L),
                            CPrimitiveValue.signedValue(0L),
                            CPrimitiveValue.signedValue(17L))
                    .logicalNot())));
            // The if, error and endif macros must stay in this order, so the error directive is
            // compiled only when the negated check is true.
            getMacroSection().addMacro(new CErrorMacro("Version check between Rte module and EcuC library failed"));
            getMacroSection().addMacro(new CEndifMacro());
        }
    }

    /**
     * Does nothing unless the executable uses debounced activation. Otherwise it defines the
     * executable's minimum-start-interval macro as the partition's ns-to-ticks macro applied to
     * the interval converted by toNanos. If the interval is in seconds, as the section comment
     * states, 0.01 becomes 10000000 and the macro expands to a call of the ns-to-ticks macro with
     * 10000000.
     */
    private void addDebouncedActivationMacro(AbstractExecutableInstance executable) {
        if (executable.isDebouncedActivation()) {
            final CDefineMacro sToTicksMacro = new CDefineMacro(executable.getMinStartIntervalMacroName(),
                    m_partition.getRteNsToTicksMacro()
                    .call(CPrimitiveValue.signedValue(GeneralHelpers.toNanos(executable.getMinimumStartInterval()))));
            getMacroSection().addMacro(sToTicksMacro);

        }
    }

}
