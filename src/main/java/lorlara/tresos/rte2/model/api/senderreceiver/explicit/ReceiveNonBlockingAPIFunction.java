/*
 * Produces the C code for a non-blocking explicit "Receive" call that reads from the element at
 * once, without waiting. When unconnected or forced unconnected, the call elides to
 * RTE_E_UNCONNECTED. The generated body returns that code too, unless the plugin manages the
 * buffer handling.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

public class ReceiveNonBlockingAPIFunction extends AbstractReadReceiveAPIFunction {

  public ReceiveNonBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name,
      RVariableDataInstance rvdi) {
    super(swci, name, rvdi);
  }

  @Override
  protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
    if (!isElided() || usePtr2ArrayType)
      return null;
    return IRteErrorCodes.RTE_E_UNCONNECTED;
  }

  @Override
  protected boolean isElided() {
    if (!super.isElided())
      return false;
    // Elides only when the base class allows it and the element is unconnected or forced so.
    if (isForceUnconnected() || !getVariableDataInstance().isConnected())
      return true;
    return false;
  }

  @Override
  public void allocateOsObjects() {
  }

  @Override
  public String getAPIName() {
    return "Receive";
  }

  @Override
  protected void generateCFunctionImplementation() {
    Argument argument = getInternalArguments().get("data");
    RVariableDataInstance de = getVariableDataInstance();
    XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);
    // A plugin-managed element still gets a receive body even when unconnected.
    if (isForceUnconnected() || (!de.isConnected() && !de.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin())) {
      function.addUnusedArgument(argument.getRawCVariable());
      function.setReturn(IRteErrorCodes.RTE_E_UNCONNECTED);
    } else {
      CPrimitiveVariable status = getStatusVariable();
      // The receive is emitted straight into the function body, with the status variable and
      // transformer error; its result becomes the return value.
      de.generateReceive(this, function, function, argument.getCVariable(), status, m_transformerError, true,
          isNoInterruptLockingRequired());
      function.setReturn(status);
    }
  }

  @Override
  public int getDetServiceId() {
    return 27;
  }
}
