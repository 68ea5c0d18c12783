package lorlara.tresos.rte2.model.com.signalgroups;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.ComAPI;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Abstract signal group mapping class which represents the data transport of a signal group
 * from the RTE to the {@code ComSupport}.
 *
 */
public abstract class AbstractSignalGroupMapping extends AbstractUUID {

	/**
	 * ComService API to register signals.
	 */
	protected final ComAPI comAPI;

	/**
	 * Signal group to which this mapping belongs to.
	 */
	private final AbstractComSignalGroup m_signalGroup;

	/**
	 * The variable data instance object that represents an element of an
	 * <code>AClientServerInterface</code> or an <code>ASenderReceiverInterface</code>.
	 */
	@XmlElement(name = "variableDataInstanceRef")
	@XmlIDREF
	private final AbstractVariableDataInstance<?> m_variableDataInstance;

	/**
	 * All signals which are mapped to the current instance.
	 */
	@XmlElementWrapper(name = "mappedGroupSignals")
	@XmlElement(name = "signalRef")
	@XmlIDREF
	private final List<? extends AbstractComSignal> m_mappedGroupSignals;

	/**
	 * Constructor.
	 *
	 * @param parent
	 *            The variable data instance object that represents an element
	 *            of an <code>AClientServerInterface</code> or an
	 *            <code>ASenderReceiverInterface</code>.
	 * @param signalGroup
	 *            The representation of a <code>ComISignalGroup</code> that will
	 *            be linked to the current instance.
	 * @param mappedGroupSignals
	 *                  The signal group elements.
	 */
	public AbstractSignalGroupMapping(final AbstractVariableDataInstance<?> parent,
			final AbstractComSignalGroup signalGroup,
			final List<? extends AbstractComSignal> mappedGroupSignals) {
		super();
		Assert.assertNotNull("parent", parent);
		Assert.assertNotNull("signalGroup", signalGroup);
		Assert.assertNotNull("mappedGroupSignals", mappedGroupSignals);
		m_variableDataInstance = parent;
		m_signalGroup = signalGroup;
		m_mappedGroupSignals = mappedGroupSignals;
		comAPI = IntermediateModel.getInstance().getComAPI();
	}

	/**
	 * Gets the list of all signals which are mapped to this instance.
	 *
	 * @return the list of all signals which are mapped to this mapping
	 */
	public List<? extends AbstractComSignal> getMappedGroupSignals() {
		return m_mappedGroupSignals;
	}

	/**
	 * Gets the reference of the <code>ComISignalGroup</code> instance
	 * that is linked with this <code>AbstractSignalGroupMapping</code> instance.
	 *
	 * @return the signal group model object
	 */
	public AbstractComSignalGroup getSignalGroup() {
		return m_signalGroup;
	}

	/**
	 * Gets the variable data instance object that represents an element of an
	 * <code>AClientServerInterface</code> or an
	 * <code>ASenderReceiverInterface</code>.
	 *
	 * @return variable data instance the variable data instance object which
	 *         represents an <code>AClientServerInterface</code> or an
	 *         <code>ASenderReceiverInterface</code>
	 */
	public AbstractVariableDataInstance<?> getVariableDataInstance() {
		return m_variableDataInstance;
	}

	/**
	 * Checks if the mapping is from the same or another partition:
	 * <ul>
	 * <li><code>true</code> in case the mapping is from the a port in the same partition
	 * <li><code>false</code> in case the mapping is from a port in another partition
	 * </ul>
	 *
	 * @return <code>true</code> in case this mapping represents an outgoing
	 *         connection to, or an incoming connection from, an
	 *         <code>ComISignalGroup</code> of the same partition
	 */
	public boolean isIntraPartition() {
		// Compares the partition of the receiving or sending port's component with the partition
		// owning the signal group.
		return getParentPartition().equals(m_signalGroup.getPartition());
	}

	/**
	 * Gets the partition, which is the parent of the port instance.
	 *
	 * @return partition parent partition
	 */
	protected Partition getParentPartition() {
		// The partition is reached through port instance, then its parent component, then that
		// component's partition.
		return m_variableDataInstance.getPortInstance().getParent().getPartition();
	}

