/*
 * Bundles several IPGroupChannel members into one channel that has a single destination partition.
 * Members register themselves through addIPGroupChannel, and their insertion order fixes every
 * index. Argument dataN and variable Rte_Smc_<name>_N both belong to the N-th member. Macros,
 * arguments and Smc variables are built from the member list, and the queue generator receives one
 * array per member with no length or ldc counters. The group has no single implementation type, so
 * getImplementationDataType throws.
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
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.generators.QueueAccessGenerator;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class IPChannelGroup extends AbstractIPChannel {
    /**
     * Insertion-ordered, because argument and variable indexes are derived from iteration order.
     */
    private Set<IPGroupChannel> m_IPGroupChannels = new LinkedHashSet<>();
    
    protected void setDestPartition(Partition destPartition) {
        // Only the first destination is kept. Later calls are ignored once one is set.
        if(getDestPartitions().isEmpty()) {
            addDestPartition(destPartition);
        }
    }
    
    public Partition getDestPartition() {
       // Returns null when no destination has been set, otherwise the first (and only kept)
       // partition.
       return getDestPartitions().isEmpty() ? null : getDestPartitions().iterator().next(); 
    }

    public Set<IPGroupChannel> getIPGroupChannels() {
         // A read-only view. Members are added only through the package-private addIPGroupChannel.
         return Collections.unmodifiableSet(m_IPGroupChannels);
    }
    
    void addIPGroupChannel(IPGroupChannel ipGroupChannel) {
        m_IPGroupChannels.add(ipGroupChannel);
    }
    
    @Override
    public Arguments getWriteSendArguments() {
        // Write/Send take IN arguments, and Read/Receive take OUT arguments.
        return getArguments(ArgumentDirectionType.IN);
    }

    @Override
    public Arguments getReadReceiveArguments() {
        return getArguments(ArgumentDirectionType.OUT);
    }

    @Override
    protected Arguments getArguments(ArgumentDirectionType direction) {
        Arguments result = new Arguments();
        
        // The index follows member order. For example, three members yield data0, data1 and data2,
        // matching Rte_Smc_<name>_0 to _2.
        int argIndex = 0;
        for (IPGroupChannel ipGroupChannel : getIPGroupChannels()) {
            AbstractImplementationDataType dataType = ipGroupChannel.getImplementationDataType();           
            if(dataType.isArrayType()) {
                // Array-typed members are passed with the void type instead of their array type.
                dataType = VoidImplementationDataType.VOID;
            }
            result.add(new Argument(dataType, "data" + argIndex,  direction));
            argIndex++;
        }
        return result;
    }

    @Override
    public AbstractImplementationDataType getImplementationDataType() {
        // A group has no single type. Callers must ask each member through getIPGroupChannels.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean isIpGroup() {
        // True only with two or more members. A single-member group is not an ipGroup.
        return m_IPGroupChannels.size()> 1;
    }
    
    @Override
    protected boolean isDestChannelGroup() {
        //the destination channel is a complex ipGroup if we have 
        //either a smc channel or more than one group channel
        return isSmcChannel() || isIpGroup();
    }

    @Override
    public Set<CDefineMacro> getMacros() {
        Set<CDefineMacro> ipMacros = new LinkedHashSet<>();
        // Uses the m_srcPartitions and m_queued fields directly. The Receive/EmptyQueue or Read
        // macros are added once, not once per destination.
        for (Partition partition : m_srcPartitions) {
            if (m_queued) {
                ipMacros.add(getSendMacro(partition));
            }
            else {
                ipMacros.add(getWriteMacro(partition));
                ipMacros.add(getReInitMacro(partition));
            }
        }
         if (m_queued) {
             ipMacros.add(getReceiveMacro());
             ipMacros.add(getEmptyQueueMacro());
         }
         else {
             // null is enough because the group's read macro ignores its partition.
             ipMacros.add(getReadMacro(null));
         }            
        return ipMacros;
    }

    /**
     * Returns the {@code CDefineMacro} used for the {@code Rte_Write} API.
     *
     * @param partition the source partition  
     * 
     * @return {@code CDefineMacro} containing the actual name and the macro text
     */
    @Override
    protected CDefineMacro getWriteMacro(Partition partition) {
        String partitionSuffix = getSrcPartitionSuffix(partition);
        String partitionId = getSrcPartitionId(partition);
        return generateMappingMacro("Write", partitionSuffix, partitionId);
    }

    @Override
    public CDefineMacro getReadMacro(Partition partition) {
        // The partition is ignored. An empty suffix and id give one Read macro for the whole
        // group.
        return generateMappingMacro("Read", "", "");
    }

    @Override
    public CDefineMacro getSendMacro(Partition partition) {
        String partitionSuffix = getSrcPartitionSuffix(partition);
        String partitionId = getSrcPartitionId(partition);
        return generateMappingMacro("Send", partitionSuffix, partitionId);
    }

    @Override
    public CDefineMacro getReceiveMacro() {
        return generateMappingMacro("Receive", "", "");
    }

    public void generateIPSendWrite(ICallingContext callingContext, CStatements output, CPrimitiveVariable status, Collection<ICValue> values) {
        // Converts to an array and delegates to the varargs overload. Value positions follow the
        // collection's iteration order.
        generateIPSendWrite(callingContext, output, status, values.toArray(new ICValue[values.size()]));
    }

    public void generateIPReceiveRead(ICallingContext callingContext, CStatements output, CPrimitiveVariable status,
            Collection<CVariable> dests) {
        generateIPReceiveRead(callingContext, output, status, dests.toArray(new CVariable[dests.size()]));
    }
    
    @Override
    public boolean isAtomicAccessAssured() {
        // A single member decides atomicity itself. Any other member count, including zero,
        // reports false.
        if (m_IPGroupChannels.size() == 1) {
            IPGroupChannel groupChannel = m_IPGroupChannels.iterator().next();
            return groupChannel.isAtomicAccessAssured();
        }
        return false;
    }

    @Override
    public List<CVariable> getSrcSmcVariables() {
        // Cached on the first call: the per-member data variables, then the queue tail. No length
        // or ldc counters are added.
        if (m_cVariables == null) {
            m_cVariables = new ArrayList<>();
            m_cVariables.addAll(getSmcDatas());
            GeneralHelpers.nullSafeAdd(m_cVariables, getSmcQueueTail());
        }
        return m_cVariables;
    }

    @Override
    protected List<CVariable> getSmcDatas() {
        if (m_smcDatas == null) {
            m_smcDatas = new LinkedList<>();
            int groupIndex = 0;
            for (IPGroupChannel groupChannel : getIPGroupChannels()) {
                // For example, the second member of group "X" gets the name Rte_Smc_X_1.
                String groupChannelName = "Rte_Smc_" + getName() + "_" + groupIndex;
                CVariable smcData;
                if (isQueued()) {
                    // Queued case: an array of queue-length elements of the member's type.
                    ArrayImplementationDataType dataType = new ArrayImplementationDataType(groupChannel.getImplementationDataType(), getQueueLength());
                    smcData = new CArray(dataType, groupChannelName, dataType.getZeroInitializationValue(), null, CScope.GLOBAL);
                }
                else {
                    smcData = groupChannel.getImplementationDataType().createCVariable(groupChannelName, null, CScope.GLOBAL);
                    // Unqueued case: a plain variable initialised with the member's init value.
                    smcData.setInitValue(groupChannel.getInitValue());
                }
                m_smcDatas.add(smcData);
                groupIndex++;
            }
            updateInterCorePrefix(m_smcDatas);
        }
        return m_smcDatas;
    }

    @Override
    public boolean isReadWrittenDuringStart() {
        return false;
    }

    @Override
    protected QueueAccessGenerator getQueueAccessGenerator() {
        // Requires every member variable to be a CArray, as produced for queued groups. The length
        // and ldc counters are passed as null.
        return new QueueAccessGenerator(getSmcDatas().stream()
                        .map(d -> (CArray) d).collect(Collectors.toList()), null, 
                        getSmcQueueHead(), getSmcQueueTail(), null, null,
                        m_configuredQueueLength, 
                        getQueueLength(), "");
    }
}
