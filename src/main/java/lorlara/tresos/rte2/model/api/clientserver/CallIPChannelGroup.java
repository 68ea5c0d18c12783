/*
 * Groups the inter-partition channels that carry calls to the server of one operation-invoked
 * event. Consumers are that event's OS tasks on the requested core, and no executables. Producers
 * are the executables of every client whose required port sits on that core, plus the external
 * producer partitions reported by the event. OS tasks never produce. The constructor names the
 * group and registers it with the event.
 */
package lorlara.tresos.rte2.model.api.clientserver;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.IPChannelGroup;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class CallIPChannelGroup extends IPChannelGroup
{

  private final OperationInvokedEventInstance m_oiei;

  public CallIPChannelGroup(OperationInvokedEventInstance oiei)
  {
    Assert.assertNotNull("OperationInvokedEvent", oiei);
    m_oiei = oiei;
    // The name comes from the event's first operation instance, so the event must have at least
    // one; the destination partition is also taken from the event.
    setName(VariableDataIPChannel.createName((AbstractOperationInstance) oiei.getOperationInstances().iterator().next(), ""));
    setDestPartition(oiei.getDestPartition());
    oiei.setMappedIPChannelGroup(this);
  }

  public OperationInvokedEventInstance getOperationInvokedEventInstance()
  {
    return m_oiei;
  }

  @Override
  public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId)
  {
    return Collections.emptySet();
  }

  @Override
  protected Set<OsTask> getConsumerDirectTasks(long coreId)
  {
    // Keeps only tasks whose partition is on the given core, preserving order in a LinkedHashSet.
    return getOperationInvokedEventInstance().getOsTasks().stream().filter(t -> t.getPartition().getCoreId() == coreId)
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  @Override
  public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId)
  {
    Set<AbstractExecutableInstance> executables = new LinkedHashSet<>();
    // Unions the executables of all clients on this core; the set drops executables shared by
    // several clients.
    for (AbstractClient client : getClients(coreId))
    {
      executables.addAll(client.getExecutableInstances());
    }
    return executables;
  }

  @Override
  protected Set<OsTask> getProducerDirectTasks(long coreId)
  {
    // OS task will never be producer
    return Collections.emptySet();
  }

  @Override
  protected LinkedHashSet<Partition> getProducerExternalPartitions(long coreId)
  {
    return m_oiei.getExternalProducersPartitions(coreId);
  }

  private Set<AbstractClient> getClients(long coreId)
  {
    Set<AbstractClient> operationClientsPerCore = new LinkedHashSet<>();
    // Walks every provided operation of the event and each required operation connected to it;
    // clients are collected only when the required port's component partition is on the given
    // core, and the set removes clients reached through several servers.
    for (AbstractPOperationInstance<?, ?> poi : m_oiei.getOperationInstances())
    {
      for (Iterator iterator = poi.getConnectedOperationInstances().iterator(); iterator.hasNext();)
      {
        AbstractROperationInstance<?, ?, ?> roi = (AbstractROperationInstance<?, ?, ?>) iterator.next();
        if (roi.getPortInstance().getParent().getPartition().getCoreId() == coreId)
        {
          operationClientsPerCore.addAll(roi.getClients());
        }
      }
    }
    return operationClientsPerCore;
  }

}
