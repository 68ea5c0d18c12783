/*
 * Binds the RTE intermediate model's data, operation and trigger instances to Com and LdCom
 * signals and signal groups. allocate first attaches transformer chains to signals and signal
 * groups, then applies the data mappings from the ECU configuration, then the data mappings of the
 * system description, and last hands out inter-ECU client ids. A system mapping names a port on
 * the root composition, so each is followed through the composition's delegation connectors to the
 * inner port instances, with port interface mappings translating element, operation and trigger
 * names on the way. Lookups of Com and LdCom signals by system signal are cached per kind and
 * direction. Problems are added to the passed operation status rather than thrown.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractTriggerInstance;
import lorlara.tresos.rte2.model.com.transformers.TransformerChain;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.util.v2.ecuextract.EcuExtract;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.IDelegationSwConnector;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwConnector;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPPortInCompositionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPortInCompositionTypeInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IRPortInCompositionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationCompositeElementDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationCompositeDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperationMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataPrototypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ITriggerInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IVariableAndParameterInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.IClientIdDefinition;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.IClientIdDefinitionSet;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.IRootSwCompositionPrototype;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.ISystemMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IClientServerToSignalMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IDataMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IIndexedArrayElement;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderRecArrayElementMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderRecArrayTypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderRecCompositeTypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderRecRecordElementMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderRecRecordTypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalGroupMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ITriggerToSignalMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalGroup;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalToIPduMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignalGroup;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IOperationInSystemInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.ITriggerInSystemInstanceRef;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * The lookup caches and the delegation cache fill lazily and are never cleared inside this class,
 * so they keep what they found for the first configuration read.
 */
public class DataMappingsAllocator extends AbstractAllocator {
    
    /**
     * Created at the start of allocateSystemMappings; the client-id lookup in ClientInstance reads
     * it, so no client may be registered before that point.
     */
    private EcuExtract m_ecuExtract = null;
    
    /**
     * Caches from system signal to its matching Com or LdCom signals, one map per kind and
     * direction, filled on first request by the get...BySystemSignal methods; an empty result is
     * stored too, so each system signal is scanned at most once per map.
     */
    private Map<ISystemSignal, List<SignalContainer>> m_systemSignalToComRxSignals = new LinkedHashMap<>();
    private Map<ISystemSignal, List<SignalContainer>> m_systemSignalToComTxSignals = new LinkedHashMap<>();
    private Map<ISystemSignal, List<SignalContainer>> m_systemSignalToLdComRxSignals = new LinkedHashMap<>();
    private Map<ISystemSignal, List<SignalContainer>> m_systemSignalToLdComTxSignals = new LinkedHashMap<>();

    /**
     * Same lazy caching for Com signal groups, keyed by system signal group and split by
     * direction.
     */
    private Map<ISystemSignalGroup, List<SignalGroupContainer>> m_systemSignalToComTxSignalGroup = new LinkedHashMap<>();
    private Map<ISystemSignalGroup, List<SignalGroupContainer>> m_systemSignalToComRxSignalGroup = new LinkedHashMap<>();
    /**
     * Outer port of the root composition mapped to the inner port references reached through
     * delegation connectors; null until createDelegatedPortsCache first runs.
     */
    private Map<IPortPrototype, Set<IPortInCompositionTypeInstanceRef>> m_cachedDelegatedPorts = null;
    /**
     * Same keys as the field above, holding the port interface mappings of those delegation
     * connectors.
     */
    private Map<IPortPrototype, Set<IPortInterfaceMapping>> m_cachedDelegatedPortInterfaceMappings = null;
    /**
     * Created anew in allocate before any system mapping is read, because
     * allocateClientServerMapping registers clients with it.
     */
    private InterEcuClientIdAllocator m_clientIdAllocator;

    
    /**
     * Allocate the Client-Id of an Inter-ECU CS signal.<p/> Client-Ids
     * defined in the system are kept; the other clients get the lowest
     * Client-Id not yet used for the same call signal.
     */
    private class InterEcuClientIdAllocator {

        /**
         * One client operation instance sending on a given call system signal; its id starts as
         * the one defined in the system, or null when none is defined, and bindClientIds fills in
         * the rest.
         */
        private class ClientInstance {

            final ISystemSignal m_systemSignal;
            final ROperationInstance m_operationInstance;
            Long m_clientId;

            public ClientInstance(ISystemSignal systemSignal, ROperationInstance operationInstance) {
                m_systemSignal = systemSignal;
                m_operationInstance = operationInstance;
                // The predefined id is read at construction, so the system extract must already be
                // loaded when a client is registered.
                m_clientId = getClientIdDefinition(operationInstance);
            }
        }

        /**
         * ClientInstance has no equals override, so each registration is a separate entry, kept in
         * registration order; that order decides which client receives which free id.
         */
        private final Set<ClientInstance> m_clientInstances = new LinkedHashSet<>();
        /**
         * Ids taken so far, per call system signal; ids only need to differ within one signal, so
         * two signals may both hand out id 0.
         */
        private final Map<ISystemSignal, Set<Long>> m_clientIdMappings = new LinkedHashMap<>();

        /**
         * Only records the client; no id is chosen until bindClientIds runs after all mappings
         * have been read.
         */
        public void allocateInterEcuClient(ISystemSignal systemSignal, ROperationInstance operationInstance) {
            m_clientInstances.add(new ClientInstance(systemSignal, operationInstance));
        }
        
        /**
         * Predefined ids are reserved in a full first pass so a free id chosen later can never
         * collide with one defined further down the list. Example: client A without an id and
         * client B with id 0 on the same signal: pass one reserves 0 for B, pass two gives A id 1;
         * one combined pass would have given A id 0 as well.
         */
        public void bindClientIds() {
            // 1st: Use predefined client-ids
            for (ClientInstance clientInstance : m_clientInstances) {
               if (clientInstance.m_clientId != null) {
                   //A ClientId was defined in the system, reserve it for the signal
                   allocateClientId(clientInstance);
               }
            }
            // 2nd: Use free client ids
            for (ClientInstance clientInstance : m_clientInstances) {
               if (clientInstance.m_clientId == null) {
                   //A ClientId was not defined in the system, search for next free id
                   clientInstance.m_clientId = getNextClientId(clientInstance);
                   allocateClientId(clientInstance);
               }
            }
            // Bind Client-Ids to their Operations
            for (ClientInstance clientInstance : m_clientInstances) {
                //Save in the operation-instance
                clientInstance.m_operationInstance.setInterEcuClientId(clientInstance.m_clientId);
            }
        }

        /**
         * Adds the client's id to the used set of its call signal, creating that set on first use.
         */
        private void allocateClientId(ClientInstance clientInstance) {
            ISystemSignal systemSignal = clientInstance.m_systemSignal;
            Set<Long> usedIdentifiers = m_clientIdMappings.get(systemSignal);
            if (usedIdentifiers == null) {
                usedIdentifiers = new LinkedHashSet<>(4);
                m_clientIdMappings.put(systemSignal, usedIdentifiers);
            }
            usedIdentifiers.add(clientInstance.m_clientId);
        }

        /**
         * Counts up from 0 and returns the first id not in the signal's used set; with no set yet
         * the result is 0. Example: used ids {0, 1, 3} give 2. The caller must record the result
         * with allocateClientId, or the next client on the same signal would get the same id.
         */
        private Long getNextClientId(ClientInstance client) {
            Set<Long> usedIdentifiers = m_clientIdMappings.get(client.m_systemSignal);

            long i = 0;
            Long result;
            do {
                //The client-id is the lowest id not yet used for the call signal
                result = i;
                i++;
            } while (usedIdentifiers != null && usedIdentifiers.contains(result));

            return result;
        }

