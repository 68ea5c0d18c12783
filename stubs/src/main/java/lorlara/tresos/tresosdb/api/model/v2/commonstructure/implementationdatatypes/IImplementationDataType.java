// Stand-in for the host's AUTOSAR model database: ImplementationDataType (a data type as seen by the C code).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

public interface IImplementationDataType extends IAutosarDataType {

    Map<String, ? extends IImplementationDataTypeElement> getSubElements();

    String getTypeEmitter();
}
