/*
 * Builds generated C statements that copy received sender-receiver data into the caller's
 * variables, for explicit read/receive API functions and for the implicit read accesses a task
 * performs. The constructor registers the function at its receiving variable data instance, and
 * getInternalArguments declares an OUT data argument plus an optional transformer error argument,
 * remembering the latter in a field. generateReadAccesses walks a task's events and mappings,
 * merges equal read requests, sorts them into a two-level tree of execution and mode-disabling
 * conditions and emits nested if blocks. Each block's body comes from generateRead. generateRead
 * groups requests by coherency group and dispatches to helpers for NVRAM, COM signal, signal
 * group, IP channel and receive buffer reads, including deserialization and transformer error
 * propagation.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.RteRipsStartStopBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.types.ReceiveReadRequest;
import lorlara.tresos.rte2.helpers.types.RteReceiveReadRequest;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.conversion.DataPrototypeTexttableMapping;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.IExecutableContainer;
import lorlara.tresos.rte2.model.os.TaskFunction;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.preprocessor.BufferQueueIPChannelAllocator;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Abstract base whose instance members describe one read/receive API; the static helpers are
 * shared code generators that take all their context as parameters.
 */
public abstract class AbstractReadReceiveAPIFunction
      extends AbstractExplicitSRAPIFunction
{

   /**
    * Creates the read/receive API function and registers it at the receiving variable data instance.
    * 
    * @param swci
    * @param name
    * @param rvdi
    */
   public AbstractReadReceiveAPIFunction(final AtomicSoftwareComponentInstance swci, final String name, final RVariableDataInstance rvdi)
   {
      // The base class stores rvdi; getVariableDataInstance later narrows it back to
      // RVariableDataInstance.
      super(swci, name, rvdi);

      // Hands this object to rvdi before any subclass constructor body has run, so rvdi holds a
      // reference to a partly initialised function during construction.
      rvdi.setReadReceiveAPI(this);
   }

   /**
    * Null until getInternalArguments runs, then holds whatever
    * XfrmUtils.addTransformerErrorArgument returned; each call overwrites it, so read it only
    * after the arguments were built.
    */
   protected XfrmErrorVariable m_transformerError = null;

   @Override
   public RVariableDataInstance getVariableDataInstance()
   {
      // The cast holds as long as the base class returns the instance passed to the constructor,
      // whose declared type is RVariableDataInstance.
      return (RVariableDataInstance) super.getVariableDataInstance();
   }

   @Override
   public Arguments getInternalArguments()
   {
      final Arguments arguments = new Arguments();
      // The data argument is added first, so any transformer error argument follows it in the
      // argument list.
      arguments.add(new Argument(getVariableDataInstance().getDataTypes(), "data", ArgumentDirectionType.OUT));

      // Side effect: the field is replaced on every call, keeping it in step with the most
      // recently built argument list.
      m_transformerError = XfrmUtils.addTransformerErrorArgument(arguments, getPortInstance());

      return arguments;
   }

   /**
    * Generates the implicit read accesses of all executables mapped to the given task, grouped by their execution and
    * mode disabling conditions.
    * 
    * @param osTask
    * @param block
    * @return
    */
   public static CStatements generateReadAccesses(final IExecutableContainer osTask, final CFunctionBlock block)
   {
      // Requests triggered only by events without both an execution and a mode-disabling
      // condition; they are emitted outside any if block.
      final Set<RteReceiveReadRequest> requestsWithoutConditions = new LinkedHashSet<>();

      // Tree node: requests guarded only by this node's condition, plus one nested level of
      // sub-conditions (mode-disabling conditions under an execution condition). Linked maps and
      // sets keep the emission order equal to the discovery order.
      class ConditionElement
      {
         public Map<ICBoolean, ConditionElement> subConditions = new LinkedHashMap<>();

         public Set<RteReceiveReadRequest> requests = new LinkedHashSet<>();
      }
      // Top-level nodes, keyed by the ORed execution condition of a request, or by its ORed
      // mode-disabling condition when it has no execution condition. Requests share an if block
      // only when their combined conditions are equal keys.
      final Map<ICBoolean, ConditionElement> requestsByConditions = new LinkedHashMap<>();

      // Collects the conditions of every event that triggers one request. A flag set to true wins
      // over the collected set: a single triggering event without a condition makes the request
      // unconditional in that dimension, whatever the other events require.
      class RequestProperties
      {
         public Set<ICBoolean> execConditions = new LinkedHashSet<>();

         public Set<ICBoolean> mddConditions = new LinkedHashSet<>();

         public boolean noExecConditions = false;

         public boolean noMddConditions = false;
      }
      // Keyed by the request itself, so equal requests reached through different events or
      // runnables merge into one entry and are read only once.
      final Map<RteReceiveReadRequest, RequestProperties> requestsWithProperties = new LinkedHashMap<>();

      for (final AbstractEventInstance event : osTask.getEventInstances())
      {
         // Computed once per event for this task; null means the event has no mode-disabling
         // condition.
         final ICBoolean mddCondition = event.generateModeDisablingDependCondition(osTask);

         for (final TaskEventMapping mapping : event.getMappings())
         {
            // Mappings that carry a RIPS fill routine contribute no read requests.
            if (mapping.getRipsFillRoutine() != null)
               continue;
            final AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
            // read accesses are collected from the read APIs only.
            for (final Map.Entry<IReadAPIFunction, AbstractExecutableInstance> entry : executableInstance
                    .<IReadAPIFunction> collectAPIsForCallingContext(IReadAPIFunction.class).entrySet())
            {
               final IReadAPIFunction readAPI = entry.getKey();
               final DataHandleVariable buffer = readAPI.getDataHandleBuffer();
               // Only read APIs with a data handle buffer that must be filled from a receive
               // buffer, IP channel or parameter buffer produce a request.
               if (buffer != null && readAPI.isCopyFromReceiveBufferOrIPChannelOrParameterBufferRequired())
               {
                  // only the first coherency group is used for the request
                  final Set<CoherencyGroup> coherencyGroups = readAPI.getCoherencyGroups((RunnableInstance) entry.getValue());
                  // The request bundles the variable data instance, the buffer's value and status
                  // variables, the no-locking flag and a coherency group, or null when the API
                  // reports none. A non-null coherency group set must hold at least one element,
                  // since its first element is taken.
                  final RteReceiveReadRequest readRequest = new RteReceiveReadRequest(readAPI.getVariableDataInstance(), buffer.getValue(),
                        buffer.getStatus(), readAPI.isNoInterruptLockingRequired(), coherencyGroups == null ? null : coherencyGroups.iterator()
                              .next());

                  // Get-or-create: the first event that reaches an equal request creates its
                  // properties, later events only add conditions.
                  RequestProperties requestProperties = requestsWithProperties.get(readRequest);
                  if (requestProperties == null)
                  {
                     requestProperties = new RequestProperties();
                     requestsWithProperties.put(readRequest, requestProperties);
                  }

                  // An event without an execution condition marks the request as runnable
                  // regardless of any execution condition.
                  if (event.getExecutionCondition() == null)
                  {
                     requestProperties.noExecConditions = true;
                  }
                  else
                  {
                     requestProperties.execConditions.add(event.getExecutionCondition());
                  }

                  // Same rule for mode-disabling conditions: one event without one clears the need
                  // for a mode-disabling check.
                  if (mddCondition == null)
                  {
                     requestProperties.noMddConditions = true;
                  }
                  else
                  {
                     requestProperties.mddConditions.add(mddCondition);
                  }
               }

            }
         }
      }

      // Second pass places each request into the tree. Example: events E1 (execution A,
      // mode-disabling M) and E2 (execution B, mode-disabling M) give execConditions {A, B} and
      // mddConditions {M}, since the set drops the duplicate. The request is then keyed by the
      // combination of A and B, with sub-key M, and is emitted inside if (A/B combined) { if (M) {
      // ... } }. If E2 had no execution condition, the request would be keyed by M alone at the
      // top level.
      for (final RteReceiveReadRequest request : requestsWithProperties.keySet())
      {
         final RequestProperties requestProperties = requestsWithProperties.get(request);

         if (!requestProperties.noExecConditions)
         {
            final ICBoolean execCondition = ICBoolean.getORedConditions(requestProperties.execConditions);
            ConditionElement execCondElem = requestsByConditions.get(execCondition);
            if (execCondElem == null)
            {
               execCondElem = new ConditionElement();
               requestsByConditions.put(execCondition, execCondElem);
            }

            // Both kinds of condition present: the request goes under a mode-disabling sub-node of
            // its execution node.
            if (!requestProperties.noMddConditions)
            {
               final ICBoolean mddCondition = ICBoolean.getORedConditions(requestProperties.mddConditions);
               ConditionElement mddCondElem = execCondElem.subConditions.get(mddCondition);
               if (mddCondElem == null)
               {
                  mddCondElem = new ConditionElement();
                  execCondElem.subConditions.put(mddCondition, mddCondElem);
               }

               mddCondElem.requests.add(request);
            }
            else
            {
               // Only an execution condition: the request sits directly in the execution node and
               // needs no nested if.
               execCondElem.requests.add(request);
            }
         }
         else
         {
            // No execution condition: a mode-disabling condition, if any, becomes a top-level key
            // in the same map as the execution conditions.
            if (!requestProperties.noMddConditions)
            {
               final ICBoolean mddCondition = ICBoolean.getORedConditions(requestProperties.mddConditions);
               ConditionElement mddCondElem = requestsByConditions.get(mddCondition);
               if (mddCondElem == null)
               {
                  mddCondElem = new ConditionElement();
                  requestsByConditions.put(mddCondition, mddCondElem);
               }

               mddCondElem.requests.add(request);
            }
            else
            {
               // Neither condition applies, so the read is performed unconditionally.
               requestsWithoutConditions.add(request);
            }
         }
      }

      final CStatements output = new CStatements();
      // With no requests at all, the returned statements are empty and no comment or block is
      // emitted.
      if ((requestsWithoutConditions.size() > 0) || (requestsByConditions.size() > 0))
      {
         output.comment("Implicit Read Accesses");
         CBlock implicitReadAccessesBlock = output.block();
         // Unconditional reads come first. This path passes no transformer error argument and
         // groups IP reads by their lock info. The enclosing block is passed along; only the NVRAM
         // path hands it on, to the intra-ECU re-transformer.
         implicitReadAccessesBlock.appendsn(generateRead(osTask, block, requestsWithoutConditions, null, true, implicitReadAccessesBlock));

         implicitReadAccessesBlock.appendln();

         for (final ICBoolean condition : requestsByConditions.keySet())
         {
            final ConditionElement condElem = requestsByConditions.get(condition);
            // One if block per top-level condition; reads guarded only by this condition precede
            // the nested sub-condition blocks.
            final IfBlock ifBlock = implicitReadAccessesBlock.ifBlock(condition);

            if (condElem.requests.size() > 0)
            {
               ifBlock.appendsn(generateRead(osTask, block, condElem.requests, null, true, implicitReadAccessesBlock));
            }

            for (final ICBoolean subCondition : condElem.subConditions.keySet())
            {
               final ConditionElement subCondElem = condElem.subConditions.get(subCondition);
               // Nested inside the outer if, so these reads run only when both the execution and
               // the mode-disabling condition hold.
               final IfBlock subIfBlock = ifBlock.ifBlock(subCondition);

               if (subCondElem.requests.size() > 0)
               {
                  subIfBlock.appendsn(generateRead(osTask, block, subCondElem.requests, null, true, implicitReadAccessesBlock));
               }
            }
         }
      }

      return output;
   }

   /**
    * Generates code to clear is-updated flag and to read from receive buffer.
    * 
    * @param block
    * @param req
    * @param transformerError
    */
   private static void generateClearIsUpdatedFlagAndReadBuffer(final CStatements block, final RteReceiveReadRequest.BufferReadRequest req,
         final XfrmErrorVariable transformerError)
   {
      // Two sources: a receive buffer, or the connected parameter buffer when the receiver is
      // connected to a parameter.
      final RVariableDataInstance rvdi = req.getRvdi();
      if (!rvdi.hasParameterConnection())
      {
         final ReceiveBufferInstance rb = rvdi.getReceiveBuffer();
         final CPrimitiveVariable updateFlag = rb.getUpdateFlag(rvdi);
         // Without an update flag, nothing is reset and only the copy follows.
         if (updateFlag != null)
         {
            // Reset the update flag, if there is one
            block.appendsn(updateFlag.assignValue(CDefine.FALSE));
         }

         final CFunctionBlock function = block.getFunctionBlock();

         // Deserialization must precede the copy below, because the generated deserializer call
         // writes into the buffer variable that is copied next.
         if (rb.hasSerializedData())
         {
            block.appendsn(generateSerializationHandlingBlock(rvdi, function, transformerError));
         }

         // Copies the receive buffer variable into the request's data variable.
         block.appendsn(req.getData().assignValue(rb.getVariable()));

         final CPrimitiveVariable datahandleBufferStatus = req.getStatus();
         final CPrimitiveVariable rbStatus = rb.getStatus(rvdi);
         // The status is copied only when both the caller's status variable and the receive
         // buffer's status exist; otherwise the generated code leaves the caller's status
         // untouched.
         if ((datahandleBufferStatus != null) && (rbStatus != null))
         {
            block.appendsn(datahandleBufferStatus.assignValue(rbStatus));
            // Error prioritisation is generated only for serialized data read inside a task
            // function, where the function-level transformer error variable is used.
            if (rb.hasSerializedData() && (function instanceof TaskFunction))
            {
               // Prioritize the transformer error against 'RTE_E_MAX_AGE_EXCEEDED'
               XfrmUtils.generateSerializerErrorPrioritization(null, block, XfrmUtils.getErrorVariable(function), datahandleBufferStatus, null,
                     null, IRteErrorCodes.RTE_E_MAX_AGE_EXCEEDED, rvdi.getXfrmHigherPriorityErrorCode());
            }
         }
      }
      else
      {
         // Parameter connection: a plain copy from the parameter buffer, with no update flag,
         // status or deserialization.
         block.appendsn(req.getData().assignValue(
               rvdi.getConnectedParameterDataInstance().getActualParameterBufferVariable(false, false)));
      }
   }

   /**
    * Generates the reads for the given requests, grouped by coherency group and data consistency mechanism.
    * 
    * @param context
    * @param function
    * @param readRequests
    * @param transformerError
    * @param groupIPChannelsByDC
    * @param implicitReadAccessesBlock
    * @return
    */
   protected static CStatements generateRead(final ICallingContext context, final CFunctionBlock function,
         final Set<RteReceiveReadRequest> readRequests, final XfrmErrorVariable transformerError, final boolean groupIPChannelsByDC,
         final CBlock implicitReadAccessesBlock)
   {
      // Bound to the function block so that helpers can add local variables to the generated
      // function.
      final CStatements output = new CStatements(function);

      // One critical section block shared by every ISR-consistency buffer read and every
      // non-atomic NVRAM read of this call.
      final CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(output);

      // The first request's variable data instance stands in for the whole set when creating the
      // RIPS block; an empty set yields null for both.
      final RVariableDataInstance variableDataInstance = (readRequests.size() > 0) ? (readRequests.iterator().next()).getVdi() : null;

      // All RIPS-consistency buffer reads of this call land in this single block. It is null only
      // when there are no requests, and then no RIPS read can be generated.
      final CStatements ripsCriticalSection = (variableDataInstance != null) ? RIPSApi
            .createRteRipsStartStopBlock(output, variableDataInstance, RteRipsStartStopBlock.APIType.EXPLICIT_READ) : null;
      // Using map of Optional<> to allow null key (requests without coherency group)
      final LinkedHashMap<Optional<CoherencyGroup>, Set<RteReceiveReadRequest>> readRequestsByCG = readRequests.stream()
            .collect(
                  Collectors.groupingBy(e -> Optional.ofNullable(e.coherencyGroup), LinkedHashMap::new,
                        Collectors.mapping(Function.identity(), Collectors.toCollection(LinkedHashSet::new))));

      // groupingBy never creates empty groups, so taking the first element below cannot fail.
      for (final Set<RteReceiveReadRequest> groupedReadRequests : readRequestsByCG.values())
      {
         // Every member of the group carries this same coherency group, or null for the group of
         // requests without one.
         final CoherencyGroup coherencyGroup = groupedReadRequests.iterator().next().coherencyGroup;

         // IP channel reads
         final List<ReceiveReadRequest.IPReceiveReadRequest> ipReadReqs = groupedReadRequests.stream().flatMap(req -> req.getIPAccessReqs().stream())
               .collect(Collectors.toList());
         // receive buffer reads
         final List<RteReceiveReadRequest.BufferReadRequest> bufReadReqs = groupedReadRequests.stream().flatMap(req -> req.getBufAccessReqs().stream())
               .collect(Collectors.toList());
         // NVRAM reads are generated in any case
         groupedReadRequests.forEach(req -> generateReadNvRamBlock(output, criticalSection, req, transformerError, implicitReadAccessesBlock));

         // Grouped path: IP and buffer reads share the coherency group's locks, and each buffer
         // read's own data consistency mechanism is not consulted. Direct COM signal and signal
         // group reads are emitted only in the ungrouped branch.
         if (coherencyGroup != null)
         {
            // all data accesses of the coherency group share the same locks
            final CStatements cgStatements = coherencyGroup.getSharedLocks(output, criticalSection, ipReadReqs, bufReadReqs, false);
            // Generate reads from IP
            generateIPReads(context, transformerError, ipReadReqs, cgStatements, false);
            // Clear Is-Updated Flag and Read Buffer (if Required) ...
            bufReadReqs.stream().forEachOrdered(req -> generateClearIsUpdatedFlagAndReadBuffer(cgStatements, req, transformerError));
         }
         else
         {
            // COM reads
            generateDirectReadsFromComSignals(groupedReadRequests, output, null);
            // Signal group reads follow the signal reads. Both pass no common lock, so each access
            // gets its own OS resource block.
            generateDirectReadsFromComSignalGroups(groupedReadRequests, output, null);

            // IP reads
            if (groupIPChannelsByDC)
            {
               // IP reads with equal lock info share one generated lock block, so several channels
               // under the same lock are read within a single lock.
               final LinkedHashMap<AbstractIPChannel.LockInfo, List<ReceiveReadRequest.IPReceiveReadRequest>> lockGroupedIPWriteReqs = ipReadReqs.stream()
                     .collect(
                           Collectors.groupingBy(req -> req.ipChn.getLockInfo(context, false), LinkedHashMap::new,
                                 Collectors.mapping(Function.identity(), Collectors.toList())));
               for (final AbstractIPChannel.LockInfo lockInfo : lockGroupedIPWriteReqs.keySet())
               {
                  // The lock block supplies the protection, so the reads inside it are generated
                  // without their own locks.
                  final CStatements dcStatements = lockInfo.generate(output);
                  generateIPReads(context, transformerError, lockGroupedIPWriteReqs.get(lockInfo), dcStatements, false);
               }
            }
            else
            {
               // Each IP read generates its own locking.
               generateIPReads(context, transformerError, ipReadReqs, output, true);
            }

            // Clear Is-Updated Flag and Read Buffer (if Required) ...
            // ... directly (without lock).
            bufReadReqs.stream().filter(req -> (req.getDataConsistency() == DataConsistencyMechanismType.NODATACONSISTENCY))
                  .forEachOrdered(req -> generateClearIsUpdatedFlagAndReadBuffer(output, req, transformerError));

            // ... within the critical section
            bufReadReqs
                  .stream()
                  .filter(req -> (req.getDataConsistency() == DataConsistencyMechanismType.ISRDATACONSISTENCY))
                  .forEachOrdered(req -> generateClearIsUpdatedFlagAndReadBuffer(criticalSection, req, transformerError));

            // ...by blocking OS resource
            bufReadReqs
                  .stream()
                  .filter(req -> (req.getDataConsistency() == DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY))
                  .forEachOrdered(
                        req -> generateClearIsUpdatedFlagAndReadBuffer(
                              OsAPI.criticalResourceBlock(output, req.getRvdi().getReceiveBuffer().getOsResource()), req,
                              transformerError));

            // ...using RIPS
            bufReadReqs.stream().filter(req -> (req.getDataConsistency() == DataConsistencyMechanismType.RIPSDATACONSISTENCY))
                  .forEachOrdered(req -> generateClearIsUpdatedFlagAndReadBuffer(ripsCriticalSection, req, transformerError));
         }
      }

      // In the ungrouped branch the buffer reads above are emitted in this order: no consistency
      // directly in output, ISR consistency in the shared critical section, OS resource
      // consistency in one resource block per request, and RIPS consistency in the shared RIPS
      // block. A request matching none of the four filters emits no buffer read there.
      return output;
   }

   /**
    * Generates the reads of data that is read directly from COM signals.
    * 
    * @param requests
    * @param output
    * @param commonLock
    */
   private static void generateDirectReadsFromComSignals(final Set<RteReceiveReadRequest> requests, final CStatements output,
         final CStatements commonLock)
   {
      // In the shown callers commonLock is null, so each signal read is wrapped in the OS resource
      // block of its signal.
      for (final RteReceiveReadRequest req : requests)
      {
         final RVariableDataInstance rvdi = req.getVdi();
         // only for data read directly from an intra-partition COM signal
         if (rvdi.isDirectlyReadFromCom() && (rvdi.getIntraPartitionReceiveSignals().size() > 0))
         {
            // Only the first intra-partition receive signal is read, even if several are mapped.
            final ReceiveSignal signal = rvdi.getIntraPartitionReceiveSignals().iterator().next();
            final CVariable dest = req.data;
            final AbstractImplementationDataType signalType = signal.getBufferType(dest.getDataType());
            // A local buffer is created on every iteration but added to the function only when a
            // conversion is needed.
            CVariable internalBuffer = signalType.createCVariable("Rte_InternalBuffer", null, CScope.LOCAL);
            final CStatements signalAccessBlock = (commonLock == null) ? OsAPI.criticalResourceBlock(output, signal.getOsResource())
                  : commonLock;

            // The formula is derived from the signal's network representation and the
            // destination's type; when it is null, the signal is read straight into dest.
            final ConversionFormula formula = signal.getNetworkRepresentationFormula(rvdi, internalBuffer, dest, new VariableDescriptor(
                  dest));
            if (formula != null)
            {
               output.getFunctionBlock().addLocalVariable(internalBuffer);
               // The raw signal is read into the local buffer first, then converted into dest
               // within the same protected block.
               signalAccessBlock.appendsn(signal.generateCall(internalBuffer));

               formula.generateConversion(signalAccessBlock, internalBuffer, dest, signal, rvdi, null);
            }
            else
            {
               signalAccessBlock.appendsn(signal.generateCall(dest));
            }
         }
      }
   }

   /**
    * Counterpart of the signal reads for signal groups: for each request read directly from COM,
    * the first intra-partition signal group mapping is used. The group is received first, then its
    * shadow signals are read into the request's data, all inside one OS resource block unless a
    * common lock is given.
    */
   private static void generateDirectReadsFromComSignalGroups(final Set<RteReceiveReadRequest> requests, final CStatements output,
         final CStatements commonLock)
   {
      for (final RteReceiveReadRequest req : requests)
      {
         final RVariableDataInstance rvdi = req.getVdi();
         // only for data read directly from an intra-partition COM signal group
         if (rvdi.isDirectlyReadFromCom() && (rvdi.getIntraPartitionReceiveSignalGroupMappings().size() > 0))
         {
            final ReceiveSignalGroupMapping receiveSignalGroupMapping = rvdi.getIntraPartitionReceiveSignalGroupMappings().iterator()
                  .next();
            final ReceiveSignalGroup signalGroup = receiveSignalGroupMapping.getSignalGroup();
            final CStatements signalGroupAccessBlock = (commonLock == null) ? OsAPI.criticalResourceBlock(output, signalGroup
                  .getOsResource()) : commonLock;

            signalGroupAccessBlock.appendsn(signalGroup.generateCall());
            // reset the application data type of the destination before the shadow signal calls
            req.data.setApplDataType(receiveSignalGroupMapping.getVariableDataInstance().getApplicationDataType());
            // The shadow signal calls depend on the application data type set just before.
            receiveSignalGroupMapping.generateReceiveShadowSignalsCall(signalGroupAccessBlock, req.data);
         }
      }
   }

   /**
    * 
    * @param context
    * @param transformerError
    * @param ipReadReqs
    * @param statements
    * @param generateLocks
    */
   private static void generateIPReads(final ICallingContext context, final XfrmErrorVariable transformerError,
         final List<ReceiveReadRequest.IPReceiveReadRequest> ipReadReqs, final CStatements statements, final boolean generateLocks)
   {
      // Per request, the emitted order is: clear this receiver's is-updated flags, read the status
      // channel, read the data, then handle transformer errors.
      for (final ReceiveReadRequest.IPReceiveReadRequest request : ipReadReqs)
      {
         final CPrimitiveVariable status = request.getStatus();
         final VariableDataIPChannel variableIPChannel = request.ipChn;

         // Reset the is-updated flags belonging to this receiver
         for (final IsUpdatedIPChannel isUpdatedIPChannel : variableIPChannel.getIsUpdatedIPChannels())
         {
            // We have to keep track to which receive variable the is updated buffer corresponds to
            if (request.getRvdi().equals(isUpdatedIPChannel.getDestRVariableDataInstance()))
            {
               // An IP channel may feed several receivers, so only the is-updated channels whose
               // destination is this receiver are written FALSE.
               isUpdatedIPChannel.generateIPSendWrite(context, statements, status, generateLocks, new ICValue[] { CDefine.FALSE });
            }
         }

         // The status channel is read into the status variable only when both exist.
         if ((variableIPChannel.getStatusChannel() != null) && (status != null))
         {
            variableIPChannel.getStatusChannel().generateIPReceiveRead(context, statements, null, generateLocks, new CVariable[] { status });
         }

         // The status variable is passed only to queued channels or sender-id dispatch; for other
         // channels the data read is generated without it.
         generateIPReceiveRead(context, statements, request.getData(),
               (variableIPChannel.isQueued() || !variableIPChannel.getChannelsHandledByIPSenderId().isEmpty()) ? status : null,
               variableIPChannel, generateLocks);

         // Channels dispatched by sender id carry transformer results. In task functions the
         // maximum-age error is weighed against the transformer error, and the transformer error
         // argument is then assigned.
         if (variableIPChannel.getChannelsHandledByIPSenderId().size() > 0)
         {
            if (statements.getFunctionBlock() instanceof TaskFunction)
            {
               XfrmUtils.generateSerializerErrorPrioritization(context, statements, XfrmUtils.getErrorVariable(statements.getFunctionBlock()),
                     status, null, null, IRteErrorCodes.RTE_E_MAX_AGE_EXCEEDED, ((RVariableDataInstance) request.getRvdi()).getXfrmHigherPriorityErrorCode());
            }
            XfrmUtils.generateTransformerErrorArgAssignment(transformerError, statements);
         }
      }
   }

   /**
    * 
    * @param context
    * @param output
    * @param dest
    * @param statusVariable
    * @param variableIPChannel
    * @param generateLocks
    */
   public static void generateIPReceiveRead(final ICallingContext context, final CStatements output, final CVariable dest,
         final CPrimitiveVariable statusVariable, final VariableDataIPChannel variableIPChannel, final boolean generateLocks)
   {
      // Without sender-id channels this is a single read into dest. Otherwise the channel delivers
      // a sender id, and a switch reads the data from the channel belonging to that sender.
      final Set<VariableDataIPChannel> channelsHandledByIPSenderId = variableIPChannel.getChannelsHandledByIPSenderId();

      if (channelsHandledByIPSenderId.isEmpty())
      {
         variableIPChannel.generateIPReceiveRead(context, output, statusVariable, generateLocks, new CVariable[] { dest });
      }
      else
      {
         // The function's local transformer error variable is reset before any deserializer result
         // is stored in it.
         final XfrmErrorVariable localXfrmErrorVar = XfrmUtils.getErrorVariable(output.getFunctionBlock());
         XfrmUtils.generateXfrmErrorResetInTask(output, localXfrmErrorVar);
         // sender id, initialized with the local sender id
         final CVariable ipSenderId = output.getFunctionBlock().addLocalVariable(ImplementationDataTypes.getInstance().getUint16(),
               "Rte_IPSenderId", CPrimitiveValue.unsignedValue(BufferQueueIPChannelAllocator.LOCAL_SENDER_ID.getNumericalValue().intValue()));

         // Only a queued channel gets the status variable; the value read here is the sender id,
         // not the data.
         variableIPChannel.generateIPReceiveRead(context, output,
               variableIPChannel.isQueued() ? statusVariable : null, generateLocks, new CVariable[] { ipSenderId });

         // dispatch on the sender id
         final SwitchCaseBlock switchSignalId = output.switchCaseBlock(ipSenderId);
         // Set to the channel carrying the local sender id, if any; that channel is read in the
         // default branch rather than in a case.
         VariableDataIPChannel defaultLocalSender = null;

         // Ends up as the first non-null deserializer among the non-local channels: while it is
         // still null, each later channel's deserializer overwrites it.
         InvSRXfrmChainFunc firstDeserializer = null;
         for (final VariableDataIPChannel channelHandledByIPSenderId : channelsHandledByIPSenderId)
         {
            // No case is generated for the local sender id. Since Rte_IPSenderId is initialised
            // with that id, an unchanged value reaches the default branch.
            if (channelHandledByIPSenderId.getIPSenderId() == BufferQueueIPChannelAllocator.LOCAL_SENDER_ID)
            {
               defaultLocalSender = channelHandledByIPSenderId;
               continue;
            }
            final CaseStatement caseIPSenderId = switchSignalId.addCase((channelHandledByIPSenderId.getIPSenderId()));
            final InvSRXfrmChainFunc deserializer = channelHandledByIPSenderId.getInvSRXfrmChainFunc();

            if (firstDeserializer == null)
            {
               firstDeserializer = deserializer;
            }

            if (deserializer != null)
            {
               // The raw buffer and its length are local to this case. The length starts at the
               // raw data type's size and is passed to the read together with the buffer.
               final CVariable rawValue = caseIPSenderId.addLocalVariable(deserializer.getRawValue());
               final CVariable rawValueLength = caseIPSenderId.addLocalVariable(ImplementationDataTypes.getInstance()
                     .getImplementationDataTypeForXfrmBufferLengthType(), "rawValueLength",
                     CPrimitiveValue.unsignedValue(deserializer.getRawDataType().getSizeOf()));
               channelHandledByIPSenderId.generateIPReceiveRead(context, caseIPSenderId, null, generateLocks, new CVariable[] { rawValue,
                     rawValueLength });
               // The deserializer turns the raw value into dest, and its return value is stored in
               // the local transformer error variable.
               caseIPSenderId.appendsn(localXfrmErrorVar.assignValue(deserializer.getFunctionPrototype().call(rawValue, rawValueLength, dest)));
            }
            else
            {
               // Without a deserializer, the channel's data is read straight into dest.
               channelHandledByIPSenderId.generateIPReceiveRead(context, caseIPSenderId, null, generateLocks, new CVariable[] { dest });
            }
         }
         // CASE default
         CStatements block = switchSignalId.addDefault();
         // For unknown senders or the local sender, the deserializer may be called without data
         // when it is marked to run despite data unavailability.
         if (firstDeserializer != null && firstDeserializer.isExecuteDespiteDataUnavailability())
         {
            CStatements deserializerBlock = block;
            if (variableIPChannel.isQueued())
            {
               // Queued channel with the queued setting on: the default becomes {
               // deserializer(NULL, 0, dest); if (status != RTE_E_NO_DATA) { local read } }, so
               // the deserializer always runs first. statusVariable must be non-null on this path.
               if (IntermediateModel.getInstance().getEcucAccessor().rte.isExecuteTransformersDespiteLocalDataQueued())
               {
                  deserializerBlock = block.statements();
                  block = block.ifBlock((statusVariable.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA)));
               }
               else
               {
                  // Queued channel with the setting off: if (status == RTE_E_NO_DATA) {
                  // deserializer(NULL, 0, dest); } else { local read }, so the deserializer runs
                  // only when no data arrived.
                  IfBlock ifNoData = block.ifBlock((statusVariable.isEqualTo(IRteErrorCodes.RTE_E_NO_DATA)));
                  deserializerBlock = ifNoData;
                  block = ifNoData.elseBlock();
               }
            }
            // For an unqueued channel the call is generated only when the unqueued setting is on.
            // deserializerBlock is then the default block itself, so the call precedes the local
            // read or the no-data status.
            if (variableIPChannel.isQueued() || IntermediateModel.getInstance().getEcucAccessor().rte.isExecuteTransformersDespiteLocalDataUnqueued())
            {
               // call the deserializer without data
               deserializerBlock.appendsn(localXfrmErrorVar.assignValue(firstDeserializer.getFunctionPrototype()
                     .call(CNullPtrDefine.INSTANCE, CPrimitiveValue.unsignedValue(0L), dest)));
            }
         }
         // Without a local sender channel, the default branch reports RTE_E_NO_DATA, which
         // requires a non-null statusVariable.
         if (defaultLocalSender == null)
         {
            block.appendsn(statusVariable.assignValue(IRteErrorCodes.RTE_E_NO_DATA));
         }
         else
         {
            defaultLocalSender.generateIPReceiveRead(context, block, null, generateLocks, new CVariable[] { dest });
         }
      }
   }

   /**
    * Generates a block to read from a non-volatile data block.
    * @param output
    * @param criticalSection
    * @param request
    * @param transformerErrorArg
    * @param implicitReadAccessesBlock
    */
   private static void generateReadNvRamBlock(final CStatements output, final CriticalSectionBlock criticalSection,
         final RteReceiveReadRequest request, final XfrmErrorVariable transformerErrorArg, CBlock implicitReadAccessesBlock)
   {
      // Only receivers backed by an NVRAM block element are handled; for all others nothing is
      // generated.
      final RVariableDataInstance rvdi = request.getVdi();

      // Exactly one of four ways is chosen, in this precedence: texttable mapping for primitive
      // variables, intra-ECU transformer, intra-ECU re-transformer, plain assignment.
      if (rvdi.getNvRamBlockElement() != null)
      {
         final CVariable data = request.data;
         final CVariable ramBlockElement = rvdi.getNvRamBlockElement();
         final DataPrototypeTexttableMapping mapping = rvdi.getDataPrototypeTexttableMapping();
         // If the type is accessed atomically, a critical section is not required.
         final CStatements outputBlock = (ramBlockElement.getDataType().isAtomicAccess()) ? output : criticalSection;

         // The texttable mapping is used only when both sides are primitive variables; otherwise
         // the transformer checks follow.
         if ((mapping != null) && (ramBlockElement instanceof CPrimitiveVariable) && (data instanceof CPrimitiveVariable))
         {
            outputBlock.appendsn(mapping.assign((CPrimitiveVariable) data, (CPrimitiveVariable) ramBlockElement));
         }
         else
         // use transformers...
         if (rvdi.getConnectedIntraEcuTransformer() != null)
         {
            /* call the connected intra-ECU transformer */
            rvdi.getConnectedIntraEcuTransformer().generateIntraEcuCallAndOutputAssignment((CArray) data, ramBlockElement, outputBlock);
            // The intra-ECU transformer path expects data to be a CArray.
            final CFunctionBlock function = output.getFunctionBlock();
            // Success status is assigned only in task functions and only when the request has a
            // status variable.
            if ((function instanceof TaskFunction) && (request.status != null))
            {
               outputBlock.appendsn(request.status.assignValue(getStatusVariable(function, IRteErrorCodes.RTE_E_OK)));
            }

            XfrmUtils.generateTransformerErrorArgAssignment(transformerErrorArg, outputBlock);
         }
         else
         if (rvdi.getIntraEcuReTransformer() != null)
         {
            // Here the RAM block element must be a CArray. The re-transformer receives the status
            // variable and the enclosing implicit read block, so it may place code outside
            // outputBlock.
            rvdi.getIntraEcuReTransformer().generateIntraEcuCallAndOutputAssignment(data, (CArray) ramBlockElement, request.status, outputBlock, implicitReadAccessesBlock);
            XfrmUtils.generateTransformerErrorArgAssignment(transformerErrorArg, outputBlock);
         }
         else
         {
            // Plain copy from the RAM block element into the request's data.
            outputBlock.appendsn(data.assignValue(ramBlockElement));
         }
      }
   }

   /**
    * Generates the deserialization of the receive buffer's raw value and the propagation of the transformer error.
    * 
    * @param rvdi
    * @param function
    * @param transformerError
    * @return
    */
   private static CStatements generateSerializationHandlingBlock(final RVariableDataInstance rvdi, final CFunctionBlock function,
         final XfrmErrorVariable transformerError)
   {
      // Returns a standalone statement list that the caller appends before copying the buffer
      // variable; the deserializer writes into that variable.
      final ReceiveBufferInstance rb = rvdi.getReceiveBuffer();
      final XfrmErrorVariable rbXfrmError = rb.getTransformerError();
      final CFunctionPointer deserializer = rb.getInvSRXfrmChainFuncPtr();
      final CArray rawValue = rb.getRawValue();
      final CPrimitiveVariable rawValueLength = rb.getRawValueLength();
      final CVariable value = rb.getVariable();
      final XfrmErrorVariable localXfrmError = XfrmUtils.getErrorVariable(function);
      final CStatements xformerHandling = new CStatements();
      final CStatements deserializerBlock;
      final ICValue deserializerCall;
      // Two modes. If the chain runs despite data unavailability and the unqueued setting is on,
      // the chain function is called unconditionally. Otherwise the call goes through the buffer's
      // function pointer, guarded by a non-null check.
      if (rvdi.getInvSRXfrmChainFunc().isExecuteDespiteDataUnavailability()
            && IntermediateModel.getInstance().getEcucAccessor().rte.isExecuteTransformersDespiteLocalDataUnqueued())
      {
         deserializerBlock = xformerHandling;
         deserializerCall = rvdi.getInvSRXfrmChainFunc().call(rawValue, rawValueLength, value);
      }
      else
      {
         // call the deserializer only if a new value was received
         deserializerBlock = xformerHandling.ifBlock(CNullPtrDefine.INSTANCE.isNotEqualTo(deserializer));
         // Example: the chain does not run despite unavailability, so the pointer call is guarded
         // and the pointer is cleared afterwards; the deserializer therefore runs at most once for
         // each time the pointer is set. If the chain runs despite unavailability but the setting
         // is off, the call stays guarded and the pointer is not cleared.
         deserializerCall = deserializer.call(rawValue, rawValueLength, value);
      }
      // The result goes to the function's local error first and is then stored in the buffer's
      // error variable, so it outlasts this call.
      deserializerBlock.appendsn(localXfrmError.assignValue(deserializerCall));
      deserializerBlock.appendsn(rbXfrmError.assignValue(localXfrmError));
      if (!rvdi.getInvSRXfrmChainFunc().isExecuteDespiteDataUnavailability())
      {
         deserializerBlock.appendsn(deserializer.assignValue(CNullPtrDefine.INSTANCE));
      }
      // The caller's transformer error argument is assigned from the buffer's stored error, which
      // also covers reads where no deserializer call took place.
      XfrmUtils.generateTransformerErrorArgAssignment(xformerHandling, transformerError, rbXfrmError);
      // Reloads the local error from the buffer's stored error, so later error prioritisation in
      // the function sees the last deserialization result even when the guarded call was skipped.
      xformerHandling.appendsn(localXfrmError.assignValue(rbXfrmError));
      return xformerHandling;
   }

}
