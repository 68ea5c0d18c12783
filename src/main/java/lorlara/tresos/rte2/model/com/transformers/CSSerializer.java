/*
 * Serializer for client-server operation calls. The constructor sizes the buffer from the
 * transaction handle, the operation arguments and an optional return value, then builds the
 * function arguments: TransactionHandle first, the optional returnValue, then the original data
 * arguments. generateXfrmChainExecution emits the trigger transmit locks, this serializer's
 * wrapped call, and then the wrapped calls of the rest of the chain, all sharing one status and
 * one error code variable. Whether returnValue is included is decided by a send signal, both at
 * construction and at generation time.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.com.signals.LdComTpSendSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CSSerializer extends AbstractSerializer {

   public final AbstractOperationInstance< ? , ? extends AbstractPortInstance> oi;

   /**
    * Transforms the internal representation of data to a byte based external representation.
    *
    * @param transformerData
    *           the data from which we instantiate the serializer
    * @param oi
    *           the operation instance
    * @param sendSignal
    *           the signal used to decide whether a return value argument is required
    */
   public CSSerializer( TransformerData transformerData,
      AbstractOperationInstance< ? , ? extends AbstractPortInstance> oi, SendSignal sendSignal) {
      // The length is computed by a static method because it must exist before the super
      // constructor runs.
      super(transformerData, null, oi.getPartition(),
         computeBufferLength(oi.getXfrmFunctionArguments(), oi.isReturnValueArgForXfrmCallRequired(sendSignal),
            transformerData),
         oi.getXfrmFunctionArguments());
      this.oi = oi;

      // Index 0 puts the handle ahead of any entries the superclass constructor already added.
      m_arguments.add(0, new Argument(ImplementationDataTypes.getInstance().getTransactionHandleType(),
         "TransactionHandle", ArgumentDirectionType.OUT));

      // Uses the same sendSignal as the buffer length computation, so the argument list and the
      // buffer size stay consistent.
      if (oi.isReturnValueArgForXfrmCallRequired(sendSignal)) {
         m_arguments.add(new Argument(ImplementationDataTypes.getInstance().getStdReturnType(), "returnValue", //$NON-NLS-1$
            ArgumentDirectionType.IN));
      }
      m_arguments.addAll(originalDataArgs.values());
   }

   /**
    * Example: with a 2-byte handle, uint8 and uint32 arguments and a 1-byte return type, the sum
    * is 2+1+4+1 = 8 before applyBufferComputation adjusts it. With no arguments, only the handle
    * size (plus the return type, if required) is used.
    */
   public static long computeBufferLength(Arguments opArgs, boolean retValRequired,
      TransformerData transformerData) {

      long bufferLength = ImplementationDataTypes.getInstance().getTransactionHandleType().getSizeOf();
      for (Argument arg : opArgs.values()) {
         bufferLength += arg.getIDT().getSizeOf();
      }
      if (retValRequired) {
         bufferLength += ImplementationDataTypes.getInstance().getStdReturnType().getSizeOf();
      }

      bufferLength = XfrmUtils.applyBufferComputation(bufferLength, transformerData);

      return bufferLength;
   }

   public void generateXfrmChainExecution(CBlock block, TransactionHandleDataType.TransactionHandleInstance transactionHandle,
      ICValue returnValue, Collection< ? extends ICValue> operationArguments, CPrimitiveVariable status,
      XfrmErrorVariable xfrmError) {

      // A single error code variable is shared by every wrapped call below.
      CPrimitiveVariable xfrmErrorCode = XfrmUtils.getErrorCodeVariable(block);

      // TransactionHandle, Buffer, Length, returnValue (if needed), args
      List<ICValue> callerValues = new ArrayList<>();
      callerValues.add(transactionHandle);
      callerValues.add(getBufferAccess(block));
      callerValues.add(getBufferLengthVar(block));
      // Takes the first send signal of the com-interfacing transformer, which throws if there is
      // none. The answer must match the constructor's choice, or the values no longer line up with
      // m_arguments.
      if (oi.isReturnValueArgForXfrmCallRequired(getComInterfacingTransformer().getSendSignals().iterator().next())) {
         callerValues.add(returnValue);
      }
      callerValues.addAll(operationArguments);

      // The locks are emitted before any transformer call is generated.
      generateTriggerTransmitBufferLocks(block);

      // first do the xfrm call
      generateWrapCall(block,
         CFunctionPrototype.Builder.create(getFunction(), ImplementationDataTypes.getInstance().getUint8()) //
            .setArguments(getArguments()).build().call(callerValues),
         status, xfrmError, xfrmErrorCode);

      // Later steps receive the original operation arguments. Each step is wrapped, so a hard
      // error stops the remaining steps.
      getRemainingChain().forEach(t -> {
         ICPrimitive generateCall = t.generateCall(block, operationArguments);
         t.generateWrapCall(block, generateCall, status, xfrmError, xfrmErrorCode);
      });
   }

   @Override
   protected void allocateLdComTxTriggerTransmitGlobalBuffer(LdComSendSignal sendSignal) {
      // Skips the trigger transmit buffer only when metadata is required and the signal is not an
      // LdComTpSendSignal.
      if (!sendSignal.getSignalContainer().isMetaDataRequired() || sendSignal instanceof LdComTpSendSignal) {
         // if the MetaData is not required or it's a LdComTpSendSignal, generate the trigger transmit buffer
         super.allocateLdComTxTriggerTransmitGlobalBuffer(sendSignal);
      }
   }
}
