/*
 * Turns the RTE's intermediate model into service requests for the Os, Com, LdCom, NvM and
 * transformer modules when a service-request push event arrives. doInvoke checks the event,
 * verifies the AUTOSAR model and the RTE configuration, and then runs the allocate methods, which
 * walk the partitions and channels of the intermediate model. Each allocate method builds entry
 * objects, wraps them in a request and adds it to the event, but only for services the event
 * reports as provided. Problems found while allocating go into one shared status that is attached
 * to the event as a message. Any exception disables the event. The IntermediateModel singleton is
 * reset afterwards, so the helpers that call IntermediateModel.getInstance() rely on doInvoke
 * having created the model first.
 */
package lorlara.tresos.rte2.oscomconfig;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.guidedconfig.api.pushservice.AbstractPushEvent;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.generator.AbstractRteGenerator;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signalgroups.AbstractComSignalGroup;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.IPChannelGroup;
import lorlara.tresos.rte2.model.ipchannel.IPGroupChannel;
import lorlara.tresos.rte2.model.os.OsActionType;
import lorlara.tresos.rte2.model.os.OsInterrupt;
import lorlara.tresos.rte2.model.os.OsResourceType;
import lorlara.tresos.rte2.model.os.ScheduleTableAction;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.preprocessor.PreProcessor;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.rte2.verifier.EcuExtractVerifier;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import eb.tresos.com.svcneeds.ComPushOperation;
import eb.tresos.com.svcneeds.ComSignal;
import eb.tresos.com.svcneeds.ComSignalGroup;
import eb.tresos.ldcom.svcneeds.IConstants;
import eb.tresos.ldcom.svcneeds.LdComPdu;
import eb.tresos.nvm.svcneeds.NvMBlock;
import eb.tresos.nvm.svcneeds.NvMPushOperation;
import eb.tresos.os.svcneeds.OsAlarm;
import eb.tresos.os.svcneeds.OsEvent;
import eb.tresos.os.svcneeds.OsIocChannel;
import eb.tresos.os.svcneeds.OsPushOperation;
import eb.tresos.os.svcneeds.OsResource;
import eb.tresos.os.svcneeds.OsScheduleTable;
import eb.tresos.os.svcneeds.OsSpinlock;
import eb.tresos.os.svcneeds.OsTask;
import eb.tresos.svclib.api.event.ServiceDescriptor;
import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.event.SvcRequestsEvent;
import eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation;
import eb.tresos.swcutils.api.asr40.AbstractBaseTypePropertiesAccessor;
import eb.tresos.swcutils.api.asr40.TargetDepBaseTypePropertiesAccessor;
import eb.tresos.swcutils.api.verifier.asr40.external.RteBswModuleDescriptionVerifier;
import eb.tresos.swcutils.api.verifier.asr40.external.RteGeneralVerifier;
import eb.tresos.swcutils.api.verifier.asr40.external.RteSystemDescriptionVerifier;
import eb.tresos.swcutils.helpers.GeneralHelpers;
import eb.tresos.xfrm.svcneeds.XfrmMapping;
import eb.tresos.xfrm.svcneeds.XfrmPushOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Push operation with no fields; all state lives in locals and the event, and each doInvoke call
 * creates and then resets the IntermediateModel singleton.
 */
