/*
 * Base for forward transformers in a chain: each one holds ordered, duplicate-free sets of send
 * signals and signal groups, appends an outputBufferLength argument, and gets transformer info
 * from the ECUC accessor. merge folds sibling transformers with equal module info into this one,
 * taking over their successors, signals and groups. getLdComSendSignal and a recursive depth-first
 * search over getNext find the LdCom send signal that drives trigger-transmit buffering and the
 * partition check. allocateLdComTxTriggerTransmitGlobalBuffer needs the buffer to be set first.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.LdComIfSendSignal;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractStdTransformer extends AbstractTransformer {
    /**
     * LinkedHashSet keeps insertion order and drops a signal that is added twice.
     */
    private final Set<SendSignal>      m_sendSignals      = new LinkedHashSet<>();
    private final Set<SendSignalGroup> m_sendSignalGroups = new LinkedHashSet<>();
    
    
    protected AbstractStdTransformer(
                                     AbstractStdTransformer previous,
                                     TransformerData transformerData,
                                     long bufferLength) {
        // Takes the data instance and partition from previous, so previous must not be null here.
        this(previous, transformerData, previous.m_vdi, previous.m_partition, bufferLength);
    }
    
    
    protected AbstractStdTransformer(
                                     AbstractStdTransformer previous,
                                     TransformerData transformerData,
                                     AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
                                     Partition partition,
                                     long bufferLength) {
        super(
              previous,
              transformerData,
              vdi,
              partition,
              IntermediateModel.getInstance().getEcucAccessor().xfrm.getTransformerInfo(transformerData, vdi),
              bufferLength);
        
        // set up argument list
        m_arguments.add(new Argument(ImplementationDataTypes.getInstance()
                                                            .getImplementationDataTypeForXfrmBufferLengthType(),
                                     "outputBufferLength", ArgumentDirectionType.OUT));
    }
    
    
    protected abstract TransformerBuffer allocateTransformerBuffer();
    
    
    /**
     * Skips non-LdCom signals and keeps the last LdCom one; with module info, a second LdCom
     * signal ends the search, is reported through status when one is given, and makes the result
     * null. Example: with module info and signals [S, L1, L2], L2 triggers
     * MULTIPLE_LDCOM_SEND_SIGNALS with L2's name and null is returned; without module info, L2 is
     * returned.
     */
    @Override
    protected LdComSendSignal getLdComSendSignal(APIOperationStatus status) {
        LdComSendSignal ret = null;
        
        for (final Transformable t : m_sendSignals) {
            if (!(t instanceof LdComSendSignal)) {
                continue;
            }
            
            // a transformer with module info supports only one LdCom send signal
            if ((ret != null) && (getTransformerModuleInfo() != null)) {
                if (status != null) {
                    status.addStatus(RteOperationStatus.MULTIPLE_LDCOM_SEND_SIGNALS(t.getName()));
                }
                ret = null;
                break;
            }
            
            ret = (LdComSendSignal) t;
        }
        
        return ret;
    }
    
    
    public void addSendSignal(SendSignal sendSignal) {
        m_sendSignals.add(sendSignal);
    }
    
    
    /**
     * Returns the live set, so callers see later additions and merges.
     */
    public Collection<SendSignal> getSendSignals() {
        return m_sendSignals;
    }
    
    
    public void addSendSignalGroup(SendSignalGroup sendSignalGroup) {
        m_sendSignalGroups.add(sendSignalGroup);
    }
    
    
    public Collection<SendSignalGroup> getSendSignalGroups() {
        return m_sendSignalGroups;
    }
    
    
    /**
     * Builds a fresh LinkedHashSet of all mappings of all groups, in group order, dropping
     * duplicates shared between groups.
     */
    public Collection<SendSignalGroupMapping> getSendSignalGroupMappings() {
        return m_sendSignalGroups.stream()
                                 .flatMap(ssg -> ssg.getSendSignalGroupMappings().stream())
                                 .collect(Collectors.toCollection(LinkedHashSet::new));
    }
    
    
    /**
     * Every transformer with equal module info, compared with nullSafeEquals, is absorbed. Its
     * successors, signals and groups are added here, its successors' previous link is pointed at
     * this, and it is removed through the iterator, which must support remove. Non-matching
     * transformers stay in the collection.
     */
    protected void merge(Iterator<? extends AbstractStdTransformer> transformers) {
        while (transformers.hasNext()) {
            AbstractStdTransformer that = transformers.next();
            
            if (GeneralHelpers.nullSafeEquals(getTransformerModuleInfo(), that.getTransformerModuleInfo())) {
                m_nextTransformers.addAll(that.m_nextTransformers);
                m_sendSignals.addAll(that.getSendSignals());
                m_sendSignalGroups.addAll(that.getSendSignalGroups());
                
                for (final AbstractTransformer thatNextTransformer : that.m_nextTransformers) {
                    thatNextTransformer.m_previousTransformer = this;
                }
                
                // remove the transformer as it is absorbed by this transformer
                transformers.remove();
            }
        }
    }
    
    
    @Override
    protected List<AbstractStdTransformer> getAllNextTransformersAndSelf() {
        return (List<AbstractStdTransformer>) super.getAllNextTransformersAndSelf();
    }
    
    
    public List<? extends AbstractStdTransformer> getNext() {
        // Builds a new list on each call by casting every successor.
        return m_nextTransformers.stream().map(t -> (AbstractStdTransformer) t).collect(Collectors.toList());
    }
    
    
    @Override
    public AbstractStdTransformer getPrev() {
        return (AbstractStdTransformer) super.getPrev();
    }
    
    /**
     * Requires getBuffer() to be set already; the global transmit variables copy the local
     * buffer's data type and the length variable's type and initial value.
     */
    protected void allocateLdComTxTriggerTransmitGlobalBuffer(LdComSendSignal sendSigWithTrgTransmit) {
        final CArray localBuffer = getBuffer().getBufferVar();
        final CPrimitiveVariable localBufferLength = getBufferLengthVar();
        
        sendSigWithTrgTransmit.allocateTransmitBufferVariables(
                                                               localBuffer.getDataType(),
                                                               localBufferLength.getDataType(),
                                                               localBufferLength.getInitValue());
        
        // for IF send signals the global buffer and buffer length variable are used by the Xfrm API
        if (sendSigWithTrgTransmit instanceof LdComIfSendSignal) {
            // Other LdCom signals keep the local buffer and length variable.
            getBuffer().setBufferVar(sendSigWithTrgTransmit.getGlobalBuffer());
            m_bufferLengthVar = sendSigWithTrgTransmit.getGlobalBufferLength();
        }
    }
    
    
    @Override
    protected boolean isOnLdComSendSignalPartition() {
        LdComSendSignal ldComSendSignal = findLdComSendSignalInXfrmChains(Collections.singleton(this));
        // The search starts at this transformer and follows its successors; the partitions are
        // compared by reference.
        return ldComSendSignal.getPartition() == getPartition();
    }
    
    
    /**
     * Depth-first: each transformer is checked before its successors, and the first branch that
     * yields a signal wins. Example: this has none, its next is [A, B], A has none and A's next C
     * has L1, so L1 is returned before B is looked at. A null status suppresses reporting, and
     * null is returned when no branch has a signal.
     */
    private LdComSendSignal findLdComSendSignalInXfrmChains(Collection<? extends AbstractStdTransformer> nextTransformers) {
        for (AbstractStdTransformer nextTransformer : nextTransformers) {
            LdComSendSignal ret = nextTransformer.getLdComSendSignal(null);
            if (ret == null) {
                // recursive call for next transformer
                ret = findLdComSendSignalInXfrmChains(nextTransformer.getNext());
            }
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }
}
