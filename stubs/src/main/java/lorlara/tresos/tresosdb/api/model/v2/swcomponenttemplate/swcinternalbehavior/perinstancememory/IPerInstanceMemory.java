// Stand-in for the host's AUTOSAR model database: AUTOSAR PerInstanceMemory (a C-typed per-instance memory).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IPerInstanceMemory extends IIdentifiable {

    String getType();

    String getTypeDefinition();

    String getInitValue();

    ISwDataDefProps getSwDataDefProps();
}
