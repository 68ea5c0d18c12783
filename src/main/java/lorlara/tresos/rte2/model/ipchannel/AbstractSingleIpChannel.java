/*
 * Models a channel that carries one data element between partitions and emits the C objects for
 * it. getMacros builds Write/ReInit or Send macros per source partition and Read or
 * Receive/EmptyQueue macros for the destination side. When the channel is an Smc channel, it
 * lazily creates its global variables: the data buffer, an optional length variable and optional
 * ldc reader and writer counters. The unqueued access generators and the queue generator then
 * reuse those cached variables. Each variable is built once, on the first call, so flags such as
 * queued, variable length and overflow handling must be final before the first getter call.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.generators.QueueAccessGenerator;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractSingleIpChannel extends AbstractIPChannel {
    /**
     * Suffixes appended to "Rte_Smc_" plus the channel name. They give the length variable and the
     * two ldc counters their names.
     */
    private static final String LENGTH = "_length";
    private static final String LDCWRITER = "_ldcWriter";
    private static final String LDCREADER = "_ldcReader";
    
    /**
     * Lazily created. These stay null when the channel is not an Smc channel or has no overflow
     * handling.
     */
    private CPrimitiveVariable m_smcQueueLdcWriter; 
    private CPrimitiveVariable m_smcQueueLdcReader;
    /**
     * Declared as CVariable because it holds a CArray for queued channels and a CPrimitiveVariable
     * otherwise.
     */
    private CVariable m_smcDataLength; 

    protected AbstractSingleIpChannel() {
    }

    @Override
    public boolean isAtomicAccessAssured() {
        // A queued channel is never reported atomic, and neither is a complex type. An unqueued
        // scalar channel is atomic only if its implementation type says so.
        return !isQueued() && !isComplexType() && getImplementationDataType().isAtomicAccess();
    }

    @Override
    public Set<CDefineMacro> getMacros() {
        // The LinkedHashSet keeps insertion order, so all source-side macros come before the
        // destination-side ones.
        Set<CDefineMacro> ipMacros = new LinkedHashSet<>();
        for (Partition partition : getSrcPartitions()) {
            // A queued source gets only a Send macro. An unqueued source gets Write plus ReInit.
            if (isQueued()) {
                ipMacros.add(getSendMacro(partition));
            }
            else {
                ipMacros.add(getWriteMacro(partition));
                ipMacros.add(getReInitMacro(partition));
            }
        }
        for (Partition partition : getDestPartitions()) {
            if (isQueued()) {
                // Receive and EmptyQueue take no partition, so every destination partition asks
                // for the same pair.
                ipMacros.add(getReceiveMacro());
                ipMacros.add(getEmptyQueueMacro());
            }
            else {
                ipMacros.add(getReadMacro(partition));
            }
        }
        return ipMacros;
    }

    @Override
    protected CDefineMacro getWriteMacro(Partition partition) {
        // The suffix and id come from the source-partition helpers and are handed to
        // generateMappingMacro together with the API kind.
        String partitionSuffix = getSrcPartitionSuffix(partition);
        String partitionId = getSrcPartitionId(partition);
        return generateMappingMacro("Write", partitionSuffix, partitionId);
    }

    @Override
    public CDefineMacro getReadMacro(Partition partition) {
        String partitionSuffix = getDestPartitionSuffix(partition);
        String partitionId = getDestPartitionId(partition);
        return generateMappingMacro("Read", partitionSuffix, partitionId);
    }

    @Override
    public CDefineMacro getSendMacro(Partition partition) {
        String partitionSuffix = getSrcPartitionSuffix(partition);
        String partitionId = getSrcPartitionId(partition);
        return generateMappingMacro("Send", partitionSuffix, partitionId);
    }

    @Override
    public CDefineMacro getReceiveMacro() {
        // An empty suffix and id give a Receive macro that does not depend on any partition.
        return generateMappingMacro("Receive", "", "");
    }

    /**
     * Defaults to false. An override returning true adds the dataLength argument and the length
     * variable.
     */
    public boolean isVariableLength() {
        return false;
    }
    
    @Override
    protected Arguments getArguments(ArgumentDirectionType dir) {
        // Starts from the superclass arguments and only appends to them.
        Arguments arguments = super.getArguments(dir);
        
        
        if (isVariableLength()) {
            // For a variable-length channel the list gains "dataLength", typed as the transformer
            // buffer length type and with the same direction as the call.
            Argument sizeIndicator = new Argument(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), 
                    "dataLength", dir );
            arguments.add(sizeIndicator);
            
            Argument dataArgument = arguments.get("data");
            // Only a non-IN "data" argument is tied to dataLength as its size indicator. An IN
            // argument, or a list without "data", is left unchanged.
            if(dataArgument != null && dataArgument.getDirection() != ArgumentDirectionType.IN) {
                dataArgument.setSizeIndicator(sizeIndicator);
            }
        }
        
        return arguments;
    }
    
    @Override
    public List<CVariable> getDestSmcVariables() {
        // A fresh list is built on each call: the superclass destination variables, then the ldc
        // reader counter.
        List<CVariable> destSmcVariables = new LinkedList<>();
        destSmcVariables.addAll(super.getDestSmcVariables());
        GeneralHelpers.nullSafeAdd(destSmcVariables, getSmcQueueLdcReader());
        return destSmcVariables;
    }
    
    @Override
    public List<CVariable> getSrcSmcVariables() {
        // Cached in m_cVariables on the first call, in this order: data, length, queue tail, ldc
        // writer. Getters that return null are passed to nullSafeAdd.
        if (m_cVariables == null) {
            m_cVariables = new ArrayList<>();
            m_cVariables.addAll(getSmcDatas());
            GeneralHelpers.nullSafeAdd(m_cVariables, getSmcDataLength());
            GeneralHelpers.nullSafeAdd(m_cVariables, getSmcQueueTail());
            GeneralHelpers.nullSafeAdd(m_cVariables, getSmcQueueLdcWriter());
        }
        return m_cVariables;
    }

    private CPrimitiveVariable getSmcQueueLdcReader() {
        if (m_smcQueueLdcReader == null) {
            // When no counter applies, the create call returns null, so the field stays null and
            // the create call runs again on the next access.
            m_smcQueueLdcReader = createSmcQueueLdcReaderWriter(LDCREADER);
        }
        return m_smcQueueLdcReader;
    }

    private CPrimitiveVariable getSmcQueueLdcWriter() {
        if (m_smcQueueLdcWriter == null) {
            m_smcQueueLdcWriter =createSmcQueueLdcReaderWriter(LDCWRITER);
        }
        return m_smcQueueLdcWriter;
    }
    
    private CPrimitiveVariable createSmcQueueLdcReaderWriter(String nameSuffix) {
        CPrimitiveVariable ret = null;
        // Counters exist only for Smc channels with overflow handling. hasOverflowHandling returns
        // false here, so a class that does not override it gets none.
        if (isSmcChannel() && hasOverflowHandling()) {
            PrimitiveImplementationDataType uint8 = ImplementationDataTypes.getInstance().getUint8();
            // A zero-initialised global uint8 named Rte_Smc_<name>_ldcReader or
            // Rte_Smc_<name>_ldcWriter, with the inter-core prefix applied afterwards.
            ret = new CPrimitiveVariable(uint8,                            
                    "Rte_Smc_" + getName() + nameSuffix, uint8.getZeroInitializationValue(),null, CScope.GLOBAL);
            updateInterCorePrefix(Collections.singletonList(ret));
        }
        return ret;
    }
    
    @Override
    protected List<CVariable> getSmcDatas() {
        
        // Cached after the first call. If the channel is not an Smc channel or needs no payload,
        // the cached list stays empty rather than null.
        if (m_smcDatas == null) {
            m_smcDatas = new LinkedList<>();
            if (isSmcChannel() && isPayloadRequired()) {
                if (isQueued()) {
                    // Queued case: one array element per queue slot. For example, a queue length
                    // of 3 gives an array of three elements of the channel's type.
                    ArrayImplementationDataType arrayType = new ArrayImplementationDataType(getImplementationDataType(), getQueueLength());
                    CArray array = new CArray(arrayType, "Rte_Smc_" + getName(),
                            arrayType.getZeroInitializationValue(), null, CScope.GLOBAL);
                    array.setEffectiveSwDataDefProps(getEffectiveSwDataDefProps());
                    m_smcDatas.add(array);
                }
                else {
                    // Unqueued case: one variable carrying the channel's init value and effective
                    // data-definition properties.
                    CVariable variable = getImplementationDataType().createCVariable("Rte_Smc_" + getName(), null, CScope.GLOBAL);
                    variable.setInitValue(getInitValue());
                    variable.setEffectiveSwDataDefProps(getEffectiveSwDataDefProps());
                    m_smcDatas.add(variable);
                }
            }
            // Runs even on an empty list, so the prefix step must accept no elements.
            updateInterCorePrefix(m_smcDatas);
        }
        
        return m_smcDatas;
    }
    
    
    private CVariable getSmcDataLength() {
        // Created only for an Smc channel that has a payload and variable length. Once non-null,
        // the value is returned unchanged.
        if ((m_smcDataLength == null) && isSmcChannel() && isPayloadRequired() && isVariableLength()) {
            String variableName = "Rte_Smc_" + getName() + LENGTH;
            if(isQueued()) {
                ArrayImplementationDataType dataType = new ArrayImplementationDataType(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), getQueueLength());
                // one length entry per queue element
                m_smcDataLength = new CArray(dataType, variableName, dataType.getZeroInitializationValue(), null, CScope.GLOBAL);
            }
            else {
                PrimitiveImplementationDataType vaiableLengthDT = ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType();
                m_smcDataLength = new CPrimitiveVariable(vaiableLengthDT, variableName, vaiableLengthDT.getZeroInitializationValue(), null, CScope.GLOBAL);
            }
            updateInterCorePrefix(Collections.singletonList(m_smcDataLength));
        }
        return m_smcDataLength;
    }
 
    @Override
    protected void generateUnqueuedSmcBufferReadAccess(CStatements output, CVariable... dests) {
        // With a length variable, dests[0] must be a CArray (the data target) and dests[1] an
        // ICPrimitive (the length target). The length is copied first so that dests[1] already
        // holds the bound used by the data copy.
        if(getSmcDataLength() != null) {
            output.appendsn(dests[1].assignValue(getSmcDataLength()));
            output.appendsn(((CArray)dests[0]).assignValue(getSmcDatas().get(0), (ICPrimitive)dests[1]));
        }
        else {
        super.generateUnqueuedSmcBufferReadAccess(output, dests);
    }
    }
    
    @Override
    protected void generateUnqueuedSmcBufferWriteAccess(CStatements output, ICValue... values) {
        if(getSmcDataLength() != null) {
            // Mirrors the read side: values[0] is the data and values[1] the length. The length is
            // stored first, and the stored Smc length then bounds how much of values[0] is copied
            // into the data array.
            output.appendsn(getSmcDataLength().assignValue(values[1]));
            output.appendsn(((CArray)getSmcDatas().get(0)).assignValue((CVariable)values[0],(ICPrimitive)getSmcDataLength()));
        }
        else {
            super.generateUnqueuedSmcBufferWriteAccess(output, values);
        }
    }
    
    @Override
    protected void generateSmcDataInitValAssignment(CStatements output) {
        if(getSmcDataLength() != null) {
            // With a length variable, only the length is reset to its init value. The superclass
            // data initialisation is not emitted in this case.
            output.appendsn(getSmcDataLength().assignValue(getSmcDataLength().getInitValue()));
        }
        else {
            super.generateSmcDataInitValAssignment(output);
        }
    }

    @Override
    public String toString() {
        return m_name;
    }

    /**
     * Override this to enable overflow handling on specific inter partition channels.
     *
     * @return {@code false} if the inter partition channel has the preventive overflow handling
     *         disabled.
     */
    public boolean hasOverflowHandling() {
        return false;
    }

    /**
     * Determines if inter partition channel should have a payload.
     *
     * @return {@code false} if payload is not required
     */
    public boolean isPayloadRequired() {
        return true;
    }
    
    @Override
    protected QueueAccessGenerator getQueueAccessGenerator() {
        // Every data entry and a non-null length must be a CArray, which getSmcDatas and
        // getSmcDataLength produce for queued channels. Absent ldc counters or length are passed
        // on as null.
        return new QueueAccessGenerator(
                getSmcDatas().stream()
                        .map(d -> (CArray) d)
                        .collect(Collectors.toList()), (CArray) getSmcDataLength(), 
                getSmcQueueHead(), getSmcQueueTail(), getSmcQueueLdcReader(), getSmcQueueLdcWriter(), 
                m_configuredQueueLength, getQueueLength(), "");
    }
}
