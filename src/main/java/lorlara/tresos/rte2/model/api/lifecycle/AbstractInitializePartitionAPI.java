package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RteRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAPIFunction;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.InitEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskChain;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractInitializePartitionAPI extends AbstractPartitionLifecycleAPI {

    public AbstractInitializePartitionAPI(Partition partition, CFunctionPrototype<?> prototype) {
        super(partition, prototype);
    }

    /**
     * Generates the (re)start sequence of the partition: common init call, autostart task activation,
     * EcuC Rx/Tx control info initialization, CDS pointer, sequence counter and task chain counter
     * initialization, RIPS start, mode disabling dependency initialization, initial mode switches,
     * schedule tables and alarms. The partition state is set to RTE_PARTITION_ACTIVE and the initial
     * events are triggered if no error occurred.
     */
    protected void generateRteReStart(CBlock output, boolean restart) {

        // Becomes true once any generated step can fail and write the status variable; only then
        // are the STARTING state and the OK guard generated.
        boolean statusRequired = false;

        // state-less block, ifBlock will be attached if required
        CBlock postStartingStateBlock = new CBlock(null);

        // call the common init API if it is not empty
        RteCommonInitAPI api = m_partition.getRteCommonInitAPI();
        if (!api.isEmpty()) {
            postStartingStateBlock.appendsn(api.generateCall(restart)); 
        }

        // Initial start tasks (AutoStart)
        statusRequired |= generateStartRteAutostartTasks(postStartingStateBlock); // ActivateTask(Tasks) - for auto-start tasks

        // initialize the EcuC Rx/Tx control infos of the partition
        StructureImplementationDataType rxControlTypeInfo = ImplementationDataTypes.getInstance()
                .getExternalStructType("EcuC_RxControlInfoType");
        CFunctionPrototype<ICVoid> ecuCInitRx = CFunctionPrototype.Builder.create("EcuC_InitRx")
                .addArgument(new Argument(rxControlTypeInfo, "RxControlInfoPtr", ArgumentDirectionType.IN)).build();
        m_partition.getLdComTpRxCbkControlInfoVariables()
                .forEach(cvar -> postStartingStateBlock.appendsn(ecuCInitRx.call(cvar)));

        StructureImplementationDataType txControlTypeInfo = ImplementationDataTypes.getInstance()
                .getExternalStructType("EcuC_TxControlInfoType");
        CFunctionPrototype<ICVoid> ecuCInitTx = CFunctionPrototype.Builder.create("EcuC_InitTx")
                .addArgument(new Argument(txControlTypeInfo, "TxControlInfoPtr", ArgumentDirectionType.IN)).build();
        m_partition.getLdComTpTxCbkControlInfoVariables()
                .forEach(cvar -> postStartingStateBlock.appendsn(ecuCInitTx.call(cvar)));

        // Rte_Active_Cds = InitialRteActiveCds
        for (CVariable cdsPtr : m_partition.getActiveCDSPointers()) {
            postStartingStateBlock.appendsn(cdsPtr.assignValue(cdsPtr.getInitValue()));
        }

        for (CVariable counter : m_partition.getOperationRequestSequenceCounters()) {
            postStartingStateBlock.appendsn(counter.assignValue(CPrimitiveValue.unsignedValue(0)));
        }

        // init the task-chain counters with $numChainIterations - 1
        if (!m_partition.getTaskChains().isEmpty()) {
            for (TaskChain taskChain : m_partition.getTaskChains()) {
                // Only the home partition initializes the counter, so a chain shared between
                // partitions is not initialized twice.
                if (taskChain.isHomePartition(m_partition)) {
                    // The counter starts at iterations minus one; for example 3 chain iterations
                    // gives a start value of 2.
                    CPrimitiveValue initValue = CPrimitiveValue.unsignedValue(taskChain.getNumChainIterations() - 1);
                    postStartingStateBlock.appendsn(taskChain.getTaskChainCounterVariable().assignValue(initValue));

                    // inter-partition task chains also send the counter to the other partition
                    if (taskChain.isInterPartition()) {
                        taskChain.getTaskChainCounterIpChannel().generateIPSendWrite(this, postStartingStateBlock, null, initValue);
                    }
                }
            }
        }

        // invoke Rips_RteStart api for all participating plugins
        generateRteRipsStart(postStartingStateBlock);

        // initialize the mode disabling dependencies
        generateRteModeDisablingDependencyInitialization(postStartingStateBlock);

        // init ports for restart or initial start
        statusRequired |= generateInitialModeSwitch(postStartingStateBlock);

        // When init runnable batches exist, schedule tables and alarms are not started here.
        if (m_partition.getRteInitializationRunnableBatchs().isEmpty()) {
            // start schedule tables
            statusRequired |= generateStartScheduleTables(postStartingStateBlock); // StartScheduleTable(SchedTables) - for all schedule tables

            // initial start alarms (AutoStart)
            statusRequired |= generateStartAlarms(postStartingStateBlock); // SetRelAlarm(Alarms) - for all alarms
        }

        // the following statements are only executed if the status is RTE_E_OK
        CBlock statusOkStatements = output;
        if (statusRequired) {
            // When any step can fail, the ACTIVE state and the initial events are nested under a
            // check that the status is RTE_E_OK, at the end of the start block.
            statusOkStatements = postStartingStateBlock.ifBlock(getRteStatusVariable().isEqualTo(IRteErrorCodes.RTE_E_OK));
        }

        CPrimitiveVariable rteState = m_partition.getRteStateVariable();

        // The STARTING state is set before the start steps run and is only generated when
        // something can fail; otherwise ACTIVE is assigned right away.
        if (!postStartingStateBlock.isEmpty()) {
            if (statusRequired) {
                output.appendsn(rteState.assignValue(IRteDefines.RTE_PARTITION_STARTING));
            }
            output.addContents(postStartingStateBlock);
        }

        // When status is not required, statusOkStatements is the output itself, so ACTIVE is set
        // unconditionally after the start block.
        statusOkStatements.appendsn(rteState.assignValue(IRteDefines.RTE_PARTITION_ACTIVE));

        // send the partition state to the other partitions
        if (m_partition.getRtePartitionStateIPChannel() != null) {
            m_partition.getRtePartitionStateIPChannel().generateIPSendWrite(this, statusOkStatements, null,
                    IRteDefines.RTE_PARTITION_ACTIVE);
        }

        // Init events fire only after the partition is marked ACTIVE and that state has been sent
        // to the other partitions.
        generateInitialEvents(statusOkStatements); // Init events and inter-partition mode switch events
    }

    private void generateInitialEvents(CBlock statusOkBlock) {
        // Schedule initial events on initial start up
        for (AbstractEventInstance aei : m_partition.getSrcEventInstances()) {
            if (aei instanceof InitEventInstance) {
                statusOkBlock.appendsn(((InitEventInstance) aei).triggerEvent(m_partition));
            }
        }
        // Inter-partition mode switch events received by this partition
        generateInitialInterPartitionModeSwitchEvent(statusOkBlock);
    }

    /**
     * Generate Initial Task activations for all auto-start tasks using ActivateTask()
     */
    protected boolean generateStartRteAutostartTasks(CBlock output) {
        boolean statusRequired = false;
        for (OsTask ot : m_partition.getOsTasks()) {
            // Excludes SchM tasks and, if init runnable batches exist, background tasks
            if (ot.isAutostart() && !ot.isSchMTask()
                    && (m_partition.getRteInitializationRunnableBatchs().isEmpty() || !ot.isBackgroundTask())) {
                // RteTaskActivate is generated before the ActivateTask check for every autostart
                // task.
                output.appendsn(OsAPI.RteTaskActivate(ot));
                IfBlock taskNotActivated = output.ifBlock(OsAPI.ActivateTask(ot).isNotEqualTo(IStdErrorCodes.E_OK));
                taskNotActivated.appendsn(getRteStatusVariable().assignValue(IRteErrorCodes.RTE_E_LIMIT));
                statusRequired = true;
            }
        }
        return statusRequired;
    }

    /**
     * Generate calls to the Rips RteStart API for all participating plugins
     */
    private void generateRteRipsStart(CBlock output) {
        m_partition.getParticipatingSwcRipsPlugins()
                .forEach(ripsContainer -> output.appendsn(RIPSApi.callRteRipsRteStart(ripsContainer)));
    }

    /**
     * Initializes the mode disabling dependencies of all connected mode switch APIs
     * which are not initializable by init runnable batches.
     */
    private void generateRteModeDisablingDependencyInitialization(CBlock output) {
        for (AtomicSoftwareComponentInstance swci : getPartition().getAtomicComponentInstances()) {
            for (AbstractRteAPIFunction api : swci.getRteAPIFunctions().values()) {
                if (api instanceof RteSwitchAPIFunction) {
                    AbstractPModeDeclarationGroupInstance mdgi = ((RteSwitchAPIFunction) api).getModeDeclarationGroupInstance();
                    // Unconnected mode groups, and groups that init runnable batches already
                    // handle, get no mode disabling init.
                    if (mdgi.isConnected() && !mdgi.isInitRunnableBatchInitializable()) {
                        generateMDDInit(output, mdgi);
                    }
                }
            }
        }
    }

    /**
     * Generates the initial mode switches for all provided mode declaration group instances
     * of the partition which are not initializable by init runnable batches.
     */
    protected boolean generateInitialModeSwitch(CBlock output) {

        boolean statusRulesRequired = false;

        for (AtomicSoftwareComponentInstance swci : getPartition().getAtomicComponentInstances()) {
            for (SwcPPortInstance rpi : swci.getProvidePortInstances()) {

                for (AbstractPModeDeclarationGroupInstance mdgi : rpi.getModeDeclarationGroupInstances()) {

                    /*
                     * Do not handle mode switch events for mode group instances
                     * which are initializable by init runnable batches
                     */
                    if (!mdgi.isInitRunnableBatchInitializable()) {
                        statusRulesRequired |= generateInitialModeSwitch(output, mdgi);
                    }

                }
            }
        }

        return statusRulesRequired;
    }

    protected void generateInitialInterPartitionModeSwitchEvent(CBlock output) {
        
        // Collect the mode switch event groups of all incoming inter-partition mode switches
        Set<ModeSwitchEventGroupInstance> msegiSet = new LinkedHashSet<>();
        for (AtomicSoftwareComponentInstance swci : m_partition.getAtomicComponentInstances()) {
            for (SwcRPortInstance rpi : swci.getRequirePortInstances()) {
                for (RteRModeDeclarationGroupInstance mdgi : rpi.getModeDeclarationGroupInstances()) {
                    // Only inter-partition mode switches which are not InitRunnableBatch initializable
                    AbstractPModeDeclarationGroupInstance pmdgi = mdgi.getConnectedInterPartitionModeDeclarationGroupInstance();
                    if (pmdgi != null && !pmdgi.isInitRunnableBatchInitializable()) {
                        GeneralHelpers.nullSafeAdd(msegiSet, pmdgi.getModeSwitchEventGroup(mdgi.getPartition()));
                    }
                }
            }
        }

        for (ModeSwitchEventGroupInstance msegi : msegiSet) {
            output.appendsn(msegi.triggerEvent(m_partition));
        }
    }

    /**
     * Starts all schedule tables of the partition which are not processed by the Schedule Manager
     */
    protected boolean generateStartScheduleTables(CBlock output) {
        boolean statusRequired = false;
        for (OsScheduleTable ost : m_partition.getOsScheduleTables()) {
            /* Do not start schedule tables which are processed by the Schedule Manager */
            if (!ost.isSchMScheduleTable()) {
                IfBlock notOkBlock = output.ifBlock(RteAPI.RteStartScheduleTable(ost).isNotEqualTo(IStdErrorCodes.E_OK));
                notOkBlock.appendsn(getRteStatusVariable().assignValue(IRteErrorCodes.RTE_E_LIMIT));
                statusRequired = true;
            }
        }
        return statusRequired;
    }

    /**
     * Starts all autostart alarms of the partition using SetRelAlarm()
     */
    protected boolean generateStartAlarms(CBlock output) {
        boolean statusRequired = false;
        for (OsAlarm oa : m_partition.getOsAlarms().values()) {
            /* Do not start alarms which are processed by the Schedule Manager */
            if (oa.isAutostart() && !oa.isSchMAlarm()) {
                // An offset of zero is replaced by the period, so the first expiry comes one
                // period after start rather than at zero.
                long alarmOffset = oa.getOffset() != 0 ? oa.getOffset() : oa.getPeriod();
                IfBlock notOkBlock = output.ifBlock(OsAPI.SetRelAlarm(m_partition, oa, alarmOffset, oa.getPeriod()).isNotEqualTo(IStdErrorCodes.E_OK));
                notOkBlock.appendsn(getRteStatusVariable().assignValue(IRteErrorCodes.RTE_E_LIMIT));
                statusRequired = true;
            }
        }
        return statusRequired;
    }
}
