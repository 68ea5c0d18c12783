/*
 * Models one exclusive area owned by a software component or BSW module instance, for use in RTE
 * and SchM code generation. The constructor resolves the RIPS container and the user callout names
 * from the ECUC accessor, depending on the kind of parent. Later setters attach the chosen data
 * consistency mechanism, the OS resource or spinlock and the implementation container. Enter/exit
 * API functions and run-inside executables are registered separately. Which executables can enter
 * the area is derived from those API functions and, together with the run-inside executables,
 * gives the accessing tasks.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.RteRipsEnterExitBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.UserCalloutBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.ExclusiveAreaImplContainer;
import lorlara.tresos.rte2.ecuc.RipsContainer;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.events.AbstractEventMapping;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * With NONE access, JAXB writes only the annotated fields and getters, so unannotated state such
 * as the OS resource, the spinlock and the API function sets stays out of the XML.
 */
@XmlAccessorType(XmlAccessType.NONE)
@SuppressWarnings("all")
public class ExclusiveArea extends AbstractUUID {
  /**
   * Mechanism actually used when the enter and exit code is generated; the API functions switch on
   * it, so it must be set before generation.
   */
  @XmlElement(name = "dataConsistencyMechanism")
  private EADataConsistencyMechanismType m_dataConsistencyMechanism;
  
  /**
   * Copied from the implementation container in setEaImplementation, so it can differ from the
   * mechanism actually applied.
   */
  @XmlElement(name = "configuredDataConsistencyMechanism")
  private EcuCDataModelAccessor.EaImplMechanism configuredDataConsistencyMechanism;
  
  /**
   * Stays null until setOptimizationReasonReasonNullSafe receives a non-null reason.
   */
  @XmlElement(name = "optimizationReason")
  private String optimizationReason;
  
  private final IExclusiveArea m_exclusiveArea;
  
  public ExclusiveArea(final AbstractSwcBswInstance parent, final IExclusiveArea ea) {
    Assert.assertNotNull("parent", parent);
    Assert.assertNotNull("ea", ea);
    this.m_swcBswInstance = parent;
    this.m_exclusiveArea = ea;
    if ((parent instanceof BswModuleInstance)) {
      // Only BSW module parents get a RIPS container; for component parents the field is null.
      this.m_ripsContainer = IntermediateModel.getInstance().getEcucAccessor().schM.getRipsContainerForExclusiveArea(ea, ((BswModuleInstance) parent));
    } else {
      this.m_ripsContainer = null;
    }
    // For a BSW module parent the SchM callout lookup is used; any other parent is cast to
    // AbstractSoftwareComponentInstance, so a parent of another type throws ClassCastException
    // here.
    this.m_userCalloutEnterAndExitPair = ((this.m_swcBswInstance instanceof BswModuleInstance) ? IntermediateModel.getInstance().getEcucAccessor().schM.getSchMUserCalloutEnterExitApis(ea, ((BswModuleInstance) parent)) : IntermediateModel.getInstance().getEcucAccessor().rte.getSwcUserCalloutEnterExitApis(ea, ((AbstractSoftwareComponentInstance) parent)));
  }
  
  /**
   * LinkedHashSet drops duplicate registrations and keeps insertion order, which fixes the order
   * of executables in getCanEnterExecutableInstances.
   */
  private Set<AbstractExplicitExclusiveAreaAPIFunction> m_rteExclusiveAreaApiFunctions = new LinkedHashSet<AbstractExplicitExclusiveAreaAPIFunction>();
  
  private OsResource m_osResource = null;
  
  private OsSpinlock m_osSpinlock = null;
  
  private Pair<String, String> m_userCalloutEnterAndExitPair;
  
  private Set<AbstractSchMExclusiveAreaAPIFunction> m_schMExclusiveAreaAPIFunctions = new LinkedHashSet<AbstractSchMExclusiveAreaAPIFunction>();
  
  @XmlElementWrapper(name = "runsInsideExecutableInstances")
  @XmlElement(name = "executableRef")
  @XmlIDREF
  private Set<AbstractExecutableInstance> m_runInsideExecutableInstances = new LinkedHashSet<AbstractExecutableInstance>();
  
  private final AbstractSwcBswInstance m_swcBswInstance;
  
  @XmlElement(name = "eaImpl")
  private ExclusiveAreaImplContainer m_eaImplementation;
  
  private final RipsContainer m_ripsContainer;

