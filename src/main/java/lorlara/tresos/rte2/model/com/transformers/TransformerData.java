/*
 * Holds a snapshot of one transformation technology taken at construction. It copies the class,
 * policies, header length, protocol, buffer computation, short name and AUTOSAR path. It also
 * keeps the technology object and the ChainData of the chain it belongs to. Every field is final
 * and set only in the constructor, so later changes to the technology are not reflected in the
 * stored values.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuScale;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.ITransformationTechnology;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.TransformerClassEnum;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public final class TransformerData extends AbstractUUID {

	/**
	 * The two policies are derived by OriginalDataPolicy.from and BufferPolicy.from. Header length
	 * and buffer computation both come from the technology's buffer properties. The ChainData
	 * argument is the instance shared by all transformers of one chain.
	 */
	public TransformerData(ITransformationTechnology tech, ChainData chainData) {
		m_transformerClass = tech.getTransformerClass();
		m_originalDataPolicy = OriginalDataPolicy.from(tech);
		m_headerLength = tech.getBufferProperties().getHeaderLength();
		m_bufferPolicy = BufferPolicy.from(tech);
		m_name = tech.getShortName();
		m_protocol = tech.getProtocol();
		m_bufferComputation = tech.getBufferProperties().getBufferComputation();
		m_transformerPath = DataModelAccess.getASPath(tech);
		m_transformationTechnology = tech;
		m_chainData = chainData;
	}

	public ChainData getChainData() {
		return m_chainData;
	}

	public ITransformationTechnology getTransformationTechnology() {
		return m_transformationTechnology;
	}

	public OriginalDataPolicy getOriginalDataPolicy() {
		return m_originalDataPolicy;
	}

	public BufferPolicy getBufferPolicy() {
		return m_bufferPolicy;
	}

	/**
	 * This is the value of the technology's buffer properties header length, as read once at
	 * construction.
	 */
	public long getHeaderLength() {
		return m_headerLength;
	}

	/**
	 * This is the technology's short name, not the chain name; TransformerChain.getName is the one
	 * that joins chain and signal names.
	 */
	@Override
	public String getName() {
		return m_name;
	}

	public String getProtocol() {
		return m_protocol;
	}

	public ICompuScale getBufferComputation() {
		return m_bufferComputation;
	}

	public TransformerClassEnum getTransformerClass() {
		return m_transformerClass;
	}

	/**
	 * Returns the AUTOSAR path of the TransformationTechnology.
	 *
	 * @return the AUTOSAR absolute path of the TransformationTechnology
	 */
	public String getTransformerPath() {
		return m_transformerPath;
	}

	@XmlElement(name = "originalDataPolicy")
	private final OriginalDataPolicy m_originalDataPolicy;

	@XmlElement(name = "bufferPolicy")
	private final BufferPolicy m_bufferPolicy;

	@XmlElement(name = "name")
	private final String m_name;

	@XmlElement(name = "protocol")
	private final String m_protocol;

	private final ICompuScale m_bufferComputation;

	@XmlElement(name = "headerLength")
	private final long m_headerLength;

	@XmlElement(name = "transformerClass")
	private final TransformerClassEnum m_transformerClass;

	@XmlElement(name = "transformerPath")
	private final String m_transformerPath;

	@XmlElement(name = "transformationTechnology")
	@XmlJavaTypeAdapter(IdentifiableAdapter.class)
	private final ITransformationTechnology m_transformationTechnology;

	/**
	 * This is the same ChainData object that the owning TransformerChain holds, not a copy.
	 */
	private final ChainData m_chainData;

}
