// Stand-in for the host's AUTOSAR model database: BswModuleCallPoint (the base of the call points of a BSW module entity).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IReferrable;

public interface IBswModuleCallPoint extends IReferrable {
}
