// Stand-in for the host's AUTOSAR model database: AUTOSAR TimingEvent.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

public interface ITimingEvent extends IRTEEvent {

    double getPeriod();

    double getOffset();
}
