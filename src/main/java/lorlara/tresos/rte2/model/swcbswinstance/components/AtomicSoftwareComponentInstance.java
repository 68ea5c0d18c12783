/*
 * Models one atomic software component instance inside its partition and collects the per-instance
 * data that later RTE generation steps read. The constructor registers the instance with its
 * partition and reads the component type's internal behavior. When a behavior exists, it processes
 * the included data type sets, then resolves, checks and classifies the configured implementation,
 * then builds mode defines for the included mode declaration groups; in every case it ends by
 * adding port instances. After construction, other model code fills keyed registries (API
 * functions, per-instance memories, inter-runnable variables, parameters, trigger points) through
 * addOrGet methods that return an entry already stored under the same key instead of replacing it.
 * Insertion-ordered maps and sets keep registration order, and the JAXB-annotated getters expose
 * them for XML serialization.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractStructureImplementationDataTypeApiFunction;
import lorlara.tresos.rte2.model.api.IsAvailableApiFunction;
import lorlara.tresos.rte2.model.api.SetAvailableApiFunction;
import lorlara.tresos.rte2.model.api.cdata.CDataAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.CallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.CallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.EnterAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExitAPIFunction;
import lorlara.tresos.rte2.model.api.irv.ExplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.IrvIReadAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvIWriteAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvReadAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvWriteAPIFunction;
import lorlara.tresos.rte2.model.api.mode.EnhancedModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.api.mode.RteModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAckBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAckNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.pim.ArTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.CTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.PimAPIFunction;
import lorlara.tresos.rte2.model.api.prm.PrmAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.DReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.InvalidateAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReceiveBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReceiveNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.SendAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.WriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IFeedbackAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IInvalidateAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadRefAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IStatusAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteRefAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.RteIrTriggerAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.RteTriggerAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.SwcInternalPTrigger;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.log.TresosDBException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ICode;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroup;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswMapping;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.engineeringobject.IAutosarEngineeringObject;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPRPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation.ISwcImplementation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.includeddatatypes.IIncludedDataTypeSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IIncludedModeDeclarationGroupSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions.IPortAPIOption;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

/**
 * This class is centralized representation of an SWC inside it's Partition. It
 * holds all relevant data namely Runnables, API's, I / O
 * 
 * Inter Runnable Variables, Per Instance Memory AtomicSoftwareComponentInstance
 * 
 */
public class AtomicSoftwareComponentInstance extends AbstractSoftwareComponentInstance<IAtomicSwComponentType> {

  /**
   * Handle variables for inter-runnable variables, filled only through addIrvHandleVariable; the
   * LinkedHashSet keeps first-insertion order and ignores a variable equal to one already held.
   */
  private Set<CVariable> m_irvHandleVariables = new LinkedHashSet<CVariable>();

  /**
   * Null when the component type has no internal behavior; several methods below test for that and
   * fall back to an empty set, false or null.
   */
  private final ISwcInternalBehavior m_internalBehavior;
  /**
   * Null when there is no internal behavior, or when the RTE is not configured, because
   * getConfiguredSwcImplementation then returns null.
   */
  private final ISwcImplementation m_implementation;

  /**
   * Set once by the constructor from the implementation's artifacts, and false whenever there is
   * no internal behavior.
   */
  @XmlElement(name = "objectCode")
  private final boolean m_objectCode;

  /**
   * Keyed by the generated API function name; the first function registered under a name is kept
   * and later ones are returned unused by addOrGetRteAPIFunction.
   */
  private Map<String, AbstractRteAPIFunction> m_rteAPIFunctions = new LinkedHashMap<String, AbstractRteAPIFunction>();

  /**
   * Keyed by the per-instance memory short name, so two memories with the same short name share
   * one entry.
   */
  private Map<String, CTypedPerInstanceMemory> m_CTypedPerInstanceMemorys = new LinkedHashMap<String, CTypedPerInstanceMemory>();

  /**
   * Serialized as a runnables element with one runnable child per entry, in the order addRunnable
   * stored them.
   */
  @XmlElementWrapper(name = "runnables")
  @XmlElement(name = "runnable")
  private Set<RunnableInstance> m_runnables = new LinkedHashSet<RunnableInstance>();

  /**
   * Keyed by the short name of the variable data prototype passed to
   * addOrGetArTypedPerInstanceMemory.
   */
  private Map<String, ArTypedPerInstanceMemory> m_arTypedPerInstanceMemorys = new LinkedHashMap<String, ArTypedPerInstanceMemory>();

  /**
   * Keyed by the inter-runnable variable short name; kept apart from the explicit map, so one name
   * can appear in both.
   */
  private Map<String, ImplicitInterRunnableVariable> m_implicitInterRunnableVariables = new LinkedHashMap<String, ImplicitInterRunnableVariable>();

