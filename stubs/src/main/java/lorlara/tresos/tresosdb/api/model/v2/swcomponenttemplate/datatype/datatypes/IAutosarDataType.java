// Stand-in for the host's AUTOSAR model database: AUTOSAR AutosarDataType (the base of application and implementation data types).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IAutosarDataType extends IIdentifiable {

    ISwDataDefProps getSwDataDefProps();
}
