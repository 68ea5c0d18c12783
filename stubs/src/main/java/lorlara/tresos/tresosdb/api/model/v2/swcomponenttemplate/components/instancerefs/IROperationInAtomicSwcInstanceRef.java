// Stand-in for the host's AUTOSAR model database: AUTOSAR ROperationInAtomicSwcInstanceRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

public interface IROperationInAtomicSwcInstanceRef extends IEntity {

    IAbstractRequiredPortPrototype getContextRPort();

    IClientServerOperation getTargetRequiredOperation();
}
