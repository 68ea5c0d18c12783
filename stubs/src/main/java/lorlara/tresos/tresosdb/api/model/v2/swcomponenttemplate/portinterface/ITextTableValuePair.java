// Stand-in for the host's AUTOSAR model database: AUTOSAR TextTableValuePair.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.types.Numerical;

public interface ITextTableValuePair extends IEntity {

    Numerical getFirstValue();

    Numerical getSecondValue();
}
