/*
 * Models the receiving side of a variable data element and emits the C code that reads or dequeues
 * its value. It holds the receive queue and buffer, the data-received events, and a default IP
 * channel plus per-Transformable channel overrides. It also maps connected providing elements to
 * sub-element descriptors. generateReceive builds a ReceiveReadRequest and emits the IP-channel
 * reads first. It then emits either one RIPS read call or dequeue code wrapped according to each
 * queue's data consistency mechanism, and last hands transformer error handling to the subclass.
 * The init value and the address method fall back from this element to the connected providing
 * elements.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.RteRipsStartStopBlock;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.types.ReceiveReadRequest;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractReadReceiveAPIFunction;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISubElementMapping;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * base class for model element which represents an implementation of a requires
 * V variable data prototype
 *
 * @param <T> Access type for containing port
 */
public abstract class AbstractRVariableDataInstance<T extends AbstractPortInstance> extends AbstractVariableDataInstance<T> {


    /**
     * Returned by getQueueLength but never assigned in this class, so it stays 0 unless a subclass
     * sets it.
     */
    protected long m_queueLength;

    /**
     * Default channel, used whenever no channel is registered for a given Transformable; null
     * until setMappedIPChannel is called.
     */
    private VariableDataIPChannel m_mappedIPChannel = null;
    /**
     * Marshalled as an XML ID reference, so the referenced buffer must carry an XML ID when the
     * model is written.
     */
    @XmlElement(name = "receiveBufferRef")
    @XmlIDREF
    protected ReceiveBufferInstance m_receiveBuffer = null;
    private ReceiveQueueInstance m_receiveQueue = null;
    /**
     * Insertion-ordered set; adding the same event twice has no effect.
     */
    private Set<DataReceivedEventInstance> m_dataReceivedEvents = new LinkedHashSet<>();

    /**
     * Per-Transformable overrides consulted before the default channel.
     */
    private LinkedHashMap<Transformable, VariableDataIPChannel> m_mappedIPChannels = new LinkedHashMap<>();
    /**
     * For each connected providing element, the descriptor of the first element of its sub-element
     * mapping, used to pick a leaf out of the provided data.
     */
    private LinkedHashMap<AbstractPVariableDataInstance<?>, VariableDescriptor> m_intraEcuMappedPrimitives = new LinkedHashMap<>();

    public AbstractRVariableDataInstance(T parent, IVariableDataPrototype variableDataPrototype)
            throws OperationStatusException {
        super(parent, variableDataPrototype);
    }

    public long getQueueLength() {
        return m_queueLength;
    }

    public abstract Set<? extends AbstractPVariableDataInstance<?>> getConnectedInterPartitionVariableDataInstances();

    public abstract Set<? extends AbstractPVariableDataInstance<?>> getConnectedIntraPartitionVariableDataInstances();

    public VariableDataIPChannel getMappedIPChannel() {
        return m_mappedIPChannel;
    }

    /**
     * The key is checked with containsKey, so a Transformable registered with a null channel
     * yields null rather than the default channel.
     */
    public VariableDataIPChannel getMappedIPChannel(Transformable t) {
        if (m_mappedIPChannels.containsKey(t)) {
            return m_mappedIPChannels.get(t);
        }
        return getMappedIPChannel();
    }

    public void setMappedIPChannel(VariableDataIPChannel mappedIPChannel) {
        m_mappedIPChannel = mappedIPChannel;
    }

    public void addMappedIPChannel(Transformable t, VariableDataIPChannel mappedIPChannel) {
        m_mappedIPChannels.put(t, mappedIPChannel);
    }

    public ReceiveQueueInstance getReceiveQueue() {
        return m_receiveQueue;
    }

    public void setReceiveQueue(ReceiveQueueInstance receiveQueue) {
        m_receiveQueue = receiveQueue;
    }

    @Override
    public abstract Set<? extends AbstractPVariableDataInstance<?>> getConnectedVariableDataInstances();

    public abstract Set<Partition> getTransformablePartitions();

    @Override
    public ICValue getActualInitValue(boolean withDefault) {
        // Lookup order is this element's own defined value, then the first connected providing
        // element in set order that defines one, then the zero value if withDefault, else null.
        // For example, with no own value and providers A (none) and B (5), the result is 5.
        CValue initValue = getDefinedInitValue();
        if (initValue != null) return initValue;
        for (AbstractPVariableDataInstance<?> pdi : getConnectedVariableDataInstances()) {
            initValue = pdi.getDefinedInitValue();
            if (initValue != null) return initValue;
        }

        return withDefault ? getImplementationDataType().getZeroInitializationValue() : null;
    }

    //region *****Dataconsistency
    public Set<DataReceivedEventInstance> getDataReceivedEvents() {
        return Collections.unmodifiableSet(m_dataReceivedEvents);
    }

    public void addDataReceivedEvent(DataReceivedEventInstance dataReceivedEvent) {
        // Null events are rejected here instead of being stored.
        Assert.assertNotNull("DataReceivedEvent", dataReceivedEvent);
        m_dataReceivedEvents.add(dataReceivedEvent);
    }

    //endregion

    public void addIntraEcuMappedPrimitive(AbstractPVariableDataInstance<?> pvdi, ISubElementMapping subElemMapping) {
        // Only the first element of the mapping is kept, and a later call for the same providing
        // element replaces the earlier descriptor.
        m_intraEcuMappedPrimitives.put(pvdi, VariableDescriptor.newInstance(subElemMapping.getFirstElement()));
    }

