// Stand-in for the host's AUTOSAR model database: AUTOSAR DataPrototype (the base of all data prototypes).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IDataPrototype extends IIdentifiable {

    ISwDataDefProps getSwDataDefProps();
}
