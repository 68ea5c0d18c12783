/*
 * Base for scheduler-manager client/server API functions of BSW module entities. It holds the
 * referenced BSW required operation instance and an internal argument list that subclasses fill.
 * It also holds an optional return-value argument. allocateRetValArg appends that OUT argument
 * only when the operation defines one. The C return type is always the standard return type.
 */
package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * AUTOSAR scheduler manager client+server api functions.
 */
public abstract class AbstractSchMCSAPIFunction extends AbstractSchMAPIFunction {
   /**
    * Serialized to XML as an ID reference under "operationInstanceRef", not as a nested element.
    */
   @XmlElement (name="operationInstanceRef")
   @XmlIDREF
   protected final BswROperationInstance roi;
   /**
    * getInternalArguments hands out this same instance, so arguments added later are visible to
    * anyone holding it.
    */
   protected final Arguments intArgs = new Arguments();
   protected Argument retValArg;

   public AbstractSchMCSAPIFunction(final BswSchedulerNamePrefix bsnp, final String name,
         final BswROperationInstance roi,
         final AbstractBswModuleEntity entity) {
      super(bsnp, name, entity);
      this.roi = roi;
   }


   /**
    * Leaves retValArg null when the operation has no return-value argument. The argument lands
    * after whatever intArgs already holds.
    */
   protected void allocateRetValArg() {
      if (roi.getBswRetValArg() != null) {
         retValArg = new Argument(roi.getBswRetValArg().getImplementationDataType(),
               roi.getBswRetValArg().getName(),
               ArgumentDirectionType.OUT);
         intArgs.add(retValArg);
      }
   }

   @Override
   protected PrimitiveImplementationDataType getReturnType() {
      // Every SchM client/server API returns the standard return type, whatever the operation
      // returns.
      return ImplementationDataTypes.getInstance().getStdReturnType();
   }

   @Override
   public Arguments getInternalArguments() {
      return intArgs;
   }
}
