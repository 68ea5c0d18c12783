/*
 * Models the RAM block of an NvBlock descriptor as a shareable RTE buffer and collects what the
 * NvM service needs to know about it. The constructor resolves the block's data types and fills
 * the service-need entry with a name and callback names. It also links the provided NvM ports to
 * this block, picks an init strategy and builds the NvM_SetRamBlockStatus and NvM_WriteBlock
 * prototypes. When the descriptor supports dirty flags, it creates a boolean dirty-flag variable
 * and registers it as a partition buffer. Code generators later call the emit methods, which
 * append C statements to a given CStatements. The direct dirty-flag runnable call stays silent
 * until setDirtyFlagRunnableInstance has been called.
 */
package lorlara.tresos.rte2.model.api.nvm;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.helpers.types.RteSendWriteRequest;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.AbstractShareableBuffer;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.SimpleBuffer;
import lorlara.tresos.rte2.model.callbacks.nvm.GetMirrorCallback;
import lorlara.tresos.rte2.model.callbacks.nvm.NvMNotifyJobFinishedCallBack;
import lorlara.tresos.rte2.model.callbacks.nvm.SetMirrorCallback;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.log.TresosDBException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds.INvBlockNeeds;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.IRoleBasedPortAssignment;

import eb.tresos.nvm.svcneeds.NvMBlock;
import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Also implements IMeasurable, so a measurement buffer can be attached later; it reports itself as
 * a VARIABLE instance.
 */
public class NvRamBlock extends AbstractShareableBuffer implements IMeasurable {

  /**
   * Port assignments with this role or NVM_ADMIN_ROLE get linked to the block in
   * findPortInstNvRamBlockConnection; every other role is ignored.
   */
  private final static String NVM_SERVICE_ROLE = "NvMService";

  private final static String NVM_ADMIN_ROLE = "NvMAdmin";

  private final INvBlockDescriptor m_blockDescriptor;

  private final RteInitializationStrategy m_defaultInitializationStrategy;

  private final NvSoftwareComponentInstance m_nvSoftwareComponentInstance;

  /**
   * Read once from the NvM EcuC configuration during construction; getNvmNvramBlockIdentifier
   * turns it into an unsigned C value for generated calls.
   */
  private final long m_nvmNvramBlockIdentifier;

  /**
   * Used only by callNvmSetRamBlockStatus, which passes this block's identifier and TRUE.
   */
  private final CFunctionPrototype<ICPrimitive> m_nvmSetRamBlockStatus;

  private final CFunctionPrototype<ICPrimitive> m_nvmWriteBlock;

  /** Service Need AsEntry Corresponding to NvRamBlock */
  private final NvMBlock.BlockEntry m_svcAsEntry = new NvMBlock.BlockEntry();

  /**
   * Null until setDirtyFlagRunnableInstance is called; while null,
   * generateDirtyFlagRunnableDirectCall emits nothing.
   */
  private RunnableInstance m_dirtyFlagRunnableInstance;

  /**
   * Bitfield for dirty flag NULL in case that dirty flags are not supported
   */
  private final CPrimitiveVariable m_dirtyFlag;

  /**
   * Null until setMeasurementBuffer is called.
   */
  private MeasurementBufferInstance m_measurementBuffer;

  /**
   * @return Service Need AsEntry Corresponding to NvRamBlock
   */
  public NvMBlock.BlockEntry getSvcAsEntry() {
    return m_svcAsEntry;
  }

  /**
   * @return Getter for the nvd block nvramblock type.
   */
  public final String getBlockDescriptorName() {
    return m_blockDescriptor.getShortName();
  }

  /**
   * Returns nvSwci.
   * 
   * @return nvSwci.
   */
  public NvSoftwareComponentInstance getNvSoftwareComponentInstance() {
    return m_nvSoftwareComponentInstance;
  }

