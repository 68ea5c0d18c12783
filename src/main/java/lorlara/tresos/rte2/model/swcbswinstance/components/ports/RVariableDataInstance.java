/*
 * Models the receiving side of one data element on a required port of a component instance. The
 * constructor reads the matching receiver or NV com specs into timeout, update, never-received,
 * init-value, queue-length and filter settings. Mapping and connect calls then fill intra- and
 * inter-partition sets of receive signals, signal group mappings and connected providers. Most
 * predicates (connection, direct Com read, status needs, compatibility, optimization) are computed
 * from those sets, so they are only meaningful once mapping is complete; the two direct-read
 * answers are cached on first query. External replacement resolves a replace-with reference to
 * some other storage, which getActualReplaceValue later reads in generated C code.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.AbstractShareableBuffer;
import lorlara.tresos.rte2.model.IAccessibleBuffer;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.api.irv.AbstractInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ExplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.pim.ArTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractReadReceiveAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadRefAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IStatusAPIFunction;
import lorlara.tresos.rte2.model.com.IReceiveTransformable;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractInvTransformer;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.SRDeserializer;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.com.transformers.TransformerData;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.conversion.DataPrototypeTexttableMapping;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.HandleTimeoutEnum;
import lorlara.tresos.rte2.model.swcbswinstance.components.PParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.preprocessor.DataSource;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.HandleOutOfRangeEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.INonqueuedReceiverComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.INvRequireComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IQueuedReceiverComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IRPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IReceiverComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Receiver-side data element instance, parameterized on the receiver port instance type; adds Com
 * signal mapping, status handling, external replacement and compatibility checks on top of the
 * inherited data instance behaviour.
 */
public class RVariableDataInstance extends AbstractRVariableDataInstance<SwcRPortInstance> implements IRPortDataInstance
{
    /**
     * Holds a value only when a non-queued com spec gave a positive alive timeout; otherwise it
     * keeps the field's default of 0.0.
     */
    public double getAliveTimeout() {
        return m_aliveTimeout;
    }

    public boolean isCommunicationTimeout() {
        return m_communicationTimeout;
    }

    /**
     * Cached in a Boolean field that is null until the first call, so signal mappings or reception
     * callbacks added afterwards do not change the answer. It is true only when direct reading is
     * supported and no intra-partition signal or signal group has a reception callback.
     */
    public boolean isDirectlyReadFromCom() {
        if (m_directlyReadFromCom == null) {
            m_directlyReadFromCom = isDirectlyReadFromComSupported() && !hasComReceptionCallback();
        }
        return m_directlyReadFromCom;
    }

    /**
     * Computes calcDirectlyReadFromCom once and caches it, using null in the field to mean "not
     * yet computed".
     */
    public boolean isDirectlyReadFromComSupported() {
        if (m_directlyReadFromComSupported == null) {
            m_directlyReadFromComSupported = calcDirectlyReadFromCom();
        }
        return m_directlyReadFromComSupported;
    }

    public boolean isEnableUpdate() {
        return m_enableUpdate;
    }

    public HandleTimeoutEnum getHandleTimeout() {
        return m_handleTimeout;
    }

    public boolean isHandleNeverReceived() {
        return m_handleNeverReceived;
    }

    /**
     * Yields RTE_E_NEVER_RECEIVED only when never-received handling is on and the global setting
     * asks for transformers to run despite unqueued local data. Otherwise it yields null, and
     * generateTransformerErrorHandling passes that null on to the error prioritization.
     */
    public CDefine getXfrmHigherPriorityErrorCode() {
        return isHandleNeverReceived() && IntermediateModel.getInstance().getEcucAccessor().rte.isExecuteTransformersDespiteLocalDataUnqueued() ?
                IRteErrorCodes.RTE_E_NEVER_RECEIVED : null;
    }

    /**
     * Collects the accessed-variable reference of the replace-with entry of each non-queued
     * receiver com spec for this element, in com spec order; com specs without a replace-with are
     * skipped. Queued and NV com specs never contribute.
     */
    private Collection<IAutosarVariableRef> getReplaceWithReferences() {
        Collection<IAutosarVariableRef> result = new ArrayList<>(1);
        for (IRPortComSpec comSpec: getReceiverComSpecs()) {
            if (comSpec instanceof INonqueuedReceiverComSpec) {
                INonqueuedReceiverComSpec nonQueuedComSpec = (INonqueuedReceiverComSpec) comSpec;
                if (nonQueuedComSpec.getReplaceWith() != null) {
                    GeneralHelpers.nullSafeAdd(result, nonQueuedComSpec.getReplaceWith().getAccessedVariable());
                }
            }
        }
        return result;
    }

    /**
     * Resolves the external replacement source. The first replace-with reference that resolves
     * ends the search. It returns at once for queued elements, or when only the init value is
     * wanted and one is already known. A full resolution (initValueOnly false) always runs again,
     * even if an init value was found before. The helpers write m_extReplacementInitValue before
     * they can fail, so a reference that does not resolve may still leave its init value behind
     * for the next one to overwrite.
     */
    public void initializeExternalReplacement(boolean initValueOnly) {
        if ((initValueOnly && (m_extReplacementInitValue != null)) || isQueued()) {
            return;
        }
        // first get the initValue
        for (IAutosarVariableRef replaceWithRef: getReplaceWithReferences()) {
            // Example: no connected providers, one inter-partition receive signal and no group
            // mappings gives InterPartition. The replacement buffer chosen below is then marked as
            // accessed across partitions. Only when all three sets are empty is IntraPartition
            // used.
            IAccessibleBuffer.Accessibility accessibility = getConnectedInterPartitionVariableDataInstances().size() > 0 || getInterPartitionReceiveSignals().size() > 0 ||
                getInterPartitionReceiveSignalGroupMappings().size() > 0 ?
                IAccessibleBuffer.Accessibility.InterPartition : IAccessibleBuffer.Accessibility.IntraPartition;
            IVariableInAtomicSWCTypeInstanceRef autosarVariable = replaceWithRef.getAutosarVariable();
            if (autosarVariable != null) {
                IPortPrototype portPrototype = autosarVariable.getPortPrototype();
                if (portPrototype instanceof IAbstractRequiredPortPrototype) {
                    // The referenced port is looked up on the same component instance that owns
                    // this element's port. Only required ports are followed; a provided port
                    // prototype falls through to the local-variable branch.
                    SwcRPortInstance portInstance = getPortInstance().getParent().getRequirePortInstance(portPrototype);
                    IAutosarDataPrototype adp = autosarVariable.getAutosarDataPrototype();
                    if (adp instanceof IVariableDataPrototype) {
                        RVariableDataInstance rvdi = portInstance.getVariableDataInstance((IVariableDataPrototype)adp);
                        if (isReplacedWithVdp(rvdi, initValueOnly, accessibility))
                            return;
                    } else if (adp instanceof IParameterDataPrototype) {
                        RParameterDataInstance replaceWithPdp = portInstance.getParameterDataInstance((IParameterDataPrototype)adp);
                        if (isReplacedWithPdp(replaceWithPdp, initValueOnly))
                            return;
                    }
                }
            }
            // A local variable is classified by the internal-behavior back reference that equals
            // this component's behavior: per-instance memory first, then explicit, then implicit
            // inter-runnable variable. Its short name is the lookup key in that component.
            IVariableDataPrototype localVariable = replaceWithRef.getLocalVariable();
            if (localVariable != null) {
                AtomicSoftwareComponentInstance swci = getPortInstance().getParent();
                ISwcInternalBehavior swcInternalBehavior = swci.getInternalBehavior();
                String shortName = localVariable.getShortName();
                if (localVariable.getSwcInternalBehaviorOfArTypedPerInstanceMemory() == swcInternalBehavior) {
                    ArTypedPerInstanceMemory arTypedPim = swci.getArTypedPerInstanceMemorys().get(shortName);
                    if (isReplacedWithPim(arTypedPim, initValueOnly, accessibility))
                        return;
                } else if (localVariable.getSwcInternalBehaviorOfExplicitInterRunnableVariable() == swcInternalBehavior) {
                    ExplicitInterRunnableVariable irv = swci.getExplicitInterRunnableVariable(shortName);
                    if (isReplacedWithIrv(irv, initValueOnly, accessibility))
                        return;
                } else if (localVariable.getSwcInternalBehaviorOfImplicitInterRunnableVariable() == swcInternalBehavior) {
                    ImplicitInterRunnableVariable irv = swci.getImplicitInterRunnableVariable(shortName);
                    if (isReplacedWithIrv(irv, initValueOnly, accessibility))
                        return;
                }
            }
        }
    }

