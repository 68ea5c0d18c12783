// Stand-in for the host's service-needs framework: a push operation that requests or provides services.
package eb.tresos.svclib.api.pushservice;

import java.util.Collection;
import java.util.Collections;

import eb.tresos.svclib.api.event.ServiceDescriptor;
import eb.tresos.svclib.api.event.SvcRequestsEvent;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.guidedconfig.api.pushservice.AbstractPushEvent;

public abstract class AbstractSvcRequestOperation
{
   /** A requester adds its requests to the event here. */
   public void doInvoke(AbstractPushEvent event)
   {
   }

   /** The services this operation provides. */
   public Collection<ServiceDescriptor> getProvidedServices()
   {
      return Collections.emptyList();
   }

   /** A provider writes what the event requests of its services. */
   public void provide(SvcRequestsEvent event)
   {
   }

   protected DCtxt getModuleConfiguration(SvcRequestsEvent event, String moduleType)
   {
      return event.getModuleConfiguration(moduleType);
   }
}
