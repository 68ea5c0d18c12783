// Stand-in for the host's AUTOSAR model database: AUTOSAR SynchronousServerCallPoint.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall;

public interface ISynchronousServerCallPoint extends IServerCallPoint {
}
