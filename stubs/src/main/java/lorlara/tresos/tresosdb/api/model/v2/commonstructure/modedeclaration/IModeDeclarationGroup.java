// Stand-in for the host's AUTOSAR model database: ModeDeclarationGroup (a group of modes with an initial mode).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IModeDeclarationGroup extends IIdentifiable {

    Map<String, ? extends IModeDeclaration> getModeDeclarations();

    IModeDeclaration getInitialMode();

    long getOnTransitionValue();
}
