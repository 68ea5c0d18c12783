// Stand-in for the host's AUTOSAR model database: AUTOSAR SwcServiceDependency.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface ISwcServiceDependency extends IIdentifiable {

    Set<? extends IRoleBasedPortAssignment> getAssignedPorts();

    Set<? extends IRoleBasedDataAssignment> getAssignedDatas();
}
