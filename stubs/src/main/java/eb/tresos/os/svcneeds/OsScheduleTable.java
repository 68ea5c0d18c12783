// Stand-in for the host's Os module service needs: the OsScheduleTable request and its entries.
package eb.tresos.os.svcneeds;

import java.util.Collection;
import java.util.List;

import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.event.SvcEntry;
import eb.tresos.svclib.api.event.SvcRequest;

public class OsScheduleTable extends SvcRequest<OsScheduleTable.ScheduleTableEntry>
{
   public static class ScheduleTableEntry extends SvcEntry
   {
      public void setOsCounter(SingleValue value)
      {
         set("OsCounter", value);
      }

      public void setRepeating(SingleValue value)
      {
         set("Repeating", value);
      }

      public void setDuration(SingleValue value)
      {
         set("Duration", value);
      }

      public void setApplicationRef(SingleValue value)
      {
         set("ApplicationRef", value);
      }

      public List<SingleValue> getAccessingApplications()
      {
         return list("AccessingApplications");
      }

      public void setAccessingApplications(Collection<SingleValue> values)
      {
         getAccessingApplications().clear();
         getAccessingApplications().addAll(values);
      }

      public List<ExpiryPoint> getExpiryPoints()
      {
         return list("ExpiryPoints");
      }
   }

   public static class ExpiryPoint extends SvcEntry
   {
      public void setOffset(SingleValue value)
      {
         set("Offset", value);
      }

      public void setMaxAdvance(SingleValue value)
      {
         set("MaxAdvance", value);
      }

      public void setMaxRetard(SingleValue value)
      {
         set("MaxRetard", value);
      }

      public List<TaskActivation> getTaskActivations()
      {
         return list("TaskActivations");
      }

      public List<EventSetting> getEventSettings()
      {
         return list("EventSettings");
      }
   }

   public static class TaskActivation extends SvcEntry
   {
      public void setTask(SingleValue value)
      {
         set("Task", value);
      }
   }

   public static class EventSetting extends SvcEntry
   {
      public void setTask(SingleValue value)
      {
         set("Task", value);
      }

      public void setEvent(SingleValue value)
      {
         set("Event", value);
      }
   }
}
