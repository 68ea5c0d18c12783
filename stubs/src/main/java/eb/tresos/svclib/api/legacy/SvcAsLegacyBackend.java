// Stand-in for the host's legacy service-needs backend: runs requesters, then hands their requests to providers.
package eb.tresos.svclib.api.legacy;

import java.util.ArrayList;
import java.util.List;

import eb.tresos.svclib.api.event.ServiceDescriptor;
import eb.tresos.svclib.api.event.SvcRequestsEvent;
import eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

public final class SvcAsLegacyBackend
{
   private SvcAsLegacyBackend()
   {
   }

   public static List<APIOperationStatus> doRun(CodeGeneratorContext context,
         List<AbstractSvcRequestOperation> providers, List<AbstractSvcRequestOperation> requesters)
   {
      final List<ServiceDescriptor> provided = new ArrayList<>();
      for (final AbstractSvcRequestOperation provider : providers) {
         provided.addAll(provider.getProvidedServices());
      }
      final SvcRequestsEvent event = new SvcRequestsEvent(context, SvcRequestsEvent.EventType.request, provided);
      for (final AbstractSvcRequestOperation requester : requesters) {
         if (event.isEnabled()) {
            requester.doInvoke(event);
         }
      }
      if (event.isEnabled()) {
         for (final AbstractSvcRequestOperation provider : providers) {
            provider.provide(event);
         }
      }
      return event.getMessages();
   }
}
