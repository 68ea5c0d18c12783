package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This deserializer runs the inverse client/server chain. Its buffer length is computed with the
 * same rule as the serializer, applied to the inverse call arguments.
 */
public class CSDeserializer extends AbstractDeserializer {

   // used to determine return value and argument mapping
   public final AbstractOperationInstance< ? , ? extends AbstractPortInstance> oi;

   /**
    * Constructs a deserializer which should be used to transform data from server client calls
    *
    * @param previousTransformer
    *           the transformer preceding this one in the chain
    * @param transformerData
    *           the data from which we instantiate the deserializer
    * @param oi
    *           the operation instance
    */
   public CSDeserializer(AbstractInvTransformer previousTransformer, TransformerData transformerData,
      AbstractOperationInstance< ? , ? extends AbstractPortInstance> oi) {
      super(previousTransformer, transformerData, null, oi.getPartition(),
         CSSerializer.computeBufferLength(oi.getXfrmInvFunctionArguments(),
            oi.isReturnValueArgForInvXfrmCallRequired(), transformerData));
      this.oi = oi;

      // TransactionHandle is inserted at index 0 so that it leads the prototype. This order must
      // match the caller values built in generateInvXfrmChainExecution.
      m_arguments.add(0, new Argument(ImplementationDataTypes.getInstance().getTransactionHandleType(),
         "TransactionHandle", ArgumentDirectionType.OUT)); //$NON-NLS-1$

      // returnValue is an OUT argument here, while the serializer passes it as IN. It comes before
      // the operation arguments.
      if (oi.isReturnValueArgForInvXfrmCallRequired()) {
         m_arguments.add(new Argument(ImplementationDataTypes.getInstance().getStdReturnType(), "returnValue", //$NON-NLS-1$
            ArgumentDirectionType.OUT));
      }
      m_arguments.addAll(oi.getXfrmInvFunctionArguments().values());
   }

   public void generateInvXfrmChainExecution(CBlock block, TransactionHandleDataType.TransactionHandleInstance transactionHandle,
      ICValue returnValue, Collection< ? extends ICValue> args, CPrimitiveVariable status,
      XfrmErrorVariable xfrmError, CPrimitiveVariable xfrmErrorCode) {

      // TransactionHandle, Buffer, Length, returnValue (if needed), args
      List<ICValue> callerValues = new ArrayList<>();
      callerValues.add(transactionHandle);
      callerValues.add(getBufferAccess(block));
      callerValues.add(getBufferLengthVar(block));
      // This must test the same condition as the constructor, or the call values and the prototype
      // arguments will no longer line up.
      if (oi.isReturnValueArgForInvXfrmCallRequired()) {
         callerValues.add(returnValue);
      }
      callerValues.addAll(args);

      // we first unpack again all the transformers in the chain
      // note: this does *NOT* include the transformer associated to this deserializer
      getPrecedingInvChain().forEach(t -> {
         ICPrimitive generateCall = t.generateCall(block, null);
         // we have to check for error for each
         t.generateWrapCall(block, generateCall, status, xfrmError, xfrmErrorCode);
      });

      generateWrapCall(block,
         CFunctionPrototype.Builder.create(getFunction(), ImplementationDataTypes.getInstance().getUint8()) //
            .setArguments(getArguments()).build().call(callerValues),
         status, xfrmError, xfrmErrorCode);
   }
}