	@Override
	public int hashCode() {
		// Uses only the signal group, the implementation data type and the mapped signals, all of
		// which equals also compares, so equal mappings keep equal hash codes.
		int result = m_signalGroup.hashCode()
				+ m_variableDataInstance.getImplementationDataType().hashCode()
				+ m_mappedGroupSignals.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison keeps send and receive mappings apart even when all fields agree.
		if (!this.getClass().equals(obj.getClass())) {
			return false;
		}
		final AbstractSignalGroupMapping other = (AbstractSignalGroupMapping) obj;
		if (!m_signalGroup.equals(other.m_signalGroup)) {
			return false;
		}
		// Mappings with the same signal group but different implementation data types are
		// distinct.
		if (!m_variableDataInstance.getImplementationDataType().equals(other.m_variableDataInstance.getImplementationDataType())) {
			return false;
		}
		if (!GeneralHelpers.nullSafeEquals(
				m_variableDataInstance.getInterEcuMappedDataTypeElement(),
				other.m_variableDataInstance.getInterEcuMappedDataTypeElement())) {
			return false;
		}

		AbstractApplicationDataType adt = m_variableDataInstance.getDataTypesOfOuterPort().getApplDataType();
		// The application data type of either side is used, so a mapping without one is still
		// checked against the other's conversion properties.
		AbstractApplicationDataType applDataType = adt != null ? adt : other.m_variableDataInstance.getDataTypesOfOuterPort().getApplDataType();
		if (applDataType != null) {
			// We must respect the potential scale factor which influences the application -> network conversion!
			List<VariableDescriptor> leafElements = VariableDescriptor.getDepthFirstVariableDescriptors(applDataType);
			Iterator<VariableDescriptor> elemIter = leafElements.iterator();
			for (AbstractComSignal signal : getMappedGroupSignals()) {
				if (!elemIter.hasNext()) {
					return false;
				}
				VariableDescriptor vd = elemIter.next();
				ISwDataDefProps existingProps = signal.getNetworkRepresentationOrPhysicalProps(m_variableDataInstance, vd);
				ISwDataDefProps otherProps = signal.getNetworkRepresentationOrPhysicalProps(other.m_variableDataInstance, vd);
				// Two mappings differing only in scaling or conversion must stay separate, since
				// they need different application-to-network conversions.
				if (!DataTypeUtils.haveEqualConversionProps(existingProps, otherProps)) {
					return false;
				}
			}
		}

		if (!m_mappedGroupSignals.equals(other.m_mappedGroupSignals)) {
			return false;
		}

		return true;
	}

	/**
	 * Match signals with variable descriptors.
	 * This implementation accounts for cases when multiple ECUC signals
	 * represent a single uint8_n element.
	 *
	 * @param elements the leaf variables of the data type
	 * @param groupSignals the group signals to match
	 * @return the matched pairs, or an empty list if the counts do not match
	 */
	public static <T extends AbstractComSignal> List<Pair<CVariable, T>> match(
			final List<CVariable> elements,
			final List<T> groupSignals) {
		List<Pair<CVariable, T>> result = new ArrayList<>();
		Iterator<T> signalIter = groupSignals.iterator();
		Iterator<CVariable> variableIter = elements.iterator();
		// Walks both lists in step; each pair binds one leaf variable to one signal.
		while (variableIter.hasNext() && signalIter.hasNext()) {
			CVariable element = variableIter.next();
			T signal = signalIter.next();

			if (signal.getType() == SignalContainer.SignalType.UINT8_N || signal.getType() == SignalContainer.SignalType.UINT8_DYN) {
				// A uint8_n or dynamic byte signal may face a single element of a byte array; it
				// is then paired with the whole array instead.
				if (!isByteArray(element) && isByteArray(element.getReferencedBy())) {
					element = element.getReferencedBy();
					// Skips the remaining array elements. Example: for a 4-byte array the first
					// element was already consumed, so three more are skipped.
					for (long i = ((CArray) element).getSizeOfCurrentDimension(); i > 1 && variableIter.hasNext(); --i) {
						variableIter.next();
					}
				}
			}

			result.add(new Pair<CVariable, T>(element, signal));
		}
		// Any leftover on either side means the layout does not line up, and no partial result is
		// returned.
		return variableIter.hasNext() || signalIter.hasNext() ? Collections.<Pair<CVariable, T>>emptyList() : result;
	}

	private static boolean isByteArray(CVariable variable) {
		// Only arrays whose element type is a byte array type qualify.
		return variable instanceof CArray && ((CArray) variable).getDataType().isByteArrayType();
	}

	/**
	 * Returns a string representation of the current instance.<br>
	 * It is composed by &lt;vdi name&gt;_&lt;signal group name&gt;
	 */
	@Override
	public String toString() {
		return m_variableDataInstance.getName() + "_" + m_signalGroup.getName();
	}

}