        /**
         * Scans every client-id definition set of the system and returns the id of the first
         * definition whose operation reference names, by identity, the same port prototype and
         * operation as this instance; definitions lacking an operation reference or an id are
         * passed over, and null means no match.
         */
        private Long getClientIdDefinition(ROperationInstance roi) {
            for (IClientIdDefinitionSet definitionSet : m_ecuExtract.getSystem().getClientIdDefinitionSets()) {
                for (IClientIdDefinition definition : definitionSet.getClientIdDefinitions().values()) {
                    IOperationInSystemInstanceRef clientServerOperation = definition.getClientServerOperation();
                    if (clientServerOperation != null
                            && definition.getClientId() != null
                            && clientServerOperation.getContextPort() == roi.getPortInstance().getPort()
                            && clientServerOperation.getTargetOperation() == roi.getClientServerOperation())
                        return definition.getClientId().longValue();
                }
            }
            return null;
        }
    }

    /**
     * Only hands the model root and ECU id to the superclass; all work happens in allocate.
     */
    public DataMappingsAllocator(IAUTOSAR autosarRoot, String ecuId) {
        super(autosarRoot, ecuId);
    }

    /**
     * Order matters: transformer chains are attached before any mapping is resolved, the client-id
     * allocator must exist before allocateSystemMappings registers clients, and bindClientIds can
     * only run once every client-server mapping has been seen. ECU configuration mappings are
     * applied before system mappings.
     */
    public void allocate(APIOperationStatus status) {
        allocateTransformerChains(m_ecucAccessor.com.getComTxSignalInfos().values());
        allocateTransformerChains(m_ecucAccessor.com.getComRxSignalInfos().values());
        allocateTransformerChains(m_ecucAccessor.ldcom.getLdComTxSignalInfos());
        allocateTransformerChains(m_ecucAccessor.ldcom.getLdComRxSignalInfos());
        allocateComBasedTransformerChains(m_ecucAccessor.com.getComTxSignalGroupInfos().values());
        allocateComBasedTransformerChains(m_ecucAccessor.com.getComRxSignalGroupInfos().values());

        m_clientIdAllocator = new InterEcuClientIdAllocator();
        allocateEcuCMappings(status);
        allocateSystemMappings(status);
        m_clientIdAllocator.bindClientIds();
    }

    /**
     * All groups sharing one PDU mapping reuse the chain built from the first such group met; the
     * cache lives for one call only, so Tx and Rx groups never share a chain. Groups without a PDU
     * mapping, an ISignalGroup or a com-based transformation are left without a chain.
     */
    private void allocateComBasedTransformerChains(Collection<SignalGroupContainer> groups) {
        // Signal groups with the same ISignalToIPduMapping share one transformer-chain
        Map<IISignalToIPduMapping, TransformerChain> chainCache = new LinkedHashMap<>();
        for (SignalGroupContainer group : groups) {
            IISignalToIPduMapping mapping;
            IISignalGroup iSignalGroup;
            if (    (mapping = group.getSignalToIPduMapping()) != null &&
                    (iSignalGroup = mapping.getISignalGroup()) != null &&
                    iSignalGroup.getComBasedSignalGroupTransformation() != null) {
                TransformerChain chain = chainCache.get(mapping);
                if (chain == null) {
                    chain = new TransformerChain(iSignalGroup, group);
                    chainCache.put(mapping, chain);
                }
                group.setTransformerChain(chain);
            }
        }
    }

    /**
     * Create transformer chains for the given Com or LdCom signals
     * 
     * @param signals a collection of signals of a PDU
     */
    private void allocateTransformerChains(Collection<? extends SignalContainer> signals) {
        // Unlike signal groups, every transformed signal gets its own new chain, even when two
        // containers refer to the same ISignal.
        for (SignalContainer signal : signals) {
            IISignal iSignal = signal.getISignal();
            if (iSignal != null && iSignal.getDataTransformation() != null) {
                TransformerChain chain = new TransformerChain(iSignal, signal);
                signal.setTransformerChain(chain);
            }
        }
    }

    private void allocateEcuCMappings(APIOperationStatus status) {
        // Walks each software component instance of the RTE configuration; instances without an
        // atomic counterpart in the intermediate model are skipped without checking their
        // mappings.
        for (DCtxt softwareComponentInstance : m_ecucAccessor.rte.getSoftwareComponentInstances()) {
            ISwComponentPrototype prototype = m_ecucAccessor.rte.getSoftwareComponentInstance(softwareComponentInstance);
            AtomicSoftwareComponentInstance swci = getSoftwareComponentInstance(prototype);
            if (swci == null) {
                continue;
            }
            // Each child of DataSRMapping is one mapping of a data element to a signal or a signal
            // group.
            List<DCtxt> mappings = softwareComponentInstance.xpath.getAll("DataMappings/DataSRMapping/*");
            for (DCtxt mapping : mappings) {
                // Set once any data instance is found; a mapping that resolves to none, because it
                // lacks a kind, target or context or its target is no variable data prototype, is
                // reported as unused.
                boolean mappingUsed = false;
                DCtxt kindMapping = mapping.get("DataSRKindMapping");
                if (kindMapping != null) {
                    DCtxt targetDCtxt = mapping.get("VariableDataPrototypeInstanceRef/TARGET");
                    DCtxt contextDCtxt = mapping.get("VariableDataPrototypeInstanceRef/CONTEXT");
                    if (targetDCtxt != null && contextDCtxt != null && contextDCtxt.any.getLstSize() > 0) {
                        IEntity variableDataPrototype = DataModelAccess.getReferencedEntity(targetDCtxt);
                        // The referenced entity of the context entry fetched with index 1 is used
                        // as the port prototype.
                        IEntity portPrototype = DataModelAccess.getReferencedEntity(contextDCtxt.any.get(1));
                        // VariableDataInstances of Inter-Runnable variables are not returned
                        List<AbstractVariableDataInstance<?>> variableDataInstances = getVariableDataInstances(swci, portPrototype, variableDataPrototype);

                        for (AbstractVariableDataInstance<?> vdi : variableDataInstances) {
                            // If at least one variableDataInstance is found than the mapping is not unused
                            // It is possible, that multiple variableDataInstances are found for one mapping
                            mappingUsed = true;
                            // The chosen container of the kind mapping decides the shape:
                            // DataSRPrimitive maps the element to one signal, any other choice to
                            // a signal group.
                            if ("DataSRPrimitive".equals(kindMapping.chc.getSelection())) {
                                addPrimitiveEcuCMapping(vdi, kindMapping, status);
                            } else {
                                addComplexEcuCMapping(vdi, kindMapping, status);
                            }
                        }
                    }
                }
                if (!mappingUsed) {
                    status.addStatus(RteOperationStatus.ECUC_UNUSED_DATA_ELEMENT_MAPPING(mapping.getPathWithoutType("ASPath")));
                }
            }
        }
    }

    /**
     * A missing SignalRef is skipped silently; an unresolvable one is reported with the path of
     * the mapping. A resolved reference is turned into a container by the data instance itself,
     * and a null container leaves the instance unmapped without a message from here.
     */
    private void addPrimitiveEcuCMapping(AbstractVariableDataInstance<?> variableDataInstance, DCtxt kindMapping, APIOperationStatus status) {
        DCtxt signalRef = kindMapping.get("SignalRef");
        if (signalRef != null) {
            DCtxt signal = signalRef.ref.getRef();
            if (signal != null) {
                SignalContainer signalContainer = variableDataInstance.getSignalContainer(signal, status);
                if (signalContainer != null) {
                    variableDataInstance.mapSignal(signalContainer);
                }
            } else {
                status.addStatus(RteOperationStatus.ECUC_SIGNAL_REF_CANNOT_BE_RESOLVED(signalRef.var.getValue(), kindMapping.getParent().getPathWithoutType("ASPath")));
            }
        }
    }

