// Stand-in for the host's AUTOSAR model database: AUTOSAR IncludedModeDeclarationGroupSet.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroup;

public interface IIncludedModeDeclarationGroupSet extends IEntity {

    Set<? extends IModeDeclarationGroup> getModeDeclarationGroups();

    String getPrefix();
}