  public void setEaImplementation(final ExclusiveAreaImplContainer eaImplementation) {
    this.m_eaImplementation = eaImplementation;
    // Reads from the argument, so a null container throws NullPointerException.
    this.configuredDataConsistencyMechanism = this.m_eaImplementation.eaImplMechanism;
  }
  
  public ExclusiveAreaImplContainer getEaImplementation() {
    return this.m_eaImplementation;
  }
  
  public void setDataConsistencyMechanism(final EADataConsistencyMechanismType dataConsistencyMechanism) {
    this.m_dataConsistencyMechanism = dataConsistencyMechanism;
  }
  
  public EADataConsistencyMechanismType getDataConsistencyMechanism() {
    return this.m_dataConsistencyMechanism;
  }
  
  @Override
  @XmlElement
  public String getName() {
    return this.m_exclusiveArea.getShortName();
  }
  
  public IExclusiveArea getExclusiveArea() {
    return this.m_exclusiveArea;
  }
  
  public Set<AbstractExplicitExclusiveAreaAPIFunction> getRteExclusiveAreaApiFunctions() {
    // Returns a read-only view; additions must go through addRteExclusiveAreaApiFunction.
    return Collections.<AbstractExplicitExclusiveAreaAPIFunction>unmodifiableSet(this.m_rteExclusiveAreaApiFunctions);
  }
  
  public void addRteExclusiveAreaApiFunction(final AbstractExplicitExclusiveAreaAPIFunction rteExclusiveAreaApiFunction) {
    this.m_rteExclusiveAreaApiFunctions.add(rteExclusiveAreaApiFunction);
  }
  
  public void setOsResource(final OsResource osResource) {
    this.m_osResource = osResource;
    // Also registers this area on the resource, so the link is kept from both sides; setOsSpinlock
    // sets no such back-link.
    osResource.addExclusiveArea(this);
  }
  
  public OsResource getOsResource() {
    return this.m_osResource;
  }
  
  public void setOsSpinlock(final OsSpinlock osSpinlock) {
    this.m_osSpinlock = osSpinlock;
  }
  
  public OsSpinlock getOsSpinlock() {
    return this.m_osSpinlock;
  }
  
  public Pair<String, String> getUserCalloutEnterAndExitPair() {
    return this.m_userCalloutEnterAndExitPair;
  }
  
  public ICVoid callUserCalloutEnter() {
    // The first name of the pair resolved in the constructor is the enter callout; the result is a
    // call expression for the generated C code, not a call made now.
    return CFunctionPrototype.Builder.create(this.getUserCalloutEnterAndExitPair().getFirst()).build().call();
  }
  
  public ICVoid callUserCalloutExit() {
    return CFunctionPrototype.Builder.create(this.getUserCalloutEnterAndExitPair().getLast()).build().call();
  }
  
  public CStatements criticalUserCalloutBlock(final CStatements statements) {
    // The block is attached to the given statements and then returned, so the caller fills the
    // block rather than the outer list.
    final UserCalloutBlock userCalloutSectionBlock = new UserCalloutBlock(statements, this);
    statements.append(userCalloutSectionBlock);
    return userCalloutSectionBlock;
  }
  
  public Set<AbstractSchMExclusiveAreaAPIFunction> getSchMExclusiveAreaAPIFunctions() {
    return Collections.<AbstractSchMExclusiveAreaAPIFunction>unmodifiableSet(this.m_schMExclusiveAreaAPIFunctions);
  }
  
  /**
   * Package-private, so only classes in this package can register SchM API functions.
   */
  void addSchMExclusiveAreaAPIFunction(final AbstractSchMExclusiveAreaAPIFunction schMExclusiveAreaAPIFunction) {
    this.m_schMExclusiveAreaAPIFunctions.add(schMExclusiveAreaAPIFunction);
  }
  
  @XmlElementWrapper(name = "canEnterExecutableInstances")
  @XmlElement(name = "executableRef")
  @XmlIDREF
  public Set<AbstractExecutableInstance> getCanEnterExecutableInstances() {
    // Built fresh on every call: the union of the executables of every RTE API function, then
    // every SchM one, with duplicates dropped. Example: RTE API used by R1 and R2, SchM API used
    // by R2 and R3, gives {R1, R2, R3}.
    final Set<AbstractExecutableInstance> executableInstances = new LinkedHashSet<AbstractExecutableInstance>();
    for (final AbstractExplicitExclusiveAreaAPIFunction api : this.getRteExclusiveAreaApiFunctions()) {
      executableInstances.addAll(api.getExecutables());
    }
    for (final AbstractSchMAPIFunction schMApi : this.getSchMExclusiveAreaAPIFunctions()) {
      executableInstances.addAll(schMApi.getExecutables());
    }
    return executableInstances;
  }
  
