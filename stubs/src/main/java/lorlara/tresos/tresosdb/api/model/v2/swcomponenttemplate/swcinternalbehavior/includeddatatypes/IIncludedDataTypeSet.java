// Stand-in for the host's AUTOSAR model database: AUTOSAR IncludedDataTypeSet.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.includeddatatypes;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

public interface IIncludedDataTypeSet extends IEntity {

    Set<? extends IAutosarDataType> getDataTypes();

    String getLiteralPrefix();
}
