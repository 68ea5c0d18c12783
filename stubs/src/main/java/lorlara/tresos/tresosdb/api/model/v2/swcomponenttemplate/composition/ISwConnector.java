// Stand-in for the host's AUTOSAR model database: AUTOSAR SwConnector (the base of assembly and delegation connectors).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;

public interface ISwConnector extends IIdentifiable {

    IPortInterfaceMapping getMapping();
}
