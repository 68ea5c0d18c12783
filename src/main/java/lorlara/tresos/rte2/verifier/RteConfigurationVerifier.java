/*
 * Checks the RTE intermediate model for configuration rule violations and records each finding as
 * a status on the shared m_status instead of throwing. verify() runs a fixed series of checks on
 * every partition of the IntermediateModel singleton, then a second series of whole-model checks
 * once. Each check walks components, ports, data instances, signals, events or tasks and calls
 * m_status.addStatus with an RteOperationStatus naming the offending element. No check stops the
 * ones after it. Besides m_status, the checks read the ECU configuration through m_ecucAccessor, a
 * field inherited from the base class, and the m_isTriggeredBySvcAs flag fixed at construction.
 */
package lorlara.tresos.rte2.verifier;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.ComContainer;
import lorlara.tresos.rte2.ecuc.ComTaskConfigContainer;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.ecuc.XfrmEcuCAccessor;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.helpers.methods.SenderReceiverHelpers;
import lorlara.tresos.rte2.helpers.types.CallingChain;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractImplicitAPIFunction;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.call.CallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.irv.AbstractImplicitIrvAPIFunction;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAckBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.prm.PrmAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReceiveBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.AbstractImplicitSRAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.signalgroups.AbstractComSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.AbstractSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.com.signals.LdComReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractInvTransformer;
import lorlara.tresos.rte2.model.com.transformers.AbstractStdTransformer;
import lorlara.tresos.rte2.model.com.transformers.AbstractTransformer;
import lorlara.tresos.rte2.model.com.transformers.ChainData;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.conversion.CompuScaleSemantics;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.CompoundPrimitiveApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VSALinearDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.events.InitEventInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.SwcOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.ChainedTask;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsInterrupt;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskChain;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RipsDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.preprocessor.APIAndRunnableAllocator;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue.ISwValues;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IApplicationValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantReference;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.INonqueuedReceiverComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IRPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IReceiverComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.INvBlockSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IROperationInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDataMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.INvDataInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ITriggerInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IOperationInvokedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalToIPduMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;

import eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils;
import eb.tresos.swcutils.api.compatibility.asr40.CompatibilityHelpers;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Verifies the intermediate model of the Rte configuration.
 */
public class RteConfigurationVerifier extends AbstractConfigurationVerifier {
	/**
	 * Fixed at construction. When true, verifyDirtyFlagMechanism does nothing and
	 * verifyTransformers skips its missing-transformer lookup; the remaining transformer checks
	 * still run.
	 */
	private final boolean m_isTriggeredBySvcAs;

	/**
	 * The status object goes to the base class, which exposes it to every check here as m_status;
	 * all findings of one verify() run accumulate in that one object.
	 */
	public RteConfigurationVerifier(boolean isTriggeredBySvcAs, APIOperationStatus status) {
		super(status);
		m_isTriggeredBySvcAs = isTriggeredBySvcAs;
	}

