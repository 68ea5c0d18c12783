/*
 * Builds the intermediate model that later code generation reads, starting from an AUTOSAR root
 * and an ECU id and running a fixed sequence of allocation steps whose set depends on the
 * generation phase. buildIntermediateModel is the entry point: every step writes into the
 * IntermediateModel singleton and reports into one shared status object, and the sequence stops
 * after the checked steps once that status is no longer OK. Later steps read what earlier ones
 * created (data types, instances, events, tasks, callbacks), so the call order matters. A map from
 * receive buffers to their accessing tasks is filled per partition during data-consistency
 * allocation and later consumed when OS resources and spinlocks are assigned. At the end, event
 * mappings that no event allocator consumed are reported into the status.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.contractphase.ContractBswModuleInstanceAllocator;
import lorlara.tresos.rte2.contractphase.ContractComponentInstanceAllocator;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.SimpleBuffer;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.lifecycle.RteCommonInitAPI;
import lorlara.tresos.rte2.model.api.lifecycle.RteStartTiming;
import lorlara.tresos.rte2.model.api.lifecycle.RteStartTimingPartition;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupInvalidationCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupReceptionCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupReceptionOutdatedCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupTransAckCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupTransErrCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupTransOutdatedCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalInvalidationCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalReceptionCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalReceptionOutdatedCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalTransAckCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalTransErrCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalTransOutdatedCallback;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.CSSerializer;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.InitEventInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskChain;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswSchedulableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatMap;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;

import eb.tresos.swcutils.api.asr40.AbstractBaseTypePropertiesAccessor;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * One instance holds the inputs of one model build. rbs2accessingTasks is instance state that
 * accumulates across partitions, so a fresh PreProcessor starts with an empty map.
 */
public class PreProcessor {
	
	/**
	 * Model root handed to every allocator this class creates, together with m_ecuId.
	 */
	private final IAUTOSAR m_autosarRoot;
	/**
	 * Read from the IntermediateModel singleton in the constructor, so the singleton must already
	 * hold its ECUC accessor when a PreProcessor is created.
	 */
	private final EcuCDataModelAccessor m_ecucAccessor;	
	private final AbstractBaseTypePropertiesAccessor m_baseTypePropertiesAccessor;
	private final String m_ecuId;
	/**
	 * Shared sink for every step's results; buildIntermediateModel and several allocate methods
	 * test isOk() after a step and return early when it is false.
	 */
	private APIOperationStatus m_status = null;
	/**
	 * Selects which allocators run: FULL enables both the RTE and BSW scheduler parts, RTE_ONLY
	 * and BSW_SCHED_ONLY each enable one side, and RTE_CONTRACT enables the contract subset.
	 */
	private final GenerationPhase m_generationPhase;
	
	/**
	 * 255 sets bits 0 to 7, so it contains each of the four flags below; allocateTraceHooks tests
	 * each flag with a bitwise AND.
	 */
	private static final int TRACE_HOOKS_ALL      = 255;
	/**
	 * Single-bit flags meant to be OR-ed into the type mask, e.g. TRACE_HOOKS_RUNNABLE |
	 * TRACE_HOOKS_TASK gives 3 and enables only runnable and task hooks.
	 */
	private static final int TRACE_HOOKS_RUNNABLE = 1<<0;
	private static final int TRACE_HOOKS_TASK     = 1<<1;
	private static final int TRACE_HOOKS_API      = 1<<2;
	private static final int TRACE_HOOKS_COM      = 1<<3;
	
	/**
	 * Filled by allocateDataConsistency through putAll, so a buffer seen again in a later
	 * partition keeps the later task set. Insertion order is kept, which fixes the order in which
	 * allocateOsResourcesAndSpinlocks assigns OS resources.
	 */
	private final Map<ReceiveBufferInstance, Set<OsTask>> rbs2accessingTasks = new LinkedHashMap<ReceiveBufferInstance, Set<OsTask>>();

	
    public PreProcessor(IAUTOSAR autosarRoot, AbstractBaseTypePropertiesAccessor baseTypePropertiesAccessor,
    		String ecuId, GenerationPhase generationPhase,
    		APIOperationStatus status) {
    	m_autosarRoot = autosarRoot;
        m_status = status;
        m_generationPhase = generationPhase;
    	m_ecuId = ecuId;
    	m_baseTypePropertiesAccessor = baseTypePropertiesAccessor;
        // Taken from the singleton rather than a parameter; every ECUC query in this class goes
        // through this accessor.
        m_ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();
    }

    /**
     * Runs all steps in dependency order and returns at the first checked step that leaves the
     * status not OK; steps without a check are followed by the next step regardless, and their
     * errors are only seen by the next check.
     */
    public void buildIntermediateModel() {
		// Types come first because later steps look them up in ImplementationDataTypes, for
		// example the counter types in allocateDataFilterCounters and the OS types of the task
		// trace hook arguments.
		allocateDataTypes(m_status);
		if (!m_status.isOk())
			return;
		
		// Partitions and their SWC and BSW instances must exist before APIs, runnables and events
		// are attached to them.
		allocateBswModuleAndSwcInstances(m_status);
		if (!m_status.isOk())
			return;
		
		allocateAPIsAndExecutableInstances(m_status);
		if (!m_status.isOk())
			return;
		
		// Not followed by a status check; it only walks the receive signals and signal groups
		// created so far.
		allocateComTimeoutFactors();
		
    	// Each event allocator adds the mapping contexts it consumed; the set is read only at the
    	// very end by reportUnusedMappingsWarnings. Duplicates collapse because it is a set.
    	Collection<DCtxt> usedEventToTaskMappings = new LinkedHashSet<DCtxt>();    	
		allocateEventInstances(usedEventToTaskMappings, m_status);
		if (!m_status.isOk())
			return;
		
		// Depends on the event instances just allocated, since it tests for init events mapped as
		// INITRUNNABLEBATCH.
		allocateRteStartTimingAPIs();
		allocateRetransformerFunctions();				
				
		// Errors added here are not checked until after allocateTasks.
		for (Partition partition : IntermediateModel.getInstance().getPartitions())
			allocateTransformers(partition, m_status);
		
		allocateBufferQueueIpChannels();
		
		// Tasks are allocated after event instances and IP channels, and before any
		// data-consistency allocation that maps buffers to accessing tasks.
		allocateTasks(m_status);
		if (!m_status.isOk())
			return;
		
		allocateMeasurement(m_status);
		if (!m_status.isOk())
			return;
		
		// allocateTraceHooks reads partition.getCallbacks(), so the callbacks allocated by
		// allocateComCallbacks for the same partition are done first in this loop.
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			allocateComCallbacks(partition);
			allocateTraceHooks(partition, TRACE_HOOKS_ALL);
			
			allocateRteAPIObjects(partition);
			// Fills rbs2accessingTasks for this partition, which allocateOsResourcesAndSpinlocks
			// reads after this loop.
			allocateDataConsistency(partition);
		    allocateModeDisablingDependencyTypes(partition);
		}

