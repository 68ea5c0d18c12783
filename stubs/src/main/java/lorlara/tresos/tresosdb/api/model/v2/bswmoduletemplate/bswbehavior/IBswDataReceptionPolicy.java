// Stand-in for the host's AUTOSAR model database: BswDataReceptionPolicy (how a BSW module receives data).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

public interface IBswDataReceptionPolicy extends IEntity {

    IVariableDataPrototype getReceivedData();
}
