// Stand-in for the host's AUTOSAR model database: AUTOSAR RTEEvent (the base of all RTE events).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IAbstractEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRModeInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

public interface IRTEEvent extends IAbstractEvent {

    IRunnableEntity getStartOnEvent();

    Set<? extends IRModeInAtomicSwcInstanceRef> getDisabledModes();

    /** The owning behavior (the parent). */
    ISwcInternalBehavior getSwcInternalBehavior();
}
