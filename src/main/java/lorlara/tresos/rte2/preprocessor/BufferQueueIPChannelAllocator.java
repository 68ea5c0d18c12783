package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.SimpleBuffer;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.ResultIPChannelGroup;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.irv.AbstractImplicitIrvAPIFunction;
import lorlara.tresos.rte2.model.api.irv.AbstractInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ExplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.InterPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.ModeBuffer;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDisablingDependencyIPChannel;
import lorlara.tresos.rte2.model.api.mode.ModeReceiveQueueIPChannel;
import lorlara.tresos.rte2.model.api.mode.ModeReceiveQueueInstance;
import lorlara.tresos.rte2.model.api.mode.ModeReceiveQueueType;
import lorlara.tresos.rte2.model.api.mode.ModeVariableIPChannel;
import lorlara.tresos.rte2.model.api.pim.AbstractPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.ArTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.CTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.PerInstanceMemoryBuffer;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupInstance;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractReadReceiveAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackStatusBuffer;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.WriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.AbstractImplicitSRAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswInternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcInternalPTrigger;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractStdTransformer;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataType;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeBuffer;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueType;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransformerReceiveQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransformerReceiveQueueType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractRunnableWithArgsTriggeringEventInstance;
import lorlara.tresos.rte2.model.events.BswOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.ipchannel.MetaDataIPChannel;
import lorlara.tresos.rte2.model.ipchannel.SenderIdIPChannel;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.os.TaskPreemptionMap;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ParameterComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keeps state for one allocation run. m_ecucAccessor comes from AbstractAllocator and supplies the
 * configuration switches read here: measurement support, calibration support, Det usage and the
 * BSW OS application.
 */
public class BufferQueueIPChannelAllocator extends AbstractAllocator {
	/**
	 * Maps each generated unique name to the highest suffix handed out for it. The first request
	 * stores 0 and gets the bare name, and each later request increments the value and appends it,
	 * so the second request for "Rte_ReceiveBuffer_X" yields "Rte_ReceiveBuffer_X_1".
	 */
	private Map<String, Integer> m_BufferCounter = new LinkedHashMap<>();
	/**
	 * Appended to a data channel's name to name its companion status channel.
	 */
	private static final String STATUS_CHANNEL_NAME_SUFFIX = "_status";
	/**
	 * Appended by SenderIdIPChannel.createName to name the per-receiver sender-id channel.
	 */
	private static final String SENDER_ID_CHANNEL_NAME_SUFFIX = "_senderId";
	/**
	 * Prefix of every sender-id define; per-signal defines become "Rte_IPSenderId_<channel name>".
	 */
	public static final String IP_SENDER_ID_BASE_NAME = "Rte_IPSenderId";
	/**
	 * Used both in the name of the local-sender define and as the name suffix of the local-sender
	 * data channel.
	 */
	public static final String LOCAL_SENDER_SUFFIX = "_LocalSender";

	/**
	 * Matches event instances that start runnables with arguments, but excludes BSW
	 * operation-invoked events, so the SWC passes for server queues and client-to-server channels
	 * never pick up BSW events; those get their own passes. A new lambda is returned on each call.
	 */
	private static final Predicate<AbstractEventInstance> IS_RUNNABLE_TRIGGERING_EVENT_INSTANCE() {
		return e -> (e instanceof AbstractRunnableWithArgsTriggeringEventInstance
				&& !(e instanceof BswOperationInvokedEventInstance));
	}

	/**
	 * id for local sender, the zero id is reserved for it
	 */
	public static final CDefine LOCAL_SENDER_ID = new CDefine(IP_SENDER_ID_BASE_NAME + LOCAL_SENDER_SUFFIX, 0L);

	/**
	 * Key under which receivers share a receive buffer or IP channel. Two keys match when their
	 * data sources are equal, their partitions are equal (null matches null) and the receivers are
	 * compatible according to isCompatibleTo. Map lookups behave consistently only if
	 * isCompatibleTo is symmetric, because either side of equals may be the stored key.
	 */
	private static class SRBufferSharingKey {
		protected final DataSource dataSource;
		protected final RVariableDataInstance rvdi;
		protected final Partition partition;

		/**
		 * Leaves the partition null, so the key spans partitions; this form is used to share IP
		 * channels between receivers in different partitions.
		 */
		public SRBufferSharingKey(final DataSource ds, RVariableDataInstance rdi) {
			this(ds, rdi, null);
		}

		/**
		 * Both the data source and the receiver are mandatory; only the partition may be null.
		 */
		public SRBufferSharingKey(final DataSource ds, RVariableDataInstance rdi, Partition p) {
			Assert.assertNotNull("rdi", rdi);
			Assert.assertNotNull("DataSource", ds);
			dataSource = ds;
			this.rvdi = rdi;
			partition = p;
		}

		/**
		 * The receiver is not hashed, because equal keys only need compatible receivers, and
		 * hashing the receiver could split keys that equals treats as equal. The partition term is
		 * added only when a partition is set.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = prime * dataSource.hashCode();
			if (partition != null) {
				result += prime * partition.hashCode();
			}
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (obj instanceof SRBufferSharingKey) {
				SRBufferSharingKey other = (SRBufferSharingKey) obj;
				// nullSafeEquals lets two cross-partition keys, which both have null partitions,
				// compare equal.
				return dataSource.equals(other.dataSource) && GeneralHelpers.nullSafeEquals(partition, other.partition)
						&& rvdi.isCompatibleTo(other.rvdi);
			} else {
				return false;
			}
		}
	}

	/**
	 * Sharing key for data handle variables of implicit reads. The data source is built from the
	 * receiver itself and no partition is set. Receivers that differ in isHandleNeverReceived
	 * never share, even when otherwise compatible.
	 */
	private static class ImplicitSRBufferSharingKey extends SRBufferSharingKey {
		public ImplicitSRBufferSharingKey(final RVariableDataInstance rdi) {
			super(new DataSource(rdi), rdi);
		}

		@Override
		public int hashCode() {
			// Adds 1 for handle-never-received receivers, so such keys also hash apart from the
			// others with the same data source.
			return super.hashCode() + (this.rvdi.isHandleNeverReceived() ? 1 : 0);
		}

		@Override
		public boolean equals(Object obj) {
			// The cast cannot fail, because super.equals returns true only for SRBufferSharingKey
			// instances and the && stops evaluation otherwise.
			return super.equals(obj)
					&& (this.rvdi.isHandleNeverReceived() == ((SRBufferSharingKey) obj).rvdi.isHandleNeverReceived());
		}
	}

	/** maps ECUC receiver SwcInstance port elementinstances to new receivebuffers */
	private final Map<SRBufferSharingKey, ReceiveBufferInstance> m_existingReceiveBuffers = new LinkedHashMap<>();

	/** maps ECUC receiver SwcInstance port elementinstances to new IP channels */
	private final Map<SRBufferSharingKey, VariableDataIPChannel> m_existingIPChannelsUnqueuedRequire = new LinkedHashMap<>();

	/**
	 * autosarRoot and ecuId are passed unchanged to AbstractAllocator.
	 */
	public BufferQueueIPChannelAllocator(IAUTOSAR autosarRoot, String ecuId) {
		super(autosarRoot, ecuId);
	}

	/**
	 * FULL runs every step. RTE_ONLY skips the BSW group. BSW_SCHED_ONLY runs mode objects, the
	 * BSW group, Smc init variables, parameter buffers and external replacement. RTE_CONTRACT adds
	 * IRV handles, data handles and dirty flags to the steps that run in every phase. Only FULL
	 * and RTE_ONLY run the data handle optimization, which depends on the receive buffers and
	 * channels allocated in that same phase set.
	 */
	public void allocate(final GenerationPhase generationPhase) {
		// Each pass below runs once per partition, in the order the model returns them; the
		// allocators after the loop need every partition to be done first.
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			if (GenerationPhase.FULL.equals(generationPhase) || GenerationPhase.RTE_ONLY.equals(generationPhase)) {
				// GenerationPhase.FULL, GenerationPhase.RTE_ONLY
				allocateFeedbackStatusBuffers(partition);
				// IRV and per-instance memory buffers do not depend on other allocations; they are
				// placed early so they are already in the partition's buffer list.
				allocateInterrunnableVariableBuffersAndPim(partition);
				// Creates the receive buffers, queues and IP channels that data handle sharing and
				// cleanUpRvdi inspect later.
				allocateReceiveBuffersQueuesIPChannelsSenderReceiver(partition);
				allocateTriggerQueuesIPChannels(partition);
			}

			// Mode defines and mode buffers are needed by every phase, including BSW-only and
			// contract generation.
			allocateModeReceiveQueuesAndVariables(partition);

			if (GenerationPhase.FULL.equals(generationPhase) || GenerationPhase.RTE_ONLY.equals(generationPhase)
					|| GenerationPhase.RTE_CONTRACT.equals(generationPhase)) {
				// GenerationPhase.FULL, GenerationPhase.RTE_ONLY, GenerationPhase.RTE_CONTRACT
				allocateIrvHandleVariables(partition);
			}

			// BSW server invocation queues come before BSW client request buffers, because
			// allocateClientRequestBufferIntraEcu reads the connected server's queue to find the
			// request data type.
			if (GenerationPhase.FULL.equals(generationPhase) || GenerationPhase.BSW_SCHED_ONLY.equals(generationPhase)) {
				// GenerationPhase.FULL, GenerationPhase.BSW_SCHED_ONLY
				allocateBswServerInvocationQueues(partition);
				allocateBswClientRequestBuffers(partition);
				allocateBSWTriggerQueuesIPChannels(partition);
				allocateBswIPChannelsClientServer(partition);
				allocateIPChannelsSchMPartitionStates(partition);
				allocateReceiveBufferQueuesIPChannelsBswSenderReceiver(partition);
			}
			// The same order as the BSW group applies here: server queues are allocated first,
			// then client request buffers, which take their data type from those queues.
			if (GenerationPhase.FULL.equals(generationPhase) || GenerationPhase.RTE_ONLY.equals(generationPhase)) {
				// GenerationPhase.FULL, GenerationPhase.RTE_ONLY
				allocateServerInvocationQueues(partition);
				allocateClientRequestBuffers(partition);

				allocateIPChannelsClientServer(partition);
				allocateIPChannelsPartitionStates(partition);
				allocateIPChannelForDetErrors(partition);
			}
		}
		// Runs after the partition loop because it walks every partition's unqueued sender
		// channels, and a channel's source-partition count decides the variable name suffix.
		allocateInitVarsForSmcIPChannels();
		if (GenerationPhase.FULL.equals(generationPhase) || GenerationPhase.RTE_ONLY.equals(generationPhase)
				|| GenerationPhase.RTE_CONTRACT.equals(generationPhase)) {
			// GenerationPhase.FULL, GenerationPhase.RTE_ONLY, GenerationPhase.RTE_CONTRACT
			allocateDataHandleVariables();
			// Provide-port dirty flags can reuse flags of implicitly written RAM blocks, so they
			// are assigned after data handle variables exist.
			allocateProvidePortDirtyFlags();
		}

		if (GenerationPhase.FULL.equals(generationPhase) || GenerationPhase.RTE_ONLY.equals(generationPhase)) {
			// GenerationPhase.RTE_ONLY, GenerationPhase.FULL only
			optimizeDataHandleVariablesWithReceiveBuffers();
		}
		// all generation phases
		allocateParameterBuffers();
		// Runs last, after receive buffers and channels may have been removed by the optimization.
		initializeExternalReplacement();

	}

