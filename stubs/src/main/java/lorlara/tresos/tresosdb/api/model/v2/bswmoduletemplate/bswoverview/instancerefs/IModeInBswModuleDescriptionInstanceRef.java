// Stand-in for the host's AUTOSAR model database: ModeInBswModuleDescriptionInstanceRef (a mode of a BSW module's mode group).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclaration;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

public interface IModeInBswModuleDescriptionInstanceRef extends IEntity {

    IModeDeclarationGroupPrototype getContextModeDeclarationGroup();

    IModeDeclaration getTargetMode();
}