    /**
     * Each group signal reference that cannot be resolved is reported and left out, but the group
     * is still mapped with the names that did resolve; an unresolvable group reference is reported
     * and nothing is mapped.
     */
    private void addComplexEcuCMapping(AbstractVariableDataInstance<?> variableDataInstance, DCtxt kindMapping, APIOperationStatus status) {
        DCtxt signalGroupRef = kindMapping.get("SignalGroupRef");
        if (signalGroupRef != null) {
            DCtxt signalGroup = signalGroupRef.ref.getRef();
            if (signalGroup != null) {
                SignalGroupContainer signalGroupContainer = variableDataInstance.getSignalGroupContainer(signalGroup, status);
                if (signalGroupContainer != null) {
                    List<String> groupSignalNames = new ArrayList<>();
                    for (DCtxt signalRef : kindMapping.ref.getEntries("SignalRef")) {
                        DCtxt signal = signalRef.ref.getRef();
                        if (signal != null) {
                            groupSignalNames.add(signal.getName());
                        } else {
                            status.addStatus(RteOperationStatus.ECUC_SIGNAL_REF_CANNOT_BE_RESOLVED(signalRef.var.getValue(), kindMapping.getParent().getPathWithoutType("ASPath")));
                        }
                    }
                    variableDataInstance.mapSignalGroup(signalGroupContainer, groupSignalNames);
                }
            } else {
                status.addStatus(RteOperationStatus.ECUC_SIGNAL_GROUP_REF_CANNOT_BE_RESOLVED(signalGroupRef.var.getValue(), kindMapping.getParent().getPathWithoutType("ASPath")));
            }
        }
    }

