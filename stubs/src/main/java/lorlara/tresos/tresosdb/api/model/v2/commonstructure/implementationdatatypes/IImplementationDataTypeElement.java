// Stand-in for the host's AUTOSAR model database: ImplementationDataTypeElement (an element or field of an implementation data type).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.ArraySizeHandlingEnum;

public interface IImplementationDataTypeElement extends IIdentifiable {

    ISwDataDefProps getSwDataDefProps();

    Map<String, ? extends IImplementationDataTypeElement> getSubElements();

    ArraySizeHandlingEnum getArraySizeHandling();

    Long getArraySize();

    IImplementationDataType getImplementationDataType();

    boolean getIsOptional();
}
