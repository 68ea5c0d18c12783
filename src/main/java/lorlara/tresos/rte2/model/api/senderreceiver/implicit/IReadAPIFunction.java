package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractStructureUnionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

/**
 * Generates the implicit read API. The result of the receive-buffer decision is cached after its
 * first calculation.
 */
public class IReadAPIFunction extends AbstractIReadAPIFunction {

	/**
	 * Null means not yet calculated. It is filled lazily by
	 * isCopyFromReceiveBufferOrIPChannelOrParameterBufferRequired.
	 */
	private Boolean m_receiveBufferForReadRequired = null;

	public IReadAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance rvdi) {
		super(swci, name, rvdi);
		rvdi.addIReadAPI(this);
	}
	
	/** Override response to return the correct value based on the status type (VOID vs STATUS) */
	@Override
	public DataHandleType.DataHandleTypeSpecs getDataHandleTypeReq() {
		final RVariableDataInstance rvdi = getVariableDataInstance();
		// A status-carrying handle is needed only when status is required and the element is not
		// connected to a parameter, because parameter connections report OK without a stored
		// status.
		if (rvdi.isStatusRequired() && !rvdi.hasParameterConnection()) {
			return DataHandleType.DataHandleTypeSpecs.R_DES;
		} else {
			return DataHandleType.DataHandleTypeSpecs.R_DE;
		}
	}

	@Override
	public void setDataHandleBuffer(DataHandleVariable dataHandleVariable) {
		super.setDataHandleBuffer(dataHandleVariable);
		// The IStatus and IReadRef APIs of the same runnable are pointed at this same buffer, so
		// all three read one handle.
		dataHandleVariable.addReaderPartition(getPartition(), false);

		RVariableDataInstance rvdi = getVariableDataInstance();
		rvdi.addDataHandleVariable(dataHandleVariable);

		RunnableInstance runnable = getRunnable();

		// associate the buffer to the IStatus API for this runnable
		for (IStatusAPIFunction istatusAPI : rvdi.getIStatusAPIs() ) {
			if (istatusAPI.getRunnable() == runnable) {
				istatusAPI.setDataHandleBuffer(dataHandleVariable);
			}
		}
		
		// associate the buffer to ALL IReadRef APIs for this runnable		
		for (IReadRefAPIFunction iReadRefAPI : rvdi.getIReadRefAPIs() ) {	
			 if (iReadRefAPI.getRunnable() == runnable) {
				 iReadRefAPI.setDataHandleBuffer(dataHandleVariable);
			 }
		 }
	}

	@Override
	protected Arguments getHookArguments() {
		Argument data = new Argument(getVariableDataInstance().getDataTypes(), "data", ArgumentDirectionType.IN);
		return new Arguments(data);
	}

	@Override
	protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction) {
		// For non-array data no Ptr2Array variant exists. Array data with usePtr2ArrayType
		// continues and takes the address of the whole array.
		if (usePtr2ArrayType && !getVariableDataInstance().getImplementationDataType().isArrayType()) {
			return null; // special case: there is no _Ptr2Array variants for simple data  
		}
		
		final DataHandleVariable dataHandleVariable = getDataHandleVariableInstance(macroArguments);
		final CVariable dataHandleValue = dataHandleVariable.getValue();
		AbstractImplementationDataType implDataType = getVariableDataInstance().getImplementationDataType(); 
		ICValue result;

		// special case: compound and array data type (_Ptr2Array and _Ptr2Array_Impl)
		if (implDataType instanceof AbstractStructureUnionImplementationDataType || implDataType instanceof ArrayImplementationDataType) {
			ICAddress dataHandleAddress;		
			if (dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
				// cast to &(data_buffer[0])
				 dataHandleAddress = ((DataHandleVariable) RIPSApi.callRteRipsIRBufferRef(getVariableDataInstance(), getRunnableName(), 
						new PointerImplementationDataType(dataHandleVariable.getDataType(), false)).followRef()).getValue().getAddress(usePtr2ArrayType);
			} else {
				dataHandleAddress = dataHandleValue.getAddress(usePtr2ArrayType);
			}
			
			// for the implementation type, get the reference to the element type of the array (if it is an array, otherwise just use the type)
			// so it can be used to cast the resulting array &(data_buffer[0]) of type &(Im_ArrayOfBaseType_t)
			// to be APP_ArrayOfApp_t*
			final AbstractImplementationDataType dataType;
			// Without Ptr2Array, an array is returned as a pointer to its base type, as the
			// element-0 address. With Ptr2Array, the array type itself is kept.
			if (!usePtr2ArrayType && implDataType instanceof ArrayImplementationDataType) {
				dataType = ((ArrayImplementationDataType)implDataType).getBaseType();
			} else {
				dataType = implDataType;			
			}			
			result = dataHandleAddress.castTo(new PointerImplementationDataType(dataType, true));
			// result is now  &(data_buffer[0]) if CDS + buffer is managed by rips plugin OR - &(data_buffer) without casting if CDS is not possible
			
		} else {
		// simple or fully flat data type (excluding array), use foo(x) macro implementation - returns &(data_buffer[0])
		   if (dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
			   // Even when CDS is possible, a copy-based read goes through the plugin's IRead API
			   // instead of exposing the buffer reference.
			   if (isRipsIReadIWriteApiRequired(dataHandleVariable)) {
				   // copy receive operation: use rips plugin's IRead API
				   result = RIPSApi.callRteRipsIRead(getVariableDataInstance(), getRunnableName(), implDataType);	
			   } else {
				   // CDS possible:
				   // use foo(x) macro implementation but it needs to resolve actually an API that returns address of DE variable
				   // (will work only fro complex data types (non-array)
				   result = ((DataHandleVariable) RIPSApi.callRteRipsIRBufferRef(getVariableDataInstance(), getRunnableName(), new PointerImplementationDataType(dataHandleVariable.getDataType(), false))
						   .followRef())
						.getValue();
					// uses foo(x) macro to return &(data_buffer[0])
			   }
		   } else {
		     result = dataHandleValue; // CDS not possible(e.g. intra partiton buffered comm.), return &(data_buffer) without casting
		   }
		}
		
	    // Is there any trace hook invocation to be generated?
		if (hasTraceHooks()) {
				// Start and return hooks are emitted as a comma expression before the value, so
				// the macro still evaluates to the result.
				ICValue traceHooks = generateTraceHookCall(getTraceHookStart(), result).comma(generateTraceHookCall(getTraceHookReturn(), result));
				return traceHooks.comma(result);
		}

		return result;
	}

	@Override
	protected AbstractImplementationDataType getReturnType() {
		final AbstractImplementationDataType implDataType = getVariableDataInstance().getImplementationDataType(); 
		// Complex types are returned by pointer, arrays as a pointer to the base type. Simple
		// types are returned by value.
		if (implDataType.isComplexType()) {
			if (implDataType instanceof ArrayImplementationDataType) {
			    // for the implementation type, the reference to the element type of the array is needed to cast to the correct APP type
				return new PointerImplementationDataType(((ArrayImplementationDataType)implDataType).getBaseType(), true);
			}
			return new PointerImplementationDataType(implDataType, true);
		} else {
			return implDataType;
		}
	}

	@Override
	public String getAPIName() {
		return "IRead";
	}

	@Override
	protected String getTraceHookPrefix() {
		return "Rte_" + getAPIName() + "Hook_" + getComponentTypeName() + "_" +
			getPortInstance().getName() + "_" + getVariableDataOperationName();
	}
	
	@Override
	public int getDetServiceId() { 
		return 33;
	}

	/**
	 * Tells whether this iread api function requires a dedicated iread/receive buffer for buffering the
	 * read data.
	 *
	 * @return true if this iread api requires a receive buffer
	 */
	public boolean isCopyFromReceiveBufferOrIPChannelOrParameterBufferRequired() {
		// The buffer must be allocated first; the assert fails otherwise. The first result is kept
		// even if the model changes later.
		if (m_receiveBufferForReadRequired == null) {
			final DataHandleVariable dhv = getDataHandleBuffer();
			Assert.assertNotNull("Illegal call before dhv allocation", dhv);
			m_receiveBufferForReadRequired = calculateIsCopyFromReceiveBufferOrParameterOrIPChannelRequired(dhv);
		}
		return m_receiveBufferForReadRequired;
	}

	private boolean calculateIsCopyFromReceiveBufferOrParameterOrIPChannelRequired(final DataHandleVariable dhv) {
		final RVariableDataInstance rvdi = getVariableDataInstance();
		
		// CDS optimization on (or not possible) and the plugin implements mapping --> no receive buffer - writes CDS_ptr = PPort_ptr
		if (rvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
			// The checks run in order and the first match decides. The plugin-managed case wins
			// over every other rule.
			return false;
		}
		
		// if the target is a parameter, we read into the parameter itself and therefore need to copy the contents from the buffer into it
		if (rvdi.hasParameterConnection()) {
			return true;
		}

		// if the implicit/explicit optimization is not possible, return true as a dedicated receive buffer might be in use
		if (!rvdi.isImplicitExplicitOptimizationPossible()) {
			return true;
		}

		// if one of the data handles used buffers on the writing side is other than the from-param, then we need to
		// copy because writers and readers share data handle
		for (PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances()) {
			for (IWriteAPIFunction iWriteApi : pvdi.getIWriteAPIs()) {
				// A writer using a different handle than this reader means the data has to be
				// copied into the reader's buffer.
				if (iWriteApi.getDataHandleBuffer() != dhv) {
					return true;
				}
			}
		}

		final TaskPreemptionInfo iReaderInfo = TaskPreemptionInfo.ofMappedTasks(getExecutables());

		// if the target of the api core is assigned to an os task there is either a synchronous
		// (same RTE Pool) or direct (bsw) connection from a providing component. Check if both
		// can access the shared data handle concurrently.
		if (iReaderInfo.hasUnknownTaskContext()) {
			return true;
		}

		for (PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances()) {
			// ignore write api not connected with FORCE_UNCONNECTED communication policy
			if (pvdi.getSendWriteAPI() != null && !pvdi.getSendWriteAPI().isForceUnconnected()) {
				final TaskPreemptionInfo writerInfo =
					TaskPreemptionInfo.ofExecutables(pvdi.getSendWriteExecutables());
				if (!iReaderInfo.isSharedBufferAccessPossible(writerInfo)) {
					return true;
				}
			}
		}

		// no receive buffer required
		return false;
	}

}
