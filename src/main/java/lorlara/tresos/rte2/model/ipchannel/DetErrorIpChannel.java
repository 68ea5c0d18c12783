/*
 * Models a fixed queued channel of length 3 that carries a structure of three uint8 fields
 * (partitionId, serviceId, errorId). Producers on a core are the executables of every RTE API of
 * the software-component instances and of SchM APIs of BSW module instances on that core. When the
 * DET uninit check is off, only SchM exit APIs count as producers. The only consumer is the BSW OS
 * task on the BSW partition's core. The structure type is looked up by name, so all instances
 * share one registered type.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.SchMExitAPIFunction;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class DetErrorIpChannel extends AbstractSingleIpChannel {
    public static final String NAME = "Rte_Det_ReportError";
    
    private final StructureImplementationDataType m_dataType;
    
    public DetErrorIpChannel() {
        // Matches the value of NAME.
        setName("Rte_Det_ReportError");
        setQueued(true);
        // The queue holds three error records.
        setQueueLength(3);
        // Assigned after the queue settings, once in the constructor, and returned unchanged by
        // getImplementationDataType.
        m_dataType = addOrGetDataType();
    }

    private StructureImplementationDataType addOrGetDataType() {
        String typeName = "Rte_Det_ReportError_IpChannel_Type";
        // Reuses an existing registry entry of this name, so the cast requires that entry to be a
        // structure type.
        StructureImplementationDataType struct = (StructureImplementationDataType)ImplementationDataTypes.getInstance().get(typeName);
        if (struct == null) {
            PrimitiveImplementationDataType uint8 = ImplementationDataTypes.getInstance().getUint8();
            // The new structure is registered with the intermediate model and then returned.
            struct = new StructureImplementationDataType(typeName, true);
            struct.addElement("partitionId", uint8);
            struct.addElement("serviceId", uint8);
            struct.addElement("errorId", uint8);
            getIntermediateModel().addOrGetImplementationDataType(struct);
        }
        return struct;
    }

    @Override
    public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId) {
        return Collections.emptySet(); //we override getConsumerDirectTasks and don't need consumer executables
    }

    @Override
    protected Set<OsTask> getConsumerDirectTasks(long coreId) {
        // Only the core hosting the BSW partition has a consumer, the task from
        // getBswOsTask(true). Every other core gets an empty set.
        return getIntermediateModel().getBswPartition().getCoreId() == coreId ? 
                Collections.singleton(getIntermediateModel().getBswOsTask(true)) : 
                Collections.emptySet();
    }

    @Override
    public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId) {
        
        //we override getProducerExecutables instead of getProducerDirectTasks.

        Set<AbstractExecutableInstance> producerExecutables = new LinkedHashSet<>();
        
        // Scans only partitions whose core id equals the requested core.
        for (Partition partition : getIntermediateModel().getPartitions()) {
            if(partition.getCoreId() == coreId) {
                for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
                    for (AbstractRteAPIFunction rteAPI : swci.getRteAPIFunctions().values()) {
                        producerExecutables.addAll(rteAPI.getExecutables());
                    }
                }
                for (BswModuleInstance bswmi : partition.getBswModuleInstances()) {
                    for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
                        for (AbstractSchMAPIFunction schmAPI : bsnp.getSchMAPIFunctions().values()) {                            
                            // without the DET uninit check only SchM exit APIs count as producers
                            if(getIntermediateModel().getEcucAccessor().rte.isDetUninitCheckEnabled() 
                                    || schmAPI instanceof SchMExitAPIFunction )
                            producerExecutables.addAll(schmAPI.getExecutables());
                        }
                    }
                }
            }
        }         
        // The LinkedHashSet drops executables reached through more than one API and keeps
        // discovery order.
        return producerExecutables;
    }

    @Override
    protected Set<OsTask> getProducerDirectTasks(long coreId) {
        //we override getProducerExecutables and don't need producer direct tasks
        return Collections.emptySet();
    }

    @Override
    protected Set<Partition> getProducerExternalPartitions(long coreId) {
        //we override getProducerExecutables and don't need producer external partitions
        return Collections.emptySet();
    }

    @Override
    public StructureImplementationDataType getImplementationDataType() {
        return m_dataType;
    }

    @Override
    public boolean isReadWrittenDuringStart() {
        // Start-up access follows the same configuration switch that widens the producer set.
        return getIntermediateModel().getEcucAccessor().rte.isDetUninitCheckEnabled();
    }
}
