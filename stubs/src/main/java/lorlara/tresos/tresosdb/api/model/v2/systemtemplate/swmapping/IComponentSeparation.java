// Stand-in for the host's AUTOSAR model database: ComponentSeparation (components that must not be mapped together).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.swmapping;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IComponentInSystemInstanceRef;

public interface IComponentSeparation extends IMappingConstraint {

    Set<? extends IComponentInSystemInstanceRef> getSeparatedComponents();

    MappingScopeEnum getMappingScope();
}
