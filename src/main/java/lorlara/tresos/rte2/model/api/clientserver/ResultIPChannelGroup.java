package lorlara.tresos.rte2.model.api.clientserver;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.argument.AbstractArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.ipchannel.IPChannelGroup;
import lorlara.tresos.rte2.model.ipchannel.IPGroupChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class combines all C/S IP-Channels of one synchronous or asynchronous
 * client after the resulting API-Function.
 * 
 * Synchronous Client:
 *
 * <pre>{@code
 *   P()
 *   {
 *   	Call(&Result0);  // Pattern for wait
 *   }
 * }</pre>
 * 
 * Asynchronous Client:
 * 
 * <pre>{@code
 *   P()
 *   {
 *   	Call(&Result0); // return E_BUSY which is ignored or leads to an error return value of P
 *   }
 * 
 *   Or
 * 
 *   P2()
 *   {
 *   	Call(&Result0);
 *   }
 * 
 *   P3()
 *   {
 *   	Call(&Result0);
 *   }
 * 
 *   //implicit wait
 *   R(result)
 *   {
 *   	store result locally
 *   }
 * }</pre>
 */
public class ResultIPChannelGroup extends IPChannelGroup
{
	private final AbstractClient m_client;

	/**
	 * Creates the channel group for the given client and registers it at the client.
	 *
	 * @param client
	 */
	public ResultIPChannelGroup(AbstractClient client)
	{
		super();
		Assert.assertNotNull("client", client);
		m_client = client;
		final AbstractROperationInstance<?, ?, ?> roi = client.getOperationInstance(); // NOSONAR ExcessiveLineLength
		// The client id is appended only when the operation instance has more than one client, so
		// a single client keeps the plain channel name and several clients get distinct names.
		final String chnSuffix = roi.getClients().size() > 1 ? "_" + client.getClientId() : ""; // NOSONAR
		setName(VariableDataIPChannel.createName(roi, chnSuffix));
		final AbstractPOperationInstance<?, ?> poi = roi.getConnectedOperationInstance();

		// The client variant passes the connected server operation as the argument source, so
		// out/inout arguments and the return type come from the server side.
		initialize(roi, poi);

		// add source partition(s)
		addSrcPartition(poi.getPortInstance().getParent().getPartition());
		
		// Registration happens last, after the name, channels and partitions are set, so the
		// client never sees a half-built group.
		client.setResultIPChannelGroup(this);
	}

	/**
	 * Creates the channel group for the given operation instance and registers it
	 * at its first client, if there is one.
	 * 
	 * @param roi
	 */
	public ResultIPChannelGroup(ROperationInstance roi)
	{
		super();
		Assert.assertNotNull("ROperationInstance", roi); // resulting operation instance - R() implementation runnable of a C/S interface.
		// Only the first client in iteration order is kept; with no clients the group stays
		// unregistered and all consumer and producer queries return empty sets.
		m_client = !roi.getClients().isEmpty() ? roi.getClients().iterator().next() : null;
		setName(VariableDataIPChannel.createName(roi, ""));

		// Here the operation instance is both destination and argument source, since there is no
		// separate server operation.
		initialize(roi, roi);

		// add additional IP-Channel for the transformer error
		new IPGroupChannel(this, RteTransformerErrorType.getInstance());

		// add source partition(s)
		addSrcPartition(roi.getComPartition());

		if (m_client != null)
			m_client.setResultIPChannelGroup(this);
	}

