// Stand-in for the host's Os module service needs: provides the Os services and writes the requested objects into the Os configuration.
package eb.tresos.os.svcneeds;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import eb.tresos.svclib.api.event.ServiceDescriptor;
import eb.tresos.svclib.api.event.SvcEntry;
import eb.tresos.svclib.api.event.SvcRequest;
import eb.tresos.svclib.api.event.SvcRequestsEvent;
import eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import org.eclipse.core.runtime.IStatus;

public class OsPushOperation extends AbstractSvcRequestOperation
{
   public static final ServiceDescriptor SERVICE_OS_TASK_1 = new ServiceDescriptor("Os", "OsTask");
   public static final ServiceDescriptor SERVICE_OS_EVENT_1 = new ServiceDescriptor("Os", "OsEvent");
   public static final ServiceDescriptor SERVICE_OS_ALARM_1 = new ServiceDescriptor("Os", "OsAlarm");
   public static final ServiceDescriptor SERVICE_OS_RESOURCE_1 = new ServiceDescriptor("Os", "OsResource");
   public static final ServiceDescriptor SERVICE_OS_SCHEDULETABLE_1 = new ServiceDescriptor("Os", "OsScheduleTable");
   public static final ServiceDescriptor SERVICE_OS_IOCCHANNEL_1 = new ServiceDescriptor("Os", "OsIocCommunication");
   public static final ServiceDescriptor SERVICE_OS_SPINLOCK_1 = new ServiceDescriptor("Os", "OsSpinlock");

   /** Code of the message that tells which Os object was written. */
   public static final String CODE_OS_OBJECT_CONFIGURED = "OS_OBJECT_CONFIGURED";

   @Override
   public Collection<ServiceDescriptor> getProvidedServices()
   {
      return Arrays.asList(SERVICE_OS_TASK_1, SERVICE_OS_EVENT_1, SERVICE_OS_ALARM_1, SERVICE_OS_RESOURCE_1,
            SERVICE_OS_SCHEDULETABLE_1, SERVICE_OS_IOCCHANNEL_1, SERVICE_OS_SPINLOCK_1);
   }

   /** Each requested entry becomes an entry of the Os list named by the service (e.g. OsTask/Rte_Task). */
   @Override
   public void provide(SvcRequestsEvent event)
   {
      final DCtxt os = getModuleConfiguration(event, "Os");
      if (os == null) {
         return;
      }
      for (final ServiceDescriptor service : getProvidedServices()) {
         for (final Object request : event.getRequests(service)) {
            for (final SvcEntry entry : ((SvcRequest<?>) request).getEntries()) {
               write(os.addEntry(service.getService(), entry.getName()), entry);
               event.addMessage(new OsObjectStatus(service.getService(), entry.getName()));
            }
         }
      }
   }

   private static void write(DCtxt container, SvcEntry entry)
   {
      for (final Map.Entry<String, Object> value : entry.getValues().entrySet()) {
         if (value.getValue() instanceof List) {
            for (final Object item : (List<?>) value.getValue()) {
               if (item instanceof SvcEntry) {
                  write(container.addEntry(value.getKey(), ((SvcEntry) item).getName()), (SvcEntry) item);
               } else {
                  container.addValue(value.getKey(), String.valueOf(item));
               }
            }
         } else {
            container.setValue(value.getKey(), String.valueOf(value.getValue()));
         }
      }
   }

   /** An information message: the Os object (list, name) written into the configuration. */
   private static class OsObjectStatus extends APIOperationStatus
   {
      OsObjectStatus(String list, String name)
      {
         super(CODE_OS_OBJECT_CONFIGURED, IStatus.INFO, new Object[] { list, name }, false);
      }
   }
}
