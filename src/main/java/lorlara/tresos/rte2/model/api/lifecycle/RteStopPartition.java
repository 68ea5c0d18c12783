/*
 * Generates the C body of a per-partition stop function that returns a status, and all of its work
 * runs only while the partition's RTE state equals RTE_PARTITION_ACTIVE. Inside that branch it
 * emits checked calls to cancel alarms, stop schedule tables and set shutdown events, then RIPS
 * stop calls, then the switch to RTE_PARTITION_STOPPED with its IP-channel publish and the
 * inter-partition mode switch acknowledgements. Each checking helper reports whether it emitted
 * any check, and that decides whether the state switch is nested under a test for RTE_E_OK. If the
 * partition is not active, the generated code sets RTE_E_LIMIT instead.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Map;
import java.util.Set;

public class RteStopPartition extends AbstractPartitionLifecycleAPI {

    public RteStopPartition(Partition partition) {
        // The C name is "Rte_Stop" followed by the partition name, so a partition named P1 yields
        // Rte_StopP1, declared with the standard return type.
        super(partition, CFunctionPrototype.Builder.create("Rte_Stop" + partition.getName(), ImplementationDataTypes.getInstance().getStdReturnType()).build());
    }

    @Override
    protected void generateCFunctionImplementation() {
        // The acknowledgement events are collected here and emitted only at the end, inside the
        // status-OK block.
        Map<Partition, Set<RtePModeDeclarationGroupInstance>> interPartitionPmdgis = getInterPartitionModeSwitchAckEvents();
        IfBlock partitionActive = ifBlock(m_partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_ACTIVE));
        // The flag is combined with |= rather than ||, so each helper runs and emits its code even
        // after an earlier one has already returned true.
        boolean statusRequired = false;
        statusRequired |= generateCancelAlarms(partitionActive);
        statusRequired |= generateStopScheduleTables(partitionActive);
        statusRequired |= generateSetShutdownEvent(partitionActive);
        // RIPS stop calls are not checked, so they never make the status test necessary.
        generateRteRipsStop(partitionActive);
        IfBlock statusOkBlock = partitionActive;
        // The test is added only when at least one helper emitted a branch that can set
        // RTE_E_LIMIT; otherwise the state switch sits directly in the active branch.
        if (statusRequired) {
            statusOkBlock = statusOkBlock.ifBlock(getRteStatusVariable().isEqualTo(IRteErrorCodes.RTE_E_OK));
        }
        statusOkBlock.appendsn(m_partition.getRteStateVariable().assignValue(IRteDefines.RTE_PARTITION_STOPPED));
        // A state IP channel is optional; without one the stopped state is written only locally.
        if (m_partition.getRtePartitionStateIPChannel() != null) {
            m_partition.getRtePartitionStateIPChannel().generateIPSendWrite(this, statusOkBlock, null, IRteDefines.RTE_PARTITION_STOPPED);
        }
        statusOkBlock.appendsn(generateInterPartitionModeSwitchAckEvents(interPartitionPmdgis));
        // Calling the stop function when the partition is not active, for example a second time
        // after a successful stop, yields RTE_E_LIMIT.
        partitionActive.elseBlock().appendsn(getRteStatusVariable().assignValue(IRteErrorCodes.RTE_E_LIMIT));
        setReturn(getRteStatusVariable());
    }

    /**
     * Handles only autostart alarms that are not SchM alarms. Each CancelAlarm result gets its own
     * if, so a failure sets RTE_E_LIMIT but the remaining cancellations are still emitted. The
     * method returns false when no alarm matches, including when the map is empty.
     */
    private boolean generateCancelAlarms(CBlock output) {
        boolean statusRequired = false;
        for (OsAlarm oa : m_partition.getOsAlarms().values()) {
            if (oa.isAutostart() && !oa.isSchMAlarm()) {
                IfBlock notOkBlock = output.ifBlock(OsAPI.CancelAlarm(oa).isNotEqualTo(IStdErrorCodes.E_OK));
                notOkBlock.appendsn(getRteStatusVariable().assignValue(IRteErrorCodes.RTE_E_LIMIT));
                statusRequired = true;
            }
        }
        return statusRequired;
    }

    /**
     * Skips SchM schedule tables, which SchMPartitionDeinit stops instead. Each stop result is
     * checked on its own and a failure sets RTE_E_LIMIT. The method returns true as soon as one
     * table is handled.
     */
    private boolean generateStopScheduleTables(CBlock output) {
        boolean statusRequired = false;
        for (OsScheduleTable ost : m_partition.getOsScheduleTables()) {
            if (!ost.isSchMScheduleTable()) {
                IfBlock notOkBlock = output.ifBlock(OsAPI.StopScheduleTable(ost).isNotEqualTo(IStdErrorCodes.E_OK));
                notOkBlock.appendsn(getRteStatusVariable().assignValue(IRteErrorCodes.RTE_E_LIMIT));
                statusRequired = true;
            }
        }
        return statusRequired;
    }

    /**
     * Each task with an RTE shutdown event gets two statements: an unchecked RteTaskSetEvent, then
     * an OS SetEvent whose result is compared to E_OK.
     */
    private boolean generateSetShutdownEvent(CBlock output) {
        boolean statusRequired = false;
        for (OsTask ot : m_partition.getOsTasks()) {
            if (ot.hasRteShutdownEvent()) {
                output.appendsn(RteAPI.RteTaskSetEvent(ot, IRteEvents.RTE_SHUTDOWN_EVENT_NAME));
                IfBlock notOkBlock = output.ifBlock(
                        OsAPI.SetEvent(ot, IRteEvents.RTE_SHUTDOWN_EVENT_NAME).isNotEqualTo(IStdErrorCodes.E_OK)
                );
                notOkBlock.appendsn(getRteStatusVariable().assignValue(IRteErrorCodes.RTE_E_LIMIT));
                statusRequired = true;
            }
        }
        return statusRequired;
    }

    /**
     * This uses the partition's participating SWC RIPS plugins, while the SchM functions use
     * getParticipatingRipsPlugins.
     */
    private void generateRteRipsStop(CBlock output) {
        m_partition.getParticipatingSwcRipsPlugins().forEach(ripsContainer -> output.appendsn(RIPSApi.callRteRipsRteStop(ripsContainer)));
    }

    @Override
    public Class<? extends RteCHeader> getDeclaredHeaderFile() {
        return RteMainPartitionHeader.class;
    }
}
