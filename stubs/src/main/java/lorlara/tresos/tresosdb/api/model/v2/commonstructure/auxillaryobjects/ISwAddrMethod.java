// Stand-in for the host's AUTOSAR model database: SwAddrMethod (the addressing method of data and code: its memory section).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface ISwAddrMethod extends IIdentifiable {

    String getSectionInitializationPolicy();

    MemoryAllocationKeywordPolicyType getMemoryAllocationKeywordPolicy();
}
