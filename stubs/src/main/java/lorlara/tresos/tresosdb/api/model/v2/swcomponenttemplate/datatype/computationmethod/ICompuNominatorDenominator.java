// Stand-in for the host's AUTOSAR model database: AUTOSAR CompuNominatorDenominator (the coefficients of a numerator or denominator).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.types.Numerical;

public interface ICompuNominatorDenominator extends IEntity {

    List<Numerical> getVs();
}