  /**
   * Keyed by the inter-runnable variable short name, filled through
   * addOrGetExplicitInterRunnableVariable.
   */
  private Map<String, ExplicitInterRunnableVariable> m_explicitInterRunnableVariables = new LinkedHashMap<String, ExplicitInterRunnableVariable>();

  /**
   * Keyed by the trigger point short name and the short name of its runnable joined with a colon,
   * as built in addOrGetInternalTriggerPoint.
   */
  private Map<String, SwcInternalPTrigger> m_internalTriggerPoints = new LinkedHashMap<String, SwcInternalPTrigger>();

  /**
   * Keyed by parameter short name, filled through addOrGetLocalParameterDataInstance.
   */
  private Map<String, LocalParameterDataInstance> m_localParameterDataInstances = new LinkedHashMap<String, LocalParameterDataInstance>();

  /**
   * Null until setComponentDataStructureInstance is called; the getter returns whatever is stored,
   * null included.
   */
  private ComponentDataStructureInstance m_componentDataStructureInstance;

  /**
   * Null until setInstHandle is called; nothing in this class reads it except the getter.
   */
  private CPointer m_instHandle = null;

  /**
   * Availability API functions for optional structure elements, collected by addDataTypeAPIs; the
   * set skips functions equal to ones already added.
   */
  private final Set<AbstractStructureImplementationDataTypeApiFunction> m_dataTypeApis =
    new LinkedHashSet<AbstractStructureImplementationDataTypeApiFunction>();


  /**
   * This method add the given variable to the set of irv variables of this
   * SWC.
   * 
   * @param irvHandleVariable
   */
  public void addIrvHandleVariable(CVariable irvHandleVariable) {

    GeneralHelpers.nullSafeAdd(m_irvHandleVariables, irvHandleVariable);

  }// end addIrvHandleVariable

  public Set<CVariable> getIrvHandleVariables() {

    // Callers get a read-only view of the live set, so they see later additions but can only add
    // through addIrvHandleVariable.
    return Collections.unmodifiableSet(this.m_irvHandleVariables);
  }


  public ComponentDataStructureInstance getComponentDataStructureInstance() {

    return m_componentDataStructureInstance;
  }

  public void setComponentDataStructureInstance(ComponentDataStructureInstance cdsInstance) {

    // Rejects a null instance before it replaces the stored one.
    Assert.assertNotNull("cdsInstance", cdsInstance);
    m_componentDataStructureInstance = cdsInstance;
  }

  public ComponentDataStructure getComponentDataStructure() {

    // Looked up from the partition by component type on every call rather than cached, unlike the
    // structure instance held in a field.
    return getPartition().getComponentDataStructure(getComponentType());
  }


  /**
   * Current Entity internal behavior access.
   * 
   * @return the internal behavior, or null if the component type has none
   */
  public ISwcInternalBehavior getInternalBehavior() {

    return m_internalBehavior;
  }// end getInternalBehavior

  /**
   * Configured SWC implementation accessor.
   */
  @Override
  public ISwcImplementation getImplementation() {

    return m_implementation;
  }// end getImplementation

  /**
   * Object code flag.
   * 
   * @return true if the configured implementation is delivered as object code
   */
  @Override
  public boolean isObjectCode() {

    return m_objectCode;
  }// end isObjectCode

  @Override
  @XmlElement
  public boolean isSupportsMultipleInstantiation() {

    // With no internal behavior there is nothing to ask, so the answer is false; otherwise the
    // behavior's own flag is returned.
    return m_internalBehavior == null
      ? false
      : m_internalBehavior.getSupportsMultipleInstantiation();
  }

  /**
   * Accessor to the rte api functions.
   * 
   * @return the rte api functions by name
   */
  public Map<String, AbstractRteAPIFunction> getRteAPIFunctions() {

    // Returns the live map, so entries put here directly skip the keep-first rule of
    // addOrGetRteAPIFunction.
    return this.m_rteAPIFunctions;
  }// end getRteAPIFunctions

