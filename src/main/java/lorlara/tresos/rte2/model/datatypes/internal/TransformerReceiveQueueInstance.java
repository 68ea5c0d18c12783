/*
 * Generates the C statements that put received data into a transformer receive queue and take it
 * out again. Each queue slot holds the data element plus a raw serialized buffer, its length, a
 * deserializer function pointer and a transformer error. Enqueue stores either raw bytes with the
 * deserializer address, or already converted data with a null pointer. Dequeue runs the
 * deserializer for the head slot when needed, then does the ordinary copy out. Both sides index
 * the parallel arrays of the queue structure through one tail or head index variable.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

/**
 * the receive queue consists of structure with this elements:
 * - buffer length
 * - old value data or received data for deserializer
 * - reference to deserializer
 * - transformer error
 */
public class TransformerReceiveQueueInstance extends ReceiveQueueInstance
{
	public TransformerReceiveQueueInstance(TransformerReceiveQueueType type, ShortenedName shortenedName, RVariableDataInstance rvdi)
	{
		super(type, shortenedName, rvdi);
	}

	/**
	 * The tail slot is filled only in the else branch of the full/overflow check, and the tail is
	 * advanced after that. A non-null bufLength means bufVar holds raw serialized bytes to
	 * deserialize on dequeue. A null bufLength means bufVar is stored as it is.
	 */
	@Override
    public void generateEnqueue(CStatements block,
				                CVariable bufVar,
				                ICPrimitive bufLength,
				                CPrimitiveVariable errVar,
				                IConstantProvider comAccessContext,
				                Transformable rvdi)
	{
		IfBlock ifBlock = qag.generatePreEnqueueCheckFullAndOverflow(block, errVar, comAccessContext);
		ElseBlock elseBlock = ifBlock.elseBlock();
		CPrimitiveVariable tailIdxVar = qag.addAccessIndexVariable(elseBlock, getTail());
		// bufVar is replaced by its resolved form for this queue before any of the copies below
		// use it.
		bufVar = qag.resolveData(getQueue(), bufVar);
		CFunctionPointer deserializerQueueElement = getElementAt(TransformerReceiveQueueType.DESERIALIZER, tailIdxVar, CFunctionPointer.class);
		CPrimitiveVariable rawValueLengthQueueElement = getElementAt(TransformerReceiveQueueType.RAW_VALUE_LENGTH, tailIdxVar, CPrimitiveVariable.class);
		CArray rawValueQueueElement = getElementAt(TransformerReceiveQueueType.RAW_VALUE, tailIdxVar, CArray.class);
	    if (bufLength != null)
	    {
	        InvSRXfrmChainFunc deserializerExec = rvdi.getInvSRXfrmChainFunc((RVariableDataInstance) m_variableDataInstance);
	        // The deserializer address is stored per slot, so dequeue can tell which slots still
	        // need deserialization by comparing it with the null pointer.
	        elseBlock.appendsn(deserializerQueueElement.assignValue(deserializerExec.getFunctionAddress()));
	        elseBlock.appendsn(rawValueLengthQueueElement.assignValue(bufLength));
	        elseBlock.appendsn(rawValueQueueElement.assignValue(bufVar, bufLength));
	    }
	    else // no deserialization
	    {
            XfrmErrorVariable xfrmErrorVar = getElementAt(TransformerReceiveQueueType.TRANSFORMER_ERROR, tailIdxVar, XfrmErrorVariable.class);
            // A null pointer marks this slot as already converted. The error slot gets its default
            // value because no deserializer will set it.
            elseBlock.appendsn(deserializerQueueElement.assignValue(CNullPtrDefine.INSTANCE));
            elseBlock.appendsn(qag.getQueueElement(getTail(), getQueue()).assignValue(bufVar));
            xfrmErrorVar.generateDefaultValueAssignment(elseBlock);
	    }
		// The tail advances only after every write to the slot selected through tailIdxVar.
		qag.incrementQueueIndex(elseBlock, getTail());
	}