    public CVariable getIntraEcuMappedPrimitive(AbstractPVariableDataInstance<?> pvdi, CVariable rootData) {
        // Without a mapping for pvdi, rootData is returned unchanged; otherwise the stored
        // descriptor locates the leaf inside rootData.
        return m_intraEcuMappedPrimitives.containsKey(pvdi)? m_intraEcuMappedPrimitives.get(pvdi).findLeaf(rootData) : rootData;
    }

    public boolean hasIntraEcuMappedPrimitives(){
        return !m_intraEcuMappedPrimitives.isEmpty();
    }

    @XmlElementWrapper(name = "readReceiveExecutables")
    @XmlElement(name = "executableRef")
    @XmlIDREF
    public Collection<? extends AbstractExecutableInstance> getReadReceiveExecutables() {
        // With no read/receive API the list is empty, so the XML wrapper is written with no
        // references.
        return getReadReceiveAPI() != null ? getReadReceiveAPI().getExecutables() : Collections.emptyList();
    }

    /**
     * May return null; the callers in this class treat null as having no read/receive API.
     */
    public abstract AbstractAPIFunction getReadReceiveAPI();

    protected abstract void generateTransformerErrorHandling(CFunctionBlock function, CStatements body,
                                                             CPrimitiveVariable statusVariable,
                                                             XfrmErrorVariable transformerError);

    public void generateReceive(ICallingContext context, CFunctionBlock function, CStatements body, CVariable data,
                                CPrimitiveVariable statusVariable, XfrmErrorVariable transformerError,
                                boolean checkEmptyQueue, boolean noInterruptLockRequired) {
        // The request splits this element's accesses into IP-channel accesses and queue accesses
        // grouped by data consistency mechanism.
        ReceiveReadRequest receiveRequest =
                new ReceiveReadRequest(this, data, statusVariable, noInterruptLockRequired, null);

        // IP-channel reads are emitted before the branch, so they appear whether or not the RIPS
        // plugin manages the buffer.
        receiveRequest.getIPAccessReqs().forEach(
                req -> AbstractReadReceiveAPIFunction.generateIPReceiveRead(
                        context, body, req.getData(), statusVariable, req.ipChn, true));

        if (isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
            // The status variable takes the RIPS read result, and no dequeue code is generated in
            // this branch.
            body.appendsn(statusVariable.assignValue(RIPSApi.callRteRipsRead(this,
                            data, statusVariable.getDataType())));
        } else {
            // Queues without a consistency mechanism are dequeued directly in the body.
            receiveRequest.getQueueAccessReqs(DataConsistencyMechanismType.NODATACONSISTENCY).forEach(
                    req -> req.generateDequeue(body, statusVariable, getConstantProvider(), checkEmptyQueue));

            // One critical section block is shared by every ISR-consistency dequeue.
            CriticalSectionBlock criticalSectionBlock =
                    RteAPI.criticalSectionBlock(body);
            receiveRequest.getQueueAccessReqs(DataConsistencyMechanismType.ISRDATACONSISTENCY).forEach(
                    req -> req.generateDequeue(criticalSectionBlock, statusVariable,
                            getConstantProvider(), checkEmptyQueue));

            // Each OS-resource access gets its own resource block, built from that queue's OS
            // resource.
            receiveRequest.getQueueAccessReqs(DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY).forEach(
                    req -> req.generateDequeue(
                            OsAPI.criticalResourceBlock(body, req.receiveQueue.getOsResource()), statusVariable,
                            getConstantProvider(), checkEmptyQueue));

            // Each RIPS-consistency dequeue is wrapped in its own start/stop block of the
            // explicit-read kind.
            receiveRequest.getQueueAccessReqs(DataConsistencyMechanismType.RIPSDATACONSISTENCY).forEach(
                    req -> req.generateDequeue(
                            RIPSApi.createRteRipsStartStopBlock(body, this,
                                    RteRipsStartStopBlock.APIType.EXPLICIT_READ),
                            statusVariable, getConstantProvider(), checkEmptyQueue));
        }
        body.appendln();

        // Runs in both branches, after the separating blank line.
        generateTransformerErrorHandling(function, body, statusVariable, transformerError);
    }


    @Override
    protected ISwAddrMethod getSwAddrMethod() {
        // An address method on the NvRAM block element takes precedence over every other source.
        CVariable nvRamBlock = getNvRamBlockElement();

        if (nvRamBlock == null || nvRamBlock.getSwAddrMethod() == null){
            ISwDataDefProps effectiveSwDataDefProps;
            // Starts from this element's own address method; the first connected providing element
            // with a non-null one overrides it.
            ISwAddrMethod swAddrMethod = getEffectiveSwDataDefProps().getSwAddrMethod();

            for (AbstractPVariableDataInstance<?> pVariableDataInstance : getConnectedVariableDataInstances()){
                effectiveSwDataDefProps = pVariableDataInstance.getEffectiveSwDataDefProps();

                if (effectiveSwDataDefProps.getSwAddrMethod() != null) {
                    swAddrMethod = effectiveSwDataDefProps.getSwAddrMethod();
                    break;
                }
            }
            return swAddrMethod;

        } else {
            return nvRamBlock.getSwAddrMethod();
        }
    }


    public ReceiveBufferInstance getReceiveBuffer(){
        return m_receiveBuffer;
    }

    @Override
    public boolean isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin() {
        // True only when there is a read/receive API and a RIPS container whose instantiation
        // policy is by plugin.
        return getReadReceiveAPI() != null && getRipsContainer() != null && getRipsContainer().isInstantiationPolicyByPlugin();
    }
}
