/*
 * Models a non-queued inter-partition channel that carries the transmission feedback status of one
 * provided data element, typed as the standard return type and initialised to RTE_E_NO_DATA. The
 * constructor links the channel to the element and derives its name from the component, port and
 * element names. It makes the providing component's partition both source and destination, and
 * adds each inter-partition send transformable's partition as a source. Consumer and producer
 * tasks and executables are reported only for the core of the providing component's partition. The
 * exception is external producer partitions, which are the transformables' partitions on the
 * queried core.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IFeedbackAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class FeedbackIPChannel extends AbstractSingleIpChannel {

	private static final String RTE_FEEDBACK_IP_CHANNEL_PREFIX = "Rte_Feedback_";

	private final PVariableDataInstance pdi;

	public FeedbackIPChannel(final SwcPPortInstance providePort, final PVariableDataInstance pdi) {
		Assert.assertNotNull("PVariableDataInstance", pdi);
		this.pdi = pdi;
		// Back link through which the blocking and non-blocking feedback APIs find this channel
		// with getMappedFeedbackIPChannel.
		pdi.setMappedFeedbackIPChannel(this);

		// For example, component Swc, port P and element D give Rte_Feedback_Swc_P_D.
		setName(RTE_FEEDBACK_IP_CHANNEL_PREFIX + providePort.getParent().getName() + "_" + providePort.getName() + "_" + pdi.getName());
		setInitValue(IRteErrorCodes.RTE_E_NO_DATA);
		setQueued(false);

		addSrcPartition(providePort.getParent().getPartition());
		addDestPartition(providePort.getParent().getPartition());
		// Each transformable's partition becomes another source; the set-like registration is done
		// by the base class.
		pdi.getInterPartitionSendTransformables().forEach(t -> addSrcPartition(t.getPartition()));
	}

	@Override
	public Collection<RunnableInstance> getConsumerExecutables(final long coreId) {
		// Executables that send or write the element count as consumers only on the providing
		// component's core; every other core gets an empty set.
		if (pdi.getPortInstance().getParent().getPartition().getCoreId() == coreId) {
			return pdi.getSendWriteExecutables();
		} else {
			return Collections.emptySet();
		}
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(final long coreId) {
		Set<OsTask> tasks = new LinkedHashSet<>();
		if (pdi.getPortInstance().getParent().getPartition().getCoreId() == coreId) {
			for (final IFeedbackAPIFunction iFeedback : pdi.getIFeedbackAPIs()) {
				// Tasks of all feedback APIs are merged, and the LinkedHashSet keeps one entry per
				// task in first-seen order.
				tasks.addAll(TaskPreemptionInfo.collectMappedTasks(iFeedback.getExecutables(), true));
			}
		}
		return tasks;
	}

	@Override
	public Collection<RunnableInstance> getProducerExecutables(final long coreId) {
		// No executable is reported as producer on any core; producers appear only as direct tasks
		// or external partitions.
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(final long coreId) {
		final Set<OsTask> tasks = new LinkedHashSet<>();
		if (pdi.getPortInstance().getParent().getPartition().getCoreId() == coreId) {
			for (final IWriteAPIFunction iWrite : pdi.getIWriteAPIs()) {
				// Producer tasks are the tasks mapped to executables of the element's write APIs,
				// on the providing core only.
				tasks.addAll(TaskPreemptionInfo.collectMappedTasks(iWrite.getExecutables(), true));
			}
		}
		return tasks;
	}

	@Override
	protected Set<Partition> getProducerExternalPartitions(final long coreId) {
		// Keeps the transformable partitions whose core matches, for example only those on core 1
		// when coreId is 1, in encounter order.
		return pdi.getInterPartitionSendTransformables().stream().map(t -> t.getPartition()).filter(p -> p.getCoreId() == coreId).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public PrimitiveImplementationDataType getImplementationDataType() {
		return ImplementationDataTypes.getInstance().getStdReturnType();
	}

	@Override
	public boolean isReadWrittenDuringStart() {
		// Reports that the channel is neither read nor written during start.
		return false;
	}

}
