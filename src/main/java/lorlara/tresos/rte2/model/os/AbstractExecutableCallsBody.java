/*
 * Generates the C body of an OS task or other executable container from the event instances it
 * holds. callExecutables emits the body in a fixed order: implicit read accesses, the implicit
 * feedback status update, the ordered runnable calls, then the implicit write accesses. Feedback
 * updates and implicit writes both collect write requests from every executable mapped to the
 * container's events. addConditions records each request's execution and mode-disabling
 * conditions, and sortApis turns them into a two-level tree that is rendered as nested if blocks.
 * The runnable calls are wrapped in execution-condition and mode-disabling blocks, RIPS fill/flush
 * calls, activation-reason updates and debounced-activation logic. Every step reads the single
 * executableContainer given to the constructor.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.RipsPluginFillFlushRoutine;
import lorlara.tresos.rte2.helpers.comparators.TaskEventMappingComparator;
import lorlara.tresos.rte2.helpers.methods.SenderReceiverHelpers;
import lorlara.tresos.rte2.helpers.types.RteSendWriteRequest;
import lorlara.tresos.rte2.helpers.types.SendWriteRequest;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractReadReceiveAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IFeedbackAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataWriteCompletedEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Subclasses implement generate for a concrete container; the shared helper callExecutables writes
 * the complete call sequence into any block they choose.
 */
public abstract class AbstractExecutableCallsBody {
	/**
	 * The container whose event instances and partition drive every generation step; it is set
	 * once in the constructor and never replaced.
	 */
	private final IExecutableContainer executableContainer;

	protected AbstractExecutableCallsBody(IExecutableContainer task) {
		super();
		this.executableContainer = task;
	}

	protected IExecutableContainer getExecutableContainer() {
		return executableContainer;
	}

	public abstract void generate(CFunctionBlock functionBlock);

	/**
	 * Implicit reads are emitted before the runnable calls and implicit writes after them. The
	 * generated code therefore copies inputs in before any runnable runs and publishes the written
	 * buffers only after the last call returns.
	 */
	protected void callExecutables(final CFunctionBlock function, final CBlock context) {
		context.appendsn(AbstractReadReceiveAPIFunction.generateReadAccesses(executableContainer, function));
		context.appendsn(generateImplicitFeedbackUpdate(executableContainer));
		appendOrderedRunnableEntityCalls(context);
		generateWriteAccesses(context, function);
	}

	/**
	 * Walks every event of the task and every executable mapped to it, turning each feedback API
	 * with both a data handle buffer and a variable data instance into a write request. Requests
	 * are keyed by the request itself, so the same request reached from several events accumulates
	 * all their conditions in one entry before sortApis partitions them. The output is the
	 * unconditional updates first, then one if block per execution condition with nested if blocks
	 * per mode-disabling condition.
	 */
	private CStatements generateImplicitFeedbackUpdate(final IExecutableContainer osTask) {
		final Map<RteSendWriteRequest, RteSendWriteRequest> requestsWithoutConditions = new LinkedHashMap<>();
		final Map<ICBoolean, ConditionElement> feedbackUpdateByConditions = new LinkedHashMap<>();
		final Map<RteSendWriteRequest, RequestProperties> requestsWithProperties = new LinkedHashMap<>();
		for (final AbstractEventInstance event : osTask.getEventInstances()) {
			// Computed once per event and shared by all of that event's mappings; a null result
			// means the event has no mode-disabling guard.
			final ICBoolean mddCondition = event.generateModeDisablingDependCondition(osTask);
			for (final TaskEventMapping mapping : event.getMappings()) {
				final AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
				final Set<IFeedbackAPIFunction> feedbackAPISet = executableInstance.collectAPIsForCallingContext(IFeedbackAPIFunction.class).keySet();
				for (final IFeedbackAPIFunction api : feedbackAPISet) {
					final DataHandleVariable buffer = api.getDataHandleBuffer();
					final PVariableDataInstance pdi = (PVariableDataInstance) api.getVariableDataInstance();
					if (buffer != null && pdi != null) {
						final boolean isNoInterruptLockingRequired = api.isNoInterruptLockingRequired();
						// Feedback requests carry no coherency group and an empty extra set; only
						// the port data, value and status buffers and the locking flag distinguish
						// them.
						final RteSendWriteRequest writeRequest = new RteSendWriteRequest(pdi, buffer.getValue(), buffer.getStatus(), isNoInterruptLockingRequired, null, Collections.emptySet());
						addConditions(requestsWithProperties, event, mddCondition, writeRequest);
					}
				}
			}
		}
		sortApis(requestsWithProperties, feedbackUpdateByConditions, requestsWithoutConditions);
		final CStatements output = new CStatements();
		// When neither map has entries, an empty statement list is returned and the task body gets
		// no feedback section at all.
		if ((requestsWithoutConditions.size() > 0) || (feedbackUpdateByConditions.size() > 0)) {
			// Unconditional updates are emitted before the conditional ones; an empty collection
			// yields an empty statement list here.
			output.append(generateIFeedbackUpdate(osTask, requestsWithoutConditions.values()));
			output.appendln();
			for (final ICBoolean condition : feedbackUpdateByConditions.keySet()) {
				final ConditionElement condElem = feedbackUpdateByConditions.get(condition);
				// Top-level keys are ORed execution conditions, or ORed mode-disabling conditions
				// for requests that have no execution condition; see sortApis.
				IfBlock ifBlock = output.ifBlock(condition);
				if (condElem.requests.size() > 0) {
					ifBlock.appendsn(generateIFeedbackUpdate(osTask, condElem.requests.values()));
				}
				for (final ICBoolean subCondition : condElem.subConditions.keySet()) {
					final ConditionElement subCondElem = condElem.subConditions.get(subCondition);
					// Mode-disabling conditions are nested inside their execution-condition block,
					// so both guards must hold for these updates.
					IfBlock subIfBlock = ifBlock.ifBlock(subCondition);
					if (subCondElem.requests.size() > 0) {
						subIfBlock.appendsn(generateIFeedbackUpdate(osTask, subCondElem.requests.values()));
					}
				}
			}
		}
		return output;
	}

