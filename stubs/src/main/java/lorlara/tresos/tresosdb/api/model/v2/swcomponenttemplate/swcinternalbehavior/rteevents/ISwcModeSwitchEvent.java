// Stand-in for the host's AUTOSAR model database: AUTOSAR SwcModeSwitchEvent.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.ModeActivationKind;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRModeInAtomicSwcInstanceRef;

public interface ISwcModeSwitchEvent extends IRTEEvent {

    ModeActivationKind getActivation();

    Set<? extends IRModeInAtomicSwcInstanceRef> getModes();
}