public class RteSvcAsRequestOperation extends AbstractSvcRequestOperation
{
   /**
    * Runs the steps in a fixed order: filter the event, return if no service is provided, then
    * verify, preprocess and check the configuration, throwing at the first failing status. Only
    * then does it allocate. A failure at any step adds FAILED_TO_ADD_OS_COM_OBJECTS and disables
    * the event.
    */
   @Override
   public void doInvoke(AbstractPushEvent event)
   {
      // Other push event types are ignored without any message.
      if (!(event instanceof SvcRequestsEvent))
         return;

      final SvcRequestsEvent svcEvent = (SvcRequestsEvent) event;
      if (svcEvent.getEventType() != SvcRequestsEvent.EventType.request)
         return; // only send AS when in request mode

      // These flags only decide whether any work is needed at all; allocateOs and the other
      // allocate methods check the provided services again themselves.
      final boolean canAllocEvents = svcEvent.isServiceProvided(OsPushOperation.SERVICE_OS_EVENT_1);
      final boolean canAllocResources = svcEvent.isServiceProvided(OsPushOperation.SERVICE_OS_RESOURCE_1);
      final boolean canAllocAlarms = svcEvent.isServiceProvided(OsPushOperation.SERVICE_OS_ALARM_1);
      final boolean canAllocScheduleTables = svcEvent
            .isServiceProvided(OsPushOperation.SERVICE_OS_SCHEDULETABLE_1);
      final boolean canAllocIocChannels = svcEvent.isServiceProvided(OsPushOperation.SERVICE_OS_IOCCHANNEL_1);
      final boolean canAllocTasks = svcEvent.isServiceProvided(OsPushOperation.SERVICE_OS_TASK_1);
      final boolean canAllocSpinlocks = svcEvent.isServiceProvided(OsPushOperation.SERVICE_OS_SPINLOCK_1);
      final boolean canAllocSignals = svcEvent.isServiceProvided(ComPushOperation.SERVICE_COM_SIGNAL_1);
      final boolean canAllocSignalGroups = svcEvent.isServiceProvided(ComPushOperation.SERVICE_COM_SIGNALGROUP_1);
      final boolean canAllocLdComSignals = svcEvent.isServiceProvided(IConstants.SERVICE_LDCOM_PDUS);
      final boolean canAllocNvmBlocks = svcEvent.isServiceProvided(NvMPushOperation.SERVICE_NVM_BLOCKS_1);
      // The flag is true if at least one module type reported by the event has a transformer
      // service descriptor that the event provides. For example, with two module types where only
      // the second one's descriptor is provided, count() is 1 and the flag is true.
      final boolean canAllocAnyXfrmMappings = svcEvent.getModuleTypes().stream()
            .map(moduleType -> XfrmPushOperation.getServiceDescriptorForModuleType(moduleType))
            .filter(serviceDesc -> svcEvent.isServiceProvided(serviceDesc)).count() > 0;

      // Returning here skips model building and verification, and adds no message, when the event
      // provides none of the services this operation can fill.
      if (!(canAllocSignals || canAllocSignalGroups || canAllocEvents || canAllocResources || canAllocAlarms
            || canAllocScheduleTables || canAllocIocChannels || canAllocTasks || canAllocSpinlocks
            || canAllocLdComSignals || canAllocNvmBlocks || canAllocAnyXfrmMappings)) {
         return;
      }

      try {
         // Looks up the Rte, Os and Com module configurations from the event; together they back
         // the EcuC accessor built below.
         final DCtxt rteCtxt = getModuleConfiguration(svcEvent, "Rte");
         final DCtxt osCtxt = getModuleConfiguration(svcEvent, "Os");
         final DCtxt comCtxt = getModuleConfiguration(svcEvent, "Com");
         final String ecuId = svcEvent.getEcuId();

         // The accessor's rte view supplies the generation phase that selects the verifiers below.
         // It is also passed to the allocate methods for Os, schedule table and transformer
         // settings.
         final EcuCDataModelAccessor ecucAccessor = new EcuCDataModelAccessor(rteCtxt, osCtxt, comCtxt);

         // Without an AUTOSAR root, verification and preprocessing cannot run, so the whole
         // operation fails through the catch block.
         final IAUTOSAR autosarRoot = (IAUTOSAR) DataModelAccess.getRootFromAutosarModel(IAUTOSAR.class, rteCtxt);
         if (autosarRoot == null) {
            throw new OperationStatusException(RteOperationStatus.FAILED_TO_FIND_ROOT_NODE_OF_SYSTEM_MODEL());
         }

         // Creates the intermediate model that the allocate steps read; later code also reaches it
         // through IntermediateModel.getInstance(), and the finally block resets it.
         final IntermediateModel imModel = IntermediateModel.create(ecucAccessor);

         // A single status gathers the results of every verifier that runs, so all of their
         // findings are reported together in one exception rather than stopping at the first
         // verifier.
         final APIOperationStatus sysdVerifyStatus = APIOperationStatus.getOkStatus();
         RteGeneralVerifier.INSTANCE.verify(autosarRoot, sysdVerifyStatus);
         // In the BSW_SCHED_ONLY phase, the system description and ECU extract verifiers are
         // skipped. If Com, LdCom, NvM or transformer services are provided in that phase, the
         // event only gets an informational message and processing goes on.
         if (!GenerationPhase.BSW_SCHED_ONLY.equals(ecucAccessor.rte.getGenerationPhase())) {
            RteSystemDescriptionVerifier.INSTANCE.verify(autosarRoot, sysdVerifyStatus);
            EcuExtractVerifier.verify(autosarRoot, ecuId, sysdVerifyStatus);
         } else if (canAllocSignals || canAllocSignalGroups || canAllocLdComSignals || canAllocNvmBlocks
               || canAllocAnyXfrmMappings) {
            svcEvent.addMessage(RteOperationStatus.SVCAS_GENERATOR_OUTPUT_BSW_SCHED_ONLY());
         }
         // The BSW module description is verified in every phase except RTE_ONLY.
         if (!GenerationPhase.RTE_ONLY.equals(ecucAccessor.rte.getGenerationPhase())) {
            RteBswModuleDescriptionVerifier.INSTANCE.verify(autosarRoot, sysdVerifyStatus);
         }
         // Only an unsuccessful verification stops the operation; the exception carries the
         // collected status into the catch block for logging.
         if (!sysdVerifyStatus.isOk()) {
            throw new OperationStatusException(sysdVerifyStatus);
         }

         final APIOperationStatus preProcessorStatus = APIOperationStatus.getOkStatus();
         // The base type properties depend on the event's target and derivate, and they feed the
         // preprocessor.
         final AbstractBaseTypePropertiesAccessor baseTypePropertiesAccessor = new TargetDepBaseTypePropertiesAccessor(
               rteCtxt, svcEvent.getTarget(), svcEvent.getDerivate());
         final PreProcessor preProcessor = new PreProcessor(autosarRoot, baseTypePropertiesAccessor, ecuId,
               ecucAccessor.rte.getGenerationPhase(), preProcessorStatus);
         // Preprocessing runs after the intermediate model is created and after verification has
         // passed, and before any allocate step reads the model; its errors abort through its own
         // status.
         preProcessor.buildIntermediateModel();
         if (!preProcessorStatus.isOk()) {
            throw new OperationStatusException(preProcessorStatus);
         }

         // If the configuration check fails, its status is thrown and no requests are added.
         final APIOperationStatus configVerifyStatus = APIOperationStatus.getOkStatus();
         if (!AbstractRteGenerator.verifyConfiguration(ecucAccessor.rte.getGenerationPhase(), true,
               configVerifyStatus)) {
            throw new OperationStatusException(configVerifyStatus);
         }

         // Os and Com allocation add their problems to this status rather than throwing, so
         // requests that are already added stay in place. LdCom, NvM and transformer allocation do
         // not report into it.
         final APIOperationStatus status = APIOperationStatus.getOkStatus();
         allocateOs(svcEvent, ecucAccessor, imModel, status);
         allocateCom(svcEvent, imModel, status);
         allocateLdCom(svcEvent, imModel);
         allocateNvm(svcEvent, imModel);
         allocateXfrm(svcEvent, ecucAccessor, imModel, canAllocAnyXfrmMappings);

         // Collected problems are attached to the event as a message whenever the status is not
         // absolutely OK; the event stays enabled.
         if (!status.isAbsolutelyOk()) {
            svcEvent.addMessage(status);
         }
      } catch (final Exception e) {
         // The class check is exact, so only a plain OperationStatusException has its status
         // logged; a subclass or any other exception is logged as the exception object itself.
         ErrorLog.INSTANCE
               .log(e.getClass().equals(OperationStatusException.class) ? ((OperationStatusException) e).getStatus()
                     : e);
         svcEvent.addMessage(RteOperationStatus.FAILED_TO_ADD_OS_COM_OBJECTS());
         // Disabling the event is the failure signal; requests added before the exception are not
         // removed here.
         svcEvent.disable();
         return;
      } finally {
         // Runs on success, on the early return in catch, and on any other exit, so the next
         // invocation starts without a leftover model.
         IntermediateModel.resetInstance();
      }
   }

   /**
    * Collects one NvM block entry for every NvRAM block of every NvSoftwareComponentInstance, in
    * partition order, and sends them all in one request. Component instances of other types add
    * nothing.
    */
   private void allocateNvm(SvcRequestsEvent svcEvent, IntermediateModel imModel) throws IOException
   {
      final List<NvMBlock.BlockEntry> blocks = imModel.getPartitions().stream()
            .flatMap(partition -> partition.getAtomicComponentInstances().stream())
            .filter(aswc -> aswc instanceof NvSoftwareComponentInstance)
            .flatMap(aswc -> ((NvSoftwareComponentInstance) aswc).getNvRamBlocks().values().stream())
            .map(nvRamBlock -> nvRamBlock.getSvcAsEntry()).collect(Collectors.toList());

      // Service availability is checked here, not by the caller; if either the list is empty or
      // the service is missing, no request is added.
      if (!blocks.isEmpty() && svcEvent.isServiceProvided(NvMPushOperation.SERVICE_NVM_BLOCKS_1)) {
         final NvMBlock request = new NvMBlock();
         request.setEntries(blocks);
         svcEvent.addRequestFromObject(NvMPushOperation.SERVICE_NVM_BLOCKS_1, request);
      }
   }

