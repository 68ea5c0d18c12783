// Stand-in for the host's AUTOSAR model database: AUTOSAR PortInterfaceMappingSet (the package element holding port interface mappings).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IPortInterfaceMappingSet extends IIdentifiable {

    Map<String, ? extends IPortInterfaceMapping> getPortInterfaceMappings();
}
