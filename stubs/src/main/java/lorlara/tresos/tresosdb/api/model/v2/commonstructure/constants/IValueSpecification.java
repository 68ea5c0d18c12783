// Stand-in for the host's AUTOSAR model database: ValueSpecification (the base of all constant values).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IValueSpecification extends IEntity {

    String getShortLabel();
}
