// Stand-in for the host's Os module service needs: the OsTask request and its entries.
package eb.tresos.os.svcneeds;

import java.util.List;

import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.event.SvcEntry;
import eb.tresos.svclib.api.event.SvcRequest;

public class OsTask extends SvcRequest<OsTask.TaskEntry>
{
   public static class TaskEntry extends SvcEntry
   {
      public void setStackSize(SingleValue value)
      {
         set("StackSize", value);
      }

      public List<SingleValue> getAccessingApplications()
      {
         return list("AccessingApplications");
      }
   }
}
