/*
 * Generates the asynchronous client "Call" API. Its arguments are the operation's IN and INOUT
 * arguments, all passed as IN, plus an optional transformer error argument. The body takes one of
 * three paths: an inter-ECU send over COM or IPC channels, intra-ECU delegation to the operation
 * instance, or a stub returning RTE_E_UNCONNECTED. On the inter-ECU path, failed serialization or
 * sending resets the client data structure pointer to NULL. Otherwise it marks the request pending
 * and arms the timeout alarm.
 */
package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractStdTransformer;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.EnumSet;

public class CallAsynchronousAPIFunction extends AbstractCallAPIFunction {
   public CallAsynchronousAPIFunction(final AtomicSoftwareComponentInstance swci,
         final String name, final ROperationInstance rOperationInstance) {
      super(swci, name, rOperationInstance);
   }

   //*************************************************************************
   // getters / setters
   //*************************************************************************

   @Override
   protected ICValue getElidedMapping(final boolean usePtr2ArrayType, final Arguments macroArguments) {
      // an elided call maps directly to RTE_E_UNCONNECTED
      return (isElided() && !usePtr2ArrayType) ? IRteErrorCodes.RTE_E_UNCONNECTED : null;
   }

   /**
    * Example: the inherited check says elided, the API is not forced unconnected and the operation
    * is unconnected, so this returns true. If the operation is connected, it returns false.
    */
   @Override
   protected boolean isElided() {
      if (super.isElided() && !isForceUnconnected() && !getOperationInstance().isConnected()) {
         return true;
      }
      return false;
   }

   /**
    * This API allocates no OS objects.
    */
   @Override
   public void allocateOsObjects() {
   }

   @Override
   public Arguments getInternalArguments() {
      final Arguments arguments = new Arguments();
      // INOUT arguments are passed as IN because this function only transmits the request values.
      for (final RArgumentInstance argument : getOperationInstance().getArgInsts(EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT))) {
         arguments.add(new Argument(argument, ArgumentDirectionType.IN));
      }
      // Sets m_transformerError as a side effect. Both generateCFunctionImplementation and
      // generateInterEcuTransformation read this field, so this method must run before them.
      m_transformerError = XfrmUtils.addTransformerErrorArgument(arguments, getPortInstance());
      return arguments;
   }

   @Override
   protected void generateCFunctionImplementation() {
      // The transformer error argument is assigned first, whichever path follows.
      XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);
      if (getOperationInstance().isInterEcuCall()) {
         generateInterEcuAsyncCall();
      } else if (!isForceUnconnected() && getOperationInstance().isIntraEcuAsyncCSAPIGenerationPossible()) {
         // create call based on 'intra ecu' communication (simple delegation)
         getOperationInstance().generateCallAsynchronous(this, function);
      } else {
         // Stub path for forced-unconnected or undeliverable calls: arguments are marked unused
         // and the call always returns RTE_E_UNCONNECTED.
         function.addUnusedArguments(getInternalArguments());
         function.setReturn(IRteErrorCodes.RTE_E_UNCONNECTED);
      }
   }

   //*************************************************************************
   // private functions
   //*************************************************************************

   /**
    * generates everything required by a call-operation between two ecus
    */
   private void generateInterEcuAsyncCall() {
      // Code runs only while the partition is active; otherwise the status becomes RTE_E_TIMEOUT.
      final IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(function,
         getPartition());
      partitionActiveBlock.elseBlock().appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_TIMEOUT));
      getOperationInstance().generateSetupClientInstancePointer(this, partitionActiveBlock, AbstractClient.CSApiFunction.CALL);

      // true makes the sequence counter advance before it is copied into the transaction handle.
      final IfBlock sendAndWaitBlock = generateInterEcuTransformation(partitionActiveBlock, true);

      final SendSignal callSig = getOperationInstance().getCallSignal();
      final AbstractStdTransformer lastTransformer = getOperationInstance().getLastCallSigTransformer();
      // Sending is attempted unless the transformer reported a hard error; that case is handled by
      // the else branch at the end.
      final IfBlock serializationOkBlock = sendAndWaitBlock.ifBlock(getStatusVariable().isNotEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
      serializationOkBlock.appendln();
      // When the last transformer is not on the COM partition, the request travels over the IPC
      // channels mapped to the call signal. Only channels listing this operation as a source are
      // used.
      if (!lastTransformer.isOnComPartition(callSig)) {
         for (final VariableDataIPChannel ipChannel: callSig.getMappedIPChannels()) {
            if (ipChannel.getSrcROIs().contains(getOperationInstance())) {
               final CStatements messageSentBlock = ipChannel.generateIPSendWriteAndSendSigs(this, serializationOkBlock, null, null,
                     new ICValue[]{lastTransformer.getBufferVar(sendAndWaitBlock),
                     lastTransformer.getBufferLengthVar(sendAndWaitBlock)});
               // After the buffer is written, the client id follows on the companion channel, and
               // then the request is marked pending with a timeout.
               ipChannel.getClientIdChannel().generateIPSendWrite(this, messageSentBlock, null,
                     new ICValue[]{getClientInstanceVariable().getClientId()});
               messageSentBlock.appendsn(getClientInstanceVariable().getRequestBuffer().getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_PENDING));
               getOperationInstance().setupTimeoutAlarm(messageSentBlock, getClientInstanceVariable());
            }
         }
      } else {
         // The returned block covers a failed send: the pointer is released there, and its else
         // branch marks the request pending and arms the timeout alarm.
         final IfBlock messageNotSent = ExternalSendGenerator.generateSendSignal(serializationOkBlock, callSig,
               lastTransformer.getBufferVar(sendAndWaitBlock), lastTransformer.getBufferLengthVar(sendAndWaitBlock),
               getStatusVariable(), null, null);
         messageNotSent.appendsn(getOperationInstance().getClientDataStructurePointer().assignValue(CNullPtrDefine.INSTANCE));
         final ElseBlock elseBlock = messageNotSent.getOrCreateElseBlock();
         elseBlock.appendsn(getClientInstanceVariable().getRequestBuffer().getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_PENDING));
         getOperationInstance().setupTimeoutAlarm(elseBlock, getClientInstanceVariable());
      }
      // A hard transformer error releases the claimed pointer so a later call is not rejected with
      // RTE_E_LIMIT.
      serializationOkBlock.elseBlock().appendsn(getOperationInstance().getClientDataStructurePointer().assignValue(CNullPtrDefine.INSTANCE));
      // The status variable carries RTE_E_LIMIT, RTE_E_TIMEOUT, a transformer result or the send
      // result back to the caller.
      function.setReturn(getStatusVariable());
   }
}
