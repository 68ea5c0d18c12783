// Stand-in for the host's AUTOSAR model database: AUTOSAR RVariableInAtomicSwcInstanceRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

public interface IRVariableInAtomicSwcInstanceRef extends IEntity {

    IAbstractRequiredPortPrototype getContextRPort();

    IVariableDataPrototype getTargetDataElement();
}
