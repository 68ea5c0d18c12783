/*
 * Builds the C expression for the implicit invalidate API of a provided data element, which
 * assigns an invalid value to one leaf of the runnable's data handle buffer. The constructor
 * registers the function with its provided data instance. getMapping starts from the data
 * instance's own invalid value. When the RTE handles inter-ECU invalidation, it takes the value
 * from the first mapped send signal or from the first group signal that has one instead. As a last
 * resort it uses the leaf type's zero initialization value. The result is a plain assignment, so
 * no OS objects or trace hooks are needed.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signalgroups.AbstractSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.util.Iterator;
import java.util.List;

public class IInvalidateAPIFunction extends AbstractImplicitSRAPIFunction {

	public IInvalidateAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
		super(swci, name, pvdi);
		// Registering here lets the provided data instance list this API among its invalidate
		// functions.
		pvdi.addIInvalidateAPI(this);
	}

	/** Override for subclass-specific return type */
	@Override
	public PVariableDataInstance getVariableDataInstance() {
		return (PVariableDataInstance)super.getVariableDataInstance();
	}

	@Override
	public void allocateOsObjects() {
		//requires no OS objects
	}

	// Direct mapping - does not need osv call
	@Override
	protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction) {
		if (usePtr2ArrayType) {
	        // A null mapping means no Ptr2Array variant is generated for this API.
	        return null; // special case: there is no _Ptr2Array variants for invalidate
	    }
		
		PVariableDataInstance vdi = getVariableDataInstance();
		LeafValue invalid = vdi.getInvalid(APIOperationStatus.getOkStatus());
		CValue invalidValue = invalid != null ? invalid.value : null;
		// If no invalid leaf is configured, the value stays null for now and the FLAT descriptor
		// selects the leaf.
		VariableDescriptor variableDescriptor = invalid != null ? invalid.vd : VariableDescriptor.FLAT;
		
		// Handle InterECU Invalidation.
		if (IntermediateModel.getInstance().getEcucAccessor().rte.isInterECUInvalidationHandledByRte()) {
			// Intra-partition signals take precedence over inter-partition ones, and only the
			// first signal of the chosen set is consulted.
			if (vdi.getIntraPartitionSendSignals().size() > 0) {
				SendSignal sendSig = vdi.getIntraPartitionSendSignals().iterator().next();
				invalidValue = sendSig.getInvalidValue();
			} else if (vdi.getInterPartitionSendSignals().size() > 0) {
				SendSignal sendSig = vdi.getInterPartitionSendSignals().iterator().next();
				invalidValue = sendSig.getInvalidValue();
			} else if (vdi.getIntraPartitionSendSignalGroupMappings().size() > 0 || vdi.getInterPartitionSendSignalGroupMappings().size() > 0) {
				// Intra-partition group mappings are preferred over inter-partition ones. Their
				// mapped group signals are paired with the sub-elements of the implementation data
				// type.
				SendSignalGroupMapping sendSigGroup = vdi.getIntraPartitionSendSignalGroupMappings().size() > 0 
						? vdi.getIntraPartitionSendSignalGroupMappings().iterator().next()
						: vdi.getInterPartitionSendSignalGroupMappings().iterator().next();

				List<Pair<CVariable, SendSignal>> matches = AbstractSignalGroupMapping.match(vdi.getImplementationDataType().getSubElements(),
						sendSigGroup.getMappedGroupSignals());
				for (Pair<CVariable, SendSignal> pair: matches) {
					SendSignal sendSignal = pair.getLast();
					CValue comInvalidValue = sendSignal.getInvalidValue();
					// The first matched group signal with a non-null invalid value wins, and its C
					// variable becomes the leaf to invalidate. If none has one, the earlier value
					// and descriptor are kept.
					if (comInvalidValue != null) {
						invalidValue = comInvalidValue;
						CVariable cVariable = pair.getFirst();
						variableDescriptor = new VariableDescriptor(cVariable);
						break;
					}
				}
			}
		}
			
		// determine target variable
		CVariable dhv = getDataHandleVariableInstance(macroArguments).getValue();
		CVariable elementToInvalidate = variableDescriptor.findLeaf(dhv);

		// With no invalid value from the data instance or from COM, the leaf is reset to its
		// type's zero initialization value.
		if (invalidValue == null) {
			invalidValue = elementToInvalidate.getDataType().getZeroInitializationValue();
		}
		return elementToInvalidate.assignValue(invalidValue);
	}

	@Override
	protected AbstractImplementationDataType getReturnType() {
		return VoidImplementationDataType.VOID;
	}

	@Override
	public String getAPIName() {
		return "IInvalidate";
	}

	@Override
	protected String getTraceHookPrefix() {
		// no trace hooks for invalidate operation (at present)
		return null;
	}
	
	@Override
	public int getDetServiceId() { 
		return 36;
	}

}
