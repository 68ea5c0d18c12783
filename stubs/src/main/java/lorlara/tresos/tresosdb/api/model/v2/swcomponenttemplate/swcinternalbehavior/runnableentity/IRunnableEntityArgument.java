// Stand-in for the host's AUTOSAR model database: AUTOSAR RunnableEntityArgument.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.runnableentity;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IRunnableEntityArgument extends IEntity {

    String getSymbol();
}
