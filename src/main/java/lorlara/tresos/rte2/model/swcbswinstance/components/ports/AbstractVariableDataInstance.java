package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.FlatMapAccessor;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilterAlgorithm;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.DataTypePairImpl;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwCalibrationAccessEnum;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.ICompositeNetworkRepresentation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDataMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IInvalidationPolicy;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.INvDataInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISenderReceiverInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISubElementMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISubElementRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.instancerefs.IApplicationCompositeElementInPortInterfaceInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IArVariableInImplementationDataInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Common base class of the variable data instances belonging to a port instance
 */
public abstract class AbstractVariableDataInstance<T extends AbstractPortInstance> extends AbstractUUID implements IMeasurable, RipsDataInstance.IRipsDataInstance {
  /**
   * Assigned from outside through setMeasurementBuffer and null until then.
   */
  private MeasurementBufferInstance m_measurementBuffer = null;

  /** some variables may be mapped to RAM block elements */
  private CVariable m_nvRamBlockElement = null;

  private RipsDataInstance ripsConnectionInstance;
  @XmlElement(name = "dataFilter")
  private DataFilter m_dataFilter;
  /**
   * The owning port instance. It is final and non-null, as checked in the constructor.
   */
  private final T m_portInstance;
  private CValue m_definedInitValue;
  private final HandleInvalidEnum m_invalidationPolicy;
  /**
   * Cache for getInvalid. A computed null result is not cached, so a lookup that finds nothing is
   * repeated on the next call.
   */
  private LeafValue invalidElement;
  /**
   * true if the effective SwImplPolicy is QUEUED
   */
  @XmlElement(name = "queued")
  private final boolean m_queued;

  @XmlJavaTypeAdapter(IdentifiableAdapter.class)
  @XmlElement(name = "variableDataPrototype")
  private final IVariableDataPrototype m_variableDataPrototype;

  @XmlElement(name = "dataTypePair")
  private final AbstractSwcBswInstance.DataTypePair m_dataTypes;

  /**
   * If this data instance is associated with a port on an inner composite, this denotes the data types of the
   * outer port.
   */
  @XmlElement(name = "dataTypePairOfOuterPort")
  private DataTypePairImpl m_dataTypesOfOuterPort;

  private final IFlatInstanceDescriptor m_flatInstanceDescriptor;
  /**
   * Lazily filled by getEffectiveSwDataDefProps and reused on later calls.
   */
  private ISwDataDefProps m_effectiveSwDataDefProps;


  public AbstractVariableDataInstance(final T parent, final IVariableDataPrototype variableDataPrototype) throws OperationStatusException {
    Assert.assertNotNull("parent", parent);
    Assert.assertNotNull("variableDataPrototype", variableDataPrototype);
    m_portInstance = parent;
    m_variableDataPrototype = variableDataPrototype;
    final IAutosarDataType dataType = variableDataPrototype.getType();
    m_dataTypes = AbstractSwcBswInstance.DataTypePair.processDataType(dataType, parent.getParent());
    m_invalidationPolicy = AbstractVariableDataInstance.getInvalidationPolicy(parent, variableDataPrototype);

    // The flat instance descriptor and the RIPS instance depend on the port and prototype fields
    // assigned above. They are resolved once here and never changed afterwards.
    final FlatMapAccessor flatMap = IntermediateModel.getInstance().getFlatMap();
    m_flatInstanceDescriptor = flatMap.find(m_variableDataPrototype, m_portInstance);
    ripsConnectionInstance = RipsDataInstance.newInstance(m_flatInstanceDescriptor);
    // Evaluated here in the constructor, so a subclass override of the SwDataDefProps lookup runs
    // before the subclass fields are set. getEffectiveSwDataDefProps caches the props resolved
    // with the flat instance descriptor assigned above.
    m_queued = SwImplPolicyEnum.QUEUED == getSwImplPolicy();
  }


  /**
   * Kept insertion-ordered, with the outer-side element as key. A mapping whose other side is not
   * on this port stores null as its value. Putting the same key again replaces the earlier target.
   */
  private LinkedHashMap<VariableDescriptor, VariableDescriptor> m_interEcuMappedDataTypeElements = new LinkedHashMap<VariableDescriptor, VariableDescriptor>();

