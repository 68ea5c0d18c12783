package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

/**
 * Generates the implicit IReadRef API, which returns a pointer into the data handle buffer instead
 * of a copy.
 */
public class IReadRefAPIFunction extends AbstractIReadAPIFunction {

	public IReadRefAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance rvdi) {
		super(swci, name, rvdi);
		// Registers itself with the data instance, so the IRead buffer assignment can also give
		// this API the same buffer.
		rvdi.addIReadRefAPI(this);
	}
	
	@Override
	public String getAPIName() {
		return "IReadRef";
	}

	@Override
	protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction) {

	    final AbstractImplementationDataType targetType = getVariableDataInstance().getImplementationDataType();

	    if (usePtr2ArrayType && !(targetType instanceof ArrayImplementationDataType)) {
			return null; // special case: there is no Ptr2Array variants for data which is not an array   
		}

		final DataHandleVariable dataHandleVariable = getDataHandleVariableInstance(macroArguments);
		final CVariable dataHandleValue;

		// if the CDS optimization is possible for the given buffer, use the FoO(x) macro implementation, otherwise, always return the address to the DE buffer
		if (dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
		   // With CDS, the buffer comes from the plugin's buffer reference. Otherwise the handle's
		   // own variable is used directly.
		   dataHandleValue = ((DataHandleVariable) RIPSApi.callRteRipsIRBufferRef(getVariableDataInstance(), getRunnableName(), 
				new PointerImplementationDataType(dataHandleVariable.getDataType(), false)).followRef()).getValue();
		} else {
			dataHandleValue = dataHandleVariable.getValue();			
		}

	    // for the implementation type, the reference to the element type of the array is needed to cast to the correct APP type
        final AbstractImplementationDataType dataType = usePtr2ArrayType || !(targetType instanceof ArrayImplementationDataType) ? targetType : ((ArrayImplementationDataType)targetType).getBaseType();

	    final ICAddress mapping = dataHandleValue.getAddress(usePtr2ArrayType).castTo(new PointerImplementationDataType(dataType, true));
	    return mapping;
	}

	@Override
	protected AbstractImplementationDataType getReturnType() {
		final AbstractImplementationDataType targetType = getVariableDataInstance().getImplementationDataType();
		// The return is always a pointer. Only arrays change type, to a pointer to the element
		// type, matching the mapping cast.
		if (targetType.isComplexType()) {
		    // for the implementation type, the reference to the element type of the array is needed to cast to the correct APP type
			return  targetType instanceof ArrayImplementationDataType ?
				new PointerImplementationDataType(((ArrayImplementationDataType)targetType).getBaseType(), true) :
				new PointerImplementationDataType(targetType, true);
		} else {
			return new PointerImplementationDataType(targetType, true);
		}
	}

	@Override
	protected String getTraceHookPrefix() {
		// no trace hooks for IReadRef operation (at present)
		return null;
	}
	
	@Override
	public int getDetServiceId() { 
		// Development error service id for IReadRef.
		return 49;
	}
	
}
