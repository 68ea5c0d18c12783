// Stand-in for the host's AUTOSAR model database: AUTOSAR ModeInterfaceMapping.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototypeMapping;

public interface IModeInterfaceMapping extends IPortInterfaceMapping {

    IModeDeclarationGroupPrototypeMapping getModeMapping();
}