  public Set<AbstractExecutableInstance> getRunInsideExecutableInstances() {
    return Collections.<AbstractExecutableInstance>unmodifiableSet(this.m_runInsideExecutableInstances);
  }
  
  public void addRunInsideExecutableInstance(final AbstractExecutableInstance executableInstance) {
    this.m_runInsideExecutableInstances.add(executableInstance);
  }
  
  public AbstractSwcBswInstance getSwcBswInstance() {
    return this.m_swcBswInstance;
  }
  
  @Override
  public int hashCode() {
    // Uses the same two fields that equals compares, so equal areas hash alike.
    return (this.m_exclusiveArea.hashCode() + this.m_swcBswInstance.hashCode());
  }
  
  @Override
  public boolean equals(final Object o) {
    // The flag pair runs like a switch: identity first, then an ExclusiveArea compared by model
    // element and owning instance, else false.
    boolean _switchResult = false;
    boolean _matched = false;
    if (!_matched) {
      if (o == this) {
        _matched=true;
        _switchResult = true;
      }
    }
    if (!_matched) {
      if ((o instanceof ExclusiveArea)) {
        _matched=true;
        final ExclusiveArea other = ((ExclusiveArea) o);
        _switchResult = (this.m_exclusiveArea.equals(other.m_exclusiveArea) && this.m_swcBswInstance.equals(other.m_swcBswInstance));
      }
    }
    if (!_matched) {
      _switchResult = false;
    }
    return _switchResult;
  }
  
  public Set<OsTask> getAccessingTasks() {
    // Iterates the run-inside executables followed by the can-enter executables without copying
    // them into one set, then collects the tasks those executables are mapped to.
    final Iterable<AbstractExecutableInstance> accessingExecutables = GeneralHelpers.lightweightIterable(this.m_runInsideExecutableInstances, this.getCanEnterExecutableInstances());
    return TaskPreemptionInfo.collectMappedTasks(accessingExecutables, false);
  }
  
  @Override
  public String toString() {
    // Gives "InternalBehaviorName/AreaName".
    return ((this.m_exclusiveArea.getInternalBehavior().getShortName() + "/") + this.m_exclusiveArea.getShortName());
  }
  
  public RipsContainer getRipsContainer() {
    return this.m_ripsContainer;
  }
  
  public CStatements rteRipsEnterExitBlock(final CStatements statements, final AbstractEventMapping mapping) {
    // Works like criticalUserCalloutBlock but also hands the event mapping to the block.
    final RteRipsEnterExitBlock ripsEnterExitBlock = new RteRipsEnterExitBlock(statements, this, mapping);
    statements.append(ripsEnterExitBlock);
    return ripsEnterExitBlock;
  }
  
  public boolean hasNoApiFunctionsOrExecutablesRunningInside() {
    // The can-enter executables come from the two API sets, so they need no separate check.
    return (this.getSchMExclusiveAreaAPIFunctions().isEmpty() && this.getRteExclusiveAreaApiFunctions().isEmpty() && this.getRunInsideExecutableInstances().isEmpty());
  }
  
  public boolean isInterruptLockingExclusiveArea() {
    final EADataConsistencyMechanismType dcMechanism = this.getDataConsistencyMechanism();
    // True for all-interrupt, OS-interrupt and EB fast lock; any other mechanism, or null, gives
    // false.
    return ((EADataConsistencyMechanismType.ALLINTDATACONSISTENCY == dcMechanism) || (EADataConsistencyMechanismType.OSINTDATACONSISTENCY == dcMechanism) || (EADataConsistencyMechanismType.EBFASTLOCK == dcMechanism));
  }
  
  public void setOptimizationReasonReasonNullSafe(final TaskPreemptionInfo.OptimizationReason optimizationReasonEnum) {
    // A null reason leaves the field unchanged.
    if ((optimizationReasonEnum != null)) {
      String taskNames = this.getAccessingTasks().stream().map((OsTask it) -> {
        return it.getName();
      }).collect(Collectors.joining(","));
      // Example: tasks T1 and T2 with reason R give "Accessing Tasks: (T1,T2), " then a newline,
      // then "OptimizationReason: R".
      this.optimizationReason = "Accessing Tasks: (" + taskNames + ")" + ", \n" + "OptimizationReason: " + optimizationReasonEnum;
    }
  }
}
