// Stand-in for the host's AUTOSAR model database: AUTOSAR AbstractRequiredPortPrototype (an R port or a PR port).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IRPortComSpec;

public interface IAbstractRequiredPortPrototype extends IPortPrototype {

    Set<? extends IRPortComSpec> getRequiredComSpecs();

    /** The component type owning the port (the parent). */
    ISwComponentType getSwComponentType();
}
