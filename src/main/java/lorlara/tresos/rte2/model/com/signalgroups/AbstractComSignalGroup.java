package lorlara.tresos.rte2.model.com.signalgroups;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.ComTaskConfigContainer;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import eb.tresos.com.svcneeds.ComSignalGroup;
import eb.tresos.svclib.api.event.SingleValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Stack;

/**
 * Abstract model representation of a signal group.
 *
 */
public abstract class AbstractComSignalGroup extends Transformable {

	/**
	 * Infix of generated handle IDs for signal groups.
	 */
	protected final String COM_SIGNAL_GROUP_HANDLE_ID_INFIX = "ComSignalGroup";

	/**
	 * The service needs as entry.
	 */
	protected final ComSignalGroup.SignalGroupEntry m_svcAsEntry = new ComSignalGroup.SignalGroupEntry();

	/**
	 * Com module signal group container.
	 */
	private final SignalGroupContainer m_signalGroupContainer;

	/**
	 * Constructor.
	 *
	 * @param parent
	 *            Parent partition (must not be <code>null</code>).<br>
	 *
	 * @param name
	 *            Signal group name (must not be <code>null</code>).<br>
	 *
	 * @param signalGroupContainer
	 *            ComModule signal group container.
	 */
	public AbstractComSignalGroup(final Partition parent,
			final String name,
			final SignalGroupContainer signalGroupContainer) {
		super(parent, name);
		m_svcAsEntry.setName(getName());
		m_signalGroupContainer = signalGroupContainer;
	}

	@Override
	public CExternalDefine getHandleId() {
		return m_signalGroupContainer.getHandleId();
	}

	public ICPrimitive generateCall() {
		return generateCall(null, null);
	}

	/**
	 * Allocate service needs entry for generated API operation specifications.
	 * Ensure to call this method only once per signal group.
	 *
	 * @param signalGroups The list of signal group entries where the new signal group entry is added.
	 *
	 * @param status		The API operation status to log messages.
	 */
	public abstract void allocateSvcAsRequestOperation(
			List<ComSignalGroup.SignalGroupEntry> signalGroups,
			APIOperationStatus status);

	/**
	 * Creates the corresponding SVC ASR configuration structure for each atomic signal.
	 *
	 * @param vdi The mapped variable data instance.
	 * @param groupSignals The mapped signals.
	 *
	 * @return The service configuration data structure.
	 */
	protected List<ComSignalGroup.ComGroupSignalEntry> createSvcAsGroupSignalEntries(
			final AbstractVariableDataInstance<?> vdi,
				final List<? extends AbstractComSignal> groupSignals) {
		List<ComSignalGroup.ComGroupSignalEntry> result = new ArrayList<>();

		// The init value is flattened to leaves in signal order, so the iterator yields one value
		// per group signal as long as the value has enough leaves.
		ICValue actualInitValue = vdi.getActualInitValue(false);
		final Iterator<ICValue> initValIterator = getLeafElements(actualInitValue, groupSignals).iterator();

		LeafValue invalid = vdi.getInvalid(APIOperationStatus.getOkStatus());
		// An empty match (element and signal counts differ) means no entries are produced at all,
		// even though init values were collected.
		List<? extends Pair<CVariable, ? extends AbstractComSignal>> matches = AbstractSignalGroupMapping.match(vdi.getImplementationDataType().getSubElements(), groupSignals);
		for (Pair<CVariable, ? extends AbstractComSignal> pair : matches) {
			AbstractComSignal signal = pair.getLast();
			ComSignalGroup.ComGroupSignalEntry comGroupSignalEntry = new ComSignalGroup.ComGroupSignalEntry();
			comGroupSignalEntry.setName(signal.getName());
			result.add(comGroupSignalEntry);
			// When the init value runs out of leaves, the remaining entries simply carry no init
			// value.
			if (initValIterator.hasNext()) {
				ICValue initValue = initValIterator.next();
				comGroupSignalEntry.setInitValue(new SingleValue(AbstractComSignal.formatTransformedValue(initValue)));
			}
			// Only the matched element whose descriptor equals the invalid value's descriptor gets
			// a data-invalid value; all others keep none.
			if (invalid != null && invalid.vd.matches(pair.getFirst())) {
				comGroupSignalEntry.setDataInvalidValue(new SingleValue(AbstractComSignal.formatTransformedValue(invalid.value)));
			}
		}
		return result;
	}

	/**
	 * Walks the value depth first and picks one value per group signal, in list order. A null
	 * value, or one with fewer leaves than signals, yields a shorter list.
	 */
	protected List<ICValue> getLeafElements(ICValue value, List<? extends AbstractComSignal> groupSignals) {
		List<ICValue> valuesInDepthFirstTraversal = new ArrayList<>();
		Stack<Iterator<ICValue>> iterators = new Stack<>();
		// The root value is wrapped in a one-element iterator so the traversal treats it like any
		// nested element.
		iterators.push(Collections.singleton(value).iterator());
		for (AbstractComSignal nextSignal : groupSignals) {
			ICValue nextVal = getValueFor(nextSignal.getType(), iterators);
			if (nextVal != null) {
				valuesInDepthFirstTraversal.add(nextVal);
			}
		}
		return valuesInDepthFirstTraversal;
	}

	/**
	 * Returns the next leaf in depth-first order, or null once every iterator on the stack is
	 * exhausted. The stack is shared across calls so the walk resumes where the previous signal
	 * stopped.
	 */
	private ICValue getValueFor(SignalContainer.SignalType type, Stack<Iterator<ICValue>> iterators) {
		while (iterators.size() > 0) {
			Iterator<ICValue> currentIter = iterators.peek();
			if (currentIter.hasNext()) {
				ICValue currentValue = currentIter.next();
				if (currentValue instanceof CComplexValue) {
					CComplexValue complexValue = (CComplexValue) currentValue;
					// Descend into the complex value; its iterator stays on the stack until
					// exhausted so later signals continue inside it.
					iterators.push(complexValue.iterator());
					ICValue found = getValueFor(type, iterators);
					// a uint8_n signal takes the whole byte array instead of its first element
					if (type == SignalContainer.SignalType.UINT8_N && found instanceof CPrimitiveValue) {
						// Popping skips the rest of the array, so the next signal starts after the
						// whole byte array rather than at its second element.
						iterators.pop();
						return complexValue;
					}
					return found;
				}
				return currentValue;
			}
			iterators.pop();
		}
		return null;
	}

	/**
	 * @return The number of signal groups which can be queued before they are transmitted through the underlying layers.
	 */
	@Override
	public long getSendQueueLength() {
		// Without a Com task configuration the queue length falls back to 1.
		Optional<ComTaskConfigContainer> comConfigContainer = getComTaskConfigContainer();
		return comConfigContainer.isPresent() ? comConfigContainer.get().sendSignalGroupQueueLength : 1;
	}

}
