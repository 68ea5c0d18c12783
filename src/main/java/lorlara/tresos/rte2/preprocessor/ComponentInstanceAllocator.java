/*
 * Builds the software component instances for one ECU from an ECU extract of the AUTOSAR model,
 * checks the system's clustering and separation constraints against the partitions those instances
 * landed in, and then wires up connections. Assembly connectors become intra- or inter-partition
 * links between provide and require port instances. Delegation connectors map an outer port's
 * interface onto the inner port instance: operation arguments, outer-port data types, mapped data
 * elements and same-named structure members. Both connector passes look up instances in the
 * inherited m_softwareComponentInstancesByRef map and skip any prototype not found there.
 * Constraint checking reads partitions from the IntermediateModel singleton, and every finding
 * goes into the caller's APIOperationStatus.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.datatypes.DataTypePairImpl;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ParameterComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.tresosdb.api.model.util.v2.ecuextract.EcuExtract;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IParameterSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IRPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.IAssemblySwConnector;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.IDelegationSwConnector;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwConnector;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPPortInCompositionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IRPortInCompositionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperationMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataPrototypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISenderReceiverInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IVariableAndParameterInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.ISystemMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IComponentInSystemInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.swmapping.IComponentClustering;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.swmapping.IComponentSeparation;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.swmapping.IMappingConstraint;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.swmapping.MappingScopeEnum;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.api.compatibility.asr40.CompatibilityChecker;

import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Extends the base allocator, whose fields m_autosarRoot, m_ecuId and
 * m_softwareComponentInstancesByRef are shared by every method below.
 */
public class ComponentInstanceAllocator extends AbstractComponentInstanceAllocator {

    public ComponentInstanceAllocator(IAUTOSAR autosarRoot, String ecuId) {
        super(autosarRoot, ecuId);
    }

    /**
     * Entry point; the steps after the constraint check run only when the status is still ok, so a
     * caller must inspect status afterwards to tell a full allocation from one stopped early.
     */
    public void allocate(APIOperationStatus status) {

        // The extract is built for m_ecuId, so only that ECU's view of the system is processed.
        EcuExtract ecuExtract = new EcuExtract(m_autosarRoot, m_ecuId);
        ISystem extractSystem = ecuExtract.getSystem();

        // Get top level SwCompositionType and add component instances recursively
        ICompositionSwComponentType topLevelComposition = extractSystem.getRootSoftwareComposition().getSoftwareComposition();
        // Instances are created before anything else because the constraint check and both
        // connector passes depend on the allocated instances and their partitions.
        addSoftwareComponentInstances(topLevelComposition, status);

        // Adds violations to status instead of throwing, so the check always completes and reports
        // every broken constraint.
        verifyMappingConstraint(extractSystem, status);

        if (status.isOk()) {
            // rte generation must stop if verifyMappingConstraint give errors
            addConnections(topLevelComposition);

            // process delegation connections in order to get correct mapping
            // between target variable data instances
            processDelegationConnections(topLevelComposition);

            // add the BSW partition
            addBswPartition();
        }
    }

