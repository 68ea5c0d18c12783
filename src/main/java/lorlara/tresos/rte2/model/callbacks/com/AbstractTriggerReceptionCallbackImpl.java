/*
 * Generates a reception callback that raises external trigger events from a received signal. It
 * first gathers the trigger-occurred event instances of the signal's required triggers, and it
 * emits nothing if there are none. Otherwise the subclass emits the raw data reception, and the
 * inverse transformer chain runs on the received buffer. Unless the chain reports a hard error,
 * each mapped runnable's error argument is written and each event is set.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractTriggerReceptionCallbackImpl extends AbstractSignalReceptionCallbackImpl
{

  /**
   * Subclasses emit the reception into partitionActive and return the block taken on successful
   * reception, paired with the buffer variable and its length; the chain call is appended to that
   * block.
   */
  protected abstract Pair<IfBlock, Pair<CVariable, ICPrimitive>> generateRawDataReception(IfBlock partitionActive);

  @Override
  public void generateCallbackImplementation(IfBlock partitionActive)
  {
    ReceiveSignal receiveSignal = getReceiveSignal();
    // Instances shared by several required triggers are kept once, in first-seen order, so each
    // event is set once; null instances are dropped.
    Set<ExternalTriggerOccurredEventInstance> triggerOccuredEventInstances =
      receiveSignal.getRequiredTriggers().stream().flatMap(reqTrg -> reqTrg.getTriggerOccurredEventInstances().stream())
                   .filter(trgInst -> trgInst != null).map(trgInst -> trgInst)
                   .collect(Collectors.toCollection(LinkedHashSet::new));
    if(!triggerOccuredEventInstances.isEmpty())
    {
      Pair<IfBlock, Pair<CVariable, ICPrimitive>> rawDataReception = generateRawDataReception(partitionActive);
      CVariable buffer = rawDataReception.getLast().getFirst();
      ICPrimitive rawDataLength = rawDataReception.getLast().getLast();
      IfBlock rawDataReceptionOk = rawDataReception.getFirst();
      // Events are generated only when an inverse chain exists; without one the raw reception code
      // is still emitted but no event is set.
      InvSRXfrmChainFunc chainFunc = receiveSignal.getInvSRXfrmChainFunc(null);
      if(chainFunc != null)
      {
        XfrmErrorVariable localXfrmErrorVar = XfrmUtils.getErrorVariable(rawDataReceptionOk.getFunctionBlock());
        rawDataReceptionOk
          .appendsn(localXfrmErrorVar.assignValue(chainFunc.getFunctionPrototype().call(buffer, rawDataLength)));
        IfBlock notHardError =
          rawDataReceptionOk
            .ifBlock(XfrmUtils.XFRM_IS_HARD_ERROR(localXfrmErrorVar.getErrorCode()).logicalNot());
        for(ExternalTriggerOccurredEventInstance triggerOccuredEventInstance : triggerOccuredEventInstances)
        {
          // The error argument assignment is emitted before the set-event call, so the value is in
          // place when the event is raised.
          generateTransformerErrorArgAssignment(notHardError, triggerOccuredEventInstance);
          AbstractComCallback.generateSetEvent(notHardError, null, null, triggerOccuredEventInstance,
                                               receiveSignal.getPartition());

        }
      }
    }
  }

  /**
   * Only mappings whose executable is a runnable with a global error argument get an assignment;
   * other mappings are skipped, in mapping order.
   */
  private void generateTransformerErrorArgAssignment(IfBlock notHardError,
                                                     ExternalTriggerOccurredEventInstance toei)
  {
    toei.getMappings().stream().map(m -> m.getExecutableInstance())
      .filter(ei -> ei instanceof RunnableInstance).map(ei -> (RunnableInstance) ei)
      .filter(ri -> ri.getGlobalErrorArg() != null).forEachOrdered(
        ri -> XfrmUtils.generateTransformerErrorArgAssignment(ri.getGlobalErrorArg(), notHardError));
  }

}