  /**
   * Maps each listed concrete API function class to its own XML element name inside the apis
   * wrapper, so the serialized form tells the function kinds apart.
   */
  @XmlElementWrapper(name = "apis")
  @XmlElements({
    @XmlElement(name = "cDataAPIFunction",
      type = CDataAPIFunction.class),
    @XmlElement(name = "callAsynchronousAPIFunction",
      type = CallAsynchronousAPIFunction.class),
    @XmlElement(name = "callSynchronousAPIFunction",
      type = CallSynchronousAPIFunction.class),
    @XmlElement(name = "resultBlockingAPIFunction",
      type = ResultBlockingAPIFunction.class),
    @XmlElement(name = "resultNonBlockingAPIFunction",
      type = ResultNonBlockingAPIFunction.class),
    @XmlElement(name = "enterAPIFunction",
      type = EnterAPIFunction.class),
    @XmlElement(name = "exitAPIFunction",
      type = ExitAPIFunction.class),
    @XmlElement(name = "irvIReadAPIFunction",
      type = IrvIReadAPIFunction.class),
    @XmlElement(name = "irvIWriteAPIFunction",
      type = IrvIWriteAPIFunction.class),
    @XmlElement(name = "irvReadAPIFunction",
      type = IrvReadAPIFunction.class),
    @XmlElement(name = "irvWriteAPIFunction",
      type = IrvWriteAPIFunction.class),
    @XmlElement(name = "enhancedModeAPIFunction",
      type = EnhancedModeAPIFunction.class),
    @XmlElement(name = "modeAPIFunction",
      type = RteModeAPIFunction.class),
    @XmlElement(name = "switchAckBlockingAPIFunction",
      type = RteSwitchAckBlockingAPIFunction.class),
    @XmlElement(name = "switchAckNonBlockingAPIFunction",
      type = RteSwitchAckNonBlockingAPIFunction.class),
    @XmlElement(name = "switchAPIFunction",
      type = RteSwitchAPIFunction.class),
    @XmlElement(name = "pimAPIFunction",
      type = PimAPIFunction.class),
    @XmlElement(name = "prmAPIFunction",
      type = PrmAPIFunction.class),
    @XmlElement(name = "dReadAPIFunction",
      type = DReadAPIFunction.class),
    @XmlElement(name = "feedbackBlockingAPIFunction",
      type = FeedbackBlockingAPIFunction.class),
    @XmlElement(name = "feedbackNonBlockingAPIFunction",
      type = FeedbackNonBlockingAPIFunction.class),
    @XmlElement(name = "invalidateAPIFunction",
      type = InvalidateAPIFunction.class),
    @XmlElement(name = "isUpdatedAPIFunction",
      type = IsUpdatedAPIFunction.class),
    @XmlElement(name = "readAPIFunction",
      type = ReadAPIFunction.class),
    @XmlElement(name = "receiveBlockingAPIFunction",
      type = ReceiveBlockingAPIFunction.class),
    @XmlElement(name = "receiveNonBlockingAPIFunction",
      type = ReceiveNonBlockingAPIFunction.class),
    @XmlElement(name = "sendAPIFunction",
      type = SendAPIFunction.class),
    @XmlElement(name = "writeAPIFunction",
      type = WriteAPIFunction.class),
    @XmlElement(name = "iInvalidateAPIFunction",
      type = IInvalidateAPIFunction.class),
    @XmlElement(name = "iReadAPIFunction",
      type = IReadAPIFunction.class),
    @XmlElement(name = "iReadRefAPIFunction",
      type = IReadRefAPIFunction.class),
    @XmlElement(name = "iStatusAPIFunction",
      type = IStatusAPIFunction.class),
    @XmlElement(name = "iWriteAPIFunction",
      type = IWriteAPIFunction.class),
    @XmlElement(name = "iWriteRefAPIFunction",
      type = IWriteRefAPIFunction.class),
    @XmlElement(name = "iFeedbackAPIFunction",
      type = IFeedbackAPIFunction.class),
    @XmlElement(name = "irTriggerAPIFunction",
      type = RteIrTriggerAPIFunction.class),
    @XmlElement(name = "triggerAPIFunction",
      type = RteTriggerAPIFunction.class)
  })
  public Collection<AbstractRteAPIFunction> getRteAPIFunctionValues() {

    // Values come out in the order their names were first registered.
    return this.m_rteAPIFunctions.values();
  }// end getRteAPIFunctionValues

  /**
   * This method will add an RteAPIFunction to the map on the instance. Uniqueness
   * of generated name ensures that only one instance of a duplicate clone is added.
   * 
   * @param rteAPIFunction
   * @param name
   * @return the already registered function, or the given one if none was registered
   */
  public AbstractRteAPIFunction addOrGetRteAPIFunction(AbstractRteAPIFunction rteAPIFunction,
    String name) {

    // Looks up the name first, so the given function is stored only when no function is registered
    // under that name yet.
    AbstractRteAPIFunction existing = this.m_rteAPIFunctions.get(name);
    if (existing == null) {
      this.m_rteAPIFunctions.put(name, rteAPIFunction);
      // Example: a first call with function f1 under a name stores and returns f1; a later call
      // with f2 under the same name returns f1 and leaves f2 unstored, so callers must use the
      // returned object.
      existing = rteAPIFunction;
    }
    return existing;
  }// end addOrGetRteAPIFunction

  /**
   * This method offers access to the C typed per instance memories.
   * 
   * @return the C typed per instance memories by short name
   */
  public Map<String, CTypedPerInstanceMemory> getCTypedPerInstanceMemorys() {

    // Returns the live map; changes made through it bypass addOrGetCTypedPerInstanceMemory.
    return this.m_CTypedPerInstanceMemorys;  
  }// end getCTypedPerInstanceMemorys

  @XmlElementWrapper(name = "cTypedPerInstanceMemorys")
  @XmlElement(name = "cTypedPerInstanceMemory")
  public Collection<CTypedPerInstanceMemory> getCTypedPerInstanceMemoryValues() {

    // Values view of the map, in first-registration order, used for the cTypedPerInstanceMemorys
    // XML wrapper.
    return this.m_CTypedPerInstanceMemorys.values();
  }// end getCTypedPerInstanceMemoryValues