  /**
   * Creates an instance of NvRamBlock.
   * 
   * @param blockDescriptor
   *        nvd block instance
   * @param nvSwci
   *        the related {@link NvSoftwareComponentInstance}
   * @throws TresosDBException
   * @throws OperationStatusException
   */
  public NvRamBlock(INvBlockDescriptor blockDescriptor, NvSoftwareComponentInstance nvSwci)
      throws TresosDBException, OperationStatusException {
    // The superclass gets the RAM block short name, its resolved implementation data type, its
    // effective SwDataDefProps and the partition; processDataType runs again below because
    // instance fields cannot be set before super returns.
    super(
      blockDescriptor.getRamBlock().getShortName(),
      AbstractSwcBswInstance.DataTypePair.processDataType(
        blockDescriptor.getRamBlock().getType(),
        nvSwci).implDataType,
      new SwDataDefPropsResolver(null, blockDescriptor.getRamBlock(),
          nvSwci).getEffectiveSwDataDefProps(),
      nvSwci.getPartition());

    IVariableDataPrototype ramBlock = blockDescriptor.getRamBlock();

    this.m_blockDescriptor = blockDescriptor;
    m_nvSoftwareComponentInstance = nvSwci;

    IDataTypePair dataTypes = AbstractSwcBswInstance.DataTypePair.processDataType(
      ramBlock.getType(), nvSwci);
    // The superclass variable only knows the implementation type, so the application data type is
    // added here.
    getVariable().setApplDataType(dataTypes.getApplDataType());
    final Partition partition = nvSwci.getPartition();

    final RteEcuCAccessor rteEcuCAccessor = IntermediateModel.getInstance().getEcucAccessor().rte;
    // Looked up in the RTE EcuC configuration by this block; it may be null when no NvM block is
    // mapped.
    DCtxt mappedNvMBlock = rteEcuCAccessor.getMappedNvMBlock(this);
    final String mirrorCallbackNameSuffix = getMirrorCallbackNameSuffix();
    // without a mapped NvM block, the entry is named like the mirror callbacks
    String svcAsEntryName = mappedNvMBlock == null ? mirrorCallbackNameSuffix
        : mappedNvMBlock.getName();

    m_svcAsEntry.setName(svcAsEntryName);
    // Reading from NV goes through the SetMirrorCallback name, writing to NV goes through the
    // GetMirrorCallback name, and job completion goes through NvMNotifyJobFinishedCallBack; all
    // three names come from the partition and this block.
    m_svcAsEntry.setReadRamBlockFromNvCallback(new SingleValue(
        new SetMirrorCallback(partition, this).getName()));
    m_svcAsEntry.setWriteRamBlockToNvCallback(new SingleValue(
        new GetMirrorCallback(partition, this).getName()));
    m_svcAsEntry.setSingleBlockCallback(new SingleValue(new NvMNotifyJobFinishedCallBack(
        partition,
        this).getName()));

    m_nvmNvramBlockIdentifier =
        IntermediateModel.getInstance().getEcucAccessor().nvm.getNvMNvramBlockIdentifier(this);

    // find the right server port instance
    findPortInstNvRamBlockConnection(
      nvSwci,
      blockDescriptor.getClientServerPorts()
          .stream()
          .filter(
              port -> port
                  .getPortPrototype() instanceof IAbstractProvidedPortPrototype)
          .collect(Collectors
              .toCollection(LinkedHashSet::new)));

    // An init value yields an implementation init value and initialization at RTE start and
    // partition restart; without one the buffer gets no RTE initialization.
    if (ramBlock.getInitValue() != null) {
      setInitValue(nvSwci.getImplInitValueOfDataPrototype(
        ramBlock.getInitValue(),
        ramBlock,
        dataTypes.getApplDataType(),
        dataTypes.getDataType()));
      m_defaultInitializationStrategy =
          RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART;
    } else {
      m_defaultInitializationStrategy = RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_NONE;
    }

    // Fills the optional service-need fields after the name and callbacks are set.
    setSvcAsEntryValues(blockDescriptor);

    final ImplementationDataTypes implDataTypes = ImplementationDataTypes.getInstance();
    // Builds the C prototype with the standard return type and two IN arguments: the NvM block id
    // type and a boolean blockChanged.
    m_nvmSetRamBlockStatus = CFunctionPrototype.Builder
        .create("NvM_SetRamBlockStatus", implDataTypes.getStdReturnType())
        .addArgument(
          new Argument(
              implDataTypes.getNvMblockIdType(),
              "BlockId",
              ArgumentDirectionType.IN))
        .addArgument(
          new Argument(
              implDataTypes.getBoolean(),
              "blockChanged",
              ArgumentDirectionType.IN))
        .build();

    // Builds the C prototype with the standard return type, an NvM block id and a void-pointer
    // source argument.
    m_nvmWriteBlock = CFunctionPrototype.Builder
        .create("NvM_WriteBlock", implDataTypes.getStdReturnType())
        .addArgument(
          new Argument(
              implDataTypes.getNvMblockIdType(),
              "BlockId",
              ArgumentDirectionType.IN))
        .addArgument(
          new Argument(
              new PointerImplementationDataType(VoidImplementationDataType.VOID, true),
              "NvM_SrcPtr",
              ArgumentDirectionType.IN))
        .build();
    // The dirty flag exists only when the descriptor supports it; otherwise the field stays null
    // and each user checks for that.
    if (isDirtyFlagSupportEnabled()) {
      // A null option set is used when CDS generation is optimized; otherwise the flag is declared
      // STATIC.
      final EnumSet<CVariable.Options> dfOptions =
          rteEcuCAccessor.isOptimizeCdsGeneration() ? null
              : EnumSet.of(CVariable.Options.STATIC);
      // The suffix is used as is when human-readable buffer names are on, and passed through
      // toMd5Name otherwise. With readable names, instance "NvSwc" and descriptor "Blk" give
      // "Rte_RamBlockDirtyFlag_NvSwc_Blk".
      final String dirtyFlagName =
          "Rte_RamBlockDirtyFlag_"
              + (rteEcuCAccessor.isHumanReadableBufferNames() ? mirrorCallbackNameSuffix :
                  GeneralHelpers.toMd5Name(mirrorCallbackNameSuffix));
      m_dirtyFlag = implDataTypes.getBoolean().createCVariable(
          dirtyFlagName,
          dfOptions,
          CScope.GLOBAL);
      // The flag starts FALSE and is registered as an RTE SimpleBuffer of the partition, so it is
      // emitted with the partition's buffers.
      m_dirtyFlag.setInitValue(CDefine.FALSE);
      partition.addBuffer(new SimpleBuffer(m_dirtyFlag, partition, AbstractBuffer.BufferType.RTE));
    } else {
      m_dirtyFlag = null;
    }
  }

