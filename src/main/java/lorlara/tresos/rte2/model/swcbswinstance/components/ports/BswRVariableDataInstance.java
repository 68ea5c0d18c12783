/*
 * Models one data element on a BSW require port, the receiving side of a sender-receiver link. The
 * constructor takes the queue length from a matching queued reception policy in the owning
 * module's internal behavior, and uses 1 if none matches. Linking to a BswPVariableDataInstance
 * happens only through the add methods here, which also register this receiver on the sender. Both
 * sides therefore hold matching intra- or inter-partition sets. The receive API function is
 * injected afterwards through setReceiveApiFunction.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.api.senderreceiver.SchMReceiveAPIFunction;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswDataReceptionPolicy;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswQueuedDataReceptionPolicy;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The port type parameter makes getPortInstance() return BswRPortInstance, whose parent supplies
 * the reception policies read in the constructor.
 */
public class BswRVariableDataInstance
        extends AbstractRVariableDataInstance<BswRPortInstance> {

    /*
     * ====================================================================================================================
     * Fields
     * ====================================================================================================================
     */

    protected Set<BswPVariableDataInstance> m_connectedInterPartitionVariableDataInstances = new LinkedHashSet<>();

    /**
     * The fields are protected, so subclasses can change these sets directly, but that skips the
     * back-link that the add methods keep.
     */
    protected Set<BswPVariableDataInstance> m_connectedIntraPartitionVariableDataInstances = new LinkedHashSet<>();

    /**
     * This field is null until setReceiveApiFunction is called.
     */
    private SchMReceiveAPIFunction m_receiveApiFunction;

    /*
     * ====================================================================================================================
     * Constructors
     * ====================================================================================================================
     */

    public BswRVariableDataInstance(BswRPortInstance portInstance, IVariableDataPrototype variableDataPrototype)
            throws OperationStatusException {
        // The inherited m_queueLength is overwritten after super(...) runs, so the value below is
        // the one this element keeps.
        super(portInstance, variableDataPrototype);

        // Read queue length from BSW internal behavior model
        m_queueLength = 1;
        // The reception policies come from the internal behavior of the module instance that owns
        // this port.
        BswModuleInstance parent = portInstance.getParent();
        // Every policy is checked, with no early exit, so when several queued policies name this
        // data, the last one wins. With lengths 4 then 8, the queue length ends at 8.
        for (IBswDataReceptionPolicy iBswDataReceptionPolicy : parent.getInternalBehavior().getReceptionPolicys()) {
            // Policies that are not queued are skipped, and so are policies for other data. If
            // none matches, the queue length stays 1.
            if (iBswDataReceptionPolicy instanceof IBswQueuedDataReceptionPolicy
                    && variableDataPrototype.equals(iBswDataReceptionPolicy.getReceivedData())) {
                IBswQueuedDataReceptionPolicy queuedPolicy = (IBswQueuedDataReceptionPolicy) iBswDataReceptionPolicy;
                m_queueLength = queuedPolicy.getQueueLength();
            }
        }
    }

    /*
     * ====================================================================================================================
     * Overridden methods
     * ====================================================================================================================
     */

    @Override
    public ICValue getActualInitValue(boolean withDefault) {
        // With withDefault true, the result is the zero initializer of the implementation data
        // type. Otherwise it is null.
        return withDefault ? getImplementationDataType().getZeroInitializationValue() : null;
    }

    @Override
    public boolean isConnected() {
        // The element counts as connected when at least one sender is linked in either set. For
        // example, 1 intra plus 0 inter gives true.
        return getConnectedIntraPartitionVariableDataInstances().size()
                + getConnectedInterPartitionVariableDataInstances().size() > 0;
    }

    @Override
    public void mapSignal(SignalContainer signalContainer) {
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
    public void mapSignalGroup(SignalGroupContainer signalGroupContainer, List<String> groupSignalNames) {
        // TODO implement
    }

    @Override
    public Set<BswPVariableDataInstance> getConnectedVariableDataInstances() {
        // The result joins the two sets, intra-partition senders first as arguments, through
        // GeneralHelpers.unionSet.
        return GeneralHelpers.unionSet(
                getConnectedIntraPartitionVariableDataInstances(),
                getConnectedInterPartitionVariableDataInstances());
    }

    @Override
    public Set<BswPVariableDataInstance> getConnectedInterPartitionVariableDataInstances() {
        // The view is read-only. Links must be added through
        // addConnectedInterPartitionVariableDataInstance so that the sender gets its
        // back-reference.
        return Collections.unmodifiableSet(m_connectedInterPartitionVariableDataInstances);
    }

    @Override
    public Set<BswPVariableDataInstance> getConnectedIntraPartitionVariableDataInstances() {
        return Collections.unmodifiableSet(m_connectedIntraPartitionVariableDataInstances);
    }

    public void addConnectedInterPartitionVariableDataInstance(
            BswPVariableDataInstance connectedInterPartitionVariableDataInstance) {
        // Adding the same sender twice leaves the LinkedHashSet unchanged, and the sender's own
        // set likewise ignores the repeat.
        m_connectedInterPartitionVariableDataInstances.add(connectedInterPartitionVariableDataInstance);
        // This back-link is what fills the sender's inter-partition set. Without it, the sender's
        // isConnected and isConnectedInterPartition would report false for this link.
        connectedInterPartitionVariableDataInstance.addConnectedInterPartitionVariableDataInstance(this);
    }

    public void addConnectedIntraPartitionVariableDataInstance(
            BswPVariableDataInstance connectedIntraPartitionVariableDataInstance) {
        // This is the intra-partition counterpart. Each side records the other in its intra set.
        m_connectedIntraPartitionVariableDataInstances.add(connectedIntraPartitionVariableDataInstance);
        connectedIntraPartitionVariableDataInstance
                                .addConnectedIntraPartitionVariableDataInstance(this);
    }

    @Override
    public Collection<AbstractBswModuleEntity> getReadReceiveExecutables() {
        // The narrowing cast assumes the inherited executables for a BSW element are BSW module
        // entities.
        return (Collection<AbstractBswModuleEntity>) super.getReadReceiveExecutables();
    }

    @Override
    public SchMReceiveAPIFunction getReadReceiveAPI() {
        // This returns null until setReceiveApiFunction has been called.
        return m_receiveApiFunction;
    }

    public void setReceiveApiFunction(SchMReceiveAPIFunction func) {
        m_receiveApiFunction = func;
    }

    @Override
    public boolean isQueued() {
        // This returns true even when m_queueLength stayed at 1 because no queued policy matched.
        return true;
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
    public Set<Partition> getTransformablePartitions() {
        // An empty immutable set means no partition is reported as needing a transformer for this
        // element.
        return Collections.emptySet();
    }

    @Override
    public boolean hasIntraEcuTransformer() {
        return false;
    }

    @Override
    protected IConstantProvider getConstantProvider() {
        // This uses the same shared SchM constant provider as the sending side.
        return SchMConstantProvider.getInstance();
    }

    @Override
    protected void generateTransformerErrorHandling(CFunctionBlock function, CStatements output,
            CPrimitiveVariable statusVariable, XfrmErrorVariable transformerError) {
        // TODO implement
    }

    @Override
    public boolean isStatusRequired() {
        // This always returns false, so receive code for this element is treated as needing no
        // status variable.
        return false;
    }
}
