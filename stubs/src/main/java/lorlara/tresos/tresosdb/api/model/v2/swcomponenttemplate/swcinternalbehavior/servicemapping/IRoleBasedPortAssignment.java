// Stand-in for the host's AUTOSAR model database: AUTOSAR RoleBasedPortAssignment.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;

public interface IRoleBasedPortAssignment extends IEntity {

    IPortPrototype getPortPrototype();

    String getRole();
}
