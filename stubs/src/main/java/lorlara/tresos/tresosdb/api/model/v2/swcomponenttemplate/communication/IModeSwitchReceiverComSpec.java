// Stand-in for the host's AUTOSAR model database: AUTOSAR ModeSwitchReceiverComSpec.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

public interface IModeSwitchReceiverComSpec extends IRPortComSpec {

    boolean getEnhancedModeApi();

    boolean getSupportsAsynchronousModeSwitch();
}
