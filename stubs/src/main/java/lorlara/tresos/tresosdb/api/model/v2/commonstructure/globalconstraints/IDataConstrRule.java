// Stand-in for the host's AUTOSAR model database: DataConstrRule (one rule of a data constraint).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IDataConstrRule extends IEntity {

    IPhysConstrs getPhysConstrs();

    IInternalConstrs getInternalConstrs();
}
