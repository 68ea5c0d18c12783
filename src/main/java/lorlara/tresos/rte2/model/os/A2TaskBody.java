/*
 * Emits a run-once task body that also counts executions. It emits the chain start if the task
 * begins a chain, the event fetch, and the executable calls. It then adds a counter increment
 * modulo the task's cycle, and ends with the chain's next-task call or TerminateTask.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;

class A2TaskBody extends AbstractTaskBody 
{

  public A2TaskBody(final OsTask osTask)
  {
    super(osTask);
  }

  @Override
  public void generate(final CFunctionBlock function)
  {
    final OsTask task = this.getTask();
    
    function.appendln();
    
    final CPrimitiveVariable executionCounter = task.getExecutionCounterVariable();
    
    if (task.isPartOfTaskChain())
    {
      if (task.isTaskChainStart())
      {
        function.appendsn(RteAPI.Rte_StartTaskChain(task));
      }
    }
    
    this.generateRteInternalEventBufferGetClearEvents(function,function.get());
            
    // Executables are appended straight to the function body, so the counter statement after them
    // runs on every pass.
    this.callExecutables(function,function);
    
    // The counter wraps like the interrupt one: with a cycle of 3 it goes 0, 1, 2, 0.
    function.appendsn(executionCounter.assignValue(executionCounter.add(CPrimitiveValue.unsignedValue(1L)).modulo(CPrimitiveValue.unsignedValue(task.getExecutionCounterCycle()))));
    
    if (task.isPartOfTaskChain())
    {
      function.appendsn(task.getTaskChain().generateNextTaskCall(task));
    }
    else
    {
      function.appendsn(OsAPI.TerminateTask(task));
    }
  }

}
