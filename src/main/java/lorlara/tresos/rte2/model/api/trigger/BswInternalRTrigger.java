/*
 * Requiring side of a BSW internal trigger, named after the triggering point; BswInternalPTrigger
 * creates it. It accepts only a BswInternalPTrigger as released trigger and asserts the type
 * before storing it, so the narrowing cast in the getter holds for every value stored this way.
 * Before any link the getter returns null.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalTriggeringPoint;

public class BswInternalRTrigger extends AbstractInternalRTrigger
{

    protected BswInternalRTrigger(
            final IBswInternalTriggeringPoint internalTriggerPoint,
            final AbstractSwcBswInstance swcBswInstance)
    {
        super(internalTriggerPoint.getShortName(), swcBswInstance);
    }

    @Override
    protected void setConnectedReleasedTrigger(
            final AbstractPTrigger connectedReleasedTrigger)
    {
        Assert.assertType("connectedReleasedTrigger", connectedReleasedTrigger,
                BswInternalPTrigger.class);

        super.setConnectedReleasedTrigger(connectedReleasedTrigger);
    }

    @Override
    public BswInternalPTrigger getConnectedReleasedTrigger()
    {
        return (BswInternalPTrigger) super.getConnectedReleasedTrigger();
    }

}
