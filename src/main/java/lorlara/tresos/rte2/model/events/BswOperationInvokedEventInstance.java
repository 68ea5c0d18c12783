/*
 * Specializes operation-invoked events for BSW servers, with the event type fixed to BSW. Call
 * generation skips the base event call and goes straight to the server runnable call. Notification
 * of external clients emits nothing, the return value comes from the client request, and constants
 * come from the SchM provider.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.AbstractTimeableEventInstanceKey;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class BswOperationInvokedEventInstance extends OperationInvokedEventInstance {

  public BswOperationInvokedEventInstance(BswOperationInvokedEventInstanceKey key) {
    super(EventType.BSW, key);
  }

  /**
   * Key with an empty mode-disabling set and the called instance's partition; the unique
   * identifier is extended with "_" plus the AUTOSAR path of the executable entity, so different
   * entities yield different keys.
   */
  public static class BswOperationInvokedEventInstanceKey extends AbstractTimeableEventInstanceKey {

    public BswOperationInvokedEventInstanceKey(String taskName, AbstractExecutableInstance calledInstance, String usedOsEventName,
        long period, long activationOffset) {
      super(taskName, EventType.BSW, Collections.emptySet(), calledInstance, calledInstance.getParent().getPartition(), usedOsEventName,
          period, activationOffset);
      Assert.assertNotNull("calledInstance", calledInstance);
      appendToUniqueIdentfier("_" + DataModelAccess.getASPath(calledInstance.getExecutableEntity()));
    }

  }

  /**
   * The double cast through a raw Set narrows the element type; it relies on the base set holding
   * only BswPOperationInstance elements.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  public Set<BswPOperationInstance> getOperationInstances() {
    return (Set<BswPOperationInstance>) (Set) super.getOperationInstances();
  }

  /**
   * Returns the existing statements unchanged, adding no notification code.
   */
  @Override
  protected StringBuilder generateNotifyExternalClients(ICallingContext context, CStatements serverExe, CVariable clientId,
      CVariable sequenceCounter, CVariable sysSignal, List<ICValue> outArgsInCtx, ICValue status, CPrimitiveVariable statusVariable,
      CPrimitiveVariable evtflg, XfrmErrorVariable xfrmErr) {
    // not required for BSW servers
    return serverExe.toStringBuilder();
  }

  /**
   * Takes the first operation instance, in the set's iteration order, whose return-value argument
   * is not null; returns null when none has one.
   */
  @Override
  public PArgumentInstance getBswRetValArg() {
    return getOperationInstances().stream().filter(oi -> oi.getBswRetValArg() != null).map(oi -> oi.getBswRetValArg()).findFirst()
        .orElse(null);
  }

  @Override
  protected CVariable getServerExecutableRetVal(ClientRequestDataInstance clientRequest) {
    return clientRequest.getReturnValue();
  }

  /**
   * Replaces the base generation entirely; runnableInstance and both boolean flags are ignored.
   */
  @Override
  public void generateCall(ICallingContext serverContext, CStatements callingStatements, AbstractExecutableInstance runnableInstance,
      TaskEventMapping mapping, boolean considerModeDisablingDependencies, boolean generateImplicitIrvUpdate) {
    generateServerRunnableCall(serverContext, callingStatements, mapping);
  }

  @Override
  public IConstantProvider getConstantProvider() {
    return SchMConstantProvider.getInstance();
  }

}