	/**
	 * Produces status updates only for port data with inter-ECU connections. The status is either
	 * read through the mapped feedback IP channel or copied from the port's feedback status buffer
	 * into the request's status variable. Requests for purely local data contribute nothing.
	 */
	private CStatements generateIFeedbackUpdate(final ICallingContext context, final Collection<RteSendWriteRequest> iFeedbackAPIFunctions) {
		final CStatements output = new CStatements();
		for (final RteSendWriteRequest request : iFeedbackAPIFunctions) {
			final PVariableDataInstance pvdi = request.getVdi();
			// local vdis are not added as feedback receivers!
			if (pvdi.hasInterECUConnections()) {
				final FeedbackIPChannel ipChannel = pvdi.getMappedFeedbackIPChannel();
				if (ipChannel != null) {
					// The request's status variable is passed as the single target, so the IP
					// channel read writes directly into it.
					ipChannel.generateIPReceiveRead(context, output, null, new CVariable[] { request.status });
					continue;
				} else {
					output.appendsn(request.status.assignValue(pvdi.getFeedbackStatusBuffer().getVariable()));
				}
			}
		}
		return output;
	}

	/**
	 * The receiver's invalidation policy only drives the IP channel write when the sender has a
	 * policy. With a sender policy of NONE, the NONE generator is used whatever the receiver
	 * configures.
	 */
	private void generateImplicitWriteIPChannel(final ICallingContext context, final CStatements output, final SendWriteRequest.IPSendWriteRequest ipWriteRequest, final boolean generateLocks) {
		if (ipWriteRequest.invalidationPolicySender == HandleInvalidEnum.NONE) {
			HandleInvalidEnum.NONE.generateWriteIPChannelForImplicitWrite(context, output, ipWriteRequest, generateLocks);
		} else {
			ipWriteRequest.invalidationPolicyReceiver.generateWriteIPChannelForImplicitWrite(context, output, ipWriteRequest, generateLocks);
		}
	}

	/**
	 * Per request, collects the execution conditions and mode-disabling conditions of every event
	 * that reaches it. A no-flag records that at least one event had no condition of that kind;
	 * sortApis then drops that guard entirely instead of ORing the collected set.
	 */
	private static class RequestProperties {
		public Set<ICBoolean> execConditions = new LinkedHashSet<>();
		public Set<ICBoolean> mddConditions = new LinkedHashSet<>();
		public boolean noExecConditions = false;
		public boolean noMddConditions = false;
	}

	/**
	 * One node of a two-level condition tree. requests is a map used as an insertion-ordered set
	 * keyed by itself. subConditions holds mode-disabling nodes nested under an
	 * execution-condition node; sortApis never nests them deeper.
	 */
	private static class ConditionElement {
		public Map<ICBoolean, ConditionElement> subConditions = new LinkedHashMap<>();
		public Map<RteSendWriteRequest, RteSendWriteRequest> requests = new LinkedHashMap<>();
	}

	/**
	 * Same collection as the feedback update, but for implicit write APIs whose port data is
	 * connected and which have a data handle buffer. Each request also carries a coherency group
	 * when the API reports one for the runnable. The first element of the returned pair holds the
	 * unconditional requests and the second holds the condition tree.
	 */
	private static Pair<Map<RteSendWriteRequest, RteSendWriteRequest>, Map<ICBoolean, ConditionElement>> getWriteRequestsForTask(final IExecutableContainer task) {
		final Map<RteSendWriteRequest, RteSendWriteRequest> requestsWithoutConditions = new LinkedHashMap<>();
		final Map<ICBoolean, ConditionElement> requestsByConditions = new LinkedHashMap<>();
		final Map<RteSendWriteRequest, RequestProperties> requestsWithProperties = new LinkedHashMap<>();

		// The pair wraps the maps before they are filled; this works because sortApis fills both
		// maps in place.
		final Pair<Map<RteSendWriteRequest, RteSendWriteRequest>, Map<ICBoolean, ConditionElement>> ret = new Pair<>(requestsWithoutConditions, requestsByConditions);

		for (final AbstractEventInstance event : task.getEventInstances()) {
			final ICBoolean mddCondition = event.generateModeDisablingDependCondition(task);
			for (final TaskEventMapping mapping : event.getMappings()) {
				final AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
				final Map<IWriteAPIFunction, AbstractExecutableInstance> implicitWriteAPIs = executableInstance.collectAPIsForCallingContext(IWriteAPIFunction.class);
				for (final Map.Entry<IWriteAPIFunction, AbstractExecutableInstance> apiEntry : implicitWriteAPIs.entrySet()) {
					final IWriteAPIFunction implicitWriteAPI = apiEntry.getKey();
					final PVariableDataInstance pdi = implicitWriteAPI.getVariableDataInstance();
					final DataHandleVariable buffer = implicitWriteAPI.getDataHandleBuffer();
					final boolean isNoInterruptLockingRequired = implicitWriteAPI.isNoInterruptLockingRequired();
					if ((pdi != null) && pdi.isConnected() && buffer != null) {
						// The executable returned for the API is cast to RunnableInstance. When a
						// set of coherency groups is returned, only the first in iteration order
						// is attached to the request.
						final Set<CoherencyGroup> coherencyGroups = implicitWriteAPI.getCoherencyGroups((RunnableInstance) apiEntry.getValue());
						final RteSendWriteRequest writeRequest = new RteSendWriteRequest(pdi, buffer.getValue(), buffer.getStatus(), isNoInterruptLockingRequired, coherencyGroups == null ? null : coherencyGroups.iterator().next(),
								Collections.emptySet());
						addConditions(requestsWithProperties, event, mddCondition, writeRequest);
					}
				}
			}
		}
		sortApis(requestsWithProperties, requestsByConditions, requestsWithoutConditions);
		return ret;
	}