  public LinkedHashMap<VariableDescriptor, VariableDescriptor> getInterECUMappedDataTypeElements() {
    return m_interEcuMappedDataTypeElements;
  }

  /**
   * Add an element relation to this datainstance.
   * For inner composite ports, this port may reside on the 'second' position in the mapping.
   * In these cases, the mapped element will have 'null' as a destination
   *
   * @param subElemMapping The subelement mapping that gave rise to the relationship
   * @param outerDTisFirst true if the outer data type is the first element of the mapping
   */
  public void addInterEcuMappedDataTypeElement(final ISubElementMapping subElemMapping, final boolean outerDTisFirst) {
    // The two refs are swapped when the outer data type is second, so the key is always the outer
    // data type's element.
    final ISubElementRef firstSubElemRef = outerDTisFirst ? subElemMapping.getFirstElement() : subElemMapping.getSecondElement();
    final ISubElementRef secondSubElemRef = outerDTisFirst ? subElemMapping.getSecondElement() : subElemMapping.getFirstElement();
    m_interEcuMappedDataTypeElements.put(VariableDescriptor.newInstance(firstSubElemRef), VariableDescriptor.newInstance(secondSubElemRef));
  }

  /**
   * Get the mapped inter ECU element for this data instance.
   *
   * @return The mapped element in case this data instance is a port in an inner composite and the associated
   *         datatype has one and only one mapping to an element that is not connected to the port, otherwise null.
   */
  public VariableDescriptor getInterEcuMappedDataTypeElement() {
    VariableDescriptor ret = null;
    // A result is given only when there is exactly one mapping and its target is null. Zero
    // mappings, two or more, or a single mapping with a target all yield null.
    if (m_interEcuMappedDataTypeElements.size() == 1) {
      final Map.Entry<VariableDescriptor, VariableDescriptor> mapping = m_interEcuMappedDataTypeElements.entrySet().iterator()
          .next();
      if (mapping.getValue() == null) {
        ret = mapping.getKey();
      }
    }
    return ret;
  }

  /**
   * @return <code>true</code> if status to APP & RTE are required
   */
  public abstract boolean isStatusRequired();

  /**
   * @param useDefault
   *          if <code>true</code> use the default value if the defined value not declared
   * @return returns init value, first the explicit init, then implicit init, then default-value from configuration.
   */
  public abstract ICValue getActualInitValue(final boolean useDefault);

  @XmlElementWrapper(name = "dataHandleVariableRefs")
  @XmlElement(name = "dataHandleVariableRef")
  @XmlIDREF
  private Set<DataHandleVariable> m_dataHandleVariables = new LinkedHashSet<>(5);

  private NvRamBlock m_ramBlock;

  protected void setDefinedInitValue(final CValue definedInitValue) {
    m_definedInitValue = definedInitValue;
  }

  public CValue getDefinedInitValue() {
    return m_definedInitValue;
  }

  @XmlElement
  public HandleInvalidEnum getInvalidationPolicy() {
    return m_invalidationPolicy;
  }

  public boolean isQueued() {
    return m_queued;
  }

  @Override
  @XmlElement
  public String getName() {
    return m_variableDataPrototype.getShortName();
  }

  /**
   * @return the related variable data prototype
   */
  public IVariableDataPrototype getVariableDataPrototype() {
    return m_variableDataPrototype;
  }

  /**
   * @return the implementation datatype encapsulated by this element, if it exists,
   *         null otherwise
   */
  @XmlElement(name = "implementationDataTypeRef")
  @XmlIDREF
  public AbstractImplementationDataType getImplementationDataType() {
    return m_dataTypes.getDataType();
  }

  /**
   * @return the datatype pair encapsulated by this element
   */
  public IDataTypePair getDataTypes() {
    return m_dataTypes;
  }

