// Stand-in for the host's AUTOSAR model database: AUTOSAR CompositeNetworkRepresentation (the network representation of one element of a composite data element).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.instancerefs.IApplicationCompositeElementInPortInterfaceInstanceRef;

public interface ICompositeNetworkRepresentation extends IEntity {

    IApplicationCompositeElementInPortInterfaceInstanceRef getLeafElement();

    ISwDataDefProps getNetworkRepresentation();
}
