// Stand-in for the host's AUTOSAR model database: BswModeSwitchedAckEvent (a BSW event raised when a mode switch was acknowledged).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

public interface IBswModeSwitchedAckEvent extends IBswEvent {

    IModeDeclarationGroupPrototype getModeGroup();
}
