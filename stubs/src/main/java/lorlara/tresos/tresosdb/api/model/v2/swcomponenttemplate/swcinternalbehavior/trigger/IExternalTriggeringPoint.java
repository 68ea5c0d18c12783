// Stand-in for the host's AUTOSAR model database: AUTOSAR ExternalTriggeringPoint.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IPTriggerInAtomicSwcTypeInstanceRef;

public interface IExternalTriggeringPoint extends IEntity {

    IPTriggerInAtomicSwcTypeInstanceRef getTrigger();
}
