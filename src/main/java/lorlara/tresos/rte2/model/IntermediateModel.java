package lorlara.tresos.rte2.model;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CIndentedArrayValue;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.operations.CAddressOfOperation;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.helpers.comparators.PrmDataGroupInstanceComparator;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.FlatMapAccessor;
import lorlara.tresos.rte2.model.api.ComAPI;
import lorlara.tresos.rte2.model.api.EcuCAPI;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractSchMExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractLifecycleAPI;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDisablingDependencyType;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupInstance;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupType;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractStructureUnionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.CompoundPrimitiveApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.FunctionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.RecordApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.UnionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VSALinearArrayApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariableType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AsynchronousServerCallReturnsEventInstance;
import lorlara.tresos.rte2.model.events.BackgroundEventInstance;
import lorlara.tresos.rte2.model.events.BswOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.events.DataSendCompletedEventInstance;
import lorlara.tresos.rte2.model.events.DataWriteCompletedEventInstance;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.InitEventInstance;
import lorlara.tresos.rte2.model.events.InternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchedAckEventInstance;
import lorlara.tresos.rte2.model.events.SwcOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.SynchronousServerFinishedEventInstance;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.events.TransformerHardErrorEventInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.IPChannelGroup;
import lorlara.tresos.rte2.model.ipchannel.SmcBuffers;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.OsTaskGroup;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ParameterComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;

import eb.tresos.swcutils.helpers.GeneralHelpers;
import eb.tresos.xfrm.svcneeds.XfrmMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "model")
@XmlAccessorType(XmlAccessType.NONE)
public class IntermediateModel {

	@XmlElement(name = "ecuc")
	private final EcuCDataModelAccessor m_ecucAccessor;

	/**
	 * Always throws; instances are created only through create.
	 */
	public IntermediateModel() {
		// for JAXB
		throw new JAXBNoArgConstructorException();
	}

	private Set<AbstractLifecycleAPI> m_lifecycleAPIs = new LinkedHashSet<>();

	private FlatMapAccessor m_flatMap;

	private LinkedHashMap<String, TreeSet<XfrmMapping.XfrmMappingEntry>> m_xfModuleType2Entries = new LinkedHashMap<>();

	public LinkedHashMap<String, TreeSet<XfrmMapping.XfrmMappingEntry>> getXfModuleType2Entries() {
		return m_xfModuleType2Entries;
	}

	private Set<DataHandleType> m_dataHandleTypes = new LinkedHashSet<>();

	private Map<String, OsTaskGroup> m_cooperativeTaskGroups = new LinkedHashMap<>();

	private DataTypesAllocator dataTypeAllocator;

	private static IntermediateModel imInstance = null;

	/**
	 * intermediate model constructor
	 * @param ecucAccessor
	 */
	private IntermediateModel(EcuCDataModelAccessor ecucAccessor) {
		Assert.assertNotNull("ecucAccessor", ecucAccessor);
		m_ecucAccessor = ecucAccessor;
		// Each construction replaces the static instance, so getInstance returns the most recently
		// created model until resetInstance clears it.
		imInstance = this;
	}

	/**
	 * intermediate model generator
	 * @param ecucAccessor
	 * @return intermediate model instance
	 */
	public static IntermediateModel create(EcuCDataModelAccessor ecucAccessor) {
		return new IntermediateModel(ecucAccessor);
	}

	/**
	 * return intermediate model
	 * @return return the intermediate model instance
	 */
	public static IntermediateModel getInstance() {
		return imInstance;
	}

	/**
	 * reset intermediate model instance
	 */
	public static void resetInstance() {
		imInstance = null;
	}

	private Map<String, OsEvent> m_osEvents = new LinkedHashMap<>();

	private Map<String, TraceHookFunction> m_traceHookFunctions = new LinkedHashMap<>();

	private Set<AbstractEventInstance> m_events = new LinkedHashSet<>();

	@XmlElementWrapper(name = "parameterSoftwareComponents")
	@XmlElement(name = "parameterSwc")
	private Set<ParameterComponentInstance> m_parameterComponentInstances = new LinkedHashSet<>();

	private Map<String, PrmDataGroupType> m_prmDataGroupTypes = new LinkedHashMap<>();

	private Map<String, PrmDataGroupInstance> m_prmDataGroupInstances = new LinkedHashMap<>();

	private Set<ParameterBuffer> m_parameterBuffers = new LinkedHashSet<>();

	private Set<ParameterBuffer> m_nvRomParameterBuffers = new LinkedHashSet<>();

	private Set<String> m_typeHeaderFiles = new LinkedHashSet<>();

	private Map<String, IPChannelGroup> m_ipChannelGroups = new LinkedHashMap<>();

	private Map<String, Partition> m_partitions = new LinkedHashMap<>();

	private ImplementationDataTypes m_implementationDataTypes = new ImplementationDataTypes();

	private Map<String, AbstractSingleIpChannel> m_ipChannels = new LinkedHashMap<>();

	private SmcBuffers m_SmcBuffers = null;

	private ComAPI m_comAPI;

	private EcuCAPI m_ecuCAPI;

	private Map<DCtxt, CoherencyGroup> m_coherencyGroups = new LinkedHashMap<>();

	private final Map<IApplicationDataType, AbstractApplicationDataType> m_applDataTypes = new LinkedHashMap<>();

	private Map<AbstractPModeDeclarationGroupInstance, List<AbstractExecutableInstance>> allExecInstances = new LinkedHashMap<>();
	private Map<AbstractPModeDeclarationGroupInstance, List<AbstractExecutableInstance>> mappedExecInstances = new LinkedHashMap<>();


	public static final String PARTITION_COUNTER = "Partition";
	public static final String SPINLOCK_COUNTER = "Spinlock";
	public static final String OSRESOURCE_COUNTER = "OsResource";
	private Map<String, AtomicInteger> counters = new LinkedHashMap<>();