  /**
   * @return the datatypes of the outer port in case this port instance is anesting composition port,
   *         otherwise a reflection of the {@link #getDataTypes() internal ports datatypes}
   */
  public IDataTypePair getDataTypesOfOuterPort() {
    // Falls back to this instance's own types when no outer port types were set. The result is
    // therefore never null unless m_dataTypes is.
    return m_dataTypesOfOuterPort == null ? getDataTypes() : m_dataTypesOfOuterPort;
  }

  /**
   * Sets the datatypes of the outer port.
   *
   * @param dataTypesOfOuterPort
   *          The datatypes of the outer port
   */
  public void setDataTypesOfOuterPort(final DataTypePairImpl dataTypesOfOuterPort) {
    m_dataTypesOfOuterPort = dataTypesOfOuterPort;
  }

  /**
   * @return returns the Application Data Type of the variable, if any
   */
  public AbstractApplicationDataType getApplicationDataType() {
    return m_dataTypes.getApplDataType();
  }

  public T getPortInstance() {
    return m_portInstance;
  }

  @XmlElementWrapper(name = "connectedVariableDataInstances")
  @XmlElement(name = "variableDataInstanceRef")
  @XmlIDREF
  public abstract Set<? extends AbstractVariableDataInstance<?>> getConnectedVariableDataInstances();

  /**
   * @return true if the data instance is connected to something else
   */
  public abstract boolean isConnected();

  /**
   * Get the invalid value of this instance.
   *
   * @param status
   *          The operation status the action is part of
   * @return The invalid value for the implementationDatatype of this element, null if none is available
   */
  public ICValue getInvalidValue(final APIOperationStatus status) {
    final LeafValue invalid = getInvalid(status);
    return invalid != null ? invalid.value : null;
  }

  public LeafValue getInvalid(final APIOperationStatus status) {
    // the invalid value is determined only once
    if (invalidElement != null) {
      return invalidElement;
    }
    final AbstractSwcBswInstance swci = getPortInstance().getParent();
    // The implementation type's own invalid value is tried first. The application type is
    // consulted only when that is null and an application type exists.
    LeafValue invalidLocalElement = getImplementationDataType().getInvalid();
    if (invalidLocalElement == null && getApplicationDataType() != null) {
      // This is a temporary const local variable named after the element, for example
      // "Speed_Invalid". It is used only as the target the application type builds its invalid
      // value against.
      final CVariable tmp = getImplementationDataType().createCVariable(getName() + "_Invalid", EnumSet.of(CVariable.Options.CONST), CScope.LOCAL);
      invalidLocalElement = getApplicationDataType().getInvalid(tmp, swci, status);
    }

    // When neither type defines an invalid value, a primitive type falls back to its zero
    // initialisation value and a warning is recorded. A complex type gets only the status entry
    // and stays null.
    if (invalidLocalElement == null) {
      // for a primitive implementation type (CBaseType) we may choose zero as the invalid value
      if (!getImplementationDataType().isComplexType()) {
        status.addStatus(RteOperationStatus.NO_INVALID_VALUE_FOR_PRIMITIVE_TYPE(getName(), getPortInstance().getName(), swci.toString(),
            getImplementationDataType().getName()));
        invalidLocalElement = new LeafValue(VariableDescriptor.FLAT, getImplementationDataType().getZeroInitializationValue());
      } else {
        status.addStatus(RteOperationStatus.NO_INVALID_VALUE_FOR_COMPLEX_TYPE(getName(), getPortInstance().getName(), swci.toString(),
            getImplementationDataType().getName()));
      }
    }

    // The result is cached even though the status may now hold a warning, so later calls add no
    // further status entries.
    invalidElement = invalidLocalElement;
    return invalidElement;
  }

  @Override
  public String toString() {
    return "Variable Data Instance " + getName() + " Port: " + getPortInstance();
  }

  /**
   * maps a signal to this data element
   *
   * @param signalContainer
   *          the signal to map
   */
  public abstract void mapSignal(final SignalContainer signalContainer);


  /**
   * maps a signal group to this data element
   *
   * @param signalGroupContainer
   *          the signal group
   * @param allsignalTargetNames
   *          the names of every mapped signal within the group
   *          (including dummy signals if needed)
   */
  public abstract void mapSignalGroup(final SignalGroupContainer signalGroupContainer, final List<String> allsignalTargetNames);

