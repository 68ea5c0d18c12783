/*
 * Emits the body of a task that loops on OS events until shutdown. It first collects the events to
 * wait for and declares two locals, a current-event variable and a shutdown flag. Each loop pass
 * waits for events, fetches the internal events, and then either sets the flag on the shutdown
 * event or calls the executables. TerminateTask follows the loop.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.WhileBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.events.EventActionType;
import lorlara.tresos.rte2.model.events.TimingEventInstance;

import java.util.LinkedHashSet;
import java.util.Set;

class B2TaskBody extends AbstractTaskBody 
{

  public B2TaskBody(final OsTask osTask)
  {
    super(osTask);
  }

  @Override
  public void generate(final CFunctionBlock function)
  {
    final OsTask task = this.getTask();
    
    // The LinkedHashSet drops duplicates, so when shutdownEvent is already the RTE shutdown event
    // nothing extra is added. It also keeps insertion order for the generated wait argument list.
    final Set<ICPrimitive> osEvents = new LinkedHashSet<ICPrimitive>();
    
    final ICPrimitive shutdownEvent = task.isSchMTask()?IRteEvents.SCHM_SHUTDOWN_EVENT_NAME:IRteEvents.RTE_SHUTDOWN_EVENT_NAME;
    
    osEvents.add(shutdownEvent);
    
    if (task.hasRteShutdownEvent())
    {
      osEvents.add(IRteEvents.RTE_SHUTDOWN_EVENT_NAME);
    }
    
    for (final AbstractEventInstance aei : task.getEventInstances())
    {
      // Only timing events, and non-timing events that trigger an executable and need an OS event,
      // add their OS event to the wait set.
      if ((aei instanceof TimingEventInstance) || ((aei instanceof AbstractNonTimingEventInstance) && 
        (EventActionType.TRIGGER_EXECUTABLE.equals(((AbstractNonTimingEventInstance)aei).getAction())) && ((AbstractNonTimingEventInstance)aei).isNeedsOsEvent()))
      {
        osEvents.add(aei.getOsEvent());
      }
    }
    
    final CPrimitiveVariable currentEvent = (CPrimitiveVariable) function.addLocalVariable(task.getCurrentEventVariable());
    // The flag starts FALSE, so the loop condition !flag is true on entry.
    final CPrimitiveVariable shutdownFlag = (CPrimitiveVariable) function.addLocalVariable(ImplementationDataTypes.getInstance().getBoolean(),"Rte_ShutdownFlag",CDefine.FALSE);
    
    final WhileBlock whileNoShutdown = function.whileBlock(shutdownFlag.logicalNot());
    
    // A background task polls rather than waiting on the collected set: it calls Schedule, then
    // reads and clears the current events.
    if (task.isBackgroundTask())
    {
      whileNoShutdown.appendsn(OsAPI.Schedule());
      whileNoShutdown.appendsn(OsAPI.GetEvent(task,currentEvent));
      whileNoShutdown.appendsn(OsAPI.ClearEvent(currentEvent));
    }
    else
    {
      // Only this branch passes the collected osEvents; the array is sized to the set.
      whileNoShutdown.appendsn(RteAPI.RteWaitGetClearEvent(task.getPartition(), currentEvent, task, osEvents.toArray(new ICPrimitive[osEvents.size()])));   
    }
    
    this.generateRteInternalEventBufferGetClearEvents(function,whileNoShutdown);          
    
    // Shutdown is tested only against the shutdown event chosen for SchM or Rte. Setting the flag
    // ends the loop after this pass, and executables run only in the else branch.
    final IfBlock shutdownBlock = whileNoShutdown.ifBlock(RteAPI.checkEvent(currentEvent,shutdownEvent));
    shutdownBlock.comment("shutdown notification arrived");
    shutdownBlock.appendsn(shutdownFlag.assignValue(CDefine.TRUE));
    
    this.callExecutables(function,shutdownBlock.elseBlock());
    
    function.appendln();
    
    // Reached only after the shutdown flag has been set inside the loop.
    function.appendsn(OsAPI.TerminateTask(task));
  }

}
