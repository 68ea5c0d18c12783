// Stand-in for the host's AUTOSAR model database: AUTOSAR ApplicationCompositeDataTypeSubElementRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.instancerefs.IApplicationCompositeElementInPortInterfaceInstanceRef;

public interface IApplicationCompositeDataTypeSubElementRef extends ISubElementRef {

    IApplicationCompositeElementInPortInterfaceInstanceRef getApplicationCompositeElement();
}
