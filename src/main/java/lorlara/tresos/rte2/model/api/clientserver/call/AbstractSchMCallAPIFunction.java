/*
 * Narrows the scheduler-manager client/server base to the "Call" API. The constructor registers
 * this function on the BSW operation instance, and the API reports the name "Call" with its own
 * DET service id.
 */
package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

/**
 * AUTOSAR scheduler manager "Call" api functions
 */
public abstract class AbstractSchMCallAPIFunction extends AbstractSchMCSAPIFunction  {
   public AbstractSchMCallAPIFunction(final BswSchedulerNamePrefix bsnp, final String name,
         final BswROperationInstance roi,
         final AbstractBswModuleEntity entity) {
      super(bsnp, name, roi, entity);
      // Registration follows super so the base fields are set before the operation instance can
      // reach this function.
      roi.setCallAPIFunction(this);
   }


   @Override
   public String getAPIName() {
      return "Call";
   }

   @Override
   public int getDetServiceId() {
      return 0x0c;
   }
}
