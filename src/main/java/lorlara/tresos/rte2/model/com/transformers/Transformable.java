/*
 * Abstract base for a named element of one partition whose data can pass through a transformer
 * chain. It records related IP channels, client-server operation instances and an OS resource,
 * plus JAXB ID references to its serializer and transformer chain. Inverse chain functions are
 * kept per receiving variable data instance, and the largest raw data type among them can be
 * queried. Subclasses supply the variable data instances, handle id, call generation, callbacks
 * and send queue length.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.ComTaskConfigContainer;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class Transformable extends AbstractUUID {

	@XmlElement(name="name")
	private final String m_name;
	protected final Partition m_partition;

	/**
	 * Partition and name must not be null; both are checked before any field is set.
	 */
	public Transformable(final Partition parent, final String name) {
		Assert.assertNotNull("parent", parent);
		Assert.assertNotNull("name", name);

		m_partition = parent;
		m_name = name;
	}

    /**
     * Insertion-ordered sets: adding the same channel or operation instance twice keeps one entry.
     */
    private Set<VariableDataIPChannel> m_mappedIPChannels = new LinkedHashSet<>();
    private Set<ROperationInstance> m_ROIs = new LinkedHashSet<>();
	private POperationInstance m_POI;
	private OsResource m_osResource = null;

	/**
	 * Stored as JAXB ID references, so the serializer and chain must carry XML ids of their own
	 * for unmarshalling to resolve them.
	 */
	@XmlElement(name = "srSerializerRef")
	@XmlIDREF
	private SRSerializer m_serializer;
	@XmlElement(name = "transformerChainRef")
	@XmlIDREF
	private TransformerChain m_transformerChain;

	public void setOsResource(final OsResource osResource) {
		m_osResource = osResource;
	}

	public OsResource getOsResource() {
		return m_osResource;
	}
	public void addROI(final ROperationInstance roi) {
		m_ROIs.add(roi);
	}
    public Set<ROperationInstance> getROIs() {
        // Read-only view; later addROI calls still show through it.
        return Collections.unmodifiableSet(m_ROIs);
    }
	public Set<ROperationInstance> getInterPartitionROIs() {
		// Keeps operation instances whose partition is a different object from this one, compared
		// by reference, in a new ordered set the caller may change.
		return m_ROIs.stream().filter(oi -> oi.getPartition() != getPartition()).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public POperationInstance getProvideOperationInstance() {
		return m_POI;
	}
	
	public void setProvideOperationInstance(final POperationInstance pOperationInstance) {
		m_POI = pOperationInstance;
	}

	public abstract Set<? extends AbstractVariableDataInstance<? extends AbstractPortInstance>> getVariableDataInstances();

    /**
	 * @return the mappedIPChannels
	 */
    public Set<VariableDataIPChannel> getMappedIPChannels() {
        return Collections.unmodifiableSet(m_mappedIPChannels);
	}
	
	/**
	 * @param mappedIPChannel the mappedIPChannel to add
	 */
    public void addMappedIPChannel(final VariableDataIPChannel mappedIPChannel) {
        m_mappedIPChannels.add(mappedIPChannel);
	}
	
	@Override
	public String getName() {
		return m_name;
	}

	public Partition getPartition() {
		return m_partition;
	}

	public abstract CExternalDefine getHandleId();

	/**
	 * Adding again for the same instance replaces the function but keeps its first position;
	 * lookups for an unknown instance return null.
	 */
	private Map<RVariableDataInstance, InvSRXfrmChainFunc> m_rvdis2invSRxfrmChainFuncs = new LinkedHashMap<>();

	public InvSRXfrmChainFunc getInvSRXfrmChainFunc(final RVariableDataInstance rvdi) {
		return m_rvdis2invSRxfrmChainFuncs.get(rvdi);
	}

	public Collection<InvSRXfrmChainFunc> getInvSRXfrmChainFuncs() {
		return m_rvdis2invSRxfrmChainFuncs.values();
	}
	
	public void addInvSRXfrmChainFunc(final RVariableDataInstance rvdi, final InvSRXfrmChainFunc transformerChainFunction) {
		m_rvdis2invSRxfrmChainFuncs.put(rvdi, transformerChainFunction);
	}
	
	public SRSerializer getSRSerializer() {
		return m_serializer;
	}

	public void setSRSerializer(final SRSerializer rootTransformer) {
		m_serializer = rootTransformer;
	}

	public void setTransformerChain(final TransformerChain transformerChain) {
		m_transformerChain = transformerChain;
	}

	public final TransformerChain getTransformerChain() {
		return m_transformerChain;
	}

	public boolean isSerialized() {
		// Only the chain reference decides this; the SRSerializer reference is not checked.
		return m_transformerChain != null;
	}

	@Override
	public String toString() {
		return m_name;
	}

	public ArrayImplementationDataType getRawDataTypeLargest() {
		// Throws if no inverse chain functions are registered. Ties keep the first maximum.
		return getInvSRXfrmChainFuncs().stream().map(d -> d.getRawDataType()).max((dt1, dt2) -> Integer.compare(dt1.getSizeOf(), dt2.getSizeOf())).get();
	}

	public abstract ICPrimitive generateCall(final CVariable inBuffer, final ICPrimitive transformerErrorValue);

	public abstract void allocateCallbacks();

	public abstract long getSendQueueLength();

	protected Optional<ComTaskConfigContainer> getComTaskConfigContainer() {
		// First COM task configuration whose OS application equals this partition's; empty when
		// none matches.
		return IntermediateModel.getInstance().getEcucAccessor().rte.getComTaskConfigContainers().stream().filter(c -> c.osApplication.equals(getPartition().getOsApplication())).findFirst();
	}
}
