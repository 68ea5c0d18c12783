// Stand-in for the host's Nvm module service needs: the NvMBlock request and its entries.
package eb.tresos.nvm.svcneeds;


import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.event.SvcEntry;
import eb.tresos.svclib.api.event.SvcRequest;

public class NvMBlock extends SvcRequest<NvMBlock.BlockEntry>
{
   public static class BlockEntry extends SvcEntry
   {
      public void setBlockUseSyncMechanism(SingleValue value)
      {
         set("BlockUseSyncMechanism", value);
      }

      public void setCalcRamBlockCrc(SingleValue value)
      {
         set("CalcRamBlockCrc", value);
      }

      public void setInitBlockCallback(SingleValue value)
      {
         set("InitBlockCallback", value);
      }

      public void setReadRamBlockFromNvCallback(SingleValue value)
      {
         set("ReadRamBlockFromNvCallback", value);
      }

      public void setReadonly(SingleValue value)
      {
         set("Readonly", value);
      }

      public void setResistantToChangedSw(SingleValue value)
      {
         set("ResistantToChangedSw", value);
      }

      public void setRestoreAtStart(SingleValue value)
      {
         set("RestoreAtStart", value);
      }

      public void setSingleBlockCallback(SingleValue value)
      {
         set("SingleBlockCallback", value);
      }

      public void setStoreAtShutdown(SingleValue value)
      {
         set("StoreAtShutdown", value);
      }

      public void setWriteOnlyOnce(SingleValue value)
      {
         set("WriteOnlyOnce", value);
      }

      public void setWriteRamBlockToNvCallback(SingleValue value)
      {
         set("WriteRamBlockToNvCallback", value);
      }

      public void setnDataSets(SingleValue value)
      {
         set("nDataSets", value);
      }
   }
}
