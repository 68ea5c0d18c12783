// Stand-in for the host's AUTOSAR model database: AUTOSAR Unit.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IUnit extends IIdentifiable {

    double getFactorSiToUnit();

    double getOffsetSiToUnit();
}