  /**
   * Determine the invalidation policy associated to the specified Autosar Data Prototype within the specified port
   *
   * @param port
   *          the port containing the Data element
   * @param variable
   *          the element for wich to determin the Invalid Policy
   * @return an HandleInvalidEnum denoting the Invalid Policy to be used
   */
  private static HandleInvalidEnum getInvalidationPolicy(final AbstractPortInstance port, final IVariableDataPrototype variable) {
    // Only SWC ports carry an interface with invalidation policies. Every other port kind yields
    // NONE.
    if (port instanceof AbstractSwcPortInstance) {
      final IPortInterface er = ((AbstractSwcPortInstance) port).getPort().getInterface();
      HandleInvalidEnum result = HandleInvalidEnum.NONE;
      if (er instanceof INvDataInterface) {
        result = HandleInvalidEnum.NONE;
      } else if (er instanceof ISenderReceiverInterface) {
        final ISenderReceiverInterface srInterfaze = (ISenderReceiverInterface) er;
        // Every policy is scanned without a break, so if several policies name this element, the
        // last one wins. Policies for other elements leave the result unchanged.
        for (final IInvalidationPolicy policy : srInterfaze.getInvalidationPolicys()) {
          if (variable.equals(policy.getDataElement())) {
            // The model's HandleInvalidEnum is translated into the RTE enum, and any unmatched
            // value maps to NONE.
            if (lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.HandleInvalidEnum.KEEP.equals(policy
                .getHandleInvalid())) {
              result = HandleInvalidEnum.KEEP;
            } else if (lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.HandleInvalidEnum.REPLACE.equals(policy
                .getHandleInvalid())) {
              result = HandleInvalidEnum.REPLACE;
            } else if (lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.HandleInvalidEnum.EXTERNALREPLACEMENT
                .equals(policy.getHandleInvalid())) {
              result = HandleInvalidEnum.EXTERNAL_REPLACEMENT;
            } else {
              result = HandleInvalidEnum.NONE;
            }
          }
        }
      }
      return result;
    }

    return HandleInvalidEnum.NONE;
  }

  @Override
  public INSTANCE_TYPE getInstanceType() {
    return INSTANCE_TYPE.VARIABLE;
  }

  @Override
  public void setMeasurementBuffer(final MeasurementBufferInstance buffer) {
    this.m_measurementBuffer = buffer;
  }

  @Override
  public MeasurementBufferInstance getMeasurementBuffer() {
    return this.m_measurementBuffer;
  }

  /**
   * @return the set of DataHandleVariable used by this PRI/PDI
   */
  public Set<DataHandleVariable> getDataHandleVariables() {
    // This is a read-only view. Additions go through addDataHandleVariable and are visible in
    // views already returned. Duplicate adds are ignored by the set.
    return Collections.unmodifiableSet(m_dataHandleVariables);
  }

  /**
   * adds a reference to a DataHandleVariable used by this PRI/PDI
   *
   * @param dataHandleVariable
   *          the data handle variable to add
   */
  public void addDataHandleVariable(final DataHandleVariable dataHandleVariable) {
    m_dataHandleVariables.add(dataHandleVariable);
  }

  /**
   * @return a unique identifier for the given element, consisting of the unique identifier of the port
   *         and the variable name
   */
  public String getUniqueIdentifier() {
    // For example, port identifier "SWC1_PortA" and element "Speed" give "SWC1_PortA_Speed".
    return getPortInstance().getUniqueIdentifier() + "_" + getName();
  }

  public List<VariableDescriptor> getElementDescriptors() {
    final IDataTypePair dataTypes = getDataTypesOfOuterPort();
    // Descriptors come from the outer port's types, preferring the application type when present,
    // in depth-first order.
    return dataTypes.getApplDataType() != null ? VariableDescriptor.getDepthFirstVariableDescriptors(dataTypes.getApplDataType())
        : VariableDescriptor.getDepthFirstVariableDescriptors(dataTypes.getDataType());
  }

