// Stand-in for the host's AUTOSAR model database: AUTOSAR CompuMethod.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units.IUnit;

public interface ICompuMethod extends IIdentifiable {

    ICompu getCompuInternalToPhys();

    ICompu getCompuPhysToInternal();

    IUnit getUnit();
}
