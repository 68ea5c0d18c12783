/*
 * Represents a provided port of a software component instance and wires it to R port instances.
 * The overridden factory hooks create P-side operations, mode groups, variable data, parameter
 * data and triggers, and the getters cast the inherited collections back to those types.
 * connectInterPartition and connectIntraPartition record the link on both ports, then pair each P
 * element with the R element that the port interface mapping assigns to it. The constructor
 * derives a dirty-flag section entry name from an NvDataPort service dependency. An NvRamBlock set
 * afterwards makes the port's arguments a single blockId value.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.PParameterDataInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.IRoleBasedPortAssignment;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class SwcPPortInstance extends
		AbstractSwcPortInstance
		implements IPPortInstance
{
	/**
	 * Holds the R ports connected within the same partition. LinkedHashSet keeps connection order
	 * and ignores repeats. The set is written to XML as ID references rather than nested copies.
	 */
	@XmlElementWrapper(name="intraPartition")
	@XmlElement(name="swcRPortInstanceRef")
	@XmlIDREF
	private Set<SwcRPortInstance> m_intraPartitionConnectedPorts;
	private NvRamBlock m_nvRamBlock;
	private PortArgumentValue m_blockId;
	/**
	 * The empty string means no NvDataPort service dependency was found;
	 * hasNvDataPortServiceDependency tests exactly that.
	 */
	private String m_dirtyFlagSectionEntryName;
    private final static String DIRTY_FLAG_CDS_NAME_PREFIX = "DF_";
    /**
     * Stays null until setProvidePortDirtyFlag is called; this class never assigns it otherwise.
     */
    private CPrimitiveVariable m_providePortDirtyFlag = null;

	public SwcPPortInstance(AbstractSoftwareComponentInstance<?> swci, IAbstractProvidedPortPrototype port) throws
			OperationStatusException
	{
		super(swci, port);
		// The default is set before the scan so that the name stays empty when no assignment
		// matches.
		m_dirtyFlagSectionEntryName = "";
		m_intraPartitionConnectedPorts = new LinkedHashSet<>();
		// The inter-partition set is declared further down without an initializer, so it must also
		// be created here or the connect and get methods would hit null.
		m_interPartitionConnectedPorts = new LinkedHashSet<>();
		// Only atomic components with an internal behavior are scanned; any other component keeps
		// the empty name.
		if (swci instanceof AtomicSoftwareComponentInstance && ((AtomicSoftwareComponentInstance) swci).getInternalBehavior() != null) {
			for (ISwcServiceDependency ssd : ((AtomicSoftwareComponentInstance) swci).getInternalBehavior().getServiceDependencys().values()) {
				for (IRoleBasedPortAssignment pa : ssd.getAssignedPorts()) {
					// Matches this port by identity. If several dependencies assign it the
					// NvDataPort role, the last one visited wins: dependencies A then B give DF_B.
					if ("NvDataPort".equals(pa.getRole()) && port == pa.getPortPrototype())
						m_dirtyFlagSectionEntryName = DIRTY_FLAG_CDS_NAME_PREFIX + ssd.getShortName();
				}
			}
		}
	}

	/**
	 * Each factory override returns the P variant, which the casting getters below rely on when
	 * they narrow the inherited collections.
	 */
	@Override
    protected POperationInstance createOperationInstance(IClientServerOperation operation) throws
			OperationStatusException
	{
		return new POperationInstance(this, operation);
	}

	@Override
	protected RtePModeDeclarationGroupInstance createModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdpg) throws
			OperationStatusException
	{
		return new RtePModeDeclarationGroupInstance(this, mdpg);
	}

	@Override
	protected PVariableDataInstance createVariableDataInstance(IVariableDataPrototype variableDataPrototype) throws
			OperationStatusException
	{
		return new PVariableDataInstance(this, variableDataPrototype);
	}

	@Override
	protected PParameterDataInstance createParameterDataInstance(IParameterDataPrototype parameter) throws
			OperationStatusException
	{
		return new PParameterDataInstance(this, parameter);
	}

	@Override
	protected SwcExternalPTrigger createTriggerInstance(ITrigger trigger)
	{
		return new SwcExternalPTrigger(trigger, this);
	}

	@Override
	public IAbstractProvidedPortPrototype getPort()
	{
		return (IAbstractProvidedPortPrototype) super.getPort();
	}

	/**
	 * The double cast through the raw Collection is needed because generic collections are not
	 * covariant. It holds only while every element came from createOperationInstance.
	 */
	@Override
	public Collection<POperationInstance> getOperationInstances()
	{
		// Unchecked at run time; a foreign element would fail only when a caller reads it as
		// POperationInstance.
		return (Collection<POperationInstance>) (Collection) super.getOperationInstances();
	}

	@Override
	public POperationInstance getOperationInstance(IClientServerOperation operation)
	{
		return (POperationInstance) super.getOperationInstance(operation);
	}

	@Override
	public Collection<RtePModeDeclarationGroupInstance> getModeDeclarationGroupInstances()
	{
		// A single cast suffices here because the inherited return type already has a compatible
		// wildcard bound.
		return (Collection<RtePModeDeclarationGroupInstance>) super.getModeDeclarationGroupInstances();
	}

	@Override
	public RtePModeDeclarationGroupInstance getModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdgp)
	{
		return (RtePModeDeclarationGroupInstance) super.getModeDeclarationGroupInstance(mdgp);
	}

	@Override
	public Collection<PVariableDataInstance> getVariableDataInstances()
	{
		return (Collection<PVariableDataInstance>) (Collection) super.getVariableDataInstances();
	}

	@Override
	public PVariableDataInstance getVariableDataInstance(IVariableDataPrototype variableDataPrototype)
	{
		return (PVariableDataInstance) super.getVariableDataInstance(variableDataPrototype);
	}

	@Override
	public Collection<PParameterDataInstance> getParameterDataInstances()
	{
		return (Collection<PParameterDataInstance>) (Collection) super.getParameterDataInstances();
	}

	@Override
	public PParameterDataInstance getParameterDataInstance(IParameterDataPrototype parameter)
	{
		return (PParameterDataInstance) super.getParameterDataInstance(parameter);
	}

	@Override
	public SwcExternalPTrigger getTriggerInstance(ITrigger trigger)
	{
		return (SwcExternalPTrigger) super.getTriggerInstance(trigger);
	}

	@Override
	public Collection<SwcExternalPTrigger> getTriggerInstances()
	{
		return (Collection<SwcExternalPTrigger>) super.getTriggerInstances();
	}

	/**
	 * Holds the R ports connected across partitions; it is kept the same way as the
	 * intra-partition set.
	 */
	@XmlElementWrapper(name="interPartition")
	@XmlElement(name="swcRPortInstanceRef")
	@XmlIDREF
	private Set<SwcRPortInstance> m_interPartitionConnectedPorts;

	public Set<SwcRPortInstance> getInterPartitionConnectedPorts()
	{
		// Read-only view of the live set; additions happen only through connectInterPartition.
		return Collections.unmodifiableSet(m_interPartitionConnectedPorts);
	}

	private void addInterPartitionConnectedPort(SwcRPortInstance interPartitionConnectedPort)
	{
		m_interPartitionConnectedPorts.add(interPartitionConnectedPort);
		// Completes the two-way link: the R port records this port in its own inter-partition set.
		interPartitionConnectedPort.addInterPartitionConnectedPort(this);
	}

	public Set<SwcRPortInstance> getIntraPartitionConnectedPorts()
	{
		return Collections.unmodifiableSet(m_intraPartitionConnectedPorts);
	}

	private void addIntraPartitionConnectedPort(SwcRPortInstance intraPartitionConnectedPort)
	{
		m_intraPartitionConnectedPorts.add(intraPartitionConnectedPort);
		intraPartitionConnectedPort.addIntraPartitionConnectedPort(this);
	}

	public void connectInterPartition(SwcRPortInstance requirePortInstance, IPortInterfaceMapping portInterfaceMapping)
	{
		// An R port already present is skipped entirely, so a repeated call with another mapping
		// changes nothing.
		if (!getInterPartitionConnectedPorts().contains(requirePortInstance)) {
			addInterPartitionConnectedPort(requirePortInstance);
			for (PVariableDataInstance pvdi : getVariableDataInstances()) {
				// One P variable data element may map to several R elements, and each is connected
				// under the mapping.
				Set<RVariableDataInstance> mappedRvdis = pvdi.getMappedRVariableDataInstances(portInterfaceMapping, requirePortInstance);
				for (RVariableDataInstance rvdi : mappedRvdis) {
					pvdi.addConnectedInterPartitionVariableDataInstance(rvdi, portInterfaceMapping);
				}
			}
			for (POperationInstance poi : getOperationInstances()) {
				// Operations, mode groups and triggers map to at most one R element; null means no
				// counterpart and the element is skipped.
				ROperationInstance roi = poi.getMappedROperationInstance(portInterfaceMapping, requirePortInstance);
				if (roi != null) {
					poi.addConnectedInterPartitionOperationInstance(roi);
					// Also pairs the operation's arguments under the same mapping, once the
					// operation link itself is recorded.
					poi.connectArguments(roi, portInterfaceMapping);
				}
			}
			for (RtePModeDeclarationGroupInstance pmdgi : getModeDeclarationGroupInstances()) {
				AbstractRModeDeclarationGroupInstance rmdgi = pmdgi.getMappedRModeDeclarationGroupInstance(portInterfaceMapping, requirePortInstance);
				if (rmdgi != null) {
					pmdgi.addConnectedInterPartitionModeDeclarationGroupInstance(rmdgi);
				}
			}
			for (SwcExternalPTrigger providedTrigger:getTriggerInstances()) {
				SwcExternalRTrigger requiredTrigger = providedTrigger.getMappedSwcRequiredTrigger(portInterfaceMapping,requirePortInstance);
				if(requiredTrigger!=null) {
					providedTrigger.addConnectedInterPartitionRequireTrigger(requiredTrigger);
				}
			}
		}
	}

	/**
	 * Performs the same steps as connectInterPartition, plus parameter data, which is wired only
	 * here. Each intra-partition link is tracked separately from inter-partition ones, so a port
	 * may appear in both sets.
	 */
	public void connectIntraPartition(SwcRPortInstance requirePortInstance, IPortInterfaceMapping portInterfaceMapping)
	{
		if (!getIntraPartitionConnectedPorts().contains(requirePortInstance)) {
			addIntraPartitionConnectedPort(requirePortInstance);
			for (PVariableDataInstance pvdi : getVariableDataInstances()) {
				Set<RVariableDataInstance> mappedRvdis = pvdi.getMappedRVariableDataInstances(portInterfaceMapping, requirePortInstance);
				for (RVariableDataInstance rvdi : mappedRvdis) {
					pvdi.addConnectedIntraPartitionVariableDataInstance(rvdi, portInterfaceMapping);
				}
			}
			for (POperationInstance poi : getOperationInstances()) {
				ROperationInstance roi = poi.getMappedROperationInstance(portInterfaceMapping, requirePortInstance);
				if (roi != null) {
					poi.addConnectedIntraPartitionOperationInstance(roi);
					poi.connectArguments(roi, portInterfaceMapping);
				}
			}
			for (RtePModeDeclarationGroupInstance pmdgi : getModeDeclarationGroupInstances()) {
				AbstractRModeDeclarationGroupInstance rmdgi = pmdgi.getMappedRModeDeclarationGroupInstance(portInterfaceMapping, requirePortInstance);
				if (rmdgi != null) {
					pmdgi.addConnectedIntraPartitionModeDeclarationGroupInstance(rmdgi);
				}
			}
			for (PParameterDataInstance ppdi : getParameterDataInstances()) {
				IRPortDataInstance rdi = ppdi.getMappedRParameterDataInstance(portInterfaceMapping, requirePortInstance);
				if (rdi != null) {
					// Unlike the other element kinds, the R side records this link by connecting
					// itself to the P parameter instance.
					rdi.connectToPParameterDataInstance(ppdi);
				}
			}
			for (SwcExternalPTrigger providedTrigger:getTriggerInstances()) {
				SwcExternalRTrigger requiredTrigger = providedTrigger.getMappedSwcRequiredTrigger(portInterfaceMapping,requirePortInstance);
				if(requiredTrigger!=null) {
					providedTrigger.addConnectedIntraPartitionRequireTrigger(requiredTrigger);
				}
			}
		}
	}

    /**
     * Setting a block switches getPortArgumentValues to the blockId form.
     */
    public void setNvRamBlock(NvRamBlock nvRamBlock)
    {
        this.m_nvRamBlock = nvRamBlock;
    }

    public NvRamBlock getNvRamBlock()
    {
        return this.m_nvRamBlock;
    }

    /**
     * With an NvRamBlock set, the inherited arguments are replaced by one value named blockId. It
     * holds the block identifier typed as the NvM block id type, and is built on the first call
     * and reused afterwards. Without a block, the superclass decides the arguments.
     */
    @Override
    @XmlElementWrapper(name="portDefinedArguments")
	@XmlElement(name="portDefinedArgument")
    public Set<PortArgumentValue> getPortArgumentValues()
    {
        NvRamBlock nvRamBlock = getNvRamBlock();
        if(nvRamBlock!=null) {
            if(m_blockId==null) {
                m_blockId = new PortArgumentValue("blockId",nvRamBlock.getNvmNvramBlockIdentifier(),ImplementationDataTypes.getInstance().getNvMblockIdType());
            }
            return Collections.singleton(m_blockId);
        } else {
            return super.getPortArgumentValues();
        }
    }

	/**
	 * Returns DF_ followed by the short name of the matched service dependency, or the empty
	 * string when none matched.
	 */
	public String getDFSectionEntryName() {
		return m_dirtyFlagSectionEntryName;
	}

	public boolean hasNvDataPortServiceDependency() {
		return !m_dirtyFlagSectionEntryName.isEmpty();
	}

	public CPrimitiveVariable getProvidePortDirtyFlag() {
		return m_providePortDirtyFlag;
	}

	public void setProvidePortDirtyFlag(CPrimitiveVariable dirtyFlag) {
		this.m_providePortDirtyFlag = dirtyFlag;
	}

	/**
	 * Collects the dirty flags of NvRAM blocks reached through R variable data that is connected
	 * to P variable data with implicit write APIs. Order is encounter order, without duplicates:
	 * two P elements feeding R data on the same block yield that block's flag once. The result is
	 * empty if no element qualifies.
	 */
	public Set<CPrimitiveVariable> getDirtyFlagsOfImplicitlyWrittenRamBlocks()
	{
		return this.getVariableDataInstances().stream()
            .filter((pvdi) -> pvdi.getIWriteAPIs().size() > 0) // only operate on PVDI with IWriteAPI(s).
            .flatMap((PVariableDataInstance pvdi) -> pvdi.getConnectedVariableDataInstances().stream()) // only operate on the RVDI(s) connected to the PVDI.
            .filter((RVariableDataInstance rvdi) -> ((rvdi.getNvRamBlock() != null) &&
                // only operate on the connected RVDI(s) with a NvRamBlock which has a dirty flag.
                ((rvdi.getNvRamBlock().getDirtyFlag()) != null)))
            .map((RVariableDataInstance rvdi) -> rvdi.getNvRamBlock().getDirtyFlag()) // only keep the dirty flag of the NvRamBlock of the matched RVDIs(s).
            .collect(Collectors.toCollection(LinkedHashSet::new)); // collect the dirty flags of the matched rvdi(s).
	}
}
