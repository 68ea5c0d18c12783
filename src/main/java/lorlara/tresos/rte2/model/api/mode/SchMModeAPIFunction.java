/*
 * Generates the C body of a scheduler "Mode" API for a mode declaration group instance, which
 * reads the group's current mode. The constructor registers the function with its group. The group
 * instance then supplies both the return type and the code emitted into the inherited `function`.
 * The API takes no internal arguments.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;

public class SchMModeAPIFunction extends AbstractSchMAPIFunction {
  private final AbstractModeDeclarationGroupInstance m_modeDeclarationGroupInstance;

  public SchMModeAPIFunction(BswSchedulerNamePrefix bsnp, String name,
      AbstractModeDeclarationGroupInstance mdgi) {
    super(bsnp, name, null);
    Assert.assertNotNull("ModeDeclarationGroupInstance", mdgi);
    m_modeDeclarationGroupInstance = mdgi;
    // Registration happens inside the constructor, so merely creating the object links it into the
    // group instance.
    m_modeDeclarationGroupInstance.addSchMModeAPIFunction(this);
  }

  public AbstractModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
    return m_modeDeclarationGroupInstance;
  }

  @Override
  public Arguments getInternalArguments() {
    return new Arguments();
  }

  @Override
  protected PrimitiveImplementationDataType getReturnType() {
    // The C return type is the mode group's own data type, so callers receive the mode value
    // directly.
    return getModeDeclarationGroupInstance().getDatatype();
  }

  @Override
  public String getAPIName() {
    return "Mode";
  }

  @Override
  protected void generateCFunctionImplementation() {
    AbstractModeDeclarationGroupInstance mdgi = getModeDeclarationGroupInstance();
    // Body generation is fully delegated to the group instance.
    mdgi.generateMode(this, function);
  }

  @Override
  public int getDetServiceId() {
    return 7;
  }

}
