// Stand-in for the host's AUTOSAR model database: AUTOSAR RModeGroupInAtomicSWCInstanceRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeAccessPointIdent;

public interface IRModeGroupInAtomicSWCInstanceRef extends IModeAccessPointIdent {

    IAbstractRequiredPortPrototype getContextRPort();

    IModeDeclarationGroupPrototype getTargetModeGroup();
}
