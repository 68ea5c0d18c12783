/*
 * Models the receive buffer that one or more receiving data-element instances share within a
 * partition: a global value variable plus companion buffers that are registered with that
 * partition. The constructor builds the value variable from the reference instance's data type. It
 * adds a filter counter when the filter is one-every-N, and raw value, raw length, deserializer
 * pointer and transformer error variables when a serialized provider exists.
 * addVariableDataInstance and removeVariableDataInstance keep the instance set, the per-instance
 * update flags and the shared status variables in step with the partition's buffer list. The
 * reference instance fixed at construction drives the filter, serializer, init-variable and
 * consistency decisions.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.modules.rte.RteBufferHeaderFile;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.AbstractShareableBuffer;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.SimpleBuffer;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.IReceiveTransformable;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.HandleTimeoutEnum;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class ReceiveBufferInstance extends AbstractShareableBuffer {

    /**
     * Instance given to the constructor; its data filter, serializer presence and timeout and
     * invalidation policies stand for every instance that later shares this buffer, and the field
     * keeps it even after removeVariableDataInstance drops it from the set.
     */
    private final RVariableDataInstance m_referenceRvdi;
    /**
     * These four serializer fields are set together, and only when the reference instance has a
     * serialized provider; otherwise all four are null, so testing one for null tells the state of
     * all.
     */
    private final CArray serializerRawValue;
    private final CPrimitiveVariable serializerRawLength;
    private final CFunctionPointer invSRXfrmChainFuncPtr;
    private final XfrmErrorVariable transformerError;
    /**
     * Non-null only when the reference instance's filter is one-every-N.
     */
    private final CPrimitiveVariable dataFilterCounter;
    
    /**
     * Insertion-ordered, so the first element is the earliest instance added that is still
     * present; getReTransformerChainFunctionPointer relies on this.
     */
    private final Set<RVariableDataInstance> m_variableDataInstances = new LinkedHashSet<>();
    /**
     * Only instances with update enabled get an entry, and each such instance gets its own flag,
     * even when several share the buffer.
     */
    private final Map<RVariableDataInstance, SimpleBuffer> isUpdatedFlags = new LinkedHashMap<>();
    /**
     * Keyed by the status property set, so instances with equal keys share one status variable; an
     * empty key never gets one.
     */
    private final Map<EnumSet<RVariableDataInstance.StatusProperties>, SimpleBuffer> statusVariables = new LinkedHashMap<>();

    public ReceiveBufferInstance(RVariableDataInstance referenceRvdi, ShortenedName rbName) {
        // The value variable is global and named after the shortened name, so a shortened name "N"
        // gives "N_value"; the original name becomes its comment below.
        super(referenceRvdi.getImplementationDataType().createCVariable(rbName.getShortenedName() + "_value", null, CScope.GLOBAL),
                referenceRvdi.getSwDataDefPropsWithResolvedSwAddrMethod(),
                referenceRvdi.getPortInstance().getParent().getPartition());

        m_referenceRvdi = referenceRvdi;
        getVariable().setApplDataType(referenceRvdi.getApplicationDataType());
        getVariable().setComment(rbName.getOriginalName());

        // The init value is set only when the reference instance supplies one; otherwise whatever
        // the superclass holds stays.
        ICValue actualInitValue = m_referenceRvdi.getActualInitValue(false);
        if (actualInitValue != null) {
            setInitValue(actualInitValue);
        }
        
        // Registers the reference instance itself, which creates its status variable and update
        // flag when it needs them.
        addVariableDataInstance(referenceRvdi, rbName);
        
        Partition partition = getPartition();

        DataFilter dataFilter = referenceRvdi.getDataFilter();
        if (dataFilter.isOneEveryN()) {
            // The counter type is an unsigned integer chosen from the filter period, so the
            // counter variable can hold the period.
            PrimitiveImplementationDataType counterIDT = ModelHelpers.getSuitableUnsignedIntegerType(dataFilter.getPeriod(), true);
            dataFilterCounter = counterIDT.createCVariable(rbName.getShortenedName() + "_counter", null, CScope.GLOBAL);
            // The counter starts at the filter's configured counter init value.
            partition.addBuffer(new SimpleBuffer(dataFilterCounter, CPrimitiveValue.unsignedValue(dataFilter.getDataFilterCounterInit()), partition,
                    AbstractBuffer.BufferType.RTE, false));
        } else {
            dataFilterCounter = null;
        }
        if(referenceRvdi.hasSerializedProvider()) {
            // The raw value array takes its type from the raw data type of the inverse transformer
            // chain function.
            serializerRawValue = referenceRvdi.getInvSRXfrmChainFunc().getRawDataType().createCVariable(rbName.getShortenedName() + "_rawValue", null, CScope.GLOBAL);
            // Unlike the other serializer buffers, the raw value buffer is registered with the
            // no-initialization strategy.
            partition.addBuffer(new SimpleBuffer(serializerRawValue, partition, AbstractBuffer.BufferType.RTE, RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_NONE));
            serializerRawLength = ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType()
                    .createCVariable(rbName.getShortenedName() + "_rawValueLength", null, CScope.GLOBAL);
            partition.addBuffer(new SimpleBuffer(serializerRawLength, partition, AbstractBuffer.BufferType.RTE));
            invSRXfrmChainFuncPtr = referenceRvdi.getInvSRXfrmChainFunc().getFunctionPrototype().getPointerDataType().createCVariable(
                    rbName.getShortenedName() + "_deserializer", null, CScope.GLOBAL);
            partition.addBuffer(new SimpleBuffer(invSRXfrmChainFuncPtr, partition, AbstractBuffer.BufferType.RTE));
            RteTransformerErrorType errorType = RteTransformerErrorType.getInstance();
            // Only the transformer error variable gets the STATIC option.
            transformerError = errorType.createCVariable(rbName.getShortenedName() + "_transformerError", EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
            partition.addBuffer(new SimpleBuffer(transformerError, partition, AbstractBuffer.BufferType.RTE));            
        } else {
            serializerRawValue = null;
            serializerRawLength = null;
            invSRXfrmChainFuncPtr = null;
            transformerError = null;
        }
    }

    /**
     * Returns null for an instance without update enabled or one not added to this buffer.
     */
    public final CPrimitiveVariable getUpdateFlag(RVariableDataInstance rvdi) {
        SimpleBuffer updateFlag = isUpdatedFlags.get(rvdi);
        return updateFlag != null ? (CPrimitiveVariable) updateFlag.getVariable() : null;
    }
    
    /**
     * Appends one assignment per update flag, in insertion order; with no flags nothing is
     * appended.
     */
    public void assignUpdateFlag(CStatements output, CValue value) {
        for(SimpleBuffer updateFlag : isUpdatedFlags.values()) {
            output.appendsn(updateFlag.getVariable().assignValue(value));
        }
    }
    
    public final CFunctionPointer getInvSRXfrmChainFuncPtr() {
        return invSRXfrmChainFuncPtr;
    }

    public final XfrmErrorVariable getTransformerError() {
        return transformerError;
    }

    public final CArray getRawValue() {
        return serializerRawValue;
    }

    public final CPrimitiveVariable getRawValueLength() {
        return serializerRawLength;
    }

    /**
     * Looks up by the given instance's status key, so any instance with an equal key gets the same
     * variable; an empty or unknown key gives null.
     */
    public final CPrimitiveVariable getStatus(RVariableDataInstance rvdi) {
        SimpleBuffer status = statusVariables.get(rvdi.getStatusKey());
        return status != null ? (CPrimitiveVariable) status.getVariable() : null;
    }

    /**
     * Collects every status variable whose property set contains the filter value, in insertion
     * order; with no match the list is empty.
     */
    public Collection<CPrimitiveVariable> getStatuses(RVariableDataInstance.StatusProperties filter) {
        List<CPrimitiveVariable> result = new ArrayList<>();
        for (EnumSet<RVariableDataInstance.StatusProperties> props : statusVariables.keySet()) {
            if(props.contains(filter)) {
                result.add((CPrimitiveVariable) statusVariables.get(props).getVariable());
            }
        }
        return result;
    }

    /**
     * Appends one assignment per shared status variable; when there are none, nothing is appended.
     */
    public void assignStatus(CStatements output, CValue value) {
        for(SimpleBuffer status : statusVariables.values()) {
            output.appendsn(status.getVariable().assignValue(value));
        }
    }

    public boolean hasStatusBuffers() {
        return statusVariables.size() > 0;
    }

    public CPrimitiveVariable getDataFilterCounter() {
        return dataFilterCounter;
    }
    
    /**
     * Answers for the reference instance only, not for each instance in the set.
     */
    public final boolean hasSerializedData() {
        return m_referenceRvdi.hasSerializedProvider();
    }

    /**
     * Read-only view; changes go through addVariableDataInstance and removeVariableDataInstance.
     */
    public final Set<RVariableDataInstance> getVariableDataInstances() {
        return Collections.unmodifiableSet(m_variableDataInstances);
    }
    
    /**
     * Does nothing when the instance is not in the set; otherwise it clears the instance's
     * back-reference to this buffer before removing its buffers.
     */
    public void removeVariableDataInstance(RVariableDataInstance rvdi) {
        if(m_variableDataInstances.remove(rvdi)) {
            rvdi.setReceiveBuffer(null);
            
            EnumSet<RVariableDataInstance.StatusProperties> statusKey = rvdi.getStatusKey();
            if(!statusKey.isEmpty()) {
                // A status variable is shared by key, so it is removed only when no remaining
                // instance has an equal key: with A and B both keyed {X}, removing A keeps it and
                // removing B then removes it.
                boolean removeStatus = true;
                for(RVariableDataInstance other : m_variableDataInstances) {
                    if(other.getStatusKey().equals(statusKey)) {
                        removeStatus = false;
                        break;
                    }
                }
                if(removeStatus) {
                    SimpleBuffer statusVariable = statusVariables.remove(statusKey);
                    getPartition().removeBuffer(statusVariable);
                }
            }
            
            // Update flags are per instance, so the removed instance's flag is always dropped from
            // both the map and the partition.
            SimpleBuffer rvdiUpdateFlag = isUpdatedFlags.remove(rvdi);
            if(rvdiUpdateFlag != null) {
                getPartition().removeBuffer(rvdiUpdateFlag);
            }
            
            // Once the last instance is gone, this buffer is removed from both the partition's
            // buffer list and its receive buffer list.
            if(m_variableDataInstances.isEmpty()) {
                Partition partition = getPartition();
                partition.removeBuffer(this);
                partition.removeReceiveBuffer(this);
            }
        }
    }

    /**
     * Adding an instance already in the set does nothing, so its buffers are never created twice.
     */
    public final void addVariableDataInstance(RVariableDataInstance rvdi, ShortenedName rbName) {
        if(m_variableDataInstances.add(rvdi)) {
            rvdi.setReceiveBuffer(this);

            // The partition comes from the added instance's own component, not from
            // getPartition().
            Partition partition = rvdi.getPortInstance().getParent().getPartition();
        
            EnumSet<RVariableDataInstance.StatusProperties> statusKey = rvdi.getStatusKey();
            // Only the first instance with a given non-empty key creates a status variable, named
            // after the rbName of that call; later instances with the same key reuse it.
            if(!statusKey.isEmpty() && !statusVariables.containsKey(statusKey)) {
                CPrimitiveVariable rbStatus = ImplementationDataTypes.getInstance().getStdReturnType().createCVariable(rbName.getShortenedName() + "_status", null, CScope.GLOBAL);
                // The last flag is true only when the instance has a RIPS container whose buffer
                // handling the RIPS plugin does not manage.
                SimpleBuffer statusBuffer = new SimpleBuffer(rbStatus, rvdi.getStatusInitValue(), partition, AbstractBuffer.BufferType.RTE, 
                        rvdi.getRipsContainer() != null && !(rvdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()));
                partition.addBuffer(statusBuffer);
                statusVariables.put(statusKey, statusBuffer);
            }
            
            if(rvdi.isEnableUpdate()) {
                // Each update flag is a boolean starting at FALSE, named after the given rbName.
                CPrimitiveVariable rbIsUpdated = ImplementationDataTypes.getInstance().getBoolean().createCVariable(rbName.getShortenedName() + "_isUpdated", null, CScope.GLOBAL);
                SimpleBuffer updateBuffer = new SimpleBuffer(rbIsUpdated, CDefine.FALSE, partition, AbstractBuffer.BufferType.RTE, false);
                partition.addBuffer(updateBuffer);
                isUpdatedFlags.put(rvdi, updateBuffer);                
            }
        }
    }

    public final DataFilter getDataFilter() {
        return m_referenceRvdi.getDataFilter();
    }

    /**
     * The result is null when neither condition holds. An atomic type without a serializer,
     * coherency groups or status buffers gives NODATACONSISTENCY. If any instance also has a RIPS
     * container, the later check replaces that with RIPSDATACONSISTENCY.
     */
    public DataConsistencyMechanismType getProposedDataConsistencyMechanism() {
        DataConsistencyMechanismType result = null;                       
        AbstractImplementationDataType datatype = getImplementationDataType();

        boolean isAtomicWithoutSerializer = datatype.isAtomicAccess() && !(m_referenceRvdi.hasSerializedProvider()); 
        // Status buffers still allow NODATACONSISTENCY when mayDisableInvalidationDataConsistency
        // returns true.
        if ((!hasStatusBuffers() || mayDisableInvalidationDataConsistency()) && isAtomicWithoutSerializer && !isAccessedInCoherencyGroup()  ) {
            result = DataConsistencyMechanismType.NODATACONSISTENCY;            
        }      

        if (this.isDataConsistencyProvidedByRteRips()) {
            result = DataConsistencyMechanismType.RIPSDATACONSISTENCY;
        }
        
        return result;
    }

    /**
     * True as soon as any coherency group is found, either on the write APIs of the connected
     * providing instances or on the read APIs of the receiving instances.
     */
    private boolean isAccessedInCoherencyGroup() {
        return Stream.concat(
                getVariableDataInstances().stream()
                    .flatMap(rvdi -> rvdi.getConnectedVariableDataInstances().stream())
                    .flatMap(pvdi -> pvdi.getIWriteAPIs().stream())
                    .flatMap(api -> api.getCoherencyGroups().stream()),
                getVariableDataInstances().stream()
                    .flatMap(rvdi -> rvdi.getIReadAPIs().stream())
                    .flatMap(api -> api.getCoherencyGroups().stream())
                ).findAny().isPresent();
    }

    /**
     * True only when the ECUC setting to disable invalidation data consistency is on and at least
     * one status key contains InvalidationKeep.
     */
    private boolean mayDisableInvalidationDataConsistency() {
        if(IntermediateModel.getInstance().getEcucAccessor().rte.isDisableInvalidationDataConsistency()) {
            for (EnumSet<RVariableDataInstance.StatusProperties> statusKey : statusVariables.keySet()) {
                if(statusKey.contains(RVariableDataInstance.StatusProperties.InvalidationKeep)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDataConsistencyProvidedByRteRips() {
        return m_variableDataInstances.stream().anyMatch(vdi -> vdi.getRipsContainer() != null);
    }
   
    @Override
    public CVariable getInitVariable() {
       // Lazily builds an init constant only when the superclass holds none and the reference
       // instance's timeout or invalidation policy is REPLACE. It stores the constant with
       // setInitVariable so later calls return it; in every other case null is returned.
       CVariable initVar = super.getInitVariable();
       if(initVar==null) {
           if(     HandleTimeoutEnum.REPLACE.equals(m_referenceRvdi.getHandleTimeout()) || 
                   HandleInvalidEnum.REPLACE.equals(m_referenceRvdi.getInvalidationPolicy())) {                
               initVar = getVariable().createInitConstVar();
               initVar.setInitValue(getInitValue());
               setInitVariable(initVar);                
           }
       }
       return initVar;
    }
    
    /**
     * Uses the first instance in insertion order, so an empty set makes the iterator throw
     * NoSuchElementException; a new function pointer is built on each call.
     */
    public ICAddress getReTransformerChainFunctionPointer(IReceiveTransformable t) {
        RVariableDataInstance rvdi = this.getVariableDataInstances().iterator().next();
        CFunctionPointer functionPointer = new CFunctionPointer(t.getInvSRXfrmChainFunc(rvdi).getFunctionPrototype().getPointerDataType());
        return functionPointer.getAddress();
    }
    
    @Override
    public Class<?> getDeclaredFile() {
        // The buffer moves to RteBufferHeaderFile when isDeclaredInRteBufferHeaderFileForRips
        // holds; otherwise the superclass chooses the file.
        if(isDeclaredInRteBufferHeaderFileForRips()) {
            return RteBufferHeaderFile.class;
        }
        return super.getDeclaredFile();
    }

    /**
     * True when any instance has a RIPS container whose buffer handling is not managed by the RIPS
     * plugin.
     */
    private boolean isDeclaredInRteBufferHeaderFileForRips() {
        return m_variableDataInstances.stream().filter(vdi -> vdi.getRipsContainer() != null)
            .anyMatch(vdi -> (!vdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()));
    }
}