	/**
	 * Renders the implicit writes under an "Implicit Write Accesses" comment in their own block.
	 * Unconditional writes come first, then one if block per top-level condition, with nested if
	 * blocks for mode-disabling sub-conditions. Each group is rendered by generateImplicitWrite,
	 * so locks, NvRAM updates, sends and events are produced separately for every group.
	 */
	private void generateWriteAccesses(final CBlock output, final CFunctionBlock taskBlock) {
		final Pair<Map<RteSendWriteRequest, RteSendWriteRequest>, Map<ICBoolean, ConditionElement>> writeRequestsForTask = getWriteRequestsForTask(executableContainer);

		final Map<RteSendWriteRequest, RteSendWriteRequest> requestsWithoutConditions = writeRequestsForTask.getFirst();
		final Map<ICBoolean, ConditionElement> requestsByConditions = writeRequestsForTask.getLast();

		if (requestsWithoutConditions.size() > 0 || requestsByConditions.size() > 0) {
			output.comment("Implicit Write Accesses");
			CBlock implicitWriteAccessesBlock = output.block();
			generateImplicitWrite(requestsWithoutConditions.keySet(), implicitWriteAccessesBlock, taskBlock);
			implicitWriteAccessesBlock.appendln();
			for (final ICBoolean condition : requestsByConditions.keySet()) {
				final ConditionElement condElem = requestsByConditions.get(condition);
				IfBlock ifBlock = implicitWriteAccessesBlock.ifBlock(condition);
				if (condElem.requests.size() > 0) {
					generateImplicitWrite(condElem.requests.keySet(), ifBlock, taskBlock);
				}
				for (final ICBoolean subCondition : condElem.subConditions.keySet()) {
					final ConditionElement subCondElem = condElem.subConditions.get(subCondition);
					IfBlock subIfBlock = ifBlock.ifBlock(subCondition);
					if (subCondElem.requests.size() > 0) {
						generateImplicitWrite(subCondElem.requests.keySet(), subIfBlock, taskBlock);
					}
				}
			}
		}
	}

	/**
	 * Creates the properties entry on first sight of a request and adds this event's conditions to
	 * it. Example: R is reached from event A with execution condition cA and no mode-disabling
	 * condition, and from event B with cB and mode-disabling condition m. R ends with
	 * execConditions {cA, cB}, mddConditions {m} and noMddConditions true.
	 */
	private static void addConditions(final Map<RteSendWriteRequest, RequestProperties> requestsWithProperties, final AbstractEventInstance event, final ICBoolean mddCondition,
			final RteSendWriteRequest writeRequest) {
		RequestProperties requestProperties = requestsWithProperties.get(writeRequest);
		if (requestProperties == null) {
			requestProperties = new RequestProperties();
			requestsWithProperties.put(writeRequest, requestProperties);
		}

		final ICBoolean executionCondition = event.getExecutionCondition();
		if (executionCondition == null) {
			requestProperties.noExecConditions = true;
		} else {
			requestProperties.execConditions.add(executionCondition);
		}
		if (mddCondition == null) {
			requestProperties.noMddConditions = true;
		} else {
			requestProperties.mddConditions.add(mddCondition);
		}
	}

	/**
	 * Places each request in one of four spots. With both kinds of condition, it goes under the
	 * ORed execution condition, in a sub-node keyed by the ORed mode-disabling conditions. With
	 * execution conditions only, it goes in the top-level execution node. With mode-disabling
	 * conditions only, it goes in a top-level node keyed by their OR. With neither, it goes in the
	 * unconditional map. In the addConditions example, R lands directly in the node for cA OR cB,
	 * because the unguarded event B path wins over m.
	 */
	private static void sortApis(final Map<RteSendWriteRequest, RequestProperties> requestWithProperties, final Map<ICBoolean, ConditionElement> requestsByConditions,
			final Map<RteSendWriteRequest, RteSendWriteRequest> requestsWithoutConditions) {
		for (final RteSendWriteRequest request : requestWithProperties.keySet()) {
			final RequestProperties requestProperties = requestWithProperties.get(request);
			if (!requestProperties.noExecConditions) {
				final ICBoolean execCondition = ICBoolean.getORedConditions(requestProperties.execConditions);
				// Nodes are looked up with the ORed ICBoolean as the map key, so requests whose
				// combined conditions compare equal share one generated if block.
				ConditionElement execCondElem = requestsByConditions.get(execCondition);
				if (execCondElem == null) {
					execCondElem = new ConditionElement();
					requestsByConditions.put(execCondition, execCondElem);
				}

				if (!requestProperties.noMddConditions) {
					final ICBoolean mddCondition = ICBoolean.getORedConditions(requestProperties.mddConditions);
					ConditionElement mddCondElem = execCondElem.subConditions.get(mddCondition);
					if (mddCondElem == null) {
						mddCondElem = new ConditionElement();
						execCondElem.subConditions.put(mddCondition, mddCondElem);
					}
					mddCondElem.requests.put(request, request);
				} else {
					execCondElem.requests.put(request, request);
				}
			} else {
				if (!requestProperties.noMddConditions) {
					final ICBoolean mddCondition = ICBoolean.getORedConditions(requestProperties.mddConditions);
					ConditionElement mddCondElem = requestsByConditions.get(mddCondition);
					if (mddCondElem == null) {
						mddCondElem = new ConditionElement();
						requestsByConditions.put(mddCondition, mddCondElem);
					}
					mddCondElem.requests.put(request, request);
				} else {
					requestsWithoutConditions.put(request, request);
				}
			}
		}
	}

