// Stand-in for the host's AUTOSAR model database: OperationInSystemInstanceRef (an operation of a component port in the system).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.IRootSwCompositionPrototype;

public interface IOperationInSystemInstanceRef extends IEntity {

    IRootSwCompositionPrototype getContextComposition();

    IPortPrototype getContextPort();

    IClientServerOperation getTargetOperation();
}
