// Stand-in for the host's AUTOSAR model database: ModeDeclarationGroupPrototype (a mode group in a mode switch interface or BSW module).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IModeDeclarationGroupPrototype extends IIdentifiable {

    IModeDeclarationGroup getType();
}
