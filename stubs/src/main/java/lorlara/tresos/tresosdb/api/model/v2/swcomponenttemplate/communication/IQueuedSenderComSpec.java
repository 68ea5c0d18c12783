// Stand-in for the host's AUTOSAR model database: AUTOSAR QueuedSenderComSpec.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

public interface IQueuedSenderComSpec extends ISenderComSpec {
}