  /**
   * If the cTypedPIM is already created reuses it. Otherwise it creates a new
   * instance he inserts it in to this instances map of CTypedPerInstanceMemories
   * using the shortName as key. Finally it returns the new instance or the already
   * present one.
   * 
   * @param pim
   */
  public CTypedPerInstanceMemory addOrGetCTypedPerInstanceMemory(IPerInstanceMemory pim) {

    // The short name is the key, so a different memory object with an already known short name
    // gets the existing entry back.
    String name = pim.getShortName();
    Assert.assertNotNull("name", name);
    CTypedPerInstanceMemory cTypedPerInstanceMemory = this.m_CTypedPerInstanceMemorys.get(name);
    if (cTypedPerInstanceMemory == null) {
      // Built from this instance and the memory only on first sight; later calls reuse that
      // object.
      cTypedPerInstanceMemory = new CTypedPerInstanceMemory(this, pim);
      this.m_CTypedPerInstanceMemorys.put(name, cTypedPerInstanceMemory);
    }
    return cTypedPerInstanceMemory;
  }// end addOrGetCTypedPerInstanceMemory

  /**
   * All registered {@link RunnableInstance}s
   *         {@link AtomicSoftwareComponentInstance}
   */
  public Set<RunnableInstance> getRunnables() {

    // Read-only view of the live set; addRunnable is the only way to add.
    return Collections.unmodifiableSet(m_runnables);
  }

  /**
   * Retrieve the {@link RunnableInstance} registered with this
   * {@link AtomicSoftwareComponentInstance} by a given
   * {@link IExecutableEntity}
   * 
   * @param runnableEntity
   * @return the matching runnable instance, or null if none is registered
   */
  public RunnableInstance getRunnableInstance(IExecutableEntity runnableEntity) {

    // Linear scan in registration order comparing executable entities with equals; the first match
    // is returned, and null if none matches or the set is empty.
    for (RunnableInstance r: m_runnables) {
      if (r.getExecutableEntity().equals(runnableEntity)) {
        return r;
      }
    }
    return null;

  }

  /**
   * Add the given {@link RunnableInstance} to the set of current RunnableInstances.
   * 
   * @param runnable
   */
  public void addRunnable(RunnableInstance runnable) {

    // A runnable equal to one already held is ignored by the set, and the earlier one stays.
    m_runnables.add(runnable);
  }// end addRunnable

  /**
   * Accessor on arTypedPerInstanceMemories.
   * 
   * @return the AUTOSAR typed per instance memories by short name
   */
  public Map<String, ArTypedPerInstanceMemory> getArTypedPerInstanceMemorys() {

    // Returns the live map of AUTOSAR-typed per-instance memories keyed by short name.
    return this.m_arTypedPerInstanceMemorys;
  }// end getArTypedPerInstanceMemorys

  @XmlElementWrapper(name = "arTypedPerInstanceMemorys")
  @XmlElement(name = "arTypedPerInstanceMemory")
  public Collection<ArTypedPerInstanceMemory> getArTypedPerInstanceMemoryValues() {

    // Values view used for the arTypedPerInstanceMemorys XML wrapper, in first-registration order.
    return this.m_arTypedPerInstanceMemorys.values();
  }// end getArTypedPerInstanceMemoryValues

  /**
   * Same keep-first pattern as the C-typed variant, but for per-instance memories described by a
   * variable data prototype; the short name must not be null and is the map key.
   */
  public ArTypedPerInstanceMemory addOrGetArTypedPerInstanceMemory(IVariableDataPrototype arPim) {

    String arPimShortName = arPim.getShortName();
    Assert.assertNotNull("name", arPimShortName);
    ArTypedPerInstanceMemory arTypedPerInstanceMemory =
      this.m_arTypedPerInstanceMemorys.get(arPimShortName);
    if (arTypedPerInstanceMemory == null) {
      // Created with this instance as owner only when the short name is new.
      arTypedPerInstanceMemory = new ArTypedPerInstanceMemory(this, arPim);
      this.m_arTypedPerInstanceMemorys.put(arPimShortName, arTypedPerInstanceMemory);
    }
    return arTypedPerInstanceMemory;

  }// end addOrGetArTypedPerInstanceMemory

  @XmlElementWrapper(name = "parameterDataInstances")
  @XmlElement(name = "localParameterDataInstance")
  public Collection<LocalParameterDataInstance> getLocalParameterDataInstances() {

    // Values view in registration order, serialized under parameterDataInstances.
    return m_localParameterDataInstances.values();
  }

  public LocalParameterDataInstance getLocalParameterDataInstance(String name) {

    // Returns null when no parameter with that short name has been registered.
    return m_localParameterDataInstances.get(name);
  }