	/**
	 * Calls initializeExternalReplacement(false) on every receiver data instance of every
	 * partition.
	 */
	private void initializeExternalReplacement() {
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (final RVariableDataInstance rvdi : partition.getRVariableDataInstances()) {
				rvdi.initializeExternalReplacement(false);
			}
		}
	}

	/**
	 * For each unqueued sender IP channel listed for Smc init variables, creates a static const
	 * global variable "Rte_Smc_Init_<channel name>" that holds the channel's init value and
	 * attaches it to the channel.
	 */
	private void allocateInitVarsForSmcIPChannels() {
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (VariableDataIPChannel ipChannel : partition.getUnqueuedSenderIPChannelsForSmcInitVars()) {
				// The partition suffix is added only when the channel has more than one source
				// partition; a channel fed from P1 and P2 gets "Rte_Smc_Init_<name>" plus P1's
				// suffix while P1 is processed, and P2's suffix while P2 is processed.
				final String partitionSuffix = (ipChannel.getSrcPartitions().size() > 1) ? partition.getPartitionSuffix()
						: "";

				// When the init strategy says the init value can be produced by zero-filling
				// memory, no init variable is created and the channel's Smc init variable stays
				// unset.
				if (!ipChannel.getRteInitializationStrategy()
						.isEligibleForMemoryOptimizationByMemBZero(ipChannel.getInitValue())) {

					CVariable Smc_Init_Var = ipChannel.getImplementationDataType()
							.createCVariable("Rte_Smc_Init_" + ipChannel.getName() + partitionSuffix,
									EnumSet.of(CVariable.Options.STATIC, CVariable.Options.CONST), CScope.GLOBAL);

					Smc_Init_Var.setInitValue(ipChannel.getInitValue());
					ipChannel.setSmcInitVar(Smc_Init_Var);
				}
			}
		}
	}

	/**
	 * Selects provide ports of atomic component instances that need a CDS entry, have an NvData
	 * port service dependency and have at least one data element written by an implicit write API,
	 * and gives each port a dirty flag.
	 */
	private void allocateProvidePortDirtyFlags() {
		for (final SwcPPortInstance ppi : IntermediateModel.getInstance().getPartitions().stream()
				.flatMap(p -> p.getAtomicComponentInstances().stream()).filter(swci -> swci.isCdsEntryRequired())
				.flatMap(swci -> swci.getProvidePortInstances().stream())
				.filter(ppi -> ppi.hasNvDataPortServiceDependency()).filter(
						ppi -> ppi.getVariableDataInstances().stream().anyMatch(pvdi -> pvdi.getIWriteAPIs().size() > 0))
				.collect(Collectors.<SwcPPortInstance>toList())) {

			// reuse dirty flags of the implicitly written RAM blocks
			final Set<CPrimitiveVariable> dirtyFlagsOfConnectedRamBlocks = ppi.getDirtyFlagsOfImplicitlyWrittenRamBlocks();
			final CPrimitiveVariable dirtyFlag;
			// With no connected RAM block flag to reuse, a static boolean initialized to FALSE is
			// created, named from the toMd5Name of the port's unique identifier, and registered
			// with the partition of the port's owning component.
			if (dirtyFlagsOfConnectedRamBlocks.isEmpty()) {
				dirtyFlag = new CPrimitiveVariable(ImplementationDataTypes.getInstance().getBoolean(),
						"Rte_DummyDirtyFlag_" + GeneralHelpers.toMd5Name(ppi.getUniqueIdentifier()), CDefine.FALSE,
						EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
				ppi.getParent().getPartition().addDummyDirtyFlag(dirtyFlag);
			} else {
				// When several RAM block flags are connected, only the first one returned by the
				// set's iterator is used for the port.
				dirtyFlag = dirtyFlagsOfConnectedRamBlocks.iterator().next();
			}
			ppi.setProvidePortDirtyFlag(dirtyFlag);

		}
	}

	/**
	 * Lets explicit APIs work directly on data handle variables, so that receive buffers and IP
	 * channels can be dropped where possible. For each implicit read whose handle needs no copy
	 * from a buffer or channel, and for each implicit write, the handle is spread through the
	 * explicit writers and readers connected to it. Every receiver touched is collected, and
	 * cleanup runs only after the whole traversal, so cleanUpRvdi's checks on direct data handle
	 * access see the state left by all spreading.
	 */
	private void optimizeDataHandleVariablesWithReceiveBuffers() {
		final Set<RVariableDataInstance> rvdis2Clean = new LinkedHashSet<>();
		for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
				for (AbstractAPIFunction api : swci.getRteAPIFunctions().values()) {
					if (api instanceof IReadAPIFunction) {
						final IReadAPIFunction iReadApi = (IReadAPIFunction) api;
						final DataHandleVariable dhv = iReadApi.getDataHandleBuffer();
						// Only handles filled without a copy are candidates; handles that are
						// copied into stay backed by their receive buffer or channel.
						if (!dhv.isCopyFromReceiveBufferOrIPChannelRequired(partition)) {
							final RVariableDataInstance rvdi = iReadApi.getVariableDataInstance();
							assureDHVInitValue(rvdi, dhv);
							// The DataSource is built lazily, only when a connected writer uses an
							// explicit WriteAPIFunction, and is then reused for every writer of
							// this receiver.
							DataSource dhvSource = null;
							for (PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances()) {
								if (pvdi.getSendWriteAPI() instanceof WriteAPIFunction) {
									final WriteAPIFunction writeAPI = (WriteAPIFunction) pvdi.getSendWriteAPI();
									if (dhvSource == null) {
										dhvSource = new DataSource(rvdi);
									}
									spreadDHVToConnectedRVDIs(writeAPI, dhv, dhvSource, rvdis2Clean);
								}
							}
							// The receiver is collected even when no writer accepted the handle;
							// cleanUpRvdi still decides whether its buffer or channel can go.
							rvdis2Clean.add(rvdi);
						}
					} else if (api instanceof IWriteAPIFunction) {
						final IWriteAPIFunction iwriteAPI = (IWriteAPIFunction) api;
						final PVariableDataInstance pvdi = iwriteAPI.getVariableDataInstance();
						final DataHandleVariable dhv = iwriteAPI.getDataHandleBuffer();
						for (RVariableDataInstance rvdi : pvdi.getConnectedVariableDataInstances()) {
							if (rvdi.getReadReceiveAPI() instanceof AbstractReadAPIFunction) {
								// From an implicit write the handle is offered to every connected
								// explicit reader, with the writer's data source passed as the
								// source to match.
								spreadDHVToConnectedPVDIs((AbstractReadAPIFunction) rvdi.getReadReceiveAPI(), dhv,
										DataSource.from(pvdi), rvdis2Clean);
							}
						}
					}
				}
			}
		}

		// Read once here instead of once per receiver in the cleanup loop.
		final boolean isMeasurementSupportEnabled = m_ecucAccessor.rte.isMeasurementSupportEnabled();
		for (final RVariableDataInstance rvdi : rvdis2Clean) {
			cleanUpRvdi(rvdi, isMeasurementSupportEnabled);
		}

	}

	/**
	 * Continues only when the write API is not forced unconnected and
	 * addDirectDataHandleBufferAccess accepts the handle; it then offers the handle to the
	 * explicit readers connected to that writer. This method and spreadDHVToConnectedPVDIs call
	 * each other, and the recursion continues only while those acceptance calls return true.
	 */
	private void spreadDHVToConnectedRVDIs(final WriteAPIFunction writeAPI, final DataHandleVariable dhv, final DataSource ds, final Set<RVariableDataInstance> rvdis2Clean) {
		if (!writeAPI.isForceUnconnected() && writeAPI.addDirectDataHandleBufferAccess(dhv)) {
			final PVariableDataInstance pvdi = writeAPI.getVariableDataInstance();
			for (RVariableDataInstance rvdi : pvdi.getConnectedVariableDataInstances()) {
				if (rvdi.getReadReceiveAPI() instanceof AbstractReadAPIFunction) {
					spreadDHVToConnectedPVDIs((AbstractReadAPIFunction) rvdi.getReadReceiveAPI(), dhv, ds, rvdis2Clean);
				}
			}
		}
	}

	/**
	 * When the explicit read API can read from the handle for the given source, this copies the
	 * receiver's init values into the handle's init constant and marks the receiver for cleanup.
	 * It then continues to the explicit writers connected to that receiver.
	 */
	private void spreadDHVToConnectedPVDIs(final AbstractReadAPIFunction readAPI, final DataHandleVariable dhv, final DataSource ds, final Set<RVariableDataInstance> rvdis2Clean) {
		if (readAPI.applyReadFromDataHandleVariableIfPossible(dhv, ds)) {
			final RVariableDataInstance rvdi = readAPI.getVariableDataInstance();
			assureDHVInitValue(rvdi, dhv);
			rvdis2Clean.add(rvdi);

			for (PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances()) {
				if (pvdi.getSendWriteAPI() instanceof WriteAPIFunction) {
					spreadDHVToConnectedRVDIs((WriteAPIFunction) pvdi.getSendWriteAPI(), dhv, ds, rvdis2Clean);
				}
			}
		}
	}

	/**
	 * Removes the receiver from its receive buffer and mapped IP channel under four conditions: it
	 * has one of them, it does not generally need one, measurement does not force keeping it, and
	 * none of its implicit reads needs a copy. With measurement enabled, a measured receiver that
	 * has two data handle variables keeps its buffer; with exactly one handle it may lose it.
	 */
	private void cleanUpRvdi(final RVariableDataInstance rvdi, final boolean isMeasurementSupportEnabled) {
		ReceiveBufferInstance rb = rvdi.getReceiveBuffer();
		VariableDataIPChannel ipChannel = rvdi.getMappedIPChannel();
		if (rb != null || ipChannel != null) {
			if (!isReceiveBufferOrIPChannelGenerallyRequired(rvdi)
					&& (!isMeasurementSupportEnabled || !rvdi.isMeasured() || rvdi.getDataHandleVariables().size() == 1)) {
				// Checked last because it scans every implicit read of the receiver; a single read
				// that still copies keeps both the buffer and the channel.
				final boolean copyToParticularReceiveBufferOrIPChannelRequired = rvdi.getIReadAPIs().stream()
						.anyMatch(iReadApi -> iReadApi.isCopyFromReceiveBufferOrIPChannelOrParameterBufferRequired());
				if (!copyToParticularReceiveBufferOrIPChannelRequired) {
					if (rb != null) {
						rb.removeVariableDataInstance(rvdi);
					}
					if (ipChannel != null) {
						ipChannel.removeVariableDataInstance(rvdi);
					}
				}
			}
		}
	}

	/**
	 * Fills the init constant of a data handle from a receiver. The constant lives in the handle's
	 * writer partition and is created zero-initialized on first use. The receive buffer's values
	 * are applied first and the mapped IP channel's after them, so when both exist the channel's
	 * init value and status win.
	 */
	private void assureDHVInitValue(final RVariableDataInstance rvdi, final DataHandleVariable dhv) {
		Partition initDHBPartition = dhv.getWriterPartition();
		// The writer partition must already be set; shareDataHandleVariable and
		// updateDHVWriteAccess set it during allocation, before this method can run.
		Assert.assertNotNull("dhvWriterPartition", initDHBPartition);
		DataHandleVariable dhvInitValue = initDHBPartition.getDataHandleVariableToInitValues().get(dhv);
		if (dhvInitValue == null) {
			dhvInitValue = initDHBPartition.addZeroInitConstantForDataHandle(dhv);
		}

		ReceiveBufferInstance rb = rvdi.getReceiveBuffer();
		if (rb != null) {
			ICValue rvdiInitValue = rvdi.getActualInitValue(false);
			if (rvdiInitValue != null) {
				// A receiver without an actual init value leaves the zero init of the constant in
				// place.
				dhvInitValue.getValue().setInitValue(rvdiInitValue);
			}
			// Status is copied only when both the handle and the buffer carry a status for this
			// receiver.
			if (dhv.getStatus() != null && rb.getStatus(rvdi) != null) {
				dhvInitValue.getStatus().setInitValue(rb.getStatus(rvdi).getInitValue());
			}
		}
		VariableDataIPChannel ipChannel = rvdi.getMappedIPChannel();
		if (ipChannel != null) {
			dhvInitValue.getValue().setInitValue(ipChannel.getInitValue());
			if (dhv.getStatus() != null && ipChannel.getStatusChannel() != null) {
				dhvInitValue.getStatus().setInitValue(ipChannel.getStatusChannel().getInitValue());
			}
		}
	}

	/**
	 * Fills the init constant of a writer-created handle. getStatus() is dereferenced on every
	 * path, so the handle must have a status element; the only caller uses this for P_DES and DEX
	 * handles. A connected writer whose handle also tracks sender status starts with sender status
	 * TRANSMIT_ACK and status OK, a connected writer without it starts with status TRANSMIT_ACK,
	 * and an unconnected writer starts with UNCONNECTED.
	 */
	private void assureDHVInitValue(final PVariableDataInstance pvdi, final DataHandleVariable dhv) {
		Partition initDHBPartition = dhv.getWriterPartition();
		Assert.assertNotNull("dhvWriterPartition", initDHBPartition);
		DataHandleVariable dhvInitValue = initDHBPartition.getDataHandleVariableToInitValues().get(dhv);
		if (dhvInitValue == null) {
			dhvInitValue = initDHBPartition.addZeroInitConstantForDataHandle(dhv);
		}
		ICValue pvdiInitValue = pvdi.getActualInitValue(false);
		if (pvdiInitValue != null) {
			dhvInitValue.getValue().setInitValue(pvdiInitValue);
		}
		if (pvdi.isConnected()) {
			if (dhvInitValue.getSenderStatus() != null) {
				dhvInitValue.getSenderStatus().setInitValue(IRteErrorCodes.RTE_E_TRANSMIT_ACK);
				dhvInitValue.getStatus().setInitValue(IRteErrorCodes.RTE_E_OK);
			} else
				dhvInitValue.getStatus().setInitValue(IRteErrorCodes.RTE_E_TRANSMIT_ACK);
		} else {
			dhvInitValue.getStatus().setInitValue(IRteErrorCodes.RTE_E_UNCONNECTED);
		}
	}

	/**
	 * Creates a global ParameterBuffer for each accessed parameter that does not get its value
	 * elsewhere. Connected R parameters, unaccessed ones, port parameters handled by the
	 * RipsPlugin and members of a prm group are skipped; group members get the group's buffer
	 * instead, in the overload below.
	 */
	private void allocateParameterBuffers(AbstractSoftwareComponentInstance<?> swci) {
		for (AbstractParameterDataInstance parameterDataInstance : swci.getParameterDataInstances()) {
			if (((parameterDataInstance instanceof RParameterDataInstance
					&& ((RParameterDataInstance) parameterDataInstance).isConnected())
					|| !parameterDataInstance.isAccessed())
					|| parameterDataInstance instanceof AbstractPortParameterDataInstance
							&& ((AbstractPortParameterDataInstance) parameterDataInstance).isHandledByRipsPlugin()
					|| parameterDataInstance.isInPrmGroup()) {
				continue;
			}

			ParameterBuffer prmBuffer = new ParameterBuffer(parameterDataInstance);
			IntermediateModel.getInstance().addParameterBuffer(prmBuffer);
		}
	}

	/**
	 * Buffers are created for atomic component instances of every partition, then for parameter
	 * component instances, then for prm data group instances.
	 */
	private void allocateParameterBuffers() {
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
				allocateParameterBuffers(swci);
			}
		}

		// parameter component instances (for component specific parameters)
		for (ParameterComponentInstance pci : IntermediateModel.getInstance().getParameterComponentInstances()) {
			allocateParameterBuffers(pci);
		}

		final EcuCDataModelAccessor.CalibrationSupportType calSupport = m_ecucAccessor.rte.getCalibrationSupport();
		for (final PrmDataGroupInstance prmDataGroupInstance : IntermediateModel.getInstance().getPrmDataGroupInstances()
				.values()) {
			// Group buffers are created only for single- or double-pointered calibration support;
			// under any other setting every group is skipped, because the check does not depend on
			// the group.
			if (!EcuCDataModelAccessor.CalibrationSupportType.SINGLE_POINTERED.equals(calSupport)
					&& !EcuCDataModelAccessor.CalibrationSupportType.DOUBLE_POINTERED.equals(calSupport)) {
				continue;
			}
			ParameterBuffer prmBuffer = new ParameterBuffer(prmDataGroupInstance);
			IntermediateModel.getInstance().addParameterBuffer(prmBuffer);
		}
	}

	/**
	 * Gives each implicit IRV API an IRV handle variable, reusing one for the same IRV when the
	 * task preemption info of the mapped tasks permits it. The map is local to one partition call,
	 * so handles are never shared across partitions. The handle is static when a CDS entry is
	 * required, and its comment carries the unshortened name.
	 */
	private void allocateIrvHandleVariables(final Partition partition) {
		final TaskPreemptionMap<AbstractInterRunnableVariable, CVariable> existingIrvHandleVariables = new TaskPreemptionMap<>();
		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			for (AbstractAPIFunction api : swci.getRteAPIFunctions().values()) {
				if (api instanceof AbstractImplicitIrvAPIFunction) {
					final AbstractImplicitIrvAPIFunction irvAPI = (AbstractImplicitIrvAPIFunction) api;
					final TaskPreemptionInfo tpi = TaskPreemptionInfo.ofMappedTasks(irvAPI.getExecutables());
					final CVariable irvHandle;
					// match remembers the matching handle, so getMatched must be called right
					// after a successful match and before any put.
					if (existingIrvHandleVariables.match(irvAPI.getInterRunnableVariable(), tpi)) {
						irvHandle = existingIrvHandleVariables.getMatched();
					} else {
						final ShortenedName name = getNextIrvHandleName(irvAPI.getInterRunnableVariable());

						irvHandle = irvAPI.getInterRunnableVariable().getImplementationDataType().createCVariable(name.getShortenedName(),
								irvAPI.isCdsEntryRequired() ? EnumSet.of(CVariable.Options.STATIC) : null,
										CScope.GLOBAL);
						irvHandle.setComment(name.getOriginalName());
						swci.addIrvHandleVariable(irvHandle);
						existingIrvHandleVariables.put(irvAPI.getInterRunnableVariable(), tpi, irvHandle);
					}
					irvAPI.setIrvHandleBuffer(irvHandle);
				}
			}
		}
	}

	/**
	 * Gathers all implicit read and write APIs across partitions into one list. The 512 is only
	 * the initial capacity. The list is sorted by the required data handle type spec, and a handle
	 * is created for each API that has none yet. Sharing steps assign the new handle to other
	 * APIs, which are then skipped, so earlier APIs in the sort order decide which handles exist.
	 */
	private void allocateDataHandleVariables() {
		final List<AbstractImplicitSRAPIFunction> sortedAPIs = new ArrayList<AbstractImplicitSRAPIFunction>(512);
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
				for (AbstractAPIFunction api : swci.getRteAPIFunctions().values()) {
					if (api instanceof IReadAPIFunction || api instanceof IWriteAPIFunction) {
						sortedAPIs.add((AbstractImplicitSRAPIFunction) api);
					}
				}
			}
		}
		// sort APIs by their required data handle type specs
		Collections.sort(sortedAPIs, new Comparator<AbstractImplicitSRAPIFunction>() {
			@Override
			public int compare(AbstractImplicitSRAPIFunction api1, AbstractImplicitSRAPIFunction api2) {
				return api1.getDataHandleTypeReq().compareTo(api2.getDataHandleTypeReq());
			}
		});

		for (AbstractImplicitSRAPIFunction iSRAPI : sortedAPIs) {
			// APIs given a handle by an earlier sharing step are skipped here.
			if (iSRAPI.getDataHandleBuffer() != null) {
				continue;
			}

			final DataHandleType.DataHandleTypeSpecs dhvTypeReq = iSRAPI.getDataHandleTypeReq();
			final AbstractVariableDataInstance<? extends AbstractPortInstance> vdi = iSRAPI.getVariableDataInstance();
			final DataHandleVariable dhv = createDataHandleVariable(vdi, dhvTypeReq);
			iSRAPI.setDataHandleBuffer(dhv);
			final TaskPreemptionInfo dhvTPI = TaskPreemptionInfo.ofExecutables(iSRAPI.getExecutables());

			// Writer-side specs set the init value and share among writers, or with one reader.
			// Reader-side specs fix the reference receiver and the writer partition and then share
			// with connected readers and writers. Any other spec keeps its handle unshared.
			switch (dhvTypeReq) {
			case P_DES:
			case DEX:
				// Handles for writers with inter-ECU connections keep the zero-init default and
				// get no writer-specific init or status values.
				if (!vdi.hasInterECUConnections()) {
					assureDHVInitValue((PVariableDataInstance) vdi, dhv);
				}
				// fallthrough
			case P_DE:
				shareDataHandleVariable((PVariableDataInstance) vdi, dhv, dhvTPI);
				break;
			case R_DES:
			case R_DE:
				final RVariableDataInstance rvdi = (RVariableDataInstance) vdi;
				// The reference receiver must be set before shareDataHandleVariable(dhv, ...),
				// which reads it back to build the sharing key.
				dhv.setReferenceRVdi(rvdi);
				final IReadAPIFunction iReadAPI = (IReadAPIFunction) iSRAPI;
				shareDataHandleVariableSameRunnablePRPort(iReadAPI);
				// The writer partition is derived from this first reader before the sharing
				// passes, so checkDHVWriteAccess can compare later readers against it.
				updateDHVWriteAccess(iReadAPI, dhvTPI);
				shareDataHandleVariable(dhv, dhvTPI);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * On a PR port, the first implicit write in the same runnable to the same port that has no
	 * handle yet receives the reader's handle, so a read and write of one PR port in one runnable
	 * use one variable. Only one write is assigned.
	 */
	private void shareDataHandleVariableSameRunnablePRPort(IReadAPIFunction iReadAPI) {
		final SwcRPortInstance rpi = iReadAPI.getPortInstance();
		if (rpi.isPRPort()) {
			RunnableInstance runnable = iReadAPI.getRunnable();
			for (final IWriteAPIFunction iWrite : runnable.getAPIFunctions(IWriteAPIFunction.class)) {
				if (iWrite.getPortInstance().getPort() == rpi.getPort()) {
					if (iWrite.getDataHandleBuffer() == null) {
						iWrite.setDataHandleBuffer(iReadAPI.getDataHandleBuffer());
						break;
					}
				}
			}
		}
	}

	/**
	 * Shares a reader-created handle in three passes: readers in the reference reader's partition
	 * first, then connected writers, then readers in other partitions. Cross-partition readers
	 * come last so that the writer partition fixed by the earlier passes filters them through
	 * checkDHVWriteAccess. The preemption info grows with each pass. If no pass fixes a writer
	 * partition, the reference reader's partition becomes the writer partition.
	 */
	private void shareDataHandleVariable(DataHandleVariable dhv, TaskPreemptionInfo dhvTPI) {
		final RVariableDataInstance rvdi = dhv.getReferenceRVdi();
		final ImplicitSRBufferSharingKey dhvSharingKey = new ImplicitSRBufferSharingKey(rvdi);
		final Partition iReadPartition = rvdi.getPortInstance().getParent().getPartition();
		dhvTPI = shareDHVWithConnectedIReadAPIs(dhv, dhvSharingKey, dhvTPI, api -> api.getPartition() == iReadPartition);
		dhvTPI = shareDHVWithConnectedIWriteAPIs(dhv, dhvTPI);
		dhvTPI = shareDHVWithConnectedIReadAPIs(dhv, dhvSharingKey, dhvTPI, api -> api.getPartition() != iReadPartition);
		if (dhv.getWriterPartition() == null) {
			dhv.setWriterPartition(iReadPartition, false, false);
		}

	}

	/**
	 * Collects implicit reads without a handle whose receiver has the same data source as the
	 * reference receiver. Candidates are reached in two ways: through the writers connected to the
	 * reference receiver, and through its intra- and inter-partition receive signals and signal
	 * groups. extraFilter decides which partitions take part in this pass. Each candidate that
	 * canShare accepts gets the handle, and its tasks are added to the preemption info, so later
	 * candidates are checked against every access so far. The grown info is returned.
	 */
	private TaskPreemptionInfo shareDHVWithConnectedIReadAPIs(DataHandleVariable dhv,
			ImplicitSRBufferSharingKey dhvSharingKey,
			TaskPreemptionInfo dhvTPI,
			Predicate<? super IReadAPIFunction> extraFilter) {

		final RVariableDataInstance rvdi = dhv.getReferenceRVdi();
		final DataSource ds = new DataSource(rvdi);

		// Optimization 1: In case of connected rvdis that translate into the same rvdi, we create a DHV as well
		final Set<IReadAPIFunction> iReadAPIsWithoutDHVs = rvdi.getConnectedVariableDataInstances().stream()
				.flatMap(pvdi -> pvdi.getConnectedVariableDataInstances().stream())
				.filter(rvd2 -> ds.equals(new DataSource(rvd2)))
				.flatMap(rvd2 -> rvd2.getIReadAPIs().stream())
				.filter(api -> api.getDataHandleBuffer() == null)
				.filter(extraFilter)
				.collect(Collectors.toCollection(LinkedHashSet::new));

		// Optimization 2: data signals portwise
		// - => inter-ecu, inter-partition
		// - => inter-ecu, intra-partition
		// - => intra-ecu, inter-partition
		// - => intra-ecu, intra-partition
		final Set<Transformable> transformables = new LinkedHashSet<>();
		rvdi.getIntraPartitionReceiveSignals().stream().forEach(sig -> transformables.add(sig));
		rvdi.getInterPartitionReceiveSignals().stream().forEach(sig -> transformables.add(sig));
		rvdi.getIntraPartitionReceiveSignalGroupMappings().stream().map(sgm -> sgm.getSignalGroup()).forEach(sg -> transformables.add(sg));
		rvdi.getInterPartitionReceiveSignalGroupMappings().stream().map(sgm -> sgm.getSignalGroup()).forEach(sg -> transformables.add(sg));
		// Transformables collected from receive signals hold receiver data instances, which is why
		// the cast succeeds.
		transformables.stream()
				.flatMap(t -> t.getVariableDataInstances().stream())
				.map(vdi -> (RVariableDataInstance) vdi)
				.filter(rvd2 -> ds.equals(new DataSource(rvd2)))
				.flatMap(rvd2 -> rvd2.getIReadAPIs().stream())
				.filter(api -> api.getDataHandleBuffer() == null)
				.filter(extraFilter)
				.forEach(api -> iReadAPIsWithoutDHVs.add(api));

		// The set keeps insertion order, so receivers reached through writers are tried before
		// those reached through signals.
		for (final IReadAPIFunction connectedIReadAPI : iReadAPIsWithoutDHVs) {
			if (canShare(connectedIReadAPI, dhv, dhvSharingKey, dhvTPI)) {
				connectedIReadAPI.setDataHandleBuffer(dhv);
				TaskPreemptionInfo connectedIReadInfo = TaskPreemptionInfo.ofMappedTasks(connectedIReadAPI.getExecutables());
				dhvTPI = TaskPreemptionInfo.union(dhvTPI, connectedIReadInfo);
				updateDHVWriteAccess(connectedIReadAPI, connectedIReadInfo);
			}
		}
		return dhvTPI;
	}

	/**
	 * Shares a writer-created handle. When the writer's implicit buffer handling is done by the
	 * RipsPlugin, or the writer yields a DataSource, the first connected implicit read that can
	 * share adopts the handle. Its receiver then becomes the reference, and the full reader-side
	 * sharing runs from there. Otherwise the handle is shared only among the writer's own implicit
	 * writes whose tasks permit shared access.
	 */
	private void shareDataHandleVariable(PVariableDataInstance pvdi, DataHandleVariable dhv,
			TaskPreemptionInfo dhvTPI) {
		boolean sharePvdiInternalOnly = true;

		// for receives, only share by rvdi
		if (pvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() || DataSource.from(pvdi) != null) {
			l1: for (RVariableDataInstance rvdi : pvdi.getConnectedVariableDataInstances()) {
				for (IReadAPIFunction connectedIReadAPI : rvdi.getIReadAPIs()) {
					if (connectedIReadAPI.getDataHandleBuffer() != null) {
						continue;
					}
					// The null key skips the data-source comparison, because a handle created by a
					// writer has no reference receiver yet.
					if (canShare(connectedIReadAPI, dhv, null, dhvTPI)) {
						connectedIReadAPI.setDataHandleBuffer(dhv);
						dhv.setReferenceRVdi(rvdi);
						TaskPreemptionInfo connectedIReadInfo = TaskPreemptionInfo.ofMappedTasks(connectedIReadAPI.getExecutables());
						dhvTPI = TaskPreemptionInfo.union(dhvTPI, connectedIReadInfo);
						shareDataHandleVariable(dhv, dhvTPI);
						sharePvdiInternalOnly = false;
						// The labeled break leaves both loops once one reader has taken over; the
						// reader-side sharing has already handled the rest.
						break l1;
					}
				}
			}
		}

		if (sharePvdiInternalOnly) {
			for (IWriteAPIFunction iWriteAPI : pvdi.getIWriteAPIs()) {
				if (iWriteAPI.getDataHandleBuffer() == null) {
					TaskPreemptionInfo iWriteAPIInfo = TaskPreemptionInfo.ofMappedTasks(iWriteAPI.getExecutables());
					// Each accepted write enlarges the preemption info, so a later write must be
					// compatible with all writes accepted before it.
					if (dhvTPI.isSharedBufferAccessPossible(iWriteAPIInfo)) {
						iWriteAPI.setDataHandleBuffer(dhv);
						dhvTPI = TaskPreemptionInfo.union(dhvTPI, iWriteAPIInfo);
					}
				}
			}
		}
	}

	/**
	 * Rules are applied in this order: the sharing key must match when one is given;
	 * RipsPlugin-managed receivers are accepted without further checks; the type specs must be
	 * compatible; task preemption must allow shared access; no write on the handle may sit in the
	 * same runnable on another port; and the writer partition must fit this reader.
	 */
	private boolean canShare(IReadAPIFunction iReadAPI, DataHandleVariable dhv,
			final ImplicitSRBufferSharingKey dhvSharingKey, TaskPreemptionInfo dhvTPI) {
		RVariableDataInstance rvdi = iReadAPI.getVariableDataInstance();

		if (dhvSharingKey != null && !dhvSharingKey.equals(new ImplicitSRBufferSharingKey(rvdi)))
			return false;

		if (rvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
			return true;
		}

		// An incompatible spec is treated as an internal error here, not as a reason to refuse
		// sharing.
		Assert.assertTrue("DataHandleTypeSpecs sharing violation",
				iReadAPI.getDataHandleTypeReq().canShareWith(dhv.getDataType().getDataHandleTypeSpecs()));

		TaskPreemptionInfo iReadInfo = TaskPreemptionInfo.ofMappedTasks(iReadAPI.getExecutables());
		if (!dhvTPI.isSharedBufferAccessPossible(iReadInfo)) {
			return false;
		}
		for (IWriteAPIFunction iWriteAPI : dhv.getIWriteAPIs()) {
			if (isReadAndWriteAccessSameRunnableSinglePorts(iReadAPI, iWriteAPI)) {
				return false;
			}
		}
		if (!checkDHVWriteAccess(iReadAPI, iReadInfo, dhv)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when both APIs are in the same runnable and the read is not on a PR port, or is
	 * on a different port than the write. The only same-runnable pair allowed to share is a read
	 * and a write of one PR port; a non-PR read and any write in the same runnable are always kept
	 * apart.
	 */
	private static boolean isReadAndWriteAccessSameRunnableSinglePorts(IReadAPIFunction iReadAPI,
			IWriteAPIFunction iWriteAPI) {
		SwcRPortInstance rport;
		// rport is assigned inside the expression and only evaluated when the runnables are the
		// same, because of short-circuiting.
		return iReadAPI.getRunnable() == iWriteAPI.getRunnable()
				&& (!(rport = iReadAPI.getVariableDataInstance().getPortInstance()).isPRPort()
						|| rport.getPort() != iWriteAPI.getVariableDataInstance().getPortInstance().getPort());
	}

	/**
	 * Access is allowed when no writer partition is fixed yet, when the reader is in the writer
	 * partition, or when recomputing the writer partition from this reader's point of view gives
	 * the same partition.
	 */
	private boolean checkDHVWriteAccess(IReadAPIFunction iReadAPI, TaskPreemptionInfo iReadInfo, DataHandleVariable dhv) {
		final Partition writerPartition = dhv.getWriterPartition();
		return (writerPartition == null || writerPartition == iReadAPI.getPartition()
				|| writerPartition == calculateDHVWritePartition(iReadAPI, iReadInfo, dhv));
	}

	/**
	 * Sets the writer partition only once; a null result from calculateDHVWritePartition leaves it
	 * unset, and shareDataHandleVariable then falls back to the reader partition.
	 */
	private void updateDHVWriteAccess(IReadAPIFunction iReadAPI, TaskPreemptionInfo iReadInfo) {
		final DataHandleVariable dhv = iReadAPI.getDataHandleBuffer();
		if (dhv.getWriterPartition() == null) {
			final Partition writerPartition = calculateDHVWritePartition(iReadAPI, iReadInfo, dhv);
			if (writerPartition != null) {
				dhv.setWriterPartition(writerPartition, false, false);
			}
		}
	}

	/**
	 * Calculates the partition from which write access to the DHV can be granted. The check for compatibility and
	 * TaskPreemption is similar as for the ImplicitSR buffer sharing. If components write into the same SR DHV from
	 * different partitions, or sharing is not possible, the partition of the reader is returned. In case that all
	 * writing contexts are in just one partition, that writer partition is returned.
	 */
	private Partition calculateDHVWritePartition(IReadAPIFunction iReadAPI, TaskPreemptionInfo iReadInfo,
			DataHandleVariable dhv) {
		// Returns null when no writer partition existed and no connected writer has a usable
		// explicit write API. Implicit writes and explicit writers are checked against one growing
		// preemption info that starts from the reader's tasks.
		final RVariableDataInstance rvdi = iReadAPI.getVariableDataInstance();
		final Partition iReadPartition = iReadAPI.getPartition();
		// Without implicit-explicit optimization, the handle is always written from the reader's
		// partition.
		if (!rvdi.isImplicitExplicitOptimizationPossible()) {
			return iReadPartition;
		}
		Partition writerPartition = dhv.getWriterPartition();
		final boolean hasExistingWriterPartition = (writerPartition != null);

		TaskPreemptionInfo sharedInfo = iReadInfo;
		for (final PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances()) {
			final Partition pvdiPartition = pvdi.getPortInstance().getParent().getPartition();
			// A fixed writer partition must match the partition of every connected writer; the
			// first mismatch falls back to the reader partition.
			if (hasExistingWriterPartition && (writerPartition != pvdiPartition)) {
				return iReadPartition;
			}
			for (final IWriteAPIFunction iWriteAPI : pvdi.getIWriteAPIs()) {
				if (iWriteAPI.getDataHandleBuffer() != dhv) {
					// An implicit write bound to another handle forces the reader partition when a
					// writer partition is already fixed or that write has a handle of its own.
					if ((hasExistingWriterPartition) || (iWriteAPI.getDataHandleBuffer() != null)) {
						return iReadPartition;
					}
				}
				// canShare returns the widened preemption info or null; null means the writes
				// cannot share with this reader.
				sharedInfo = canShare(iWriteAPI, dhv, rvdi, Collections.singleton(iReadAPI), sharedInfo);
				if (sharedInfo == null) {
					return iReadPartition;
				}
			}
			// A connected explicit send or write API counts as a writing context. Its executables
			// must fit the shared info, and when they do, its component's partition becomes the
			// writer partition.
			if ((pvdi.getSendWriteAPI() != null) && !pvdi.getSendWriteAPI().isForceUnconnected()) {
				TaskPreemptionInfo writerInfo = TaskPreemptionInfo.ofExecutables(pvdi.getSendWriteExecutables());
				if (sharedInfo.isSharedBufferAccessPossible(writerInfo)) {
					sharedInfo = TaskPreemptionInfo.union(sharedInfo, writerInfo);
					writerPartition = pvdiPartition;
				} else {
					return iReadPartition;
				}
			}
		}
		return writerPartition;
	}

	/**
	 * Returns the union of the reader info and the write's mapped-task info when the write may
	 * join the handle, otherwise null. The write must be type-compatible with the reference
	 * receiver, not bound to another handle, and spec-compatible with the handle, and it must not
	 * sit in the same runnable as any given read except on the same PR port.
	 */
	private TaskPreemptionInfo canShare(IWriteAPIFunction iWriteAPI, DataHandleVariable dhv,
			RVariableDataInstance referenceRvdi, Set<IReadAPIFunction> iReadAPIs, TaskPreemptionInfo iReadInfo) {
		if (!RVariableDataInstance.areDataTypesCompatible(iWriteAPI.getVariableDataInstance().getDataTypes(),
				referenceRvdi.getDataTypes())) {
			return null;
		}
		if ((iWriteAPI.getDataHandleBuffer() != null) && (iWriteAPI.getDataHandleBuffer() != dhv)) {
			return null;
		}
		if (!iWriteAPI.getDataHandleTypeReq().canShareWith(dhv.getDataType().getDataHandleTypeSpecs())) {
			return null;
		}

		for (IReadAPIFunction iReadAPI : iReadAPIs) {
			if (isReadAndWriteAccessSameRunnableSinglePorts(iReadAPI, iWriteAPI)) {
				return null;
			}
		}

		TaskPreemptionInfo iWriterInfo = TaskPreemptionInfo.ofMappedTasks(iWriteAPI.getExecutables());
		if (iReadInfo.isSharedBufferAccessPossible(iWriterInfo)) {
			return TaskPreemptionInfo.union(iReadInfo, iWriterInfo);
		}
		return null;
	}

	/**
	 * With RipsPlugin handling, every implicit write of the connected writers that has no handle
	 * joins without checks. Otherwise writers are visited in order. The first write that canShare
	 * accepts fixes the local writer partition, so only writes from that partition are considered
	 * afterwards, and each accepted write widens the info used for the next check. The handle's
	 * own writer partition is not changed here.
	 */
	private TaskPreemptionInfo shareDHVWithConnectedIWriteAPIs(DataHandleVariable dhv, TaskPreemptionInfo dhvTPI) {
		final RVariableDataInstance referenceRvdi = dhv.getReferenceRVdi();
		final Set<IWriteAPIFunction> shareableIWriteAPIs;
		if (referenceRvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
			shareableIWriteAPIs = referenceRvdi.getConnectedVariableDataInstances().stream()
					.flatMap(pvdi -> pvdi.getIWriteAPIs().stream())
					.filter(iWriteApi -> iWriteApi.getDataHandleBuffer() == null)
					.collect(Collectors.toCollection(LinkedHashSet::new));
		} else {
			shareableIWriteAPIs = new LinkedHashSet<>();
			Partition writerPartition = dhv.getWriterPartition();
			TaskPreemptionInfo sharedInfo = dhvTPI;
			for (final PVariableDataInstance pvdi : referenceRvdi.getConnectedVariableDataInstances()) {
				final Partition pvdiPartition = pvdi.getPortInstance().getParent().getPartition();
				if (writerPartition == null || writerPartition == pvdiPartition) {
					for (final IWriteAPIFunction iWriteAPI : pvdi.getIWriteAPIs()) {
						// Checked against all reads already sharing the handle, not just the
						// reference reader.
						TaskPreemptionInfo shared = canShare(iWriteAPI, dhv, referenceRvdi, dhv.getIReadAPIs(), sharedInfo);
						if (shared != null) {
							sharedInfo = shared;
							shareableIWriteAPIs.add(iWriteAPI);
							writerPartition = pvdiPartition;
						}
					}
				}
			}

		}
		for (IWriteAPIFunction iWriteAPI : shareableIWriteAPIs) {
			iWriteAPI.setDataHandleBuffer(dhv);
			TaskPreemptionInfo iWriteApiInfo = TaskPreemptionInfo.ofMappedTasks(iWriteAPI.getExecutables());
			// The returned info is rebuilt from dhvTPI and the mapped tasks of each write that now
			// shares the handle.
			dhvTPI = TaskPreemptionInfo.union(dhvTPI, iWriteApiInfo);
		}
		return dhvTPI;
	}

	/**
	 * Each call builds a new DataHandleType from the element's implementation and application
	 * types and registers it with the model. The variable name comes from the unique-name counter,
	 * so a second handle for the same element gets a "_1" suffix.
	 */
	private DataHandleVariable createDataHandleVariable(AbstractVariableDataInstance<?> vdi,
			DataHandleType.DataHandleTypeSpecs dhvTypeReq) {
		DataHandleType type = new DataHandleType(vdi.getImplementationDataType(), vdi.getApplicationDataType(),
				dhvTypeReq);

		IntermediateModel.getInstance().addDataHandleType(type);
		return new DataHandleVariable(getNextDataHandleName(vdi), type,
				vdi.getSwDataDefPropsWithResolvedSwAddrMethod());
	}

	/**
	 * The name "Rte_Irv_<component>_<irv>" does not go through getUniqueBuffer and so never gets a
	 * counter suffix. The buffer is registered twice, in the partition's general buffer list and
	 * in its IRV buffer list.
	 */
	private void allocateInterRunnableVariable(AbstractInterRunnableVariable irv, AtomicSoftwareComponentInstance swci,
			Partition partition) {
		final String name = "Rte_Irv_" + swci.getName() + "_" + irv.getName();
		InterRunnableVariableBuffer irvBuffer = new InterRunnableVariableBuffer(name, irv);
		partition.addBuffer(irvBuffer);
		partition.addInterRunnableVariableBuffer(irvBuffer);
	}

	/**
	 * Implicit and explicit IRVs get the same kind of buffer; C-typed and AR-typed per-instance
	 * memories each get a PerInstanceMemoryBuffer.
	 */
	private void allocateInterrunnableVariableBuffersAndPim(Partition partition) {
		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			/* allocate buffer for InterRunnableVariableBuffer instances */
			for (ImplicitInterRunnableVariable irv : swci.getImplicitInterRunnableVariables()) {
				allocateInterRunnableVariable(irv, swci, partition);
			}
			for (ExplicitInterRunnableVariable irv : swci.getExplicitInterRunnableVariables()) {
				allocateInterRunnableVariable(irv, swci, partition);
			}
			/* allocate buffer for PerInstanceMemory instances */
			for (CTypedPerInstanceMemory pim : swci.getCTypedPerInstanceMemorys().values()) {
				allocatePerInstanceMemoryBuffer(partition, pim);
			}
			for (ArTypedPerInstanceMemory pim : swci.getArTypedPerInstanceMemorys().values()) {
				allocatePerInstanceMemoryBuffer(partition, pim);
			}
		}
	}

	private void allocatePerInstanceMemoryBuffer(Partition partition, AbstractPerInstanceMemory pim) {
		PerInstanceMemoryBuffer pimBuffer = new PerInstanceMemoryBuffer(pim);
		partition.addBuffer(pimBuffer);
	}

	/**
	 * Provides feedback storage for provide-side data elements that need a status. The element
	 * must be connected, and its feedback API must be missing or not forced unconnected. Elements
	 * without inter-ECU or inter-partition connections get a FeedbackStatusBuffer in their
	 * partition; the others get a FeedbackIPChannel registered through addOrGetIpChannel.
	 */
	private void allocateFeedbackStatusBuffers(Partition partition) {
		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			for (SwcPPortInstance providePort : swci.getProvidePortInstances()) {
				for (PVariableDataInstance pdi : providePort.getVariableDataInstances()) {
					if (pdi.isStatusRequired()) {
						if (pdi.getFeedbackAPI() == null || !pdi.getFeedbackAPI().isForceUnconnected()) {
							if (pdi.isConnected()) {
								if (!pdi.hasInterECUInterPartitionConnections()) {
									FeedbackStatusBuffer fb = new FeedbackStatusBuffer(partition,
											getNextFeedbackStatusBufferName(pdi), pdi);
									partition.addBuffer(fb);
								} else {
									IntermediateModel.getInstance().addOrGetIpChannel(new FeedbackIPChannel(providePort, pdi));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Collects the distinct inter-partition mode disabling dependencies of all modes for one user
	 * partition and packs them into bitmask IP channels. Access functions are calculated once per
	 * dependency, on its first insertion. With maxBits bits per segment, dependency k in insertion
	 * order goes to segment k / maxBits at bit k % maxBits. Segments are named from the toMd5Name
	 * of the group's identifier in that partition, plus the segment index.
	 */
	private void allocateModeDisablingDependencyIPChannels(AbstractPModeDeclarationGroupInstance pmdgi, Partition modeUserPartition) {
		Set<InterPartitionModeDisablingDependency> interPartitionModeDisablingDependencies = new LinkedHashSet<>();
		for (ModeDeclarationInstance mode : pmdgi.getModeDeclarationInstances().values()) {

			Set<AbstractModeDisablingDependency> modeDisablingDependencysPerPartition = mode
					.getModeDisablingDependencysPerPartition(modeUserPartition);
			for (AbstractModeDisablingDependency mdd : modeDisablingDependencysPerPartition) {
				if (mdd instanceof InterPartitionModeDisablingDependency) {
					InterPartitionModeDisablingDependency interPartitionMDD = (InterPartitionModeDisablingDependency) mdd;
					if (interPartitionModeDisablingDependencies.add(interPartitionMDD)) {
						interPartitionMDD.calculateEnableDisableAccessFunctions(modeUserPartition);
					}
				}
			}
		}
		final int numMdd = interPartitionModeDisablingDependencies.size();
		if (numMdd > 0) {
			final int numInterPartitionMddChannelSegments = ModelHelpers.getRequiredIntegers(numMdd);
			final PrimitiveImplementationDataType baseType = ModelHelpers.getSuitableUnsignedIntegerTypeBitmask(numMdd);
			final Iterator<InterPartitionModeDisablingDependency> interPartitionMDD = interPartitionModeDisablingDependencies.iterator();
			for (int segmentIndex = 0; segmentIndex < numInterPartitionMddChannelSegments; ++segmentIndex) {
				final ModeDisablingDependencyIPChannel mddIPChannel = (ModeDisablingDependencyIPChannel) IntermediateModel
						.getInstance()
						.addOrGetIpChannel(new ModeDisablingDependencyIPChannel(baseType, GeneralHelpers.toMd5Name(pmdgi.getUniqueIdentifier(modeUserPartition)),
								segmentIndex));
				final int maxBits = ModelHelpers.getMaxBitsInteger();
				// The dependency iterator is shared across segments, so each segment continues
				// where the previous one stopped and the loop ends when dependencies run out.
				for (int i = 0; i < maxBits && interPartitionMDD.hasNext(); ++i) {
					interPartitionMDD.next().setIPChannel(mddIPChannel, i);
				}
			}
		}
	}

	/**
	 * Atomic component instances are processed before BSW module instances.
	 */
	private void allocateModeReceiveQueuesAndVariables(final Partition partition) {
		allocateModeReceiveQueuesAndVariables(partition.getAtomicComponentInstances());
		allocateModeReceiveQueuesAndVariables(partition.getBswModuleInstances());
	}

	/**
	 * Does nothing when the user partition already has an enhanced mode variable. Otherwise the
	 * ModeBuffer is registered with the provider group, with the connected requirer groups in the
	 * user partition, and with the provider partition as a simple mode buffer. It joins the
	 * provider partition's general buffers only when the group is connected intra-partition and
	 * this call is for the provider's own partition.
	 */
	private void allocateModeVariable(final ShortenedName modeVariableName,
			final AbstractPModeDeclarationGroupInstance pmdgi,
			final Partition partition, final Partition modeUserPartition) {
		if (pmdgi.getEnhancedModeVariable(modeUserPartition) == null) {
			ModeBuffer mv = new ModeBuffer(pmdgi, modeVariableName);

			pmdgi.addModeBuffer(modeUserPartition, mv);
			for (AbstractRModeDeclarationGroupInstance rmdgi : pmdgi.getConnectedModeDeclarationGroupInstances()) {
				if (rmdgi.getPartition() == modeUserPartition) {
					rmdgi.addModeBuffer(modeUserPartition, mv);
				}
			}
			partition.addSimpleModeBuffer(mv);
			if (pmdgi.isConnectedIntraPartition() && partition.equals(modeUserPartition)) {
				partition.addBuffer(mv);
			}
		}
	}

	/**
	 * Unlike allocateModeVariable, there is no check for an existing buffer, and the enhanced
	 * buffer is registered with every connected requirer group whatever its partition.
	 */
	private void allocateEnhancedModeBuffer(final ShortenedName modeVariableName,
			final AbstractPModeDeclarationGroupInstance pmdgi,
			final Partition partition) {
		EnhancedModeBuffer enhancedModeBuffer = new EnhancedModeBuffer(pmdgi, modeVariableName);

		pmdgi.addModeBuffer(partition, enhancedModeBuffer);
		for (AbstractRModeDeclarationGroupInstance rmdgi : pmdgi.getConnectedModeDeclarationGroupInstances()) {
			rmdgi.addModeBuffer(partition, enhancedModeBuffer);
		}
		partition.addBuffer(enhancedModeBuffer);
	}

	/**
	 * For each provide-side mode group, creates the internal defines and then the intra-partition
	 * objects, the inter-partition objects, or both. For each require-side group, creates its
	 * defines. When the require-side group is connected to an inter-partition provider that has a
	 * mode switch event in this partition, the provider owner's defines are also created in this
	 * partition.
	 */
	private void allocateModeReceiveQueuesAndVariables(final Set<? extends AbstractSwcBswInstance> swcBswInstances) {
		for (AbstractSwcBswInstance swciBswmi : swcBswInstances) {
			final Partition partition = swciBswmi.getPartition();
			for (IPPortInstance providePort : swciBswmi.getProvidePortInstances()) {
				for (AbstractPModeDeclarationGroupInstance pmdgi : providePort.getModeDeclarationGroupInstances()) {
					// create define sets
					ModeDeclarationDefineSet.createInternalModeDefinesForSwcBswInstance(pmdgi, swciBswmi, partition);

					// allocate intra- and inter-partition mode objects
					if (pmdgi.isConnectedIntraPartition()) {
						allocateIntraPartitionModeObjects(pmdgi, partition);
					}
					if (pmdgi.isConnectedInterPartition()) {
						allocateInterPartitionModeObjects(pmdgi, partition);
					}
				}
			}
			for (IRPortInstance rpi : swciBswmi.getRequirePortInstances()) {
				for (AbstractRModeDeclarationGroupInstance rmdgi : rpi.getModeDeclarationGroupInstances()) {
					ModeDeclarationDefineSet.createInternalModeDefinesForSwcBswInstance(rmdgi, swciBswmi, partition);
					AbstractPModeDeclarationGroupInstance pmdgi = rmdgi.getConnectedInterPartitionModeDeclarationGroupInstance();
					if (pmdgi != null && pmdgi.isModeSwitchEventDefined(partition)) {
						ModeDeclarationDefineSet.createInternalModeDefinesForSwcBswInstance(pmdgi,
								pmdgi.getProvidePortInstance().getParent(), partition);
					}
				}
			}
		}
	}

	private void allocateIntraPartitionModeObjects(AbstractPModeDeclarationGroupInstance pmdgi, Partition partition) {

		// A queue is needed only when mode switch events exist in this partition and the switch is
		// not an async direct call.
		if (pmdgi.isModeSwitchEventDefined(partition) && !pmdgi.isAsyncDirectCall(partition)) {
			allocateIntraPartitionModeReceiveQueue(pmdgi, partition);
		}

		// Define mode buffer (simple mode variable or enhanced mode buffer)
		final ShortenedName modeVariableName = getNextModeVariableName(pmdgi, partition);
		// The enhanced buffer is used when the group has an enhanced mode API or intra-partition
		// enhanced access was requested; otherwise a simple mode variable is used.
		if (!(pmdgi.isEnhancedModeApi() || pmdgi.isIntraPartitionEnhancedModeAPIRequested())) {
			allocateModeVariable(modeVariableName, pmdgi, partition, partition);
		} else {
			allocateEnhancedModeBuffer(modeVariableName, pmdgi, partition);
		}
	}

	private void allocateInterPartitionModeObjects(AbstractPModeDeclarationGroupInstance pmdgi,
			final Partition partition) {
		// Each inter-partition user partition gets its own queue and channel when it has mode
		// switch events, plus its own mode variable, ModeVariableIPChannel and
		// disabling-dependency channels.
		for (Partition modeUserPartition : pmdgi
				.getModeUserPartitions(AbstractPModeDeclarationGroupInstance.PartitionFilter.INTER_ONLY)) {
			if (pmdgi.isModeSwitchEventDefined(modeUserPartition)) {
				allocateInterPartitionModeReceiveQueue(pmdgi, partition, modeUserPartition);
			}

			// Define mode variable for the mode user partition
			final ShortenedName modeVariableName = getNextModeVariableName(pmdgi, modeUserPartition);

			allocateModeVariable(modeVariableName, pmdgi, partition, modeUserPartition);

			final ModeVariableIPChannel modeVariableIPChannel = new ModeVariableIPChannel(pmdgi, modeUserPartition,
					modeVariableName);
			IntermediateModel.getInstance().addOrGetIpChannel(modeVariableIPChannel);

			allocateModeDisablingDependencyIPChannels(pmdgi, modeUserPartition);
		}

		// Synch flags and ack counters span all user partitions, so they are allocated once per
		// provider group after the loop.
		allocateModeSwitchSynchFlags(pmdgi);
		allocateModeSwitchAckCounters(pmdgi);
	}

	/**
	 * Only for groups that need synchronization. Every user partition with mode switch events gets
	 * one boolean flag per step, initialized to FALSE and named "<synch flag name>_Step_<step>".
	 * The step list is the same for all partitions, because each test looks at every partition:
	 * with disabling dependencies and on-entry events only, the steps are EnableMDD, OnEntry and
	 * DisableMDD.
	 */
	private void allocateModeSwitchSynchFlags(final AbstractPModeDeclarationGroupInstance pmdgi) {
		if (pmdgi.isSynchronizationNeeded()) {
			Set<Partition> modeUserPartitions = pmdgi.getAllModeUserPartitionsWithMSEs();

			for (final Partition modeUserPartition : modeUserPartitions) {

				final List<String> steps = new LinkedList<>();

				final boolean hasMDD = modeUserPartitions.stream().anyMatch(p -> pmdgi.hasModeDisablingDependencies(p));
				if (hasMDD) {
					steps.add("EnableMDD");
				}
				if (modeUserPartitions.stream().anyMatch(p -> pmdgi.getModeSwitchEventGroup(p).hasOnExitEventInstances())) {
					steps.add("OnExit");
				}
				if (modeUserPartitions.stream()
						.anyMatch(p -> pmdgi.getModeSwitchEventGroup(p).hasOnTransitionEventInstances())) {
					steps.add("OnTransition");
				}
				if (modeUserPartitions.stream().anyMatch(p -> pmdgi.getModeSwitchEventGroup(p).hasOnEntryEventInstances())) {
					steps.add("OnEntry");
				}
				if (hasMDD) {
					steps.add("DisableMDD");
				}
				// The Ack step requires both mode-switched acknowledgement and at least one
				// acknowledgement event.
				if (pmdgi.isModeSwitchedAck() && !pmdgi.getModeSwitchedAckEvents().isEmpty()) {
					steps.add("Ack");
				}

				final String switchSynchFlagName = getNextModeSwitchSynchFlagVariableName(pmdgi, modeUserPartition).getShortenedName() + "_Step";

				for (String step : steps) {
					pmdgi.addSwitchSynchFlag(modeUserPartition, new CPrimitiveVariable(ImplementationDataTypes.getInstance().getBoolean(), switchSynchFlagName + "_" + step,
							CDefine.FALSE, null, CScope.GLOBAL));
				}

			}

		}
	}

	/**
	 * Counts switch contexts: one OS task per user partition that has mode switch events and is
	 * not an async direct call, with duplicates removed, plus one for the switch API function if
	 * any partition lacks such events. Counters are created only when there are at least two
	 * contexts and acknowledgement events exist. With tasks T1 and T2 in two partitions, two uint8
	 * counters start at 0; a third partition without events adds a counter for the switch API.
	 */
	private void allocateModeSwitchAckCounters(final AbstractPModeDeclarationGroupInstance pmdgi) {
		final Set<OsTask> modeSwitchTaskContexts = pmdgi.getModeUserPartitions(AbstractPModeDeclarationGroupInstance.PartitionFilter.ALL).stream()
				.filter(p -> (pmdgi.isModeSwitchEventDefined(p) && !pmdgi.isAsyncDirectCall(p)))
				.map(p -> pmdgi.getModeSwitchEventGroup(p).getOneOsTask()).collect(Collectors.toCollection(LinkedHashSet::new));

		final boolean hasSwitchAPIContext = pmdgi.getModeUserPartitions(AbstractPModeDeclarationGroupInstance.PartitionFilter.ALL).stream()
				.anyMatch(p -> (!pmdgi.isModeSwitchEventDefined(p) || pmdgi.isAsyncDirectCall(p)));

		if ((modeSwitchTaskContexts.size() + (hasSwitchAPIContext ? 1 : 0)) > 1
				&& pmdgi.getModeSwitchedAckEvents().size() > 0) {
			final PrimitiveImplementationDataType dataType = ImplementationDataTypes.getInstance().getUint8();

			for (OsTask task : modeSwitchTaskContexts) {
				// The name shares the "Rte_ModeVariable_" counter space with mode variables, and
				// "_SwitchAckCounter" is appended after any counter suffix.
				final CPrimitiveVariable switchAckCounterVariable = new CPrimitiveVariable(dataType, getUniqueBuffer("Rte_ModeVariable_",
						(pmdgi.getUniqueIdentifier(task.getPartition()) + "_" + task.getName())).getShortenedName() + "_SwitchAckCounter",
						CPrimitiveValue.unsignedValue(0), null, CScope.GLOBAL);

				pmdgi.addSwitchAckCounter(task, switchAckCounterVariable);
			}

			if (hasSwitchAPIContext) {
				final AbstractAPIFunction contextWithoutMSEs = pmdgi.getSwitchAPIFunction();

				final CPrimitiveVariable switchAckCounterVariable = new CPrimitiveVariable(dataType,
						getUniqueBuffer("Rte_ModeVariable_", (pmdgi.getUniqueIdentifier(contextWithoutMSEs.getPartition())))
								.getShortenedName()
								+ "_SwitchAckCounter",
						CPrimitiveValue.unsignedValue(0), null, CScope.GLOBAL);

				pmdgi.addSwitchAckCounter(contextWithoutMSEs, switchAckCounterVariable);

			}
		}
	}

	/**
	 * The queue type takes its length from the group's queue length and its element type from the
	 * group's data type. The queue belongs to the provider partition while its name and receiver
	 * refer to the mode receiver's partition.
	 */
	private ModeReceiveQueueInstance allocateModeReceiveQueue(AbstractPModeDeclarationGroupInstance pmdgi,
			Partition partition, Partition modeReceiversPartition) {
		ShortenedName modeReceiveQueueName = getNextModeReceiveQueueName(pmdgi, modeReceiversPartition);
		ModeReceiveQueueType mrq = new ModeReceiveQueueType(pmdgi.getQueueLength(), modeReceiveQueueName.getShortenedName(),
				pmdgi.getDatatype());
		ModeReceiveQueueInstance mq = new ModeReceiveQueueInstance(partition, mrq, modeReceiveQueueName, pmdgi,
				modeReceiversPartition);
		partition.addModeReceiveQueue(mq);
		return mq;
	}

	private void allocateIntraPartitionModeReceiveQueue(AbstractPModeDeclarationGroupInstance pmdgi, Partition partition) {
		allocateModeReceiveQueue(pmdgi, partition, partition);
	}

	private void allocateInterPartitionModeReceiveQueue(AbstractPModeDeclarationGroupInstance pmdgi, Partition partition,
			Partition modeReceiversPartition) {
		ModeReceiveQueueInstance mq = allocateModeReceiveQueue(pmdgi, partition, modeReceiversPartition);

		// The inter-partition variant also registers a channel that carries the queue to the
		// receiver partition.
		ModeReceiveQueueIPChannel mrqIPChannel = new ModeReceiveQueueIPChannel(mq, modeReceiversPartition);
		IntermediateModel.getInstance().addOrGetIpChannel(mrqIPChannel);
	}

	/**
	 * A queued SWC receiver gets a local receive queue when the common source partition of its
	 * data equals this partition; otherwise it becomes a destination of an IP channel.
	 * nullSafeEquals means a null common source partition always takes the channel path. Receivers
	 * with a serialized provider get transformer-specific queue types.
	 */
	private void allocateReceiveQueueIPChannelForQueuedRVariableDataInstance(RVariableDataInstance rdi,
			Partition partition) {
		final DataSource source = new DataSource(rdi);
		if (GeneralHelpers.nullSafeEquals(partition, source.getCommonSourcePartition())) {
			ShortenedName receiveQueueName = getNextReceiveQueueName(rdi);
			final ReceiveQueueType rq;
			final ReceiveQueueInstance rqInstance;
			if (rdi.hasSerializedProvider()) {
				rq = new TransformerReceiveQueueType(rdi, receiveQueueName.getShortenedName());
				rqInstance = new TransformerReceiveQueueInstance((TransformerReceiveQueueType) rq, receiveQueueName, rdi);
			} else {
				rq = new ReceiveQueueType(rdi.getQueueLength(), receiveQueueName.getShortenedName(),
						rdi.getImplementationDataType());
				rqInstance = new ReceiveQueueInstance(rq, receiveQueueName, rdi);
			}

			partition.addReceiveQueueType(rq);
			partition.addReceiveQueueInstance(rqInstance);
			rdi.setReceiveQueue(rqInstance);
		} else {
			VariableDataIPChannel channel = allocateIPChannelForRVdi(rdi, partition, source);
			channel.addDestRVariableDataInstance(rdi);
			channel.addDestPartition(partition);
		}
	}

	/**
	 * A BSW receiver with no inter-partition connections gets a local receive queue. Otherwise one
	 * channel is built from the receiver, and every connected BSW writer with its partition is
	 * added as a source, including writers in the receiver's own partition.
	 */
	private void allocateReceiveQueueIPChannelForQueuedRVariableDataInstance(BswRVariableDataInstance rdi,
			Partition partition) {
		if (rdi.getConnectedInterPartitionVariableDataInstances().size() == 0) {
			ShortenedName receiveQueueName = getNextReceiveQueueName(rdi);
			final ReceiveQueueType rq = new ReceiveQueueType(rdi.getQueueLength(), receiveQueueName.getShortenedName(),
					rdi.getImplementationDataType());
			final ReceiveQueueInstance rqInstance = new ReceiveQueueInstance(rq, receiveQueueName, rdi);

			partition.addReceiveQueueType(rq);
			partition.addReceiveQueueInstance(rqInstance);
			rdi.setReceiveQueue(rqInstance);
		}

		else {
			VariableDataIPChannel channel = (VariableDataIPChannel) IntermediateModel.getInstance()
					.addOrGetIpChannel(VariableDataIPChannel.createVariableDataIPChannel(rdi));
			for (BswPVariableDataInstance pdi : rdi.getConnectedVariableDataInstances()) {
				channel.addSrcPVariableDataInstance(pdi);
				channel.addSrcPartition(pdi.getPortInstance().getParent().getPartition());
			}
			channel.addDestRVariableDataInstance(rdi);
			channel.addDestPartition(partition);

		}
	}

	/**
	 * Handles an unqueued connected receiver. When its data comes from this partition, compatible
	 * receivers share one receive buffer per key; the first receiver creates and registers it, and
	 * later ones join under their own names. Otherwise compatible receivers share one IP channel
	 * across partitions, each adding itself and its partition as a destination.
	 */
	private void allocateReceiveBufferIPChannelForUnqueuedConnectedRVariableDataInstance(RVariableDataInstance rdi,
			Partition partition) {
		//rdi has connected PVDI
		final DataSource source = new DataSource(rdi);
		if (GeneralHelpers.nullSafeEquals(partition, source.getCommonSourcePartition())) {
			SRBufferSharingKey existingBufferKey = new SRBufferSharingKey(source, rdi, partition);
			ReceiveBufferInstance rb = m_existingReceiveBuffers.get(existingBufferKey);
			// The name is taken even when joining an existing buffer, so each receiver gets a
			// distinct name within the shared buffer.
			final ShortenedName rbName = getNextReceiveBufferName(rdi);
			if (rb == null) {
				rb = new ReceiveBufferInstance(rdi, rbName);
				partition.addReceiveBuffer(rb);
				m_existingReceiveBuffers.put(existingBufferKey, rb);
				partition.addBuffer(rb);
			} else {
				rb.addVariableDataInstance(rdi, rbName);
			}
		} else {
			SRBufferSharingKey sharingKey = new SRBufferSharingKey(source, rdi);
			VariableDataIPChannel channel = m_existingIPChannelsUnqueuedRequire.get(sharingKey);
			if (channel == null) {
				channel = allocateIPChannelForRVdi(rdi, partition, source);
				m_existingIPChannelsUnqueuedRequire.put(sharingKey, channel);
				// The status channel is set up only when the data channel is new, and it copies
				// the data channel's source partitions as they are at that moment.
				allocateIPChannelForStatus(rdi, partition, channel);
			}

			// An IsUpdated channel is registered per receiver, named from component, port and
			// element. It has this partition as destination and, as sources, this partition plus
			// every source partition of the data channel.
			if (rdi.getIsUpdatedApi() != null && !rdi.getIsUpdatedApi().isForceUnconnected()) {
				final String channelName = "Rte_IsUpdated_" + rdi.getPortInstance().getParent().getName() + "_"
						+ rdi.getPortInstance().getName() + "_" + rdi.getName();
				IsUpdatedIPChannel isUpdatedIPChannel = (IsUpdatedIPChannel) IntermediateModel.getInstance().addOrGetIpChannel(new IsUpdatedIPChannel(channelName));
				isUpdatedIPChannel.setDestRVariableDataInstance(rdi);
				isUpdatedIPChannel.addSrcPartition(partition);
				isUpdatedIPChannel.addDestPartition(partition);
				for (Partition loopPartition : channel.getSrcPartitions()) {
					isUpdatedIPChannel.addSrcPartition(loopPartition);
				}
				isUpdatedIPChannel.setVariableDataIPChannel(channel);
			}
			channel.addDestRVariableDataInstance(rdi);
			channel.addDestPartition(partition);
		}
	}

	/**
	 * Receivers with an inverse transformer chain get a uint16 sender-id channel, which is queued
	 * with the receiver's queue length if the receiver is queued and starts at the local sender
	 * id. They also get one data channel per receive signal or group and a local-sender channel;
	 * the sender-id channel is returned as the representative. All other receivers get one
	 * source-based channel that lists every connected writer and transformable with their
	 * partitions.
	 */
	private VariableDataIPChannel allocateIPChannelForRVdi(RVariableDataInstance rdi, final Partition destPartition,
			final DataSource source) {
		final VariableDataIPChannel vdipChannel;
		if (rdi.getInvSRXfrmChainFunc() != null) {
			// allocate DEST based sig chn per RVdi
			SenderIdIPChannel channel = new SenderIdIPChannel(ImplementationDataTypes.getInstance().getUint16());

			channel.setName(SenderIdIPChannel.createName(rdi, SENDER_ID_CHANNEL_NAME_SUFFIX));
			// addOrGetIpChannel may return a channel registered earlier under the same name, so
			// all further setup is applied to the returned instance.
			channel = (SenderIdIPChannel) IntermediateModel.getInstance().addOrGetIpChannel(channel);

			if (rdi.isQueued()) {
				channel.setQueued(true);
				channel.setQueueLength(rdi.getQueueLength());
			}

			channel.setInitValue(CPrimitiveValue.unsignedValue(LOCAL_SENDER_ID.getNumericalValue().intValue()));

			allocateIPChannelsHandledByIPSenderId(rdi,
					destPartition, channel, source.getReceiveSignalsAndGroups());
			allocateIPChannelForLocalSender(rdi,
					source.getConnectedVariableDataInstances(), channel, destPartition);

			vdipChannel = channel;
		} else {
			// allocate SRC based chn per rdi
			vdipChannel = (VariableDataIPChannel) IntermediateModel.getInstance()
					.addOrGetIpChannel(VariableDataIPChannel.createVariableDataIPChannel(rdi));

			for (PVariableDataInstance pdi : source.getConnectedVariableDataInstances()) {
				vdipChannel.addSrcPVariableDataInstance(pdi);
				vdipChannel.addSrcPartition(pdi.getPortInstance().getParent().getPartition());
			}
			for (Transformable t : source.getReceiveSignalsAndGroups()) {
				vdipChannel.addSrcTransformable(t);
				vdipChannel.addSrcPartition(t.getPartition());
			}
		}

		return vdipChannel;
	}

	/**
	 * Creates one data channel per transformable, named with "_<transformable name>" and linked to
	 * the sender-id channel. Ids start one above the local sender id and increase in set order:
	 * with signals S1 and S2, the first channel's define gets 1 and the second gets 2. Each source
	 * partition is added to both the data channel and the sender-id channel.
	 */
	private void allocateIPChannelsHandledByIPSenderId(RVariableDataInstance rdi, final Partition destPartition,
			SenderIdIPChannel senderIdChannel, final Set<Transformable> transformables) {
		int senderId = LOCAL_SENDER_ID.getNumericalValue().intValue() + 1;

		for (Transformable t : transformables) {
			final InvSRXfrmChainFunc deserializer = t.getInvSRXfrmChainFunc(rdi);
			final Partition srcPartition = t.getPartition();

			VariableDataIPChannel chn = VariableDataIPChannel.createVariableDataIPChannel(rdi, deserializer,
					"_" + t.getName());
			chn = (VariableDataIPChannel) IntermediateModel.getInstance().addOrGetIpChannel(chn);

			chn.setSenderIdChannel(senderIdChannel);

			chn.addDestRVariableDataInstance(rdi);
			chn.addDestPartition(destPartition);
			chn.addSrcPartition(srcPartition);
			senderIdChannel.addSrcPartition(srcPartition);
			chn.addSrcTransformable(t);
			chn.setIPSenderId(new CDefine(String.format("%s_%s", IP_SENDER_ID_BASE_NAME, chn.getName()), senderId++));
			// The receiver records which channel carries each transformable.
			rdi.addMappedIPChannel(t, chn);
		}
	}

	/**
	 * Skipped for a queued receiver with no connected writers. Otherwise a channel with sender id
	 * 0 carries local writes; its connected writers and their partitions are added to both
	 * channels. An unqueued receiver without writers uses its own partition as the source, so the
	 * channel still has a source partition.
	 */
	private void allocateIPChannelForLocalSender(final RVariableDataInstance rdi, final Set<PVariableDataInstance> connectedPVdis,
			SenderIdIPChannel senderIdChannel, final Partition destPartition) {

		if (!(rdi.isQueued() && connectedPVdis.isEmpty())) {
			VariableDataIPChannel chn = VariableDataIPChannel.createVariableDataIPChannel(rdi, (CArray) null,
					LOCAL_SENDER_SUFFIX);
			chn = (VariableDataIPChannel) IntermediateModel.getInstance().addOrGetIpChannel(chn);

			chn.setIPSenderId(LOCAL_SENDER_ID);
			chn.setSenderIdChannel(senderIdChannel);
			chn.addDestRVariableDataInstance(rdi);
			chn.addDestPartition(destPartition);

			for (PVariableDataInstance pdi : connectedPVdis) {
				final Partition srcPartition = pdi.getPortInstance().getParent().getPartition();
				chn.addSrcPVariableDataInstance(pdi);
				chn.addSrcPartition(srcPartition);
				senderIdChannel.addSrcPartition(srcPartition);
				senderIdChannel.addSrcPVariableDataInstance(pdi);
			}
			if (connectedPVdis.isEmpty()) {
				chn.addSrcPartition(destPartition);
			}
		}
	}

	private void allocateIPChannelForStatus(final RVariableDataInstance rdi, final Partition partition,
			VariableDataIPChannel channel) {
		// A status channel is created for a KEEP invalidation policy, for handle-never-received,
		// for status APIs combined with an intra-ECU transformer, or for inter-partition receive
		// signals or groups combined with a communication timeout.
		if (HandleInvalidEnum.KEEP.equals(rdi.getInvalidationPolicy()) || rdi.isHandleNeverReceived()
				|| (!rdi.getIStatusAPIs().isEmpty() && rdi.hasIntraEcuTransformer())
				|| ((!rdi.getInterPartitionReceiveSignals().isEmpty()
				|| !rdi.getInterPartitionReceiveSignalGroupMappings().isEmpty()) && rdi.isCommunicationTimeout())) {
			VariableDataIPChannel statusChannel = new VariableDataIPChannel(
					ImplementationDataTypes.getInstance().getStdReturnType());
			statusChannel.setName(channel.getName() + STATUS_CHANNEL_NAME_SUFFIX);
			statusChannel = (VariableDataIPChannel) IntermediateModel.getInstance().addOrGetIpChannel(statusChannel);
			channel.setStatusChannel(statusChannel);

			// Source partitions are copied from the data channel as they are now; the status
			// channel's destination is this receiver's partition.
			for (Partition srcPartition : channel.getSrcPartitions()) {
				statusChannel.addSrcPartition(srcPartition);
			}
			statusChannel.addDestPartition(partition);

			statusChannel.setInitValue(rdi.getStatusInitValue());
		}
	}

	/**
	 * Unconnected receivers each get a private buffer that is never entered in the sharing map.
	 */
	private void allocateReceiveBufferIPChannelForUnqueuedUnconnectedRVariableDataInstance(
			RVariableDataInstance rdi, Partition partition) {
		final ShortenedName name = getNextReceiveBufferName(rdi);
		ReceiveBufferInstance receiveBuffer = new ReceiveBufferInstance(rdi, name);

		partition.addReceiveBuffer(receiveBuffer);
		partition.addBuffer(receiveBuffer);
	}

	/**
	 * allocateReceiveBufferQueuesIPChannelsBswSenderReceiver (Com or Bsw->Bsw)
	 */
	private void allocateReceiveBufferQueuesIPChannelsBswSenderReceiver(Partition partition) {
		// Matches connected BSW receivers that have a read or receive API and whose explicit
		// buffer handling is not done by the RipsPlugin; every match goes through the
		// queue-or-channel allocator.
		for (BswRVariableDataInstance bswRVariableDataInstance : partition.getBswRVariableDataInstances()) {
			if (bswRVariableDataInstance.isConnected() && bswRVariableDataInstance.getReadReceiveAPI() != null) {
				if (!bswRVariableDataInstance.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
					allocateReceiveQueueIPChannelForQueuedRVariableDataInstance(bswRVariableDataInstance, partition);
				}
			}
		}
	}

	/**
	 * allocateReceiveBuffersQueuesIPChannelsSenderReceiver (SWC)
	 */
	private void allocateReceiveBuffersQueuesIPChannelsSenderReceiver(Partition partition) {
		// Allocates the SWC sender-receiver storage of one partition. Receivers get queues, shared
		// buffers, IP channels or private buffers. Writers get a previous-value buffer for
		// filtered intra-partition send signals and IP channels for send signals and signal
		// groups. The channels are then grouped into one Com channel per destination partition.
		final boolean isMeasurementSupportEnabled = m_ecucAccessor.rte.isMeasurementSupportEnabled();
		final Set<VariableDataIPChannel> ipPChannelsSendSignal = new LinkedHashSet<>();
		final Set<VariableDataIPChannel> ipChannelsSendSignalGroup = new LinkedHashSet<>();
		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			// NV software component instances get no sender-receiver storage from this pass.
			if (swci instanceof NvSoftwareComponentInstance) {
				// NV software component instances are excluded here
				continue;
			}

			for (SwcRPortInstance requirePort : swci.getRequirePortInstances()) {
				for (RVariableDataInstance rdi : requirePort.getVariableDataInstances()) {
					//check if receivebuffer required
					if (!isReceiveBufferOrIPChannelGenerallyRequired(rdi)
							&& rdi.getIReadAPIs().size() <= 0
							&& (!isMeasurementSupportEnabled || !rdi.isForceMeasured())) {
						// Skipped when no buffer is generally required, there are no implicit
						// reads, and measurement does not force one.
						continue;
					}

					if ((rdi.getReadReceiveAPI() == null || !rdi.getReadReceiveAPI().isForceUnconnected())
							&& rdi.isConnected()) {
						// Receivers backed by an NvRAM block element get no buffer or channel from
						// this pass.
						if (rdi.getNvRamBlockElement() != null) {
							// no buffers/channels for Nv producers required here
							continue;
						}

						// Unqueued receivers that read directly from Com, have a parameter
						// connection, or whose buffer handling is done by the RipsPlugin get no
						// buffer or channel here.
						if (rdi.isQueued()) {
							allocateReceiveQueueIPChannelForQueuedRVariableDataInstance(rdi, partition);
						} else if (!rdi.isDirectlyReadFromCom()
								&& !rdi.hasParameterConnection()
								&& !rdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()
								&& !(rdi.getIReadAPIs().size() > 0
										&& rdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin())) {
							allocateReceiveBufferIPChannelForUnqueuedConnectedRVariableDataInstance(rdi, partition);
						}
					} else {
						// Unconnected or forced unconnected
						if (rdi.getIReadAPIs().size() > 0 || !rdi.isQueued()
								&& rdi.getImplementationDataType().isComplexType()
								&& rdi.getActualInitValue(false) != null) {
							allocateReceiveBufferIPChannelForUnqueuedUnconnectedRVariableDataInstance(rdi,
									partition);
						}
					}
				}
			}

			for (SwcPPortInstance providePort : swci.getProvidePortInstances()) {
				for (PVariableDataInstance pdi : providePort.getVariableDataInstances()) {
					// Optimization: signals without datafilter do not need a previous signal value stored
					if ((pdi.getIntraPartitionSendSignals().size() > 0) && pdi.isDataFilterRequired()) {
						// The cast requires the element's implementation type to be primitive. The
						// buffer is named "Rte_<toMd5Name of id>_PreviousSignalValue", is
						// zero-initialized and counts as an RTE buffer.
						final CPrimitiveVariable signalBuffer = ((PrimitiveImplementationDataType) pdi
								.getImplementationDataType()).createCVariable(
										String.format("Rte_%s_PreviousSignalValue",
												GeneralHelpers.toMd5Name(pdi.getUniqueIdentifier())),
												null, CScope.GLOBAL);
						partition.addBuffer(new SimpleBuffer(signalBuffer,
								pdi.getImplementationDataType().getZeroInitializationValue(), partition,
								AbstractBuffer.BufferType.RTE, false));
						pdi.setPreviousSignalBuffer(signalBuffer);
					}

					// activate IP channels for SEND com signals of connected, written data elements
					if (((pdi.getIWriteAPIs().size() > 0 || pdi.getSendWriteAPI() != null)
							&& !(pdi.getSendWriteAPI() != null && pdi.getSendWriteAPI().isForceUnconnected()))
							&& pdi.isConnected()) {

						ipPChannelsSendSignal.addAll(allocateIPChannelsForSendSignals(pdi, partition));

						ipChannelsSendSignalGroup.addAll(allocateIPChannelsForSendSignalGroups(pdi, partition));

					}
				}
			}
		}

		// Each destination partition gets one Com channel for signals and one for signal groups,
		// with this partition as the source.
		if (ipPChannelsSendSignal.size() > 0) {
			for (Map.Entry<Partition, Set<VariableDataIPChannel>> entry : groupVDIPChnsByDestPartitions(ipPChannelsSendSignal)
					.entrySet()) {
				ComIPChannel.createForSig(partition, entry.getValue(), entry.getKey());
			}
		}
		if (ipChannelsSendSignalGroup.size() > 0) {
			for (Map.Entry<Partition, Set<VariableDataIPChannel>> entry : groupVDIPChnsByDestPartitions(ipChannelsSendSignalGroup)
					.entrySet()) {
				ComIPChannel.createForSigGrp(partition, entry.getValue(), entry.getKey());
			}
		}

	}

	/**
	 * A channel with several destination partitions appears in the set of each one; LinkedHashMap
	 * and LinkedHashSet keep first-seen order. Channels A (to P1, P2) and B (to P2) give P1 → {A}
	 * and P2 → {A, B}.
	 */
	private LinkedHashMap<Partition, Set<VariableDataIPChannel>> groupVDIPChnsByDestPartitions(
			Collection<VariableDataIPChannel> chns) {
		LinkedHashMap<Partition, Set<VariableDataIPChannel>> ret = new LinkedHashMap<>();
		for (VariableDataIPChannel vdIpChn : chns) {
			for (Partition destPartition : vdIpChn.getDestPartitions()) {
				ret.computeIfAbsent(destPartition, newSet -> new LinkedHashSet<>()).add(vdIpChn);
			}

		}
		return ret;
	}

	/**
	 * Registers one shared channel under the key "Rte_Det_ReportError". It is created on the first
	 * call with the BSW partition as destination, and each later call adds its partition as a
	 * source. Nothing happens unless Det usage is enabled and a BSW OS application is configured.
	 */
	private void allocateIPChannelForDetErrors(Partition srcPartition) {
		final DCtxt bswOsApplication = m_ecucAccessor.rte.getBswOsApplication();
		if (m_ecucAccessor.rte.isDetUsageEnabled() && bswOsApplication != null) {
			AbstractSingleIpChannel channel = IntermediateModel.getInstance().getIpChannels()
					.get("Rte_Det_ReportError");
			if (channel == null) {
				channel = new DetErrorIpChannel();
				// set destPartition to the BSW partition
				channel.addDestPartition(IntermediateModel.getInstance().getBswPartition());
				IntermediateModel.getInstance().addOrGetIpChannel(channel);
			}
			channel.addSrcPartition(srcPartition);
		}
	}

	private Set<VariableDataIPChannel> allocateIPChannelsForSendSignals(PVariableDataInstance pdi,
			Partition srcPartition) {
		final Set<VariableDataIPChannel> channels = new LinkedHashSet<>();
		// Maps each next transformer that has send signals to those signals, keeping the first
		// entry for a duplicate transformer; a null key then holds the non-serialized
		// inter-partition signals, which need no transformer.
		final Map<AbstractStdTransformer, Collection<SendSignal>> transformers2SendSigs = SRSerializer.getAllNextTransformersAndGiven(pdi.mergedSRChainsOfIPSigs).stream()
				.filter(transformer1 -> transformer1.getSendSignals().size() > 0)
				.collect(Collectors.toMap(Function.identity(), AbstractStdTransformer::getSendSignals, (v1, v2) -> v1, LinkedHashMap::new));

		transformers2SendSigs.put(null, pdi.getInterPartitionSendSignals().stream().filter(sendSig1 -> !sendSig1.isSerialized()).collect(Collectors.toList()));

		// Empty entries are dropped, and the keys are copied into a list before the loop.
		for (AbstractStdTransformer transformer : transformers2SendSigs.entrySet()
				.stream()
				.filter(entry -> !entry.getValue().isEmpty())
				.map(entry -> entry.getKey())
				.collect(Collectors.toList())) {

			final LinkedHashMap<Partition, Collection<SendSignal>> sendSigsPerPartition = getSendSigsPerPartition(
					transformers2SendSigs.get(transformer), pdi);
			for (Collection<SendSignal> sendSigsOfPartition : sendSigsPerPartition.values()) {
				final VariableDataIPChannel channel = allocateIPChannelForTransformables(pdi, transformer,
						sendSigsOfPartition, srcPartition, sendSigsPerPartition.size() > 1);
				channels.add(channel);
				for (SendSignal sendSig : sendSigsOfPartition) {
					channel.addDestSendSignal(sendSig);
					channel.addDestPartition(sendSig.getPartition());
				}
			}
		}
		return channels;
	}

	/**
	 * When a transformer is used, the name suffix is "_<first transformable name>", plus that
	 * transformable's partition suffix when required; transformer T with signal Sig1 in P2 and a
	 * split gives "_Sig1" followed by P2's suffix. The transformable collection must not be empty,
	 * since its first element is read for names and queue length; callers drop empty groups. A
	 * queued element takes the first transformable's send queue length.
	 */
	private VariableDataIPChannel allocateIPChannelForTransformables(PVariableDataInstance pdi,
			AbstractStdTransformer transformer, Collection<? extends Transformable> sendTransformables,
			Partition srcPartition, boolean partitionSuffixRequired) {

		String chnNameSuffix = (transformer == null) ? "" : "_" + sendTransformables.iterator().next().getName();
		if (partitionSuffixRequired) {
			chnNameSuffix += sendTransformables.iterator().next().getPartition().getPartitionSuffix();
		}
		// The channel uses the transformer's buffer variable when there is a transformer,
		// otherwise null.
		final VariableDataIPChannel tempChn = VariableDataIPChannel.createVariableDataIPChannel(pdi,
				transformer == null ? null : transformer.getBuffer().getBufferVar(), chnNameSuffix);

		final VariableDataIPChannel channel = (VariableDataIPChannel) IntermediateModel.getInstance()
				.addOrGetIpChannel(tempChn);

		channel.addSrcPVariableDataInstance(pdi);
		channel.addSrcPartition(srcPartition);

		if (pdi.isQueued()) {
			channel.setQueueLength(sendTransformables.iterator().next().getSendQueueLength());
		}
		return channel;
	}

	/**
	 * Queued elements are grouped by signal partition in first-seen order; an unqueued element
	 * keeps all signals under one null key, so it never gets a partition suffix.
	 */
	private LinkedHashMap<Partition, Collection<SendSignal>> getSendSigsPerPartition(
			Collection<SendSignal> sendSigs, PVariableDataInstance pdi) {

		LinkedHashMap<Partition, Collection<SendSignal>> ret = new LinkedHashMap<>();
		if (pdi.isQueued()) {
			ret = sendSigs.stream()
					.collect(Collectors.groupingBy(s -> s.getPartition(), LinkedHashMap::new,
							Collectors.mapping(Function.identity(), Collectors.toCollection(LinkedList::new))));
		} else {
			ret.put(null, sendSigs);
		}
		return ret;
	}

	private LinkedHashMap<Partition, Collection<SendSignalGroupMapping>> getSendSigGrpMappingsPerPartition(
			Collection<SendSignalGroupMapping> sendSigs, PVariableDataInstance pdi) {

		LinkedHashMap<Partition, Collection<SendSignalGroupMapping>> ret = new LinkedHashMap<>();
		// Same grouping as for signals, keyed by each mapping's signal group partition.
		if (pdi.isQueued()) {
			ret = sendSigs.stream()
					.collect(Collectors.groupingBy(s -> s.getSignalGroup().getPartition(), LinkedHashMap::new,
							Collectors.mapping(Function.identity(), Collectors.toCollection(LinkedList::new))));
		} else {
			ret.put(null, sendSigs);
		}
		return ret;
	}

	/**
	 * Same flow as allocateIPChannelsForSendSignals, applied to signal group mappings.
	 */
	private Set<VariableDataIPChannel> allocateIPChannelsForSendSignalGroups(PVariableDataInstance pdi,
			Partition srcPartition) {
		final Set<VariableDataIPChannel> channels = new LinkedHashSet<>();
		final Map<AbstractStdTransformer, Collection<SendSignalGroupMapping>> transformers2SendSigs = SRSerializer.getAllNextTransformersAndGiven(pdi.mergedSRChainsOfIPSigGroups).stream()
				.filter(transformer1 -> transformer1.getSendSignalGroupMappings().size() > 0)
				.collect(Collectors.toMap(Function.identity(), AbstractStdTransformer::getSendSignalGroupMappings, (v1, v2) -> v1, LinkedHashMap::new));
		transformers2SendSigs.put(null, pdi.getInterPartitionSendSignalGroupMappings().stream()
				.filter(sendSigGrp -> !sendSigGrp.getSignalGroup().isSerialized()).collect(Collectors.toList()));

		for (AbstractStdTransformer transformer : transformers2SendSigs.entrySet().stream()
				.filter(entry -> !entry.getValue().isEmpty()).map(entry -> entry.getKey()).collect(Collectors.toList())) {
			final LinkedHashMap<Partition, Collection<SendSignalGroupMapping>> sendSigsPerPartition = getSendSigGrpMappingsPerPartition(
					transformers2SendSigs.get(transformer), pdi);
			for (Collection<SendSignalGroupMapping> sendSigsOfPartition : sendSigsPerPartition.values()) {
				// Naming and queue length read the signal groups, while the destinations below
				// record the mappings.
				List<SendSignalGroup> sendSigGroupsOfPartition = sendSigsOfPartition.stream()
						.map(s -> s.getSignalGroup()).collect(Collectors.toList());
				final VariableDataIPChannel channel = allocateIPChannelForTransformables(pdi, transformer,
						sendSigGroupsOfPartition, srcPartition, sendSigsPerPartition.size() > 1);
				channels.add(channel);
				for (SendSignalGroupMapping sendSig : sendSigsOfPartition) {
					channel.addDestSendSignalGroupMapping(sendSig);
					channel.addDestPartition(sendSig.getSignalGroup().getPartition());
				}
			}

		}

		return channels;
	}

	/**
	 * allocateServerInvocationQueues
	 *
	 * @param partition
	 */
	private void allocateServerInvocationQueues(final Partition partition) {
		// Uses the SWC event filter, so BSW operation-invoked events are left for
		// allocateBswServerInvocationQueues.
		allocateServerInvocationQueues(partition, IntermediateModel.getInstance().getEvents()
				.stream()
				.filter(IS_RUNNABLE_TRIGGERING_EVENT_INSTANCE())
				.map(e -> (AbstractRunnableWithArgsTriggeringEventInstance) e));
	}

	/**
	 * allocateBswServerInvocationQueues
	 *
	 * @param partition
	 */
	private void allocateBswServerInvocationQueues(final Partition partition) {
		allocateServerInvocationQueues(partition, IntermediateModel.getInstance().getEvents()
				.stream()
				.filter(e -> e instanceof BswOperationInvokedEventInstance)
				.map(e -> (AbstractRunnableWithArgsTriggeringEventInstance) e));

	}

	/**
	 * A queue is allocated for each event whose destination is this partition and that is either
	 * triggered only from inside the partition or not connected. Each queue is named from the
	 * event's unique identifier.
	 */
	private void allocateServerInvocationQueues(final Partition partition,
			final Stream<AbstractRunnableWithArgsTriggeringEventInstance> eventInstances) {
		eventInstances
				.filter(ei -> (ei.getDestPartition().equals(partition)
						&& (ei.isTriggeredIntraPartitionOnly() || !ei.isConnected())))
				.forEachOrdered(ei -> {
					ei.allocateQueueInstance(partition, getNextServerInvocationQueueName(ei));
				});

	}

	/**
	 * Creates one request instance per client, named from the client's identifier. It is added to
	 * the client's data structure and to the partition unless the partition already holds an
	 * instance of that shortened name.
	 */
	private void allocateClientRequestDataInstance(final Set<AbstractClient> clients,
			final ClientRequestDataType crdt, Partition partition) {
		for (AbstractClient client : clients) {
			final ShortenedName instanceName = getNextClientRequestBufferName(client);
			if (partition.getClientRequestDataInstance(instanceName.getShortenedName()) == null) {
				final ClientRequestDataInstance crdi = new ClientRequestDataInstance(crdt, instanceName, client);
				client.getClientDataStructure().addClientRequestBuffer(crdi);
				partition.addClientRequestDataInstance(crdi);
			}
		}
	}

	private void allocateBswClientRequestBuffers(Partition partition) {
		// BSW call operations are always treated as intra-ECU.
		partition.getBswROperationInstances().filter(op -> op.getCallAPIFunction() != null)
				.forEachOrdered(op -> allocateClientRequestBufferIntraEcu(op, partition));
	}

	/**
	 * allocateClientRequestBuffers
	 *
	 * @param partition
	 */
	private void allocateClientRequestBuffers(Partition partition) {
		// Only SWC call operations with a call API that is not forced unconnected get request
		// buffers.
		partition.getSwcROperationInstances().filter(op -> (op.getCallAPIFunction() != null
				&& !op.getCallAPIFunction().isForceUnconnected()))
				.forEachOrdered(op -> allocateClientRequestBuffer(op, partition));
	}

	/**
	 * @param op
	 * @param partition
	 */
	private void allocateClientRequestBuffer(ROperationInstance op, Partition partition) {
		// Inter-ECU calls get a CDS pointer, a sequence counter and a request data type named per
		// operation.
		if (op.isInterEcuCall()) {
			allocateOperationRequestCDSPointer(op, partition);
			allocateOperationRequestSequenceCounter(op, partition);

			final ShortenedName crdtName = getNextClientRequestDataTypeName(op);
			allocateClientRequestDataInstance(op.getClients(),
					partition.addOrGetClientRequestDataType(crdtName.getShortenedName(), op), partition);
		}
		// intra ECU-call
		else {
			allocateClientRequestBufferIntraEcu(op, partition);
		}
	}

	/**
	 * @param op
	 * @param partition
	 */
	private void allocateClientRequestBufferIntraEcu(AbstractROperationInstance<?, ?, ?> op,
			Partition partition) {
		// Requires a connected operation whose server has an operation-invoked event.
		// Same-partition calls get buffers only when the direct call type is NONE, using the
		// element type of the server's queue. Inter-partition calls share one
		// "Rte_ClientRequestBufferType" type fetched through addOrGet.
		if (op.isConnected() && op.getConnectedOperationInstance().getOperationInvokedEventInstance() != null) {
			if (!op.isInterPartitionCallRequired()) {
				// allocate ClientRequestDataInstance only if queue (=direct-call-type is NONE)
				if (DirectCallType.NONE.equals(op.getDirectCall())) {
					// The server's queue must already exist, which is why server queues are
					// allocated before client request buffers in allocate.
					ServerInvocationQueueInstance siqi = op.getConnectedOperationInstance().getOperationInvokedEventInstance()
							.getServerInvocationQueue();
					ClientRequestDataType crdt = (ClientRequestDataType) siqi.getQueue().getDataType().getBaseType();
					allocateClientRequestDataInstance(op.getClients(), crdt, partition);
				}
			}
			// inter-partition-Call w/o IP-signals
			else {
				allocateClientRequestDataInstance(op.getClients(),
						partition.addOrGetClientRequestDataType("Rte_ClientRequestBufferType", op), partition);
			}

		}
	}

	/**
	 * @param op
	 * @param partition
	 */
	private void allocateOperationRequestCDSPointer(ROperationInstance op, Partition partition) {
		// The pointer is static and global, starts as a null pointer and carries the unshortened
		// name as its comment.
		final ShortenedName name = getActiveCDSPtrName(op);
		final CPointer cdsPtr = new CPointer(
				new PointerImplementationDataType(op.getClientDataStructureType(), false),
				name.getShortenedName(), CNullPtrDefine.INSTANCE, EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);

		cdsPtr.setComment(name.getOriginalName());
		op.setClientDataStructurePointer(cdsPtr);
		partition.addActiveCDSPointer(cdsPtr);
	}

	/**
	 * @param op
	 * @param partition
	 */
	private void allocateOperationRequestSequenceCounter(ROperationInstance op, Partition partition) {
		AbstractImplementationDataType transactionCounterDT = ImplementationDataTypes.getInstance()
				.getTransactionHandleType().getElementType("sequenceCounter");
		// No counter is created when the transaction handle type has no "sequenceCounter" element.
		// The counter is static, starts at 0, and the cast requires a primitive element type.
		if (transactionCounterDT != null) {
			final ShortenedName name = getNextSequenceCounterName(op);
			final CVariable seqCounter = transactionCounterDT.createCVariable(name.getShortenedName(),
					EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
			seqCounter.setComment(name.getOriginalName());
			seqCounter.setInitValue(CPrimitiveValue.unsignedValue(0));
			op.setSequenceCounter((CPrimitiveVariable) seqCounter);
			partition.addOperationRequestSequenceCounter(seqCounter);
		}
	}

	private void allocateBswIPChannelsClientServer(Partition partition) {
		// Client-to-server channels for BSW operation-invoked events in this partition, and result
		// channels for the partition's BSW call operations.
		allocateIPChannelsFromClientToServer(partition,
				IntermediateModel.getInstance().getEvents().stream()
						.filter(e -> e instanceof BswOperationInvokedEventInstance));

		allocateIPChannelsFromServerToClient(partition.getBswROperationInstances());

	}

	/**
	 * @param partition
	 */
	private void allocateIPChannelsClientServer(Partition partition) {
		// Same as the BSW variant for SWC events and operations, with inter-ECU signal channels
		// added.
		allocateIPChannelsFromClientToServer(partition, IntermediateModel.getInstance().getEvents()
				.stream()
				.filter(IS_RUNNABLE_TRIGGERING_EVENT_INSTANCE()));

		allocateIPChannelsFromServerToClient(partition.getSwcROperationInstances());

		allocateIPChannelsInterEcu(partition);
	}

	/**
	 * @param partition
	 */
	private void allocateIPChannelsInterEcu(Partition partition) {
		// Handles client-server over Com. For receive signals, each inter-partition caller gets a
		// result channel group that its clients attach to. For send signals, each inter-partition
		// caller gets a request channel with a uint16 "_clientId" companion, and a server in
		// another partition than the signal gets a result channel. All channels are then grouped
		// by source and destination partition into Com channels.
		final Set<VariableDataIPChannel> ipChannelsCsSignals = new LinkedHashSet<>();
		for (ReceiveSignal receiveSignal : partition.getReceiveSignals()) {
			for (ROperationInstance roi : receiveSignal.getInterPartitionROIs()) {
				final ResultIPChannelGroup resultChannel = new ResultIPChannelGroup(roi);
				IntermediateModel.getInstance().addIpChannelGroup(resultChannel);
				for (AbstractClient client : roi.getClients()) {
					client.setResultIPChannelGroup(resultChannel);
				}
			}
		}

		for (SendSignal sendSignal : partition.getSendSignals()) {
			for (ROperationInstance roi : (sendSignal.getInterPartitionROIs())) {
				// The request channel uses the buffer of the caller's last call-signal
				// transformer.
				final AbstractStdTransformer lastTransformer = roi.getLastCallSigTransformer();
				final VariableDataIPChannel tempChn = VariableDataIPChannel
						.createVariableDataIPChannel(roi, lastTransformer.getBuffer().getBufferVar(),
								"_" + sendSignal.getName());

				final VariableDataIPChannel channel = (VariableDataIPChannel) IntermediateModel.getInstance()
						.addOrGetIpChannel(tempChn);

				channel.addSrcPartition(roi.getPortInstance().getParent().getPartition());
				channel.addSrcROI(roi);

				channel.addDestSendSignal(sendSignal);
				channel.addDestPartition(sendSignal.getPartition());

				VariableDataIPChannel clientIdChannel = new VariableDataIPChannel(
						ImplementationDataTypes.getInstance().getUint16());
				clientIdChannel.setName(channel.getName() + "_clientId");
				clientIdChannel = (VariableDataIPChannel) IntermediateModel.getInstance()
						.addOrGetIpChannel(clientIdChannel);

				clientIdChannel.addSrcPartition(roi.getPortInstance().getParent().getPartition());
				clientIdChannel.addSrcROI(roi);
				clientIdChannel.addDestPartition(sendSignal.getPartition());

				channel.setClientIdChannel(clientIdChannel);
				ipChannelsCsSignals.add(channel);
			}
			final POperationInstance poi = sendSignal.getProvideOperationInstance();
			if (poi != null && (poi.getPartition() != sendSignal.getPartition())) {
				final AbstractStdTransformer lastTransformer = poi
						.getResultSignalSerializer(sendSignal).getComInterfacingTransformer();
				final VariableDataIPChannel tempChn = VariableDataIPChannel
						.createVariableDataIPChannel(poi, lastTransformer.getBuffer().getBufferVar(),
								"_" + sendSignal.getName());
				final VariableDataIPChannel channel = (VariableDataIPChannel) IntermediateModel.getInstance()
						.addOrGetIpChannel(tempChn);

				channel.addSrcPartition(poi.getPortInstance().getParent().getPartition());
				channel.addSrcPOI(poi);
				channel.addDestSendSignal(sendSignal);
				channel.addDestPartition(sendSignal.getPartition());

				// With metadata, the result channel is queued with room for the server queue minus
				// connected callers, but at least 1: a length of 5 with 3 callers gives 2, and 2
				// with 3 callers gives 1.
				if (sendSignal.getSignalContainer().isMetaDataRequired()) {
					channel.setQueued(true);
					channel.setQueueLength(
							Math.max(poi.getQueueLength() - poi.getConnectedOperationInstances().size(), 1L));
					IntermediateModel.getInstance()
							.addOrGetIpChannel(new MetaDataIPChannel(channel));
				}
				ipChannelsCsSignals.add(channel);
			}
		}

		// Channels are grouped by their first source partition. Collectors.groupingBy without a
		// map supplier does not promise key order, unlike the LinkedHashMap grouping used
		// elsewhere.
		for (Map.Entry<Partition, List<VariableDataIPChannel>> srcPartToVdIPChns : ipChannelsCsSignals.stream()
				.collect(Collectors.groupingBy(c -> c.getSrcPartitions().iterator().next()))
				.entrySet()) {
			for (Map.Entry<Partition, Set<VariableDataIPChannel>> entry : groupVDIPChnsByDestPartitions(
					srcPartToVdIPChns.getValue()).entrySet()) {
				ComIPChannel.createForSig(srcPartToVdIPChns.getKey(), entry.getValue(), entry.getKey());
			}
		}

	}

	private void allocateIPChannelsFromServerToClient(
			final Stream<? extends AbstractROperationInstance<?, ?, ?>> ops) {
		// only POI->ROI
		ops.filter(roi -> (roi.isCallConnected()
				&& roi.isInterPartitionCallRequired() && roi.isResultRequired()))
				.flatMap(roi -> roi.getClients().stream())
				.forEachOrdered(c -> IntermediateModel.getInstance().addIpChannelGroup(new ResultIPChannelGroup(c)));

	}

	/**
	 * @param partition
	 * @param events
	 */
	private void allocateIPChannelsFromClientToServer(final Partition partition,
			final Stream<AbstractEventInstance> events) {
		// The cast relies on both callers passing only runnable-with-arguments event instances.
		events
				.filter(e -> e.getDestPartition().equals(partition))
				.forEachOrdered(e -> ((AbstractRunnableWithArgsTriggeringEventInstance) e)
						.allocateIPChannelFromClientToServer());
	}

	/**
	 * @param partition
	 */
	private void allocateIPChannelsPartitionStates(Partition partition) {
		// Only with more than one partition. The channel "Rte_State<partition>" has this partition
		// as source and every partition, including itself, as destination.
		if (IntermediateModel.getInstance().getPartitions().size() > 1) {
			final String name = "Rte_State" + partition.getName();
			final StateIPChannel channel = (StateIPChannel) IntermediateModel.getInstance()
					.addOrGetIpChannel(new StateIPChannel(name));
			channel.addSrcPartition(partition);

			for (Partition destPartition : IntermediateModel.getInstance().getPartitions()) {
				channel.addDestPartition(destPartition);
			}

			partition.setRtePartitionStateIPChannel(channel);
		}
	}

	private void allocateIPChannelsSchMPartitionStates(Partition partition) {
		// Like the RTE state channel, but only for partitions that contain BSW module instances.
		if (IntermediateModel.getInstance().getPartitions().size() > 1
				&& !partition.getBswModuleInstances().isEmpty()) {
			final String name = "SchM_State" + partition.getName();
			final StateIPChannel channel = (StateIPChannel) IntermediateModel.getInstance()
					.addOrGetIpChannel(new StateIPChannel(name));
			channel.addSrcPartition(partition);

			for (Partition destPartition : IntermediateModel.getInstance().getPartitions()) {
				channel.addDestPartition(destPartition);
			}

			partition.setSchMStateIPChannel(channel);
		}
	}

	/**
	 * The original name is always prefix plus identifier; the unique name uses the identifier or
	 * its toMd5Name form, depending on the human-readable names setting. Counters are kept per
	 * unique name, so each kind has its own sequence and duplicates get "_1", "_2" and so on.
	 */
	private ShortenedName getUniqueBuffer(final String prefix, final String identifier) {
		final String originalName = prefix + identifier;
		String uniqueIdentifier = prefix
				+ (IntermediateModel.getInstance().getEcucAccessor().rte.isHumanReadableBufferNames() ? identifier
						: GeneralHelpers.toMd5Name(identifier));
		if (m_BufferCounter.containsKey(uniqueIdentifier)) {
			int counter = m_BufferCounter.get(uniqueIdentifier) + 1;
			m_BufferCounter.put(uniqueIdentifier, counter);
			uniqueIdentifier = uniqueIdentifier + "_" + counter;
		} else {
			m_BufferCounter.put(uniqueIdentifier, 0);
		}
		return new ShortenedName(uniqueIdentifier, originalName);
	}

	private ShortenedName getNextReceiveBufferName(AbstractVariableDataInstance<? extends AbstractPortInstance> vdi) {
		return getUniqueBuffer("Rte_ReceiveBuffer_", vdi.getUniqueIdentifier());
	}

	private ShortenedName getNextReceiveQueueName(AbstractVariableDataInstance<? extends AbstractPortInstance> vdi) {
		return getUniqueBuffer("Rte_ReceiveQueue_", vdi.getUniqueIdentifier());
	}

	/**
	 * @param mdgi
	 * @return
	 */
	private ShortenedName getNextModeReceiveQueueName(AbstractModeDeclarationGroupInstance mdgi,
			Partition modeUserPartition) {
		return getUniqueBuffer("Rte_ModeReceiveQueue_", mdgi.getUniqueIdentifier(modeUserPartition));
	}

	/**
	 * @param vdi
	 * @return
	 */
	private ShortenedName getNextFeedbackStatusBufferName(
			AbstractVariableDataInstance<? extends AbstractPortInstance> vdi) {
		return getUniqueBuffer("Rte_FeedbackBuffer_", vdi.getUniqueIdentifier());
	}

	/**
	 * @param mdgi
	 * @return
	 */
	private ShortenedName getNextModeVariableName(AbstractModeDeclarationGroupInstance mdgi,
			Partition modeUserPartition) {
		return getUniqueBuffer("Rte_ModeVariable_", mdgi.getUniqueIdentifier(modeUserPartition));
	}

	/**
	 * @param mdgi
	 * @return
	 */
	private ShortenedName getNextModeSwitchSynchFlagVariableName(AbstractModeDeclarationGroupInstance mdgi,
			Partition modeUserPartition) {
		return getUniqueBuffer("Rte_ModeSwitchSynchFlag_", mdgi.getUniqueIdentifier(modeUserPartition));
	}

	/**
	 * @param vdi
	 * @return
	 */
	private ShortenedName getNextDataHandleName(AbstractVariableDataInstance<? extends AbstractPortInstance> vdi) {
		return getUniqueBuffer("Rte_DataHandleBuffer_", vdi.getUniqueIdentifier());
	}

	/**
	 * @param irv
	 * @return
	 */
	private ShortenedName getNextIrvHandleName(AbstractInterRunnableVariable irv) {
		return getUniqueBuffer("Rte_IrvHandleBuffer_", irv.getUniqueIdentifier());
	}

	/**
	 * @param ei
	 * @return
	 */
	private ShortenedName getNextServerInvocationQueueName(AbstractRunnableWithArgsTriggeringEventInstance ei) {
		return getUniqueBuffer("Rte_ServerQueue_", ei.getUniqueIdentifier());
	}

	/**
	 * @param client
	 * @return
	 */
	private ShortenedName getNextClientRequestBufferName(AbstractClient client) {
		return getUniqueBuffer("Rte_ClientRequestBuffer_", client.getUniqueIdentifier());
	}

	/**
	 * @param roi
	 * @return
	 */
	private ShortenedName getNextClientRequestDataTypeName(ROperationInstance roi) {
		return getUniqueBuffer("Rte_ClientRequestBufferType", roi.getUniqueIdentifier());
	}

	/**
	 * @param trigger
	 * @return
	 */
	private ShortenedName getNextTriggerCounterName(AbstractPTrigger trigger) {
		return getUniqueBuffer("Rte_TriggerCounter_", trigger.getQualifiedName());
	}

	/**
	 * @param op
	 * @return
	 */
	private ShortenedName getNextSequenceCounterName(AbstractOperationInstance<RArgumentInstance, ?> op) {
		// Built from component, port and operation names, not from the unique identifier.
		return getUniqueBuffer("Rte_SequenceCounter_", op.getPortInstance().getParent().getName() + "_"
				+ op.getPortInstance().getName() + "_" + op.getName());
	}

	/**
	 * @param op
	 * @return
	 */
	private ShortenedName getActiveCDSPtrName(AbstractOperationInstance<RArgumentInstance, ?> op) {
		return getUniqueBuffer("Rte_CurrentCDSPtr_", op.getPortInstance().getParent().getName() + "_"
				+ op.getPortInstance().getName() + "_" + op.getName());
	}

	/**
	 * allocateTriggerQueuesIPChannels
	 *
	 * @param partition
	 */
	private void allocateTriggerQueuesIPChannels(Partition partition) {
		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			for (SwcPPortInstance providePort : swci.getProvidePortInstances()) {
				for (SwcExternalPTrigger trigger : providePort.getTriggerInstances()) {
					addTriggerBufferVariablesIPChannels(partition, trigger, true);
				}
			}
			for (SwcInternalPTrigger trigger : swci.getInternalTriggerPoints().values()) {
				addTriggerBufferVariablesIPChannels(partition, trigger, true);
			}
		}
	}

	/**
	 * allocateBSWTriggerQueuesIPChannels
	 *
	 * @param partition
	 */
	private void allocateBSWTriggerQueuesIPChannels(Partition partition) {
		// BSW triggers get SCHM-type counter buffers.
		for (BswModuleInstance bswi : partition.getBswModuleInstances()) {
			for (BswPPortInstance providePort : bswi.getProvidePortInstances()) {
				for (BswExternalPTrigger trigger : providePort.getTriggerInstances()) {
					addTriggerBufferVariablesIPChannels(partition, trigger, false);
				}
			}
			for (BswInternalPTrigger trigger : bswi.getInternalTriggerPoints()) {
				addTriggerBufferVariablesIPChannels(partition, trigger, false);
			}
		}
	}

	private void addTriggerBufferVariablesIPChannels(final Partition partition, final AbstractPTrigger trigger,
			final boolean isRteBufferVar) {

		// Queued channels and counters are needed only when the trigger API exists, is not forced
		// unconnected and the trigger is connected.
		if (trigger.getTriggerAPI() != null && !trigger.getTriggerAPI().isForceUnconnected() && trigger.isConnected()) {
			if (trigger.isQueued()) {
				// External queued triggers get one IP channel per task mapping of each
				// inter-partition triggered event.
				if (trigger instanceof AbstractExternalPTrigger) {
					AbstractExternalPTrigger externalTrigger = (AbstractExternalPTrigger) trigger;
					for (ExternalTriggerOccurredEventInstance event : externalTrigger
							.getOrderedInterPartitionTriggerOccurredEventInstances()) {
						for (TaskEventMapping eventMapping : event.getMappings()) {
							externalTrigger.createQueuedTriggerIPChannel(eventMapping);
						}
					}
				}

				// Intra-partition events share one activation counter, whose unsigned type is
				// chosen to fit the queue length.
				if (!trigger.getOrderedIntraPartitionTriggerOccurredEventInstances().isEmpty()) {
					final PrimitiveImplementationDataType uintType = ModelHelpers
							.getSuitableUnsignedIntegerType(trigger.getQueueLength(), true);
					final CPrimitiveVariable counter = uintType.createCVariable(
							getNextTriggerCounterName(trigger).getShortenedName(), null, CScope.GLOBAL);
					partition.addBuffer(new SimpleBuffer(counter, partition,
							isRteBufferVar ? AbstractBuffer.BufferType.RTE : AbstractBuffer.BufferType.SCHM));
					trigger.setActivationCounter(counter);
				}
			}
		}
		// Runs for every trigger, including unconnected and unqueued ones.
		trigger.createTriggeredQueuedEventChainList();
	}

	/**
	 * Returns false for parameter connections. Returns true when an explicit read or receive API
	 * exists that is not a read API with direct data handle access, unless the RipsPlugin handles
	 * explicit buffering. Also returns true for an unqueued element whose data filter is not
	 * "always". A read API that received direct handle access during the optimization pass
	 * therefore no longer forces a buffer by itself, while a receive API always does.
	 */
	private boolean isReceiveBufferOrIPChannelGenerallyRequired(RVariableDataInstance rvdi) {
		if (rvdi.hasParameterConnection()) {
			return false;
		}
		final AbstractReadReceiveAPIFunction readReceiveAPI = rvdi.getReadReceiveAPI();
		if (readReceiveAPI != null) {
			if ((!(readReceiveAPI instanceof AbstractReadAPIFunction)
					|| ((AbstractReadAPIFunction) readReceiveAPI).getDirectDataHandleBufferAccess() == null)
					&& !rvdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
				return true;
			}
		}
		if (!rvdi.isQueued() && !rvdi.getDataFilter().isAlways()) {
			return true;
		}
		return false;
	}
}
