/*
 * Generates the C body of a SchM API function that makes a synchronous client-server call through
 * a BSW required operation instance (roi). The constructor allocates the return-value argument and
 * then copies every roi argument into intArgs, keeping each argument's direction.
 * generateCFunctionImplementation emits code only when the call is connected. In that case it
 * emits an if-block that runs only while the partition is active, and its else branch sets the
 * status to SCHM_E_TIMEOUT. Inside the if-block it either calls the server executable directly
 * (WRAPPER) or sets up the client instance pointer and lets roi emit an inter- or intra-partition
 * call. getDirectCalledExecutables reports the executable reached by the direct call.
 */
package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.rte2.ISchMErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.BswPartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class SchMCallSynchronousAPIFunction extends AbstractSchMCallAPIFunction implements IDirectCallable
{
   public SchMCallSynchronousAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswROperationInstance roi, AbstractBswModuleEntity entity)
   {
      super(bsnp, name, roi, entity);
      // The return-value argument is allocated before the operation arguments are added, and
      // getArgumentsForServerExecutableDirectCall later drops it from intArgs by identity.
      allocateRetValArg();

      for (RArgumentInstance argument : roi.getArguments())
      {
         intArgs.add(new Argument(argument, argument.getDirection()));
      }

   }

   @Override
   protected void generateCFunctionImplementation()
   {
      // An unconnected call gets no body, only the return of the status variable at the end.
      if (roi.isCallConnected())
      {
         IfBlock partitionActive = new BswPartitionIfActiveBlock(function, getPartition());
         ElseBlock partitionNotActive = partitionActive.elseBlock();
         // While the partition is inactive, the generated code reports SCHM_E_TIMEOUT as the
         // status.
         partitionNotActive.appendsn(getStatusVariable().assignValue(ISchMErrorCodes.SCHM_E_TIMEOUT));
         // WRAPPER means the server executable is invoked in place. Otherwise the client instance
         // pointer must be set up before roi emits the call, and the inter- or intra-partition
         // variant is chosen from roi.
         if (DirectCallType.WRAPPER.equals(roi.getDirectCall()))
         {
            generateServerExecutableCallDirect(partitionActive);
         }
         else
         {
            roi.generateSetupClientInstancePointer(this, partitionActive, AbstractClient.CSApiFunction.CALL);
            if (roi.isInterPartitionCallRequired())
            {
               roi.generateCallSynchronousInterPartition(this, partitionActive);
            }
            else
            {
               roi.generateCallSynchronousIntraPartition(partitionActive);
            }
         }
      }
      // Runs in every case, so the status variable is always the returned value.
      function.setReturn(getStatusVariable());
   }

   /**
    * The call is emitted into the statements returned by traceHookBlock, not straight into the
    * given block. With no return-value argument, null is passed as the target variable.
    */
   private void generateServerExecutableCallDirect(CStatements statements)
   {
      BswPOperationInstance connectedPoi = roi.getConnectedOperationInstance();
      BswCalledInstance directCallExe = connectedPoi.getDirectCallExecutableInstance();
      CStatements traceHookExe = directCallExe.traceHookBlock(statements);
      directCallExe.generateServerExecutableCall(retValArg == null ? null : retValArg.getCVariable(),
         connectedPoi.getDirectCallEventMapping(), getArgumentsForServerExecutableDirectCall(), traceHookExe);
   }

   /**
    * Keeps the intArgs order and removes retValArg by reference, so the server executable receives
    * only the operation's own argument variables.
    */
   private List<ICValue> getArgumentsForServerExecutableDirectCall()
   {
      return intArgs.values().stream().filter(a -> a != retValArg).map(a -> a.getCVariable()).collect(Collectors.toList());
   }

   @Override
   public Collection<? extends AbstractExecutableInstance> getDirectCalledExecutables()
   {
      BswPOperationInstance connectedPoi = roi.getConnectedOperationInstance();
      // A missing connected operation instance gives null here instead of failing, and that null
      // is handed to nullSafeSingleton.
      BswCalledInstance serverExecutable = connectedPoi != null ? connectedPoi.getDirectCallExecutableInstance() : null;
      return GeneralHelpers.nullSafeSingleton(serverExecutable);
   }

}
