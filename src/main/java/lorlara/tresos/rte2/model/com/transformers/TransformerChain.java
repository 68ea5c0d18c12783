/*
 * Turns one data transformation into an ordered list of per-technology transformer descriptions
 * and builds runtime transformer pipelines from that list. The three public constructors read a
 * transformation from one of three sources: the transformation itself, a signal, or a signal
 * group. Each then calls the private constructor, which creates one ChainData that every
 * TransformerData shares. The create methods use the first list element as the head, either a
 * serializer or a deserializer. Each later element becomes a link constructed from the one before
 * it.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.ecuc.ComContainer;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalGroup;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.IDataTransformation;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.ITransformationTechnology;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public final class TransformerChain extends AbstractUUID {

	/**
	 * The transformation's short name also fills the signal-name slot, and no path or container is
	 * recorded, so a transformation named DT gives the name "DT_DT".
	 */
	public TransformerChain(IDataTransformation dataTransformation) {
		this(dataTransformation.getShortName(), dataTransformation, null, null);
	}

	/**
	 * Uses the transformation attached to the signal and records the signal's AUTOSAR path and its
	 * com container.
	 */
	public TransformerChain(IISignal signal, SignalContainer sigContainer) {
		this(signal.getShortName(), signal.getDataTransformation(), DataModelAccess.getASPath(signal),
				sigContainer);
	}

	/**
	 * Signal groups take their com-based signal group transformation rather than a plain data
	 * transformation.
	 */
	public TransformerChain(IISignalGroup group, SignalGroupContainer sigGrpContainer) {
		this(group.getShortName(), group.getComBasedSignalGroupTransformation(),
				DataModelAccess.getASPath(group), sigGrpContainer);
	}

	/**
	 * ChainData is created first because each TransformerData keeps a reference to that same
	 * instance. The list follows the order returned by getTransformerChains, so element 0 is
	 * always the head of any pipeline built later.
	 */
	private TransformerChain(String signalName, IDataTransformation transformation,
			String signalPath, ComContainer comContainer) {
		m_data = new ChainData(transformation.getShortName(), signalName, signalPath,
				comContainer);
		final Collection<? extends ITransformationTechnology> transformers = transformation
				.getTransformerChains();
		m_transformers = new ArrayList<>(transformers.size());
		for (ITransformationTechnology tech : transformers) {
			m_transformers.add(new TransformerData(tech, m_data));
		}
		m_executeDespiteDataUnavailability = transformation
				.getExecuteDespiteDataUnavailability();
	}

	@Override
	public String getName() {
		// For example, chain name "XfA" and signal name "Sig1" give "XfA_Sig1".
		return getChainData().getChainName() + "_" + getChainData().getSignalName();
	}

	/**
	 * The first TransformerData becomes the client-server serializer, and the rest are appended
	 * after it. The returned object is the head, not the last link. If the chain has no
	 * transformers, iterator().next() throws NoSuchElementException.
	 */
	public CSSerializer createChainedTransformers(
			AbstractOperationInstance<?, ? extends AbstractPortInstance> oi,
			SendSignal sendSignal) {
		CSSerializer trans = new CSSerializer(m_transformers.iterator().next(), oi,
				sendSignal);
		createChainedTransformers(trans);
		return trans;
	}

	public SRSerializer createChainedTransformers(
			AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
			AbstractSwcPortInstance portInstance) {
		// The partition comes from the component instance that owns the port instance.
		SRSerializer trans = new SRSerializer(m_transformers.iterator().next(), vdi,
				portInstance.getParent().getPartition());
		createChainedTransformers(trans);
		return trans;
	}

	/**
	 * Skips the head by identity comparison with the first element. Each new link receives the
	 * previous one as its first argument, and reassigning current makes the next link receive this
	 * one. With transformers A, B and C, A is the head, B is built on A, and C is built on B.
	 */
	private void createChainedTransformers(AbstractStdTransformer current) {
		for (TransformerData transformerData : m_transformers) {
			if (transformerData != m_transformers.iterator().next()) {
				// A USE_ORIGINAL_DATA policy selects OriginalDataTransformer; any other policy
				// gives a StdTransformer.
				if (transformerData.getOriginalDataPolicy() == OriginalDataPolicy.USE_ORIGINAL_DATA) {
					current = new OriginalDataTransformer(current, transformerData);
				}
				else {
					current = new StdTransformer(current, transformerData);
				}
			}
		}
	}

	public SRDeserializer createChainedInvTransformers(
			AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
			AbstractSwcPortInstance portInstance) {
		// The first argument, which later links fill with their predecessor, is null here because
		// the deserializer starts the chain.
		SRDeserializer trans = new SRDeserializer(null,
				m_transformers.iterator().next(), vdi, portInstance.getParent().getPartition());
		createChainedInvTransformers(trans);
		return trans;
	}

	public CSDeserializer createChainedInvTransformers(
			AbstractOperationInstance<?, ? extends AbstractPortInstance> oi) {
		CSDeserializer trans = new CSDeserializer(null,
				m_transformers.iterator().next(), oi);
		createChainedInvTransformers(trans);
		return trans;
	}

	/**
	 * This follows the same skip-the-head rule as the forward chain, but every later link is an
	 * InvTransformer whatever its original-data policy.
	 */
	private void createChainedInvTransformers(AbstractInvTransformer current) {
		for (TransformerData transformerData : m_transformers) {
			if (transformerData != m_transformers.iterator().next()) {
				current = new InvTransformer(current, transformerData);
			}
		}
	}

	public boolean isExecuteDespiteDataUnavailability() {
		return m_executeDespiteDataUnavailability;
	}

	public ChainData getChainData() {
		return m_data;
	}

	/**
	 * Returns the field itself, so changes made through it affect every pipeline built afterwards.
	 */
	public List<TransformerData> getTransformerData() {
		return m_transformers;
	}

	@XmlElement(name = "chainData")
	private final ChainData m_data;

	@XmlElementWrapper(name = "transformers")
	@XmlElement(name = "transformer")
	private final List<TransformerData> m_transformers;

	/**
	 * This attribute represents the information whether the chained transformers should be run even
	 * if the input data of the chain is not available.
	 */
	@XmlElement(name = "executeDespiteDataUnavailability")
	private final boolean m_executeDespiteDataUnavailability;

}
