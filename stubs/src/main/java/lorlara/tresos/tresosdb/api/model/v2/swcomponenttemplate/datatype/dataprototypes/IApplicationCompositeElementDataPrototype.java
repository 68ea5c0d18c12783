// Stand-in for the host's AUTOSAR model database: AUTOSAR ApplicationCompositeElementDataPrototype (an element of an application array or record).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;

public interface IApplicationCompositeElementDataPrototype extends IDataPrototype {

    IApplicationDataType getType();
}
