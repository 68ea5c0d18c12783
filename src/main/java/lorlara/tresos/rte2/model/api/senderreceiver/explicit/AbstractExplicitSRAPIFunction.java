package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Abstract base class of explicit sender / receiver API functions.
 */
public abstract class AbstractExplicitSRAPIFunction extends AbstractExplicitPortAPIFunction {
  /**
   * Serialized as an ID reference, so the instance must also carry an XML ID in the same document.
   */
  @XmlElement(name = "variableDataInstanceRef")
  @XmlIDREF
  private final AbstractVariableDataInstance<? extends AbstractSwcPortInstance> m_variableDataInstance;
  
  /**
   * Constructor.
   *  
   * @param asci The {@link AtomicSoftwareComponentInstance} this function belongs to.
   * @param name The name of the C function.
   * @param variableDataInstance The assigned {@link AbstractVariableDataInstance}.
   */
  public AbstractExplicitSRAPIFunction(AtomicSoftwareComponentInstance asci, String name, AbstractVariableDataInstance<? extends AbstractSwcPortInstance> variableDataInstance) {
    super(asci, name);
    // Rejects a null instance up front, so every getter below can use the field without a null
    // check.
    Assert.assertNotNull("variableDataInstance", variableDataInstance);
    m_variableDataInstance = variableDataInstance;
  }
  
  /**
   * Gets the assigned {@link AbstractVariableDataInstance}.
   * 
   * @return Returns the {@link AbstractVariableDataInstance}.
   */
  protected AbstractVariableDataInstance<? extends AbstractSwcPortInstance> getVariableDataInstance() {
    return m_variableDataInstance;
  }
  
  /** 
   * @see lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction#getVariableOperationName()
   */
  @Override
  public String getVariableOperationName() {
    return getVariableDataInstance().getName();
  }
  
  /** 
   * @see lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction#getPortInstance()
   */
  @Override
  protected AbstractSwcPortInstance getPortInstance() {
    // The cast assumes the port instance of the variable data instance is always an
    // AbstractSwcPortInstance.
    return (AbstractSwcPortInstance)getVariableDataInstance().getPortInstance();
  }
  
  /**
   * @see lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction#getReturnType(boolean)
   */
  @Override
  protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayBaseType) {
    // The flag is ignored here: explicit sender/receiver APIs return the standard return type
    // whether or not a pointer-to-array base type is requested.
    return ImplementationDataTypes.getInstance().getStdReturnType();
  }
}
