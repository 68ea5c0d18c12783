// Stand-in for the host's Xfrm module service needs: the XfrmMapping request and its entries.
package eb.tresos.xfrm.svcneeds;


import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.event.SvcEntry;
import eb.tresos.svclib.api.event.SvcRequest;

public class XfrmMapping extends SvcRequest<XfrmMapping.XfrmMappingEntry>
{
   public static class XfrmMappingEntry extends SvcEntry
   {
      public XfrmMappingEntry()
      {
      }

      public XfrmMappingEntry(String name)
      {
         super(name);
      }

      public void setBswModuleEntryPath(String value)
      {
         set("BswModuleEntryPath", new SingleValue(value));
      }

      public SingleValue getBswModuleEntryPath()
      {
         final Object value = getValues().get("BswModuleEntryPath");
         return value == null ? new SingleValue(null) : (SingleValue) value;
      }

      public void setBswModuleEntryInvPath(String value)
      {
         set("BswModuleEntryInvPath", new SingleValue(value));
      }

      public SingleValue getBswModuleEntryInvPath()
      {
         final Object value = getValues().get("BswModuleEntryInvPath");
         return value == null ? new SingleValue(null) : (SingleValue) value;
      }

      public void setISignalPath(String value)
      {
         set("ISignalPath", new SingleValue(value));
      }

      public SingleValue getISignalPath()
      {
         final Object value = getValues().get("ISignalPath");
         return value == null ? new SingleValue(null) : (SingleValue) value;
      }

      public void setISignalGroupPath(String value)
      {
         set("ISignalGroupPath", new SingleValue(value));
      }

      public SingleValue getISignalGroupPath()
      {
         final Object value = getValues().get("ISignalGroupPath");
         return value == null ? new SingleValue(null) : (SingleValue) value;
      }

      public void setTransformationTechnologyPath(String value)
      {
         set("TransformationTechnologyPath", new SingleValue(value));
      }

      public SingleValue getTransformationTechnologyPath()
      {
         final Object value = getValues().get("TransformationTechnologyPath");
         return value == null ? new SingleValue(null) : (SingleValue) value;
      }

      public void setOsApplicationRef(String value)
      {
         set("OsApplicationRef", new SingleValue(value));
      }

      public void setPortPrototypePath(String value)
      {
         set("PortPrototypePath", new SingleValue(value));
      }

      public void setSwComponentPrototypePath(String value)
      {
         set("SwComponentPrototypePath", new SingleValue(value));
      }

      public void setVariableDataPrototypePath(String value)
      {
         set("VariableDataPrototypePath", new SingleValue(value));
      }
   }
}
