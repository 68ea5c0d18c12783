/*
 * Base for the task-body generators: gives typed access to the OsTask and a shared helper that
 * emits the get-and-clear of the internal event buffer.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;

public abstract class AbstractTaskBody extends AbstractExecutableCallsBody 
{
  protected AbstractTaskBody(final OsTask task)
  {
    super(task);
  }
 
  protected OsTask getTask()
  {
    return (OsTask) super.getExecutableContainer();
  }
  
  /**
   * The local variable is always declared on the function, but the call goes into the given
   * statement block, so a caller can place it inside a loop. Nothing is emitted unless the task
   * needs an event buffer.
   */
  protected void generateRteInternalEventBufferGetClearEvents(final CFunctionBlock function,final CStatements statement)
  {
    final OsTask task = this.getTask();
    
    if (task.isEventBufferRequired())
    {
      statement.appendsn
      (
          task.getGetAndClearEvents().call(function.addLocalVariable(task.getCurrentRteEventsVariable()))
      );
    }
  }

}
