// Stand-in for the host's AUTOSAR model database: BswAsynchronousServerCallReturnsEvent (a BSW event raised when an asynchronous call returns).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

public interface IBswAsynchronousServerCallReturnsEvent extends IBswEvent {

    IBswAsynchronousServerCallResultPoint getEventSource();
}
