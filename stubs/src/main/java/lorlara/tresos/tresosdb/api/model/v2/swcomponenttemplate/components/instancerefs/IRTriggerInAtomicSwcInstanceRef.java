// Stand-in for the host's AUTOSAR model database: AUTOSAR RTriggerInAtomicSwcInstanceRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;

public interface IRTriggerInAtomicSwcInstanceRef extends IEntity {

    IAbstractRequiredPortPrototype getContextRPort();

    ITrigger getTargetTrigger();
}
