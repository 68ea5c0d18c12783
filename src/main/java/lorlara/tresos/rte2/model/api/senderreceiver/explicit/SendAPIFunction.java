/*
 * Produces the C code for an explicit "Send" call on one providing data element. An unconnected or
 * forced-unconnected element elides to RTE_E_OK. The generated body then ignores the data, unless
 * the plugin manages the buffer handling.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

public class SendAPIFunction extends AbstractSendWriteAPIFunction {

  public SendAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
    super(swci, name, pvdi);
  }

  @Override
  protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
    if (!isElided() || usePtr2ArrayType)
      return null;
    // Sending on an unconnected element reports success, unlike Receive, which reports
    // RTE_E_UNCONNECTED.
    return IRteErrorCodes.RTE_E_OK;
  }

  @Override
  protected boolean isElided() {
    if (!super.isElided())
      return false;
    if (isForceUnconnected() || !getVariableDataInstance().isConnected())
      return true;
    return false;
  }

  @Override
  public void allocateOsObjects() {
  }

  @Override
  public String getAPIName() {
    return "Send";
  }

  @Override
  protected void generateCFunctionImplementation() {
    PVariableDataInstance de = getVariableDataInstance();
    Argument argument = getInternalArguments().get("data");
    XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);
    // Plugin-managed elements still get a real send even when unconnected; only forcing them
    // unconnected drops the data.
    if (isForceUnconnected() || (!de.isConnected() && !de.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin())) {
      function.addUnusedArgument(argument.getRawCVariable());
      function.setReturn(IRteErrorCodes.RTE_E_OK);
    } else {
      CPrimitiveVariable status = getStatusVariable();
      // The element generates the send, passing the data argument, transformer error, locking
      // choice and status variable.
      de.generateSend(this, function, argument, m_transformerError, isNoInterruptLockingRequired(), status);
      function.setReturn(status);
    }
  }

  @Override
  public int getDetServiceId() {
    return 19;
  }
}
