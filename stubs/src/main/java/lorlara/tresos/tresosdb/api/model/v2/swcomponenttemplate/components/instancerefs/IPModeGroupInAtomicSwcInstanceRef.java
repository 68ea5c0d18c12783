// Stand-in for the host's AUTOSAR model database: AUTOSAR PModeGroupInAtomicSwcInstanceRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeAccessPointIdent;

public interface IPModeGroupInAtomicSwcInstanceRef extends IModeAccessPointIdent {

    IAbstractProvidedPortPrototype getContextPPort();

    IModeDeclarationGroupPrototype getTargetModeGroup();
}
