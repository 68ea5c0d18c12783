// Stand-in for the host's AUTOSAR model database: AUTOSAR InitEvent.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

public interface IInitEvent extends IRTEEvent {
}
