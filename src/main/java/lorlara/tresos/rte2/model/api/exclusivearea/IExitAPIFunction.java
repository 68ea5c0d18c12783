/*
 * Makes exit API functions use the DET exit checks, which, unlike the enter variant, also receive
 * the calling context and the DET service id.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;

public interface IExitAPIFunction extends IExclusiveAreaAPIFunction {
  @Override
  default CStatements addExclusiveAreaChecks(final ICallingContext context, final ExclusiveArea ea,
      final Collection<? extends AbstractExecutableInstance> accessingExecutables, final CFunctionBlock function,
      final int serviceId) {
    return DetHelpers.addExitExclusiveAreaChecks(context, ea, accessingExecutables, function, serviceId);
  }
}
