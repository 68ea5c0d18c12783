package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.RipsPluginFillFlushRoutine;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationInstance;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IFeedbackAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcInternalPTrigger;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.events.AbstractRunnableWithArgsTriggeringEventInstance;
import lorlara.tresos.rte2.model.events.AsynchronousServerCallReturnsEventInstance;
import lorlara.tresos.rte2.model.events.BackgroundEventInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.events.DataSendCompletedEventInstance;
import lorlara.tresos.rte2.model.events.DataWriteCompletedEventInstance;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.events.EventActionType;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.InitEventInstance;
import lorlara.tresos.rte2.model.events.InternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchedAckEventInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.RteInitRunnableBatchEventInstance;
import lorlara.tresos.rte2.model.events.SwcOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.events.TransformerHardErrorEventInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.verifier.GeneralConfigurationVerifier;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclaration;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.ModeActivationKind;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRModeInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeSwitchPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IAsynchronousServerCallReturnsEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IBackgroundEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataReceiveErrorEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataReceivedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataSendCompletedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataWriteCompletedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IExternalTriggerOccurredEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IInitEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IInternalTriggerOccurredEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IModeSwitchedAckEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IOperationInvokedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.ISwcModeSwitchEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.ITimingEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.ITransformerHardErrorEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IWaitPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IAsynchronousServerCallPoint;

import eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * This class creates and allocates all events for RTE plugin.
 */
public class RteEventInstanceAllocator extends AbstractEventInstanceAllocator {

	/**
	 * All event mappings which are actually used.
	 */
	private final Set<DCtxt> m_usedEventMappings = new LinkedHashSet<DCtxt>();
	
	/**
	 * Auxiliary instance of the class {@link eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils EventRunnableTaskUtils}, 
	 * which determine whether an event will not require direct call or task mapping.
	 */
	private EventRunnableTaskUtils eventRunnableTaskUtils = new EventRunnableTaskUtils();

	/**
	 * Represents a key which defines when two {@link DataReceivedEventInstance}
	 * refer to the same logical event and can be compressed into one event.
	 */
	private static class DataReceivedEventInstanceKey extends AbstractTimeableEventInstanceKey {
		public DataReceivedEventInstanceKey(String taskName, DataSource dataSource, Set<AbstractModeDisablingDependency> modeDependencies, DataFilter dataFilter, 
				AbstractExecutableInstance executable, Partition partition, String usedOsEventName, long period, long activationOffset) {
			super(taskName, EventType.RTE, modeDependencies, executable, partition, usedOsEventName, period, activationOffset);
			Assert.assertNotNull("dataSource", dataSource);
			Assert.assertNotNull("dataFilter", dataFilter);
			// The data source and filter identifiers are appended to the base key. Events that
			// differ only in source or filter therefore never share an instance.
			appendToUniqueIdentfier("_" +dataSource.getUniqueIdentfier()+"_"+dataFilter.getUniqueIdentfier());
		}
	}

	/**
	 *	Similar to {@link DataReceivedEventInstanceKey} except that it takes a {@link RVariableDataInstance}
	 *	and adds the timeout values to the key
	 */
	private static class DataReceivedErrorEventInstanceKey extends DataReceivedEventInstanceKey {
		
		/**
		 * 
		 * @param taskName
		 * 		Name of the OS-Task
		 * @param variableDataInstance
		 * 		Instance of variable data prototype
		 * @param modeDependencies
		 * 		Set of AbstractModeDisablingDependency to consider
		 * @param executable
		 * 		Instance of executable to consider
		 * @param partition
		 * 		The instance of partition to which the given key belongs.
		 * @param usedOsEventName
		 * 		Name of the OS-Event
		 */
		public DataReceivedErrorEventInstanceKey(String taskName, RVariableDataInstance variableDataInstance, Set<AbstractModeDisablingDependency> modeDependencies,
				 AbstractExecutableInstance executable, Partition partition, String usedOsEventName) {
			// Note that we do not pass a period here
			super(taskName, new DataSource(variableDataInstance), modeDependencies, 
					variableDataInstance.getDataFilter(), executable, partition, usedOsEventName, 0, 0);
			// This check runs after the super call has already used the variable data instance. A
			// null argument therefore fails earlier, in the super call.
			Assert.assertNotNull("variableDataInstance", variableDataInstance);
			// The COM timeout factors are part of the identity, so receive error events with
			// different timeouts are not merged.
			appendToUniqueIdentfier("ComTimeoutFactorValues_"+variableDataInstance.getReceiveTransformables2ComTimeoutFactors());
		}
	}

	/**
	 * Represents a key which defines when two {@link InternalTriggerOccurredEventInstance}
	 * refer to the same logical event and can be compressed into one event.
	 *
	 */
	private static class InternalTriggerOccurredEventInstanceKey extends AbstractEventInstanceKey {
		/**
		 * The IR-trigger instance which should trigger the executable instance.
		 */
		private final SwcInternalPTrigger m_irTrigger;
		
		
		/**
		 * 
		 * @param taskName
		 * 		Name of the OS-Task
		 * @param providedTrigger
		 * 		Instance of SwcInternalPTrigger
		 * @param modeDependencies
		 * 		Set of AbstractModeDisablingDependency to consider
		 * @param executable
		 * 		Instance of executable to consider
		 * @param partition
		 * 		The instance of partition to which the given key belongs.
		 * @param usedOsEventName
		 * 		Name of the OS-Event
		 */
		public InternalTriggerOccurredEventInstanceKey(String taskName, SwcInternalPTrigger providedTrigger,
				Set<AbstractModeDisablingDependency> modeDependencies, AbstractExecutableInstance executable, Partition partition, String usedOsEventName) {
			super(taskName, EventType.RTE, modeDependencies, executable, partition, usedOsEventName);
			m_irTrigger = providedTrigger;
		}
		
		@Override
		public String getUniqueIdentfier() {
			
			// The key identity starts with the qualified trigger name and the triggering runnable.
			// Sinks of different internal triggers never share an instance.
			return m_irTrigger.getQualifiedName() + "_"+m_irTrigger.getRunnableEntity().getShortName()+"_"+super.getUniqueIdentfier();
		}
	}

	/**
	 * Defines a key which defines when two {@link ExternalTriggerOccurredEventInstance}
	 * refer to the same logical trigger event and can therefore be compressed into one.
	 *
	 */
	private static class ExternalTriggerOccurredEventInstanceKey extends AbstractEventInstanceKey {
		/**
		 * The external trigger source for the given instance
		 */
		private final TriggerSource m_triggerSource;
		
		
		/**
		 * @param taskName
		 * 			Name of the OS-Task
		 * @param modeDependencies
		 * 			Set of AbstractModeDisablingDependency to consider
		 * @param triggerSource
		 * 			SwcExternalRTrigger which preceded triggering
		 * @param executable
		 * 			Instance of executable to consider
		 * @param partition
		 *          The instance of partition to which the given key belongs.
		 * @param usedOsEventName
		 * 			Name of the OS-Event
		 */
		public ExternalTriggerOccurredEventInstanceKey(String taskName, 
				Set<AbstractModeDisablingDependency> modeDependencies, TriggerSource triggerSource, AbstractExecutableInstance executable, Partition partition, String usedOsEventName) {
			super(taskName, EventType.RTE, modeDependencies, executable, partition, usedOsEventName);
			m_triggerSource = triggerSource;
		}
		
		@Override
		public String getUniqueIdentfier() {
			
			// The trigger source identifier comes first. The external trigger key differs from the
			// base key only by the source.
			return m_triggerSource.getUniqueIdentfier()+super.getUniqueIdentfier();
		}
	}

	/**
	 * Defines a key which defines when two {@link AbstractRunnableWithArgsTriggeringEventInstance}
	 * refer to the same logical trigger event and can therefore be compressed into one.
	 */
	private static class ServerRunnableTriggeringInstanceKey extends AbstractTimeableEventInstanceKey {


		/**
		 * Constructs a new ServerRunnableTriggeringInstanceKey.
		 * @param taskName		the name of the os task mapped to the eventinstance
		 * @param serverRunnableInstance		the server runnable instance
		 * @param clazz		the eventinstance class
		 * @param usedOsEventName		the name of the used OS event
		 * @param period		the period of the mapping
		 * @param activationOffset		the activation offset of the mapping
		 * @see AbstractEventInstanceKey
		 */
		public ServerRunnableTriggeringInstanceKey(String taskName, AbstractExecutableInstance serverRunnableInstance, Class<? extends AbstractRunnableWithArgsTriggeringEventInstance> clazz, String usedOsEventName, long period, long activationOffset) {
			// Server triggering keys carry no mode dependencies. Events for the same runnable
			// merge regardless of their disabled modes.
			super(taskName, EventType.RTE, Collections.<AbstractModeDisablingDependency>emptySet(), serverRunnableInstance,
					serverRunnableInstance.getParent().getPartition(), usedOsEventName, period, activationOffset);
			Assert.assertNotNull("serverRunnableInstance", serverRunnableInstance);
			// The event class name is part of the key, so operation invoked and transformer hard
			// error events for the same runnable never share an instance.
			appendToUniqueIdentfier("_" + serverRunnableInstance.getUniqueIdentifier() + "_" + clazz.getSimpleName());
		}
	}

	/**
	 * Map of all existing {@link TimingEventInstance}s
	 */
	private final Map<TimingEventInstance.TimingEventInstanceKey, TimingEventInstance> m_existingTimingEventInstances = new LinkedHashMap<TimingEventInstance.TimingEventInstanceKey, TimingEventInstance>();

	/**
	 * Map of all existing {@link BackgroundEventInstance}s
	 */
	private final Map<BackgroundEventInstance.BackgroundEventInstanceKey, BackgroundEventInstance> m_existingBackgroundEventInstances = new LinkedHashMap<BackgroundEventInstance.BackgroundEventInstanceKey, BackgroundEventInstance>();

	/**
	 * Map of all existing {@link DataReceivedEventInstance}s
	 */
	private final Map<DataReceivedEventInstanceKey, DataReceivedEventInstance> m_existingDataReceivedEventInstances = new LinkedHashMap<DataReceivedEventInstanceKey, DataReceivedEventInstance>();

	/**
	 * Map of all existing {@link DataReceiveErrorEventInstance}s
	 */
	private final Map<DataReceivedEventInstanceKey, DataReceiveErrorEventInstance> m_existingDataReceiveErrorEventInstances = new LinkedHashMap<DataReceivedEventInstanceKey, DataReceiveErrorEventInstance>();

	/**
	 * Map of all existing {@link SwcOperationInvokedEventInstance}s
	 */
	private final Map<ServerRunnableTriggeringInstanceKey, AbstractRunnableWithArgsTriggeringEventInstance> m_existingOperationInvokedInstances = new LinkedHashMap<ServerRunnableTriggeringInstanceKey, AbstractRunnableWithArgsTriggeringEventInstance>();

	/**
	 * Map of all existing {@link TransformerHardErrorEventInstance}s
	 */
	private final Map<ServerRunnableTriggeringInstanceKey, AbstractRunnableWithArgsTriggeringEventInstance> m_existingTransformerHardErrorEventInstances = new LinkedHashMap<ServerRunnableTriggeringInstanceKey, AbstractRunnableWithArgsTriggeringEventInstance>();

	/**
	 * Map of all existing {@link AbstractModeDisablingDependency}s
	 */
	private final Map<AbstractEventInstanceAllocator.ModeDisablingDependencyKey, AbstractModeDisablingDependency> m_existingModeDisablingDependencies = new LinkedHashMap<AbstractEventInstanceAllocator.ModeDisablingDependencyKey, AbstractModeDisablingDependency>();

	/**
	 * Map of all internal trigger occurred events
	 */
	private final Map<InternalTriggerOccurredEventInstanceKey, InternalTriggerOccurredEventInstance> m_existingInternalTriggerEvents = new LinkedHashMap<InternalTriggerOccurredEventInstanceKey, InternalTriggerOccurredEventInstance>();

	/**
	 * Map of all external trigger occurred events
	 */
	private final Map<ExternalTriggerOccurredEventInstanceKey, ExternalTriggerOccurredEventInstance> m_existingExternalTriggerEvents = new LinkedHashMap<ExternalTriggerOccurredEventInstanceKey, ExternalTriggerOccurredEventInstance>();

	/**
	 * Map of all existing {@link InitEventInstance}s
	 */
	private final Map<RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey, RteInitRunnableBatchEventInstance> m_existingInitRunnableBatchEventInstances = new LinkedHashMap<RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey, RteInitRunnableBatchEventInstance>();

	/**
	 * Creates a new {@link RteEventInstanceAllocator}.
	 * @param autosarRoot The topLevel element of the model.
	 * @param ecuId The identifier of the ecu for which the events are allocated
	 */
	public RteEventInstanceAllocator(IAUTOSAR autosarRoot, String ecuId) {
		super(autosarRoot, ecuId);

	}

