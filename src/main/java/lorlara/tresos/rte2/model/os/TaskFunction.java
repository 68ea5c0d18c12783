/*
 * Generates the C function for an OS task. The prototype carries the task's name and is marked as
 * a task function. The start hook calls Rte_Task_Dispatch with the task as its argument. Before
 * the local variables, it writes a comment stating the task's mapping scenario and priority. The
 * body itself is produced by the given executable-calls body, which writes into this block.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;

public class TaskFunction extends CFunctionBlock
{
  private final OsTask                   osTask;
  private final AbstractExecutableCallsBody taskBody;

  public TaskFunction( OsTask osTask, AbstractExecutableCallsBody taskBody )
  {
    this(osTask, taskBody, CFunctionPrototype.Builder.create(osTask.getName()).setType(CFunctionPrototype.FunctionType.TASK).build());
  }

  /**
   * Lets subclasses supply a prototype other than the default task prototype.
   */
  protected TaskFunction(OsTask osTask, AbstractExecutableCallsBody taskBody, CFunctionPrototype<ICVoid> cFunctionPrototype) {
    super(cFunctionPrototype);
    this.osTask = osTask;
    this.taskBody = taskBody;
  }

  @Override
  protected ICVoid getFunctionHookStart()
  {
    // The hook's single IN argument is typed as the OS TaskType and named after the task.
    CFunctionPrototype<ICVoid> function = CFunctionPrototype.Builder.create("Rte_Task_Dispatch")
                                                                        .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType), osTask.getName(),
                                                                                                  ArgumentDirectionType.IN))
                                                                        .setType(CFunctionPrototype.FunctionType.HOOK).build();
    return function.call(osTask);
  }

  @Override
  protected void preLocalVariablesGeneration( StringBuilder out )
  {
    out.append( "/* scenario " );
    // A1 and B1 share one label with the actual scenario in parentheses, giving for example "A1/B1
    // (B1)"; any other scenario is printed as it is.
    switch (osTask.getMappingScenario()) {
      case A1:
      case B1:
        out.append( "A1/B1 (" );
        out.append( osTask.getMappingScenario().toString() );
        out.append( ")" );
        break;
      default:
        out.append( osTask.getMappingScenario().toString() );
        break;
    }
    
    long priority = osTask.getPriority();
    long runtimePriority = osTask.getRuntimePriority();
    out.append(", Task priority: ").append(priority);
    
    // The runtime priority is printed only when it exceeds the static one, for example ", Task
    // priority: 5 (runtime priority: 7)".
    if (runtimePriority > priority) {
      out.append(" (runtime priority: ").append(runtimePriority).append(")");
    }
    out.append(" */");
    out.append( "\n" );
    super.preLocalVariablesGeneration( out );
  }

  @Override
  protected void generateCFunctionImplementation()
  {
    taskBody.generate(this);
  }
}
