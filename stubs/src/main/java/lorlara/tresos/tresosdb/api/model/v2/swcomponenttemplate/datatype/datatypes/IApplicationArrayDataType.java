// Stand-in for the host's AUTOSAR model database: AUTOSAR ApplicationArrayDataType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationArrayElement;

public interface IApplicationArrayDataType extends IApplicationCompositeDataType {

    IApplicationArrayElement getElement();
}
