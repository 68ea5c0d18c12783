/*
 * Abstract model of one client-server operation on a port instance, built either from an
 * IClientServerOperation or from a BSW client-server entry. It keeps the port, the operation, its
 * application errors and its argument instances in insertion order. JAXB access is NONE, so only
 * the annotated name, arguments and applicationErrors fields are written. m_arguments and
 * m_bswRetValArg are protected and are not filled here. Argument queries filter by direction while
 * keeping order. allocateArgumentsOrderedByMappings must run before getArgInstsOrderedByMappings
 * can give the outer port's order; until then, declaration order is used.
 */
package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.argument.AbstractArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.DataTypePairImpl;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IReferrable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IApplicationError;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IArgumentDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperationMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataPrototypeMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractOperationInstance<TArgumentInstance extends AbstractArgumentInstance<?>,
   TPortInstance extends AbstractPortInstance> extends AbstractUUID
{

   // C'tor for CS calls with IReferrable
   public AbstractOperationInstance(TPortInstance port, IClientServerOperation operation)
   {
      Assert.assertNotNull("parent", port);
      m_portInstance = port;
      Assert.assertNotNull("operation", operation);
      m_clientServerOperation = operation;

      // check if there are any possible errors defined for the interface
      int pErrSize = operation.getPossibleErrors().size();
      // Each possible error is wrapped in an ApplicationError and the list is made read-only. With
      // no possible errors, the shared empty list is used instead.
      if (pErrSize > 0)
      {
         List<ApplicationError> applicationErrors = new ArrayList<>(pErrSize);
         for (IApplicationError applError : operation.getPossibleErrors())
         {
            ApplicationError imApplError = new ApplicationError(applError);
            applicationErrors.add(imApplError);
         }
         m_applicationErrors = Collections.unmodifiableList(applicationErrors);
      }
      else
      {
         m_applicationErrors = Collections.emptyList();
      }
      m_name = m_clientServerOperation.getShortName();
   }

   // C'tor for CS Entries behaves like CS calls
   public AbstractOperationInstance(TPortInstance port, IBswModuleClientServerEntry csEntry)
   {
      // BSW entries carry no application errors, so isStatusRequired is false for them unless
      // overridden.
      Assert.assertNotNull("parent", port);
      m_portInstance = port;
      m_clientServerOperation = csEntry;
      m_applicationErrors = Collections.emptyList();
      m_name = csEntry.getShortName();
   }

   public IReferrable getClientServerOperation()
   {
      return m_clientServerOperation;
   }

   abstract public boolean isConnected();

   abstract public boolean isReturnValueArgForXfrmCallRequired(SendSignal signal);

   abstract public boolean isReturnValueArgForInvXfrmCallRequired();

   @Override
   public String getName()
   {
      return m_name;
   }

   public Collection<ApplicationError> getApplicationErrors()
   {
      return m_applicationErrors;
   }

   /**
    * True when at least one application error is defined. For example, two possible errors make it
    * true, and none make it false.
    */
   public boolean isStatusRequired()
   {
      return getApplicationErrors().size() > 0;
   }

   public TPortInstance getPortInstance()
   {
      return m_portInstance;
   }

   /**
    * Read-only view in insertion order; changes made by subclasses to m_arguments show through it.
    */
   public Set<TArgumentInstance> getArguments()
   {
      return Collections.unmodifiableSet(m_arguments);
   }

   public Set<TArgumentInstance> getArgInsts(EnumSet<ArgumentDirectionType> filter)
   {
      return getArgInstsFilteredByDirection(getArguments(), filter);
   }

   public Set<TArgumentInstance> getArgInstsOrderedByMappings(EnumSet<ArgumentDirectionType> filter)
   {
      return getArgInstsFilteredByDirection(getArgtInstsOrderedByMappings(), filter);
   }

   /**
    * Builds a new LinkedHashSet in the source order, keeping only arguments whose direction is in
    * filter. An empty filter gives an empty set.
    */
   private Set<TArgumentInstance> getArgInstsFilteredByDirection(Set<TArgumentInstance> unfilteredArguments,
      EnumSet<ArgumentDirectionType> filter)
   {
      return unfilteredArguments.stream()
         .filter(arg -> filter.contains(arg.getDirection()))
         .collect(Collectors.toCollection(LinkedHashSet::new));
   }

   /**
    * A null argumentsDir keeps each argument's own direction. A non-null value forces that
    * direction onto every selected argument.
    */
   public Arguments getArguments(EnumSet<ArgumentDirectionType> filter, ArgumentDirectionType argumentsDir)
   {
      Arguments arguments = new Arguments();
      for (AbstractArgumentInstance<?> argument : getArgInsts(filter))
      {
         arguments.add(new Argument(argument, argumentsDir == null ? argument.getDirection() : argumentsDir));
      }
      return arguments;
   }

   public String getUniqueIdentifier()
   {
      // For example, a port identifier "P1" and an operation named "Get" give "P1_Get".
      return getPortInstance().getUniqueIdentifier() + "_" + getName();
   }

   /**
    * Maps signal container between sendSignals and ReceiveSignal
    * 
    * @param sendSignals
    * @param receiveSignals
    */
   abstract public void mapSignals(SignalContainer sendSignals, SignalContainer receiveSignals);

   abstract public Arguments getXfrmFunctionArguments();

   abstract public Arguments getXfrmInvFunctionArguments();

   public Set<VariableDataIPChannel> getMappedIPChannels()
   {
      return Collections.unmodifiableSet(m_mappedIPChannels);
   }

   public void addMappedIPChannel(VariableDataIPChannel mappedIPChannel)
   {
      m_mappedIPChannels.add(mappedIPChannel);
   }

   @Override
   public String toString()
   {
      return getPortInstance().toString() + " " + getName();
   }

   public TArgumentInstance getBswRetValArg()
   {
      return m_bswRetValArg;
   }

   /**
    * The explicit BSW return-value argument wins. Otherwise the standard return type is used when
    * errors can be reported, and otherwise there is no return value (null).
    */
   public AbstractImplementationDataType getServerExeRetValDataType()
   {
      if (m_bswRetValArg != null)
         return m_bswRetValArg.getImplementationDataType();

      if (isStatusRequired())
         return ImplementationDataTypes.getInstance().getStdReturnType();

      return null;
   }

   /**
    * Declares a local "Rte_ServerRetVal" of that type, zero-initialized, in block. When there is
    * no return type, null is returned and block is left unchanged.
    */
   public CVariable getServerExeRetValVar(CBlock block)
   {
      return getServerExeRetValDataType() == null
         ? null : block.addLocalVariable(getServerExeRetValDataType(), "Rte_ServerRetVal", getServerExeRetValDataType().getZeroInitializationValue());
   }

   public Partition getPartition()
   {
      // The partition comes from the port's parent, not from the operation itself.
      return getPortInstance().getParent().getPartition();
   }

   /**
    * Walks the outer operation's arguments in order. With a mapping, each outer argument is
    * matched to the inner argument instance whose prototype is mapped to it. Without a mapping,
    * they are matched by position: outer argument i takes the i-th inner argument, so the inner
    * side needs at least as many arguments as the outer. Each match gets the outer port's data
    * types and is appended. Because the target is a LinkedHashSet, an instance already added keeps
    * its first position.
    */
   public void allocateArgumentsOrderedByMappings(IClientServerOperation outerOperation,
      Optional<? extends IClientServerOperationMapping> opMapping, AbstractSwcPortInstance portInstance)
   {
      int outerArgIndex = 0;
      for (IArgumentDataPrototype outerArgument : outerOperation.getArguments().values())
      {
         Optional<TArgumentInstance> mappedInnerArgInst;

         if (opMapping.isPresent())
         {
            IAutosarDataPrototype mappedInnerArgument = getMappedInnerArgument(opMapping, outerArgument);
            // An outer argument with no mapping entry is looked up as itself, through the fallback
            // in getMappedInnerArgument.
            mappedInnerArgInst = getArguments().stream().filter(innerArgInst -> innerArgInst.getArgumentDataPrototype().equals(mappedInnerArgument))
               .findFirst();

         }
         else
         {
            mappedInnerArgInst = Optional.of(new ArrayList<>(getArguments()).get(outerArgIndex));
         }
         // An outer argument with no matching inner instance is skipped, but outerArgIndex still
         // advances below.
         if (mappedInnerArgInst.isPresent())
         {
            mappedInnerArgInst.get()
               .setDataTypesOfOuterPort(DataTypePairImpl.newInstance(outerArgument.getType(), portInstance));
            m_argumentsOrderedByMappings.add(mappedInnerArgInst.get());
         }
         outerArgIndex++;
      }

   }

   private IAutosarDataPrototype getMappedInnerArgument(
      Optional<? extends IClientServerOperationMapping> opMapping,
      IArgumentDataPrototype outerArgument)
   {
      // A mapping can name the outer argument on either side, and the other side is returned. The
      // first mapping that matches wins, and an unmapped argument maps to itself.
      for (IDataPrototypeMapping mapping : opMapping.get().getArgumentMappings())
      {
         if (mapping.getFirstDataPrototype().equals(outerArgument))
         {
            return mapping.getSecondDataPrototype();
         }
         else if (mapping.getSecondDataPrototype().equals(outerArgument))
         {
            return mapping.getFirstDataPrototype();
         }
      }
      return outerArgument;
   }

   private Set<TArgumentInstance> getArgtInstsOrderedByMappings()
   {
      // Falls back to declaration order when the mapping pass never ran or matched nothing.
      if (m_argumentsOrderedByMappings.isEmpty())
         return getArguments();
      else
         return m_argumentsOrderedByMappings;
   }

   @XmlElement(name = "name")
   private final String m_name;
   private final TPortInstance m_portInstance;
   private final IReferrable m_clientServerOperation;

   /**
    * The element name depends on the concrete argument type: pArgument for provided and rArgument
    * for required.
    */
   @XmlElementWrapper(name = "arguments")
   @XmlElements(
      {
         @XmlElement(name = "pArgument", type = PArgumentInstance.class),
         @XmlElement(name = "rArgument", type = RArgumentInstance.class)})
   protected final Set<TArgumentInstance> m_arguments = new LinkedHashSet<>();

   /**
    * Filled only by allocateArgumentsOrderedByMappings. It has no JAXB annotation, so it is not
    * serialized.
    */
   public Set<TArgumentInstance> m_argumentsOrderedByMappings = new LinkedHashSet<>();

   @XmlElementWrapper(name = "applicationErrors")
   @XmlElement(name = "applicationError")
   private final Collection<ApplicationError> m_applicationErrors;

   /**
    * When null, getServerExeRetValDataType falls back to the status type or to no return value.
    */
   protected TArgumentInstance m_bswRetValArg;

   /**
    * IP channels are added through addMappedIPChannel. Duplicates are kept once and insertion
    * order is preserved.
    */
   private Set<VariableDataIPChannel> m_mappedIPChannels = new LinkedHashSet<>();
}
