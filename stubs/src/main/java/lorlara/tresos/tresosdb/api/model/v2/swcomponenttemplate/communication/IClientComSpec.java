// Stand-in for the host's AUTOSAR model database: AUTOSAR ClientComSpec.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

public interface IClientComSpec extends IRPortComSpec {
}