		// Runs once after every partition has its own data consistency, because IP channels and
		// coherency groups span partitions.
		DataConsistencyAllocator.allocateIPChannelDataConsistency();
		CoherencyGroup.allocateDataConsistency(IntermediateModel.getInstance().getCoherencyGroups().values());
		
		// Must come after the partition loop and the two cross-partition steps, since it reads
		// rbs2accessingTasks and the coherency groups' buffers and channels.
		allocateOsResourcesAndSpinlocks();
		
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			allocateDataFilterCounters(partition);
			// The common init API is created last for each partition, after its data filter
			// counters have been added as buffers.
			partition.setRteCommonInitAPI(new RteCommonInitAPI(partition));
		}
		
		// Needs the mappings collected during allocateEventInstances; reached only if no checked
		// step failed.
		reportUnusedMappingsWarnings(usedEventToTaskMappings, m_status);
	}
    
    
    /**
     * For every partition, merges its receive signals and receive signal groups into one set and
     * asks each one's alive-timeout handler to allocate timeout factors for its receiving variable
     * data instances.
     */
    private void allocateComTimeoutFactors()
	{
		IntermediateModel
		.getInstance()
			.getPartitions()
			.stream()
				.flatMap(p-> GeneralHelpers.unionSet(p.getReceiveSignals(), p.getReceiveSignalGroups()).stream())
				.forEach(t->t.getAliveTimeoutHandler().allocateComTimeoutFactorsForRvdis());
	}

	/**
	 * Three passes: each coherency group first allocates its spinlock and an OS resource from the
	 * shared buffer-to-task map and records the buffers and IP channels it covers; buffers outside
	 * every group that use OS-resource consistency then get their own resource, added to their
	 * accessing tasks; finally SMC IP channels outside every group get an OS resource and, when
	 * needed, a spinlock. For example, a buffer already covered by a group is skipped in the
	 * second pass even if its mechanism is OS-resource based.
	 */
	private void allocateOsResourcesAndSpinlocks() {
		Set<ReceiveBufferInstance> rbsOfAllCGs = new LinkedHashSet<>();
		Set<VariableDataIPChannel> ipChnsOfAllCGs = new LinkedHashSet<>();
		
		// Read once and reused for every ungrouped IP channel in the last pass.
		EcuCDataModelAccessor.SpinlockAllocationStrategy strategy =  m_ecucAccessor.rte.getSpinlockAllocationStrategy();
		for(CoherencyGroup cg: IntermediateModel.getInstance().getCoherencyGroups().values()) {
			cg.allocateSpinlock();
			cg.allocateOsResource(rbs2accessingTasks);
			rbsOfAllCGs.addAll(cg.getRbsOfCG());
			ipChnsOfAllCGs.addAll(cg.getIpChnsOfCG());
		}
		
		// Iterates over the map's keys only, so buffers never recorded by data-consistency
		// allocation get no resource here.
		rbs2accessingTasks.keySet().stream().filter(rb -> !rbsOfAllCGs.contains(rb) &&
				rb.getDataConsistencyMechanism() == DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY)
		.forEach(rb -> rb.setOsResource(DataConsistencyAllocator.allocateOsResourceAndAddToTasks(rb.getPartition(), rbs2accessingTasks.get(rb))));
		
		// Channels handled by a coherency group are skipped so they are not given a second OS
		// resource or spinlock.
		for(AbstractIPChannel ipChn : IntermediateModel.getInstance().getSmcIpChannelsAndGroups()) {
			if(!ipChnsOfAllCGs.contains(ipChn)) {
				ipChn.allocateOsResourceAndAddToTasks();
				if(ipChn.isSpinlockAllocationRequired())
					ipChn.setOsSpinlockAndAddAccessingPartitions(strategy.allocate(ipChn));
			}
		}
	}

	/**
	 * Allocates the buffer variables used by transformer chains in one partition: for send signals
	 * the call serializer of each client operation and the result serializer of the provided
	 * operation, for receive signals their own buffers, and for provided data and external trigger
	 * points the merged serializer chains, whose lists are stored on the public fields of those
	 * objects.
	 */
	private void allocateTransformers(Partition partition, APIOperationStatus status) {		
		for (SendSignal sendSignal : partition.getSendSignals()) {
			for (ROperationInstance roi : sendSignal.getROIs()) {
				CSSerializer callSignalSerializer = roi.getCallSignalSerializer(); 
				callSignalSerializer.allocateBufferVariablesOfChain(status);
			}
			
			POperationInstance poi = sendSignal.getProvideOperationInstance();
			// A send signal has no provided operation instance when it carries no server result;
			// only then is the result serializer skipped.
			if (poi != null) {
				CSSerializer resultSignalSerializer = poi.getResultSignalSerializer(sendSignal);
				resultSignalSerializer.allocateBufferVariablesOfChain(status);
			}
		}
	
		for (ReceiveSignal receiveSignal : partition.getReceiveSignals()) {
			receiveSignal.allocateBufferVariables();
		}

		
		// Four lists are kept per provided data instance because intra- and inter-partition
		// signals and signal groups are merged separately.
		for (PVariableDataInstance pvdi : partition.getPVariableDataInstances()) {
			pvdi.mergedSRChainsOfSigs =  getMergedSRChainsAndAllocateBuffers(
					pvdi.getTransformedSendSignals(), status);
			pvdi.mergedSRChainsOfSigGroups = getMergedSRChainsAndAllocateBuffers(
					pvdi.getTransformedSendSignalGroups(), status);
			pvdi.mergedSRChainsOfIPSigs = getMergedSRChainsAndAllocateBuffers(
					pvdi.getTransformedIPSendSignals(), status);
			pvdi.mergedSRChainsOfIPSigGroups = getMergedSRChainsAndAllocateBuffers(
					pvdi.getTransformedIPSendSignalGroups(),
					status);
		}
		
		// The set removes a trigger point reachable from several send signals so its chains are
		// merged and allocated once, in first-seen order.
		for (SwcExternalPTrigger trgPoint : partition
				.getSendSignals()
					.stream()
						.flatMap(sendSignal -> sendSignal.getExternalTriggerPoints().stream())
						.collect(Collectors.toCollection(LinkedHashSet::new))) {
			trgPoint.mergedSRChainsOfSigs = getMergedSRChainsAndAllocateBuffers(
					trgPoint.getTransformedSendSignals(), status);
		}
	}

	/**
	 * Maps each transformable to its SRSerializer, lets SRSerializer.mergeChains combine them into
	 * root chains, and allocates buffer variables along each merged root; the merged list is
	 * returned so callers can store it.
	 */
	private List<SRSerializer> getMergedSRChainsAndAllocateBuffers(Set<? extends Transformable> transformables,
			APIOperationStatus status) {
		List<SRSerializer> mergedRootTransformersOfSigs =
				SRSerializer.mergeChains(transformables
					.stream()
						.map(sendSig -> sendSig.getSRSerializer())
						.collect(Collectors.toList()));
		for (SRSerializer mergedRootTransformer : mergedRootTransformersOfSigs) {
			mergedRootTransformer.allocateBufferVariablesOfChain(status);
		}
		return mergedRootTransformersOfSigs;
	}
	
	/**
	 * Creates an InvSRXfrmChainFunc for each pairing of a transformed receive signal or group with
	 * its consumer: required external triggers, receiving data instances of the partition, and
	 * receiving data instances reached through inter-partition signals and signal groups.
	 */
	private void allocateRetransformerFunctions() {
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
						
			// The set ensures a trigger shared by several receive signals is handled once.
			for (SwcExternalRTrigger reqTrg : partition
					.getReceiveSignals()
						.stream()
							.flatMap(receiveSignal -> receiveSignal.getRequiredTriggers().stream())
							.collect(Collectors.toCollection(LinkedHashSet::new))) {
				for (ReceiveSignal rSignal : reqTrg.getTransformedReceiveSignals()) {
					InvSRXfrmChainFunc.newInstance(partition, rSignal, reqTrg);
				}
			}
			
			for (RVariableDataInstance rvdi : partition.getRVariableDataInstances()) {
				allocateRetransformerFunctions(rvdi.getTransformedReceiveSignals(), rvdi, partition);
				allocateRetransformerFunctions(rvdi.getTransformedReceiveSignalGroups(), rvdi, partition);
			}
			
			// Inter-partition receivers are reached from the signals of this partition, but their
			// functions belong to the receiving component's partition.
			for (RVariableDataInstance rvdi : partition
					.getReceiveSignals()
						.stream()
							.flatMap(rSig -> rSig.getInterPartitionVariableDataInstances().stream())
							.collect(Collectors.toCollection(LinkedHashSet::new))) {
				// The partition passed is the receiver's, taken from its port instance's parent,
				// not the loop variable.
				allocateRetransformerFunctions(rvdi.getTransformedIPReceiveSignals(), rvdi, rvdi.getPortInstance().getParent().getPartition());
			}
			
			for (RVariableDataInstance rvdi : partition
					.getReceiveSignalGroups()
						.stream()
							.flatMap(rSigGrp -> rSigGrp.getInterPartitionVariableDataInstances().stream())
							.collect(Collectors.toCollection(LinkedHashSet::new))) {
				allocateRetransformerFunctions(rvdi.getTransformedIPReceiveSignalGroups(), rvdi, rvdi.getPortInstance().getParent().getPartition());
			}
		}
	}

	/**
	 * Creates one function per transformable; an empty set creates nothing.
	 */
	private void allocateRetransformerFunctions(
			Set<? extends Transformable> transformables, RVariableDataInstance rvdi, Partition partition) {
		for (Transformable transformable : transformables) {
			InvSRXfrmChainFunc.newInstance(partition, transformable, rvdi);
		}
	}    
    
	/**
	 * For each variable-data IP channel that has this partition among its sources and at least one
	 * destination, checks the filter of the first destination; a ONE_EVERY_N filter gets a global
	 * unsigned counter whose type ModelHelpers picks from the filter period, initialised from the
	 * filter and added as an RTE buffer of the partition. A channel named X yields the counter
	 * Rte_FilterCounter_X.
	 */
	private void allocateDataFilterCounters(Partition partition) {
		for (AbstractIPChannel channel : IntermediateModel.getInstance().getIpChannels().values()) {
			if (channel instanceof VariableDataIPChannel) {
				VariableDataIPChannel vdChannel = (VariableDataIPChannel)channel;
				// The size check keeps iterator().next() below from throwing
				// NoSuchElementException on a channel with no destinations.
				if (vdChannel.getSrcPartitions().contains(partition) && vdChannel.getDestRVariableDataInstances().size() > 0) {
					// Only the first destination's filter is consulted, so the counter reflects
					// that receiver's period.
					DataFilter dataFilter = ((AbstractRVariableDataInstance)vdChannel.getDestRVariableDataInstances().iterator().next()).getDataFilter();
					if (dataFilter.isOneEveryN()) {
						PrimitiveImplementationDataType counterType =
							ModelHelpers.getSuitableUnsignedIntegerType(dataFilter.getPeriod(), true);
						CPrimitiveVariable dataFilterCounter = counterType.createCVariable("Rte_FilterCounter_" + vdChannel.getName(), null, CScope.GLOBAL);
						partition.addBuffer(new SimpleBuffer(dataFilterCounter, CPrimitiveValue.unsignedValue(dataFilter.getDataFilterCounterInit()), partition, AbstractBuffer.BufferType.RTE, false ));
						
						// Stored on the channel so code generation for the channel can reference
						// the same variable that was registered as a buffer.
						vdChannel.setDataFilterCounter(dataFilterCounter);
					}
				}
			}
		}
		
	}

	/**
	 * Reports mappings that no event allocator used. On the RTE side each SWC name's mappings are
	 * grouped by event reference; an unused mapping whose event has more than one task reference
	 * is reported as mapped more than once, any other unused mapping as unused. For example, an
	 * event mapped to T1 and T2 where only the T1 mapping was used reports the T2 mapping with the
	 * list [T1, T2]. The BSW side applies the same grouping to BSW event mappings.
	 */
	private void reportUnusedMappingsWarnings(Collection<DCtxt> usedEventToTaskMappings,
			APIOperationStatus status) {
		if (GenerationPhase.FULL.equals(m_generationPhase) || GenerationPhase.RTE_ONLY.equals(m_generationPhase)) {
			for (Map.Entry<String, List<DCtxt>> swcToMappings : m_ecucAccessor.rte.getEventToTaskMappings().entrySet()) {			
				// Grouping applies only when some partition holds an instance with this SWC name;
				// otherwise every unused mapping of the name is reported as unused.
				if (IntermediateModel.getInstance().getPartitions().stream().anyMatch(
						partition ->
							partition
								.getSwcBswInstances()
								.stream()
								.anyMatch(swcBswInstance -> swcBswInstance.getSwcBswInstanceName().equals(swcToMappings.getKey())))) {					
	
					// Collects every task reference per event reference, used mappings included,
					// so a second mapping of the same event is detected even when the first was
					// used.
					Map<String, List<String>> eventRefCounts = new HashMap<String, List<String>>();
					for(DCtxt mapping : swcToMappings.getValue()) {
						String eventRef = EcuCDataModelAccessor.getRefString(mapping, "RteEventRef");
						String taskRef = EcuCDataModelAccessor.getRefString(mapping, "RteMappedToTaskRef");
						if(eventRefCounts.containsKey(eventRef)) {
							eventRefCounts.get(eventRef).add(taskRef);
						}
						else {
							List<String> taskRefs = new ArrayList<String>();
							taskRefs.add(taskRef);
							eventRefCounts.put(eventRef, taskRefs);
						}
					}
					
					for(DCtxt mapping : swcToMappings.getValue()) {
						// Mappings without a task name are not reported here.
						if (!usedEventToTaskMappings.contains(mapping) && 
							m_ecucAccessor.rte.getTaskNameOfMapping(mapping) != null) {
							
							// Never null, because the loop above counted every mapping of this
							// same list under the same key.
							List<String> taskRefs = eventRefCounts.get(EcuCDataModelAccessor.getRefString(mapping, "RteEventRef"));
							if(taskRefs.size() > 1) {								
								status.addStatus(RteOperationStatus.EVENT_CAN_BE_MAPPED_TO_TASK_ONLY_ONCE(EcuCDataModelAccessor.getRefString(mapping, "RteEventRef"),
										taskRefs.toString(), "[eb_custom_rte.verifier.event_can_be_mapped_to_task_only_once]"));
							}
							else
								status.addStatus(RteOperationStatus.ECUC_UNUSED_EVENT_MAPPING(mapping.getPathWithoutType("ASPath")));
						}
					}
				}
				else {
					for(DCtxt mapping : swcToMappings.getValue()) {
						if (!usedEventToTaskMappings.contains(mapping) && 
							m_ecucAccessor.rte.getTaskNameOfMapping(mapping) != null) {
								status.addStatus(RteOperationStatus.ECUC_UNUSED_EVENT_MAPPING(mapping.getPathWithoutType("ASPath")));
						}
					}
				}
			}
			
			// ISR mappings are reported when unused, without the task-name check applied to task
			// mappings.
			for (DCtxt mapping : m_ecucAccessor.rte.getEventToIsrMappings()) {
				if (!usedEventToTaskMappings.contains(mapping)) {
					status.addStatus(RteOperationStatus.ECUC_UNUSED_EVENT_MAPPING(mapping.getPathWithoutType("ASPath")));
				}
			}
		}
		
		// Runs independently of the RTE block; in FULL both blocks run.
		if (GenerationPhase.FULL.equals(m_generationPhase) || GenerationPhase.BSW_SCHED_ONLY.equals(m_generationPhase)) {
			List<DCtxt> swcToMappings =  m_ecucAccessor.schM.getBswEventToTaskMappings();
			// Same grouping as the RTE side, but over all BSW mappings at once rather than per
			// instance name.
			Map<String, List<String>> eventRefCounts = new HashMap<String, List<String>>();
			for(DCtxt mapping : swcToMappings) {
				String eventRef = EcuCDataModelAccessor.getRefString(mapping, "RteEventRef");
				String taskRef = EcuCDataModelAccessor.getRefString(mapping, "RteMappedToTaskRef");
				if(eventRefCounts.containsKey(eventRef)) {
					List<String> taskRefs = eventRefCounts.get(eventRef);
					taskRefs.add(taskRef);
				}
				else {
					List<String> taskRefs = new ArrayList<String>();
					taskRefs.add(taskRef);
					eventRefCounts.put(eventRef, taskRefs);
				}
			}
			for(DCtxt mapping : swcToMappings) {
				if (!usedEventToTaskMappings.contains(mapping) && 
						m_ecucAccessor.rte.getTaskNameOfMapping(mapping) != null) {
					List<String> taskRefs = eventRefCounts.get(EcuCDataModelAccessor.getRefString(mapping, "RteEventRef"));
					if(taskRefs.size()>1) {
						status.addStatus(RteOperationStatus.EVENT_CAN_BE_MAPPED_TO_TASK_ONLY_ONCE(EcuCDataModelAccessor.getRefString(mapping, "RteEventRef"),
								taskRefs.toString(), "[eb_custom_rte.verifier.event_can_be_mapped_to_task_only_once]"));
					}
					else  {	
						status.addStatus(RteOperationStatus.ECUC_UNUSED_EVENT_MAPPING(mapping.getPathWithoutType("ASPath")));
					}
				}
			}
			
			// Unused BSW ISR mappings are reported like the RTE ones.
			for (DCtxt mapping : m_ecucAccessor.schM.getBswEventToIsrMappings()) {
				if (!usedEventToTaskMappings.contains(mapping)) {
					status.addStatus(RteOperationStatus.ECUC_UNUSED_EVENT_MAPPING(mapping.getPathWithoutType("ASPath")));
				}
			}
		}
	}


	/**
	 * A new allocator is created for each partition; its buffer-to-task map is merged into
	 * rbs2accessingTasks, and putAll replaces an existing entry for the same buffer. Contract
	 * phases skip this step.
	 */
	private void allocateDataConsistency(Partition partition) {
		if (GenerationPhase.FULL.equals(m_generationPhase) ||
			GenerationPhase.RTE_ONLY.equals(m_generationPhase) ||
			GenerationPhase.BSW_SCHED_ONLY.equals(m_generationPhase)){
			DataConsistencyAllocator dataConsistencyAllocator = new DataConsistencyAllocator(m_autosarRoot, m_ecuId);
			dataConsistencyAllocator.allocate(partition);
			rbs2accessingTasks.putAll(dataConsistencyAllocator.rbs2accessingTasks);
		}
	}


	/**
	 * Runs in RTE source and RTE contract phases. For each SWC instance it allocates a section
	 * entry for every API, OS objects only in source phases, then attaches the component data
	 * structure instance; only source phases allocate the init section entries, after that
	 * instance is set.
	 */
	private void allocateRteAPIObjects(Partition partition) {
		boolean isRteSourceGeneration = GenerationPhase.FULL.equals(m_generationPhase) ||
				GenerationPhase.RTE_ONLY.equals(m_generationPhase);
		if (isRteSourceGeneration || 
			GenerationPhase.RTE_CONTRACT.equals(m_generationPhase)) {
			for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
				for (AbstractRteAPIFunction api : swci.getRteAPIFunctions().values()) {
					api.allocateSectionEntry();
					if (isRteSourceGeneration) {
						api.allocateOsObjects();
					}
				}
				
				// One structure per component type is shared by all instances of that type in the
				// partition; each instance gets its own structure instance.
				ComponentDataStructure cds = partition.addOrGetComponentDataStructure(swci.getComponentType());
				ComponentDataStructureInstance cdsInstance = cds.getInstance(swci);
				swci.setComponentDataStructureInstance(cdsInstance);
				
				// Only single-instance components get a constant global handle, e.g. component
				// type Foo gives Rte_Inst_Foo, initialised with the address of its structure
				// instance.
				if (!swci.isSupportsMultipleInstantiation()) {
					PointerImplementationDataType pointerToCdsType = new PointerImplementationDataType(cds, true);
					CPointer instanceHandle = pointerToCdsType.createCVariable(
							"Rte_Inst_" + swci.getComponentTypeName(),
							EnumSet.of(CVariable.Options.CONST), CScope.GLOBAL);
					
					instanceHandle.setInitValue(cdsInstance.getAddress());
					swci.setInstHandle(instanceHandle);
				}
				
				if (isRteSourceGeneration) {
					for (AbstractRteAPIFunction api : swci.getRteAPIFunctions().values()) {
						api.allocateSectionEntryInit();
					}
				}
			}
		}
	}
	
	
	/**
	 * Each signal or signal group of the partition allocates its own COM callbacks; nothing
	 * happens outside FULL and RTE_ONLY.
	 */
	private void allocateComCallbacks(Partition partition) {
		if (GenerationPhase.FULL.equals(m_generationPhase) ||
			GenerationPhase.RTE_ONLY.equals(m_generationPhase)) {	
			for (Transformable signalOrSignalGroup : partition.getAllSignalAndSignalGroups()) {
				signalOrSignalGroup.allocateCallbacks();
			}
		}
	}

	
	/**
	 * The task allocator reports into the status, which buildIntermediateModel checks right after.
	 */
	private void allocateTasks(APIOperationStatus status) {
		if (GenerationPhase.FULL.equals(m_generationPhase) ||
			GenerationPhase.RTE_ONLY.equals(m_generationPhase) ||
			GenerationPhase.BSW_SCHED_ONLY.equals(m_generationPhase)) {
			TaskAllocator taskAllocator = new TaskAllocator(m_autosarRoot, m_ecuId);
			taskAllocator.allocate(status);
		}
	}
	
    
    /**
     * Allocates BSW event instances in FULL or BSW_SCHED_ONLY and RTE event instances in FULL or
     * RTE_ONLY, collecting the mappings each consumed. Calling-chain analysis runs after both and
     * before the mode tasks, which are allocated only by allocators that ran. Data consistency per
     * partition, client data structures and client ids follow; in RTE_CONTRACT neither event
     * allocator runs but the analysis and client steps still do.
     */
    private void allocateEventInstances(Collection<DCtxt> usedEventToTaskMappings,
    		APIOperationStatus status) {
    	// Stays null when the phase excludes BSW events, which later skips allocateModeTasks.
    	BswEventInstanceAllocator bswEventInstanceAllocator = null;
    	if (GenerationPhase.FULL.equals(m_generationPhase) ||
    		GenerationPhase.BSW_SCHED_ONLY.equals(m_generationPhase)) {
    		bswEventInstanceAllocator = new BswEventInstanceAllocator(m_autosarRoot, m_ecuId);
    		bswEventInstanceAllocator.allocate(status);
    		usedEventToTaskMappings.addAll(bswEventInstanceAllocator.getUsedEventMappings());
    	}
    	
    	RteEventInstanceAllocator eventInstanceAllocator = null;
    	if (GenerationPhase.FULL.equals(m_generationPhase) ||
    		GenerationPhase.RTE_ONLY.equals(m_generationPhase)) {
    		eventInstanceAllocator = new RteEventInstanceAllocator(m_autosarRoot, m_ecuId);
    		eventInstanceAllocator.allocate(status);
    		usedEventToTaskMappings.addAll(eventInstanceAllocator.getUsedEventMappings());
    	}
		
		// Runs between event allocation and mode task allocation in every phase.
		CallingChainAnalyzer.run();
		
		if (bswEventInstanceAllocator != null) {
			bswEventInstanceAllocator.allocateModeTasks();
		}		
		
		if (eventInstanceAllocator != null) {
			eventInstanceAllocator.allocateModeTasks();
		}
		
		if (GenerationPhase.FULL.equals(m_generationPhase) ||
	    		GenerationPhase.RTE_ONLY.equals(m_generationPhase) ||
	    		GenerationPhase.BSW_SCHED_ONLY.equals(m_generationPhase)) {
			for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
				// m_status is the same object as the status parameter when called from
				// buildIntermediateModel.
				EADataConsistencyAllocator dataConsistencyAllocator = 
						new EADataConsistencyAllocator(m_autosarRoot, m_ecuId, m_generationPhase, m_status);		
				dataConsistencyAllocator.allocate(partition);
			}
		}
		allocateClientDataStructures();
		// Called after allocateClientDataStructures because that step merges clients, so numbering
		// sees the merged client lists.
		assignClientIds();
	}
    
    /**
     * For each SWC or BSW instance, taken once even if several partitions list it, collects the
     * operation instances of all require ports and makes three ordered passes: merge clients of
     * every instance, assign each client its task, then allocate data structures. Merging finishes
     * for all instances before any client task is computed.
     */
    private void allocateClientDataStructures() {
		for (AbstractSwcBswInstance swcBswInst : IntermediateModel.getInstance().getPartitions()
				.stream()
					.flatMap(p -> p.getSwcBswInstances().stream())
					.collect(Collectors.toCollection(LinkedHashSet::new))) {
	
			LinkedHashSet<AbstractROperationInstance<?, ?, ?>> rois =
					swcBswInst.getRequirePortInstances()
						.stream()
							.flatMap(rp -> rp.getOperationInstances().stream())
							.collect(Collectors.toCollection(LinkedHashSet::new));
			rois.stream().forEachOrdered(roi -> roi.mergeClients());
			// a client's task is the one task its executables are mapped to (none when they have several or none)
			rois.stream().flatMap(roi -> roi.getClients().stream()).forEachOrdered(client -> {
				Set<OsTask> tasks = TaskPreemptionInfo.collectMappedTasks(client.getExecutableInstances(), false);
				client.setClientTask(tasks.size() == 1 ? tasks.iterator().next() : null);
			});
			rois.stream().forEachOrdered(roi -> allocateClientDataStructure(roi));
		}
	}
    
    /**
     * A structure is allocated for an inter-ECU call, or for a connected call that has a call API,
     * whose server side has an operation-invoked event, and that has at least one client; since &&
     * binds tighter than ||, the inter-ECU case needs none of the other conditions. One type is
     * added per operation instance and one static instance per client.
     */
    private void allocateClientDataStructure(AbstractROperationInstance<?, ?, ?> roi) {
		if (roi.isInterEcuCall() ||		
			roi.isConnected() && 
				roi.getCallAPIFunction() != null &&
				roi.getConnectedOperationInstance().getOperationInvokedEventInstance() != null &&
				roi.getClients().size() > 0) {
			
			String currentClienDSHash = generateClientDSHash(roi);
			
			ClientDataStructureType cdsType = new ClientDataStructureType(roi, currentClienDSHash);
			roi.getPartition().addClientDataStructureType(cdsType);
	
			// The index numbers clients in iteration order, giving Rte_ClientDS_<hash>_0, _1 and
			// so on within one type.
			int i = 0;
			for (AbstractClient client : roi.getClients()) {
				ClientDataStructureInstance clientDataStructure = new ClientDataStructureInstance(
						cdsType,
						"Rte_ClientDS_" + currentClienDSHash + "_" + i, null,
						EnumSet.of(CVariable.Options.STATIC),
						CScope.GLOBAL, client);
				roi.getPartition().addClientDataStructure(clientDataStructure);
				++i;
			}
		}
	}
    
    /**
     * Concatenates the parent instance name, port name and operation name with no separator and
     * turns the result into a name through GeneralHelpers.toMd5Name, so the same three names
     * always give the same hash.
     */
    private final String generateClientDSHash(AbstractROperationInstance<?, ?, ?> roi) {
		AbstractPortInstance portInstance = roi.getPortInstance();		
		StringBuilder uniqueName = new StringBuilder();
		
		uniqueName.append(portInstance.getParent().getName());
		uniqueName.append((portInstance).getName());
		uniqueName.append(roi.getName());
		
		return GeneralHelpers.toMd5Name(uniqueName.toString());
	}
    
    /**
     * For each operation-invoked event, numbers the clients of every connected client operation of
     * every server operation consecutively from 0, so ids are unique per event; e.g. connected
     * operations with 2 and 1 clients give ids 0, 1 and 2. Afterwards, clients of inter-ECU calls
     * on SWC require ports are renumbered from 0 per operation, overwriting any id from the first
     * pass.
     */
    private void assignClientIds() {
		for (AbstractEventInstance event : IntermediateModel.getInstance().getEvents()) {
			if (event instanceof OperationInvokedEventInstance) {
				OperationInvokedEventInstance ei = (OperationInvokedEventInstance)event;
				int clientId = 0;
				for (AbstractPOperationInstance<?, ?> poi : ei.getOperationInstances()) {
					// Raw iterator: each element is cast to the client operation type.
					for (Iterator iterator = poi.getConnectedOperationInstances().iterator(); iterator.hasNext();) {
						AbstractROperationInstance<?, ?, ?> roi = (AbstractROperationInstance<?, ?, ?>)iterator.next();
						for (AbstractClient client : roi.getClients()) {
							client.setClientId(clientId);
							clientId++;
						}
					}
				}
			}
		}

		// Only SWC require ports are visited here; BSW instances get no inter-ECU renumbering.
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
				for (SwcRPortInstance requirePort : swci.getRequirePortInstances()) {
					for (ROperationInstance op : requirePort.getOperationInstances()) {
						if (op.isInterEcuCall()) {
							int clientId = 0;
							for (AbstractClient client : op.getClients()) {
								client.setClientId(clientId);
								clientId++;
							}
						}
					}
				}
			}
		}
	}
    
    /**
     * The allocator receives the phase and decides itself what to allocate.
     */
    private void allocateBufferQueueIpChannels() {
    	BufferQueueIPChannelAllocator bufferQueueIPChannelAllocator = 
    			new BufferQueueIPChannelAllocator(m_autosarRoot, m_ecuId);
    	bufferQueueIPChannelAllocator.allocate(m_generationPhase);
    }

    
    /**
     * Runs in every phase; buildIntermediateModel checks the status afterwards.
     */
    private void allocateMeasurement(APIOperationStatus status) {
    	MeasurementAllocator allocator = new MeasurementAllocator(m_autosarRoot, m_ecuId);
		allocator.allocate(status);
    }


    /**
     * Runs the SWC API allocator, the BSW API and entity allocator and the SWC-to-BSW mapping
     * allocator as the phase allows, returning at the first one that leaves the status not OK. If
     * all succeed, every runnable and every BSW module entity reached through its scheduler name
     * prefixes initialises its activation reason type, whatever the phase.
     */
    private void allocateAPIsAndExecutableInstances(APIOperationStatus status) {
    	if (GenerationPhase.FULL.equals(m_generationPhase) ||
			GenerationPhase.RTE_ONLY.equals(m_generationPhase) ||
			GenerationPhase.RTE_CONTRACT.equals(m_generationPhase)) {
	    	APIAndRunnableAllocator apiRunnableAllocator = new APIAndRunnableAllocator(m_autosarRoot, m_ecuId);
			apiRunnableAllocator.allocate(status);
			if (!status.isOk()) {
				return;
			}
    	}
		
		if (GenerationPhase.FULL.equals(m_generationPhase) ||
			GenerationPhase.BSW_SCHED_ONLY.equals(m_generationPhase) ||
			GenerationPhase.RTE_CONTRACT.equals(m_generationPhase)) {
			BswAPIAndModuleEntityAllocator bswApiAndSchedulableAllocator = new 
					BswAPIAndModuleEntityAllocator(m_autosarRoot, m_ecuId);
			bswApiAndSchedulableAllocator.allocate(status);
			if (!status.isOk()) {
				return;
			}
		}
		
		if (GenerationPhase.FULL.equals(m_generationPhase) ||
			GenerationPhase.RTE_CONTRACT.equals(m_generationPhase)) {
			SwcToBswMappingAllocator swcToBswMappingAllocator =
					new SwcToBswMappingAllocator(m_autosarRoot, m_ecuId);
			swcToBswMappingAllocator.allocate(status);
			if (!status.isOk()) {
				return;
			}
		}

		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
				swci.getRunnables().forEach(ri -> ri.initializeActivationReasonType());
			}		
			for (BswModuleInstance bswmi : partition.getBswModuleInstances()) {
				bswmi.getBsnps().forEach(bsnp -> bsnp.getBswModuleEntitys().
					forEach(moduleEntity -> moduleEntity.initializeActivationReasonType()));
			}
		}
	}
    
    
	/**
	 * In RTE phases, adds a partition-level start timing API to each partition with init runnable
	 * batches, and one model-wide RteStartTiming if any init event is mapped as an
	 * INITRUNNABLEBATCH.
	 */
	private void allocateRteStartTimingAPIs() {
		if (GenerationPhase.FULL.equals(m_generationPhase) ||
			GenerationPhase.RTE_ONLY.equals(m_generationPhase) ||
			GenerationPhase.RTE_CONTRACT.equals(m_generationPhase)) {
			for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
				if (!partition.getRteInitializationRunnableBatchs().isEmpty()) {
					partition.addLifecycleAPI(new RteStartTimingPartition(partition));
				}
			}
			
			if (IntermediateModel.getInstance().getEvents().
					stream().
					filter(e -> e instanceof InitEventInstance).
					map(e -> (InitEventInstance)e).anyMatch(
							i -> i.getMappingType() == TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH)) {
				IntermediateModel.getInstance().addLifecycleAPI(new RteStartTiming());
			}
		}
	}


	/**
	 * Runs in every phase; verification of the standard types runs even when allocation has
	 * already added an error.
	 */
	private void allocateDataTypes(APIOperationStatus status) {		
		DataTypesAllocator dataTypesAllocator = new DataTypesAllocator(m_autosarRoot, m_baseTypePropertiesAccessor, m_ecuId);
		dataTypesAllocator.allocate(status);
		
		ImplementationDataTypes.getInstance().verifyStdImplementationDataType(status);
	}
	
	
	/**
	 * Adds the mode-disabling dependency variable as a buffer only for partitions with
	 * intra-partition dependencies. The buffer is SCHM only when the ECUC phase is FULL or
	 * BSW_SCHED_ONLY and the partition has SchM lifecycle APIs: RTE_ONLY gives RTE, and FULL
	 * without such APIs also gives RTE.
	 */
	private void allocateModeDisablingDependencyTypes(Partition partition) {	
		if (partition.getIntraPartitionModeDisablingDependencys().size() > 0) {
			CVariable modeDisabDep = partition.getRteModeDisablingDepVariable();
			// This phase comes from the ECUC accessor, not from m_generationPhase.
			GenerationPhase genPhase = m_ecucAccessor.rte.getGenerationPhase();
			// && binds tighter than ||, so this reads (phase is neither FULL nor BSW_SCHED_ONLY)
			// or (no SchM lifecycle APIs).
			AbstractBuffer.BufferType bufferType = (genPhase != GenerationPhase.FULL && genPhase != GenerationPhase.BSW_SCHED_ONLY ||
					!partition.hasSchMLifecycleAPIs()) ?
					AbstractBuffer.BufferType.RTE : AbstractBuffer.BufferType.SCHM;
			partition.addBuffer(new SimpleBuffer(modeDisabDep, partition, bufferType));
		}
	}
    
	
	/**
	 * Registers every flat map of the model first in every phase, then runs the instance
	 * allocators the phase allows: SWC instances, BSW module instances and data mappings for the
	 * regular phases, or the two contract allocators for RTE_CONTRACT. Each returns early when the
	 * status is no longer OK.
	 */
	private void allocateBswModuleAndSwcInstances(APIOperationStatus status) {		
		// The raw Set cast lets the stream of IFlatMap be passed on; the LinkedHashSet keeps the
		// model order.
		IntermediateModel.getInstance().getFlatMap().addFlatMaps(
				(Set)DataModelAccess.getEntitiesByType(m_autosarRoot, IFlatMap.class).stream().map(flatMap -> (IFlatMap)flatMap).collect(
						Collectors.toCollection(LinkedHashSet::new)));
		
		if (GenerationPhase.FULL.equals(m_generationPhase) ||
			GenerationPhase.RTE_ONLY.equals(m_generationPhase)) {
			ComponentInstanceAllocator componentInstanceAllocator = new ComponentInstanceAllocator(m_autosarRoot, m_ecuId);
			componentInstanceAllocator.allocate(status);
			if (!status.isOk()) {
				return;
			}
		}
		
		if (GenerationPhase.FULL.equals(m_generationPhase) ||
			GenerationPhase.BSW_SCHED_ONLY.equals(m_generationPhase)) {
			BswModuleInstanceAllocator bswModuleInstanceAllocator = new BswModuleInstanceAllocator(m_autosarRoot, m_ecuId);
			bswModuleInstanceAllocator.allocate(status);
			if (!status.isOk()) {
				return;
			}
		}
		
		if (GenerationPhase.FULL.equals(m_generationPhase) ||
			GenerationPhase.RTE_ONLY.equals(m_generationPhase)) {
			DataMappingsAllocator dataMappingAllocator = new DataMappingsAllocator(m_autosarRoot, m_ecuId);
			dataMappingAllocator.allocate(status);
			if (!status.isOk()) {
				return;
			}
		}
		
		if (GenerationPhase.RTE_CONTRACT.equals(m_generationPhase)) {
			ContractComponentInstanceAllocator componentInstanceAllocator = new ContractComponentInstanceAllocator(m_autosarRoot, m_ecuId);
			componentInstanceAllocator.allocate(status);
			if (!status.isOk()) {
				return;
			}
			
			ContractBswModuleInstanceAllocator bswModuleInstanceAllocator = new ContractBswModuleInstanceAllocator(m_autosarRoot, m_ecuId);
			bswModuleInstanceAllocator.allocate(status);
			if (!status.isOk()) {
				return;
			}
		}

		if (GenerationPhase.BSW_SCHED_CONTRACT.equals(m_generationPhase)) {
			
		}
	}

	
    /**
     * The type mask gates API, runnable, COM and task hooks. RTE hooks are made only in FULL or
     * RTE_ONLY, BSW entity hooks in FULL or BSW_SCHED_ONLY regardless of the mask, and task hooks
     * in any phase when their bit is set. Finally every hook named in the ECUC trace function list
     * that exists in the model is enabled.
     */
    protected void allocateTraceHooks(Partition partition, int type) {
    	if (GenerationPhase.FULL.equals(m_generationPhase) ||
			GenerationPhase.RTE_ONLY.equals(m_generationPhase)) {
			for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
				if ((type & TRACE_HOOKS_API) == TRACE_HOOKS_API) {
					for (AbstractRteAPIFunction api : swci.getRteAPIFunctions().values()) {
						api.allocateTraceHooks();
					}
				}
				
				if ((type & TRACE_HOOKS_RUNNABLE) == TRACE_HOOKS_RUNNABLE) {
					for (RunnableInstance re : swci.getRunnables()) {
						// Each runnable gets two hooks, one per value of the boolean, sharing the
						// runnable's hook arguments and component type.
						addTraceHookFunction(swci.getComponentType(), re.getHookFunctionName(true), re.getHookArguments());
						addTraceHookFunction(swci.getComponentType(), re.getHookFunctionName(false), re.getHookArguments());
					}
				}
			}
			
			if ((type & TRACE_HOOKS_COM) == TRACE_HOOKS_COM) {
				for (SendSignal sendSignal : partition.getSendSignals()) {
					// The return value is not used; the call is made for what getTraceHookFunction
					// does inside.
					sendSignal.getTraceHookFunction();
					
					// Set when any intra- or inter-partition provided data instance of the signal
					// has an invalidation policy other than NONE; one argument-less invalidation
					// hook is then added for the signal.
					boolean invalid = false;				
					for (PVariableDataInstance de : sendSignal.getIntraPartitionVariableDataInstances()) {
						if (!HandleInvalidEnum.NONE.equals(de.getInvalidationPolicy())) {
							invalid = true;
							break;
						}
					}
					for (PVariableDataInstance de : sendSignal.getInterPartitionVariableDataInstances()) {
						if (!HandleInvalidEnum.NONE.equals(de.getInvalidationPolicy())) {
							invalid = true;
							break;
						}
					}
					if (invalid) {
						String functionName = sendSignal.getTraceHookInvFunctionName();
						addTraceHookFunction(null, functionName, new Arguments());
					}
				}
				for (ReceiveSignal receiveSignal : partition.getReceiveSignals()) {
					receiveSignal.getTraceHookFunction();
				}
				for (SendSignalGroup sendSignalGroup : partition.getSendSignalGroups()) {
					for (SendSignal sendSignal : sendSignalGroup.getSendSignals()) {
						sendSignal.getTraceHookFunction();
					}
				}			
				for (ReceiveSignalGroup receiveSignalGroup : partition.getReceiveSignalGroups()) {
					for (ReceiveSignal receiveSignal : receiveSignalGroup.getReceiveSignals()) {
						receiveSignal.getTraceHookFunction();
					}
				}
				// The name prefix depends on the callback class, e.g. a SignalReceptionCallback
				// for signal S gives Rte_ComHookRx_S; callbacks of other classes leave
				// functionName null and get no hook.
				for (AbstractCallback cbk : partition.getCallbacks().values()) {
					// Add trace hook functions for all callbacks.
					String functionName = null;
					if (cbk instanceof SignalReceptionCallback) {
						functionName = "Rte_ComHookRx_" + ((SignalReceptionCallback) cbk).getReceiveSignal().getName();
					} else if (cbk instanceof SignalReceptionOutdatedCallback) {
						functionName = "Rte_ComHookRxTOut_" + ((SignalReceptionOutdatedCallback) cbk).getReceiveSignal().getName();
					} else if (cbk instanceof SignalInvalidationCallback) {
						functionName = "Rte_ComHookInv_" + ((SignalInvalidationCallback) cbk).getReceiveSignal().getName();
					} else if (cbk instanceof SignalTransAckCallback) {
						functionName = "Rte_ComHookTAck_" + ((SignalTransAckCallback) cbk).getSendSignal().getName();
					} else if (cbk instanceof SignalTransErrCallback) {
						functionName = "Rte_ComHookTErr_" + ((SignalTransErrCallback) cbk).getSendSignal().getName();
					} else if (cbk instanceof SignalTransOutdatedCallback) {
						functionName = "Rte_ComHookTxTOut_" + ((SignalTransOutdatedCallback) cbk).getSendSignal().getName();
					} else if (cbk instanceof SignalGroupReceptionCallback) {
						functionName = "Rte_ComHookRx_" + ((SignalGroupReceptionCallback) cbk).getReceiveSignalGroup().getName();
					} else if (cbk instanceof SignalGroupReceptionOutdatedCallback) {
						functionName = "Rte_ComHookRxTOut_" + ((SignalGroupReceptionOutdatedCallback) cbk).getReceiveSignalGroup().getName();
					} else if (cbk instanceof SignalGroupInvalidationCallback) {
						functionName = "Rte_ComHookInv_" + ((SignalGroupInvalidationCallback) cbk).getReceiveSignalGroup().getName();
					} else if (cbk instanceof SignalGroupTransAckCallback) {
						functionName = "Rte_ComHookTAck_" + ((SignalGroupTransAckCallback) cbk).getSendSignalGroup().getName();
					} else if (cbk instanceof SignalGroupTransErrCallback) {
						functionName = "Rte_ComHookTErr_" + ((SignalGroupTransErrCallback) cbk).getSendSignalGroup().getName();
					} else if (cbk instanceof SignalGroupTransOutdatedCallback) {
						functionName = "Rte_ComHookTxTOut_" + ((SignalGroupTransOutdatedCallback) cbk).getSendSignalGroup().getName();
					}
					if (functionName != null) {
						addTraceHookFunction(null, functionName, new Arguments());
					}
				}
			}
			if (!partition.getTaskChains().isEmpty()) {
				for (TaskChain chain : partition.getTaskChains()) {
					// One argument list holding the task is shared by the start and end hooks of a
					// chain.
					Arguments args = new Arguments(
							new Argument(ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType), "task", ArgumentDirectionType.IN));
					addTraceHookFunction(null,  "Rte_StartTaskChain_"+chain.getName(), args);
					addTraceHookFunction(null,  "Rte_EndTaskChain_"+chain.getName(), args);
				}
			}
		}
		
    	// Not tested against the type mask, so BSW entity hooks are added whenever the phase
    	// allows.
    	if (GenerationPhase.FULL.equals(m_generationPhase) ||
			GenerationPhase.BSW_SCHED_ONLY.equals(m_generationPhase)) {
	    	for (BswModuleInstance bswmi : partition.getBswModuleInstances()) {
	    		for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
	    			for (BswSchedulableInstance entity : bsnp.getSchedulableInstances()) {
	    				addTraceHookFunction(bsnp, entity.getHookFunctionName(true));
	    				addTraceHookFunction(bsnp, entity.getHookFunctionName(false));
	    			}
	    		}
	    	}
    	}
    	
		// Not gated by the phase, so task hooks are added even in contract phases when the bit is
		// set.
		if ((type & TRACE_HOOKS_TASK) == TRACE_HOOKS_TASK) {
			Argument argumentTask = new Argument(ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType), "task", ArgumentDirectionType.IN);
			Argument argumentEvt = new Argument(ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType), "ev", ArgumentDirectionType.IN);
			// argsTask, holding only the task, serves the activate, dispatch, end and terminate
			// hooks; args, holding task and event mask, serves the three event hooks.
			Arguments argsTask = new Arguments(argumentTask);
			Arguments args = new Arguments();
			args.add(argumentTask);
			args.add(argumentEvt);			
			addTraceHookFunction(null, "Rte_Task_Activate", argsTask);
			addTraceHookFunction(null, "Rte_Task_Dispatch", argsTask);
			addTraceHookFunction(null, "Rte_Task_SetEvent", args);
			addTraceHookFunction(null, "Rte_Task_WaitEvent", args);
			addTraceHookFunction(null, "Rte_Task_WaitEventRet", args);			
			addTraceHookFunction(null, "Rte_Task_EndHook", argsTask);			
			addTraceHookFunction(null, "Rte_Task_Terminate", argsTask);
		}
		
		// Looks names up in the model-wide hook map after this call's hooks exist; names with no
		// hook are ignored. Since this runs per partition, hooks of earlier partitions are enabled
		// again.
		for (String enabledTraceHookFunctionName : m_ecucAccessor.rte.getVfbTraceFunctions()) {
			TraceHookFunction thf = IntermediateModel.getInstance().getTraceHookFunctions().get(enabledTraceHookFunctionName);
			if (thf != null) {
				thf.setEnabled(true);
			}
		}
    }

	/**
	 * Fetches or creates the hook by name, so repeated names share one function and the last call
	 * sets its component type and arguments.
	 */
	private void addTraceHookFunction(IAtomicSwComponentType componentType, String functionName,
			Arguments argumentList) {
		TraceHookFunction function = IntermediateModel.getInstance().addOrGetTraceHookFunction(functionName);
		function.setComponentType(componentType);
		function.setArguments(argumentList);
	}

	/**
	 * BSW variant: binds the hook to the scheduler name prefix and always gives it an empty
	 * argument list.
	 */
	private void addTraceHookFunction(BswSchedulerNamePrefix bsnp, String functionName) {
		TraceHookFunction function = IntermediateModel.getInstance().addOrGetTraceHookFunction(functionName);
		function.setBswModuleBsnp(bsnp);
		function.setArguments(new Arguments());
	}
}