	/**
	 * Emits one group of implicit writes in this order: feedback status reset, buffer and IP
	 * channel writes per coherency group under the matching locks, IP writes that lock themselves,
	 * NvRAM mirror updates, external send, and finally the write-completed, data-received and
	 * data-receive-error events.
	 */
	private void generateImplicitWrite(final Set<RteSendWriteRequest> writeRequests, final CBlock output, final CFunctionBlock taskBlock) {
		// A single critical section shared by all ISR-consistency buffer writes, coherency-group
		// locks and NvRAM mirror assignments of this group.
		final CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(output);

		// a LinkedHashMap preserves the insertion order, thus the "write buffers" will remain in the same order
		final LinkedHashMap<Optional<CoherencyGroup>, List<RteSendWriteRequest>> writeRequestsByCG = writeRequests.stream()
				.collect(Collectors.groupingBy(req -> Optional.ofNullable(req.coherencyGroup), LinkedHashMap::new, Collectors.mapping(Function.identity(), Collectors.toList())));

		// update feedback status
		for (final SendWriteRequest request : writeRequests) {
			// Inter-ECU senders whose status is required get RTE_E_NO_DATA before the data goes
			// out. This goes through the mapped feedback IP channel when one exists, otherwise
			// straight into the feedback status buffer.
			final PVariableDataInstance pvdi = (PVariableDataInstance) request.getVdi();
			if (pvdi.isStatusRequired()) {
				if (pvdi.hasInterECUConnections()) {
					final FeedbackIPChannel mappedFeedbackIPChannel = pvdi.getMappedFeedbackIPChannel();
					if (mappedFeedbackIPChannel != null) {
						mappedFeedbackIPChannel.generateIPSendWrite(executableContainer, output, null, new ICValue[] { IRteErrorCodes.RTE_E_NO_DATA });
					} else {
						output.appendsn(pvdi.getFeedbackStatusBuffer().getVariable().assignValue(IRteErrorCodes.RTE_E_NO_DATA));
					}
				}
			}
		}
		output.appendln();

		for (final List<RteSendWriteRequest> groupedWriteRequests : writeRequestsByCG.values()) {
			// Every request in the list has the same grouping key, so the first one's coherency
			// group stands for all of them; it is null for the Optional.empty group.
			final CoherencyGroup coherencyGroup = groupedWriteRequests.iterator().next().coherencyGroup;

			// Several requests can expand to the same receive buffer write; distinct keeps one
			// copy, based on BufferWriteRequest equality.
			final List<RteSendWriteRequest.BufferWriteRequest> bufferWriteReqs = groupedWriteRequests.stream()
					.flatMap(req -> req.getBufAccessReqs().stream())
					.distinct() // avoid duplicate buffer write requests
					.collect(Collectors.toList());

			// IP requests fetched with false are written below inside the locks opened here, with
			// generateLocks=false. Those fetched with true are written after this if/else, outside
			// these blocks, with generateLocks=true.
			final List<SendWriteRequest.IPSendWriteRequest> ipWriteReqs = groupedWriteRequests.stream()
					.flatMap(req -> req.getIPAccessReqs(false))
					.distinct()
					.collect(Collectors.toList());

			// With a coherency group, all buffer and IP writes of the group share the one lock
			// region returned by getSharedLocks.
			if (coherencyGroup != null) {
				final CStatements cgStatements = coherencyGroup.getSharedLocks(output, criticalSection, ipWriteReqs, bufferWriteReqs, true);
				bufferWriteReqs.forEach(bufWriteReq -> generateImplicitWriteReceiveBuffer(cgStatements, bufWriteReq));
				ipWriteReqs.forEach(ipWriteReq -> generateImplicitWriteIPChannel(executableContainer, cgStatements, ipWriteReq, false));
			} else {
				// Without a coherency group, buffer writes are split by consistency mechanism:
				// unguarded writes first, then each OS-resource write in its own block on the
				// receive buffer's OS resource, then ISR-consistency writes in the shared critical
				// section. The original order is kept only within each category.
				bufferWriteReqs.stream()
						.filter(bufWriteReq -> bufWriteReq.getDataConsistency() == DataConsistencyMechanismType.NODATACONSISTENCY)
						.forEachOrdered(bufWriteReq -> generateImplicitWriteReceiveBuffer(output, bufWriteReq));

				bufferWriteReqs.stream()
						.filter(bufWriteReq -> bufWriteReq.getDataConsistency() == DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY)
						.forEachOrdered(bufWriteReq -> generateImplicitWriteReceiveBuffer(OsAPI.criticalResourceBlock(output, bufWriteReq.getRvdi().getReceiveBuffer().getOsResource()), bufWriteReq));

				bufferWriteReqs.stream()
						.filter(bufWriteReq -> bufWriteReq.getDataConsistency() == DataConsistencyMechanismType.ISRDATACONSISTENCY)
						.forEachOrdered(bufWriteReq -> generateImplicitWriteReceiveBuffer(criticalSection, bufWriteReq));

				// IP writes are grouped by the channel's LockInfo, so each distinct lock generates
				// one lock region holding all writes that need it; grouping depends on LockInfo
				// equality.
				final LinkedHashMap<AbstractIPChannel.LockInfo, List<SendWriteRequest.IPSendWriteRequest>> lockGroupedIPWriteReqs = ipWriteReqs.stream()
						.collect(Collectors.groupingBy(req -> req.ipChn.getLockInfo(executableContainer, true), LinkedHashMap::new, Collectors.mapping(Function.identity(), Collectors.toList())));

				for (final AbstractIPChannel.LockInfo lockInfo : lockGroupedIPWriteReqs.keySet()) {
					final CStatements dcStatements = lockInfo.generate(output);
					lockGroupedIPWriteReqs.get(lockInfo).forEach(ipWriteReq -> generateImplicitWriteIPChannel(executableContainer, dcStatements, ipWriteReq, false));
				}
			}

			// These IP accesses are emitted in the plain output after the locked writes, letting
			// each channel generate its own locking.
			groupedWriteRequests.stream()
					.flatMap(req -> req.getIPAccessReqs(true))
					.distinct()
					.forEachOrdered(ipWriteReq -> generateImplicitWriteIPChannel(executableContainer, output, ipWriteReq, true));
		}

		// update the NvRAM mirrors
		generateImplicitWriteReceiveBuffersNvRamMirror(output, criticalSection,
				writeRequests.stream().flatMap(req -> req.ramBlockElemWriteReqs.stream()).collect(Collectors.toCollection(LinkedHashSet::new)));

		// send data
		SenderReceiverHelpers.generateExternalSend(executableContainer, output, writeRequests, null, null, taskBlock);

		// trigger the write completed, data received and data receive error events
		for (final SendWriteRequest request : writeRequests) {
			// Collects the data-receive-error events of receivers that keep invalid values while
			// the sender has an invalidation policy; it is rebuilt for each request.
			final Set<DataReceiveErrorEventInstance> dataReceiveErrorEvents = new LinkedHashSet<>();
			boolean isInvalidationActiveAtSenderAndKeepAtAnyReceiver = false;
			final PVariableDataInstance pvdi = (PVariableDataInstance) request.getVdi();
			for (final RVariableDataInstance rvdi : pvdi.getConnectedVariableDataInstances()) {
				if (isInvalidationActiveAtSenderAndKeepAtReceiver(rvdi, pvdi)) {
					isInvalidationActiveAtSenderAndKeepAtAnyReceiver = true;
					GeneralHelpers.nullSafeAdd(dataReceiveErrorEvents, rvdi.getDataReceivedErrorEvent());
				}
			}

			// trigger the write completed event for local writes
			if (!pvdi.hasInterECUConnections()) {
				for (final DataWriteCompletedEventInstance dwci : pvdi.getDataWriteCompletedEvent()) {
					output.appendsn(dwci.triggerEvent(pvdi.getPortInstance().getParent().getPartition()));
				}
			}

			CStatements dreOutput = output;

			// Example: a sender with a policy other than NONE and one receiver using KEEP produce
			// if (data == invalid) { error events } else { data received events }. Without such a
			// receiver, the data-received events are emitted unconditionally.
			if (isInvalidationActiveAtSenderAndKeepAtAnyReceiver) {
				dreOutput = generateDataReceiveErrorEvents(request, dataReceiveErrorEvents, output).elseBlock();
			}
			pvdi.generateDataReceivedEvents(dreOutput);
		}
	}

