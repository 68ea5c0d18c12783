// Stand-in for the host's AUTOSAR model database: ComponentClustering (components that must be mapped together).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.swmapping;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IComponentInSystemInstanceRef;

public interface IComponentClustering extends IMappingConstraint {

    Set<? extends IComponentInSystemInstanceRef> getClusteredComponents();

    MappingScopeEnum getMappingScope();
}
