/*
 * Holds the child instances built for one port of a component instance: its data elements,
 * operations, mode groups, parameters and triggers. Each kind lives in its own insertion-ordered
 * map keyed by the short name of the model element. Subclasses build the concrete children through
 * the abstract create methods. The protected addOrGet methods call those only the first time a
 * short name is seen, so later requests reuse the stored child. Lookup methods return the child
 * for an element's short name, or null. Getters give read-only views that JAXB writes under
 * wrapper elements, one element name per concrete class.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RteRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractTriggerInstance;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalRTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswInternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswInternalRTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcInternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcInternalRTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.PParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

public abstract class AbstractPortInstance extends AbstractUUID implements IPortInstance {

  /**
   * Set once in the constructor; getParent, getUniqueIdentifier and toString all read it.
   */
  private final AbstractSwcBswInstance m_swcBswInstance;

  public AbstractPortInstance(AbstractSwcBswInstance parent) throws OperationStatusException {
    // The parent is checked before it is stored, because getUniqueIdentifier and toString
    // dereference it without a check of their own.
    Assert.assertNotNull("parent", parent);
    m_swcBswInstance = parent;
  }

  /**
   * Insertion order is kept, so the getters and the XML output list children in the order they
   * were first added. Because entries are keyed by short name, two prototypes with the same short
   * name share one entry.
   */
  private Map<String, AbstractVariableDataInstance<?>> m_variableDataInstances = new LinkedHashMap<String, AbstractVariableDataInstance<?>>();
  /**
   * Protected, unlike its sibling maps, so subclasses can fill it directly; no addOrGet method in
   * this class writes to it.
   */
  protected Map<String, AbstractOperationInstance<?, ?>> m_operationInstances = new LinkedHashMap<String, AbstractOperationInstance<?, ?>>();
  private Map<String, AbstractModeDeclarationGroupInstance> m_modeDeclarationGroupInstances = new LinkedHashMap<String, AbstractModeDeclarationGroupInstance>();
  private Map<String, AbstractPortParameterDataInstance<?>> m_parameterDataInstances = new LinkedHashMap<String, AbstractPortParameterDataInstance<?>>();
  private Map<String, AbstractTriggerInstance> m_triggers = new LinkedHashMap<String, AbstractTriggerInstance>();

  /**
   * When marshalling, the element name of each entry is chosen by its runtime class, e.g. a
   * POperationInstance is written as pOperationInstance.
   */
  @XmlElements({ @XmlElement(name = "bswPOperationInstance", type = BswPOperationInstance.class),
      @XmlElement(name = "bswROperationInstance", type = BswROperationInstance.class), @XmlElement(name = "pOperationInstance", type = POperationInstance.class),
      @XmlElement(name = "rOperationInstance", type = ROperationInstance.class) })
  @XmlElementWrapper(name = "operationInstances")
  public Collection<? extends AbstractOperationInstance<?, ?>> getOperationInstances() {
    // The view is read-only but live: callers cannot add or remove entries, yet they see children
    // added to the map later.
    return Collections.unmodifiableCollection(m_operationInstances.values());
  }

  /**
   * Returns null both for a null operation and for a short name with no stored instance, so
   * callers cannot tell the two cases apart.
   */
  public AbstractOperationInstance<?, ?> getOperationInstance(IClientServerOperation operation) {
    if (operation != null) {
      return m_operationInstances.get(operation.getShortName());
    }
    return null;
  }

  /**
   * @return Collection of {@link BswPModeDeclarationGroupInstance},
   *         {@link BswRModeDeclarationGroupInstance},
   *         {@link RtePModeDeclarationGroupInstance} and
   *         {@link RteRModeDeclarationGroupInstance} each of which represent
   *         the connection between this BswModeGroup prototype and the shared
   *         Rte mode manager instance.
   */
  @Override
  @XmlElementWrapper(name = "modeDeclarationGroupInstances")
  @XmlElements({ @XmlElement(name = "bswPModeDeclarationGroupInstance", type = BswPModeDeclarationGroupInstance.class),
      @XmlElement(name = "bswRModeDeclarationGroupInstance", type = BswRModeDeclarationGroupInstance.class),
      @XmlElement(name = "swcPModeDeclarationGroupInstance", type = RtePModeDeclarationGroupInstance.class),
      @XmlElement(name = "swcRModeDeclarationGroupInstance", type = RteRModeDeclarationGroupInstance.class) })
  public Collection<? extends AbstractModeDeclarationGroupInstance> getModeDeclarationGroupInstances() {
    return Collections.unmodifiableCollection(m_modeDeclarationGroupInstances.values());
  }

  /**
   * Same lookup rule as for operations: the key is the prototype's short name, not the prototype
   * object itself.
   */
  public AbstractModeDeclarationGroupInstance getModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdgp) {
    if (mdgp != null) {
      return m_modeDeclarationGroupInstances.get(mdgp.getShortName());
    }
    return null;
  }

  /**
   * Creates a new modeDeclarationGroupInstance
   */
  protected abstract AbstractModeDeclarationGroupInstance createModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdgp)
      throws OperationStatusException;

  public abstract Set<PortArgumentValue> getPortArgumentValues();

  public abstract boolean isGetTransformerErrors();

  /**
   * If the stored value for "ModeA" is absent, the first call creates and stores an instance. Any
   * later call with a prototype named "ModeA" returns that same object without calling create. If
   * create throws, nothing is stored. If create returns null, null is stored, and the next call
   * runs create again because get still returns null.
   */
  protected AbstractModeDeclarationGroupInstance addOrGetModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdgp)
      throws OperationStatusException {
    Assert.assertNotNull("mdgp", mdgp);

    String name = mdgp.getShortName();

    AbstractModeDeclarationGroupInstance mdgi = m_modeDeclarationGroupInstances.get(name);
    if (mdgi == null) {
      mdgi = createModeDeclarationGroupInstance(mdgp);
      m_modeDeclarationGroupInstances.put(name, mdgi);
    }
    return mdgi;
  }

  /**
   * @return Collection of {@link BswPVariableDataInstance},
   *         {@link BswRVariableDataInstance}, {@link PVariableDataInstance} and
   *         {@link RVariableDataInstance} each of which represent the connection
   *         between a PPortPrototype and a RPortPrototype.
   */
  @Override
  @XmlElementWrapper(name = "variableDataInstances")
  @XmlElements({ @XmlElement(name = "bswPVariableDataInstance", type = BswPVariableDataInstance.class),
      @XmlElement(name = "bswRVariableDataInstance", type = BswRVariableDataInstance.class),
      @XmlElement(name = "pVariableDataInstance", type = PVariableDataInstance.class),
      @XmlElement(name = "rVariableDataInstance", type = RVariableDataInstance.class) })
  public Collection<? extends AbstractVariableDataInstance<?>> getVariableDataInstances() {
    // Read-only live view over the variable data map, in insertion order.
    return Collections.unmodifiableCollection(m_variableDataInstances.values());
  }

  /**
   * A null prototype yields null rather than an exception, unlike addOrGetVariableDataInstance,
   * which asserts non-null.
   */
  public AbstractVariableDataInstance<?> getVariableDataInstance(IVariableDataPrototype variableDataPrototype) {
    if (variableDataPrototype != null) {
      return m_variableDataInstances.get(variableDataPrototype.getShortName());
    }
    return null;
  }

  /**
   * Creates a new variableDataInstance
   */
  protected abstract AbstractVariableDataInstance<?> createVariableDataInstance(IVariableDataPrototype variableDataPrototype)
      throws OperationStatusException;

  /**
   * Works like addOrGetModeDeclarationGroupInstance. Only the first call per short name reaches
   * createVariableDataInstance, and later calls return the cached instance.
   */
  protected AbstractVariableDataInstance<?> addOrGetVariableDataInstance(IVariableDataPrototype variableDataPrototype)
      throws OperationStatusException {
    Assert.assertNotNull("variableDataPrototype", variableDataPrototype);

    String name = variableDataPrototype.getShortName();
    AbstractVariableDataInstance<?> rVariableDataInstance = m_variableDataInstances.get(name);
    if (rVariableDataInstance == null) {
      rVariableDataInstance = createVariableDataInstance(variableDataPrototype);
      m_variableDataInstances.put(name, rVariableDataInstance);
    }
    return rVariableDataInstance;
  }

  @XmlElementWrapper(name = "parameterDataInstances")
  @XmlElements({ @XmlElement(name = "rParameterDataInstance", type = RParameterDataInstance.class),
      @XmlElement(name = "pParameterDataInstance", type = PParameterDataInstance.class) })
  public Collection<? extends AbstractPortParameterDataInstance<?>> getParameterDataInstances() {
    // Only the two parameter classes listed above get their own element names in the XML output.
    return Collections.unmodifiableCollection(m_parameterDataInstances.values());
  }

  /**
   * Looks up the parameter instance by short name; a null parameter gives null.
   */
  public AbstractPortParameterDataInstance<?> getParameterDataInstance(IParameterDataPrototype parameter) {
    if (parameter != null) {
      return m_parameterDataInstances.get(parameter.getShortName());
    }
    return null;
  }

  /**
   * Creates a new ParameterDataInstance
   */
  protected abstract AbstractPortParameterDataInstance<?> createParameterDataInstance(IParameterDataPrototype parameter)
      throws OperationStatusException;

  /**
   * Works like the other addOrGet methods: it creates on the first request for a short name, and
   * later requests return the stored instance.
   */
  protected AbstractPortParameterDataInstance<?> addOrGetParameterDataInstance(IParameterDataPrototype parameter)
      throws OperationStatusException {
    Assert.assertNotNull("parameter", parameter);
    String name = parameter.getShortName();
    AbstractPortParameterDataInstance<?> parameterDataInstance = m_parameterDataInstances.get(name);
    if (parameterDataInstance == null) {
      parameterDataInstance = createParameterDataInstance(parameter);
      m_parameterDataInstances.put(name, parameterDataInstance);
    }
    return parameterDataInstance;
  }

  /**
   * Looks up the trigger instance by short name; a null trigger gives null.
   */
  public AbstractTriggerInstance getTriggerInstance(ITrigger trigger) {
    if (trigger != null) {
      return m_triggers.get(trigger.getShortName());
    }
    return null;
  }

  @Override
  @XmlElementWrapper(name = "triggerInstances")
  @XmlElements({ @XmlElement(name = "bswExternalPTrigger", type = BswExternalPTrigger.class),
      @XmlElement(name = "bswExternalRTrigger", type = BswExternalRTrigger.class),
      @XmlElement(name = "bswInternalPTrigger", type = BswInternalPTrigger.class),
      @XmlElement(name = "bswInternalRTrigger", type = BswInternalRTrigger.class),
      @XmlElement(name = "swcExternalPTrigger", type = SwcExternalPTrigger.class),
      @XmlElement(name = "swcExternalRTrigger", type = SwcExternalRTrigger.class),
      @XmlElement(name = "swcInternalPTrigger", type = SwcInternalPTrigger.class),
      @XmlElement(name = "swcInternalRTrigger", type = SwcInternalRTrigger.class) })
  public Collection<? extends AbstractTriggerInstance> getTriggerInstances() {
    // Read-only live view over the trigger map, in the order triggers were first added.
    return Collections.unmodifiableCollection(m_triggers.values());
  }

  /**
   * Creates a new instance of AbstractTriggerInstance.
   * 
   * @param trigger
   *          {@link ITrigger}
   * @return Returns an instance of {@link AbstractTriggerInstance}
   * @throws OperationStatusException
   */
  protected abstract AbstractTriggerInstance createTriggerInstance(ITrigger trigger) throws OperationStatusException;

  /**
   * Creates a new {@link AbstractTriggerInstance} and stores it in the list of
   * port instance triggers.
   * 
   * @param iTrigger
   *          {@link ITrigger}
   * @return Returns an instance of {@link AbstractTriggerInstance}
   * @throws OperationStatusException
   */
  protected AbstractTriggerInstance addOrGetTriggerInstance(ITrigger iTrigger) throws OperationStatusException {
    // The short name is read twice, once for the lookup and once as the storage key. Both reads
    // must give the same value for the map to keep one entry per name.
    AbstractTriggerInstance trigger = m_triggers.get(iTrigger.getShortName());
    if (trigger == null) {
      trigger = createTriggerInstance(iTrigger);
      m_triggers.put(iTrigger.getShortName(), trigger);
    }
    return trigger;
  }

  @Override
  public AbstractSwcBswInstance getParent() {
    return m_swcBswInstance;
  }

  /**
   * Abstract here, but annotated so the name each subclass returns is written as an XML element.
   */
  @XmlElement
  @Override
  public abstract String getName();

  /**
   * @return Returns the unique identifier of the parent and the name of this
   *         port, joined by an underscore.
   */
  @Override
  public String getUniqueIdentifier() {
    // With a parent identifier "SwcA" and a port name "PortX", the result is "SwcA_PortX".
    return getParent().getUniqueIdentifier() + "_" + getName();
  }

  @Override
  public String toString() {
    // Uses the parent's plain name, not its unique identifier, e.g. "PortX of SwcA".
    return getName() + " of " + getParent().getName();
  }

}