   /**
    * Adds one transformer mapping request per transformer module type in the model, and only for
    * module types whose service the event provides. canAllocAnyXfrmMappings comes from doInvoke
    * and is used only to decide whether to warn.
    */
   private void allocateXfrm(SvcRequestsEvent svcEvent, EcuCDataModelAccessor ecucAccessor,
         IntermediateModel imModel, boolean canAllocAnyXfrmMappings) throws IOException
   {
      for (final String xfModuleType : imModel.getXfModuleType2Entries().keySet()) {
         // The map value is cast to a raw TreeSet and passed as the request's entries, keeping the
         // set's ordering.
         final TreeSet<XfrmMapping.XfrmMappingEntry> entries = (TreeSet) imModel.getXfModuleType2Entries()
               .get(xfModuleType);
         // Each module type maps to its own service descriptor, so a module type whose service is
         // not provided is skipped without a message.
         final ServiceDescriptor serviceDesc = XfrmPushOperation.getServiceDescriptorForModuleType(xfModuleType);
         if (svcEvent.isServiceProvided(serviceDesc)) {
            final XfrmMapping request = new XfrmMapping();
            request.setEntries(entries);
            svcEvent.addRequestFromObject(serviceDesc, request);
         }
      }
      // Warns when some transformer service is provided but the model has no mappings at all,
      // except in BSW_SCHED_ONLY, where doInvoke has already added a message about that phase.
      if (canAllocAnyXfrmMappings && imModel.getXfModuleType2Entries().isEmpty()
            && !GenerationPhase.BSW_SCHED_ONLY.equals(ecucAccessor.rte.getGenerationPhase())) {
         svcEvent.addMessage(RteOperationStatus.SVCAS_NO_XFRM_IMPLEMENTATION_MAPPINGS());
      }
   }

   /**
    * Sends the Os requests. Spinlocks, IOC channels and events are collected across the whole
    * model and sent once. Resources, alarms, schedule tables and tasks are sent per partition, so
    * one service can receive several requests, one for each partition that has entries.
    */
   private void allocateOs(SvcRequestsEvent svcEvent, EcuCDataModelAccessor ecucAccessor,
         IntermediateModel imModel, APIOperationStatus status) throws IOException
   {
      // Recomputes the same Os service flags as doInvoke, so this method works from the event
      // alone.
      final boolean canAllocEvents = svcEvent.isServiceProvided(OsPushOperation.SERVICE_OS_EVENT_1);
      final boolean canAllocResources = svcEvent.isServiceProvided(OsPushOperation.SERVICE_OS_RESOURCE_1);
      final boolean canAllocAlarms = svcEvent.isServiceProvided(OsPushOperation.SERVICE_OS_ALARM_1);
      final boolean canAllocScheduleTables = svcEvent
            .isServiceProvided(OsPushOperation.SERVICE_OS_SCHEDULETABLE_1);
      final boolean canAllocIocChannels = svcEvent.isServiceProvided(OsPushOperation.SERVICE_OS_IOCCHANNEL_1);
      final boolean canAllocTasks = svcEvent.isServiceProvided(OsPushOperation.SERVICE_OS_TASK_1);
      final boolean canAllocSpinlocks = svcEvent.isServiceProvided(OsPushOperation.SERVICE_OS_SPINLOCK_1);

      // Without an Os configuration node, no Os request of any kind is added, and no message is
      // given.
      if (ecucAccessor.getOsConfigurationNode() == null) {
         return;
      }

      // Spinlocks are handled before the partition loop because they are collected from the whole
      // model.
      if (canAllocSpinlocks) {
         addOsSpinlocks(svcEvent, imModel);
      }

      // alarm, schedule table, task, resource are partition-specific
      for (final Partition partition : imModel.getPartitions()) {
         String name = partition.getName();
         if (name.isEmpty()) {
            name = "default partition";
         } else {
            name = partition.getName().substring(1);
         }

         // Passes the loop's partition to each helper; a partition with no objects of a kind adds
         // no request for that kind.
         if (canAllocResources) {
            addOsResources(svcEvent, partition);
         }
         if (canAllocAlarms) {
            addOsAlarms(svcEvent, partition, imModel, ecucAccessor);
         }
         if (canAllocScheduleTables) {
            addOsScheduleTables(svcEvent, partition, ecucAccessor, status);
         }
         // Sends one task request per partition that has at least one task.
         if (canAllocTasks) {
            updateTaskAccessingApplications(svcEvent, partition);
         }
      }
      // IOC channels are model-wide, so they are requested once after the loop.
      if (canAllocIocChannels) {
         addIocChannels(svcEvent, imModel);
      }
      // Events come last; each event entry lists the tasks from every partition that use the
      // event.
      if (canAllocEvents) {
         addOsEvents(svcEvent, imModel);
      }
   }

   /**
    * Builds a task entry for each task in the partition through the model task's createTaskEntry
    * and sends them as a single request; a partition with no tasks adds nothing.
    */
   private void updateTaskAccessingApplications(SvcRequestsEvent svcEvent, Partition partition)
         throws IOException
   {
      final List<OsTask.TaskEntry> entries = new ArrayList<>();
      for (final lorlara.tresos.rte2.model.os.OsTask imTask : partition.getOsTasks()) {
         entries.add(imTask.createTaskEntry());
      }
      if (!entries.isEmpty()) {
         final OsTask request = new OsTask();
         request.setEntries(entries);
         svcEvent.addRequestFromObject(OsPushOperation.SERVICE_OS_TASK_1, request);
      }
   }

