package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;

import java.util.List;

/**
 * A class representing one retransformer (abbreviated RT) in an SR deserializer function (see {@link InvSRXfrmChainFunc}).
 */
public class InvTransformer extends AbstractInvTransformer {
    
    /**
     * @param previousTransformer the retransformer preceding this one in the chain
     * @param transformerData Specifies buffer information of a transformer instance of the transformation chain from which the retransformer is created
     */
    public InvTransformer(AbstractInvTransformer previousTransformer, TransformerData transformerData) {
        // Element, partition and buffer length are inherited from the previous retransformer, with
        // the length adjusted by this transformer's buffer computation.
        super(previousTransformer, transformerData, previousTransformer.m_vdi, previousTransformer.m_partition,
            XfrmUtils.applyBufferComputation(previousTransformer.m_bufferLength, transformerData));
        // Each add at index 0 pushes earlier entries back, so the final order is buffer,
        // bufferLength, optional inputBuffer, then the original arguments.
        if (!isInPlace()) { m_arguments.add(0, new Argument(m_byteArrayType, "inputBuffer", ArgumentDirectionType.IN)); }
        m_arguments.add(0, new Argument(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), "bufferLength", ArgumentDirectionType.OUT));
        m_arguments.add(0, new Argument(m_byteArrayType, "buffer", isInPlace() ? ArgumentDirectionType.INOUT : ArgumentDirectionType.OUT));
    }
    
    protected ICPrimitive generateCall(CBlock block, CArray rawValue) {
        // In place, the transformer writes into its own buffer; otherwise it writes into the
        // previous transformer's buffer.
        CVariable outputBufferAccess = isInPlace() ? this.getBufferAccess(block) : getPrev().getBufferAccess(block);
        List<ICValue> callerValues = m_transformerData.getBufferPolicy().getXfrmCallerValues(block, outputBufferAccess, getPrev().getBufferLengthVar(block), this, rawValue);
        return CFunctionPrototype.Builder.create(getFunction(), ImplementationDataTypes.getInstance().getUint8()).setArguments(getArguments()).build().call(callerValues.toArray(new ICValue[callerValues.size()]));
    }
}
