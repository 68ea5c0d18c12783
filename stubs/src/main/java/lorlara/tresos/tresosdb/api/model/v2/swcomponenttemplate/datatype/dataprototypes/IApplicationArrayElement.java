// Stand-in for the host's AUTOSAR model database: AUTOSAR ApplicationArrayElement.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.ArraySizeHandlingEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.ArraySizeSemanticsEnum;

public interface IApplicationArrayElement extends IApplicationCompositeElementDataPrototype {

    Long getMaxNumberOfElements();

    ArraySizeSemanticsEnum getArraySizeSemantics();

    ArraySizeHandlingEnum getArraySizeHandling();
}
