// Stand-in for the host's AUTOSAR model database: AUTOSAR ApplicationRecordDataType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;

public interface IApplicationRecordDataType extends IApplicationCompositeDataType {

    Map<String, ? extends IApplicationRecordElement> getElements();
}
