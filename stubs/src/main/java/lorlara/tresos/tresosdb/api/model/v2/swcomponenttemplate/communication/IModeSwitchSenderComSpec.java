// Stand-in for the host's AUTOSAR model database: AUTOSAR ModeSwitchSenderComSpec.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

public interface IModeSwitchSenderComSpec extends IPPortComSpec {

    boolean getEnhancedModeApi();

    long getQueueLength();

    IModeSwitchedAckRequest getModeSwitchedAck();
}