	/**
	 * Compares the request data against the configured invalid value and fills an if block with
	 * the collected error events. When an invalid value exists, only the leaf its variable
	 * descriptor selects is compared. Otherwise the whole data is compared against its type's zero
	 * initialization value. The if block is returned so the caller can attach the else branch.
	 */
	private IfBlock generateDataReceiveErrorEvents(final SendWriteRequest request, final Set<DataReceiveErrorEventInstance> dataReceiveErrorEvents, final CStatements output) {
		final LeafValue invalid = request.getVdi().getInvalid(APIOperationStatus.getOkStatus());
		final CVariable invalidElement = invalid != null ? invalid.vd.findLeaf(request.data) : request.data;
		ICValue invalidValue = invalid != null ? invalid.value : invalidElement.getDataType().getZeroInitializationValue();
		final IfBlock invalidBlock = output.ifBlock(invalidElement.isEqualTo(invalidValue));
		invalidBlock.comment("Set Data Receive Error Events");
		for (final DataReceiveErrorEventInstance dree : dataReceiveErrorEvents) {
			invalidBlock.appendsn(dree.triggerEvent(request.getVdi().getPortInstance().getParent().getPartition()));
		}
		return invalidBlock;
	}

	/**
	 * True only when the sender has a policy other than NONE and this receiver uses KEEP.
	 */
	private boolean isInvalidationActiveAtSenderAndKeepAtReceiver(final RVariableDataInstance rvdi, final PVariableDataInstance pvdi) {
		return (!HandleInvalidEnum.NONE.equals(pvdi.getInvalidationPolicy()) && HandleInvalidEnum.KEEP.equals(rvdi.getInvalidationPolicy()));
	}

