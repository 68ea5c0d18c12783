// Stand-in for the host's AUTOSAR model database: DataConstr (limits of data values).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IDataConstr extends IIdentifiable {

    List<IDataConstrRule> getDataConstrRules();
}
