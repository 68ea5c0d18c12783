// Stand-in for the host's Os module service needs: the OsResource request and its entries.
package eb.tresos.os.svcneeds;

import java.util.List;

import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.event.SvcEntry;
import eb.tresos.svclib.api.event.SvcRequest;

public class OsResource extends SvcRequest<OsResource.ResourceEntry>
{
   public static class ResourceEntry extends SvcEntry
   {
      public void setProperty(SingleValue value)
      {
         set("Property", value);
      }

      public void setApplicationRef(SingleValue value)
      {
         set("ApplicationRef", value);
      }

      public List<SingleValue> getTaskNames()
      {
         return list("TaskNames");
      }

      public List<SingleValue> getIsrNames()
      {
         return list("IsrNames");
      }

      public List<SingleValue> getAccessingApplications()
      {
         return list("AccessingApplications");
      }

      public enum ResourceProperty
      {
         STANDARD, INTERNAL
      }
   }
}
