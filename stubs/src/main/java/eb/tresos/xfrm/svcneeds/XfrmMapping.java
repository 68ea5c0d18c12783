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

      public String getBswModuleEntryPath()
      {
         final Object value = getValues().get("BswModuleEntryPath");
         return value == null ? null : value.toString();
      }

      public void setBswModuleEntryInvPath(String value)
      {
         set("BswModuleEntryInvPath", new SingleValue(value));
      }

      public String getBswModuleEntryInvPath()
      {
         final Object value = getValues().get("BswModuleEntryInvPath");
         return value == null ? null : value.toString();
      }

      public void setISignalPath(String value)
      {
         set("ISignalPath", new SingleValue(value));
      }

      public String getISignalPath()
      {
         final Object value = getValues().get("ISignalPath");
         return value == null ? null : value.toString();
      }

      public void setISignalGroupPath(String value)
      {
         set("ISignalGroupPath", new SingleValue(value));
      }

      public String getISignalGroupPath()
      {
         final Object value = getValues().get("ISignalGroupPath");
         return value == null ? null : value.toString();
      }

      public void setTransformationTechnologyPath(String value)
      {
         set("TransformationTechnologyPath", new SingleValue(value));
      }

      public String getTransformationTechnologyPath()
      {
         final Object value = getValues().get("TransformationTechnologyPath");
         return value == null ? null : value.toString();
      }
   }
}
