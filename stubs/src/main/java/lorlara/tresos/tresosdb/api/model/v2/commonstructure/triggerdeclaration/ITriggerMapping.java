// Stand-in for the host's AUTOSAR model database: TriggerMapping (two mapped triggers).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface ITriggerMapping extends IEntity {

    ITrigger getFirstTrigger();

    ITrigger getSecondTrigger();
}
