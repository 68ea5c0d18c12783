/*
 * Ties one parameter prototype on one port instance to the port's parent component. The
 * constructor registers the object with that component and finds the flat-map descriptor for the
 * prototype and port pair. From that descriptor it then derives the rips data instance, the
 * effective data definition properties and the calibration flag, all fixed once built. Subclasses
 * report connection state and the peer instances. The peer's rips data instance is only returned
 * when exactly one peer exists.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;

import java.util.Set;

/**
 * Datainstance is a representation of a connection between a ParameterDataPrototype and ParameterDataInstance
 *
 * @param <T> the type of the owning port instance
 */
public abstract class AbstractPortParameterDataInstance<T extends AbstractSwcPortInstance> extends AbstractParameterDataInstance implements RipsDataInstance.IRipsDataInstance {

  private RipsDataInstance ripsConnectionInstance;

  private final IFlatInstanceDescriptor m_flatInstanceDescriptor;
  private final ISwDataDefProps m_effectiveSwDataDefProps;
  private final boolean m_isCalibrationEnabled;

  private final T m_portInstance;

  public AbstractPortParameterDataInstance(T port, IParameterDataPrototype parameter, String nameInDataGroup) throws OperationStatusException {

    // The port's parent becomes the owner passed to the base class.
    super(port.getParent(), parameter, nameInDataGroup, true);

    m_portInstance = port;

    AbstractSoftwareComponentInstance<?> swci = port.getParent();
    // The component receives this object before the remaining final fields are set. Anything it
    // reads from them during this call is still null or false.
    swci.addParameterDataInstance(this);

    // get the IFlatInstanceDescriptor for this parameterdataprototype,portinstance combination
    m_flatInstanceDescriptor = IntermediateModel.getInstance().getFlatMap().find(getParameterDataPrototype(), getPortInstance());

    // create the ripsConnectionInstance
    ripsConnectionInstance = RipsDataInstance.newInstance(m_flatInstanceDescriptor);

    // create effective data def props
    m_effectiveSwDataDefProps = new SwDataDefPropsResolver(m_flatInstanceDescriptor, parameter, port.getParent()).getEffectiveSwDataDefProps();

    // resolve calibration
    m_isCalibrationEnabled = calculateIsCalibrationEnabled(m_effectiveSwDataDefProps);

  }

  public abstract boolean isConnected();

  public T getPortInstance() {
    return m_portInstance;
  }

  @Override
  public boolean isCalibrationEnabled() {
    return m_isCalibrationEnabled;
  }

  @Override
  public ISwDataDefProps getEffectiveSwDataDefProps() {
    return m_effectiveSwDataDefProps;
  }


  @Override
  public RipsDataInstance getRipsDataInstance() {
    return ripsConnectionInstance;
  }

  @Override
  public RipsDataInstance getConnectedRipsDataInstance() {
    // With zero or two connected instances this returns null; with exactly one, it returns that
    // instance's rips data instance.
    return (getConnectedParameterDataInstances().size() == 1) ? getConnectedParameterDataInstances().iterator().next().getRipsDataInstance() : null;
  }

  protected abstract Set<? extends AbstractPortParameterDataInstance<?>> getConnectedParameterDataInstances();

  public boolean isHandledByRipsPlugin() {
    // True only when calibration support is NONE, a rips container exists, the parameter is
    // accessed, and the container's policy is by plugin. Short-circuiting means
    // isInstantiationPolicyByPlugin is only called on a non-null container.
    return EcuCDataModelAccessor.CalibrationSupportType.NONE.equals(IntermediateModel.getInstance().getEcucAccessor().rte.getCalibrationSupport()) && getRipsContainer() != null && isAccessed()
        && getRipsContainer().isInstantiationPolicyByPlugin();
  }

}
