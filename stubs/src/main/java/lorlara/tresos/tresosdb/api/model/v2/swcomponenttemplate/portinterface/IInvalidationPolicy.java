// Stand-in for the host's AUTOSAR model database: AUTOSAR InvalidationPolicy (invalidation handling of one data element).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.HandleInvalidEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

public interface IInvalidationPolicy extends IEntity {

    IVariableDataPrototype getDataElement();

    HandleInvalidEnum getHandleInvalid();
}