  /**
   * Checks only that the parameter is not null; its short name becomes the key without a separate
   * null check.
   */
  public LocalParameterDataInstance addOrGetLocalParameterDataInstance(IParameterDataPrototype parameter) throws OperationStatusException {

    Assert.assertNotNull("parameter", parameter);
    String name = parameter.getShortName();
    LocalParameterDataInstance localParameterDataInstance = m_localParameterDataInstances.get(name);
    if (localParameterDataInstance == null) {
      // If the constructor throws OperationStatusException, nothing is stored and the exception
      // reaches the caller.
      localParameterDataInstance = new LocalParameterDataInstance(this, parameter);
      m_localParameterDataInstances.put(name, localParameterDataInstance);
    }
    return localParameterDataInstance;
  }

  @XmlElementWrapper(name = "implicitInterRunnableVariables")
  @XmlElement(name = "interRunnableVariable")
  public Collection<ImplicitInterRunnableVariable> getImplicitInterRunnableVariables() {

    // Values view serialized under implicitInterRunnableVariables.
    return m_implicitInterRunnableVariables.values();
  }

  public ImplicitInterRunnableVariable getImplicitInterRunnableVariable(String name) {

    // Returns null for an unknown name.
    return m_implicitInterRunnableVariables.get(name);
  }

  /**
   * Keep-first registration of implicit inter-runnable variables by short name; a second prototype
   * with the same short name gets the first variable back.
   */
  public ImplicitInterRunnableVariable addOrGetImplicitInterRunnableVariable(IVariableDataPrototype irvVariable) throws OperationStatusException {

    Assert.assertNotNull("irvVariable", irvVariable);
    String name = irvVariable.getShortName();
    ImplicitInterRunnableVariable implicitInterRunnableVariable =
      m_implicitInterRunnableVariables.get(name);
    if (implicitInterRunnableVariable == null) {
      implicitInterRunnableVariable = new ImplicitInterRunnableVariable(this, irvVariable);
      m_implicitInterRunnableVariables.put(name, implicitInterRunnableVariable);
    }
    return implicitInterRunnableVariable;
  }

  @XmlElementWrapper(name = "explicitInterRunnableVariables")
  @XmlElement(name = "interRunnableVariable")
  public Collection<ExplicitInterRunnableVariable> getExplicitInterRunnableVariables() {

    // Values view serialized under explicitInterRunnableVariables.
    return m_explicitInterRunnableVariables.values();
  }

  public ExplicitInterRunnableVariable getExplicitInterRunnableVariable(String name) {

    // Returns null for an unknown name.
    return m_explicitInterRunnableVariables.get(name);
  }

  public Map<String, SwcInternalPTrigger> getInternalTriggerPoints() {

    // Returns the live map keyed by trigger and runnable short names.
    return this.m_internalTriggerPoints;
  }

  /**
   * Keep-first registration of explicit inter-runnable variables by short name, mirroring the
   * implicit variant but stored in a separate map.
   */
  public ExplicitInterRunnableVariable addOrGetExplicitInterRunnableVariable(IVariableDataPrototype irvVariable) throws OperationStatusException {

    Assert.assertNotNull("irvVariable", irvVariable);
    String name = irvVariable.getShortName();
    ExplicitInterRunnableVariable explicitInterRunnableVariable =
      m_explicitInterRunnableVariables.get(name);
    if (explicitInterRunnableVariable == null) {
      explicitInterRunnableVariable = new ExplicitInterRunnableVariable(this, irvVariable);
      m_explicitInterRunnableVariables.put(name, explicitInterRunnableVariable);
    }
    return explicitInterRunnableVariable;
  }

  public SwcInternalPTrigger addOrGetInternalTriggerPoint(IInternalTriggeringPoint triggerPoint) {

    Assert.assertNotNull("triggerPoint", triggerPoint);
    // Example: trigger point ITP1 in runnable Run1 gives key ITP1:Run1, so a trigger point with
    // the same short name in another runnable gets its own entry.
    String itpKey = triggerPoint.getShortName()+":"+triggerPoint.getRunnableEntity().getShortName();
    SwcInternalPTrigger internalTriggerPoint = m_internalTriggerPoints.get(itpKey);
    if (internalTriggerPoint == null) {
      // Created only for a new key; later calls with the same key return this object.
      internalTriggerPoint = new SwcInternalPTrigger(triggerPoint, this);
      m_internalTriggerPoints.put(itpKey, internalTriggerPoint);
    }
    return internalTriggerPoint;
  }


  /* ***************************************************************************
   * CONSTRUCTORS
   * **************************************************************************/