    /**
     * Emits the dequeue. After the empty/overflow check, the head slot is deserialized into its
     * queue element when needed and the transformer error is recorded. Only then does the plain
     * dequeue copy the element into bufVar.
     */
    @Override
    public void generateDequeue(CStatements block,
		                        CVariable bufVar,
		                        CPrimitiveVariable errVar,
		                        IConstantProvider comAccessContext,
		                        boolean isApplicationCall)
	{
        final Pair<CStatements, IfBlock> emptyAndOverflowBlocks = qag.generatePreDequeueCheckEmptyAndOverflow(block, errVar, comAccessContext, isApplicationCall);
        // The first of the pair is the block that continues after the checks. blockify wraps it so
        // that the head index variable and the deserializer call get their own block.
        block = emptyAndOverflowBlocks.getFirst();
        final CBlock blockAfterEmptyAndOverflowBlocks = block.blockify();
        
        final RVariableDataInstance rvdi = (RVariableDataInstance) m_variableDataInstance;
        // The last of the pair is the if block for the empty case. Passing false puts the no-data
        // chain call directly into it. Nothing is emitted when the chain function is not set to
        // execute despite data unavailability.
        generateExecuteDespiteDataUnavailability(emptyAndOverflowBlocks.getLast(), false, rvdi.getInvSRXfrmChainFunc(), bufVar);

        final XfrmErrorVariable localXfrmErrorVar = XfrmUtils.getErrorVariable(block.getFunctionBlock());

        CPrimitiveVariable headIdxVar = qag.addAccessIndexVariable(blockAfterEmptyAndOverflowBlocks, getHead()); // in order not to generate too many variables this is done only once

        CFunctionPointer deserializerQueueElement = getElementAt(TransformerReceiveQueueType.DESERIALIZER, headIdxVar, CFunctionPointer.class);
        XfrmErrorVariable transformerErrorQueueElement = getElementAt(TransformerReceiveQueueType.TRANSFORMER_ERROR, headIdxVar, XfrmErrorVariable.class);
        CArray rawValueQueueElement = getElementAt(TransformerReceiveQueueType.RAW_VALUE, headIdxVar, CArray.class);
        CPrimitiveVariable rawValueLengthQueueElement = getElementAt(TransformerReceiveQueueType.RAW_VALUE_LENGTH, headIdxVar, CPrimitiveVariable.class);

        CStatements parentBlockForDeserializerCall;
        ICValue deserializerCall;
        
        // When both the chain function and the RTE configuration ask to run transformers despite
        // locally queued data, the chain function is called directly for every slot. Otherwise the
        // stored pointer is called only when it is non-null, so slots enqueued without a raw
        // buffer are copied unchanged.
        if (rvdi.getInvSRXfrmChainFunc().isExecuteDespiteDataUnavailability() && IntermediateModel.getInstance().getEcucAccessor().rte.isExecuteTransformersDespiteLocalDataQueued())
        {
            parentBlockForDeserializerCall = blockAfterEmptyAndOverflowBlocks;
            deserializerCall = rvdi.getInvSRXfrmChainFunc().call(rawValueQueueElement, rawValueLengthQueueElement, qag.getQueueElement(headIdxVar, getQueue()));
        }
        else
        {
            parentBlockForDeserializerCall = blockAfterEmptyAndOverflowBlocks.ifBlock(CNullPtrDefine.INSTANCE.isNotEqualTo(deserializerQueueElement));
            deserializerCall = deserializerQueueElement.call(rawValueQueueElement, rawValueLengthQueueElement, qag.getQueueElement(headIdxVar, getQueue()));
        }
        // The result goes into the function's local error variable and is then copied into the
        // slot's error field.
        parentBlockForDeserializerCall.appendsn(localXfrmErrorVar.assignValue(deserializerCall));
        parentBlockForDeserializerCall.appendsn(transformerErrorQueueElement.assignValue(localXfrmErrorVar));
        // Resetting the pointer to null keeps the same slot from being deserialized a second time.
        parentBlockForDeserializerCall.appendsn(deserializerQueueElement.assignValue(CNullPtrDefine.INSTANCE));
        
        // The copy to bufVar and the head advance come after the deserializer, so they read the
        // converted element.
        qag.generateDequeueNoCheck(blockAfterEmptyAndOverflowBlocks, bufVar);
	}

    /**
     * Generates a call of the function prototype of invSRXfrmChainFunc without data.
     * If generateNoDataAvailableBlock is true the call is placed in the else block of the given block,
     * otherwise in the given block itself.
     * @param block
     * @param generateNoDataAvailableBlock
     * @param invSRXfrmChainFunc
     * @param dataVariable
     */
    public static void generateExecuteDespiteDataUnavailability(IfBlock block, boolean generateNoDataAvailableBlock, InvSRXfrmChainFunc invSRXfrmChainFunc, CVariable dataVariable)
    {
        // Does nothing when the block or the chain function is null, or when the function is not
        // set to run without data. Otherwise it calls the prototype with a null pointer and length
        // 0 as raw data and dataVariable as output, and stores the result in the function's local
        // error variable.
        if (block != null && invSRXfrmChainFunc != null && invSRXfrmChainFunc.isExecuteDespiteDataUnavailability())
        {
            final XfrmErrorVariable localXfrmErrorVar = XfrmUtils.getErrorVariable(block.getFunctionBlock());
            final CBlock noDataAvailableBlock = generateNoDataAvailableBlock ? block.elseBlock() : block;
            noDataAvailableBlock.comment("no data available");
            noDataAvailableBlock.appendsn(localXfrmErrorVar.assignValue(invSRXfrmChainFunc.getFunctionPrototype().call(CNullPtrDefine.INSTANCE, CPrimitiveValue.unsignedValue(0L), dataVariable)));
        }
    }
    
    /**
     * Looks up a named array member of the queue structure, using one of the
     * TransformerReceiveQueueType constants. It casts that array's element at the given index to
     * the expected C variable kind; a mismatched class throws ClassCastException.
     */
    private <T extends CVariable> T getElementAt(String variableName, ICPrimitive index, Class<T> clazz)
    {
        CArray array = (CArray) getElement(variableName);
        CVariable qe = array.getElement(index);
        return clazz.cast(qe);
    }
}
