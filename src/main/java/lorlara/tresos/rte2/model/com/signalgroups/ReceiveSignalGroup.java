/*
 * Models a received signal group and gathers everything that reads from it: the receive data
 * instances in the same or another partition, its receive signals keyed by name, and its mappings.
 * The add methods fill these collections while the model is built. Later steps read them to choose
 * the Com read call, to create callback objects and to fill the shared service-needs entry. Which
 * callbacks exist and how the entry is filled both depend on the mappings and data instances added
 * by then.
 */
package lorlara.tresos.rte2.model.com.signalgroups;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupInvalidationCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupReceptionCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupReceptionOutdatedCallback;
import lorlara.tresos.rte2.model.com.AliveTimeoutHandler;
import lorlara.tresos.rte2.model.com.IReceiveTransformable;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.com.svcneeds.ComSignalGroup;
import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.swcutils.helpers.GeneralHelpers;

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

/**
 * Represents a ReceiveSignalGroup AUTOSAR element.
 *
 */
public class ReceiveSignalGroup extends AbstractComSignalGroup implements
		IReceiveTransformable {

	/**
	 * Constructor.
	 *
	 * @param parent
	 *            Parent partition.
	 *
	 * @param name
	 *            Component name.
	 *
	 * @param signalGroupContainer
	 *            ComModule signal group container.
	 */
	public ReceiveSignalGroup(final Partition parent,
		final String name,
		final SignalGroupContainer signalGroupContainer) {
		super(parent, name, signalGroupContainer);
	}

	/**
	 * The set of local variable data instances connected by this signal group.
	 */
	private Set<RVariableDataInstance> m_intraPartitionVariableDataInstances = new LinkedHashSet<>();

	/**
	 * The set of foreign variable data instances connected by this signal
	 * group.
	 */
	private Set<RVariableDataInstance> m_interPartitionVariableDataInstances = new LinkedHashSet<>();

	/**
	 * The set of signals forming the signal group.
	 */
	private Map<String, ReceiveSignal> m_receiveSignals = new LinkedHashMap<>();

	/**
	 * The list of mappings of the signal group.
	 */
	@XmlElementWrapper(name = "receiveSignalGroupMappings")
	@XmlElement(name = "signalGroupMapping")
	private List<ReceiveSignalGroupMapping> m_receiveSignalGroupMappings = new LinkedList<>();

	/**
	 * Helper to manage alive timeout. Alive timeout is a mechanism that
	 * notifies about reception timeouts.
	 */
	private final AliveTimeoutHandler m_aliveTimeoutHandler = new AliveTimeoutHandler(this);

	/**
	 * Returns a read-only view, so later additions through the add method show up in it.
	 */
	public Set<RVariableDataInstance> getIntraPartitionVariableDataInstances() {
		return Collections.unmodifiableSet(m_intraPartitionVariableDataInstances);
	}

	/**
	 * Adds a local {@code RVariableDataInstance}.
	 * @param intraPartitionVariableDataInstance intra partition RVDI
	 */
	public void addIntraPartitionVariableDataInstance(
			final RVariableDataInstance intraPartitionVariableDataInstance) {
		// Being a set, adding the same instance again has no effect, and insertion order is kept.
		m_intraPartitionVariableDataInstances.add(intraPartitionVariableDataInstance);
	}

	public Set<RVariableDataInstance> getInterPartitionVariableDataInstances() {
		return Collections.unmodifiableSet(m_interPartitionVariableDataInstances);
	}

	/**
	 * Adds a foreign {@code RVariableDataInstance}.
	 * @param interPartitionVariableDataInstance inter partition RVDI
	 */
	public void addInterPartitionVariableDataInstance(
			final RVariableDataInstance interPartitionVariableDataInstance) {
		m_interPartitionVariableDataInstances.add(interPartitionVariableDataInstance);
	}

	@Override
	public Set<RVariableDataInstance> getVariableDataInstances() {
		// Combines local and foreign receivers, so callers see every data instance fed by this
		// group regardless of partition.
		return GeneralHelpers.unionSet(
				m_intraPartitionVariableDataInstances,
				m_interPartitionVariableDataInstances);
	}

	@XmlElementWrapper(name = "receiveSignals")
	@XmlElement(name = "receiveSignal")
	public Collection<ReceiveSignal> getReceiveSignals() {
		// Values come back in the order each name was first added, because the map is a
		// LinkedHashMap.
		return m_receiveSignals.values();
	}

	/**
	 * Adds a receive signal if it was not already created by a previous
	 * mapping. Returns the signal, if it already existed.
	 *
	 * @param name of the signal to add
	 *
	 * @return the found or created signal.
	 */
	public ReceiveSignal addOrGetReceiveSignal(String name) {
		Assert.assertNotNull("name", name);
		// A signal already created under this name by an earlier mapping is reused, so two
		// mappings naming the same signal share one object.
		ReceiveSignal receiveSignal = m_receiveSignals.get(name);
		if (receiveSignal == null) {
			receiveSignal = new ReceiveSignal(getPartition(), this, name);
			m_receiveSignals.put(name, receiveSignal);
		}
		return receiveSignal;
	}

	/**
	 * Read-only view of the mappings in the order they were added; callback and service-entry
	 * allocation iterate it.
	 */
	public List<ReceiveSignalGroupMapping> getReceiveSignalGroupMappings() {
		return Collections.unmodifiableList(m_receiveSignalGroupMappings);
	}

	/**
	 * Adds a signal group mapping.
	 *
	 * @param receiveSignalGroupMapping
	 *            Signal group mapping to add.
	 */
	void addReceiveSignalGroupMapping(
			final ReceiveSignalGroupMapping receiveSignalGroupMapping) {
		m_receiveSignalGroupMappings.add(receiveSignalGroupMapping);
	}

	@Override
	public ICPrimitive generateCall(CVariable rawData, ICPrimitive rawDataLength) {
		// The inherited no-argument overload passes two nulls, so it always takes this plain
		// receive path; the array variant needs both a buffer and a length.
		if (rawData == null || rawDataLength == null) {
			return IntermediateModel.getInstance().getComAPI().receiveSignalGroup(getHandleId());
		} else {
			return IntermediateModel.getInstance().getComAPI().receiveSignalGroupArray(getHandleId(), rawData, rawDataLength);
		}

	}

	@Override
	public void allocateCallbacks() {
		// Set if at least one mapping's data instance needs an invalidation callback; a single
		// mapping is enough.
		boolean invalid = false;

		for (ReceiveSignalGroupMapping receiveSignalGroupMapping : getReceiveSignalGroupMappings()) {
			if (ReceiveSignal.isInvalidCallbackRequired(receiveSignalGroupMapping.getVariableDataInstance())) {
				invalid = true;
			}
		}

		// Each callback object is built with this group's partition, the group itself and the
		// shared service-needs entry.
		if (hasReceptionCallback()) {
			new SignalGroupReceptionCallback(m_partition, this, m_svcAsEntry);
		}
		if (invalid) {
			new SignalGroupInvalidationCallback(m_partition, this, m_svcAsEntry);
		}

		// Outdated notification is created only when some alive timeout above zero exists; the
		// smallest one is passed on.
		if (m_aliveTimeoutHandler.getSmallestNonZeroAliveTimeout() != null) {
			new SignalGroupReceptionOutdatedCallback(m_partition, this,
					m_svcAsEntry,
					m_aliveTimeoutHandler.getSmallestNonZeroAliveTimeout());
		}
	}

	public boolean hasReceptionCallback() {
		// Any mapped IP channel forces a reception callback before the mappings are even checked.
		if (getMappedIPChannels().size() > 0) {
			return true;
		} else {
			for (ReceiveSignalGroupMapping receiveSignalGroupMapping : getReceiveSignalGroupMappings()) {
				RVariableDataInstance vdi = receiveSignalGroupMapping.getVariableDataInstance();
				// Reads as (accessed and not directly readable from Com) or has data-received
				// events, since && binds tighter than ||; for example, an instance that is never
				// accessed but has one data-received event still returns true.
				if (vdi.isAccessed() && !vdi.isDirectlyReadFromComSupported()
						|| !vdi.getDataReceivedEvents().isEmpty()) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public void allocateSvcAsRequestOperation(List<ComSignalGroup.SignalGroupEntry> signalGroups, APIOperationStatus status) {
		// Ends as the policy of the last mapping whose policy is not NONE, so a later mapping
		// overrides an earlier one.
		HandleInvalidEnum invalidAction = HandleInvalidEnum.NONE;
		List<ComSignalGroup.ComGroupSignalEntry> comGroupSignals = new ArrayList<>();
		for (ReceiveSignalGroupMapping mapping : getReceiveSignalGroupMappings()) {
			RVariableDataInstance vdi = mapping.getVariableDataInstance();
			if (!HandleInvalidEnum.NONE.equals(vdi.getInvalidationPolicy())) {
				invalidAction = vdi.getInvalidationPolicy();
			}
			// Group signal entries of all mappings are concatenated in mapping order into one
			// list.
			comGroupSignals.addAll(createSvcAsGroupSignalEntries(vdi, mapping.getMappedGroupSignals()));
		}
		// Only REPLACE is written to the entry; any other non-NONE policy leaves the data invalid
		// action unset.
		if (HandleInvalidEnum.REPLACE.equals(invalidAction)) {
			m_svcAsEntry.setDataInvalidAction(new SingleValue(ComSignalGroup.SignalGroupEntry.DATA_INVALID_ACTION.REPLACE.name()));
		}
		m_svcAsEntry.setComGroupSignals(comGroupSignals);
		// The same entry object held by this group is appended on each call, which is why the base
		// class asks for a single call per group.
		signalGroups.add(m_svcAsEntry);
	}

	@Override
	public boolean generateDataConversion(
			CStatements statements,
			CVariable signalReceptionBuffer,
			ReceiveBufferInstance rb) {
		// no data conversion is generated for signal groups
		return false;
	}

	@Override
	public AliveTimeoutHandler getAliveTimeoutHandler() {
		// The handler was built with this group in its field initializer, so it is the same
		// instance for the group's whole lifetime.
		return m_aliveTimeoutHandler;
	}

}
