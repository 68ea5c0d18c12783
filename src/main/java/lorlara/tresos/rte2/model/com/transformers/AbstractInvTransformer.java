/*
 * Base for inverse transformers: the constructor fetches retransformer info from the ECUC accessor
 * and appends an inputBufferLength argument. Static helpers build C expressions that fall back to
 * a null pointer or zero when an optional raw buffer is NULL at run time. The chain is followed
 * through getNext, which yields a single successor. Inverse transformers take no part in LdCom
 * transmission: they return null for the LdCom send signal and false for the partition check.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import java.util.List;

public abstract class AbstractInvTransformer extends AbstractTransformer {
    
    protected AbstractInvTransformer(
                                     AbstractInvTransformer previousTransformer,
                                     TransformerData transformerData,
                                     AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
                                     Partition partition,
                                     long bufferLength) {
        super(
              previousTransformer,
              transformerData,
              vdi,
              partition,
              IntermediateModel.getInstance().getEcucAccessor().xfrm.getRetransformerInfo(transformerData, vdi),
              bufferLength);
        
        // set up argument list
        m_arguments.add(new Argument(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), "inputBufferLength",
                                     ArgumentDirectionType.IN));
    }
    
    
    /**
     * With a raw value the result is the C expression rawValue == NULL_PTR ? NULL_PTR :
     * &bufferAccess; without one it is bufferAccess itself, not its address.
     */
    public static CValue getBufferAccessOrNullPtr(CArray rawValue, CVariable bufferAccess) {
        
        CValue ret;
        if (rawValue != null) {
            final ICBoolean nullPtrCheck = getNullPtrCheck(rawValue);
            ret = nullPtrCheck.ternaryConditional(CNullPtrDefine.INSTANCE, bufferAccess.getAddress());
        } else {
            ret = bufferAccess;
        }
        
        return ret;
    }
    
    
    /**
     * Same pattern for the length: rawValue == NULL_PTR ? 0 : bufferLength, with 0 built as an
     * unsigned value, or plain bufferLength when no raw value is given.
     */
    public static ICValue getBufferLengthOrZeroVal(CArray rawValue, CPrimitiveVariable bufferLength) {
        ICValue ret;
        if (rawValue != null) {
            final ICBoolean nullPtrCheck = getNullPtrCheck(rawValue);
            ret = nullPtrCheck.ternaryConditional(CPrimitiveValue.unsignedValue(0L), bufferLength);
        } else {
            ret = bufferLength;
        }
        
        return ret;
    }
    
    
    private static ICBoolean getNullPtrCheck(CArray rawValue) {
        return rawValue.isEqualTo(CNullPtrDefine.INSTANCE);
    }
    
    @Override
    protected LdComSendSignal getLdComSendSignal(APIOperationStatus status) {
        // an InvTransformer can't transmit
        return null;
    }
    
    /**
     * Returns only the first element that the successor collection's iterator yields, or null when
     * there is none, which is how callers such as getPrecedingInvChain detect the end of the
     * chain.
     */
    public AbstractInvTransformer getNext() {
        return m_nextTransformers.isEmpty() ? null : (AbstractInvTransformer) m_nextTransformers.iterator().next();
    }
    
    /**
     * Narrows the inherited chain list by an unchecked cast, so every entry is expected to be an
     * AbstractInvTransformer.
     */
    @Override
    protected List<AbstractInvTransformer> getAllNextTransformersAndSelf() {
        return (List<AbstractInvTransformer>) super.getAllNextTransformersAndSelf();
    }
    
    // an InvTransformer is never on an LdCom send signal partition
    @Override
    protected boolean isOnLdComSendSignalPartition() {
        return false;
    }
    
    
}