  /**
   * Retrieves the CommunicationSpecification relevant for this element by determining if this element is part
   * of any compositions and investigating the network representation of these compositions.
   *
   * @param element
   *          The element for which the network representation is to be located.
   *          If the specified element is the root of an implementationData instance tree, a <Code>null</Code>
   *          {@link VariableDescriptor} may be specified before if the propagation of the communicationspecification is
   *          addressed to the full complex data type. However, if specific elements within a type are to be addressed,
   *          those elements may be retrieved from the implementation data tree by using the
   *          {@link VariableDescriptor#findLeaf} method on the correct leaf and using the result to call this method.
   * @return The communication specification if one was available, else null.
   */
  public abstract ISwDataDefProps getNetworkRepresentationPropsFromComSpec(final VariableDescriptor element);

  /**
   * Retrieves the CommunicationSpecification relevant for this element by determining if this element is part
   * of any compositions and investigating the network representation of these compositions.
   * This method should be called from the {@link #getNetworkRepresentationPropsFromComSpec(VariableDescriptor)}
   * method of each descendant of this class.
   *
   * @param compositeNwReps
   *          The composite network representation collection to search through
   * @param element
   *          The element for which the network representation is to be located.
   *          If the specified element is the root of an implementationData instance tree, a <Code>null</Code>
   *          {@link VariableDescriptor} may be specified before if the propagation of the communicationspecification is
   *          addressed to the full complex data type. However, if specific elements within a type are to be addressed,
   *          those elements may be retrieved from the implementation data tree by using the
   *          {@link VariableDescriptor#findLeaf} method on the correct leaf and using the result to call this method.
   * @return The communication specification if one was available, else null.
   */
  protected ISwDataDefProps findCompositeElementNetworkRepresentationProps(
      final Collection<? extends ICompositeNetworkRepresentation> compositeNwReps, final VariableDescriptor element) {
    ISwDataDefProps result = null;
    // The element may be null in case complex types are involved and these full types are targeted
    if (element != null) {
      for (final ICompositeNetworkRepresentation cnr : compositeNwReps) {
        final IApplicationCompositeElementInPortInterfaceInstanceRef leafElement = cnr.getLeafElement();
        // The root prototype is compared by identity, not equals. The first matching
        // representation in iteration order is returned.
        if ((leafElement.getRootDataPrototype() == getVariableDataPrototype()) && element.matches(new VariableDescriptor(leafElement))) {
          result = cnr.getNetworkRepresentation();
          break;
        }
      }
    }
    return result;
  }

  /**
   * Retrieves the signal container to which this element is mapped.
   *
   * @param rxTxCtxt
   *          The DCtxt to do some querying.
   * @param status
   *          The operation status the action is part of
   * @return The signal container if one is present on the Rx/Tx side.
   */
  public abstract SignalContainer getSignalContainer(final DCtxt rxTxCtxt, final APIOperationStatus status);

  public abstract SignalGroupContainer getSignalGroupContainer(final DCtxt rxTxCtxt, final APIOperationStatus status);

