// Stand-in for the host's Os module service needs: the OsSpinlock request and its entries.
package eb.tresos.os.svcneeds;

import java.util.List;

import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.event.SvcEntry;
import eb.tresos.svclib.api.event.SvcRequest;

public class OsSpinlock extends SvcRequest<OsSpinlock.SpinlockEntry>
{
   public static class SpinlockEntry extends SvcEntry
   {
      public List<SingleValue> getAccessingApplications()
      {
         return list("AccessingApplications");
      }

      public void setSpinlockMethod(SingleValue value)
      {
         set("SpinlockMethod", value);
      }

      public enum OsSpinlockMethod
      {
         LOCK_ALL_INTERRUPTS, LOCK_NOTHING
      }
   }
}
