package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;

import java.util.Collection;
import java.util.List;

/**
 * A transformer whose call gets the serializer's original data appended after its normal caller
 * values.
 */
public class OriginalDataTransformer extends StdTransformer {
    
    /**
     * @param previousTransformer The transformer executed directly before this transformer
     * @param transformerData buffer information of the transformer instance
     */
    public OriginalDataTransformer(AbstractStdTransformer previousTransformer,
            TransformerData transformerData) {
        super(previousTransformer, transformerData);
        // Original-data arguments follow the standard arguments, matching the order in which
        // generateCall appends the caller values.
        m_arguments.addAll(getSerializer().originalDataArgs.values());
    }
    
    /**
     * @param originalData the original data to be put as additional parameters
     */
    @Override
    protected ICPrimitive generateCall(CBlock block, Collection<? extends ICValue> originalData) {
        List<ICValue> callerValues = getCallerValues(block);
        // The original data must be in the same order as the serializer's originalDataArgs, or the
        // caller values will not line up with the arguments.
        callerValues.addAll(originalData);
        return CFunctionPrototype.Builder.create(getFunction(), ImplementationDataTypes.getInstance().getUint8()).setArguments(getArguments()).build().call(callerValues);
    }
    
    @Override
    public boolean getNeedsOriginalData() {
        return true;
    }
}
