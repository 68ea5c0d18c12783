// Stand-in for the host's AUTOSAR model database: NumericalOrText (a numerical or a text value).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.types.Numerical;

public interface INumericalOrText extends IEntity {

    Numerical getVf();
}
