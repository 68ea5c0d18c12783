// Stand-in for the host's AUTOSAR model database: VariableDataPrototypeInSystemInstanceRef (a data element of a component port in the system).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.IRootSwCompositionPrototype;

public interface IVariableDataPrototypeInSystemInstanceRef extends IEntity {

    IRootSwCompositionPrototype getContextComposition();

    IPortPrototype getContextPort();

    IVariableDataPrototype getTargetDataPrototype();
}
