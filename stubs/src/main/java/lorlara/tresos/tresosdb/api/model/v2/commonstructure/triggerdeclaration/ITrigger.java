// Stand-in for the host's AUTOSAR model database: Trigger (a trigger of a trigger interface or BSW module).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface ITrigger extends IIdentifiable {

    SwImplPolicyEnum getSwImplPolicy();
}
