// Stand-in for the host's AUTOSAR model database: AUTOSAR ModeSwitchInterface.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

public interface IModeSwitchInterface extends IPortInterface {

    IModeDeclarationGroupPrototype getModeGroup();
}
