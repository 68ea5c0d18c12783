/*
 * Builds call expressions for the communication stack's signal, signal-group, shadow-signal,
 * invalidation and transmit services. The constructor reads the shared base types from the given
 * ImplementationDataTypes once. Each public method builds its CFunctionPrototype on first use and
 * stores it in a field. It then returns the prototype's call() with the caller's arguments, passed
 * in the prototype's argument order. The EcuC TP transmit path combines two prototypes: the
 * pointer type of the LdCom TP transmit prototype becomes an argument type of the EcuC prototype,
 * and its address is passed as a value.
 */
package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.FunctionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

public class ComAPI {
   /**
    * Base types read or built once in the constructor and reused by every prototype below as
    * return types and argument types.
    */
   private final PrimitiveImplementationDataType uint16Type;
   private final PrimitiveImplementationDataType uint8Type;
   private final ArrayImplementationDataType uint8ArrayType;
   private final PrimitiveImplementationDataType stdReturnType;
   private final PrimitiveImplementationDataType booleanType;
   private final ImplementationDataTypes.PduInfoType pduInfoType;
   private final StructureImplementationDataType ecucTxControlInfoType;

   /**
    * Lazily built prototypes, one per service. Each stays null until its method first runs; after
    * that the same prototype is reused for every later call on this instance.
    */
   private CFunctionPrototype<ICPrimitive> comReceiveSignal;
   private CFunctionPrototype<ICPrimitive> comReceiveDynSignal;
   private CFunctionPrototype<ICPrimitive> comReceiveSignalGroupArray;
   private CFunctionPrototype<ICPrimitive> comReceiveSignalGroup;
   private CFunctionPrototype<ICVoid> comReceiveShadowSignal;

   private CFunctionPrototype<ICPrimitive> comSendDynSignal;
   private CFunctionPrototype<ICPrimitive> comSendSignal;
   private CFunctionPrototype<ICPrimitive> comSendSignalGroup;
   private CFunctionPrototype<ICPrimitive> comSendSignalGroupArray;
   private CFunctionPrototype<ICVoid> comUpdateShadowSignal;

   /**
    * The two LdCom prototypes are produced by the shared helper below, so they have identical
    * argument lists and differ only in their C names.
    */
   private CFunctionPrototype<ICPrimitive> comInvalidateSignal;
   private CFunctionPrototype<ICPrimitive> ldComTransmit;
   private CFunctionPrototype<ICPrimitive> ldComTpTransmit;
   private CFunctionPrototype<ICPrimitive> ecucTpTransmit;
   private CFunctionPrototype<ICPrimitive> ecucTpTxBufferIsLocked;

   public ComAPI(ImplementationDataTypes dataTypes) {
      this.uint16Type = dataTypes.getUint16();
      this.uint8Type = dataTypes.getUint8();
      // Built here rather than taken from dataTypes, as a uint8 array with length 0L. It types the
      // SignalGroupArrayPtr argument of both the receive and the send signal-group array services.
      this.uint8ArrayType = new ArrayImplementationDataType(this.uint8Type, 0L);
      this.pduInfoType = dataTypes.getPduInfoType();
      // Looked up by its C name as an external structure type. It types the txControlInfoPtr
      // argument of both EcuC prototypes: INOUT for TpTransmit and IN for the buffer-lock query.
      this.ecucTxControlInfoType = dataTypes
            .getExternalStructType("EcuC_TxControlInfoType");
      this.stdReturnType = dataTypes.getStdReturnType();
      this.booleanType = dataTypes.getBoolean();
   }