  /**
   * Sets the RAM block element mirrored by this instance according to the given mapping.
   *
   * @param nvDataMapping
   *          the mapping
   */
  public void setNvRamMirrorTargetElement(final INvBlockDataMapping nvDataMapping) {
    // Only NvSoftwareComponentInstance parents have RAM blocks, so for any other parent this
    // method changes nothing.
    if (getPortInstance().getParent() instanceof NvSoftwareComponentInstance) {
      final IAutosarVariableRef nvRamBlockElementRef = nvDataMapping.getNvRamBlockElement();
      final INvBlockDescriptor nvBlockDescriptor = nvDataMapping.getNvBlockDescriptor();

      final NvSoftwareComponentInstance nvSwci = (NvSoftwareComponentInstance) getPortInstance().getParent();
      // Exactly one reference form is used, checked in this order: local variable, AUTOSAR
      // variable, then variable in implementation data type. If the referenced block is not found,
      // both fields keep their previous values.
      if (nvRamBlockElementRef.getLocalVariable() != null) {
        final NvRamBlock nvRamBlock = nvSwci.getNvRamBlocks().get(nvRamBlockElementRef.getLocalVariable());
        if (nvRamBlock != null) {
          this.m_ramBlock = nvRamBlock;
          m_nvRamBlockElement = nvRamBlock.getVariable();
        }
      } else if (nvRamBlockElementRef.getAutosarVariable() != null) {
        final IVariableInAtomicSWCTypeInstanceRef nvRamBlockVariable = nvRamBlockElementRef.getAutosarVariable();
        IVariableDataPrototype ramBlockPrototype = nvRamBlockVariable.getRootVariableDataPrototype();
        // When the instance ref names no root prototype, the descriptor's RAM block is used
        // instead.
        if (ramBlockPrototype == null) {
          ramBlockPrototype = nvBlockDescriptor.getRamBlock();
        }
        final NvRamBlock nvRamBlock = nvSwci.getNvRamBlocks().get(ramBlockPrototype);
        if (nvRamBlock != null) {
          this.m_ramBlock = nvRamBlock;
          final VariableDescriptor vDesc = new VariableDescriptor(nvRamBlockVariable);
          // find leaf element
          m_nvRamBlockElement = vDesc.findLeaf(nvRamBlock.getVariable());
        }


      } else if (nvRamBlockElementRef.getAutosarVariableInImplDatatype() != null) {
        final IArVariableInImplementationDataInstanceRef nvRamBlockElementInstance = nvRamBlockElementRef.getAutosarVariableInImplDatatype();
        IVariableDataPrototype ramBlockPrototype = nvRamBlockElementInstance.getRootVariableDataPrototype();
        if (ramBlockPrototype == null) {
          ramBlockPrototype = nvBlockDescriptor.getRamBlock();
        }
        final NvRamBlock nvRamBlock = nvSwci.getNvRamBlocks().get(ramBlockPrototype);
        if (nvRamBlock != null) {
          this.m_ramBlock = nvRamBlock;
          final VariableDescriptor vDesc = new VariableDescriptor(nvRamBlockElementInstance);
          // find leaf element
          m_nvRamBlockElement = vDesc.findLeaf(nvRamBlock.getVariable());
        }

      }
    }
  }

  public CVariable getNvRamBlockElement() {
    return m_nvRamBlockElement;
  }

  protected ISwDataDefProps getEffectiveSwDataDefProps() {
    // The resolver runs only on first use. A null result would not be cached and would trigger a
    // new resolution on every call.
    if (m_effectiveSwDataDefProps == null) {
      m_effectiveSwDataDefProps = new SwDataDefPropsResolver(getFlatInstanceDescriptor(), getVariableDataPrototype(), getPortInstance()
          .getParent()).getEffectiveSwDataDefProps();
    }
    return m_effectiveSwDataDefProps;
  }

  public IFlatInstanceDescriptor getFlatInstanceDescriptor() {
    return m_flatInstanceDescriptor;
  }

  public SwCalibrationAccessEnum getSwCalibrationAccess() {
    SwCalibrationAccessEnum result = getEffectiveSwDataDefProps().getSwCalibrationAccess();
    // An unset calibration access counts as not accessible, which makes isMeasured false.
    if (result == null) {
      result = SwCalibrationAccessEnum.NOTACCESSIBLE;
    }
    return result;
  }

  @XmlElement
  public final SwImplPolicyEnum getSwImplPolicy() {
    SwImplPolicyEnum result = getEffectiveSwDataDefProps().getSwImplPolicy();
    // An unset implementation policy defaults to STANDARD, so the element is not queued.
    if (result == null) {
      result = SwImplPolicyEnum.STANDARD;
    }
    return result;
  }

  protected abstract ISwAddrMethod getSwAddrMethod();

  public NvRamBlock getNvRamBlock() {
    return this.m_ramBlock;
  }

  public boolean isMeasured() {
    return getSwCalibrationAccess() != SwCalibrationAccessEnum.NOTACCESSIBLE;
  }

  public boolean isForceMeasured() {
    // Both measurement access and the MEASUREMENTPOINT policy are required.
    return isMeasured() && getSwImplPolicy() == SwImplPolicyEnum.MEASUREMENTPOINT;
  }


  public abstract boolean hasInterECUConnections();

