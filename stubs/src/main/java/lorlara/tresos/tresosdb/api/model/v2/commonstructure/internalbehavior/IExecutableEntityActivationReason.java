// Stand-in for the host's AUTOSAR model database: ExecutableEntityActivationReason (a reason why an executable entity was activated).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IExecutableEntityActivationReason extends IIdentifiable {

    int getBitPosition();

    String getSymbol();
}
