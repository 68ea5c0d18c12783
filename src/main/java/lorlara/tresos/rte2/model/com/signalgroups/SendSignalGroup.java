/*
 * Models the sending side of a signal group in a partition. It holds the send signals by name, the
 * mappings that tie provided variable data instances to the group, and two sets of intra- and
 * inter-partition instances. Each mapping registers itself through the package-private add method.
 * From those mappings the group derives its variable data instances, decides whether to create
 * transmission feedback callbacks, and builds the group signal entries for service needs.
 * generateCall picks the plain or the array send call of the COM API.
 */
package lorlara.tresos.rte2.model.com.signalgroups;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupTransAckCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupTransErrCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupTransOutdatedCallback;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import eb.tresos.com.svcneeds.ComSignalGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class SendSignalGroup 
	extends AbstractComSignalGroup
{
	public SendSignalGroup(Partition parent, String name, SignalGroupContainer signalGroupContainer) {
		super(parent, name, signalGroupContainer);
	}
    
	/**
	 * Insertion order is kept, so getSendSignals iterates in creation order, and each name maps to
	 * exactly one signal.
	 */
	private Map<String, SendSignal> m_sendSignals = 
		new LinkedHashMap<String, SendSignal>();
	/**
	 * Mappings are kept in registration order and serialized under the sendSignalGroupMappings
	 * wrapper.
	 */
	@XmlElementWrapper(name="sendSignalGroupMappings")
	@XmlElement(name="signalGroupMapping")
	private List<SendSignalGroupMapping> m_sendSignalGroupMappings =
		new LinkedList<SendSignalGroupMapping>();
	private Set<PVariableDataInstance> m_intraPartitionVariableDataInstances = 
		new LinkedHashSet<PVariableDataInstance>();
	private Set<PVariableDataInstance> m_interPartitionVariableDataInstances = 
		new LinkedHashSet<PVariableDataInstance>();

	@XmlElementWrapper(name="sendSignals")
	@XmlElement(name="sendSignal")
	public Collection<SendSignal> getSendSignals() {
		// Returns the live values view, so signals added later show up in a view the caller
		// already holds.
		return m_sendSignals.values();
	}
	
	public SendSignal addOrGetSendSignal(String name) {
		// A null name is rejected before the lookup.
		Assert.assertNotNull("name", name);
		SendSignal sendSignal = m_sendSignals.get(name);
		// The signal is created on its first request, and every later request for that name
		// returns the same instance.
		if (sendSignal == null)
			m_sendSignals.put(name, sendSignal = new SendSignal(getPartition(), this, name));
		return sendSignal;
	}
	
    public Set<PVariableDataInstance> getIntraPartitionVariableDataInstances() {
    	// The view is read-only but still reflects later additions.
    	return Collections.unmodifiableSet(m_intraPartitionVariableDataInstances);
    }
    public void addIntraPartitionVariableDataInstance(PVariableDataInstance intraPartitionVariableDataInstance) {
    	m_intraPartitionVariableDataInstances.add(intraPartitionVariableDataInstance);
    }
    public Set<PVariableDataInstance> getInterPartitionVariableDataInstances() {
    	return Collections.unmodifiableSet(m_interPartitionVariableDataInstances);
    }
    public void addInterPartitionVariableDataInstance(PVariableDataInstance interPartitionVariableDataInstance) {
    	m_interPartitionVariableDataInstances.add(interPartitionVariableDataInstance);
    }
	public List<SendSignalGroupMapping> getSendSignalGroupMappings() {
		return Collections.unmodifiableList(m_sendSignalGroupMappings);
	}
	/**
	 * Called from the SendSignalGroupMapping constructor, so every mapping built on this group
	 * ends up in the list.
	 */
	void addSendSignalGroupMapping(SendSignalGroupMapping sendSignalGroupMapping) {
		m_sendSignalGroupMappings.add(sendSignalGroupMapping);
	}

	@Override
	public Set<PVariableDataInstance> getVariableDataInstances() {
		// Builds a fresh set on each call; two mappings from the same instance give one entry.
		Set<PVariableDataInstance> allDataElements = 
			new LinkedHashSet<PVariableDataInstance>();
		for (SendSignalGroupMapping signalGroupMapping : getSendSignalGroupMappings())
			allDataElements.add(signalGroupMapping.getVariableDataInstance());
		return allDataElements;
	}
	
	@Override
    public ICPrimitive generateCall(CVariable rawData, ICPrimitive rawDataLength) {
		// The array variant needs both values; if either is null, the plain group send call is
		// produced.
		if (rawData == null || rawDataLength == null)
			return IntermediateModel.getInstance().getComAPI().sendSignalGroup(getHandleId());
		else
			return IntermediateModel.getInstance().getComAPI().sendSignalGroupArray(getHandleId(), rawData, rawDataLength);
    }

	/**
	 * The three callback objects are created only through their constructors and are not stored
	 * here.
	 */
	private void allocateFeedbackCallbacks(double ackTimeout) {
		new SignalGroupTransAckCallback(m_partition, this, m_svcAsEntry);
		new SignalGroupTransErrCallback(m_partition, this, m_svcAsEntry);
		new SignalGroupTransOutdatedCallback(m_partition, this, m_svcAsEntry, ackTimeout);
	}

	@Override
	public void allocateCallbacks() {
		// Only the first mapping whose instance requires status triggers allocation, so the
		// callbacks are created at most once per call. Example: mappings A (no status), B (status,
		// timeout 0.5) and C (status, timeout 1.0) give callbacks with timeout 0.5, and C's
		// timeout is ignored.
		for (SendSignalGroupMapping sendSignalGroupMapping : getSendSignalGroupMappings())
			if (sendSignalGroupMapping.getVariableDataInstance().isStatusRequired()) {
				allocateFeedbackCallbacks(sendSignalGroupMapping.getVariableDataInstance().getAckTimeout());
				break;
			}
	}

	@Override
	public void allocateSvcAsRequestOperation(
			List<ComSignalGroup.SignalGroupEntry> signalGroups, APIOperationStatus status) {
        // Entries are concatenated in the order of the mappings.
        List<ComSignalGroup.ComGroupSignalEntry> comGroupSignals = new ArrayList<ComSignalGroup.ComGroupSignalEntry>();
		for (SendSignalGroupMapping sendSignalGroupMapping : getSendSignalGroupMappings()) {
			PVariableDataInstance de = sendSignalGroupMapping.getVariableDataInstance();
			comGroupSignals.addAll(createSvcAsGroupSignalEntries(de, sendSignalGroupMapping.getMappedGroupSignals()));
        }
		// Replaces the entry's group signal list, then appends the same entry object, so a second
		// call would add it to signalGroups again.
		m_svcAsEntry.setComGroupSignals(comGroupSignals);
		signalGroups.add(m_svcAsEntry);
	}
}
