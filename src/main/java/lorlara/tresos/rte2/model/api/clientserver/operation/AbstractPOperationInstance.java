/*
 * Server-side (provided) operation instance that records which client (required) operation
 * instances are connected within its partition and which are connected across partitions. Each add
 * also sets the back-reference on the client side. Connection state combines these client
 * instances with the call signals, which are split by whether their partition matches this
 * operation's partition. The class also assembles the argument list for reading a client request
 * from the mapped IP channel group. It holds the direct-call event mapping, the queue length, the
 * activation reason and the operation-invoked event instance used in that read.
 */
package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.ExecutableEntityActivationReason;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractPOperationInstance<TPortInstance extends AbstractPortInstance,
   TConnectedOperationInstances extends AbstractROperationInstance<?, ?, ?>> extends AbstractOperationInstance<PArgumentInstance,
      TPortInstance>
{

   // C'tor for CS calls with IReferrable
   public AbstractPOperationInstance(TPortInstance portInstance, IClientServerOperation clientServerOperation)
   {
      super(portInstance, clientServerOperation);
   }

   // C'tor for BSW Entries with IBswModuleClientServerEntry
   public AbstractPOperationInstance(TPortInstance portInstance, IBswModuleClientServerEntry csEntry)
   {
      super(portInstance, csEntry);
   }

   abstract public boolean hasInterEcuClients();

   abstract public Collection<SendSignal> getResultSignals();

   abstract public Collection<ReceiveSignal> getCallSignals();

   public void setQueueLength(long queueLength)
   {
      this.m_queueLength = queueLength;
   }

   public long getQueueLength()
   {
      return m_queueLength;
   }

   public Set<TConnectedOperationInstances> getConnectedIntraPartitionOperationInstances()
   {
      return Collections.unmodifiableSet(m_connectedIntraPartitionOperationInstances);
   }

   public void addConnectedIntraPartitionOperationInstance(TConnectedOperationInstances connectedIntraPartitionOperationInstance)
   {
      m_connectedIntraPartitionOperationInstances.add(connectedIntraPartitionOperationInstance);
      // The client is told about this server, so both sides of the connection stay linked after
      // one call.
      connectedIntraPartitionOperationInstance.setConnectedIntraPartitionOperationInstance(this);
   }

   public Set<TConnectedOperationInstances> getConnectedInterPartitionOperationInstances()
   {
      return Collections.unmodifiableSet(m_connectedInterPartitionOperationInstances);
   }

   public void addConnectedInterPartitionOperationInstance(TConnectedOperationInstances connectedInterPartitionOperationInstance)
   {
      m_connectedInterPartitionOperationInstances.add(connectedInterPartitionOperationInstance);
      // Same two-way link as the intra-partition add, but recorded in the inter-partition set and
      // the inter-partition back-reference.
      connectedInterPartitionOperationInstance.setConnectedInterPartitionOperationInstance(this);
   }
   
   public Set<TConnectedOperationInstances> getConnectedOperationInstances()
   {
      // Union of both connection sets, so a client registered in both appears only once if
      // unionSet removes duplicates.
      return GeneralHelpers.unionSet(getConnectedIntraPartitionOperationInstances(), getConnectedInterPartitionOperationInstances());
   }

   public OperationInvokedEventInstance getOperationInvokedEventInstance()
   {
      return m_operationInvokedEventInstance;
   }

   public void setOperationInvokedEventInstance(OperationInvokedEventInstance operationInvokedEventInstance)
   {
      m_operationInvokedEventInstance = operationInvokedEventInstance;
   }

   public boolean isConnectedInterPartition()
   {
      // Connected across partitions if there is either a client instance in another partition or a
      // call signal whose partition differs from this one.
      return getConnectedInterPartitionOperationInstances().size() > 0
         || getInterPartitionCallSignals().size() > 0;
   }

   public boolean isConnectedIntraPartition()
   {
      return getConnectedIntraPartitionOperationInstances().size() > 0
         || getIntraPartitionCallSignals().size() > 0;
   }

   @Override
   public boolean isConnected()
   {
      return isConnectedIntraPartition() || isConnectedInterPartition();
   }

   public boolean hasIntraEcuClients()
   {
      // Counts only connected operation instances; call signals are not included.
      return getConnectedOperationInstances().size() > 0;
   }

   public boolean hasCallSignalsWithAutonomousErrorReaction()
   {
      // True as soon as any call signal has an autonomous error reaction.
      return getCallSignals().stream().filter(s -> s.hasAutonomousErrorReaction()).count() > 0;
   }

   /**
    * The argument order is: sequence number (skipped when null), IN and INOUT request arguments by
    * name, port argument values, then client id, inter-ECU flag, send signal id, transformer
    * error, metadata and activation reason, each only when the event instance requires it. The
    * list is handed to the mapped IP channel group's read. An operation-invoked event instance
    * must be set before calling.
    */
   public void generateIPReceiveClientRequest(ICallingContext context, CVariable sequenceNumber,
      Map<String, CVariable> requestArguments, Map<String, CVariable> portValues,
      CVariable clientId, CVariable sendSignalId, CVariable isInterEcuClient, CVariable transformerError,
      CVariable metaData, CVariable activationReason, CPrimitiveVariable ipStatus,
      CBlock block)
   {

      List<CVariable> args = new ArrayList<>();
      OperationInvokedEventInstance oie = getOperationInvokedEventInstance();
      GeneralHelpers.nullSafeAdd(args, sequenceNumber);
      for (PArgumentInstance arg : getArgInsts(EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT)))
      {
         // A name missing from requestArguments adds null at that position, so later arguments
         // keep their places.
         args.add(requestArguments.get(arg.getName()));
      }
      for (PortArgumentValue value : getPortInstance().getPortArgumentValues())
      {
         // Port argument values are looked up by name the same way, after all request arguments.
         args.add(portValues.get(value.getName()));
      }

      if (oie.isClientIdRequired())
      {
         args.add(clientId);
      }
      if (oie.isExternalClientFlagRequired())
      {
         args.add(isInterEcuClient);
      }
      if (oie.isSendSignalIdRequired())
      {
         args.add(sendSignalId);
      }
      if (oie.isTransformerErrorRequired())
      {
         args.add(transformerError);
      }
      if (oie.isMetaDataRequired())
      {
         args.add(metaData);
      }
      if (oie.isActivationReasonRequired())
      {
         args.add(activationReason);
      }
      oie.getMappedIPChannelGroup().generateIPReceiveRead(context, block, ipStatus, args);
   }

   public void connectArguments(AbstractROperationInstance<?, ?, ?> roi)
   {
      // Pairs provided and required arguments by position in their insertion order. Extra provided
      // arguments stay unconnected, and extra required arguments are ignored.
      final Iterator<RArgumentInstance> rArgumentIterator = roi.getArguments().iterator();
      for (PArgumentInstance pArgument : getArguments())
      {
         if (rArgumentIterator.hasNext())
         {
            pArgument.addConnectedRArgumentInstance(rArgumentIterator.next());
         }
      }
   }

   public AbstractExecutableInstance getDirectCallExecutableInstance()
   {
      // Null when no direct-call event mapping has been set.
      return m_directCallEventMapping != null ? m_directCallEventMapping.getExecutableInstance() : null;
   }

   public DirectCallEventMapping getDirectCallEventMapping()
   {
      return m_directCallEventMapping;
   }

   public void setDirectCallEventMapping(DirectCallEventMapping directCallEventMapping)
   {
      m_directCallEventMapping = directCallEventMapping;
   }

   public ExecutableEntityActivationReason getExecutableActivationReason()
   {
      return m_executableActivationReason;
   }

   public void setExecutableActivationReason(ExecutableEntityActivationReason activationReason)
   {
      this.m_executableActivationReason = activationReason;
   }

   private Set<Transformable> getCallSignals(boolean intraPartition)
   {
      // Partitions are compared by reference. With intraPartition true, signals in this
      // operation's partition are kept; with false, all other signals are kept. Order is
      // preserved.
      return getCallSignals().stream().filter(t -> (t.getPartition() == getPartition()) == intraPartition)
         .collect(Collectors.toCollection(LinkedHashSet::new));
   }

   public Set<Transformable> getInterPartitionCallSignals()
   {
      return getCallSignals(false);
   }

   public Set<Transformable> getIntraPartitionCallSignals()
   {
      return getCallSignals(true);
   }

   /**
    * Serialized as ID references to the connected client instances, not as copies.
    */
   @XmlElementWrapper(name = "intraPartition")
   @XmlElement(name = "operationInstanceRef")
   @XmlIDREF
   private Set<TConnectedOperationInstances> m_connectedIntraPartitionOperationInstances = new LinkedHashSet<>();

   @XmlElementWrapper(name = "interPartition")
   @XmlElement(name = "operationInstanceRef")
   @XmlIDREF
   private Set<TConnectedOperationInstances> m_connectedInterPartitionOperationInstances = new LinkedHashSet<>();

   @XmlElement(name = "operationInvokedEventInstanceRef")
   @XmlIDREF
   private OperationInvokedEventInstance m_operationInvokedEventInstance;

   @XmlElement(name = "directCalledEventMapping")
   private DirectCallEventMapping m_directCallEventMapping;

   /**
    * Stays 0 until setQueueLength is called. It has no JAXB annotation, so it is not written out.
    */
   private long m_queueLength;

   private ExecutableEntityActivationReason m_executableActivationReason;

}
