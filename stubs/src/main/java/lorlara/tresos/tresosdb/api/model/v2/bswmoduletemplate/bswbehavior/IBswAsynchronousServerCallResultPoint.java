// Stand-in for the host's AUTOSAR model database: BswAsynchronousServerCallResultPoint (where the result of an asynchronous call is fetched).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

public interface IBswAsynchronousServerCallResultPoint extends IBswModuleCallPoint {

    IBswAsynchronousServerCallPoint getAsynchronousServerCallPoint();
}