   /**
    * Builds one IOC channel entry for each single IOC channel and one for each IOC channel group,
    * and sends all of them in one request. Each entry names Rte_Type.h as its include header and
    * gets its type, receiver, sender and communication-semantics settings from the model channel
    * or group.
    */
   private void addIocChannels(SvcRequestsEvent svcEvent, IntermediateModel imModel) throws IOException
   {
      final List<OsIocChannel.IocChannelEntry> entries = new ArrayList<>();
      // Channels are read from the values of the model's IOC channel map, in that map's iteration
      // order.
      for (final AbstractSingleIpChannel imChannel : imModel.getIocIpChannels().values()) {
         final OsIocChannel.IocChannelEntry entry = new OsIocChannel.IocChannelEntry();
         entry.setName(imChannel.getName());
         entry.setIncludeHeaderName(new SingleValue("Rte_Type.h"));

         // type information of channel
         final String iocChannelDataTypeName = imChannel.getDataTypeName();
         // A data type is added only for a non-null, non-empty type name; otherwise the entry
         // carries no type information.
         if ((iocChannelDataTypeName != null) && (iocChannelDataTypeName.length() > 0)) {
            final OsIocChannel.IocDataType dataType = new OsIocChannel.IocDataType();
            dataType.setName(iocChannelDataTypeName);
            dataType.setIsComplexType(new SingleValue(Boolean.toString(imChannel.isComplexType())));
            dataType.setIsArrayOrStringType(new SingleValue(Boolean.toString(imChannel.isArrayType())));
            // The variable-length flag is written only when it is true; when the channel has a
            // fixed length the value is left unset.
            if (imChannel.isVariableLength()) {
               dataType.setVariableLength(new SingleValue(Boolean.toString(true)));
            }
            entry.getDataTypes().add(dataType);
         }

         // receiver information of channel
         for (final Partition destPartition : imChannel.getDestPartitions()) {
            // Destination partitions without an Os application get no receiver entry. Every
            // receiver gets the partition's id, and its name is RxCh_ followed by the application
            // name.
            final DCtxt osApplication = destPartition.getOsApplication();
            if (osApplication != null) {
               final OsIocChannel.IocReceiverProperties irp = new OsIocChannel.IocReceiverProperties();
               irp.setName("RxCh_" + osApplication.getName());
               irp.setId(new SingleValue(Long.toString(destPartition.getId())));
               irp.setApplicationRef(new SingleValue(osApplication.getName()));
               entry.getReceiverProperties().add(irp);
            }
         }

         // sender information of channel
         for (final Partition srcPartition : imChannel.getSrcPartitions()) {
            // Source partitions without an Os application get no sender entry.
            final DCtxt osApplication = srcPartition.getOsApplication();
            if (osApplication != null) {
               final OsIocChannel.IocSenderProperties isp = new OsIocChannel.IocSenderProperties();
               isp.setName("TxCh_" + osApplication.getName());
               isp.setApplicationRef(new SingleValue(osApplication.getName()));
               // A sender id is written only when the channel has several source partitions. For
               // example, sources with applications AppA and AppB give TxCh_AppA and TxCh_AppB,
               // each with its partition id, while a single source AppA gives TxCh_AppA with no
               // id.
               if (imChannel.getSrcPartitions().size() > 1) {
                  isp.setId(new SingleValue(Long.toString(srcPartition.getId())));
               }
               entry.getSenderProperties().add(isp);
            }
         }

         // Queued channels get a buffer length equal to the model's queue length. All other
         // channels use last-is-best semantics.
         if (imChannel.isQueued()) {
            entry.setCommunicationSemantics(new SingleValue(
                  OsIocChannel.IocChannelEntry.COMMUNICATION_SEMANTICS.OsIocQueuedCommunication.name()));
            entry.setBufferLength(new SingleValue(Long.toString(imChannel.getQueueLength())));
         } else {
            entry.setCommunicationSemantics(new SingleValue(
                  OsIocChannel.IocChannelEntry.COMMUNICATION_SEMANTICS.OsIocLastIsBestCommunication.name()));
            // An init value symbol is written only for fixed-length last-is-best channels.
            if (!imChannel.isVariableLength()) {
               entry.setInitValueSymbol(new SingleValue(imChannel.getInitValue().toString()));
            }
         }

         entries.add(entry);
      }

      // Channel groups follow the same pattern as single channels, with three differences: each
      // group channel that has a type name adds a data type, there is no variable-length flag, and
      // there is no init value symbol.
      for (final IPChannelGroup imChannelGroup : imModel.getIocIpChannelGroups().values()) {
         final OsIocChannel.IocChannelEntry entry = new OsIocChannel.IocChannelEntry();
         entry.setName(imChannelGroup.getName());
         entry.setIncludeHeaderName(new SingleValue("Rte_Type.h"));

         // type information of channel group
         for (final IPGroupChannel groupChannel : imChannelGroup.getIPGroupChannels()) {
            // Each group channel with a non-empty type name adds one data type, so a group entry
            // can list several types.
            final String iocGroupChannelDataTypeName = groupChannel.getDataTypeName();
            if ((iocGroupChannelDataTypeName != null) && (iocGroupChannelDataTypeName.length() > 0)) {
               final OsIocChannel.IocDataType dataType = new OsIocChannel.IocDataType();
               dataType.setName(iocGroupChannelDataTypeName);
               dataType.setIsComplexType(new SingleValue(Boolean.toString(groupChannel.isComplexType())));
               dataType
                     .setIsArrayOrStringType(new SingleValue(Boolean.toString(groupChannel.isArrayType())));
               entry.getDataTypes().add(dataType);
            }
         }

         // receiver information of channel group
         if (imChannelGroup.getDestPartition() != null) {
            // A group has at most one destination partition; it gets a receiver entry only if it
            // is non-null and has an Os application.
            final DCtxt osApplication = imChannelGroup.getDestPartition().getOsApplication();
            if (osApplication != null) {
               final OsIocChannel.IocReceiverProperties irp = new OsIocChannel.IocReceiverProperties();
               irp.setName("RxCh_" + osApplication.getName());
               irp.setId(new SingleValue(Long.toString(imChannelGroup.getDestPartition().getId())));
               irp.setApplicationRef(new SingleValue(osApplication.getName()));
               entry.getReceiverProperties().add(irp);
            }
         }

         // sender information of channel group
         for (final Partition srcPartition : imChannelGroup.getSrcPartitions()) {
            // As for single channels, sender ids are written only when the group has more than one
            // source partition.
            final DCtxt osApplication = srcPartition.getOsApplication();
            if (osApplication != null) {
               final OsIocChannel.IocSenderProperties isp = new OsIocChannel.IocSenderProperties();
               isp.setName("TxCh_" + osApplication.getName());
               isp.setApplicationRef(new SingleValue(osApplication.getName()));
               if (imChannelGroup.getSrcPartitions().size() > 1) {
                  isp.setId(new SingleValue(Long.toString(srcPartition.getId())));
               }
               entry.getSenderProperties().add(isp);
            }
         }

         // A queued group uses its queue length as the buffer length; otherwise the group uses
         // last-is-best semantics and gets no init value.
         if (imChannelGroup.isQueued()) {
            entry.setCommunicationSemantics(new SingleValue(
                  OsIocChannel.IocChannelEntry.COMMUNICATION_SEMANTICS.OsIocQueuedCommunication.name()));
            entry.setBufferLength(new SingleValue(Long.toString(imChannelGroup.getQueueLength())));
         } else {
            entry.setCommunicationSemantics(new SingleValue(
                  OsIocChannel.IocChannelEntry.COMMUNICATION_SEMANTICS.OsIocLastIsBestCommunication.name()));
         }

         entries.add(entry);
      }
      // Adds no request when the model has neither IOC channels nor IOC channel groups.
      if (!entries.isEmpty()) {
         final OsIocChannel request = new OsIocChannel();
         request.setEntries(entries);
         svcEvent.addRequestFromObject(OsPushOperation.SERVICE_OS_IOCCHANNEL_1, request);
      }
   }