   /**
    * Returns a uint8-typed call expression. handleId fills the uint16 IN id and data fills the
    * void OUT pointer.
    */
   public ICPrimitive receiveSignal(ICPrimitive handleId, CVariable data) {
      // This null check is the lazy-build pattern used by every service method: the prototype is
      // built on the first call only and then reused.
      if (comReceiveSignal == null) {
         comReceiveSignal = CFunctionPrototype.Builder
               .create("Com_ReceiveSignal", uint8Type)
               .addArgument(new Argument(uint16Type, "SignalGroupId",
                     ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(VoidImplementationDataType.VOID,
                           "SignalDataPtr", ArgumentDirectionType.OUT))
               .build();
      }
      return comReceiveSignal.call(handleId, data);
   }

   /**
    * Like receiveSignal, with a uint16 INOUT length as the third argument. setSizeIndicator ties
    * the Length argument to SignalDataPtr so the prototype records which argument gives the
    * buffer's size.
    */
   public ICPrimitive receiveDynSignal(ICPrimitive handleId, CVariable data,
         ICPrimitive dataLength) {
      if (comReceiveDynSignal == null) {
         comReceiveDynSignal = CFunctionPrototype.Builder
               .create("Com_ReceiveDynSignal", uint8Type)
               .addArgument(new Argument(uint16Type, "SignalGroupId",
                     ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(VoidImplementationDataType.VOID,
                           "SignalDataPtr", ArgumentDirectionType.OUT))
               .addArgument(new Argument(uint16Type, "Length",
                     ArgumentDirectionType.INOUT))
               .setSizeIndicator("Length", "SignalDataPtr", false).build();
      }
      return comReceiveDynSignal.call(handleId, data, dataLength);
   }

   /**
    * rawData is matched to the uint8 array OUT argument and rawDataLength to the uint16 OUT
    * length, in that order.
    */
   public ICPrimitive receiveSignalGroupArray(ICPrimitive handleId,
         CVariable rawData, ICPrimitive rawDataLength) {
      if (comReceiveSignalGroupArray == null) {
         comReceiveSignalGroupArray = CFunctionPrototype.Builder
               .create("Com_ReceiveSignalGroupArray", uint8Type)
               .addArgument(new Argument(uint16Type, "SignalGroupId,",
                     ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(uint8ArrayType, "SignalGroupArrayPtr",
                           ArgumentDirectionType.OUT))
               .addArgument(
                     new Argument(uint16Type, "SignalGroupArrayLengthPtr",
                           ArgumentDirectionType.OUT))
               .build();
      }
      return comReceiveSignalGroupArray
            .call(handleId, rawData, rawDataLength);
   }

   /**
    * The call has a single argument, the uint16 group id.
    */
   public ICPrimitive receiveSignalGroup(ICPrimitive handleId) {
      if (comReceiveSignalGroup == null) {
         comReceiveSignalGroup = CFunctionPrototype.Builder
               .create("Com_ReceiveSignalGroup", uint8Type)
               .addArgument(new Argument(uint16Type, "SignalGroupId,",
                     ArgumentDirectionType.IN))
               .build();
      }
      return comReceiveSignalGroup.call(handleId);
   }

   /**
    * Built with create(name) and no return type, so the prototype is typed ICVoid. Its call()
    * yields a void expression, unlike the uint8-returning services.
    */
   public ICVoid receiveShadowSignal(ICPrimitive handleId, CVariable data) {
      if (comReceiveShadowSignal == null) {
         comReceiveShadowSignal = CFunctionPrototype.Builder
               .create("Com_ReceiveShadowSignal")
               .addArgument(new Argument(uint16Type, "SignalId,",
                     ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(VoidImplementationDataType.VOID,
                           "SignalDataPtr", ArgumentDirectionType.OUT))
               .build();
      }
      return comReceiveShadowSignal.call(handleId, data);
   }

   /**
    * All three arguments are IN, in the order id, void data pointer, uint16 length. Unlike
    * receiveDynSignal, no size indicator is set and the length is not INOUT.
    */
   public ICPrimitive sendDynSignal(ICPrimitive handleId, CVariable data,
         ICPrimitive dataLength) {
      if (comSendDynSignal == null) {
         comSendDynSignal = CFunctionPrototype.Builder
               .create("Com_SendDynSignal", uint8Type)
               .addArgument(new Argument(uint16Type, "SignalId,",
                     ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(VoidImplementationDataType.VOID,
                           "SignalDataPtr", ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(uint16Type, "SignalGroupArrayLengthPtr",
                           ArgumentDirectionType.IN))
               .build();
      }
      return comSendDynSignal.call(handleId, data, dataLength);
   }

   /**
    * Same shape as receiveSignal, except that the data pointer is IN rather than OUT.
    */
   public ICPrimitive sendSignal(ICPrimitive handleId, CVariable data) {
      if (comSendSignal == null) {
         comSendSignal = CFunctionPrototype.Builder
               .create("Com_SendSignal", uint8Type)
               .addArgument(new Argument(uint16Type, "SignalId,",
                     ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(VoidImplementationDataType.VOID,
                           "SignalDataPtr", ArgumentDirectionType.IN))
               .build();
      }
      return comSendSignal.call(handleId, data);
   }

   public ICPrimitive sendSignalGroup(ICPrimitive handleId) {
      if (comSendSignalGroup == null) {
         comSendSignalGroup = CFunctionPrototype.Builder
               .create("Com_SendSignalGroup", uint8Type)
               .addArgument(new Argument(uint16Type, "SignalGroupId",
                     ArgumentDirectionType.IN))
               .build();
      }
      return comSendSignalGroup.call(handleId);
   }

   /**
    * The prototype's argument order is id, uint8 array, uint16 length. It matches the order in
    * which handleId, data and dataLength are passed to call().
    */
   public ICPrimitive sendSignalGroupArray(ICPrimitive handleId, CVariable data,
         ICPrimitive dataLength) {
      if (comSendSignalGroupArray == null) {
         comSendSignalGroupArray = CFunctionPrototype.Builder
               .create("Com_SendSignalGroupArray", uint8Type)
               .addArgument(new Argument(uint16Type, "SignalGroupId",
                     ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(uint8ArrayType, "SignalGroupArrayPtr",
                           ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(uint16Type, "SignalGroupArrayLengthPtr",
                           ArgumentDirectionType.IN))
               .build();
      }
      return comSendSignalGroupArray.call(handleId, data, dataLength);
   }

   /**
    * Void-returning, like receiveShadowSignal, with the data pointer as an IN argument.
    */
   public ICVoid updateShadowSignal(ICPrimitive handleId, CVariable data) {
      if (comUpdateShadowSignal == null) {
         comUpdateShadowSignal = CFunctionPrototype.Builder
               .create("Com_UpdateShadowSignal")
               .addArgument(new Argument(uint16Type, "SignalId,",
                     ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(VoidImplementationDataType.VOID,
                           "SignalDataPtr", ArgumentDirectionType.IN))
               .build();
      }
      return comUpdateShadowSignal.call(handleId, data);
   }

   /**
    * Uses the shared helper, so LdCom_Transmit and LdCom_TpTransmit have the same Id and
    * PduInfoPtr argument list.
    */
   public ICPrimitive ldComTransmit(ICPrimitive handleId, CVariable data) {
      if (ldComTransmit == null) {
         ldComTransmit = getLdComTransmitFunctionPrototype("LdCom_Transmit");
      }
      return ldComTransmit.call(handleId, data);
   }

   /**
    * Returns a new prototype on every invocation and does not cache it. The prototype has a uint8
    * result, a uint16 IN Id and a PduInfoType IN PduInfoPtr. Callers store the result in their own
    * field.
    */
   private CFunctionPrototype<ICPrimitive> getLdComTransmitFunctionPrototype(
         String functionName) {
      return CFunctionPrototype.Builder
            .create(functionName, uint8Type)
            .addArgument(
                  new Argument(uint16Type, "Id", ArgumentDirectionType.IN))
            .addArgument(
                  new Argument(pduInfoType, "PduInfoPtr",
                        ArgumentDirectionType.IN))
            .build();
   }

   /**
    * The LdCom TP transmit prototype must be built before the EcuC one, because its pointer data
    * type is the type of the fourth EcuC_TpTransmit argument. The two null checks therefore have
    * to stay in this order.
    */
   public ICPrimitive ecucTpTransmit(ICPrimitive handleId, CVariable data,
         CStructure cbkControlInfo) {

      if (ldComTpTransmit == null) {
         ldComTpTransmit = getLdComTransmitFunctionPrototype("LdCom_TpTransmit");
      }
      // Read on every call, not only when ecucTpTransmit is first built, because the function
      // pointer value below needs it as well.
      FunctionImplementationDataType ldComTpTransmitFctPtrDT = ldComTpTransmit
            .getPointerDataType();
      if (ecucTpTransmit == null) {
         ecucTpTransmit = CFunctionPrototype.Builder
               .create("EcuC_TpTransmit", stdReturnType)
               .addArgument(
                     new Argument(ecucTxControlInfoType, "txControlInfoPtr",
                           ArgumentDirectionType.INOUT))
               .addArgument(
                     new Argument(uint16Type, "PduId", ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(pduInfoType, "txBufferInfoPtr",
                           ArgumentDirectionType.IN))
               .addArgument(
                     new Argument(ldComTpTransmitFctPtrDT, "loTpTransmitFunctPtr",
                           ArgumentDirectionType.IN))
               .build();
      }
      // A new CFunctionPointer is created on each call and its address becomes the last argument.
      // cbkControlInfo, handleId and data fill the first three arguments in that order.
      ICAddress ldComTpTransmitFctPtr = new CFunctionPointer(
            ldComTpTransmitFctPtrDT).getAddress();
      return ecucTpTransmit.call(cbkControlInfo, handleId, data,
            ldComTpTransmitFctPtr);
   }

   /**
    * Returns a boolean-typed call expression whose only argument is the control-info structure,
    * passed here as IN.
    */
   public ICPrimitive ecucTpTxBufferIsLocked(CStructure cbkControlInfo) {
      if (ecucTpTxBufferIsLocked == null) {
         ecucTpTxBufferIsLocked = CFunctionPrototype.Builder
               .create("EcuC_TxBufferIsLocked", booleanType)
               .addArgument(
                     new Argument(ecucTxControlInfoType, "txControlInfoPtr",
                           ArgumentDirectionType.IN))
               .build();
      }
      return ecucTpTxBufferIsLocked.call(cbkControlInfo);
   }

   /**
    * Takes a single uint16 IN id, returns uint8, and is cached like the other services.
    */
   public ICPrimitive invalidateSignal(ICPrimitive handleId) {
      if (comInvalidateSignal == null) {
         comInvalidateSignal = CFunctionPrototype.Builder
               .create("Com_InvalidateSignal", uint8Type)
               .addArgument(new Argument(uint16Type, "SignalGroupId",
                     ArgumentDirectionType.IN))
               .build();
      }
      return comInvalidateSignal.call(handleId);
   }
}
