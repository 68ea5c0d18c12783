// Stand-in for the host's AUTOSAR model database: SystemMapping (the data, software and ECU mappings of a system).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IDataMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.swmapping.IMappingConstraint;

public interface ISystemMapping extends IIdentifiable {

    List<IDataMapping> getDataMappings();

    List<IMappingConstraint> getMappingConstraints();
}
