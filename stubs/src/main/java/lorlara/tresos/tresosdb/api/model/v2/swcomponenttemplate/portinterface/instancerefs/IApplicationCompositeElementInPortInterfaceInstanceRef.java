// Stand-in for the host's AUTOSAR model database: AUTOSAR ApplicationCompositeElementInPortInterfaceInstanceRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.instancerefs;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationCompositeElementDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;

public interface IApplicationCompositeElementInPortInterfaceInstanceRef extends IEntity {

    IAutosarDataPrototype getRootDataPrototype();

    List<IApplicationCompositeElementDataPrototype> getContextDataPrototypes();

    IApplicationCompositeElementDataPrototype getTargetDataPrototype();
}
