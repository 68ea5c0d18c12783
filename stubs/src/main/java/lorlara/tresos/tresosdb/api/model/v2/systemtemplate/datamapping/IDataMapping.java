// Stand-in for the host's AUTOSAR model database: DataMapping (the base of the mappings of data to signals).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IDataMapping extends IEntity {
}