	/**
	 * get cooperative Taskgroups and create OsTaskGroup
	 * @param name
	 * @return return TaskGroups
	 */
	public Set<OsTask> addOrGetCooperativeTaskGroup(String name) {
		Assert.assertNotNull("name", name);
		return m_cooperativeTaskGroups.computeIfAbsent(name, (x) -> new OsTaskGroup());
	}

	/**
	 * return all cooperative TaskGroups, as unmodifiable Collection
	 * @return TaskGroups
	 */
	@XmlElementWrapper(name = "cooperativeTaskGroups")
	@XmlElement(name = "taskGroup")
	public Collection<OsTaskGroup> getCooperativeTaskGroups() {
		return Collections.unmodifiableCollection(m_cooperativeTaskGroups.values());
	}

	/**
	 * get Intermediate os events collection
	 * @return
	 */
	@XmlElementWrapper(name = "osEvents")
	@XmlElement(name = "osEvent")
	public Collection<OsEvent> getOsEvents() {
		return m_osEvents.values();
	}

	/**
	 * get intermediate os event
	 * @param name
	 * @return
	 */
	public OsEvent addOrGetOsEvent(String name) {
		Assert.assertNotNull("name", name); //$NON-NLS-1$

		OsEvent osEvent = m_osEvents.get(name);
		if (osEvent == null) {
			osEvent = new OsEvent(name);
			m_osEvents.put(name, osEvent);
		}

		return osEvent;
	}

	/**
	 * get intermediate trace hook functions
	 * @return
	 */
	public Map<String, TraceHookFunction> getTraceHookFunctions() {
		return m_traceHookFunctions;
	}

	/**
	 * get intermediate trace hook function for trace hook name
	 * or create new Trace Hook Function
	 * @param name
	 * @return
	 */
	public TraceHookFunction addOrGetTraceHookFunction(String name) {
		Assert.assertNotNull("name", name); //$NON-NLS-1$

		TraceHookFunction traceHookFunction = m_traceHookFunctions.get(name);
		if (traceHookFunction == null) {
			traceHookFunction = new TraceHookFunction(this, name);
			m_traceHookFunctions.put(name, traceHookFunction);
		}

		return traceHookFunction;
	}

	/**
	 * get all events as unmodifiable set
	 * @return
	 */
	public Set<AbstractEventInstance> getEvents() {
		return Collections.unmodifiableSet(m_events);
	}

	/**
	 * get all Events
	 * @return
	 */
	@XmlElementWrapper(name = "events")
	@XmlElements({@XmlElement(name = "backgroundEventInstance", type = BackgroundEventInstance.class),
			@XmlElement(name = "bswOperationInvokedEventInstance", type = BswOperationInvokedEventInstance.class),
			@XmlElement(name = "dataReceivedEventInstance", type = DataReceivedEventInstance.class),
			@XmlElement(name = "dataReceiveErrorEventInstance", type = DataReceiveErrorEventInstance.class),
			@XmlElement(name = "dataSendCompletedEventInstance", type = DataSendCompletedEventInstance.class),
			@XmlElement(name = "dataWriteCompletedEventInstance", type = DataWriteCompletedEventInstance.class),
			@XmlElement(name = "externalTriggerOccurredEventInstance", type = ExternalTriggerOccurredEventInstance.class),
			@XmlElement(name = "initEventInstance", type = InitEventInstance.class),
			@XmlElement(name = "internalTriggerOccurredEventInstance", type = InternalTriggerOccurredEventInstance.class),
			@XmlElement(name = "modeSwitchedAckEventInstance", type = ModeSwitchedAckEventInstance.class),
			@XmlElement(name = "modeSwitchEventGroupInstance", type = ModeSwitchEventGroupInstance.class),
			@XmlElement(name = "modeSwitchEventInstance", type = ModeSwitchEventInstance.class),
			@XmlElement(name = "modeSwitchStepFinishedEventInstance", type = ModeSwitchEventGroupInstance.ModeSwitchStepFinishedEventInstance.class),
			@XmlElement(name = "operationInvokedEventInstance", type = SwcOperationInvokedEventInstance.class),
			@XmlElement(name = "synchronousServerFinishedEventInstance", type = SynchronousServerFinishedEventInstance.class),
			@XmlElement(name = "asynchronousServerCallReturnsEventInstance", type = AsynchronousServerCallReturnsEventInstance.class),
			@XmlElement(name = "timingEventInstance", type = TimingEventInstance.class),
			@XmlElement(name = "transformerHardErrorEventInstance", type = TransformerHardErrorEventInstance.class) })
	public Set<AbstractEventInstance> getAllEvents() {
		// Adds the mapped timing events of registered events, which are not stored in the events
		// set themselves; getEvents returns only the registered ones.
		Set<AbstractEventInstance> allEvents = new LinkedHashSet<>(m_events);

		for (AbstractEventInstance event : m_events) {
			// Events without a mapped timing contribute nothing.
			GeneralHelpers.nullSafeAdd(allEvents, event.getMappedTiming());
		}
		return allEvents;
	}

	/**
	 * add an event
	 * @param event
	 */
	public void addEvent(AbstractEventInstance event) {
		Assert.assertNotNull("event", event); //$NON-NLS-1$
		m_events.add(event);
	}

	/**
	 * remove event from intermediate model
	 * @param event
	 */
	public void removeEvent(AbstractEventInstance event) {
		m_events.remove(event);
	}

	/**
	 * get ParameterComponentInstance as unmodifiable Set
	 * @return
	 */
	public Set<ParameterComponentInstance> getParameterComponentInstances() {
		return Collections.unmodifiableSet(m_parameterComponentInstances);
	}

	/**
	 * add ParameterComponentInstance if not null
	 * @param parameterComponentInstance
	 */
	public void addParameterComponentInstance(ParameterComponentInstance parameterComponentInstance) {
		GeneralHelpers.nullSafeAdd(m_parameterComponentInstances, parameterComponentInstance);
	}

