// Stand-in for the host's AUTOSAR model database: AUTOSAR PortInterfaceMapping (the base of all port interface mappings).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IPortInterfaceMapping extends IIdentifiable {
}
