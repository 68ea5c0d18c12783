// Stand-in for the host's AUTOSAR model database: SectionNamePrefix (the prefix of a memory section's name).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption.memorysectionusage;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IReferrable;

public interface ISectionNamePrefix extends IReferrable {

    String getSymbol();
}