  /**
   * @return the callback suffix name for NvRamBlock mirror callbacks: SetMirrorCallback / GetMirrorCallback
   */
  public final String getMirrorCallbackNameSuffix() {
    // Joins the software component instance short name and the descriptor short name with "_". For
    // example, "NvSwc" and "Blk" give "NvSwc_Blk".
    return m_nvSoftwareComponentInstance.getSoftwareComponentInstance().getShortName() + "_"
        + m_blockDescriptor.getShortName();
  }

  /**
   * give the connection between {@link IPortPrototype} the underlying interfaces and finally the
   * {@link SwcPPortInstance}
   * 
   * @param nvSwci
   * @param rolePortAssignments
   */
  private void findPortInstNvRamBlockConnection(NvSoftwareComponentInstance nvSwci,
      Set<IRoleBasedPortAssignment> rolePortAssignments) {
    // The constructor passes only assignments whose port prototype is a provided port, collected
    // in a LinkedHashSet. Iteration therefore follows descriptor order, and equal assignments
    // appear once.
    for (final IRoleBasedPortAssignment clientServerAssignment : rolePortAssignments) {
      if (NVM_SERVICE_ROLE.equals(clientServerAssignment.getRole()) ||
          NVM_ADMIN_ROLE.equals(clientServerAssignment.getRole()) ) {

        IPortPrototype portPrototype = clientServerAssignment.getPortPrototype();

        // Only client-server interfaces qualify; the matching provide-port instance of nvSwci is
        // told which RAM block serves it.
        if (portPrototype.getInterface() instanceof IClientServerInterface) {
          final SwcPPortInstance swcPortInstance = nvSwci.getProvidePortInstance(portPrototype);
          swcPortInstance.setNvRamBlock(this);
        }
      }
    }
  }

