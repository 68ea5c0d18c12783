// Stand-in for the host's service-needs framework: the event that collects the requests of one run.
package eb.tresos.svclib.api.event;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.guidedconfig.api.pushservice.AbstractPushEvent;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

public class SvcRequestsEvent extends AbstractPushEvent
{
   public enum EventType
   {
      request
   }

   private final CodeGeneratorContext m_context;
   private final EventType m_eventType;
   private final Set<ServiceDescriptor> m_providedServices;
   private final Map<ServiceDescriptor, List<Object>> m_requests = new LinkedHashMap<>();
   private final List<APIOperationStatus> m_messages = new ArrayList<>();

   public SvcRequestsEvent(CodeGeneratorContext context, EventType eventType,
         Collection<ServiceDescriptor> providedServices)
   {
      m_context = context;
      m_eventType = eventType;
      m_providedServices = new LinkedHashSet<>(providedServices);
   }

   public EventType getEventType()
   {
      return m_eventType;
   }

   public boolean isServiceProvided(ServiceDescriptor service)
   {
      return m_providedServices.contains(service);
   }

   /** The module types that have a configuration in this run. */
   public Set<String> getModuleTypes()
   {
      final Set<String> result = new LinkedHashSet<>();
      for (final String moduleId : m_context.getModuleIds()) {
         result.add(moduleId);
      }
      return result;
   }

   /** The first configuration of the module type, or null. */
   public DCtxt getModuleConfiguration(String moduleType)
   {
      for (final String moduleId : m_context.getModuleIds(moduleType)) {
         for (final String config : m_context.getModuleConfigurations(moduleId)) {
            return m_context.getModuleConfigurationDCtxtVariable(config);
         }
      }
      return null;
   }

   public String getEcuId()
   {
      return m_context.getStringVariable("ecuid", null);
   }

   public String getTarget()
   {
      return m_context.getStringVariable("target", null);
   }

   public String getDerivate()
   {
      return m_context.getStringVariable("derivate", null);
   }

   public void addMessage(APIOperationStatus status)
   {
      m_messages.add(status);
   }

   public List<APIOperationStatus> getMessages()
   {
      return m_messages;
   }

   public void addRequestFromObject(ServiceDescriptor service, Object request) throws IOException
   {
      if (!isServiceProvided(service)) {
         throw new IOException("Service not provided: " + service);
      }
      m_requests.computeIfAbsent(service, s -> new ArrayList<>()).add(request);
   }

   public List<Object> getRequests(ServiceDescriptor service)
   {
      return m_requests.getOrDefault(service, new ArrayList<>());
   }
}
