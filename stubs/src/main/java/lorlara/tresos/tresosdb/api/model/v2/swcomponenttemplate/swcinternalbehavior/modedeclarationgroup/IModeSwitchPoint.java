// Stand-in for the host's AUTOSAR model database: AUTOSAR ModeSwitchPoint.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IPModeGroupInAtomicSwcInstanceRef;

public interface IModeSwitchPoint extends IIdentifiable {

    IPModeGroupInAtomicSwcInstanceRef getModeGroup();
}