  /**
   * Copies each NvBlockNeeds attribute into the service-need entry only when its valid flag is
   * set, as "true"/"false" text or the number's string. Null needs leave every optional field
   * unset; the sync-mechanism flag is set either way.
   */
  private void setSvcAsEntryValues(INvBlockDescriptor blockDescriptor) {
    final INvBlockNeeds blockNeeds = blockDescriptor.getNvBlockNeeds();

    if (blockNeeds != null) {
      if (blockNeeds.isCalcRamBlockCrcValid()) {
        m_svcAsEntry.setCalcRamBlockCrc(new SingleValue(Boolean
            .toString(blockNeeds.getCalcRamBlockCrc())));
      }
      if (blockNeeds.isNDataSetsValid()) {
        m_svcAsEntry.setnDataSets(new SingleValue(blockNeeds.getNDataSets().toString()));
      }
      if (blockNeeds.isReadonlyValid()) {
        m_svcAsEntry.setReadonly(new SingleValue(Boolean.toString(blockNeeds.getReadonly())));
      }
      if (blockNeeds.isResistantToChangedSwValid()) {
        m_svcAsEntry.setResistantToChangedSw(new SingleValue(Boolean
            .toString(blockNeeds.getResistantToChangedSw())));
      }
      if (blockNeeds.isRestoreAtStartValid()) {
        m_svcAsEntry.setRestoreAtStart(new SingleValue(Boolean.toString(blockNeeds
            .getRestoreAtStart())));
      }
      if (blockNeeds.isStoreAtShutdownValid()) {
        m_svcAsEntry.setStoreAtShutdown(new SingleValue(Boolean.toString(blockNeeds
            .getStoreAtShutdown())));
      }
      if (blockNeeds.isWriteOnlyOnceValid()) {
        m_svcAsEntry.setWriteOnlyOnce(new SingleValue(Boolean.toString(blockNeeds
            .getWriteOnlyOnce())));
      }
    }
    // USE_SYNC is always enabled
    m_svcAsEntry.setBlockUseSyncMechanism(new SingleValue(Boolean.TRUE.toString()));
  }

  @Override
  public void setMeasurementBuffer(MeasurementBufferInstance buffer) {
    m_measurementBuffer = buffer;
  }

  @Override
  public MeasurementBufferInstance getMeasurementBuffer() {
    return m_measurementBuffer;
  }

  @Override
  public INSTANCE_TYPE getInstanceType() {
    return INSTANCE_TYPE.VARIABLE;
  }

  /**
   * @return <code> true </code> if the block descriptor supports dirty flags
   */
  public final boolean isDirtyFlagSupportEnabled() {
    // Gates the dirty-flag variable and all three store-mode checks below.
    return m_blockDescriptor.getSupportDirtyFlag();
  }

  @Override
  protected boolean isVariableDataPrototype() {
    return true;
  }

  /**
   * Returns the strategy chosen in the constructor from whether the RAM block has an init value.
   */
  @Override
  protected RteInitializationStrategy getDefaultRteInitializationStrategy() {
    return m_defaultInitializationStrategy;
  }

