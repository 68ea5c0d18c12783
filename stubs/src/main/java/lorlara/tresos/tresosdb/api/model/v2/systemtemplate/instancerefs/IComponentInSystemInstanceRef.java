// Stand-in for the host's AUTOSAR model database: ComponentInSystemInstanceRef (a component prototype in the system).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

public interface IComponentInSystemInstanceRef extends IEntity {

    ISwComponentPrototype getTargetComponent();
}