  public AtomicSoftwareComponentInstance(
    Partition partition,
    ISwComponentPrototype swComponentPrototype,
    IAtomicSwComponentType atomicSwcType,
    Map<String, Integer> swciNames) throws OperationStatusException {

    // The super constructor must run first; the partition registration that follows makes this
    // instance known to its partition before the behavior is processed.
    super(partition, swComponentPrototype, atomicSwcType, swciNames);
    partition.addAtomicComponentInstance(this);
    // May be null; the branch below then skips implementation and mode group processing.
    m_internalBehavior = atomicSwcType.getInternalBehavior();
    if (m_internalBehavior != null) {

      /*
       * Important to process this first, to ensure that all mappings are available.
       */
      processIncludedDataTypeMappingSet();
      // Get configured implementation and set object code flag
      m_implementation = getConfiguredSwcImplementation();
      // Throws when the selected implementation belongs to another behavior; a null implementation
      // passes unchecked.
      verifySwcImplementation(m_implementation);
      // Derived from the implementation's artifact categories; false when the implementation is
      // null.
      m_objectCode = isImplementationObjectCode(m_implementation);
      // Runs only after the data type sets were processed, as the comment at the start of this
      // branch requires.
      processIncludedModeDeclarationGroupSets();
    } else {
      // Both final fields must be assigned on every path, so the no-behavior case sets them
      // explicitly.
      m_implementation = null;
      m_objectCode = false;
    }
    // Ports are added whether or not the component type has an internal behavior.
    addPortInstances();
  }

  /* ***************************************************************************
   * HELPERS
   * **************************************************************************/

  /**
   * Checks that the given implementation belongs to the internal behavior of this SWC.
   * 
   * @param implementation
   * @throws TresosDBException
   * @throws OperationStatusException
   */
  private void verifySwcImplementation(ISwcImplementation implementation) throws TresosDBException, OperationStatusException {

    // Compares by reference with this instance's behavior.
    if (implementation != null && implementation.getBehavior() != m_internalBehavior) {
      // Reports the component type reference and the AUTOSAR path of the mismatching
      // implementation.
      throw new OperationStatusException(
        RteOperationStatus.INVALID_IMPLEMENTATION_SELECTION(
          getComponentTypeRef(),
          DataModelAccess.getASPath(implementation)));
    }
  }

  /**
   * For every included data type set, each listed data type is resolved to its implementation data
   * type and processed with the set's literal prefix, passed on unchanged even when null.
   */
  private void processIncludedDataTypeMappingSet() throws OperationStatusException {

    // @formatter:off
    /*
     * Updating the rte interface data types
     * implementation data type name.
     */
    for (IIncludedDataTypeSet includedDataTypeSet : m_internalBehavior.getIncludedDataTypeSets()) {
      String prefix = includedDataTypeSet.getLiteralPrefix();
      for (IAutosarDataType dataType : includedDataTypeSet.getDataTypes()) {
        IImplementationDataType implDataType = getImplementationDataType(dataType);
        processDataType(dataType, implDataType, prefix);
      }
    }
  }

  private void processIncludedModeDeclarationGroupSets() throws OperationStatusException {

    for (IIncludedModeDeclarationGroupSet includedModeDeclarationGroupSet :
      m_internalBehavior.getIncludedModeDeclarationGroupSets()) {

      // A missing prefix is turned into an empty string before the defines are built.
      String prefix = includedModeDeclarationGroupSet.getPrefix();
      if (prefix == null) {
        prefix = "";
      }

      for (IModeDeclarationGroup modeDeclarationGroup : includedModeDeclarationGroupSet.getModeDeclarationGroups()) {

        // The override below throws when no mapping is found, so an unmapped group ends
        // construction with an exception.
        IImplementationDataType implDataType = getImplementationDataTypeOfModeGroup(modeDeclarationGroup);

        // The MappedType of modeDeclarationGroup was not found - abort generation
        if (implDataType == null) {
          throw new OperationStatusException(
            RteOperationStatus.FAILED_TO_FIND_IMPL_TYPE_MAPPING_MODE_GROUP_SWC(
              DataModelAccess.getASPath(modeDeclarationGroup),
              getComponentTypeRef()));
        }

        // Creates the mode defines of this group for this instance, named with the set's prefix
        // and typed by the mapped implementation data type.
        ModeDeclarationDefineSet.createExternalModeDefinesForSwcBswInstance(
          modeDeclarationGroup,
          this,
          prefix,
          implDataType);
      }// end for modeDeclarationGroups
    }// end for includedModeDeclarationGroupSets
  }// end processIncludedModeDeclarationGroupSets

  @Override
  public String getIncludedModeDeclarationGroupPrefix(IModeDeclarationGroup modeDeclarationGroup) {

    // Searches the included mode declaration group sets in order; the first set that contains the
    // group decides the prefix.
    String prefix = null;
    for (IIncludedModeDeclarationGroupSet includedModeDeclarationGroupSet:
      m_internalBehavior.getIncludedModeDeclarationGroupSets()) {
      if (includedModeDeclarationGroupSet.getModeDeclarationGroups().contains(modeDeclarationGroup)) {
        prefix = includedModeDeclarationGroupSet.getPrefix();
        break;
      }
    }
    // Example: a group held in a set with prefix Sw_ gives Sw_; a group in no set, or in a set
    // without a prefix, gives an empty string.
    return prefix != null ? prefix : "";

  }

