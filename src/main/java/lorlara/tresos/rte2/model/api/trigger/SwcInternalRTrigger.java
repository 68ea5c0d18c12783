/*
 * Required side of an internal trigger, named after the triggering point just as its provide side
 * is, and linked only to an SwcInternalPTrigger.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

/**
 * Required trigger
 */
public class SwcInternalRTrigger extends AbstractInternalRTrigger {

    /**
     * Constructor.
     */
    protected SwcInternalRTrigger(IInternalTriggeringPoint triggerPoint, AtomicSoftwareComponentInstance swci) {
        // Uses the triggering point's short name, the same name the provide trigger passes to its
        // superclass.
        super(triggerPoint.getShortName(), swci);
    }

    @Override
    protected void setConnectedReleasedTrigger(AbstractPTrigger connectedReleasedTrigger) {
        // Rejecting every other provide trigger type here keeps the cast in
        // getConnectedReleasedTrigger from failing.
        Assert.assertType("connectedReleasedTrigger", connectedReleasedTrigger, SwcInternalPTrigger.class);
        super.setConnectedReleasedTrigger(connectedReleasedTrigger);
    }

    @Override
    public SwcInternalPTrigger getConnectedReleasedTrigger() {
        return (SwcInternalPTrigger)super.getConnectedReleasedTrigger();
    }
}
