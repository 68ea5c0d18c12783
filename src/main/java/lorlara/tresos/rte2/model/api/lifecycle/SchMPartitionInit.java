/*
 * Generates SchM_Init followed by the partition name. Startup statements are first collected in a
 * detached block, and the IP publish of SCHM_PARTITION_STARTING goes into a second detached block.
 * Both are then placed inside a guard that runs only when the SchM state is uninitialized or
 * stopped. The startup work follows a fixed order: activate autostart SchM tasks, initialize SchM
 * buffers, call RIPS SchM init, run mode-machine init and then initial mode switches for connected
 * provided mode groups, trigger inter-partition mode switch event groups, arm SchM alarms and
 * start SchM schedule tables. The state always ends as SCHM_PARTITION_ACTIVE.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.SchMSwitchAPIFunction;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class SchMPartitionInit extends AbstractInitializePartitionAPI {

    public SchMPartitionInit(Partition partition) {
        super(
            partition,
            CFunctionPrototype.Builder.create("SchM_Init" + partition.getName()).build()
        );
    }

    /**
     * Walks module instances, their scheduler name prefixes and their SchM API functions. It keeps
     * the mode declaration group instance of each switch function whose instance is connected, in
     * iteration order.
     */
    private ArrayList<BswPModeDeclarationGroupInstance> getConnectedPMDGInstances() {
        ArrayList<BswPModeDeclarationGroupInstance> connectedPMDGInstances = new ArrayList<>();
        for (BswModuleInstance bswmi : m_partition.getBswModuleInstances()) {
            for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
                for (AbstractSchMAPIFunction api : bsnp.getSchMAPIFunctions().values()) {
                    if (api instanceof SchMSwitchAPIFunction) {
                        SchMSwitchAPIFunction smapi = (SchMSwitchAPIFunction) api;
                        BswPModeDeclarationGroupInstance mdgi = smapi.getModeDeclarationGroupInstance();
                        if (mdgi.isConnected()) {
                            connectedPMDGInstances.add(mdgi);
                        }
                    }
                }
            }
        }
        return connectedPMDGInstances;
    }


    @Override
    protected void generateCFunctionImplementation() {
        // Both blocks have no parent, so their contents can be tested for emptiness before
        // anything is added to the guard.
        CBlock postStartingStateBlock = new CBlock(null);
        CBlock schMStateBlock = new CBlock(null);
        // The STARTING publish goes into its own block so that it does not make
        // postStartingStateBlock non-empty.
        if (m_partition.getSchMStateIPChannel() != null) {
            m_partition.getSchMStateIPChannel().generateIPSendWrite(this, schMStateBlock, null, IRteDefines.SCHM_PARTITION_STARTING);
        }
        for (OsTask ot : m_partition.getOsTasks()) {
            if (ot.isAutostart() && ot.isSchMTask()) {
                postStartingStateBlock.appendsn(OsAPI.ActivateTask(ot));
            }
        }
        for (AbstractBuffer bv : m_partition.getBuffers()) {
            if (bv.getBufferType() == AbstractBuffer.BufferType.SCHM) {
                // The false argument is passed to the buffer's initialization strategy; only SCHM
                // buffers are initialized here.
                bv.getRteInitializationStrategy().initializeInStartOrRestartAPI(bv, postStartingStateBlock, false);
            }
        }
        generateRteSchMInit(postStartingStateBlock);

        // The list is computed once and walked twice, so every mode-machine init is emitted before
        // any initial mode switch.
        ArrayList<BswPModeDeclarationGroupInstance> connectedPMDGInstances = getConnectedPMDGInstances();
        for (BswPModeDeclarationGroupInstance mdgi : connectedPMDGInstances) {
            generateMDDInit(postStartingStateBlock, mdgi);
        }
        for (BswPModeDeclarationGroupInstance mdgi : connectedPMDGInstances) {
            generateInitialModeSwitch(postStartingStateBlock, mdgi);
        }
        // trigger each inter-partition mode switch event group only once
        Set<ModeSwitchEventGroupInstance> msegiSet = new LinkedHashSet<>();
        for (BswModuleInstance bswmi : m_partition.getBswModuleInstances()) {
            for (BswRPortInstance rpi : bswmi.getRequirePortInstances()) {
                for (BswRModeDeclarationGroupInstance rmdgi : rpi.getModeDeclarationGroupInstances()) {
                    AbstractPModeDeclarationGroupInstance pmdgi = rmdgi.getConnectedInterPartitionModeDeclarationGroupInstance();
                    // The event group is looked up for the requiring instance's partition. The
                    // trigger is emitted only when nullSafeAdd returns true, and the LinkedHashSet
                    // keeps the triggers in first-seen order.
                    if (pmdgi != null && GeneralHelpers.nullSafeAdd(msegiSet, pmdgi.getModeSwitchEventGroup(rmdgi.getPartition())))
                        postStartingStateBlock.appendsn(pmdgi.getModeSwitchEventGroup(rmdgi.getPartition()).triggerEvent(m_partition));
                }
            }
        }
        for (OsAlarm oa : m_partition.getOsAlarms().values()) {
            if (oa.isAutostart() && oa.isSchMAlarm()) {
                // a zero offset falls back to the period
                long alarmOffset = (oa.getOffset() != 0) ? oa.getOffset() : oa.getPeriod();
                // An offset of 5 with a period of 10 gives SetRelAlarm with 5 and 10; an offset of
                // 0 with a period of 10 gives 10 and 10.
                postStartingStateBlock.appendsn(OsAPI.SetRelAlarm(m_partition, oa, alarmOffset, oa.getPeriod()));
            }
        }
        for (OsScheduleTable ost : m_partition.getOsScheduleTables()) {
            if (ost.isSchMScheduleTable()) {
                postStartingStateBlock.appendsn(RteAPI.RteStartScheduleTable(ost));
            }
        }
        // Calling the function while the state is STARTING or ACTIVE emits no work at all.
        IfBlock initBlock = ifBlock(m_partition.getSchMStateVariable().isEqualTo(IRteDefines.SCHM_PARTITION_UNINITIALIZED)
                .logicalOr(m_partition.getSchMStateVariable().isEqualTo(IRteDefines.SCHM_PARTITION_STOPPED))
        );
        // When there is no startup work, the STARTING assignment and its IP publish are both
        // dropped, and the state goes straight to ACTIVE.
        if (!postStartingStateBlock.isEmpty()) {
            initBlock.appendsn(m_partition.getSchMStateVariable().assignValue(IRteDefines.SCHM_PARTITION_STARTING));
            initBlock.addContents(schMStateBlock);
            initBlock.addContents(postStartingStateBlock);
        }
        // This assignment is emitted in every case and is the last local state write inside the
        // guard.
        initBlock.appendsn(m_partition.getSchMStateVariable().assignValue(IRteDefines.SCHM_PARTITION_ACTIVE));
        if (m_partition.getSchMStateIPChannel() != null) {
            m_partition.getSchMStateIPChannel().generateIPSendWrite(this, initBlock, null, IRteDefines.SCHM_PARTITION_ACTIVE);
        }
    }

    /**
     * Calls RIPS SchM init for each plugin returned by getParticipatingRipsPlugins, the same set
     * that SchMPartitionDeinit calls at deinit.
     */
    private void generateRteSchMInit(CBlock output) {
        m_partition.getParticipatingRipsPlugins().forEach(ripsContainer -> output.appendsn(RIPSApi.callRteRipsSchMInit(ripsContainer)));
    }

    @Override
    public Class<? extends RteCHeader> getDeclaredHeaderFile() {
        return RteMainPartitionHeader.class;
    }

    @Override
    public IConstantProvider getConstantProvider() {
        return SchMConstantProvider.getInstance();
    }
}
