/*
 * Generates the client-side "Call" API of a software component's required operation. The
 * constructor registers the API on its operation instance. Declarations are emitted only when the
 * API is not internal and is either not elided or application-defined.
 * generateInterEcuTransformation emits the shared inter-ECU prologue. Inside a critical section it
 * claims the client data structure pointer, or reports RTE_E_LIMIT if the pointer is already
 * taken. A status-guarded block then fills a transaction handle and runs the call signal's
 * transformer chain. Subclasses append the actual send to the block it returns.
 */
package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.compilerabstraction.MemoryClass;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.APIDefinedByType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;

/**
 * Abstract base class for all "call"-functions on the client
 * side.
 */
public abstract class AbstractCallAPIFunction extends
        AbstractExplicitCSAPIFunction {
   public AbstractCallAPIFunction(final AtomicSoftwareComponentInstance swci,
         final String name,
         final ROperationInstance rOperationInstance) {
      super(swci, name, rOperationInstance);
      // Registers the back-reference only after the superclass constructor has stored the
      // operation instance, so the operation can reach its Call API from now on.
      rOperationInstance.setCallAPIFunction(this);
   }
   
   //*************************************************************************
   // getters / setters
   //*************************************************************************
   
   @Override
   public String getAPIName() {
      return "Call";
   }
   
   /**
    * Fixed DET service id for the component-side Call API; the scheduler-manager Call API reports
    * a different value.
    */
   @Override
   public int getDetServiceId() {
      return 0x1C;
   }

   /**
    * Builds one IN argument per port argument value of the provided port connected to this
    * operation, in the order the port returns them.
    */
   public Arguments getPDArguments() {
      final Arguments arguments = new Arguments();
      final POperationInstance poi = getOperationInstance().getConnectedOperationInstance();
      // With no connected provided operation the result is an empty Arguments rather than null.
      if (poi != null) {
         for (final PortArgumentValue pdav : poi.getPortInstance().getPortArgumentValues()) {
            arguments.add(new Argument(pdav.getDatatype(), pdav.getName(), ArgumentDirectionType.IN));
         }
      }
      return arguments;
   }
   
   /**
    * Application-defined calls are placed in the application code section.
    */
   @Override
   protected String getCodeSection() {
      if (APIDefinedByType.APPLICATION.equals(getDefinedBy())) {
         return MemoryClass.RTE_APPL_CODE.toString();
      }
      return super.getCodeSection();
   }
   
   /**
    * Declares the API unless it is internal, or elided and not defined by the application.
    */
   @Override
   public CStatement getAPIDeclaration() {
      final boolean isDefinedByApplication = APIDefinedByType.APPLICATION.equals(getDefinedBy());
      // For example, an internal API yields null, an elided one not defined by the application
      // yields null, and an elided but application-defined one is still declared.
      if (!isInternal() && (!isElided() || isDefinedByApplication)) {
         final CFunctionPrototype<ICValue> commonDeclaration = getInternalFunctionPrototype(false);
         CFunctionPrototype<ICValue> ptr2ArrayTypeDeclaration = null;
         // The second, pointer-to-array prototype is built only when an argument is an array;
         // otherwise null is passed to the macro builder.
         if (getInternalArguments().hasArrayArgument()) {
            ptr2ArrayTypeDeclaration = getInternalFunctionPrototype(true);
         }
         return createDefineMacroForDeclaration(commonDeclaration, ptr2ArrayTypeDeclaration);
      } else {
         return null;
      }
   }
   
   //*************************************************************************
   // protected functions
   //*************************************************************************
   
   /**
    * This function generates the 'if busy' block of a call-function.
    * It also assigns the sender-id and seq-counter.
    * 
    * @return the if-block generated
    */
   protected IfBlock generateInterEcuTransformation(final CStatements parent, final boolean incrementSequenceCounterBeforeTransformation) {
      // A non-null value in this pointer means a client request on this operation is still
      // outstanding.
      final CPointer cdsPtr = getOperationInstance().getClientDataStructurePointer();
      final CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(parent);
      // Testing and claiming the pointer inside one critical section keeps two concurrent callers
      // from both seeing NULL and both claiming it.
      final IfBlock busyBlock = criticalSection.ifBlock(cdsPtr.isNotEqualTo(CNullPtrDefine.INSTANCE));
      
      busyBlock.comment("Another client request operation is currently active.");
      busyBlock.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_LIMIT));
      final ElseBlock readyBlock = busyBlock.elseBlock();
      
      // Claims the operation by pointing it at this API's client instance variable; later
      // generated code resets it to NULL to release it.
      readyBlock.appendsn(cdsPtr.assignValue(getClientInstanceVariable().getAddress()));
      // Placed in the parent, after the critical section, and entered only while status is
      // RTE_E_OK, so a busy rejection skips transformation entirely.
      final IfBlock sendAndWaitBlock = parent.ifBlock(getStatusVariable().isEqualTo(IRteErrorCodes.RTE_E_OK));
      // Incrementing here, before the copy into the handle below, makes the transaction carry the
      // new counter value rather than the previous one.
      if (incrementSequenceCounterBeforeTransformation) {
         sendAndWaitBlock.appendsn(getOperationInstance().getSequenceCounter().increment());
      }
      final TransactionHandleDataType.TransactionHandleInstance transactionHandle = TransactionHandleDataType.TransactionHandleInstance.createAndAddLocalVar(sendAndWaitBlock);
      sendAndWaitBlock.appendsn(transactionHandle.getClientId().assignValue(getOperationInstance().getInterEcuClientId()));
      sendAndWaitBlock.appendsn(transactionHandle.getSequenceCounter().assignValue(getOperationInstance().getSequenceCounter()));
      // Serializes the request arguments through the transformer chain, writing its outcome into
      // the status variable and the transformer error argument.
      getOperationInstance().getCallSignalSerializer().generateXfrmChainExecution(
            sendAndWaitBlock,
            transactionHandle,
            null,
            getOperationInstance().getRequestArguments().values(), getStatusVariable(),
            m_transformerError);
      // Returned so the caller can nest the sending code inside the status-OK branch.
      return sendAndWaitBlock;
   }
}
