// Stand-in for the host's AUTOSAR model database: AUTOSAR POperationInAtomicSwcInstanceRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

public interface IPOperationInAtomicSwcInstanceRef extends IEntity {

    IAbstractProvidedPortPrototype getContextPPort();

    IClientServerOperation getTargetProvidedOperation();
}
