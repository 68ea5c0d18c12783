// Stand-in for the host's AUTOSAR model database: AUTOSAR AutosarDataPrototype (a data prototype typed by an AUTOSAR data type).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

public interface IAutosarDataPrototype extends IDataPrototype {

    IAutosarDataType getType();
}
