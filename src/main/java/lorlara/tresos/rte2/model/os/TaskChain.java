/*
 * Models an OS task chain and generates the C code that moves control from one chained task to the
 * next. Tasks are registered with addChainedTask, and the first one registered is the head.
 * createTaskSequences then builds a table of which tasks are due at each step of the head's period
 * across the hyperperiod. generateNextTaskCall emits the code each task runs at its end. For the
 * head, that code first advances a global slot counter. It then calls a per-partition function
 * from getChainNextTaskFunction, which switches on that counter and chains to the next task or
 * ends the chain.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.SwitchDefault;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.util.OperationStatusException;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskChain
{
  private String                      m_name                         = null;
  private List<ChainedTask>           m_taskChain                    = null;
  /**
   * The map keeps insertion order, so the first task added is the head used by
   * createTaskSequences, isContainsCycle and isHomePartition.
   */
  private Map<OsTask, ChainedTask>    m_chainedTasks                 =
      new LinkedHashMap<OsTask, ChainedTask>();
  /**
   * Holds one entry per head-period step within the hyperperiod, each listing the tasks due at
   * that step in chain order; it stays null until createTaskSequences runs.
   */
  private List<List<OsTask>>          m_taskSequenceTable            =
      null;
  /**
   * Used only when the chain spans several partitions, to carry the counter value between them.
   */
  private AbstractSingleIpChannel     m_taskChainCounterIpChannel;
  private CPrimitiveVariable          m_taskChainCounter             = null;
  /**
   * The same name is used to declare the prototype argument and to look it up again in the
   * function block.
   */
  private final String                ARGUMENT_CURRENT_TASK          =
      "currentTask";

  public TaskChain( String name )
  {
    m_name = name;
  }

  /**
   * Needs at least one chained task. With head period 10 and another task of period 20, both at
   * offset 0, the hyperperiod is lcm(10,20)=20, giving steps 0 and 10: step 0 holds [head, other]
   * and step 10 holds [head].
   */
  public void createTaskSequences()
  {
    ChainedTask headTask = getChainedTasks().get( 0 );
    long shortestPeriod = headTask.getPeriod();
    long hyperPeriod = headTask.getPeriod();
    for (ChainedTask chainTask : getChainedTasks()) {
      hyperPeriod = GeneralHelpers.lcm( hyperPeriod, chainTask.getPeriod() );
    }

    m_taskSequenceTable = new ArrayList<List<OsTask>>();
    for (long taskIdx = 0; taskIdx < hyperPeriod; taskIdx += shortestPeriod) {
      List<OsTask> activeTasks = new ArrayList<OsTask>();
      for (ChainedTask chainedTask : getChainedTasks()) {
        // A task is due at a step when that step plus its offset is a whole multiple of its
        // period.
        if (((taskIdx + chainedTask.getOffset()) % chainedTask.getPeriod()) == 0) {
          activeTasks.add( chainedTask.getTask() );
        }
      }
      m_taskSequenceTable.add( activeTasks );
    }
  }

  /**
   * The list is built once from the map and then cached, so tasks added after the first call are
   * not included.
   */
  public List<ChainedTask> getChainedTasks()
  {
    if (m_taskChain == null) {
      m_taskChain = new ArrayList<ChainedTask>( m_chainedTasks.values() );
    }
    return (m_taskChain);
  }

  public String getName()
  {
    return (m_name);
  }

  /**
   * Valid only after createTaskSequences; it is also the modulus the counter wraps at.
   */
  public long getNumChainIterations()
  {
    return (m_taskSequenceTable.size());
  }

  /**
   * Created on first use as a static global uint8 named after the chain and starting at 0, so
   * every caller shares one counter.
   */
  public CPrimitiveVariable getTaskChainCounterVariable()
  {
    if (m_taskChainCounter == null) {
      m_taskChainCounter =
          ImplementationDataTypes.getInstance().getUint8().createCVariable( String.format( "Rte_TaskChainCounter_%s",
                                                                                           getName() ),
                                                                            EnumSet.of( CVariable.Options.STATIC ),
                                                                            CScope.GLOBAL );
      m_taskChainCounter.setInitValue( CPrimitiveValue.unsignedValue( 0 ) );
    }
    return (m_taskChainCounter);
  }

  public AbstractSingleIpChannel getTaskChainCounterIpChannel()
  {
    return (m_taskChainCounterIpChannel);
  }

  public void setTaskChainCounterIpChannel( AbstractSingleIpChannel taskChainCounterIpChannel )
  {
    m_taskChainCounterIpChannel = taskChainCounterIpChannel;
  }

  /**
   * Builds one dispatch function per partition, covering only the sequences that contain a task of
   * that partition; every other counter value falls to the default, which ends the chain.
   */
  public CFunctionBlock getChainNextTaskFunction( ICallingContext context, Partition partition )
  {
    CFunctionBlock result = new CFunctionBlock( getChainNextTaskFunctionPrototype( partition ) );
    CPrimitiveVariable currentTaskVariable =
        (CPrimitiveVariable) result.getArguments().get( ARGUMENT_CURRENT_TASK ).getCVariable();

    CPrimitiveVariable taskChainCounterVariable = null;

    // Across partitions the global counter is not read directly; a local copy is filled from the
    // IP channel before the switch uses it.
    if (isInterPartition()) {
      taskChainCounterVariable =
          (CPrimitiveVariable) result.addLocalVariable( ImplementationDataTypes.getInstance().getUint8(),
                                                        "Rte_TaskChainCounter",
                                                        null );
      getTaskChainCounterIpChannel().generateIPReceiveRead( context,
                                                            result,
                                                            null,
                                                            new CVariable[] { taskChainCounterVariable } );
    } else {
      taskChainCounterVariable = getTaskChainCounterVariable();
    }

    SwitchCaseBlock taskChainCounterSwitchBlock = result.switchCaseBlock( taskChainCounterVariable );

    // generate explicit switch code for all possible task chain iterations
    for (List<OsTask> taskSequence : new LinkedHashSet<List<OsTask>>( m_taskSequenceTable )) {
      if (taskSequence.size() == 1) {
        // no chained tasks if task sequence size is 1
        continue;
      }

      // check if task sequence contains task of the given partition
      if (isPartitionInTaskSequence( taskSequence, partition )) {
        CaseStatement caseBlock = null;
        // Every step index with this sequence gets its own case label. Each earlier label falls
        // through to the next, so all of them share the body appended to the last one: a sequence
        // found at steps 0 and 2 yields case 0 falling into case 2.
        for (Integer taskIdx : getTaskSequenceIterations( taskSequence )) {
          if (caseBlock != null) {
            caseBlock.fallThrough();
          }
          caseBlock = taskChainCounterSwitchBlock.addCase( CPrimitiveValue.unsignedValue( taskIdx ) );
        }

        CStatements lastBlock = null;

        boolean hasTask = false;
        // Checks whether any task of this partition has a successor in the sequence; the last task
        // never does.
        for (int taskIdx = 1; taskIdx < taskSequence.size(); ++taskIdx) {
          OsTask previousTask = taskSequence.get( taskIdx - 1 );
          if (previousTask.getPartition().equals( partition )) {
            hasTask = true;
            break;
          }
        }

        if (hasTask) {
          // generate for chained tasks of given partition
          IfBlock ifBlock = null;
          // Each task of this partition that has a successor gets a branch testing currentTask
          // against it and chaining to the task after it; the trailing else ends the chain.
          for (int taskIdx = 1; taskIdx < taskSequence.size(); ++taskIdx) {
            OsTask nextTask = taskSequence.get( taskIdx );
            OsTask previousTask = taskSequence.get( taskIdx - 1 );
            if (previousTask.getPartition().equals( partition )) {
              if (ifBlock == null) {
                ifBlock = caseBlock.ifBlock( currentTaskVariable.isEqualTo( previousTask ) );
              } else {
                ifBlock = ifBlock.elseIfBlock( currentTaskVariable.isEqualTo( previousTask ) );
              }
              ifBlock.appendsn( OsAPI.ChainTask( currentTaskVariable, nextTask ) );
            }
          }
          lastBlock = ifBlock.elseBlock();
        } else {
          lastBlock = caseBlock;
        }

        // Reached when the current task has no successor in this sequence: the chain is ended and
        // the task terminates.
        lastBlock.appendsn( RteAPI.Rte_EndTaskChain( this, currentTaskVariable ) );
        lastBlock.appendsn( OsAPI.TerminateTask( currentTaskVariable ) );
      }
    }

    // handle default - fail case
    SwitchDefault defaultBlock = taskChainCounterSwitchBlock.addDefault();
    defaultBlock.appendsn( RteAPI.Rte_EndTaskChain( this, currentTaskVariable ) );
    defaultBlock.appendsn( OsAPI.TerminateTask( currentTaskVariable ) );

    return (result);
  }

  /**
   * True if at least one task of the sequence is mapped to the given partition.
   */
  private boolean isPartitionInTaskSequence( List<OsTask> taskSequence, Partition partition )
  {
    for (OsTask task : taskSequence) {
      if (task.getPartition().equals( partition )) {
        return (true);
      }
    }
    return (false);
  }

  /**
   * The partition suffix is part of the name, so each partition gets its own static void function
   * taking the current task as its single IN argument.
   */
  public CFunctionPrototype<ICVoid> getChainNextTaskFunctionPrototype( Partition partition )
  {
    PrimitiveImplementationDataType osTaskType =
        ImplementationDataTypes.getInstance().getStdOsType( ImplementationDataTypes.StdOsType.TaskType );

    Arguments arguments = new Arguments( new Argument( osTaskType, ARGUMENT_CURRENT_TASK, ArgumentDirectionType.IN ) );
    String partitionId = partition.getPartitionSuffix();
    CFunctionPrototype<ICVoid> result =
        CFunctionPrototype.Builder.create( String.format( "Rte_ChainNextTask_%s%s", getName(), partitionId ) )
                                  .setArguments( arguments )
                                  .setStatic( true )
                                  .build();
    return (result);
  }

  /**
   * Only the head advances the counter: with 2 steps and counter 1, (1+1)%2 gives 0. The dispatch
   * call comes afterwards, so the switch sees the updated value. When the chain spans partitions,
   * the new value is sent through the IP channel right after the assignment.
   */
  public CStatements generateNextTaskCall( OsTask currentTask )
  {
    CStatements result = new CStatements();
    ChainedTask chainedTask = getChainedTask( currentTask );
    if (chainedTask.isHead()) {
      CPrimitiveVariable taskChainCounter = getTaskChainCounterVariable();
      // TaskChainCounter = (TaskChainCounter + 1) % number of chain iterations
      result.appendsn( taskChainCounter.assignValue(
                                                     taskChainCounter.add( CPrimitiveValue.unsignedValue( 1 ) )
                                                                     .modulo( CPrimitiveValue.unsignedValue( m_taskSequenceTable.size() ) ) ) );
      if (isInterPartition()) {
        getTaskChainCounterIpChannel().generateIPSendWrite( currentTask,
                                                            result,
                                                            null,
                                                            new ICValue[] { taskChainCounter } );
      }
    }
    CFunctionBlock cFunctionBlock = getChainNextTaskFunction( currentTask, currentTask.getPartition() );
    // Passes the chained task's name as the currentTask argument.
    result.appendsn( cFunctionBlock.getFunctionPrototype().call( new CExternalDefine( chainedTask.getName() ) ) );
    return (result);
  }

  /**
   * Returns every step index whose task list equals the given sequence element by element, in step
   * order.
   */
  private List<Integer> getTaskSequenceIterations( List<OsTask> taskSequence )
  {
    List<Integer> result = new ArrayList<Integer>();
    int idx = 0;
    for (List<OsTask> taskSequenceTable : m_taskSequenceTable) {
      if (taskSequenceTable.equals( taskSequence )) {
        result.add( idx );
      }
      ++idx;
    }
    return (result);
  }

  public ChainedTask getChainedTask( OsTask task )
  {
    return (m_chainedTasks.get( task ));
  }

  /**
   * A1 and A2 tasks are accepted as they are, BSW tasks must have a nonzero period, and any other
   * scenario is rejected. Adding a task twice returns the wrapper that already exists, though the
   * back-reference is set again.
   */
  public ChainedTask addChainedTask( OsTask task ) throws OperationStatusException
  {
    if (TaskMappingScenarioType.A1.equals( task.getMappingScenario() )
        || TaskMappingScenarioType.A2.equals( task.getMappingScenario() )) {

    } else if (TaskMappingScenarioType.BSW.equals( task.getMappingScenario() )) {
      // check for BSW tasks if they have a period
      if (task.getPeriod() == 0) {
        // BSW task has no period
        throw new OperationStatusException( RteOperationStatus.BSW_TASK_OF_TASK_CHAIN_HAS_NO_PERIOD( task.getName() ) );
      }
    } else {
      // task of task chain is not A1,A2 or BSW
      throw new OperationStatusException( RteOperationStatus.TASK_OF_TASK_CHAIN_IS_NOT_A1_OR_A2( task.getName() ) );
    }

    task.setTaskChain( this );
    ChainedTask result = m_chainedTasks.get( task );
    if (result == null) {
      result = new ChainedTask( task );
      m_chainedTasks.put( task, result );
    }
    return (result);
  }

  /**
   * Starts at the first task added and follows the next-task links. It reports a cycle as soon as
   * a task is seen a second time, and ends when a link is null. At least one task must be
   * registered.
   */
  public boolean isContainsCycle()
  {
    boolean result = false;
    Set<ChainedTask> tasksInChain = new LinkedHashSet<ChainedTask>();
    ChainedTask currentTask = m_chainedTasks.values().iterator().next();
    while (currentTask != null) {
      if (tasksInChain.contains( currentTask )) {
        result = true;
        break;
      }
      tasksInChain.add( currentTask );
      currentTask = currentTask.getNextTask();
    }
    return (result);
  }

  public boolean isHomePartition( Partition partition )
  {
    return (getChainedTasks().get( 0 ).getPartition().equals( partition ));
  }

  /**
   * True when the chained tasks are spread over more than one distinct partition.
   */
  public boolean isInterPartition()
  {
    Set<Partition> partitions = new LinkedHashSet<Partition>();
    for (ChainedTask task : getChainedTasks()) {
      partitions.add( task.getPartition() );
    }
    return (partitions.size() > 1);
  }
}