	/**
	 * Writes every ram block element first while grouping the receiving data instances per NvRAM
	 * block. The block-level steps therefore run once per block even when several of its elements
	 * were written. They come after all element assignments, in first-seen block order.
	 */
	private void generateImplicitWriteReceiveBuffersNvRamMirror(final CStatements output, final CriticalSectionBlock criticalSection,
			final Collection<RteSendWriteRequest.RamBlockElementWriteRequest> bufferWriteRequests) {
		final LinkedHashMap<NvRamBlock, Set<RVariableDataInstance>> nvRamBlocks2rvdis = new LinkedHashMap<>();

		for (final RteSendWriteRequest.RamBlockElementWriteRequest bufferWriteRequest : bufferWriteRequests) {
			// generate code for writing nv ram mirror
			NvRamBlock.generateRamBlockElementAssignment(null, output, criticalSection, bufferWriteRequest);
			nvRamBlocks2rvdis.computeIfAbsent(bufferWriteRequest.getRvdi().getNvRamBlock(), newSet -> new LinkedHashSet<>()).add(bufferWriteRequest.getRvdi());
		}

		for (final Map.Entry<NvRamBlock, Set<RVariableDataInstance>> nvRamBlock2rvdis : nvRamBlocks2rvdis.entrySet()) {
			final NvRamBlock nvRamBlock = nvRamBlock2rvdis.getKey();
			final CPrimitiveVariable dirtyFlag = nvRamBlock.getDirtyFlag();

			// set the status of the block to DIRTY.
			nvRamBlock.callNvmSetRamBlockStatus(nvRamBlock.isStoreAtShutdown() ? output.ifBlock(dirtyFlag.isEqualTo(CDefine.TRUE)) : output);

			// trigger Runnable when Nv_Write was executed indicating the ram-block status was set to DIRTY
			nvRamBlock.generateDirtyFlagRunnableDirectCall(output, nvRamBlock2rvdis.getValue().iterator().next());

			// reset the dirty flag at the last.
			if ((nvRamBlock.getDirtyFlagRunnableInstance() == null) && nvRamBlock.isStoreAtShutdown()) {
				// The flag is cleared here only when no dirty-flag runnable is configured, for
				// store-at-shutdown blocks.
				output.appendsn(dirtyFlag.assignValue(CDefine.FALSE));
			}
		}
	}

	/**
	 * Receive buffers whose data filter is NEVER get no write at all. Otherwise the buffer write
	 * and the update flag both go into the statements returned by the filter condition, so the
	 * filter guards both.
	 */
	private void generateImplicitWriteReceiveBuffer(final CStatements output, final RteSendWriteRequest.BufferWriteRequest bufferWriteRequest) {
		final ReceiveBufferInstance receiveBuffer = bufferWriteRequest.getRvdi().getReceiveBuffer();
		final DataFilter dataFilter = receiveBuffer.getDataFilter();
		if (!dataFilter.isNever()) {
			final CStatements writeToReceiveBuffer = dataFilter.generateFilterCondition(executableContainer, output, bufferWriteRequest.getData());
			generateImplicitWriteToReceiveBuffer(receiveBuffer, bufferWriteRequest, writeToReceiveBuffer);
			// set updated flag
			receiveBuffer.assignUpdateFlag(writeToReceiveBuffer, CDefine.TRUE);
		}
	}

	/**
	 * The first data instance sharing the receive buffer supplies the data type, replace value and
	 * transformers for the whole buffer. With a sender invalidation policy, KEEP receivers get an
	 * RTE_E_INVALID or RTE_E_OK status and other receivers get the replace value on invalid data.
	 * Without a sender policy, the data passes through a transformer, a conversion formula or a
	 * plain assignment.
	 */
	private void generateImplicitWriteToReceiveBuffer(final ReceiveBufferInstance rb, final RteSendWriteRequest.BufferWriteRequest bufferWriteRequest, final CStatements output) {
		final RVariableDataInstance firstRVdi = rb.getVariableDataInstances().iterator().next();
		LeafValue invalid = bufferWriteRequest.getInvalid();
		CVariable variable = rb.getVariable();

		// Example: with no invalid value configured and a sender policy other than NONE, writing
		// the type's zero value is treated as invalid data.
		if (invalid == null) {
			// no invalid configured
			invalid = new LeafValue(VariableDescriptor.FLAT, firstRVdi.getImplementationDataType().getZeroInitializationValue());
		}

		if (!HandleInvalidEnum.NONE.equals(bufferWriteRequest.getPVdi().getInvalidationPolicy())) {
			if (HandleInvalidEnum.KEEP.equals(bufferWriteRequest.getRvdi().getInvalidationPolicy())) {
				// keep: set the status to invalid
				final IfBlock invalidBlock = output.ifBlock(invalid.vd.findLeaf(bufferWriteRequest.getData()).isEqualTo(invalid.value));
				rb.assignStatus(invalidBlock, IRteErrorCodes.RTE_E_INVALID);
				final ElseBlock validBlock = invalidBlock.elseBlock();
				validBlock.appendsn(variable.assignValue(bufferWriteRequest.getData()));
				rb.assignStatus(validBlock, IRteErrorCodes.RTE_E_OK);
			} else {
				// replace and ignore
				final IfBlock invalidBlock = output.ifBlock(invalid.vd.findLeaf(bufferWriteRequest.getData()).isEqualTo(invalid.value));
				// The replace value is resolved inside the invalid branch, so any statements it
				// needs land only there.
				final CValue actualReplaceValue = firstRVdi.getActualReplaceValue(invalidBlock, executableContainer);
				invalidBlock.appendsn(variable.assignValue(actualReplaceValue));
				final ElseBlock validBlock = invalidBlock.elseBlock();
				validBlock.appendsn(variable.assignValue(bufferWriteRequest.getData()));
				rb.assignStatus(output, IRteErrorCodes.RTE_E_OK);
			}
		} else {
			// normal send, no invalidation policy configured
			if (firstRVdi.getConnectedIntraEcuTransformer() != null) {
				// intra ecu transformer
				firstRVdi.getConnectedIntraEcuTransformer().generateIntraEcuCallAndOutputAssignment((CArray) variable, bufferWriteRequest.getData(), output);
				output.appendsn(rb.getStatus(bufferWriteRequest.getRvdi()).assignValue(firstRVdi.getConnectedIntraEcuTransformer().getStatusVariable(output.blockify())));
			} else if (firstRVdi.getIntraEcuReTransformer() != null) {
				firstRVdi.getIntraEcuReTransformer().generateIntraEcuCallAndOutputAssignment(variable, (CArray) bufferWriteRequest.getData(), rb.getStatus(bufferWriteRequest.getRvdi()), output, null);
			} else {
				// normal assignment
				if (bufferWriteRequest.getData() instanceof CPrimitiveVariable) {
					// check if there is a conversion
					final ConversionFormula formula = ConversionFormula.createFromDataTypes(bufferWriteRequest.getData(), variable, firstRVdi);
					if (formula != null) {
						formula.generateConversion(output, bufferWriteRequest.getData(), variable, null, firstRVdi);
					} else {
						output.appendsn(variable.assignValue(bufferWriteRequest.getData()));
					}
				} else {
					output.appendsn(variable.assignValue(bufferWriteRequest.getData()));
				}
				rb.assignStatus(output, IRteErrorCodes.RTE_E_OK);
			}
		}
	}

