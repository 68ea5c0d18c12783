// Stand-in for the host's AUTOSAR model database: AUTOSAR DataTypeMappingSet.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeRequestTypeMap;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IDataTypeMappingSet extends IIdentifiable {

    Set<? extends IDataTypeMap> getDataTypeMaps();

    Set<? extends IModeRequestTypeMap> getModeRequestTypeMaps();
}
