/*
 * Models the event that signals an asynchronous server call has returned to its client. The
 * factory builds a trigger-executable instance, maps it to a named OS task, registers it with
 * IntermediateModel and picks the source partition from how the operation is connected. setClient
 * links the client and the event in both directions. When the result API is non-blocking with a
 * timeout and the conditions in isRealOsEventAlwaysRequired hold, the execution condition is
 * narrowed: it also requires the client's request buffer state to differ from
 * RTE_CLIENT_REQUEST_READY.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class AsynchronousServerCallReturnsEventInstance extends AbstractNonTimingEventInstance {

  public AsynchronousServerCallReturnsEventInstance(Partition destPartition, EventType eventType, EventActionType actionType,
      AsynchronousClient client) {
    // The key is passed empty; getNameKey supplies the client's unique identifier instead.
    super(destPartition, eventType, "ASCRE", "", actionType);
    setClient(client);
  }

  /**
   * Source partition: the com partition for an inter-ECU call, the server port owner's partition
   * for a connected intra-ECU call, and the destination partition itself when the call is not
   * connected.
   */
  public static AsynchronousServerCallReturnsEventInstance newInstanceForTriggerExecutable(Partition partition, EventType eventType,
      AsynchronousClient client, AbstractROperationInstance<?, ?, ?> operationInstance, TriggerExecutableEventInstanceInfo eventInfo,
      Set<AbstractModeDisablingDependency> mdds) {
    AsynchronousServerCallReturnsEventInstance ascre = new AsynchronousServerCallReturnsEventInstance(partition, eventType,
        EventActionType.TRIGGER_EXECUTABLE, client);
    // addOrGetOsTask reuses the partition's task of that name if one already exists.
    OsTask osTask = partition.addOrGetOsTask(eventInfo.getTaskName());
    ascre.addOsTask(osTask);
    IntermediateModel.getInstance().addEvent(ascre);
    if (operationInstance.isCallConnected()) {
      if (operationInstance.isInterEcuCall()) {
        ascre.addSrcPartition(operationInstance.getComPartition());
      } else {
        ascre.addSrcPartition(operationInstance.getConnectedOperationInstance().getPortInstance().getParent().getPartition());
      }
    } else {
      ascre.addSrcPartition(partition);
    }
    ascre.addMapping(eventInfo);
    ascre.addModeDisablingDependencies(mdds);
    return ascre;
  }

  /**
   * Set only through setClient, which rejects null.
   */
  private AsynchronousClient m_client;

  public AsynchronousClient getClient() {
    return m_client;
  }

  @Override
  protected String getNameKey() {
    return getClient().getUniqueIdentifier();
  }

  /**
   * Final, so the constructor's call cannot be overridden; it registers the back-reference that
   * lets the client find its return event.
   */
  public final void setClient(AsynchronousClient client) {
    Assert.assertNotNull("client", client);
    m_client = client;
    client.setAsyncServerCallReturnsEventInstance(this);
  }

  @Override
  public ICBoolean getExecutionCondition() {
    ICBoolean baseExecCond = super.getExecutionCondition();
    if (isTriggeringNonBlockingResultRunnableWithTimeout() && m_client.getClientDataStructure() != null) {
      ICBoolean requestNotInProgressExecCond = m_client.getClientDataStructure().getRequestBuffer().getState()
          .isNotEqualTo(IRteDefines.RTE_CLIENT_REQUEST_READY);
      // ANDs the request-state test onto any base condition; with a null base, the request-state
      // test alone becomes the condition.
      baseExecCond = baseExecCond != null ? baseExecCond.logicalAnd(requestNotInProgressExecCond) : requestNotInProgressExecCond;
    }
    return baseExecCond;
  }

  /**
   * Checks whether the result function is non-blocking with a timeout, a ServerFinishedEventInstance exists, the
   * AsynchronousClient is assigned to a result client task and all triggered executables are executables of the result function.
   * 
   * @return True, if all these conditions hold, otherwise false
   */
  private boolean isTriggeringNonBlockingResultRunnableWithTimeout() {
    return isRealOsEventAlwaysRequired();
  }

  /**
   * Returns true only for a ResultNonBlockingAPIFunction with a timeout above 0, an existing
   * server-finished event, an assigned result client task, and every mapped executable belonging
   * to the result API. Example: a timeout of 0 returns false at once.
   */
  @Override
  public boolean isRealOsEventAlwaysRequired() {
    AbstractAPIFunction resultAPI = m_client.getOperationInstance().getResultAPIFunction();
    if (resultAPI instanceof ResultNonBlockingAPIFunction) {
      ResultNonBlockingAPIFunction resultNonBlocking = (ResultNonBlockingAPIFunction) resultAPI;
      if ((resultNonBlocking.getTimeout() > 0) && m_client.getServerFinishedEventInstance() != null
          && m_client.getClientTask(AbstractClient.CSApiFunction.RESULT) != null) {

        // Collected into a set so an executable mapped twice counts once; with no mappings the set
        // is empty and containsAll returns true.
        Set<AbstractExecutableInstance> triggeredExecs = getMappings().stream().map(m -> m.getExecutableInstance())
            .collect(Collectors.toCollection(LinkedHashSet<AbstractExecutableInstance>::new));
        return resultAPI.getExecutables().containsAll(triggeredExecs);
      }
    }
    return false;
  }

}