	/**
	 * Builds the runnable calls in comparator order. A mode switch event group contributes only
	 * its first mapping after sorting, so it gets one call. Consecutive mappings with the same
	 * execution condition share one if block, and within it consecutive equal mode-disabling
	 * conditions share a nested block. Non-adjacent mappings with equal conditions get separate
	 * blocks. Everything is built in topLevelContext and appended to the caller's block at the
	 * end.
	 */
	protected void appendOrderedRunnableEntityCalls(final CBlock contextBlock) {
		final List<TaskEventMapping> eventMappings = new LinkedList<>();
		for (final AbstractEventInstance aei : executableContainer.getEventInstances()) {
			if (aei instanceof ModeSwitchEventGroupInstance) {
				final List<TaskEventMapping> mswMappings = new ArrayList<>(aei.getMappings());
				Collections.sort(mswMappings, new TaskEventMappingComparator(true));
				eventMappings.add(mswMappings.iterator().next());
			} else {
				eventMappings.addAll(aei.getMappings());
			}
		}
		Collections.sort(eventMappings, new TaskEventMappingComparator(true));
		final CStatements topLevelContext = new CStatements();
		IfBlock executionBlock = null;
		IfBlock mddBlock = null;
		AbstractEventInstance event;
		CStatements context;
		CStatements contextWithoutModeDisabling;
		ICBoolean currentModeDisablDepCondition;
		for (final TaskEventMapping em : eventMappings) {
			event = em.getEventInstance();
			final ICBoolean executionCondition = event.getExecutionCondition();
			context = topLevelContext;
			// An unconditional mapping closes both open blocks, so a later conditional mapping
			// opens fresh blocks at top level.
			if (executionCondition == null) {
				executionBlock = null;
				mddBlock = null;
			} else if (executionBlock != null && executionBlock.getCondition().equals(executionCondition.toString())) {
				context = executionBlock;
			} else {
				executionBlock = context.ifBlock(executionCondition);
				context = executionBlock;
				// A new execution block invalidates the mode-disabling block, because that block
				// lived inside the previous execution block.
				mddBlock = null;
			}

			// Keeps the context before mode-disabling nesting. Fill routines that ignore mode
			// disabling, and flush routines placed outside it, go here.
			contextWithoutModeDisabling = context;
			if (em.getRipsFillRoutine() != null && !em.getRipsFillRoutine().isConsiderModeDisabling()) {
				generateRipsFillFlushRoutines(em.getRipsFillRoutine(), contextWithoutModeDisabling, "RIPS fill routine");
			}

			currentModeDisablDepCondition = event.generateModeDisablingDependConditionInTaskBody(executableContainer);
			if (currentModeDisablDepCondition == null) {
				mddBlock = null;
				if (em.getRipsFillRoutine() != null && em.getRipsFillRoutine().isConsiderModeDisabling()) {
					generateRipsFillFlushRoutines(em.getRipsFillRoutine(), context, "RIPS fill routine");
				}
			} else {
				// A mode-disabling block is reused only if it is still open and renders the same
				// condition text; otherwise a new one is opened in the current context.
				if (mddBlock == null || !mddBlock.getCondition().equals(currentModeDisablDepCondition.toString())) {
					mddBlock = context.ifBlock(currentModeDisablDepCondition);
				}
				context = mddBlock;
				if (em.getRipsFillRoutine() != null && em.getRipsFillRoutine().isConsiderModeDisabling()) {
					generateRipsFillFlushRoutines(em.getRipsFillRoutine(), context, "RIPS fill routine");
				}
			}

			// The activation reason is ORed in outside the debounce check, while the call and the
			// clearing happen in the branch that runs the executable. A delayed activation
			// therefore keeps its accumulated reason bits until the executable really runs.
			addActivationReasonHandling(context, em);
			context = addDebouncedActivationHandling(context, em);
			em.generateExecutableCall(executableContainer, context, false, true);
			clearActivationReasonVector(context, em); // reset the activation reason vector

			if (em.getRipsFlushRoutine() != null) {
				// The flush routine goes inside the mode-disabling block only when such a block is
				// open and the routine considers mode disabling; otherwise it is placed in
				// contextWithoutModeDisabling.
				if (!(mddBlock != null && em.getRipsFlushRoutine().isConsiderModeDisabling())) {
					generateRipsFillFlushRoutines(em.getRipsFlushRoutine(), contextWithoutModeDisabling, "RIPS flush routine");
					// flush routine was generated outside mode disabling condition
				} else {
					generateRipsFillFlushRoutines(em.getRipsFlushRoutine(), context, "RIPS flush routine");
					// flush routine was generated inside mode disabling condition
				}
			}
		}
		contextBlock.appendsn(topLevelContext);
	}

