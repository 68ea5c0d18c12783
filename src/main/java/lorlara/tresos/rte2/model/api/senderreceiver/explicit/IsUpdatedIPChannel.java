/*
 * Models a non-queued boolean inter-partition channel that carries the IsUpdated flag for one
 * receiver, with FALSE as its initial value. Each setter also links back: the destination receiver
 * and the parent data channel are both told about this channel. For a given core, the consumers
 * are the receiver's IsUpdated executables. The producers are the parent channel's senders on that
 * core plus those same consumers. Direct tasks are always empty, and external producer partitions
 * come from the parent channel.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class IsUpdatedIPChannel extends AbstractSingleIpChannel {

	private RVariableDataInstance m_destRVariableDataInstance = null;
	private VariableDataIPChannel m_variableDataIPChannel = null;

	public IsUpdatedIPChannel(final String name) {
		this.setName(name);
		this.setInitValue(CDefine.FALSE);
		this.setQueued(false);
	}

	public RVariableDataInstance getDestRVariableDataInstance() {
		return m_destRVariableDataInstance;
	}

	public void setDestRVariableDataInstance(final RVariableDataInstance destRVariableDataInstance) {
		m_destRVariableDataInstance = destRVariableDataInstance;
		// Sets the back link the receiver's IsUpdated function uses to reach this channel; the
		// argument must not be null.
		destRVariableDataInstance.setMappedIsUpdatedIPChannel(this);
	}

	public VariableDataIPChannel getVariableDataIPChannel() {
		return m_variableDataIPChannel;
	}

	public void setVariableDataIPChannel(final VariableDataIPChannel variableDataIPChannel) {
		m_variableDataIPChannel = variableDataIPChannel;
		// Adds this channel to the parent data channel's list; the argument must not be null.
		variableDataIPChannel.addIsUpdatedIPChannel(this);
	}

	@Override
	public AbstractImplementationDataType getImplementationDataType() {
		return ImplementationDataTypes.getInstance().getBoolean();
	}

	@Override
	public Collection<RunnableInstance> getConsumerExecutables(final long coreId) {
		// Returns consumers only when the receiver's partition runs on the requested core and the
		// receiver has an IsUpdated API; otherwise the result is an empty set.
		if (this.getDestRVariableDataInstance().getPortInstance().getParent().getPartition().getCoreId() == coreId
				&& this.getDestRVariableDataInstance().getIsUpdatedApi() != null) {
			return this.getDestRVariableDataInstance().getIsUpdatedApi().getExecutables();
		}
		return Collections.<RunnableInstance> emptySet();
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(final long coreId) {
		return Collections.<OsTask> emptySet();
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getProducerExecutables(final long coreId) {
		// Requires setVariableDataIPChannel to have been called. Only senders whose partition runs
		// on the requested core contribute their write executables.
		Set<AbstractExecutableInstance> producerRunnables = new LinkedHashSet<AbstractExecutableInstance>();
		for (AbstractPVariableDataInstance<?> pdi : this.getVariableDataIPChannel().getSrcPVariableDataInstances()) {
			if (pdi.getPortInstance().getParent().getPartition().getCoreId() == coreId) {
				producerRunnables.addAll(pdi.getSendWriteExecutables());
			}
		}
		// The flag's consumers are also counted as producers, merged into the same ordered set
		// without duplicates.
		producerRunnables.addAll(this.getConsumerExecutables(coreId));
		return producerRunnables;
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(final long coreId) {
		return Collections.<OsTask> emptySet();
	}

	@Override
	protected Set<Partition> getProducerExternalPartitions(final long coreId) {
		// External producer partitions are taken entirely from the parent data channel.
		return this.getVariableDataIPChannel().getProducerExternalPartitions(coreId);
	}

	@Override
	public boolean isReadWrittenDuringStart() {
		return false;
	}

}
