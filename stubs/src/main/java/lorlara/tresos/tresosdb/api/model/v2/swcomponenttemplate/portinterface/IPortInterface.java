// Stand-in for the host's AUTOSAR model database: AUTOSAR PortInterface (the base of all port interfaces).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IPortInterface extends IIdentifiable {
}
