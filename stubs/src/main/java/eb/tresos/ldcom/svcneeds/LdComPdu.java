// Stand-in for the host's LdCom module service needs: the LdComPdu request and its entries.
package eb.tresos.ldcom.svcneeds;


import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.event.SvcEntry;
import eb.tresos.svclib.api.event.SvcRequest;

public class LdComPdu extends SvcRequest<LdComPdu.PduEntry>
{
   public static class PduEntry extends SvcEntry
   {
      public PduEntry()
      {
      }

      public PduEntry(String name)
      {
         super(name);
      }

      public void setRxCopyRxData(String value)
      {
         set("RxCopyRxData", new SingleValue(value));
      }

      public void setRxIndication(String value)
      {
         set("RxIndication", new SingleValue(value));
      }

      public void setRxStartOfReception(String value)
      {
         set("RxStartOfReception", new SingleValue(value));
      }

      public void setTpRxIndication(String value)
      {
         set("TpRxIndication", new SingleValue(value));
      }

      public void setTpTxConfirmation(String value)
      {
         set("TpTxConfirmation", new SingleValue(value));
      }

      public void setTxConfirmation(String value)
      {
         set("TxConfirmation", new SingleValue(value));
      }

      public void setTxCopyTxData(String value)
      {
         set("TxCopyTxData", new SingleValue(value));
      }

      public void setTxTriggerTransmit(String value)
      {
         set("TxTriggerTransmit", new SingleValue(value));
      }
   }
}