   /**
    * Decides, table by table, whether the partition's schedule tables go to the Os, and how. The
    * decision depends on the activation mechanism configured for the Rte or the SchM and, for
    * NEXT, on the user schedule table reference. Tables that are not selected, or whose building
    * returns null, are left out of the request.
    */
   private void addOsScheduleTables(SvcRequestsEvent svcEvent, Partition partition,
         EcuCDataModelAccessor ecucAccessor, APIOperationStatus status)
         throws IllegalArgumentException, IOException
   {
      // The Rte and SchM have separate activation settings; a table's isSchMScheduleTable flag
      // selects which setting applies.
      final EcuCDataModelAccessor.ScheduleTableActivation rteScheduleTableActivation = ecucAccessor.rte
            .getOsScheduleTableActivationMechanism();
      final EcuCDataModelAccessor.ScheduleTableActivation schMScheduleTableActivation = ecucAccessor.schM
            .getOsScheduleTableActivationMechanism();
      // The user schedule table reference is used only in the NEXT case below.
      final String userScheduleTableRef = ecucAccessor.rte.getOsScheduleTableUserScheduleTableRef();
      final List<OsScheduleTable.ScheduleTableEntry> entries = new ArrayList<>();
      for (final lorlara.tresos.rte2.model.os.OsScheduleTable imSched : partition.getOsScheduleTables()) {
         OsScheduleTable.ScheduleTableEntry entry = null;
         // SchM tables are added only with ABSOLUTE or RELATIVE activation; under any other
         // setting they produce no entry and no message.
         if (imSched.isSchMScheduleTable()) {
            if (EcuCDataModelAccessor.ScheduleTableActivation.ABSOLUTE
                  .equals(schMScheduleTableActivation)
                  || EcuCDataModelAccessor.ScheduleTableActivation.RELATIVE
                        .equals(schMScheduleTableActivation)) {
               // rte has to provide Absolute and Relative activation
               entry = addScheduleTable(ecucAccessor, imSched, null, status);
            }

         } else if (EcuCDataModelAccessor.ScheduleTableActivation.ABSOLUTE.equals(rteScheduleTableActivation)
               || EcuCDataModelAccessor.ScheduleTableActivation.RELATIVE
                     .equals(rteScheduleTableActivation)) {
            // rte has to provide schedule tables
            entry = addScheduleTable(ecucAccessor, imSched, null, status);

         } else if (EcuCDataModelAccessor.ScheduleTableActivation.NEXT.equals(rteScheduleTableActivation)) {
            // rte for next activation point -> reference to user created schedule table
            if ((userScheduleTableRef != null) && (!"".equals(userScheduleTableRef))) {
               // Reads the partition count from the singleton IntermediateModel, so this only
               // works while doInvoke's model is still alive.
               final int numPartitions = IntermediateModel.getInstance().getPartitions().size();
               // With several partitions, a table outside the BSW partition is added as a
               // standalone table. With exactly one partition, or for the BSW partition's table,
               // it is merged into the user table. For example, one partition always merges, and
               // three partitions merge only the BSW partition's table.
               if ((numPartitions != 1)
                     && (!imSched.getPartition().equals(IntermediateModel.getInstance().getBswPartition()))) {
                  // if the system has more than one partition and this sched table doesn't belong to the
                  // private bsw partition,
                  // the Rte will provide standard schedule tables to OS
                  entry = addScheduleTable(ecucAccessor, imSched, null, status);
               } else {
                  // otherwise merge with the user schedule table
                  entry = addScheduleTable(ecucAccessor, imSched, userScheduleTableRef, status);
               }
            } else {
               // A missing or empty reference with NEXT activation adds an error to the status;
               // the table gets no entry, and the other tables are still processed.
               status.addStatus(RteOperationStatus.MISSING_USER_SCHEDULE_TABLE_REF());
            }
         }
         // The entry is null for skipped tables and for any failure in addScheduleTable; these
         // tables are left out.
         if (entry != null) {
            entries.add(entry);
         }
      }
      // Sends one schedule table request per partition, and only when at least one entry was
      // built.
      if (!entries.isEmpty()) {
         final OsScheduleTable request = new OsScheduleTable();
         request.setEntries(entries);
         svcEvent.addRequestFromObject(OsPushOperation.SERVICE_OS_SCHEDULETABLE_1, request);
      }
   }

