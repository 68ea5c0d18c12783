// Stand-in for the host's transformer modules' service needs: the transformer push operation's services.
package eb.tresos.xfrm.svcneeds;

import eb.tresos.svclib.api.event.ServiceDescriptor;
import eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation;

public class XfrmPushOperation extends AbstractSvcRequestOperation
{
   /** The transformer mapping service of one transformer module type. */
   public static ServiceDescriptor getServiceDescriptorForModuleType(String moduleType)
   {
      return new ServiceDescriptor(moduleType, "XfrmMapping_1");
   }
}
