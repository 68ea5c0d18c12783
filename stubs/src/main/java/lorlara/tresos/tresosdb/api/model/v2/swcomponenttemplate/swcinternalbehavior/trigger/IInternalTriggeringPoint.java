// Stand-in for the host's AUTOSAR model database: AUTOSAR InternalTriggeringPoint.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;

public interface IInternalTriggeringPoint extends IIdentifiable {

    SwImplPolicyEnum getSwImplPolicy();

    /** The runnable owning the triggering point (the parent). */
    IRunnableEntity getRunnableEntity();
}
