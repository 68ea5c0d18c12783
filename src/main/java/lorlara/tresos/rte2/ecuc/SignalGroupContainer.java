/*
 * Collects the signal containers of one signal group and derives the group's size from them.
 * Callers add group signals through the live list that getGroupSignals returns. The constructor
 * resolves the mapping reference once and binds the container to the Com configuration node.
 * getSizeInBits needs at least one group signal to be present.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalToIPduMapping;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class SignalGroupContainer extends ComContainer {
    private final DCtxt m_signalGroup;

    /** Reference to ISignalToIPduMapping of the signal group. */
    private final IISignalToIPduMapping m_signalToIPduMapping;

    /**
     * The list is built empty; it is filled only by callers through getGroupSignals.
     */
    @XmlElementWrapper(name = "groupSignalContainers")
    @XmlElement(name = "signalContainer")
    private final List<SignalContainer> m_groupSignals = new LinkedList<SignalContainer>();

    /**
     * @return signal group
     */
    public DCtxt getSignalGroup() {
        return m_signalGroup;
    }

    public List<SignalContainer> getGroupSignals() {
        return m_groupSignals;
    }

    @Override
    public long getSizeInBits() {
        // Sorts a copy, so the stored order of group signals stays as it is. After the sort by bit
        // position, the first element is the signal that starts lowest and the last is the one
        // that starts highest.
        final List<SignalContainer> sortedGroupSignals = new LinkedList<SignalContainer>(m_groupSignals);
        sortedGroupSignals.sort(Comparator.comparingLong(SignalContainer::getBitPosition));
        // With no group signals, get(-1) on the empty list throws IndexOutOfBoundsException.
        final SignalContainer lastGroupSignal = sortedGroupSignals.get(sortedGroupSignals.size() - 1);
        // The span runs from the lowest start bit to the end of the last signal. For example, a
        // last signal at bit 10 with 6 bits gives an end of 16, and that span is then turned into
        // a byte count and back into bits.
        final long numberOfOccupiedBytes = GeneralHelpers.getNumberOfOccupiedBytes(sortedGroupSignals.get(0).getBitPosition(),
                lastGroupSignal.getBitPosition() + lastGroupSignal.getSizeInBits());
        return numberOfOccupiedBytes * 8;
    }

    /**
     * Signal to IPdu mapping which references the signal group.
     */
    @Override
    public IISignalToIPduMapping getSignalToIPduMapping() {
        return m_signalToIPduMapping;
    }

    public SignalGroupContainer(final DCtxt signalGroup, final long id, final DCtxt signalToIPduMappingRef, final boolean isTx, final DCtxt mainFunction,
            final DCtxt ecucPdu, final DCtxt ipdu) {
        // Unlike SignalContainer, which takes the configuration node as a parameter, this always
        // uses the Com configuration node from the intermediate model instance.
        super(isTx, signalGroup, id, mainFunction, ecucPdu, IntermediateModel.getInstance().getEcucAccessor().getComConfigurationNode(), ipdu);
        m_signalGroup = signalGroup;
        IISignalToIPduMapping stipmr = null;
        // The mapping is kept only when the reference is set and resolves to an
        // IISignalToIPduMapping; otherwise it stays null.
        if (signalToIPduMappingRef != null && signalToIPduMappingRef.ref.isRef()) {
            IEntity entity = DataModelAccess.getReferencedEntity(signalToIPduMappingRef);
            if (entity instanceof IISignalToIPduMapping) {
                stipmr = (IISignalToIPduMapping) entity;
            }
        }
        m_signalToIPduMapping = stipmr;
    }

    public CDefine getHandleId() {
        return new CDefine(AbstractComSignal.getSignalGroupHandleId(getName()), getId());
    }

}