    /**
     * For each constraint of each system mapping, collects the allocated atomic instances it names
     * and compares the values of its scope across their partitions.
     */
    private void verifyMappingConstraint(ISystem extractSystem, APIOperationStatus status) {

        for (ISystemMapping systemMapping : getSystemMappings(extractSystem)) {
            for (IMappingConstraint mappingConstraint : systemMapping.getMappingConstraints()) {

                Set<? extends IComponentInSystemInstanceRef> cisirs;
                MappingScope mappingScope;
                // Every constraint that is not a clustering is handled as a separation and cast
                // accordingly.
                final boolean clusteringConstraint = mappingConstraint instanceof IComponentClustering;
                if (clusteringConstraint) {
                    IComponentClustering componentClustering = (IComponentClustering) mappingConstraint;
                    cisirs = componentClustering.getClusteredComponents();
                    mappingScope = MappingScope.findByMappingScope(componentClustering.getMappingScope());
                } else {
                    IComponentSeparation componentSeparation = (IComponentSeparation) mappingConstraint;
                    cisirs = componentSeparation.getSeparatedComponents();
                    mappingScope = MappingScope.findByMappingScope(componentSeparation.getMappingScope());
                }

                // Matches by reference identity between the constraint's target prototype and each
                // instance's prototype; referenced components allocated to no partition simply
                // drop out, and the Set collapses duplicates.
                Set<AtomicSoftwareComponentInstance> swcis = IntermediateModel.getInstance().getPartitions().stream()
                        .flatMap(partition -> partition.getAtomicComponentInstances().stream()).filter(
                                swc -> cisirs.stream().anyMatch(cis -> cis.getTargetComponent() == swc.getSoftwareComponentInstance()))
                        .collect(Collectors.toSet());

                // If none of the referenced components was allocated, the distinct count is 0. A
                // clustering constraint is then not reported as violated, because the count does
                // not exceed 1.
                if (clusteringConstraint) {
                    // Counts distinct scope values; e.g. core scope with instances on cores 0, 0
                    // and 1 gives distinct values {0, 1}, count 2 > 1, so a clustering violation
                    // is reported. At ECU scope every value is null, the count is 1 and clustering
                    // never fails.
                    if (swcis.stream().map(component -> mappingScope.value(component.getPartition())).distinct()
                            .count() > 1) {
                        // the clustered components are not all within the same scope
                        status.addStatus(RteOperationStatus
                                .MAPPING_CONSTRAINT_VIOLATION(swcis.toString(), "Clustering", mappingScope.getScopeName(),
                                        "TPS_SYST_01024, TPS_SYST_01025"));
                    }
                } else {
                    // Exactly one allocated component is reported as a disjoint violation; with
                    // zero components the else branch finds a distinct count of 0, not 1, so
                    // nothing is reported.
                    if (swcis.size() == 1) {
                        // a separation constraint tries to separate a single component
                        status.addStatus(RteOperationStatus.COMPONENT_DISJOINT_VIOLATION(swcis.toString(),
                                mappingScope.getScopeName(), "TPS_SYST_01045, TPS_SYST_01026"));
                    } else {
                        // A count of 1 means all separated components share one scope value; e.g.
                        // partitions "P1" and "P1" under partition scope give count 1 and a
                        // violation. At ECU scope all values are null, so any two or more
                        // allocated components always violate a separation.
                        if (swcis.stream().map(component -> mappingScope.value(component.getPartition()))
                                .distinct().count() == 1) {
                            // the separated components all lie within the same scope
                            status.addStatus(RteOperationStatus.MAPPING_CONSTRAINT_VIOLATION(swcis.toString(),
                                    "Separation", mappingScope.getScopeName(), "TPS_SYST_01045, TPS_SYST_01026"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives each mapping scope the partition attribute that is compared, plus the name used in
     * status messages.
     */
    private static enum MappingScope {

        MAPPING_SCOPE_CORE {
            @Override
            Long value(Partition currentComponentPartition) {
                return currentComponentPartition.getCoreId();
            }
            @Override
            String getScopeName() {
                return "MAPPING-SCOPE-CORE";
            }
        },
        MAPPING_SCOPE_PARTITION {
            @Override
            String value(Partition currentComponentPartition) {
                return currentComponentPartition.getName();
            }
            @Override
            String getScopeName() {
                return "MAPPING-SCOPE-PARTITION";
            }
        },
        MAPPING_SCOPE_ECU {
            @Override
            Object value(Partition currentComponentPartition) {
                return null; // always return null
            }
            @Override
            String getScopeName() {
                return "MAPPING-SCOPE-ECU";
            }
        };

        abstract Object value(Partition currentComponentPartition);

        abstract String getScopeName();

        /**
         * Only core and partition are recognised explicitly; every other enum value falls back to
         * ECU scope.
         */
        private static MappingScope findByMappingScope(MappingScopeEnum mappingScope) {
            return mappingScope.equals(MappingScopeEnum.MAPPINGSCOPECORE) ? MAPPING_SCOPE_CORE :
                    (mappingScope.equals(MappingScopeEnum.MAPPINGSCOPEPARTITION))? MAPPING_SCOPE_PARTITION : MAPPING_SCOPE_ECU;
        }

    }

    /**
     * Handles only the delegation connectors of the given composition; for each one it resolves
     * the inner port to a port instance, then allocates operation arguments, sets outer-port data
     * types and, for require ports, maps data elements.
     */
    private void processDelegationConnections(ICompositionSwComponentType composition) {
        for (ISwConnector conn : composition.getConnectors().values()) {
            if (!(conn instanceof IDelegationSwConnector)) {
                continue;
            }

            IDelegationSwConnector delConn = (IDelegationSwConnector) conn;
            ISwComponentPrototype componentPrototype = null;
            IPortPrototype portPrototype = null;

            // The kind of instance reference decides whether the inner port is looked up as a
            // require or a provide port prototype.
            if (delConn.getInnerPort() instanceof IRPortInCompositionInstanceRef) {
                IRPortInCompositionInstanceRef instRef = (IRPortInCompositionInstanceRef) delConn.getInnerPort();
                componentPrototype = instRef.getContextComponent();
                portPrototype = instRef.getTargetRPort();
            }
            else if (delConn.getInnerPort() instanceof IPPortInCompositionInstanceRef) {
                IPPortInCompositionInstanceRef instRef = (IPPortInCompositionInstanceRef) delConn.getInnerPort();
                componentPrototype = instRef.getContextComponent();
                portPrototype = instRef.getTargetPPort();
            }

            // port in ComponentInstanceRef or PortInCompositionInstanceRef was not found
            // or target port type is not supported by DelegationSwConnector
            if (portPrototype == null) {
                // Any other inner-port reference kind leaves portPrototype null, so the connector
                // is ignored.
                continue;
            }

            // get inner and outer interfaces
            IPortInterface outerIf = delConn.getOuterPort().getInterface();
            // The outer interface comes from the composition's port, the inner one from the
            // component's port; they may differ, which is why mappings and name matching follow.
            IPortInterface innerIf = portPrototype.getInterface();

            // get AbstractSWCPortInstance
            AbstractSwcPortInstance portInstance = getPortInstance(componentPrototype, portPrototype);
            // Null when the context component has no allocated instance or is not atomic, so
            // connectors to other ECUs are skipped.
            if (portInstance == null) {
                continue;
            }

            // allocate arguments for mapped client-server operations
            allocateOperationArgumentsOrderedByMappings(delConn, outerIf, portInstance);

            // set data types for target VDIs if name matches
            setVDIouterPortDataTypesByNameMatching(outerIf, portInstance);

            // in case of DelegationSwConnector connected to a require port.
            if (portInstance instanceof SwcRPortInstance) {
                // Only require ports get element mappings; provide ports stop after argument
                // allocation and data type setting.
                SwcRPortInstance requirePortInstance = (SwcRPortInstance) portInstance;

                // An explicit variable-and-parameter mapping takes precedence; only when none
                // exists does the short-name matching branch run.
                if (delConn.getMapping() instanceof IVariableAndParameterInterfaceMapping && innerIf instanceof ISenderReceiverInterface) {

                    // map the variable data prototypes...
                    for (IDataPrototypeMapping dataMapping : getVariablePrototypeMappings(delConn, (IVariableAndParameterInterfaceMapping) delConn.getMapping())) {
                        // The pair holds the inner prototype first and the outer one last,
                        // whichever side of the mapping each came from.
                        Pair<IAutosarDataPrototype,IAutosarDataPrototype> innerAndOuterDataPrototypes = getInnerAndOuterDataPrototype(dataMapping, (IDataInterface) innerIf, (IDataInterface) outerIf);
                        // True when the outer prototype is the mapping's first side; sub-element
                        // mappings need this to know which side of each element pair is outer.
                        boolean outerDTisFirst = innerAndOuterDataPrototypes.getLast() == dataMapping.getFirstDataPrototype();
                        // The inner prototype selects the variable data instance, since instances
                        // are keyed by the inner port's own elements.
                        RVariableDataInstance innerRvdi = requirePortInstance.getVariableDataInstance((IVariableDataPrototype) innerAndOuterDataPrototypes.getFirst());
                        // set data type of outer port of Delegation connector
                        DataTypePairImpl adtAndIdt = DataTypePairImpl.newInstance(innerAndOuterDataPrototypes.getLast().getType(), requirePortInstance);
                        // Runs after the name-matching step above, so for mapped elements this
                        // mapping-derived type is the one that remains.
                        innerRvdi.setDataTypesOfOuterPort(adtAndIdt);

                        // ... and subelements
                        dataMapping.getSubElementMappings().stream().forEach(subElemMapping -> innerRvdi.addInterEcuMappedDataTypeElement(subElemMapping, outerDTisFirst));
                    }
                }
                else if (innerIf instanceof ISenderReceiverInterface && outerIf instanceof ISenderReceiverInterface && !innerIf.equals(outerIf)) {
                    // match elements by short name
                    Map<String, ? extends IAutosarDataPrototype> innerElements = CompatibilityChecker.getInterfaceDataPrototypes((IDataInterface) innerIf);
                    // Both maps are keyed by short name, which is what the lookup below relies on.
                    Map<String, ? extends IAutosarDataPrototype> outerElements = CompatibilityChecker.getInterfaceDataPrototypes((IDataInterface) outerIf);

                    // Iterates the outer side; an outer element with no same-named inner element
                    // yields null and fails the instanceof test, so it is skipped.
                    for (IAutosarDataPrototype outerElement : outerElements.values()) {
                        IAutosarDataPrototype innerElement = innerElements.get(outerElement.getShortName());
                        if (innerElement instanceof IVariableDataPrototype && outerElement instanceof IVariableDataPrototype) {
                            // Elements are found per inner prototype, so the data types read next
                            // belong to the same element as the outer one.
                            RVariableDataInstance innerRvdi = requirePortInstance.getVariableDataInstance((IVariableDataPrototype) innerElement);

                            // match data elements of structures by short name
                            IDataTypePair dataTypesOfOuterPort = innerRvdi.getDataTypesOfOuterPort();
                            // Member matching is needed only when inner and outer types differ and
                            // the inner type is a structure; equal types need no translation.
                            if (!innerRvdi.getImplementationDataType().equals(dataTypesOfOuterPort.getDataType())
                                    && innerRvdi.getImplementationDataType() instanceof StructureImplementationDataType) {
                                // Each outer structure member is paired with the inner member of
                                // the same name; e.g. outer {a, b} and inner {a, c} produce only
                                // the pair for a.
                                for (CVariable outerSubElement : ((StructureImplementationDataType) dataTypesOfOuterPort.getDataType()).getElements()) {
                                    CVariable innerSubElement = ((StructureImplementationDataType) innerRvdi.getImplementationDataType()).getElement(outerSubElement.getName());
                                    // Stores outer member to inner member, the same direction used
                                    // for mapped sub-elements.
                                    if (innerSubElement != null)
                                        innerRvdi.getInterECUMappedDataTypeElements().put(new VariableDescriptor(outerSubElement), new VariableDescriptor(innerSubElement));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only client-server outer interfaces are handled; for each outer operation it finds the inner
     * operation instance and lets it order its arguments by the operation mapping.
     */
    private void allocateOperationArgumentsOrderedByMappings(IDelegationSwConnector delConn, IPortInterface outerIf,
            AbstractSwcPortInstance portInstance) {
        if (outerIf instanceof IClientServerInterface) {
            // The mapping may be absent; the null check below then leaves every operation
            // unmapped.
            IClientServerInterfaceMapping csInterfaceMapping = (IClientServerInterfaceMapping) delConn.getMapping();
            for (IClientServerOperation outerOp : ((IClientServerInterface) outerIf).getOperations().values()) {
                // allocate arguments in order determined by CS operation mapping
                Optional<? extends IClientServerOperationMapping> opMapping = (csInterfaceMapping != null)
                        ? csInterfaceMapping.getOperationMappings().stream()
                                .filter(om -> (om.getFirstOperation() == outerOp) || (om.getSecondOperation() == outerOp))
                                .findFirst()
                        : Optional.empty();
                AbstractOperationInstance<?, ?> oi;
                // With a mapping where first = outerOp and second = innerOp, the second is looked
                // up; if outerOp is the second, the first is used instead.
                if (opMapping.isPresent()) {
                    // the delegation connector provides the corresponding inner operation
                    oi = portInstance.getOperationInstance(opMapping.get().getFirstOperation() == outerOp
                            ? opMapping.get().getSecondOperation()
                            : opMapping.get().getFirstOperation());
                } else {
                    // same operation (no mapping)
                    oi = portInstance.getOperationInstance(outerOp);
                }
                // Null when the port instance has no instance of that operation, in which case
                // nothing is allocated.
                if (oi != null) {
                    // The optional mapping is passed on, so the operation instance can tell a
                    // mapped from an unmapped connection.
                    oi.allocateArgumentsOrderedByMappings(outerOp, opMapping, portInstance);
                }
            }
        }
    }

    /**
     * Sets the outer-port data types of every variable data instance that the port instance
     * returns for an outer data element, using that element's type.
     */
    private void setVDIouterPortDataTypesByNameMatching(IPortInterface outerIf, AbstractSwcPortInstance portInstance) {
        if (outerIf instanceof ISenderReceiverInterface) {
            for (IVariableDataPrototype vdp : ((ISenderReceiverInterface) outerIf).getDataElements().values()) {
                // Null when the port instance holds no instance for this outer prototype; such
                // elements get no outer type here.
                AbstractVariableDataInstance<?> vdi = portInstance.getVariableDataInstance(vdp);
                if (vdi != null) {
                    // map elements by short name
                    vdi.setDataTypesOfOuterPort(DataTypePairImpl.newInstance(vdp.getType(), portInstance));
                }
            }
        }
    }

    /**
     * Supplies both interfaces' data prototypes, keyed by short name, so the library can tell
     * which side of the mapping is inner and which is outer.
     */
    private Pair<IAutosarDataPrototype,IAutosarDataPrototype> getInnerAndOuterDataPrototype(IDataPrototypeMapping dataMapping, IDataInterface innerIf, IDataInterface outerIf) {
        return DataTypeUtils.getInnerAndOuterDataPrototype(dataMapping, CompatibilityChecker.getInterfaceDataPrototypes(innerIf), CompatibilityChecker.getInterfaceDataPrototypes(outerIf));
    }

    /**
     * Returns a port instance only for atomic component instances; any other instance type or an
     * unallocated component gives null.
     */
    private AbstractSwcPortInstance getPortInstance(ISwComponentPrototype swc, IPortPrototype portPrototype) {
        AbstractSoftwareComponentInstance<?> swci = m_softwareComponentInstancesByRef.get(swc);
        if (swci instanceof AtomicSoftwareComponentInstance) {
            AtomicSoftwareComponentInstance aswci = (AtomicSoftwareComponentInstance) swci;
            // Required port prototypes are searched among require port instances, all others among
            // provide port instances.
            return portPrototype instanceof IAbstractRequiredPortPrototype
                    ? aswci.getRequirePortInstance(portPrototype)
                    : aswci.getProvidePortInstance(portPrototype);
        }
        return null;
    }

    /**
     * Returns the data mappings only when the outer port is a require port and both sides are
     * variable data prototypes; otherwise the list is empty and the caller's loop does nothing.
     */
    private LinkedList<IDataPrototypeMapping> getVariablePrototypeMappings(IDelegationSwConnector delConn, IVariableAndParameterInterfaceMapping vpIfMapping) {
        LinkedList<IDataPrototypeMapping> ret = new LinkedList<>();
        if (delConn.getOuterPort() instanceof IRPortPrototype) {
            for (IDataPrototypeMapping dataMapping : vpIfMapping.getDataMappings()) {
                IAutosarDataPrototype firstADP = dataMapping.getFirstDataPrototype();
                IAutosarDataPrototype secondADP = dataMapping.getSecondDataPrototype();
                if (firstADP instanceof IVariableDataPrototype && secondADP instanceof IVariableDataPrototype)
                    ret.add(dataMapping);
            }
        }
        return ret;
    }

    /**
     * Handles only the assembly connectors of the given composition, connecting provide to require
     * port instances when both ends are allocated on this ECU.
     */
    private void addConnections(ICompositionSwComponentType composition) {
        for (ISwConnector conn : composition.getConnectors().values()) {
            if (!(conn instanceof IAssemblySwConnector)) {
                continue;
            }

            IAssemblySwConnector assConn = (IAssemblySwConnector) conn;
            ISwComponentPrototype requesterComponentPrototype = assConn.getRequester().getContextComponent();
            IAbstractRequiredPortPrototype requesterPortPrototype = assConn.getRequester().getTargetRPort();
            ISwComponentPrototype providerComponentPrototype = assConn.getProvider().getContextComponent();
            IAbstractProvidedPortPrototype providerPortPrototype = assConn.getProvider().getTargetPPort();
            IPortInterfaceMapping portInterfaceMapping = assConn.getMapping();
            // Only requesters of atomic type are connected; parameter-type requesters and any
            // other types are passed over.
            if (requesterComponentPrototype.getType() instanceof IAtomicSwComponentType) {
                // The map value for an atomic prototype is cast to
                // AtomicSoftwareComponentInstance.
                AtomicSoftwareComponentInstance requesterComponentInstance = (AtomicSoftwareComponentInstance) m_softwareComponentInstancesByRef
                        .get(requesterComponentPrototype);
                if (requesterComponentInstance == null) // not in current ECU
                    continue; // ==> next connection

                // find require port instance
                SwcRPortInstance requirePortInstance = requesterComponentInstance
                        .getRequirePortInstance(requesterPortPrototype);
                // Null when the require port prototype has no instance on the requester.
                if (requirePortInstance == null) // no rport instance
                    continue; // ==> next connection

                // find provide port instance
                AbstractSoftwareComponentInstance<?> providerComponentInstance = m_softwareComponentInstancesByRef
                        .get(providerComponentPrototype);
                // The provider may be any instance type, including a parameter component instance.
                if (providerComponentInstance == null) // not in current ECU
                    continue; // ==> next connection

                // Null when the provide port prototype has no instance on the provider.
                SwcPPortInstance providePortInstance = providerComponentInstance
                        .getProvidePortInstance(providerPortPrototype);
                if (providePortInstance == null) // no pport instance
                    continue; // ==> next connection

                // intra or inter partition?
                // if the provider is a parameter component instance,
                // the connection is done as an "intra-partition" connection
                if (providerComponentInstance instanceof ParameterComponentInstance
                        || providerComponentInstance.getPartition() == requesterComponentInstance.getPartition()) {
                    // same partition, direct access
                    providePortInstance.connectIntraPartition(requirePortInstance, portInterfaceMapping);
                } else {
                    // inter partition.
                    providePortInstance.connectInterPartition(requirePortInstance, portInterfaceMapping);
                }
                continue;
            } else if (requesterComponentPrototype.getType() instanceof IParameterSwComponentType) {
                // Parameter-type requesters get no connection here.
                continue;
            }
        }
    }
}
