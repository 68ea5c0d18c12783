package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.callbacks.com.CallSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.ResultSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.SRSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.SignalInvalidationCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalReceptionCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalReceptionOutdatedCallback;
import lorlara.tresos.rte2.model.callbacks.com.TriggerSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.com.AliveTimeoutHandler;
import lorlara.tresos.rte2.model.com.IReceiveTransformable;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import eb.tresos.com.svcneeds.ComSignal;
import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * This is a special internal signal representing a signal instance received from the Com layer.
 */
public class ReceiveSignal extends AbstractComSignal implements IReceiveTransformable
{
  
  public ReceiveSignal(Partition partition, ReceiveSignalGroup receiveSignalGroup, String name)
  {
    super(partition, name);
    // A null signal group means the signal stands alone; this changes how its container is looked
    // up.
    m_receiveSignalGroup = receiveSignalGroup;   
  }

  /** The VariableDataInstances in this partition. */
  @XmlElementWrapper(name = "intraPartitionVariableDataInstances")
  @XmlElement(name = "variableDataInstanceRef")
  @XmlIDREF
  private Set<RVariableDataInstance> m_intraPartitionVariableDataInstances = 
      new LinkedHashSet<>(4);
  
  /** The VariableDataInstances in different partition. */
  @XmlElementWrapper(name = "interPartitionVariableDataInstances")
  @XmlElement(name = "variableDataInstanceRef")
  @XmlIDREF
  private Set<RVariableDataInstance> m_interPartitionVariableDataInstances = new LinkedHashSet<>(4);
  
  /** If this ReceiveSignal is part of a signal group, a link to that signal group. */
  private final ReceiveSignalGroup m_receiveSignalGroup;
  
  /** The triggers required by this signal. */
  private Set<SwcExternalRTrigger> m_requiredTriggers = new LinkedHashSet<>(4);

  /** Lazily resolved signal container; null until it has been looked up. */
  private Optional<SignalContainer> m_signalContainer = null;
  
  /** The aliveTimeout handler managing the relations from aliveTimeout to errorEvent. */
  private final AliveTimeoutHandler m_aliveTimeoutHandler = new AliveTimeoutHandler(this);
  
  /** {@inheritDoc} */
  @Override
  public AliveTimeoutHandler getAliveTimeoutHandler()
  {
    return m_aliveTimeoutHandler;
  }

  /** Returns the intra-partition variable data instances. */
  public Set<RVariableDataInstance> getIntraPartitionVariableDataInstances()
  {
    return Collections.unmodifiableSet(m_intraPartitionVariableDataInstances);
  }
  
  /** Returns the union of the intra- and inter-partition variable data instances. */
  @Override
  public Set<RVariableDataInstance> getVariableDataInstances()
  {
    // Returns the combined set of both kinds, intra-partition instances first.
    return GeneralHelpers.unionSet(m_intraPartitionVariableDataInstances,
                                   m_interPartitionVariableDataInstances);
  }

