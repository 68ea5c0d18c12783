// Stand-in for the host's AUTOSAR model database: NumericalValueSpecification (a numerical constant value).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import lorlara.tresos.tresosdb.api.model.types.Numerical;

public interface INumericalValueSpecification extends IValueSpecification {

    Numerical getValue();
}
