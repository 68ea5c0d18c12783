// Stand-in for the host's AUTOSAR model database: AUTOSAR AsynchronousServerCallResultPoint.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IAsynchronousServerCallResultPoint extends IIdentifiable {

    IAsynchronousServerCallPoint getAsynchronousServerCallPoint();
}
