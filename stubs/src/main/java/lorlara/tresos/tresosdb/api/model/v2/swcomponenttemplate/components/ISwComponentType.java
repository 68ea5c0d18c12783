// Stand-in for the host's AUTOSAR model database: AUTOSAR SwComponentType (the base of all software component types).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface ISwComponentType extends IIdentifiable {

    Map<String, ? extends IPortPrototype> getPorts();
}