    /**
     * Linear search over every partition's atomic instances, matching the component prototype by
     * identity; returns null when the prototype has no atomic instance in the intermediate model.
     */
    private AtomicSoftwareComponentInstance getSoftwareComponentInstance(ISwComponentPrototype softwareComponentInstance) {
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
                if (softwareComponentInstance == swci.getSoftwareComponentInstance()) {
                    return swci;
                }
            }
        }
        return null;
    }

    /**
     * Returns up to two instances: a port prototype that is both provided and required yields the
     * data instance of its P-port and of its R-port. A target that is not an
     * IVariableDataPrototype gives an empty list.
     */
    private List<AbstractVariableDataInstance<?>> getVariableDataInstances(AtomicSoftwareComponentInstance swci, IEntity portPrototype, IEntity variableDataPrototype) {
        List<AbstractVariableDataInstance<?>> result = new ArrayList<>(2);

        if (variableDataPrototype instanceof IVariableDataPrototype) {
            if (portPrototype instanceof IAbstractProvidedPortPrototype) {
                SwcPPortInstance pPortInstance = swci.getProvidePortInstance((IAbstractProvidedPortPrototype) portPrototype);
                result.add(pPortInstance.getVariableDataInstance((IVariableDataPrototype) variableDataPrototype));
            }
            if (portPrototype instanceof IAbstractRequiredPortPrototype) {
                SwcRPortInstance rPortInstance = swci.getRequirePortInstance((IAbstractRequiredPortPrototype) portPrototype);
                result.add(rPortInstance.getVariableDataInstance((IVariableDataPrototype) variableDataPrototype));
            }
        }

        return result;
    }

    /**
     * The extract must be built here before any client-server mapping registers a client, because
     * ClientInstance reads client-id definitions from it. For each system mapping, all signal
     * mappings are handled before its signal-group mappings.
     */
    private void allocateSystemMappings(APIOperationStatus status) {
        m_ecuExtract = new EcuExtract(m_autosarRoot, m_ecuId);
        for (ISystemMapping systemMapping : getSystemMappings(m_ecuExtract.getSystem())) {
            allocatePrimitiveSystemMappings(systemMapping, status);
            allocateComplexSystemMappings(systemMapping, status);
        }
    }

    /**
     * Resolves one client-server to signal mapping for every inner port instance delegated from
     * the root port. A client operation sends on the call signal and receives on the return
     * signal; a server does the reverse. Both must resolve to exactly one Com or LdCom signal
     * before the operation is mapped, and only then is a client registered for an id on its call
     * system signal.
     */
    private void allocateClientServerMapping(IClientServerToSignalMapping csMapping, APIOperationStatus status) {

        IOperationInSystemInstanceRef instRef = csMapping.getClientServerOperation();
        IClientServerOperation csOperation = instRef.getTargetOperation();
        IPortPrototype outerPortPrototype = instRef.getContextPort();
        IRootSwCompositionPrototype rootSwCompositionPrototype = instRef.getContextComposition();
        Set<AbstractSwcPortInstance> delegatedPortInstances = getDelegatedPortInstancesOfRootPort(outerPortPrototype, rootSwCompositionPrototype);
        Map<IClientServerOperation, IClientServerOperation> portInterfaceMappings = getClientServerInterfaceMappingsOfRootPort(outerPortPrototype, rootSwCompositionPrototype);
        for (AbstractSwcPortInstance portInstance : delegatedPortInstances) {
            
            AbstractSoftwareComponentInstance<?> swci = portInstance.getParent();
            AbstractOperationInstance<?, ?> operationInstance = portInstance.getOperationInstance(csOperation);
            // An interface mapping on the delegation connector renames the operation, so the inner
            // port is asked for the mapped operation instead of the one named by the system.
            if (portInterfaceMappings.get(csOperation) != null) {
                operationInstance = portInstance.getOperationInstance(portInterfaceMappings.get(csOperation));
            }
            boolean comCallSigIsTx = (operationInstance instanceof ROperationInstance);
            // Operation instances of any other kind, including a null result, are skipped without
            // a message.
            if(comCallSigIsTx || operationInstance instanceof POperationInstance) {
                SignalContainer callSignal = getComCsSignal(portInstance, comCallSigIsTx, csMapping.getCallSignal(), instRef, swci, delegatedPortInstances, status);
                SignalContainer resultSignal = getComCsSignal(portInstance, !comCallSigIsTx, csMapping.getReturnSignal(), instRef, swci, delegatedPortInstances, status);
                if (callSignal != null && resultSignal != null) {
                    operationInstance.mapSignals(callSignal, resultSignal);
                    if (comCallSigIsTx) {
                        // Client ids are keyed by the call system signal, not the Com signal, so
                        // every client sending on one call signal shares that signal's id range.
                        m_clientIdAllocator.allocateInterEcuClient(csMapping.getCallSignal(), (ROperationInstance) operationInstance);
                    }
                }
            }
        }
    }

    /** 
     * Get the call or result Com or LdCom signal for the (Client)Server Mapping.
     */
    private SignalContainer getComCsSignal(AbstractSwcPortInstance portInstance, boolean comSigIsTx, ISystemSignal systemSignal, IOperationInSystemInstanceRef opInstRef, AbstractSoftwareComponentInstance<?> swci, Set<AbstractSwcPortInstance> delegatedPortInstances, APIOperationStatus status) {
        IClientServerOperation csOperation = opInstRef.getTargetOperation();
        List<SignalContainer> comAndLdComSignals = getComAndLdComSignals(comSigIsTx, systemSignal);
        // Exactly one matching signal is accepted. Several matches are reported as a fan-in or
        // fan-out; none is reported through comSignalsFound and then checked for signals of the
        // opposite direction. Both cases return null, which stops the caller from mapping the
        // operation.
        if(comSignalsFound(comAndLdComSignals, systemSignal, csOperation.getShortName(), portInstance, swci, delegatedPortInstances, status)) {

            if(comAndLdComSignals.size() == 1)
                return comAndLdComSignals.iterator().next();

            status.addStatus(RteOperationStatus.INTER_ECU_CS_SIGNAL_FAN_INOUT(systemSignal.getShortName(), comAndLdComSignals.toString()));
        } else
            checkComSignalDirection(systemSignal, comSigIsTx, portInstance, swci, status);

        return null;
    }

    /** 
     * Returns the send (i.e. Tx) or receive (i.e. Rx) signal for a given system signal.
     */
    private List<SignalContainer> getComAndLdComSignals(boolean comSigIsTx, ISystemSignal systemSignal) {
        // A fresh list is built so callers never change the cached per-signal lists; Com signals
        // come before LdCom signals.
        List<SignalContainer> comAndLdComSignals = new LinkedList<>();
        if (comSigIsTx == true) {
            comAndLdComSignals.addAll(getComTxSignalsBySystemSignal(systemSignal));
            comAndLdComSignals.addAll(getLdComTxSignalsBySystemSignal(systemSignal));
        } else {
            comAndLdComSignals.addAll(getComRxSignalsBySystemSignal(systemSignal));
            comAndLdComSignals.addAll(getLdComRxSignalsBySystemSignal(systemSignal));
        }
        return comAndLdComSignals;
    }

    /**
     * Only the three signal-level mapping kinds are handled here; signal-group mappings are taken
     * by allocateComplexSystemMappings, which walks the same list again.
     */
    private void allocatePrimitiveSystemMappings(ISystemMapping systemMapping, APIOperationStatus status) {
        for (IDataMapping mapping : systemMapping.getDataMappings()) {
            if (mapping instanceof ITriggerToSignalMapping) {
                allocateTriggerToSignalMapping((ITriggerToSignalMapping) mapping, status);
            } else if (mapping instanceof IClientServerToSignalMapping) {
                allocateClientServerMapping((IClientServerToSignalMapping) mapping, status);
            } else if (mapping instanceof ISenderReceiverToSignalMapping) {
                allocateSenderReceiverMapping((ISenderReceiverToSignalMapping) mapping, status);
            }
        }
    }

    /**
     * Unlike client-server mappings, a data element may be bound to any number of matching
     * signals, and each one found is mapped. The direction follows the inner instance: a provided
     * element sends on Tx signals, a required one reads Rx signals.
     */
    private void allocateSenderReceiverMapping(ISenderReceiverToSignalMapping primitiveMapping, APIOperationStatus status) {
        ISystemSignal signal = primitiveMapping.getSystemSignal();
        IPortPrototype outerPortPrototype = primitiveMapping.getDataElement().getContextPort();
        IVariableDataPrototype variableDataPrototype = primitiveMapping.getDataElement().getTargetDataPrototype();
        IRootSwCompositionPrototype rootSwCompositionPrototype = primitiveMapping.getDataElement().getContextComposition();
        Set<AbstractSwcPortInstance> delegatedPortInstances = getDelegatedPortInstancesOfRootPort(outerPortPrototype, rootSwCompositionPrototype);
        Map<IVariableDataPrototype, IVariableDataPrototype> portInterfaceMappings = getPortInterfaceMappingsOfRootPort(outerPortPrototype, rootSwCompositionPrototype);
        for (AbstractSwcPortInstance portInstance : delegatedPortInstances) {
            AbstractSoftwareComponentInstance<?> swci = portInstance.getParent();
            AbstractVariableDataInstance<?> vdi;
            // The interface map holds both directions, so a lookup by the system's element yields
            // the name the inner port uses.
            if (portInterfaceMappings.get(variableDataPrototype) != null) {
                vdi = portInstance.getVariableDataInstance(portInterfaceMappings.get(variableDataPrototype));
            } else {
                vdi = portInstance.getVariableDataInstance(variableDataPrototype);
            }
            boolean comSigIsTx = (vdi instanceof PVariableDataInstance);
            // Data instances of any other kind, including a null result, are skipped without a
            // message.
            if(comSigIsTx || vdi instanceof RVariableDataInstance) {
                List<SignalContainer> comAndLdComSignals = getComAndLdComSignals(comSigIsTx, signal);
                if(comSignalsFound(comAndLdComSignals, signal, variableDataPrototype.getShortName(), portInstance, swci, delegatedPortInstances, status)) {
                    for(SignalContainer comSignal : comAndLdComSignals)
                        vdi.mapSignal(comSignal);
                } else
                    checkComSignalDirection(signal, comSigIsTx, portInstance, swci, status);
            }
        }
    }

    /**
     * The trigger is renamed through the interface mappings of the root port once, before the
     * loop, since that map is the same for every inner port instance. Port instances lacking the
     * trigger are skipped, and no direction check is made for triggers.
     */
    protected void allocateTriggerToSignalMapping(ITriggerToSignalMapping primitiveMapping, APIOperationStatus status) {
        ISystemSignal signal = primitiveMapping.getSystemSignal();
        ITriggerInSystemInstanceRef triggerRef = primitiveMapping.getTrigger();
        IPortPrototype outerPortPrototype = triggerRef.getContextPort();
        IRootSwCompositionPrototype rootSwCompositionPrototype = triggerRef.getContextComposition();
        ITrigger targetTrigger = triggerRef.getTargetTrigger();

        Set<AbstractSwcPortInstance> delegatedPortInstances = getDelegatedPortInstancesOfRootPort(outerPortPrototype, rootSwCompositionPrototype);
        Map<ITrigger, ITrigger> triggerInterfaceMappings = getTriggerInterfaceMappingsOfRootPort(outerPortPrototype, rootSwCompositionPrototype);
        //Replace targetTrigger with delegated target trigger
        if(triggerInterfaceMappings.containsKey(targetTrigger))
            targetTrigger = triggerInterfaceMappings.get(targetTrigger);

        for (AbstractSwcPortInstance portInstance : delegatedPortInstances) {
            List<SignalContainer> comAndLdComSignals = new LinkedList<>();
            AbstractTriggerInstance trg = portInstance.getTriggerInstance(targetTrigger);
            if (trg != null) {
                // The trigger instance chooses its signal list itself, given this allocator and
                // the system signal.
                comAndLdComSignals = trg.getComAndLdComSignals(this, signal);
                
                if(comSignalsFound(comAndLdComSignals, signal, targetTrigger.getShortName(), portInstance, portInstance.getParent(), delegatedPortInstances, status)) {
                    comAndLdComSignals.stream().forEachOrdered((comSignal) -> {
                        trg.mapSignal(comSignal);
                    });
                }
            }
        }
    }

    /**
     * Returns whether the list is non-empty; on an empty list the missing signal is reported
     * unless the port is the first half of a PR pair, whose partner reports instead.
     */
    private boolean comSignalsFound(List<SignalContainer> comAndLdComSignals, ISystemSignal signal, String iRefElemName, AbstractSwcPortInstance portInstance, AbstractSoftwareComponentInstance<?> swci, Set<AbstractSwcPortInstance> delegatedPortInstances, APIOperationStatus status) {
        //Log no signals found regardless if the input is Primitive data or Complex data.
        if (comAndLdComSignals.isEmpty()) {
            if (reportNoSignalFound(portInstance, delegatedPortInstances)) {
                status.addStatus(RteOperationStatus.DATA_MAPPING_NO_COM_SIGNAL_FOR_SYSTEM_SIGNAL_FOUND(signal.getShortName(), iRefElemName, portInstance.getName(), swci.getName()));
            }
            return false;
        } else
            return true;
    }

    /**
     * Delegated PR ports appear in the set as two neighbouring instances with the same port
     * prototype. The iterator is moved past this instance; if the next entry shares its port, this
     * is the first half and false is returned, so the pair reports once. Example: set [R(p), P(p)]
     * gives false for R(p) and true for P(p). Non-PR ports and the last entry of the set return
     * true.
     */
    private boolean reportNoSignalFound(AbstractSwcPortInstance portInstance, Set<AbstractSwcPortInstance> delegatedPortInstances) {
        if (portInstance.isPRPort()) {
            Iterator<AbstractSwcPortInstance> iter = delegatedPortInstances.iterator();
            while (iter.hasNext() && iter.next() != portInstance);
            return !iter.hasNext() || iter.next().getPort() != portInstance.getPort();
        }
        return true;
    }

    /** 
     * Check if a given com-signal has the correct direction; Pr-ports
     * may be mapped to both Tx and Rx Com-Signals, but this is not allowed for providing as
     * well as requiring ports. This method is used to report such cases in an appropriate way.
     */
    private void checkComSignalDirection(ISystemSignal signal, boolean send, AbstractSwcPortInstance portInstance, AbstractSoftwareComponentInstance<?> swci, APIOperationStatus status) {
        // PR ports are left out because they may use either direction. For other ports, every
        // signal of the opposite direction on the same system signal is reported as wrong
        // direction; if there are none, nothing is reported.
        if (!portInstance.isPRPort()) {
            List<SignalContainer> comAndLdComSignals = getComAndLdComSignals(!send, signal);
            for (SignalContainer signalContainer : comAndLdComSignals) {
                status.addStatus(RteOperationStatus.COM_SIGNAL_WRONG_DIRECTION(signalContainer.getName(), portInstance.getName(), swci.toString()));
            }
        }
    }

    /** 
     * Check if a given ComSignalGroup has the correct direction; Pr-ports
     * may be mapped to both Tx and Rx Com-Signals, but this is not allowed for providing as
     * well as requiring ports. This method is used to report such cases in an appropriate way.
     */
    private void checkComSignalGroupDirection(ISystemSignalGroup signal, boolean send, AbstractSwcPortInstance portInstance, AbstractSoftwareComponentInstance<?> swci, APIOperationStatus status) {
        if (!portInstance.isPRPort()) {
            // With send true the Rx groups are listed and with send false the Tx groups, so the
            // lookup is for the direction the port does not use.
            List<SignalGroupContainer> comSignals = !send ? getComTxSignalGroupsBySystemSignalGroup(signal) : getComRxSignalGroupsBySystemSignalGroup(signal);
            for (SignalGroupContainer signalContainer : comSignals) {
                status.addStatus(RteOperationStatus.COM_SIGNAL_GROUP_WRONG_DIRECTION(signalContainer.getName(), portInstance.getName(), swci.toString()));
            }
        }
    }

    /**
     * Collects the atomic port instances the given root port delegates to, in connector order and
     * without duplicates. Inner references to components lacking an atomic instance are dropped,
     * and references that are neither R- nor P-port references are skipped.
     */
    public Set<AbstractSwcPortInstance> getDelegatedPortInstancesOfRootPort(IPortPrototype outerPortPrototype, IRootSwCompositionPrototype composition) {
        Set<AbstractSwcPortInstance> delegatedPortInstances = new LinkedHashSet<>();
        // Builds the delegation cache on the first call only; after that the composition argument
        // is not read again.
        createDelegatedPortsCache(composition);
        for (IPortInCompositionTypeInstanceRef delegatedPortPrototype : m_cachedDelegatedPorts.get(outerPortPrototype)) {
            ISwComponentPrototype delegatedComponentPrototype;
            IPortPrototype targetPort;
            boolean isRPort = delegatedPortPrototype instanceof IRPortInCompositionInstanceRef;
            if (isRPort) {
                delegatedComponentPrototype = ((IRPortInCompositionInstanceRef) delegatedPortPrototype).getContextComponent();
                targetPort = ((IRPortInCompositionInstanceRef) delegatedPortPrototype).getTargetRPort();
            } else if(delegatedPortPrototype instanceof IPPortInCompositionInstanceRef) {
                delegatedComponentPrototype = ((IPPortInCompositionInstanceRef) delegatedPortPrototype).getContextComponent();
                targetPort = ((IPPortInCompositionInstanceRef) delegatedPortPrototype).getTargetPPort();
            } else
                continue;
            AtomicSoftwareComponentInstance delegatedComponentInstance = getSoftwareComponentInstance(delegatedComponentPrototype);
            if (delegatedComponentInstance != null) {
                // Because of PR ports each context port has to be added twice (as R-Port and P-Port)
                boolean addRPort = isRPort;
                do {
                    AbstractSwcPortInstance pi = addRPort ? delegatedComponentInstance.getRequirePortInstance(targetPort) : delegatedComponentInstance.getProvidePortInstance(targetPort);
                    // A port instance that is already in the set is not added again,
                    // so duplicated delegation connectors are ignored
                    addRPort = GeneralHelpers.nullSafeAdd(delegatedPortInstances, pi) && pi.isPRPort() ? !addRPort : addRPort;
                } while (isRPort != addRPort);
            }
        }
        return delegatedPortInstances;
    }

    /**
     * Reads every delegation connector of the composition once and groups, per outer port, the
     * inner port references and the interface mappings of those connectors; other connector kinds
     * are ignored. If getMapping returns null, that null is stored and later passed over by the
     * instanceof checks of the readers.
     */
    private void createDelegatedPortsCache(IRootSwCompositionPrototype composition) {
        
        if (m_cachedDelegatedPorts == null) {
            
            m_cachedDelegatedPorts = new LinkedHashMap<>();
            m_cachedDelegatedPortInterfaceMappings = new LinkedHashMap<>();

            for (ISwConnector conn : composition.getSoftwareComposition().getConnectors().values()) {
                if (conn instanceof IDelegationSwConnector) {
                    IDelegationSwConnector delConn = (IDelegationSwConnector) conn;
    
                    Set<IPortInCompositionTypeInstanceRef> innerPortSet = m_cachedDelegatedPorts.get(delConn.getOuterPort());
                    if (innerPortSet == null) {
                        innerPortSet = new LinkedHashSet<>();
                        m_cachedDelegatedPorts.put(delConn.getOuterPort(), innerPortSet);
                    }
                    innerPortSet.add(delConn.getInnerPort());
    
                    Set<IPortInterfaceMapping> portInterfaceMappingSet = m_cachedDelegatedPortInterfaceMappings.get(delConn.getOuterPort());
                    if (portInterfaceMappingSet == null) {
                        portInterfaceMappingSet = new LinkedHashSet<>();
                        m_cachedDelegatedPortInterfaceMappings.put(delConn.getOuterPort(), portInterfaceMappingSet);
                    }
                    portInterfaceMappingSet.add(delConn.getMapping());
                }
            }
        }
    }

    /**
     * Builds a two-way map of the sender-receiver elements paired by variable interface mappings
     * on the port's delegation connectors, so a lookup by either the outer or the inner element
     * gives the other. Example: outer element a mapped to inner element b gives {a→b, b→a}. Pairs
     * where either side is not a variable data prototype are ignored; without such mappings the
     * map is empty.
     */
    public Map<IVariableDataPrototype, IVariableDataPrototype> getPortInterfaceMappingsOfRootPort(IPortPrototype portPrototype, IRootSwCompositionPrototype composition) {
        createDelegatedPortsCache(composition);
        Map<IVariableDataPrototype, IVariableDataPrototype> portInterfaceMappings = new LinkedHashMap<>();
        Set<IPortInterfaceMapping> delegatedPortInterfaceMappings = m_cachedDelegatedPortInterfaceMappings.get(portPrototype);
        for (IPortInterfaceMapping ifMapping : delegatedPortInterfaceMappings) {
            if (ifMapping instanceof IVariableAndParameterInterfaceMapping) {
                IVariableAndParameterInterfaceMapping iVarMapping = (IVariableAndParameterInterfaceMapping) ifMapping;
                for (IDataPrototypeMapping dataPrototypeMapping : iVarMapping.getDataMappings()) {
                    if (dataPrototypeMapping.getFirstDataPrototype() instanceof IVariableDataPrototype
                            && dataPrototypeMapping.getSecondDataPrototype() instanceof IVariableDataPrototype) {
                        IVariableDataPrototype firstDataPrototype = (IVariableDataPrototype) dataPrototypeMapping.getFirstDataPrototype();
                        IVariableDataPrototype secondDataPrototype = (IVariableDataPrototype) dataPrototypeMapping.getSecondDataPrototype();
                        portInterfaceMappings.put(firstDataPrototype, secondDataPrototype);
                        portInterfaceMappings.put(secondDataPrototype, firstDataPrototype);
                    }
                }
            }

        }

        return portInterfaceMappings;
    }

    /** 
     * Map the inner triggers to the outer triggers and vice versa.
     */
    private Map<ITrigger, ITrigger> getTriggerInterfaceMappingsOfRootPort(IPortPrototype portPrototype, IRootSwCompositionPrototype composition) { 
        // First collect all inner ports delegated by the given root
        createDelegatedPortsCache(composition);
        // Get the interface mappings of the delegation connectors of the port
        Set<IPortInterfaceMapping> delegatedPortInterfaceMappings = m_cachedDelegatedPortInterfaceMappings.get(portPrototype);
        // Now remap all inner triggers to the corresponding outer triggers
        Map<ITrigger, ITrigger> triggerInterfaceMappings = new LinkedHashMap<>();
        // Only trigger interface mappings contribute, and each trigger pair is entered both ways;
        // a later pair sharing a trigger replaces the earlier entry for it.
        delegatedPortInterfaceMappings.stream()
                .filter(ifMapping -> ifMapping instanceof ITriggerInterfaceMapping)
                .flatMap(trgMapping -> ((ITriggerInterfaceMapping)trgMapping).getTriggerMappings().stream())
                .forEachOrdered(trgMapping -> {
                    triggerInterfaceMappings.put(trgMapping.getFirstTrigger(), trgMapping.getSecondTrigger());
                    triggerInterfaceMappings.put(trgMapping.getSecondTrigger(), trgMapping.getFirstTrigger());
                });
        return triggerInterfaceMappings;
    }

    /**
     * Same two-way scheme for client-server operations: each operation mapping enters first→second
     * and second→first, and only client-server interface mappings are read.
     */
    public Map<IClientServerOperation, IClientServerOperation> getClientServerInterfaceMappingsOfRootPort(IPortPrototype portPrototype, IRootSwCompositionPrototype composition) {
        createDelegatedPortsCache(composition);
        Map<IClientServerOperation, IClientServerOperation> portInterfaceMappings = new LinkedHashMap<>();
        Set<IPortInterfaceMapping> delegatedPortInterfaceMappings = m_cachedDelegatedPortInterfaceMappings.get(portPrototype);
        for (IPortInterfaceMapping ifMapping : delegatedPortInterfaceMappings) {
            if (ifMapping instanceof IClientServerInterfaceMapping) {
                IClientServerInterfaceMapping csMapping = (IClientServerInterfaceMapping) ifMapping;
                for (IClientServerOperationMapping operationMapping : csMapping.getOperationMappings()) {
                    IClientServerOperation firstDataPrototype = operationMapping.getFirstOperation();
                    IClientServerOperation secondDataPrototype = operationMapping.getSecondOperation();
                    portInterfaceMappings.put(firstDataPrototype, secondDataPrototype);
                    portInterfaceMappings.put(secondDataPrototype, firstDataPrototype);
                }
            }
        }

        return portInterfaceMappings;
    }

    /**
     * Handles sender-receiver to signal-group mappings. The type mapping is flattened into signal
     * descriptors, then each delegated inner data instance is matched to the Com signal groups of
     * its direction, plus the Com signals of the group's transforming system signal when it has
     * one. A group is mapped only when every sub-element that has a descriptor found its group
     * signal.
     */
    private void allocateComplexSystemMappings(ISystemMapping systemMapping, APIOperationStatus status) {
        for (IDataMapping mapping : systemMapping.getDataMappings()) {
            if (mapping instanceof ISenderReceiverToSignalGroupMapping) {
                ISenderReceiverToSignalGroupMapping complexMapping = (ISenderReceiverToSignalGroupMapping) mapping;
                IPortPrototype contextPortPrototype = complexMapping.getDataElement().getContextPort();
                IVariableDataPrototype variableDataPrototype = complexMapping.getDataElement().getTargetDataPrototype();
                ISystemSignalGroup systemSignalGroup = complexMapping.getSignalGroup();

                //Skip incomplete mappings
                if (systemSignalGroup == null || contextPortPrototype == null || variableDataPrototype == null) {
                    continue;
                }

                // Descriptors depend only on the type mapping, so they are built before the port
                // loop and reused for every port instance and every signal group.
                List<SignalDescriptor> sgDescriptors = SignalDescriptor.fetchElementMappingsComplexMapping(complexMapping.getTypeMapping());

                IRootSwCompositionPrototype rootSwCompositionPrototype = complexMapping.getDataElement().getContextComposition();
                Set<AbstractSwcPortInstance> delegatedPortInstances = getDelegatedPortInstancesOfRootPort(contextPortPrototype, rootSwCompositionPrototype);
                Map<IVariableDataPrototype, IVariableDataPrototype> portInterfaceMappings = getPortInterfaceMappingsOfRootPort(contextPortPrototype, rootSwCompositionPrototype);

                for (AbstractSwcPortInstance delegatedPortInstance : delegatedPortInstances) {
                    AbstractSoftwareComponentInstance<?> swci = delegatedPortInstance.getParent();
                    AbstractVariableDataInstance<?> vdi;
                    if (portInterfaceMappings.get(variableDataPrototype) != null) {
                        vdi = delegatedPortInstance.getVariableDataInstance(portInterfaceMappings.get(variableDataPrototype));
                    } else {
                        vdi = delegatedPortInstance.getVariableDataInstance(variableDataPrototype);
                    }
                    // Stays empty unless the system signal group has a transforming system signal;
                    // this list and the group list together decide whether anything was found.
                    List<SignalContainer> transformedComSignals = Collections.emptyList();
                    List<SignalGroupContainer> comSignalGroups;
                    if (vdi instanceof PVariableDataInstance) {
                        //Search for Com signal groups for this system signal-group.
                        //If there is none, check if the signal group is mapped the opposite way
                        //and generate error message if so
                        comSignalGroups = getComTxSignalGroupsBySystemSignalGroup(systemSignalGroup);
                        if (comSignalGroups.isEmpty()) {
                            checkComSignalGroupDirection(systemSignalGroup, true, delegatedPortInstance, swci, status);
                        }
                        if (systemSignalGroup.getTransformingSystemSignal() != null) {
                            transformedComSignals = getComTxSignalsBySystemSignal(systemSignalGroup.getTransformingSystemSignal());
                        }
                    } else if (vdi instanceof RVariableDataInstance) {
                        //Search for Com signal groups for this system signal-group.
                        //If there is none, check if the signal group is mapped the opposite way
                        //and generate error message if so
                        comSignalGroups = getComRxSignalGroupsBySystemSignalGroup(systemSignalGroup);
                        if (comSignalGroups.isEmpty()) {
                            checkComSignalGroupDirection(systemSignalGroup, false, delegatedPortInstance, swci, status);
                        }
                        if (systemSignalGroup.getTransformingSystemSignal() != null) {
                            transformedComSignals = getComRxSignalsBySystemSignal(systemSignalGroup.getTransformingSystemSignal());
                        }
                    } else {
                        continue;
                    }
                    // Nothing is reported as missing while either groups or transformed signals
                    // exist; the PR-pair rule of reportNoSignalFound applies here as well.
                    if (comSignalGroups.isEmpty() && transformedComSignals.isEmpty()) {
                        if (reportNoSignalFound(delegatedPortInstance, delegatedPortInstances)) {
                            status.addStatus(RteOperationStatus.DATA_MAPPING_NO_COM_SIGNAL_GROUP_FOR_SYSTEM_SIGNAL_GROUP_FOUND(systemSignalGroup.getShortName(), variableDataPrototype.getShortName(), delegatedPortInstance.getName(), swci.getName()));
                        }
                    } else {
                        List<VariableDescriptor> subElements = vdi.getElementDescriptors();
                        for (SignalGroupContainer comSignalGroup : comSignalGroups) {
                            // Kept per signal group, so a failure on one group does not stop the
                            // others from being mapped.
                            boolean errorOccured = false;
                            List<String> groupSignals = new ArrayList<>(subElements.size());
                            //Map all sub-elements; an array mapped as a whole is mapped only once
                            SignalDescriptor prevLeafArray = null;
                            for (VariableDescriptor subElement : subElements) {
                                // Skip the sub-elements of the leaf array that was mapped last
                                if (prevLeafArray != null && prevLeafArray.matchesParent(subElement))
                                    continue;
                                // The skip only covers the run of sub-elements directly after the
                                // array match; any other sub-element clears it.
                                prevLeafArray = null;
                                ISystemSignal systemSignal = null;
                                // The first descriptor that matches wins: an exact match maps a
                                // plain element, while a leaf-array descriptor matching this
                                // sub-element's parent maps the whole array to one signal. A
                                // sub-element without any matching descriptor adds no name and
                                // raises no error.
                                for (SignalDescriptor sigDesc : sgDescriptors) {
                                    if (sigDesc.matches(subElement)) {
                                        systemSignal = sigDesc.systemSignal;
                                        break;
                                    } else if (sigDesc.isLeafArray() && sigDesc.matchesParent(subElement)) {
                                        //It is a case like sti.type [index] where the signal-descriptor is that 'index' and the variable-descriptor is 'index.field'
                                        systemSignal = sigDesc.systemSignal;
                                        prevLeafArray = sigDesc;
                                        break;
                                    }
                                }
                                if (systemSignal != null) {
                                    // Searches only the group signals of this Com group; when
                                    // several carry the same system signal, the first one's name
                                    // is used.
                                    List<SignalContainer> comSignals = getComSignalBySystemSignal(systemSignal, comSignalGroup.getGroupSignals());
                                    if(comSignals.size() > 0) {
                                        groupSignals.add(comSignals.get(0).getName());
                                    } else {
                                        // A missing group signal is reported and blocks mapping of
                                        // this group, but the remaining sub-elements are still
                                        // checked, so each missing one gets its own message.
                                        errorOccured = true;
                                        status.addStatus(RteOperationStatus.DATA_MAPPING_NO_COM_GROUP_SIGNAL_FOR_SYSTEM_SIGNAL_FOUND(systemSignal.getShortName(), vdi.getName(), delegatedPortInstance.getName(), swci.toString()));
                                    }
                                }
                            }
                            if (!errorOccured) {
                                vdi.mapSignalGroup(comSignalGroup, groupSignals);
                            }
                        }
                        // Transformed signals are mapped after the groups, whether or not any
                        // group mapping failed.
                        for(SignalContainer comSignal : transformedComSignals) {
                            vdi.mapSignal(comSignal);
                        }
                    }
                }
            }
        }
    }

    /**
     * Filters by identity of the system signal behind each container's ISignal, keeping input
     * order; containers without an ISignal never match.
     */
    private List<SignalContainer> getComSignalBySystemSignal(ISystemSignal systemSignal, Collection<? extends SignalContainer> allComSignals) {
        List<SignalContainer> comSignals = new ArrayList<>();
        for (SignalContainer signal : allComSignals) {
            if (signal.getISignal() != null && signal.getISignal().getSystemSignal() == systemSignal) {
                comSignals.add(signal);
            }
        }
        return comSignals;
    }

    /**
     * Lazily fills the Rx Com cache and returns the cached list itself, so callers must not change
     * it; getComAndLdComSignals copies before adding.
     */
    public List<SignalContainer> getComRxSignalsBySystemSignal(ISystemSignal systemSignal) {
        List<SignalContainer> signalContainer = m_systemSignalToComRxSignals.get(systemSignal);
        if (signalContainer == null) {
            signalContainer = getComSignalBySystemSignal(systemSignal, m_ecucAccessor.com.getComRxSignalInfos().values());
            m_systemSignalToComRxSignals.put(systemSignal, signalContainer);
        }
        return signalContainer;
    }

    /**
     * Rx LdCom variant of the same lazy cache, returning the cached list.
     */
    public List<SignalContainer> getLdComRxSignalsBySystemSignal(ISystemSignal systemSignal) {
        List<SignalContainer> signalContainer = m_systemSignalToLdComRxSignals.get(systemSignal);
        if (signalContainer == null) {
            signalContainer = getComSignalBySystemSignal(systemSignal, m_ecucAccessor.ldcom.getLdComRxSignalInfos());
            m_systemSignalToLdComRxSignals.put(systemSignal, signalContainer);
        }
        return signalContainer;
    }

    /**
     * Tx Com variant of the same lazy cache, returning the cached list.
     */
    public List<SignalContainer> getComTxSignalsBySystemSignal(ISystemSignal systemSignal) {
        List<SignalContainer> signalContainer = m_systemSignalToComTxSignals.get(systemSignal);
        if (signalContainer == null) {
            signalContainer = getComSignalBySystemSignal(systemSignal, m_ecucAccessor.com.getComTxSignalInfos().values());
            m_systemSignalToComTxSignals.put(systemSignal, signalContainer);
        }
        return signalContainer;
    }

    /**
     * Tx LdCom variant of the same lazy cache, returning the cached list.
     */
    public List<SignalContainer> getLdComTxSignalsBySystemSignal(ISystemSignal systemSignal) {
        List<SignalContainer> signalContainer = m_systemSignalToLdComTxSignals.get(systemSignal);
        if (signalContainer == null) {
            signalContainer = getComSignalBySystemSignal(systemSignal, m_ecucAccessor.ldcom.getLdComTxSignalInfos());
            m_systemSignalToLdComTxSignals.put(systemSignal, signalContainer);
        }
        return signalContainer;
    }

    /**
     * Rx counterpart of the Tx group cache; returns the cached list itself.
     */
    private List<SignalGroupContainer> getComRxSignalGroupsBySystemSignalGroup(ISystemSignalGroup systemSignalGroup) {
        List<SignalGroupContainer> signalGroupContainer = m_systemSignalToComRxSignalGroup.get(systemSignalGroup);
        if (signalGroupContainer == null) {
            signalGroupContainer = getComSignalGroupBySystemSignalGroup(systemSignalGroup, m_ecucAccessor.com.getComRxSignalGroupInfos().values());
            m_systemSignalToComRxSignalGroup.put(systemSignalGroup, signalGroupContainer);
        }
        return signalGroupContainer;
    }

    /**
     * Matches a Com signal group by identity of the system signal group behind its ISignalGroup;
     * groups lacking a PDU mapping or an ISignalGroup never match.
     */
    private List<SignalGroupContainer> getComSignalGroupBySystemSignalGroup(ISystemSignalGroup systemSignalGroup, Collection<SignalGroupContainer> comSignalGroupContainers) {
        List<SignalGroupContainer> comSignalGroupContainer = new ArrayList<>();
        for (SignalGroupContainer signalGroup : comSignalGroupContainers) {
            if (signalGroup.getSignalToIPduMapping() != null && signalGroup.getSignalToIPduMapping().getISignalGroup() != null && signalGroup.getSignalToIPduMapping().getISignalGroup().getSystemSignalGroup() == systemSignalGroup) {
                comSignalGroupContainer.add(signalGroup);
            }
        }
        return comSignalGroupContainer;
    }

    /**
     * Lazily fills the Tx signal-group cache; an empty result is cached too.
     */
    private List<SignalGroupContainer> getComTxSignalGroupsBySystemSignalGroup(ISystemSignalGroup systemSignalGroup) {
        List<SignalGroupContainer> signalGroupContainer = m_systemSignalToComTxSignalGroup.get(systemSignalGroup);
        if (signalGroupContainer == null) {
            signalGroupContainer = getComSignalGroupBySystemSignalGroup(systemSignalGroup, m_ecucAccessor.com.getComTxSignalGroupInfos().values());
            m_systemSignalToComTxSignalGroup.put(systemSignalGroup, signalGroupContainer);
        }
        return signalGroupContainer;
    }
    
    /**
     * A path into a data element paired with the system signal mapped at that path; the path is
     * built from record element names and array indices as VariableDescriptor context steps, so it
     * can be compared with the element descriptors of a data instance.
     */
    protected static class SignalDescriptor extends VariableDescriptor {
        public final ISystemSignal systemSignal;

        protected static class SignalContextElement extends ContextElement {
            public SignalContextElement(TYPE type, Object id) {
                super(type, id, id);
            }
        };

        protected SignalDescriptor(List<ContextElement> context, ISystemSignal systemSignal) {
            super(context);
            this.systemSignal = systemSignal;
        }

        /**
         * Passes the other's context length minus one to matches, so the other's last step is left
         * out; used to see whether this descriptor names the parent of a sub-element.
         */
        public boolean matchesParent(VariableDescriptor other) {
            return this.matches(other, other.getContext().size() - 1);
        }

        /**
         * True when the last step of the path is an array, which fetchCompositeElementMapping
         * produces for a signal mapped to a whole array element; an empty path gives false.
         */
        public boolean isLeafArray() {
            final ContextElement last = m_context.size() > 0 ? m_context.get(m_context.size() - 1) : null;
            return last != null && last.type == ContextElement.TYPE.ARRAY;
        }

        /**
         * Entry point: starts with an empty context stack and a null id for the top-level step,
         * and returns descriptors in the order the element mappings are visited.
         */
        protected static List<SignalDescriptor> fetchElementMappingsComplexMapping(ISenderRecCompositeTypeMapping typeMapping) {
            List<SignalDescriptor> result = new ArrayList<>();
            fetchElementMappingsComplexMapping(typeMapping, null, new Stack<>(), result);
            return result;
        }

        /**
         * Pushes one STRUCT or ARRAY step for this level, visits each element mapping with it on
         * the stack and pops it again, so the shared stack is back at its earlier depth on return.
         * Any other mapping kind, including null, adds nothing. Example: a record mapping whose
         * element pos holds a record mapping with element x mapped to S yields the path
         * STRUCT(null), STRUCT(pos), LEAF(x) for S.
         */
        private static void fetchElementMappingsComplexMapping(ISenderRecCompositeTypeMapping typeMapping, Object id, Stack<ContextElement> context, List<SignalDescriptor> result) {
            if (typeMapping instanceof ISenderRecRecordTypeMapping) {
                context.push(new SignalContextElement(ContextElement.TYPE.STRUCT, id));
                for (ISenderRecRecordElementMapping recElementMapping : ((ISenderRecRecordTypeMapping) typeMapping).getRecordElementMappings()) {
                    IApplicationRecordElement applElement = recElementMapping.getApplicationRecordElement();
                    IImplementationDataTypeElement implElement = recElementMapping.getImplementationRecordElement();
                    // Record elements are named by their application element, else by their
                    // implementation element; an element mapping with neither is skipped.
                    String childId = null;
                    if (applElement != null) {
                        childId = applElement.getShortName();
                    } else if (implElement == null) {
                        continue;
                    } else {
                        childId = implElement.getShortName();
                    }
                    fetchCompositeElementMapping(applElement, implElement, childId, context, result, recElementMapping.getComplexTypeMapping(), recElementMapping.getSystemSignal());
                }
                context.pop();
            } else if (typeMapping instanceof ISenderRecArrayTypeMapping) {
                context.push(new SignalContextElement(ContextElement.TYPE.ARRAY, id));
                for (ISenderRecArrayElementMapping arrElementMapping : ((ISenderRecArrayTypeMapping) typeMapping).getArrayElementMappings()) {
                    IIndexedArrayElement indexedArrayElement = arrElementMapping.getIndexedArrayElement();
                    if (indexedArrayElement != null) {
                        // Array elements are identified by their index rather than a name;
                        // mappings without an indexed element are skipped.
                        fetchCompositeElementMapping(indexedArrayElement.getApplicationArrayElement(), indexedArrayElement.getImplementationArrayElement(), indexedArrayElement.getIndex(), context, result, arrElementMapping.getComplexTypeMapping(), arrElementMapping.getSystemSignal());
                    }
                }
                context.pop();
            }
        }

        /**
         * Turns one element mapping into either a descriptor or a deeper walk. The application
         * element is preferred when both are given; its data type picks ARRAY or LEAF for a
         * directly mapped signal, while for the implementation element the resolved category does.
         * The context is copied for each descriptor, so later pops on the shared stack leave
         * stored paths intact. Without a direct signal, only composite types, or STRUCTURE and
         * ARRAY categories, are walked further; anything else is dropped.
         */
        private static void fetchCompositeElementMapping(IApplicationCompositeElementDataPrototype applElement, IImplementationDataTypeElement implElement, Object id, Stack<ContextElement> context, List<SignalDescriptor> result, ISenderRecCompositeTypeMapping complexTypeMapping, ISystemSignal systemSignal) {
            if (applElement != null) {
                // If a System-Signal is directly mapped to a data-element, don't go deeper
                // and prefer this mapping over complex-type mappings
                if (systemSignal != null) {
                    final ContextElement.TYPE t = applElement.getType() instanceof IApplicationArrayDataType ? ContextElement.TYPE.ARRAY : ContextElement.TYPE.LEAF;
                    List<ContextElement> leafContext = new ArrayList<>(context);
                    leafContext.add(new SignalContextElement(t, id));
                    result.add(new SignalDescriptor(leafContext, systemSignal));
                } else if (applElement.getType() instanceof IApplicationCompositeDataType) {
                    fetchElementMappingsComplexMapping(complexTypeMapping, id, context, result);
                }
            } else if (implElement != null) {
                // If a System-Signal is directly mapped to a data-element, don't go deeper
                // and prefer this mapping over complex-type mappings
                String category = DataTypeUtils.resolveCategoryOfImplementationDataType(implElement);
                if (systemSignal != null) {
                    final ContextElement.TYPE t = "ARRAY".equals(category) ? ContextElement.TYPE.ARRAY : ContextElement.TYPE.LEAF;
                    List<ContextElement> leafContext = new ArrayList<>(context);
                    leafContext.add(new SignalContextElement(t, id));
                    result.add(new SignalDescriptor(leafContext, systemSignal));
                } else if ("STRUCTURE".equals(category) || "ARRAY".equals(category)) {
                    fetchElementMappingsComplexMapping(complexTypeMapping, id, context, result);
                }
            }
        }
    };
}