   /**
    * Builds a repeating schedule table entry from the model table's actions. When a user table
    * reference is given, it also merges that table's expiry points, event settings and task
    * activations into the entry. Returns null, which makes the caller skip the table, if the Os
    * configuration is absent, the reference does not resolve, the counter tick length is not
    * positive, or the durations differ.
    */
   private OsScheduleTable.ScheduleTableEntry addScheduleTable(EcuCDataModelAccessor ecucAccessor,
         lorlara.tresos.rte2.model.os.OsScheduleTable imSched, String userScheduleTableRef,
         APIOperationStatus status)
   {
      // This null check is repeated here so that the method cannot get past this point without an
      // Os configuration node.
      final DCtxt os = ecucAccessor.getOsConfigurationNode();
      if (os == null) {
         return null;
      }

      final OsScheduleTable.ScheduleTableEntry entry = new OsScheduleTable.ScheduleTableEntry();
      entry.setName(imSched.getName());
      // The counter comes from the table's partition; its name becomes the entry's counter, and it
      // selects the owning application below.
      final DCtxt osCounter = imSched.getPartition().getCounter();
      entry.setOsCounter(new SingleValue(osCounter.getName()));
      // Entries built here are always marked as repeating.
      entry.setRepeating(new SingleValue(Boolean.TRUE.toString()));
      // The duration stays in nanoseconds, as the name gives it, for the expiry point arithmetic
      // below; only the value written to the entry is converted with GeneralHelpers.toSeconds.
      final long durationNanos = imSched.getDuration();
      entry.setDuration(new SingleValue((Double.toString(GeneralHelpers.toSeconds(durationNanos)))));
      final DCtxt osApplication = imSched.getPartition().getOsApplication();
      if (osApplication != null) {
         // The owning application is the one that references the counter. If the partition's own
         // application is a different one, it is listed as an accessing application; if the two
         // are the same, the accessing list is set empty.
         final DCtxt referencingOsApplication = ecucAccessor.os.getReferencingOsApplication(osCounter,
               imSched.getPartition());
         final Collection<SingleValue> accessingApplications = new ArrayList<>();
         entry.setApplicationRef(new SingleValue(referencingOsApplication.getName()));
         if (!referencingOsApplication.equals(osApplication)) {
            accessingApplications.add(new SingleValue(osApplication.getName()));
         }
         entry.setAccessingApplications(accessingApplications);
      }

      // Create expiry points and their activations/settings
      final Map<String, OsScheduleTable.ExpiryPoint> expiryPoints = new LinkedHashMap<>();
      // Each action fires once per period across the table's duration. The expiry point map is
      // keyed by name, so actions that share an offset share one expiry point.
      for (final ScheduleTableAction imAction : imSched.getActions()) {
         final long periodNanos = imAction.getPeriod();
         final long actionOffset = imAction.getOffset();
         // Integer division drops any partial period. For example, a duration of 10,000,000 ns
         // with a period of 3,000,000 ns gives 3 firings. A zero period would throw an
         // ArithmeticException, which doInvoke's catch handles.
         for (long i = 0; i < durationNanos / periodNanos; ++i) {
            // Worked example: with period 5,000,000 ns, offset 1,000,000 ns and duration
            // 10,000,000 ns, i = 0 and i = 1 give offsets 1,000,000 and 6,000,000, named EP_1000
            // and EP_6000.
            final long offsetNs = (i * periodNanos) + actionOffset;
            // The name divides the nanosecond offset by 1000, so two offsets within the same 1000
            // ns share a name and are merged into one expiry point.
            final String expiryPointName = "EP_" + (offsetNs / 1000);
            OsScheduleTable.ExpiryPoint expiryPoint = expiryPoints.get(expiryPointName);
            // A new expiry point is added to the entry and to the map together, so each name
            // appears once in the entry, in the order it was first created.
            if (expiryPoint == null) {
               // add new expiry point
               expiryPoint = new OsScheduleTable.ExpiryPoint();
               expiryPoint.setName(expiryPointName);
               expiryPoint.setOffset(new SingleValue(Double.toString(GeneralHelpers.toSeconds(offsetNs))));
               entry.getExpiryPoints().add(expiryPoint);
               expiryPoints.put(expiryPointName, expiryPoint);
            }

            final String taskName = imAction.getOsTask().getName();
            // Any action other than ACTIVATETASK is treated as setting an event, so it must have a
            // set-event reference.
            if (OsActionType.ACTIVATETASK.equals(imAction.getAction())) {
               // add task activation to this expiry point
               final OsScheduleTable.TaskActivation taskActivation = new OsScheduleTable.TaskActivation();
               taskActivation.setName("Activate_" + taskName);
               taskActivation.setTask(new SingleValue(taskName));
               expiryPoint.getTaskActivations().add(taskActivation);
            } else {
               // add event setting to this expiry point
               final String eventName = imAction.getSetOsEvent().getName();
               // Event settings and task activations are named Set_ plus the event name and
               // Activate_ plus the task name, so each action type adds its own list item at the
               // shared expiry point.
               final OsScheduleTable.EventSetting eventSetting = new OsScheduleTable.EventSetting();
               eventSetting.setName("Set_" + eventName);
               eventSetting.setTask(new SingleValue(taskName));
               eventSetting.setEvent(new SingleValue(eventName));
               expiryPoint.getEventSettings().add(eventSetting);
            }
         }
      }

      // With no user reference, the generated entry is complete.
      if (userScheduleTableRef == null) {
         return entry;
      }

      // The reference is prefixed before lookup; if it does not resolve, an error naming the
      // reference goes into the status and the table is dropped.
      final DCtxt userSched = os.get(EcuCDataModelAccessor.addASPathPrefix(userScheduleTableRef));
      if (userSched == null) {
         status.addStatus(RteOperationStatus.FAILED_TO_RESOLVE_USER_SCHEDULE_TABLE_REF(userScheduleTableRef));
         return null;
      }

      // If the user table has the same name as the generated one, the generated entry is returned
      // without merging.
      if (imSched.getName().equals(userSched.getName())) {
         return entry;
      }

      // The tick length is converted to nanoseconds so that the user table's tick values can be
      // compared with the nanosecond duration and offsets.
      final double secondsPerTick = ecucAccessor.os.getOsCounterSecondsPerTick(osCounter);
      final long nanoSecondsPerTick = GeneralHelpers.toNanos(secondsPerTick);

      // check whether the duration ticks match
      if (nanoSecondsPerTick <= 0) {
         // A tick length that is zero or negative returns null without a status entry, so the
         // caller simply leaves the table out.
         return null;
      }
      // The user table must span exactly the generated duration in ticks. For example, 10,000,000
      // ns at 1,000,000 ns per tick is 10 ticks, and a user duration of 12 gives
      // INVALID_USER_SCHEDULE_TABLE_LENGTH with the expected value 10.
      final long userSchedDurationTicks = userSched.var.getInt("OsScheduleTableDuration");
      final long durationTicks = durationNanos / nanoSecondsPerTick;
      if (userSchedDurationTicks != durationTicks) {
         // the user schedule table is invalid if its length differs
         status.addStatus(RteOperationStatus.INVALID_USER_SCHEDULE_TABLE_LENGTH(userScheduleTableRef,
               Long.toString(durationTicks)));
         return null;
      }

      // Each user expiry point is mapped to the same EP_ naming as the generated ones, so user
      // actions at an offset that is already generated are added to that existing expiry point.
      for (final DCtxt userSchedExpiryPoint : userSched.get("OsScheduleTableExpiryPoint").ctr.getEntries()) {
         final long userExpPointOffsetTicks = userSchedExpiryPoint.var
               .getInt("OsScheduleTblExpPointOffset");
         boolean hasActions = false;
         final boolean isAdjustable = userSchedExpiryPoint.any
               .isEnabled("OsScheduleTblAdjustableExpPoint");
         // Example: 3 ticks at 1,000,000 ns per tick is 3,000,000 ns, which gives the name
         // EP_3000.
         final long offsetNs = userExpPointOffsetTicks * nanoSecondsPerTick;
         final String expiryPointName = "EP_" + (offsetNs / 1000);
         OsScheduleTable.ExpiryPoint expiryPoint = expiryPoints.get(expiryPointName);
         // A new expiry point is created here but, unlike above, it is not yet added to the entry;
         // that happens at the end of the loop, and only if it turns out to be needed.
         if (expiryPoint == null) {
            expiryPoint = new OsScheduleTable.ExpiryPoint();
            expiryPoint.setName(expiryPointName);
            expiryPoint.setOffset(new SingleValue(Double.toString(GeneralHelpers.toSeconds(offsetNs))));
         }
         if (isAdjustable) {
            final DCtxt ctrAdjExpPoint = userSchedExpiryPoint.any.get("OsScheduleTblAdjustableExpPoint");
            final long userMaxAdvanceTicks;
            // Both limits prefer the Lengthen and Shorten parameters and fall back to MaxAdvance
            // and MaxRetard when those are absent.
            if (ctrAdjExpPoint.isExisting("OsScheduleTableMaxLengthen")) {
               userMaxAdvanceTicks = ctrAdjExpPoint.var.getInt("OsScheduleTableMaxLengthen");
            } else {
               userMaxAdvanceTicks = ctrAdjExpPoint.var.getInt("OsScheduleTableMaxAdvance");
            }
            final long userMaxRetardTicks;
            if (ctrAdjExpPoint.isExisting("OsScheduleTableMaxShorten")) {
               userMaxRetardTicks = ctrAdjExpPoint.var.getInt("OsScheduleTableMaxShorten");
            } else {
               userMaxRetardTicks = ctrAdjExpPoint.var.getInt("OsScheduleTableMaxRetard");
            }
            // Limits are converted from ticks using the counter's seconds per tick; for example, 2
            // ticks at 0.001 seconds per tick is written as 0.002.
            expiryPoint.setMaxAdvance(new SingleValue(Double.toString(userMaxAdvanceTicks * secondsPerTick)));
            expiryPoint.setMaxRetard(new SingleValue(Double.toString(userMaxRetardTicks * secondsPerTick)));
         }

         // Copies each user event setting under its own name. The task and event are set only when
         // the reference resolves, so an entry may lack either one.
         for (final DCtxt userSchedEvtSet : userSchedExpiryPoint.get("OsScheduleTableEventSetting").ctr
               .getEntries()) {
            final OsScheduleTable.EventSetting eventSetting = new OsScheduleTable.EventSetting();
            eventSetting.setName(userSchedEvtSet.getName());
            if (userSchedEvtSet.ref.getRef("OsScheduleTableSetEventTaskRef") != null) {
               eventSetting.setTask(
                     new SingleValue(userSchedEvtSet.ref.getRef("OsScheduleTableSetEventTaskRef").getName()));
            }
            if (userSchedEvtSet.ref.getRef("OsScheduleTableSetEventRef") != null) {
               eventSetting.setEvent(
                     new SingleValue(userSchedEvtSet.ref.getRef("OsScheduleTableSetEventRef").getName()));
            }
            expiryPoint.getEventSettings().add(eventSetting);
            hasActions = true;
         }

         // User task activations are copied the same way, again leaving out any task reference
         // that does not resolve.
         for (final DCtxt userSchedTaskAct : userSchedExpiryPoint.get("OsScheduleTableTaskActivation")
               .ctr.getEntries()) {
            final OsScheduleTable.TaskActivation taskActivation = new OsScheduleTable.TaskActivation();
            taskActivation.setName(userSchedTaskAct.getName());
            if (userSchedTaskAct.ref.getRef("OsScheduleTableActivateTaskRef") != null) {
               taskActivation.setTask(new SingleValue(
                     userSchedTaskAct.ref.getRef("OsScheduleTableActivateTaskRef").getName()));
            }
            expiryPoint.getTaskActivations().add(taskActivation);
            hasActions = true;
         }
         // A user expiry point that is not already in the entry is added only if it has at least
         // one action or is adjustable; an empty, non-adjustable one is dropped. Points that were
         // already present have been updated in place above.
         if (!expiryPoints.containsKey(expiryPointName)) {
            // add a new expiry point for this
            if (hasActions || isAdjustable) {
               entry.getExpiryPoints().add(expiryPoint);
               expiryPoints.put(expiryPointName, expiryPoint);
            }
         }
      }
      return entry;
   }

