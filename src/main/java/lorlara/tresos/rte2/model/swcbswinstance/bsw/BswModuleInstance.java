/*
 * Wraps one BSW implementation as a module instance inside a partition, holding the
 * implementation, its internal behavior and its module description, and serializing them through
 * JAXB. The constructor registers the instance with the partition, derives a name postfix and an
 * object-code flag from the implementation, and then builds one provide or require port per entry
 * of the description. Later callers attach scheduler name prefixes and internal trigger points,
 * and look up operations, data, mode groups, triggers, called entities and schedulable entities by
 * scanning those ports or prefixes. Two ASR 3.1 flags, both false until set, control the SchM
 * exclusive-area macros this class emits.
 */
package lorlara.tresos.rte2.model.swcbswinstance.bsw;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalRTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswInternalPTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswSchedulableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalTriggeringPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswTriggerDirectImplementation;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ICode;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroup;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswMapping;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.engineeringobject.IAutosarEngineeringObject;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class BswModuleInstance extends AbstractSwcBswInstance {

  /**
   * Gates the whole output of getSchMExclusiveAreaAPIMacrosASR31; while false, that method returns
   * an empty list.
   */
  @XmlElement(name = "ASR31SchMExclusiveAreaAPISupport")
  private boolean m_ASR31SchMExclusiveAreaAPISupport;

  /**
   * When true, the generated Enter and Exit wrapper macros take an instanceID parameter before
   * exclusiveAreaID.
   */
  @XmlElement(name = "ASR31SchMExclusiveAreaAPIUseInstanceParameter")
  private boolean m_ASR31SchMExclusiveAreaAPIUseInstanceParameter;

  public void setASR31SchMExclusiveAreaAPISupport(boolean asr31SchMExclusiveAreaAPISupport) {
    this.m_ASR31SchMExclusiveAreaAPISupport = asr31SchMExclusiveAreaAPISupport;
  }

  public boolean isASR31SchMExclusiveAreaAPISupport() {
    return m_ASR31SchMExclusiveAreaAPISupport;
  }

  public void setASR31SchMExclusiveAreaAPIUseInstanceParameter(boolean asr31SchMExclusiveAreaAPIUseInstanceParameter) {
    this.m_ASR31SchMExclusiveAreaAPIUseInstanceParameter = asr31SchMExclusiveAreaAPIUseInstanceParameter;
  }

  public boolean isASR31SchMExclusiveAreaAPIUseInstanceParameter() {
    return m_ASR31SchMExclusiveAreaAPIUseInstanceParameter;
  }

  /**
   * Handles elements of class bswModuleDescription.
   */
  @XmlJavaTypeAdapter(IdentifiableAdapter.class)
  @XmlElement (name="bswModuleDescription")
  private final IBswModuleDescription m_bswModuleDescription;
  
  /**
   * Gives the AUTOSAR path of the module description; toString and the mode-group error message
   * use it to identify this module.
   */
  public String getBswModuleDescriptionRef() {
    return DataModelAccess.getASPath(m_bswModuleDescription);
  }
  
  public IBswModuleDescription getBswModuleDescription()
  {
    return m_bswModuleDescription;
  }
  
  /**
   * Handles elements of class bswImplementation.
   */
  @XmlJavaTypeAdapter(IdentifiableAdapter.class)
  @XmlElement (name="bswImplementation")
  private final IBswImplementation m_implementation;
  
  @Override
  public IBswImplementation getImplementation()
  {
    return m_implementation;
  }

  public String getImplementationName()  {
    return m_implementation.getShortName();
  }
  
  public String getImplementationRef()
  {
    return DataModelAccess.getASPath(m_implementation);
  }
  
  /**
   * Handles elements of class internalBehavior.
   */
  @XmlJavaTypeAdapter(IdentifiableAdapter.class)
  @XmlElement (name="internalBehavior")
  private final IBswInternalBehavior m_internalBehavior;
  
  public IBswInternalBehavior getInternalBehavior()
  {
    return m_internalBehavior;
  }
  
  public String getModuleDescriptionName()
  {
    return m_bswModuleDescription.getShortName();
  }
  
  /**
   * Reads the id straight from the module description, so it stays the same whatever postfix the
   * implementation adds.
   */
  public long getModuleId()
  {
    return m_bswModuleDescription.getModuleId();
  }
  
  /**
   * Constructor.
   * @param partition
   * @param bswImplementation
   * @throws OperationStatusException 
   */
  public BswModuleInstance(Partition partition, IBswImplementation bswImplementation) throws OperationStatusException
  {
    super(partition);
    // Registers with the partition before any field below is assigned.
    partition.addBswModuleInstance(this);
    
    // A null implementation is rejected here, before getBehavior() and getBswModuleDescription()
    // are dereferenced to fill the other two final fields.
    Assert.assertNotNull("bswImplementation", bswImplementation);
    m_implementation              = bswImplementation;
    m_internalBehavior            = bswImplementation.getBehavior();
    m_bswModuleDescription        = m_internalBehavior.getBswModuleDescription();
    
    // depending on vendor specific API infix and vendor id,
    // calculate a postfix for function entities
    if(bswImplementation.getVendorApiInfix() != null && !bswImplementation.getVendorApiInfix().isEmpty())
    {
      String vendorId = bswImplementation.getVendorId() != null ? "_" + bswImplementation.getVendorId().toString() : "";
      String vendorApiInfix = "_" + bswImplementation.getVendorApiInfix();
      m_postfix = vendorId + vendorApiInfix;
    }
    else {
      m_postfix = "";
    }   
    
    // Check whether BSW module is object code
    boolean isObjectCode = false;
    // The module counts as object code if any artifact of any code descriptor has category
    // "SWOBJ"; the search stops at the first hit.
    for (ICode code : bswImplementation.getCodeDescriptors().values()) {
      for (IAutosarEngineeringObject e : code.getArtifactDescriptors()) {
        if ("SWOBJ".equals(e.getCategory())) {
          isObjectCode = true;
          break;
        }
      }
      // The inner break leaves only the artifact loop, so this second check is needed to stop
      // scanning the remaining code descriptors.
      if (isObjectCode) {
        break;
      }
    }
    
    m_objectCode = isObjectCode;
    
    // Runs last, because the port constructors receive this instance and the description, postfix
    // and flags are all set by then.
    addPortInstances();
  }
  
  /**
   * Creates the ports in a fixed order, first provided data, mode groups, released triggers and
   * client-server entries, then the same four kinds as require ports. The first
   * OperationStatusException ends the whole loop sequence, and ports already added are kept. Its
   * status is merged into an OK status and rethrown as a new OperationStatusException.
   */
  protected final void addPortInstances() throws OperationStatusException {
    APIOperationStatus status = APIOperationStatus.getOkStatus();
    try {
      // provides
      for (IVariableDataPrototype providedData : m_bswModuleDescription.getProvidedDatas().values()) {
        addProvidePortInstance(new BswPPortInstance(this, providedData));
      }
      for (IModeDeclarationGroupPrototype providedMdg : m_bswModuleDescription.getProvidedModeGroups().values()) {
        addProvidePortInstance(new BswPPortInstance(this, providedMdg));
      }
      for (ITrigger releasedTrigger : m_bswModuleDescription.getReleasedTriggers().values()) {
        addProvidePortInstance(new BswPPortInstance(this, releasedTrigger));
      }
      for (IBswModuleClientServerEntry csEntry : m_bswModuleDescription.getProvidedClientServerEntryMap().values()) {
        addProvidePortInstance(new BswPPortInstance(this, csEntry));
      }
      
      // requires
      for (IVariableDataPrototype requiredData : m_bswModuleDescription.getRequiredDatas().values()) {
        addRequirePortInstance(new BswRPortInstance(this, requiredData));
      }
      for (IModeDeclarationGroupPrototype requiredMdg : m_bswModuleDescription.getRequiredModeGroups().values()) {
        addRequirePortInstance(new BswRPortInstance(this, requiredMdg));
      }
      for (ITrigger requiredTrigger : m_bswModuleDescription.getRequiredTriggers().values()) {
        addRequirePortInstance(new BswRPortInstance(this, requiredTrigger));
      }
      for (IBswModuleClientServerEntry csEntry : m_bswModuleDescription.getRequiredClientServerEntryMap().values()) {
        addRequirePortInstance(new BswRPortInstance(this, csEntry));
      }
    }
    catch(OperationStatusException ose) {
      status.addStatus(ose.getStatus());
    }
    
    // After a caught exception the merged status is expected to be not OK, so the failure reaches
    // the constructor's caller.
    if(!status.isOk()) {
      throw new OperationStatusException(status);
    }
  }

  @XmlElementWrapper(name = "bsnps")
  @XmlElement(name = "bsnp")
  private Set<BswSchedulerNamePrefix> m_bsnps = new LinkedHashSet<BswSchedulerNamePrefix>();

  public Set<BswSchedulerNamePrefix> getBsnps() {
    return Collections.unmodifiableSet(m_bsnps);
  }

  /**
   * Null and prefixes already in the set are ignored, so repeated registration is harmless.
   */
  public void addBsnp(BswSchedulerNamePrefix bsnp) {
    if (bsnp != null && !m_bsnps.contains(bsnp)) {
      m_bsnps.add(bsnp);
    }
  }

  /**
   * Returns the called instance for the given entity, or null if no bsnp has one.
   * @param calledEntity
   * @return
   */
  public BswCalledInstance getCalledInstance(IBswModuleEntity calledEntity) {
    // Returns the match from the earliest-added prefix; a prefix returns an empty Optional when it
    // has no called instance for the entity.
    for (BswSchedulerNamePrefix bsnp : getBsnps()) {
      Optional<BswCalledInstance> calledInstance = bsnp.getCalledInstance(calledEntity);
      if (calledInstance.isPresent()) {
        return calledInstance.get();
      }
    }
    return null;
  }

  /**
   * Same first-match scan as getCalledInstance, but the prefix reports a miss with null rather
   * than an empty Optional.
   */
  public BswSchedulableInstance getSchedulableInstance(IBswModuleEntity schedulableEntity) {
    for (BswSchedulerNamePrefix bsnp : getBsnps()) {
      final BswSchedulableInstance bswSchedulableEntity = bsnp.getBswSchedulableEntity(schedulableEntity);
      if (null != bswSchedulableEntity) {
        return bswSchedulableEntity;
      }
    }
    return null;
  }

  /**
   * Keyed by the trigger point's short name, in insertion order.
   */
  private Map<String, BswInternalPTrigger> m_internalTriggerPoints = new LinkedHashMap<>();

  /**
   * 
   * @param triggerPoint
   * @return
   */
  public BswInternalPTrigger addOrGetInternalTriggerPoint(IBswInternalTriggeringPoint triggerPoint) {
    Assert.assertNotNull("triggerPoint", triggerPoint);
    final String name = triggerPoint.getShortName();
    BswInternalPTrigger internalTriggerPoint = m_internalTriggerPoints.get(name);
    if (internalTriggerPoint == null) {
      internalTriggerPoint = new BswInternalPTrigger(triggerPoint, this);
      m_internalTriggerPoints.put(name, internalTriggerPoint);
    }
    return internalTriggerPoint;
  }

  public Collection<BswInternalPTrigger> getInternalTriggerPoints() {
    return Collections.unmodifiableCollection(m_internalTriggerPoints.values());
  }

  @XmlElement(name = "postfix")
  private final String m_postfix;
  
  public String getPostfix() {
    return m_postfix;
  }
  
  /**
   * BSW module with object code.
   */
  @XmlElement(name = "objectCode")
  private final boolean m_objectCode;
  
  public boolean isObjectCode() {
    return m_objectCode;
  }

  /**
   * The full instance name is the description name plus the postfix, e.g. "Foo" and "_42_Abc" give
   * "Foo_42_Abc", while getSwcBswInstanceName below returns just "Foo".
   */
  @Override
  public String getName() {
    return getModuleDescriptionName() + getPostfix();
  }
  
  @Override
  public boolean isSupportsMultipleInstantiation() {
    return false;
  }
  
  @Override
  public String getSwcBswInstanceName() {
    return getModuleDescriptionName();
  }
  
  /**
   * Emits, in this order, the two instance macros, one id macro per exclusive area, then the Enter
   * and Exit wrappers. The instance macros use the description name upper-cased, so for "Foo" they
   * are SCHM_FOO_INSTANCE_0 and SCHM_FOO_INSTANCE, both 0U. The area id macros use the area name
   * unchanged, without the module name.
   */
  public List<AbstractCMacro> getSchMExclusiveAreaAPIMacrosASR31() {
    final List<AbstractCMacro> macros = new ArrayList<>();
    
    if (isASR31SchMExclusiveAreaAPISupport()) {

      // #define SCHM_<XYZ>_INSTANCE_0 (0U)
      macros.add(new CDefineMacro("SCHM_" + getModuleDescriptionName().toUpperCase() + "_INSTANCE_0", 
          CPrimitiveValue.unsignedValue(0L)));
      
      // #define SCHM_<XYZ>_INSTANCE   (0U)
      macros.add(new CDefineMacro("SCHM_" + getModuleDescriptionName().toUpperCase() + "_INSTANCE", 
          CPrimitiveValue.unsignedValue(0L)));
      
      // Macros for the ids of the exclusive areas
      // #define SCHM_ <EAName (0U)
      // #define SCHM_ <EAName>(1U)
      // etc.
      int i = 0;

      // With areas A and B in that order, this yields SCHM_A as 0U and SCHM_B as 1U.
      for (final ExclusiveArea ea : getExclusiveAreas()) {
        // The name and the value object are passed as separate arguments, so the index becomes
        // the macro value. The index i is the position in getExclusiveAreas() order, starting at 0.
        macros.add(new CDefineMacro("SCHM_" + ea.getName(), CPrimitiveValue.unsignedValue(i)));
        i++;
      }
      
      // #define SchM_Enter_GeneralGPM_1769f8_exclusiveAreaID() \
      //      SchM_Enter_GeneralGPM_inst_00_exclusiveAreaID()
      macros.add(getSchMEnterExitMacrosASR31("Enter"));
      
      //#define SchM_Exit_GeneralGPM_1769f8_exclusiveAreaID() \
      //               SchM_Exit_GeneralGPM_inst_00_exclusiveAreaID()
      macros.add(getSchMEnterExitMacrosASR31("Exit"));
    }
    
    return macros;
  }


  /**
   * 
   * @param enterOrExit
   * @return
   */
  private CDefineMacro getSchMEnterExitMacrosASR31(final String enterOrExit) {

    // The right side adds the postfix and pastes the area id onto the function name with the C ##
    // operator. For "Foo" with postfix "_42_Abc" it reads SchM_Enter_Foo_42_Abc_ ##
    // exclusiveAreaID ().
    final String mapping = "SchM_" + enterOrExit + "_" + getModuleDescriptionName() + getPostfix() + "_ ## exclusiveAreaID ()";
    String macroParameters = "exclusiveAreaID";
    // Only the macro's parameter list changes; the mapping passes no instanceID on, so the extra
    // argument is accepted and dropped.
    if (isASR31SchMExclusiveAreaAPIUseInstanceParameter()) {
      macroParameters = "instanceID, " + macroParameters;
    }
    
    // The macro name omits the postfix, and the escaped backslash plus newline forms a C line
    // continuation. The result is the text "SchM_Enter_Foo(exclusiveAreaID) \" with the mapping on
    // the next line, or "(instanceID, exclusiveAreaID)" when the instance flag is set.
    return new CDefineMacro(
        "SchM_" + enterOrExit + "_" + getModuleDescriptionName() + "(" + macroParameters + ") \\\n" + mapping + "\n");
  }

  /**
   * Returns a read-only view of the behavior's set, so callers cannot add or remove
   * implementations through it.
   */
  public Set<IBswTriggerDirectImplementation> getTriggerDirectImplementations() {
    return Collections.unmodifiableSet(m_internalBehavior.getTriggerDirectImplementations());
  }

  /**
   * Returns the provided operation of the given entry, or null if no provide port has it.
   */
  public BswPOperationInstance getPOperationInstance(IBswModuleClientServerEntry csEntry) {
    // Provide ports are visited in set order and the first port that knows the entry answers. The
    // same first-match-or-null scan is used by every port lookup below.
    for (BswPPortInstance port : getProvidePortInstances()) {
      BswPOperationInstance poi = port.getOperationInstance(csEntry);
      if (poi != null) {
        return poi;
      }
    }
    return null;
  }

  /**
   * Returns the required operation of the given entry, or null if no require port has it.
   */
  public BswROperationInstance getROperationInstance(IBswModuleClientServerEntry csEntry) {
    for (BswRPortInstance port : getRequirePortInstances()) {
      BswROperationInstance roi = port.getOperationInstance(csEntry);
      if (roi != null) {
        return roi;
      }
    }
    return null;
  }

  /**
   * Returns the provided variable data instance of the given prototype, or null.
   */
  public BswPVariableDataInstance getProvidedVariableDataInstance(IVariableDataPrototype vdp) {
    for (BswPPortInstance port : getProvidePortInstances()) {
      BswPVariableDataInstance vdi = port.getVariableDataInstance(vdp);
      if (vdi != null) {
        return vdi;
      }
    }
    return null;
  }

  /**
   * Returns the required variable data instance of the given prototype, or null.
   */
  public BswRVariableDataInstance getRequiredVariableDataInstance(IVariableDataPrototype vdp) {
    for (BswRPortInstance port : getRequirePortInstances()) {
      BswRVariableDataInstance vdi = port.getVariableDataInstance(vdp);
      if (vdi != null) {
        return vdi;
      }
    }
    return null;
  }

  /**
   * Returns the provided mode group instance of the given prototype, or null.
   */
  public BswPModeDeclarationGroupInstance getProvidedModeGroupInstance(IModeDeclarationGroupPrototype mdgp) {
    for (BswPPortInstance port : getProvidePortInstances()) {
      BswPModeDeclarationGroupInstance mdgi = port.getModeDeclarationGroupInstance(mdgp);
      if (mdgi != null) {
        return mdgi;
      }
    }
    return null;
  }

  /**
   * Returns the required mode group instance of the given prototype, or null.
   */
  public BswRModeDeclarationGroupInstance getRequiredModeGroupInstance(IModeDeclarationGroupPrototype mdgp) {
    for (BswRPortInstance port : getRequirePortInstances()) {
      BswRModeDeclarationGroupInstance mdgi = port.getModeDeclarationGroupInstance(mdgp);
      if (mdgi != null) {
        return mdgi;
      }
    }
    return null;
  }

  /**
   * Returns the instance of the given released trigger, or null.
   */
  public BswExternalPTrigger getReleasedTrigger(ITrigger trigger) {
    for (BswPPortInstance port : getProvidePortInstances()) {
      BswExternalPTrigger triggerInstance = port.getTriggerInstance(trigger);
      if (triggerInstance != null) {
        return triggerInstance;
      }
    }
    return null;
  }

  /**
   * Returns the instance of the given required trigger, or null.
   */
  public BswExternalRTrigger getRequiredTriggerInstance(ITrigger trigger) {
    for (BswRPortInstance port : getRequirePortInstances()) {
      BswExternalRTrigger triggerInstance = port.getTriggerInstance(trigger);
      if (triggerInstance != null) {
        return triggerInstance;
      }
    }
    return null;
  }

  /**
   *
   * @param name
   * @return
   */
  public BswSchedulerNamePrefix getBsnp(String name) {
    // Matching is exact and case-sensitive. A null name matches no prefix as long as the prefix
    // names are non-null, so the result is null.
    BswSchedulerNamePrefix result = null;
    for (BswSchedulerNamePrefix bsnp : getBsnps()) {
      if (bsnp.getName().equals(name)) {
        result = bsnp;
        break;
      }
    }
    return result;
  }

  /**
   * Both mapping sets come from the internal behavior, not from the implementation.
   */
  @Override
  public Set<? extends IDataTypeMappingSet> getDataTypeMappings() {
    return m_internalBehavior.getDataTypeMappings();
  }
  
  @Override
  public Set<? extends IConstantSpecificationMappingSet> getConstantsMappings() {
    return m_internalBehavior.getConstantValueMappings(); 
  }
  
  /**
   * Cast unique return value for {@link BswModuleInstance#getProvidePortInstances()}.
   */
  @Override
  @XmlElementWrapper(name = "providePorts")
  @XmlElement(name = "port")
  public Set<BswPPortInstance> getProvidePortInstances() {
    // The cast relies on every provide port being a BswPPortInstance, which holds for the ports
    // addPortInstances creates.
    return (Set<BswPPortInstance>) super.getProvidePortInstances();
  }
  
  /**
   * Cast unique return value for {@link BswModuleInstance#getRequirePortInstances()}.
   */
  @Override
  @XmlElementWrapper(name = "requirePorts")
  @XmlElement(name = "port")
  public Set<BswRPortInstance> getRequirePortInstances() {
    // The same reliance applies to require ports, which addPortInstances creates only as
    // BswRPortInstance.
    return (Set<BswRPortInstance>) super.getRequirePortInstances();
  }
  
  @Override
  public String toString() {
    return "bsw module description " + getBswModuleDescriptionRef();
  }
  
  @Override
  public void verifyRunnableToSchedulableMapping(ISwcBswMapping swcBswMapping, APIOperationStatus status) {
    // Behaviors are compared by reference, not by path. A mismatch adds an inconsistency status
    // naming both behaviors, the implementation and the mapping's origin, and does not throw, so
    // the caller decides what to do with the collected status.
    if (swcBswMapping.getBswBehavior() != getInternalBehavior()) {
      status.addStatus(RteOperationStatus.SWCBSWMAPPING_INCONSISTENT_SWCBSW_MAPPING("BSW", 
          DataModelAccess.getASPath(swcBswMapping.getBswBehavior()),
          DataModelAccess.getASPath(getImplementation().getBehavior()),
          DataModelAccess.getASPath(getImplementation()),
          ((IClassEntity) swcBswMapping).getOrigin()));
    }
  }
  
  @Override
  public IImplementationDataType getImplementationDataTypeOfModeGroup(
      IModeDeclarationGroup modeDeclarationGroup) throws OperationStatusException {

    // The superclass reports a missing mapping as null. This override turns that into an exception
    // naming the mode group and this module's description, so callers never receive null here.
    IImplementationDataType idt = super.getImplementationDataTypeOfModeGroup(modeDeclarationGroup);

    if (idt == null) {
      throw new OperationStatusException(RteOperationStatus.FAILED_TO_FIND_IMPL_TYPE_MAPPING_MODE_GROUP_BSW(
          DataModelAccess.getASPath(modeDeclarationGroup), getBswModuleDescriptionRef()));
    }

    return idt;
  }
  
}
