// Stand-in for the host's AUTOSAR model database: AUTOSAR CompuRationalCoeffs.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface ICompuRationalCoeffs extends IEntity {

    ICompuNominatorDenominator getCompuNumerator();

    ICompuNominatorDenominator getCompuDenominator();
}
