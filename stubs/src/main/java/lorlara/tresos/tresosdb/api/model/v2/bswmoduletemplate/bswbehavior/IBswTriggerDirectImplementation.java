// Stand-in for the host's AUTOSAR model database: BswTriggerDirectImplementation (a trigger implemented directly by an OS task or ISR).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

public interface IBswTriggerDirectImplementation extends IEntity {

    ITrigger getMasteredTrigger();

    String getTask();
}
