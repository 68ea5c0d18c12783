/*
 * Wraps generated statements in a Det implicit exclusive area and builds Det_ReportError call
 * expressions with the four standard Det error arguments.
 */
package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.DetImplicitExclusiveAreaBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

public class DetAPI {

  /**
   * Callers must continue appending to the returned statements, since they may be the new block
   * rather than the given list.
   */
  public static CStatements implicitExclusiveArea(CStatements statements,
      AbstractExecutableInstance executable, String taskName) {
    // With no task name no block is created, and the given statements are returned unchanged as
    // the insertion point.
    if (taskName != null) {
      DetImplicitExclusiveAreaBlock detExclusiveAreaBlock =
          new DetImplicitExclusiveAreaBlock(statements, executable, taskName);
      // The block is attached to its parent before it is returned, so code later added to it lands
      // inside the exclusive area.
      statements.append(detExclusiveAreaBlock);
      return detExclusiveAreaBlock;
    }
    // Otherwise no exclusive area call needed
    return statements;
  }

  public static ICPrimitive callDetReportError(ICValue ... args) {
    // The prototype is rebuilt on every call. The args must follow ModuleId, InstanceId, ApiId,
    // ErrorId order, and the result is typed as Std_ReturnType.
    return CFunctionPrototype.Builder
        .create("Det_ReportError", ImplementationDataTypes.getInstance().getStdReturnType())
        .addArgument(
            new Argument(ImplementationDataTypes.getInstance().getUint16(), "ModuleId",
                ArgumentDirectionType.IN))
        .addArgument(
            new Argument(ImplementationDataTypes.getInstance().getUint8(), "InstanceId",
                ArgumentDirectionType.IN))
        .addArgument(
            new Argument(ImplementationDataTypes.getInstance().getUint8(), "ApiId",
                ArgumentDirectionType.IN))
        .addArgument(
            new Argument(ImplementationDataTypes.getInstance().getUint8(), "ErrorId",
                ArgumentDirectionType.IN)).build().call(args);
  }
}
