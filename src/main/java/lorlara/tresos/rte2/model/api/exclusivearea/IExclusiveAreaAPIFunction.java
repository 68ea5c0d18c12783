/*
 * Shared contract for exclusive area enter and exit API functions. The default
 * generateCFunctionImplementation adds the optional DET checks and then appends the
 * implementation. Implementors supply the checks and the lock or unlock statements.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;

public interface IExclusiveAreaAPIFunction {

  CStatements addExclusiveAreaChecks(ICallingContext context, ExclusiveArea ea,
      Collection<? extends AbstractExecutableInstance> accessingExecutables, CFunctionBlock function, int detServiceId);

  CStatements getCommonAPIImplementationStatements();

  default boolean isDetChecksValid() {
    // Reads the global RTE DET setting; implementors may narrow it further.
    return IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled();
  }

  default void generateCFunctionImplementation(final ICallingContext context, final ExclusiveArea ea,
      final Collection<? extends AbstractExecutableInstance> accessingExecutables, final CFunctionBlock function,
      final int serviceId) {

    // When checks are on, the implementation goes into the statements returned by the check
    // helper; otherwise it is appended directly to the function block.
    final CStatements statements = isDetChecksValid()
        ? addExclusiveAreaChecks(context, ea, accessingExecutables, function, serviceId)
        : function;

    statements.appendsn(getCommonAPIImplementationStatements());
  }

}
