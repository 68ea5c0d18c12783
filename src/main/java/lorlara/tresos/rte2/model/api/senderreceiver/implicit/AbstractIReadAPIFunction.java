/*
 * Base for implicit read API functions on the receiving side. It hands an R-side variable data
 * instance to the shared implicit sender-receiver base, narrows the data and port getters to
 * R-side types, and allocates no OS objects.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

public abstract class AbstractIReadAPIFunction extends AbstractImplicitSRAPIFunction
{

   public AbstractIReadAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance rvdi)
   {
      super(swci, name, rvdi);
   }

   @Override
   public RVariableDataInstance getVariableDataInstance()
   {
      // The cast holds because the only constructor accepts nothing but an RVariableDataInstance.
      return (RVariableDataInstance) super.getVariableDataInstance();
   }

   @Override
   public void allocateOsObjects()
   {
      // nothing is required for IRead
   }

   @Override
   public SwcRPortInstance getPortInstance()
   {
      return (SwcRPortInstance) super.getPortInstance();
   }
}
