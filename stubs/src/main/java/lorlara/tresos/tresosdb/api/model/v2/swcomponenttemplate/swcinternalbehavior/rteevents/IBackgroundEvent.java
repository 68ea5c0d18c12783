// Stand-in for the host's AUTOSAR model database: AUTOSAR BackgroundEvent.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

public interface IBackgroundEvent extends IRTEEvent {
}
