/*
 * Providing trigger on a BSW port for an external trigger, built from the trigger declaration. It
 * takes the declaration's short name and implementation policy, and a queue length read through
 * the schM ECUC accessor for the port's parent and the trigger. Generation uses the SchM
 * activator, the BSW partition-active block and the SchM constant provider, each tied to the
 * owning instance's partition.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.BswPartitionIfActiveBlock;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.SchMEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPPortInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

public class BswExternalPTrigger extends AbstractExternalPTrigger
{

    /**
     * Path string of the trigger declaration from DataModelAccess.getASPath, returned by
     * getTriggerRef.
     */
    private final String m_triggerRef;
    
    public BswExternalPTrigger(final BswPPortInstance port, final ITrigger trigger)
    {
        super(trigger.getShortName(), port, trigger.getSwImplPolicy(), IntermediateModel
                .getInstance().getEcucAccessor().schM
                .getRteBswExternalTriggerSourceQueueLength(port.getParent(), trigger));

        m_triggerRef = DataModelAccess.getASPath(trigger);
    }

    @Override
    public BswPPortInstance getPortInstance()
    {
        return (BswPPortInstance) super.getPortInstance();
    }

    @Override
    public AbstractEventActivator createEventActivator()
    {
        return new SchMEventActivator(getSwcBswInstance().getPartition());
    }

    public String getTriggerRef()
    {
        return m_triggerRef;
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
