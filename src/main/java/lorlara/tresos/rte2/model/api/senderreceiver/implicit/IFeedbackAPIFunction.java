/*
 * Implicit feedback API for a provide-side data element. The generated access evaluates to the
 * status variable of the runnable's data handle, taking the sender status when present and the
 * plain status otherwise. With trace hooks enabled, the start and return hook calls come first,
 * joined by the comma operator.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

/**
 * IFeedback API function
 */
public class IFeedbackAPIFunction extends AbstractImplicitSRAPIFunction
{

   /**
    * Constructor
    * 
    * @param swci
    * @param name
    * @param pvdi
    */
   public IFeedbackAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi)
   {
      super(swci, name, pvdi);
      // Registers this function with the provide-side instance it reports on.
      pvdi.addIFeedbackAPI(this);

   }

   @Override
   public void allocateOsObjects()
   {
      // nothing is required for IFeedback
   }

   @Override
   protected String getTraceHookPrefix()
   {
      // E.g. component "Comp", port "PortA" and data "Speed" give
      // "Rte_IFeedbackHook_Comp_PortA_Speed".
      return 
            "Rte_" +
            getAPIName() + "Hook_" +
            getComponentTypeName() + "_" +
            getPortInstance().getName() + "_" +
            getVariableDataOperationName();
   }

   @Override
   protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction)
   {
      // Returns null for the pointer-to-array form, so only the direct mapping is produced.
      if ( usePtr2ArrayType ) return null;   // indirect API access is not supported

      CVariable dataHandleStatus = null;
      // The sender status takes precedence; the plain status is the fallback, which may itself be
      // null.
      if (getDataHandleVariableInstance(macroArguments).getSenderStatus() != null) 
	   {
    	  dataHandleStatus = getDataHandleVariableInstance(macroArguments).getSenderStatus();
	   } else {
		  dataHandleStatus = getDataHandleVariableInstance(macroArguments).getStatus();
	   }
      
	   if (hasTraceHooks())
	   {
		   // Both hooks run before the status is evaluated, so the whole comma expression yields
		   // the status.
		   ICValue traceHooks = generateTraceHookCall(getTraceHookStart(), null).comma(generateTraceHookCall(getTraceHookReturn(), null));
		   return traceHooks.comma(dataHandleStatus);
	   }

	   return dataHandleStatus;
   }

   @Override
   public String getAPIName()
   {
      return "IFeedback";
   }

   @Override
   protected AbstractImplementationDataType getReturnType()
   {
      return ImplementationDataTypes.getInstance().getStdReturnType();
   }

   @Override
   public int getDetServiceId()
   {
      return 47;
   }

   @Override
   public RunnableInstance getRunnable()
   {
      // Uses the first executable; with none, iterator().next() throws NoSuchElementException.
      return getExecutables().iterator().next();
   }

}