    /**
     * Takes the other element's actual init value without default, then picks the replacement
     * storage in fixed priority: receive buffer, mapped IP channel, first data handle variable, NV
     * block element. If none exists it returns false, but the init value it wrote stays set.
     */
    private boolean isReplacedWithVdp(RVariableDataInstance rvdi, boolean initValueOnly, IAccessibleBuffer.Accessibility accessibility) {
        m_extReplacementInitValue = rvdi.getActualInitValue(false);

        if (initValueOnly) {
            return true;
        } else if (rvdi.getReceiveBuffer() != null) {
            rvdi.getReceiveBuffer().setAccessibility(accessibility);
            m_extReplacementVariable = rvdi.getReceiveBuffer().getVariable();
            return true;
        } else if (rvdi.getMappedIPChannel() != null) {
            m_extReplacementIPChannel = rvdi.getMappedIPChannel();
            return true;
        } else if (rvdi.getDataHandleVariables().size() > 0) {
            // Only the first element returned by the iterator is used, so with several data handle
            // variables the choice follows that collection's iteration order.
            DataHandleVariable dhv = rvdi.getDataHandleVariables().iterator().next();
            dhv.setAccessibility(accessibility);
            m_extReplacementVariable = dhv.getValue();
            return true;
        } else if (rvdi.getNvRamBlockElement() != null) {
            rvdi.getNvRamBlock().setAccessibility(accessibility);
            m_extReplacementVariable = rvdi.getNvRamBlockElement();
            return true;
        }
        return false;
    }

    /**
     * When the parameter instance has no init value of its own but is connected, both the init
     * value and the parameter buffer come from the connected provider. A missing buffer yields
     * false, while the init value stays set.
     */
    private boolean isReplacedWithPdp(RParameterDataInstance replaceWithPdp, boolean initValueOnly) {
        m_extReplacementInitValue = replaceWithPdp.getInitValue() == null && replaceWithPdp.isConnected() ?
                replaceWithPdp.getConnectedParameterDataInstance().getInitValue() : replaceWithPdp.getInitValue();
        if (initValueOnly)
            return true;

        ParameterBuffer paramBuffer = replaceWithPdp.isConnected() ? replaceWithPdp.getConnectedParameterDataInstance().getParameterBuffer() :
                replaceWithPdp.getParameterBuffer();
        if (paramBuffer != null) {
            m_extReplacementVariable = paramBuffer.getVariable();
            return true;
        }
        return false;
    }

