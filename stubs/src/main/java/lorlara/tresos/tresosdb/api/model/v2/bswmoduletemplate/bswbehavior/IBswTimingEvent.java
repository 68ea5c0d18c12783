// Stand-in for the host's AUTOSAR model database: BswTimingEvent (a periodic BSW event).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

public interface IBswTimingEvent extends IBswEvent {

    double getPeriod();
}
