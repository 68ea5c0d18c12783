// Stand-in for the host's AUTOSAR model database: SenderRecCompositeTypeMapping (the base of composite type to signal group mappings).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface ISenderRecCompositeTypeMapping extends IEntity {
}
