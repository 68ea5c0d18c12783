/*
 * Produces the C code for a blocking explicit "Receive" call. When connected, the function waits
 * on the data-received OS event of the element's task, optionally bounded by a relative OS alarm,
 * and then takes the data from the receive queue. The timeout is set from outside, and
 * allocateOsObjects must run before generateCFunctionImplementation whenever the timeout is
 * positive, because code generation then reads the alarm and its event. Unconnected or
 * forced-unconnected elements elide to RTE_E_UNCONNECTED, or produce a body that returns it or
 * calls the plugin read.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.internal.TransformerReceiveQueueInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.Collections;

import javax.xml.bind.annotation.XmlElement;

public class ReceiveBlockingAPIFunction extends AbstractReadReceiveAPIFunction {

  /**
   * Stays null unless allocateOsObjects ran with a positive timeout and the event had a task.
   */
  private OsAlarm m_timeoutAlarm = null;
  /**
   * Serialized as timeoutNanos; it is passed unchanged to SetRelAlarm, and any value of zero or
   * less means waiting without an alarm.
   */
  @XmlElement(name = "timeoutNanos")
  private long m_timeout;

  public ReceiveBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance rvdi) {
    super(swci, name, rvdi);
  }

  /**
   * @param timeout
   *          the timeout to set
   */
  public void setTimeout(long timeout) {
    m_timeout = timeout;
  }

  /**
   * @return the timeout
   */
  public long getTimeout() {
    return m_timeout;
  }

  /**
   * @param timeoutAlarm
   *          the timeout alarm to set
   */
  public void setTimeoutAlarm(OsAlarm timeoutAlarm) {
    m_timeoutAlarm = timeoutAlarm;
  }

  /**
   * @return the timeout alarm
   */
  public OsAlarm getTimeoutAlarm() {
    return m_timeoutAlarm;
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
    if (isForceUnconnected() || !getVariableDataInstance().isConnected())
      return true;
    return false;
  }

  @Override
  public void allocateOsObjects() {
    // Only the first data-received event is used; next() throws on an empty set, while the null
    // check covers only a null element.
    DataReceivedEventInstance dre = getVariableDataInstance().getDataReceivedEvents().iterator().next();
    if (dre != null && dre.getOneOsTask() != null) {
      // The alarm is allocated from the event's task and only for a positive timeout.
      if (getTimeout() > 0) {
        OsAlarm alarm = dre.getOneOsTask().allocateBlockingTimeoutAlarm();
        setTimeoutAlarm(alarm);
      }
    }
  }

  @Override
  public String getAPIName() {
    return "Receive";
  }

  @Override
  protected void generateCFunctionImplementation() {
    RVariableDataInstance de = getVariableDataInstance();
    Argument argument = getInternalArguments().get("data");
    XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);
    if (isForceUnconnected() || !de.isConnected()) {
      // A plugin-managed element still has its read delegated to the plugin, and the plugin's
      // status is returned.
      if (de.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
        function.appendsn(getStatusVariable().assignValue(
            RIPSApi.callRteRipsRead(de, argument.getCVariable(), getStatusVariable().getDataType())));
        function.setReturn(getStatusVariable());
      } else {
        function.addUnusedArgument(argument.getRawCVariable());
        function.setReturn(IRteErrorCodes.RTE_E_UNCONNECTED);
      }
    } else {
      DataReceivedEventInstance dataReceivedEvent = de.getDataReceivedEvents().iterator().next();
      // Emits a check that the call does not wait inside an exclusive area of the event's tasks.
      DetHelpers.addWaitInExclusiveAreaCheck(this, function, null, dataReceivedEvent.getOsTasks());
      boolean hasTimeout = getTimeout() > 0;
      OsAlarm timeoutAlarm = null;
      OsEvent timeoutEvent = null;
      if (hasTimeout) {
        timeoutAlarm = getTimeoutAlarm();
        // Dereferences the alarm without a null check, so a positive timeout without a prior
        // allocateOsObjects fails here.
        timeoutEvent = getTimeoutAlarm().getSetOsEvent();
      }
      OsEvent waitPointEventName = dataReceivedEvent.getOsEvent();
      OsTask taskName = dataReceivedEvent.getOneOsTask();

      // The function waits only when the receive queue is empty; otherwise the else branch below
      // is used.
      IfBlock ifQueueEmptyBlock = function.ifBlock(de.getReceiveQueue().getQueueEmptyCondition(function));

      if (hasTimeout) {
        ifQueueEmptyBlock.comment("queue is empty, setup alarm");
        // Clearing the timeout event before arming the alarm stops an event left over from an
        // earlier call from ending this wait at once.
        ifQueueEmptyBlock.appendsn(OsAPI.ClearEvent(timeoutEvent));
        ifQueueEmptyBlock.appendsn(OsAPI.SetRelAlarm(getPartition(), timeoutAlarm, getTimeout()));
        ifQueueEmptyBlock.appendln();
      }

      ifQueueEmptyBlock.comment("setup waitpoint");
      if (hasTimeout) {
        // The task wakes on shutdown, on data received or on timeout; the alarm is cancelled
        // afterwards so that it does not fire after an early wake-up.
        ifQueueEmptyBlock.appendsn(RteAPI.RteWaitGetClearEvent(getPartition(), getCurrentEventVariable(), taskName,
            IRteEvents.RTE_SHUTDOWN_EVENT_NAME, waitPointEventName, timeoutEvent));
        ifQueueEmptyBlock.appendsn(OsAPI.CancelAlarm(timeoutAlarm));
        ifQueueEmptyBlock.appendln();
      } else {
        ifQueueEmptyBlock.appendsn(RteAPI.RteWaitGetClearEvent(getPartition(), getCurrentEventVariable(), taskName,
            IRteEvents.RTE_SHUTDOWN_EVENT_NAME, waitPointEventName));
      }

      // Shutdown is checked first, then data arrival, then the timeout event, which sets
      // RTE_E_TIMEOUT; the last else gets only a comment and no code.
      IfBlock ifShutdownEventBlock = generateShutdownHandling(Collections.singleton(dataReceivedEvent.getOneOsTask()),
          getCurrentEventVariable(), null, taskName, ifQueueEmptyBlock);

      IfBlock ifResolveWaitpointBlock = ifShutdownEventBlock
          .elseIfBlock(RteAPI.checkEvent(getCurrentEventVariable(), waitPointEventName));
      ifResolveWaitpointBlock.comment("data has been received");
      IfBlock lastIfBlock = ifResolveWaitpointBlock;

      if (hasTimeout) {
        IfBlock ifTimeoutEventBlock = ifResolveWaitpointBlock
            .elseIfBlock(RteAPI.checkEvent(getCurrentEventVariable(), timeoutEvent));
        ifTimeoutEventBlock.comment("timeout occured");
        ifTimeoutEventBlock.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_TIMEOUT));
        lastIfBlock = ifTimeoutEventBlock;
      }

      CBlock else2Block = lastIfBlock.elseBlock();
      else2Block.comment("should not occur");
      function.appendln();
      ElseBlock queueNotEmpty = ifQueueEmptyBlock.elseBlock();
      // The queue already holds data, so the data-received event is cleared, since it would
      // otherwise remain set after this data is taken.
      queueNotEmpty.appendsn(OsAPI.ClearEvent(dataReceivedEvent.getOsEvent()));
      // check for error
      IfBlock okBlock = function.ifBlock(getStatusVariable().isEqualTo(IRteErrorCodes.RTE_E_OK));
      okBlock.comment("now data is available");
      de.generateReceive(this, function, okBlock, argument.getCVariable(), getStatusVariable(), null, false,
          isNoInterruptLockingRequired());
      // execute transformations
      TransformerReceiveQueueInstance.generateExecuteDespiteDataUnavailability(okBlock, true,
          getVariableDataInstance().getInvSRXfrmChainFunc(), argument.getCVariable());
      function.setReturn(getStatusVariable());
    }
  }

  @Override
  public int getDetServiceId() {
    // Shares its service id with the non-blocking Receive.
    return 27;
  }

}
