// Stand-in for the host's AUTOSAR model database: TriggerInSystemInstanceRef (a trigger of a component port in the system).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.IRootSwCompositionPrototype;

public interface ITriggerInSystemInstanceRef extends IEntity {

    IRootSwCompositionPrototype getContextComposition();

    IPortPrototype getContextPort();

    ITrigger getTargetTrigger();
}
