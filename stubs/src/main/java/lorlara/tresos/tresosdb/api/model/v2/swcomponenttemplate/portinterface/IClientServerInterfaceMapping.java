// Stand-in for the host's AUTOSAR model database: AUTOSAR ClientServerInterfaceMapping.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Set;

public interface IClientServerInterfaceMapping extends IPortInterfaceMapping {

    Set<? extends IClientServerOperationMapping> getOperationMappings();
}
