// Stand-in for the host's Os module service needs: the OsAlarm request and its entries.
package eb.tresos.os.svcneeds;

import java.util.Collection;
import java.util.List;

import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.event.SvcEntry;
import eb.tresos.svclib.api.event.SvcRequest;

public class OsAlarm extends SvcRequest<OsAlarm.AlarmEntry>
{
   public static class AlarmEntry extends SvcEntry
   {
      public void setOsCounter(SingleValue value)
      {
         set("OsCounter", value);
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

      public void setAction(SingleValue value)
      {
         set("Action", value);
      }

      public void setActionTask(SingleValue value)
      {
         set("ActionTask", value);
      }

      public void setActionEvent(SingleValue value)
      {
         set("ActionEvent", value);
      }

      public enum OsAlarmAction
      {
         OsAlarmActivateTask, OsAlarmSetEvent
      }
   }
}
