package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.List;

public class StdTransformer extends AbstractStdTransformer {

	/**
	 * previousTransformer must not be null, because its buffer length is read right away.
	 */
	public StdTransformer(	final AbstractStdTransformer previousTransformer, 
							final TransformerData transformerData) {
		super(previousTransformer, transformerData, XfrmUtils.applyBufferComputation(previousTransformer.m_bufferLength, transformerData));
		// The buffer is always argument 0. In-place transformers read and write it; otherwise a
		// separate input buffer comes after the inherited arguments, and the input length always
		// comes last.
		if (isInPlace()) {
			m_arguments.add(0, new Argument(m_byteArrayType, "buffer", ArgumentDirectionType.INOUT));
		} else {
			m_arguments.add(0, new Argument(m_byteArrayType, "buffer", ArgumentDirectionType.OUT));
			m_arguments.add(new Argument(m_byteArrayType, "inputBuffer", ArgumentDirectionType.IN));
		}
		m_arguments.add(new Argument(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), "inputBufferLength", ArgumentDirectionType.IN));
	}

	protected List<ICValue> getCallerValues(final CBlock block) {
		return m_transformerData.getBufferPolicy().getXfrmCallerValues(block, getBufferAccess(block), getBufferLengthVar(block), getPrev(), null);
	}

    protected ICPrimitive generateCall(final CBlock block, final Collection<? extends ICValue> originalData) {
        final List<ICValue> callerValues = getCallerValues(block);

        return CFunctionPrototype.Builder.create(getFunction(), ImplementationDataTypes.getInstance().getUint8())
                .setArguments(getArguments()).build()
                .call(callerValues.toArray(new ICValue[callerValues.size()]));
    }
	
	protected void generateCopySourceBuffer(final CStatements statements) {
		// An in-place transformer that may not reuse the previous buffer must first copy that
		// input into its own buffer. The last argument is a byte offset from the header length,
		// rounded up from bits.
		if (isInPlace() && !mayWriteToOutputBufferOfPrevious()) {
			final CFunctionBlock function = statements.getFunctionBlock();
			final AbstractStdTransformer prevTransformer = getPrev(); 
			statements.appendsn(getBufferVar(function).assignValue(prevTransformer.getBufferAccess(function), prevTransformer.getBufferLengthVar(function), CPrimitiveValue.signedValue(GeneralHelpers.getRequiredBytes(getHeaderLength()))));
		}
	}

	@Override
	protected TransformerBuffer allocateTransformerBuffer() {
		// Sharing the previous buffer is only allowed when this transformer is in place and is the
		// last consumer of it.
		if (isInPlace() && mayWriteToOutputBufferOfPrevious()) {
			return getPrev().getBuffer();
		}
		return new TransformerBuffer();
	}

	/**
	 * <p>Tests if the current transformer can use the input/output buffer of the previous transformer for the 
	 * output without affecting the data of the previous transformer (implicit write access of an other transformer).</p>
	 * 
	 * <p>This is done in two steps:</p>
	 * <ol>
	 * <li>test if the previous transformer may write directly to the send signal data buffer,</li>
	 * <li>retrieve all transformer which use the input/output buffer of the previous transformer, 
	 *     and determine if this transformer is the last on in this list.</li>
	 * </ol>
	 * <p>If both conditions are met, currently the current transformer may access the data buffer of the 
	 * previous one and modify it.</p>
	 * @return true if the output buffer of the previous transformer may be reused
	 */
	private boolean mayWriteToOutputBufferOfPrevious() {
		final AbstractStdTransformer previousTransformer = getPrev();

		final List<? extends AbstractStdTransformer> transformersWhichUseInputOfPrevious = previousTransformer.getNext();
		// Fails if the previous transformer has no successors, but this transformer should always
		// be among them.
		final AbstractStdTransformer lastTransformerWhichUsesInputOfPrevious = transformersWhichUseInputOfPrevious.get(transformersWhichUseInputOfPrevious.size()-1);
		
		// Reuse is barred while the previous transformer writes to an LdCom send signal.
		return previousTransformer.getLdComSendSignal(null) == null && lastTransformerWhichUsesInputOfPrevious == this;
	}

	/**
	 * Walks back to the chain root, which is assumed to be a serializer; the cast fails otherwise.
	 */
	protected AbstractSerializer getSerializer() {
		AbstractStdTransformer current = this;
		while(current.getPrev() != null)
			current = current.getPrev();
		
		return (AbstractSerializer) current;
	}
}
