/*
 * Heads a standard transformer chain: the serializer has no previous transformer, puts an
 * outputBuffer argument first, and keeps the caller's original data arguments.
 * allocateBufferVariablesOfChain gives each transformer in the chain the buffer from its
 * allocateTransformerBuffer. Where a transformer owns an LdCom send signal, it also sets up that
 * signal's trigger-transmit global buffer, which can replace the local buffer.
 * getComInterfacingTransformer returns the last transformer of the chain, and lock states are
 * generated for the send signals that are on the COM partition.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class AbstractSerializer extends AbstractStdTransformer {
    
    protected final Arguments originalDataArgs;
    
    
    protected AbstractSerializer(
                                 TransformerData transformerData,
                                 AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
                                 Partition partition,
                                 long bufferLength,
                                 Arguments originalData) {
        // Passing null as the previous transformer makes the serializer the head of its chain.
        super(null, transformerData, vdi, partition, bufferLength);
        this.originalDataArgs = originalData;
        
        // set up argument list
        m_arguments.add(0, new Argument(m_byteArrayType, "outputBuffer", ArgumentDirectionType.OUT));
    }
    
    
    @Override
    public boolean isInPlace() {
        return false;
    }
    
    
    public void allocateBufferVariablesOfChain(APIOperationStatus status) {
        // iterate over chain
        final List<AbstractStdTransformer> allNextTransformersAndSelf = getAllNextTransformersAndSelf();
        for (final AbstractStdTransformer current : allNextTransformersAndSelf) {
            // setBuffer must come before allocateLdComTxTriggerTransmitGlobalBuffer, which reads
            // getBuffer() to type the global buffer and, for IF signals, swaps the buffer
            // variable.
            final TransformerBuffer bufferVar = current.allocateTransformerBuffer();
            current.setBuffer(bufferVar);
            bufferVar.addTransformer(current);
            
            // Passing status lets a transformer with module info report several LdCom send
            // signals; it then returns null, and no global buffer is allocated for it.
            final LdComSendSignal sendSignal = current.getLdComSendSignal(status);
            if (sendSignal == null) {
                continue;
            }
            
            current.allocateLdComTxTriggerTransmitGlobalBuffer(sendSignal);
        }
    }
    
    
    public AbstractStdTransformer getComInterfacingTransformer() {
        final List<AbstractStdTransformer> allNextTransformersAndSelf = getAllNextTransformersAndSelf();
        return allNextTransformersAndSelf.get(allNextTransformersAndSelf.size() - 1);
    }
    
    
    @Override
    public ArrayList<? extends StdTransformer> getNext() {
        return (ArrayList) super.getNext();
    }
    
    
    @Override
    protected TransformerBuffer allocateTransformerBuffer() {
        return new TransformerBuffer();
    }
    
    
    protected List<StdTransformer> getRemainingChain() {
        // Keeps only the entries that are StdTransformer instances, in chain order.
        return getAllNextTransformersAndSelf().stream()
                                              .filter(t -> t instanceof StdTransformer)
                                              .map(t -> (StdTransformer) t).collect(Collectors.toList());
    }
    
    
    /**
     * Generates the trigger transmit buffer lock states of all send signals of the chain that are on the COM partition.
     */
    protected void generateTriggerTransmitBufferLocks(final CStatements body) {
        // Walks the signals of every transformer in chain order; signals that are not on the COM
        // partition are skipped.
        getAllNextTransformersAndSelf().stream()
                                       .flatMap(t -> t.getSendSignals().stream())
                                       .filter(s -> isOnComPartition(s))
                                       .forEachOrdered(s -> s.generateTriggerTransmitBufferLockState(body, true));
    }
}