	/**
	 * Entry point. Checks are grouped by scope: the loop runs the partition-scoped checks once per
	 * partition in the listed order, and the calls after the loop look across all partitions, so
	 * they run exactly once. No check's result gates another; every finding is only added to
	 * m_status.
	 */
	@Override
	public void verify() {
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			verifyInternalBehavImpl(partition);
			verifyConnections(partition);
			verifyValueSpecificationOfApplicationPrimitiveDataType(partition);
			verifyInitValuesQueueLengths(partition);
			verifyRunnableEntity(partition);
			verifyTaskMappingGeneral(partition);
			verifyDirectCallingChains(partition);
			verifyTaskMappingClientServer(partition);
			verifyUnmappedResultFreeAsynchronousClients(partition);
			// Static helper that reports into the same m_status, so its findings are mixed in with
			// the ones from this class.
			GeneralConfigurationVerifier.verifySameTaskMappedAsynchronousClients(partition, m_status);
			verifyTaskChain(partition);
			verifyTriggers(partition); //Queued triggers mode dependency
			verifySpinlocksAndOsResources(partition);
			// A fresh ModeTaskVerifier is built for each partition and shares m_status, so its
			// findings land in the same status collection.
			ModeTaskVerifier modeTaskVerifier = new ModeTaskVerifier(m_status, partition, false);
			modeTaskVerifier.verify();
			verifyBackgroundTaskMapping(partition);
			verifyDataFilters(partition);
			verifyTransformers(partition);
			verifyLdComTimeout(partition);
			verifyDirtyFlagMechanism(partition);
			verifyRunnablesOfSignalPortMappedToTask(partition);
			verifyOsAlarmsParametrs(partition);
		}
		// From here on every check reads IntermediateModel or m_ecucAccessor directly and spans
		// all partitions, which is why these calls sit outside the partition loop.
		verifyUsedOsEvents();
		verifyISignalToIPduMapping();
		verifyQueuedDataReceivedEventMapping();
		verifyDataMappings();			//Check data mapping for multiple mapped tx with Ack request
		verifyPartitioning();
		verifyRteInitializationBehavior();
		verifyRteInitPolicyAndStrategy();
		verifyNvmRamBlockAccessInDifferentPartitions();
		verifyCsToSignalMapping();
		verifyCoherencyGroups();
		verifyParameterComponent();
		verifyRunnableInstancesMapToInitRunnableBatch();
		verifyComContainerEcucPartitions();
	}

	/**
	 * Reports each CAT2 runnable of a component instance that runs inside at least one exclusive
	 * area; a runnable with an empty exclusive area list passes.
	 */
	private void verifyRunnableEntity(Partition partition) {
		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()){
			for (RunnableInstance runnableInstance : swci.getRunnables()) {
				// Both conditions are needed: a CAT2 runnable with no exclusive areas, or an
				// exclusive area runnable of another category, is not reported.
				if (EventRunnableTaskUtils.ExecutableCategoryType.CAT2.equals(runnableInstance.getCategory())
						&& runnableInstance.getRunsInExclusiveAreas().size() > 0) {
					m_status.addStatus(RteOperationStatus.CAT2_RUNNABLE_MUST_NOT_RUN_IN_EA(runnableInstance.getName(), swci.getName()));
				}
			}
		}
	}

	/**
	 * Finds OS event names configured as used by more than one event instance across the tasks of
	 * all partitions, and reports each such name once.
	 */
	private void verifyUsedOsEvents() {
		// double registration returns false, which leads into error status
		Set<String> allUsedOsEvents = new LinkedHashSet<>();

		// The last filter relies on the side effect of Set.add: the first time a name is seen add
		// returns true and the name is dropped, every later time add returns false and the name
		// passes. Example: names A, B, A, A yield the set {A}, so A is reported once. This needs
		// the stream to stay sequential.
		Set<String> multipleUsedOsEvents = IntermediateModel.getInstance().getPartitions().stream()
				.flatMap(p -> p.getOsTasks().stream())
				.flatMap(task -> task.getEventInstances().stream())
				.filter(ei -> ei.getRteUsedOsEvent() != null)
				.map(ei -> ei.getRteUsedOsEvent())
				.filter(name -> name != null)
				.filter(n -> !allUsedOsEvents.add(n)) //If the name already exists in the collection
				.collect(Collectors.toCollection(LinkedHashSet::new));

		// One status per name that occurs more than once, in the order each name was first found
		// to be duplicated.
		multipleUsedOsEvents.forEach(usedOsEventName -> m_status.addStatus(RteOperationStatus.ECUC_MULTIPLE_USE_OF_USED_OS_EVENT(usedOsEventName)));
	}

	/**
	 * Checks that a NvM block id is configured for NvRamBlocks with dirty flag support.
	 */
	private void verifyDirtyFlagMechanism(Partition partition) {
		// Skipped entirely when triggered by SvcAs. Otherwise every NvRamBlock of every NV
		// component instance in the partition is checked on its own.
		if (!m_isTriggeredBySvcAs) {
			for (NvSoftwareComponentInstance nvComponentInstance : partition.getNvComponentInstances()) {
				for (NvRamBlock nvRamBlock : nvComponentInstance.getNvRamBlocks().values()) {
					// A block with dirty flag support whose NvM block identifier equals
					// CPrimitiveValue.unsignedValue(-1) is reported; a block without dirty flag
					// support is never reported, whatever its identifier.
					if (nvRamBlock.isDirtyFlagSupportEnabled()
							&& nvRamBlock.getNvmNvramBlockIdentifier().equals(CPrimitiveValue.unsignedValue(-1))) {
						m_status.addStatus(RteOperationStatus.NO_NVRAM_BLOCKID_IN_CASE_OF_DIRTY_FLAG(nvRamBlock.getBlockDescriptorName(), nvComponentInstance.getName()));
					}
				}
			}
		}
	}

	/**
	 * Pairs every receive-side data instance that has a communication timeout with the LdCom
	 * receive signals it is mapped to; each such pair, intra- or inter-partition, yields its own
	 * status.
	 */
	private void verifyLdComTimeout(Partition partition) {
		//RVDIs with LdCom alive timeout
		for (RVariableDataInstance rvdi : partition.getRVariableDataInstances().stream()
				.filter(rvdi -> rvdi.isCommunicationTimeout())
				.collect(Collectors.toList())) {
			//RecSig and LdCom
			for (ReceiveSignal rSig : Stream.concat(rvdi.getIntraPartitionReceiveSignals().stream(), rvdi.getInterPartitionReceiveSignals().stream())
					.filter(rSig -> rSig instanceof LdComReceiveSignal)
					.collect(Collectors.toList())) {
				// One status per LdCom signal, so a data instance mapped to two LdCom signals
				// produces two entries.
				m_status.addStatus(RteOperationStatus.ALIVE_TIMEOUT_LDCOM_SIG(rSig.getName(), rvdi.toString()));
			}
		}
	}

	/**
	 * Transformation of provide and require ports may differ between intra ecu components and inter ecu components
	 */
	private void verifyTransformers(Partition partition) {
		//Transformer lookup
		if (!m_isTriggeredBySvcAs) {
			// Missing-transformer lookup: any transformer of the partition whose transformer
			// module info is null gets one status. The message key is rebuilt from the chain's
			// signal path, the transformer path and the data instance, and only its fields are
			// used for the text.
			for (AbstractTransformer t : partition.getAllTransformers().stream()
					.filter(t -> t.getTransformerModuleInfo() == null)
					.collect(Collectors.toList())) { //Transformer not found
				// The key is used only to produce readable paths for the message; nothing is
				// looked up with it here.
				XfrmEcuCAccessor.SignalTransformationKey xfrmKey = new XfrmEcuCAccessor.SignalTransformationKey(
						t.getChainData().getSignalPath(),
						t.getTransformerData().getTransformerPath(),
						t.getVariableDataInstance());
				// The extra message text is assembled piece by piece, so absent parts are simply
				// left out instead of printed as null.
				StringBuilder additionalInfo = new StringBuilder();
				// The signal part is added only when a signal path exists; a transformer without a
				// signal path contributes nothing here.
				if (xfrmKey.m_signalPath != null)
					additionalInfo.append("Signal(Group): ").append(xfrmKey.m_signalPath);
				// The variable, port and component paths are added only when the transformer
				// belongs to a data instance.
				if (t.getVariableDataInstance() != null) {
					additionalInfo.append(" VariableDataPrototype: ").append(xfrmKey.m_variablePath);
					additionalInfo.append(" Port: ").append(xfrmKey.m_portPath);
					additionalInfo.append(" SoftwareComponent: ").append(xfrmKey.m_swcPath);
				}
				// Reported under the transformation path of the key, with the assembled text as
				// detail.
				m_status.addStatus(RteOperationStatus.NO_XFRM_IMPLEMENTATION_MAPPING_FOUND(xfrmKey.m_transformationPath, additionalInfo.toString()));
			}
		}
		//Rte_sws_1211 [ 2.) - Intra-ECU Transform in TX Direction
		for (PVariableDataInstance pvdi : partition.getPVariableDataInstances()) {
			// A provide-side intra-ECU transformer needs exactly one receiver: more than one
			// connected data instance, or any inter-ECU connection, is reported. Example: two
			// connected receivers give 2 > 1 and one status.
			if (pvdi.hasIntraEcuTransformer() && (pvdi.getConnectedVariableDataInstances().size() > 1 || pvdi.hasInterECUConnections())) {
				m_status.addStatus(RteOperationStatus.INTRA_ECU_TRANSFORMER_NOT_1_TO_1_COMMUNICATION(pvdi.toString()));
			}
		}
		// Receive side: fan-in check first, then the intra-ECU transform or re-transform check for
		// this data instance.
		for (RVariableDataInstance rvdi : partition.getRVariableDataInstances()) {
			//Receive signals with transformers: check executeDespiteDataUnavailability on fan-in
			Set<ReceiveSignal> transformedAllReceiveSignals = GeneralHelpers.unionSet(rvdi.getTransformedReceiveSignals(), rvdi.getTransformedIPReceiveSignals());
			// The list keeps duplicates on purpose, so that counting a system signal in it shows
			// how many of the transformed receive signals share it.
			List<ISystemSignal> sysSigs = transformedAllReceiveSignals.stream()
					.map(rSig -> rSig.getSignalContainer().getISignal().getSystemSignal())
					.collect(Collectors.toList());
			// Each receive signal is checked against the whole list, so with two signals of one
			// system signal both can be reported, each under its own ISignal name.
			for (ReceiveSignal rSig : transformedAllReceiveSignals) {
				IISignal iSig = rSig.getSignalContainer().getISignal();
				ISystemSignal sysSig = iSig.getSystemSignal();
				// System signals are compared by identity. A signal is reported only when its
				// system signal appears at least twice and its own ISignal has a data
				// transformation with executeDespiteDataUnavailability set; a missing data
				// transformation passes.
				if (sysSigs.stream().filter(elem -> elem == sysSig).count() > 1
						&& iSig.getDataTransformation() != null
						&& iSig.getDataTransformation().getExecuteDespiteDataUnavailability()) { //Just one usage in some transformation chains is enough to fail the check [SRS2]
					m_status.addStatus(RteOperationStatus.FAN_IN_EXECUTE_DESPITE_DATA_UNAVAILABILITY(iSig.getShortName()));
				}
			}

			// A connected intra-ECU transformer is checked first; the re-transformer branch runs
			// only when there is none, so a data instance never gets both checks.
			if (rvdi.getConnectedIntraEcuTransformer() != null) {
				//[5.) - Intra-ECU Transform in RX Direction
				verifyIntraEcuTransformer(rvdi, rvdi.getConnectedIntraEcuTransformer());
			} else if (rvdi.getIntraEcuReTransformer() != null) {
				//[4.) - Intra-ECU Re-Transform in RX Direction (Inv-Transformer defined in a RVDI)
				//Rte_sws_1211 [2.)
				if (rvdi.getConnectedVariableDataInstances().size() > 1 || rvdi.hasInterECUConnections()) {
					// Same 1:1 rule as on the provide side, applied to the receiver that owns the
					// re-transformer.
					m_status.addStatus(RteOperationStatus.INTRA_ECU_TRANSFORMER_NOT_1_TO_1_COMMUNICATION(rvdi.toString()));
				}
				// Uses only the first connected sender. If there are none, there is nothing to
				// check here.
				if (!rvdi.getConnectedVariableDataInstances().isEmpty()) {
					// Only the first connected sender's data type is compared with the
					// re-transformer buffer; further senders are not checked here.
					verifyIntraEcuTransformer(rvdi.getConnectedVariableDataInstances().iterator().next(), rvdi.getIntraEcuReTransformer());
				}
			}
		}
		// Inter-ECU buffer sizes are checked after the per-instance checks, once for transmit
		// chains and once for receive chains.
		verifyInterEcuTransformersBufferSize(partition);
		verifyInterEcuReTransformersBufferSize(partition);
	}

	/**
	 * Decides which transformer chains get a buffer length check: true for a signal group
	 * container or a signal container of type UINT8_DYN; any other container, including fixed-size
	 * signals, returns false.
	 */
	private boolean needsBufferLengthCheck(AbstractTransformer transformer) {
		ComContainer comContainer = transformer.getChainData().getComContainer();
		//Only signal groups and dynamic length signals are checked
		return comContainer instanceof SignalGroupContainer || (comContainer instanceof SignalContainer && ((SignalContainer) comContainer).getType() == SignalContainer.SignalType.UINT8_DYN);
	}

	/**
	 * Transmit direction: for each root standard transformer (one with no next transformer) whose
	 * container needs the check, the buffer must fit into the COM container. Each such transformer
	 * is checked on its own.
	 */
	private void verifyInterEcuTransformersBufferSize(Partition partition) {
		//Rte_sws_3102 - Buffer length
		for (AbstractTransformer transformer : partition.getAllTransformers().stream()
				.filter(t -> t instanceof AbstractStdTransformer)
				.filter(t -> ((AbstractStdTransformer) t).getNext().isEmpty()) //Transmitter is root of the chain
				.filter(t -> needsBufferLengthCheck(t))
				.collect(Collectors.toList())) {
			// The chain data supplies both the chain name for the message and the COM container to
			// compare against.
			ChainData chainData = transformer.getChainData();
			ComContainer comContainer = chainData.getComContainer();
			// Buffer length is in bytes and container size in bits, hence the factor 8 below.
			long bufferLengthInBytes = transformer.getBufferLength();
			long comSizeInBits = comContainer.getSizeInBits();
			// Reported when the buffer exceeds the container. Example: a 10-byte buffer is 80
			// bits; against a 64-bit container 80 > 64 is reported, against 96 bits it passes.
			if ((bufferLengthInBytes * 8) > comSizeInBits) { //Container is smaller as the buffer
				m_status.addStatus(RteOperationStatus.TRANSFORMER_BUFFER_LENGTH_COM_CONTAINER_LENGTH_MISMATCH(
						chainData.getChainName(),
						bufferLengthInBytes, bufferLengthInBytes * 8, comSizeInBits,
						ModelHelpers.getASPathWithPrefix(comContainer.getSignalToIPduMapping()), comContainer.getDCtxt().getPath(),
						getArraySizeComMismatchMessage(comContainer)));
			}
		}
	}

	/**
	 * Receive direction: root inverse transformers (next is null) are grouped by COM container,
	 * since several receive chains can extract from one container; only the largest buffer per
	 * container is compared.
	 */
	private void verifyInterEcuReTransformersBufferSize(Partition partition) {
		// groupingBy creates a list only when it adds an element to it, so every list below is
		// non-empty and the max lookup always finds one.
		Map<ComContainer, List<AbstractTransformer>> rootReTransformers = partition.getAllTransformers().stream()
				.filter(t -> t instanceof AbstractInvTransformer)
				.filter(t -> ((AbstractInvTransformer) t).getNext() == null) //re-Transmitter is root of the chain
				.filter(t -> needsBufferLengthCheck(t))
				.collect(Collectors.groupingBy(t -> t.getChainData().getComContainer()));
		// One comparison and at most one status per COM container, not per transformer.
		for (List<AbstractTransformer> reTransformers : rootReTransformers.values()) {
			// Picks the transformer with the largest buffer; with buffers of 4 and 8 bytes the
			// 8-byte one is used.
			AbstractTransformer maxBufReTransformer = reTransformers.stream()
					.max(Comparator.comparingLong(AbstractTransformer::getBufferLength))
					.get();
			//Rte_sws_3102: In case of multiple extraction of Rx transformation chains
			//the configured buffer length must be equal or bigger than the I-Signal from the PDU.
			long bufferLengthInBytes = maxBufReTransformer.getBufferLength();
			// The chosen transformer's chain name is the one shown in the message.
			ChainData chainData = maxBufReTransformer.getChainData();
			ComContainer comContainer = chainData.getComContainer();
			long comSizeInBits = comContainer.getSizeInBits();
			// Reported when even the largest buffer is smaller than the container. Example: 8
			// bytes give 64 bits, which passes against a 64-bit container; a lone 4-byte buffer
			// gives 32 < 64 and is reported.
			if ((bufferLengthInBytes * 8) < comSizeInBits) { //Buffer is smaller than the container
				m_status.addStatus(RteOperationStatus.TRANSFORMER_BUFFER_LENGTH_COM_CONTAINER_LENGTH_MISMATCH(
						chainData.getChainName(),
						bufferLengthInBytes, bufferLengthInBytes * 8, comSizeInBits,
						ModelHelpers.getASPathWithPrefix(comContainer.getSignalToIPduMapping()), comContainer.getDCtxt().getPath(),
						getArraySizeComMismatchMessage(comContainer)));
			}
		}
	}

	/**
	 * Checks the data type of a data instance against an intra-ECU transformer: the type must be a
	 * byte array whose size equals the transformer's buffer length.
	 */
	private void verifyIntraEcuTransformer(AbstractVariableDataInstance<? extends AbstractPortInstance> vdi,
			AbstractTransformer intraEcuTransformer) {
		//Rte_sws_1211 [1.)
		AbstractImplementationDataType idt = vdi.getImplementationDataType();
		// Length is read from the transformer's buffer object.
		long transformerBufferLength = intraEcuTransformer.getBuffer().getBufferLength();
		// Both conditions are needed; an array type of non-byte elements falls to the
		// not-byte-array status below.
		if (idt.isArrayType() && ((ArrayImplementationDataType) idt).isByteArrayType()) {
			// Example: a uint8 array of size 8 with an 8-byte buffer passes; the same array
			// against a 16-byte buffer reports both sizes.
			if (transformerBufferLength != idt.getSizeOf()) { //3.)
				m_status.addStatus(RteOperationStatus.INTRA_ECU_TRANSFORMER_BUFFER_LENGTH_AND_BYTE_ARRAY_SIZE_MISMATCH(
						vdi.toString(), idt.getName(), idt.getSizeOf(), intraEcuTransformer.toString(), transformerBufferLength));
			}
		} else {
			// Any type that is not a byte array is reported once, without a size comparison.
			m_status.addStatus(RteOperationStatus.INTRA_ECU_TRANSFORMER_NOT_BYTE_ARRAY(vdi.toString(), idt.getName()));
		}
	}

	/**
	 * Check on triggers
	 * Rte_Sws_5351 - Trigger does not support mode disabling dependency
	 */
	private void verifyTriggers(Partition partition){
		// First loop: every trigger-occurred event of the whole model, not only those of this
		// partition, is checked; a queued trigger source with mode disabling dependencies is
		// reported.
		for (AbstractEventInstance event : IntermediateModel.getInstance().getEvents()) {
			if (event instanceof AbstractTriggerOccurredEventInstance) {
				AbstractTriggerOccurredEventInstance triggerEvent = (AbstractTriggerOccurredEventInstance) event;
				// A trigger event without a trigger source counts as not queued and is never
				// reported.
				boolean isQueued = triggerEvent.getTriggerSource() != null && triggerEvent.getTriggerSource().isQueued();
				// Both conditions are required; a queued trigger without mode disabling
				// dependencies passes.
				if (isQueued && triggerEvent.hasModeDisablingDependencys()) {
					m_status.addStatus(RteOperationStatus.QUEUED_TRIGGER_WITH_MODE_DISABLING_DEPENDENCIES(((AbstractTriggerOccurredEventInstance) event).getTriggerSource().getQualifiedName()));
				}
			}
		}

		// Rte sws 3641: trigger events may not have more than one provider (PTrTE, PTrRTE)
		for (AtomicSoftwareComponentInstance swc : partition.getAtomicComponentInstances()) {
			// Second loop: a require port with a trigger interface may have at most one provider.
			for (SwcRPortInstance port : swc.getRequirePortInstances()) {
				if (port.getPort().getInterface() instanceof ITriggerInterface) {
					// Providers are counted over intra- and inter-partition connections together.
					// Example: one intra plus one inter connection gives 2 and is reported.
					int numProviders = port.getIntraPartitionConnectedPorts().size()
							+ port.getInterPartitionConnectedPorts().size();
					if (numProviders > 1) {
						m_status.addStatus(RteOperationStatus.MULTIPLE_PROVIDERS_TRIGGER_COMMUNICATION(port.getName()));
					}
				}
			}
		}
	}

	/**
	 * In case of one core, spinlock cannot be used.
	 * Software components must not use spinlocks either.
	 */
	private void verifySpinlocksAndOsResources(Partition partition) {
		// Fewer than two configured cores counts as single core; this flag is computed once and
		// applies to every exclusive area below.
		boolean isSingleCore = m_ecucAccessor.os.getNumCores() < 2;
		// Walks the component instances and the BSW module instances of the partition in one loop,
		// since both own exclusive areas.
		for (AbstractSwcBswInstance swcBsw : GeneralHelpers.lightweightIterable(partition.getAtomicComponentInstances(), partition.getBswModuleInstances())) {
			for (ExclusiveArea ea : swcBsw.getExclusiveAreas()) {
				// An exclusive area without an implementation yields null and so matches neither
				// branch below.
				EcuCDataModelAccessor.EaImplMechanism configuredEaImpl = ea.getEaImplementation() == null ? null : ea.getEaImplementation().eaImplMechanism;
				// A spinlock area may get two statuses: one for a single-core system and one when
				// the owner is an atomic component.
				if (EcuCDataModelAccessor.EaImplMechanism.OS_SPINLOCK.equals(configuredEaImpl)) {
					if (isSingleCore) {
						m_status.addStatus(RteOperationStatus.SPINLOCK_ON_SINGLECORE(ea.getName(), swcBsw.toString()));
					}
					// The owner is tested with the area's own instance, while the message names
					// the instance being iterated.
					if (ea.getSwcBswInstance() instanceof AtomicSoftwareComponentInstance) {
						m_status.addStatus(RteOperationStatus.SWC_USING_SPINLOCK(ea.getName(), swcBsw.toString(),
								"[constr_3510]"));
					}
				} else if (EcuCDataModelAccessor.EaImplMechanism.OS_RESOURCE.equals(configuredEaImpl)) {
					// An OS resource area is reported when a resource reference is configured but
					// no resource name is present for it.
					if (ea.getEaImplementation().osResourceRef != null && ea.getEaImplementation().osResourceName == null) {
						m_status.addStatus(RteOperationStatus.RTE_MISSING_OS_RESOURCE_CONTAINER_USED_FOR_EXCLUSIVE_AREA(
								ea.getEaImplementation().osResourceRef, ea.getName(), ea.getSwcBswInstance().getSwcBswInstanceName()));
					}
				}
			}
		}
	}

	/**
	 * Two phases. First, each provider connected to a queued receiver read by a mapped data
	 * received event is linked to those events. Second, per provider, events are grouped by the
	 * component instance owning the triggered runnable, and a component with several such events
	 * mapped to different tasks is reported.
	 */
	private void verifyQueuedDataReceivedEventMapping() {
		// Insertion-ordered map from provider to the events whose receivers it feeds; it drives
		// the second phase.
		Map<AbstractPVariableDataInstance<?>, Set<DataReceivedEventInstance>> pvdiDreiMapping = new LinkedHashMap<>();
		// Collect all DataReceivedEvents with accessed Providers on same ECU
		for (AbstractEventInstance event : IntermediateModel.getInstance().getEvents()) {

			// Only data received events take part; all other event kinds are ignored.
			if (event instanceof DataReceivedEventInstance) {
				DataReceivedEventInstance drei = (DataReceivedEventInstance) event;
				// Events with no task mapping are skipped here, which also ensures every event
				// used later has at least one mapping.
				if (drei.getMappings().isEmpty())
					continue;

				// Search all intra ECU connected providers of the receiver
				Set<AbstractRVariableDataInstance<?>> rvdis = ((Set<AbstractRVariableDataInstance<?>>) (Set<?>) drei.getVariableDataInstances());
				// Only queued receivers link their providers to the event; non-queued receivers
				// are ignored.
				for (AbstractRVariableDataInstance<?> rvdi : rvdis) {
					if (rvdi.isQueued()) {
						Set<? extends AbstractPVariableDataInstance<?>> pvdis = rvdi.getConnectedVariableDataInstances();
						for (AbstractPVariableDataInstance<?> pvdi : pvdis) {
							// A provider connected to several queued receivers collects all their
							// events in one set.
							if (pvdiDreiMapping.containsKey(pvdi)) {
								pvdiDreiMapping.get(pvdi).add(drei);
							} else {
								LinkedHashSet<DataReceivedEventInstance> dreis = new LinkedHashSet<>();
								dreis.add(drei);
								pvdiDreiMapping.put(pvdi, dreis);
							}
						}
					}
				}
			}
		}

		// Providers already covered by a report; checking them again would repeat the same
		// finding.
		Set<AbstractPVariableDataInstance<?>> alreadyCheckedPvdis = new LinkedHashSet<>();

		// Search all DataReceivedEvents which are mapped on the same receiver
		for (AbstractPVariableDataInstance<?> pvdi : pvdiDreiMapping.keySet()) {

			// Skips providers added to the covered set by an earlier report.
			if (alreadyCheckedPvdis.contains(pvdi))
				continue;

			// map swc instance to DataReceivedEvent
			Map<AtomicSoftwareComponentInstance, Set<DataReceivedEventInstance>> dreiSwciMapping = new LinkedHashMap<>();
			// Groups this provider's events by component instance.
			for (DataReceivedEventInstance drei : pvdiDreiMapping.get(pvdi)) {
				// Only the first mapping of an event is inspected, and only when its executable is
				// a runnable; events mapped to other executables are left out.
				if (drei.getMappings().iterator().next().getExecutableInstance() instanceof RunnableInstance) {
					RunnableInstance triggeredRunnable = (RunnableInstance) drei.getMappings().iterator().next().getExecutableInstance();
					// Events triggering runnables of the same component instance end up in one
					// set.
					if (dreiSwciMapping.containsKey(triggeredRunnable.getAtomicSoftwareComponentInstance())) {
						dreiSwciMapping.get(triggeredRunnable.getAtomicSoftwareComponentInstance()).add(drei);
					} else {
						LinkedHashSet<DataReceivedEventInstance> dreis = new LinkedHashSet<>();
						dreis.add(drei);
						dreiSwciMapping.put(triggeredRunnable.getAtomicSoftwareComponentInstance(), dreis);
					}
				}
			}

			/*
			 * Rte_sws_7403:
			 *
			 * An ECU-instance shall not consist of multiple
			 * software components reading or writing the data
			 * element of the same port via a single RVA, and
			 * each of these components is integrated with a
			 * runnable release policy implemented as one or
			 * more data received events on runnables mapped
			 * to different tasks, with the exception where the
			 * runnables are owned by a single software
			 * component type.
			 */
			for (AtomicSoftwareComponentInstance swci : dreiSwciMapping.keySet()) {
				// A component with only one such event cannot have runnables on different tasks,
				// so it is not checked.
				if (dreiSwciMapping.get(swci).size() > 1) {
					// Search all dreis for mapped tasks
					Set<OsTask> osTasks = new LinkedHashSet<>();
					for (DataReceivedEventInstance drei : dreiSwciMapping.get(swci)) {
						// addAll returns true when at least one task of this event is new to the
						// set. A report is made only when tasks were already collected from an
						// earlier event, so the first event never reports. An event with no tasks,
						// or with tasks already collected, passes without a report.
						boolean hadTasks = !osTasks.isEmpty();
						// Example: E1 mapped to T1 then E2 to T1 gives false and no report; E2
						// mapped to T2 gives true with tasks already present and reports.
						if (osTasks.addAll(drei.getOsTasks()) && hadTasks) {
							// Fan-in case detected: error message
							AbstractRVariableDataInstance<?> rvdi = (AbstractRVariableDataInstance<?>) drei.getVariableDataInstances().iterator().next();
							m_status.addStatus(RteOperationStatus.VDP_ACCESSED_BY_MULTIPLE_RUNNABLES_MAPPED_TO_DIFFERENT_TASKS(rvdi.getName(),
									swci.getComponentTypeName(), "[rte_sws_7403]"));
							//Add all providers to avoid reporting the same connection again
							Set<? extends AbstractPVariableDataInstance<?>> pvdis = rvdi.getConnectedVariableDataInstances();
							// Every provider of that receiver is marked, not only the one being
							// iterated, so the same connection is reported once.
							alreadyCheckedPvdis.addAll(pvdis);
							// Stops at the first report for this component instance; its remaining
							// events are not checked.
							break;
						}
					}
				}
			}
		}
	}

	private void verifyBackgroundTaskMapping(Partition partition) {
		// Holds the first background task found; each later background task is reported against
		// it.
		OsTask backgroundTask = null;
		// Starts at the largest long so that any task's priority lowers it; with no tasks nothing
		// is reported.
		long lowestPriority = Long.MAX_VALUE;
		for (OsTask task : partition.getOsTasks()) {
			// The lowest priority is taken over all tasks, background or not.
			if (task.getPriority() < lowestPriority)
				lowestPriority = task.getPriority();

			if (task.isBackgroundTask()) {
				if(backgroundTask == null) {
					backgroundTask = task;
				} else {
					// Example: background tasks A then B yield one status naming B and A; a third
					// background task C yields a second one naming C and A.
					m_status.addStatus(RteOperationStatus.MORE_THAN_ONE_BACKGROUND_TASK(task.getName(), backgroundTask.getName()));
				}
			}
		}

		// Strict comparison, so a background task sharing the lowest priority with another task
		// passes. Example: priorities 1 and 3 with the background task at 3 is reported; at 1 it
		// passes.
		if (backgroundTask != null && backgroundTask.getPriority() > lowestPriority) {
			m_status.addStatus(RteOperationStatus.BACKGROUND_TASK_HAS_NOT_LOWEST_PRIORITY(backgroundTask.getName()));
		}
	}

	private void verifyInternalBehavImpl(Partition partition) {
		// Component type references seen so far in this partition; add returns false for the
		// second and later instance of a type.
		Set<String> instantiatedComponentTypes = new LinkedHashSet<>();
		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			// A repeated type is reported only when the instance does not support multiple
			// instantiation; each extra instance gives its own status.
			if (!instantiatedComponentTypes.add(swci.getComponentTypeRef()) && !swci.isSupportsMultipleInstantiation()) {
				m_status.addStatus(RteOperationStatus.INTERNAL_BEHAVIOR_MULTIPLE_INSTANTIATION_NOT_SUPPORTED(swci.toString(), "rte_sws_2009"));
			}
			/*
			 * If serviceCallArguments is set, they have to match ProvidedOperationImplAs
			 */
			for (RunnableInstance runnable : swci.getRunnables()) {
				// Holds the first operation invoked event that triggers the runnable; later ones
				// are not considered.
				IOperationInvokedEvent oie = null;
				// The break below stops at the first match, so the event order of the entity
				// decides which operation is checked.
				for (IRTEEvent event : runnable.getExecutableEntity().getTriggeredByEvents()) {
					if (event instanceof IOperationInvokedEvent) {
						oie = (IOperationInvokedEvent) event;
						break;
					}
				}
				// The argument check applies only to runnables with an operation invoked event
				// that are mapped to a BSW called entity.
				if (oie != null && runnable.getMappedModuleEntityInstance() instanceof BswCalledInstance) {
					// The provide port and operation are resolved from the event's context port
					// and target operation on the runnable's own component instance.
					SwcPPortInstance ppi = runnable.getAtomicSoftwareComponentInstance().getProvidePortInstance(oie.getOperation().getContextPPort());
					POperationInstance poi = ppi.getOperationInstance(oie.getOperation().getTargetProvidedOperation());
					BswCalledInstance calledEntity = (BswCalledInstance) runnable.getMappedModuleEntityInstance();
					// Three counts: arguments of the called entity, argument values defined on the
					// port, and arguments of the operation.
					int numberOfCalledEntityArguments = calledEntity.getArgumentNames().size();
					int numberOfPortDefinedArguments = poi.getPortInstance().getPortArgumentValues().size();
					int numberOfOperationArguments = poi.getArguments().size();

					// A called entity with no arguments is not checked. Otherwise its count must
					// equal port values plus operation arguments. Example: 1 port value and 2
					// operation arguments need 3; a called entity with 2 is reported.
					if (numberOfCalledEntityArguments > 0 && numberOfCalledEntityArguments != numberOfPortDefinedArguments + numberOfOperationArguments) {
						m_status.addStatus(RteOperationStatus.RUNNABLE_ENTITY_WRONG_NUMBER_OF_SERVICE_ARGUMENTS(runnable.getName(), calledEntity.getName(), Integer.toString(numberOfCalledEntityArguments),
								Integer.toString(numberOfPortDefinedArguments), Integer.toString(numberOfOperationArguments)));
					}
				}
			}
		}
	}

	/**
	 * Rte_sws_1024 and Rte_sws_1685 "The Executable Entity shall not be mapped to multiple tasks."
	 */
	private void verifyTaskMappingGeneral(Partition partition) {
		// Task name and position pairs already taken. The set spans all component instances of the
		// partition, so collisions between components are found too.
		Set<Pair<String, Long>> setOfTaskAndPositionInTaskPairs = new LinkedHashSet<>();
		// Tasks reserved for BSW and COM; runnables of components must not be mapped to any of
		// them.
		Set<OsTask> bswAndComTasks = IntermediateModel.getInstance().getBswAndComTasks();
		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			for (RunnableInstance runnableInstance : swci.getRunnables()) {
				// CAT2 runnables must have their tasks to themselves, as decided by
				// isExclusivelyMappedToTask.
				if (EventRunnableTaskUtils.ExecutableCategoryType.CAT2.equals(runnableInstance.getCategory())) {
					// Reported when another executable shares one of the runnable's tasks.
					if (!isExclusivelyMappedToTask(runnableInstance)) {
						m_status.addStatus(RteOperationStatus.CAT2_RUNNABLE_NOT_MAPPED_TO_TASK_EXCLUSIVELY(runnableInstance.getName(), swci.toString()));
					}
				}
			}
			// Second pass: runnables whose events are mapped to more than one task.
			for (RunnableInstance runnableInstance : swci.getRunnables()) {
				// Preemption data is built from this runnable alone.
				TaskPreemptionInfo tpi = TaskPreemptionInfo.ofExecutables(Collections.singleton(runnableInstance));
				// A runnable on a single task passes both checks below.
				if (tpi.getTasks().size() > 1) {
					/*
					 * Rte_sws_5083 - Check mapping of executable instances which may not be executed concurrently, but have to run on the same task
					 * From rte_sws_7005:
					 * Runnable may run on TASKS == Task is without preemption or
					 * exclusive self dependency exists and
					 * canBeInvokedConcurrently == true
					 */
					if (!runnableInstance.isCanBeInvokedConcurrently() && !tpi.areAllNotInterruptible()) {
						// Reported when the runnable is not marked as invocable concurrently and
						// its tasks are not all reported as not interruptible.
						m_status.addStatus(RteOperationStatus.EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_NOT_CONCURRENTLY(runnableInstance.getName(), swci.toString(), "rte_sws_5083"));
					}
					/*
					 * Check mapping of executable entities which use implicit communication
					 */
					boolean usesImplicitCommunication = runnableInstance.getAPIFunctions(AbstractImplicitAPIFunction.class).size() > 0;
					// Runnables using any implicit API must also sit on tasks that are all not
					// interruptible, regardless of the concurrency flag.
					if (usesImplicitCommunication && !tpi.areAllNotInterruptible()) {
						m_status.addStatus(RteOperationStatus.EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_IMPLICIT_COM(runnableInstance.getName(), swci.toString(),
								"rte_sws_7007"));
					}
				}
			}
			// Third pass: runnables without any task mapping, and runnables mapped to BSW or COM
			// tasks.
			for (RunnableInstance runnableInstance : swci.getRunnables()) {
				/*
				 * Rte_sws_1024 - Check on not mapped runnables
				 */
				if (!runnableInstance.isMappedToTask(AbstractExecutableInstance.EventMappingFilter.All)) {
					// Both flags are collected over all API functions of the runnable before
					// anything is reported.
					boolean usesImplicitCom = false;
					boolean blockingAPI = false;
					// Implicit IRV or implicit sender-receiver access sets the first flag; any of
					// the four blocking API kinds sets the second.
					for (AbstractAPIFunction apiFunc : runnableInstance.getAPIFunctions()) {
						if (apiFunc instanceof AbstractImplicitIrvAPIFunction || apiFunc instanceof AbstractImplicitSRAPIFunction)
							usesImplicitCom = true;
						// Feedback, mode switch acknowledge, receive and result blocking calls
						// count as blocking.
						if (apiFunc instanceof FeedbackBlockingAPIFunction ||
								apiFunc instanceof RteSwitchAckBlockingAPIFunction ||
								apiFunc instanceof ReceiveBlockingAPIFunction ||
								apiFunc instanceof ResultBlockingAPIFunction)
							blockingAPI = true;
					}
					/*
					 * Rte_sws_7007 - Not mapped runnables
					 */
					if (usesImplicitCom) {
						// An unmapped runnable can get both this status and the blocking one.
						m_status.addStatus(RteOperationStatus.RUNNABLE_USING_IMPLICIT_COMMUNICATION_NOT_MAPPED_TO_TASK(runnableInstance.getName(), swci.getName()));
					}
					/*
					 * Rte_sws_3512 - Not mapped runnables which calls API with blocking semantics
					 */
					if (blockingAPI) {
						// Reported separately from implicit communication.
						m_status.addStatus(RteOperationStatus.RUNNABLE_WITH_BLOCKING_API_NOT_MAPPED_TO_TASK(runnableInstance.getName(), swci.getName()));
					}
				}
				// Runs for every runnable, mapped or not; each BSW or COM task it is mapped to
				// gives its own status.
				for (OsTask bswOrComTask : bswAndComTasks) {
					// Uses the All filter, the same as the unmapped check.
					boolean isMappedToBswOsTask = runnableInstance.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.All).contains(bswOrComTask);
					if (isMappedToBswOsTask) {
						m_status.addStatus(RteOperationStatus.EXECUTABLE_ENTITY_MAPPED_TO_BSW_OS_TASK(runnableInstance.getName(), swci.getName(), bswOrComTask.getName()));
					}
				}
			}
			/*
			 * Rte_sws_1685 - Check on executable instances that are mapped multiple times or mapped to the same position in a task
			 */
			for (RunnableInstance runnableInstance : swci.getRunnables()) {
				// Fourth pass: only exclusive events are taken, and operation invoked events are
				// skipped.
				for (AbstractEventInstance aei : runnableInstance.getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.Exclusive)) {
					// Operation invoked events are left out of the position check.
					if (!(aei instanceof OperationInvokedEventInstance)) {
						for (TaskEventMapping mapping : aei.getMappings()) {
							// Only mappings that reach a task and belong to this runnable are
							// counted, so other executables sharing the event are not.
							if (mapping.isMappedToTask() && mapping.getExecutableInstance().equals(runnableInstance)) {
								// Init events of an initialization runnable batch are keyed by
								// their own task name, other events by the mapping's task name.
								if (aei instanceof InitEventInstance && ((InitEventInstance) aei).getMappingType() == TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH) {
									InitEventInstance initEvent = (InitEventInstance) aei;
									// Both kinds of key share one set, so a batch entry and a task
									// entry with the same name and position count as taken by one
									// another.
									if (!setOfTaskAndPositionInTaskPairs.add(new Pair<>(initEvent.getKey().getTaskName(), mapping.getPosition()))) {
										m_status.addStatus(RteOperationStatus.MULTIPLE_USE_OF_POSITION_IN_OS_TASK_OR_RTE_INIT_FUNCTION(runnableInstance.getName(), swci.getName(), initEvent.getKey().getTaskName(), Long.toString(mapping.getPosition())));
									}
								} else {
									// Example: two runnables mapped to task T at position 3 give
									// the pair (T, 3) twice; the second add fails and is reported.
									if (!setOfTaskAndPositionInTaskPairs.add(new Pair<>(mapping.getTaskName(), mapping.getPosition()))) {
										m_status.addStatus(RteOperationStatus.EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_OS_TASK(runnableInstance.getName(), swci.getName(),
												mapping.getTaskName(), Long.toString(mapping.getPosition())));
									}
								}
							}
						}
					}
				}
			}
		}
		// Per task checks for the mapping scenario and configured task type.
		for (OsTask osTask : partition.getOsTasks()) {
			// A BASIC task in scenario B2 is reported only when the RTE is configured to respect
			// the configured task type.
			if (osTask.getTaskType().equals(OsTask.TaskType.BASIC) && osTask.getMappingScenario().equals(TaskMappingScenarioType.B2)
					&& IntermediateModel.getInstance().getEcucAccessor().rte.isRespectConfiguredTaskType()) {
				//Rte_sws_7402
				m_status.addStatus(RteOperationStatus.CONFIGURED_TASK_TYPE_NOT_USABLE(osTask.getName()));
			}
			//Rte_sws_7400
			if (osTask.getMappingScenario() != TaskMappingScenarioType.B2) {
				// Tasks outside scenario B2 must not carry used OS events; each event instance
				// that has one gives a status.
				for (AbstractEventInstance eventInstance : osTask.getEventInstances()) {
					if (eventInstance.getRteUsedOsEvent() != null) {
						m_status.addStatus(RteOperationStatus.USED_OS_EVENT_REF_DEFINED_BUT_NOT_USED(eventInstance.getRteUsedOsEvent(), osTask.getName()));
					}
				}
			}
		}
	}

	private boolean isExclusivelyMappedToTask(AbstractExecutableInstance executable) {
		// Returns false as soon as any task of the executable's exclusive events also runs another
		// executable. Events whose task is an OsInterrupt are dropped first; the rest are
		// collected into an insertion-ordered set.
		for (AbstractEventInstance event : executable.getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.Exclusive).stream().filter(e -> !(e.getOneOsTask() instanceof OsInterrupt)).collect(Collectors.toCollection(LinkedHashSet::new))) {
			// getOneOsTask is read again here; events without a task are skipped below.
			OsTask task = event.getOneOsTask();
			// An event with no task adds no conflict.
			if (task != null) {
				for (AbstractEventInstance other : task.getEventInstances()) {
					for (TaskEventMapping mapping : other.getMappings()) {
						// A mapping counts as foreign only if its executable is neither this
						// executable nor the one it is mapped to; identity comparison is used.
						if (executable != mapping.getExecutableInstance() && executable.getMappedExecutableInstance() != mapping.getExecutableInstance()) {
							return false;
						}
					}
				}
			}
		}
		// Reached when no conflict is found, which includes an executable without exclusive
		// events.
		return true;
	}

	/**
	 * Runs the per-executable calling chain check for every runnable of the partition's components
	 * and every module entity of each BSW scheduler name prefix.
	 */
	private void verifyDirectCallingChains(Partition partition) {
		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			for (AbstractExecutableInstance executable : swci.getRunnables()) {
				verifyDirectCallingChains(executable);
			}
		}
		for (BswModuleInstance bswmi : partition.getBswModuleInstances()) {
			for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
				for (AbstractExecutableInstance executable : bsnp.getBswModuleEntitys()) {
					verifyDirectCallingChains(executable);
				}
			}
		}
	}

	/**
	 * Calculates all direct calling chain for executable and checks
	 * server runnables and an possible mapping of their clients
	 */
	private void verifyDirectCallingChains(AbstractExecutableInstance executable) {
		// All direct calling chains starting at this executable; every check below works on this
		// list.
		List<CallingChain> directCallCallingChains = CallingChain.calculateCallingChains(executable);

		// Rte_sws_1310 - Cycle in call chain found
		for (CallingChain callingChain : directCallCallingChains) {
			// A chain containing the executable itself is a cycle; the report lists every chain,
			// and the break ends the whole loop, so later chains get no partition check.
			if (callingChain.contains(executable)) { //if any cycle exists in a calling chain (function calls itself), stop loop after first error.
				m_status.addStatus(RteOperationStatus.EXECUTABLE_ENTITY_HAS_CYCLE_IN_DIRECT_CALLING_CHAIN(executable.getName(),
						executable.getParent().toString(), generateCallingChainsOutput(directCallCallingChains)));
				break;
			}
			// Every executable on the chain is compared with the start executable's partition.
			for (AbstractExecutableInstance callingChainExecutable : callingChain) {
				/*
				 * Rte_sws_1179
				 * Direct calls between partitions only allowed for CAT1A, CAT1B executables
				 * and PRM, DC access points
				 */
				if (executable.getParent().getPartition() != callingChainExecutable.getParent().getPartition()) {
					// Across partitions only CAT1A and CAT1B are accepted; the category tested is
					// that of the start executable.
					if (!EventRunnableTaskUtils.ExecutableCategoryType.CAT1A.equals(executable.getCategory())
							&& !EventRunnableTaskUtils.ExecutableCategoryType.CAT1B.equals(executable.getCategory())) {
						m_status.addStatus(RteOperationStatus.WRONG_ACCESS_POINTS_IP_DIRECT_CALL_SERVER(executable.getName(),
								CompatibilityHelpers.getOrigins(executable.getExecutableEntity(), null)));
					}
					// Each API function of the start executable that is neither direct-callable
					// nor PRM adds another status.
					for (AbstractAPIFunction apiFunc : executable.getAPIFunctions()) {
						//check if function has access points of type dc or prm
						if (!(apiFunc instanceof IDirectCallable) && !(apiFunc instanceof PrmAPIFunction)) {
							// The same status kind is reused for every failing access point, so
							// one executable can collect several.
							m_status.addStatus(RteOperationStatus.WRONG_ACCESS_POINTS_IP_DIRECT_CALL_SERVER(executable.getName(),
									CompatibilityHelpers.getOrigins(executable.getExecutableEntity(), null)));
						}
						// A direct-callable access point must call at least one executable.
						if (apiFunc instanceof IDirectCallable) {
							//check if at least one executable is connected to dc
							if (((IDirectCallable) apiFunc).getDirectCalledExecutables().size() < 1){
								// Reported when the list of directly called executables is empty.
								m_status.addStatus(RteOperationStatus.WRONG_ACCESS_POINTS_IP_DIRECT_CALL_SERVER(executable.getName(),
										CompatibilityHelpers.getOrigins(executable.getExecutableEntity(), null)));
							}
						}
					}
				}
			}
		}
		// Only executables that have direct calling chains and are not marked as invocable
		// concurrently go on to the task mapping check.
		if (directCallCallingChains.size() > 0 && !executable.isCanBeInvokedConcurrently()) {
			/*
			 * Rte_sws_4081, Rte_sws_7005 - Mapping of runnables which may not be
			 * invoked concurrently, but may run on DIFFERENT tasks
			 * From rte_sws_5083:
			 * Aggressor may run on TASKS == Aggressor is not self preempted or
			 * exclusive self dependency exists.
			 */
			verifyTaskMappingRequiredNonConcurrentInvocation(executable, directCallCallingChains);
		}
	}

	private void verifyTaskMappingClientServer(Partition partition) {
		// For each runnable, either the server side (when mapped to a task) or the client side
		// (when not mapped) is checked.
		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			for (RunnableInstance runnableInstance : swci.getRunnables()) {
				/*
				 * Rte_sws_0179 - check if server runnables are executed (directly or indirectly) within
				 * a client runnable and may still be running
				 */
				boolean mappedToTask = runnableInstance.isMappedToTask(AbstractExecutableInstance.EventMappingFilter.Exclusive);
				// Mapped runnables first have their client-server task priorities checked by the
				// shared helper.
				if (mappedToTask) {
					// Reports into the same m_status.
					GeneralConfigurationVerifier.verifyClientServerTaskPriorities(runnableInstance, m_status);
					// Chains of every client that calls an operation this runnable serves, each
					// starting at the client.
					List<CallingChain> nonDirectCallCallingChains = getCallingChainsOfServerRunnableInstancesNonDC(runnableInstance);
					for (CallingChain callingChain : nonDirectCallCallingChains) {
						/*
						 * Rte_sws_0179 Client-Server calls in asynchronous environment are allowed to be executed in the context of the same task
						 * Rte_sws_5503 Asynchronous result free calls are excluded from this check.
						 */
						if (!isAsynchronousResultFreeClient(callingChain.getLast())) {
							// A chain whose last executable has no mapped task is reported once
							// per server runnable; the break skips the remaining chains.
							if (callingChain.getMappedTasksOfLastExecutableInstance().size() == 0) {
								m_status.addStatus(RteOperationStatus.SERVER_RUNNABLE_ENTITY_IS_CALLED_FROM_CLIENT_RUNNABLES_NOT_MAPPED_TO_TASK(runnableInstance.getName(), swci.toString(),
										generateCallingChainsOutput(nonDirectCallCallingChains)));
								// The message lists all chains, so one report covers the rest.
								break;
							}
						}
					}
				} else {
					/*
					 * RS_RTE_02783: Asynchronous (result free) clients may be not mapped to task.
					 * Rte_sws_6296: Client runnables shall be mapped to OsTasks if clients call inter ECU
					 */
					if (!runnableInstance.getExecutableEntity().getServerCallPoints().isEmpty()
							&& !isAsynchronousResultFreeClient(runnableInstance)) {
						// Unmapped clients: each server call point is followed to its required
						// operation instance; one with a call signal is reported.
						for (IServerCallPoint scp : runnableInstance.getExecutableEntity().getServerCallPoints().values()) {
							IROperationInAtomicSwcInstanceRef opInSwci = scp.getOperation();
							// Call points without an operation, port or target operation are
							// skipped.
							if (opInSwci != null) {
								IAbstractRequiredPortPrototype port = opInSwci.getContextRPort();
								IClientServerOperation operation = opInSwci.getTargetRequiredOperation();
								if (port != null && operation != null) {
									// The require port instance is taken from this component
									// instance by port prototype.
									SwcRPortInstance rpi = swci.getRequirePortInstance(port);
									// The operation instance can be null, checked right below.
									ROperationInstance oi = rpi.getOperationInstance(operation);
									// Each call point with a call signal adds its own status, so a
									// runnable with two such points is reported twice.
									if (oi != null && oi.getCallSignal() != null) {
										m_status.addStatus(RteOperationStatus.CLIENT_RUNNABLE_ENTITY_CONNECTED_INTER_ECU_IS_NOT_MAPPED_TO_TASK(runnableInstance.getName(), swci.toString()));
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true if the client is a asynchronous and result free client
	 * @param client
	 * @return true if client is asynchronous and resultfree
	 */
	private boolean isAsynchronousResultFreeClient(AbstractExecutableInstance client) {
		// Returns true as soon as one asynchronous call of the executable has no result API
		// function; with no asynchronous calls, or all with a result function, it returns false.
		for (CallAsynchronousAPIFunction asycApiFunc : client.getAPIFunctions(CallAsynchronousAPIFunction.class)) {
			// Result free
			if (asycApiFunc.getOperationInstance().getResultAPIFunction() == null) {
				// One result-free asynchronous call is enough, whatever the other calls are.
				return true;
			}
		}
		return false;
	}

	/**
	 * Rte_sws_0179 calling chains which calls a Runnable-Entity via ClientServer-Operation
	 * on a AtomicSoftwareComponent.
	 *
	 * @param serverRunnable
	 * @return All calling chains of the clients which call an operation served by the serverRunnable
	 */
	private static List<CallingChain> getCallingChainsOfServerRunnableInstancesNonDC(RunnableInstance serverRunnable) {
		// Walks from the server runnable's exclusive operation invoked events to their provided
		// operations, then to connected required operations and their calling runnables; an empty
		// list means no client calls it.
		List<CallingChain> callingChains = new ArrayList<>();

		// Search all OperationInvokedEvents with runnable as target
		for (AbstractEventInstance event : serverRunnable.getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.Exclusive)) {
			// Only component operation invoked events lead to clients; other event kinds are
			// ignored.
			if (event instanceof SwcOperationInvokedEventInstance) {
				SwcOperationInvokedEventInstance oie = (SwcOperationInvokedEventInstance) event;
				// One event can serve several provided operation instances.
				for (POperationInstance poi : oie.getOperationInstances()) {
					// Every connected required operation instance is a potential client.
					for (ROperationInstance roi : poi.getConnectedOperationInstances()) {
						// Operation is called by a client
						if (roi.getCallAPIFunction() != null) {
							// Required operations without a call API function are skipped;
							// otherwise every runnable using that call is a client.
							for (RunnableInstance clientRunnableInstance : roi.getCallAPIFunction().getExecutables()) {
								// Each chain starts with the client itself, so getLast gives the
								// deepest executable reached from that client.
								callingChains.addAll(CallingChain.calculateCallingChains(clientRunnableInstance, new CallingChain(clientRunnableInstance)));
							}
						}
					}
				}
			}
		}
		return callingChains;
	}

	/**
	 * Joins the chains' string forms, each followed by a newline; an empty list gives an empty
	 * string.
	 */
	private String generateCallingChainsOutput(List<CallingChain> callingChains) {
		StringBuilder builder = new StringBuilder();
		for (CallingChain callingChain : callingChains) {
			builder.append(callingChain.toString());
			builder.append("\n");
		}
		return builder.toString();
	}

	private void verifyTaskMappingRequiredNonConcurrentInvocation(AbstractExecutableInstance executableInstance,
			List<CallingChain> directCallingChains) {
		// Distinct last executables of the direct chains; duplicates across chains count once.
		Set<AbstractExecutableInstance> lasts = new LinkedHashSet<>();
		for (CallingChain callingChain : directCallingChains) {
			lasts.add(callingChain.getLast());
		}
		// Preemption data for the tasks of all those last executables together.
		TaskPreemptionInfo tpi = TaskPreemptionInfo.ofExecutables(lasts);
		// Reported when those tasks are not all reported as not interruptible; the message names
		// the start executable and all its chains.
		if (!tpi.areAllNotInterruptible()) {
			m_status.addStatus(RteOperationStatus.EXECUTABLE_CAN_BE_INVOKED_CONCURRENTLY_NOT_MAPPED_TO_TASK(executableInstance.getName(), executableInstance.getParent().toString(),
					generateCallingChainsOutput(directCallingChains)));
		}
	}

	private void verifyConnections(Partition partition) {
		// Per component instance: require ports are checked for connections, parameters and
		// unconnected element policy, then provide ports for 1:n data with status required, RIPS
		// setup and dirty flags.
		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			for (SwcRPortInstance rpi : swci.getRequirePortInstances()) {
				/* rte_sws_2310 - Client ports can only be connected to one server port prototype */
				if (rpi.getOperationInstances().size() > 0
						&& rpi.getIntraPartitionConnectedPorts().size() + rpi.getInterPartitionConnectedPorts().size() > 1) {
					// A require port with operations may have only one connected port over intra-
					// and inter-partition connections; two or more are reported.
					m_status.addStatus(RteOperationStatus.CLIENT_PORT_CANNOT_BE_CONNECTED_TO_MULTIPLE_SERVERS(rpi.getName(), swci.toString()));
				}

				// Turned false by any unconnected data, mode or operation element; it drives the
				// unconnected-port statuses below.
				boolean completePortIsConnected = true;
				StringBuilder unconnectedElementNames = new StringBuilder();
				// Only unconnected data instances can clear this; mode groups and operations do
				// not affect it.
				boolean allUnconnectedRVDIsHaveInitValue = true;
				// Collect the unconnected elements of the require port
				for (RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
					// Unconnected data instances add their name followed by a separator.
					if (!rdi.isConnected()) {
						completePortIsConnected = false;
						unconnectedElementNames.append(rdi.getName() + "; ");
						// check if initValue is set, because init value in client is optional
						if (rdi.getActualInitValue(false) == null)
							allUnconnectedRVDIsHaveInitValue = false;
					}
				}
				// Unconnected mode declaration groups count as unconnected elements too.
				for (AbstractRModeDeclarationGroupInstance mdi : rpi.getModeDeclarationGroupInstances()) {
					if (!mdi.isConnected()) {
						completePortIsConnected = false;
						unconnectedElementNames.append(mdi.getName() + "; ");
					}
				}
				// Operations count as unconnected when not connected or when their call is forced
				// unconnected.
				for (ROperationInstance roi : rpi.getOperationInstances()) {
					// A forced-unconnected call counts as unconnected even if the operation itself
					// is connected.
					if (!roi.isConnected() || (roi.getCallAPIFunction() != null && roi.getCallAPIFunction().isForceUnconnected())) {
						completePortIsConnected = false;
						unconnectedElementNames.append(roi.getName() + "; ");
					}
				}
				// Names were appended with a trailing "; ", which is cut off. Example: "a; b; "
				// becomes "a; b"; an empty builder is left alone.
				if (unconnectedElementNames.length() > 0) {
					// Removes exactly the two separator characters added after the last name.
					unconnectedElementNames.delete(unconnectedElementNames.length() - 2, unconnectedElementNames.length());
				}

				// Only intra-partition connections count here; a port connected only across
				// partitions still has its parameters checked.
				if (rpi.getParameterDataInstances().size() > 0 && rpi.getIntraPartitionConnectedPorts().size() == 0) {
					for (RParameterDataInstance dataInstance : rpi.getParameterDataInstances()) {
						// The first parameter without an init value reports the port, and the
						// break below keeps it to one status.
						if (dataInstance.getInitValue() == null) {
							m_status.addStatus(RteOperationStatus.UNCONNECTED_CALPRM_REQUIRE_PORTS_NOT_ALLOWED_ERROR(rpi.getName(), swci.toString()));
							// One status per port, not per parameter.
							break;
						}
					}
				}

				// Each unconnected port gets at most one of the statuses below, chosen by its
				// interface and the configured policy.
				if (!completePortIsConnected) {
					// NV data interface ports follow their own rule and never fall through to the
					// error or warning settings.
					if (rpi.getPort().getInterface() instanceof INvDataInterface) {
						// Ports of NV block component types are exempt.
						if (!(rpi.getPort().getSwComponentType() instanceof INvBlockSwComponentType)) {
							// Reported only when some unconnected data element lacks an init
							// value.
							if (!allUnconnectedRVDIsHaveInitValue) {
								// Rte_sws_08125
								m_status.addStatus(RteOperationStatus.UNCONNECTED_REQUIRE_PORTS_WITH_NV_DATA_INTERFACE_NO_INIT_VALUES(rpi.getName(), swci.toString()));
							}
						}
					} else if (EcuCDataModelAccessor.UnconnectedRequirePortsType.ERROR.equals(m_ecucAccessor.rte.getUnconnectedRequirePorts())) {
						// Rte_sws_3019 - Unconnected require ports is configured as error, but still unconnected ports exists
						m_status.addStatus(RteOperationStatus.UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_ERROR(rpi.getName(),
								swci.toString(), "rte_sws_3019", unconnectedElementNames.toString()));
					} else if (EcuCDataModelAccessor.UnconnectedRequirePortsType.WARNING.equals(m_ecucAccessor.rte.getUnconnectedRequirePorts())){
						// Rte_sws_3019 - Unconnected require ports are reported as warning
						m_status.addStatus(RteOperationStatus.UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_WARNING(rpi.getName(), swci.toString(), unconnectedElementNames.toString()));
					}
				}
			}

			// Provide side of the same component instance.
			for (SwcPPortInstance ppi : swci.getProvidePortInstances()) {
				// Each provided data instance is checked for 1:n with status required, then its
				// RIPS configuration.
				for (PVariableDataInstance pdi : ppi.getVariableDataInstances()) {
					/*
					 * Rte_sws_5506 - Check if 1:n communication is allowed for provide port prototypes
					 * From rte_sws_5000 [VDP, n-to-m: dataAccess by Value or by Argument via isStatusRequired
					 */
					if (pdi.isStatusRequired() && (pdi.getConnectedIntraPartitionVariableDataInstances().size() + pdi.getConnectedInterPartitionVariableDataInstances().size()
							+ pdi.getIntraPartitionSendSignals().size() + pdi.getInterPartitionSendSignals().size()
							+ pdi.getIntraPartitionSendSignalGroupMappings().size() + pdi.getInterPartitionSendSignalGroupMappings().size()) > 1) {
						// The count sums intra- and inter-partition receivers, send signals and
						// send signal group mappings. Example: one receiver and one send signal
						// give 2 and are reported when status is required.
						m_status.addStatus(RteOperationStatus.DATA_ACCESS_ONE_TO_N_COMMUNICATION_WITH_ACK_REQUEST_NOT_ALLOWED(pdi.getName(), ppi.getName(), swci.toString(),
								"rte_sws_5506"));
					}
					// Runs for every provided data instance, whether or not it requires status.
					verifyRteRipsConfigurationForVariableDataInstance(pdi);
				}
				// Dirty flags of RAM blocks written implicitly through this port.
				Set<CPrimitiveVariable> dirtyFlagsOfConnectedRamBlocks = ppi.getDirtyFlagsOfImplicitlyWrittenRamBlocks();
				// The dirty flag rules apply only when the port's component requires a CDS entry.
				if (ppi.getParent().isCdsEntryRequired()) {
					//Rte_sws_08090
					if (dirtyFlagsOfConnectedRamBlocks.size() > 1) {
						// More than one dirty flag is reported.
						m_status.addStatus(RteOperationStatus.MULTIPLE_DF_RAMBLOCKS_WRITTEN_BUT_CDS_ENTRY_REQUIRED(ppi.getName(), swci.toString()));
					}
					// Any dirty flag without an NvData port service dependency is reported
					// separately.
					if (dirtyFlagsOfConnectedRamBlocks.size() > 0 && !ppi.hasNvDataPortServiceDependency()) {
						m_status.addStatus(RteOperationStatus.NO_SWC_SERVICE_DEPENDENY_IN_CASE_OF_DIRTY_FLAG(ppi.getName(), swci.toString(), "SWS_Rte_08092"));
					}
				}
			}
		}
	}

	private void verifyDataMappings() {
		// Send signals mapped to provided data with status required, each with the set of data
		// instances using it; a signal with more than one is reported below.
		Map<SendSignal, Set<PVariableDataInstance> > sendSigMappingsWithTAck = new LinkedHashMap<>();
		Map<SendSignalGroup, Set<PVariableDataInstance> > sendSigGroupMappingsWithTAck = new LinkedHashMap<>();
		// Walks every partition, checking receiver init values and COM signal types while filling
		// the two maps.
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
				for (SwcRPortInstance rpi : swci.getRequirePortInstances()) {
					// For each required data instance: init value rule, then signal group
					// mappings, then single signals.
					for (RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
						// rte_sws_4475
						if (!rdi.isConnected() && rdi.getActualInitValue(false) == null && !rdi.isQueued()) {
							//Skip NvSwcs and report only data elements which are read
							if (!(swci instanceof NvSoftwareComponentInstance)
									&& (rdi.getReadReceiveAPI() != null || !rdi.getIReadAPIs().isEmpty())){
								// Reported only for an unconnected, non-queued instance without
								// actual init value that is read through a read-receive or
								// implicit read API, and not in an NV component instance.
								m_status.addStatus(RteOperationStatus.UNCONNECTED_RPORT_PROTOTYPE_MUST_HAVE_INITIAL_VALUE(rpi.getName(), swci.toString()));
							}
						}
						// Signal group mappings are checked element-wise against the data type.
						for (ReceiveSignalGroupMapping signalGroupMapping : GeneralHelpers.lightweightIterable(rdi.getIntraPartitionReceiveSignalGroupMappings(), rdi.getInterPartitionReceiveSignalGroupMappings())) {
							verifyComSignalTypes(signalGroupMapping, rdi);
						}
						for (ReceiveSignal signal : GeneralHelpers.lightweightIterable(rdi.getIntraPartitionReceiveSignals(), rdi.getInterPartitionReceiveSignals())) {
							verifyComSignalType(signal, rdi);
						}
					}
				}
				for (SwcPPortInstance ppi : swci.getProvidePortInstances()) {
					for (PVariableDataInstance pdi : ppi.getVariableDataInstances()) {
						for (SendSignalGroupMapping signalGroupMapping : GeneralHelpers.lightweightIterable(pdi.getInterPartitionSendSignalGroupMappings(), pdi.getIntraPartitionSendSignalGroupMappings())) {
							verifyComSignalTypes(signalGroupMapping, pdi);
							if (pdi.isStatusRequired()) {
								// Only data instances with status required are collected, keyed by
								// signal group.
								sendSigGroupMappingsWithTAck.computeIfAbsent(signalGroupMapping.getSignalGroup(), v -> new LinkedHashSet<>()).add(pdi);
							}
						}
						for (SendSignal signal : GeneralHelpers.lightweightIterable(pdi.getIntraPartitionSendSignals(), pdi.getInterPartitionSendSignals())) {
							verifyComSignalType(signal, pdi);
							if (pdi.isStatusRequired()) {
								// Same for single send signals; a signal shared by two such
								// instances ends with a set of size 2.
								sendSigMappingsWithTAck.computeIfAbsent(signal, v -> new LinkedHashSet<>()).add(pdi);
							}
						}
					}
				}
			}
		}
		// Each signal with more than one status-requiring provider is reported once, listing all
		// of them.
		for (SendSignal signal : sendSigMappingsWithTAck.keySet()) {
			// A single provider for a signal is accepted.
			if (sendSigMappingsWithTAck.get(signal).size() > 1) {
				String affectedPDataElements = "";
				Iterator<PVariableDataInstance> iterator = sendSigMappingsWithTAck.get(signal).iterator();
				// The size check above ensures at least one element, so the first next() in the
				// do-while has a value.
				do {
					// Example: P1 and P2 give "data element P1 from provide port X in software
					// component S, data element P2 from ..." with a comma only between entries.
					PVariableDataInstance pvdiWithTAck = iterator.next();
					affectedPDataElements = affectedPDataElements
							+ "data element " + pvdiWithTAck.getName() + " from provide port " + pvdiWithTAck.getPortInstance().getName()
							+ " in software component " + pvdiWithTAck.getPortInstance().getParent().getName();

					if (iterator.hasNext()) { // Show separator between affected P-Data-Elements
						affectedPDataElements = affectedPDataElements + ", ";
					}
				} while (iterator.hasNext());

				// One status per signal, naming the signal and all affected data elements.
				m_status.addStatus(RteOperationStatus.MULTIPLE_PROVIDE_DATA_ELEMENTS_WITH_TACK_MAPPED_TO_SAME_SIGNAL(signal.getName(), affectedPDataElements));
			}
		}
		// Same report for signal groups.
		for (SendSignalGroup signalGroup : sendSigGroupMappingsWithTAck.keySet()) {
			if (sendSigGroupMappingsWithTAck.get(signalGroup).size() > 1) {
				String affectedPDataElements = "";
				Iterator<PVariableDataInstance> iterator = sendSigGroupMappingsWithTAck.get(signalGroup).iterator();
				do {
					PVariableDataInstance pdiWithTAck = iterator.next();
					affectedPDataElements = affectedPDataElements
							+ "data element " + pdiWithTAck.getName() + " from provide port " + pdiWithTAck.getPortInstance().getName()
							+ " in software component " + pdiWithTAck.getPortInstance().getParent().getName();
					if (iterator.hasNext()) { // Show separator between affected P-Data-Elements
						affectedPDataElements = affectedPDataElements + ", ";
					}
				} while (iterator.hasNext());

				m_status.addStatus(RteOperationStatus.MULTIPLE_PROVIDE_DATA_ELEMENTS_WITH_TACK_MAPPED_TO_SAME_SIGNAL_GROUP(signalGroup.getName(), affectedPDataElements));
			}
		}
	}

	private void verifyComSignalTypes(AbstractSignalGroupMapping sigGroupMapping, AbstractVariableDataInstance<? extends AbstractPortInstance> vdi) {
		// Unchecked cast of the group's mapped signals to a list of COM signals.
		List<AbstractComSignal> mappedGroupSignals = (List<AbstractComSignal>) sigGroupMapping.getMappedGroupSignals();
		// Data types as seen on the outer port; the implementation type is split into sub-elements
		// guided by the application type.
		IDataTypePair dataTypesOfOuterPort = vdi.getDataTypesOfOuterPort();
		// These sub-elements are paired with the group signals.
		List<CVariable> elements = dataTypesOfOuterPort.getDataType().getSubElements(dataTypesOfOuterPort.getApplDataType());
		// Pairs sub-elements with group signals; an empty result is taken as a count mismatch.
		List<Pair<CVariable, AbstractComSignal>> matches = AbstractSignalGroupMapping.match(elements, mappedGroupSignals);
		// The message shows how many signals the group mapping has.
		if (matches.isEmpty()) {
			m_status.addStatus(RteOperationStatus.SR_MAPPING_INVALID_NUMBER_OF_SIGNALS(vdi.getName(), vdi.getPortInstance().getName(),
					vdi.getPortInstance().getParent().toString(), Integer.toString(mappedGroupSignals.size())));
		} else {
			for (Pair<CVariable, AbstractComSignal> pair : matches) {
				// Each pair is checked with the signal group set, so the group's serialized flag
				// and name are used.
				verifyComSignalType(pair.getLast(), sigGroupMapping.getSignalGroup(), pair.getFirst().getDataType(), vdi, new VariableDescriptor(pair.getFirst()));
			}
		}
	}

	private void verifyComSignalType(AbstractComSignal signal, AbstractVariableDataInstance<? extends AbstractPortInstance> vdi) {
		// Single-signal form: no signal group, the data instance's own implementation type and its
		// inter-ECU mapped element.
		verifyComSignalType(signal, null, vdi.getImplementationDataType(), vdi, vdi.getInterEcuMappedDataTypeElement());
	}

	private void verifyComSignalType(AbstractComSignal signal,
			AbstractComSignalGroup signalGroup,
			AbstractImplementationDataType dt,
			AbstractVariableDataInstance<? extends AbstractPortInstance> vdi,
			VariableDescriptor element) {
		// With a group, the group's serialized flag decides; otherwise the signal's own.
		// Serialized data is not checked at all.
		boolean isSerialized = signalGroup != null ? signalGroup.isSerialized() : signal.isSerialized();
		if (!isSerialized) {
			// Names in messages are "group/signal" inside a group and plain signal names
			// otherwise.
			String signalName = signalGroup == null ? signal.getName() : signalGroup.getName() + "/" + signal.getName();
			// A base type from the network representation, when present, replaces every data type
			// check below.
			ISwBaseType networkRepBaseType = signal.getBaseTypeFromNetworkRepresentation(vdi, element);
			SignalContainer.SignalType signalType = signal.getType();
			// Only the bit size compatibility of signal type and network base type is checked
			// here, judged by SignalContainer.SignalType.isCeiledBitsizeCompatible.
			if (networkRepBaseType != null) {
				if (!SignalContainer.SignalType.isCeiledBitsizeCompatible(signalType.getBaseTypeSize(), networkRepBaseType.getBaseTypeSize()))
						m_status.addStatus(RteOperationStatus.DATA_MAPPING_COM_SIGNAL_TYPE_NOT_COMPATIBLE_TO_BASETYPE_NETWREP_DATA_ELEMENT(signalName, vdi.toString(), signalType.toString(), networkRepBaseType.getShortName(), networkRepBaseType.getBaseTypeSize()));
			} else {
				// Without a network representation, the signal type selects the check.
				switch (signalType) {
				// UINT8_N signals need an array type and then a matching size.
				case UINT8_N:
					// Non-array types are reported without a size check.
					if (!(dt instanceof ArrayImplementationDataType)) {
						m_status.addStatus(RteOperationStatus.UINT8_N_SIGNAL_TO_NON_ARRAY_DATA_TYPE_MAPPING(vdi.toString(), signal.getSignalContainer().getDCtxt().getPath()));
					} else {
						verifyArraySizeAgainstComContainerLength(dt, signal, vdi);
					}
					break;
				// UINT8_DYN: the VSA size check is extra; the array size check below runs for
				// every data type.
				case UINT8_DYN:
					// Only VSA linear types have a size indicator to compare.
					if (dt instanceof VSALinearDataType) {
						//[SRS1]
						AbstractImplementationDataType sizeIndicatorType = ((VSALinearDataType) dt).getSizeIndicatorElement().getDataType();
						SignalContainer signalContainer = signal.getSignalContainer();
						AbstractImplementationDataType dynamicLengthDataType = signalContainer.getDynamicLengthDataType();
						// The size indicator and the container's dynamic length type must have the
						// same bit size. Example: a 16-bit indicator with an 8-bit length type is
						// reported.
						if (sizeIndicatorType.getSizeOfBits() != dynamicLengthDataType.getSizeOfBits()) {
							m_status.addStatus(RteOperationStatus.VSA_SIZE_INDICATOR_DYNAMIC_LENGTH_DATA_TYPE_MISMATCH(
									vdi.toString(),
									sizeIndicatorType.getName(),
									signalContainer.getDCtxt().getPath(),
									dynamicLengthDataType.getName()));
						}
					}
					// Also reached for non-VSA types, which then get the non-byte-array status if
					// they are not byte arrays.
					verifyArraySizeAgainstComContainerLength(dt, signal, vdi);
					break;
				// Every other signal type is a primitive signal and needs a primitive data type.
				default:
					// Type references are followed to the last type, so a reference to a primitive
					// counts as primitive.
					AbstractImplementationDataType referencedIdtOrSelf = dt.getLastTypeOfTypeReferenceChain();
					// Primitive types are compared by base type size; anything else is reported as
					// non-primitive.
					if (referencedIdtOrSelf instanceof PrimitiveImplementationDataType) {
						IIdentifiable identifiable = ((PrimitiveImplementationDataType) referencedIdtOrSelf).getSrcType();
						// A primitive type whose source is not an ISwBaseType is accepted without
						// a size check.
						if (identifiable instanceof ISwBaseType) {
							long baseTypeSize = ((ISwBaseType) identifiable).getBaseTypeSize();
							if (!SignalContainer.SignalType.isCeiledBitsizeCompatible(baseTypeSize, signalType.getBaseTypeSize())) {
								m_status.addStatus(RteOperationStatus.DATA_MAPPING_COM_SIGNAL_DATA_TYPE_NOT_COMPATIBLE_TO_DATA_ELEMENT(signalName, vdi.toString(), signalType.toString(), dt.getName(), baseTypeSize));
							}
						}
					} else {
						// Arrays, structures and other non-primitive types mapped to a primitive
						// signal are reported.
						m_status.addStatus(RteOperationStatus.PRIMITIVE_SIGNAL_TO_NON_PRIMITIVE_DATA_TYPE_MAPPING(vdi.toString(), signal.getSignalContainer().getDCtxt().getPath(), signalType.toString()));
					}
				}
			}
		}
	}

	private void verifyArraySizeAgainstComContainerLength(AbstractImplementationDataType idt,
			AbstractComSignal sig,
			AbstractVariableDataInstance<?> vdi) {
		// The signal's container supplies the path and bit size for messages.
		SignalContainer comContainer = sig.getSignalContainer();
		// Only byte arrays can be compared with the container length.
		if (!idt.isByteArrayType()) {
			m_status.addStatus(RteOperationStatus.BYTE_ARRAY_SIGNAL_TO_NON_BYTE_ARRAY_DATA_TYPE_MAPPING(vdi.toString(), comContainer.getDCtxt().getPath()));
		} else {
			// The payload array's total size is taken in bytes.
			long arraySize = ((ArrayImplementationDataType) idt.getPayloadDataType()).getTotalSize();
			// The signal decides compatibility from the size in bits. Example: an array of 8 bytes
			// is passed as 64.
			if (!sig.isArraySizeCompatibleToSignalLength(arraySize * 8)) {
				// The container size is shown in bytes, using integer division of its bit size.
				m_status.addStatus(RteOperationStatus.ARRAY_SIZE_COM_CONTAINER_LENGTH_MISMATCH(vdi.toString(), arraySize, comContainer.getSizeInBits()/8, comContainer.getDCtxt().getPath(),
						getArraySizeComMismatchMessage(comContainer)));
			}
		}
	}

	private String getArraySizeComMismatchMessage(ComContainer comContainer) {
		// Transmit containers give "larger", receive containers "smaller"; the word is inserted
		// into the size mismatch messages.
		return comContainer.isTx() ? "larger" : "smaller";
	}

	private void verifyISignalToIPduMapping() {
		// Mappings seen so far; null is added too but never reported.
		Set<IISignalToIPduMapping> usedMappings = new LinkedHashSet<>();
		// The list keeps one entry per signal, duplicates included, so every extra use is seen.
		for (IISignalToIPduMapping mapping : IntermediateModel.getInstance().getPartitions().stream()
				.flatMap(p -> p.getSignals().stream())
				.map(t -> t.getSignalContainer().getSignalToIPduMapping())
				.collect(Collectors.toList())) {
			// mapping may be null in case of legacy usage of com config
			if (usedMappings.contains(mapping) && mapping != null) {
				// Rte_sws_3953 - Multiple signals use the same signal to I-Pdu mapping
				m_status.addStatus(RteOperationStatus.MULTIPLE_COM_LDCOM_SAME_IPDUREF(mapping.getShortName()));
			}
			// Added after the check, so the first use of a mapping never reports. Example: three
			// signals with one mapping give two statuses.
			usedMappings.add(mapping);
		}
	}

	private void verifyValueSpecificationOfApplicationPrimitiveDataType(Partition partition) {
		// Required data instances of the partition that have an application data type.
		for (RVariableDataInstance rdi : partition.getAtomicComponentInstances().stream()
				.flatMap(swci -> swci.getRequirePortInstances().stream())
				.flatMap(rpi -> rpi.getVariableDataInstances().stream())
				.filter(rdi -> rdi.getApplicationDataType() != null)
				.collect(Collectors.toList())) {
			// The underlying application data type is used for the compu scale check.
			IApplicationDataType applDataType = rdi.getApplicationDataType().getApplicationDataType();
			// Only non-queued receiver com specs whose data element is this instance's prototype,
			// compared by identity.
			for (IRPortComSpec portComSpec : rdi.getPortInstance().getPort().getRequiredComSpecs().stream()
					.filter(comSpec -> comSpec instanceof INonqueuedReceiverComSpec)
					.filter(comSpec -> rdi.getVariableDataPrototype() == ((IReceiverComSpec) comSpec).getDataElement())
					.collect(Collectors.toList())) {
				// The com spec init value is checked.
				verifyValueSpecification(applDataType, ((INonqueuedReceiverComSpec) portComSpec).getInitValue());
				// The invalid value of the type is checked as well, once per matching com spec;
				// without data definition properties null is passed and nothing is checked.
				verifyValueSpecification(applDataType, applDataType.getSwDataDefProps() != null ? applDataType.getSwDataDefProps().getInvalidValue() : null);
			}
		}
	}

	private void verifyValueSpecification(IApplicationDataType applDataType, IValueSpecification valueSpecification) {
		// A constant reference is replaced by the constant's value specification, one level deep.
		if (valueSpecification instanceof IConstantReference) {
			IConstantSpecification applConstantSpec = ((IConstantReference) valueSpecification).getConstant();
			valueSpecification = applConstantSpec.getValueSpec();
		}

		// Only application value specifications are checked; any other kind, and null, is ignored.
		if (valueSpecification instanceof IApplicationValueSpecification) {
			IApplicationValueSpecification applValueSpec = (IApplicationValueSpecification) valueSpecification;

			Numerical value = null;
			ISwValues valuesPhys;
			// SwValueCont might not be set by user, check for null
			if (applValueSpec.getSwValueCont() != null && (valuesPhys = applValueSpec.getSwValueCont().getSwValuesPhys()) != null) {
				// Value source in order: first value of the first vtf, else the first vf, else the
				// first v.
				if (!valuesPhys.getVtfs().isEmpty()) {
					value = valuesPhys.getVtfs().iterator().next().getVf();
				} else if (!valuesPhys.getVfs().isEmpty()) {
					value = valuesPhys.getVfs().iterator().next();
				} else if (!valuesPhys.getVs().isEmpty()) {
					value = valuesPhys.getVs().iterator().next();
				}
			}
			if (value != null) {
				// Compu scales taken from the application type's data definition properties.
				Collection<CompuScaleSemantics> internalToPhysSemantics = CompuScaleSemantics.from(applDataType.getSwDataDefProps());
				// Without any compu scale there is nothing to match, so no status.
				if (internalToPhysSemantics.size() > 0) {// if compu scale is undefined, stop here!
					boolean foundSemantic = false;
					for (CompuScaleSemantics next : internalToPhysSemantics) {
						// A value lying in the inverse interval of any one scale is enough.
						if (next.getInverse().getInterval().containsValue(value)) {
							foundSemantic = true;
							break;
						}
					}

					// Reported when no scale contains the value.
					if (!foundSemantic) {
						m_status.addStatus(RteOperationStatus.NO_COMPU_SCALE_FOUND_CONTAINING_VALUE(value.toString(), applDataType.getShortName(), CompatibilityHelpers.getOrigins(applDataType, null)));
					}
				}
			}
		}
	}

	private void verifyInitValuesQueueLengths(Partition partition) {
		// Receive lookup table: Rx signal infos, then Tx infos added over them, so a Tx entry
		// replaces an Rx entry of the same name.
		Map<String, SignalContainer> receiveSignalContainers = new LinkedHashMap<>(m_ecucAccessor.com.getComRxSignalInfos());
		// Tx entries are added after Rx and win on equal names.
		receiveSignalContainers.putAll(m_ecucAccessor.com.getComTxSignalInfos());
		// Send lookup table holds Tx infos only, wrapped read-only.
		Map<String, SignalContainer> sendSignalContainers = Collections.unmodifiableMap(m_ecucAccessor.com.getComTxSignalInfos());

		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			for (SwcRPortInstance rpi : swci.getRequirePortInstances()) {
				for (RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
					// Queued receivers have no init value, invalid value or signal init checks and
					// are skipped.
					if (rdi.isQueued()) {
						continue;
					}
					// Effective init value: the instance's own defined value first.
					CValue initValueDataElement = rdi.getDefinedInitValue();
					// Falls back to the first connected sender that defines one.
					if (initValueDataElement == null) {
						// Senders are tried in set order; the first one with a value wins.
						for (PVariableDataInstance pdi : rdi.getConnectedVariableDataInstances()) {
							if (pdi.getDefinedInitValue() != null) {
								initValueDataElement = pdi.getDefinedInitValue();
								break;
							}
						}
						// With no value anywhere, signed 0 is used below for the signal
						// comparison, and a status may be reported.
						if (initValueDataElement == null) {
							// Rte_sws_4475
							initValueDataElement = CPrimitiveValue.signedValue(0);
							// Compound primitive application types implemented as structures get
							// their own status.
							if (rdi.getApplicationDataType() instanceof CompoundPrimitiveApplicationDataType
									&& rdi.getImplementationDataType() instanceof StructureImplementationDataType) {
								m_status.addStatus(RteOperationStatus
										.DEFAULT_INITIAL_VALUE_FOR_COMPOUND_PRIMITIVE_AS_STRUCTURES(
												rdi.getApplicationDataType().getName(), rdi.getImplementationDataType().getName(),
												rdi.getName(), rpi.getName(),
												swci.toString()));
							} else if (rdi.getReadReceiveAPI() != null || !rdi.getIReadAPIs().isEmpty()) {
								// Otherwise reported only when the data is actually read through a
								// read-receive or implicit read API.
								m_status.addStatus(RteOperationStatus.NO_INIT_VALUE_FOR_DATA_ELEMENT(rdi.getName(),
										rpi.getName(), swci.toString()));
							}
						}
					}
					// Invalid value errors for invalid policy replace
					if (HandleInvalidEnum.REPLACE.equals(rdi.getInvalidationPolicy())) {
						// Under REPLACE policy, the invalid value is evaluated with m_status
						// passed in.
						ICValue invalidValue = rdi.getInvalidValue(m_status);
						// Reported when an invalid value exists and equals the init value.
						if (invalidValue != null && rdi.initValueEqualsInvalidValue()) {
							m_status.addStatus(RteOperationStatus.INIT_VALUE_EQUALS_INVALID_VALUE_WITH_REPLACE_INVALIDATION_STRATEGY(rdi.getName(),
									rpi.getName(), swci.toString()));
						}
					}


					// Signals without an entry in the lookup table are skipped.
					for (ReceiveSignal signal : GeneralHelpers.lightweightIterable(rdi.getIntraPartitionReceiveSignals(), rdi.getInterPartitionReceiveSignals())) {
						// Lookup is by signal name.
						SignalContainer signalContainer = receiveSignalContainers.get(signal.getName());
						if (signalContainer == null)
							continue;

						// Rte_sws_4466
						if (rdi.getImplementationDataType().isIntegerType()) {
							// Set by either comparison below; at most one status per signal.
							boolean warning = false;
							// The COM signal's init value, as configured text.
							String initValueComSignal = signalContainer.getInitValue();
							if (initValueComSignal != null) {
								CPrimitiveValue primitiveInitValueComSignal;
								// Integer: it is an Integer and we have to remove the 'U'
								try {
									// Every "U" is removed before parsing, and the result is
									// stored unsigned. Example: "5U" becomes 5.
									long value = Long.parseLong(initValueComSignal.replace("U", ""));
									primitiveInitValueComSignal = CPrimitiveValue.unsignedValue(value);
									// Exception: it seems like we have no Integer
								} catch (NumberFormatException e) {
									// Text that is not a plain integer, such as "0x10", is kept as
									// raw text and compared as such.
									primitiveInitValueComSignal = new CPrimitiveValue(initValueComSignal);
								}
								// Any difference from the data element's effective init value is
								// reported.
								if (!initValueDataElement.equals(primitiveInitValueComSignal)) {
									warning = true;
								}
							} else if (!initValueDataElement.equals(CPrimitiveValue.signedValue(0))) {
								// Without a COM init value, the data element init value must equal
								// signed 0.
								warning = true;
							}
							if (warning) {
								m_status.addStatus(RteOperationStatus.DIFFERENT_INIT_VALUE_FOR_DATA_ELEMENT_AND_COM_SIGNAL(rdi.getName(),
										rpi.getName(), swci.toString(), signal.getName()));
							}
						}

						// Check invalid value
						if (m_ecucAccessor.rte.isInterECUInvalidationHandledByRte() && !HandleInvalidEnum.NONE.equals(rdi.getInvalidationPolicy())) {
							// Checked only when the RTE handles inter-ECU invalidation and the
							// policy is not NONE.
							String invalidValueComSignal = signalContainer.getInvalidValue();
							SignalContainer.SignalType type = signalContainer.getType();
							// A missing invalid value is reported and the parse check is skipped
							// for this signal.
							if (invalidValueComSignal == null) {
								m_status.addStatus(RteOperationStatus.NO_INVALID_VALUE_FOR_COM_SIGNAL(rdi.getName(), rpi.getName(), swci.toString(), signal.getName()));
								continue;
							}
							// An invalid value that cannot be converted for the signal type is
							// reported.
							if (SenderReceiverHelpers.generateSignalInvalidValue(invalidValueComSignal, type) == null) {
								m_status.addStatus(RteOperationStatus.COM_SIGNAL_INVALID_VALUE_NOT_VALID(
										signal.getName(), type.toString(), invalidValueComSignal));
							}
						}
					}
				}
			}

			for (SwcPPortInstance ppi : swci.getProvidePortInstances()) {
				for (PVariableDataInstance pdi : ppi.getVariableDataInstances()) {
					if (pdi.isQueued())
						continue;

					// Provide side: non-queued data with an invalidation policy other than NONE.
					if (!HandleInvalidEnum.NONE.equals(pdi.getInvalidationPolicy())) {
						// The result is discarded; the call is made with m_status passed in.
						pdi.getInvalid(m_status);
					}

					// Becomes false when two defined init values in the connection differ.
					boolean sameInitValue = true;
					// The sender's own init value is the reference when defined.
					CValue initValue = pdi.getDefinedInitValue();

					// Get the other init value
					for (RVariableDataInstance rdi : pdi.getConnectedVariableDataInstances()) {
						// Otherwise the first receiver with a value becomes the reference.
						if (rdi.getDefinedInitValue() != null) {
							// Later receivers are compared with the reference. Example: sender
							// none, receivers 1 and 2 gives reference 1, then a mismatch.
							if (initValue == null) {
								initValue = rdi.getDefinedInitValue();
							} else {
								// Both values are set, check if they differ
								if (!initValue.equals(rdi.getDefinedInitValue())) {
									// Not reported yet; the status follows after the init value
									// rule.
									sameInitValue = false;
								}
							}
						}
					}
					// rte_sws_4475
					if (initValue == null) {
						// Without any init value, the compound primitive case is reported first;
						// otherwise only data written through send-write or implicit write APIs.
						if (pdi.getApplicationDataType() instanceof CompoundPrimitiveApplicationDataType
								&& pdi.getImplementationDataType() instanceof StructureImplementationDataType) {
							m_status.addStatus(RteOperationStatus
									.DEFAULT_INITIAL_VALUE_FOR_COMPOUND_PRIMITIVE_AS_STRUCTURES(
											pdi.getApplicationDataType().getName(), pdi.getImplementationDataType().getName(),
											pdi.getName(), ppi.getName(),
											swci.toString()));
						} else if (pdi.getSendWriteAPI() != null || !pdi.getIWriteAPIs().isEmpty()) {
							m_status.addStatus(RteOperationStatus.NO_INIT_VALUE_FOR_DATA_ELEMENT(pdi.getName(),
									ppi.getName(), swci.toString()));
						}
					}
					// One status per sender with differing receivers.
					if (!sameInitValue) {
						m_status.addStatus(RteOperationStatus.CONNECTED_DATA_ELEMENTS_DO_NOT_HAVE_SAME_INIT_VALUE(
								pdi.getName(), ppi.getName(), swci.toString()));
					}

					// check for defined InvalidValue if Invalidation is done via Rte
					if (!HandleInvalidEnum.NONE.equals(pdi.getInvalidationPolicy())
							&& m_ecucAccessor.rte.isInterECUInvalidationHandledByRte()) {
						// PDI is sent inter ECU
						if (pdi.getIntraPartitionSendSignals().size() > 0 || pdi.getInterPartitionSendSignals().size() > 0) {
							// Each send signal is looked up in the Tx-only table.
							for (SendSignal signal : GeneralHelpers.lightweightIterable(pdi.getIntraPartitionSendSignals(), pdi.getInterPartitionSendSignals())) {
								// P signal container
								SignalContainer signalContainer = sendSignalContainers.get(signal.getName());
								// Signals without Tx info are skipped.
								if (signalContainer == null)
									continue;
								// check for defined InvalidValue
								String invalidValueComSignal = signalContainer.getInvalidValue();
								SignalContainer.SignalType type = signalContainer.getType();
								if (invalidValueComSignal == null) {
									m_status.addStatus(RteOperationStatus.NO_INVALID_VALUE_FOR_COM_SIGNAL(pdi.getName(), ppi.getName(), swci.toString(), signal.getName()));
									continue;
								}
								if (SenderReceiverHelpers.generateSignalInvalidValue(invalidValueComSignal, type) == null) {
									m_status.addStatus(RteOperationStatus.COM_SIGNAL_INVALID_VALUE_NOT_VALID(
											signal.getName(), type.toString(), invalidValueComSignal));
								}
							}
						}
					}
				}

				// Server operations not served by direct call with more than one connected client.
				for (POperationInstance poi : ppi.getOperationInstances()) {
					// A single client, or a direct call, needs no queue check.
					if (poi.getDirectCallExecutableInstance() == null && poi.getConnectedOperationInstances().size() > 1) {
						// Server operations with multiple clients need a sufficient queue length
						if(poi.getQueueLength() == 0) {
							// Queue length 0 has its own status.
							m_status.addStatus(RteOperationStatus.NO_QUEUE_LENGTH_SPECIFIED_FOR_SERVER_OPERATION_PROTOTYPE(
									poi.getName(), ppi.getName(), swci.toString()));
						} else if (poi.getQueueLength() < poi.getConnectedOperationInstances().size()) {
							// Example: 3 clients with queue length 2 give 2 < 3 and are reported.
							m_status.addStatus(RteOperationStatus.SERVER_QUEUE_LENGTH_SMALLER_THAN_NUMBER_OF_CONNECTED_CLIENTS(
									poi.getName(), ppi.getName(), swci.toString()));
						}
					}
				}
			}
		}
	}

	private void verifyDataFilters(Partition partition) {
		for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
			for (SwcRPortInstance rpi : swci.getRequirePortInstances()) {
				for (RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
					// Only non-queued receivers have data filters checked here.
					if (!rdi.isQueued()) {
						DataFilter dataFilter = rdi.getDataFilter();
						// OneEveryN filters on inter-partition connections are checked further.
						if (dataFilter.isOneEveryN()
								&& rdi.getConnectedInterPartitionVariableDataInstances().size() > 0) {
							/* Rte_sws_5962
							 * The OneEveryN data filter must not be used for
							 * inter partition communication with multiple
							 * source partitions
							 */
							if(rdi.getMappedIPChannel() != null
									&& rdi.getMappedIPChannel().getSrcPartitions().size() > 1) {
								// Reported when the mapped IP channel has more than one source
								// partition.
								m_status.addStatus(RteOperationStatus.DATA_FILTER_ONEEVERYN_USED_IN_DIFFERENT_SOURCE_PARTITIONS(
										rdi.getName(), rpi.getName(), swci.toString()));
							}
						}
					}
				}
			}
		}
	}

	private void verifyTaskChain(Partition partition) {
		// Each task chain of the partition is checked on its own.
		for (TaskChain taskChain : partition.getTaskChains()) {
			verifyTaskChain(taskChain);
		}
	}

	private void verifyTaskChain(TaskChain taskChain) {
		// Chains marked as containing a cycle are skipped.
		if (taskChain.isContainsCycle()) {
			// we don't have a correct order of chained tasks
			return;
		}
		// The chain is expected to have at least one task, since iterator().next() takes the
		// first.
		List<ChainedTask> chainedTasks = taskChain.getChainedTasks();
		// The first task's period is the base for every check.
		ChainedTask firstTask = chainedTasks.iterator().next();
		// Base period for the modulo tests below.
		long period = firstTask.getPeriod();
		/*
		 * Only check if the offsets of the chained tasks differ
		 */
		if (!chainedTasks.stream().allMatch(e -> e.getOffset() == firstTask.getOffset())) {
			// Walks the chain via getNextTask from the second task on, so the first task is never
			// compared with itself.
			ChainedTask currentTask = firstTask;
			// Verify all periods and offsets beginning with second task
			while ((currentTask = currentTask.getNextTask()) != null) {
				/* RS_RTE_7389: NextTask to activate has to be mod 0 to activation period of base_task */
				if (currentTask.getPeriod() % period != 0
						|| currentTask.getOffset() % period != 0) {
					// Example: base period 10, next task period 20 offset 5: 5 % 10 is 5,
					// reported; offset 10 passes.
					m_status.addStatus(RteOperationStatus.PERIODS_OR_OFFSETS_OF_TASKS_IN_TASK_CHAIN_NOT_COMPATIBLE(currentTask.getName(), Long.toString(currentTask.getPeriod()),
							Long.toString(currentTask.getOffset()), Long.toString(firstTask.getPeriod()), firstTask.getName()));
				}
			}
		}
	}

	private void verifyPartitioning() {
		Set<AtomicSoftwareComponentInstance> unmappedComponents = new LinkedHashSet<>();
		Set<AtomicSoftwareComponentInstance> mappedComponents = new LinkedHashSet<>();

		// Set by any partition with an OsApplication.
		boolean partitioningEnabled = false;
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			// Rte_sws_4282: if no osApplication mapped, we have to assume, partitioning was not used
			if (partition.getOsApplication() == null) {
				// All components of a partition without OsApplication count as unmapped.
				unmappedComponents.addAll(partition.getAtomicComponentInstances());
				continue;
			}
			// a partition with an OsApplication enables partitioning
			partitioningEnabled = true;

			// In partitions with an OsApplication, each component is sorted by the RTE's
			// OsApplication mapping for its instance reference.
			for (AtomicSoftwareComponentInstance softwareComponentInstance : partition.getAtomicComponentInstances()) {
				// A null OsApplication means the component is unmapped.
				DCtxt osApplication = m_ecucAccessor.rte.getMappedOsApplication(softwareComponentInstance.getSoftwareComponentInstanceRef());
				if (osApplication == null) {
					unmappedComponents.add(softwareComponentInstance);
				} else {
					mappedComponents.add(softwareComponentInstance);
				}
			}
		}
		// Partition count for the single-partition check.
		int numberOfPartitions = IntermediateModel.getInstance().getPartitions().size();

		// More than one partition has to be defined for partitioning
		if (partitioningEnabled && numberOfPartitions <= 1) {
			// Partitioning with at most one partition is reported.
			m_status.addStatus(RteOperationStatus.PARTITIONING_ENABLED_WITH_ONLY_ONE_PARTITION_CONFIGURED());
		}

		// The check below runs for every inter-partition communication setting other than
		// Disabled.
		RteEcuCAccessor.InterPartitionCommunication interPartitionCommunication = m_ecucAccessor.rte.getInterPartitionCommunication();
		// Enabled IPC with no mapped component is reported.
		if (!interPartitionCommunication.equals(RteEcuCAccessor.InterPartitionCommunication.Disabled)) {
			// In case inter partition communication is enabled but no components are mapped to an
			// os application
			if (mappedComponents.isEmpty()) {
				// Even when partitioning itself is off.
				m_status.addStatus(RteOperationStatus.PARTITIONING_ENABLED_WITH_NO_PARTITION_CONFIGURED());
			}
		}

		// Partitioning only allowed if mapping for all SoftwareComponentInstances is created
		if (partitioningEnabled) {
			// Each unmapped component, including those from partitions without OsApplication, is
			// reported.
			for (AtomicSoftwareComponentInstance swci : unmappedComponents) {
				// Rte_sws_4282: Partitioning is used, so all component types have to be mapped to partition
				m_status.addStatus(RteOperationStatus.COMPONENT_INSTANCE_MUST_BE_MAPPED_TO_OS_APPLICATION(swci.toString()));
			}

			// check of existence of an osTask for ComAndBsw
			DCtxt bswOsApplication = m_ecucAccessor.rte.getBswOsApplication();
			// Without a BSW OsApplication the task checks below are skipped.
			if (bswOsApplication == null) {
				m_status.addStatus(RteOperationStatus.BSW_OS_APPLICATION_NOT_CONFIGURED());
			} else {
				// The BSW task may be null; the legacy and distribution checks handle that.
				DCtxt bswOsTask = m_ecucAccessor.rte.getBswOsTask();
				// rte_sws_07185: Legacy config, PIPs or transformation w/ Det
				if (m_ecucAccessor.rte.getComTasks().isEmpty()) {
					// No COM tasks configured selects the legacy rules.
					verifyLegacyBswConfig(bswOsApplication, bswOsTask);
				} else {
					// With COM tasks, distribution rules apply.
					verifyComDistribution(bswOsTask);
				}
				// Runs in both cases.
				verifyComTasksOfIPSendTransformables();
			}

			// Rte_sws_4280 An AUTOSAR Software-Component type shall either have ECU-shared or partition-shared access.
			// partitioning enabled, check to see, that component type is only mapped to one partition
			Map<String, Partition> componentTypeMappings = new LinkedHashMap<>();
			// First partition seen for each component type; later instances elsewhere are
			// reported.
			for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
				for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
					// The first instance of a type records its partition.
					if (componentTypeMappings.get(swci.getComponentTypeRef()) == null) {
						componentTypeMappings.put(swci.getComponentTypeRef(), partition);
					} else {
						// Each instance of a type in another partition adds one status.
						if (componentTypeMappings.get(swci.getComponentTypeRef()) != partition) {
							m_status.addStatus(RteOperationStatus.MULTIPLE_COMPONENT_INSTANCES_MUST_BE_MAPPED_TO_SAME_OS_APPLICATION(swci.getComponentTypeName()));
						}
					}
				}
				// Inter-partition receivers must not use communication timeouts.
				for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
					for (SwcRPortInstance rpi : swci.getRequirePortInstances()) {
						for (RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
							// verify that inter partition connections don't use timeout
							if (rdi.getConnectedInterPartitionVariableDataInstances().size() > 0) {
								// Each such receiver gives its own status.
								if (rdi.isCommunicationTimeout()) {
									m_status.addStatus(RteOperationStatus.INTER_PARTITION_COMMUNICATION_TIMEOUT_NOT_SUPPORTED(rdi.getName(), rpi.getName(), swci.toString()));
								}
							}
						}
					}
				}
			}
			// Get partitions of tasks
			for (AbstractEventInstance event : IntermediateModel.getInstance().getEvents()) {
				// Each task of each model event must belong to the OsApplication of the event's
				// destination partition.
				for (OsTask osTask : event.getOsTasks()) {
					String name = osTask.getName();
					// Get partition of task
					DCtxt osApplication = m_ecucAccessor.os.getOsApplicationAssignmentOfTask(name);
					// A destination partition without OsApplication skips the check.
					DCtxt destOsApplication = event.getDestPartition().getOsApplication();
					// Rte_sws_4282 Error if mapped osApplication to event mapping are not in same os Application
					if (destOsApplication != null && !destOsApplication.equals(osApplication)) {
						// Each runnable mapping of the event is reported; other executables are
						// not.
						for (TaskEventMapping mapping : event.getMappings()) {
							AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
							// BSW executables are not included.
							if (executableInstance instanceof RunnableInstance) {
								String runnableEntityName = executableInstance.getName();
								AtomicSoftwareComponentInstance swci = ((RunnableInstance) executableInstance).getAtomicSoftwareComponentInstance();
								// An unassigned task shows an empty OsApplication path.
								m_status.addStatus(RteOperationStatus.RUNNABLE_ENTITY_MAPPED_TO_WRONG_PARTITION(
										runnableEntityName, swci.toString(), name,
										osApplication != null ? osApplication.getPathWithoutType("ASPath") : "",
												destOsApplication.getPathWithoutType("ASPath")));
							}
						}
					}
				}
			}
			//Rte_sws_3819
			Set<String> batchesOfAllPartitions = new LinkedHashSet<>();
			// Batch names across all partitions; a second add of one name fails.
			for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
				for (String batchName : partition.getRteInitializationRunnableBatchs().keySet()) {
					// Each repeat of a batch name gives one status.
					if(!batchesOfAllPartitions.add(batchName)) {
						m_status.addStatus(RteOperationStatus.INITIALIZATION_RUNNABLE_BATCH_IS_MAPPED_TO_MULTIPLE_PARTITIONS(batchName));
					}
				}
			}
		}
	}

	private void verifyLegacyBswConfig(DCtxt bswOsApplication, DCtxt bswOsTask) {
		// With a BSW task: it must be referenced by the BSW OsApplication; nothing else is
		// checked.
		if (bswOsTask != null) {
			// check if bswOsTask is reference by bswOsApplication
			boolean found = false;
			// Compared against every task reference of the application.
			for (DCtxt task : bswOsApplication.ref.getRefs("OsAppTaskRef")) {
				if(task.equals(bswOsTask)) {
					found = true;
					break;
				}
			}
			// Rte_sws_1007
			if(!found) {
				// Reported when not referenced.
				m_status.addStatus(RteOperationStatus.BSW_TASK_NOT_REFERENCED_BY_BSW_OS_APPLICATION(bswOsTask.getPathWithoutType("ASPath"), bswOsApplication.getPathWithoutType("ASPath")));
			}
			// Return skips the Det check.
			return;
		}
		//Rte_sws_1001
		if (IntermediateModel.getInstance().hasIPSignals() || IntermediateModel.getInstance().hasIPSignalGroups()) {
			// Without a BSW task, IP signals or signal groups are reported.
			m_status.addStatus(RteOperationStatus.BSW_TASK_NOT_CONFIGURED());
		}
		// Here bswOsTask is always null.
		verifyBswTaskForDet(bswOsTask);
	}

	private void verifyCsToSignalMapping() {
		// Map from result signal to call signal; each side is checked for type.
		Map<ReceiveSignal, SendSignal> csMappingSignals = collectCsMappingSignals();
		//Rte_sws_7151 Check if mapped to UINT8_N or UINT8_DYN signals
		//Call signals
		csMappingSignals.entrySet().stream().forEachOrdered(e -> verifyCsSignal(e.getValue()));
		//Result signals
		csMappingSignals.entrySet().stream().forEachOrdered(e -> verifyCsSignal(e.getKey()));
	}

	private void verifyCsSignal(AbstractComSignal sig) {
		// A null signal, possible in this map, is skipped.
		if (sig == null) {
			return;
		}
		// Only UINT8_N and UINT8_DYN signals are accepted.
		if (!sig.getType().equals(SignalContainer.SignalType.UINT8_N) && !sig.getType().equals(SignalContainer.SignalType.UINT8_DYN)) {
			m_status.addStatus(RteOperationStatus.CS_MAPPING_SIG_MAPPED_TO_COM_SIGNAL_OF_WRONG_TYPE(sig.getName()));
		}
	}

	private Map<ReceiveSignal, SendSignal> collectCsMappingSignals() {
		// All component instances of all partitions.
		List<AtomicSoftwareComponentInstance> allSwics = IntermediateModel.getInstance().getPartitions()
				.stream().flatMap(p -> p.getAtomicComponentInstances().stream())
				.collect(Collectors.toList());
		// A later put with the same result key replaces the earlier call signal.
		Map<ReceiveSignal, SendSignal> csMappingSignals = new LinkedHashMap<>();
		//Client
		allSwics.stream().flatMap(a -> a.getRequirePortInstances().stream())
				.flatMap(r -> r.getOperationInstances().stream())
				.filter(o -> o.getCallSignal() != null)
		.forEachOrdered(o -> csMappingSignals.put(o.getResultSignal(), o.getCallSignal()));//Can contain null values
		//Server
		allSwics.stream().flatMap(a -> a.getProvidePortInstances().stream())
				.flatMap(p -> p.getOperationInstances().stream())
		.forEachOrdered(o -> csMappingSignals.putAll(o.getCall2ResultSignalMap()));//Can contain null values
		// Result map for type and partition checks.
		return csMappingSignals;
	}

	private void verifyComTasksOfIPSendTransformables() {
		// Each destination send transformable of a variable data IP channel whose partition has no
		// COM task is reported.
		IntermediateModel.getInstance().getIpChannels().values().stream().filter(chn -> (chn instanceof VariableDataIPChannel))
		.flatMap(chn -> ((VariableDataIPChannel) chn).getDestSendTransformables().stream())
		.filter(s -> s.getPartition().getComTask() == null)
		.forEachOrdered(s -> m_status.addStatus(RteOperationStatus.COM_DISTRIBUTION_NO_COM_TASK_FOR_TX_IP_TRANSFORMABLE(s.getName(), s.getPartition().getName())));
	}

	private void verifyComDistribution(DCtxt bswOsTask) {
		//Rte_sws_4283 Verify mapping of CS signals to same partition
		Map<ReceiveSignal, SendSignal> csMappingSignals = collectCsMappingSignals();
		// Result and call signal of each pair must be in one partition.
		csMappingSignals.entrySet().stream()
		.filter(e -> e.getKey().getPartition() != e.getValue().getPartition())
		.forEachOrdered(e -> m_status.addStatus(RteOperationStatus.COM_DISTRIBUTION_CS_MAPPING_SIGS_NOT_ON_SAME_PARTITION(e.getKey().getName(), e.getValue().getName(),
				e.getKey().getPartition().getName(), e.getValue().getPartition().getName())));

		// Rte_sws_4286 Check if max one comTask is specified per partition
		for (List<ComTaskConfigContainer> configsPerPartition : IntermediateModel.getInstance().getEcucAccessor().rte.getComTaskConfigContainers().stream()
				.collect(Collectors.groupingBy(c -> c.osApplication)).values()) {
			// More than one COM task per OsApplication is reported, naming the first two.
			if (configsPerPartition.size() > 1) {
				// Only the first two are named.
				m_status.addStatus(RteOperationStatus.COM_DISTRIBUTION_MULTIPLE_COM_TASKS_PER_PARTITION(
						configsPerPartition.get(0).osTask.getName(), configsPerPartition.get(1).osTask.getName(), configsPerPartition.get(0).osApplication.getName()));
			}
		}
		// The Det check follows.
		verifyBswTaskForDet(bswOsTask);
	}

	private void verifyBswTaskForDet(DCtxt bswOsTask) {
		// in case of report error, task has to be provided
		if (bswOsTask == null && IntermediateModel.getInstance().getIpChannels().containsKey("Rte_Det_ReportError")) {
			// Reported when no BSW task exists and an IP channel named "Rte_Det_ReportError" is
			// present.
			m_status.addStatus(RteOperationStatus.BSW_TASK_NOT_CONFIGURED_FOR_DET());
		}
	}

	private void verifyRteInitializationBehavior() {
		// Policy to last seen strategy.
		Map<String, RteInitializationStrategy> mapOfInitializationPolicyToStrategy = new LinkedHashMap<>();
		// Every initialization behavior gives one strategy for all its policies.
		for (DCtxt initializationBehavior : m_ecucAccessor.rte.getRteInitializationBehaviors()) {
			// The strategy of this behavior.
			RteInitializationStrategy strategy = m_ecucAccessor.rte.getRteInitializationStrategy(initializationBehavior);
			// Each section initialization policy is checked against earlier behaviors.
			for (String policy : m_ecucAccessor.rte.getRteSectionInitializationPolicy(initializationBehavior)) {
				// The strategy stored earlier for this policy, if any.
				RteInitializationStrategy mappedStrategy = mapOfInitializationPolicyToStrategy.get(policy);
				// A different earlier strategy is reported. Example: P with S1, then S2 reports P,
				// S1, S2.
				if (mappedStrategy != null && !mappedStrategy.equals(strategy)) {
					// An initialization policy must map to only one strategy.
					m_status.addStatus(RteOperationStatus.RTE_INITIALIZATION_BEHAVIOR_MULTIPLE_STRATEGIES_PER_POLICY(
							policy, mapOfInitializationPolicyToStrategy.get(policy).name(), strategy.name()));
				}
				// The latest strategy replaces the stored one, so A, B, A reports twice.
				mapOfInitializationPolicyToStrategy.put(policy, strategy);
			}
		}
	}

	private void verifyRteInitPolicyAndStrategy() {
		// The AUTOSAR root of the RTE configuration node.
		IAUTOSAR autosarRoot = (IAUTOSAR) DataModelAccess.getRootFromAutosarModel(IAUTOSAR.class, m_ecucAccessor.getRteConfigurationNode());
		// All SwAddrMethods in that model.
		Set<IEntity> entitiesByType = DataModelAccess.getEntitiesByType(autosarRoot, ISwAddrMethod.class);
		// Configured policy to strategy mapping.
		Map<String, RteInitializationStrategy> mappingOfInitializationPolicyToStrategy = m_ecucAccessor.rte.getMappingOfInitializationPolicyToStrategy();
		Set<String> policies = new LinkedHashSet<>();
		// Policies are collected into a set, so each is checked once.
		entitiesByType.forEach(swadd -> policies.add(((ISwAddrMethod) swadd).getSectionInitializationPolicy()));
		// Every distinct policy is checked.
		for (String policy : policies) {
			// Null policies are skipped; others without a strategy are reported.
			if (policy != null && !mappingOfInitializationPolicyToStrategy.keySet().contains(policy)) {
				m_status.addStatus(RteOperationStatus.RTE_INITIALIZATION_BEHAVIOR_NO_STRATEGY_FOR_POLICY(policy));
			}
		}
	}

	private void verifyRunnablesOfSignalPortMappedToTask(Partition partition) {
		// runnables accessing mapped signals must have a known task context
		verifyRunnablesOfSendSignal(partition);
		// Send groups, receive signals and receive groups follow the same rule.
		verifyRunnablesOfSendSignalGroup(partition);
		verifyRunnablesOfReceiveSignal(partition);
		verifyRunnablesOfReceiveSignalGroup(partition);
	}

	private void verifyRunnablesOfSendSignal(Partition partition) {
		for (SendSignal signal : partition.getSendSignals()) {
			verifyRunnablesOfSendTransformable(signal, signal.getVariableDataInstances());
		}
	}

	private void verifyRunnablesOfSendSignalGroup(Partition partition) {
		for (SendSignalGroup signalGroup : partition.getSendSignalGroups()) {
			verifyRunnablesOfSendTransformable(signalGroup, signalGroup.getVariableDataInstances());
		}
	}

	private void verifyRunnablesOfSendTransformable(Transformable signal, Set<PVariableDataInstance> pvdis) {
		// Stops at the first sender with unknown task context, so at most one status per
		// transformable.
		for (PVariableDataInstance pvdi : pvdis) {
			// Producer info decides task context.
			if (pvdi.getProducerInfo().hasUnknownTaskContext()) {
				m_status.addStatus(RteOperationStatus.SEND_SIGNAL_PORT_RUNNABLE_NOT_MAPPED_TO_TASK(signal.getName(), "rte_sws_3762"));
				// One status per transformable.
				break;
			}
		}
	}

	private void verifyRunnablesOfReceiveSignal(Partition partition) {
		for (ReceiveSignal signal : partition.getReceiveSignals()) {
			verifyRunnablesOfReceiveTransformable(signal, signal.getVariableDataInstances());
		}
	}

	private void verifyRunnablesOfReceiveSignalGroup(Partition partition) {
		for (ReceiveSignalGroup signalGroup : partition.getReceiveSignalGroups()) {
			verifyRunnablesOfReceiveTransformable(signalGroup, signalGroup.getVariableDataInstances());
		}
	}

	private void verifyRunnablesOfReceiveTransformable(Transformable signal, Set<RVariableDataInstance> rvdis) {
		for (RVariableDataInstance rvdi : rvdis) {
			if (rvdi.getConsumerInfo().hasUnknownTaskContext()) {
				m_status.addStatus(RteOperationStatus.RECEIVE_SIGNAL_PORT_RUNNABLE_NOT_MAPPED_TO_TASK(signal.getName(), "rte_sws_3762"));
				break;
			}
		}
	}

	private void verifyRteRipsConfigurationForVariableDataInstance(PVariableDataInstance pvdi) {
		// Receivers of the sender.
		Set<RVariableDataInstance> rvdis = pvdi.getConnectedVariableDataInstances();
		// The sender is checked against its receivers as 1:N.
		verifyRipsConfiguration(pvdi, rvdis, true);
		// Each receiver is checked against its own senders as N:1.
		for (RVariableDataInstance rvdi : rvdis) {
			verifyRipsConfiguration(rvdi, rvdi.getConnectedVariableDataInstances(), false);
		}
		/*
		 * If set - no duplicated ripsEnabledFIDName allowed
		 */
		int rvdisSize = rvdis.size();
		// Runs only when buffer handling is managed by the RIPS plugin and there are at least two
		// receivers.
		if (!(!pvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() || rvdisSize <= 1)) {
			// Array for index-based pair loops.
			RVariableDataInstance[] rvdisArray = rvdis.toArray(new RVariableDataInstance[rvdisSize]);
			// Every unordered pair once. Example: 3 receivers give (0,1), (0,2), (1,2).
			for (int i = 0; i < rvdisSize; i++) {
				// j starts after i, so no pair is compared twice.
				for (int j = i+1; j < rvdisSize; j++) {
					// Incompatible receivers with equal FIDs are reported; each such pair adds one
					// status.
					if (!rvdisArray[i].isCompatibleTo(rvdisArray[j])
							&& rvdisArray[i].getRipsEnabledFID() == rvdisArray[j].getRipsEnabledFID()) {
						m_status.addStatus(RteOperationStatus
								.INVALID_RIPS_CONFIGURATION_IMPLICIT_1_TO_N_COMMUNICATION(
										pvdi.getPortInstance().getName(),
										pvdi.getVariableDataPrototype().getShortName()));
					}
				}
			}
		}
	}

	private void verifyRipsConfiguration(AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi, Set<? extends AbstractVariableDataInstance<? extends AbstractSwcPortInstance>> connectedVdis, boolean is1ToN) {
		//Avoid same ripsEnabledFID error for P and RPrototypes
		if (vdi.getPortInstance().isPRPort()) {
			// For PR ports, connected entries of the same port prototype are removed; a new set is
			// built, so the caller's set stays unchanged.
			connectedVdis = connectedVdis.stream()
					.filter(cvdi -> cvdi.getPortInstance().getPort() != vdi.getPortInstance().getPort())
					.collect(Collectors.toCollection(LinkedHashSet::new));
		}
		// The filtered set is used.
		verifiyRipsEnabledFID(vdi, vdi.getName(), connectedVdis, is1ToN);
	}

	private void verifyOsAlarmsParametrs(Partition partition) {
		// Seconds per tick of the partition's counter, in nanoseconds.
		long nsSecondsPerTick = GeneralHelpers.toNanos(m_ecucAccessor.os.getOsCounterSecondsPerTick(partition.getCounter()));
		// Check only AutoStart-Alarms
		for (OsAlarm oa : partition.getOsAlarms().values()) {
			// Only autostart alarms are checked.
			if (oa.isAutostart()) {
				long alarmOffset = oa.getOffset();
				long alarmPeriod = oa.getPeriod();
				String name;
				// Task activation and event setting alarms are checked; any other action skips to
				// the next alarm.
				switch(oa.getAction()) {
				case ACTIVATETASK:
					name = "OsTask: " + oa.getOsTask().getName();
					break;
				case SETEVENT:
					name = "OsEvent: " + oa.getSetOsEvent().getName();
					break;
				// The continue acts on the loop over alarms.
				default:
					// Skips this alarm.
					continue;
				}
				/* Check if offset and period of Osalarms are multiple of
				 * counterSecondsPerTick and greater than counterSecondsPerTick
				 * (Rte_sws_2292, Rte_sws_2299)
				 */
				// Must not be checked if offset==0
				if (alarmOffset > 0) {
					// Offset zero is allowed.
					checkOsAlarmValues("offset", name, alarmOffset, nsSecondsPerTick);
				}
				// Period is always checked.
				checkOsAlarmValues("period", name, alarmPeriod, nsSecondsPerTick);
			}
		}
	}

	private void checkOsAlarmValues(String type, String name, long nsTime, long nsSecondsPerTick) {
		// Below one tick is reported. Example: tick 1 ms, period 0.5 ms.
		if (nsTime < nsSecondsPerTick) {
			m_status.addStatus(RteOperationStatus.OSALARM_OFFSET_OR_PERIOD_SMALLER_THAN_COUNTER_SECOND_PER_TICK(type, name, Double.toString(GeneralHelpers.toSeconds(nsTime))));
		} else if (nsSecondsPerTick != 0 && nsTime % nsSecondsPerTick != 0) {
			// guard against a division by zero
			m_status.addStatus(RteOperationStatus.OSALARM_OFFSET_OR_PERIOD_NOT_MULTIPLE_OF_COUNTER_SECOND_PER_TICK(type, name, Double.toString(GeneralHelpers.toSeconds(nsTime))));
		}
	}

	private void verifyUnmappedResultFreeAsynchronousClients(Partition partition) {
		// Required operation instances of the partition.
		List<ROperationInstance> rois = partition.getSwcROperationInstances().collect(Collectors.toList());
		// Each operation instance is checked on its own.
		for (ROperationInstance roi : rois) {
			// Only asynchronous clients are kept.
			List<AsynchronousClient> asynClients = roi.getClients().stream()
					.filter(c -> c instanceof AsynchronousClient)
					.map(c -> ((AsynchronousClient) c))
					.collect(Collectors.toList());
			// check if function is connected more than once to server prototype
			if (asynClients.size() >= 2) {
				// With two or more asynchronous clients and no result function, the first client
				// without a call task reports once.
				for (AsynchronousClient asynClient : asynClients) {
					// The result check is per operation, the task check per client.
					if (roi.getResultAPIFunction() == null
							&& asynClient.getClientTask(AbstractClient.CSApiFunction.CALL) == null) {
						m_status.addStatus(RteOperationStatus.NOT_MAPPED_ASYNC_CLIENT_SAME_PORT_OPERATION(
								roi.getPortInstance().toString(), roi.getClientServerOperation().getShortName()));
						// One status per operation.
						break;
					}
				}
			}
		}
	}

	private void verifyNvmRamBlockAccessInDifferentPartitions() {
		// All NV RAM blocks of all partitions.
		for (NvRamBlock nvRamBlock : IntermediateModel.getInstance().getPartitions()
				.stream().flatMap(p -> p.getNvComponentInstances().stream())
				.flatMap(nv -> nv.getNvRamBlocks().values().stream())
				.collect(Collectors.toList())) {
			// Each data mapping of the block descriptor.
			for (INvBlockDataMapping nvBlockDataMapping : nvRamBlock.getBlockDescriptor().getNvBlockDataMappings()) {
				// Read data goes through a provide port.
				IVariableInAtomicSWCTypeInstanceRef readNvData = APIAndRunnableAllocator.checkVariableInstanceRef(nvBlockDataMapping.getReadNvData());
				if (readNvData != null) { //Access of imed read API
					// Port instance by prototype.
					SwcPPortInstance pPortInstance = nvRamBlock.getNvSoftwareComponentInstance().getProvidePortInstance(readNvData.getPortPrototype());
					// Any inter-partition connection is reported.
					if (!pPortInstance.getInterPartitionConnectedPorts().isEmpty()) {
						m_status.addStatus(RteOperationStatus.NVRAM_BLOCK_REFRENCED_BY_SWCS_IN_DIFFERENT_PARTITIONS(nvRamBlock.getName(),
								nvRamBlock.getNvSoftwareComponentInstance().getName(), "[SWS_Rte_07343]"));
					}
				}
				// Written data goes through a require port.
				IVariableInAtomicSWCTypeInstanceRef writtenNvData = APIAndRunnableAllocator.checkVariableInstanceRef(nvBlockDataMapping.getWrittenNvData());
				if (writtenNvData != null) { //Access of imed write API
					// Require port instance by prototype.
					SwcRPortInstance rPortInstance = nvRamBlock.getNvSoftwareComponentInstance().getRequirePortInstance(writtenNvData.getPortPrototype());
					if (!rPortInstance.getInterPartitionConnectedPorts().isEmpty()) {
						m_status.addStatus(RteOperationStatus.NVRAM_BLOCK_REFRENCED_BY_SWCS_IN_DIFFERENT_PARTITIONS(nvRamBlock.getName(),
								nvRamBlock.getNvSoftwareComponentInstance().getName(), "[SWS_Rte_07343]"));
					}
				}
				// Written-read data checks both the provide and the require port, so it can add
				// two statuses.
				IVariableInAtomicSWCTypeInstanceRef writtenReadNvData = APIAndRunnableAllocator.checkVariableInstanceRef(nvBlockDataMapping.getWrittenReadNvData());
				if (writtenReadNvData != null) { //Access of immediate write and read API
					// Provide side.
					SwcPPortInstance pPortInstance = nvRamBlock.getNvSoftwareComponentInstance().getProvidePortInstance(writtenReadNvData.getPortPrototype());
					if (!pPortInstance.getInterPartitionConnectedPorts().isEmpty()) {
						m_status.addStatus(RteOperationStatus.NVRAM_BLOCK_REFRENCED_BY_SWCS_IN_DIFFERENT_PARTITIONS(nvRamBlock.getName(),
								nvRamBlock.getNvSoftwareComponentInstance().getName(), "[SWS_Rte_07343]"));
					}
					// Require side.
					SwcRPortInstance rPortInstance = nvRamBlock.getNvSoftwareComponentInstance().getRequirePortInstance(writtenReadNvData.getPortPrototype());
					if (!rPortInstance.getInterPartitionConnectedPorts().isEmpty()) {
						m_status.addStatus(RteOperationStatus.NVRAM_BLOCK_REFRENCED_BY_SWCS_IN_DIFFERENT_PARTITIONS(nvRamBlock.getName(),
								nvRamBlock.getNvSoftwareComponentInstance().getName(), "[SWS_Rte_07343]"));
					}
				}
			}
		}
	}

	private void verifyCoherencyGroups() {
		// All coherency groups of the model.
		Collection<CoherencyGroup> coherencyGroups = IntermediateModel.getInstance().getCoherencyGroups().values();
		for (CoherencyGroup coherencyGroup : coherencyGroups) {
			// Tasks mapped to the group's runnables.
			Set<OsTask> mappedTasks = TaskPreemptionInfo.collectMappedTasks(coherencyGroup.getRunnableInstances(), false);
			// More than one task is reported.
			if (mappedTasks.size() > 1) {
				m_status.addStatus(RteOperationStatus.ONE_TASK_PER_COHERENCY_GROUP(coherencyGroup.getDCtxt().getPath()));
			}
		}
	}

	private void verifyParameterComponent() {
		// Every provided parameter instance of parameter components is checked as 1:N.
		IntermediateModel.getInstance().getParameterComponentInstances().stream()
				.flatMap(p -> p.getProvidePortInstances().stream())
				.flatMap(port -> port.getParameterDataInstances().stream())
				.forEach(pdi -> verifiyRipsEnabledFID(pdi, pdi.getName(), pdi.getConnectedParameterDataInstances(), true));
	}

	private void verifiyRipsEnabledFID(RipsDataInstance.IRipsDataInstance di, String dataPrototypeName, Set<? extends RipsDataInstance.IRipsDataInstance> connectedDIs, boolean is1ToN) {
		// Checked only when this instance has no RIPS container and more than one connected
		// instance.
		if (di.getRipsContainer() == null && connectedDIs.size() > 1) {
			//Check if any connected port element has got a rips container
			Optional<? extends RipsDataInstance.IRipsDataInstance> connectedDIWithRipsContainer = connectedDIs.stream()
					.filter(cdi -> cdi.getRipsContainer() != null)
					.findAny();
			// Reported when any connected instance has a container; which one is named is the one
			// findAny returns.
			if (connectedDIWithRipsContainer.isPresent()) {
				// The flag chooses the 1:N or N:1 message.
				m_status.addStatus(is1ToN
						? RteOperationStatus.INVALID_RIPS_CONFIGURATION_1_TO_N_COMMUNICATION(
								dataPrototypeName,
								connectedDIWithRipsContainer.get().getRipsEnabledFIDName(),
								connectedDIWithRipsContainer.get().getRipsContainer().getName())
						: RteOperationStatus.INVALID_RIPS_CONFIGURATION_N_TO_1_COMMUNICATION(
								dataPrototypeName,
								connectedDIWithRipsContainer.get().getRipsEnabledFIDName(),
								connectedDIWithRipsContainer.get().getRipsContainer().getName()));
			}
		}
	}

	private void verifyRunnableInstancesMapToInitRunnableBatch() {
		// Executables per mode declaration group instance.
		for (Map.Entry<AbstractPModeDeclarationGroupInstance, List<AbstractExecutableInstance>> entry : IntermediateModel.getInstance().getAllExecInstances().entrySet()) {
			AbstractPModeDeclarationGroupInstance msegi = entry.getKey();
			// Mapped executables of the same group; unchecked cast.
			List<AbstractExecutableInstance> mappedExecutables = (List<AbstractExecutableInstance>) (List<?>) IntermediateModel.getInstance().getMappedExecInstances().get(msegi);
			// Groups without mapping info are skipped.
			if(mappedExecutables != null) {
				List<AbstractExecutableInstance> allExecutables = entry.getValue();
				// What remains are executables not mapped to a batch.
				allExecutables.removeAll(mappedExecutables);
				//Error if not all runnables are mapped to a batch
				if(!allExecutables.isEmpty()) {
					m_status.addStatus(RteOperationStatus.RTE_ON_ENTRY_RUNNABLES_NOT_MAPPED_TO_INIT_RUNNABLE_BATCH(
							mappedExecutables.stream().map(ri -> ri.getName()).collect(Collectors.joining(",")),
							allExecutables.stream().map(ri -> ri.getName()).collect(Collectors.joining(",")) + " : " + msegi.getName()));
				}
			}
		}
	}

	/**
	 * Check for partition in ComContainer is the same as ComModule ecuc partition
	 */
	private void verifyComContainerEcucPartitions() {
		// All COM signals, signal groups and LdCom signals, each once.
		Set<ComContainer> allContainers = new LinkedHashSet<>();
		allContainers.addAll(IntermediateModel.getInstance().getEcucAccessor().com.getComSignalsAndSignalGroups());
		allContainers.addAll(IntermediateModel.getInstance().getEcucAccessor().ldcom.getLdComSignals());
		// Each container is checked against the partitions.
		for (ComContainer comContainer : allContainers) {
			// Containers without an ECU partition are skipped.
			DCtxt ecucPartition = comContainer.getEcucPartition();
			// LdCom containers look for LdCom, all others for Com.
			String moduleName = comContainer instanceof LdComSignalContainer ? "LdCom" : "Com";
			// No partition, no check.
			if (ecucPartition != null) {
				// A partition must match both the ECU partition and host the named module.
				if (!IntermediateModel.getInstance().getPartitions().stream().anyMatch(p -> {
					return GeneralHelpers.nullSafeEquals(p.getEcucPartition(), ecucPartition)
							&& p.getBswModuleInstances().stream().anyMatch(bswmi -> bswmi.getBswModuleDescription().getShortName().equals(moduleName));
				})) {
					// Reported with the IPdu path and ECU partition path.
					m_status.addStatus(RteOperationStatus.COM_LDCOM_CONTAINER_ECUC_PARTITION_COM_LDCOM_MODULE_ECUC_PARTITION_MISMATCH(comContainer.getIpdu().getPath(), ecucPartition.getPath()));
				}
			}
		}
	}
}
