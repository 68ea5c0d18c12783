/*
 * Links a receiving variable data instance to a receive signal group and to the named group
 * signals it uses, and emits the C code that reads those signals into a destination variable. The
 * constructor turns each name into a signal of the group and registers the mapping with that
 * group. The overridden getters narrow the inherited results to the receive-side types. Generation
 * pairs element variables with mapped signals, then receives each signal either straight into its
 * element or into a local buffer that a conversion formula then copies into the element.
 */
package lorlara.tresos.rte2.model.com.signalgroups;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.ArrayList;
import java.util.List;

public class ReceiveSignalGroupMapping 
	extends AbstractSignalGroupMapping
{
	public ReceiveSignalGroupMapping(RVariableDataInstance parent, ReceiveSignalGroup receiveSignalGroup, List<String> groupSignalNames) {
		super(parent, receiveSignalGroup, getGroupSignals(receiveSignalGroup, groupSignalNames));
		// The group learns of this mapping while the constructor is still running, so every
		// constructed mapping is already listed in its group.
		receiveSignalGroup.addReceiveSignalGroupMapping(this);
	}

	/**
	 * Keeps the order of groupSignalNames; a repeated name yields the same signal object twice,
	 * and an empty list yields an empty result.
	 */
	private static List<ReceiveSignal> getGroupSignals(ReceiveSignalGroup receiveSignalGroup,
			List<String> groupSignalNames) {
		List<ReceiveSignal> result = new ArrayList<ReceiveSignal>(groupSignalNames.size());
		for (String signalName : groupSignalNames)
			result.add(receiveSignalGroup.addOrGetReceiveSignal(signalName));
		return result;
	}
	
	@Override
	public List<ReceiveSignal> getMappedGroupSignals() {
		// The unchecked cast relies on the constructor having handed only ReceiveSignal entries to
		// the superclass.
		return (List<ReceiveSignal>) super.getMappedGroupSignals();
	}

	@Override
	public ReceiveSignalGroup getSignalGroup() {
		return (ReceiveSignalGroup)super.getSignalGroup();
	}

	@Override
	public RVariableDataInstance getVariableDataInstance() {
		return (RVariableDataInstance)super.getVariableDataInstance();
	}

    /**
     * Generates a receive shadow signal call for every element matched to a mapped group signal.
     * If a network representation conversion is needed, the signal is first received into a
     * local buffer and then converted into the destination element.
     */
	public void generateReceiveShadowSignalsCall(CStatements output, CVariable dest) {
		RVariableDataInstance rvdi = getVariableDataInstance();
		// When the instance has an inter-ECU mapped element, matching runs over the sub-elements
		// of the outer port's data type rather than over the destination's own elements.
		VariableDescriptor mappedDataTypeElement = rvdi.getInterEcuMappedDataTypeElement();
		List<CVariable> elementArray;
		if (mappedDataTypeElement != null) {
			IDataTypePair dataTypesOfOuterPort = rvdi.getDataTypesOfOuterPort();
			elementArray = dataTypesOfOuterPort.getDataType().getSubElements(dataTypesOfOuterPort.getApplDataType());
		} else
			elementArray = dest.getElementsInDepthFirstTraversal();

		// With no matches nothing is written, not even the trailing blank line.
		List<Pair<CVariable, ReceiveSignal>> matches = AbstractSignalGroupMapping.match(elementArray, getMappedGroupSignals());
    	if (!matches.isEmpty()) {
			for (Pair<CVariable, ReceiveSignal> pair : matches) {
				CVariable element = pair.getFirst();
				ReceiveSignal signal = pair.getLast();
				// With a mapped element, only the sub-element its descriptor matches is handled,
				// and every other pair is skipped.
				if (mappedDataTypeElement != null && !mappedDataTypeElement.matches(new VariableDescriptor(element)))
					continue;
				// The matched sub-element only selects the signal; the value is then written into
				// dest itself.
				if (mappedDataTypeElement != null)
					element = dest;
				AbstractImplementationDataType signalType = 
					signal.getBufferType(element.getDataType());
				// The buffer is created for every pair but is declared and used only when a
				// conversion formula exists.
				CVariable networkRepresentation = signalType.createCVariable(
						"Rte_NetworkRepresentation_" + signal.getName(), null, CScope.LOCAL);
				ConversionFormula formula = signal.getNetworkRepresentationFormula(rvdi, networkRepresentation, element, new VariableDescriptor(element));
				if (formula != null) {
					// The buffer lives in its own block, so each converted signal gets its own
					// scope. The last argument passes the original matched element, which differs
					// from element when dest replaced it.
					CBlock internalBufferBlock = output.block();
					internalBufferBlock.addLocalVariable(networkRepresentation);
					internalBufferBlock.appendsn(
							comAPI.receiveShadowSignal(signal.getHandleId(), networkRepresentation));
					signal.generateComHookSignal(internalBufferBlock, networkRepresentation);
					formula.generateConversion(internalBufferBlock, networkRepresentation, element,
							signal, rvdi, pair.getFirst());
				} else {
					output.appendsn(
							comAPI.receiveShadowSignal(signal.getHandleId(), element));
					signal.generateComHookSignal(output, element);
				}
			}
			// A single blank line follows all the generated receive calls.
			output.appendln();
		}
    }
}