  /**
   * Retrieves the serialized transformables from the supplied set of transformables.
   *
   * @param <TA>
   *          The type of transformable to get
   * @param transformables
   *          The set of transformables
   * @return The collection of serialized transformables.
   */
  @SuppressWarnings("unchecked")
  protected <TA extends Transformable> LinkedHashSet<TA> getTransformedTransformables(final Set<TA> transformables) {
    // Insertion order from the input set is preserved, and only serialized transformables are
    // kept.
    return transformables.stream().filter(transformable -> transformable.isSerialized())
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * a clone of the {@link #getEffectiveSwDataDefProps()} with the {@link ISwAddrMethod} resolved by
   * {@link #getSwAddrMethod()}
   *
   * @return the cloned props with the resolved SwAddrMethod
   */
  public ISwDataDefProps getSwDataDefPropsWithResolvedSwAddrMethod() {
    // The effective props are cloned so that setting the address method does not alter the cached
    // shared props.
    final ISwDataDefProps swDataDefProps = SwDataDefPropsResolver.cloneEntity(getEffectiveSwDataDefProps());
    swDataDefProps.setSwAddrMethod(getSwAddrMethod());
    return swDataDefProps;
  }

  protected abstract IConstantProvider getConstantProvider();

  public abstract boolean hasIntraEcuTransformer();

  protected void setDataFilter(final DataFilter df) {
    m_dataFilter = df;
  }

  public DataFilter getDataFilter() {
    // With no filter set, an ALWAYS filter is created and kept, so this never returns null.
    if (m_dataFilter == null) {
      m_dataFilter = new DataFilter(DataFilterAlgorithm.ALWAYS);
    }
    return m_dataFilter;
  }

  @Override
  public RipsDataInstance getRipsDataInstance() {
    return ripsConnectionInstance;
  }

  @Override
  public RipsDataInstance getConnectedRipsDataInstance() {
    // assumption: a port data instance is only connected to one VariableDataInstance at a time.
    if ((getPortInstance() instanceof AbstractSwcPortInstance) && ((AbstractSwcPortInstance) getPortInstance()).isPRPort()) {
      final AbstractVariableDataInstance<?> connectedVdi =
          getConnectedVariableDataInstances().stream()
              .filter(vdi -> ((AbstractSwcPortInstance) getPortInstance()).isPRPort() && vdi.getRipsDataInstance() != null).findFirst().orElse(null);
      return connectedVdi != null ? connectedVdi.getRipsDataInstance() : null;
    }
    // For any other port, a result is given only for exactly one connection. Zero or several
    // connections yield null.
    return getConnectedVariableDataInstances().size() == 1 ? getConnectedVariableDataInstances().iterator().next().getRipsDataInstance() : null;
  }

  public String getRipsGlobalCopyNameType() {
    // For example, a copy name "Rte_Rips_GlobalCopy_X" yields the type name
    // "Rte_Rips_GlobalCopy_X_Type".
    return String.format("%s_Type", getRipsGlobalCopyName());
  }

  public String getRipsGlobalCopyName() {
    return String.format("Rte_Rips_GlobalCopy_%s", getRipsEnabledFIDName());
  }

  public CDefineMacro getRipsReceiveBufferMacro(final ICValue buffer) {
    Assert.assertNotNull("buffer", buffer);
    return new CDefineMacro(getRipsGlobalCopyName(), buffer);
  }

  public boolean isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin() {
    return false;
  }

  public boolean isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() {
    return false;
  }

  /**
   * <small>Use this to access the init value of a element.</small>
   *
   * @return the actual init value of the element (falling back to the default value) as string.
   */
  @XmlElement(name = "definedInitValue")
  public String getInitValue() {
    // This throws if getActualInitValue returns null even with the default fallback.
    return getActualInitValue(true).toString();
  }

  /**
   * Returns the implementation data type of the outer port, in case this Data Instance
   * represents a Port on an Inner Composite, otherwise the implementation data type of this instance.
   */

  @XmlElement(name = "senderImplementationDataTypeRef")
  @XmlIDREF
  public AbstractImplementationDataType getSenderImplementationDataType() {
    return getDataTypesOfOuterPort().getDataType();
  }
}
