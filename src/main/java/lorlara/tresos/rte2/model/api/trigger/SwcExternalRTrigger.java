/*
 * Links an external required trigger on a software component's require port to the receive signals
 * mapped to it, and holds the deserializer function set for it. mapSignal gets a receive signal
 * from the port owner's partition, copies the container's transformer chain onto it and records a
 * link in both directions. Only the serialized signals among those mapped count for isConnected
 * and getTransformedReceiveSignals.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.preprocessor.DataMappingsAllocator;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Required trigger for external events
 */
public class SwcExternalRTrigger extends AbstractExternalRTrigger {
    
    /**
     * Receive signals linked through mapSignal, in insertion order; adding the same signal twice
     * keeps one entry.
     */
    private Set<ReceiveSignal> m_receiveSignals = new LinkedHashSet<>();
    private InvSRXfrmChainFunc m_deserializer = null;

    /**
     * Constructor.
     */
    public SwcExternalRTrigger(ITrigger trigger, SwcRPortInstance requirePortInstance) {
        super(requirePortInstance, trigger);
    }
    
    @Override
    public boolean isConnected() {
        // With no connection of its own, the trigger still counts as connected once a mapped
        // receive signal is serialized; unserialized signals alone do not count.
        return super.isConnected() || getTransformedReceiveSignals().size() > 0;
    }
    
    @Override
    public void mapSignal(SignalContainer signalContainer) {
        Partition partition = getPortInstance().getParent().getPartition();
        ReceiveSignal receiveSignal = partition.addOrGetReceiveSignal(signalContainer);
        // The partition may return a signal that already existed, so its transformer chain is
        // replaced with the chain of the container being mapped now.
        receiveSignal.setTransformerChain(signalContainer.getTransformerChain());
        addReceiveSignal(receiveSignal);
    }
    
    private void addReceiveSignal(ReceiveSignal receiveSignal) {
        m_receiveSignals.add(receiveSignal);
        // Registers the back-link so the signal knows which required triggers use it.
        receiveSignal.addRequiredTrigger(this);
    }
    
    /**
     * @return The receive signals that are serialized.
     */
    public Set<ReceiveSignal> getTransformedReceiveSignals() {
        // Builds a new set on every call, holding only serialized signals in the order they were
        // mapped.
        return m_receiveSignals.stream().filter(receiveSig -> receiveSig.isSerialized())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * @return The deserializer function.
     */
    public InvSRXfrmChainFunc getInvSRXfrmChainFunc() {
        return m_deserializer;
    }

    /**
     * Sets the deserializer function.
     */
    public void setInvSRXfrmChainFunc(InvSRXfrmChainFunc func) {
        m_deserializer = func;
    }

    /**
     * @return The corresponding COM and LdCom receive signals
     */
    @Override
    public List<SignalContainer> getComAndLdComSignals(DataMappingsAllocator dma, ISystemSignal signal) {
        List<SignalContainer> comAndLdComSignals = new LinkedList<>();
        // COM signals come first, then LdCom signals; a signal in both lists appears twice.
        comAndLdComSignals.addAll(dma.getComRxSignalsBySystemSignal(signal));
        comAndLdComSignals.addAll(dma.getLdComRxSignalsBySystemSignal(signal));
        return comAndLdComSignals;
    }

    /**
     * @return The corresponding SwcR port instance
     */
    @Override
    public SwcRPortInstance getPortInstance() {
        // The constructor only accepts an SwcRPortInstance, which this cast relies on.
        return (SwcRPortInstance)super.getPortInstance();
    }

}
