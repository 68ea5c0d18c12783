// Stand-in for the host's AUTOSAR model database: SwPointerTargetProps (what a pointer type points to).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface ISwPointerTargetProps extends IEntity {

    ISwDataDefProps getSwDataDefProps();

    String getTargetCategory();
}
