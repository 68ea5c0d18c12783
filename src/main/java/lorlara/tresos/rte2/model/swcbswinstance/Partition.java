/*
 * Holds the per-partition model as Java objects that describe C code. It collects the atomic
 * software component instances and BSW module instances mapped to the partition. Other model
 * builders register buffers, queues, C variables, OS objects, COM signals, mode dependencies,
 * transformers and lifecycle APIs through the add and addOrGet methods, and the name-keyed maps
 * make each addOrGet call return the object first created under that name. Several getters lazily
 * build C variables, macros and functions from ECUC configuration, which they read through the
 * IntermediateModel singleton, and then cache them. The configuration must therefore be final
 * before their first call. getPartitionVariables merges all registered sources into one cached
 * set, so registration has to be complete before it runs.
 */
package lorlara.tresos.rte2.model.swcbswinstance;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.DetAPI;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.EbFastLockBlock;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CPointerMacroVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CPrimitiveMacroVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.RipsContainer;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.exclusivearea.EADataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractPartitionLifecycleAPI;
import lorlara.tresos.rte2.model.api.lifecycle.RteCommonInitAPI;
import lorlara.tresos.rte2.model.api.lifecycle.RteRestartPartition;
import lorlara.tresos.rte2.model.api.mode.InterPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.IntraPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.ModeBuffer;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.api.mode.ModeDisablingDependencyType;
import lorlara.tresos.rte2.model.api.mode.ModeReceiveQueueInstance;
import lorlara.tresos.rte2.model.api.nvm.NvRomBlock;
import lorlara.tresos.rte2.model.api.pim.AbstractPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.CTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.com.signalgroups.AbstractComSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractTransformer;
import lorlara.tresos.rte2.model.com.transformers.CSDeserializer;
import lorlara.tresos.rte2.model.com.transformers.CSSerializer;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.InvTransformer;
import lorlara.tresos.rte2.model.com.transformers.OriginalDataTransformer;
import lorlara.tresos.rte2.model.com.transformers.SRDeserializer;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.StdTransformer;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueType;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransformerHardErrorQueueDataType;
import lorlara.tresos.rte2.model.datatypes.internal.TransformerHardErrorQueueInstance;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsInterrupt;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskChain;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.util.DCtxtAdapter;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * With XmlAccessType.NONE JAXB binds only annotated fields and getters. Unannotated fields such as
 * the ECUC partition reference, the buffers and the lazily built C objects stay out of the XML.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class Partition extends AbstractUUID {
  /**
   * XmlIDREF writes this as a reference to the task's ID, not as a nested copy of the task. The
   * field is set only through setComTask and stays null until then.
   */
  @XmlElement(name = "comTaskRef")
  @XmlIDREF
  private OsTask m_comTask;

  /**
   * False unless an OS application is given, the OS is configured and the OS accessor reports the
   * application as restartable (see the constructor).
   */
  @XmlElement(name = "canBeRestarted")
  private final boolean m_canBeRestarted;

  /**
   * number of the core this Partition is mapped to, not equivalent to osApplication/partition
   * process size.
   */
  @XmlElement(name = "coreId")
  private final long m_coreId;

  /** unique id across all partitions. */
  @XmlElement(name = "id")
  private final int m_id;

  /** name of partition. */
  @XmlElement(name = "name")
  private final String m_name;

  /**
   * Written through DCtxtAdapter. It may be null, and then the name, the suffix and the name used
   * by getDefine are all empty.
   */
  @XmlElement(name = "osApplication")
  @XmlJavaTypeAdapter(DCtxtAdapter.class)
  private final DCtxt m_osApplication;

  /** reference to the ecucPartition instance as a DCtxt. */
  private final DCtxt m_ecucPartition;

  /**
   * Equals m_name when an OS application is given and the OS is configured; otherwise it is empty,
   * so identifiers built with it carry no suffix.
   */
  @XmlElement(name = "partitionSuffix")
  private final String m_partitionSuffix;

  /**
   * Always throws JAXBNoArgConstructorException, so a usable instance comes only from the
   * two-argument constructor.
   */
  public Partition() {
    throw new JAXBNoArgConstructorException();
  }

  /**
   * Reads the core ID, the restart flag and the ECUC partition from the OS accessor only when an
   * OS application is given and the OS is configured. Every other case gives core 0, no restart,
   * an empty suffix and a null ECUC partition. Example: an application named App1 on a configured
   * OS gives name _App1 and suffix _App1; the same application without OS configuration gives name
   * _App1 and an empty suffix.
   */
  public Partition(DCtxt osApplication, int id) {
    // init final members.
    m_osApplication = osApplication;
    // The name is set before the branch because the configured case copies m_name into the suffix.
    m_name = getName(osApplication);

    // Local variables let each final field be assigned exactly once after the branch, whichever
    // branch is taken.
    long coreId;
    boolean canBeRestarted;
    String partitionSuffix;

    if (osApplication != null && getIntermediateModel().getEcucAccessor().isOsConfigured()) {
      coreId = getIntermediateModel().getEcucAccessor().os.getCoreId(osApplication);
      canBeRestarted =
          getIntermediateModel().getEcucAccessor().os.isPartitionCanBeRestarted(osApplication);
      partitionSuffix = m_name;
      m_ecucPartition = getIntermediateModel().getEcucAccessor().os.getEcucPartition(osApplication);
    } else {
      coreId = 0L;
      canBeRestarted = false;
      partitionSuffix = "";
      m_ecucPartition = null;
    }

    m_coreId = coreId;
    m_canBeRestarted = canBeRestarted;
    m_partitionSuffix = partitionSuffix;
    m_id = id;
  }

  /**
   * Holds both atomic and NV component instances. The XmlElements mapping picks the element name
   * nvSwc or atomicSwc from each runtime class, and getNvComponentInstances filters the NV ones
   * out of this set.
   */
  @XmlElementWrapper(name = "softwareComponents")
  @XmlElements({
      @XmlElement(name = "nvSwc", type = NvSoftwareComponentInstance.class),
      @XmlElement(name = "atomicSwc", type = AtomicSoftwareComponentInstance.class)})
  private Set<AtomicSoftwareComponentInstance> m_atomicComponentInstances = new LinkedHashSet<>();

  /**
   * One ComponentDataStructure per component type, created only by addOrGetComponentDataStructure.
   * The insertion order of the LinkedHashMap fixes the order of getComponentDataStructures.
   */
  private Map<IAtomicSwComponentType, ComponentDataStructure> m_componentDataStructures =
      new LinkedHashMap<>();

  /**
   * Buffers are initialized by their own strategy when added. Their variables feed
   * getPartitionVariables, and their init variables feed getInitVariables.
   */
  private Set<AbstractBuffer> m_buffers = new LinkedHashSet<>();

  private Set<CPointer> m_activeCDSPointers = new LinkedHashSet<>();

  private Set<CVariable> m_operationRequestSequenceCounters = new LinkedHashSet<>();

  private Set<CVariable> m_transformerVariables = new LinkedHashSet<>();

  private Set<CVariable> m_aliveTimeoutCounterVariables = new LinkedHashSet<>();

  private Set<CVariable> m_ldComTpRxCbkControlInfoVariables = new LinkedHashSet<>();

  private Set<CVariable> m_ldComTpTxCbkControlInfoVariables = new LinkedHashSet<>();


  /** Stores each data handle variable with its init value variable. */
  private Map<DataHandleVariable, DataHandleVariable> m_dataHandleVariables = new LinkedHashMap<>();

  private Set<ReceiveQueueType> m_receiveQueueTypes = new LinkedHashSet<>();

  private Set<ReceiveQueueInstance> m_receiveQueueInstances = new LinkedHashSet<>();
  private Set<InterRunnableVariableBuffer> m_interRunnableVariableBuffers = new LinkedHashSet<>();

  /**
   * Cache for getPartitionVariables, filled on a call that finds it empty. Only that method writes
   * to it.
   */
  private Set<CVariable> m_partitionVariables = new LinkedHashSet<>();

  /**
   * Part of the XML under receiveBuffers, unlike most of the sets declared above it.
   */
  @XmlElementWrapper(name = "receiveBuffers")
  @XmlElement(name = "receiveBuffer")
  private Set<ReceiveBufferInstance> m_receiveBuffers = new LinkedHashSet<>();

  /**
   * Filled by addSimpleModeBuffer and read through getSimpleModeBuffers.
   */
  private Set<ModeBuffer> m_modeBuffers = new LinkedHashSet<>();

  private Set<ModeReceiveQueueInstance> m_modeReceiveQueues = new LinkedHashSet<>();

  private Set<CPrimitiveVariable> m_modeSwitchSynchFlags = new LinkedHashSet<>();

  private Set<CPrimitiveVariable> m_modeModeUserCounters = new LinkedHashSet<>();

  /** stores all os tasks with shortName as key. */
  private Map<String, OsTask> m_osTasks = new LinkedHashMap<>();

  /** stores all interrupts with shortName as key. */
  private Map<String, OsInterrupt> m_interrupts = new LinkedHashMap<>();

  /**
   * Init batches keyed by batch name. Each batch created here is also registered in
   * m_lifecycleAPIs.
   */
  private Map<String, RteInitializationRunnableBatch> m_initBatches = new LinkedHashMap<>();

  /** stores all scheduleTables with shortName as key. */
  private Map<String, OsScheduleTable> m_osScheduleTables = new LinkedHashMap<>();

  /** stores all resources with shortName as key. */
  private Map<String, OsResource> m_osResources = new LinkedHashMap<>();

  /** stores all alarms with shortName as key. */
  private Map<String, OsAlarm> m_osAlarms = new LinkedHashMap<>();

  /** stores all receiveSignals with shortName as key. */
  private Map<String, ReceiveSignal> m_receiveSignals = new LinkedHashMap<>();

  /** stores all SendSignalGroups with shortName as key. */
  private Map<String, SendSignalGroup> m_sendSignalGroups = new LinkedHashMap<>();

  /** stores all ReceiveSignalGroups with shortName as key. */
  private Map<String, ReceiveSignalGroup> m_receiveSignalGroups = new LinkedHashMap<>();

  /**
   * Keyed by the signal container's name, like the other signal maps, so one container name yields
   * one SendSignal per partition.
   */
  private Map<String, SendSignal> m_sendSignals = new LinkedHashMap<>();

  /**
   * Keyed by callback name. The first callback registered under a name is kept.
   */
  private Map<String, AbstractCallback> m_callbacks = new LinkedHashMap<>();

  private Set<ServerInvocationQueueInstance> m_serverInvocationQueues = new LinkedHashSet<>();

  private Set<ServerInvocationQueueDataType> m_serverInvocationQueueDataTypes =
      new LinkedHashSet<>();

  private Set<TransformerHardErrorQueueInstance> m_transformerHardErrorQueues =
      new LinkedHashSet<>();

  private Set<TransformerHardErrorQueueDataType> m_transformerHardErrorQueueDataTypes =
      new LinkedHashSet<>();

  private Set<ClientDataStructureInstance> m_clientDataStructures = new LinkedHashSet<>();

  private Set<ClientDataStructureType> m_clientDataStructureTypes = new LinkedHashSet<>();

  /**
   * Events for which this partition is a source. addSrcEventInstance keeps the event's own
   * partition list in step.
   */
  private Set<AbstractEventInstance> m_srcEventInstances = new LinkedHashSet<>();

  /**
   * Both start null and change only through their setters, so readers must expect null.
   */
  private StateIPChannel m_rtePartitionStateIPChannel = null;
  private StateIPChannel m_schMStateIPChannel = null;

  /**
   * Plain and isSet intra-partition dependencies are kept in separate sets, and each set has its
   * own add method that asserts non-null.
   */
  private Set<IntraPartitionModeDisablingDependency> m_intraPartitionModeDisablingDependencys =
      new LinkedHashSet<>();
  private Set<IntraPartitionModeDisablingDependency> m_isSetIntraPartitionModeDisablingDependencys =
      new LinkedHashSet<>();

  /**
   * Written to the XML under bswModules. A single entry makes isBswPartition true.
   */
  @XmlElementWrapper(name = "bswModules")
  @XmlElement(name = "bswModule")
  private Set<BswModuleInstance> m_bswModuleInstances = new LinkedHashSet<>();

  /**
   * Inter-partition dependencies are split into enable, disable and isSet sets, each filled by its
   * own null-asserting add method.
   */
  private Set<InterPartitionModeDisablingDependency> m_enableInterPartitionModeDisablingDependencys =
      new LinkedHashSet<>();
  private Set<InterPartitionModeDisablingDependency> m_disableInterPartitionModeDisablingDependencys =
      new LinkedHashSet<>();
  private Set<InterPartitionModeDisablingDependency> m_isSetInterPartitionModeDisablingDependencys =
      new LinkedHashSet<>();

  /**
   * Task chains whose counter variables getPartitionVariables collects.
   */
  private Set<TaskChain> m_taskChains = new LinkedHashSet<>();

  /**
   * Mode declaration define sets keyed by name, split into a BSW-internal map and an RTE-internal
   * map, each with its own addOrGet method.
   */
  private Map<String, ModeDeclarationDefineSet> m_bswInternalModeDeclarationDefineSets =
      new LinkedHashMap<>();
  private Map<String, ModeDeclarationDefineSet> m_rteInternalModeDeclarationDefineSets =
      new LinkedHashMap<>();

  /**
   * Client request data types keyed by name. The overload taking an ROperationInstance appends the
   * partition name to the key; the overload taking an event does not.
   */
  private Map<String, ClientRequestDataType> m_clientRequestDataTypes = new LinkedHashMap<>();

  private Map<String, ClientRequestDataInstance> m_clientRequestDataInstances =
      new LinkedHashMap<>();

  /** Counter for handing out unique enhanced mode variable IDs. */
  private long m_enhancedModeVariableId = 0;

  /**
   * Created lazily by getRteStateVariable and then cached.
   */
  private CPrimitiveVariable m_rteStateVariable = null;

  /**
   * Created lazily by getSchMStateVariable and then cached.
   */
  private CPrimitiveVariable m_schMStateVariable = null;

  /**
   * Built on the first call of getWaitGetClearEventFunction and reused afterwards.
   */
  private CFunctionBlock waitGetClearEventFunction = null;

  /**
   * Lifecycle APIs in insertion order. Init batches add themselves here when first created, and
   * getInitVariables searches this set for an RteRestartPartition.
   */
  private Set<AbstractPartitionLifecycleAPI> m_lifecycleAPIs = new LinkedHashSet<>();

  /**
   * Lazily built macros. The DET macros stay null as long as their conditions fail, and those
   * conditions are tested again on each call.
   */
  private CFunctionLikeMacro nsToTicksMacro;
  private CFunctionLikeMacro detReportErrorMacro;
  private CFunctionLikeMacro detGetTaskIDMacro;

  /**
   * Mutable set returned as is by getRetransformerFunctions.
   */
  private Set<InvSRXfrmChainFunc> m_retransformerFunctions = new LinkedHashSet<>();

  /**
   * Filled by addDummyDirtyFlag and returned as the same mutable set by getDummyDirtyFlags.
   */
  private Set<CPrimitiveVariable> m_providePortDirtyFlags = new LinkedHashSet<>();

  /**
   * A LinkedList, not a set, so adding a transformer twice stores it twice. The element name for
   * each entry follows its runtime class.
   */
  @XmlElementWrapper(name = "transformers")
  @XmlElements({
      @XmlElement(name = "csDeserializer", type = CSDeserializer.class),
      @XmlElement(name = "csSerializer", type = CSSerializer.class),
      @XmlElement(name = "invTransformer", type = InvTransformer.class),
      @XmlElement(name = "originalDataTransformer", type = OriginalDataTransformer.class),
      @XmlElement(name = "srDeserializer", type = SRDeserializer.class),
      @XmlElement(name = "srSerializer", type = SRSerializer.class),
      @XmlElement(name = "stdTransformer", type = StdTransformer.class)})
  private final LinkedList<AbstractTransformer> m_allTransformers = new LinkedList<>();

  /**
   * the interrupt status saved by TS_IntDisable on locking and restored by TS_IntRestore on
   * unlocking.
   */
  private CPrimitiveVariable m_rteIntStatusVariable;

  /**
   * uint8 nesting depth used by the TS_Int lock and unlock statements. It starts at zero and
   * exists only under the same condition as the interrupt status variable.
   */
  private CPrimitiveVariable m_rteIntLockNestingCounter;

  /**
   * Created only when the model provides a mode disabling dependency type; otherwise it stays
   * null.
   */
  private CArray m_rteModeDisablingDepVariable;

  /**
   * Boolean caches where null means not computed yet. Once set, they are never recomputed, even if
   * instances are added later.
   */
  private Boolean m_debouncedActivation = null;

  private Boolean isUserCalloutEADefined = null;

  /**
   * The C-typed subset of m_perInstanceMemories. addPerInstanceMemory keeps the two sets in step.
   */
  private final Set<CTypedPerInstanceMemory> m_cTypedPerInstanceMemories = new LinkedHashSet<>();
  private final Set<AbstractPerInstanceMemory> m_perInstanceMemories = new LinkedHashSet<>();

  /**
   * Event macros keyed by macro name. Adding a macro with an existing name replaces the earlier
   * one.
   */
  private final Map<String, CFunctionLikeMacro> m_eventMacroMap = new LinkedHashMap<>();

  /**
   * Set from outside. It is null until setRteCommonInitAPI is called.
   */
  private RteCommonInitAPI rteCommonInitAPI;

  /**
   * Live view of the map's values in insertion order. It reflects types added later.
   */
  public Collection<ClientRequestDataType> getClientRequestDataTypes() {
    return m_clientRequestDataTypes.values();
  }

  /**
   * Keyed by the instance's own name, so a later instance with the same name replaces the earlier
   * one.
   */
  public void addClientRequestDataInstance(ClientRequestDataInstance crdi) {
    m_clientRequestDataInstances.put(crdi.getName(), crdi);
  }

  public ClientRequestDataInstance getClientRequestDataInstance(String name) {
    return m_clientRequestDataInstances.get(name);
  }

  /**
   * Returns the live map itself, so callers can modify the partition's entries through it.
   */
  public Map<String, ClientRequestDataInstance> getClientRequestDataInstances() {
    return m_clientRequestDataInstances;
  }

  /**
   * Returns the current counter as decimal text and then increments it, so successive calls give
   * "0", "1", "2" and so on. Each partition has its own counter, so the IDs are unique only within
   * one partition.
   */
  public String getNextEnhancedModeVariableID() {
    String id = Long.toString(m_enhancedModeVariableId);
    m_enhancedModeVariableId++;

    return id;
  }


  /**
   * Prefixes the application name with an underscore, e.g. App1 gives _App1, and null gives an
   * empty string. The result is appended to identifiers such as Rte_State and
   * Rte_WaitGetClearEvent.
   */
  public static String getName(DCtxt osApplication) {
    if (osApplication != null) {
      return "_" + osApplication.getName(); 
    }
    return "";
  }

  public boolean isCanBeRestarted() {
    return m_canBeRestarted;
  }

  public long getCoreId() {
    return m_coreId;
  }

  public int getId() {
    return m_id;
  }

  @Override
  public String getName() {
    return m_name;
  }

  public DCtxt getOsApplication() {
    return m_osApplication;
  }

  public DCtxt getEcucPartition() {
    return m_ecucPartition;
  }

  public String getPartitionSuffix() {
    return m_partitionSuffix;
  }

  /**
   * Unmodifiable view that also contains the NV instances.
   */
  public Set<AtomicSoftwareComponentInstance> getAtomicComponentInstances() {
    return Collections.unmodifiableSet(m_atomicComponentInstances);
  }

  /**
   * Filters the combined set by runtime class into a fresh LinkedHashSet, keeping registration
   * order.
   */
  public Set<NvSoftwareComponentInstance> getNvComponentInstances() {
    return getAtomicComponentInstances().stream()
        .filter(c -> c instanceof NvSoftwareComponentInstance)
        .map(c -> (NvSoftwareComponentInstance) c)
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  public void addAtomicComponentInstance(AtomicSoftwareComponentInstance atomicComponentInstance) {
    GeneralHelpers.nullSafeAdd(m_atomicComponentInstances, atomicComponentInstance);
  }

  /**
   * Builds a new map keyed by each type's short name on every call. If two types share a short
   * name, the one registered later overwrites the earlier one in the result.
   */
  public Map<String, ComponentDataStructure> getComponentDataStructures() {
    Map<String, ComponentDataStructure> componentDataStructures = new LinkedHashMap<>();
    for (IAtomicSwComponentType type : m_componentDataStructures.keySet()) {
      componentDataStructures.put(type.getShortName(), m_componentDataStructures.get(type));
    }
    return componentDataStructures;
  }

  /**
   * Returns null when no structure has been created for the type yet. A null type fails the
   * assertion.
   */
  public ComponentDataStructure getComponentDataStructure(IAtomicSwComponentType componentType) {
    Assert.assertNotNull("componentType", componentType);
    return m_componentDataStructures.get(componentType);
  }

  /**
   * Creates the structure on the first request for a type and returns that same object on later
   * requests.
   */
  public ComponentDataStructure addOrGetComponentDataStructure(
      IAtomicSwComponentType componentType) {
    Assert.assertNotNull("name", componentType);
    if (!m_componentDataStructures.containsKey(componentType)) {
      ComponentDataStructure componentDataStructure = new ComponentDataStructure(componentType);
      m_componentDataStructures.put(componentType, componentDataStructure);
      return componentDataStructure;
    }
    return m_componentDataStructures.get(componentType);
  }


  /**
   * Collects every C variable of the partition into one set, but only when the cached set is
   * empty. Later calls return the same set unchanged, so everything must be registered before the
   * first call. The order of the sources below fixes the iteration order, and a variable reported
   * by several sources appears once.
   */
  public Set<CVariable> getPartitionVariables() {
    if (m_partitionVariables.isEmpty()) {
      // Each buffer contributes its main variable here. Its init variable is added at the end
      // through getInitVariables.
      m_partitionVariables.addAll(getBuffers().stream().map(buffer -> buffer.getVariable())
          .collect(Collectors.toList()));
      m_partitionVariables.addAll(getDataHandleVariables());
      m_partitionVariables.addAll(getIrvHandleVariables());
      m_partitionVariables.addAll(getTransformerVariables());
      m_partitionVariables.addAll(getAliveTimeoutCounterVariables());
      m_partitionVariables.addAll(getLdComTpCbkControlInfoVariables());
      // Parameter variables and SMC variables come from the model-wide objects, not from this
      // partition's own collections.
      m_partitionVariables.addAll(getIntermediateModel().getParameterVariables());
      m_partitionVariables.addAll(getReceiveQueueInstances());
      m_partitionVariables.addAll(getNvRamBlocks());
      m_partitionVariables.addAll(getClientRequestDataInstances().values());
      // These getters create the state, interrupt-status and nesting-counter variables on their
      // first call, so building the set also creates them.
      m_partitionVariables.add(getRteStateVariable());
      m_partitionVariables.add(getSchMStateVariable());
      m_partitionVariables.addAll(getActiveCDSPointers());
      m_partitionVariables.addAll(getOperationRequestSequenceCounters());
      m_partitionVariables.add(getRteIntStatusVariable());
      m_partitionVariables.add(getRteIntLockNestingCounter());
      m_partitionVariables.addAll(getTaskExecutionCounters());
      for (TaskChain taskChain : getTaskChains()) {
        m_partitionVariables.add(taskChain.getTaskChainCounterVariable());
      }

      // The DET tables are included only when DET usage is enabled in the RTE configuration.
      if (getIntermediateModel().getEcucAccessor().rte.isDetUsageEnabled()) {
        m_partitionVariables.add(DetHelpers.getIllegalInvocationTable(this));
        m_partitionVariables.add(DetHelpers.getTaskEasArrayVar(this));
        m_partitionVariables.add(DetHelpers.getIntLockTaskVar(this));
      }

      m_partitionVariables.addAll(getDummyDirtyFlags());
      m_partitionVariables.addAll(getServerInvocationQueues());
      m_partitionVariables.addAll(getTransformerHardErrorQueues());
      m_partitionVariables.addAll(getModeReceiveQueues());
      m_partitionVariables.addAll(getModeSwitchSynchFlags());
      m_partitionVariables.addAll(getModeCounterVariables());
      m_partitionVariables.addAll(getIntermediateModel().getSmcBuffers().getSmcVariables());

      // Flattens the elements of each per-type component data structure into the set.
      getComponentDataStructures().values()
          .forEach(cds -> m_partitionVariables.addAll(cds.getElements()));
      m_partitionVariables.addAll(getClientDataStructureInstances());
      // Adds the init constants created by addZeroInitConstantForDataHandle, which are the values
      // of the data handle map.
      m_partitionVariables.addAll(getDataHandleVariableToInitValues().values());

      // Each atomic instance adds its instance handle and its component data structure instance.
      // NV instances also add their NvROM block variables. Each runnable adds its debounce
      // variables and its activation reason variable.
      for (AtomicSoftwareComponentInstance asci : getAtomicComponentInstances()) {
        GeneralHelpers.nullSafeAdd(m_partitionVariables, asci.getInstHandle());
        m_partitionVariables.add(asci.getComponentDataStructureInstance());

        if (asci instanceof NvSoftwareComponentInstance) {
          NvSoftwareComponentInstance nvSwci = (NvSoftwareComponentInstance) asci;
          for (NvRomBlock nvRomBlock : nvSwci.getNvRomBlocks().values()) {
            m_partitionVariables.add(nvRomBlock.getVariable());
          }
        }

        for (RunnableInstance runnable : asci.getRunnables()) {
          for (CVariable debounceVariable : runnable.getDebouncedActVariables()) {
            GeneralHelpers.nullSafeAdd(m_partitionVariables, debounceVariable);
          }
          GeneralHelpers.nullSafeAdd(m_partitionVariables, runnable.getActivationReasonVariable());
        }
      }
      // BSW executables, reached through each scheduler name prefix, add their debounce variables
      // and activation reason variables.
      for (BswModuleInstance bswi : getBswModuleInstances()) {
        for (BswSchedulerNamePrefix bsnp : bswi.getBsnps()) {
          for (AbstractBswModuleEntity executable : bsnp.getExecutableEntities()) {
            for (CVariable debounceVariable : executable.getDebouncedActVariables()) {
              GeneralHelpers.nullSafeAdd(m_partitionVariables, debounceVariable);
            }
            GeneralHelpers.nullSafeAdd(m_partitionVariables,
                executable.getActivationReasonVariable());
          }
        }
      }

      for (BswModuleInstance bswModuleInstance : getBswModuleInstances()) {
        bswModuleInstance.getBsnps().stream()
            .flatMap(bsnp -> bsnp.getExecutableEntities().stream())
            .forEachOrdered(bswExec -> GeneralHelpers.nullSafeAdd(m_partitionVariables,
                bswExec.getActivationReasonVariable()));
      }
      // Init variables go last, after all main variables.
      m_partitionVariables.addAll(getInitVariables());
    }
    return m_partitionVariables;
  }

  /**
   * Gathers the NvRAM block element of each provide-side variable data instance of the atomic
   * components, then of each require-side one.
   */
  private Set<CVariable> getNvRamBlocks() {
    Set<CVariable> nvRamBlocks = new LinkedHashSet<>();
    for (AbstractVariableDataInstance<?> abstractVariableDataInstance : GeneralHelpers
        .lightweightIterable(getPVariableDataInstances(), getRVariableDataInstances())) {
      GeneralHelpers.nullSafeAdd(nvRamBlocks,
          abstractVariableDataInstance.getNvRamBlockElement());
    }

    return nvRamBlocks;
  }

  /**
   * Builds a fresh set from all atomic instances on each call.
   */
  public Set<CVariable> getIrvHandleVariables() {
    return getAtomicComponentInstances().stream()
        .flatMap(swci -> swci.getIrvHandleVariables().stream())
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  public Set<CPointer> getActiveCDSPointers() {
    return Collections.unmodifiableSet(m_activeCDSPointers);
  }

  public void addActiveCDSPointer(CPointer cdsPointer) {
    GeneralHelpers.nullSafeAdd(m_activeCDSPointers, cdsPointer);
  }

  public Set<CVariable> getOperationRequestSequenceCounters() {
    return Collections.unmodifiableSet(m_operationRequestSequenceCounters);
  }

  public void addOperationRequestSequenceCounter(CVariable seqCounter) {
    GeneralHelpers.nullSafeAdd(m_operationRequestSequenceCounters, seqCounter);
  }

  public Set<CVariable> getTransformerVariables() {
    return Collections.unmodifiableSet(m_transformerVariables);
  }

  public void addTransformerVariable(CVariable transformerVariable) {
    GeneralHelpers.nullSafeAdd(m_transformerVariables, transformerVariable);
  }

  public Set<CVariable> getAliveTimeoutCounterVariables() {
    return Collections.unmodifiableSet(m_aliveTimeoutCounterVariables);
  }

  public void addAliveTimeoutCounterVariable(CVariable variable) {
    GeneralHelpers.nullSafeAdd(m_aliveTimeoutCounterVariables, variable);
  }

  /**
   * Returns a new mutable set with the Rx variables first, then the Tx variables. Changing it does
   * not affect the partition.
   */
  public Set<CVariable> getLdComTpCbkControlInfoVariables() {
    return Stream
        .concat(m_ldComTpRxCbkControlInfoVariables.stream(),
            m_ldComTpTxCbkControlInfoVariables.stream())
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  public Set<CVariable> getLdComTpRxCbkControlInfoVariables() {
    return Collections.unmodifiableSet(m_ldComTpRxCbkControlInfoVariables);
  }

  public void addLdComTpRxCbkControlInfoVariable(CVariable variable) {
    GeneralHelpers.nullSafeAdd(m_ldComTpRxCbkControlInfoVariables, variable);
  }

  public Set<CVariable> getLdComTpTxCbkControlInfoVariables() {
    return Collections.unmodifiableSet(m_ldComTpTxCbkControlInfoVariables);
  }

  public void addLdComTpTxCbkControlInfoVariable(CVariable variable) {
    GeneralHelpers.nullSafeAdd(m_ldComTpTxCbkControlInfoVariables, variable);
  }

  /**
   * Collects buffer init variables first, then the SMC init variable of each qualifying sender
   * channel. A channel qualifies when its strategy initializes at both RTE start and partition
   * restart. A registered RteRestartPartition lifecycle API admits every such channel regardless
   * of its strategy.
   */
  public Set<CVariable> getInitVariables() {
    Set<CVariable> initVariables = new LinkedHashSet<>();

    for (AbstractBuffer buffer : getBuffers()) {
      GeneralHelpers.nullSafeAdd(initVariables, buffer.getInitVariable());
    }
    
    for (VariableDataIPChannel ipChannel : 
         getUnqueuedSenderIPChannelsForSmcInitVars()) {
      if (ipChannel.getRteInitializationStrategy() == RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART 
        || getLifecycleAPIs().stream()
          .anyMatch((api) -> (api instanceof RteRestartPartition))) {
        GeneralHelpers.nullSafeAdd(initVariables, ipChannel.getSmcInitVar());
      }
    }

    return initVariables;
  }

  /**
   * Runs the buffer's own initialization strategy on it before storing it, so that strategy must
   * be set. Adding an equal buffer again reruns initialization but stores the buffer once.
   */
  public void addBuffer(AbstractBuffer buffer) {
    buffer.getRteInitializationStrategy().initializeBuffer(buffer);
    m_buffers.add(buffer);
  }

  public Set<AbstractBuffer> getBuffers() {
    return m_buffers;
  }

  /**
   * Affects only the buffer set. A set already cached by getPartitionVariables is not changed.
   */
  public void removeBuffer(AbstractBuffer buffer) {
    m_buffers.remove(buffer);
  }

  /**
   * JAXB writes the data handle variables through this getter under dataHandleVariables. It
   * returns an unmodifiable view of the map's keys.
   */
  @XmlElementWrapper(name = "dataHandleVariables")
  @XmlElement(name = "dataHandleVariable")
  public Set<DataHandleVariable> getDataHandleVariables() {
    return Collections.unmodifiableSet(m_dataHandleVariables.keySet());
  }

  public Map<DataHandleVariable, DataHandleVariable> getDataHandleVariableToInitValues() {
    return Collections.unmodifiableMap(m_dataHandleVariables);
  }

  /**
   * Registers the variable with no init constant yet. A variable already registered keeps its
   * existing init constant.
   */
  public void addDataHandleVariable(DataHandleVariable dataHandleVariable) {
    Assert.assertNotNull("dataHandleVariable", dataHandleVariable);
    if (!m_dataHandleVariables.containsKey(dataHandleVariable)) {
      m_dataHandleVariables.put(dataHandleVariable, null);
    }
  }

  /**
   * Creates the init constant from dhv and stores it as dhv's value. Map.replace writes only when
   * dhv is already a key, so addDataHandleVariable must run first or the constant is returned
   * without being recorded. The cast assumes createInitConstVar yields a DataHandleVariable.
   */
  public DataHandleVariable addZeroInitConstantForDataHandle(DataHandleVariable dhv) {
    DataHandleVariable initVariable = (DataHandleVariable) dhv.createInitConstVar();
    m_dataHandleVariables.replace(dhv, initVariable);
    return initVariable;
  }

  public Set<ReceiveQueueType> getReceiveQueueTypes() {
    return Collections.unmodifiableSet(m_receiveQueueTypes);
  }

  public void addReceiveQueueType(ReceiveQueueType receiveQueueType) {
    GeneralHelpers.nullSafeAdd(m_receiveQueueTypes, receiveQueueType);
  }

  public Set<ReceiveQueueInstance> getReceiveQueueInstances() {
    return Collections.unmodifiableSet(m_receiveQueueInstances);
  }

  public void addReceiveQueueInstance(ReceiveQueueInstance receiveQueueInstance) {
    GeneralHelpers.nullSafeAdd(m_receiveQueueInstances, receiveQueueInstance);
  }

  public Set<InterRunnableVariableBuffer> getInterRunnableVariableBuffers() {
    return Collections.unmodifiableSet(m_interRunnableVariableBuffers);
  }

  public void addInterRunnableVariableBuffer(
      InterRunnableVariableBuffer interRunnableVariableBuffer) {
    GeneralHelpers.nullSafeAdd(m_interRunnableVariableBuffers, interRunnableVariableBuffer);
  }

  public Set<ReceiveBufferInstance> getReceiveBuffers() {
    return Collections.unmodifiableSet(m_receiveBuffers);
  }

  /**
   * adds a receive buffer to this partition.
   * 
   * @param receiveBuffer the receiveBuffer.
   */
  public void addReceiveBuffer(ReceiveBufferInstance receiveBuffer) {
    m_receiveBuffers.add(receiveBuffer);
  }

  public void removeReceiveBuffer(ReceiveBufferInstance receiveBuffer) {
    m_receiveBuffers.remove(receiveBuffer);
  }

  public Set<ModeBuffer> getSimpleModeBuffers() {
    return Collections.unmodifiableSet(m_modeBuffers);
  }

  public void addSimpleModeBuffer(ModeBuffer modeBuffer) {
    m_modeBuffers.add(modeBuffer);
  }

  public Set<ModeReceiveQueueInstance> getModeReceiveQueues() {
    return Collections.unmodifiableSet(m_modeReceiveQueues);
  }

  public void addModeReceiveQueue(ModeReceiveQueueInstance modeReceiveQueue) {
    GeneralHelpers.nullSafeAdd(m_modeReceiveQueues, modeReceiveQueue);
  }

  public Set<CPrimitiveVariable> getModeSwitchSynchFlags() {
    return Collections.unmodifiableSet(m_modeSwitchSynchFlags);
  }

  public void addModeSwitchSynchFlag(CPrimitiveVariable modeSwitchSynchFlag) {
    GeneralHelpers.nullSafeAdd(m_modeSwitchSynchFlags, modeSwitchSynchFlag);
  }

  public Set<CPrimitiveVariable> getModeCounterVariables() {
    return Collections.unmodifiableSet(m_modeModeUserCounters);
  }

  public void addModeCounterVariable(CPrimitiveVariable modeCounterVariable) {
    GeneralHelpers.nullSafeAdd(m_modeModeUserCounters, modeCounterVariable);
  }

  /**
   * JAXB writes the tasks through this getter. It returns the live values view in creation order.
   */
  @XmlElementWrapper(name = "tasks")
  @XmlElement(name = "task")
  public Collection<OsTask> getOsTasks() {
    return m_osTasks.values();
  }

  public OsTask getOsTask(String name) {
    return m_osTasks.get(name);
  }

  /**
   * JAXB writes the interrupts under the element names Interrupts and Interrupt.
   */
  @XmlElementWrapper(name = "Interrupts")
  @XmlElement(name = "Interrupt")
  public Collection<OsInterrupt> getInterrupts() {
    return m_interrupts.values();
  }

  /**
   * The first call for a name creates the task with this partition as owner. Later calls return
   * that same task.
   */
  public OsTask addOrGetOsTask(String name) {
    Assert.assertNotNull("name", name);
    OsTask osTask = m_osTasks.get(name);
    if (osTask == null) {
      osTask = new OsTask(this, name);
      m_osTasks.put(name, osTask);
    }
    return osTask;
  }

  /**
   * The first call for a name creates the interrupt with this partition as owner. Later calls
   * return the same interrupt.
   */
  public OsInterrupt addOrGetInterrupt(String name) {
    Assert.assertNotNull("name", name);
    OsInterrupt interrupt = m_interrupts.get(name);
    if (interrupt == null) {
      interrupt = new OsInterrupt(this, name);
      m_interrupts.put(name, interrupt);
    }
    return interrupt;
  }

  /**
   * Batches are keyed by name only. A later call with the same name ignores the given task and
   * returns the existing batch with its original task. A new batch is also added to the lifecycle
   * APIs.
   */
  public RteInitializationRunnableBatch addOrGetRteInitializationRunnableBatch(String initBatchName,
      OsTask task) {
    Assert.assertNotNull("task", task);
    Assert.assertNotNull("initBatchName", initBatchName);
    RteInitializationRunnableBatch initBatch = m_initBatches.get(initBatchName);
    if (initBatch == null) {
      initBatch = new RteInitializationRunnableBatch(task, initBatchName);
      m_initBatches.put(initBatchName, initBatch);
      m_lifecycleAPIs.add(initBatch);
    }
    return initBatch;
  }

  public Map<String, RteInitializationRunnableBatch> getRteInitializationRunnableBatchs() {
    return m_initBatches;
  }

  @XmlElementWrapper(name = "rteInitializationRunnableBatches")
  @XmlElement(name = "rteInitializationRunnableBatch")
  public Collection<RteInitializationRunnableBatch> getRteInitializationRunnableBatchValues() {
    return m_initBatches.values();
  }

  /**
   * The stored task is written to the XML as an ID reference.
   */
  public void setComTask(OsTask comTask) {
    this.m_comTask = comTask;
  }

  public OsTask getComTask() {
    return m_comTask;
  }

  @XmlElementWrapper(name = "osScheduleTables")
  @XmlElement(name = "osScheduleTable")
  public Collection<OsScheduleTable> getOsScheduleTables() {
    return m_osScheduleTables.values();
  }

  /**
   * getStartScheduleTableMacro builds one start macro per table registered here.
   */
  public OsScheduleTable addOrGetOsScheduleTable(String name) {
    Assert.assertNotNull("name", name);
    OsScheduleTable osScheduleTable = m_osScheduleTables.get(name);
    if (osScheduleTable == null) {
      osScheduleTable = new OsScheduleTable(this, name);
      m_osScheduleTables.put(name, osScheduleTable);
    }
    return osScheduleTable;
  }

  /**
   * Returns the live map, so removals through it change the partition.
   */
  public Map<String, OsResource> getOsResources() {
    return m_osResources;
  }

  /**
   * Names the resource Rte_Res_ plus the model's next OsResource ID, e.g. Rte_Res_3 when that ID
   * is 3. If this partition already holds a resource of that name, that resource is returned.
   */
  public OsResource createOsResource() {
    return addOrGetOsResource("Rte_Res_" + getIntermediateModel().getNextId("OsResource"));
  }

  public OsResource addOrGetOsResource(String name) {
    Assert.assertNotNull("name", name);
    OsResource osResource = m_osResources.get(name);
    if (osResource == null) {
      osResource = new OsResource(this, name);
      m_osResources.put(name, osResource);
    }
    return osResource;
  }

  /**
   * Removes the first map entry whose value equals the resource, going through the values view
   * because the key is not passed in.
   */
  public void removeOsResource(OsResource osResource) {
    m_osResources.values().remove(osResource);
  }

  public Map<String, OsAlarm> getOsAlarms() {
    return m_osAlarms;
  }

  /**
   * The alarm is built from its name only, without a partition reference, unlike tasks and
   * schedule tables.
   */
  public OsAlarm addOrGetOsAlarm(String name) {
    Assert.assertNotNull("name", name);
    OsAlarm osAlarm = m_osAlarms.get(name);
    if (osAlarm == null) {
      osAlarm = new OsAlarm(name);
      m_osAlarms.put(name, osAlarm);
    }
    return osAlarm;
  }

  @XmlElementWrapper(name = "receiveSignals")
  @XmlElement(name = "receiveSignal")
  public Collection<ReceiveSignal> getReceiveSignals() {
    return m_receiveSignals.values();
  }

  public ReceiveSignal getReceiveSignal(String name) {
    return m_receiveSignals.get(name);
  }

  /**
   * Looks the signal up by the container's name and lets the container create it only when none
   * exists. Later calls with a container of the same name get the first signal.
   */
  public ReceiveSignal addOrGetReceiveSignal(SignalContainer signalContainer) {
    String name = signalContainer.getName();
    Assert.assertNotNull("name", name);
    ReceiveSignal receiveSignal = m_receiveSignals.get(name);
    if (receiveSignal == null) {
      receiveSignal = signalContainer.createReceiveSignal(this);
      m_receiveSignals.put(name, receiveSignal);
    }
    return receiveSignal;
  }

  @XmlElementWrapper(name = "sendSignalGroups")
  @XmlElement(name = "sendSignalGroup")
  public Collection<SendSignalGroup> getSendSignalGroups() {
    return m_sendSignalGroups.values();
  }

  public SendSignalGroup getSendSignalGroup(String name) {
    return m_sendSignalGroups.get(name);
  }

  /**
   * The first container seen for a name defines the group. Later containers with that name get the
   * existing group.
   */
  public SendSignalGroup addOrGetSendSignalGroup(SignalGroupContainer signalGroupContainer) {
    String name = signalGroupContainer.getName();
    Assert.assertNotNull("name", name);
    SendSignalGroup sendSignalGroup = m_sendSignalGroups.get(name);
    if (sendSignalGroup == null) {
      sendSignalGroup = new SendSignalGroup(this, name, signalGroupContainer);
      m_sendSignalGroups.put(name, sendSignalGroup);
    }
    return sendSignalGroup;
  }

  @XmlElementWrapper(name = "receiveSignalGroups")
  @XmlElement(name = "receiveSignalGroup")
  public Collection<ReceiveSignalGroup> getReceiveSignalGroups() {
    return m_receiveSignalGroups.values();
  }

  public ReceiveSignalGroup getReceiveSignalGroup(String name) {
    return m_receiveSignalGroups.get(name);
  }

  /**
   * Same name-keyed create-once rule as the send groups, in a separate map.
   */
  public ReceiveSignalGroup addOrGetReceiveSignalGroup(SignalGroupContainer signalGroupContainer) {
    String name = signalGroupContainer.getName();
    Assert.assertNotNull("name", name);
    ReceiveSignalGroup receiveSignalGroup = m_receiveSignalGroups.get(name);
    if (receiveSignalGroup == null) {
      receiveSignalGroup = new ReceiveSignalGroup(this, name, signalGroupContainer);
      m_receiveSignalGroups.put(name, receiveSignalGroup);
    }
    return receiveSignalGroup;
  }

  @XmlElementWrapper(name = "sendSignals")
  @XmlElement(name = "sendSignal")
  public Collection<SendSignal> getSendSignals() {
    return m_sendSignals.values();
  }

  public SendSignal getSendSignal(String name) {
    return m_sendSignals.get(name);
  }

  /**
   * Like addOrGetReceiveSignal, but the container creates a send signal.
   */
  public SendSignal addOrGetSendSignal(SignalContainer signalContainer) {
    String name = signalContainer.getName();
    Assert.assertNotNull("name", name);
    SendSignal sendSignal = m_sendSignals.get(name);
    if (sendSignal == null) {
      sendSignal = signalContainer.createSendSignal(this);
      m_sendSignals.put(name, sendSignal);
    }
    return sendSignal;
  }

  public Map<String, AbstractCallback> getCallbacks() {
    return m_callbacks;
  }

  /**
   * Returns the stored callback, which is the argument only when its name was new. Callers must
   * use the return value.
   */
  public AbstractCallback addOrGetCallback(AbstractCallback callback) {
    if (!m_callbacks.containsKey(callback.getName())) {
      m_callbacks.put(callback.getName(), callback);
      return callback;
    } else {
      return m_callbacks.get(callback.getName());
    }
  }

  public Set<ServerInvocationQueueDataType> getServerInvocationQueueTypes() {
    return Collections.unmodifiableSet(m_serverInvocationQueueDataTypes);
  }

  public void addServerInvocationQueueType(ServerInvocationQueueDataType serverInvocationQueue) {
    m_serverInvocationQueueDataTypes.add(serverInvocationQueue);
  }

  public Set<ServerInvocationQueueInstance> getServerInvocationQueues() {
    return Collections.unmodifiableSet(m_serverInvocationQueues);
  }

  public void addServerInvocationQueue(ServerInvocationQueueInstance serverInvocationQueue) {
    m_serverInvocationQueues.add(serverInvocationQueue);
  }

  public Set<TransformerHardErrorQueueDataType> getTransformerHardErrorQueueTypes() {
    return Collections.unmodifiableSet(m_transformerHardErrorQueueDataTypes);
  }

  public void addTransformerHardErrorQueueType(
      TransformerHardErrorQueueDataType transformerHardErrorQueueType) {
    m_transformerHardErrorQueueDataTypes.add(transformerHardErrorQueueType);
  }

  public Set<TransformerHardErrorQueueInstance> getTransformerHardErrorQueues() {
    return Collections.unmodifiableSet(m_transformerHardErrorQueues);
  }

  public void addTransformerHardErrorQueue(
      TransformerHardErrorQueueInstance transformerHardErrorQueue) {
    m_transformerHardErrorQueues.add(transformerHardErrorQueue);
  }

  public void addClientDataStructure(ClientDataStructureInstance clientDataStructure) {
    GeneralHelpers.nullSafeAdd(m_clientDataStructures, clientDataStructure);
  }

  public void addClientDataStructureType(ClientDataStructureType clientDataStructure) {
    GeneralHelpers.nullSafeAdd(m_clientDataStructureTypes, clientDataStructure);
  }

  public Set<ClientDataStructureType> getClientDataStructureTypes() {
    return m_clientDataStructureTypes;
  }

  public Set<ClientDataStructureInstance> getClientDataStructureInstances() {
    return m_clientDataStructures;
  }

  public Set<AbstractEventInstance> getSrcEventInstances() {
    return Collections.unmodifiableSet(m_srcEventInstances);
  }

  /**
   * Adds the back link from the event to this partition only when the event was newly added here
   * and does not list this partition yet. This keeps both sides consistent without duplicate
   * entries.
   */
  public void addSrcEventInstance(AbstractEventInstance srcEventInstance) {
    if (GeneralHelpers.nullSafeAdd(m_srcEventInstances, srcEventInstance)) {
      if (!srcEventInstance.getSrcPartitions().contains(this)) {
        srcEventInstance.addSrcPartition(this);
      }
    }
  }

  public void setRtePartitionStateIPChannel(StateIPChannel partitionStateIPChannel) {
    m_rtePartitionStateIPChannel = partitionStateIPChannel;
  }

  public StateIPChannel getRtePartitionStateIPChannel() {
    return m_rtePartitionStateIPChannel;
  }

  public void setSchMStateIPChannel(StateIPChannel schMStateIPChannel) {
    m_schMStateIPChannel = schMStateIPChannel;
  }

  public StateIPChannel getSchMStateIPChannel() {
    return m_schMStateIPChannel;
  }

  public Set<IntraPartitionModeDisablingDependency> getIntraPartitionModeDisablingDependencys() {
    return Collections.unmodifiableSet(m_intraPartitionModeDisablingDependencys);
  }

  public void addIntraPartitionModeDisablingDependency(IntraPartitionModeDisablingDependency intraPartitionModeDisablingDependency) {
    Assert.assertNotNull("ModeDisablingDependency", intraPartitionModeDisablingDependency);
    m_intraPartitionModeDisablingDependencys.add(intraPartitionModeDisablingDependency);
  }

  public Set<IntraPartitionModeDisablingDependency> getIsSetIntraPartitionModeDisablingDependencys() {
    return Collections.unmodifiableSet(m_isSetIntraPartitionModeDisablingDependencys);
  }

  public void addIsSetIntraPartitionModeDisablingDependency(
      IntraPartitionModeDisablingDependency intraPartitionModeDisablingDependency) {
    Assert.assertNotNull("ModeDisablingDependency", intraPartitionModeDisablingDependency);
    m_isSetIntraPartitionModeDisablingDependencys.add(intraPartitionModeDisablingDependency);
  }

  public Set<BswModuleInstance> getBswModuleInstances() {
    return Collections.unmodifiableSet(m_bswModuleInstances);
  }

  /**
   * Lazy stream over every operation instance on every require port of the BSW modules. Each call
   * builds a new stream, which can be consumed only once.
   */
  public Stream<BswROperationInstance> getBswROperationInstances() {
    return getBswModuleInstances().stream()
        .flatMap(inst -> inst.getRequirePortInstances().stream())
        .flatMap(rp -> rp.getOperationInstances().stream());
  }

  /**
   * Same as the BSW variant, but over the require ports of the atomic component instances.
   */
  public Stream<ROperationInstance> getSwcROperationInstances() {
    return getAtomicComponentInstances().stream()
        .flatMap(inst -> inst.getRequirePortInstances().stream())
        .flatMap(rp -> rp.getOperationInstances().stream());
  }

  public void addBswModuleInstance(BswModuleInstance bswModuleInstance) {
    GeneralHelpers.nullSafeAdd(m_bswModuleInstances, bswModuleInstance);
  }

  public Set<InterPartitionModeDisablingDependency> getIsSetInterPartitionModeDisablingDependencys() {
    return Collections.unmodifiableSet(m_isSetInterPartitionModeDisablingDependencys);
  }

  public void addIsSetInterPartitionModeDisablingDependency(
      InterPartitionModeDisablingDependency interPartitionModeDisablingDependency) {
    Assert.assertNotNull("ModeDisablingDependency", interPartitionModeDisablingDependency);
    m_isSetInterPartitionModeDisablingDependencys.add(interPartitionModeDisablingDependency);
  }

  public Set<InterPartitionModeDisablingDependency> getEnableInterPartitionModeDisablingDependencys() {
    return Collections.unmodifiableSet(m_enableInterPartitionModeDisablingDependencys);
  }

  public void addEnableInterPartitionModeDisablingDependency(
      InterPartitionModeDisablingDependency interPartitionModeDisablingDependency) {
    Assert.assertNotNull("ModeDisablingDependency", interPartitionModeDisablingDependency);
    m_enableInterPartitionModeDisablingDependencys.add(interPartitionModeDisablingDependency);
  }

  public Set<InterPartitionModeDisablingDependency> getDisableInterPartitionModeDisablingDependencys() {
    return Collections.unmodifiableSet(m_disableInterPartitionModeDisablingDependencys);
  }

  public void addDisableInterPartitionModeDisablingDependency(
      InterPartitionModeDisablingDependency interPartitionModeDisablingDependency) {
    Assert.assertNotNull("ModeDisablingDependency", interPartitionModeDisablingDependency);
    m_disableInterPartitionModeDisablingDependencys.add(interPartitionModeDisablingDependency);
  }

  public Map<String, ModeDeclarationDefineSet> getBswInternalModeDeclarationDefineSets() {
    return m_bswInternalModeDeclarationDefineSets;
  }

  public ModeDeclarationDefineSet addOrGetBswInternalModeDeclarationDefineSet(String name) {
    Assert.assertNotNull("name", name);
    ModeDeclarationDefineSet modeDeclarationDefineSet =
        m_bswInternalModeDeclarationDefineSets.get(name);
    if (modeDeclarationDefineSet == null) {
      modeDeclarationDefineSet = new ModeDeclarationDefineSet(name);
      m_bswInternalModeDeclarationDefineSets.put(name, modeDeclarationDefineSet);
    }
    return modeDeclarationDefineSet;
  }

  public Map<String, ModeDeclarationDefineSet> getRteInternalModeDeclarationDefineSets() {
    return m_rteInternalModeDeclarationDefineSets;
  }

  public ModeDeclarationDefineSet addOrGetRteInternalModeDeclarationDefineSet(String name) {
    Assert.assertNotNull("name", name);
    ModeDeclarationDefineSet modeDeclarationDefineSet =
        m_rteInternalModeDeclarationDefineSets.get(name);
    if (modeDeclarationDefineSet == null) {
      modeDeclarationDefineSet = new ModeDeclarationDefineSet(name);
      m_rteInternalModeDeclarationDefineSets.put(name, modeDeclarationDefineSet);
    }
    return modeDeclarationDefineSet;
  }

  /**
   * Every ECUC configuration read and model-wide lookup in this class goes through the
   * IntermediateModel singleton.
   */
  private IntermediateModel getIntermediateModel() {
    return IntermediateModel.getInstance();
  }

  /**
   * Combines the core ID, id and name, the same fields equals compares, so equal partitions hash
   * alike. The long core ID is folded by XOR of its high and low 32 bits. m_name is never null
   * because getName returns an empty string for a null application.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (int) (m_coreId ^ (m_coreId >>> 32));
    result = prime * result + m_id;
    result = prime * result + m_name.hashCode();
    return result;
  }

  /**
   * Equality requires the exact same runtime class and an equal core ID, id and name. Registered
   * content and configuration take no part.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Partition other = (Partition) obj;
    if (m_coreId != other.m_coreId) {
      return false;
    }
    if (m_id != other.m_id) {
      return false;
    }
    if (!m_name.equals(other.m_name)) {
      return false;
    }
    return true;
  }

  /**
   * A partition counts as a BSW partition as soon as one BSW module instance is registered.
   */
  public boolean isBswPartition() {
    return !getBswModuleInstances().isEmpty();
  }

  public Set<TaskChain> getTaskChains() {
    return Collections.unmodifiableSet(m_taskChains);
  }

  public void addTaskChain(TaskChain taskChain) {
    m_taskChains.add(taskChain);
  }

  public Set<InvSRXfrmChainFunc> getRetransformerFunctions() {
    return m_retransformerFunctions;
  }

  public void addRetransformerFunction(InvSRXfrmChainFunc func) {
    m_retransformerFunctions.add(func);
  }

  /**
   * Same as getName, e.g. _App1, or empty when there is no OS application.
   */
  public String getUniqueIdentifier() {
    return getName();
  }

  /**
   * Collects the variable data instances on provide ports of the atomic components into a fresh
   * set on each call.
   */
  public Set<PVariableDataInstance> getPVariableDataInstances() {
    return getAtomicComponentInstances().stream()
        .flatMap(swci -> swci.getProvidePortInstances().stream())
        .flatMap(ppi -> ppi.getVariableDataInstances().stream()).collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * Same as the provide side, but over require ports.
   */
  public Set<RVariableDataInstance> getRVariableDataInstances() {
    return getAtomicComponentInstances().stream()
        .flatMap(swci -> swci.getRequirePortInstances().stream())
        .flatMap(rpi -> rpi.getVariableDataInstances().stream())
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  public Set<BswRVariableDataInstance> getBswRVariableDataInstances() {
    return getBswModuleInstances().stream()
        .flatMap(inst -> inst.getRequirePortInstances().stream())
        .flatMap(rp -> rp.getVariableDataInstances().stream())
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }
  
  /**
   * SWC require-side instances come first, then the BSW ones.
   */
  public Stream<AbstractRVariableDataInstance<?>> getBswAndSwcRVdis() {
    return Stream.concat(getRVariableDataInstances().stream(), getBswRVariableDataInstances().stream());
  }

  /**
   * Provide-port instances of all SWC and BSW instances come first, then require-port instances,
   * each flattened to its variable data instances.
   */
  public Stream<AbstractVariableDataInstance<?>> getBswAndSwcVdis() {
    return Stream
        .concat(getSwcBswInstances().stream().flatMap(swcBsw -> swcBsw.getProvidePortInstances().stream()),
            getSwcBswInstances().stream().flatMap(swcBsw -> swcBsw.getRequirePortInstances().stream()))
        .flatMap(portInstance -> portInstance.getVariableDataInstances().stream());
  }
  
  /**
   * Appended to the list; no duplicate check.
   */
  public void addTransformer(AbstractTransformer transformer) {
    m_allTransformers.add(transformer);
  }

  public List<AbstractTransformer> getAllTransformers() {
    return m_allTransformers;
  }

  /**
   * A null collection counts as no exclusive areas and gives false.
   */
  private boolean usesEbFastLock(Collection<ExclusiveArea> exclusiveAreas) {
    if (exclusiveAreas != null) {
      for (ExclusiveArea ea : exclusiveAreas) {
        if (ea.getDataConsistencyMechanism() == EADataConsistencyMechanismType.EBFASTLOCK) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Recomputed on each call from all SWC and BSW instances. True when any exclusive area uses
   * EBFASTLOCK.
   */
  public boolean isEbFastLockUsed() {
    for (AbstractSwcBswInstance swcBswInstance : getSwcBswInstances()) {
      if (usesEbFastLock(swcBswInstance.getExclusiveAreas())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Joins the atomic components and BSW modules into one set of their common base type.
   */
  public Set<AbstractSwcBswInstance> getSwcBswInstances() {
    return GeneralHelpers
        .<AbstractSwcBswInstance>unionSet(getAtomicComponentInstances(), getBswModuleInstances());
  }

  public Set<Transformable> getAllSignalAndSignalGroups() {
    return GeneralHelpers.<Transformable>unionSet(getSignals(), getSignalGroups());
  }

  public Set<AbstractComSignal> getSignals() {
    return GeneralHelpers.<AbstractComSignal>unionSet(getReceiveSignals(), getSendSignals());
  }

  public Set<AbstractComSignalGroup> getSignalGroups() {
    return GeneralHelpers.<AbstractComSignalGroup>unionSet(getReceiveSignalGroups(),
        getSendSignalGroups());
  }

  /**
   * Created on the first call as uint8 Rte_State plus the partition name, e.g. Rte_State_App1,
   * starting at the uninitialized value. It is static unless both DET usage and the DET uninit
   * check are enabled, in which case no options are passed.
   */
  public CPrimitiveVariable getRteStateVariable() {
    if (m_rteStateVariable == null) {
      m_rteStateVariable =
          ImplementationDataTypes.getInstance().getUint8().createCVariable("Rte_State" + getName(),
              getIntermediateModel().getEcucAccessor().rte.isDetUsageEnabled()
                  && getIntermediateModel().getEcucAccessor().rte.isDetUninitCheckEnabled() ? null
                      : EnumSet.of(CVariable.Options.STATIC),
              CScope.GLOBAL);
      m_rteStateVariable.setInitValue(IRteDefines.RTE_PARTITION_UNINITIALIZED);
    }
    return m_rteStateVariable;
  }

  /**
   * Always static. It is named SchM_State plus the partition name and starts at the SchM
   * uninitialized value.
   */
  public CPrimitiveVariable getSchMStateVariable() {
    if (m_schMStateVariable == null) {
      m_schMStateVariable = ImplementationDataTypes.getInstance().getUint8().createCVariable(
          "SchM_State" + getName(), EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
      m_schMStateVariable.setInitValue(IRteDefines.SCHM_PARTITION_UNINITIALIZED);
    }
    return m_schMStateVariable;
  }

  /**
   * Keys the type by the name exactly as given, with no null checks. A later call with the same
   * name returns the first type, even if ei differs.
   */
  public ClientRequestDataType addOrGetClientRequestDataType(String name,
      OperationInvokedEventInstance ei) {
    ClientRequestDataType crdt = m_clientRequestDataTypes.get(name);
    if (crdt == null) {
      crdt = new ClientRequestDataType(name, ei);
      m_clientRequestDataTypes.put(name, crdt);
    }
    return crdt;
  }

  /**
   * Appends the partition name to the key before the lookup, so base name Crd in partition _App1
   * is stored as Crd_App1. The same base name therefore gives a separate type in each partition.
   */
  public ClientRequestDataType addOrGetClientRequestDataType(String name,
      AbstractROperationInstance<?, ?, ?> roi) {
    Assert.assertNotNull("name", name);
    Assert.assertNotNull("ROperationInstance", roi);
    name += this.getName();
    ClientRequestDataType crdt = m_clientRequestDataTypes.get(name);
    if (crdt == null) {
      crdt = new ClientRequestDataType(name, roi);
      m_clientRequestDataTypes.put(name, crdt);
    }
    return crdt;
  }

  /**
   * Builds Rte_WaitGetClearEvent plus the partition name once and then caches it. It takes the
   * event mask to wait for, the received mask as in-out, and the task ID, and returns StatusType.
   */
  public CFunctionBlock getWaitGetClearEventFunction() {
    if (waitGetClearEventFunction == null) {
      Argument eventToWait = new Argument(ImplementationDataTypes.getInstance()
          .getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType), "eventToWait",
          ArgumentDirectionType.IN);
      Argument eventReceived = new Argument(ImplementationDataTypes.getInstance()
          .getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType), "eventReceived",
          ArgumentDirectionType.INOUT);
      Argument myTaskId = new Argument(
          ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType),
          "myTaskId", ArgumentDirectionType.IN);

      Arguments arguments = new Arguments();
      arguments.add(eventToWait);
      arguments.add(eventReceived);
      arguments.add(myTaskId);

      waitGetClearEventFunction = new CFunctionBlock(CFunctionPrototype.Builder
          .create("Rte_WaitGetClearEvent" + getName(),
              ImplementationDataTypes.getInstance().getStatusType())
          .setArguments(arguments).build());

      // The argument variables are the names used inside the generated body.
      CPrimitiveVariable eventToWaitVar = (CPrimitiveVariable) eventToWait.getCVariable();
      CPrimitiveVariable myTaskIdVar = (CPrimitiveVariable) myTaskId.getCVariable();
      CPrimitiveVariable eventReceivedVar = (CPrimitiveVariable) eventReceived.getCVariable();

      // Rte_Task_WaitEvent and Rte_Task_WaitEventRet surround the OS WaitEvent call, and each
      // receives the task ID and the awaited mask.
      waitGetClearEventFunction.appendsn(CFunctionPrototype.Builder.create("Rte_Task_WaitEvent")
          .addArgument(myTaskId).addArgument(eventToWait).build().call(myTaskIdVar, eventToWaitVar));
      waitGetClearEventFunction.appendsn(OsAPI.WaitEvent(eventToWaitVar));
      waitGetClearEventFunction.appendsn(CFunctionPrototype.Builder.create("Rte_Task_WaitEventRet")
          .addArgument(myTaskId).addArgument(eventToWait).build().call(myTaskIdVar, eventToWaitVar));
      // GetEvent fills eventReceived with all events set for the task, including events that were
      // not awaited.
      waitGetClearEventFunction.appendsn(OsAPI.GetEvent(myTaskIdVar, eventReceivedVar));
      // Masking with eventToWait keeps only the awaited bits, so ClearEvent then clears only those
      // and other pending events stay set.
      waitGetClearEventFunction
          .appendsn(eventReceivedVar.assignByBitAnd(eventToWaitVar));
      waitGetClearEventFunction.appendsn(OsAPI.ClearEvent(eventReceivedVar));
      // The generated function returns E_OK on every path.
      waitGetClearEventFunction.setReturn(IStdErrorCodes.E_OK);
    }

    return waitGetClearEventFunction;
  }

  public void addLifecycleAPI(AbstractPartitionLifecycleAPI apiFunction) {
    m_lifecycleAPIs.add(apiFunction);
  }

  public Set<AbstractPartitionLifecycleAPI> getLifecycleAPIs() {
    return m_lifecycleAPIs;
  }

  /**
   * Built once as RTE_NS_TO_TICKS(ns): ns divided by the tick length of the partition's OS counter
   * in nanoseconds, then cast to TickType. Example: with a tick length of 1000000 ns,
   * RTE_NS_TO_TICKS(5000000) gives 5.
   */
  public CFunctionLikeMacro getRteNsToTicksMacro() {
    if (nsToTicksMacro == null) {
      double secondsPerTick =
          getIntermediateModel().getEcucAccessor().os.getOsCounterSecondsPerTick(getCounter());

      CPrimitiveMacroVariable ns = new CPrimitiveMacroVariable("ns");
      ICPrimitive nsToTicksExpression =
          ns.division(CPrimitiveValue.signedValue(GeneralHelpers.toNanos(secondsPerTick)))
              .castTo(ImplementationDataTypes.getInstance()
                  .getStdOsType(ImplementationDataTypes.StdOsType.TickType));

      nsToTicksMacro = new CFunctionLikeMacro("RTE_NS_TO_TICKS", nsToTicksExpression, 
          ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TickType),
          new CVariable[] {ns}
      );
    }
    return nsToTicksMacro;
  }

  /**
   * Builds one Rte_StartScheduleTable_ plus table name macro returning StatusType for each
   * schedule table of this partition. It chooses an absolute, a next or a relative start from the
   * RTE or SchM activation setting.
   */
  public List<CFunctionLikeMacro> getStartScheduleTableMacro() {
    List<CFunctionLikeMacro> startSchedTableMacros =
        new ArrayList<>();
    EcuCDataModelAccessor ecucAccessor = getIntermediateModel().getEcucAccessor();
    EcuCDataModelAccessor.ScheduleTableActivation rteScheduleTableActivation =
        ecucAccessor.rte.getOsScheduleTableActivationMechanism();
    EcuCDataModelAccessor.ScheduleTableActivation schMScheduleTableActivation =
        ecucAccessor.schM.getOsScheduleTableActivationMechanism();

    // A NaN or infinite configured RTE offset falls back to 0.1 s.
    double rteSchedOffsetDouble = ecucAccessor.rte.getOsScheduleTableOffset();
    if (Double.isNaN(rteSchedOffsetDouble) || Double.isInfinite(rteSchedOffsetDouble)) {
      rteSchedOffsetDouble = 0.1;
    }

    double secondsPerTick = ecucAccessor.os.getOsCounterSecondsPerTick(getCounter());
    // Converting seconds to ticks truncates. Example: 0.1 s with 1 ms ticks gives 100 ticks, while
    // 0.0005 s gives 0 ticks. The division is decimal, as 0.043 / 0.001 in double falls just below
    // 43; a counter without a tick length (0.0) keeps the double division.
    long rteSchedOffsetTicks = secondsPerTick == 0 ? (long) (rteSchedOffsetDouble / secondsPerTick)
        : BigDecimal.valueOf(rteSchedOffsetDouble).divide(BigDecimal.valueOf(secondsPerTick), 0, RoundingMode.DOWN).longValue();

    // The SchM offset gets the same 0.1 s fallback and the same conversion to ticks.
    double schMSchedOffsetDouble = ecucAccessor.schM.getOsScheduleTableOffset();
    if (Double.isNaN(schMSchedOffsetDouble) || Double.isInfinite(schMSchedOffsetDouble)) {
      schMSchedOffsetDouble = 0.1;
    }
    long schMSchedOffsetTicks = secondsPerTick == 0 ? (long) (schMSchedOffsetDouble / secondsPerTick)
        : BigDecimal.valueOf(schMSchedOffsetDouble).divide(BigDecimal.valueOf(secondsPerTick), 0, RoundingMode.DOWN).longValue();

    // The user schedule table name is used only for the NEXT activation below.
    String userScheduleTable = ecucAccessor.rte.getOsScheduleTableUserScheduleTableName();

    Partition bswPartition = getIntermediateModel().getBswPartition();

    for (OsScheduleTable osScheduleTable : getOsScheduleTables()) {

      // SchM tables use the SchM offset and activation; all other tables use the RTE ones.
      long offsetTicks =
          osScheduleTable.isSchMScheduleTable() ? schMSchedOffsetTicks : rteSchedOffsetTicks;
      EcuCDataModelAccessor.ScheduleTableActivation schedAct =
          osScheduleTable.isSchMScheduleTable() ? schMScheduleTableActivation
              : rteScheduleTableActivation;


      // ABSOLUTE starts the table at the computed tick offset as an absolute counter value.
      if (EcuCDataModelAccessor.ScheduleTableActivation.ABSOLUTE.equals(schedAct)) {

        startSchedTableMacros.add(new CFunctionLikeMacro(
            "Rte_StartScheduleTable_" + osScheduleTable.getName(),
            OsAPI.StartScheduleTableAbs(osScheduleTable, CPrimitiveValue.unsignedValue(offsetTicks)),
            ImplementationDataTypes.getInstance().getStatusType()));

      } else if (EcuCDataModelAccessor.ScheduleTableActivation.NEXT.equals(schedAct)
          && (bswPartition == null || osScheduleTable.getPartition().equals(bswPartition))) {

        // NEXT applies only when the model has no BSW partition or the table belongs to it, and it
        // chains the table after the user schedule table. A NEXT table in another partition falls
        // through to the relative start.
        startSchedTableMacros.add(new CFunctionLikeMacro(
            "Rte_StartScheduleTable_" + osScheduleTable.getName(),
            OsAPI.NextScheduleTable(new CExternalDefine(userScheduleTable), osScheduleTable),
            ImplementationDataTypes.getInstance().getStatusType()));

      } else {

        // Relative starts use at least one tick. Example: 0.0005 s with 1 ms ticks truncates to 0
        // and is raised to 1.
        if (offsetTicks < 1) {
          offsetTicks = 1;
        }

        startSchedTableMacros.add(new CFunctionLikeMacro(
            "Rte_StartScheduleTable_" + osScheduleTable.getName(),
            OsAPI.StartScheduleTableRel(osScheduleTable, CPrimitiveValue.unsignedValue(offsetTicks)),
            ImplementationDataTypes.getInstance().getStatusType()));
      }
    }
    return startSchedTableMacros;
  }

  /**
   * Built once, and only while DET usage is enabled. Otherwise it returns null, and the check is
   * repeated on each call.
   */
  public CFunctionLikeMacro getDetReportError() {
    if (detReportErrorMacro == null
        && getIntermediateModel().getEcucAccessor().rte.isDetUsageEnabled()) {
      DetErrorIpChannel detIpChannel = (DetErrorIpChannel) getIntermediateModel().getIpChannels()
          .get("Rte_Det_ReportError");
      CPrimitiveMacroVariable serviceId = new CPrimitiveMacroVariable("serviceId");
      CPrimitiveMacroVariable errorId = new CPrimitiveMacroVariable("errorId");

      // Without an Rte_Det_ReportError IP channel, the macro calls Det directly with the RTE
      // module ID and this partition's id as instance. With the channel, it calls the RTE report
      // function built for this partition.
      if (detIpChannel == null) {
        detReportErrorMacro = new CFunctionLikeMacro("Rte_Det_ReportError",
            DetAPI.callDetReportError(IRteDefines.RTE_MODULE_ID, CPrimitiveValue.unsignedValue(getId()),
                serviceId, errorId),
            ImplementationDataTypes.getInstance().getStdReturnType(), new CVariable[] {serviceId, errorId});
      } else {
        detReportErrorMacro = new CFunctionLikeMacro("Rte_Det_ReportError",
            RteAPI.RteDetReportError(this).call(serviceId, errorId),
            ImplementationDataTypes.getInstance().getStdReturnType(), new CVariable[] {serviceId, errorId});
      }
    }
    return detReportErrorMacro;
  }

  /**
   * Null unless DET usage is enabled and the partition has no interrupt-locking exclusive areas.
   * The macro dereferences its pointer argument for GetTaskID.
   */
  public CFunctionLikeMacro getDetGetTaskID() {
    if (detGetTaskIDMacro == null && getIntermediateModel().getEcucAccessor().rte.isDetUsageEnabled()
        && !DetHelpers.hasInterruptLockingExclusiveAreas(this)) {
      CPointerMacroVariable taskVar =
          new CPointerMacroVariable("taskVar", new PointerImplementationDataType(
              ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType), false));

      detGetTaskIDMacro = new CFunctionLikeMacro("Rte_Det_GetTaskID" + this.getName(),
          OsAPI.GetTaskID(taskVar.followRef()), VoidImplementationDataType.VOID,
          new CVariable[] {taskVar});
    }
    return detGetTaskIDMacro;
  }

  /**
   * Created only when interrupt blocking uses TS_Int or any exclusive area uses EbFastLock;
   * otherwise it stays null. It has no init value because TS_IntDisable assigns it.
   */
  public CPrimitiveVariable getRteIntStatusVariable() {
    if (m_rteIntStatusVariable == null
        && (EcuCDataModelAccessor.InterruptBlockingFunctionType.TS_INT
        .equals(getIntermediateModel().getEcucAccessor().rte.getInterruptBlockingFunction()) 
        || isEbFastLockUsed())) {
      m_rteIntStatusVariable = ImplementationDataTypes.getInstance().getTSIntStatusType()
          .createCVariable("Rte_IntStatus" + this.getName(), null, CScope.GLOBAL);
    }
    return m_rteIntStatusVariable;
  }

  /**
   * Created under the same condition as the interrupt status variable and zero-initialized,
   * because the lock statements test it against 0.
   */
  public CPrimitiveVariable getRteIntLockNestingCounter() {
    if (m_rteIntLockNestingCounter == null
        && (EcuCDataModelAccessor.InterruptBlockingFunctionType.TS_INT
        .equals(getIntermediateModel().getEcucAccessor().rte.getInterruptBlockingFunction()) 
        || isEbFastLockUsed())) {
      PrimitiveImplementationDataType uint8 = ImplementationDataTypes.getInstance().getUint8();
      m_rteIntLockNestingCounter = uint8
          .createCVariable("Rte_IntLockNestingCounter" + this.getName(), null, CScope.GLOBAL);
      m_rteIntLockNestingCounter.setInitValue(uint8.getZeroInitializationValue());
    }
    return m_rteIntLockNestingCounter;
  }

  /**
   * Collects each task's execution counter and then each interrupt's. An OsInterrupt is an OsTask
   * here, so both fit in one list.
   */
  public Collection<CPrimitiveVariable> getTaskExecutionCounters() {
    Collection<CPrimitiveVariable> result = new ArrayList<>();
    List<OsTask> tasksAndInterrupts = new LinkedList<>(getOsTasks());
    tasksAndInterrupts.addAll(getInterrupts());
    for (OsTask osTask : tasksAndInterrupts) {
      GeneralHelpers.nullSafeAdd(result, osTask.getExecutionCounterVariable());
    }
    return result;
  }

  /**
   * Call only when TS_Int blocking or EbFastLock is used, because both variables used here are
   * null otherwise.
   */
  private CStatements getIntLockCounterStatements() {
    CStatements intLockStatements = new CStatements();
    // At depth 255 the uint8 counter is left as it is, so deeper nesting neither disables again
    // nor wraps to 0.
    IfBlock less255Block = intLockStatements.ifBlock(getRteIntLockNestingCounter()
        .isLessThan(CPrimitiveValue.unsignedValue(255L)));

    // Only the outermost lock, at depth 0, disables interrupts and saves the status. The test has
    // to come before the increment.
    IfBlock disableBlock = less255Block
        .ifBlock(getRteIntLockNestingCounter().isEqualTo(CPrimitiveValue.unsignedValue(0L)));
    disableBlock.appendsn(getRteIntStatusVariable().assignValue(
        CFunctionPrototype.Builder.create("TS_IntDisable", ImplementationDataTypes.getInstance().getTSIntStatusType()).build()
            .call()));
    less255Block.appendsn(getRteIntLockNestingCounter().increment());
    return intLockStatements;
  }

  /**
   * Decrements before testing, so only the unlock that brings the depth back to 0 restores the
   * saved status. Example: two locks give depth 2 with one TS_IntDisable; the first unlock leaves
   * 1, and the second reaches 0 and calls TS_IntRestore. At depth 0 an unlock does nothing.
   */
  private CStatements getIntUnlockCounterStatements() {
    CStatements intUnlockStatements = new CStatements();
    IfBlock ifGreater0Block = intUnlockStatements
        .ifBlock(getRteIntLockNestingCounter().isGreaterThan(CPrimitiveValue.unsignedValue(0L)));
    ifGreater0Block.appendsn(getRteIntLockNestingCounter().decrement());
    IfBlock enableBlock = ifGreater0Block
        .ifBlock(getRteIntLockNestingCounter().isEqualTo(CPrimitiveValue.unsignedValue(0L)));
    enableBlock.appendsn(CFunctionPrototype.Builder.create("TS_IntRestore")
        .addArgument(new Argument(ImplementationDataTypes.getInstance().getTSIntStatusType(), "intStatus",
            ArgumentDirectionType.IN))
        .build().call(getRteIntStatusVariable()));
    return intUnlockStatements;
  }

  /**
   * Returns Rte_IntLock and Rte_IntUnlock for the configured interrupt blocking function. With a
   * single partition, it also returns the EbFastLock pair.
   */
  public List<CFunctionLikeMacro> getIntLockMacros() {
    List<CFunctionLikeMacro> macros = new ArrayList<>(2);
    EcuCDataModelAccessor.InterruptBlockingFunctionType interruptBlockingFunction =
        getIntermediateModel().getEcucAccessor().rte.getInterruptBlockingFunction();

    if (EcuCDataModelAccessor.InterruptBlockingFunctionType.DISABLE_ENABLE.equals(interruptBlockingFunction)) {
      macros.add(new CFunctionLikeMacro("Rte_IntLock",
          CFunctionPrototype.Builder.create("DisableAllInterrupts").build().call(),
          VoidImplementationDataType.VOID));
      macros.add(new CFunctionLikeMacro("Rte_IntUnlock",
          CFunctionPrototype.Builder.create("EnableAllInterrupts").build().call(),
          VoidImplementationDataType.VOID));
    } else if (EcuCDataModelAccessor.InterruptBlockingFunctionType.TS_INT.equals(interruptBlockingFunction)) {
      // TS_INT uses the nesting-counter statements instead of a single call.
      macros.add(new CFunctionLikeMacro("Rte_IntLock", getIntLockCounterStatements()));
      macros.add(new CFunctionLikeMacro("Rte_IntUnlock", getIntUnlockCounterStatements()));
    } else if (EcuCDataModelAccessor.InterruptBlockingFunctionType.USER_DEFINED.equals(interruptBlockingFunction)) {
      macros.add(new CFunctionLikeMacro("Rte_IntLock",
          CFunctionPrototype.Builder.create("Rte_UserDefinedIntLock").build().call(),
          VoidImplementationDataType.VOID));
      macros.add(new CFunctionLikeMacro("Rte_IntUnlock",
          CFunctionPrototype.Builder.create("Rte_UserDefinedIntUnlock").build().call(),
          VoidImplementationDataType.VOID));
    } else {
      // Any other setting, including a null one, uses SuspendAllInterrupts and
      // ResumeAllInterrupts.
      macros.add(new CFunctionLikeMacro("Rte_IntLock", OsAPI.SuspendAllInterrupts(),
          VoidImplementationDataType.VOID));
      macros.add(new CFunctionLikeMacro("Rte_IntUnlock", OsAPI.ResumeAllInterrupts(),
          VoidImplementationDataType.VOID));
    }
    // With exactly one partition, the EbFastLock lock and unlock macros join this list.
    // getEbFastLockMacros supplies them regardless of the partition count.
    if (getIntermediateModel().getPartitions().size() == 1 && isEbFastLockUsed()) {
      macros.add(new CFunctionLikeMacro(EbFastLockBlock.EbFastLockApi.LOCK.getName(getName()), getIntLockCounterStatements()));
      macros.add(new CFunctionLikeMacro(EbFastLockBlock.EbFastLockApi.UNLOCK.getName(getName()), getIntUnlockCounterStatements()));
    }
    return macros;
  }

  /**
   * Empty unless an exclusive area uses EbFastLock. The macro names come from EbFastLockApi with
   * this partition's name.
   */
  public List<CFunctionLikeMacro> getEbFastLockMacros() {
    List<CFunctionLikeMacro> macros = new ArrayList<>(2);

    if (isEbFastLockUsed()) {
      macros.add(new CFunctionLikeMacro(EbFastLockBlock.EbFastLockApi.LOCK.getName(getName()), getIntLockCounterStatements()));
      macros.add(new CFunctionLikeMacro(EbFastLockBlock.EbFastLockApi.UNLOCK.getName(getName()), getIntUnlockCounterStatements()));
    }

    return macros;
  }

  /**
   * Created once as Rte_ModeDisablingDep plus the partition name from the model's dependency type.
   * While the model has no such type, it returns null and tries again on the next call.
   */
  public CArray getRteModeDisablingDepVariable() {
    if (m_rteModeDisablingDepVariable == null) {
      ModeDisablingDependencyType mddType = getIntermediateModel().getModeDisablingDependencyType();
      if (mddType != null) {
        m_rteModeDisablingDepVariable =
            mddType.createCVariable("Rte_ModeDisablingDep" + getName(), null, CScope.GLOBAL);
      }
    }
    return m_rteModeDisablingDepVariable;
  }

  /**
   * Computed once and cached: true when any exclusive area of any SWC or BSW instance uses
   * USERCALLOUTCONSISTENCY. Instances added afterwards do not change the answer.
   */
  public boolean isRteUserCalloutEADefined() {
    if (isUserCalloutEADefined == null) {
      isUserCalloutEADefined = getSwcBswInstances().stream()
          .flatMap(swcBswInstance -> swcBswInstance.getExclusiveAreas().stream()).anyMatch(
              (ea) -> EADataConsistencyMechanismType.USERCALLOUTCONSISTENCY.equals(
                  ea.getDataConsistencyMechanism()));
    }
    return isUserCalloutEADefined;
  }

  /**
   * Recomputed on each call: true as soon as one NV component instance has an NvRAM block.
   */
  public boolean isNvMIncludeNeeded() {
    for (NvSoftwareComponentInstance nvSoftwareComponentInstance : getNvComponentInstances()) {
      if (!nvSoftwareComponentInstance.getNvRamBlocks().isEmpty()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Computed once and cached: true when any runnable of an atomic instance, or any executable of a
   * BSW module, uses debounced activation.
   */
  public boolean isDebouncedActivationNeeded() {
    if (m_debouncedActivation == null) {
      boolean debouncedActivation =
          getAtomicComponentInstances().stream()
              .anyMatch(asci -> asci.getRunnables().stream()
                  .anyMatch(ri -> ri.isDebouncedActivation()))
              || getBswModuleInstances()
                  .stream().anyMatch(
                      bswi -> bswi.getBsnps().stream().anyMatch(bsnp -> bsnp.getExecutableEntities()
                          .stream().anyMatch(ee -> ee.isDebouncedActivation())));

      m_debouncedActivation = debouncedActivation;
    }
    return m_debouncedActivation;
  }

  /**
   * Written as an element through DCtxtAdapter. It is resolved on each call from the RTE
   * configuration for this partition's OS application, which may be null.
   */
  @XmlJavaTypeAdapter(DCtxtAdapter.class)
  @XmlElement
  public DCtxt getCounter() {
    return getIntermediateModel().getEcucAccessor().rte.getOsCounter(getOsApplication());
  }

  @Override
  public String toString() {
    return getName();
  }

  public void addDummyDirtyFlag(final CPrimitiveVariable dirtyFlag) {
    m_providePortDirtyFlags.add(dirtyFlag);
  }

  public Set<CPrimitiveVariable> getDummyDirtyFlags() {
    return m_providePortDirtyFlags;
  }

  /**
   * True when inter-partition communication is disabled in the RTE configuration, or when this
   * partition holds BSW modules.
   */
  public boolean hasSchMLifecycleAPIs() {
    return RteEcuCAccessor.InterPartitionCommunication.Disabled
        .equals(getIntermediateModel().getEcucAccessor().rte.getInterPartitionCommunication())
        || isBswPartition();
  }

  public Set<AbstractPerInstanceMemory> getPerInstanceMemories() {
    return m_perInstanceMemories;
  }

  /**
   * Every memory goes into the general set, and C-typed memories also go into their own set, so
   * the C-typed set stays a subset of the general one.
   */
  public void addPerInstanceMemory(AbstractPerInstanceMemory perInstanceMemory) {
    Assert.assertNotNull("perInstanceMemory", perInstanceMemory);

    if (perInstanceMemory instanceof CTypedPerInstanceMemory) {
      m_cTypedPerInstanceMemories.add((CTypedPerInstanceMemory) perInstanceMemory);
    }
    m_perInstanceMemories.add(perInstanceMemory);
  }

  public Set<CTypedPerInstanceMemory> getCtypedPerInstanceMemories() {
    return m_cTypedPerInstanceMemories;
  }

  /**
   * Follows atomic instances to provide ports, then to unqueued variable data, then to their
   * mapped IP channels, keeping the channels without destination send transformables. Fresh set on
   * each call.
   */
  public Set<VariableDataIPChannel> getUnqueuedSenderIPChannels() {
    return getAtomicComponentInstances().stream()
        .flatMap(aci -> aci.getProvidePortInstances().stream())
        .flatMap(ppi -> ppi.getVariableDataInstances().stream())
        .filter(pdi -> !pdi.isQueued())
        .flatMap(pdi -> pdi.getMappedIPChannels().stream())
        .filter(chn -> chn.getDestSendTransformables().isEmpty())
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * unqueued sender IP channels without destination send transformables, filtered for SMC
   * channels whose source partitions contain this partition and which have a complex type of
   * fixed length.
   */
  public Set<VariableDataIPChannel> getUnqueuedSenderIPChannelsForSmcInitVars() {
    return getUnqueuedSenderIPChannels().stream()
        .filter(chn -> chn.isSmcChannel())
        .filter(chn -> chn.getSrcPartitions().contains(this))
        .filter(chn -> chn.isComplexType() && !chn.isVariableLength())
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }
  
  /**
   * Only component instances contribute. Plugins are de-duplicated and sorted by natural order,
   * which needs RipsContainer to be Comparable, and the LinkedHashSet keeps that sorted order.
   */
  public Set<RipsContainer> getParticipatingSwcRipsPlugins() {
    return getSwcBswInstances().stream()
        .filter(swcBsw -> swcBsw instanceof AbstractSoftwareComponentInstance)
        .flatMap(swcBsw -> swcBsw.getParticipatingRipsPlugins()).distinct().sorted()
        .collect(Collectors.toCollection(LinkedHashSet::new));

  }
  
  /**
   * Same as the SWC variant, but over SWC and BSW instances alike.
   */
  public Set<RipsContainer> getParticipatingRipsPlugins() {
    return getSwcBswInstances().stream()
        .flatMap(swcBsw -> swcBsw.getParticipatingRipsPlugins()).distinct().sorted()
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * A macro with an existing name replaces the earlier one. The argument is returned for chaining.
   */
  public CFunctionLikeMacro addEventMacro(CFunctionLikeMacro macro) {
    m_eventMacroMap.put(macro.getName(), macro);
    return macro;
  }

  public CFunctionLikeMacro getEventMacro(String macroName) {
    return m_eventMacroMap.get(macroName);
  }

  public Collection<CFunctionLikeMacro> getEventMacros() {
    return m_eventMacroMap.values();
  }

  /**
   * Builds a CDefine from the bare OS application name, without the underscore that getName adds,
   * or an empty name when there is none, and this partition's id.
   */
  public CDefine getDefine() {
    return new CDefine(m_osApplication == null ? "" : m_osApplication.getName(), m_id);
  }

  public RteCommonInitAPI getRteCommonInitAPI() {
    return rteCommonInitAPI;
  }

  public void setRteCommonInitAPI(RteCommonInitAPI rteCommonInitAPI) {
    this.rteCommonInitAPI = rteCommonInitAPI;
  }

}
