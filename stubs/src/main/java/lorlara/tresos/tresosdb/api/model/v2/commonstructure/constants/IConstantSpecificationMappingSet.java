// Stand-in for the host's AUTOSAR model database: ConstantSpecificationMappingSet (a set of constant specification mappings).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IConstantSpecificationMappingSet extends IIdentifiable {

    List<IConstantSpecificationMapping> getMappings();
}
