// Stand-in for the host's AUTOSAR model database: MappingConstraint (the base of the constraints of the software mapping).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.swmapping;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IMappingConstraint extends IEntity {
}