	private void initialize(AbstractROperationInstance<?, ?, ?> roi, AbstractOperationInstance<?, ? extends AbstractPortInstance> poi)
	{
		// add target partition
		Partition destPartition = roi.getPortInstance().getParent().getPartition();
		setDestPartition(destPartition);

		// Results are not queued: each new result replaces the previous one.
		setQueued(false);

		// add Stored DataTypes
		// argument out/inout c-serialization
		new IPGroupChannel(this, ImplementationDataTypes.getInstance().getTransactionHandleType().getSequenceCounterType());
		for (AbstractArgumentInstance<?> arg : poi.getArgInsts(EnumSet.of(ArgumentDirectionType.OUT, ArgumentDirectionType.INOUT)))
		{
			new IPGroupChannel(this, arg.getImplementationDataType());
		}

		if (poi.getServerExeRetValDataType() != null)
		{
			new IPGroupChannel(this, poi.getServerExeRetValDataType());
		}
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId)
	{
		if (m_client != null)
		{
			final AbstractROperationInstance<?, ?, ?> roi = m_client.getOperationInstance();
			if (roi.getPortInstance().getParent().getPartition().getCoreId() == coreId)
			{
				// An asynchronous client with a result API function consumes the result in that
				// function's executables; otherwise the client's own executables consume it.
				if ((m_client instanceof AsynchronousClient) && (roi.getResultAPIFunction() != null))
				{
					return Collections.unmodifiableSet(roi.getResultAPIFunction().getExecutables());
				}
				return Collections.unmodifiableSet(m_client.getExecutableInstances());
			}
		}
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(long coreId)
	{
		return Collections.emptySet();
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId)
	{
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(long coreId)
	{
		if (m_client != null)
		{
			final AbstractPOperationInstance<?, ?> poi = m_client.getOperationInstance().getConnectedOperationInstance();
			if (poi != null)
			{
				// LinkedHashSet keeps the task order of the invoked event, so repeated runs give
				// the same ordering.
				return poi.getOperationInvokedEventInstance().getOsTasks().stream().filter(t -> t.getPartition().getCoreId() == coreId) // NOSONAR ExcessiveLineLength
															.collect(Collectors.toCollection(LinkedHashSet::new));
			}
		}
		return Collections.emptySet();
	}

	@Override
	protected Set<Partition> getProducerExternalPartitions(long coreId)
	{
		if (m_client != null)
		{
			Partition comPartition = m_client.getOperationInstance().getComPartition();
			if ((comPartition != null) && (comPartition.getCoreId() == coreId))
				return Collections.singleton(comPartition);
		}
		return Collections.emptySet();
	}

	@Override
	public boolean isSpinlockAllocationRequired()
	{
		// A spinlock is only allocated for polling clients, even when the base class would require
		// one.
		return super.isSpinlockAllocationRequired() && isPollingClient();
	}

	@Override
	public void calculateDataConsistency(long coreId, DataConsistencyMechanismType channelDC)
	{
		DataConsistencyMechanismType dc = DataConsistencyMechanismType.NODATACONSISTENCY;

		// Any external producer on this core forces ISR data consistency, regardless of the
		// channel setting.
		if (hasExternalProducers(coreId))
		{
			dc = DataConsistencyMechanismType.ISRDATACONSISTENCY;
		} else
		{
			// if -- client and server --   on the same core
			if (m_client != null)
			{
				AbstractROperationInstance<?, ?, ?> roi = m_client.getOperationInstance();
				AbstractPOperationInstance<?, ?> poi = roi.getConnectedOperationInstance();
				// The server partition is only checked when a connected operation exists; a null
				// one counts as not on the same core.
				final boolean clientAndServerSameCore = (roi.getPortInstance().getParent().getPartition().getCoreId() == coreId) && (poi != null)
														&& (poi.getPortInstance().getParent().getPartition().getCoreId() == coreId);
				// and the client is polling
				if (clientAndServerSameCore && isPollingClient())
				{
					//
					// and the Runnables of _all_ clients and the server of the serversidechannel are interruptable
					// => no data consistency
					//

					// Query RTE for R()-runnable preemption level (which equals N-preempting priority of the C/S APIs)
					// includes client runnable of all C/S API => do not change to "getProducerInfo(coreId)"!

					TaskPreemptionInfo tpisOfAllRunnables = TaskPreemptionInfo.union(getProducerInfo(coreId), getConsumerInfo(coreId));

					// An unknown task context cannot be proven uninterruptible, so ISR consistency
					// is chosen to be conservative.
					if (tpisOfAllRunnables.hasUnknownTaskContext())
					{
						dc = DataConsistencyMechanismType.ISRDATACONSISTENCY;
					} else if (!tpisOfAllRunnables.areAllNotInterruptible())
					{
						// use the data consistency of the channel
						dc = channelDC;
					} // in all other cases no data consistency
				}
			}
		}
		// The base class always receives the computed mechanism here, not channelDC directly.
		super.calculateDataConsistency(coreId, dc);
	}

	/**
	 * TRUE, if the client implements a polling mechanism instead of waiting for a server finished event.
	 *
	 * @return TRUE, if the client polls for the result.
	 */
	private boolean isPollingClient()
	{
		// Polling means asynchronous, no server finished event, and a non-blocking result
		// function; all three are required.
		return (m_client instanceof AsynchronousClient)
				&& (m_client.getServerFinishedEventInstance() == null)
				&& (m_client.getOperationInstance().getResultAPIFunction() instanceof ResultNonBlockingAPIFunction);
	}
}
