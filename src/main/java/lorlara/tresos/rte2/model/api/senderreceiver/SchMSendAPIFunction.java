/*
 * Generates the C body of the basic software scheduler's Send API for one provided variable data
 * instance. The constructor fixes the standard return type and a single "data" IN argument built
 * from the instance's data types, then registers the function on that instance through
 * setSendAPIFunc. At generation time, an instance that is connected, or whose buffer handling is
 * managed by the Rips plugin, gets its send code from the instance itself, and the function
 * returns the resulting status. Otherwise the body only marks the argument as unused and returns
 * SCHM_E_OK.
 */
package lorlara.tresos.rte2.model.api.senderreceiver;

import lorlara.tresos.rte2.ISchMErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

/**
 * Send API of the basic software scheduler for a provided variable data prototype.
 */
public class SchMSendAPIFunction extends AbstractSchMAPIFunction {
  private final BswPVariableDataInstance m_variableDataInstance;
  private final PrimitiveImplementationDataType m_returnType;
  private final Argument m_dataIn;
  
  /**
   * Standard constructor.
   * 
   * @param bsnp The scheduler prefix.
   * @param name The name of the C function.
   * @param pvdi The provided variable data instance that is sent.
   * @param entity The entity that accesses this function.
   */
  public SchMSendAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswPVariableDataInstance pvdi, AbstractBswModuleEntity entity) {
    super(bsnp, name,  entity);
    m_variableDataInstance = pvdi;
    m_returnType = ImplementationDataTypes.getInstance().getStdReturnType();
    // The argument is built once and shared, so the prototype from getInternalArguments and the
    // generated body refer to the same "data" parameter.
    m_dataIn = new Argument(getVariableDataInstance().getDataTypes(), "data", ArgumentDirectionType.IN);
    // Registration comes last, so the instance receives a function whose return type and argument
    // are already set.
    pvdi.setSendAPIFunc(this);
  }
  
  /** 
   * @see lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction#getAPIName()
   */
  @Override
  public String getAPIName() {
    return "Send";
  }
  
  @Override
  protected void generateCFunctionImplementation() {
    BswPVariableDataInstance de = getVariableDataInstance();
    if (de.isConnected() || de.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
      CPrimitiveVariable status = getStatusVariable();
      // The status variable handed to generateSend is the one returned below, so the API's result
      // is whatever status the generated send code leaves in it.
      de.generateSend(this, function, m_dataIn, null, isNoInterruptLockingRequired(), status);
      function.setReturn(status);
    } else {
      function.comment("The provide variable data prototype has not been connected.");
      // With no receiver, the body never reads "data", so the argument is flagged as unused in the
      // generated C.
      function.addUnusedArgument(m_dataIn.getRawCVariable());
      function.setReturn(ISchMErrorCodes.SCHM_E_OK);
    }
  }
  
  @Override
  public Arguments getInternalArguments() { 
    return new Arguments(m_dataIn);
  }
  
  /** 
   * @see lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction#getReturnType()
   */
  @Override
  protected PrimitiveImplementationDataType getReturnType() {
    return m_returnType;
  }
  
  /** 
   * @see lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction#getDetServiceId()
   */
  @Override
  public int getDetServiceId() {
    return 10;
  }
  
  private BswPVariableDataInstance getVariableDataInstance() {
    return m_variableDataInstance;
  }
}
