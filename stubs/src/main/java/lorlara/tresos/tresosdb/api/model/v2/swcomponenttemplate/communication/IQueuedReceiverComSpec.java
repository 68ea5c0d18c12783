// Stand-in for the host's AUTOSAR model database: AUTOSAR QueuedReceiverComSpec.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

public interface IQueuedReceiverComSpec extends IReceiverComSpec {

    Long getQueueLength();
}
