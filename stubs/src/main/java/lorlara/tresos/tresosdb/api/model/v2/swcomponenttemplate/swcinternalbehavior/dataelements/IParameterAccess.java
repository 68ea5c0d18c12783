// Stand-in for the host's AUTOSAR model database: AUTOSAR ParameterAccess.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IParameterAccess extends IIdentifiable {

    IAutosarParameterRef getAccessedParameter();
}