	/**
	 * Sets the mapping's activation reason bit with a bitwise OR, so reasons from several events
	 * of one task run accumulate. Executables without an activation reason variable get nothing.
	 */
	private void addActivationReasonHandling(final CStatements statements, final TaskEventMapping mapping) {
		final CPrimitiveVariable activationReasonVariable = mapping.getExecutableInstance().getActivationReasonVariable();
		if (activationReasonVariable != null) {
			statements.appendsn(activationReasonVariable.assignByBitOr(mapping.getActivationReason()));
			statements.appendln();
		}
	}

	/**
	 * Resets the vector to its type's zero value after the call, so the next activation starts
	 * with no reason bits.
	 */
	private void clearActivationReasonVector(final CStatements statements, final TaskEventMapping mapping) {
		final CPrimitiveVariable activationReasonVariable = mapping.getExecutableInstance().getActivationReasonVariable();
		if (activationReasonVariable != null) {
			statements.appendsn(activationReasonVariable.assignValue(activationReasonVariable.getDataType().getZeroInitializationValue()));
			statements.appendln();
		}
	}

	/**
	 * The generated code measures ticks since the last start on a local copy of the stored start
	 * ticks. If the alarm state is not INIT and fewer ticks than the minimum start interval have
	 * elapsed, an inactive alarm is set once for the remaining ticks and the event is not served
	 * now. Otherwise the new start time is stored, the state becomes READY, and the returned else
	 * block receives the call. Example: with an interval of 10 and 3 elapsed ticks, a relative
	 * alarm of 7 ticks is set.
	 */
	private CStatements addDebouncedActivationHandling(final CStatements output, final TaskEventMapping mapping) {
		final AbstractExecutableInstance executable = mapping.getExecutableInstance();
		if (executable.isDebouncedActivation()) {
			final CBlock debouncedActivationBlock = output.blockify();
			final List<CPrimitiveVariable> debouncedActVariables = executable.getDebouncedActVariables();
			// The executable's debounce variables are read by position: index 0 holds the last
			// start ticks and index 1 the alarm state.
			final CPrimitiveVariable lastStartTicks = debouncedActVariables.get(0);
			final CPrimitiveVariable alarmState = debouncedActVariables.get(1);
			final AbstractEventInstance eventInstance = mapping.getEventInstance();
			final OsAlarm alarm = eventInstance.getDebouncedActivationAlarm(executableContainer);
			final PrimitiveImplementationDataType tickType = ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TickType);

			CPrimitiveVariable elapsedTicks = (CPrimitiveVariable) debouncedActivationBlock.addLocalVariable(tickType, "Rte_ElapsedTicks", null);
			// The local copy is initialised from the stored start ticks and passed as the
			// reference value to GetElapsedValue. It is stored back as the new start time only
			// when the executable actually runs.
			CPrimitiveVariable lstLocal = (CPrimitiveVariable) debouncedActivationBlock.addLocalVariable(tickType, "Rte_LastStartTicks", lastStartTicks);
			final ICPrimitive elapsedValue = OsAPI.GetElapsedValue(executableContainer.getPartition(), lstLocal, elapsedTicks);
			output.appendsn(elapsedValue);
			final CPrimitiveVariable stoTicksValue = new CPrimitiveVariable(tickType, executable.getMinStartIntervalMacroName(), null, null, CScope.LOCAL);
			final IfBlock timerNotExceededBlock = output
					.ifBlock(alarmState.isNotEqualTo(IRteDefines.RTE_DEBOUNCE_ALARM_INIT).logicalAnd(elapsedTicks.isLessThan(stoTicksValue)));
			final IfBlock alarmNotActiveBlock = timerNotExceededBlock.ifBlock(alarmState.isNotEqualTo(IRteDefines.RTE_DEBOUNCE_ALARM_ACTIVE));
			alarmNotActiveBlock.appendsn(alarmState.assignValue(IRteDefines.RTE_DEBOUNCE_ALARM_ACTIVE));
			// The cycle of 0 makes the alarm one-shot; it fires once after the remaining interval.
			alarmNotActiveBlock.appendsn(OsAPI.SetRelAlarm(executableContainer.getPartition(), alarm, stoTicksValue.subtract(elapsedTicks), 0L));
			final ElseBlock activationDelayedBlock = alarmNotActiveBlock.elseBlock();
			activationDelayedBlock.comment("the incoming event is ignored since another activation is already delayed.");
			final ElseBlock timerExceededBlock = timerNotExceededBlock.elseBlock();
			timerExceededBlock.appendsn(lastStartTicks.assignValue(lstLocal));
			timerExceededBlock.appendsn(alarmState.assignValue(IRteDefines.RTE_DEBOUNCE_ALARM_READY));
			timerExceededBlock.appendln();
			return timerExceededBlock;
		} else {
			return output;
		}
	}

	/**
	 * Emits a comment naming the routine symbol, then the RIPS fill or flush call. OS Schedule is
	 * added afterwards only when the schedule point equals "UNCONDITIONAL" exactly.
	 */
	private void generateRipsFillFlushRoutines(final RipsPluginFillFlushRoutine ripsFillFlushRoutine, final CStatements context, final String comment) {
		context.comment(String.format("%s %s", comment, ripsFillFlushRoutine.getFillFlushRoutineSymbol()));

		context.appendsn(RIPSApi.callRteRipsFillFlushRoutine(ripsFillFlushRoutine));
		// in case of SchedulePoint = UNCONDITIONAL call OS API Schedule
		if (ripsFillFlushRoutine.getOsSchedulePoint().equals("UNCONDITIONAL")) {
			context.appendsn(OsAPI.Schedule());
		}
	}
}