    /**
     * A null per-instance memory returns false without touching the stored init value. Otherwise
     * the init value is taken even when no buffer exists.
     */
    private boolean isReplacedWithPim(ArTypedPerInstanceMemory arTypedPim, boolean initValueOnly, IAccessibleBuffer.Accessibility accessibility) {
        if (arTypedPim != null) {
            m_extReplacementInitValue = arTypedPim.getInitValue();
            if (initValueOnly) {
                return true;
            } else {
                AbstractShareableBuffer replacementBuffer = arTypedPim.getPerInstanceMemoryBuffer();
                if (replacementBuffer != null) {
                    replacementBuffer.setAccessibility(accessibility);
                    m_extReplacementVariable = replacementBuffer.getVariable();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shared by explicit and implicit inter-runnable variables through their common base type, and
     * it behaves like the per-instance memory case.
     */
    private boolean isReplacedWithIrv(AbstractInterRunnableVariable irv, boolean initValueOnly, IAccessibleBuffer.Accessibility accessibility) {
        if (irv != null) {
            m_extReplacementInitValue = irv.getInitValue();
            if (initValueOnly) {
                return true;
            } else {
                AbstractShareableBuffer replacementBuffer = irv.getInterRunnableVariableBuffer();
                if (replacementBuffer != null) {
                    replacementBuffer.setAccessibility(accessibility);
                    m_extReplacementVariable = replacementBuffer.getVariable();
                    return true;
                }
            }
        }
        return false;
    }

    public Set<ReceiveSignal> getInterPartitionReceiveSignals() {
        return Collections.unmodifiableSet(m_interPartitionReceiveSignals);
    }

    /**
     * Keeps the link two-way: the signal also records this instance as an inter-partition
     * receiver. It is only reached from mapSignal.
     */
    private void addInterPartitionReceiveSignal(ReceiveSignal interPartitionReceiveSignal) {
        m_interPartitionReceiveSignals.add(interPartitionReceiveSignal);
        interPartitionReceiveSignal.addInterPartitionVariableDataInstance(this);
    }

    /**
     * The back link is registered on the mapping's signal group, not on the mapping object itself.
     */
    private void addInterPartitionReceiveSignalGroupMapping(ReceiveSignalGroupMapping interPartitionReceiveSignalGroupMapping) {
        m_interPartitionReceiveSignalGroupMappings.add(interPartitionReceiveSignalGroupMapping);
        interPartitionReceiveSignalGroupMapping.getSignalGroup().addInterPartitionVariableDataInstance(this);
    }

    public IsUpdatedIPChannel getMappedIsUpdatedIPChannel() {
        return m_mappedIsUpdatedIPChannel;
    }

    public void setMappedIsUpdatedIPChannel(IsUpdatedIPChannel mappedIsUpdatedIPChannel) {
        m_mappedIsUpdatedIPChannel = mappedIsUpdatedIPChannel;
    }

    public Set<ReceiveSignal> getIntraPartitionReceiveSignals() {
        return Collections.unmodifiableSet(m_intraPartitionReceiveSignals);
    }

    /**
     * Intra-partition counterpart of addInterPartitionReceiveSignal, again registering this
     * instance on the signal.
     */
    private void addIntraPartitionReceiveSignal(ReceiveSignal intraPartitionReceiveSignal) {
        m_intraPartitionReceiveSignals.add(intraPartitionReceiveSignal);
        intraPartitionReceiveSignal.addIntraPartitionVariableDataInstance(this);
    }

    /**
     * Registers this instance on the mapped signal group as an intra-partition receiver.
     */
    private void addIntraPartitionReceiveSignalGroupMapping(ReceiveSignalGroupMapping intraPartitionReceiveSignalGroupMapping) {
        m_intraPartitionReceiveSignalGroupMappings.add(intraPartitionReceiveSignalGroupMapping);
        intraPartitionReceiveSignalGroupMapping.getSignalGroup().addIntraPartitionVariableDataInstance(this);
    }

    public DataReceiveErrorEventInstance getDataReceivedErrorEvent() {
        return m_dataReceivedErrorEvent;
    }

    public void setDataReceivedErrorEvent(DataReceiveErrorEventInstance dataReceivedErrorEvent) {
        // A null event is rejected by the assertion before the field changes.
        Assert.assertNotNull("DataReceivedErrorEvent", dataReceivedErrorEvent);
        m_dataReceivedErrorEvent = dataReceivedErrorEvent;
    }

    public Set<IStatusAPIFunction> getIStatusAPIs() {
        return Collections.unmodifiableSet(m_IStatusAPIs);
    }

    /**
     * The API sets are insertion-ordered hash sets, so adding the same API twice has no effect and
     * iteration follows the order of registration.
     */
    public void addIStatusAPI(IStatusAPIFunction iStatusAPI) {
        m_IStatusAPIs.add(iStatusAPI);
    }

    public Set<IReadAPIFunction> getIReadAPIs() {
        return Collections.unmodifiableSet(m_IReadAPIs);
    }

    public Set<IReadRefAPIFunction> getIReadRefAPIs() {
        return Collections.unmodifiableSet(m_IReadRefAPIs);
    }

    public void addIReadAPI(IReadAPIFunction iReadAPI) {
        m_IReadAPIs.add(iReadAPI);
    }

    public void addIReadRefAPI(IReadRefAPIFunction iReadRefAPI) {
        m_IReadRefAPIs.add(iReadRefAPI);
    }

    /**
     * No check is made here; replace-value and status-macro generation rely on this buffer being
     * set when they run.
     */
    public void setReceiveBuffer(ReceiveBufferInstance receiveBuffer) {
        m_receiveBuffer = receiveBuffer;
    }

    @SuppressWarnings("null")
    @Override
    public AbstractReadReceiveAPIFunction getReadReceiveAPI() {
        return m_readReceiveAPI;
    }

    public void setReadReceiveAPI(AbstractReadReceiveAPIFunction readReceiveAPI) {
        m_readReceiveAPI = readReceiveAPI;
    }

    public IsUpdatedAPIFunction getIsUpdatedApi() {
        return m_isUpdatedApi;
    }

    public void setIsUpdatedApi(IsUpdatedAPIFunction isUpdatedApi) {
        m_isUpdatedApi = isUpdatedApi;
    }

    public Set<ReceiveSignalGroupMapping> getIntraPartitionReceiveSignalGroupMappings() {
        return Collections.unmodifiableSet(m_intraPartitionReceiveSignalGroupMappings);
    }

    public Set<ReceiveSignalGroupMapping> getInterPartitionReceiveSignalGroupMappings() {
        return Collections.unmodifiableSet(m_interPartitionReceiveSignalGroupMappings);
    }

    /**
     * Decides whether the element can be read straight from Com. Every listed condition must pass;
     * the first one that fails returns false. These conditions are: the global option, unqueued,
     * no intra-partition providers, exactly one intra-partition signal or group mapping, nothing
     * inter-partition, an invalidation policy Com can serve, no timeout, no update flag, no
     * never-received handling, no transformer chain, and not measured while measurement is
     * enabled.
     */
    private boolean calcDirectlyReadFromCom() {
        EcuCDataModelAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();
        if (!ecucAccessor.rte.isDirectReadFromCom())
            return false;

        if (isQueued())
            return false;

        if (getConnectedIntraPartitionVariableDataInstances().size() > 0)
            return false;

        // Signals and group mappings are counted together. Example: one signal plus one group
        // mapping gives 2 and is rejected, and so is 0; only a single source gives 1 and passes.
        if ((getIntraPartitionReceiveSignals().size() + getIntraPartitionReceiveSignalGroupMappings().size()) != 1)
            return false;

        if (getInterPartitionReceiveSignalGroupMappings().size() > 0)
            return false;

        if (getInterPartitionReceiveSignals().size() > 0)
            return false;

        if (getConnectedInterPartitionVariableDataInstances().size() > 0)
            return false;

        if (HandleInvalidEnum.KEEP.equals(getInvalidationPolicy()))
            return false;

        // REPLACE is only rejected when the global setting makes this code handle inter-ECU
        // invalidation, since the replacement would then have to happen outside Com.
        if (HandleInvalidEnum.REPLACE.equals(getInvalidationPolicy()) &&
            ecucAccessor.rte.isInterECUInvalidationHandledByRte())
            return false;

        if (HandleInvalidEnum.EXTERNAL_REPLACEMENT.equals(getInvalidationPolicy()))
            return false;

        if (isCommunicationTimeout())
            return false;

        if (isEnableUpdate())
            return false;

        if (isHandleNeverReceived())
            return false;

        if (hasSerializedProvider())
            return false;

        if (ecucAccessor.rte.isMeasurementSupportEnabled() && isMeasured())
            return false;

        return true;
    }

    /**
     * Only intra-partition signals and signal groups are checked, matching the
     * intra-partition-only sources accepted by calcDirectlyReadFromCom.
     */
    private boolean hasComReceptionCallback() {
        for (ReceiveSignal receiveSignal : getIntraPartitionReceiveSignals()) {
            if (receiveSignal.hasReceptionCallback()) {
                return true;
            }
        }
        for (ReceiveSignalGroupMapping receiveSignalGroupMapping : getIntraPartitionReceiveSignalGroupMappings()) {
            ReceiveSignalGroup signalGroup = receiveSignalGroupMapping.getSignalGroup();
            if (signalGroup.hasReceptionCallback()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isStatusRequired() {
        // A status variable is needed as soon as any status property applies.
        return getStatusKey().size() > 0;
    }

    /**
     * The reasons that can force a status variable; getStatusKey collects them as a set.
     */
    public enum StatusProperties {
        CommunicationTimeout,
        InvalidationKeep,
        HandleNeverReceived,
        IntraEcuTransformer
    }

    /**
     * Ecu-C aspects might require this data element to have a status variable
     */
    public EnumSet<StatusProperties> getStatusKey() {
        // Example: a communication timeout with the KEEP invalidation policy and no transformer
        // gives {CommunicationTimeout, InvalidationKeep}; no timeout, policy NONE, no
        // never-received flag and no transformer gives the empty set.
        EnumSet<StatusProperties> s = EnumSet.<StatusProperties>noneOf(StatusProperties.class);
        if (isCommunicationTimeout()) {
            s.add(StatusProperties.CommunicationTimeout);
        }
        if (HandleInvalidEnum.KEEP.equals(getInvalidationPolicy()))
            s.add(StatusProperties.InvalidationKeep);
        if (isHandleNeverReceived()) {
            s.add(StatusProperties.HandleNeverReceived);
        }
        if (hasIntraEcuTransformer()) {
            s.add(StatusProperties.IntraEcuTransformer);
        }
        return s;
    }

    /**
     * @return The initial value of the status for the instance.
     */
    public ICValue getStatusInitValue() {
        // A connection only counts when no read/receive API exists or that API does not force
        // unconnected behaviour. Never-received takes precedence over invalid. Example: connected,
        // never-received off, init value equal to the invalid value and policy KEEP gives
        // RTE_E_INVALID.
        if (isConnected() && (getReadReceiveAPI() == null || !getReadReceiveAPI().isForceUnconnected()))
        {
            if (isHandleNeverReceived())
            {
                return IRteErrorCodes.RTE_E_NEVER_RECEIVED;
            }
            else if (initValueEqualsInvalidValue() && HandleInvalidEnum.KEEP.equals(getInvalidationPolicy()))
            {
                return IRteErrorCodes.RTE_E_INVALID;
            }
            else
            {
                return IRteErrorCodes.RTE_E_OK;
            }
        }
        else
            return IRteErrorCodes.RTE_E_UNCONNECTED;
    }

    public boolean initValueEqualsInvalidValue() {
        // The given OK status object is passed to getInvalidValue as its status argument. With no
        // invalid value the answer is false.
        ICValue invalidValue = getInvalidValue(APIOperationStatus.getOkStatus());
        if (invalidValue != null) {
            CValue definedInitValue = getDefinedInitValue();
            ICValue initialValue = definedInitValue;
            // For a complex init value, the comparison uses only one leaf: the invalid leaf's
            // descriptor locates the matching element inside the init value's structure, given the
            // implementation data type.
            if (definedInitValue instanceof CComplexValue) {
                // need to select a leaf...
                LeafValue invalid = getInvalid(APIOperationStatus.getOkStatus());
                initialValue = invalid.vd.findLeaf(definedInitValue, getImplementationDataType());
            }
            return invalidValue.equals(initialValue);
        }
        return false;
    }

    @Override
    public
      void
        mapSignal(SignalContainer signalContainer)
    {
        // The receive signal is created in or fetched from the signal's own partition, so several
        // receivers of one signal share one object. The element counts as inter-partition whenever
        // that partition differs from its component's partition.
        Partition partition = getPortInstance().getParent().getPartition();
        Partition sigPartition = signalContainer.getPartition();
        ReceiveSignal receiveSignal = sigPartition.addOrGetReceiveSignal(signalContainer);
        // The container's transformer chain is copied onto the shared signal on every mapping
        // call.
        receiveSignal.setTransformerChain(signalContainer.getTransformerChain());
        if (sigPartition.equals(partition)) {
            addIntraPartitionReceiveSignal(receiveSignal);
        } else {
            addInterPartitionReceiveSignal(receiveSignal);
        }
    }

    public boolean hasSerializedProvider() {
        // True when any mapped signal or signal group, intra or inter partition, carries a
        // transformer chain; this is the serialized-provider case that bars direct Com reads and
        // compatibility merging.
        return getTransformables().stream().anyMatch(t -> t.getTransformerChain() != null);
    }

    public InvSRXfrmChainFunc getInvSRXfrmChainFunc() {
        return m_invSRXfrmChainFunc;
    }

    public void setInvSRXfrmChainFunc(InvSRXfrmChainFunc func) {
        m_invSRXfrmChainFunc = func;
    }

    @Override
    public
      void
        mapSignalGroup(
            SignalGroupContainer signalGroupContainer,
            List<String> groupSignalNames
            )
    {
        // Unlike mapSignal, the intra or inter classification is decided by the new mapping object
        // itself through isIntraPartition. The shared group receives the container's transformer
        // chain.
        ReceiveSignalGroup receiveSignalGroup = signalGroupContainer.getPartition().addOrGetReceiveSignalGroup(signalGroupContainer);
        receiveSignalGroup.setTransformerChain(signalGroupContainer.getTransformerChain());
        ReceiveSignalGroupMapping  receiveSignalGroupMapping = new ReceiveSignalGroupMapping(this, receiveSignalGroup, groupSignalNames);
        if (receiveSignalGroupMapping.isIntraPartition()) {
            addIntraPartitionReceiveSignalGroupMapping(receiveSignalGroupMapping);
        } else {
            addInterPartitionReceiveSignalGroupMapping(receiveSignalGroupMapping);
        }
    }

    public void setDataPrototypeTexttableMapping(DataPrototypeTexttableMapping mapping) {
        m_DataPrototypeTexttableMapping = mapping;
    }

    public DataPrototypeTexttableMapping getDataPrototypeTexttableMapping() {
        return m_DataPrototypeTexttableMapping;
    }

    public
      LinkedHashSet<ReceiveSignalGroup>
        getTransformedReceiveSignalGroups()
    {
        // Signal groups are gathered from the intra-partition mappings into an ordered set, so two
        // mappings onto the same group count once, before the inherited transformed filter is
        // applied.
        return
            getTransformedTransformables(
                getIntraPartitionReceiveSignalGroupMappings().stream()
                    .map(ssgm -> ssgm.getSignalGroup())
                    .collect(Collectors.toCollection(LinkedHashSet::new)));
    }

    public
      LinkedHashSet<ReceiveSignalGroup>
        getTransformedIPReceiveSignalGroups()
    {
        // Inter-partition counterpart of getTransformedReceiveSignalGroups.
        return
            getTransformedTransformables(
                getInterPartitionReceiveSignalGroupMappings().stream()
                    .map(ssgm -> ssgm.getSignalGroup())
                .collect(Collectors.toCollection(LinkedHashSet::new)));
    }

    public LinkedHashSet<ReceiveSignal> getTransformedReceiveSignals() {
        return getTransformedTransformables(getIntraPartitionReceiveSignals());
    }

    public LinkedHashSet<ReceiveSignal> getTransformedIPReceiveSignals() {
        return getTransformedTransformables(getInterPartitionReceiveSignals());
    }

    /**
     * Selects the port's com specs that belong to this element by reference identity: receiver com
     * specs whose data element is this prototype, and NV require com specs whose variable is it.
     * Other kinds of com spec are dropped.
     */
    private List<IRPortComSpec> getReceiverComSpecs() {
        List<IRPortComSpec> result = new ArrayList<>(1);
        IAbstractRequiredPortPrototype rport = this.getPortInstance().getPort();
        for (IRPortComSpec comSpec: rport.getRequiredComSpecs()) {
            if (comSpec instanceof IReceiverComSpec) {
                IReceiverComSpec receiverComSpec = (IReceiverComSpec)comSpec;
                if (receiverComSpec.getDataElement() == getVariableDataPrototype())
                result.add(receiverComSpec);
            } else if (comSpec instanceof INvRequireComSpec) {
                INvRequireComSpec nvRequireComSpec = (INvRequireComSpec)comSpec;
                if (nvRequireComSpec.getVariable() == getVariableDataPrototype())
                result.add(nvRequireComSpec);
            }
        }
        return result;
    }

    @Override
    public ISwDataDefProps getNetworkRepresentationPropsFromComSpec(VariableDescriptor element) {
        // Only the first receiver com spec is consulted; NV com specs are skipped. Complex
        // implementation types look up the composite representation for the given element, and
        // simple types use the plain network representation. It returns null when no receiver com
        // spec exists.
        for (IRPortComSpec comSpec: getReceiverComSpecs()) {
            if (comSpec instanceof IReceiverComSpec) {
                IReceiverComSpec receiverComSpec = (IReceiverComSpec)comSpec;
                if (getImplementationDataType().isComplexType())
                    return findCompositeElementNetworkRepresentationProps(receiverComSpec.getCompositeNetworkRepresentations(), element);
                else
                    return receiverComSpec.getNetworkRepresentation();
            }
        }
        return null;
    }

    @Override
    public SignalContainer getSignalContainer(DCtxt signal, APIOperationStatus status) {
        AbstractSoftwareComponentInstance<?> swci = getPortInstance().getParent();
        EcuCDataModelAccessor ecuCEaccessor = IntermediateModel.getInstance().getEcucAccessor();
        // Looks up the receive signal by name. If it is missing but a send signal of that name
        // exists and the port is not a combined provide-require port, a mapping error is added to
        // the status. Null is still returned, so the caller sees an unmapped signal.
        SignalContainer result = ecuCEaccessor.com.getComRxSignalInfos().get(signal.getName());
        if (result == null && ecuCEaccessor.com.getComTxSignalInfos().containsKey(signal.getName()) && !getPortInstance().isPRPort()) {
            status.addStatus(RteOperationStatus.DATA_MAPPING_COM_SEND_SIGNAL_MAPPED_ON_REQUIRED_DATAELEMENT(
                    signal.getName(),
                    getName(),
                    getPortInstance().getName(),
                    swci.toString()));
        }
        return result;
    }

    @Override
    public SignalGroupContainer getSignalGroupContainer(DCtxt signalGroup, APIOperationStatus status) {
        AbstractSoftwareComponentInstance<?> swci = getPortInstance().getParent();
        EcuCDataModelAccessor ecuCEaccessor = IntermediateModel.getInstance().getEcucAccessor();
        // Same name lookup and error reporting as getSignalContainer, applied to signal groups.
        SignalGroupContainer result = ecuCEaccessor.com.getComRxSignalGroupInfos().get(signalGroup.getName());
        if (result == null && ecuCEaccessor.com.getComTxSignalGroupInfos().containsKey(signalGroup.getName()) && !getPortInstance().isPRPort()) {
            status.addStatus(RteOperationStatus.DATA_MAPPING_COM_SEND_SIGNALGROUP_MAPPED_ON_REQUIRED_DATAELEMENT(
                    signalGroup.getName(),
                    getName(),
                    getPortInstance().getName(),
                    swci.toString()));
        }
        return result;
    }


    /**
     * This method will return the {@link #getNvRamBlockElement()} included the connected transformed PortDataInstances when parameter is true.
     */
    public CVariable getNvRamBlockElement(boolean getNvRamBlockElementFromConnectedVdis) {
        // The element's own NV block element wins. Only when it is missing and the flag is set
        // does the search move to the connected providers, taking the first one that has an
        // element, in the order of getConnectedVariableDataInstances.
        if (super.getNvRamBlockElement() == null && getNvRamBlockElementFromConnectedVdis) {
            for (PVariableDataInstance pvdi: getConnectedVariableDataInstances()) {
                if (pvdi.getNvRamBlockElement() != null) {
                    return pvdi.getNvRamBlockElement();
                }
            }
        }
        return super.getNvRamBlockElement();
    }

    @Override
    public CVariable getNvRamBlockElement() {
        // The overriding getter always includes connected providers, so callers such as
        // isImplicitExplicitOptimizationPossible and isReplacedWithVdp also see a provider's NV
        // element.
        return getNvRamBlockElement(true);
    }

    @Override
    public NvRamBlock getNvRamBlock() {
        // The block lookup has no flag: when the element has no block of its own, the first
        // connected provider with a block supplies it.
        if (super.getNvRamBlock() == null) {
            for (PVariableDataInstance pvdi: getConnectedVariableDataInstances()) {
                if (pvdi.getNvRamBlock() != null) {
                    return pvdi.getNvRamBlock();
                }
            }
        }
        return super.getNvRamBlock();
    }

    @Override
    @XmlElement
    public boolean isConnected() {
        // Any mapped signal or signal group counts as a connection through hasInterECUConnections,
        // as do providers in either partition set and a parameter connection.
        return getConnectedIntraPartitionVariableDataInstances().size() > 0 ||
                getConnectedInterPartitionVariableDataInstances().size() > 0 ||
                hasParameterConnection() ||
                hasInterECUConnections();
    }

    @Override
    public Set<PVariableDataInstance> getConnectedVariableDataInstances() {
        // Union of both provider sets; the casts only widen the unmodifiable views to the
        // collection type the helper expects.
        return GeneralHelpers.unionSet((Collection<PVariableDataInstance>)getConnectedIntraPartitionVariableDataInstances(), (Collection<PVariableDataInstance>)getConnectedInterPartitionVariableDataInstances());
    }

    @Override
    public Set<PVariableDataInstance> getConnectedInterPartitionVariableDataInstances() {
        return Collections.unmodifiableSet(m_connectedInterPartitionVariableDataInstances);
    }
    @Override
    public Set<PVariableDataInstance> getConnectedIntraPartitionVariableDataInstances() {
        return Collections.unmodifiableSet(m_connectedIntraPartitionVariableDataInstances);
    }

    @Override
    public boolean hasInterECUConnections() {
        // Mapping any signal or signal group, even an intra-partition one, counts as an inter-ECU
        // connection.
        return getTransformables().size() > 0;
    }

    @Override
    public Set<Partition> getTransformablePartitions() {
        // Partitions of all mapped signals and signal groups, with duplicates removed and
        // first-seen order kept.
        return getTransformables().stream()
                .map(t -> t.getPartition())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private Set<Transformable> getTransformables() {
        // A new set is built on each call, in order: intra signals, inter signals, then the groups
        // of intra and inter mappings. Several mappings onto one group collapse into a single
        // entry.
        Set<Transformable> transformables = new LinkedHashSet<>();
        transformables.addAll(getIntraPartitionReceiveSignals());
        transformables.addAll(getInterPartitionReceiveSignals());
        getIntraPartitionReceiveSignalGroupMappings()
            .forEach(ssgm -> transformables.add(ssgm.getSignalGroup()));
        getInterPartitionReceiveSignalGroupMappings()
            .forEach(ssgm -> transformables.add(ssgm.getSignalGroup()));
        return transformables;
    }

    /**
     * Only records the provider on this side; no back link on the provider is created here.
     */
    protected void addConnectedInterPartitionVariableDataInstance(PVariableDataInstance connectedInterPartitionVariableDataInstance) {
        m_connectedInterPartitionVariableDataInstances.add(connectedInterPartitionVariableDataInstance);
    }

    protected void addConnectedIntraPartitionVariableDataInstance(PVariableDataInstance connectedIntraPartitionVariableDataInstance) {
        m_connectedIntraPartitionVariableDataInstances.add(connectedIntraPartitionVariableDataInstance);
    }

    @Override
    public Collection<RunnableInstance> getReadReceiveExecutables() {
        // Narrows the inherited executable collection to runnable instances.
        return (Collection<RunnableInstance>)super.getReadReceiveExecutables();
    }

    @XmlElement
    public TaskPreemptionInfo getConsumerInfo() {
        // Consumer tasks are gathered from the executables of every implicit read API; an ordered
        // set removes tasks reached through several APIs. They are combined with the explicit
        // read/receive executables.
        Collection<OsTask> consumerTasks = new LinkedHashSet<>();
        for (IReadAPIFunction iRead : getIReadAPIs())
            consumerTasks.addAll(TaskPreemptionInfo.collectMappedTasks(iRead.getExecutables(), true));
        return TaskPreemptionInfo.ofExecutablesAndAccessingTasks(getReadReceiveExecutables(), consumerTasks);
    }

    @Override
    protected IConstantProvider getConstantProvider() {
        return RteConstantProvider.getInstance();
    }

    @Override
    protected void generateTransformerErrorHandling(
        CFunctionBlock function, CStatements output, CPrimitiveVariable statusVariable, XfrmErrorVariable transformerError) {
        // Nothing is emitted without a transformer chain. If the caller passed an error variable,
        // the local transformer error is copied into it first. The prioritization then merges the
        // transformer error with RTE_E_LOST_DATA and the optional higher-priority code into the
        // status variable.
        if (hasSerializedProvider()) {
            XfrmErrorVariable localXfrmErrorVar = XfrmUtils.getErrorVariable(function);
            if (transformerError != null)
                output.appendsn(transformerError.assignValue(localXfrmErrorVar));
            XfrmUtils.generateSerializerErrorPrioritization(
                null, function, localXfrmErrorVar, statusVariable, null, null,
                IRteErrorCodes.RTE_E_LOST_DATA, getXfrmHigherPriorityErrorCode());
        }
    }

    public void collectEventsOfRVariableDataInstance(LinkedHashMap<CPrimitiveVariable, LinkedHashSet<DataReceivedEventInstance>> filterToEventMap) {
        // Elements whose filter never passes contribute no events.
        if (getDataFilter().isNever())
            return;

        CPrimitiveVariable filteredFlag = getDataFilter().getDataFilterFlag();
        // Events are grouped by the filter flag variable. The first time a flag is seen it gets an
        // empty ordered set, so instances sharing a flag merge their received events into one
        // entry.
        LinkedHashSet<DataReceivedEventInstance> events = filterToEventMap.get(filteredFlag);
        if (events == null) {
            events = new LinkedHashSet<>();
            filterToEventMap.put(filteredFlag, events);
        }
        events.addAll(getDataReceivedEvents());
    }

    @Override
    public ICValue getActualInitValue(boolean withDefault) {
        // With external replacement, a defined init value that equals the invalid value is swapped
        // for the replacement source's init value. That value is resolved lazily with
        // initValueOnly set. Example: init 0xFF equal to invalid 0xFF gives the replacement's init
        // value; init 0 keeps 0. With no defined init value, the normal path with the caller's
        // default flag applies.
        if (HandleInvalidEnum.EXTERNAL_REPLACEMENT.equals(getInvalidationPolicy())) {
            ICValue initValue = super.getActualInitValue(false);
            if (initValue != null) {
                return initValueEqualsInvalidValue() ? getExternalReplacementInitValue() : initValue;
            }
        }
        return super.getActualInitValue(withDefault);
    }

    /**
     * Returns a CValue containing the Replace value
     */
    public CValue getActualReplaceValue(CStatements statements, ICallingContext context) {
        CValue replaceVal;
        if (HandleInvalidEnum.REPLACE.equals(getInvalidationPolicy())) {
            replaceVal = getReceiveBuffer().getInitVariable();
        }
        else if (m_extReplacementVariable != null) {
            replaceVal = m_extReplacementVariable;
        }
        else if (m_extReplacementIPChannel != null) {
            // The statements are turned into a block so a local can be declared. A local named
            // Rte_ReplaceValue_ plus the channel name is added, and the channel's receive read is
            // generated into that block to fill it.
            CBlock block = statements.blockify();
            replaceVal = block.addLocalVariable(getImplementationDataType(), "Rte_ReplaceValue_" + m_extReplacementIPChannel.getName(), null, null);
            m_extReplacementIPChannel.generateIPReceiveRead(context, block, null, new CVariable[]{(CVariable)replaceVal});
        }
        else {
            throw new IllegalStateException("Can't find the EXTERNAL-REPLACEMENT value for the VARIABLE-DATA-PROTOTYPE " +
                    getName() + " in the port " + getPortInstance().getName() +
                    " of " + getPortInstance().getParent().getName() + " .Please use a valid REPLACE-WITH value and make sure the referenced VARIABLE-DATA-PROTOTYPE is actually accessed in the configuration.");
        }
        return replaceVal;
    }

    private boolean areMemorySectionsEquals(RVariableDataInstance other) {
        /* some variable with correct props & memsec */
        CVariable cVar = getImplementationDataType().createCVariable("dummy", null/*init*/, CScope.GLOBAL);
        cVar.setEffectiveSwDataDefProps(getSwDataDefPropsWithResolvedSwAddrMethod());
        String memorySection = cVar.getMemorySection();
        cVar.setEffectiveSwDataDefProps(other.getSwDataDefPropsWithResolvedSwAddrMethod());
        String otherMemorySection = cVar.getMemorySection();
        return GeneralHelpers.nullSafeEquals(memorySection, otherMemorySection);
    }

    public boolean isCompatibleTo(RVariableDataInstance other) {
        // Checks whether another receiver can share this one's data. Each check returns false on
        // the first difference, in order: transformer chain, texttable mapping, invalidation
        // policy, replace-with references, mapped primitives, timeout, Com timeout settings,
        // filter, memory section, init value, conversion properties and data types.
        if (hasSerializedProvider())
            return false;

        /* mapping different */
        if (!GeneralHelpers.nullSafeEquals(getDataPrototypeTexttableMapping(), other.getDataPrototypeTexttableMapping())) {
            return false;
        }

        /* invalidation policy different */
        if (getInvalidationPolicy() != other.getInvalidationPolicy()) {
            return false;
        }

        // Each replace-with reference of this element must have a match in the other's references:
        // the same port and data prototype, or an equal local variable. Extra references on the
        // other side are not checked here.
        if (getInvalidationPolicy() == HandleInvalidEnum.EXTERNAL_REPLACEMENT) {
            Collection<IAutosarVariableRef> replaceWithRefs = getReplaceWithReferences();
            Collection<IAutosarVariableRef> otherReplaceWithRefs = other.getReplaceWithReferences();

            for (IAutosarVariableRef replaceWithRef: replaceWithRefs) {
                boolean found = false;
                IVariableInAtomicSWCTypeInstanceRef autosarVariable = replaceWithRef.getAutosarVariable();
                IVariableDataPrototype localVariable = replaceWithRef.getLocalVariable();
                // The loop has no braces; the whole if/else below is its body, and break leaves
                // the inner loop only after a match.
                for (IAutosarVariableRef otherReplaceWithRef: otherReplaceWithRefs)
                    if (autosarVariable != null) {
                        if ((otherReplaceWithRef.getAutosarVariable() != null) &&
                            GeneralHelpers.nullSafeEquals(autosarVariable.getPortPrototype(), otherReplaceWithRef.getAutosarVariable().getPortPrototype()) &&
                            GeneralHelpers.nullSafeEquals(autosarVariable.getAutosarDataPrototype(), otherReplaceWithRef.getAutosarVariable().getAutosarDataPrototype())) {
                            found = true;
                            break;
                        }
                    } else if (localVariable != null) {
                        if (localVariable.equals(otherReplaceWithRef.getLocalVariable())) {
                            found = true;
                            break;
                        }
                    }
                if (!found)
                    return false;
            }
        }

        if (hasIntraEcuMappedPrimitives()) {
            return false;
        }

        if (isCommunicationTimeout() != other.isCommunicationTimeout())
            return false;

        // Com timeout factors and timeout handling are compared only when both elements have
        // mapped signals or signal groups.
        if (hasInterECUConnections() && other.hasInterECUConnections()) {

            if (!hasSameComTimeoutFactors(other)) {
                return false;
            }
            if (getHandleTimeout() != other.getHandleTimeout()) {
                return false;
            }
        }

        if (!getDataFilter().equals(other.getDataFilter()))
            return false;

        if (!areMemorySectionsEquals(other)) {
            return false;
        }

        if (!getActualInitValue(true).equals(other.getActualInitValue(true)))
            return false;

        AbstractApplicationDataType applDataType = getApplicationDataType();
        AbstractApplicationDataType otherApplDataType = other.getApplicationDataType();
        // Conversion properties are compared per signal of the other element, as each signal
        // resolves them for this element and for the other. This happens only when at least one
        // side has an application data type, and signal groups are not visited.
        if ((applDataType != null || otherApplDataType != null)) {
            for (ReceiveSignal rSignal : GeneralHelpers.lightweightIterable(other.getIntraPartitionReceiveSignals(), other.getInterPartitionReceiveSignals())) {
                ISwDataDefProps myProps = rSignal.getNetworkRepresentationOrPhysicalProps(this, null);
                ISwDataDefProps otherProps = rSignal.getNetworkRepresentationOrPhysicalProps(other, null);
                if (!DataTypeUtils.haveEqualConversionProps(myProps, otherProps)) {
                    return false;
                }
            }
        }

        return areDataTypesCompatible(getDataTypes(), other.getDataTypes());
    }

    /**
     * Application types match when they are the same reference, or both are non-null with equal
     * semantics. Implementation types must be equal or of the same kind; for structures the
     * sub-element names must also match in order. Example: [a, b] against [a, b] is compatible,
     * [a, b] against [b, a] is not. Unequal non-structure types of the same kind pass.
     */
    public static boolean areDataTypesCompatible(IDataTypePair a, IDataTypePair b) {
        AbstractApplicationDataType applDataType = a.getApplDataType();
        AbstractApplicationDataType otherApplDataType = b.getApplDataType();
        if (applDataType != otherApplDataType &&
           (applDataType == null || otherApplDataType == null || !applDataType.hasEqualSemantics(otherApplDataType))) {
            return false;
        }

        AbstractImplementationDataType implDataType = a.getDataType();
        AbstractImplementationDataType otherImplDataType = b.getDataType();
        if (!implDataType.equals(otherImplDataType)) {
            if (implDataType.getType() != otherImplDataType.getType()) {
                return false;
            } else if (implDataType instanceof StructureImplementationDataType) {
                List<String> structElements = ((StructureImplementationDataType) implDataType).getSubElementNames();
                List<String> otherStructElements = ((StructureImplementationDataType) otherImplDataType).getSubElementNames();
                return structElements.equals(otherStructElements);
            }
        }
        return true;
    }

    public ICValue getExternalReplacementInitValue() {
        // Triggers init-value-only resolution, which returns at once once a value is known; the
        // result may be null when no reference resolves.
        initializeExternalReplacement(true);
        return m_extReplacementInitValue;
    }

    /**
     * The implicit/explicit optimization needs a plain intra-ECU case. That means: no signal
     * mapping, timeout, never-received handling or NV element (connected providers included),
     * policy NONE, a filter that always passes, no update flag, one common source partition and no
     * mapped primitives.
     */
    public boolean isImplicitExplicitOptimizationPossible() {
        if (hasInterECUConnections())
            return false;

        if (isCommunicationTimeout())
            return false;

        if (isHandleNeverReceived())
            return false;

        if (getNvRamBlockElement() != null)
            return false;

        if (!HandleInvalidEnum.NONE.equals(getInvalidationPolicy()))
            return false;

        if (!getDataFilter().isAlways())
            return false;

        if (isEnableUpdate())
            return false;

        if (!isOneIntraEcuSourcePartition())
            return false;

        if (hasIntraEcuMappedPrimitives()) {
            return false;
        }

        return true;
    }

    private boolean isOneIntraEcuSourcePartition() {
        // With no providers the check passes; otherwise all providers must share one common source
        // partition.
        Set<PVariableDataInstance> connectedPvdis = getConnectedVariableDataInstances();
        return connectedPvdis.isEmpty() ? true : DataSource.getCommonSourcePartition(connectedPvdis) != null;
    }

    public CDefineMacro getRipsReceiveStatusBufferMacro() {
        // The macro is named after the global copy name with a _StatusBuffer suffix and expands to
        // this element's status in the receive buffer. It is null when there is no buffer or the
        // buffer keeps no status for this element.
        if ((getReceiveBuffer() != null) && (getReceiveBuffer().getStatus(this) != null)) {
            return new CDefineMacro(
                String.format("%s_StatusBuffer", getRipsGlobalCopyName()),
                getReceiveBuffer().getStatus(this));
        } else {
            return null;
        }
    }

    @Override
    public boolean isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() {
        // Only implicit read APIs count; the buffer handling is left to the plugin when such APIs
        // exist and a container is present.
        return (getIReadAPIs().size() > 0) && (getRipsContainer() != null);
    }

    @XmlElementWrapper(name = "invTransformers")
    @XmlElement(name = "transformerRef")
    @XmlIDREF
    public List<AbstractInvTransformer> getReTransformers() {
        // Exposes the inverse transformers as XML ID references, and yields an empty list when no
        // chain function is set.
        return getInvSRXfrmChainFunc() != null ? getInvSRXfrmChainFunc().getReTransformers() : Collections.emptyList();
    }

    @XmlElement
    public boolean isHandleOutOfRange() {
        // True as soon as any receiver com spec for this element asks for out-of-range handling
        // other than NONE; a null setting counts as none.
        for (IRPortComSpec comSpec: getReceiverComSpecs()) {
            if (comSpec instanceof IReceiverComSpec) {
                IReceiverComSpec receiverComSpec = (IReceiverComSpec)comSpec;
                if (receiverComSpec.getHandleOutOfRange() != null &&
                        !(receiverComSpec.getHandleOutOfRange().equals(HandleOutOfRangeEnum.NONE)))
                    return true;
            }
        }
        return false;
    }

    /**
     * @return true if other has same com-timeout-factors.
     */
    public boolean hasSameComTimeoutFactors(RVariableDataInstance other) {
        // Map equality needs the same names with the same factors; insertion order is ignored.
        return m_receiveTransformables2comTimeoutFactors.equals(other.m_receiveTransformables2comTimeoutFactors);
    }

    /**
     * Stores the com timeout factor of the given receive signal or signal group.
     */
    public void addComTimeoutFactor(IReceiveTransformable recSignalOrGroup, Integer value) {
        // Keyed by name, so a later factor for the same signal or group name replaces the earlier
        // one, and signals and groups share one key space.
        m_receiveTransformables2comTimeoutFactors.put(recSignalOrGroup.getName(), value);
    }

    @XmlElementWrapper(name = "receiveTransformables2comTimeoutFactors")
    private Map<String, Integer> m_receiveTransformables2comTimeoutFactors = new LinkedHashMap<>();

    public Map<String, Integer> getReceiveTransformables2ComTimeoutFactors() {
        return Collections.unmodifiableMap(m_receiveTransformables2comTimeoutFactors);
    }

    public void setConnectedParameterDataInstance(
            PParameterDataInstance connectedParameterDataInstance) {
        // Once a non-null provider is stored, later calls are ignored.
        if (m_connectedParameterDataInstance == null) {
            m_connectedParameterDataInstance = connectedParameterDataInstance;
        }
    }

    public boolean hasParameterConnection() {
        return m_connectedParameterDataInstance != null;
    }

    public PParameterDataInstance getConnectedParameterDataInstance() {
        return this.m_connectedParameterDataInstance;
    }

    @Override
    public void connectToPParameterDataInstance(PParameterDataInstance pdi) {
        // The provider records this element first; this side then keeps only the first provider it
        // is given.
        pdi.addConnectedVariableDataInstance(this);
        setConnectedParameterDataInstance(pdi);
    }

    @Override
    public IAutosarDataPrototype getDataPrototype() {
        return getVariableDataPrototype();
    }

    public boolean isAccessed() {
        // Accessed through at least one implicit read API or an explicit read/receive API.
        return !getIReadAPIs().isEmpty() || getReadReceiveAPI() != null;
    }
    
    public RVariableDataInstance(SwcRPortInstance port, @SuppressWarnings("hiding") IVariableDataPrototype variableDataPrototype) throws OperationStatusException {
        // The base constructor must run first, since isQueued, the data types and
        // getReceiverComSpecs below depend on the element and port it stores.
        super(port, variableDataPrototype);

        DataFilter dataFilter = null;

        if (isQueued())
        {
            // Queued elements start with a queue length of 1, which a queued com spec may
            // override.
            m_queueLength = 1L;
        }

        AbstractSoftwareComponentInstance<?> swci = port.getParent();
        for (IRPortComSpec comSpec :  getReceiverComSpecs()) {
            // Non-queued receiver com specs are applied only to unqueued elements and queued ones
            // only to queued elements; mismatched pairs are ignored. If several com specs match,
            // each later one overwrites the settings of the earlier ones.
            if ((comSpec instanceof INonqueuedReceiverComSpec) && !isQueued())
            {
                INonqueuedReceiverComSpec nonQueuedComSpec = (INonqueuedReceiverComSpec)comSpec;

                m_enableUpdate = nonQueuedComSpec.getEnableUpdate();

                m_handleNeverReceived = nonQueuedComSpec.getHandleNeverReceived();

                // A zero or negative alive timeout leaves the communication timeout off. Example:
                // 0.5 switches it on and stores 0.5.
                if (nonQueuedComSpec.getAliveTimeout() > 0.0)
                {
                    m_communicationTimeout = true;
                    m_aliveTimeout = nonQueuedComSpec.getAliveTimeout();
                }

                // The fully qualified name separates the model's enum from the imported one of the
                // same simple name. Anything other than REPLACE, null included, maps to NONE.
                if (lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.HandleTimeoutEnum.REPLACE.equals(nonQueuedComSpec.getHandleTimeoutType()))
                {
                    m_handleTimeout =  HandleTimeoutEnum.REPLACE;
                }
                else
                {
                    m_handleTimeout = HandleTimeoutEnum.NONE;
                }

                // The com spec init value is converted into an implementation init value for this
                // element's application and implementation types. An NV com spec later in the list
                // can overwrite it.
                if (nonQueuedComSpec.getInitValue() != null)
                    setDefinedInitValue(swci.getImplInitValueOfDataPrototype(nonQueuedComSpec.getInitValue(), variableDataPrototype, getApplicationDataType(), getImplementationDataType()));

                dataFilter = new DataFilter(this, nonQueuedComSpec);
            }
            else if ((comSpec instanceof IQueuedReceiverComSpec) && isQueued())
            {
                IQueuedReceiverComSpec queuedComSpec = (IQueuedReceiverComSpec)comSpec;
                // A com spec without a queue length keeps the default of 1.
                if (queuedComSpec.getQueueLength() != null)
                    m_queueLength = queuedComSpec.getQueueLength();
            }
            else if (comSpec instanceof INvRequireComSpec) {
                INvRequireComSpec nvRequireComSpec = (INvRequireComSpec) comSpec;
                if (nvRequireComSpec.getInitValue() != null) {
                    setDefinedInitValue(swci.getImplInitValueOfDataPrototype(nvRequireComSpec.getInitValue(), variableDataPrototype, getApplicationDataType(), getImplementationDataType()));
                }
            }

        }
        // The filter is set even when it is null, which happens for queued elements or when no
        // non-queued receiver com spec matched.
        setDataFilter(dataFilter);
    }

    @XmlElement(name = "aliveTimeoutSecs")
    private double m_aliveTimeout;

    /**
     * Switched on by the constructor only for a positive alive timeout.
     */
    @XmlElement(name = "communicationTimeout")
    private
      boolean
        m_communicationTimeout = false;

    /**
     * if possible, the CDataElement is set to directly read from Com
     */
    @XmlElement(name = "directlyReadFromCom")
    private Boolean m_directlyReadFromCom;
    /**
     * if possible, the CDataElement is set to directly read from Com
     */
    private Boolean m_directlyReadFromComSupported;

    /**
     * Copied from the last matching non-queued com spec; any true value blocks direct Com reads
     * and the optimization.
     */
    @XmlElement(name = "enableUpdate")
    private boolean m_enableUpdate;

    /**
     * Stays null for queued elements, since only non-queued com specs assign it.
     */
    @XmlElement(name = "handleTimeout")
    private HandleTimeoutEnum m_handleTimeout;

    @XmlElement(name = "handleNeverReceived")
    private
      boolean m_handleNeverReceived;

    /**
     * These three fields are filled by the isReplacedWith helpers during resolution and read by
     * getActualReplaceValue and getExternalReplacementInitValue.
     */
    private CVariable m_extReplacementVariable;
    private ICValue m_extReplacementInitValue;
    private VariableDataIPChannel m_extReplacementIPChannel;

    /**
     * Serialized as ID references, so the signals themselves are written elsewhere.
     */
    @XmlElementWrapper(name = "interPartitionReceiveSignals")
    @XmlElement(name = "receiveSignalRef")
    @XmlIDREF
    private Set<ReceiveSignal> m_interPartitionReceiveSignals = new LinkedHashSet<ReceiveSignal>(4);

    private IsUpdatedIPChannel m_mappedIsUpdatedIPChannel = null;

    @XmlElementWrapper(name = "intraPartitionReceiveSignals")
    @XmlElement(name = "receiveSignalRef")
    @XmlIDREF
    private Set<ReceiveSignal> m_intraPartitionReceiveSignals = new LinkedHashSet<ReceiveSignal>(4);

    @XmlElement(name = "dataReceivedErrorEventRef")
    @XmlIDREF
    private DataReceiveErrorEventInstance m_dataReceivedErrorEvent = null;

    /**
     * Implicit status APIs registered for this element.
     */
    private Set<IStatusAPIFunction> m_IStatusAPIs = new LinkedHashSet<IStatusAPIFunction>();

    private Set<IReadAPIFunction> m_IReadAPIs = new LinkedHashSet<IReadAPIFunction>();

    private Set<IReadRefAPIFunction> m_IReadRefAPIs = new LinkedHashSet<IReadRefAPIFunction>();

    /**
     * Explicit read/receive API; while null, getStatusInitValue treats any connection as
     * effective.
     */
    @XmlElement(name = "readReceiveAPIRef")
    @XmlIDREF
    private AbstractReadReceiveAPIFunction m_readReceiveAPI = null;

    private IsUpdatedAPIFunction m_isUpdatedApi = null;

    @XmlElementWrapper(name = "intraPartitionReceiveSignalGroupMappings")
    @XmlElement(name = "receiveSignalGroupMappingRef")
    @XmlIDREF
    private Set<ReceiveSignalGroupMapping> m_intraPartitionReceiveSignalGroupMappings = new LinkedHashSet<ReceiveSignalGroupMapping>(4);

    @XmlElementWrapper(name = "interPartitionReceiveSignalGroupMappings")
    @XmlElement(name = "receiveSignalGroupMappingRef")
    @XmlIDREF
    private Set<ReceiveSignalGroupMapping> m_interPartitionReceiveSignalGroupMappings = new LinkedHashSet<ReceiveSignalGroupMapping>(4);

    private DataPrototypeTexttableMapping m_DataPrototypeTexttableMapping;

    /**
     * Providers in another partition; together with the intra-partition set they make up the
     * connected providers.
     */
    @XmlElementWrapper(name = "interPartition")
    @XmlElement(name = "pVariableDataInstanceRef")
    @XmlIDREF
    private Set<PVariableDataInstance> m_connectedInterPartitionVariableDataInstances = new LinkedHashSet<PVariableDataInstance>(4);
    @XmlElementWrapper(name = "intraPartition")
    @XmlElement(name = "pVariableDataInstanceRef")
    @XmlIDREF
    private Set<PVariableDataInstance> m_connectedIntraPartitionVariableDataInstances = new LinkedHashSet<PVariableDataInstance>(4);

    /**
     * Set through setConnectedParameterDataInstance, which keeps only the first non-null value.
     */
    @XmlElement(name = "intraPartitionPParameterDataInstanceRef")
    @XmlIDREF
    private PParameterDataInstance m_connectedParameterDataInstance = null;

    
    /**
     * While null, getReTransformers yields an empty list.
     */
    private InvSRXfrmChainFunc m_invSRXfrmChainFunc = null;

    /**
     * Own intra-ECU deserializer, set through setIntraEcuRetransformer.
     */
    private SRDeserializer m_intraEcuRetransformer = null;

    public SRDeserializer getIntraEcuReTransformer()
    {
        return m_intraEcuRetransformer;
    }
    
    public SRSerializer getConnectedIntraEcuTransformer()
    {
        // Only the first connected provider in iteration order is consulted for an intra-ECU
        // transformer.
        return getConnectedVariableDataInstances().size() > 0 ?
                getConnectedVariableDataInstances().iterator().next().getIntraEcuTransformer() : null;
    }
        
    public void setIntraEcuRetransformer(SRDeserializer intraEcuRetransformer)
    {        
        this.m_intraEcuRetransformer = intraEcuRetransformer;
    }
    
    @XmlElement(name = "intraECUTransformer")
    public TransformerData getIntraEcuTransformerData()
    {
        // Published in the XML only when this element has its own retransformer.
        return m_intraEcuRetransformer != null ? m_intraEcuRetransformer.getTransformerData() : null;
    }
    @Override
    public boolean hasIntraEcuTransformer()
    {
        // True when this element has its own retransformer or its first connected provider has a
        // transformer; this feeds the IntraEcuTransformer status property.
        return m_intraEcuRetransformer != null || getConnectedIntraEcuTransformer() != null;
    }
}
