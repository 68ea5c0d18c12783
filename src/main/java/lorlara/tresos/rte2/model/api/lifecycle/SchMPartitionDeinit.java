/*
 * Generates SchM_Deinit followed by the partition name, and all of its code is guarded by the SchM
 * state being SCHM_PARTITION_ACTIVE. Inside the guard it cancels autostart SchM alarms, stops SchM
 * schedule tables and sends the SchM shutdown event to qualifying tasks. It then calls RIPS SchM
 * deinit and sets the state to SCHM_PARTITION_STOPPED, publishing that state over the IP channel
 * if one exists. None of the OS call results are checked, unlike in Rte_Stop.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;

public class SchMPartitionDeinit extends AbstractPartitionLifecycleAPI {

    public SchMPartitionDeinit(Partition partition) {
        super(partition, CFunctionPrototype.Builder.create("SchM_Deinit" + partition.getName()).build());
    }

    @Override
    protected void generateCFunctionImplementation() {
        // Outside the active state the generated function does nothing.
        IfBlock deInitBlock = ifBlock(m_partition.getSchMStateVariable().isEqualTo(IRteDefines.SCHM_PARTITION_ACTIVE));
        for (OsAlarm oa : m_partition.getOsAlarms().values()) {
            if (oa.isAutostart() && oa.isSchMAlarm()) {
                deInitBlock.appendsn(OsAPI.CancelAlarm(oa));
            }
        }
        for (OsScheduleTable ost : m_partition.getOsScheduleTables()) {
            if (ost.isSchMScheduleTable()) {
                deInitBlock.appendsn(OsAPI.StopScheduleTable(ost));
            }
        }
        for (OsTask ot : m_partition.getOsTasks()) {
            // Only autostart SchM tasks with mapping scenario B2 receive the shutdown event, sent
            // as an RteTaskSetEvent followed by an OS SetEvent.
            if (ot.isAutostart() && ot.isSchMTask() && TaskMappingScenarioType.B2.equals(ot.getMappingScenario())) {
                deInitBlock.appendsn(RteAPI.RteTaskSetEvent(ot, IRteEvents.SCHM_SHUTDOWN_EVENT_NAME));
                deInitBlock.appendsn(OsAPI.SetEvent(ot, IRteEvents.SCHM_SHUTDOWN_EVENT_NAME));
            }
        }
        generateRteRipsSchMDeinit(deInitBlock);
        // The stopped state is assigned after the shutdown calls, inside the guard. A repeated
        // call therefore finds the state not active and skips everything.
        deInitBlock.appendsn(m_partition.getSchMStateVariable().assignValue(IRteDefines.SCHM_PARTITION_STOPPED));
        if (m_partition.getSchMStateIPChannel() != null) {
            m_partition.getSchMStateIPChannel().generateIPSendWrite(this, deInitBlock, null, IRteDefines.SCHM_PARTITION_STOPPED);
        }
    }

    private void generateRteRipsSchMDeinit(CBlock output) {
        m_partition.getParticipatingRipsPlugins().forEach(ripsContainer -> output.appendsn(RIPSApi.callRteRipsSchMDeinit(ripsContainer)));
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