	/**
	 * get PrmDataGroupTypes by name
	 * @return
	 */
	public Map<String, PrmDataGroupType> getPrmDataGroupTypes() {
		return m_prmDataGroupTypes;
	}

	/**
	 * get or create new PrmDataGroupType entry, based on name of type
	 * @param abstractParameterDataInstance
	 * @return
	 */
	public PrmDataGroupType addOrGetPrmDataGroupType(AbstractParameterDataInstance abstractParameterDataInstance) {
		String name = PrmDataGroupType.calculateName(abstractParameterDataInstance);
		Assert.assertNotNull("name", name); //$NON-NLS-1$

		PrmDataGroupType prmDataGroupType = m_prmDataGroupTypes.get(name);
		if (prmDataGroupType == null) {
			prmDataGroupType = new PrmDataGroupType(this, name, abstractParameterDataInstance);
			m_prmDataGroupTypes.put(name, prmDataGroupType);
		}

		return prmDataGroupType;
	}

	/**
	 * get PrmDataGroupInstances
	 * @return
	 */
	public Map<String, PrmDataGroupInstance> getPrmDataGroupInstances() {
		return m_prmDataGroupInstances;
	}

	/**
	 * get or create PrmDataGroupInstance, based on name and PrmDataGroupType
	 * @param name
	 * @param prmDataGroupType
	 * @return
	 */
	public PrmDataGroupInstance addOrGetPrmDataGroupInstance(String name, PrmDataGroupType prmDataGroupType) {
		Assert.assertNotNull("name", name); //$NON-NLS-1$

		PrmDataGroupInstance prmDataGroupInstance = m_prmDataGroupInstances.get(name);
		if (prmDataGroupInstance == null) {
			prmDataGroupInstance = new PrmDataGroupInstance(name, prmDataGroupType);
			m_prmDataGroupInstances.put(name, prmDataGroupInstance);
		}

		return prmDataGroupInstance;
	}

	/**
	 * get parameter buffers as unmodifiable set
	 * @return
	 */
	public Set<ParameterBuffer> getParameterBuffers() {
		return Collections.unmodifiableSet(m_parameterBuffers);
	}

	/**
	 * get parameter buffers mapped to NV ROM
	 * @return
	 */
	public Set<ParameterBuffer> getNvRomParameterBuffers() {
		return m_nvRomParameterBuffers;
	}

	/**
	 * get type header files
	 * @return
	 */
	public Set<String> getTypeHeaderFiles() {
		return m_typeHeaderFiles;
	}

	/**
	 * add parameterbuffer
	 * @param parameterBuffer
	 */
	public void addParameterBuffer(ParameterBuffer parameterBuffer) {
		m_parameterBuffers.add(parameterBuffer);

		// A buffer mapped to NV ROM is kept in both sets.
		if (parameterBuffer.getCalibrationParameter().isMappedToNvRom()) {
			m_nvRomParameterBuffers.add(parameterBuffer);
		}
	}

	/**
	 * get the variables of all parameter buffers that are neither mapped to NV ROM nor in a prmGroup,
	 * plus the calibration reference if prmDataGroupInstances exist
	 * @return
	 */
	public Set<CVariable> getParameterVariables() {

		Set<CVariable> cVariable = new LinkedHashSet<>();
		EcuCDataModelAccessor.CalibrationSupportType calSupport = getEcucAccessor().rte.getCalibrationSupport();

		for (ParameterBuffer paramBuffer : getParameterBuffers()) {
			// Buffers that are mapped to NV ROM or belong to a parameter group are excluded here;
			// group buffers are reached through the ref table instead.
			if (!paramBuffer.getCalibrationParameter().isMappedToNvRom() && !paramBuffer.getCalibrationParameter().isInPrmGroup()) {
				cVariable.add(paramBuffer.getVariable());
			}
		}

		// The calibration reference is added only when at least one parameter data group instance
		// exists, and only if the calibration support yields one.
		if (getPrmDataGroupInstances().size() > 0) {
			CVariable calibrationReference = calSupport.getCalibrationReference(this);
			if (calibrationReference != null) {
				cVariable.add(calibrationReference);
			}
		}
		return cVariable;
	}

	/**
	 * get IP channel groups
	 * @return
	 */
	public Map<String, IPChannelGroup> getIpChannelGroups() {
		return m_ipChannelGroups;
	}

