/*
 * Sending counterpart of the receive mapping. It ties a provided variable data instance to a send
 * signal group, turns group signal names into send signals of that group, and registers itself
 * with the group. It also collects the IP channels mapped to it and emits the C code that writes
 * each matched element of a data variable into its shadow signal, converting through a local
 * network representation variable when a formula applies.
 */
package lorlara.tresos.rte2.model.com.signalgroups;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SendSignalGroupMapping
	extends AbstractSignalGroupMapping
{
	/**
	 * Insertion-ordered, so duplicate channels are ignored.
	 */
	private Set<VariableDataIPChannel> m_mappedIPChannels =
		new LinkedHashSet<VariableDataIPChannel>();

	public SendSignalGroupMapping(PVariableDataInstance parent, SendSignalGroup sendSignalGroup, List<String> groupSignalNames) {
		super(parent, sendSignalGroup, getGroupSignals(sendSignalGroup, groupSignalNames));
		sendSignalGroup.addSendSignalGroupMapping(this);
	}

	private static List<SendSignal> getGroupSignals(SendSignalGroup sendSignalGroup,
			List<String> groupSignalNames) {
		List<SendSignal> result = new ArrayList<SendSignal>(groupSignalNames.size());
		for (String signalName : groupSignalNames)
			result.add(sendSignalGroup.addOrGetSendSignal(signalName));
		return result;
	}
	
	@Override
	public List<SendSignal> getMappedGroupSignals() {
		return (List<SendSignal>) super.getMappedGroupSignals();
	}

	@Override
	public SendSignalGroup getSignalGroup() {
		return (SendSignalGroup)super.getSignalGroup();
	}

	@Override
	public PVariableDataInstance getVariableDataInstance() {
		return (PVariableDataInstance)super.getVariableDataInstance();
	}

    public Set<VariableDataIPChannel> getMappedIPChannels() {
		return Collections.unmodifiableSet(m_mappedIPChannels);
	}

	public void addMappedIPChannel(VariableDataIPChannel mappedIPChannel) {
		m_mappedIPChannels.add(mappedIPChannel);
	}

	public CStatements generateUpdateShadowSignalCalls(CStatements statements, CVariable data) {
	    // Elements are taken in depth-first order; with no matches the statements passed in are
	    // returned untouched.
	    List<Pair<CVariable, SendSignal>> matches = AbstractSignalGroupMapping.match(data.getElementsInDepthFirstTraversal(), getMappedGroupSignals());
	    if (!matches.isEmpty()) {
        	// The calls go into the block returned here, which is also the method's result, so
        	// callers should keep writing into the returned object.
        	CBlock block = statements.blockify();
	    	for (Pair<CVariable, SendSignal> pair : matches) {
        		CVariable element = pair.getFirst();
        		SendSignal signal = pair.getLast();
    			AbstractImplementationDataType signalType = signal.getBufferType(element.getDataType());
    			ConversionFormula formula = signal.getNetworkRepresentationFormula(getVariableDataInstance(), element, signalType, 
    					new VariableDescriptor(element, data));
    			// With a formula, element is replaced by a new local buffer that the conversion
    			// fills from data. The hook and the update call then use that buffer instead of
    			// the original element.
    			if (formula != null) {
    				element = 
    					block.addLocalVariable(signalType, "Rte_NetworkRepresentation_" + signal.getName(), null);
    				block.addLocalVariable(element);
					// pair.getFirst() still refers to the original matched element, not the
					// buffer.
					formula.generateConversion(block, data, element, signal, getVariableDataInstance(), pair.getFirst());
    			}
    			signal.generateComHookSignal(block, element);
				block.appendsn(
						comAPI.updateShadowSignal(signal.getHandleId(), element));
	    	}
        	block.appendln();
        	return block;
	    }
	    return statements;
    }

	@Override
	public String toString() {
		// Several mappings onto the same group print identically.
		return getSignalGroup().getName();
	}
    
}
