/*
 * Generates the C body of a scheduler "Switch" API that requests a mode change for a provided mode
 * declaration group instance. The constructor registers this function as the group's switch
 * function and fixes the return type to the standard return type. One IN argument named "mode",
 * typed with the group's data type, is declared and later looked up by that same name. A connected
 * group emits the switch code and returns a status variable. An unconnected group returns E_OK as
 * a constant.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;

public class SchMSwitchAPIFunction extends AbstractSchMAPIFunction {
  private final PrimitiveImplementationDataType m_returnType;
  /**
   * This name is used both when the argument is built and when it is looked up at generation time,
   * so the two must stay identical.
   */
  protected final String ARGUMENT_MODE = "mode";

  private final BswPModeDeclarationGroupInstance m_modeDeclarationGroupInstance;

  public SchMSwitchAPIFunction(BswSchedulerNamePrefix bsnp, String name,
      BswPModeDeclarationGroupInstance pmdgi) {
    super(bsnp, name, null);
    Assert.assertNotNull("BswPModeDeclarationGroupInstance", pmdgi);
    m_modeDeclarationGroupInstance = pmdgi;
    m_modeDeclarationGroupInstance.setSwitchAPIFunction(this);
    // The return type is resolved once here and cached, unlike SwitchAck, which fetches it on each
    // call.
    m_returnType = ImplementationDataTypes.getInstance().getStdReturnType();
  }

  public BswPModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
    return m_modeDeclarationGroupInstance;
  }

  @Override
  protected PrimitiveImplementationDataType getReturnType() {
    return m_returnType;
  }

  @Override
  public Arguments getInternalArguments() {
    Arguments arguments = new Arguments();
    arguments.add(new Argument(getModeDeclarationGroupInstance().getDatatype(), ARGUMENT_MODE,
      ArgumentDirectionType.IN));
    return arguments;
  }

  @Override
  public String getAPIName() {
    return "Switch";
  }

  @Override
  protected void generateCFunctionImplementation() {
    BswPModeDeclarationGroupInstance mdgi = getModeDeclarationGroupInstance();
    // getInternalArguments builds a fresh Arguments list on every call, so this lookup finds a new
    // Argument object with the same name, not a stored one.
    Argument mode = getInternalArguments().get(ARGUMENT_MODE);
    if (mdgi.isConnected()) {
      CPrimitiveVariable status = getStatusVariable();
      // The generated switch code receives the status variable and writes its result into it.
      mdgi.generateSwitch(this, function, mode, status);
      function.setReturn(status);
    } else {
      // unconnected group: ignore the mode and always report E_OK
      function.addUnusedArgument(mode.getRawCVariable());
      function.setReturn(SchMConstantProvider.getInstance().getEOk());
    }
  }

  @Override
  public int getDetServiceId() {
    return 6;
  }

}
