// Stand-in for the host's AUTOSAR model database: BswInternalTriggeringPoint (a trigger raised inside a BSW module).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IBswInternalTriggeringPoint extends IIdentifiable {

    SwImplPolicyEnum getSwImplPolicy();
}
