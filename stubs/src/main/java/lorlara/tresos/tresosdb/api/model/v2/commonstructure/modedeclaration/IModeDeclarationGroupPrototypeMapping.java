// Stand-in for the host's AUTOSAR model database: ModeDeclarationGroupPrototypeMapping (two mapped mode groups).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IModeDeclarationGroupPrototypeMapping extends IEntity {

    IModeDeclarationGroupPrototype getFirstModeGroup();

    IModeDeclarationGroupPrototype getSecondModeGroup();
}
