// Stand-in for the host's AUTOSAR model database: AUTOSAR AbstractProvidedPortPrototype (a P port or a PR port).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IPPortComSpec;

public interface IAbstractProvidedPortPrototype extends IPortPrototype {

    Set<? extends IPPortComSpec> getProvidedComSpecs();
}
