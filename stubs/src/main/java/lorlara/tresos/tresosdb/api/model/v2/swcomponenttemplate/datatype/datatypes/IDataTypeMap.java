// Stand-in for the host's AUTOSAR model database: AUTOSAR DataTypeMap (maps an application data type to an implementation data type).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

public interface IDataTypeMap extends IEntity {

    IApplicationDataType getApplicationDataType();

    IImplementationDataType getImplementationDataType();
}
