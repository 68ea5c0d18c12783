package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * TransformerBuffer manages the allocation of consecutive transformers 
 * for minimizing byte copy operations.
 */
public class TransformerBuffer {

	/**
	 * Order matters: getOffset sums the headers of the transformers added after a given one.
	 */
	private ArrayList<AbstractTransformer> m_transformers = new ArrayList<>();
	private CArray m_bufferVar;
	private long m_bufferLength = 0;

	public long getBufferLength() {
		return m_bufferLength;
	}

	public CArray getBufferVar() {
		// Built lazily, so its length is the largest of all transformers added so far; a call
		// before any addTransformer fails on get(0).
		if (m_bufferVar == null) {
			final ArrayImplementationDataType dataType = new ArrayImplementationDataType(ImplementationDataTypes.getInstance().getUint8(), getBufferLength());
			final String bufferName = String.format("%s_%s_Buffer", m_transformers.get(0).getName(), m_transformers.get(0).getChainData().getSignalName());
			m_bufferVar = new CArray(dataType, bufferName, null, null, CScope.LOCAL);
		}
		return m_bufferVar;
	}

	/**
	 * Sets a the buffer variable because of a given buffer allocation. This
	 * method may only once and shall be called before addTransformer() was called,
	 * otherwise the auto allocated buffer may be unused while the set variable
	 * is used.
	 * @param bufferVar an variable where the buffer shall be stored in.
	 */
	public void setBufferVar(final CArray bufferVar) {
		m_bufferVar = bufferVar;
	}

	public void addTransformer(final AbstractTransformer t) {
		// The buffer grows to fit the largest user, for example lengths 8 then 12 then 10 give 12.
		if (t.m_bufferLength > m_bufferLength) {
			m_bufferLength = t.m_bufferLength;
		}
		m_transformers.add(t);
	}

	public boolean isDefinedAsGlobalVariable() {
		return getBufferVar().getScope() == CScope.GLOBAL 
				|| (getBufferVar().getReferencedBy() != null && getBufferVar().getReferencedBy().getScope() == CScope.GLOBAL);
	}

	public CPrimitiveValue getOffset(final AbstractTransformer transformer) {
		final int transformerIndex = m_transformers.indexOf(transformer);
		// Throws if the transformer is absent, since indexOf then gives -1.
		final ListIterator<AbstractTransformer> itr = m_transformers.listIterator(transformerIndex);
		long bitOffset = 0;
		// Skips the transformer itself, so only later, outer headers count. For example, headers
		// of 8 and 12 bits give 20 bits, or 3 bytes.
		itr.next();
		while (itr.hasNext()) {
			bitOffset += itr.next().getHeaderLength();
		}
		final long byteOffset = GeneralHelpers.getRequiredBytes(bitOffset);
		return CPrimitiveValue.signedValue(byteOffset);
	}
}