  /** Returns the set of receive buffers of this signal's variable data instances. */
  public Set<ReceiveBufferInstance> getReceiveBuffers()
  {
    // Instances without a receive buffer are skipped; insertion order is kept and shared buffers
    // appear once.
    return getVariableDataInstances().stream()
                                     .map(rvdi -> rvdi.getReceiveBuffer())
                                     .filter(rb -> rb != null)
                                     .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /** Returns the set of receive queues of this signal's variable data instances. */
  public Set<ReceiveQueueInstance> getReceiveQueues()
  {
    // Instances without a receive queue are skipped; insertion order is kept and shared queues
    // appear once.
    return getVariableDataInstances().stream()
                                     .map(rvdi -> rvdi.getReceiveQueue())
                                     .filter(rq -> rq != null)
                                     .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /** Adds a new intra-partition variableDataInstance. */
  public void addIntraPartitionVariableDataInstance(RVariableDataInstance 
                                                       intraPartitionVariableDataInstance)
  {
    m_intraPartitionVariableDataInstances.add(intraPartitionVariableDataInstance);
  }

  /** Returns the inter-partition variable data instances. */
  public Set<RVariableDataInstance> getInterPartitionVariableDataInstances()
  {
    return Collections.unmodifiableSet(m_interPartitionVariableDataInstances);
  }

  /**
   * Adds a new inter-partition variableDataInstance.
   * 
   * @param interPartitionVariableDataInstance the interPartitionVariableDataInstance to add
   */
  public void addInterPartitionVariableDataInstance(
      RVariableDataInstance interPartitionVariableDataInstance)
  {
    m_interPartitionVariableDataInstances.add(interPartitionVariableDataInstance);
  }

  /**
   * If this ReceiveSignal is part of a signal group, returns a link to that signal group.
   * 
   * @return a reference to the signal group.
   */
  public ReceiveSignalGroup getReceiveSignalGroup()
  {
    return m_receiveSignalGroup;
  }

  @Override
  public SignalContainer getSignalContainer()
  {
    // The null/empty split caches a failed lookup too: empty means "looked up, not found", so the
    // Com configuration is queried at most once per signal even when nothing matches.
    if (m_signalContainer == null)
    {
      // Set before the lookup so that any path which finds nothing, including Com not configured
      // or an unknown group, leaves the cached result empty rather than null.
      m_signalContainer = Optional.empty();
      
      EcuCDataModelAccessor ecuAccessor = IntermediateModel.getInstance().getEcucAccessor();
      if (ecuAccessor.isComConfigured())
      {
        if (m_receiveSignalGroup == null)
        {
          m_signalContainer = Optional.ofNullable(
                                          ecuAccessor.com.getComRxSignalInfos().get(getName()));
        }
        else
        {
          // A grouped signal is found by its own name among the group signals of its group's
          // container, not in the flat signal map; if the group is unknown, the result stays
          // empty.
          SignalGroupContainer signalGroupContainer = ecuAccessor.com.getComRxSignalGroupInfos()
                         .get(m_receiveSignalGroup.getName());
          if (signalGroupContainer != null)
          {
            for (SignalContainer sc : signalGroupContainer.getGroupSignals())
            {
              if (sc.getName().equals(getName()))
              {
                m_signalContainer = Optional.ofNullable(sc);
                break;
              }
            }
          }          
        }      
      }      
    }
    
    return m_signalContainer.orElse(null);
  }

  public ICPrimitive generateCall(CVariable data)
  {
    return generateCall(data, null);
  }

  @Override
  public ICPrimitive generateCall(CVariable data, ICPrimitive dataLength)
  {
    // The data variable may replace the given length with its own size indicator; only a non-null
    // length on a UINT8_DYN signal selects the dynamic receive call.
    dataLength = data.getSizeIndicator(dataLength);
    // getSignalContainer() is dereferenced here without a null check, so this path requires the
    // signal to resolve to a container whenever a length is present.
    if (dataLength != null 
        && SignalContainer.SignalType.UINT8_DYN.equals(getSignalContainer().getType()))
    {
      return IntermediateModel.getInstance().getComAPI()
          .receiveDynSignal(getHandleId(), data.getPayload(), dataLength);
    }
    else
    {
      return IntermediateModel.getInstance().getComAPI().receiveSignal(getHandleId(), data);
    }
  }

  /** Returns the TraceHookFunction to be called when a receive signal is called. */
  @Override
  public TraceHookFunction getTraceHookFunction()
  {
    IntermediateModel iModel = IntermediateModel.getInstance();
    // The hook name is derived from the signal name, e.g. signal "Speed" gives
    // "Rte_ComHook_Speed_SigRx"; the function is created and given its single void INOUT argument
    // only the first time.
    String name = "Rte_ComHook_" + getName() + "_SigRx";

    TraceHookFunction hook = iModel.getTraceHookFunctions().get(name);
    if (hook == null)
    {
      hook = iModel.addOrGetTraceHookFunction(name);
      Arguments args = new Arguments();
      args.add(new Argument(VoidImplementationDataType.VOID,
                            "data", ArgumentDirectionType.INOUT));
      hook.setArguments(args);
    }
    return hook;
  }

  /** Generates a networkRepresentationFormula. Returns null if props not defined. */
  public ConversionFormula getNetworkRepresentationFormula(AbstractVariableDataInstance<?> vdi,
                                                           IDataTypePair source, 
                                                           IDataTypePair targetElement, 
                                                           VariableDescriptor targetElementDescriptor)
  {
    ConversionFormula conversionFormula = null;
    ISwDataDefProps networkRepresentationProps = 
        getNetworkRepresentationOrPhysicalProps(vdi, targetElementDescriptor);
    
    if (networkRepresentationProps != null)
    {
      conversionFormula = 
            ConversionFormula.createFromNetworkRepresentation(networkRepresentationProps, 
                                                              source, targetElement, vdi, this);
    }
    return conversionFormula;
  }

  public void allocateBufferVariables()
  {
    // The provided operation's call-signal deserializer chain and each required operation's
    // result-signal deserializer chain get their buffers here.
    if (getProvideOperationInstance() != null)
    {
      getProvideOperationInstance().getCallSignalDeserializer(this)
                                   .allocateBufferVariablesOfChain();
    }
    
    for (ROperationInstance roi : getROIs())
    {
      roi.getResultSignalDeserializer().allocateBufferVariablesOfChain();
    }
  }

  /** Allocate the SignalReceptionCallback. */
  protected void allocateReceptionCallback()
  {
    // The constructed callback is not kept here; these allocators build the object only for its
    // constructor's effects.
    new SignalReceptionCallback(m_partition, this, m_svcAsEntry, new SRSignalReceptionCallbackImpl());
  }

  /** Allocate the SignalInvalidationCallback. */
  protected void allocateInvalidationCallback()
  {
    new SignalInvalidationCallback(m_partition, this, m_svcAsEntry);
  }

  /** Allocate the SignalReceptionOutdatedCallback. */
  protected void allocateOutdatedCallback(BigDecimal aliveTimeout)
  {
    new SignalReceptionOutdatedCallback(m_partition, this, m_svcAsEntry, aliveTimeout);
  }

  /** Allocate the SignalReceptionCallback for the CallSignal. */
  protected void allocateCallSignalCallback()
  {
    new SignalReceptionCallback(m_partition, this, m_svcAsEntry, 
                                new CallSignalReceptionCallbackImpl());
  }

  /** Allocate the SignalReceptionCallback for the ResultSignal. */
  protected void allocateResultSignalCallback()
  {
    new SignalReceptionCallback(m_partition, this, m_svcAsEntry, 
                                new ResultSignalReceptionCallbackImpl());
  }

  /** Allocate the SignalReceptionCallback for the Trigger. */
  protected void allocateTriggerCallback()
  {
    new SignalReceptionCallback(m_partition, this, m_svcAsEntry, 
                                new TriggerSignalReceptionCallbackImpl());
  }

  /** {@inheritDoc} */
  @Override
  public void allocateCallbacks()
  {
    boolean trigger = false;
    boolean invalid = false;
    
    // Unlike the trigger loop below, this loop does not stop early; the outcome is the same, it
    // only visits every instance.
    for (RVariableDataInstance de : getVariableDataInstances())
    {
      if (isInvalidCallbackRequired(de))
      {
        invalid = true;
      }
    }
    
    // One required trigger with at least one occurred-event instance is enough for a single
    // trigger callback.
    for (SwcExternalRTrigger reqTrg : getRequiredTriggers())
    {
      if (!reqTrg.getTriggerOccurredEventInstances().isEmpty())
      {
        trigger = true;
        break;
      }
    }

    if (hasReceptionCallback())
    {
      allocateReceptionCallback();
    }

    if (invalid)
    {
      allocateInvalidationCallback();
    }
    
    // An outdated callback is allocated only when some alive timeout is non-zero; its period is
    // the smallest of them, e.g. timeouts 0, 0.5 and 2 give 0.5.
    if (m_aliveTimeoutHandler.getSmallestNonZeroAliveTimeout() != null)
    {
      allocateOutdatedCallback(m_aliveTimeoutHandler.getSmallestNonZeroAliveTimeout());
    }
        
    if (trigger)
    {
      allocateTriggerCallback();
    }
    
    // One result-signal callback serves all required operation instances, and one call-signal
    // callback serves the provided operation.
    if (!getROIs().isEmpty())
    {
      allocateResultSignalCallback();
    }
    
    if (getProvideOperationInstance() != null)
    {
      allocateCallSignalCallback();
    }
  }

  /** Returns true if the given RVariableDataInstance needs an invalidation callback. */
  public static boolean isInvalidCallbackRequired(RVariableDataInstance rvdi)
  {
    // The callback is needed only when the invalid value is kept, the RTE itself is not configured
    // to handle inter-ECU invalidation, and something consumes the value: a read access or a
    // data-received error event.
    return (HandleInvalidEnum.KEEP.equals(rvdi.getInvalidationPolicy())
        && !IntermediateModel.getInstance().getEcucAccessor().rte.isInterECUInvalidationHandledByRte()
        && (rvdi.isAccessed() || rvdi.getDataReceivedErrorEvent() != null));
  }
  
  public boolean hasReceptionCallback()
  {
    // For each entry that has an IP-Signal we need a reception callback.
    if (getMappedIPChannels().size() > 0)
    {
      return true;
    }
    
    for(RVariableDataInstance de : getVariableDataInstances())
    {
      // For each value that is directly read we need to set the new value as soon as it arrives
      // Or if we are not able to have a direct read, we need the reception callback
      if (de.isAccessed() && (!de.isDirectlyReadFromComSupported() || !canHaveDirectRead()))
      {
        return true;
      }

      // For each dataReceivedEvent on the Signal we need a reception callback - since the
      // callback calls the event.
      if (!de.getDataReceivedEvents().isEmpty())
      {
        return true;
      }
    }
    
    return false;
  }
  
  /** Whether the signal data may be read directly; subclasses may override. */
  protected boolean canHaveDirectRead()
  {
    // Returning false forces a reception callback for every accessed instance.
    return true;
  }

  @Override
  public void allocateSvcAsRequestOperation(List<ComSignal.SignalEntry> signals, APIOperationStatus status)
  {
    ICValue initValue = null;
    ICValue invalidValue = null;
    HandleInvalidEnum invalidAction = HandleInvalidEnum.NONE;
    
    // initValue and invalidValue and invalidAction is taken from the last QE (if multiple exist)
    for (RVariableDataInstance de : getVariableDataInstances())
    {
      initValue = de.getActualInitValue(true);
      if (!HandleInvalidEnum.NONE.equals(de.getInvalidationPolicy()))
      {
        invalidValue = de.getInvalidValue(status);
        invalidAction = de.getInvalidationPolicy();
      }
    }
    
    // add initValue if configured
    if (initValue != null)
    {
      m_svcAsEntry.setInitValue(new SingleValue(formatTransformedValue(initValue)));
    }
    // add invalidValue if configured
    if (invalidValue != null)
    {
      m_svcAsEntry.setDataInvalidValue(new SingleValue(formatTransformedValue(invalidValue)));
    }
    
    // only add invalidAction if we replace (and not if we keep)
    if (HandleInvalidEnum.REPLACE.equals(invalidAction))
    {
      m_svcAsEntry.setDataInvalidAction(new SingleValue(ComSignal.SignalEntry.DATA_INVALID_ACTION.REPLACE.name()));
    }
    
    signals.add(m_svcAsEntry);
  }

  /** Stores the provided SwcExternalRTrigger as a trigger needed by this signal. */
  public void addRequiredTrigger(SwcExternalRTrigger swcRequiredTrigger)
  {
    m_requiredTriggers.add(swcRequiredTrigger);
  }

  /** Returns the set of required triggers. */
  public Set<SwcExternalRTrigger> getRequiredTriggers()
  {
    // Returned as the live set, unlike the read-only views of the variable data instances.
    return m_requiredTriggers;
  }

  @Override
  public boolean generateDataConversion(CStatements statements, CVariable signalReceptionBuffer,
                                        ReceiveBufferInstance rb)
  {
    // Only the first variable data instance of the buffer drives the conversion; the buffer must
    // hold at least one, otherwise next() throws.
    RVariableDataInstance rvdi = rb.getVariableDataInstances().iterator().next();
    ConversionFormula formula = 
          getNetworkRepresentationFormula(rvdi, signalReceptionBuffer, rb.getVariable(), 
                                          new VariableDescriptor(rb.getVariable()));
    // Returns false when no network representation is defined, so the caller can fall back to a
    // plain copy.
    if (formula != null)
    {
      formula.generateConversion(statements, signalReceptionBuffer, rb.getVariable(), this, rvdi, null);
      return true;
    }
    return false;
  }

  @Override
  public boolean isArraySizeCompatibleToSignalLength(long arraySizeInBits)
  {
    // The array must cover at least the full signal width, e.g. a 16-bit signal needs 16 bits or
    // more; requires a resolved signal container.
    return arraySizeInBits >= getSignalContainer().getSizeInBits();
  }
}
