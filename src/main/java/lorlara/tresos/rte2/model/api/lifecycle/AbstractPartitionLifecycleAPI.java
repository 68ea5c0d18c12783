/*
 * Shared generation logic for lifecycle functions bound to one partition, where the function block
 * itself serves as the calling context for the inter-partition channel code it emits. It emits a
 * DET report guarded by the partition state, and it collects the inter-partition mode providers
 * with switch acks that this partition's require ports see. Those providers' ack events are then
 * emitted, each group guarded by its own partition's active state. It also emits initial mode
 * disabling dependencies and the initial mode switch of a provider. sanityCheck rejects any
 * channel used from here that is not flagged as read or written during start.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.api.mode.ModeDisablingDependencyType;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractPartitionLifecycleAPI extends AbstractLifecycleAPI implements ICallingContext {

    protected final Partition m_partition;

    public AbstractPartitionLifecycleAPI(Partition partition, CFunctionPrototype<?> prototype) {
        super(prototype);
        m_partition = partition;
    }

    /**
     * Emits nothing unless both DET usage and the DET uninit check are enabled, as tested by
     * isDetUninitCheck. The condition ORs three comparisons, so the report fires when the
     * partition state is uninitialized, stopped or terminated. The service ID is emitted as an
     * unsigned hex value.
     */
    protected void addDetUninitCheck(int serviceID) {
        if (isDetUninitCheck()) {
            IfBlock ifErrorBlock = ifBlock(m_partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_UNINITIALIZED)//
                    .logicalOr(m_partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_STOPPED))//
                    .logicalOr(m_partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_TERMINATED))//
                    );

            ifErrorBlock.appendsn(RteAPI.RteDetReportError(m_partition).call(CPrimitiveValue.unsignedHexValue(serviceID), IRteDefines.RTE_E_DET_UNINIT));
            // The channel is looked up by the name "Rte_Det_ReportError" and cast to
            // DetErrorIpChannel. When no such entry exists the cast yields null and the sanity
            // check is skipped, while the report call is still emitted.
            DetErrorIpChannel detIpChannel = (DetErrorIpChannel) getIntermediateModel()//
                    .getIpChannels()//
                    .get("Rte_Det_ReportError");
            if (detIpChannel != null) {
                detIpChannel.sanityCheck(this, false);
            }
        }
    }

    protected boolean isDetUninitCheck() {
        return getIntermediateModel().getEcucAccessor().rte.isDetUsageEnabled()//
                && getIntermediateModel().getEcucAccessor().rte.isDetUninitCheckEnabled();
    }

    /**
     * Generates the mode switch ack events for all inter partition mode declaration group instances
     *
     * @param partition2Pmdgis The map from which the pmdgis are taken
     * @return The C statements
     */
    protected CStatements generateInterPartitionModeSwitchAckEvents(Map<Partition, Set<RtePModeDeclarationGroupInstance>> partition2Pmdgis) {
        // A partition is handled only when it has a partition-state IP channel; other keys are
        // skipped without output. Example: a map holding P1 with a state channel and P2 without
        // one yields a single read and a single guarded block, both for P1.
        CStatements statements = new CStatements();

        for (Partition partition : partition2Pmdgis.keySet()) {
            if (partition.getRtePartitionStateIPChannel() != null) {
                // Each handled partition gets its own uninitialised function-level local, named
                // after its state variable plus "_local". The state is read into this local first,
                // so the active check and the ack events use one snapshot.
                CPrimitiveVariable localStateVar = (CPrimitiveVariable) addLocalVariable(partition.getRtePartitionStateIPChannel()//
                        .getImplementationDataType(), partition.getRteStateVariable().getName() + "_local", null);

                partition.getRtePartitionStateIPChannel()//
                        .generateIPReceiveRead(this, statements, null, localStateVar);

                // Ack events are generated per provider inside the if on the partition being
                // active, so no ack is raised for an inactive partition.
                IfBlock partitionActiveBlock = statements.ifBlock(RteAPI.checkRtePartitionActive(localStateVar));
                Set<RtePModeDeclarationGroupInstance> result = partition2Pmdgis.get(partition);
                for (AbstractPModeDeclarationGroupInstance pmdgi : result) {
                    partitionActiveBlock.appendsn(pmdgi.generateModeSwitchAckEvents(this, null, false, true, false));
                }
            }
        }

        return statements;
    }

    /**
     * Returns the inter partition pmdgis connected to the require ports of the current partition that have mode switched
     * ack events, grouped by their partition
     */
    protected Map<Partition, Set<RtePModeDeclarationGroupInstance>> getInterPartitionModeSwitchAckEvents() {
        // The linked map and sets keep discovery order, so the generated code order is stable. A
        // provider reached through several ports or components is stored once.
        Map<Partition, Set<RtePModeDeclarationGroupInstance>> mdgiPerPartition = new LinkedHashMap<>();
        for (AtomicSoftwareComponentInstance swci : m_partition.getAtomicComponentInstances()) {
            for (SwcRPortInstance rPort : swci.getRequirePortInstances()) {
                for (AbstractRModeDeclarationGroupInstance rMdgi : rPort.getModeDeclarationGroupInstances()) {
                    // The cast assumes every connected inter-partition provider seen here is an
                    // RtePModeDeclarationGroupInstance. Only providers that have acks enabled and
                    // at least one ack event are kept.
                    RtePModeDeclarationGroupInstance interPartitionMdgi = (RtePModeDeclarationGroupInstance) rMdgi
                            .getConnectedInterPartitionModeDeclarationGroupInstance();
                    if (interPartitionMdgi != null && interPartitionMdgi.isModeSwitchedAck() && interPartitionMdgi.getModeSwitchedAckEvents().size() > 0) {
                        // Entries are grouped by the provider's partition, not by m_partition, so
                        // each key is the partition whose state guards the events later.
                        Set<RtePModeDeclarationGroupInstance> result = mdgiPerPartition.get(interPartitionMdgi.getPartition());
                        if (result == null) {
                            result = new LinkedHashSet<>();
                            mdgiPerPartition.put(interPartitionMdgi.getPartition(), result);
                        }
                        result.add(interPartitionMdgi);
                    }
                }
            }
        }
        return mdgiPerPartition;
    }

    // ICallingContext
    @Override
    public Partition getPartition() {
        return m_partition;
    }

    @Override
    public void sanityCheck(AbstractIPChannel ipChannel, boolean read, AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionContextState) {
        // Throws IllegalStateException when the channel is not flagged as read or written during
        // start. Otherwise it records this partition as initialized in the given execution
        // history.
        if (!ipChannel.isReadWrittenDuringStart()) {
            throw new IllegalStateException("The " + ipChannel.getClass().getSimpleName()//
                    + " " + getName()//
                    + " is called from the lifecycle API " + getName()//
                    + " but the isReadWrittenDuringStart flag is not set");
        }
        runtimeExecutionContextState.initialized(getPartition());
    }

    @Override
    public IConstantProvider getConstantProvider() {
        return RteConstantProvider.getInstance();
    }

    // ==================================================================================
    // API generation snippets
    // ==================================================================================

    public void generateMDDInit(CBlock output, AbstractPModeDeclarationGroupInstance mdgi) {
        // Emits code only when the provider's initial mode has mode disabling dependencies. A
        // zero-initialised local of the model's dependency type is declared in the block that
        // blockify returns, and the provider fills in the initially enabled dependencies through
        // it.
        if (!mdgi.getInitMode().getModeDisablingDependencys().isEmpty()) {
            CBlock block = output.blockify();
            ModeDisablingDependencyType mddType = IntermediateModel.getInstance().getModeDisablingDependencyType();

            CVariable variable = block.addLocalVariable(mddType, "Rte_EnabledModeDisablingDep", mddType.getZeroInitializationValue());
            mdgi.generateInitialEnableModeDisablingDependencies(this, block, variable);
        }
    }

    /**
     * The work runs in three steps: writes to inter-partition mode channels, a direct assignment
     * for intra-partition users without an event, then either a direct internal call or queued
     * switch events. The method returns true exactly when statusVar ends non-null, meaning some
     * emitted write or enqueue was handed the Rte_Status local.
     */
    protected boolean generateInitialModeSwitch(CBlock output, AbstractPModeDeclarationGroupInstance pmdgi) {
        CPrimitiveVariable statusVar = null;

        // An unconnected provider emits nothing and the method returns false.
        if (pmdgi.isConnected()) {
            // Bsw providers never use the status local, so for them the method returns false.
            boolean schM = pmdgi instanceof BswPModeDeclarationGroupInstance;

            ModeDeclarationDefineSet modeDefineSet = pmdgi.getInternalModeDeclarationDefineSet();

            if (pmdgi.isConnectedInterPartition()) {
                // generate local variables and implementation data types if an enhanced API is used
                CBlock inner = output;
                // Each inter-partition user partition gets one write to its mode channel. With no
                // mode switch event there, the init mode define is sent. With an event, the
                // transition define is sent so the receiver performs the initial switch.
                for (Partition modeUserPartition : pmdgi.getModeUserPartitions(AbstractPModeDeclarationGroupInstance.PartitionFilter.INTER_ONLY)) {
                    boolean needsInitialTransition = pmdgi.isModeSwitchEventDefined(modeUserPartition);
                    ICValue initModeDefine;
                    if (pmdgi.isEnhancedModeApi() || pmdgi.isEnhancedModeAPIRequested()) {
                        // With an enhanced mode API, a new block per partition keeps each
                        // ipModeBuffer declaration in its own scope. The buffer starts from the
                        // enhanced init values for the same transition decision.
                        inner = output.block();
                        initModeDefine = inner.addLocalVariable(pmdgi.getEnhancedModeVariableType(), "ipModeBuffer",
                                modeDefineSet.getEnhancedInitValues(needsInitialTransition));
                    } else {
                        initModeDefine = needsInitialTransition ? modeDefineSet.getModeTransitionDefine() : modeDefineSet.getInitModeDefine();
                    }

                    // do not use the status var for schm or if a mode transition is needed
                    if (statusVar == null) {
                        // statusVar is decided while it is still null. It stays null for a Bsw
                        // provider or a partition needing a transition, and the first non-Bsw
                        // partition without a transition sets Rte_Status for the rest. Example:
                        // users A (with event) then B (without) send A's write with null and B's
                        // with Rte_Status.
                        statusVar = !schM && !needsInitialTransition ? getRteStatusVariable() : null;
                    }

                    pmdgi.getModeVariableIPChannel(modeUserPartition).generateIPSendWrite(this, inner, statusVar, initModeDefine);
                }
            }

            if (pmdgi.isConnectedIntraPartition()) {
                // if no event is configured just write the initial mode
                if (!pmdgi.isModeSwitchEventDefined(pmdgi.getPartition())) {
                    // An intra-partition user without a mode switch event in the provider's
                    // partition gets the init mode written straight into the mode variable.
                    output.appendsn(pmdgi.getModeVariable(pmdgi.getPartition()).assignValue(modeDefineSet.getInitModeDefine()));
                }
            }

            // The async direct-call case invokes the internal switch function with the init mode.
            // It is checked only for the provider's own partition, and no queue handling is
            // emitted.
            if (pmdgi.isAsyncDirectCall(pmdgi.getPartition())) {
                // call the internal function directly
                output.appendsn(pmdgi.getSwitchAPIFunction().getInternalFunctionPrototype().call(modeDefineSet.getInitModeDefine()));
                output.appendln();
            } else {
                for (Partition modeUserPartition : pmdgi.getModeUserPartitions(AbstractPModeDeclarationGroupInstance.PartitionFilter.ALL)) {
                    // the initial mode switch event is only enqueued on partitions with a mode switch event
                    if (pmdgi.isModeSwitchEventDefined(modeUserPartition)) {
                        // generate InitModeSwitch call including memory entity queue management macros
                        statusVar = !schM ? getRteStatusVariable() : null;
                        // statusVar is replaced with Rte_Status (or null for Bsw) on each enqueue.
                        // The return value is therefore true for a non-Bsw provider whenever any
                        // user partition defines a mode switch event.
                        pmdgi.generateEnqueueModeSwitch(this, output, modeDefineSet.getInitModeDefine(), statusVar, false, modeUserPartition);
                    }
                }
            }

        }

        return statusVar != null;
    }
}
