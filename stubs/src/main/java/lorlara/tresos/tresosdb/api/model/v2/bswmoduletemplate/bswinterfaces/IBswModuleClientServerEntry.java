// Stand-in for the host's AUTOSAR model database: BswModuleClientServerEntry (a BSW module entry used as client-server operation).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IReferrable;

public interface IBswModuleClientServerEntry extends IReferrable {

    IBswModuleEntry getEncapsulatedEntry();
}
