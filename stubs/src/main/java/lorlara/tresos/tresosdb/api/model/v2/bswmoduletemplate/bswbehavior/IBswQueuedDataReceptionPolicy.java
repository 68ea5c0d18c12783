// Stand-in for the host's AUTOSAR model database: BswQueuedDataReceptionPolicy (queued data reception of a BSW module).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

public interface IBswQueuedDataReceptionPolicy extends IBswDataReceptionPolicy {

    long getQueueLength();
}