  /**
   * Returns the implementation selected in the RTE configuration, or null if the
   * RTE is not configured.
   * 
   * @return the configured implementation
   */
  protected ISwcImplementation getConfiguredSwcImplementation() throws OperationStatusException {

    // Stays null when the RTE is not configured, so no implementation is selected in that case.
    ISwcImplementation swcImplementation = null;
    if (IntermediateModel.getInstance().getEcucAccessor().isRteConfigured()) {
      // Asks the RTE configuration for the implementation selected for this component type,
      // passing the loaded AUTOSAR root.
      swcImplementation =
        IntermediateModel.getInstance().
          getEcucAccessor().
          rte.getImplementationSelection(
            (IAUTOSAR) getSoftwareComponentInstance().dbGetTresosDB().load(IAUTOSAR.class),
            getComponentTypeRef());
      // With the RTE configured, a missing selection is reported as a multiple-implementations
      // error.
      if (swcImplementation == null) {
        throw new OperationStatusException(
          RteOperationStatus.MULTIPLE_IMPLEMENTATIONS(getComponentTypeRef()));
      }
    }

    return swcImplementation;
  }

  /**
   * Query the code object artifacts of the SwcImplementation
   * and return true if there is at least one of type SWOBJ.
   * 
   * @param swcImplementation
   * @return boolean
   */
  protected final boolean isImplementationObjectCode(ISwcImplementation swcImplementation) {

    // A null implementation counts as not object code.
    boolean isObjectCode = false;
    if (swcImplementation != null) {
      // Visits every code descriptor and each of its artifact descriptors, stopping at the first
      // artifact whose category is SWOBJ.
      for (ICode code : swcImplementation.getCodeDescriptors().values()) {
        for (IAutosarEngineeringObject e : code.getArtifactDescriptors()) {
          if ("SWOBJ".equals(e.getCategory())) {
            isObjectCode = true;
            break;
          }
        }

        // Needed because the inner break only leaves the artifact loop. Example: two descriptors,
        // where the first has no SWOBJ artifact and the second has one, gives true after the
        // second.
        if (isObjectCode) {
          break;
        }
      }
    }

    return isObjectCode;
  }

  @Override
  public Set<? extends IDataTypeMappingSet> getDataTypeMappings() {

    // Falls back to an empty set when there is no internal behavior.
    return getInternalBehavior() != null
      ? getInternalBehavior().getDataTypeMappings()
      : Collections.<IDataTypeMappingSet>emptySet();
  }

  @Override
  public Set<? extends IConstantSpecificationMappingSet> getConstantsMappings() {

    // Falls back to an empty set when there is no internal behavior.
    return getInternalBehavior() != null
      ? getInternalBehavior().getConstantValueMappings()
      : Collections.<IConstantSpecificationMappingSet>emptySet();
  }

  @Override
  protected String getEnumRangePrefix(IAutosarDataType dataType, IImplementationDataType implType) {

    /*
     * Search the included data type sets contained in the
     * internalBehavior of the SWC.
     *
     * Search is twofold
     * 1. Is the implType instance contained in the set
     * 2. Is the implType instance a mapping of the dataTypes
     * contained in the set.
     */
    if (getInternalBehavior() != null) {

      // Searched only when a behavior exists; otherwise the inherited lookup decides.
      Set<? extends IIncludedDataTypeSet> includedDataTypesSets =
        getInternalBehavior().getIncludedDataTypeSets();

      // Search containing set.
      for (IIncludedDataTypeSet includedDataTypesSet : includedDataTypesSets) {
        // First pass: a set that lists the implementation data type itself wins, before any
        // application type match.
        if (includedDataTypesSet.getDataTypes().contains(implType)) {
          return includedDataTypesSet.getLiteralPrefix();
        }
      }

      // Search sets with a dataType reference to the dataType
      if (dataType instanceof IApplicationDataType) {
        // Second pass, only for application data types: a set listing the application type
        // supplies its prefix.
        for (IIncludedDataTypeSet includedDataTypesSet : includedDataTypesSets) {
          if (includedDataTypesSet.getDataTypes().contains(dataType)) {
            return includedDataTypesSet.getLiteralPrefix();
          }
        }
      }
    }

    // Neither pass matched, so the inherited prefix rule applies.
    return super.getEnumRangePrefix(dataType, implType);
  }

  /**
   * Registers the pointer variable for SWC internal data in CDS
   * @param instHandle
   */
  public void setInstHandle(CPointer instHandle) {
    // Stored as given, null included; getInstHandle returns it unchanged.
    m_instHandle = instHandle;
  }

  public CPointer getInstHandle() {
    return m_instHandle;
  }

