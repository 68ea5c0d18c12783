/*
 * Models a trigger that a software component instance releases from an internal triggering point,
 * for use inside that instance's own partition. The constructor takes the name and implementation
 * policy from the triggering point and the source queue length from the ECU configuration.
 * addOrGetConnectedRequireTrigger creates the matching required trigger on the same instance when
 * it is first needed. Event activation, partition-active checks and constants use the RTE
 * variants, and the first two are bound to the instance's partition.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.RteEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Provide trigger
 */
public class SwcInternalPTrigger extends AbstractInternalPTrigger {
    
    /**
     * The internal provide trigger point
     */
    @XmlJavaTypeAdapter(IdentifiableAdapter.class)
    @XmlElement(name = "triggerPoint")
    private final IInternalTriggeringPoint m_triggerPoint;

    /**
     * Constructor.
     */
    public SwcInternalPTrigger(IInternalTriggeringPoint triggerPoint, AtomicSoftwareComponentInstance swci) {
        // The queue length is looked up for this instance and triggering point together, not for
        // the triggering point alone.
        super(triggerPoint.getShortName(), swci, triggerPoint.getSwImplPolicy(), 
                IntermediateModel.getInstance().getEcucAccessor().rte.getRteTriggerSourceQueueLength(swci, triggerPoint));
        m_triggerPoint = triggerPoint;
    }
    
    /**
     * @return The runnable entity associated with the trigger
     */
    public IRunnableEntity getRunnableEntity() {
        return m_triggerPoint.getRunnableEntity();
    }

    @Override
    public AbstractEventActivator createEventActivator() {
        return new RteEventActivator(getSwcBswInstance().getPartition());
    }

    @Override
    protected IfBlock getPartitionActiveBlock(CBlock block) {
        return new RtePartitionIfActiveBlock(block, getSwcBswInstance().getPartition());
    }

    @Override
    protected IConstantProvider getConstantProvider() {
        return RteConstantProvider.getInstance();
    }

    @Override
    public SwcInternalRTrigger getConnectedRequireTrigger() {
        return (SwcInternalRTrigger)super.getConnectedRequireTrigger();
    }

    @Override
    public SwcInternalRTrigger addOrGetConnectedRequireTrigger() {
        SwcInternalRTrigger rTrigger = getConnectedRequireTrigger();
        // The required trigger is created only when none is connected yet. It is built from the
        // same triggering point and instance and linked as an intra-partition connection, and
        // later calls return it instead of creating another.
        if (rTrigger == null) {
            rTrigger = new SwcInternalRTrigger(m_triggerPoint, (AtomicSoftwareComponentInstance) getSwcBswInstance());
            addConnectedIntraPartitionRequireTrigger(rTrigger);
        }
        return rTrigger;
    }

}
