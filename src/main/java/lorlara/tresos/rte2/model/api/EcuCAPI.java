/*
 * Builds the call expressions for getting and setting a PDU's socket-connection id through EcuC.
 * Both methods build their stdReturnType prototype on first use and reuse it afterwards. Both
 * share the uint16 and PduInfo types read in the constructor.
 */
package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;

public class EcuCAPI {
   private final PrimitiveImplementationDataType uint16Type;
   private final PrimitiveImplementationDataType stdReturnType;
   private final ImplementationDataTypes.PduInfoType pduInfoType;

   private CFunctionPrototype<ICPrimitive> ecuCGetMetaData;
   private CFunctionPrototype<ICPrimitive> ecuCSetMetaData;

   public EcuCAPI(ImplementationDataTypes dataTypes) {
      this.uint16Type = dataTypes.getUint16();
      this.stdReturnType = dataTypes.getStdReturnType();
      this.pduInfoType = dataTypes.getPduInfoType();
   }

   /**
    * Argument order: pduId IN, pduInfoPtr IN, then soConId as a uint16 OUT that receives the id.
    */
   public ICPrimitive ecuCGetMetaData(ICPrimitive pduId, CVariable pduInfoPtr,
         CVariable soConId) {
      if (ecuCGetMetaData == null) {
         ecuCGetMetaData = CFunctionPrototype.Builder
               .create("EcuC_GetMetaDataSoConId", stdReturnType)
               .addArgument(
                     new Argument(uint16Type, "PduId", ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(pduInfoType, "PduInfoPtr",
                           ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(uint16Type, "SoConId", ArgumentDirectionType.OUT))
               .build();
      }
      return ecuCGetMetaData.call(pduId, pduInfoPtr, soConId);
   }

   /**
    * Same argument order as the get variant, but with the directions changed: PduInfoPtr is INOUT
    * and SoConId is IN, so soConId supplies the value instead of receiving it.
    */
   public ICPrimitive ecuCSetMetaData(ICPrimitive pduId, CVariable pduInfoPtr,
         CVariable soConId) {
      if (ecuCSetMetaData == null) {
         ecuCSetMetaData = CFunctionPrototype.Builder
               .create("EcuC_SetMetaDataSoConId", stdReturnType)
               .addArgument(
                     new Argument(uint16Type, "PduId", ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(pduInfoType, "PduInfoPtr",
                           ArgumentDirectionType.INOUT))
               .addArgument(
                     new Argument(uint16Type, "SoConId", ArgumentDirectionType.IN))
               .build();
      }
      return ecuCSetMetaData.call(pduId, pduInfoPtr, soConId);
   }
}
