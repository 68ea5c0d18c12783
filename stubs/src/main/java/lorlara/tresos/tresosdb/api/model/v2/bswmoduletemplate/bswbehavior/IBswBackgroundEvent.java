// Stand-in for the host's AUTOSAR model database: BswBackgroundEvent (a BSW event of the lowest priority).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

public interface IBswBackgroundEvent extends IBswEvent {
}
