/*
 * Builds, for each partition of the intermediate model, the runnable instances of every atomic
 * software component instance and the RTE API functions those runnables use. It reads each
 * component's internal behavior: per-instance memories, inter-runnable variables, exclusive areas,
 * send and receive points, implicit accesses, server call points, parameters, modes and triggers.
 * allocate is the entry point and fixes the order. Coherency groups come first, then per partition
 * the runnables and their APIs, a fill-up pass that adds force-unconnected APIs so sibling port
 * instances offer matching APIs, the transformer error type and the partition lifecycle APIs, and
 * finally the global lifecycle APIs. API functions come from APIFunctionFactory.getInstance()
 * through getOrCreate calls, and each using runnable is attached with addExecutable;
 * OperationStatusException problems go into the passed status so the walk carries on.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.ecuc.CoherentAccess;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.cdata.CDataAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.SynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.call.AbstractCallAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.CallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.CallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.AbstractResultAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractExplicitExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.exclusivearea.ExitAPIFunction;
import lorlara.tresos.rte2.model.api.irv.ExplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.IrvIReadAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvIWriteAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvReadAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvWriteAPIFunction;
import lorlara.tresos.rte2.model.api.lifecycle.RteDebugInitExt;
import lorlara.tresos.rte2.model.api.lifecycle.RtePartitionDebugInitExt;
import lorlara.tresos.rte2.model.api.lifecycle.RtePartitionRestarting;
import lorlara.tresos.rte2.model.api.lifecycle.RtePartitionTerminated;
import lorlara.tresos.rte2.model.api.lifecycle.RteRestartPartition;
import lorlara.tresos.rte2.model.api.lifecycle.RteStart;
import lorlara.tresos.rte2.model.api.lifecycle.RteStartPartition;
import lorlara.tresos.rte2.model.api.lifecycle.RteStop;
import lorlara.tresos.rte2.model.api.lifecycle.RteStopPartition;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRteSwitchAckAPIFunction;
import lorlara.tresos.rte2.model.api.mode.EnhancedModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RteRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAckBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAckNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.pim.ArTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.CTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.prm.PrmAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractReadReceiveAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.DReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.InvalidateAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReceiveBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReceiveNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.SendAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.WriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.RteIrTriggerAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.RteTriggerAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcInternalPTrigger;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.LocalParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.INvBlockSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IRPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IPModeGroupInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRModeGroupInAtomicSWCInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IROperationInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDataMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarParameterRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IParameterAccess;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IVariableAccess;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IParameterInAtomicSWCTypeInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeAccessPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeSwitchPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IAsynchronousServerCallReturnsEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataReceivedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataSendCompletedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IModeSwitchedAckEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IWaitPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IAsynchronousServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IAsynchronousServerCallResultPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.ISynchronousServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IExternalTriggeringPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Uses m_ecucAccessor, inherited from AbstractAllocator, to read the configured coherent accesses;
 * all other state lives in IntermediateModel, the partitions and the component instances it fills.
 */
public class APIAndRunnableAllocator extends AbstractAllocator {

//----------------------------------------------------------------------
//	Local classes
//----------------------------------------------------------------------

	private class ImplementedTriggerAPIFunctions {
		/**
		 * Set when at least one qualifying provide port instance of the component has an
		 * RteTriggerAPIFunction for this trigger; the second pass of fillUpPortDataStructure reads
		 * it to add the missing ones.
		 */
		public boolean trigger = false;
	}

	private class ImplementedSenderAPIFunctions {
		/**
		 * Each flag is OR-ed over all qualifying provide port instances that carry the same
		 * variable data prototype, so one port instance with the API is enough to set it.
		 */
		public boolean send = false;
		public boolean write = false;
		public boolean invalidate = false;
		public boolean feedback = false;
	}

	private class ImplementedReceiverAPIFunctions {
		/**
		 * Receiver-side counterpart of the sender flags, accumulated per variable data prototype
		 * over the qualifying require port instances.
		 */
		public boolean read = false;
		public boolean isUpdated = false;
		public boolean receive = false;
	}

	private class ImplementedClientAPIFunctions {
		/**
		 * Accumulated per client-server operation over require port instances; callSync and
		 * callAsync can both end up true if different port instances use different call kinds.
		 */
		public boolean callSync = false;
		public boolean callAsync = false;
		public boolean result = false;
	}

	private class ImplementedModeProviderAPIFunctions {
		/**
		 * mode and enhancedMode come from the kind of mode API found on the provider instances;
		 * the second pass prefers mode when both are set.
		 */
		public boolean mode = false;
		public boolean enhancedMode = false;
		public boolean modeSwitch = false;
		public boolean modeSwitchAck = false;
	}

	private class ImplementedModeReceiverAPIFunctions {
		/**
		 * Same mode or enhanced-mode choice as on the provider side, but for mode declaration
		 * groups reached through require ports.
		 */
		public boolean mode = false;
		public boolean enhancedMode = false;
	}