	/**
	 * get SMC IP channel groups
	 * @return
	 */
	public Map<String, IPChannelGroup> getSmcIpChannelGroups() {
		// Builds a new map each call; changes to it do not affect the stored channel groups.
		return getIpChannelGroups().entrySet().stream()
				.filter(entry -> entry.getValue().isSmcChannel())
				.collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue(), (entry1, entry2) -> entry1, LinkedHashMap::new));
	}

	/**
	 * get IOC IP channel groups
	 * @return
	 */
	public Map<String, IPChannelGroup> getIocIpChannelGroups() {
		return getIpChannelGroups().entrySet().stream()
				.filter(entry -> !entry.getValue().isSmcChannel())
				.collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue(), (entry1, entry2) -> entry1, LinkedHashMap::new));
	}

	/**
	 * add IP channel group
	 * @param ipChannelGroup
	 */
	public void addIpChannelGroup(IPChannelGroup ipChannelGroup) {
		Assert.assertNotNull("ipChannelGroup", ipChannelGroup); //$NON-NLS-1$
		String name = ipChannelGroup.getName();
		// Group names must be unique; adding a second group with the same name fails the
		// assertion.
		Assert.assertFalse("An IPChannel with that name already exists: " + name, m_ipChannelGroups.containsKey(name)); //$NON-NLS-1$
		m_ipChannelGroups.put(name, ipChannelGroup);
	}

	/**
	 * get partitions
	 * @return
	 */
	@XmlElementWrapper(name = "partitions")
	@XmlElement(name = "partition")
	public Collection<Partition> getPartitions() {
		return m_partitions.values();
	}

	/**
	 * get partition by name
	 * @param name
	 * @return
	 */
	public Partition getPartition(String name) {
		return m_partitions.get(name);
	}

	/**
	 * get or create the partition of the given OS application; a null OS application
	 * stands for the BSW OS application, and with inter-partition communication disabled
	 * there is only one partition
	 * @param osApplication
	 * @return
	 */
	public Partition addOrGetPartition(DCtxt osApplication) {
		// With inter-partition communication disabled every OS application collapses to the null
		// key, so all callers share one partition; otherwise a null OS application means the BSW
		// OS application.
		if (RteEcuCAccessor.InterPartitionCommunication.Disabled.equals(m_ecucAccessor.rte.getInterPartitionCommunication())) {
			osApplication = null;
		} else if (osApplication == null) {
			osApplication = m_ecucAccessor.rte.getBswOsApplication();
		}

		String name = Partition.getName(osApplication);
		Partition partition = m_partitions.get(name);

		if (partition == null) {
			// Partition ids come from the shared PARTITION_COUNTER, so they follow creation order
			// starting at 0.
			partition = new Partition(osApplication, getNextId(PARTITION_COUNTER));
			m_partitions.put(name, partition);
		}

		return partition;
	}

	/**
	 * get bsw Partition
	 * @return
	 */
	@XmlElement(name = "bswPartitionRef")
	@XmlIDREF
	public Partition getBswPartition() {
		DCtxt osApplication = null;

		// Must resolve the OS application exactly as addOrGetPartition does, or the lookup misses
		// the partition created there; returns null if that partition was never added.
		if (!RteEcuCAccessor.InterPartitionCommunication.Disabled.equals(m_ecucAccessor.rte.getInterPartitionCommunication())) {
			osApplication = m_ecucAccessor.rte.getBswOsApplication();
		}

		String name = Partition.getName(osApplication);
		return m_partitions.get(name);
	}

	/**
	 * get core ids of all partitions
	 * @return
	 */
	public Set<Long> getCoreIds() {
		Set<Long> cores = new LinkedHashSet<>();

		for (Partition partition : getPartitions()) {
			cores.add(partition.getCoreId());
		}

		return cores;
	}

	protected ImplementationDataTypes getImplementationDataTypes() {
		return m_implementationDataTypes;
	}

	@XmlElementWrapper(name = "implementationDataTypes")
	@XmlElements({@XmlElement(name = "arrayApplicationDataType", type = ArrayApplicationDataType.class), 
		@XmlElement(name = "arrayImplementationDataType", type = ArrayImplementationDataType.class),
		@XmlElement(name = "functionImplementationDataType", type = FunctionImplementationDataType.class), 
		@XmlElement(name = "pointerImplementationDataType", type = PointerImplementationDataType.class),
		@XmlElement(name = "primitiveImplementationDataType", type = PrimitiveImplementationDataType.class), 
		@XmlElement(name = "structureImplementationDataType", type = StructureImplementationDataType.class),
		@XmlElement(name = "unionImplementationDataType", type = UnionImplementationDataType.class),
		@XmlElement(name = "voidImplementationDataType", type = VoidImplementationDataType.class) })
	
	public Set<AbstractImplementationDataType> getImplementationDataTypeValues() {
		// Order matters for the output: first types with a source type, then referenced base
		// types, then referenced types without a source, and finally those reachable from data
		// handle types. The LinkedHashSet drops later duplicates, keeping the first position.
		Set<AbstractImplementationDataType> origin = new LinkedHashSet<>(m_implementationDataTypes.values());
		// The map holds each type under both its qualified name and its short name, so copying the
		// values into a set removes the duplicates first.
		Set<AbstractImplementationDataType> implementationDataTypeValues = new LinkedHashSet<>(origin.size() * 2);
		implementationDataTypeValues.addAll(origin.stream().filter(i -> i.getSrcType() != null).collect(Collectors.toCollection(LinkedHashSet::new)));
		implementationDataTypeValues.addAll(searchReferencedDataTypes(origin, idt -> idt != null && idt.getSrcType() instanceof ISwBaseType));
		implementationDataTypeValues.addAll(searchReferencedDataTypes(origin, idt -> idt != null && idt.getSrcType() == null));
		implementationDataTypeValues.addAll(searchReferencedDataTypes(m_dataHandleTypes, idt -> idt != null && idt.getSrcType() == null));
		return implementationDataTypeValues;
	}

	private Set<AbstractImplementationDataType> searchReferencedDataTypes(
			Set<? extends AbstractImplementationDataType> base,
			Predicate<AbstractImplementationDataType> predicate) {

		Set<AbstractImplementationDataType> result = new LinkedHashSet<>(base.size() * 2);

		for (AbstractImplementationDataType idt : base) {
			collectReferencedDataTypes(result, predicate, idt);
		}
		return result;
	}

	private void collectReferencedDataTypes(Set<AbstractImplementationDataType> result, Predicate<AbstractImplementationDataType> predicate,
			AbstractImplementationDataType idt) {
		// collect referenced types by def/use
		for (AbstractImplementationDataType refIdt = idt; refIdt != null; refIdt = refIdt.getReferencedType()) {
			if (predicate.test(refIdt)) {
				result.add(refIdt);
			}
		}

		// recursively collect referenced types by struct/union members
		if (idt instanceof AbstractStructureUnionImplementationDataType) {
			AbstractStructureUnionImplementationDataType structUnionIdt = (AbstractStructureUnionImplementationDataType) idt;
			for (CVariable var : structUnionIdt.getElements()) {
				// No visited set is kept; a cycle of struct members or pointer targets would
				// recurse without end.
				collectReferencedDataTypes(result, predicate, structUnionIdt.getElementType(var.getName()));
			}
			// recursively collect referenced types by pointer target type
		} else if (idt instanceof PointerImplementationDataType) {
			PointerImplementationDataType pointerIdt = (PointerImplementationDataType) idt;
			collectReferencedDataTypes(result, predicate, pointerIdt.getTargetType());
			// recursively collect referenced types by arrays additional sub array types
		} else if (idt instanceof ArrayImplementationDataType) {
			ArrayImplementationDataType arrayIdt = (ArrayImplementationDataType) idt;
			collectReferencedDataTypes(result, predicate, arrayIdt.getBaseType()); // also collect base type for
			// arrays of arrays
			ArrayImplementationDataType rawSubArrayType = arrayIdt.isTypedef() ? arrayIdt.getReferencedType().getRawSubArrayType() : arrayIdt
					.getRawSubArrayType();
			collectReferencedDataTypes(result, predicate, rawSubArrayType);
		}
	}

	/**
	 * add ImplementationDataType to map, based on type qualified name
	 * @param implementationDataType
	 * @return
	 */
	public AbstractImplementationDataType addOrGetImplementationDataType(AbstractImplementationDataType implementationDataType) {
		String idtName = implementationDataType.getName();
		String qualifiedName = implementationDataType.getSrcTypeQualifiedName();
		// The source qualified name is preferred as the key; the short name is used only when
		// there is none.
		String key = qualifiedName != null ? qualifiedName : idtName;
		Assert.assertNotNull("Attempt to publish ImplementationDataType without a name", key);

		// add data type under its qualified name and short name as well
		AbstractImplementationDataType existing = m_implementationDataTypes.putIfAbsent(key, implementationDataType);

		// The short name is registered as well only when it differs from the key and is still
		// free, so a short name shared by several qualified types resolves to the first one added.
		if (idtName != null && !idtName.equals(key)) {
			m_implementationDataTypes.putIfAbsent(idtName, implementationDataType);
		}

		return existing != null ? existing : implementationDataType;
	}

	/**
	 * get IP channels
	 * @return
	 */
	public Map<String, AbstractSingleIpChannel> getIpChannels() {
		return m_ipChannels;
	}

	/**
	 * get SMC IP channels and groups as list
	 * @return
	 */
	public List<AbstractIPChannel> getSmcIpChannelsAndGroups() {
		List<AbstractIPChannel> allSmcChannels = new LinkedList<>(getSmcIpChannels().values());
		allSmcChannels.addAll(getSmcIpChannelGroups().values());
		return allSmcChannels;
	}

	/**
	 * get SMC IP channels
	 * @return
	 */
	public Map<String, AbstractSingleIpChannel> getSmcIpChannels() {
		return getIpChannels().entrySet().stream()
				.filter(entry -> entry.getValue().isSmcChannel())
				.collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue(), (entry1, entry2) -> entry1, LinkedHashMap::new));
	}

	/**
	 * get IOC IP channels
	 * @return
	 */
	public Map<String, AbstractSingleIpChannel> getIocIpChannels() {
		return getIpChannels().entrySet().stream()
				.filter(entry -> !entry.getValue().isSmcChannel())
				.collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue(), (entry1, entry2) -> entry1, LinkedHashMap::new));
	}

	/**
	 * check if at least one IOC channel or channel group exists
	 * @return
	 */
	public boolean hasIocChannels() {
		return getIocIpChannels().size() > 0 || getIocIpChannelGroups().size() > 0;
	}

	/**
	 * check if at least one SMC channel or channel group exists
	 * @return
	 */
	public boolean hasSmcChannels() {
		return getSmcIpChannels().size() > 0 || getSmcIpChannelGroups().size() > 0;
	}

	/**
	 * get or add IP channel
	 * @param ipChannel
	 * @return
	 */
	public AbstractIPChannel addOrGetIpChannel(AbstractSingleIpChannel ipChannel) {

		// An existing channel with the same name wins; callers must use the returned channel, not
		// the one passed in.
		if (!m_ipChannels.containsKey(ipChannel.getName())) {
			m_ipChannels.put(ipChannel.getName(), ipChannel);
			return ipChannel;
		}
		return m_ipChannels.get(ipChannel.getName());
	}

	/**
	 * get SMC buffer
	 * @return
	 */
	public SmcBuffers getSmcBuffers() {
		if (m_SmcBuffers == null) {
			m_SmcBuffers = new SmcBuffers();
		}
		return m_SmcBuffers;
	}

	public Map<IApplicationDataType, AbstractApplicationDataType> getApplicationDataTypes() {
		return m_applDataTypes;
	}

	/**
	 * get ApplicationDataTypeValues as JAXB persistent collection
	 * @return
	 */
	@XmlElementWrapper(name = "applicationDataTypes")
	@XmlElements({@XmlElement(name = "arrayApplicationDataType", type = ArrayApplicationDataType.class),
				@XmlElement(name = "compoundPrimitiveApplicationDataType", type = CompoundPrimitiveApplicationDataType.class),
				@XmlElement(name = "primitiveApplicationDataType", type = PrimitiveApplicationDataType.class),
				@XmlElement(name = "recordApplicationDataType", type = RecordApplicationDataType.class),
				@XmlElement(name = "vSALinearArrayApplicationDataType",	type = VSALinearArrayApplicationDataType.class)})
	public Collection<AbstractApplicationDataType> getApplicationDataTypeValues() {
		return m_applDataTypes.values();
	}

	/**
	 * add application data type
	 * @param applicationDataType
	 */
	public void addApplicationDataType(AbstractApplicationDataType applicationDataType) {
		// The first application data type registered for a source type wins; later ones are
		// ignored.
		if (!m_applDataTypes.containsKey(applicationDataType.getApplicationDataType())) {
			m_applDataTypes.put(applicationDataType.getApplicationDataType(), applicationDataType);
		}
	}

	private RteGenContext m_rteGenContext = null;

	private int m_modeDisablingDependId = 0;

	private ModeDisablingDependencyType m_modeDisablingDependencyType = null;

	/**
	 * get rte generation context
	 * @return
	 */
	public RteGenContext getRteGenContext() {
		return m_rteGenContext;
	}

	/**
	 * set rte generation context to intermediate model instance
	 * @param rteGenContext
	 */
	public void setRteGenContext(RteGenContext rteGenContext) {
		m_rteGenContext = rteGenContext;
	}

	/**
	 * get ecucAccessor from intermediate model instance
	 * @return
	 */
	public EcuCDataModelAccessor getEcucAccessor() {
		return m_ecucAccessor;
	}

	/**
	 * check if at least one ip signal exists
	 * @return
	 */
	public boolean hasIPSignals() {
		for (AbstractIPChannel channel : getIpChannels().values()) {
			if (channel instanceof VariableDataIPChannel) {
				if (((VariableDataIPChannel) channel).getDestSendSignals().size() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * check if at least one ip signal group mapping exists
	 * @return
	 */
	public boolean hasIPSignalGroups() {
		for (AbstractIPChannel channel : getIpChannels().values()) {
			if (channel instanceof VariableDataIPChannel) {
				if (((VariableDataIPChannel) channel).getDestSendSignalGroupMappings().size() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * get next mode disabling dependency id as int
	 * @return
	 */
	public int getNextModeDisablingDependencyId() {
		// Post-increment: the first call returns 0, the second 1, and so on.
		final int nextId = m_modeDisablingDependId;
		m_modeDisablingDependId++;
		return nextId;
	}

	private final Map<String, EnhancedModeVariableType> m_enhancedModeVariableTypesByName = new LinkedHashMap<>();

	private Map<String, OsSpinlock> m_osSpinlocks = new LinkedHashMap<>();

	// set while the contract phase template merge is running
	private boolean m_isContractPhaseTemplateMerge = false;

	/**
	 * get enhanced mode variable types by type name
	 * @param name type name
	 * @return
	 */
	public EnhancedModeVariableType getEnhancedModeVariableType(String name) {
		return m_enhancedModeVariableTypesByName.get(name);
	}

	/**
	 * add an enhanced mode variable type to intermediate model instance
	 * @param name type name
	 * @param modeType
	 */
	public void addEnhancedModeVariableType(String name, EnhancedModeVariableType modeType) {
		// The first type registered under a name is kept; later ones are ignored.
		if (!m_enhancedModeVariableTypesByName.containsKey(name)) {
			m_enhancedModeVariableTypesByName.put(name, modeType);
		}
	}

	/**
	 * get enhanced mode variable types
	 * @return
	 */
	public Collection<EnhancedModeVariableType> getEnhancedModeVariableTypes() {
		return Collections.unmodifiableCollection(m_enhancedModeVariableTypesByName.values());
	}

	/**
	 * get ModeDisaplingDependencyType
	 * @return
	 */
	public ModeDisablingDependencyType getModeDisablingDependencyType() {
		// The type is built lazily from the number of ids handed out so far and then cached, so
		// ids requested after the first call are not reflected in its size; with no ids handed out
		// it stays null.
		if (m_modeDisablingDependencyType == null && m_modeDisablingDependId > 0) {
			PrimitiveImplementationDataType baseType =
					ModelHelpers.getSuitableUnsignedIntegerTypeBitmask(m_modeDisablingDependId);
			m_modeDisablingDependencyType = new ModeDisablingDependencyType(baseType,
					"Rte_ModeDisablingDep_Type",
					ModelHelpers.getRequiredIntegers(m_modeDisablingDependId));
		}
		return m_modeDisablingDependencyType;
	}

	/**
	 * returns the comm API, create if not yet existing
	 * @return
	 */
	public ComAPI getComAPI() {
		if (m_comAPI == null) {
			m_comAPI = new ComAPI(getImplementationDataTypes());
		}
		return m_comAPI;
	}

	/**
	 * returns the ecu API, create if not yet existing
	 * @return
	 */
	public EcuCAPI getEcuCAPI() {
		if (m_ecuCAPI == null) {
			m_ecuCAPI = new EcuCAPI(getImplementationDataTypes());
		}
		return m_ecuCAPI;
	}

	/**
	 * add a lifecycle API
	 * @param apiFunction
	 */
	public void addLifecycleAPI(AbstractLifecycleAPI apiFunction) {
		m_lifecycleAPIs.add(apiFunction);
	}

	/**
	 * get LifeCycle APIs
	 * @return
	 */
	public Set<AbstractLifecycleAPI> getLifecycleAPIs() {
		return m_lifecycleAPIs;
	}

	/**
	 * get os spinlocks
	 * @return
	 */
	public Map<String, OsSpinlock> getOsSpinlocks() {
		return m_osSpinlocks;
	}

	/**
	 * create new OsSpinlock
	 * @return
	 */
	public OsSpinlock createOsSpinlock() {
		return addOrGetOsSpinlock("Rte_Spinlock_" + getNextId(IntermediateModel.SPINLOCK_COUNTER));
	}

	/**
	 * get existing or create new OsSpinlock
	 * @param name
	 * @return OsSpinlock
	 */
	public OsSpinlock addOrGetOsSpinlock(String name) {
		Assert.assertNotNull("name", name); //$NON-NLS-1$

		OsSpinlock osSpinlock = m_osSpinlocks.get(name);
		if (osSpinlock == null) {
			osSpinlock = new OsSpinlock(name);
			m_osSpinlocks.put(name, osSpinlock);
		}

		return osSpinlock;
	}

	/**
	 * get FlatMapAccesor from intermediate model isntance
	 * @return
	 */
	public FlatMapAccessor getFlatMap() {
		if (m_flatMap == null) {
			m_flatMap = new FlatMapAccessor();
		}
		return m_flatMap;
	}

	/**
	 * build the RteParameterRefTab array holding the addresses of the parameter buffers
	 * of all PrmDataGroupInstances, in sorted order; also assigns each instance its table index
	 * @return
	 */
	public CArray getRteParameterRefTab() {

		PointerImplementationDataType cp2VoidType = getImplementationDataTypeForParameterRefTab();
		ArrayImplementationDataType arrayOfp2VoidType = new ArrayImplementationDataType(cp2VoidType,
				getPrmDataGroupInstances().size());

		CArray paramRefTab = arrayOfp2VoidType.createCVariable("RteParameterRefTab", calculateRefTabOptions(), //$NON-NLS-1$
				CScope.GLOBAL);
		// A TreeSet keeps only one of any instances the comparator ranks as equal, so the array
		// length taken from the map size can exceed the number of initializers if two instances
		// compare equal.
		TreeSet<PrmDataGroupInstance> sortedPrmDataGroupInstances = new TreeSet<>(new PrmDataGroupInstanceComparator());
		sortedPrmDataGroupInstances.addAll(getPrmDataGroupInstances().values());

		CIndentedArrayValue initValue = new CIndentedArrayValue();
		int i = 0;

		// Indices are assigned in comparator order, starting at 0 and increasing by 1, so each
		// instance's ref table index equals its position in the initializer; reordering or
		// skipping the setRefTableIndex call desynchronizes the two.
		for (PrmDataGroupInstance cegi : sortedPrmDataGroupInstances) {
			cegi.setRefTableIndex(i);
			PointerImplementationDataType p2VoidType = new PointerImplementationDataType(VoidImplementationDataType.VOID, true);
			ICAddress address = cegi.getParameterBuffer().getVariable().getAddress().castTo(p2VoidType);
			initValue.addCValue(address);
			i++;
		}

		paramRefTab.setInitValue(initValue);
		return paramRefTab;
	}

	/**
	 * build the RteParameterBase pointer, initialized with the address of the RteParameterRefTab
	 * @return
	 */
	public CPointer getRteParameterBase() {
		EcuCDataModelAccessor.CalibrationSupportType calSupport = getEcucAccessor().rte.getCalibrationSupport();
		EnumSet<CVariable.Options> enumOption = EnumSet.noneOf(CVariable.Options.class);
		if (EcuCDataModelAccessor.CalibrationSupportType.DOUBLE_POINTERED.equals(calSupport)) {
			enumOption = EnumSet.of(CVariable.Options.CONST);
		}
		PointerImplementationDataType p2VoidType =
				new PointerImplementationDataType(VoidImplementationDataType.VOID, true, true);
		ArrayImplementationDataType arrayOfp2VoidType =
				new ArrayImplementationDataType(p2VoidType, getPrmDataGroupInstances().size());
		PointerImplementationDataType p2ArrayOfPointers =
				new PointerImplementationDataType(arrayOfp2VoidType, false);
		// Every call builds a fresh RteParameterRefTab and reassigns the ref table indices as a
		// side effect.
		CAddressOfOperation cAddressOfOperation = new CAddressOfOperation(getRteParameterRefTab());
		CPointer rteParameterBase =
				p2ArrayOfPointers.createCVariable("RteParameterBase", enumOption, CScope.GLOBAL);//$NON-NLS-1$
		rteParameterBase.setInitValue(cAddressOfOperation);
		return rteParameterBase;
	}

	private EnumSet<CVariable.Options> calculateRefTabOptions() {
		EnumSet<CVariable.Options> enumOption = EnumSet.noneOf(CVariable.Options.class);
		EcuCDataModelAccessor.CalibrationSupportType calSupport = getEcucAccessor().rte.getCalibrationSupport();
		// With double pointered calibration support the table itself becomes const and static,
		// while getRteParameterBase makes the base pointer const.
		if (EcuCDataModelAccessor.CalibrationSupportType.DOUBLE_POINTERED.equals(calSupport)) {
			enumOption = EnumSet.of(CVariable.Options.CONST);
			enumOption.add(CVariable.Options.STATIC);
		}
		return enumOption;
	}

	private PointerImplementationDataType getImplementationDataTypeForParameterRefTab() {
		EcuCDataModelAccessor.CalibrationSupportType calSupport = getEcucAccessor().rte.getCalibrationSupport();
		PointerImplementationDataType p2VoidType = null;
		// Only SINGLE_POINTERED and DOUBLE_POINTERED produce a type; for any other calibration
		// support this returns null.
		if (EcuCDataModelAccessor.CalibrationSupportType.SINGLE_POINTERED.equals(calSupport)) {
			p2VoidType = new PointerImplementationDataType(VoidImplementationDataType.VOID, true);
		} else if (EcuCDataModelAccessor.CalibrationSupportType.DOUBLE_POINTERED.equals(calSupport)) {
			p2VoidType = new PointerImplementationDataType(VoidImplementationDataType.VOID, true, true);
		}
		return p2VoidType;
	}

	/**
	 * @return true if system property "rte.debug" is "true"
	 */
	public static boolean isRteDebug() {
		// Only the exact lowercase string "true" enables debug mode.
		return "true".equals(System.getProperty("rte.debug"));
	}

	/**
	 * set contract phase template merge flag
	 * @param isContractPhaseTemplateMerge
	 */
	public void setContractPhaseTemplateMerge(boolean isContractPhaseTemplateMerge) {
		m_isContractPhaseTemplateMerge = isContractPhaseTemplateMerge;
	}

	/**
	 * get contract phase template merge flag
	 * @return
	 */
	public boolean isContractPhaseTemplateMerge() {
		return m_isContractPhaseTemplateMerge;
	}

	/**
	 * remove IP channel
	 * @param ipChannel
	 */
	public void removeIPChannel(AbstractIPChannel ipChannel) {
		// Removes by name, so it removes whatever channel is currently stored under that name.
		m_ipChannels.remove(ipChannel.getName());
	}

	/**
	 * get dataHandleTypes
	 * @return
	 */
	public Set<DataHandleType> getDataHandleTypes() {
		return Collections.unmodifiableSet(m_dataHandleTypes);
	}

	/**
	 * add DataHandleType
	 * @param dataHandleType
	 */
	public void addDataHandleType(DataHandleType dataHandleType) {
		GeneralHelpers.nullSafeAdd(m_dataHandleTypes, dataHandleType);
	}

	/**
	 * check if any partition defines a user callout exclusive area
	 * @return
	 */
	public boolean isUserDefinedEAConfigured() {
		return getPartitions().stream().anyMatch(partition -> partition.isRteUserCalloutEADefined());
	}

	/**
	 * get BSW OS Task
	 * @param add
	 * @return
	 */
	public OsTask getBswOsTask(boolean add) {
		Partition bswPartition = getBswPartition();
		if (bswPartition != null) {
			DCtxt bswOsTask = getEcucAccessor().rte.getBswOsTask();
			if (bswOsTask != null) {
				// With add set the BSW task is created in the BSW partition if missing; otherwise
				// null is returned when it does not exist yet.
				return add ? bswPartition.addOrGetOsTask(bswOsTask.getName()) : bswPartition.getOsTask(bswOsTask.getName());
			}
		}
		return null;
	}

	/**
	 * get com task partitions
	 * @return
	 */
	public Map<DCtxt, Partition> getComTaskPartitions() {
		// When several channels reach the same partition, it is listed once under its OS
		// application.
		return getIpChannels().values().stream()
				.filter(chn -> chn instanceof ComIPChannel)
				.flatMap(chn -> chn.getDestPartitions().stream())
				.collect(Collectors.toMap(Partition::getOsApplication, Function.identity(),
						(v1, v2) -> v1, LinkedHashMap::new));
	}

	/**
	 * get BSW and COM Tasks
	 * @return
	 */
	public Set<OsTask> getBswAndComTasks() {
		LinkedHashSet<OsTask> ret = new LinkedHashSet<>(getComTasks());
		GeneralHelpers.nullSafeAdd(ret, getBswOsTask(false));
		return ret;
	}

	/**
	 * get com tasks
	 * @return
	 */
	public Set<OsTask> getComTasks() {
		return getPartitions().stream()
				.filter(p -> p.getComTask() != null)
				.map(p -> p.getComTask())
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * get the sorted SchM exclusive area API functions of all partitions' bsnps
	 * @return
	 */
	public Set<AbstractSchMExclusiveAreaAPIFunction> getSchMEaApiFunctions() {

		// Collected into a TreeSet, so the functions are sorted by their natural order and equal
		// ones appear once.
		return getPartitions().stream()
				.flatMap(p -> p.getBswModuleInstances().stream())
				.flatMap(mi -> mi.getBsnps().stream())
				.flatMap(bsnp -> bsnp.getSchMExclusiveAreaAPIFunctions().stream())
				.collect(Collectors.toCollection(TreeSet::new));
	}

	/**
	 * get coherency groups
	 * @return
	 */
	public Map<DCtxt, CoherencyGroup> getCoherencyGroups() {
		return m_coherencyGroups;
	}

	/**
	 * add coherency group
	 * @param cg
	 */
	public void addCoherencyGroup(CoherencyGroup cg) {
		// A group with the same context replaces the one stored earlier.
		m_coherencyGroups.put(cg.getDCtxt(), cg);
	}

	/**
	 * get dataypesallocator
	 * @return
	 */
	public DataTypesAllocator getDataTypeAllocator() {
		return dataTypeAllocator;
	}

	/**
	 * sets DataTypesAllocator for object
	 * @param dataTypeAllocator
	 */
	public void setDataTypeAllocator(DataTypesAllocator dataTypeAllocator) {
		this.dataTypeAllocator = dataTypeAllocator;
	}

	/**
	 * register an executable for a mode declaration group instance, and optionally also as mapped executable
	 * @param addToMappedExecutables
	 * @param pmdgi
	 * @param ei
	 */
	public void addExecutable(boolean addToMappedExecutables, AbstractPModeDeclarationGroupInstance pmdgi, AbstractExecutableInstance ei) {
		addToListValueIfNotConatins(allExecInstances, pmdgi, ei);
		if(addToMappedExecutables) {
			addToListValueIfNotConatins(mappedExecInstances, pmdgi, ei);
		}
	}

	/**
	 * add a value to the list stored under the key, creating the list if needed
	 * @param c 
	 * @param k 
	 * @param eV 
	 * @return
	 */
	private static <Key, ElementValue> boolean addToListValueIfNotConatins(Map<Key, List<ElementValue>> c, Key k, ElementValue eV) {
		// Creates the list on first use; a null value is not added, and duplicates are allowed by
		// the list itself.
		if(!c.containsKey(k)) {
			c.put(k, new ArrayList<>());
		}
		return GeneralHelpers.nullSafeAdd(c.get(k), eV);
	}

	/**
	 * get all executables
	 * @return
	 */
	public Map<AbstractPModeDeclarationGroupInstance, List<AbstractExecutableInstance>> getAllExecInstances() {
		return allExecInstances;
	}

	/**
	 * get mapped exectutables
	 * @return
	 */
	public Map<AbstractPModeDeclarationGroupInstance, List<AbstractExecutableInstance>> getMappedExecInstances() {
		return mappedExecInstances;
	}

	/**
	 * get the RTE_VFB_TRACE define
	 * @return
	 */
	public CDefine getVfbTraceDefine() {
		return new CDefine("RTE_VFB_TRACE", CPrimitiveValue.signedValue(getEcucAccessor().rte.isVfbTraceEnabled() ? 1L : 0L));
	}

	/**
	 * Centralized way of making the unique ID.
	 * @param counterName use names like (see above) PARTITION_COUNTER
	 * @return non-negative integer value
	 */
	public int getNextId(String counterName) {
		// Each counter name has its own sequence starting at 0, e.g. the first two spinlocks are
		// named Rte_Spinlock_0 and Rte_Spinlock_1. An unknown name silently starts a new counter.
		AtomicInteger counter = counters.computeIfAbsent(counterName, (x) -> new AtomicInteger());
		return counter.getAndIncrement();
	}
}
