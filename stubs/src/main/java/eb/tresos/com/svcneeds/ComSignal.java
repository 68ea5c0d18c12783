// Stand-in for the host's Com module service needs: the ComSignal request and its entries.
package eb.tresos.com.svcneeds;


import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.event.SvcEntry;
import eb.tresos.svclib.api.event.SvcRequest;

public class ComSignal extends SvcRequest<ComSignal.SignalEntry>
{
   public static class SignalEntry extends SvcEntry
   {
      public void setDataInvalidAction(SingleValue value)
      {
         set("DataInvalidAction", value);
      }

      public void setDataInvalidValue(SingleValue value)
      {
         set("DataInvalidValue", value);
      }

      public void setInitValue(SingleValue value)
      {
         set("InitValue", value);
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

      public enum DATA_INVALID_ACTION
      {
         NOTIFY, REPLACE
      }

      public enum RX_DATA_TIMEOUT_ACTION
      {
         NONE, REPLACE
      }
   }
}
