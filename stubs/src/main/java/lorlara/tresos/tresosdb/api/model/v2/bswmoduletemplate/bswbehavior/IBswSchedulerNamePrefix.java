// Stand-in for the host's AUTOSAR model database: BswSchedulerNamePrefix (the prefix of the BSW scheduler's API names).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IReferrable;

public interface IBswSchedulerNamePrefix extends IReferrable {

    String getSymbol();
}
