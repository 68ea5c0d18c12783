// Stand-in for the host's AUTOSAR model database: AUTOSAR RoleBasedDataAssignment.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarParameterRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;

public interface IRoleBasedDataAssignment extends IEntity {

    String getRole();

    IAutosarVariableRef getUsedDataElement();

    IAutosarParameterRef getUsedParameterElement();

    IPerInstanceMemory getUsedPim();
}
