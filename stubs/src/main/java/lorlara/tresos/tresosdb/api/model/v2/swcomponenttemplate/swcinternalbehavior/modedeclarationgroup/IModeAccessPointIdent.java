// Stand-in for the host's AUTOSAR model database: AUTOSAR ModeAccessPointIdent (the mode group instance ref of a mode access point).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IModeAccessPointIdent extends IEntity {
}
