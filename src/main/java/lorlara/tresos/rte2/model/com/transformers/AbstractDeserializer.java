/*
 * Sets up the receiving end of an inverse transformer chain: the deserializer takes an input byte
 * buffer, walks its successors through getNext, assigns buffers along that chain, and reports the
 * last transformer of the chain and the reversed list of its successors. Buffers are shared across
 * in-place transformers, so allocateBufferVariablesOfChain must run before anything reads a
 * transformer's buffer.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractDeserializer extends AbstractInvTransformer {
    protected AbstractDeserializer(
                                   AbstractInvTransformer previousTransformer,
                                   TransformerData transformerData,
                                   AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
                                   Partition partition,
                                   long bufferLength) {
        super(previousTransformer, transformerData, vdi, partition, bufferLength);
        // set up argument list
        m_arguments.add(0, new Argument(m_byteArrayType, "inputBuffer", ArgumentDirectionType.IN));
    }
    
    // a deserializer is never in-place
    @Override
    public boolean isInPlace() {
        return false;
    }
    
    
    /**
     * Each in-place transformer reuses its predecessor's TransformerBuffer, so a run of in-place
     * steps shares one buffer and addTransformer records every user of it; because isInPlace here
     * returns false, this transformer never takes the getPrev branch.
     */
    public void allocateBufferVariablesOfChain() {
        // iterate over chain
        final List<AbstractInvTransformer> allNextTransformersAndSelf = getAllNextTransformersAndSelf();
        for (final AbstractInvTransformer current : allNextTransformersAndSelf) {
            final TransformerBuffer bufferVar;
            // if the current Xfrm is In-Place
            // then the buffer allocated by the previous Xfrm will be reused
            if (current.isInPlace()) {
                bufferVar = current.getPrev().getBuffer();
            }
            // otherwise a new buffer must be allocated
            else {
                bufferVar = new TransformerBuffer();
            }
            current.setBuffer(bufferVar);
            bufferVar.addTransformer(current);
        }
    }
    
    public AbstractInvTransformer getComInterfacingTransformer() {
        final List<AbstractInvTransformer> allNextTransformersAndSelf = getAllNextTransformersAndSelf();
        // Takes the last element of the chain list; an empty list would throw here.
        return allNextTransformersAndSelf.get(allNextTransformersAndSelf.size() - 1);
    }
    
    /**
     * Collects every successor reached through getNext, not this transformer itself, then reverses
     * them, so for this -> A -> B the result is [B, A]; each successor is cast to InvTransformer.
     */
    public List<InvTransformer> getPrecedingInvChain() {
        AbstractInvTransformer current = this;
        final List<InvTransformer> precedingInvChain = new LinkedList<>();
        while (current.getNext() != null) {
            current = current.getNext();
            precedingInvChain.add((InvTransformer) current);
        }
        // reverse
        Collections.reverse(precedingInvChain);
        return precedingInvChain;
        
    }
}
