// Stand-in for the host's AUTOSAR model database: AUTOSAR AsynchronousServerCallPoint.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;

public interface IAsynchronousServerCallPoint extends IServerCallPoint {

    /** The runnable owning the call point (the parent). */
    IRunnableEntity getRunnableEntity();
}
