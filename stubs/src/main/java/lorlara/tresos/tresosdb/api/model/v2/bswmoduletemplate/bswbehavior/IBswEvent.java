// Stand-in for the host's AUTOSAR model database: BswEvent (the base of the events that start BSW module entities).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.instancerefs.IModeInBswModuleDescriptionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IAbstractEvent;

public interface IBswEvent extends IAbstractEvent {

    List<IModeInBswModuleDescriptionInstanceRef> getDisabledInModes();

    IBswModuleEntity getStartsOnEvent();
}
