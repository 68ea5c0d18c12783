// Stand-in for the host's Com module service needs: the ComSignalGroup request and its entries.
package eb.tresos.com.svcneeds;

import java.util.List;

import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.event.SvcEntry;
import eb.tresos.svclib.api.event.SvcRequest;

public class ComSignalGroup extends SvcRequest<ComSignalGroup.SignalGroupEntry>
{
   public static class SignalGroupEntry extends SvcEntry
   {
      public void setDataInvalidAction(SingleValue value)
      {
         set("DataInvalidAction", value);
      }

      public void setErrorNotification(SingleValue value)
      {
         set("ErrorNotification", value);
      }

      public void setInvalidNotification(SingleValue value)
      {
         set("InvalidNotification", value);
      }

      public void setNotification(SingleValue value)
      {
         set("Notification", value);
      }

      public void setRxDataTimeoutAction(SingleValue value)
      {
         set("RxDataTimeoutAction", value);
      }

      public void setTimeout(SingleValue value)
      {
         set("Timeout", value);
      }

      public void setTimeoutNotification(SingleValue value)
      {
         set("TimeoutNotification", value);
      }

      public void setComGroupSignals(List<ComGroupSignalEntry> entries)
      {
         list("ComGroupSignals").clear();
         list("ComGroupSignals").addAll(entries);
      }

      public enum DATA_INVALID_ACTION
      {
         NOTIFY, REPLACE
      }

      public enum RX_DATA_TIMEOUT_ACTION
      {
         NONE, REPLACE
      }
   }

   public static class ComGroupSignalEntry extends SvcEntry
   {
      public void setDataInvalidValue(SingleValue value)
      {
         set("DataInvalidValue", value);
      }

      public void setInitValue(SingleValue value)
      {
         set("InitValue", value);
      }
   }
}
