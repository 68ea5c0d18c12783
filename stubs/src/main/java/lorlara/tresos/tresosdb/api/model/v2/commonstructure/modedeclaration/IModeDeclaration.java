// Stand-in for the host's AUTOSAR model database: ModeDeclaration (one mode of a mode declaration group).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.internal.Entities;

public interface IModeDeclaration extends IIdentifiable {

    long getValue();

    /** The mode declaration group that declares this mode. */
    default IModeDeclarationGroup getModeDeclarationGroupOfModeDeclaration() {
        return (IModeDeclarationGroup) Entities.parent(this);
    }
}
