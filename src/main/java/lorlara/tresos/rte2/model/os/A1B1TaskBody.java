/*
 * Emits the C body of an OS task that runs once per activation. It starts a task chain if the task
 * begins one, then fetches and clears the internal events and calls the executables. A background
 * task then emits ChainTask for itself while its partition is starting or active, and
 * TerminateTask otherwise. Any other task hands off to the next task in its chain, or terminates
 * if it has no chain.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

class A1B1TaskBody extends AbstractTaskBody 
{
  
  
  public A1B1TaskBody(final OsTask osTask)
  {
    super(osTask);
  }



  @Override
  public void generate(final CFunctionBlock function)
  {
    final OsTask task = this.getTask();
    
    if (task.isPartOfTaskChain() && task.isTaskChainStart())
    {
      // Only the first task of a chain starts it; later members are reached through
      // generateNextTaskCall.
      function.appendsn(RteAPI.Rte_StartTaskChain(task));
    }
    
    this.generateRteInternalEventBufferGetClearEvents(function,function.get());
                
    this.callExecutables(function,function.block());
    
    if (task.isBackgroundTask())
    {
      final Partition partition = task.getPartition();
      
      // SchM tasks test the SchM state variable against SCHM constants and others use the Rte
      // ones, so all three choices are made on the same flag to stay consistent.
      final ICPrimitive partitionStateVariable = task.isSchMTask()?partition.getSchMStateVariable():partition.getRteStateVariable();
      final ICPrimitive partitionStateStarting = task.isSchMTask()?IRteDefines.SCHM_PARTITION_STARTING:IRteDefines.RTE_PARTITION_STARTING;
      final ICPrimitive partitionStateActive = task.isSchMTask()?IRteDefines.SCHM_PARTITION_ACTIVE:IRteDefines.RTE_PARTITION_ACTIVE;
            
      // Produces (state == STARTING || state == ACTIVE); in any other partition state the
      // background task stops re-chaining.
      final ICBoolean condition = partitionStateVariable.isEqualTo(partitionStateStarting).logicalOr(partitionStateVariable.isEqualTo(partitionStateActive));
      
      final IfBlock partitionStartingOrActiveBlock = function.ifBlock(condition);
      partitionStartingOrActiveBlock.appendsn(OsAPI.ChainTask(task));
      partitionStartingOrActiveBlock.elseBlock().appendsn(OsAPI.TerminateTask(task));
    }
    else
    {
      if (task.isPartOfTaskChain())
      {
        // For a chained task, the chain's next-task call takes the place of TerminateTask.
        function.appendsn(task.getTaskChain().generateNextTaskCall(task));
      }
      else
      {
        function.appendsn(OsAPI.TerminateTask(task));
      }
    }          
  }

}
