// Stand-in for the host's Os module service needs: the OsEvent request and its entries.
package eb.tresos.os.svcneeds;

import java.util.List;

import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.event.SvcEntry;
import eb.tresos.svclib.api.event.SvcRequest;

public class OsEvent extends SvcRequest<OsEvent.EventEntry>
{
   public static class EventEntry extends SvcEntry
   {
      public List<SingleValue> getTaskNames()
      {
         return list("TaskNames");
      }
   }
}
