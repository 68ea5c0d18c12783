// Stand-in for the host's AUTOSAR model database: AUTOSAR ModeAccessPoint.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IModeAccessPoint extends IEntity {

    IModeAccessPointIdent getModeGroup();
}