  @Override
  public AbstractBuffer.BufferType getBufferType() {
    return AbstractBuffer.BufferType.RTE;
  }

  /**
   * getter for {@link NvRamBlock#m_dirtyFlag}
   * 
   * @return the dirty flag
   */
  public CPrimitiveVariable getDirtyFlag() {
    // Null when the descriptor does not support dirty flags.
    return m_dirtyFlag;
  }

  /**
   * getter for {@link NvRamBlock#m_nvmWriteBlock}
   * 
   * @return the func prototype of 'NvM_WriteBlock'
   */
  public CFunctionPrototype<ICPrimitive> getNvmWriteBlock() {
    return m_nvmWriteBlock;
  }

  /**
   * @return the block identifier as {@link CPrimitiveValue}
   */
  public CPrimitiveValue getNvmNvramBlockIdentifier() {
    // Creates a new unsigned C value from the stored identifier on each call.
    return CPrimitiveValue.unsignedValue(m_nvmNvramBlockIdentifier);
  }

  /**
   * @return <code> true </code> if {@link #isDirtyFlagSupportEnabled()} and
   *         {@link INvBlockNeeds#getStoreAtShutdown()}
   */
  public boolean isStoreAtShutdown() {
    // All three store checks need dirty-flag support and non-null block needs. For example,
    // storeAtShutdown set but supportDirtyFlag false gives false.
    return isDirtyFlagSupportEnabled() && m_blockDescriptor.getNvBlockNeeds() != null
        && m_blockDescriptor.getNvBlockNeeds().getStoreAtShutdown();
  }

  /**
   * @return <code> true </code> if {@link #isDirtyFlagSupportEnabled()} and
   *         {@link INvBlockNeeds#getStoreCyclic()}
   */
  public boolean isStoreCyclic() {
    return isDirtyFlagSupportEnabled() && m_blockDescriptor.getNvBlockNeeds() != null
        && m_blockDescriptor.getNvBlockNeeds().getStoreCyclic();
  }

  /**
   * @return <code> true </code> if {@link #isDirtyFlagSupportEnabled()} and
   *         {@link INvBlockNeeds#getStoreImmediate()}
   */
  public boolean isStoreImmediate() {
    return isDirtyFlagSupportEnabled() && m_blockDescriptor.getNvBlockNeeds() != null
        && m_blockDescriptor.getNvBlockNeeds().getStoreImmediate();
  }

  /**
   * Call the {@link #m_nvmSetRamBlockStatus}
   * 
   * @param output
   */
  public void callNvmSetRamBlockStatus(CStatements output) {
    // Emits the status call only for store-at-shutdown blocks, marking the RAM block as changed;
    // nothing is appended otherwise.
    if (isStoreAtShutdown()) {
      output.appendsn(m_nvmSetRamBlockStatus.call(getNvmNvramBlockIdentifier(), CDefine.TRUE));
    }
  }

  /**
   * getter for {@link #m_blockDescriptor}
   * 
   * @return the corresponding {@link INvBlockDescriptor}
   */
  public INvBlockDescriptor getBlockDescriptor() {
    return m_blockDescriptor;
  }

  /**
   * setter for {@link #m_dirtyFlagRunnableInstance}
   * 
   * @param dirtyFlagRunnable
   *        the given {@link RunnableInstance}
   */
  public void setDirtyFlagRunnableInstance(RunnableInstance dirtyFlagRunnable) {
    m_dirtyFlagRunnableInstance = dirtyFlagRunnable;
  }

  /**
   * @return the {@link #m_dirtyFlagRunnableInstance}
   */
  public RunnableInstance getDirtyFlagRunnableInstance() {
    return m_dirtyFlagRunnableInstance;
  }

