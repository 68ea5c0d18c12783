/*
 * Providing trigger for a BSW module's internal triggering point. The name, the implementation
 * policy and, through the schM ECUC accessor, the source queue length come from the triggering
 * point and the module instance. addOrGetConnectedRequireTrigger creates the matching require
 * trigger on demand and links it both ways. Generation uses the SchM activator, the BSW
 * partition-active block and the SchM constant provider, each tied to the module instance's
 * partition.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.BswPartitionIfActiveBlock;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.SchMEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalTriggeringPoint;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class BswInternalPTrigger extends AbstractInternalPTrigger
{
    @XmlJavaTypeAdapter(IdentifiableAdapter.class)
    @XmlElement(name = "triggerPoint")
    private final IBswInternalTriggeringPoint m_triggerPoint;

    public BswInternalPTrigger(final IBswInternalTriggeringPoint triggerPoint,
            final BswModuleInstance bswmi)
    {
        super(triggerPoint.getShortName(), bswmi, triggerPoint.getSwImplPolicy(), IntermediateModel
                .getInstance().getEcucAccessor().schM
                .getRteBswInternalTriggerSourceQueueLength(bswmi, triggerPoint));
        
        Assert.assertNotNull("triggerPoint", triggerPoint);

        m_triggerPoint = triggerPoint;
    }

    /**
     * Reads the short name from the stored triggering point instead of the base class's name
     * field; both come from getShortName on the same object.
     */
    @Override
    public String getName()
    {
        return m_triggerPoint.getShortName();
    }

    @Override
    public BswInternalRTrigger getConnectedRequireTrigger()
    {
        return (BswInternalRTrigger) super.getConnectedRequireTrigger();
    }

    /**
     * When no require trigger is connected, it builds one from the same triggering point and
     * module instance. It registers it through addConnectedIntraPartitionRequireTrigger, which
     * also sets this trigger as its released trigger.
     */
    @Override
    public BswInternalRTrigger addOrGetConnectedRequireTrigger()
    {
        BswInternalRTrigger rTrigger = getConnectedRequireTrigger();

        if (rTrigger == null)
        {
            rTrigger = new BswInternalRTrigger(m_triggerPoint, getSwcBswInstance());

            addConnectedIntraPartitionRequireTrigger(rTrigger);
        }

        return rTrigger;
    }

    @Override
    public AbstractEventActivator createEventActivator()
    {
        return new SchMEventActivator(getSwcBswInstance().getPartition());
    }

    @Override
    protected IfBlock getPartitionActiveBlock(final CBlock block)
    {
        return new BswPartitionIfActiveBlock(block, getSwcBswInstance().getPartition());
    }

    @Override
    protected IConstantProvider getConstantProvider()
    {
        return SchMConstantProvider.getInstance();
    }
}
