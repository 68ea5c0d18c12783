/*
 * Generates Rte_StartTiming followed by the partition name. All its statements sit inside a test
 * that the partition's RTE state is active, so nothing starts in any other state. It activates
 * autostart background tasks, starts schedule tables and sets autostart alarms, in each case only
 * those outside SchM.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class RteStartTimingPartition extends AbstractInitializePartitionAPI {

	public RteStartTimingPartition(final Partition partition) {
		super(partition, CFunctionPrototype.Builder.create("Rte_StartTiming" + partition.getName()).build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		IfBlock ifActiveBlock = ifBlock(m_partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_ACTIVE));

		for (OsTask ot : m_partition.getOsTasks()) {
			// Each qualifying task gets an RteTaskActivate statement immediately before its
			// ActivateTask call.
			if (ot.isAutostart() && !ot.isSchMTask() && ot.isBackgroundTask()) {
				ifActiveBlock.appendsn(OsAPI.RteTaskActivate(ot));
				ifActiveBlock.appendsn(OsAPI.ActivateTask(ot));
			}
		}

		for (OsScheduleTable ost : m_partition.getOsScheduleTables()) {
			if (!ost.isSchMScheduleTable()) {
				ifActiveBlock.appendsn(RteAPI.RteStartScheduleTable(ost));
			}
		}

		for (OsAlarm oa : m_partition.getOsAlarms().values()) {
			if (oa.isAutostart() && !oa.isSchMAlarm()) {
				// An offset of zero is replaced by the period, so the first expiry is never given
				// a zero offset. For example, offset 0 and period 10 gives SetRelAlarm with 10 and
				// 10, while offset 5 and period 10 gives 5 and 10.
				long alarmOffset = oa.getOffset() != 0 ? oa.getOffset() : oa.getPeriod();
				ifActiveBlock.appendsn(OsAPI.SetRelAlarm(m_partition, oa, alarmOffset, oa.getPeriod()));
			}
		}
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainPartitionHeader.class;
	}

}
