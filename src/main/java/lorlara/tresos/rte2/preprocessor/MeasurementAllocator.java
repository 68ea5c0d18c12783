package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.api.irv.ExplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.nvm.NvRomBlock;
import lorlara.tresos.rte2.model.api.pim.ArTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.LocalParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.PParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ParameterComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.util.v2.ecuextract.EcuExtract;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwCalibrationAccessEnum;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatMap;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.anyinstanceref.IAnyInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IParameterSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MeasurementAllocator extends AbstractAllocator {

  public MeasurementAllocator(IAUTOSAR autosarRoot, String ecuId) {
    super(autosarRoot, ecuId);
  }

  public void allocate(APIOperationStatus status) {
    // Nothing is allocated unless RTE measurement support is switched on. A system without a flat
    // map is also skipped.
    if (m_ecucAccessor.rte.isMeasurementSupportEnabled()) {
      /* get ecu system */
      ISystem system = new EcuExtract(m_autosarRoot, m_ecuId).getSystem();
      /* get flat map */
      IFlatMap flatMap = system.getRootSoftwareComposition().getFlatMap();
      if (flatMap != null) {
        /* process flatmap instances */
        Set<AbstractVariableDataInstance<?>> senderReceiverVdis = new LinkedHashSet<AbstractVariableDataInstance<?>>();
        for (IFlatInstanceDescriptor fid : flatMap.getInstances().values()) {
          /* first check flat instance for measurementSupport */
          SwDataDefPropsResolver resolver = new SwDataDefPropsResolver(fid);
          ISwDataDefProps effectiveSwDataDefProps = resolver.getEffectiveSwDataDefProps();
          /* only process flat instances, which support measurement */
          if (!isMeasurementSupportEnabled(effectiveSwDataDefProps)) {
            continue;
          }
          /* get ecu extract reference */
          IAnyInstanceRef ecuExtractRef = fid.getEcuExtractReference();
          /* get autosar data prototype */
          IAutosarDataPrototype targetAdp = ecuExtractRef.getTargetAutosarDataPrototype();
          /* process depending on data prototype */
          if (targetAdp instanceof IVariableDataPrototype) {
            IVariableDataPrototype dataPrototype = (IVariableDataPrototype) targetAdp;
            allocate(fid, effectiveSwDataDefProps, ecuExtractRef, dataPrototype, senderReceiverVdis, status);
          } else if (targetAdp instanceof IParameterDataPrototype) {
            IParameterDataPrototype paramDataPrototype = (IParameterDataPrototype) targetAdp;
            allocate(fid, effectiveSwDataDefProps, ecuExtractRef, paramDataPrototype);
          }
        }
        /* now optimize the allocated buffers */
        optimizeMeasurementBuffers(senderReceiverVdis);
      }
    }
  }

  private void allocate(IFlatInstanceDescriptor fid, ISwDataDefProps effectiveSwDataDefProps, IAnyInstanceRef ecuExtractRef,
      IVariableDataPrototype dataPrototype, Set<AbstractVariableDataInstance<?>> senderReceiverVdis, APIOperationStatus status) {
    /* get context element software component prototypes for this data prototype */
    Set<? extends ISwComponentPrototype> contextElementSwComponentPrototypes = ecuExtractRef.getContextElementSwComponentPrototypes();
    /* context element software component prototypes must be 1 */
    if (contextElementSwComponentPrototypes.size() == 1) {
      ISwComponentPrototype contextComponentPrototype = contextElementSwComponentPrototypes.iterator().next();
      /* get atomic software component instance, which holds given context component prototype */
      AtomicSoftwareComponentInstance swci = findAtomicSoftwareComponent(contextComponentPrototype);
      ISwcInternalBehavior swcInternalBehavior = swci.getInternalBehavior();
      Partition partition = swci.getPartition();
      IAutosarDataType type = dataPrototype.getType();
      /* depending on context element port prototypes for this data prototype */
      if (ecuExtractRef.getContextElementPortPrototypes().size() == 1) {
        /* CASE 1: data prototype found at port for sender/receiver component */
        /* context element port prototypes must be 1 */
        IPortPrototype contextPortPrototype = ecuExtractRef.getContextElementPortPrototypes().iterator().next();
        /* get port data instance */
        AbstractVariableDataInstance<?> vdi = findVariableDataInstance(swci, contextPortPrototype, dataPrototype);
        // Queued communication cannot be measured. It is reported under rte_sws_3950, and the data
        // instance is then left out of optimization.
        if (vdi.isQueued()) {
          status.addStatus(RteOperationStatus.MEASUREMENT_ENABLED_FOR_QUEUED_COMMUNICATION(
              dataPrototype.getShortName(), DataModelAccess.getASPath(contextPortPrototype), "rte_sws_3950"));
          return;
        }
        // For senders, the cases below are tried in order and the first match wins: NV RAM
        // element, a single data handle variable, a single SMC variable, and a new buffer. A new
        // buffer is created only for senders that are connected or forced to be measured.
        if (vdi instanceof PVariableDataInstance) {
          PVariableDataInstance pvdi = (PVariableDataInstance) vdi;
          /* check if pvdi references a NvRamBlockElement */
          if (pvdi.getNvRamBlockElement() != null) {
            /* wrap the nv ram block with a measurement buffer */
            MeasurementBufferInstance mcBuffer = MeasurementBufferInstance.wrap(pvdi.getNvRamBlockElement(), fid,
                effectiveSwDataDefProps, type, partition);
            /* set this buffer at the variable data instance */
            pvdi.setMeasurementBuffer(mcBuffer);
            /* CASE 2: the sender has a single data handle variable */
          } else if (pvdi.getDataHandleVariables().size() == 1) {
            DataHandleVariable dataHandleVariable = pvdi.getDataHandleVariables().iterator().next();
            /* wrap dhv with a measurement buffer */
            MeasurementBufferInstance mcBuffer = MeasurementBufferInstance.wrap(dataHandleVariable.getValue(), fid,
                effectiveSwDataDefProps, type, partition);
            /* set this buffer at the variable data instance */
            pvdi.setMeasurementBuffer(mcBuffer);
            /* CASE 3: the ip channel from provided side points to a single smc variable */
          } else if (getSingleSmcBuffer(pvdi) != null) {
            /* wrap ip channel smc variable buffer with a measurement buffer */
            MeasurementBufferInstance mcBuffer = MeasurementBufferInstance.wrap(getSingleSmcBuffer(pvdi), fid,
                effectiveSwDataDefProps, type, partition);
            /* set this buffer at the variable data instance */
            pvdi.setMeasurementBuffer(mcBuffer);
            /* CASE 4: default case for sender data instances */
          } else if (pvdi.isConnected() || pvdi.isForceMeasured()) {
            /* create a new measurement buffer */
            createMeasurementBufferInstance(pvdi, effectiveSwDataDefProps, fid, type, partition);
          }
        } else {
          // Any instance that is not a sender is treated as a receiver. For receivers, the cases
          // are tried in order: receive buffer, data handle variable, parameter connection, SMC
          // variable, NV RAM.
          RVariableDataInstance rvdi = (RVariableDataInstance) vdi;
          /* check if rvdi references a receive buffer */
          if (rvdi.getReceiveBuffer() != null) {
            /* wrap the receive buffer instance with a measurement buffer */
            MeasurementBufferInstance mcBuffer = MeasurementBufferInstance.wrap(rvdi.getReceiveBuffer().getVariable(), fid,
                effectiveSwDataDefProps, type, partition);
            /* set this buffer at the variable data instance */
            rvdi.setMeasurementBuffer(mcBuffer);
            /* CASE 2: the receiver has a single data handle variable */
          } else if (rvdi.getDataHandleVariables().size() == 1) {
            DataHandleVariable dataHandleVariable = rvdi.getDataHandleVariables().iterator().next();
            /* wrap dhv with a measurement buffer */
            MeasurementBufferInstance mcBuffer = MeasurementBufferInstance.wrap(dataHandleVariable.getValue(), fid,
                effectiveSwDataDefProps, type, partition);
            /* set this buffer at the variable data instance */
            rvdi.setMeasurementBuffer(mcBuffer);
            /* CASE 3: the receiver is connected to a parameter */
          } else if (rvdi.hasParameterConnection()) {
            /* wrap (connected) parameter buffer of provided side with a measurement buffer */
            PParameterDataInstance ppdi = rvdi.getConnectedParameterDataInstance();
            MeasurementBufferInstance mcBuffer = wrapParameterBuffer(fid, effectiveSwDataDefProps, ppdi,
                ppdi.getParameterDataPrototype().getType());
            /* set this buffer at the variable data instance */
            rvdi.setMeasurementBuffer(mcBuffer);
            /* CASE 4: the ip channel from require side points to a single smc variable */
          } else if (getSingleSmcBuffer(rvdi) != null) {
            /* wrap ip channel smc variable buffer with a measurement buffer */
            MeasurementBufferInstance mcBuffer = MeasurementBufferInstance.wrap(getSingleSmcBuffer(rvdi), fid, effectiveSwDataDefProps, type,
                partition);
            /* set this buffer at the variable data instance */
            rvdi.setMeasurementBuffer(mcBuffer);
            /* CASE 5: receiver data instances may reference a NvRamBlockElement */
          } else if (rvdi.getNvRamBlockElement() != null) {
            /* wrap the nv ram block with a measurement buffer */
            MeasurementBufferInstance mcBuffer = MeasurementBufferInstance.wrap(rvdi.getNvRamBlockElement(), fid, effectiveSwDataDefProps,
                type, partition);
            /* set this buffer at the variable data instance */
            rvdi.setMeasurementBuffer(mcBuffer);
          }
        }
        /* add the variable data instance to a list, so it can be optimized, later */
        senderReceiverVdis.add(vdi);
      } else {
        /* Case 2: data prototype is per instance memory, inter runnable variable (IRV) or nv ram block */
        if (dataPrototype.getSwcInternalBehaviorOfArTypedPerInstanceMemory() == swcInternalBehavior) {
          /* get per instance memory instance */
          ArTypedPerInstanceMemory pim = swci.getArTypedPerInstanceMemorys().get(dataPrototype.getShortName());
          /* wrap the per instance memory buffer instance with a measurement buffer */
          MeasurementBufferInstance mcBuffer = MeasurementBufferInstance.wrap(pim.getPerInstanceMemoryBuffer(), fid, effectiveSwDataDefProps,
              type, partition);
          /* set this buffer at the per instance memory instance */
          pim.setMeasurementBuffer(mcBuffer);
        } else if (dataPrototype.getSwcInternalBehaviorOfExplicitInterRunnableVariable() == swcInternalBehavior) {
          /* explicit inter runnable variable */
          ExplicitInterRunnableVariable explicitIrv = swci.getExplicitInterRunnableVariable(dataPrototype.getShortName());
          if (explicitIrv != null) {
            /* wrap the explicit inter runnable variable instance with a measurement buffer */
            MeasurementBufferInstance mcBuffer = MeasurementBufferInstance.wrap(explicitIrv.getInterRunnableVariableBuffer(), fid,
                effectiveSwDataDefProps, type, partition);
            /* set this buffer at the explicit inter runnable variable instance */
            explicitIrv.setMeasurementBuffer(mcBuffer);
          }
        } else if (dataPrototype.getSwcInternalBehaviorOfImplicitInterRunnableVariable() == swcInternalBehavior) {
          /* get implicit inter runnable variable instance */
          ImplicitInterRunnableVariable implicitIrv = swci.getImplicitInterRunnableVariable(dataPrototype.getShortName());
          if (implicitIrv != null) {
            /* wrap the implicit inter runnable variable instance with a measurement buffer */
            MeasurementBufferInstance mcBuffer = MeasurementBufferInstance.wrap(implicitIrv.getInterRunnableVariableBuffer(), fid,
                effectiveSwDataDefProps, type, partition);
            /* set this buffer at the implicit inter runnable variable instance */
            implicitIrv.setMeasurementBuffer(mcBuffer);
          }
        } else if ((dataPrototype.getNvBlockDescriptor() != null) && (swci instanceof NvSoftwareComponentInstance)) {
          NvSoftwareComponentInstance nvSwci = (NvSoftwareComponentInstance) swci;
          /* process nv ram blocks */
          NvRamBlock nvRamBlock = nvSwci.getNvRamBlocks().get(dataPrototype);
          if (nvRamBlock != null) {
            /* wrap nv ram block instance with a measurement buffer */
            MeasurementBufferInstance mcBuffer = MeasurementBufferInstance.wrap(nvRamBlock.getVariable(), fid, effectiveSwDataDefProps, type,
                partition);
            /* set this buffer at the NvRamBlock */
            nvRamBlock.setMeasurementBuffer(mcBuffer);
          }
        }
      }
    }
  }

  private void allocate(IFlatInstanceDescriptor fid, ISwDataDefProps effectiveSwDataDefProps, IAnyInstanceRef ecuExtractRef,
      IParameterDataPrototype paramDataPrototype) {
    /* get context element software component prototypes for this data prototype */
    Set<? extends ISwComponentPrototype> contextElementSwComponentPrototypes = ecuExtractRef.getContextElementSwComponentPrototypes();
    /* context element software component prototypes must be 1 */
    if (contextElementSwComponentPrototypes.size() == 1) {
      ISwComponentPrototype contextComponentPrototype = contextElementSwComponentPrototypes.iterator().next();
      // Atomic components are handled first. Parameter components are handled in the branch below,
      // and any other component type is ignored.
      if (contextComponentPrototype.getType() instanceof IAtomicSwComponentType) {
        /* get atomic software component instance, which holds given context component prototype */
        AtomicSoftwareComponentInstance swci = findAtomicSoftwareComponent(contextComponentPrototype);
        /* depending on context element port prototypes for this data prototype */
        if (ecuExtractRef.getContextElementPortPrototypes().size() == 1) {
          /* CASE 1: data prototype found at require port of atomic component */
          /* context element port prototypes must be 1 */
          IPortPrototype contextPortPrototype = ecuExtractRef.getContextElementPortPrototypes().iterator().next();
          /* get port data instance */
          RParameterDataInstance rpdi = findParameterDataInstance(swci, contextPortPrototype, paramDataPrototype);
          // Only a connected require port parameter is wrapped, using the buffer of the
          // intra-partition provider it is connected to.
          if ((rpdi != null) && (rpdi.isConnected())) {
            /* wrap the parameter buffer instance with a measurement buffer */
            PParameterDataInstance ppdi = rpdi.getConnectedIntraPartitionParameterDataInstance();
            MeasurementBufferInstance mcBuffer = wrapParameterBuffer(fid, effectiveSwDataDefProps, ppdi, paramDataPrototype.getType());
            /* set this buffer at the parameter data instance */
            rpdi.setMeasurementBuffer(mcBuffer);
          }
        } else {
          /* CASE 2: parameter accessed through API */
          LocalParameterDataInstance lpdi = swci.getLocalParameterDataInstance(paramDataPrototype.getShortName());
          if (lpdi != null) {
            /* wrap the parameter buffer instance with a measurement buffer */
            MeasurementBufferInstance mcBuffer = wrapParameterBuffer(fid, effectiveSwDataDefProps, lpdi, paramDataPrototype.getType());
            /* set this buffer at the parameter data instance */
            lpdi.setMeasurementBuffer(mcBuffer);
          } else if ((paramDataPrototype.getNvBlockDescriptor() != null) && (swci instanceof NvSoftwareComponentInstance)) {
            Partition partition = swci.getPartition();
            IAutosarDataType type = paramDataPrototype.getType();
            NvSoftwareComponentInstance nvSwci = (NvSoftwareComponentInstance) swci;
            /* process nv rom blocks */
            NvRomBlock nvRomBlock = nvSwci.getNvRomBlocks().get(paramDataPrototype);
            if (nvRomBlock != null) {
              /* wrap nv rom block instance with a measurement buffer */
              MeasurementBufferInstance mcBuffer = MeasurementBufferInstance.wrap(nvRomBlock.getVariable(), fid, effectiveSwDataDefProps,
                  type, partition);
              /* set this buffer at the NvRomBlock */
              nvRomBlock.setMeasurementBuffer(mcBuffer);
            }
          }
        }
        /* CASE 3: parameter software component */
      } else if (contextComponentPrototype.getType() instanceof IParameterSwComponentType) {
        /* get parameter component instance, which holds given context component prototype */
        ParameterComponentInstance pci = findParameterSoftwareComponent(contextComponentPrototype);
        /* depending on context element port prototypes for this data prototype */
        if (ecuExtractRef.getContextElementPortPrototypes().size() == 1) {
          /* CASE 1: data prototype found at port for parameter component */
          /* context element port prototypes must be 1 */
          IPortPrototype contextPortPrototype = ecuExtractRef.getContextElementPortPrototypes().iterator().next();
          /* get port data instance */
          PParameterDataInstance ppdi = findParameterDataInstance(pci, contextPortPrototype, paramDataPrototype);
          if ((ppdi != null) && (ppdi.getParameterBuffer() != null)) {
            /* wrap the parameter buffer instance with a measurement buffer */
            MeasurementBufferInstance mcBuffer = wrapParameterBuffer(fid, effectiveSwDataDefProps, ppdi, paramDataPrototype.getType());
            /* set this buffer at the parameter data instance */
            ppdi.setMeasurementBuffer(mcBuffer);
          }
        }
      }
    }
  }

  private MeasurementBufferInstance wrapParameterBuffer(IFlatInstanceDescriptor fid, ISwDataDefProps effectiveSwDataDefProps,
      AbstractParameterDataInstance resolved, IAutosarDataType type) {
    /* get the parameter buffer */
    ParameterBuffer buffer = null;
    String field = null;
    // A parameter inside a parameter group is measured through the group's shared buffer, with its
    // field name inside the group. A standalone parameter uses its own buffer and leaves the field
    // null.
    if (resolved.isInPrmGroup()) {
      buffer = resolved.getPrmDataGroupInstance().getParameterBuffer();
      field = resolved.getNameInDataGroupInstance();
    } else {
      buffer = resolved.getParameterBuffer();
    }
    /* wrap the parameter buffer instance with a measurement buffer */
    MeasurementBufferInstance result = null;
    // Returns null when there is no buffer. Callers then store a null measurement buffer.
    if (buffer != null) {
      result = MeasurementBufferInstance.legacyWrap(buffer, field, fid, effectiveSwDataDefProps, type);
    }
    return result;
  }

  private void createMeasurementBufferInstance(AbstractVariableDataInstance<?> vdi, ISwDataDefProps effectiveSwDataDefProps,
      IFlatInstanceDescriptor fid, IAutosarDataType type, Partition partition) {
    // The name is built as "Rte_Measure_<component>_<port>_<data element>". For example, component
    // Swc1, port PpOut and element Speed give Rte_Measure_Swc1_PpOut_Speed. The buffer takes its
    // partition from the port's owning component, but it is added to the partition passed in.
    MeasurementBufferInstance mcBuffer = new MeasurementBufferInstance("Rte_Measure_" + vdi.getPortInstance().getParent().getName() + "_"
        + vdi.getPortInstance().getName() + "_" + vdi.getName(), vdi.getImplementationDataType(), vdi.getActualInitValue(true), fid,
        effectiveSwDataDefProps, type, vdi.getPortInstance().getParent().getPartition());
    vdi.setMeasurementBuffer(mcBuffer);
    partition.addBuffer(mcBuffer);
  }

  private void optimizeMeasurementBuffers(Collection<AbstractVariableDataInstance<?>> vdis) {
    /* first we sort the list of variable data instances by their type (sender before receiver) */
    List<AbstractVariableDataInstance<?>> sorted = new ArrayList<AbstractVariableDataInstance<?>>(vdis);
    // Orders senders (rank 1) before receivers (rank 2) so the first pass lets a sender's buffer
    // replace its receivers' buffers before any receiver is handled itself. The result is a plain
    // difference of 1 or 2, so it cannot overflow. Collections.sort is stable, so the insertion
    // order from the LinkedHashSet is kept within each group.
    Collections.sort(sorted, new Comparator<AbstractVariableDataInstance<?>>() {
      @Override
      public int compare(AbstractVariableDataInstance<?> vdi1, AbstractVariableDataInstance<?> vdi2) {
        int i1 = vdi1 instanceof PVariableDataInstance ? 1 : 2;
        int i2 = vdi2 instanceof PVariableDataInstance ? 1 : 2;
        return i1 - i2;
      }
    });
    /* first pass: fast optimization */
    for (AbstractVariableDataInstance<?> vdi : sorted) {
      /* don't process vdis without a measurement buffer */
      MeasurementBufferInstance mcBuffer = vdi.getMeasurementBuffer();
      if (mcBuffer == null) {
        continue;
      }
      /* don't process vdis with a replaced measurement buffer (already process) */
      if (mcBuffer.isReplaced() && !mcBuffer.isWrapper()) {
        continue;
      }
      /* now process case 1 and case 2 */
      if (vdi instanceof PVariableDataInstance) {
        PVariableDataInstance pvdi = (PVariableDataInstance) vdi;
        // A sender passes its buffer on to all receivers when it feeds more than one of them, or
        // exactly one across partitions. Which receivers really give up their own buffer is
        // decided in replaceMeasurementBuffer.
        if (isConnected1ToN(pvdi) || isConnected1To1InterPartition(pvdi)) {
          /* optimization must be done between all data instances */
          for (RVariableDataInstance rvdi : pvdi.getConnectedVariableDataInstances()) {
            replaceMeasurementBuffer(rvdi, mcBuffer);
          }
        }
      } else if (vdi instanceof RVariableDataInstance) {
        RVariableDataInstance rvdi = (RVariableDataInstance) vdi;
        // A receiver passes its buffer on to its senders when it is fed by more than one sender,
        // or by exactly one sender within its partition.
        if (isConnectedNTo1(rvdi) || isConnected1To1IntraPartition(rvdi)) {
          /* optimization must be done between all data instances */
          for (PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances()) {
            replaceMeasurementBuffer(pvdi, mcBuffer);
          }
        }
      }
    }
    /* second pass: case 3 optimization */
    for (AbstractVariableDataInstance<?> vdi : sorted) {
      /* we are only interested in sender data instances */
      if (vdi instanceof PVariableDataInstance) {
        PVariableDataInstance pvdi = (PVariableDataInstance) vdi;
        /* don't process vdis without a measurement buffer */
        MeasurementBufferInstance mcBuffer = pvdi.getMeasurementBuffer();
        if (mcBuffer == null) {
          continue;
        }
        /* don't process vdis with a replaced measurement buffer (already process) */
        /* don't process vdis with buffers, which have already been wrapped (case 3, second pass) */
        if (mcBuffer.isReplaced() || mcBuffer.isWrapper()) {
          continue;
        }
        // When every receiver of a sender is NV backed, the sender is re-pointed at the first
        // receiver's NV RAM block element. The first element of the connected set decides which
        // one is used.
        if (isConnected1ToNNvData(pvdi)) {
          /* get first connected rvdi */
          RVariableDataInstance connectedRvdi = pvdi.getConnectedVariableDataInstances().iterator().next();
          /* create measurement buffer for rvdi in case 3 with nv ram (force wrap) */
          MeasurementBufferInstance replacement = MeasurementBufferInstance.wrap(connectedRvdi.getNvRamBlockElement(),
              mcBuffer.getFlatInstanceDescriptor(), mcBuffer.getEffectiveSwDataDefProps(), mcBuffer.getType(),
              pvdi.getPortInstance().getParent().getPartition());
          /* replace measurement buffer of pvdi by new measurement buffer */
          replaceMeasurementBuffer(pvdi, replacement);
        }
      }
    }
  }

  /**
   * Returns true when there are no receivers or only one. Otherwise it compares each receiver's
   * DataSource with the first one's.
   */
  private boolean haveAllReceiversSameSource(PVariableDataInstance pvdi) {
    DataSource firstSource = null;
    for (RVariableDataInstance rvdi : pvdi.getConnectedVariableDataInstances()) {
      DataSource currentSource = new DataSource(rvdi);
      if (firstSource == null) {
        firstSource = currentSource;
      } else if (!firstSource.equals(currentSource)) {
        return false;
      }
    }
    return true;
  }

  private boolean isConnected1ToN(PVariableDataInstance pvdi) {
    return pvdi.getConnectedVariableDataInstances().size() > 1;
  }

  private boolean isConnected1To1InterPartition(PVariableDataInstance pvdi) {
    return pvdi.getConnectedInterPartitionVariableDataInstances().size() == 1;
  }

  private boolean isConnected1To1IntraPartition(RVariableDataInstance rvdi) {
    return rvdi.getConnectedIntraPartitionVariableDataInstances().size() == 1;
  }

  private boolean isConnectedNTo1(RVariableDataInstance rvdi) {
    return rvdi.getConnectedVariableDataInstances().size() > 1;
  }

  /**
   * Any inter-ECU connection rules out the NV wrap. The remote side has no NV block to point at.
   */
  private boolean isConnected1ToNNvData(PVariableDataInstance pvdi) {
    // no connection with inter ecu
    if (pvdi.hasInterECUConnections()) {
      return false;
    }
    // all receivers are nv
    Set<RVariableDataInstance> connectedRVDIs = pvdi.getConnectedVariableDataInstances();
    // An empty receiver set yields false, so a sender with no receivers never counts as NV-to-NV.
    // The stream counts receivers that have no NV RAM block element, and that count must be zero.
    return connectedRVDIs.size() > 0 && connectedRVDIs.stream().filter(rvdi -> rvdi.getNvRamBlockElement() == null).count() == 0;
  }

  private boolean isMeasurementBufferRequired(AbstractVariableDataInstance<?> vdi) {
    // A wrapper over existing storage such as NV RAM or a data handle is always kept. This stops
    // the second pass from undoing a forced wrap.
    if (vdi.getMeasurementBuffer().isWrapper()) {
      // force wrap must be retained
      return true;
    } else if (vdi instanceof PVariableDataInstance) {
      PVariableDataInstance pvdi = (PVariableDataInstance) vdi;
      // A sender keeps its own buffer when it has inter-ECU connections, or when its receivers
      // read from different sources. With several receivers that all share one source, the buffer
      // can be dropped.
      return (isConnected1ToN(pvdi) && !haveAllReceiversSameSource(pvdi)) || pvdi.hasInterECUConnections();
    } else if (vdi instanceof RVariableDataInstance) {
      RVariableDataInstance rvdi = (RVariableDataInstance) vdi;
      return isConnectedNTo1(rvdi) || rvdi.hasInterECUConnections();
    }
    return false;
  }

  private void replaceMeasurementBuffer(AbstractVariableDataInstance<?> vdi, MeasurementBufferInstance effectiveMcBuffer) {
    // A data instance that is not measured is never touched. One without a buffer takes the
    // effective buffer directly.
    if (vdi.isMeasured()) {
      MeasurementBufferInstance mcBuffer = vdi.getMeasurementBuffer();
      if (mcBuffer == null) {
        MeasurementBufferInstance.instantReplace(vdi, effectiveMcBuffer);
      } else if (!isMeasurementBufferRequired(vdi)) {
        /* remove the current buffer from the partition */
        Partition partition = vdi.getPortInstance().getParent().getPartition();
        // The old buffer is taken out of its partition before it is redirected, so no stale
        // measurement variable is emitted for it.
        partition.removeBuffer(mcBuffer);
        /* replace measurement buffer */
        mcBuffer.replaceWith(effectiveMcBuffer);
      }
    }
  }

  /**
   * Receivers use the first source SMC variable of their single mapped IP channel. Senders use the
   * first channel whose implementation data type equals their own and that has exactly one source
   * sender. Returns null when nothing matches, which lets the callers fall through to the next
   * case.
   */
  private CVariable getSingleSmcBuffer(AbstractVariableDataInstance<?> vdi) {
    if (vdi instanceof AbstractRVariableDataInstance) {
      VariableDataIPChannel channel = ((AbstractRVariableDataInstance<?>) vdi).getMappedIPChannel();
      /* VDI has mapped IP channel with src smc variables */
      if ((channel != null) && (channel.getSrcSmcVariables().size() > 0)) {
        // return the first element of the set source smc variables
        return channel.getSrcSmcVariables().iterator().next();
      }
    } else if (vdi instanceof AbstractPVariableDataInstance) {
      AbstractPVariableDataInstance<?> pvdi = (AbstractPVariableDataInstance<?>) vdi;
      // VDI has multiple mapped IP channels, where channel src smc variables available and channel implementation data type equal to vdi
      // implementation data type
      for (VariableDataIPChannel channel : pvdi.getMappedIPChannels()) {
        if ((channel.getSrcSmcVariables().size() > 0)
            && (channel.getImplementationDataType().equals(vdi.getImplementationDataType()))
            && (channel.getSrcPVariableDataInstances().size() == 1)) {
          // return the first element of the set source smc variables
          return channel.getSrcSmcVariables().iterator().next();
        }
      }
    }
    return null;
  }

  private AtomicSoftwareComponentInstance findAtomicSoftwareComponent(ISwComponentPrototype swComponentPrototype) {
    // Component instances are matched by the AUTOSAR path of the prototype. The first match over
    // all partitions is returned, or null if there is none.
    String prototypePath = DataModelAccess.getASPath(swComponentPrototype);
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      for (AtomicSoftwareComponentInstance asci : partition.getAtomicComponentInstances()) {
        if (prototypePath.equals(asci.getSoftwareComponentInstanceRef())) {
          return asci;
        }
      }
    }
    return null;
  }

  private ParameterComponentInstance findParameterSoftwareComponent(ISwComponentPrototype swComponentPrototype) {
    String prototypePath = DataModelAccess.getASPath(swComponentPrototype);
    for (ParameterComponentInstance pci : IntermediateModel.getInstance().getParameterComponentInstances()) {
      if (prototypePath.equals(pci.getSoftwareComponentInstanceRef())) {
        return pci;
      }
    }
    return null;
  }

  private PParameterDataInstance findParameterDataInstance(ParameterComponentInstance pci, IPortPrototype portPrototype,
      IParameterDataPrototype parameterPrototype) {
    for (SwcPPortInstance ppi : pci.getProvidePortInstances()) {
      if (ppi.getPort().equals(portPrototype)) {
        return ppi.getParameterDataInstance(parameterPrototype);
      }
    }
    return null;
  }

  private RParameterDataInstance findParameterDataInstance(AtomicSoftwareComponentInstance swci, IPortPrototype portPrototype,
      IParameterDataPrototype parameterPrototype) {
    for (SwcRPortInstance rpi : swci.getRequirePortInstances()) {
      if (rpi.getPort().equals(portPrototype)) {
        return rpi.getParameterDataInstance(parameterPrototype);
      }
    }
    return null;
  }

  private AbstractVariableDataInstance<?> findVariableDataInstance(AtomicSoftwareComponentInstance swci, IPortPrototype portPrototype,
      IVariableDataPrototype dataPrototype) {
    /* get port instance */
    if (portPrototype instanceof IAbstractProvidedPortPrototype) {
      SwcPPortInstance ppi = swci.getProvidePortInstance(portPrototype);
      return ppi.getVariableDataInstance(dataPrototype);
    } else {
      SwcRPortInstance rpi = swci.getRequirePortInstance(portPrototype);
      return rpi.getVariableDataInstance(dataPrototype);
    }
  }

  private boolean isMeasurementSupportEnabled(ISwDataDefProps effectiveSwDataDefProps) {
    // Measurement is enabled only when calibration access is present and not NOTACCESSIBLE.
    // Missing properties or a missing access value both count as disabled.
    if ((effectiveSwDataDefProps != null) && (effectiveSwDataDefProps.getSwCalibrationAccess() != null)
        && !effectiveSwDataDefProps.getSwCalibrationAccess().equals(SwCalibrationAccessEnum.NOTACCESSIBLE)) {
      return true;
    }
    return false;
  }

}