  @Override
  protected SwcPPortInstance createPortInstance(IPortPrototype port) throws OperationStatusException {

    // The super class builds the provided-side instance for every port, which is returned as the
    // result.
    SwcPPortInstance ppi = super.createPortInstance(port);
    SwcRPortInstance rpi = null;
    // Required and provide-require ports also get a required-side instance, registered with this
    // component.
    if (port instanceof IAbstractRequiredPortPrototype) {
      rpi = new SwcRPortInstance(this, (IAbstractRequiredPortPrototype) port);
      addRequirePortInstance(rpi);
    }
    if (port instanceof IPRPortPrototype) {
      // For a provide-require port, the provided side is connected to the required side of the
      // same port within the partition.
      ppi.connectIntraPartition(rpi, null);
    }
    return ppi;
  }

  /**
   * Check that the mapping refers to the internal behavior of this SWC
   */
  @Override
  public void verifyRunnableToSchedulableMapping(
    ISwcBswMapping swcBswMapping,
    APIOperationStatus status) {

    // Compares the mapping's behavior with this instance's behavior by reference; a mismatch is
    // recorded in the status instead of thrown, so checking can go on.
    if (swcBswMapping.getSwcBehavior() != getInternalBehavior()) {
      status.addStatus(
        RteOperationStatus.SWCBSWMAPPING_INCONSISTENT_SWCBSW_MAPPING(
          "SWC",
          DataModelAccess.getASPath(swcBswMapping.getSwcBehavior()),
          DataModelAccess.getASPath(getImplementation().getBehavior()),
          DataModelAccess.getASPath(getImplementation()),
          ((IClassEntity) swcBswMapping).getOrigin()));
    }
  }

  @Override
  protected void addDataTypeAPIs(AbstractImplementationDataType implDataType) {

    // @formatter:on
    /**
     * If this element is an optional struct element,
     * add SetAvailable and IsAvailable functions
     *
     * If the datatype is a StructImplDataType
     * recurse to find more optional elements,
     * including the current scope.
     * @formatter:off
     */
    if (implDataType instanceof StructureImplementationDataType) {

      // Only structure types are searched; any other implementation data type adds no APIs.
      StructureImplementationDataType structType = (StructureImplementationDataType) implDataType;
      for (CVariable element: structType.getElements()) {
        // Recurse on sub struct
        if (element.getDataType().isStructType()) {
          // A structure-typed element is searched recursively, so optional leaf elements of nested
          // structures get their own APIs; the structure element itself is not tested for being
          // optional.
          addDataTypeAPIs(element.getDataType());
        // Add IsAvailable/SetAvailable for optional element.
        } else if (structType.isOptionalElement(element)) {
          // Each optional non-structure element gets a SetAvailable and an IsAvailable function
          // bound to its enclosing structure.
          m_dataTypeApis.add(new SetAvailableApiFunction(structType, element));
          m_dataTypeApis.add(new IsAvailableApiFunction(structType, element));
        }
      }
    }
  }

  /**
   * Returns the distinct optional API's added to this instance trough the calls to {@link #addDataTypeAPIs}.
   * 
   * @return unmodifiable set of the data type APIs
   */
  public Set<AbstractStructureImplementationDataTypeApiFunction> getDataTypeAPIs() {

    // Read-only view of the live set filled by addDataTypeAPIs.
    return Collections.unmodifiableSet(m_dataTypeApis);
  }

  /**
   * Return the port API option of the internal behavior
   * for the port in question, or null if there is none.
   * 
   * @param port
   * @return the matching port API option, or null
   */
  public IPortAPIOption getPortApiOption(IPortPrototype port) {

    // With no internal behavior, an empty set is searched, so the result is null.
    Set<? extends IPortAPIOption> portApiOptions = m_internalBehavior != null ? m_internalBehavior.getPortAPIOptions() : Collections.<IPortAPIOption>emptySet();
    for (IPortAPIOption portApiOption: portApiOptions) {
      // Matches by reference on the port; the first matching option is returned.
      if (portApiOption.getPort() == port) {
        return portApiOption;
      }
    }
    return null;
  }

  /**
   * Return the implementation data type mapped to the given mode declaration group.
   * 
   * @param modeDeclarationGroup
   * @return the mapped implementation data type, never null
   * @throws OperationStatusException if no mapping was found
   */
  @Override
  public IImplementationDataType getImplementationDataTypeOfModeGroup(IModeDeclarationGroup modeDeclarationGroup) throws OperationStatusException {

    // Delegate to super class
    IImplementationDataType idt = super.getImplementationDataTypeOfModeGroup(modeDeclarationGroup);

    // The MappedType of modeDeclarationGroup was not found - abort generation
    if (idt == null) {
      // Turns a missing mapping into an exception, so callers never receive null from this method.
      throw new OperationStatusException(
        RteOperationStatus.FAILED_TO_FIND_IMPL_TYPE_MAPPING_MODE_GROUP_SWC(
          DataModelAccess.getASPath(modeDeclarationGroup),
          getComponentTypeRef()));
    }

    return idt;
  }// end getImplementationDataTypeOfModeGroup

}
