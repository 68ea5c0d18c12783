package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

/**
 * Generates the implicit IStatus API. It reads the status stored in the data handle that the IRead
 * API of the same runnable assigned.
 */
public class IStatusAPIFunction extends AbstractImplicitSRAPIFunction {

	public IStatusAPIFunction(AtomicSoftwareComponentInstance swc, String name, RVariableDataInstance rvdi) {
		super(swc, name, rvdi);
		rvdi.addIStatusAPI(this);
	}
	
	/** Override for subclass-specific return type */
	@Override
	public RVariableDataInstance getVariableDataInstance() {
		return (RVariableDataInstance)super.getVariableDataInstance();
	}

	// Requires no OS object
	@Override
	public void allocateOsObjects() {
		// no need to allocate OSV
	}

	// Direct mapping - does not need osv call
	@Override
	protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction) {
		// As with IRead, a Ptr2Array variant exists only for array data.
		if (usePtr2ArrayType && !getVariableDataInstance().getImplementationDataType().isArrayType()) {
	        return null; // special case: there is no _Ptr2Array variants for data which is not an array
	    }

        ICValue result;
		final DataHandleVariable dataHandleVariable = getDataHandleVariableInstance(macroArguments);

		// CDS optimization: take the status from the buffer handled by the rips plugin
		if (dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
			// With CDS, the status comes from the plugin buffer. This is checked before the
			// parameter connection, so a parameter connection does not force OK in this branch.
			result = ((DataHandleVariable) RIPSApi.callRteRipsIRBufferRef(getVariableDataInstance(), getRunnableName(), 
					new PointerImplementationDataType(dataHandleVariable.getDataType(), false)).followRef()).getStatus();
		} else {
			// parameter connection: status is always OK
			if (getVariableDataInstance().hasParameterConnection()) {
				// A parameter connection has no stored status, so the result is the constant OK.
				return IRteErrorCodes.RTE_E_OK;
			}

			// use status by called handle
			result = dataHandleVariable.getStatus();
		}
		return result;
	}

	@Override
	protected AbstractImplementationDataType getReturnType() {
		return ImplementationDataTypes.getInstance().getStdReturnType();
	}

	@Override
	public String getAPIName() {
		return "IStatus";
	}

	@Override
	protected String getTraceHookPrefix() {
		// no trace hooks for IStatus operation (at present)
		return null;
	}
	
	@Override
	public int getDetServiceId() { 
		// Development error service id for IStatus.
		return 37;
	}
}
