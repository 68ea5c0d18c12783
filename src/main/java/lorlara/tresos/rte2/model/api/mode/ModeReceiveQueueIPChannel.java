/*
 * Models a queued channel that links a mode receive queue on the providing partition to one
 * receiver partition. The constructor makes the channel known to the queue, then copies the data
 * type and queue length from the queue's provided mode declaration group instance and the name
 * from the queue. Per core, the producer side is the switch API executables of that group
 * instance, and only on the group's own core. The consumer side is at most the single OS task of
 * the receiver partition's mode switch event group.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class ModeReceiveQueueIPChannel extends AbstractSingleIpChannel {
	private final Partition m_receiverPartition;
	private final AbstractImplementationDataType m_dataType;
	private final ModeReceiveQueueInstance m_modeReceiveQueue;

	public ModeReceiveQueueIPChannel(ModeReceiveQueueInstance modeReceiveQueue, Partition receiverPartition) {
		Assert.assertNotNull("modeReceiveQueue", modeReceiveQueue);
		m_modeReceiveQueue = modeReceiveQueue;
		// Back-reference so the queue can find its channel; building a second channel for the same
		// queue replaces it.
		modeReceiveQueue.setModeReceiveQueueIPChannel(this);
		m_dataType = modeReceiveQueue.getPModeDeclarationGroupInstance().getDatatype();
		m_receiverPartition = receiverPartition;
		setName(modeReceiveQueue.getName());
		setQueued(true);
		setQueueLength(modeReceiveQueue.getPModeDeclarationGroupInstance().getQueueLength());
		// The queue's partition writes and the receiver partition reads.
		addSrcPartition(modeReceiveQueue.getPartition());
		addDestPartition(receiverPartition);
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId) {
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(long coreId) {
		AbstractPModeDeclarationGroupInstance pmdgi = m_modeReceiveQueue.getPModeDeclarationGroupInstance();
		OsTask modeTask = pmdgi.getModeSwitchEventGroup(m_receiverPartition).getOneOsTask();
		// Only a task whose partition sits on the requested core counts. For example, a task on
		// core 1 queried with coreId 0 yields an empty set.
		if(modeTask != null && modeTask.getPartition().getCoreId() == coreId){
			return Collections.singleton(modeTask);
		}
		return Collections.emptySet();

	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId) {
		AbstractPModeDeclarationGroupInstance pmdgi = m_modeReceiveQueue.getPModeDeclarationGroupInstance();
		// When the switch API function is absent, this falls through to the empty set even on the
		// matching core.
		if (pmdgi.getPartition().getCoreId() == coreId) {
			if (pmdgi.getSwitchAPIFunction() != null) return pmdgi.getSwitchAPIFunction().getExecutables();
		}
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(long coreId) {
		return Collections.emptySet();
	}

	@Override
	protected Set<Partition> getProducerExternalPartitions(long coreId) {
		return Collections.emptySet();
	}

	@Override
	public AbstractImplementationDataType getImplementationDataType() {
		return m_dataType;
	}

	@Override
	public boolean isReadWrittenDuringStart() {
		// Depends on the receiver partition: true only if a mode switch event is defined there.
		return m_modeReceiveQueue.getPModeDeclarationGroupInstance().isModeSwitchEventDefined(m_receiverPartition);
	}
}
