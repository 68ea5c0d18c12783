// Stand-in for the host's AUTOSAR model database: BswModeSwitchEvent (a BSW event raised on entry or exit of a mode).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.instancerefs.IModeInBswModuleDescriptionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.ModeActivationKind;

public interface IBswModeSwitchEvent extends IBswEvent {

    Set<? extends IModeInBswModuleDescriptionInstanceRef> getModes();

    ModeActivationKind getActivation();
}
