// Stand-in for the host's AUTOSAR model database: AUTOSAR ApplicationError (a possible error of a client-server operation).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IApplicationError extends IIdentifiable {

    long getErrorCode();
}