	/**
	 * Allocates all events to executables in the software components. All events are allocated.
	 * @param status The global status
	 */
	public void allocate(APIOperationStatus status) {
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
				ISwcInternalBehavior intBeh = swci.getInternalBehavior();
				if (intBeh != null) {
					for (IRTEEvent rteEvent : intBeh.getEvents().values()) {

						// A null info means the event neither triggers a runnable nor resolves a
						// wait point. The event is skipped after the status is added.
						Object eventInstanceInfo = this.getEventInstanceInfo(swci, rteEvent, status);
						if (eventInstanceInfo == null) {
							status.addStatus(RteOperationStatus.EVENT_DOES_NOT_TRIGGER_RUNNABLE_AND_NOT_RESOLVES_WP(rteEvent.getShortName(), swci.toString()));
							continue; // no mapping found
						}

						// Order matters only if an event implements several interfaces, since the
						// first matching branch wins.
						if (rteEvent instanceof ITimingEvent) {
							ITimingEvent timingEvent = (ITimingEvent) rteEvent;
							allocateTimingEventInstance(swci, timingEvent, eventInstanceInfo, status);
						} else if (rteEvent instanceof IDataReceivedEvent) {
							IDataReceivedEvent dataReceivedEvent = (IDataReceivedEvent) rteEvent;
							allocateDataReceivedEventInstance(swci, dataReceivedEvent, eventInstanceInfo, status);

						} else if (rteEvent instanceof IDataSendCompletedEvent) {
							IDataSendCompletedEvent dataSendCompletedEvent = (IDataSendCompletedEvent) rteEvent;
							allocateDataSendCompletedEventInstance(swci, dataSendCompletedEvent, eventInstanceInfo, status);

						} else if (rteEvent instanceof IDataWriteCompletedEvent) {
							IDataWriteCompletedEvent dataWriteCompletedEvent = (IDataWriteCompletedEvent) rteEvent;
							allocateDataWriteCompletedEventInstance(swci, dataWriteCompletedEvent, eventInstanceInfo, status);

						} else if (rteEvent instanceof IOperationInvokedEvent) {
							IOperationInvokedEvent operationInvokedEvent = (IOperationInvokedEvent) rteEvent;
							allocateOperationInvokedEventInstance(swci, operationInvokedEvent, eventInstanceInfo, status);

						} else if (rteEvent instanceof IDataReceiveErrorEvent) {
							IDataReceiveErrorEvent dataReceiveErrorEvent = (IDataReceiveErrorEvent) rteEvent;
							allocateDataReceiveErrorEventInstance(swci, dataReceiveErrorEvent, eventInstanceInfo, status);

						} else if (rteEvent instanceof IAsynchronousServerCallReturnsEvent) {
							IAsynchronousServerCallReturnsEvent asynchronousServerCallReturnsEvent = (IAsynchronousServerCallReturnsEvent) rteEvent;
							allocateAsynchronousServerCallReturnsEventInstance(swci, asynchronousServerCallReturnsEvent, eventInstanceInfo, status);

						} else if (rteEvent instanceof ISwcModeSwitchEvent) {
							ISwcModeSwitchEvent modeSwitchEventEvent = (ISwcModeSwitchEvent) rteEvent;
							allocateModeSwitchEventInstance(swci, modeSwitchEventEvent, eventInstanceInfo, status);

						} else if (rteEvent instanceof IModeSwitchedAckEvent) {
							IModeSwitchedAckEvent modeSwitchedAckEvent = (IModeSwitchedAckEvent) rteEvent;
							allocateModeSwitchedAckEventInstance(swci, modeSwitchedAckEvent, eventInstanceInfo, status);

						} else if (rteEvent instanceof IBackgroundEvent) {
							IBackgroundEvent backgroundEvent = (IBackgroundEvent) rteEvent;
							allocateBackgroundEventInstance(swci, backgroundEvent, eventInstanceInfo, status);

						} else if (rteEvent instanceof IExternalTriggerOccurredEvent) {
							IExternalTriggerOccurredEvent extTriggerEvent = (IExternalTriggerOccurredEvent) rteEvent;
							allocateExternalTriggerEvent(swci, extTriggerEvent, eventInstanceInfo, status);

						} else if (rteEvent instanceof IInternalTriggerOccurredEvent) {
							IInternalTriggerOccurredEvent intTriggerEvent = (IInternalTriggerOccurredEvent) rteEvent;
							allocateInternalTriggerEvent(swci, intTriggerEvent, eventInstanceInfo, status);

						} else if (rteEvent instanceof ITransformerHardErrorEvent) {
							allocateTransformerHardErrorEventInstance(swci, (ITransformerHardErrorEvent) rteEvent, eventInstanceInfo, status);

						} else if (rteEvent instanceof IInitEvent) {
							allocateInitEventInstance(swci, eventInstanceInfo, rteEvent.getShortName(), status);

						} else {
							// Unknown event types are reported by their AUTOSAR path and class
							// name, and are not allocated.
							status.addStatus(RteOperationStatus.GENERIC_RTE_EVENT_NOT_SUPPORTED(DataModelAccess.getASPath(rteEvent), rteEvent.getClass().getSimpleName()));
						}
					}
				}
			}
		}
	}

	@Override
	public void allocateModeTasks() {
		allocateModeTasks(EventType.RTE);
	}

	/**
	 * Allocates the {@link BackgroundEventInstance} to the target (C)ECU.
	 *
	 * @param swci
	 *            The atomic {@link SwcBswInstance} (component)
	 * @param backgroundEvent
	 *            The associated interface representation of the {@link
	 *            IBackgroundEvent}
	 * @param eventInstanceInfo
	 *            The event instance info, holds task name, period...
	 * @param status
	 *            The global status
	 */
	private void allocateBackgroundEventInstance(AtomicSoftwareComponentInstance swci, IBackgroundEvent backgroundEvent, Object eventInstanceInfo, APIOperationStatus status) {
		if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
			// the event triggers the runnable - check mapping to Task
			TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo)eventInstanceInfo;
			if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
				BackgroundEventInstance bei = this.getOrCreateBackgroundEventInstance(triggerRunnableEventInstanceInfo.getTaskName(), 
						swci, backgroundEvent, triggerRunnableEventInstanceInfo.getExecutableInstance(), triggerRunnableEventInstanceInfo.getUsedOsEventName());
				bei.addMapping(triggerRunnableEventInstanceInfo);
			}
		}
	}


	/**
	 * Allocates the {@link ModeSwitchedAckEventInstance} to the target ECU
	 *
	 * @param swci
	 *            The atomic {@link SwcBswInstance} (component)
	 * @param modeSwitchedAckEvent
	 *            The associated interface representation of the
	 *            {@link IModeSwitchedAckEvent}
	 * @param eventInstanceInfo
	 *            The event instance info, holds task name, period...
	 * @param status
	 *            The global status
	 */
	private void allocateModeSwitchedAckEventInstance(AtomicSoftwareComponentInstance swci, IModeSwitchedAckEvent modeSwitchedAckEvent, Object eventInstanceInfo, APIOperationStatus status) {
		IModeSwitchPoint eventSource = modeSwitchedAckEvent.getEventSource();

		// get the related mdgi
		if (eventSource == null || eventSource.getModeGroup() == null)
			return;

		IModeDeclarationGroupPrototype targetModeGroup = eventSource.getModeGroup().getTargetModeGroup();

		SwcPPortInstance portInstance = swci.getProvidePortInstance(eventSource.getModeGroup().getContextPPort());
		RtePModeDeclarationGroupInstance mdgi = portInstance.getModeDeclarationGroupInstance(targetModeGroup);

		// Without a ModeSwitchedAck in the system description, the event is dropped without any
		// status.
		if (!mdgi.isModeSwitchedAck()) {
			return; // there has been no ModeSwitchedAck within the system description
		}

		ModeSwitchedAckEventInstance msaei = null;

		//the event triggers the runnable - check mapping to Task
		if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
			TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo)eventInstanceInfo;

			// if the mode declaration group is not connected, there is no way to trigger the runnable ever
			if (!mdgi.isConnected()) {
				status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(modeSwitchedAckEvent.getShortName(), swci.toString(), triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
			} else {
				// Inter-partition connections must be mapped to a task. Intra-partition ones may
				// also be triggered without a task.
				if (mdgi.isConnectedInterPartition()) {
					// inter-partition connections require the event to be mapped to a task
					if (!triggerRunnableEventInstanceInfo.isMappedToTask()) {
						status.addStatus(RteOperationStatus.MSACKEVENT_NOT_MAPPED_TO_TASK_INTER_PARTITION(modeSwitchedAckEvent.getShortName(), swci.toString(), triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
						return;
					}

				}

				msaei = this.getOrCreateModeSwitchedAckEventInstance(Collections.singleton(triggerRunnableEventInstanceInfo.getTaskName()), 
						mdgi, swci.getPartition(), EventActionType.TRIGGER_EXECUTABLE, triggerRunnableEventInstanceInfo.getUsedOsEventName());
				msaei.addMapping(triggerRunnableEventInstanceInfo);
			}
		} else if (eventInstanceInfo instanceof ResolveWaitPointEventInstanceInfo) {
			ResolveWaitPointEventInstanceInfo resolveWaitPointEventInstanceInfo = (ResolveWaitPointEventInstanceInfo)eventInstanceInfo;
			// An unconnected mode group is only reported for wait points. The resolving instance
			// is still created.
			if (!mdgi.isConnected()) {
				status.addStatus(RteOperationStatus.WAITPOINT_NEVER_RESOLVED_BY_EVENT(modeSwitchedAckEvent.getShortName(), swci.toString()));
			}
			msaei = this.getOrCreateModeSwitchedAckEventInstance(resolveWaitPointEventInstanceInfo.getTaskNames(), 
					mdgi, swci.getPartition(), EventActionType.RESOLVE_WAITPOINT, null);			
		}


		if (msaei != null) {
			msaei.addModeDisablingDependencies(this.getModeDisablingDependencies(swci, modeSwitchedAckEvent));
		}
	}
	

	/**
	 * Allocates a mode switch event to the target Ecu.
	 *
	 * @param swci
	 *            The atomic {@link SwcBswInstance} (component)
	 * @param modeSwitchEvent
	 *            The associated interface representation of the
	 *            {@link IModeSwitchEvent}
	 * @param eventInstanceInfo
	 *            The event instance info, holds task name, period...
	 * @param status
	 *            The global status
	 */
	private void allocateModeSwitchEventInstance(AtomicSoftwareComponentInstance swci, ISwcModeSwitchEvent modeSwitchEvent, Object eventInstanceInfo, APIOperationStatus status) {
		if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
			return;
		}
		TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo)eventInstanceInfo;
		Set<? extends IRModeInAtomicSwcInstanceRef> modeSet = modeSwitchEvent.getModes();
		if (modeSet.isEmpty()) {
			return;
		}
		IRModeInAtomicSwcInstanceRef[] modes = modeSet.toArray(new IRModeInAtomicSwcInstanceRef[modeSet.size()]);
		// The port and mode group are taken from the first mode reference only. All modes of one
		// event are assumed to belong to the same mode group instance.
		IModeDeclarationGroupPrototype modeDeclarationGroupPrototype = modes[0].getContextModeDeclarationGroupPrototype();
		SwcRPortInstance portInstance = swci.getRequirePortInstance(modes[0].getContextPort());
		AbstractRModeDeclarationGroupInstance rModeDeclarationGroupInstance = portInstance.getModeDeclarationGroupInstance(modeDeclarationGroupPrototype);

		if (!rModeDeclarationGroupInstance.isConnected()) {
			status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(modeSwitchEvent.getShortName(), swci.toString(), triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
			return;
		}

		// An unmapped mode switch event is rejected when the group needs a task. It is also
		// rejected when the event has no ECUC event-to-task mapping at all, which the asynchronous
		// mode switch requires.
		if (!triggerRunnableEventInstanceInfo.isMappedToTask() && !triggerRunnableEventInstanceInfo.isMappedToInitRunnableBatch()) {
			if (rModeDeclarationGroupInstance.isTaskRequired()) {
				status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_TASK_GENERIC(modeSwitchEvent.getShortName(), swci.toString(),triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
				return;
			}
			// This looks up the mapping directly in ECUC, because the info may have skipped a
			// mapping that was already used.
			if (m_ecucAccessor.rte.getEventToTaskMapping(DataModelAccess.getASPath(modeSwitchEvent), swci.getSoftwareComponentInstanceRef()) == null) {
				status.addStatus(RteOperationStatus.RTE_EVENT_NOT_MAPPED_TO_TASK_FOR_ASYNCHRONOUS_MODE_SWITCH(portInstance.getName(),modeSwitchEvent.getShortName(), swci.toString(),triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
				return;
			}
		}
		IModeDeclaration targetMode = modes[0].getTargetModeDeclaration();
		if (triggerRunnableEventInstanceInfo.isMappedToInitRunnableBatch()) {
			// only on-entry events for the initial mode may be mapped to an init runnable batch
			if (ModeActivationKind.ONENTRY.equals(modeSwitchEvent.getActivation())) {
				// The modes are compared by identity against the initial mode of their group. Only
				// the on-entry event of the initial mode may run in an initialization runnable
				// batch.
				if (targetMode != targetMode.getModeDeclarationGroupOfModeDeclaration().getInitialMode()) {
					status.addStatus(RteOperationStatus.ECUC_INVALID_MODE_SWITCH_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING(triggerRunnableEventInstanceInfo.getBatchName(), modeSwitchEvent.getStartOnEvent().getShortName(), modeSwitchEvent.getShortName()));
				}
			} else {
				status.addStatus(RteOperationStatus.ECUC_INVALID_MODE_SWITCH_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING(triggerRunnableEventInstanceInfo.getBatchName(), modeSwitchEvent.getStartOnEvent().getShortName(), modeSwitchEvent.getShortName()));
			}
		}

		AbstractPModeDeclarationGroupInstance provideMdg = rModeDeclarationGroupInstance.getConnectedModeDeclarationGroupInstance();
		Partition partition = swci.getPartition();
		ModeSwitchEventGroupInstance mseiGroup = getOrCreateModeSwitchEventGroupInstance(provideMdg, partition, EventType.RTE);
		ModeSwitchEventInstance msei = this.createModeSwitchEventInstance(mseiGroup, swci, modeSwitchEvent);
		if (ModeActivationKind.ONENTRY.equals(modeSwitchEvent.getActivation())) {
			msei = this.onEntryActivation(msei, 
					status, 
					triggerRunnableEventInstanceInfo, 
					provideMdg.getModeDeclarationInstance(targetMode), 
					partition, 
					mseiGroup);
		} else if (ModeActivationKind.ONTRANSITION.equals(modeSwitchEvent.getActivation())) {
			msei = this.onTransitionActivation(modes, targetMode, mseiGroup, msei, provideMdg);
		} else {
			msei = this.onExitActivation(modeSwitchEvent, 
					mseiGroup, 
					msei, 
					provideMdg.getModeDeclarationInstance(targetMode));
		}
		msei.addMapping(triggerRunnableEventInstanceInfo);
	}


	/**
	 * Allocates the {@link AsynchronousServerCallReturnsEventInstance} to the source ECU
	 *
	 * @param swci
	 *            The atomic {@link SwcBswInstance} (component)
	 * @param asynchronousServerCallReturnsEvent
	 *            The associated interface representation of the
	 *            {@link IAsynchronousServerCallReturnsEvent}
	 * @param eventInstanceInfo
	 *            The event instance info, holds task name, period...
	 * @param status
	 *            The global status
	 */
	private void allocateAsynchronousServerCallReturnsEventInstance(AtomicSoftwareComponentInstance swci, IAsynchronousServerCallReturnsEvent asynchronousServerCallReturnsEvent, Object eventInstanceInfo, APIOperationStatus status) {
		IAsynchronousServerCallPoint ascp = asynchronousServerCallReturnsEvent.getEventSource().getAsynchronousServerCallPoint();
		if (ascp == null) {
			return;
		}

		IClientServerOperation operationPrototype = ascp.getOperation().getTargetRequiredOperation();
		SwcRPortInstance portInstance = swci.getRequirePortInstance(ascp.getOperation().getContextRPort());
		ROperationInstance roi = portInstance.getOperationInstance(operationPrototype);
		

		RunnableInstance runnableWithServerCallPoint = swci.getRunnableInstance(ascp.getRunnableEntity());

		// A missing runnable is passed as an empty Optional. The client lookup then decides
		// whether a client exists without an executable.
		Optional<AsynchronousClient> client = roi.getAsynchronousClientForExecutable(Optional.ofNullable(runnableWithServerCallPoint));

		if (client.isPresent()) {
			if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
				TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;
				if (!roi.isCallConnected()) {
					status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(asynchronousServerCallReturnsEvent.getShortName(), swci.toString(), triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
				}
				if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
					// This considers mode disabling dependencies on the client side.
					AsynchronousServerCallReturnsEventInstance.newInstanceForTriggerExecutable(swci.getPartition(), EventType.RTE, client.get(), roi, triggerRunnableEventInstanceInfo, this.getModeDisablingDependencies(swci, asynchronousServerCallReturnsEvent));
				}
			} else if (eventInstanceInfo instanceof ResolveWaitPointEventInstanceInfo) {
				ResolveWaitPointEventInstanceInfo resolveWaitPointEventInstanceInfo = (ResolveWaitPointEventInstanceInfo)eventInstanceInfo;
				if (!roi.isCallConnected()) {
					status.addStatus(RteOperationStatus.WAITPOINT_NEVER_RESOLVED_BY_EVENT(asynchronousServerCallReturnsEvent.getShortName(), swci.toString()));
				}
				AsynchronousServerCallReturnsEventInstance ascrei = new AsynchronousServerCallReturnsEventInstance(swci.getPartition(), EventType.RTE, EventActionType.RESOLVE_WAITPOINT, client.get());
				// Only the first task is attached to an asynchronous call return event that
				// resolves a wait point. Further task names are ignored.
				if (!resolveWaitPointEventInstanceInfo.getTaskNames().isEmpty()) {
					// take only the first task
					OsTask osTask = swci.getPartition().addOrGetOsTask(resolveWaitPointEventInstanceInfo.getTaskNames().iterator().next());
					ascrei.addOsTask(osTask);
				}
				IntermediateModel.getInstance().addEvent(ascrei);
				// The source partition is where the result comes from. Inter-ECU calls use the
				// call signal's partition, local calls use the server's partition, and unconnected
				// calls use the client's own partition.
				if (roi.isCallConnected()) {
					if (roi.isInterEcuCall()) {
						ascrei.addSrcPartition(roi.getCallSignal().getPartition());
					} else {
						ascrei.addSrcPartition(roi.getConnectedOperationInstance().getPortInstance().getParent().getPartition());
					}
				} else {
					ascrei.addSrcPartition(swci.getPartition());
				}
				// This considers mode disabling dependencies on the client side.
				ascrei.addModeDisablingDependencies(this.getModeDisablingDependencies(swci, asynchronousServerCallReturnsEvent));
			}
		}
	}


	/**
	 * Allocates a {@link DataReceiveErrorEventInstance} to the target ECU.
	 *
	 * @param swci
	 *            The atomic {@link SwcBswInstance} (component)
	 * @param dataReceiveErrorEvent
	 *            The associated interface representation of the
	 *            {@link IDataReceiveErrorEvent}
	 * @param eventInstanceInfo
	 *            The event instance info, holds task name, period...
	 * @param status
	 *            The global status
	 */
	private void allocateDataReceiveErrorEventInstance(AtomicSoftwareComponentInstance swci, IDataReceiveErrorEvent dataReceiveErrorEvent, Object eventInstanceInfo, APIOperationStatus status) {
		if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
			return;
		}
		TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo)eventInstanceInfo;

		IVariableDataPrototype variableDataPrototype = dataReceiveErrorEvent.getData().getTargetDataElement();
		SwcRPortInstance portInstance = swci.getRequirePortInstance(dataReceiveErrorEvent.getData().getContextRPort());
		RVariableDataInstance rvdi = portInstance.getVariableDataInstance(variableDataPrototype);
		// && binds tighter than ||. A forced unconnected read API, or an unconnected data
		// instance, makes the event never fire.
		if (rvdi.getReadReceiveAPI() != null && rvdi.getReadReceiveAPI().isForceUnconnected() || !rvdi.isConnected()) {
			status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(dataReceiveErrorEvent.getShortName(), swci.toString(), triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
		}
		if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
			DataReceiveErrorEventInstance dreei = this.getOrCreateDataReceiveErrorEventInstance(triggerRunnableEventInstanceInfo.getTaskName(), swci, dataReceiveErrorEvent, rvdi, triggerRunnableEventInstanceInfo.getExecutableInstance(), triggerRunnableEventInstanceInfo.getUsedOsEventName());
			dreei.addMapping(triggerRunnableEventInstanceInfo);
		}
	}

	/**
	 * Allocates a {@link TransformerHardErrorEventInstance} to the target ECU.
	 *
	 * @param swci
	 *            The atomic {@link SwcBswInstance} (component)
	 * @param thee
	 *            The associated interface representation of the
	 *            {@link ITransformerHardErrorEvent}
	 * @param eventInstanceInfo
	 *            The event instance info, holds task name, period...
	 * @param status
	 *            the global api status
	 */
	private void allocateTransformerHardErrorEventInstance(AtomicSoftwareComponentInstance swci, ITransformerHardErrorEvent thee, Object eventInstanceInfo, APIOperationStatus status) {
		if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
			return;
		}
		TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo)eventInstanceInfo;
		if (thee.getOperation() != null) {
			IClientServerOperation operationPrototype = thee.getOperation().getTargetProvidedOperation();
			SwcPPortInstance portInstance = swci.getProvidePortInstance(thee.getOperation().getContextPPort());
			POperationInstance poi = portInstance.getOperationInstance(operationPrototype);
			if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
				allocateServerRunnableTriggeringEventInstance(
						triggerRunnableEventInstanceInfo, 
						swci,
						poi,
						m_existingTransformerHardErrorEventInstances, 
						TransformerHardErrorEventInstance.class);
			}
		} else {
			status.addStatus(RteOperationStatus.THEE_NOT_SUPPORTED_FOR_TRIGGER_COMMUNICATION(thee.getShortName(), swci.toString(), triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
		}
	}

	/**
	 * Allocates a {@link OperationInvokedEventInstance} to the target ECU.
	 *
	 * @param swci
	 *            The atomic {@link SwcBswInstance} (component)
	 * @param operationInvokedEvent
	 *            The associated interface representation of the
	 *            {@link IOperationInvokedEvent}
	 * @param eventInstanceInfo
	 *            The event instance info, holds task name, period...
	 * @param status
	 *            The global status
	 */
	private void allocateOperationInvokedEventInstance(AtomicSoftwareComponentInstance swci, IOperationInvokedEvent operationInvokedEvent, Object eventInstanceInfo, APIOperationStatus status) {
		if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
			return;
		}

		TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo)eventInstanceInfo;
		IClientServerOperation operationPrototype = operationInvokedEvent.getOperation().getTargetProvidedOperation();
		SwcPPortInstance portInstance = swci.getProvidePortInstance(operationInvokedEvent.getOperation().getContextPPort());
		POperationInstance operationInstance = portInstance.getOperationInstance(operationPrototype);

		// The activation reason is set before any connection or mapping check, so it is recorded
		// even for unconnected operations.
		operationInstance.setExecutableActivationReason(triggerRunnableEventInstanceInfo.getExecutableEntityActivationReason());

		if (!operationInstance.isConnected()) {
			status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(operationInvokedEvent.getShortName(), swci.toString(), triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
		}

		// Without a task mapping, the server runnable is called directly. That is only allowed
		// when nothing listed in the helper forces a task.
		if (!triggerRunnableEventInstanceInfo.isMappedToTask()) {

			boolean taskMappingRequired = isTaskMappingRequiredForOperationInvokedEvent(operationInvokedEvent,
					triggerRunnableEventInstanceInfo.getExecutableInstance(),
					operationInstance, swci, triggerRunnableEventInstanceInfo,
					status);
			if (taskMappingRequired) {
				return;
			}

			// no task mapping required, so the server runnable is called directly
			if (operationInstance.isConnected()) {
				operationInstance.setDirectCallEventMapping(new DirectCallEventMapping(triggerRunnableEventInstanceInfo));
			}
		} else {
			allocateServerRunnableTriggeringEventInstance(
					triggerRunnableEventInstanceInfo, 
					swci,
					operationInstance, 
					m_existingOperationInvokedInstances, 
					OperationInvokedEventInstance.class);
			// A queue length of zero or below means the mapping has no queue length configured.
			// The operation keeps its current value.
			if (triggerRunnableEventInstanceInfo.getServerQueueLength() > 0) {
				// only set the queue length if it is configured
				operationInstance.setQueueLength(triggerRunnableEventInstanceInfo.getServerQueueLength());
			}
		}
	}

	/**
	 * Allocates a {@link DataSendCompletedEventInstance} to the target ECU.
	 *
	 * @param swci
	 *            The atomic {@link SwcBswInstance} (component)
	 * @param dataSendCompletedEvent
	 *            The associated interface representation of the
	 *            {@link IDataSendCompletedEvent}
	 * @param eventInstanceInfo
	 *            The event instance info, holds task name, period...
	 * @param status
	 *            the global api status
	 */
	private void allocateDataSendCompletedEventInstance(AtomicSoftwareComponentInstance swci, IDataSendCompletedEvent dataSendCompletedEvent, Object eventInstanceInfo, APIOperationStatus status) {
		if (dataSendCompletedEvent.getEventSource() == null || dataSendCompletedEvent.getEventSource().getAccessedVariable() == null) {
			return;
		}
		IVariableInAtomicSWCTypeInstanceRef autosarVariable = dataSendCompletedEvent.getEventSource().getAccessedVariable().getAutosarVariable();
		if (autosarVariable == null || !(autosarVariable.getAutosarDataPrototype() instanceof IVariableDataPrototype)) {
			return;
		}

		IVariableDataPrototype variableDataPrototype = (IVariableDataPrototype) autosarVariable.getAutosarDataPrototype();
		SwcPPortInstance portInstance = swci.getProvidePortInstance(autosarVariable.getPortPrototype());
		PVariableDataInstance pvdi = portInstance.getVariableDataInstance(variableDataPrototype);

		if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
			// the event triggers the runnable - check mapping to Task
			TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo)eventInstanceInfo;
			if (pvdi.getSendWriteAPI() != null && pvdi.getSendWriteAPI().isForceUnconnected() || !pvdi.isConnected()) {
				status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(dataSendCompletedEvent.getShortName(), swci.toString(), triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
			}
			if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
				DataSendCompletedEventInstance dscei = new DataSendCompletedEventInstance(swci.getPartition(), EventType.RTE, EventActionType.TRIGGER_EXECUTABLE, pvdi);
				OsTask osTask = swci.getPartition().addOrGetOsTask(triggerRunnableEventInstanceInfo.getTaskName());
				dscei.addOsTask(osTask);
				IntermediateModel.getInstance().addEvent(dscei);
				dscei.addMapping(triggerRunnableEventInstanceInfo);
				dscei.addModeDisablingDependencies(this.getModeDisablingDependencies(swci, dataSendCompletedEvent));
				if (pvdi.getFeedbackAPI() != null) {
					// This cast assumes the triggered executable is a runnable instance, since
					// feedback APIs only accept runnables.
					pvdi.getFeedbackAPI().addExecutable((RunnableInstance) triggerRunnableEventInstanceInfo.getExecutableInstance());
				}
			}
		} else if (eventInstanceInfo instanceof ResolveWaitPointEventInstanceInfo) {
			// the event resolves a wait point
			ResolveWaitPointEventInstanceInfo resolveWaitPointEventInstanceInfo = (ResolveWaitPointEventInstanceInfo)eventInstanceInfo;
			if (pvdi.getSendWriteAPI() != null && pvdi.getSendWriteAPI().isForceUnconnected() || !pvdi.isConnected()) {
				status.addStatus(RteOperationStatus.WAITPOINT_NEVER_RESOLVED_BY_EVENT(dataSendCompletedEvent.getShortName(), swci.toString()));
			}
			DataSendCompletedEventInstance dscei = new DataSendCompletedEventInstance(swci.getPartition(), EventType.RTE, EventActionType.RESOLVE_WAITPOINT, pvdi);
			for (String taskName : resolveWaitPointEventInstanceInfo.getTaskNames()) {
				OsTask osTask = swci.getPartition().addOrGetOsTask(taskName);
				dscei.addOsTask(osTask);
			}
			IntermediateModel.getInstance().addEvent(dscei);
			dscei.addModeDisablingDependencies(this.getModeDisablingDependencies(swci, dataSendCompletedEvent));
			if (pvdi.getFeedbackAPI() != null) {
				for (RunnableInstance ri : resolveWaitPointEventInstanceInfo.getWaitPointRunnables()) {
					pvdi.getFeedbackAPI().addExecutable(ri);
				}
			}
		}
	}
	
	/**
	 * Allocates a {@link DataWriteCompletedEventInstance} to the target ECU.
	 *
	 * @param swci
	 *            The atomic {@link SwcBswInstance} (component)
	 * @param dataWriteCompletedEvent
	 *            The associated interface representation of the
	 *            {@link IDataWriteCompletedEvent}
	 * @param eventInstanceInfo
	 *            The event instance info, holds task name, period...
	 * @param status
	 *            the global api status
	 */
	private void allocateDataWriteCompletedEventInstance(AtomicSoftwareComponentInstance swci, IDataWriteCompletedEvent dataWriteCompletedEvent, Object eventInstanceInfo, APIOperationStatus status) {
		if (dataWriteCompletedEvent.getEventSource() == null || dataWriteCompletedEvent.getEventSource().getAccessedVariable() == null) {
			return;
		}
		IVariableInAtomicSWCTypeInstanceRef autosarVariable = dataWriteCompletedEvent.getEventSource().getAccessedVariable().getAutosarVariable();
		if (autosarVariable == null || !(autosarVariable.getAutosarDataPrototype() instanceof IVariableDataPrototype)) {
			return;
		}

		IVariableDataPrototype variableDataPrototype = (IVariableDataPrototype) autosarVariable.getAutosarDataPrototype();
		SwcPPortInstance portInstance = swci.getProvidePortInstance(autosarVariable.getPortPrototype());
		PVariableDataInstance pvdi = portInstance.getVariableDataInstance(variableDataPrototype);

		if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
			// the event triggers the runnable - check mapping to Task
			TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo)eventInstanceInfo;

			Set<IWriteAPIFunction> IWriteAPIsSet = pvdi.getIWriteAPIs();
			for (IWriteAPIFunction iWriteAPI : IWriteAPIsSet) {
				// The same warning is added once per implicit write API that matches. An
				// unconnected element with several write APIs is therefore reported several times.
				if (iWriteAPI != null && iWriteAPI.isForceUnconnected() || !pvdi.isConnected()) {
					status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(dataWriteCompletedEvent.getShortName(), swci.toString(), triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
				}				
			}			
			if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
				DataWriteCompletedEventInstance dwcei = new DataWriteCompletedEventInstance(swci.getPartition(), EventType.RTE, EventActionType.TRIGGER_EXECUTABLE, pvdi, dataWriteCompletedEvent.getEventSource().getRunnableEntityOfDataWriteAccess());
				OsTask osTask = swci.getPartition().addOrGetOsTask(triggerRunnableEventInstanceInfo.getTaskName());
				dwcei.addOsTask(osTask);
				IntermediateModel.getInstance().addEvent(dwcei);
				dwcei.addMapping(triggerRunnableEventInstanceInfo);
				dwcei.addModeDisablingDependencies(this.getModeDisablingDependencies(swci, dataWriteCompletedEvent));
				for (IFeedbackAPIFunction iFeedbackAPI : pvdi.getIFeedbackAPIs()) {
					iFeedbackAPI.addExecutable((RunnableInstance) triggerRunnableEventInstanceInfo.getExecutableInstance());					
				}

			}
		}
	}

	/**
	 * Allocates a {@link TimingEventInstance} to the target Ecu.
	 *
	 * @param swci
	 *            The atomic {@link SwcBswInstance} (component)
	 * @param timingEvent
	 *            The associated interface representation of the
	 *            {@link ITimingEvent}
	 * @param eventInstanceInfo
	 *            The event instance info, holds task name, period...
	 * @param status
	 *            the global api status
	 */
	private void allocateTimingEventInstance(AtomicSoftwareComponentInstance swci, ITimingEvent timingEvent, Object eventInstanceInfo, APIOperationStatus status) {
		if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
			return;
		}
		TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo)eventInstanceInfo;
		// Periods and offsets are kept in nanoseconds. For example, a period of 0.01 s becomes
		// 10000000.
		long period = GeneralHelpers.toNanos(timingEvent.getPeriod());
		long offset = GeneralHelpers.toNanos(timingEvent.getOffset());
		// A timing event with period zero is dropped without any status, because no cyclic
		// activation can be derived from it.
		if (period == 0) {
			return;
		}
	
		if (triggerRunnableEventInstanceInfo.isMappedToIsr() || triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
			// A positive event offset overrides the offset configured on the mapping. With an
			// event offset of zero or below, the mapping's activation offset is used instead.
			TimingEventInstance tei = this.getOrCreateTimingEventInstance(triggerRunnableEventInstanceInfo.getTaskName(), 
																		  swci, 
																		  timingEvent, 
																		  period, 
																		  offset > 0 ? offset : 
																					   triggerRunnableEventInstanceInfo.getActivationOffset(), 
																		  triggerRunnableEventInstanceInfo.getExecutableInstance(), 
																		  true, 
																		  triggerRunnableEventInstanceInfo.getUsedOsEventName(), 
																		  triggerRunnableEventInstanceInfo.isMappedToIsr());
			tei.addMapping(triggerRunnableEventInstanceInfo);
		}
	}

	/**
	 * Allocates a {@link DataReceivedEventInstance} to the target ECU.
	 *
	 * @param swci
	 *            The atomic {@link SwcBswInstance} (component)
	 * @param dataReceivedEvent
	 *            The associated interface representation of the
	 *            {@link IDataReceivedEvent}
	 * @param eventInstanceInfo
	 *            The event instance info, holds task name, period...
	 * @param status
	 *            the global api status
	 */
	private void allocateDataReceivedEventInstance(AtomicSoftwareComponentInstance swci, IDataReceivedEvent dataReceivedEvent, Object eventInstanceInfo, APIOperationStatus status) {
		SwcRPortInstance portInstance = swci.getRequirePortInstance(dataReceivedEvent.getData().getContextRPort());
		RVariableDataInstance rvdi = portInstance.getVariableDataInstance(dataReceivedEvent.getData().getTargetDataElement());

		if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
			// the event triggers the runnable - check mapping to Task
			TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo)eventInstanceInfo;
			if (rvdi.getReadReceiveAPI() != null && rvdi.getReadReceiveAPI().isForceUnconnected() || !rvdi.isConnected()) {
				status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(dataReceivedEvent.getShortName(), swci.toString(), triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
			}
			if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
				DataReceivedEventInstance drei = this.getOrCreateDataReceivedEventInstance(triggerRunnableEventInstanceInfo, swci, dataReceivedEvent, rvdi);
				drei.addMapping(triggerRunnableEventInstanceInfo);
			}
		} else if (eventInstanceInfo instanceof ResolveWaitPointEventInstanceInfo) {
			ResolveWaitPointEventInstanceInfo resolveWaitPointEventInstanceInfo = (ResolveWaitPointEventInstanceInfo)eventInstanceInfo;
			// only queued data can resolve a wait point
			if (rvdi.isQueued()) {
				if (rvdi.getReadReceiveAPI() != null && rvdi.getReadReceiveAPI().isForceUnconnected() || !rvdi.isConnected()) {
					status.addStatus(RteOperationStatus.WAITPOINT_NEVER_RESOLVED_BY_EVENT(dataReceivedEvent.getShortName(), swci.toString()));
				}
				// reuse an existing wait point resolving event of the data instance
				DataReceivedEventInstance drei = null;

				// At most one wait point resolving event exists per data instance. Later wait
				// points on the same element reuse it and add their tasks.
				for (DataReceivedEventInstance existingDrei : rvdi.getDataReceivedEvents()) {
					if (existingDrei.getAction() == EventActionType.RESOLVE_WAITPOINT) {
						drei = existingDrei;
						break;
					}
				}
				if (drei == null) {
					drei = new DataReceivedEventInstance(swci.getPartition(), EventType.RTE, EventActionType.RESOLVE_WAITPOINT, rvdi.getUniqueIdentifier());
					drei.addVariableDataInstance(rvdi);
					IntermediateModel.getInstance().addEvent(drei);
					for (PVariableDataInstance pdi : rvdi.getConnectedVariableDataInstances()) {
						drei.addSrcPartition(pdi.getPortInstance().getParent().getPartition());
					}
				}

				for (String taskname : resolveWaitPointEventInstanceInfo.getTaskNames()) {
					OsTask osTask = swci.getPartition().addOrGetOsTask(taskname);
					drei.addOsTask(osTask);
				}

				// One blocking data element read from wait points in different tasks is reported.
				// The event is still kept, with all the tasks attached.
				if (drei.getOsTasks().size() > 1) {
					status.addStatus(RteOperationStatus.BLOCKING_DATA_ELEMENT_REFERENCED_BY_MULTIPLE_RUNNABLE_INSTANCES_DIFF_TASKS(rvdi.getVariableDataPrototype().getShortName(), rvdi.getPortInstance().getName(), "[rte_sws_7402]", ((IClassEntity) rvdi.getPortInstance().getPort()).getOrigin()));
				}

				drei.addModeDisablingDependencies(this.getModeDisablingDependencies(swci, dataReceivedEvent));
			}
		}
	}

	/**
	 * Allocates a {@link InternalTriggerOccurredEventInstance} to the target
	 * ECU.
	 *
	 * @param swci
	 *            The atomic {@link SwcBswInstance} (component)
	 * @param intTriggerEvent
	 *            The associated interface representation of the
	 *            {@link IInternalTriggerOccurredEvent}
	 * @param eventInstanceInfo
	 *            The event instance info, holds task name, period...
	 * @param status
	 *            the global api status
	 */
	private void allocateInternalTriggerEvent(AtomicSoftwareComponentInstance swci, IInternalTriggerOccurredEvent intTriggerEvent, Object eventInstanceInfo, APIOperationStatus status) {
		if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
			return;
		}

		TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo)eventInstanceInfo;
		RunnableInstance sourceRunnable = swci.getRunnableInstance(intTriggerEvent.getEventSource().getRunnableEntity());

		SwcInternalPTrigger sourceTrigger = sourceRunnable.getAtomicSoftwareComponentInstance().addOrGetInternalTriggerPoint(intTriggerEvent.getEventSource());

		// A null trigger point leaves the event without any effect or status.
		if (sourceTrigger != null) {
			RunnableInstance sinkRunnable = (RunnableInstance) triggerRunnableEventInstanceInfo.getExecutableInstance();

			if (triggerRunnableEventInstanceInfo.isMappedToTask()) {
				InternalTriggerOccurredEventInstance eventInstance = this.getOrCreateInternalTriggerOccurredEvent(triggerRunnableEventInstanceInfo.getTaskName(), swci, intTriggerEvent, sourceTrigger, sinkRunnable, triggerRunnableEventInstanceInfo.getUsedOsEventName());

				eventInstance.addMapping(triggerRunnableEventInstanceInfo);
			} else {
				//event is not mapped to a task, sinkrunnable is target of direct call
				double startInterval = sinkRunnable.getExecutableEntity().getMinimumStartInterval();

				// The conditions are checked in this order: exclusive area, wait points, then
				// start interval or queued trigger. Only the first one that applies is reported.
				if (sinkRunnable.isRunInsideExclusiveArea()) {
					status.addStatus(RteOperationStatus.INTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_IMPLICIT_EA(intTriggerEvent.getShortName(), swci.toString(), sinkRunnable.getName()));
				} else if (sinkRunnable.getExecutableEntity().getWaitPoints().size() > 0) {
					status.addStatus(RteOperationStatus.INTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_WAITPOINT(intTriggerEvent.getShortName(), swci.toString(), sinkRunnable.getName()));
				} else if (startInterval > 0 || sourceTrigger.isQueued()) {
					//there is a minimal start interval for the runnable or a queued trigger
					status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_TASK_GENERIC(intTriggerEvent.getShortName(), swci.toString(), sinkRunnable.getName()));
				} else {
					//all conditions ok, connect them
					sourceTrigger.addOrGetConnectedRequireTrigger().addDirectCalledEventMapping(new DirectCallEventMapping(triggerRunnableEventInstanceInfo, this.getModeDisablingDependencies(swci, intTriggerEvent)));
				}
			}
		}
	}

	/**
	 * Allocates a {@link ExternalTriggerOccurredEventInstance} to the target
	 * ECU.
	 *
	 * @param swci
	 *            The atomic {@link SwcBswInstance} (component)
	 * @param extTriggerEvent
	 *            The associated interface representation of the {@link
	 *            IExternalTriggerOccurredEvent}
	 * @param eventInstanceInfo
	 *            The event instance info, holds task name, period...
	 * @param status
	 *            the global api status
	 */
	private void allocateExternalTriggerEvent(AtomicSoftwareComponentInstance swci, IExternalTriggerOccurredEvent extTriggerEvent, Object eventInstanceInfo, APIOperationStatus status) {
		if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
			return;
		}

		//get the SwcExternalRTrigger to the external trigger elements
		IAbstractRequiredPortPrototype contextPort = extTriggerEvent.getTrigger().getContextRPort();
		SwcRPortInstance requirePort = swci.getRequirePortInstance(contextPort);
		SwcExternalRTrigger requiredTrigger = requirePort.getTriggerInstance(extTriggerEvent.getTrigger().getTargetTrigger());


		TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo)eventInstanceInfo;
		if (triggerRunnableEventInstanceInfo.isMappedToTask() || triggerRunnableEventInstanceInfo.isMappedToIsr()) {

			TriggerSource triggerSource = new TriggerSource(requiredTrigger);
			ExternalTriggerOccurredEventInstance eventInstance =  this.getOrCreateExternalTriggerOccurredEvent(triggerRunnableEventInstanceInfo, swci, extTriggerEvent, requiredTrigger, triggerSource);

			eventInstance.addMapping(triggerRunnableEventInstanceInfo);	
		} else {
			// event is not mapped to a task or isr, sinkrunnable is target of direct call
			if (requiredTrigger.isConnected()) {
				RunnableInstance runnableInstance = (RunnableInstance) triggerRunnableEventInstanceInfo.getExecutableInstance();
				Partition sinkPartition = requiredTrigger.getPortInstance().getParent().getPartition();
				// This holds because a connected required trigger has a released trigger.
				Partition sourcePartition = requiredTrigger.getConnectedReleasedTrigger().getSwcBswInstance().getPartition();

				if (runnableInstance.isRunInsideExclusiveArea()) {
					status.addStatus(RteOperationStatus.EXTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_IMPLICIT_EA(extTriggerEvent.getShortName(), swci.toString(), runnableInstance.getName()));
				} else if (runnableInstance.getExecutableEntity().getWaitPoints().size() > 0) {
					status.addStatus(RteOperationStatus.EXTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_WAITPOINT(extTriggerEvent.getShortName(), swci.toString(), runnableInstance.getName()));
				} else if (!sinkPartition.equals(sourcePartition)
						||runnableInstance.getExecutableEntity().getMinimumStartInterval() > 0
						|| requiredTrigger.getConnectedReleasedTrigger().isQueued()) {
					//different partitions, a minimal start interval for the runnable or a queued trigger
					status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_TASK_GENERIC(extTriggerEvent.getShortName(), swci.toString(), runnableInstance.getName()));
				} else {
					//all conditions ok, connect them
					requiredTrigger.addDirectCalledEventMapping(new DirectCallEventMapping(triggerRunnableEventInstanceInfo, this.getModeDisablingDependencies(swci, extTriggerEvent)));
				}
			}
		}
	}


	private void allocateInitEventInstance(AtomicSoftwareComponentInstance swci,
			Object eventInstanceInfo, String eventName, APIOperationStatus status) {

		if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
			return;
		}

		TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo)eventInstanceInfo;

		// Init events are only created for task or batch mappings. ISR mappings and unmapped init
		// events are both reported as unmapped.
		if (triggerRunnableEventInstanceInfo.getMappingType().equals(TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH)) {
			// getOrCreate InitEventInstance InitRunnableBatch
			this.getOrCreateInitEventInstanceInitRunnableBatch(triggerRunnableEventInstanceInfo, swci.getPartition(), status);

		} else if (triggerRunnableEventInstanceInfo.getMappingType().equals(TriggerExecutableEventInstanceInfo.MappingType.TASK)) {

			// getOrCreate InitEventInstance Task
			this.getOrCreateInitEventInstanceTask(triggerRunnableEventInstanceInfo, swci);

		} else {

			// the Event must be mapped to a Task or Init Runnable Batch
			status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_OS_TASK_OR_TO_INITIALIZATION_RUNNABLE_BATCH(
					eventName,
					triggerRunnableEventInstanceInfo.getExecutableInstance()
					.getParent().toString(),
					triggerRunnableEventInstanceInfo.getExecutableInstance()
					.getName()));
		}
	}


	/**
	 *
	 * @param swci
	 *            The atomic software component instance
	 * @param rteEvent
	 *            The event to get the instance info for
	 * @param status
	 *            The global status
	 * @return {@link TriggerExecutableEventInstanceInfo} or
	 *         {@link ResolveWaitPointEventInstanceInfo} or {@code null}
	 */
	private Object getEventInstanceInfo(AtomicSoftwareComponentInstance swci, IRTEEvent rteEvent, APIOperationStatus status) {
		IRunnableEntity triggeredRunnableEntity = rteEvent.getStartOnEvent();
		//check, if there are mappings for the triggered Runnable in the mapping list
		String eventRef = DataModelAccess.getASPath(rteEvent);
		DCtxt mapping = m_ecucAccessor.rte.getEventToTaskMapping(eventRef, swci.getSoftwareComponentInstanceRef());
		// An event with a start-on runnable is always treated as triggering. Wait point resolution
		// is only checked when no runnable is started.
		if (triggeredRunnableEntity != null) {

			//event triggers a executable
			TriggerExecutableEventInstanceInfo triggerEventInstanceInfo = new TriggerExecutableEventInstanceInfo(rteEvent);

			RunnableInstance runnableInstance = swci.getRunnableInstance(triggeredRunnableEntity);

			triggerEventInstanceInfo.setExecutableInstance(runnableInstance);


			// An event without an ECUC task mapping may still be mapped to an ISR. If it has
			// neither, the info keeps its unmapped defaults.
			if (mapping == null) {
				// if the event is not mapped to a task according to the EcucDefs, there is the chance, that its mapped to an isr
				this.checkIsrMapping(swci, rteEvent, status, triggerEventInstanceInfo, triggeredRunnableEntity, eventRef);
			} else {
				// if a task has been found, we check, if it is an init runnable batch
				this.checkTaskInitRunnableBatchMapping(rteEvent, status, triggerEventInstanceInfo, mapping, eventRef, swci.getSoftwareComponentInstanceRef());
			}

			return triggerEventInstanceInfo;
		}

		//no triggered runnable found
		ResolveWaitPointEventInstanceInfo resolveWaitpointEventInstanceInfo = null;
		for (IRunnableEntity runnable : rteEvent.getSwcInternalBehavior().getRunnables().values()) {

			Set<String> runnableTasks = new LinkedHashSet<>();
			List<String> runnableEvents = new ArrayList<>();
			String waitPointName = null;
			for (IWaitPoint wp : runnable.getWaitPoints().values()) {
				// The event resolves a wait point when it is the wait point's trigger. One info
				// object collects all runnables and tasks over all runnables of the behavior.
				if ((rteEvent).equals(wp.getTrigger())) {
					// an event that wakes up from a wait point must not be mapped to a task
					if (mapping != null) {
						status.addStatus(RteOperationStatus.EVENT_TO_TASK_MAPPING_FOR_WAKE_UP_FROM_WAIT_POINT_EVENTS_NOT_ALLOWED(rteEvent.getShortName(), swci.getName(), mapping.getName()));
					}
					waitPointName = wp.getShortName();
					//resolve waitpoint event
					if (resolveWaitpointEventInstanceInfo == null) {
						resolveWaitpointEventInstanceInfo = new ResolveWaitPointEventInstanceInfo();
					}
					resolveWaitpointEventInstanceInfo.addWaitPointRunnables(swci.getRunnableInstance(runnable));
					// get other triggering event mapping
					for (IRTEEvent event : runnable.getTriggeredByEvents()) {
						runnableEvents.add(event.getShortName());
						String triggerEventRef = DataModelAccess.getASPath(event);
						List<DCtxt> eventToTaskMappings = m_ecucAccessor.rte.getEventToTaskMappings(triggerEventRef, swci.getSoftwareComponentInstanceRef());
						if (eventToTaskMappings != null) {
							// Only the first task mapping of each other triggering event is
							// considered. Further mappings of the same event do not add task names
							// for the wait point.
							DCtxt mappingOfTriggerEvent = eventToTaskMappings.get(0);
							String taskName = m_ecucAccessor.rte.getTaskNameOfMapping(mappingOfTriggerEvent);
							if (taskName != null) {
								resolveWaitpointEventInstanceInfo.addTaskName(taskName);
								runnableTasks.add(taskName);
							}
						}
					}
				}
			}
			// More than one distinct task for a runnable with a wait point is reported.
			// waitPointName holds the last matching wait point of that runnable.
			if (runnableTasks.size() > 1) {
				status.addStatus(RteOperationStatus.RE_WITH_WAIT_POINT_MAPPED_TO_MUL_TASKS(runnable.getShortName(), waitPointName, runnableTasks.toString(), runnableEvents.toString(), swci.getName()));
			}
		}

		// This stays null when no runnable waits on the event. The caller then reports that the
		// event neither triggers a runnable nor resolves a wait point.
		return resolveWaitpointEventInstanceInfo;
	}


	/**
	 * Evaluates the event to task mapping, including mappings to
	 * initialization runnable batches, and stores the result in the event
	 * instance info.
	 * @param rteEvent
	 * 		The mapped event
	 * @param status
	 * 		APIOperationStatus instance
	 * @param triggerEventInstanceInfo
	 * 		The event instance info to fill
	 * @param mapping
	 * 		DCtxt instance of the event mapping
	 * @param eventRef
	 * 		Reference of the event
	 * @param swciRef
	 * 		Reference of the software component instance
	 */
	private void checkTaskInitRunnableBatchMapping(IRTEEvent rteEvent,
			APIOperationStatus status,
			TriggerExecutableEventInstanceInfo triggerEventInstanceInfo,
			DCtxt mapping,
			String eventRef,
			String swciRef) {

		// Each ECUC mapping is evaluated only once per allocator. A mapping already recorded in
		// m_usedEventMappings is skipped completely, so setBulk is never called and the info keeps
		// its default task data. This also keeps mode switch events whose second mapping was
		// consumed earlier from being evaluated twice.
		if (!m_usedEventMappings.contains(mapping)) {
			String taskRef =  m_ecucAccessor.rte.getTaskRefOfMapping(mapping);
			String taskName = m_ecucAccessor.rte.getTaskNameOfMapping(mapping);
			long position = m_ecucAccessor.rte.getPositionInTaskOfMapping(mapping);
			double offset = m_ecucAccessor.rte.getActivationOffsetOfMapping(mapping);
			Double period = EcuCDataModelAccessor.getDouble(mapping, "RtePeriod");
			long serverQueueLength = m_ecucAccessor.rte.getServerQueueLengthOfMapping(mapping);
			boolean allowInterPartitionDirectCall = EcuCDataModelAccessor.getBoolean(mapping, "RteAllowInterPartitionDirectCall");
			this.checkUsedOsEventRef(status, m_ecucAccessor.rte.getRteUsedOsEventName(mapping), triggerEventInstanceInfo, m_ecucAccessor.rte.getRteUsedOsEventRefOfMapping(mapping));
			m_usedEventMappings.add(mapping);

			RipsPluginFillFlushRoutine ripsFillRoutine =
					m_ecucAccessor.rte.getRteRipsFillFlushRoutine(mapping, true);
			RipsPluginFillFlushRoutine ripsFlushRoutine =
					m_ecucAccessor.rte.getRteRipsFillFlushRoutine(mapping, false);


			TriggerExecutableEventInstanceInfo.MappingType mappingType = TriggerExecutableEventInstanceInfo.MappingType.TASK;

			String batchRef = m_ecucAccessor.rte.getInitializationRunnableBatchRefOfMapping(mapping);

			// mode switch events may be mapped to a task and to an initialization runnable batch
			if (rteEvent instanceof ISwcModeSwitchEvent)  {
				List<DCtxt> mappings = m_ecucAccessor.rte.getEventToTaskMappings(eventRef, swciRef);
				String updatedEventName = null;
				DCtxt secondMapping = null;
				List<String> osTaskList = new ArrayList<>();
				List<String> batchList = new ArrayList<>();
				// Every mapping of the event is scanned. Task references and batch references are
				// collected separately, and the last mapping that differs from the first one and
				// carries a reference becomes secondMapping.
				for (DCtxt eventMapping : mappings) {
					String refNewMapping = m_ecucAccessor.rte.
							getTaskRefOfMapping(eventMapping);
					secondMapping = checkOtherMapping(mapping, osTaskList, secondMapping, eventMapping,
							refNewMapping);

					refNewMapping = m_ecucAccessor.rte.
							getInitializationRunnableBatchRefOfMapping(eventMapping);

					secondMapping = checkOtherMapping(mapping, batchList, secondMapping, eventMapping,
							refNewMapping);
				}

				// This returns false when there is more than one task reference or more than one
				// batch reference. In that case taskRef and the other values from the first
				// mapping are applied as a plain task mapping.
				if (checkTasksBatchesSize(rteEvent, status, osTaskList, batchList)) {
					// If the first mapping already carries both a task and a batch reference, it
					// alone describes the combined mapping and no second mapping is needed.
					if (taskRef != null && batchRef != null) {
						updatedEventName = m_ecucAccessor.rte.getInitializationRunnableBatchNameOfMapping(mapping);
						String batchTaskRef = m_ecucAccessor.rte.getInitializationRunnableBatchTaskRef(updatedEventName);

						if (batchTaskRef == null) {
							//Task mapping is not optional for initialization runnable batch
							status.addStatus(RteOperationStatus.INITIALIZATION_RUNNABLE_BATCH_IS_NOT_MAPPED_TO_TASK(updatedEventName, "eb_custom_rte.verifier.initialization_runnable_batch_not_mapped_to_task"));
						}

						triggerEventInstanceInfo.setInitBatchName(
								batchRef,
								updatedEventName,
								position,
								status);

						mappingType = TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH;

					} else {
						// The mapping is taken out of the used set again. It is added back further
						// down only once it is clear whether the pair of mappings forms a task
						// plus batch combination, or whether there is no batch mapping at all.
						m_usedEventMappings.remove(mapping);
						/*
						 * Check the first and the second mapping for an
						 * initialization runnable batch mapping.
						 */
						String batchName = null;
						String firstMappingBatchName = m_ecucAccessor.rte.getInitializationRunnableBatchNameOfMapping(mapping);
						// secondMapping may be null here when only one mapping carries a task or
						// batch reference. The accessor is then asked about a null mapping.
						String secondMappingBatchName = m_ecucAccessor.rte.getInitializationRunnableBatchNameOfMapping(secondMapping);

						long batchPosition;
						// When the first mapping names the batch, the task data must come from the
						// second mapping. That is why taskRef, taskName, position, offset, period,
						// queue length, OS event and RIPS routines are all overwritten from
						// secondMapping.
						if (firstMappingBatchName != null) {
							batchName = firstMappingBatchName;
							batchPosition = m_ecucAccessor.rte.getPositionInTaskOfMapping(mapping);

							if (secondMapping != null) {
								taskRef = m_ecucAccessor.rte.getTaskRefOfMapping(secondMapping);
								taskName = m_ecucAccessor.rte.getTaskNameOfMapping(secondMapping);
								position = m_ecucAccessor.rte.getPositionInTaskOfMapping(secondMapping);
								offset = m_ecucAccessor.rte.getActivationOffsetOfMapping(secondMapping);
								period = EcuCDataModelAccessor.getDouble(secondMapping, "RtePeriod");
								serverQueueLength = m_ecucAccessor.rte.getServerQueueLengthOfMapping(secondMapping);
								this.checkUsedOsEventRef(status, m_ecucAccessor.rte.getRteUsedOsEventName(secondMapping), triggerEventInstanceInfo, m_ecucAccessor.rte.getRteUsedOsEventRefOfMapping(secondMapping));

								ripsFillRoutine = m_ecucAccessor.rte.getRteRipsFillFlushRoutine(secondMapping, true);
								ripsFlushRoutine = m_ecucAccessor.rte.getRteRipsFillFlushRoutine(secondMapping, false);
							}

						} else {
							// When the batch comes from the second mapping, the task data already
							// read from the first mapping stays. Only the batch name and its
							// position are taken from the second mapping.
							batchName = secondMappingBatchName;
							batchPosition = m_ecucAccessor.rte.getPositionInTaskOfMapping(secondMapping);
						}

						String batchTaskRef = m_ecucAccessor.rte.getInitializationRunnableBatchTaskRef(batchName);
						// A null batch name means neither mapping refers to an initialization
						// runnable batch. The first mapping is then treated as a plain task
						// mapping and marked as used again.
						if (batchName == null) {
							// event is not mapped to initialization runnable batch
							m_usedEventMappings.add(mapping);
						}
						else if (batchTaskRef == null) {
							//Task mapping is not optional for initialization runnable batch
							status.addStatus(RteOperationStatus.INITIALIZATION_RUNNABLE_BATCH_IS_NOT_MAPPED_TO_TASK(batchName, "eb_custom_rte.verifier.initialization_runnable_batch_not_mapped_to_task"));
						} else {
							// batchRef is still the reference read from the first mapping, even
							// when the batch name was taken from the second mapping.
							triggerEventInstanceInfo.setInitBatchName(
									batchRef,
									batchName,
									batchPosition,
									status);
							m_usedEventMappings.add(mapping);
							// Both mappings are marked as used, so a later lookup through either
							// of them does not evaluate the pair a second time.
							m_usedEventMappings.add(secondMapping);
							mappingType = TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH;
						}
					}
				}
			} else {
				if (batchRef != null) {
					//get batch name of RTE Initialization Runnable Batch mapping
					String batchName = m_ecucAccessor.rte.getInitializationRunnableBatchNameOfMapping(mapping);
					// Outside mode switch events, only init events may reference an initialization
					// runnable batch. Any other event type with a batch reference is reported and
					// stays a task mapping.
					if (rteEvent instanceof IInitEvent) {
						String batchTaskRef = m_ecucAccessor.rte.getInitializationRunnableBatchTaskRef(batchName);
						triggerEventInstanceInfo.setInitBatchName(
								batchRef,
								batchName,
								position,
								status);
						mappingType = TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH;
						// An init event mapped only to a batch inherits the task configured for
						// that batch. If the batch has no task either, the missing mapping is
						// reported.
						if (taskRef == null) {
							if (batchTaskRef == null) {
								// neither the event nor the batch is mapped to a task
								status.addStatus(RteOperationStatus.ECUC_EVENT_TO_TASK_MAPPING_NOT_FOUND(rteEvent.getShortName(), batchName, "[SWS_Rte_02204]"));
							} else {
								taskRef = batchTaskRef;
								//get batch task name
								taskName = m_ecucAccessor.rte.getInitializationRunnableBatchTaskName(batchName);
							}
						}
					} else {
						status.addStatus(RteOperationStatus.ECUC_INVALID_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING(rteEvent.getShortName(), batchName));
					}
				}
			}
			// This is the single place where the collected mapping data is stored in the info. The
			// values may have been replaced from the second mapping or from the batch task above.
			triggerEventInstanceInfo.setBulk(taskRef, taskName, position, offset, serverQueueLength, period, status, mapping, ripsFillRoutine, ripsFlushRoutine, mappingType, allowInterPartitionDirectCall);
		}
	}

	/**
	 * Adds the reference to the list. It compares the first and actual
	 * mapping if there is another mapping. If so the secondMapping is returned.
	 *
	 * @param mapping
	 *            DCtxt instance of actual mapping
	 * @param list
	 *            List<String> names or references of Task or Initialization Runnable Batches
	 * @param secondMapping
	 *            DCtxt instance of associated mapping
	 * @param eventMapping
	 *            DCtxt instance of actual event mapping
	 * @param refNewMapping
	 *            String reference to new mapping
	 * @return DCtxt instance of second mapping
	 */
	private DCtxt checkOtherMapping(DCtxt mapping, List<String> list, DCtxt secondMapping,
			DCtxt eventMapping, String refNewMapping) {
		if (refNewMapping != null) {
			list.add(refNewMapping);
			// Only a mapping other than the current one can become the second mapping. Equal
			// mappings only add their reference to the list.
			if (!mapping.equals(eventMapping)) {
				secondMapping = eventMapping;
			}
		}
		return secondMapping;
	}

	/**
	 * Add status message, if more than one {@link SwcEventToInitializationRunnableBatchMapping}
	 * exists.
	 *
	 * @param rteEvent
	 *            The associated {@link IRTEEvent} instance
	 * @param status
	 *            {@link APIOperationStatus} instance
	 * @param osTaskList
	 *            List of {@link SwcEventToTaskMapping}s
	 * @param batchList
	 *            List of
	 *            {@link SwcEventToInitializationRunnableBatchMapping}s
	 * @return true if there is at most one task mapping and at most one
	 *         initialization runnable batch mapping, otherwise false
	 */
	private boolean checkTasksBatchesSize(IRTEEvent rteEvent,
			APIOperationStatus status, List<String> osTaskList,
			List<String> batchList) {
		boolean check = true;
		// It is allowed to map an event to a task and an initialization runnable batch.
		if (osTaskList.size() > 1) {
			// No status is added for several task mappings here. Only several batch mappings are
			// reported.
			check = false;
		}
		if (batchList.size() > 1) {
			status.addStatus(RteOperationStatus.EVENT_MAPPED_TO_MULITPLE_INIT_RUNNABLE_BATCHES(rteEvent.getShortName(), batchList.toString(), "[eb_custom_rte.verifier.event_can_not_be_mapped_to_multiple_init_runnable_batches]"));
			check = false;
		}
		return check;
	}

	/**
	 * Checks if the event is mapped to an ISR and stores the mapping in the
	 * event instance info.
	 *
	 * @param swci
	 *            {@link AtomicSoftwareComponentInstance} instance
	 * @param rteEvent
	 *            {@link IRTEEvent} instance
	 * @param status
	 *            {@link APIOperationStatus} instance
	 * @param triggerEventInstanceInfo
	 *            {@link TriggerExecutableEventInstanceInfo} instance
	 * @param triggeredRunnableEntity
	 *            {@link IRunnableEntity} instance
	 * @param eventRef
	 *            String reference of actual event
	 */
	private void checkIsrMapping(
			AtomicSoftwareComponentInstance swci,
			IRTEEvent rteEvent,
			APIOperationStatus status,
			TriggerExecutableEventInstanceInfo triggerEventInstanceInfo,
			IRunnableEntity triggeredRunnableEntity,
			String eventRef) {

		DCtxt mapping = m_ecucAccessor.rte.getEventToIsrMapping(eventRef, swci.getSoftwareComponentInstanceRef());
		if (mapping == null) {
			//no event to isr mapping, early exit
			return;
		}

		//isr mapping exists, get isr name
		String isrRef = m_ecucAccessor.rte.getIsrRefOfMapping(mapping);
		String isrName = m_ecucAccessor.rte.getIsrNameOfMapping(mapping);

		long position = m_ecucAccessor.rte.getPositionInIsrOfMapping(mapping);

		// only timing and external trigger events may be mapped to an isr
		if (!(rteEvent instanceof IExternalTriggerOccurredEvent)
				&& !(rteEvent instanceof ITimingEvent)) {
			// Event types other than timing and external trigger events are reported here. The ISR
			// mapping is still stored in the info and the mapping is marked as used.
			status.addStatus(RteOperationStatus.EXECUTABLE_MAPPED_TO_OS_ISR_MUST_BE_TRIGGERED_BY_EXTERNALTRIGGEROCCURREDEVENT_OR_TIMINGEVENT(triggeredRunnableEntity.getShortName(), swci.getName(), isrName, rteEvent.getShortName()));
		}

		// An ISR mapping carries no activation offset, queue length, period, RIPS routines or
		// inter-partition direct call permission.
		triggerEventInstanceInfo.setBulk(
				isrRef,
				isrName,
				position,
				0.0,
				0,
				null,
				status,
				mapping,
				null,
				null,
				TriggerExecutableEventInstanceInfo.MappingType.ISR,
				false);

		m_usedEventMappings.add(mapping);
	}

	/**
	 * Returns the ECUC event mappings which are actually used by runnables.
	 * @return The ecuc ctxt elements
	 */
	public Set<DCtxt> getUsedEventMappings() {
		// This returns the live set, so callers see mappings added later and can change it.
		return m_usedEventMappings;
	}

	private TimingEventInstance getOrCreateTimingEventInstance(String taskName, AtomicSoftwareComponentInstance swci, ITimingEvent timingEvent, long period,
			long offset, AbstractExecutableInstance executable, boolean addToIMandConsiderMDDs, String usedOsEventName, boolean isMappedToIsr) {
		Set<AbstractModeDisablingDependency> modeDisablingDependencys = addToIMandConsiderMDDs ? this.getModeDisablingDependencies(swci, timingEvent) : Collections.<AbstractModeDisablingDependency>emptySet();
		TimingEventInstance.TimingEventInstanceKey key = new TimingEventInstance.TimingEventInstanceKey(taskName, EventType.RTE, period, offset, modeDisablingDependencys, executable, swci.getPartition(), usedOsEventName);
		TimingEventInstance tei = m_existingTimingEventInstances.get(key);

		if (tei == null) {
			tei = new TimingEventInstance(swci.getPartition(), key);
			// For ISR mappings, the task name is the ISR name, so an interrupt is registered
			// instead of an OS task.
			tei.addOsTask(isMappedToIsr ? swci.getPartition().addOrGetInterrupt(taskName) : swci.getPartition().addOrGetOsTask(taskName));
			// Timing instances created only as mapped timing for another event are neither cached
			// nor added to the model. A fresh instance is therefore built on every call, without
			// mode disabling dependencies or a source partition.
			if (addToIMandConsiderMDDs) {
				m_existingTimingEventInstances.put(key, tei);
				IntermediateModel.getInstance().addEvent(tei);
				tei.addSrcPartition(swci.getPartition());
			}

			tei.addModeDisablingDependencies(modeDisablingDependencys);
		}

		return tei;
	}

	private BackgroundEventInstance getOrCreateBackgroundEventInstance(String taskName, AtomicSoftwareComponentInstance swci, 
			IBackgroundEvent backgroundEvent, 
			AbstractExecutableInstance executable, String usedOsEventName) {
		Set<AbstractModeDisablingDependency> modeDisablingDependencys = this.getModeDisablingDependencies(swci, backgroundEvent);
		BackgroundEventInstance.BackgroundEventInstanceKey key = new BackgroundEventInstance.BackgroundEventInstanceKey(taskName, EventType.RTE, modeDisablingDependencys, executable, swci.getPartition(), usedOsEventName);
		BackgroundEventInstance bei = m_existingBackgroundEventInstances.get(key);

		if (bei == null) {
			bei = new BackgroundEventInstance(key);
			OsTask osTask = swci.getPartition().addOrGetOsTask(taskName);
			bei.addOsTask(osTask);
			// Any task receiving a background event is marked as a background task.
			osTask.setBackgroundTask(true);
			m_existingBackgroundEventInstances.put(key, bei);
			IntermediateModel.getInstance().addEvent(bei);

			bei.addModeDisablingDependencies(modeDisablingDependencys);
		}

		return bei;
	}

	private DataReceivedEventInstance getOrCreateDataReceivedEventInstance(
			TriggerExecutableEventInstanceInfo eventInstanceInfo,
			AtomicSoftwareComponentInstance swci,
			IDataReceivedEvent dataReceivedEvent,
			RVariableDataInstance variableDataInstance) {
		Set<AbstractModeDisablingDependency> modeDisablingDependencys = this.getModeDisablingDependencies(swci, dataReceivedEvent);
		DataSource source = new DataSource(variableDataInstance);
		String taskName = eventInstanceInfo.getTaskName();
		DataReceivedEventInstanceKey key = new DataReceivedEventInstanceKey(taskName, source, modeDisablingDependencys, 
				variableDataInstance.getDataFilter(), 
				eventInstanceInfo.getExecutableInstance(),
				swci.getPartition(), 
				eventInstanceInfo.getUsedOsEventName(),
				eventInstanceInfo.getPeriod(), 
				eventInstanceInfo.getActivationOffset());
		DataReceivedEventInstance drei = m_existingDataReceivedEventInstances.get(key);

		if (drei == null) {
			drei = new DataReceivedEventInstance(swci.getPartition(), EventType.RTE, EventActionType.TRIGGER_EXECUTABLE, key.getUniqueIdentfier());
			OsTask osTask = swci.getPartition().addOrGetOsTask(taskName);
			drei.addOsTask(osTask);
			m_existingDataReceivedEventInstances.put(key, drei);
			IntermediateModel.getInstance().addEvent(drei);
			for (PVariableDataInstance pdi : variableDataInstance.getConnectedVariableDataInstances()) {
				drei.addSrcPartition(pdi.getPortInstance().getParent().getPartition());
			}
			for(Partition partitionOfTransformable : variableDataInstance.getTransformablePartitions()){
				drei.addSrcPartition(partitionOfTransformable);
			}

			drei.addModeDisablingDependencies(modeDisablingDependencys);

			// A positive mapping period makes the data received event additionally polled. The
			// timing helper is attached but is not registered as an event of its own.
			if (eventInstanceInfo.getPeriod() > 0) {
				drei.setMappedTiming(
						this.getOrCreateTimingEventInstance(
								eventInstanceInfo.getTaskName(), 
								swci, 
								null, 
								eventInstanceInfo.getPeriod(), 
								eventInstanceInfo.getActivationOffset(), 
								eventInstanceInfo.getExecutableInstance(),
								false,
								eventInstanceInfo.getUsedOsEventName(), 
								false));
			}
		}


		// The data instance is added on every call, so several ports sharing the same key feed one
		// compressed event.
		drei.addVariableDataInstance(variableDataInstance);

		return drei;
	}
	
	private DataReceiveErrorEventInstance getOrCreateDataReceiveErrorEventInstance(String taskName, AtomicSoftwareComponentInstance swci, 
			IDataReceiveErrorEvent dataReceiveErrorEvent, 
			RVariableDataInstance variableDataInstance,
			AbstractExecutableInstance executable,
			String usedOsEventName) {
		Set<AbstractModeDisablingDependency> modeDisablingDependencys = this.getModeDisablingDependencies(swci, dataReceiveErrorEvent);
		DataReceivedErrorEventInstanceKey key = new DataReceivedErrorEventInstanceKey(taskName, variableDataInstance, modeDisablingDependencys, 
			executable, swci.getPartition(), usedOsEventName);
		DataReceiveErrorEventInstance dreei = m_existingDataReceiveErrorEventInstances.get(key);

		if (dreei == null) {
			dreei = new DataReceiveErrorEventInstance(EventType.RTE, EventActionType.TRIGGER_EXECUTABLE, key);
			OsTask osTask = swci.getPartition().addOrGetOsTask(taskName);
			dreei.addOsTask(osTask);
			m_existingDataReceiveErrorEventInstances.put(key, dreei);
			IntermediateModel.getInstance().addEvent(dreei);
			for (PVariableDataInstance pdi : variableDataInstance.getConnectedVariableDataInstances()) {
				dreei.addSrcPartition(pdi.getPortInstance().getParent().getPartition());
			}
			for(Partition partitionOfTransformable : variableDataInstance.getTransformablePartitions()){
				dreei.addSrcPartition(partitionOfTransformable);
			}

			dreei.addModeDisablingDependencies(modeDisablingDependencys);
		}
		dreei.addVariableDataInstance(variableDataInstance);
		return dreei;
	}

	private ModeSwitchEventInstance createModeSwitchEventInstance(ModeSwitchEventGroupInstance mseiGroup, 
			AtomicSoftwareComponentInstance swci, 
			ISwcModeSwitchEvent modeSwitchEvent) {
		ModeSwitchEventInstance msei = new ModeSwitchEventInstance(EventType.RTE, EventActionType.TRIGGER_EXECUTABLE, mseiGroup, modeSwitchEvent);
		msei.addModeDisablingDependencies(this.getModeDisablingDependencies(swci, modeSwitchEvent));
		return msei;
	}

	private AbstractRunnableWithArgsTriggeringEventInstance allocateServerRunnableTriggeringEventInstance(TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo, 
			AtomicSoftwareComponentInstance swci,
			POperationInstance poi,
			Map<ServerRunnableTriggeringInstanceKey, AbstractRunnableWithArgsTriggeringEventInstance> existingEventInstances, 
			Class<? extends AbstractRunnableWithArgsTriggeringEventInstance> clazz) {
		String taskName = triggerRunnableEventInstanceInfo.getTaskName();
		AbstractExecutableInstance serverRunnable = triggerRunnableEventInstanceInfo.getExecutableInstance();
		ServerRunnableTriggeringInstanceKey key = new ServerRunnableTriggeringInstanceKey(taskName, serverRunnable, clazz, 
			triggerRunnableEventInstanceInfo.getUsedOsEventName(), 
			triggerRunnableEventInstanceInfo.getPeriod(), 
			triggerRunnableEventInstanceInfo.getActivationOffset());
		AbstractRunnableWithArgsTriggeringEventInstance ei = existingEventInstances.get(key);

		if (ei == null) {
			Partition partition = serverRunnable.getParent().getPartition();
			
			// The class is compared by identity. Every class other than
			// TransformerHardErrorEventInstance produces an operation invoked instance.
			if (clazz == TransformerHardErrorEventInstance.class) {
				ei = new TransformerHardErrorEventInstance(key);
			} else {
				ei = new SwcOperationInvokedEventInstance(key);
				if (triggerRunnableEventInstanceInfo.getPeriod() > 0) {
					ei.setMappedTiming(
							this.getOrCreateTimingEventInstance(
									triggerRunnableEventInstanceInfo.getTaskName(), 
									swci, 
									null, 
									triggerRunnableEventInstanceInfo.getPeriod(), 
									triggerRunnableEventInstanceInfo.getActivationOffset(), 
									triggerRunnableEventInstanceInfo.getExecutableInstance(), 
									false, 
									triggerRunnableEventInstanceInfo.getUsedOsEventName(),
									false));
				}
			}

			OsTask osTask = partition.addOrGetOsTask(taskName);
			ei.addOsTask(osTask);
			existingEventInstances.put(key, ei);
			IntermediateModel.getInstance().addEvent(ei);
			// The mapping is added only when the instance is created. Operation instances and
			// source partitions are added on every call.
			ei.addMapping(triggerRunnableEventInstanceInfo);
		}		

		ei.addOperationInstance(poi);

		// Every connected client partition and every call signal partition becomes a source, so
		// cross-partition activation can be derived.
		for (ROperationInstance clientOperationInstance : poi.getConnectedOperationInstances()) {
			ei.addSrcPartition(clientOperationInstance.getPortInstance().getParent().getPartition());
		}

		// add call signal partitions
		for (Transformable t : poi.getCallSignals()) {
			ei.addSrcPartition(t.getPartition());
		}

		return ei;
	}

	private InternalTriggerOccurredEventInstance getOrCreateInternalTriggerOccurredEvent(String taskName, AtomicSoftwareComponentInstance swci, 
			IInternalTriggerOccurredEvent intTriggerEvent, SwcInternalPTrigger triggerSource, 
			AbstractExecutableInstance executable, String usedOsEventName) {

		Set<AbstractModeDisablingDependency> modeDisablingDependencies = this.getModeDisablingDependencies(swci, intTriggerEvent);
		InternalTriggerOccurredEventInstanceKey key = new InternalTriggerOccurredEventInstanceKey(taskName, triggerSource, modeDisablingDependencies, executable, swci.getPartition(), usedOsEventName);
		InternalTriggerOccurredEventInstance eventInstance = m_existingInternalTriggerEvents.get(key);
		if (eventInstance == null) {
			eventInstance = new InternalTriggerOccurredEventInstance(
			swci.getPartition(),
					EventType.RTE,
					EventActionType.TRIGGER_EXECUTABLE,
					key,
					triggerSource);

			OsTask osTask = swci.getPartition().addOrGetOsTask(taskName);
			eventInstance.addOsTask(osTask);

			eventInstance.addSrcPartition(swci.getPartition());
			eventInstance.addModeDisablingDependencies(modeDisablingDependencies);
			IntermediateModel.getInstance().addEvent(eventInstance);
			m_existingInternalTriggerEvents.put(key, eventInstance);
		}

		// connect the trigger to the event instance
		triggerSource.addOrGetConnectedRequireTrigger().addTriggerOccurredEventInstance(eventInstance);
		return eventInstance;
	}


	private ExternalTriggerOccurredEventInstance getOrCreateExternalTriggerOccurredEvent(TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo, AtomicSoftwareComponentInstance swci, 
			IExternalTriggerOccurredEvent extTriggerEvent, SwcExternalRTrigger triggerSource, TriggerSource resolvedTriggerSource) {
		String taskName = triggerRunnableEventInstanceInfo.getTaskName();
		Set<AbstractModeDisablingDependency> modeDisablingDependencies = this.getModeDisablingDependencies(swci, extTriggerEvent);
		ExternalTriggerOccurredEventInstanceKey key = new ExternalTriggerOccurredEventInstanceKey(taskName, modeDisablingDependencies, resolvedTriggerSource, triggerRunnableEventInstanceInfo.getExecutableInstance(), swci.getPartition(), triggerRunnableEventInstanceInfo.getUsedOsEventName());
		ExternalTriggerOccurredEventInstance eventInstance = m_existingExternalTriggerEvents.get(key);
		
		if (eventInstance == null) {
			// there might be no connected provided trigger
			AbstractExternalPTrigger providedTrigger = triggerSource.getConnectedReleasedTrigger();
			eventInstance = new ExternalTriggerOccurredEventInstance(
					swci.getPartition(),
					EventType.RTE,
					EventActionType.TRIGGER_EXECUTABLE,
					key,
					providedTrigger,
					triggerRunnableEventInstanceInfo.isMappedToIsr());

			eventInstance.addOsTask(triggerRunnableEventInstanceInfo.isMappedToIsr() ? swci.getPartition().addOrGetInterrupt(taskName) : swci.getPartition().addOrGetOsTask(taskName));

			if (providedTrigger != null) {
				eventInstance.addSrcPartition(providedTrigger.getPortInstance().getParent().getPartition());
			}
			
			for (ReceiveSignal rxSig: triggerSource.getTransformedReceiveSignals()) {
				eventInstance.addSrcPartition(rxSig.getPartition());
			}

			eventInstance.addModeDisablingDependencies(modeDisablingDependencies);
			IntermediateModel.getInstance().addEvent(eventInstance);
			m_existingExternalTriggerEvents.put(key, eventInstance);
		}
		// The event is linked to the trigger on every call, so each sink sharing the instance is
		// connected.
		triggerSource.addTriggerOccurredEventInstance(eventInstance);
		return eventInstance;
	}

	/**
	 * Retrieves an existing ModeDisablingDependency or creates a new one if it
	 * doesn't exist yet.
	 *
	 * @param swci
	 *            The current atomic software component instance.
	 * @param event
	 *            The current event, to get the disabled modes from
	 * @return The set of {@link AbstractModeDisablingDependency} instances.
	 */
	private Set<AbstractModeDisablingDependency> getModeDisablingDependencies(AtomicSoftwareComponentInstance swci, IRTEEvent event) {
		Set<? extends IRModeInAtomicSwcInstanceRef> disabledModes = event.getDisabledModes();
		// An empty set of disabled modes returns the shared immutable empty set, which must not be
		// modified.
		if (disabledModes.isEmpty()) {
			return Collections.<AbstractModeDisablingDependency>emptySet();
		}
		//this step creates a structure, where the mdgi is associated to a set of mdi
		Map<AbstractPModeDeclarationGroupInstance, Set<ModeDeclarationInstance>> currentDependenciesOfModeDeclGroupInstance = new LinkedHashMap<AbstractPModeDeclarationGroupInstance, Set<ModeDeclarationInstance>>();
		for (IRModeInAtomicSwcInstanceRef disabledMode : disabledModes) {
			SwcRPortInstance portInstance = swci.getRequirePortInstance(disabledMode.getContextPort());
			AbstractRModeDeclarationGroupInstance modeDeclarationGroupInstance = portInstance.getModeDeclarationGroupInstance(
					disabledMode.getContextModeDeclarationGroupPrototype());
			// Disabled modes on unconnected groups are ignored. Only connected provide groups
			// contribute dependencies.
			if (modeDeclarationGroupInstance.isConnected()) {
				AbstractPModeDeclarationGroupInstance provideMdgi = modeDeclarationGroupInstance.getConnectedModeDeclarationGroupInstance();
				Set<ModeDeclarationInstance> currentDependentModeDeclarations = currentDependenciesOfModeDeclGroupInstance.get(provideMdgi);
				if (currentDependentModeDeclarations == null) {
					currentDependentModeDeclarations = new LinkedHashSet<ModeDeclarationInstance>();
					currentDependenciesOfModeDeclGroupInstance.put(provideMdgi, currentDependentModeDeclarations);
				}
				currentDependentModeDeclarations.add(provideMdgi.getModeDeclarationInstance(disabledMode.getTargetModeDeclaration()));
			}
		}

		// merge the new dependencies with the existing ones
		return this.getMergedModeDisablingDepedencies(swci, m_existingModeDisablingDependencies, currentDependenciesOfModeDeclGroupInstance);
	}



	/**
	 * Gets the existing or creates a new {@link InitEventInstance} for the specific
	 * initialization runnable batch.
	 *
	 * @param eventInstanceInfo
	 *            The associated event information for the current event and
	 *            mapping
	 * @param partition
	 *            The affected partition
	 * @param status
	 *            The affected api operation
	 */
	private void getOrCreateInitEventInstanceInitRunnableBatch(TriggerExecutableEventInstanceInfo eventInstanceInfo, Partition partition, APIOperationStatus status) {
		String batchName = eventInstanceInfo.getBatchName();
		String eventInstanceTaskName = eventInstanceInfo.getTaskName();
		// a task configured for the initialization runnable batch takes precedence
		String definedTaskForRirb = IntermediateModel.getInstance().getEcucAccessor().rte.
				getInitializationRunnableBatchTaskName(batchName);
		// A task configured on the batch wins over the task of the event mapping. A conflict
		// between the two is reported, but the batch task is used.
		if (definedTaskForRirb != null && !definedTaskForRirb.isEmpty()
				&& eventInstanceTaskName != null
				&& !eventInstanceTaskName.isEmpty()
				&& !definedTaskForRirb.equals(eventInstanceTaskName)) {
			status.addStatus(RteOperationStatus.ECUC_MULTIPLE_TASK_MAPPING_FOR_INITIALIZATION_RUNNABLE_BATCH(
					batchName,
					definedTaskForRirb,
					eventInstanceTaskName));
		}

		String taskName = (definedTaskForRirb != null && !definedTaskForRirb.isEmpty()) ? definedTaskForRirb :
			eventInstanceTaskName;

		// With no task from either the batch or the mapping, no instance is created and the event
		// stays unallocated without a status here.
		if (taskName != null) {
			RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey key = new RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey(
					batchName,
					partition,
					null);
			// create a new one
			InitEventInstance iei = new InitEventInstance(partition, key, TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH);
			// use an already existing one instead, if there is one
			getOrUseEventInstanceInitRunnableBatch(
					partition, key, iei, taskName, batchName, status)
			.addMapping(eventInstanceInfo);

		}
	}

	/**
	 * Returns the already registered event instance for the key, or registers
	 * the given event instance if there is none.
	 *
	 * @param partition
	 *            The affected partition
	 * @param key
	 *            The key of the event instance
	 * @param eventInstance
	 *            The event instance to register if none exists
	 * @param taskName
	 *            The name of the batch task
	 * @param batchName
	 *            The name of the initialization runnable batch
	 * @param status
	 *            The global status
	 * @return The registered event instance
	 */
	private RteInitRunnableBatchEventInstance getOrUseEventInstanceInitRunnableBatch(Partition partition,
			RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey key,
			RteInitRunnableBatchEventInstance eventInstance,
			String taskName,
			String batchName,
			APIOperationStatus status) {
		RteInitRunnableBatchEventInstance rirbeiMapValue = m_existingInitRunnableBatchEventInstances.get(key);
		if (rirbeiMapValue == null) {
			OsTask task = partition.addOrGetOsTask(taskName);
			eventInstance.addBatchTask(task);
			eventInstance.addEventInstanceToInitRunnableBatch(
					partition.addOrGetRteInitializationRunnableBatch(batchName, task));
			eventInstance.addSrcPartition(partition);
			// connect to the map
			m_existingInitRunnableBatchEventInstances.put(key, eventInstance);
			// register with the model
			IntermediateModel.getInstance().addEvent(eventInstance);
			return eventInstance;
		} else if (!rirbeiMapValue.getOsBatchTask().getName().equals(taskName)) {
			status.addStatus(RteOperationStatus.ECUC_MULTIPLE_TASK_MAPPING_FOR_INITIALIZATION_RUNNABLE_BATCH(
					batchName,
					rirbeiMapValue.getOsBatchTask().getName(),
					taskName));
		}
		return rirbeiMapValue;
	}

	private ModeSwitchEventInstance getOrCreateModeSwitchEventInstanceInitRunnableBatch(
			TriggerExecutableEventInstanceInfo eventInstanceInfo, Partition partition,
			ModeSwitchEventInstance msei,
			ModeSwitchEventGroupInstance mseiGroup,
			APIOperationStatus status) {
		String batchName = eventInstanceInfo.getBatchName();
		String batchTaskName = IntermediateModel.getInstance().getEcucAccessor().rte.getInitializationRunnableBatchTaskName(batchName);
		// The key combines the batch name and the group name. Mode switch events of the same batch
		// are thus kept apart per mode group and from init events keyed by batch name only.
		msei =	(ModeSwitchEventInstance) getOrUseEventInstanceInitRunnableBatch(
			partition,
			new RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey(batchName + "/" + mseiGroup.getName(), partition, null),
			msei,
			batchTaskName,
			batchName,
			status);
		
		// The group is marked as initializable by the batch and the batch task is attached to it.
		// This happens on every call, even when an existing instance is reused.
		msei.getModeSwitchEventGroupInstance().getModeDeclarationGroupInstance().setInitRunnableBatchInitializable();
		msei.getModeSwitchEventGroupInstance().getModeDeclarationGroupInstance().addBatchTask(partition.addOrGetOsTask(batchTaskName));
		
		return msei;

	}

	/**
	 * Gets the existing or creates a new {@link InitEventInstance} for the
	 * specific {@link IInitEvent}.
	 *
	 * @param eventInstanceInfo
	 *            The associated event information for the current event and
	 *            mapping
	 * @param swci
	 *            The affected atomic software component instance
	 */
	private void getOrCreateInitEventInstanceTask(TriggerExecutableEventInstanceInfo eventInstanceInfo, AtomicSoftwareComponentInstance swci) {
		// test if we already have an InitEvent for this.
		RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey key = new RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey(
				eventInstanceInfo.getTaskName(),
				swci.getPartition(), eventInstanceInfo.getUsedOsEventName());
		// Task-mapped init events are keyed by task name and OS event. All init runnables in one
		// task and OS event share one instance.
		InitEventInstance iei = (InitEventInstance) m_existingInitRunnableBatchEventInstances.get(key);
		if (iei == null) {
			// create a new one.
			iei = new InitEventInstance(swci.getPartition(), key, TriggerExecutableEventInstanceInfo.MappingType.TASK);
			iei.addOsTask(swci.getPartition().addOrGetOsTask(eventInstanceInfo.getTaskName()));
			iei.addSrcPartition(swci.getPartition());
			// connect to the map
			m_existingInitRunnableBatchEventInstances.put(key, iei);
			// register with the model
			IntermediateModel.getInstance().addEvent(iei);
		}
		iei.addMapping(eventInstanceInfo);
	}


	/**
	 *
	 * @param operationInvokedEvent
	 *            The operation invoked event
	 * @param runnableInstance
	 *            The server runnable instance
	 * @param operationInstance
	 *            The provided operation instance
	 * @param swci
	 *            The server component instance
	 * @param eventInstanceInfo
	 *            The event instance info
	 * @param status
	 *            The global status
	 * @return true if a task mapping is required
	 */
	private boolean isTaskMappingRequiredForOperationInvokedEvent(IOperationInvokedEvent operationInvokedEvent,
			AbstractExecutableInstance runnableInstance,
			POperationInstance operationInstance,
			AtomicSoftwareComponentInstance swci,
			TriggerExecutableEventInstanceInfo eventInstanceInfo,
			APIOperationStatus status) {

		boolean taskMappingRequired = false;
		ISwComponentPrototype serverComponent = swci.getSoftwareComponentInstance();

		switch (eventRunnableTaskUtils.getTaskMappingRequiredForOperationInvokedEvent(operationInvokedEvent, serverComponent)) {
		case NOT_REQUIRED:
			taskMappingRequired = false;
			break;
		case REQUIRED_RUNS_IN_EA:
			status.addStatus(RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_IMPLICIT_EA(operationInvokedEvent.getShortName(), swci.toString(), runnableInstance.getName()));
			taskMappingRequired = true;
			break;
		case REQUIRED_ASYNC_CALL_POINT:
			status.addStatus(RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_ASYNC_CALL_POINT(operationInvokedEvent.getShortName(), swci.toString(), runnableInstance.getName()));
			taskMappingRequired = true;
			break;
		case REQUIRED_WAITPOINT:
			status.addStatus(RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_WAITPOINT(operationInvokedEvent.getShortName(), swci.toString(), runnableInstance.getName()));
			taskMappingRequired = true;
			break;
		case REQUIRED_CALLED_ASYNCHRONOUSLY:
			status.addStatus(RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_IS_CALLED_ASYNCHRONOUS(operationInvokedEvent.getShortName(), swci.toString(), runnableInstance.getName()));
			taskMappingRequired = true;
			break;
		case INTER_ECU:
				status.addStatus(RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_INTER_ECU(operationInvokedEvent.getShortName(), swci.toString(), runnableInstance.getName()));
				taskMappingRequired = true;
				break;
		default:
			break;
		}

		// The inter-partition check can require a task even when the helper reported NOT_REQUIRED.
		// The mapping's permission for inter-partition direct calls is passed in for this
		// decision.
		if (GeneralConfigurationVerifier.verifyTaskMappingRequiredInterPartition(
				operationInstance, operationInvokedEvent, swci, runnableInstance,
				eventInstanceInfo.getAllowInterPartitionDirectCall(), status)) {
			taskMappingRequired = true;
		}

		return taskMappingRequired;
	}


	private ModeSwitchEventInstance onEntryActivation(ModeSwitchEventInstance msei,
			APIOperationStatus status,
			TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo,
			ModeDeclarationInstance targetMdi,
			Partition partition,
			ModeSwitchEventGroupInstance mseiGroup) {
		// status.isOk() is the global status. Any earlier error anywhere keeps on-entry events out
		// of the batch handling and treats them as normal on-entry events.
		if (triggerRunnableEventInstanceInfo.getMappingType().equals(TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH) && status.isOk()) {
			IntermediateModel.getInstance().addExecutable(true, mseiGroup.getModeDeclarationGroupInstance(), triggerRunnableEventInstanceInfo.getExecutableInstance());
			msei = this.getOrCreateModeSwitchEventInstanceInitRunnableBatch(triggerRunnableEventInstanceInfo, partition, msei, mseiGroup, status);
		} else if (mseiGroup.getModeDeclarationGroupInstance().getInitMode() == targetMdi) {
			IntermediateModel.getInstance().addExecutable(false, mseiGroup.getModeDeclarationGroupInstance(), triggerRunnableEventInstanceInfo.getExecutableInstance());
		}

		mseiGroup.addOnEntryEventInstance(targetMdi, msei);
		return msei;
	}

	private ModeSwitchEventInstance onTransitionActivation(IRModeInAtomicSwcInstanceRef[] modes, IModeDeclaration targetMode,
			ModeSwitchEventGroupInstance mseiGroup, ModeSwitchEventInstance msei,
			AbstractPModeDeclarationGroupInstance provideMdg) {
		IModeDeclaration leavingMode;
		leavingMode = modes[0].getTargetModeDeclaration();
		// For ON-TRANSITION events, the first mode reference is the mode being left and the second
		// is the mode entered. The targetMode argument is overwritten, and at least two mode
		// references must exist.
		targetMode = modes[1].getTargetModeDeclaration();

		mseiGroup.addOnTransitionEventInstance(provideMdg.getModeDeclarationInstance(targetMode),
				provideMdg.getModeDeclarationInstance(leavingMode), msei);
		return msei;
	}

	private ModeSwitchEventInstance onExitActivation(ISwcModeSwitchEvent modeSwitchEvent,
			ModeSwitchEventGroupInstance mseiGroup,
			ModeSwitchEventInstance msei,
			ModeDeclarationInstance targetMdi) {
		// Any activation kind other than on-entry and on-transition must be on-exit. Anything else
		// fails this assertion.
		Assert.assertEquals("ModeActivationKind kind must be ONEXIT, ONTRANSITION or ONENTRY",
				ModeActivationKind.ONEXIT,
				modeSwitchEvent.getActivation());
		// Here targetMdi is the mode being exited, since the event's first mode reference is the
		// mode it reacts to.
		mseiGroup.addOnExitEventInstance(targetMdi, msei);
		return msei;
	}

}
