// Stand-in for the host's AUTOSAR model database: AUTOSAR AsynchronousServerCallReturnsEvent.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IAsynchronousServerCallResultPoint;

public interface IAsynchronousServerCallReturnsEvent extends IRTEEvent {

    IAsynchronousServerCallResultPoint getEventSource();
}
