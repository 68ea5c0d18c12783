// Stand-in for the host's AUTOSAR model database: AUTOSAR WaitPoint.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IWaitPoint extends IIdentifiable {

    IRTEEvent getTrigger();

    double getTimeout();
}
