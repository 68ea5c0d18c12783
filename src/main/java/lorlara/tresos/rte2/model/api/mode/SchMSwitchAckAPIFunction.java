/*
 * Generates the C body of a scheduler "SwitchAck" API for a provided mode declaration group
 * instance, with no internal arguments. The constructor registers itself with the group as its
 * switch-ack function. At generation time a status variable is always returned. Non-blocking
 * acknowledgement code is emitted into it only when the group is connected.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;

public class SchMSwitchAckAPIFunction extends AbstractSchMAPIFunction {

  /**
   * Not final, but it is assigned only in the constructor.
   */
  private BswPModeDeclarationGroupInstance m_modeDeclarationGroupInstance;

  public SchMSwitchAckAPIFunction(BswSchedulerNamePrefix bsnp, String name,
      BswPModeDeclarationGroupInstance pmdgi) {
    super(bsnp, name, null);
    Assert.assertNotNull("BswPModeDeclarationGroupInstance", pmdgi);
    m_modeDeclarationGroupInstance = pmdgi;
    m_modeDeclarationGroupInstance.setSwitchAckAPIFunction(this);
  }

  @Override
  public String getAPIName() {
    return "SwitchAck";
  }

  @Override
  protected void generateCFunctionImplementation() {
    BswPModeDeclarationGroupInstance mdgi = getModeDeclarationGroupInstance();
    // The status variable is obtained before the branch so that it can be returned in both cases.
    CPrimitiveVariable status = getStatusVariable();
    if (mdgi.isConnected()) {
      mdgi.generateNonBlockingSwitchAck(this, function, status);
    }
    // Unlike Switch, an unconnected group still returns this status variable instead of an E_OK
    // constant, so its value then depends on how getStatusVariable sets it up.
    function.setReturn(status);
  }

  @Override
  public Arguments getInternalArguments() {
    return new Arguments();
  }

  @Override
  protected AbstractImplementationDataType getReturnType() {
    // The standard return type is looked up on each call rather than cached in a field.
    return ImplementationDataTypes.getInstance().getStdReturnType();
  }

  @Override
  public int getDetServiceId() {
    return 8;
  }

  public BswPModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
    return m_modeDeclarationGroupInstance;
  }

}