  /**
   * Sets {@link #m_dirtyFlag} to the given <code> value</code>
   * 
   * @param output
   *        given {@link CStatements}
   * @param value
   *        the given value
   */
  public void generateDirtyFlagAssignment(CStatements output, CDefine value) {
    // A no-op when dirty flags are unsupported, so callers need no check of their own.
    if (m_dirtyFlag != null) {
      output.appendsn(m_dirtyFlag.assignValue(value));
    }
  }

  /**
   * when
   * <ul>
   * <li>ImmediateData for this
   * <li>No mapping to task for {@link #m_dirtyFlagRunnableInstance}
   * <li>this is already connect with the NvRamBlock (see {@link #findPortInstNvRamBlockConnection(
   * NvSoftwareComponentInstance, Set)})
   * </ul>
   * this method calls {@link #m_dirtyFlagRunnableInstance}
   * 
   * @param output
   *        the given output
   * @param rvdi
   *        the given {@link RVariableDataInstance}
   */
  public void generateDirtyFlagRunnableDirectCall(CStatements output,
      RVariableDataInstance rvdi) {
    // All four conditions must hold. The requester data must belong to this block, a dirty-flag
    // runnable must be set, that runnable must not be mapped to any task under any event filter,
    // and the block must use immediate storage. The call is then appended inside the runnable's
    // trace-hook block.
    if (rvdi.getNvRamBlock() == this && getDirtyFlagRunnableInstance() != null
        && !getDirtyFlagRunnableInstance().isMappedToTask(AbstractExecutableInstance.EventMappingFilter.All)
        && isStoreImmediate()) {

      CStatements traceHookBlock = getDirtyFlagRunnableInstance().traceHookBlock(output);
      traceHookBlock.appendsn(getDirtyFlagRunnableInstance().getDirtyFlagRunnableFunction()
          .call());
    }
  }

  /**
   * Emits the write of one RAM block element from the request data, with one of three outcomes.
   * With a texttable mapping and primitive element and data, a bitfield assignment goes inside the
   * critical section. Otherwise an intra-ECU transformer or re-transformer call is emitted, or
   * else a plain assignment. Those last two outcomes go to output for atomically accessible
   * element types and to the critical section for all others.
   */
  public static void generateRamBlockElementAssignment(CPrimitiveVariable status, CStatements output,
      CriticalSectionBlock criticalSection, RteSendWriteRequest.RamBlockElementWriteRequest writeRequest) {
      final CVariable data = writeRequest.getData();
      if (writeRequest.texttableMapping != null && writeRequest.ramBlockElement instanceof CPrimitiveVariable
          && data instanceof CPrimitiveVariable) {
        criticalSection.appendsn(writeRequest.texttableMapping.assignBitfield(
            (CPrimitiveVariable) writeRequest.ramBlockElement,
            (CPrimitiveVariable) data));
      } else {
        // in case that the element is atomically accessible (e.g. when is primitive),
        // directly access the element
        // else access the element within the critical section
        final CStatements outputBlock =
            writeRequest.ramBlockElement.getDataType().isAtomicAccess() ? output
                : criticalSection;

        // The provider-side transformer is checked first and treats the element as a CArray. The
        // requester-side re-transformer treats the data as a CArray and also receives status.
        if (writeRequest.getPVdi().getIntraEcuTransformer() != null) {
          writeRequest.getPVdi().getIntraEcuTransformer()
              .generateIntraEcuCallAndOutputAssignment(
                  (CArray) writeRequest.ramBlockElement,
                  data,
                  outputBlock);
        } else if (writeRequest.getRvdi().getIntraEcuReTransformer() != null) {
          writeRequest.getRvdi().getIntraEcuReTransformer()
              .generateIntraEcuCallAndOutputAssignment(
                  writeRequest.ramBlockElement,
                  (CArray) data,
                  status,
                  outputBlock, null);
        } else {
          outputBlock.appendsn(writeRequest.ramBlockElement.assignValue(data));
        }
      }
  }

}