	private class ImplementedParameterAPIFunctions {
		/**
		 * Set when any require port instance carrying this parameter prototype has a
		 * PrmAPIFunction.
		 */
		public boolean prm = false;
	}

//----------------------------------------------------------------------
//	Constructor
//----------------------------------------------------------------------
	public APIAndRunnableAllocator(IAUTOSAR autosarRoot, String ecuId) {
		// The root and ECU id are only handed on to AbstractAllocator, which sets up the accessor
		// used below.
		super(autosarRoot, ecuId);
	}

//----------------------------------------------------------------------
//	Allocation
//----------------------------------------------------------------------
	public void allocate(APIOperationStatus status) {
		// Must run before the partition loop: createImplicitReadWrite looks up each group by its
		// DCtxt in getCoherencyGroups() and adds implicit API functions to it, so the groups have
		// to exist by then.
		allocateCoherencyGroups();
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			// Creates runnables and their API functions first; the fill-up call after it inspects
			// which APIs now exist on each port instance, so swapping these two lines would leave
			// nothing to mirror.
			allocateAPIRunnablesForAtomicComponents(partition, status);
			fillUpPortDataStructure(partition);
			// Checked only after all APIs of the partition exist, because it scans every API
			// function value of every component in the partition.
			allocateTransformerErrorDefinition(partition);
			allocatePartitionLifecycleAPIs(partition);
		}
		// Runs once after all partitions, so RteStart and RteStop, plus RteDebugInitExt in debug
		// mode, are added to the model a single time rather than once per partition.
		allocateGlobalLifecycleAPIs();
	}

	private void allocateTransformerErrorDefinition(Partition partition) {
		// Streams the API function values of all atomic components in the partition and stops at
		// the first one that reports needing the transformer error type.
		if (partition.getAtomicComponentInstances().stream().flatMap(comp -> comp.getRteAPIFunctionValues().stream())
				.anyMatch(api -> api.isRteTransformerErrorTypeNeeded())) {
			// The returned instance is not kept; the call is made only for the effect of obtaining
			// the shared RteTransformerErrorType instance when some API needs it.
			RteTransformerErrorType.getInstance();
		}
	}

	private void allocateCoherencyGroups() {
		// One CoherencyGroup per configured coherent access, built from its DCtxt, which later
		// acts as the key for finding the group again.
		for (CoherentAccess ca : m_ecucAccessor.rte.getCoherentAccesses()) {
			IntermediateModel.getInstance().addCoherencyGroup(new CoherencyGroup(ca.getDCtxt()));
		}
	}

	private void allocateGlobalLifecycleAPIs() {
		IntermediateModel.getInstance().addLifecycleAPI(new RteStart());
		IntermediateModel.getInstance().addLifecycleAPI(new RteStop());

		// isRteDebug is a static switch, so the debug init API is either added once globally or
		// not at all.
		if (IntermediateModel.isRteDebug()) {
			IntermediateModel.getInstance().addLifecycleAPI(new RteDebugInitExt());
		}
	}

	private void allocatePartitionLifecycleAPIs(Partition partition) {
		// Start and stop APIs are added to every partition, whatever the number of partitions.
		partition.addLifecycleAPI(new RteStartPartition(partition));
		partition.addLifecycleAPI(new RteStopPartition(partition));

		// Terminated, restarting and restart APIs exist only when the model has two or more
		// partitions; with exactly one partition only start, stop and the optional debug API are
		// added.
		if (IntermediateModel.getInstance().getPartitions().size() > 1) {
			partition.addLifecycleAPI(new RtePartitionTerminated(partition));

			// Restart-related APIs additionally require that the partition is marked as
			// restartable.
			if (partition.isCanBeRestarted()) {
				partition.addLifecycleAPI(new RtePartitionRestarting(partition));
				partition.addLifecycleAPI(new RteRestartPartition(partition));
			}
		}

		if (IntermediateModel.isRteDebug()) {
			partition.addLifecycleAPI(new RtePartitionDebugInitExt(partition));
		}
	}

	private void allocateAPIRunnablesForAtomicComponents(Partition partition, APIOperationStatus status) {

		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			// NV block components get their NV RAM mirror targets linked before the rest of the
			// component is processed; other components skip this step.
			if (swci instanceof NvSoftwareComponentInstance) {
				createNvDataMapping((NvSoftwareComponentInstance) swci);
			}

			ISwcInternalBehavior intBeh = swci.getInternalBehavior();
			// A component instance without internal behavior gets no per-instance memory,
			// runnables or API functions here, yet it still passes through fillUpPortDataStructure
			// later.
			if (intBeh != null) {

				for (IVariableDataPrototype arPim : intBeh.getArTypedPerInstanceMemorys().values()) {
					// Create and add PIMs
					ArTypedPerInstanceMemory imPim = swci.addOrGetArTypedPerInstanceMemory(arPim);

					try {
						// Turns the AUTOSAR type of the PIM into a pair of application and
						// implementation data types in the context of this component; both are
						// needed below for the init value conversion.
						IDataTypePair dataTypes = AbstractSwcBswInstance.DataTypePair.processDataType(arPim.getType(),
								swci);
						imPim.setImplementationDataType(dataTypes.getDataType());
						// Registration with the partition happens only when type processing
						// succeeds, because an OperationStatusException jumps straight to the
						// catch block and skips this and the init value.
						partition.addPerInstanceMemory(imPim);

						CValue initValue = null;
						// With no init value in the model the PIM gets a null init value
						// explicitly, so a value set earlier on a reused PIM object is cleared.
						if (arPim.getInitValue() != null) {
							initValue = swci.getImplInitValueOfDataPrototype(arPim.getInitValue(), arPim,
									dataTypes.getApplDataType(), dataTypes.getDataType());
						}

						imPim.setInitValue(initValue);
					} catch (OperationStatusException ex) {
						// The problem is recorded and the loop continues; the PIM API function
						// below is still requested even when the type could not be processed.
						status.addStatus(ex.getStatus());
					}

					// Create the API function of the PIM
					APIFunctionFactory.getInstance().getOrCreatePimAPIFunction(swci, imPim);
				}

				for (IPerInstanceMemory pim : intBeh.getPerInstanceMemorys().values()) {
					// Create and add PIMs
					CTypedPerInstanceMemory imPim = swci.addOrGetCTypedPerInstanceMemory(pim);
					if (pim.getInitValue() != null) {
						// C-typed PIM init values are taken as they stand and wrapped in a
						// CPrimitiveValue, with no type conversion as done for AUTOSAR-typed PIMs.
						imPim.setInitValue(new CPrimitiveValue(pim.getInitValue()));
					}
					// type might contain superfluous whitespace
					imPim.setType(pim.getType().trim());
					// The type definition is trimmed the same way as the type name before the PIM
					// is registered with the partition.
					imPim.setTypeDefinition(pim.getTypeDefinition().trim());
					partition.addPerInstanceMemory(imPim);

					// Create the API function of the PIM
					APIFunctionFactory.getInstance().getOrCreatePimAPIFunction(swci, imPim);
				}

				// Built once per internal behavior, before the runnable loop, because an
				// asynchronous call point and its result point can belong to different runnables;
				// createServerCallPointAPI looks up each call point's timeout here.
				LinkedHashMap<IAsynchronousServerCallPoint, Long> ascpsToTimeouts = getAscpsToTimeouts(
						intBeh);
				for (IRunnableEntity runnableEntity : intBeh.getRunnables().values()) {
					// A fresh RunnableInstance is created for every runnable entity and added to
					// the component before any API function refers to it as executable.
					RunnableInstance runnableInstance = new RunnableInstance(swci, runnableEntity);
					swci.addRunnable(runnableInstance);

					// The create steps are independent of each other except that exclusive areas
					// are fetched with addOrGetExclusiveArea in both EA steps, so both share the
					// same ExclusiveArea object per area.
					createInterunnableVariableAPI(swci, runnableEntity, runnableInstance, status);
					createExclusiveAreaAPI(swci, runnableEntity, runnableInstance);
					createRunsInExclusiveArea(swci, runnableEntity, runnableInstance);

					createDataSendPointAPI(swci, runnableEntity, runnableInstance, status);
					createDataReceivePointAPI(swci, runnableEntity, runnableInstance, status);
					createImplicitReadWrite(swci, runnableEntity, runnableInstance, status);

					createServerCallPointAPI(swci, runnableEntity, runnableInstance, ascpsToTimeouts, status);
					createCDataAPI(swci, runnableEntity, runnableInstance, status);
					createPrmAPI(swci, runnableEntity, runnableInstance);
					createModeSwitchAPI(swci, runnableEntity, runnableInstance);
					createTriggerAPI(swci, runnableEntity, runnableInstance);
				}
			}
		}
	}

	/**
	 * Maps each asynchronous call point that some result point in the behavior refers to onto its
	 * timeout via GeneralHelpers.toNanos; call points without any result point are absent, which
	 * the caller reads as timeout 0.
	 */
	private LinkedHashMap<IAsynchronousServerCallPoint, Long> getAscpsToTimeouts(ISwcInternalBehavior intBeh) {
		LinkedHashMap<IAsynchronousServerCallPoint, Long> ascpsToTimeouts = new LinkedHashMap<>();
		for (IRunnableEntity runnableEntity : intBeh.getRunnables().values()) {
			for (IAsynchronousServerCallResultPoint ascrp : runnableEntity.getAsynchronousServerCallResultPoints()
					.values()) {
				IAsynchronousServerCallPoint ascp = ascrp.getAsynchronousServerCallPoint();
				// If two result points name the same call point, the second put stores the same
				// call point's timeout again, so the map keeps one entry per call point in
				// first-seen order.
				ascpsToTimeouts.put(ascp, GeneralHelpers.toNanos(ascp.getTimeout()));
			}
		}

		return ascpsToTimeouts;
	}

	private void createNvDataMapping(NvSoftwareComponentInstance nvSwci) {
		// The cast assumes an NV component instance always has an INvBlockSwComponentType as its
		// type.
		INvBlockSwComponentType nvBlockType = (INvBlockSwComponentType) nvSwci.getSoftwareComponentInstance().getType();
		for (INvBlockDescriptor nvBlockDescriptor : nvBlockType.getNvBlockDescriptors().values()) {
			// Read NV data resolves only on the provide side and written NV data only on the
			// require side, while written-read NV data is tried on both sides; a reference that
			// does not resolve yields null and is skipped.
			for (INvBlockDataMapping nvDataMapping : nvBlockDescriptor.getNvBlockDataMappings()) {
				setNvRamMirrorTargetElement(resolvePVariableDataInstance(nvSwci, nvDataMapping.getReadNvData()),
						nvDataMapping);
				setNvRamMirrorTargetElement(resolveRVariableDataInstance(nvSwci, nvDataMapping.getWrittenNvData()),
						nvDataMapping);
				setNvRamMirrorTargetElement(resolvePVariableDataInstance(nvSwci, nvDataMapping.getWrittenReadNvData()),
						nvDataMapping);
				setNvRamMirrorTargetElement(resolveRVariableDataInstance(nvSwci, nvDataMapping.getWrittenReadNvData()),
						nvDataMapping);
			}
		}
	}

	private static void setNvRamMirrorTargetElement(AbstractVariableDataInstance<?> vdi,
			INvBlockDataMapping nvDataMapping) {
		// Null means the mapping entry pointed at no usable variable instance on this side, so
		// nothing is linked.
		if (vdi != null) {
			vdi.setNvRamMirrorTargetElement(nvDataMapping);
		}
	}

	private void createInterunnableVariableAPI(AtomicSoftwareComponentInstance swci,
			IRunnableEntity runnableEntity, RunnableInstance runnableInstance, APIOperationStatus status) {
		// The runnable's own behavior serves as the identity used to tell implicit from explicit
		// inter-runnable variables below.
		ISwcInternalBehavior internalBehavior = runnableEntity.getSwcInternalBehavior();
		for (IVariableAccess varAccess : runnableEntity.getReadLocalVariables().values()) {
			IVariableDataPrototype irvVariable;
			if (varAccess.getAccessedVariable() != null
					&& (irvVariable = varAccess.getAccessedVariable().getLocalVariable()) != null) {
				try {
					// The variable counts as implicit or explicit by which list of this behavior
					// owns it, compared by identity; a variable owned by neither is ignored
					// without any status.
					if (irvVariable.getSwcInternalBehaviorOfImplicitInterRunnableVariable() == internalBehavior) {
						ImplicitInterRunnableVariable imIrvVariable = swci
								.addOrGetImplicitInterRunnableVariable(irvVariable);
						IrvIReadAPIFunction irvIRead = APIFunctionFactory.getInstance()
								.getOrCreateIrvIReadAPIFunction(swci, runnableInstance, imIrvVariable);
						// The read API is requested with this runnable instance, then the runnable
						// is also registered as one of its executables.
						irvIRead.addExecutable(runnableInstance);
					} else if (irvVariable.getSwcInternalBehaviorOfExplicitInterRunnableVariable() == internalBehavior) {
						ExplicitInterRunnableVariable imIrvVariable = swci
								.addOrGetExplicitInterRunnableVariable(irvVariable);
						IrvReadAPIFunction irvRead = APIFunctionFactory.getInstance()
								.getOrCreateIrvReadAPIFunction(swci, runnableInstance, imIrvVariable);
						irvRead.addExecutable(runnableInstance);
					}
				} catch (OperationStatusException ex) {
					// A failure on one variable is recorded and the loop moves to the next access
					// instead of aborting the runnable.
					status.addStatus(ex.getStatus());
				}
			}
		}
		// Written variables go through the same implicit or explicit split as read ones, producing
		// write APIs instead of read APIs.
		for (IVariableAccess varAccess : runnableEntity.getWrittenLocalVariables().values()) {
			IVariableDataPrototype irvVariable;
			if (varAccess.getAccessedVariable() != null
					&& (irvVariable = varAccess.getAccessedVariable().getLocalVariable()) != null) {
				try {
					if (irvVariable.getSwcInternalBehaviorOfImplicitInterRunnableVariable() == internalBehavior) {
						ImplicitInterRunnableVariable imIrvVariable = swci
								.addOrGetImplicitInterRunnableVariable(irvVariable);
						IrvIWriteAPIFunction irvIWrite = APIFunctionFactory.getInstance()
								.getOrCreateIrvIWriteAPIFunction(swci, runnableInstance, imIrvVariable);
						irvIWrite.addExecutable(runnableInstance);

					} else if (irvVariable.getSwcInternalBehaviorOfExplicitInterRunnableVariable() == internalBehavior) {
						ExplicitInterRunnableVariable imIrvVariable = swci
								.addOrGetExplicitInterRunnableVariable(irvVariable);
						IrvWriteAPIFunction irvWrite = APIFunctionFactory.getInstance()
								.getOrCreateIrvWriteAPIFunction(swci, runnableInstance, imIrvVariable);
						irvWrite.addExecutable(runnableInstance);
					}
				} catch (OperationStatusException ex) {
					// As for reads, only the failing access is lost; the remaining written
					// variables of this runnable are still processed.
					status.addStatus(ex.getStatus());
				}
			}
		}
	}

	private void createExclusiveAreaAPI(AtomicSoftwareComponentInstance swci, IRunnableEntity runnableEntity,
			RunnableInstance runnableInstance) {
		// Every exclusive area the runnable may enter gets an enter and an exit API for this
		// component, and the runnable is attached to both so each entry has its matching exit.
		for (IExclusiveArea ea : runnableEntity.getCanEnterExclusiveAreas()) {
			ExclusiveArea imEa = swci.addOrGetExclusiveArea(ea);
			AbstractExplicitExclusiveAreaAPIFunction enter = APIFunctionFactory.getInstance()
					.getOrCreateEnterAPIFunction(swci, imEa);
			enter.addExecutable(runnableInstance);

			ExitAPIFunction exit = APIFunctionFactory.getInstance().getOrCreateExitAPIFunction(swci, imEa);
			exit.addExecutable(runnableInstance);
		}
	}

	private void createRunsInExclusiveArea(AtomicSoftwareComponentInstance swci, IRunnableEntity runnableEntity,
			RunnableInstance runnableInstance) {
		// Areas the runnable runs inside produce no API function; they are only recorded on the
		// runnable instance.
		for (IExclusiveArea ea : runnableEntity.getRunsInsideExclusiveAreas()) {
			ExclusiveArea imEa = swci.addOrGetExclusiveArea(ea);
			runnableInstance.addRunsInExclusiveArea(imEa);
		}
	}

	private void createDataSendPointAPI(AtomicSoftwareComponentInstance swci, IRunnableEntity runnableEntity,
			RunnableInstance runnableInstance, APIOperationStatus status) {
		for (IVariableAccess dsp : runnableEntity.getDataSendPoints().values()) {
			// A send point whose reference fails checkVariableInstanceRef resolves to null and is
			// skipped with no status.
			PVariableDataInstance pvdi = resolvePVariableDataInstance(swci, dsp.getAccessedVariable());

			if (pvdi == null) {
				continue;
			}

			// Queued data elements use the send API, all others the write API; a single send point
			// never gets both.
			if (pvdi.isQueued()) {
				SendAPIFunction send = APIFunctionFactory.getInstance().getOrCreateSendAPIFunction(swci, pvdi);
				send.addExecutable(runnableInstance);
			} else {
				WriteAPIFunction write = APIFunctionFactory.getInstance().getOrCreateWriteAPIFunction(swci, pvdi);
				write.addExecutable(runnableInstance);
			}

			boolean feedbackBlocking = false;
			// The ack timeout comes from the data instance, not from a wait point, and is used
			// only for the blocking feedback API below.
			double timeout = pvdi.getAckTimeout();
			// Searches the wait points of every runnable of the component, not just this one, for
			// one triggered by a data send completed event whose source equals this send point;
			// the label lets the break leave both loops at the first match.
			l2:
			for (IRunnableEntity runnableEntity2 : swci.getInternalBehavior().getRunnables().values()) {
				for (IWaitPoint wp : runnableEntity2.getWaitPoints().values()) {
					if (wp.getTrigger() instanceof IDataSendCompletedEvent) {
						if (dsp.equals(((IDataSendCompletedEvent) wp.getTrigger()).getEventSource())) {
							feedbackBlocking = true;
							break l2;
						}
					}
				}
			}

			// Feedback APIs exist only for elements that require transmission status; whether it
			// is blocking depends on the wait point search above.
			if (pvdi.isStatusRequired()) {
				if (!feedbackBlocking) {
					FeedbackNonBlockingAPIFunction fb = APIFunctionFactory.getInstance()
							.getOrCreateFeedbackNonBlockingAPIFunction(swci, pvdi);
					boolean noDSCE = true;
					// The non-blocking feedback API is created in any case, but the runnable is
					// attached as executable only when no data send completed event in the
					// behavior has this send point as its source.
					for (IRTEEvent event : swci.getInternalBehavior().getEvents().values()) {
						if (event instanceof IDataSendCompletedEvent) {
							if (dsp.equals(((IDataSendCompletedEvent) event).getEventSource())) {
								noDSCE = false;
								break;
							}
						}
					}
					if (noDSCE) {
						fb.addExecutable(runnableInstance);
					}
				} else {
					FeedbackBlockingAPIFunction fb = APIFunctionFactory.getInstance()
							.getOrCreateFeedbackBlockingAPIFunction(swci, pvdi);
					// The ack timeout is converted with GeneralHelpers.toNanos once for the API
					// and again for the range check, which adds a status entry if the value does
					// not fit the partition's counter tick.
					fb.setTimeout(GeneralHelpers.toNanos(timeout));

					checkApiTimeOutValue(fb, GeneralHelpers.toNanos(timeout),
							status);

				}
			}

			// Any invalidation policy other than NONE gives this runnable an invalidate API for
			// the element.
			if (!HandleInvalidEnum.NONE.equals(pvdi.getInvalidationPolicy())) {
				InvalidateAPIFunction inv = APIFunctionFactory.getInstance().getOrCreateInvalidateAPIFunction(swci,
						pvdi);
				inv.addExecutable(runnableInstance);
			}
		}
	}

	private void createDataReceivePointAPI(AtomicSoftwareComponentInstance swci, IRunnableEntity runnableEntity,
			RunnableInstance runnableInstance, APIOperationStatus status) {
		// By-argument points can yield read, receive and is-updated APIs; by-value points only
		// yield DRead and is-updated APIs.
		createDataReceivePointByArgumentAPI(swci, runnableEntity, runnableInstance, status);
		createDataReceivePointByValueAPI(swci, runnableEntity, runnableInstance);
	}

	private void createDataReceivePointByArgumentAPI(AtomicSoftwareComponentInstance swci, IRunnableEntity runnableEntity,
			RunnableInstance runnableInstance, APIOperationStatus status) {
		for (IVariableAccess drp : runnableEntity.getDataReceivePointByArguments().values()) {
			// Unresolvable receive points are skipped the same way as unresolvable send points.
			RVariableDataInstance rvdi = resolveRVariableDataInstance(swci, drp.getAccessedVariable());

			if (rvdi == null) {
				continue;
			}

			if (rvdi.isQueued()) {
				IVariableDataPrototype variablePrototype = rvdi.getVariableDataPrototype();
				IPortPrototype portPrototype = rvdi.getPortInstance().getPort();
				boolean blocking = false;
				double timeout = 0;

				// Only wait points of this runnable are searched; a match needs both the same data
				// element and the same require port prototype, and with several matches the last
				// one's timeout is kept since the loop does not stop.
				for (IWaitPoint wp : runnableEntity.getWaitPoints().values()) {
					if (wp.getTrigger() instanceof IDataReceivedEvent) {
						IDataReceivedEvent dre = (IDataReceivedEvent) wp.getTrigger();
						if (variablePrototype.equals(dre.getData().getTargetDataElement())
								&& portPrototype.equals(dre.getData().getContextRPort())) {
							blocking = true;
							timeout = wp.getTimeout();
						}
					}
				}

				// A matching wait point makes the receive API blocking, with its timeout converted
				// and checked; otherwise the non-blocking receive API is used and no timeout is
				// set.
				if (blocking) {
					ReceiveBlockingAPIFunction receive = APIFunctionFactory.getInstance()
							.getOrCreateReceiveBlockingAPIFunction(swci, rvdi);
					receive.setTimeout(GeneralHelpers.toNanos(timeout));
					receive.addExecutable(runnableInstance);
					checkApiTimeOutValue(receive, GeneralHelpers.toNanos(timeout),
							status);
				} else {
					ReceiveNonBlockingAPIFunction receive = APIFunctionFactory.getInstance()
							.getOrCreateReceiveNonBlockingAPIFunction(swci, rvdi);
					receive.addExecutable(runnableInstance);
				}
			} else {
				ReadAPIFunction read = APIFunctionFactory.getInstance().getOrCreateReadAPIFunction(swci, rvdi);
				read.addExecutable(runnableInstance);

				// An is-updated API is added next to the read API when the data instance enables
				// update checks.
				if (rvdi.isEnableUpdate()) {
					IsUpdatedAPIFunction isUpdated = APIFunctionFactory.getInstance()
							.getOrCreateIsUpdatedAPIFunction(swci, rvdi);
					isUpdated.addExecutable(runnableInstance);
				}
			}
		}
	}

	private void createDataReceivePointByValueAPI(AtomicSoftwareComponentInstance swci, IRunnableEntity runnableEntity,
			RunnableInstance runnableInstance) {
		for (IVariableAccess drp : runnableEntity.getDataReceivePointByValues().values()) {
			RVariableDataInstance rvdi = resolveRVariableDataInstance(swci, drp.getAccessedVariable());

			// Queued elements reached by value get no API here; only unqueued ones get DRead and,
			// if enabled, is-updated.
			if (rvdi != null && !rvdi.isQueued()) {
				DReadAPIFunction dRead = APIFunctionFactory.getInstance().getOrCreateDReadAPIFunction(swci, rvdi);
				dRead.addExecutable(runnableInstance);

				if (rvdi.isEnableUpdate()) {
					IsUpdatedAPIFunction isUpdated = APIFunctionFactory.getInstance()
							.getOrCreateIsUpdatedAPIFunction(swci, rvdi);
					isUpdated.addExecutable(runnableInstance);
				}
			}
		}
	}

	private void createImplicitReadWrite(AtomicSoftwareComponentInstance swci, IRunnableEntity runnableEntity,
			RunnableInstance runnableInstance, APIOperationStatus status) {
		// Read once per runnable; both loops below test each implicit access against every
		// coherent access in this set.
		Set<CoherentAccess> coherentAccesses = m_ecucAccessor.rte.getCoherentAccesses();
		for (IVariableAccess dwa : runnableEntity.getDataWriteAccesss().values()) {
			PVariableDataInstance pvdi = resolvePVariableDataInstance(swci, dwa.getAccessedVariable());
			if (pvdi != null) {
				// The write API, the write-by-reference API and the optional feedback and
				// invalidate APIs are all created per runnable instance, as the factory calls take
				// runnableInstance.
				IWriteAPIFunction iWrite = APIFunctionFactory.getInstance().getOrCreateIWriteAPIFunction(swci,
						runnableInstance, pvdi);
				APIFunctionFactory.getInstance().getOrCreateIWriteRefAPIFunction(swci, runnableInstance, pvdi);
				if (pvdi.isStatusRequired()) {
					APIFunctionFactory.getInstance().getOrCreateIFeedbackAPIFunction(swci, runnableInstance, pvdi);
				}

				if (!HandleInvalidEnum.NONE.equals(pvdi.getInvalidationPolicy())) {
					APIFunctionFactory.getInstance().getOrCreateIInvalidateAPIFunction(swci, runnableInstance, pvdi);
					// Called with status and its return value is not kept; it runs only when an
					// invalidation policy is set.
					pvdi.getInvalid(status);
				}

				// Every coherent access referencing this write access for this component adds the
				// IWrite API to the coherency group stored under its DCtxt, in the set's iteration
				// order.
				coherentAccesses.stream().filter(ca -> ca.referencesWriteAccess(dwa, swci))
						.forEachOrdered(ca -> IntermediateModel.getInstance().getCoherencyGroups().get(ca.getDCtxt())
								.addIWriteAPIFunction(iWrite, runnableInstance));
			}
		}

		for (IVariableAccess dra : runnableEntity.getDataReadAccesss().values()) {
			RVariableDataInstance rvdi = resolveRVariableDataInstance(swci, dra.getAccessedVariable());
			if (rvdi != null) {
				// Implicit reads mirror the writes: read API, read-by-reference API and, when
				// status is required, an IStatus API.
				IReadAPIFunction iRead = APIFunctionFactory.getInstance().getOrCreateIReadAPIFunction(swci,
						runnableInstance, rvdi);
				APIFunctionFactory.getInstance().getOrCreateIReadRefAPIFunction(swci, runnableInstance, rvdi);
				if (rvdi.isStatusRequired()) {
					APIFunctionFactory.getInstance().getOrCreateIStatusAPIFunction(swci, runnableInstance, rvdi);
				}

				// Same group registration as for writes, but matching with referencesReadAccess
				// and adding the IRead API.
				coherentAccesses.stream().filter(ca -> ca.referencesReadAccess(dra, swci))
						.forEachOrdered(ca -> IntermediateModel.getInstance().getCoherencyGroups().get(ca.getDCtxt())
								.addIReadAPIFunction(iRead, runnableInstance));
			}
		}
	}

	/**
	 * Returns the instance reference only when the reference exists, points at a variable data
	 * prototype and has a port prototype; any missing part gives null so callers can skip the
	 * access.
	 */
	public static IVariableInAtomicSWCTypeInstanceRef checkVariableInstanceRef(IAutosarVariableRef ref) {
		IVariableInAtomicSWCTypeInstanceRef var;
		if (ref != null
				&& (var = ref.getAutosarVariable()) != null
				&& var.getAutosarDataPrototype() instanceof IVariableDataPrototype
				&& var.getPortPrototype() != null) {
			return var;
		}
		return null;
	}

	private static PVariableDataInstance resolvePVariableDataInstance(AtomicSoftwareComponentInstance swci,
			IAutosarVariableRef ref) {
		IVariableInAtomicSWCTypeInstanceRef instRef = checkVariableInstanceRef(ref);
		if (instRef != null) {
			// The port instance is looked up by the port prototype of the reference and then asked
			// for the data instance of the resolved prototype.
			SwcPPortInstance ppi = swci.getProvidePortInstance(instRef.getPortPrototype());
			return ppi.getVariableDataInstance(getRootVariableDataPrototype(instRef));
		}

		return null;
	}

	private static RVariableDataInstance resolveRVariableDataInstance(AtomicSoftwareComponentInstance swci,
			IAutosarVariableRef ref) {
		IVariableInAtomicSWCTypeInstanceRef instRef = checkVariableInstanceRef(ref);
		if (instRef != null) {
			// Require-side twin of resolvePVariableDataInstance, used for receive points, implicit
			// reads and NV written data.
			SwcRPortInstance rpi = swci.getRequirePortInstance(instRef.getPortPrototype());
			return rpi.getVariableDataInstance(getRootVariableDataPrototype(instRef));
		}

		return null;
	}

	private static IVariableDataPrototype getRootVariableDataPrototype(IVariableInAtomicSWCTypeInstanceRef instRef) {
		// Uses the referenced prototype directly when it is a variable data prototype, and
		// otherwise falls back to the root prototype stored in the reference.
		if (instRef.getAutosarDataPrototype() instanceof IVariableDataPrototype) {
			return (IVariableDataPrototype) instRef.getAutosarDataPrototype();
		} else {
			return instRef.getRootVariableDataPrototype();
		}
	}

	private void createServerCallPointAPI(AtomicSoftwareComponentInstance swci, IRunnableEntity runnableEntity,
			RunnableInstance runnableInstance, LinkedHashMap<IAsynchronousServerCallPoint, Long> ascpsToTimeouts,
			APIOperationStatus status) {
		for (IServerCallPoint scp : runnableEntity.getServerCallPoints().values()) {
			// The operation instance is resolved from the call point's port and operation; if any
			// link is missing oi stays null and the point is skipped.
			IROperationInAtomicSwcInstanceRef opInSwci = scp.getOperation();
			ROperationInstance oi = null;

			if (opInSwci != null) {
				IAbstractRequiredPortPrototype port = opInSwci.getContextRPort();
				IClientServerOperation operation = opInSwci.getTargetRequiredOperation();

				if (port != null && operation != null) {
					SwcRPortInstance rpi = swci.getRequirePortInstance(port);
					oi = rpi.getOperationInstance(operation);
				}
			}

			if (oi == null) {
				continue;
			}

			// Synchronous points take their timeout directly from the call point, store it on the
			// operation instance and the call API, and check it against the counter tick.
			if (scp instanceof ISynchronousServerCallPoint) {
				CallSynchronousAPIFunction call = APIFunctionFactory.getInstance()
						.getOrCreateCallSynchronousAPIFunction(swci, oi);
				call.addExecutable(runnableInstance);

				oi.setTimeout(GeneralHelpers.toNanos(scp.getTimeout()));

				checkApiTimeOutValue(call,
						GeneralHelpers.toNanos(scp.getTimeout()), status);

				SynchronousClient client = new SynchronousClient(oi);
				client.addExecutableInstance(runnableInstance);
			} else if (scp instanceof IAsynchronousServerCallPoint) {
				// Asynchronous points take the timeout gathered by getAscpsToTimeouts; a call
				// point without a result point maps to no entry and gets 0.
				Long timeoutEntry = ascpsToTimeouts.get(scp);
				AbstractCallAPIFunction call = APIFunctionFactory.getInstance()
						.getOrCreateCallAsynchronousAPIFunction(swci, oi);
				call.addExecutable(runnableInstance);
				long timeout = timeoutEntry == null ? 0 : timeoutEntry;
				oi.setTimeout(timeout);

				// A timeout of 0 passes the check without any status, since checkApiTimeOutValue
				// only tests positive values.
				checkApiTimeOutValue(call, timeout, status);

				AsynchronousClient client = new AsynchronousClient(oi);
				client.addExecutableInstance(runnableInstance);
			}
		}

		// Result points navigate through their call point to reach the port and operation, with
		// none of the null checks used for call points above.
		for (IAsynchronousServerCallResultPoint ascrp : runnableEntity.getAsynchronousServerCallResultPoints()
				.values()) {
			SwcRPortInstance rpi = swci.getRequirePortInstance(
					ascrp.getAsynchronousServerCallPoint().getOperation().getContextRPort());
			IClientServerOperation operation = ascrp.getAsynchronousServerCallPoint().getOperation()
					.getTargetRequiredOperation();
			ROperationInstance oi = rpi.getOperationInstance(operation);

			boolean blocking = false;
			long timeout = 0;
			// The result API is blocking when a wait point of this runnable is triggered by a
			// server call returns event whose source is this exact result point, compared by
			// identity.
			Optional<? extends IWaitPoint> waitpoint = runnableEntity.getWaitPoints().values().stream()
					.filter(wp -> wp.getTrigger() instanceof IAsynchronousServerCallReturnsEvent
							&& ascrp == ((IAsynchronousServerCallReturnsEvent) wp.getTrigger()).getEventSource())
					.findFirst();
			if (waitpoint.isPresent()) {
				blocking = true;
				timeout = GeneralHelpers.toNanos(waitpoint.get().getTimeout());
			}

			AbstractResultAPIFunction result;
			if (blocking) {
				result = APIFunctionFactory.getInstance().getOrCreateResultBlockingAPIFunction(swci, oi);
			} else {
				// Non-blocking results reuse the operation instance's timeout, which the
				// asynchronous call branch sets from ascpsToTimeouts; a blocking result keeps the
				// wait point's own timeout instead.
				timeout = oi.getTimeout();
				result = APIFunctionFactory.getInstance().getOrCreateResultNonBlockingAPIFunction(swci, oi);
			}
			result.addExecutable(runnableInstance);

			result.setTimeout(timeout);
			// The chosen timeout is stored on the result API and then checked like the call
			// timeouts.
			checkApiTimeOutValue(result, timeout, status);
		}
	}

	private void createCDataAPI(AtomicSoftwareComponentInstance swci, IRunnableEntity runnableEntity,
			RunnableInstance runnableInstance, APIOperationStatus status) {
		ISwcInternalBehavior swcInternalBehavior = runnableEntity.getSwcInternalBehavior();
		// Only accesses whose data prototype is a parameter data prototype are considered; others
		// are passed over here and may still be handled by createPrmAPI.
		for (IParameterAccess paramAccess : runnableEntity.getParameterAccesss().values()) {
			if (paramAccess.getAccessedParameter() != null
					&& paramAccess.getAccessedParameter().getAutosarDataPrototype() instanceof IParameterDataPrototype) {
				IParameterDataPrototype parameterDataPrototype = (IParameterDataPrototype) paramAccess
						.getAccessedParameter().getAutosarDataPrototype();
				// A parameter is accepted only when this behavior owns it as a per-instance or
				// shared parameter; any other parameter adds a PARAMETER_ACCESS_TO_CONSTANT_MEMORY
				// status naming the access and the runnable.
				if (parameterDataPrototype.getSwcInternalBehaviorOfPerInstanceParameter() != swcInternalBehavior
						&& parameterDataPrototype.getSwcInternalBehaviorOfSharedParameter() != swcInternalBehavior) {
					status.addStatus(RteOperationStatus.PARAMETER_ACCESS_TO_CONSTANT_MEMORY(paramAccess.getShortName(),
							runnableEntity.getShortName()));
				} else {
					LocalParameterDataInstance paramInstance;
					try {
						paramInstance = swci.addOrGetLocalParameterDataInstance(parameterDataPrototype);
					} catch (OperationStatusException ex) {
						status.addStatus(ex.getStatus());
						// Without a local parameter instance no CData API can be built, so the
						// access is skipped after recording the problem.
						continue;
					}

					CDataAPIFunction cDataApiFunction = APIFunctionFactory.getInstance()
							.getOrCreateCDataAPIFunction(swci, paramInstance);
					cDataApiFunction.addExecutable(runnableInstance);
				}
			}
		}
	}

	private void createPrmAPI(AtomicSoftwareComponentInstance swci, IRunnableEntity runnableEntity,
			RunnableInstance runnableInstance) {
		// Walks the same parameter accesses as createCDataAPI but follows the port-based reference
		// instead of the local data prototype.
		for (IParameterAccess paramAccess : runnableEntity.getParameterAccesss().values()) {
			IAutosarParameterRef accessedParameter = paramAccess.getAccessedParameter();
			if (accessedParameter != null) {
				IParameterInAtomicSWCTypeInstanceRef autosarParameter = accessedParameter.getAutosarParameter();
				if (autosarParameter != null
						&& autosarParameter.getTargetAutosarDataPrototype() instanceof IParameterDataPrototype) {
					IParameterDataPrototype parameterPrototype = (IParameterDataPrototype) autosarParameter
							.getTargetAutosarDataPrototype();
					IPortPrototype rpp = autosarParameter.getPortPrototype();
					// Only parameters reached through a require port prototype get a Prm API;
					// provided or missing ports are ignored.
					if (rpp instanceof IRPortPrototype) {
						SwcRPortInstance requirePortInstance = swci.getRequirePortInstance(rpp);
						RParameterDataInstance pdi = requirePortInstance.getParameterDataInstance(parameterPrototype);
						PrmAPIFunction prmAPIFunction = APIFunctionFactory.getInstance()
								.getOrCreatePrmAPIFunction(swci, pdi);
						prmAPIFunction.addExecutable(runnableInstance);
						// An unconnected parameter instance is added to its group in addition to
						// getting its Prm API.
						if (!pdi.isConnected()) {
							pdi.addParameterInstanceToGroup();
						}

					}
				}
			}
		}
	}

	private void createModeSwitchAPI(AtomicSoftwareComponentInstance swci, IRunnableEntity runnableEntity,
			RunnableInstance runnableInstance) {
		// Tracks, across the whole runnable, whether some mode switch ack API has been created;
		// once true, the wait point and event fallbacks at the end are skipped.
		boolean createdSwitchAckAPI = false;
		for (IModeSwitchPoint msp : runnableEntity.getModeSwitchPoints().values()) {
			// A switch point is skipped if its mode group reference, the provide port or the
			// target group is missing.
			if (msp.getModeGroup() == null) {
				continue;
			}

			IAbstractProvidedPortPrototype portPrototype = msp.getModeGroup().getContextPPort();
			if (portPrototype == null) {
				continue;
			}

			IModeDeclarationGroupPrototype mdgp = msp.getModeGroup().getTargetModeGroup();
			if (mdgp == null) {
				continue;
			}

			SwcPPortInstance ppi = swci.getProvidePortInstance(portPrototype);
			RtePModeDeclarationGroupInstance mi = ppi.getModeDeclarationGroupInstance(mdgp);

			// Every complete switch point gives the runnable the switch API of that provided mode
			// group instance.
			RteSwitchAPIFunction apiFunc = APIFunctionFactory.getInstance().getOrCreateRteSwitchAPIFunction(swci, mi);
			apiFunc.addExecutable(runnableInstance);

			// The non-blocking ack API is attached here only when the group uses acknowledgement
			// and no runnable of the behavior waits on an ack event for the same port and group;
			// otherwise the blocking variant is left to the wait point step.
			if (mi.isModeSwitchedAck() && !isBlockingModeSwitchAckAPI(runnableEntity.getSwcInternalBehavior(),
					portPrototype, mdgp)) {
				AbstractRteSwitchAckAPIFunction msAckApiFunc = APIFunctionFactory.getInstance()
						.getOrCreateRteSwitchAckNonBlockingAPIFunction(swci, mi);
				msAckApiFunc.addExecutable(runnableInstance);
				createdSwitchAckAPI = true;
			}
		}

		for (IModeAccessPoint modeAccess : runnableEntity.getModeAccessPoints()) {
			// Mode access points can refer to a provided or a required mode group; each side
			// resolves its own port instance but both choose between the enhanced and the plain
			// mode API by isEnhancedModeApi.
			if (modeAccess.getModeGroup() instanceof IPModeGroupInAtomicSwcInstanceRef) {
				IAbstractProvidedPortPrototype portPrototype = ((IPModeGroupInAtomicSwcInstanceRef) modeAccess
						.getModeGroup()).getContextPPort();
				IModeDeclarationGroupPrototype mdgp = ((IPModeGroupInAtomicSwcInstanceRef) modeAccess.getModeGroup())
						.getTargetModeGroup();
				if (portPrototype == null || mdgp == null) {
					continue;
				}

				SwcPPortInstance ppi = swci.getProvidePortInstance(portPrototype);
				RtePModeDeclarationGroupInstance mi = ppi.getModeDeclarationGroupInstance(mdgp);

				if (mi.isEnhancedModeApi()) {
					EnhancedModeAPIFunction apiFunc = APIFunctionFactory.getInstance()
							.getOrCreateEnhancedModeAPIFunction(swci, mi);
					apiFunc.addExecutable(runnableInstance);
				} else {
					RteModeAPIFunction apiFunc = APIFunctionFactory.getInstance().getOrCreateRteModeAPIFunction(swci,
							mi);
					apiFunc.addExecutable(runnableInstance);
				}
			} else if (modeAccess.getModeGroup() instanceof IRModeGroupInAtomicSWCInstanceRef) {
				IAbstractRequiredPortPrototype portPrototype = ((IRModeGroupInAtomicSWCInstanceRef) modeAccess
						.getModeGroup()).getContextRPort();
				IModeDeclarationGroupPrototype mdgp = ((IRModeGroupInAtomicSWCInstanceRef) modeAccess.getModeGroup())
						.getTargetModeGroup();
				if (portPrototype == null || mdgp == null) {
					continue;
				}

				SwcRPortInstance rpi = swci.getRequirePortInstance(portPrototype);
				RteRModeDeclarationGroupInstance mi = rpi.getModeDeclarationGroupInstance(mdgp);

				if (mi.isEnhancedModeApi()) {
					EnhancedModeAPIFunction apiFunc = APIFunctionFactory.getInstance()
							.getOrCreateEnhancedModeAPIFunction(swci, mi);
					apiFunc.addExecutable(runnableInstance);
				} else {
					RteModeAPIFunction apiFunc = APIFunctionFactory.getInstance().getOrCreateRteModeAPIFunction(swci,
							mi);
					apiFunc.addExecutable(runnableInstance);
				}
			}
		}

		// Fallback one: the first wait point of this runnable on a mode switched ack event whose
		// group is complete and uses acknowledgement yields a blocking ack API with the wait
		// point's timeout, and the search stops.
		if (!createdSwitchAckAPI) {
			for (IWaitPoint wp : runnableEntity.getWaitPoints().values()) {
				if (wp.getTrigger() instanceof IModeSwitchedAckEvent) {
					IModeSwitchPoint msp = ((IModeSwitchedAckEvent) wp.getTrigger()).getEventSource();

					if (msp == null || msp.getModeGroup() == null) {
						continue;
					}

					IAbstractProvidedPortPrototype portPrototype = msp.getModeGroup().getContextPPort();
					if (portPrototype == null) {
						continue;
					}

					IModeDeclarationGroupPrototype mdgp = msp.getModeGroup().getTargetModeGroup();
					if (mdgp == null) {
						continue;
					}

					SwcPPortInstance ppi = swci.getProvidePortInstance(portPrototype);
					RtePModeDeclarationGroupInstance mi = ppi.getModeDeclarationGroupInstance(mdgp);

					if (!mi.isModeSwitchedAck()) {
						continue;
					}

					// The blocking ack timeout is passed to the factory call itself rather than
					// set afterwards, and unlike other timeouts it is not run through
					// checkApiTimeOutValue.
					long timeoutNs = GeneralHelpers.toNanos(wp.getTimeout());
					RteSwitchAckBlockingAPIFunction msAckApiFunc = APIFunctionFactory.getInstance()
							.getOrCreateRteSwitchAckBlockingAPIFunction(swci, mi, timeoutNs);
					msAckApiFunc.addExecutable(runnableInstance);
					createdSwitchAckAPI = true;
					break;
				}
			}

			// Fallback two: if still no ack API exists, the first mode switched ack event in the
			// behavior that starts this runnable and passes the same checks yields a non-blocking
			// ack API.
			if (!createdSwitchAckAPI) {
				for (Iterator<? extends IRTEEvent> it = runnableEntity.getSwcInternalBehavior().getEvents()
						.values().iterator(); it.hasNext();) {
					IRTEEvent event = it.next();
					// The start-on-event comparison is by identity with this runnable entity, so
					// ack events starting other runnables are ignored.
					if (event instanceof IModeSwitchedAckEvent && event.getStartOnEvent() == runnableEntity) {
						IModeSwitchPoint msp = ((IModeSwitchedAckEvent) event).getEventSource();
						if (msp == null || msp.getModeGroup() == null) {
							continue;
						}

						IAbstractProvidedPortPrototype portPrototype = msp.getModeGroup().getContextPPort();
						if (portPrototype == null) {
							continue;
						}

						IModeDeclarationGroupPrototype mdgp = msp.getModeGroup().getTargetModeGroup();
						if (mdgp == null) {
							continue;
						}

						SwcPPortInstance ppi = swci.getProvidePortInstance(portPrototype);
						RtePModeDeclarationGroupInstance mi = ppi.getModeDeclarationGroupInstance(mdgp);

						if (!mi.isModeSwitchedAck()) {
							continue;
						}

						RteSwitchAckNonBlockingAPIFunction msAckApiFunc = APIFunctionFactory.getInstance()
								.getOrCreateRteSwitchAckNonBlockingAPIFunction(swci, mi);
						msAckApiFunc.addExecutable(runnableInstance);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns true as soon as any runnable of the behavior has a wait point on a mode switched ack
	 * event whose switch point targets this very port prototype and mode group, both compared by
	 * identity.
	 */
	private boolean isBlockingModeSwitchAckAPI(ISwcInternalBehavior intBehavior,
			IAbstractProvidedPortPrototype portPrototype, IModeDeclarationGroupPrototype mdgp) {
		for (IRunnableEntity other : intBehavior.getRunnables().values()) {
			for (IWaitPoint wp : other.getWaitPoints().values()) {
				if (wp.getTrigger() instanceof IModeSwitchedAckEvent) {
					IModeSwitchPoint eventSource = ((IModeSwitchedAckEvent) wp.getTrigger()).getEventSource();
					IPModeGroupInAtomicSwcInstanceRef modeGroup;
					if (eventSource != null && (modeGroup = eventSource.getModeGroup()) != null
							&& modeGroup.getContextPPort() == portPrototype
							&& modeGroup.getTargetModeGroup() == mdgp) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void createTriggerAPI(AtomicSoftwareComponentInstance swci, IRunnableEntity runnableEntity,
			RunnableInstance runnableInstance) {
		// The external triggering loop skips points with a missing port, missing trigger or no
		// matching provide port instance.
		if (runnableEntity.getExternalTriggeringPoints().size() > 0) {
			for (IExternalTriggeringPoint triggerPoint : runnableEntity.getExternalTriggeringPoints()) {
				IAbstractProvidedPortPrototype portPrototype = triggerPoint.getTrigger().getContextPPort();
				if (portPrototype == null) {
					continue;
				}

				ITrigger trigger = triggerPoint.getTrigger().getTargetTrigger();
				if (trigger == null) {
					continue;
				}

				SwcPPortInstance ppi = swci.getProvidePortInstance(portPrototype);
				if (ppi == null) {
					continue;
				}

				// The trigger API is looked up for the port instance's trigger instance, so
				// runnables raising the same trigger on the same port instance share it.
				SwcExternalPTrigger providedTrigger = ppi.getTriggerInstance(trigger);
				RteTriggerAPIFunction apiFunc = APIFunctionFactory.getInstance()
						.getOrCreateRteTriggerApiFunction(swci, providedTrigger);
				apiFunc.addExecutable(runnableInstance);
			}
		}
		// Each internal triggering point is registered on the component with
		// addOrGetInternalTriggerPoint before its API is requested, and needs no port lookup.
		for (IInternalTriggeringPoint triggerPoint : runnableEntity.getInternalTriggeringPoints().values()) {
			SwcInternalPTrigger trigger = swci.addOrGetInternalTriggerPoint(triggerPoint);
			RteIrTriggerAPIFunction apiFunc = APIFunctionFactory.getInstance()
					.getOrCreateRteIrTriggerApiFunction(swci, trigger);
			apiFunc.addExecutable(runnableInstance);
		}
	}

	/**
	 * Makes the port instances of a component agree on their APIs: a port instance qualifies when
	 * it uses the indirect API or the component supports multiple instantiation. The first two
	 * loops OR together, per interface element, which API kinds any qualifying instance has; the
	 * last two add each missing kind with setForceUnconnected(true). Example: require ports p1 and
	 * p2 carry the same data element, a runnable reads only via p1, so p1 has a read API and p2
	 * gets a force-unconnected read API.
	 */
	private void fillUpPortDataStructure(Partition partition) {
		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			// The maps are created anew for each component, so API flags never carry over from one
			// component instance to the next.
			Map<IVariableDataPrototype, ImplementedSenderAPIFunctions> implementedSenderAPIFunctions = new LinkedHashMap<>();
			Map<IVariableDataPrototype, ImplementedReceiverAPIFunctions> implementedReceiverAPIFunctions = new LinkedHashMap<>();
			Map<IClientServerOperation, ImplementedClientAPIFunctions> implementedClientAPIFunctions = new LinkedHashMap<>();
			Map<IModeDeclarationGroupPrototype, ImplementedModeProviderAPIFunctions> implementedModeProviderAPIFunctions = new LinkedHashMap<>();
			Map<IModeDeclarationGroupPrototype, ImplementedModeReceiverAPIFunctions> implementedModeReceiverAPIFunctions = new LinkedHashMap<>();
			Map<IParameterDataPrototype, ImplementedParameterAPIFunctions> implementedParameterAPIFunctions = new LinkedHashMap<>();
			Map<ITrigger, ImplementedTriggerAPIFunctions> implementedPTriggerAPIFunctions = new LinkedHashMap<>();
			for (SwcPPortInstance ppi : swci.getProvidePortInstances()) {
				// The same qualifying test is used in both passes, so every port instance visited
				// in the second pass has an entry in these maps and the get calls there find one.
				if (ppi.isIndirectAPI() || swci.isSupportsMultipleInstantiation()) {
					for (PVariableDataInstance pdi : ppi.getVariableDataInstances()) {
						ImplementedSenderAPIFunctions implementedSenderAPIFunction = implementedSenderAPIFunctions
								.get(pdi.getVariableDataPrototype());
						if (implementedSenderAPIFunction == null) {
							implementedSenderAPIFunction = new ImplementedSenderAPIFunctions();
							implementedSenderAPIFunctions.put(pdi.getVariableDataPrototype(),
									implementedSenderAPIFunction);
						}

						// Either feedback kind sets the flag; the second pass adds only the
						// non-blocking feedback variant.
						implementedSenderAPIFunction.feedback |= pdi.getFeedbackAPI() instanceof FeedbackBlockingAPIFunction
								|| pdi.getFeedbackAPI() instanceof FeedbackNonBlockingAPIFunction;
						implementedSenderAPIFunction.send |= pdi.getSendWriteAPI() instanceof SendAPIFunction;
						implementedSenderAPIFunction.write |= pdi.getSendWriteAPI() instanceof WriteAPIFunction;
						implementedSenderAPIFunction.invalidate |= pdi.getInvalidateAPI() != null;
					}

					for (RtePModeDeclarationGroupInstance mdi : ppi.getModeDeclarationGroupInstances()) {
						ImplementedModeProviderAPIFunctions implementedModeProviderAPIFunction = implementedModeProviderAPIFunctions
								.get(mdi.getModeDeclarationGroupPrototype());
						if (implementedModeProviderAPIFunction == null) {
							implementedModeProviderAPIFunction = new ImplementedModeProviderAPIFunctions();
							implementedModeProviderAPIFunctions.put(mdi.getModeDeclarationGroupPrototype(),
									implementedModeProviderAPIFunction);
						}

						// A single instance sets either enhancedMode or mode depending on its API
						// class; instances without a mode API leave both flags unchanged.
						if (mdi.getRteModeAPIFunction() != null) {
							if (mdi.getRteModeAPIFunction() instanceof EnhancedModeAPIFunction) {
								implementedModeProviderAPIFunction.enhancedMode = true;
							} else {
								implementedModeProviderAPIFunction.mode = true;
							}
						}

						// Switch and switch ack flags are independent of the mode flags and are
						// OR-ed per mode declaration group prototype.
						implementedModeProviderAPIFunction.modeSwitch |= mdi.getSwitchAPIFunction() != null;
						implementedModeProviderAPIFunction.modeSwitchAck |= mdi.getSwitchAckAPIFunction() != null;
					}

					for (SwcExternalPTrigger swcExternalTrigger : ppi.getTriggerInstances()) {
						ImplementedTriggerAPIFunctions implementedTriggerAPIFunction = implementedPTriggerAPIFunctions
								.get(swcExternalTrigger.getTrigger());
						if (implementedTriggerAPIFunction == null) {
							implementedTriggerAPIFunction = new ImplementedTriggerAPIFunctions();
							implementedPTriggerAPIFunctions.put(swcExternalTrigger.getTrigger(),
									implementedTriggerAPIFunction);
						}
						implementedTriggerAPIFunction.trigger |= swcExternalTrigger
								.getTriggerAPI() instanceof RteTriggerAPIFunction;
					}
				}
			}

			for (SwcRPortInstance rpi : swci.getRequirePortInstances()) {
				if (rpi.isIndirectAPI() || swci.isSupportsMultipleInstantiation()) {
					for (RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
						ImplementedReceiverAPIFunctions implementedReceiverAPIFunction = implementedReceiverAPIFunctions
								.get(rdi.getVariableDataPrototype());
						if (implementedReceiverAPIFunction == null) {
							implementedReceiverAPIFunction = new ImplementedReceiverAPIFunctions();
							implementedReceiverAPIFunctions.put(rdi.getVariableDataPrototype(),
									implementedReceiverAPIFunction);
						}

						// Read and receive are told apart by the class of the single read-receive
						// API; an instance with none changes neither flag.
						AbstractReadReceiveAPIFunction readAPI = rdi.getReadReceiveAPI();
						implementedReceiverAPIFunction.read |= readAPI instanceof ReadAPIFunction;
						implementedReceiverAPIFunction.receive |= readAPI instanceof ReceiveBlockingAPIFunction
								|| readAPI instanceof ReceiveNonBlockingAPIFunction;
						implementedReceiverAPIFunction.isUpdated |= rdi.getIsUpdatedApi() != null;
					}

					for (AbstractRModeDeclarationGroupInstance mdi : rpi.getModeDeclarationGroupInstances()) {
						ImplementedModeReceiverAPIFunctions implementedModeReceiverAPIFunction = implementedModeReceiverAPIFunctions
								.get(mdi.getModeDeclarationGroupPrototype());
						if (implementedModeReceiverAPIFunction == null) {
							implementedModeReceiverAPIFunction = new ImplementedModeReceiverAPIFunctions();
							implementedModeReceiverAPIFunctions.put(mdi.getModeDeclarationGroupPrototype(),
									implementedModeReceiverAPIFunction);
						}

						if (mdi.getRteModeAPIFunction() != null) {
							if (mdi.getRteModeAPIFunction() instanceof EnhancedModeAPIFunction) {
								implementedModeReceiverAPIFunction.enhancedMode = true;
							} else {
								implementedModeReceiverAPIFunction.mode = true;
							}
						}
					}

					for (ROperationInstance roi : rpi.getOperationInstances()) {
						// The operation is cast once so it can key the map; the second pass uses
						// the uncast value, which is the same object and finds the same entry.
						IClientServerOperation clientServerOperation = (IClientServerOperation) roi
								.getClientServerOperation();
						ImplementedClientAPIFunctions implementedClientAPIFunction = implementedClientAPIFunctions
								.get(clientServerOperation);
						if (implementedClientAPIFunction == null) {
							implementedClientAPIFunction = new ImplementedClientAPIFunctions();
							implementedClientAPIFunctions.put(clientServerOperation, implementedClientAPIFunction);
						}

						implementedClientAPIFunction.callSync |= roi
								.getCallAPIFunction() instanceof CallSynchronousAPIFunction;
						implementedClientAPIFunction.callAsync |= roi
								.getCallAPIFunction() instanceof CallAsynchronousAPIFunction;
						// Any result API counts, whether blocking or non-blocking.
						implementedClientAPIFunction.result |= roi.getResultAPIFunction() != null;
					}

					for (RParameterDataInstance rpdi : rpi.getParameterDataInstances()) {
						ImplementedParameterAPIFunctions implementedParameterAPIFunction = implementedParameterAPIFunctions
								.get(rpdi.getParameterDataPrototype());
						if (implementedParameterAPIFunction == null) {
							implementedParameterAPIFunction = new ImplementedParameterAPIFunctions();
							implementedParameterAPIFunctions.put(rpdi.getParameterDataPrototype(),
									implementedParameterAPIFunction);
						}

						// Only the presence of a Prm API matters; the flag is never reset to false
						// once set.
						if (rpdi.getPrmAPIFunction() != null) {
							implementedParameterAPIFunction.prm = true;
						}
					}
				}
			}

			for (SwcPPortInstance ppi : swci.getProvidePortInstances()) {
				if (ppi.isIndirectAPI() || swci.isSupportsMultipleInstantiation()) {
					for (PVariableDataInstance pdi : ppi.getVariableDataInstances()) {
						ImplementedSenderAPIFunctions implementedSenderAPIFunction = implementedSenderAPIFunctions
								.get(pdi.getVariableDataPrototype());
						// A port instance that already has any feedback API keeps it; only
						// instances without one get a forced non-blocking feedback API.
						if (implementedSenderAPIFunction.feedback && pdi.getFeedbackAPI() == null) {
							FeedbackNonBlockingAPIFunction api = APIFunctionFactory.getInstance()
									.getOrCreateFeedbackNonBlockingAPIFunction(swci, pdi);
							api.setForceUnconnected(true);
						}

						// Send and write are added only when this instance has neither; if both
						// flags were set by different instances, both APIs are created here.
						if (pdi.getSendWriteAPI() == null) {
							if (implementedSenderAPIFunction.send) {
								SendAPIFunction api = APIFunctionFactory.getInstance()
										.getOrCreateSendAPIFunction(swci, pdi);
								api.setForceUnconnected(true);
							}
							if (implementedSenderAPIFunction.write) {
								WriteAPIFunction api = APIFunctionFactory.getInstance()
										.getOrCreateWriteAPIFunction(swci, pdi);
								api.setForceUnconnected(true);
							}
						}

						if (implementedSenderAPIFunction.invalidate && pdi.getInvalidateAPI() == null) {
							InvalidateAPIFunction api = APIFunctionFactory.getInstance()
									.getOrCreateInvalidateAPIFunction(swci, pdi);
							api.setForceUnconnected(true);
						}
					}

					for (RtePModeDeclarationGroupInstance mdi : ppi.getModeDeclarationGroupInstances()) {
						ImplementedModeProviderAPIFunctions implementedModeProviderAPIFunction = implementedModeProviderAPIFunctions
								.get(mdi.getModeDeclarationGroupPrototype());
						// Plain mode is preferred: enhanced mode is added only when the mode flag
						// is not set but the enhancedMode flag is.
						if (mdi.getRteModeAPIFunction() == null) {
							if (implementedModeProviderAPIFunction.mode) {
								RteModeAPIFunction api = APIFunctionFactory.getInstance()
										.getOrCreateRteModeAPIFunction(swci, mdi);
								api.setForceUnconnected(true);
							}

							else if (implementedModeProviderAPIFunction.enhancedMode) {
								EnhancedModeAPIFunction api = APIFunctionFactory.getInstance()
										.getOrCreateEnhancedModeAPIFunction(swci, mdi);
								api.setForceUnconnected(true);
							}

						}
						if (implementedModeProviderAPIFunction.modeSwitch && mdi.getSwitchAPIFunction() == null) {
							RteSwitchAPIFunction api = APIFunctionFactory.getInstance()
									.getOrCreateRteSwitchAPIFunction(swci, mdi);
							api.setForceUnconnected(true);
						}

						// The forced switch ack API is the non-blocking variant even if the other
						// instances used the blocking one.
						if (implementedModeProviderAPIFunction.modeSwitchAck && mdi.getSwitchAckAPIFunction() == null) {
							RteSwitchAckNonBlockingAPIFunction api = APIFunctionFactory.getInstance()
									.getOrCreateRteSwitchAckNonBlockingAPIFunction(swci, mdi);
							api.setForceUnconnected(true);
						}
					}

					for (SwcExternalPTrigger pTrigger : ppi.getTriggerInstances()) {
						ImplementedTriggerAPIFunctions implementedTriggerAPIFunction = implementedPTriggerAPIFunctions
								.get(pTrigger.getTrigger());
						// Only a trigger with no trigger API on this port instance gets the forced
						// one.
						if (implementedTriggerAPIFunction.trigger && pTrigger.getTriggerAPI() == null) {
							RteTriggerAPIFunction triggerApiFunction = APIFunctionFactory.getInstance()
									.getOrCreateRteTriggerApiFunction(swci, pTrigger);
							triggerApiFunction.setForceUnconnected(true);
						}
					}
				}
			}

			for (SwcRPortInstance rpi : swci.getRequirePortInstances()) {
				if (rpi.isIndirectAPI() || swci.isSupportsMultipleInstantiation()) {
					for (RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
						ImplementedReceiverAPIFunctions implementedReceiverAPIFunction = implementedReceiverAPIFunctions
								.get(rdi.getVariableDataPrototype());
						// Read is preferred over receive, and a forced receive is always the
						// non-blocking variant, with no timeout set.
						if (rdi.getReadReceiveAPI() == null) {
							if (implementedReceiverAPIFunction.read) {
								ReadAPIFunction api = APIFunctionFactory.getInstance().getOrCreateReadAPIFunction(swci,
										rdi);
								api.setForceUnconnected(true);
							} else if (implementedReceiverAPIFunction.receive) {
								ReceiveNonBlockingAPIFunction api = APIFunctionFactory.getInstance()
										.getOrCreateReceiveNonBlockingAPIFunction(swci, rdi);
								api.setForceUnconnected(true);
							}
						}

						if (implementedReceiverAPIFunction.isUpdated && rdi.getIsUpdatedApi() == null) {
							IsUpdatedAPIFunction api = APIFunctionFactory.getInstance()
									.getOrCreateIsUpdatedAPIFunction(swci, rdi);
							api.setForceUnconnected(true);
						}
					}

					for (AbstractRModeDeclarationGroupInstance mdi : rpi.getModeDeclarationGroupInstances()) {
						ImplementedModeReceiverAPIFunctions implementedModeReceiverAPIFunction = implementedModeReceiverAPIFunctions
								.get(mdi.getModeDeclarationGroupPrototype());
						if (mdi.getRteModeAPIFunction() == null) {
							if (implementedModeReceiverAPIFunction.mode) {
								RteModeAPIFunction api = APIFunctionFactory.getInstance()
										.getOrCreateRteModeAPIFunction(swci, mdi);
								api.setForceUnconnected(true);
							} else if (implementedModeReceiverAPIFunction.enhancedMode) {
								EnhancedModeAPIFunction api = APIFunctionFactory.getInstance()
										.getOrCreateEnhancedModeAPIFunction(swci, mdi);
								api.setForceUnconnected(true);
							}
						}
					}

					for (ROperationInstance roi : rpi.getOperationInstances()) {
						ImplementedClientAPIFunctions implementedClientAPIFunction = implementedClientAPIFunctions
								.get(roi.getClientServerOperation());
						// Sync is preferred over async for the forced call API; the forced result
						// API is the non-blocking variant.
						if (roi.getCallAPIFunction() == null) {
							if (implementedClientAPIFunction.callSync) {
								CallSynchronousAPIFunction api = APIFunctionFactory.getInstance()
										.getOrCreateCallSynchronousAPIFunction(swci, roi);
								api.setForceUnconnected(true);
							} else if (implementedClientAPIFunction.callAsync) {
								CallAsynchronousAPIFunction api = APIFunctionFactory.getInstance()
										.getOrCreateCallAsynchronousAPIFunction(swci, roi);
								api.setForceUnconnected(true);
							}
						}
						if (implementedClientAPIFunction.result && roi.getResultAPIFunction() == null) {
							ResultNonBlockingAPIFunction api = APIFunctionFactory.getInstance()
									.getOrCreateResultNonBlockingAPIFunction(swci, roi);
							api.setForceUnconnected(true);
						}
					}

					for (RParameterDataInstance rpdi : rpi.getParameterDataInstances()) {
						ImplementedParameterAPIFunctions implementedParameterAPIFunction = implementedParameterAPIFunctions
								.get(rpdi.getParameterDataPrototype());
						// Parameter instances lacking a Prm API get a forced one only if some
						// sibling instance of the same prototype has one.
						if (implementedParameterAPIFunction.prm && rpdi.getPrmAPIFunction() == null) {
							PrmAPIFunction api = APIFunctionFactory.getInstance().getOrCreatePrmAPIFunction(swci,
									rpdi);
							api.setForceUnconnected(true);
						}
					}
				}
			}
		}
	}

	private void checkApiTimeOutValue(AbstractAPIFunction api, long nsTimeOut,
			APIOperationStatus status) {
		// The tick period comes from the OS counter of the API's partition and is converted with
		// the same GeneralHelpers.toNanos as the timeout, so the two values are compared in the
		// same unit.
		long nsSecondsPerTick = GeneralHelpers.toNanos(
				IntermediateModel.getInstance().getEcucAccessor().os.getOsCounterSecondsPerTick(api.getPartition().getCounter()));
		// Zero or negative values on either side skip the check, so a timeout of 0, as given to
		// asynchronous calls without a result point, never produces a status.
		if (nsTimeOut > 0 && nsSecondsPerTick > 0) {
			// Example with a tick of 10,000,000: a timeout of 5,000,000 gives the
			// smaller-than-tick status, 15,000,000 gives the not-a-multiple status since the
			// remainder is 5,000,000, and 20,000,000 gives neither.
			if (nsTimeOut < nsSecondsPerTick) {
				status.addStatus(RteOperationStatus.API_TIMEOUT_SMALLER_THAN_COUNTER_SECOND_PER_TICK(
						api.toString(), Double.toString(GeneralHelpers.toSeconds(nsTimeOut))));
			} else if (nsTimeOut % nsSecondsPerTick != 0) {
				status.addStatus(RteOperationStatus.API_TIMEOUT_NOT_MULTIPLE_OF_COUNTER_SECOND_PER_TICK(
						api.toString(), Double.toString(GeneralHelpers.toSeconds(nsTimeOut))));
			}
		}
	}

}
