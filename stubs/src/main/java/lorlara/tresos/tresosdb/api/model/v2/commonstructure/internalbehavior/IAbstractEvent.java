// Stand-in for the host's AUTOSAR model database: AbstractEvent (the base of RTE and BSW events).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IAbstractEvent extends IIdentifiable {

    IExecutableEntityActivationReason getActivationReasonRepresentation();
}
