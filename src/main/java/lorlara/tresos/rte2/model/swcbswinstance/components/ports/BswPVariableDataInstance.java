/*
 * Models one data element on a BSW provide port, the sending side of a sender-receiver link. It
 * keeps two ordered sets of connected receiving data instances, one for receivers in the same
 * partition and one for receivers in another partition. BswRVariableDataInstance fills these sets
 * when it links itself to this sender. The generated send API function is injected later through
 * setSendAPIFunc. The partition and event hooks take their partition from the owning BSW module
 * instance.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.BswPartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.senderreceiver.SchMSendAPIFunction;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.SchMEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The port type parameter ties getPortInstance() to BswPPortInstance, whose getParent() supplies
 * the partition used below.
 */
public class BswPVariableDataInstance
        extends AbstractPVariableDataInstance<BswPPortInstance> {

    /*
     * ====================================================================================================================
     * Fields
     * ====================================================================================================================
     */

    private Set<BswRVariableDataInstance> m_connectedInterPartitionVariableDataInstances = new LinkedHashSet<>();

    /**
     * LinkedHashSet keeps receivers in the order they were linked and ignores a second add of the
     * same receiver.
     */
    private Set<BswRVariableDataInstance> m_connectedIntraPartitionVariableDataInstances = new LinkedHashSet<>();

    /**
     * This field stays null until setSendAPIFunc is called, and getSendWriteAPI returns it
     * unchanged.
     */
    private SchMSendAPIFunction m_sendApiFunc;

    /*
     * ====================================================================================================================
     * Constructors
     * ====================================================================================================================
     */

    public BswPVariableDataInstance(BswPPortInstance parent, IVariableDataPrototype variableDataPrototype)
            throws OperationStatusException {
        super(parent, variableDataPrototype);
        // The inherited defined init value is cleared right after construction. getActualInitValue
        // below never reads it either way.
        setDefinedInitValue(null);
    }

    /*
     * ====================================================================================================================
     * Methods to inherits from
     * ====================================================================================================================
     */

    @Override
    public ICValue getActualInitValue(boolean withDefault) {
        // With withDefault true, the result is the zero initializer of the element's
        // implementation data type. With false, it is null, meaning no init value is defined.
        return (withDefault) ? getImplementationDataType().getZeroInitializationValue() : null;
    }

    @Override
    public boolean isConnected() {
        // One connected receiver in either set is enough. For example, 0 intra plus 1 inter gives
        // 1, which is greater than 0, so the result is true.
        return getConnectedIntraPartitionVariableDataInstances().size()
                + getConnectedInterPartitionVariableDataInstances().size() > 0;
    }

    @Override
    public void mapSignal(SignalContainer signalContainer) {
        // TODO implement
    }

    @Override
    public void mapSignalGroup(SignalGroupContainer signalGroupContainer, List<String> groupSignalNames) {
        // TODO implement
    }

    /*
     * ====================================================================================================================
     * Methods
     * ====================================================================================================================
     */

    @Override
    public ISwDataDefProps getNetworkRepresentationPropsFromComSpec(VariableDescriptor element) {
        // TODO implement
        return null;
    }

    @Override
    public SignalContainer getSignalContainer(DCtxt signal, APIOperationStatus status) {
        // TODO implement
        return null;
    }

    @Override
    public SignalGroupContainer getSignalGroupContainer(DCtxt signalGroup, APIOperationStatus status) {
        // TODO implement
        return null;
    }

    /*
     * ====================================================================================================================
     * Getter and Setter
     * ====================================================================================================================
     */

    @Override
    public Set<BswRVariableDataInstance> getConnectedIntraPartitionVariableDataInstances() {
        // The view is read-only. New links go through
        // addConnectedIntraPartitionVariableDataInstance.
        return Collections.unmodifiableSet(m_connectedIntraPartitionVariableDataInstances);
    }

    @Override
    public Set<BswRVariableDataInstance> getConnectedInterPartitionVariableDataInstances() {
        return Collections.unmodifiableSet(m_connectedInterPartitionVariableDataInstances);
    }

    public void addConnectedInterPartitionVariableDataInstance(
            BswRVariableDataInstance bswRVariableDataInstance) {
        // BswRVariableDataInstance calls this to record its back-reference. A direct call records
        // the link on this side only, so the receiver would not see this sender.
        m_connectedInterPartitionVariableDataInstances.add(bswRVariableDataInstance);
    }

    public void addConnectedIntraPartitionVariableDataInstance(
            BswRVariableDataInstance bswRVariableDataInstance) {
        // This is the intra-partition counterpart of the method above, called by the receiver when
        // it links itself to this sender.
        m_connectedIntraPartitionVariableDataInstances.add(bswRVariableDataInstance);
    }

    public boolean isConnectedInterPartition() {
        // This is true when at least one receiver was linked as inter-partition, whatever the
        // intra-partition set holds.
        return getConnectedInterPartitionVariableDataInstances().size() > 0;
    }

    @Override
    public SchMSendAPIFunction getSendWriteAPI() {
        // This returns null if setSendAPIFunc has not been called yet.
        return m_sendApiFunc;
    }

    @Override
    public Collection<AbstractBswModuleEntity> getSendWriteExecutables() {
        // The narrowing cast assumes that the inherited executables for a BSW element are BSW
        // module entities.
        return (Collection<AbstractBswModuleEntity>) super.getSendWriteExecutables();
    }

    public void setSendAPIFunc(SchMSendAPIFunction func) {
        // Calling this again replaces any earlier function, with no check.
        m_sendApiFunc = func;
    }

    /*
     * ====================================================================================================================
     * not yet implemented
     * ====================================================================================================================
     */

    @Override
    public boolean hasInterECUConnections() {
        return false;
    }

    @Override
    public boolean hasIntraEcuTransformer() {
        return false;
    }

    @Override
    protected void generatedFeedback(ICallingContext context, CBlock block) {
        // TODO implement
    }

    @Override
    protected boolean generateExternalSend(ICallingContext context, CFunctionBlock function,
            XfrmErrorVariable transformerError, CPrimitiveVariable statusVariable, CVariable dataVariable, CBlock block,
            boolean noInterruptLockingRequired) {
        // TODO implement
        return false;
    }

    @Override
    protected IConstantProvider getConstantProvider() {
        // The shared SchM constant provider instance is used for code generated for this BSW
        // element.
        return SchMConstantProvider.getInstance();
    }

    @Override
    protected IfBlock getPartitionActiveBlock(CBlock block) {
        // The given block is wrapped in a check that the owning BSW module instance's partition is
        // active. It reaches that partition through port, then module instance.
        return new BswPartitionIfActiveBlock(block, getPortInstance().getParent().getPartition());
    }

    @Override
    protected AbstractEventActivator createEventActivator() {
        // The event activator is bound to the same module-instance partition as the active check
        // above.
        return new SchMEventActivator(getPortInstance().getParent().getPartition());
    }

    @Override
    public boolean isStatusRequired() {
        // This always returns false, so callers treat send code for this element as needing no
        // status variable.
        return false;
    }
}
