/*
 * Groups non-timing event instances by destination partition and emits the C code that triggers
 * them from one fixed source partition. addEvents fills an insertion-ordered map, and
 * triggerEvents later walks it to append each event's trigger code to a block. For a destination
 * other than the source partition, BSW triggers and all other triggers each go inside their own
 * partition-active if block. For the source partition itself, triggers go straight into the output
 * block. Each guard first reads the destination partition's state into a uint8 local over an
 * inter-partition channel, then tests that local.
 */
package lorlara.tresos.rte2.model.swcbswinstance;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.events.EventType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public abstract class AbstractEventActivator {

    /**
     * Linked collections make generated code follow the order in which partitions and events were
     * first added; an event added again is kept once.
     */
    private final Map<Partition, LinkedHashSet<AbstractNonTimingEventInstance>> m_eventToPartitionMappings =
            new LinkedHashMap<Partition, LinkedHashSet<AbstractNonTimingEventInstance>>();
    /**
     * Partition the triggers run from; it is compared with each destination and passed to every
     * triggerEvent call.
     */
    private final Partition m_srcPartition;

    public AbstractEventActivator(Partition srcPartition) {
        m_srcPartition = srcPartition;
    }

    public void addEvents(Collection<? extends AbstractNonTimingEventInstance> events){
        for( AbstractNonTimingEventInstance event: events){
            Partition partition = event.getDestPartition();
            // Creates the per-partition set lazily on the first event for that destination.
            LinkedHashSet<AbstractNonTimingEventInstance> mappings = m_eventToPartitionMappings.get(partition);
            if( mappings == null){
                mappings = new LinkedHashSet<AbstractNonTimingEventInstance>();
                m_eventToPartitionMappings.put(partition, mappings);
            }
            mappings.add(event);

        }
    }

    /**
     * Generates code to trigger activation of the events
     * @param context
     *      calling context
     * @param output
     *      block to generate code in
     */
    public void triggerEvents(ICallingContext context, CBlock output) {
        for (Partition destPartition : m_eventToPartitionMappings.keySet()) {
            boolean bswEventFound = false;
            boolean swcEventFound = false;
            // Both targets default to the plain output block, so triggers are unguarded unless a
            // guard is created below.
            CStatements rteDestPartitionActive = output;
            CStatements schMDestPartitionActive = output;
            for (AbstractNonTimingEventInstance event : m_eventToPartitionMappings.get(destPartition)) {
                // First pass only records which kinds are present, so a guard block is emitted
                // only for a kind that has events.
                if (EventType.RTE.equals(event.getEventType())) {
                    swcEventFound = true;
                }
                if (EventType.BSW.equals(event.getEventType())) {
                    bswEventFound = true;
                }
            }
            // Events in the source partition need no active check.
            if (!m_srcPartition.equals(destPartition)) {
                if (swcEventFound) {
                    rteDestPartitionActive =
                            generatePartitionActiveBlock(context, output, m_srcPartition, destPartition, true);
                }
                if (bswEventFound) {
                    schMDestPartitionActive =
                            generatePartitionActiveBlock(context, output, m_srcPartition, destPartition, false);
                }
            }
            for (AbstractNonTimingEventInstance event : m_eventToPartitionMappings.get(destPartition)) {
                if (EventType.BSW.equals(event.getEventType())) {
                    schMDestPartitionActive.appendsn(event.triggerEvent(m_srcPartition));
                }
                else {
                    rteDestPartitionActive.appendsn(event.triggerEvent(m_srcPartition));
                }
            }
        }
    }

    /**
     * Returns an if block whose body runs only while the destination is active; for equal
     * partitions it checks the partition directly, otherwise it reads the state first.
     */
    private IfBlock generatePartitionActiveBlock(ICallingContext context, CBlock output,
                                                 Partition sourcePartition,
                                                 Partition destinationPartition,
                                                 boolean isRteEvent) {
        if (isRteEvent) {
            if (sourcePartition.equals(destinationPartition)) {
                return output.ifBlock(RteAPI.checkRtePartitionActive(destinationPartition));
            }
            // For a destination named P1 the local is Rte_StateP1_local; the receive read is
            // emitted into output ahead of the if block that tests it.
            CPrimitiveVariable partitionState =
                    (CPrimitiveVariable)output.addLocalVariable(ImplementationDataTypes.getInstance()
                                                                                      .getUint8(),
                                                                "Rte_State" + destinationPartition.getName() + "_local",
                                                                null);
            destinationPartition.getRtePartitionStateIPChannel()
                                .generateIPReceiveRead(context, output, null, new CVariable[] { partitionState });
            return output.ifBlock(RteAPI.checkRtePartitionActive(partitionState));
        }
        // Event is not RTE i.e. it is SchM
        if (sourcePartition.equals(destinationPartition)) {
            return output.ifBlock(RteAPI.checkSchMPartitionActive(destinationPartition));
        }
        // SchM counterpart of the RTE path, reading the SchM state channel into a
        // SchM_State<name>_local variable.
        CPrimitiveVariable partitionState =
                (CPrimitiveVariable)output.addLocalVariable(ImplementationDataTypes.getInstance()
                                                                                  .getUint8(),
                                                            "SchM_State" + destinationPartition.getName() + "_local",
                                                            null);
        destinationPartition.getSchMStateIPChannel()
                            .generateIPReceiveRead(context, output, null, new CVariable[] { partitionState });
        return output.ifBlock(RteAPI.checkSchMPartitionActive(partitionState));
    }
}
