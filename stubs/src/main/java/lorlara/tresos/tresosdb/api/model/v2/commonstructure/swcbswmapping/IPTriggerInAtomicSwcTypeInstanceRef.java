// Stand-in for the host's AUTOSAR model database: PTriggerInAtomicSwcTypeInstanceRef (a trigger of a component's port).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

public interface IPTriggerInAtomicSwcTypeInstanceRef extends IEntity {

    ITrigger getTargetTrigger();
}