   /**
    * Builds one alarm entry per model alarm of the partition, with owner and accessing
    * applications, counter and action, and sends them in one request if any exist.
    */
   private void addOsAlarms(SvcRequestsEvent svcEvent, Partition partition, IntermediateModel imModel,
         EcuCDataModelAccessor ecucAccessor) throws IOException
   {
      final List<OsAlarm.AlarmEntry> entries = new ArrayList<>();
      for (final lorlara.tresos.rte2.model.os.OsAlarm imAlarm : partition.getOsAlarms().values()) {
         final OsAlarm.AlarmEntry entry = new OsAlarm.AlarmEntry();
         // The alarm name is taken from the model alarm's toString().
         entry.setName(imAlarm.toString());
         // The partition's application is written as the owner first, but it is replaced below
         // whenever the counter has a referencing application.
         DCtxt osApplication = partition.getOsApplication();
         if (osApplication != null) {
            entry.setApplicationRef(new SingleValue(osApplication.getName()));
            final List<SingleValue> accessingApplications = new ArrayList<>();
            // The accessing applications are not filtered per alarm: every alarm lists all of the
            // Os accessor's accessing applications, plus the BSW Os application if one is
            // configured.
            for (final DCtxt accessingApplication : ecucAccessor.os.getAllAccessingApplications()) {
               accessingApplications.add(new SingleValue(accessingApplication.getName()));
            }
            // The BSW Os application is appended after the accessor's list, with no check for
            // whether it is already in it.
            final DCtxt bswOsAppl = ecucAccessor.rte.getBswOsApplication();
            if (bswOsAppl != null) {
               accessingApplications.add(new SingleValue(bswOsAppl.getName()));
            }
            entry.setAccessingApplications(accessingApplications);
         }
         final DCtxt osCounter = partition.getCounter();
         entry.setOsCounter(new SingleValue(osCounter.getName()));
         // The counter's referencing application overrides the owner set above; if that lookup
         // gives null, the partition's application stays.
         osApplication = ecucAccessor.os.getReferencingOsApplication(osCounter, partition);
         if (osApplication != null) {
            entry.setApplicationRef(new SingleValue(osApplication.getName()));
         }

         final OsAlarm.AlarmEntry.OsAlarmAction alarmAction;
         // Any action other than ACTIVATETASK becomes OsAlarmSetEvent, and only in that case is an
         // event name written.
         if (OsActionType.ACTIVATETASK.equals(imAlarm.getAction())) {
            alarmAction = OsAlarm.AlarmEntry.OsAlarmAction.OsAlarmActivateTask;
         } else {
            alarmAction = OsAlarm.AlarmEntry.OsAlarmAction.OsAlarmSetEvent;
         }
         entry.setAction(new SingleValue(alarmAction.name()));
         entry.setActionTask(new SingleValue(imAlarm.getOsTask().getName()));
         if (alarmAction == OsAlarm.AlarmEntry.OsAlarmAction.OsAlarmSetEvent) {
            entry.setActionEvent(new SingleValue(imAlarm.getSetOsEvent().getName()));
         }
         entries.add(entry);
      }
      if (!entries.isEmpty()) {
         final OsAlarm request = new OsAlarm();
         request.setEntries(entries);
         svcEvent.addRequestFromObject(OsPushOperation.SERVICE_OS_ALARM_1, request);
      }
   }

   /**
    * Builds one resource entry per model resource of the partition. Each entry names the owning
    * application and collects, from every partition in the model, the tasks and ISRs that use the
    * resource, along with their applications.
    */
   private void addOsResources(SvcRequestsEvent svcEvent, Partition partition) throws IOException
   {
      final List<OsResource.ResourceEntry> entries = new ArrayList<>();
      for (final lorlara.tresos.rte2.model.os.OsResource imResource : partition.getOsResources().values()) {
         final OsResource.ResourceEntry entry = new OsResource.ResourceEntry();
         entry.setName(imResource.getName());

         final OsResource.ResourceEntry.ResourceProperty property;
         // Resources of type INTERNAL map to the INTERNAL property; every other resource type maps
         // to STANDARD.
         if (OsResourceType.INTERNAL.equals(imResource.getType())) {
            property = OsResource.ResourceEntry.ResourceProperty.INTERNAL;
         } else {
            property = OsResource.ResourceEntry.ResourceProperty.STANDARD;
         }
         entry.setProperty(new SingleValue(property.name()));

         // only generate one application ref element
         DCtxt osApplication = partition.getOsApplication();
         // The owner is always the partition that holds the resource, even when the resource is
         // used from other partitions.
         if (osApplication != null) {
            entry.setApplicationRef(new SingleValue(osApplication.getName()));
         }
         // generate all accessing applications
         for (final Partition currentPartition : IntermediateModel.getInstance().getPartitions()) {

            // This scan goes over every partition through the IntermediateModel singleton, not
            // just the current one, so resources shared across partitions list all of their users.
            for (final lorlara.tresos.rte2.model.os.OsTask imTask : currentPartition.getOsTasks()) {
               // One accessing application is added for each using task or ISR, with no check for
               // repeats in this code; two using tasks in one partition add that partition's
               // application twice.
               if (imTask.getUsedOsResources().contains(imResource)) {
                  entry.getTaskNames().add(new SingleValue(imTask.getName()));
                  osApplication = currentPartition.getOsApplication();
                  if (osApplication != null) {
                     entry.getAccessingApplications().add(new SingleValue(osApplication.getName()));
                  }
               }
            }

            for (final OsInterrupt imInterrupt : currentPartition.getInterrupts()) {
               if (imInterrupt.getUsedOsResources().contains(imResource)) {
                  entry.getIsrNames().add(new SingleValue(imInterrupt.getName()));
                  osApplication = currentPartition.getOsApplication();
                  if (osApplication != null) {
                     entry.getAccessingApplications().add(new SingleValue(osApplication.getName()));
                  }
               }
            }
         }
         entries.add(entry);
      }
      if (!entries.isEmpty()) {
         final OsResource request = new OsResource();
         request.setEntries(entries);
         svcEvent.addRequestFromObject(OsPushOperation.SERVICE_OS_RESOURCE_1, request);
      }
   }

