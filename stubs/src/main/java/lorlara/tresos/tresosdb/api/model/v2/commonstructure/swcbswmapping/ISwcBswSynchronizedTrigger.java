// Stand-in for the host's AUTOSAR model database: SwcBswSynchronizedTrigger (a component trigger synchronized with a BSW trigger).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IPTriggerInAtomicSwcTypeInstanceRef;

public interface ISwcBswSynchronizedTrigger extends IEntity {

    ITrigger getBswTrigger();

    IPTriggerInAtomicSwcTypeInstanceRef getSwcTrigger();
}
