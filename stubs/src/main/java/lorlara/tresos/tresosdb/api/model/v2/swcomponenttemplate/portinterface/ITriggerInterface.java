// Stand-in for the host's AUTOSAR model database: AUTOSAR TriggerInterface.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

public interface ITriggerInterface extends IPortInterface {

    Map<String, ? extends ITrigger> getTriggers();
}