   /**
    * Builds one spinlock entry per model spinlock, listing the Os application of each accessing
    * partition, and sends them all in one request.
    */
   private void addOsSpinlocks(SvcRequestsEvent svcEvent, IntermediateModel imModel) throws IOException
   {
      final List<OsSpinlock.SpinlockEntry> entries = new ArrayList<>();
      // Spinlocks come from the model, not from a partition, which is why allocateOs calls this
      // method once, before its partition loop.
      for (final lorlara.tresos.rte2.model.os.OsSpinlock imSpinlock : imModel.getOsSpinlocks().values()) {
         final OsSpinlock.SpinlockEntry entry = new OsSpinlock.SpinlockEntry();
         entry.setName(imSpinlock.getName());
         // Accessing partitions without an Os application add nothing to the list.
         for (final Partition accessingPartition : imSpinlock.getAccessingPartitions()) {
            final DCtxt osApplication = accessingPartition.getOsApplication();
            if (osApplication != null) {
               entry.getAccessingApplications().add(new SingleValue(osApplication.getName()));
            }
         }
         // set the used spinlock implementation
         if (imModel.getEcucAccessor().rte.isOsSupportsSpinlockLockMethod()) {
            // The method is read from the model's own EcuC accessor: LOCK_ALL_INTERRUPTS if the Os
            // supports the spinlock lock method, otherwise LOCK_NOTHING. It is the same for every
            // entry.
            entry.setSpinlockMethod(
                  new SingleValue(OsSpinlock.SpinlockEntry.OsSpinlockMethod.LOCK_ALL_INTERRUPTS.name()));
         } else {
            entry.setSpinlockMethod(
                  new SingleValue(OsSpinlock.SpinlockEntry.OsSpinlockMethod.LOCK_NOTHING.name()));
         }
         entries.add(entry);
      }
      if (!entries.isEmpty()) {
         final OsSpinlock request = new OsSpinlock();
         request.setEntries(entries);
         svcEvent.addRequestFromObject(OsPushOperation.SERVICE_OS_SPINLOCK_1, request);
      }
   }

   /**
    * Builds one event entry per model event, naming every task, in any partition, that uses it.
    */
   private void addOsEvents(SvcRequestsEvent svcEvent, IntermediateModel imModel) throws IOException
   {
      final List<OsEvent.EventEntry> entries = new ArrayList<>();
      for (final lorlara.tresos.rte2.model.os.OsEvent imEvent : imModel.getOsEvents()) {
         final OsEvent.EventEntry entry = new OsEvent.EventEntry();
         entry.setName(imEvent.getName());
         // Each event checks every task in every partition, so the work grows with events times
         // tasks; an event used by no task still gets an entry, with an empty task list.
         for (final Partition p : imModel.getPartitions()) {
            for (final lorlara.tresos.rte2.model.os.OsTask imTask : p.getOsTasks()) {
               if (imTask.getUsedOsEvents().contains(imEvent)) {
                  entry.getTaskNames().add(new SingleValue(imTask.getName()));
               }
            }
         }
         entries.add(entry);
      }
      if (!entries.isEmpty()) {
         final OsEvent request = new OsEvent();
         request.setEntries(entries);
         svcEvent.addRequestFromObject(OsPushOperation.SERVICE_OS_EVENT_1, request);
      }
   }

   /**
    * Gathers Com signal and signal group entries from all partitions into two lists and sends at
    * most one request for each service. Each model signal or group adds its own entries and
    * reports problems into the shared status.
    */
   private void allocateCom(SvcRequestsEvent svcEvent, IntermediateModel imModel,
         APIOperationStatus status) throws IOException
   {
      final List<ComSignal.SignalEntry> signals = new ArrayList<>();
      final List<ComSignalGroup.SignalGroupEntry> signalGroups = new ArrayList<>();
      for (final Partition partition : imModel.getPartitions()) {
         // Each service is checked inside the loop, so a missing service skips that kind in every
         // partition, while the other kind is still collected.
         if (svcEvent.isServiceProvided(ComPushOperation.SERVICE_COM_SIGNAL_1)) {
            for (final AbstractComSignal signal : partition.getSignals()) {
               // The signal decides what it appends to the shared list, and any problem it reports
               // goes into the status passed down from doInvoke.
               signal.allocateSvcAsRequestOperation(signals, status);
            }
         }
         if (svcEvent.isServiceProvided(ComPushOperation.SERVICE_COM_SIGNALGROUP_1)) {
            for (final AbstractComSignalGroup signalGroup : partition.getSignalGroups()) {
               signalGroup.allocateSvcAsRequestOperation(signalGroups, status);
            }
         }
      }
      // Unlike the Os requests, the Com requests are sent once, after all partitions have been
      // collected.
      if (!signals.isEmpty()) {
         final ComSignal request = new ComSignal();
         request.setEntries(signals);
         svcEvent.addRequestFromObject(ComPushOperation.SERVICE_COM_SIGNAL_1, request);
      }
      if (!signalGroups.isEmpty()) {
         final ComSignalGroup request = new ComSignalGroup();
         request.setEntries(signalGroups);
         svcEvent.addRequestFromObject(ComPushOperation.SERVICE_COM_SIGNALGROUP_1, request);
      }
   }

   /**
    * Collects one PDU entry for each signal, across all partitions, whose container is an
    * LdComSignalContainer, and sends them in one request; signals with any other container are
    * skipped.
    */
   private void allocateLdCom(SvcRequestsEvent svcEvent, IntermediateModel imModel) throws IOException
   {
      final List<LdComPdu.PduEntry> pduEntries = imModel.getPartitions().stream()
            .flatMap(partition -> partition.getSignals().stream()).map(sig -> sig.getSignalContainer())
            .filter(sigCont -> sigCont instanceof LdComSignalContainer)
            .map(sigCont -> ((LdComSignalContainer) sigCont).getSvcAsEntry()).collect(Collectors.toList());

      // As with NvM, the service check happens here, after the entries are built; if the service
      // is not provided, the collected list is discarded.
      if (!pduEntries.isEmpty() && svcEvent.isServiceProvided(IConstants.SERVICE_LDCOM_PDUS)) {
         final LdComPdu request = new LdComPdu();
         request.setEntries(pduEntries);
         svcEvent.addRequestFromObject(IConstants.SERVICE_LDCOM_PDUS, request);
      }
   }
}
