// Stand-in for the host's Os module service needs: the OsIocChannel request and its entries.
package eb.tresos.os.svcneeds;

import java.util.List;

import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.event.SvcEntry;
import eb.tresos.svclib.api.event.SvcRequest;

public class OsIocChannel extends SvcRequest<OsIocChannel.IocChannelEntry>
{
   public static class IocChannelEntry extends SvcEntry
   {
      public void setIncludeHeaderName(SingleValue value)
      {
         set("IncludeHeaderName", value);
      }

      public void setCommunicationSemantics(SingleValue value)
      {
         set("CommunicationSemantics", value);
      }

      public void setBufferLength(SingleValue value)
      {
         set("BufferLength", value);
      }

      public void setInitValueSymbol(SingleValue value)
      {
         set("InitValueSymbol", value);
      }

      public List<IocDataType> getDataTypes()
      {
         return list("DataTypes");
      }

      public List<IocSenderProperties> getSenderProperties()
      {
         return list("SenderProperties");
      }

      public List<IocReceiverProperties> getReceiverProperties()
      {
         return list("ReceiverProperties");
      }

      public enum COMMUNICATION_SEMANTICS
      {
         OsIocQueuedCommunication, OsIocLastIsBestCommunication
      }
   }

   public static class IocDataType extends SvcEntry
   {
      public void setIsComplexType(SingleValue value)
      {
         set("IsComplexType", value);
      }

      public void setIsArrayOrStringType(SingleValue value)
      {
         set("IsArrayOrStringType", value);
      }

      public void setVariableLength(SingleValue value)
      {
         set("VariableLength", value);
      }
   }

   public static class IocReceiverProperties extends SvcEntry
   {
      public void setId(SingleValue value)
      {
         set("Id", value);
      }

      public void setApplicationRef(SingleValue value)
      {
         set("ApplicationRef", value);
      }
   }

   public static class IocSenderProperties extends SvcEntry
   {
      public void setId(SingleValue value)
      {
         set("Id", value);
      }

      public void setApplicationRef(SingleValue value)
      {
         set("ApplicationRef", value);
      }
   }
}
