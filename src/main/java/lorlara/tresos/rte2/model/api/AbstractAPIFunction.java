package lorlara.tresos.rte2.model.api;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.DeclarationContext;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * The abstract base class for all APIs.
 */
public abstract class AbstractAPIFunction extends AbstractUUID
                                          implements ICallingContext
{
   /**
    * The debug name.
    */
   @XmlElement(name="externalName")
   protected final String m_externalName;

   public AbstractAPIFunction(final String name)
   {
      super();
      // A null name is rejected, so toString never returns null.
      Assert.assertNotNull("name", name);
      m_externalName = name;
   }

   /********************************************************/
   /* EXECUTABLES                                          */
   /********************************************************/

   /**
    * Whether this API is forced to be treated as unconnected; default is 'false'.
    */
   @XmlElement(name="forceUnconnected")
   private boolean                            m_forceUnconnected = false;

   /**
    * A collection of executables which can call this API function.
    */
   @XmlElementWrapper(name="executables")
   @XmlElement(name="executableRef")
   @XmlIDREF
   private Set<AbstractExecutableInstance>    m_executables = new LinkedHashSet<>();

   protected CFunctionPrototype<ICValue>      m_internalFunction = null;

// -----------------------------------------------------------------------------

   /**
    * Get the collection of executables which can call this API function.
    * @return the collection of executables.
    */
   public Set<? extends AbstractExecutableInstance> getExecutables()
   {
      // The set is read-only for callers. Changes go through addExecutable so the back-reference
      // on the executable stays in step.
      return Collections.unmodifiableSet(m_executables);
   }

   /**
    * Add an executable which can call this API function.
    * @param exe to add.
    */
   protected void addExecutable(final AbstractExecutableInstance exe)
   {
      // exe.addAPIFunction is called only when the add actually changed the set. This stops
      // repeated mutual registration when the executable calls back into addExecutable.
      if (GeneralHelpers.nullSafeAdd(m_executables, exe))
      {
         // bidirectional relation is set internally
         exe.addAPIFunction(this);
      }
   }

   /********************************************************/
   /* API FUNCTIONS                                        */
   /********************************************************/

   /**
    * Get the name of this API which is the name to be called somewhere.
    * @return the name of this API.
    */
   public abstract String getAPIName();

   /**
    * Generate the implementation of this RTE API function.
    */
   protected abstract void generateCFunctionImplementation();

   public boolean isForceUnconnected()
   {
      return m_forceUnconnected;
   }
   public void setForceUnconnected(final boolean forceUnconnected)
   {
      m_forceUnconnected = forceUnconnected;
   }

   public CFunctionBlock getCFunctionBlock()
   {
      // The block is built once and cached. Later calls return the same instance, even if the
      // configuration has changed since.
      if (function == null)
      {
         // translate the generated implementation into a CFunctionBlock
         function = new CFunctionBlock(getInternalFunctionPrototype());
         // Hooks are attached before any body statements are generated.
         function.setFunctionHookStart(getFunctionHookStart());

         // The order matters: pre-implementation DET checks, then the generated body, then
         // post-implementation checks. The checks must come before the functional code in the
         // emitted function.
         function.setFunctionHookEnd(getFunctionHookEnd());
         // add development errors before function implementation
         addApiDetChecksPreFunctionImpl(function);

         // generate the implementation
         generateCFunctionImplementation();
         // add development errors after function implementation
         addApiDetChecksPostFunctionImpl(function);
      }
      return function;
   }

   protected void addApiDetChecksPreFunctionImpl(final CFunctionBlock function)
   {
      addApiDetChecksFunction(function);
   }

   /**
    * Hook for subclasses, empty by default.
    */
   protected void addApiDetChecksPostFunctionImpl(final CFunctionBlock function)
   {
   }

   /********************************************************/
   /* INTERNAL FUNCTION IMPLEMENTATION                     */
   /********************************************************/

   /**
    * Prototype of the internal function which implements the real functionality for an API.
    */
   public CFunctionPrototype<ICValue> getInternalFunctionPrototype()
   {
      // The prototype is built lazily and cached. Subclasses that use m_internalFunction share
      // this same cache.
      if (m_internalFunction == null)
      {
         m_internalFunction = CFunctionPrototype.Builder.createGeneric(getInternalFunctionName(), getReturnType())
                                                        .setArguments(getInternalArguments())
                                                        .build();
      }
      return m_internalFunction;
   }

   /**
    * Arguments of the internal function which implements the real functionality for an API.
    */
   public abstract Arguments getInternalArguments();

   protected Arguments getInternalArguments(boolean usePtr2ArrayType)
   {
      // Clones the arguments so the chosen array-passing mode does not change the cached abstract
      // arguments.
      return getInternalArguments().clone(usePtr2ArrayType ? Argument.ArrayTypePassing.PTR2ARRAYTYPE : Argument.ArrayTypePassing.PTR2ARRAYBASETYPE);
   }

   /**
    * Name of the internal function which implements the real functionality for an API.
    */
   @XmlElement(name="name")
   protected abstract String getInternalFunctionName();

   /**
    * Get the return type of the C function representing this API.
    * @return the return type of the C function representing this API.
    */
   protected abstract AbstractImplementationDataType getReturnType();

// -----------------------------------------------------------------------------

   // Application specific code for Hook_<HookName>_Start().
   protected abstract ICVoid getFunctionHookStart();

   // Application specific code for Hook_<HookName>_End().
   protected abstract ICVoid getFunctionHookEnd();

   /********************************************************/
   /* PARTITION                                            */
   /********************************************************/

   @Override
   public abstract Partition getPartition();

   /********************************************************/
   /* DET                                                  */
   /********************************************************/

   /**
    * Get the DET Service Id associated to this API.
    * @return the DET Service Id associated to this API.
    */
   public abstract int getDetServiceId();

   /**
    * Get a boolean condition returning true if the Partition of this API is inactive.
    * @return the status condition of the Partition.
    */
   protected abstract ICBoolean getPartitionStateInactiveCondition();

   /**
    * Adds the DET check for an illegal invocation of this API.
    * @param parent the statements to add the check to.
    */
   protected abstract void addDetIllegalInvocationCheck(final CStatements parent);

   /********************************************************/
   /* FUNCTION/VARIABLE IMPLEMENTATION                     */
   /********************************************************/

   protected CFunctionBlock function = null;

// -----------------------------------------------------------------------------

   /**
    * Value which indicates that RTE need not wrap the call of this service with interrupt locking/unlocking.
    */
   @XmlElement(name = "noInterruptLockingRequired")
   private boolean m_noInterruptLockingRequired = false;

// -----------------------------------------------------------------------------

   protected void addApiDetChecksFunction(final CStatements parent)
   {
      // Checks are added only when DET usage is enabled. The uninit check also needs its own
      // switch.
      final RteEcuCAccessor rte = IntermediateModel.getInstance().getEcucAccessor().rte;
      if (rte.isDetUsageEnabled())
      {
         addDetIllegalInvocationCheck(parent);
         if (rte.isDetUninitCheckEnabled())
         {
            IfBlock ifPartitionUninit = parent.ifBlock(getPartitionStateInactiveCondition());
            // Reports RTE_E_DET_UNINIT with this API's service id when the partition is inactive.
            ifPartitionUninit.appendsn(RteAPI.RteDetReportError(getPartition()).call(CPrimitiveValue.unsignedHexValue(getDetServiceId()), IRteDefines.RTE_E_DET_UNINIT));
         }
         // Registers this API as a producer (read = false) of the DET IP channel. sanityCheck
         // throws if the API's executables are not allowed producers. The channel may be absent.
         DetErrorIpChannel detIpChannel = (DetErrorIpChannel) IntermediateModel.getInstance().getIpChannels().get("Rte_Det_ReportError");
         if (detIpChannel != null)
         {
            detIpChannel.sanityCheck(this, false);
         }
      }
   }

   protected ICValue addApiDetChecksMacro()
   {
      return addApiDetChecksMacro(getPartition(), this, getDetServiceId());
   }

   public static ICValue addApiDetChecksMacro(final Partition partition, final int detServiceId)
   {
      return addApiDetChecksMacro(partition, null, detServiceId);
   }

   /**
    * Builds a comma expression for use in a macro. The illegal-invocation check comes first when
    * present, then the uninit ternary. The result is null when DET is disabled, or when apiFunc is
    * not an RTE API and the uninit check is off.
    */
   private static ICValue addApiDetChecksMacro(final Partition partition, final AbstractAPIFunction apiFunc, final int detServiceId)
   {
      ICValue result = null;

      // get the ../RteEcuCAccessor instance
      final RteEcuCAccessor rte = IntermediateModel.getInstance().getEcucAccessor().rte;

      // are development errors enabled?
      if (rte.isDetUsageEnabled())
      {
         // cache condition expression for API state check
         final ICBoolean stateActiveCondition;
         // A null apiFunc means the caller passed only a partition. The inactive condition is then
         // taken from the partition directly.
         if (apiFunc != null)
         {
            stateActiveCondition = apiFunc.getPartitionStateInactiveCondition();
            if (apiFunc instanceof AbstractRteAPIFunction)
            {
               // set detection RTE_DET_E_ILLEGAL_INVOCATION if service called in invalid state
               AbstractRteAPIFunction rteAPIFunc = (AbstractRteAPIFunction) apiFunc;
               result = RteAPI.RteDetCheckIllegalInvocation(partition).call(DetHelpers.getApiFunctionIdentifier(rteAPIFunc));
            }
            DetErrorIpChannel detIpChannel = (DetErrorIpChannel) IntermediateModel.getInstance().getIpChannels().get("Rte_Det_ReportError");
            if (detIpChannel != null)
            {
               detIpChannel.sanityCheck(apiFunc, false);
            }
         }
         else
         {
            stateActiveCondition = RteAPI.checkPartitionInactive(partition);
         }

         // is the uninit check enabled?
         if (rte.isDetUninitCheckEnabled())
         {
            // set detection RTE_E_DET_UNINIT if partition is in inactive state
            final ICPrimitive conditionTrue = RteAPI.RteDetReportError(partition).call(CPrimitiveValue.unsignedHexValue(detServiceId), IRteDefines.RTE_E_DET_UNINIT);
            // When the partition is inactive, the expression reports the error and yields its
            // value. Otherwise it yields RTE_E_OK.
            ICPrimitive cTernaryConditionalOperation = stateActiveCondition.ternaryConditional(conditionTrue, IRteErrorCodes.RTE_E_OK);
            // Joins this check to the illegal-invocation check with the C comma operator, so both
            // are evaluated.
            result = (result != null) ? result.comma(cTernaryConditionalOperation) : cTernaryConditionalOperation;
            DetErrorIpChannel detIpChannel = (DetErrorIpChannel) IntermediateModel.getInstance().getIpChannels().get("Rte_Det_ReportError");
            if (detIpChannel != null)
            {
               // With no API function, a DeclarationContext for the partition stands in as the
               // calling context for the sanity check.
               detIpChannel.sanityCheck(apiFunc == null ? new DeclarationContext(partition)
                                                        : apiFunc,
                                        false);
            }
         }
      }

      return result;
   }

   /**
    * Returns whether RTE need generate this service without interrupt locking/unlocking.
    * @return Get the value which indicates that RTE need not wrap the call of this service with interrupt locking/unlocking.
    */
   public boolean isNoInterruptLockingRequired()
   {
      return m_noInterruptLockingRequired;
   }

   /**
    * Sets whether RTE need generate this service without interrupt locking/unlocking.
    * @param noInterruptLockingRequired to set the value which indicates that RTE need not wrap the call of this service with interrupt locking/unlocking.
    */
   public void setNoInterruptLockingRequired(boolean noInterruptLockingRequired)
   {
      m_noInterruptLockingRequired = noInterruptLockingRequired;
   }

// -----------------------------------------------------------------------------

   @Override
   public void sanityCheck(final AbstractIPChannel ipChannel, final boolean read, final AbstractIPChannel.RuntimeExecutionHistory executionState)
   {
      // Channel executables are looked up per core, so the core is taken from this API's
      // partition.
      final long coreId = getPartition().getCoreId();
      final Collection<? extends AbstractExecutableInstance> executables = getExecutables();
      final boolean exception;
      // The read flag selects whether this API acts as a consumer or a producer of the channel.
      // The matching executables and mapped tasks are recorded in the execution history.
      if(read)
      {
         // check if the consumer Channel call is allowed by this executable
         exception = !ipChannel.getConsumerExecutables(coreId).containsAll(executables);
         executionState.addConsumerExecutables(executables);
         executionState.addConsumerTasks(TaskPreemptionInfo.collectMappedTasks(executables, true));
      }
      else
      {
         // check if the producer Channel call is allowed by this executable
         exception = !ipChannel.getProducerExecutables(coreId).containsAll(executables);
         executionState.addProducerExecutables(executables);
         executionState.addProducerTasks(TaskPreemptionInfo.collectMappedTasks(executables, true));
      }
      // Every executable that can call this API must be among the channel's allowed executables
      // for that role. A single outsider throws.
      if (exception)
      {
         throw new IllegalStateException("The " + ipChannel.getClass().getSimpleName() +
                                         " " + ipChannel.getName() +
                                         " is called from the " + getClass().getSimpleName() +
                                         " " + this.getInternalFunctionName() +
                                         " which can be called by the following executables " + executables.toString() +
                                         " which are not in the list of the expected " + (read ? "consumer" : "producer") +
                                         " exectuables of that IP channel");
      }
   }

   @Override
   public String toString()
   {
      return m_externalName;
   }

// -----------------------------------------------------------------------------

   /**
    * Adds the local variable with the name Rte_Status to the given function.
    * @param function to add the local variable to.
    * @param initValue optional initialization value for the local variable.
    * @return the variable of type <b>Std_ReturnType</b>.
    */
   public static CPrimitiveVariable getStatusVariable(final CFunctionBlock function, ICValue initValue)
   {
      // Each call adds another local named Rte_Status to the function, so it should be called once
      // per function.
      return (CPrimitiveVariable) function.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status", initValue); //$NON-NLS-1$
   }

   /**
    * Get the status variable of this API.
    * @return the variable of type <b>Std_ReturnType</b>.
    */
   public abstract CPrimitiveVariable getStatusVariable();

// eof "AbstractAPIFunction.java"
}
